/*
 * Binds the pull-to-refresh container to a ListView. After inflation it takes a ListView child as
 * the refreshable view, and it reports the list ready for a pull when the list is empty or its
 * first row has not scrolled above the top padding.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView (the list may be the layout's child or handed in later).
 */
public class RefreshListLayout extends PullToRefreshBase<ListView> {

    public RefreshListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several children are ListViews, the last one found wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                refreshableView = (ListView) getChildAt(i);
            }
        }
    }

    /**
     * The list's own empty view; the list itself is never made its own empty view.
     */
    public void setEmptyView(View view) {
        if (refreshableView != null && view != refreshableView) {
            refreshableView.setEmptyView(view);
        }
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = refreshableView;
        if (list == null || list.getChildCount() == 0) {
            // A missing or empty list counts as at its top, so a pull can start.
            return true;
        }
        // The first visible item must be item 0 and its top must not be above the top padding.
        // With padding 8, a first child at top 8 is ready; at top 3 it is not.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
