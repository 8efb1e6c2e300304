/*
 * Responds to a click on a BlackListAdapter row's toggle without changing the entry itself; only
 * the toggles' visibility and the row's swipe state change.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

 /**
  * Sets the toggles from the row's current whiteListed flag, then closes the swiped row.
  */
 final class RowCheckClick implements View.OnClickListener {
    private BlackListAdapter adapter;
    private final int position;
    private final BlackListAdapter.ViewHolder holder;
    private final ViewGroup parent;

    RowCheckClick(BlackListAdapter adapter, int position, BlackListAdapter.ViewHolder holder, ViewGroup parent) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.parent = parent;
    }

    @Override
    public final void onClick(View view) {
        // The position was captured at bind time, so it is checked against the current item count
        // before use.
        if (this.position >= 0) {
            if (this.position <= this.adapter.items.size() - 1) {
                // A whitelisted entry gets the default toggle back, the reverse of the layout
                // getView gives it, so the click shows the other toggle.
                if (((AppEntry) this.adapter.items.get(this.position)).whiteListed) {
                    holder.toggleOn.setVisibility(View.VISIBLE);
                    holder.toggleOff.setVisibility(View.GONE);
                } else {
                    holder.toggleOn.setVisibility(View.GONE);
                    holder.toggleOff.setVisibility(View.VISIBLE);
                }
                ((SwipeListView) this.parent).closeItem(this.holder.frontLayer, this.position);
            }
        }
    }
}
