/*
 * Makes a tap on a row act as a tap on its check box.
 */
package app.ui;

import android.view.View;

final class CheckToggleClickListener implements View.OnClickListener {
    private final AppListAdapter.ViewHolder holder;
    private AppListAdapter adapter;

    CheckToggleClickListener(final AppListAdapter presenter, final AppListAdapter.ViewHolder holder) {
        this.adapter = presenter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // callOnClick runs the box's listener without toggling it, so that listener sees the old
        // state before the next line flips it.
        holder.checkBox.callOnClick();
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
    }
}
