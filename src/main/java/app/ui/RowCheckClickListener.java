/*
 * Handles the check button on a white-list swipe row. It relabels the button according to the
 * item's whiteListed flag and then closes the swiped row in the parent SwipeListView.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import cn.vallelia.taskmaster.R;

final class RowCheckClickListener implements View.OnClickListener {
    private final int position;
    private final WhiteListAdapter.ViewHolder holder;
    private WhiteListAdapter adapter;
    private final ViewGroup parent;
    RowCheckClickListener(final WhiteListAdapter adapter, final int position, final WhiteListAdapter.ViewHolder holder, final ViewGroup parent) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        // Ignores positions outside items, such as a listener left over from a row bound before
        // the list shrank.
        if (position >= 0 && position <= adapter.items.size() - 1) {
            // Only the button changes here. The item's whiteListed flag is not modified.
            if (!((AppEntry) adapter.items.get(position)).whiteListed) {
                this.holder.checkButton.setText(this.adapter.activity.getString(R.string.remove));
                this.holder.checkButton.setBootstrapType("danger");
            } else {
                this.holder.checkButton.setText(this.adapter.activity.getString(R.string.cancel));
                this.holder.checkButton.setBootstrapType("default");
            }
            ((SwipeListView) this.parent).closeItem(this.holder.frontView, position);
        }
    }
}
