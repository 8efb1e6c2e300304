/*
 * Handles a click on a row checkbox in AppListAdapter. It drops rapid repeats, closes the swiped
 * row, logs an analytics event and reattaches the detail-click listener for the entry.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

final class AppRowClick implements View.OnClickListener {
    private AppListAdapter adapter;
    private final int position;
    private final ViewGroup parent;
    private final AppListAdapter.ViewHolder holder;
    private final AppEntry app;

    AppRowClick(AppListAdapter adapter, int position, ViewGroup parent, AppListAdapter.ViewHolder holder, AppEntry app) {
        this.adapter = adapter;
        this.position = position;
        this.parent = parent;
        this.holder = holder;
        this.app = app;
    }

    @Override
    public final void onClick(View view) {
        // ignore clicks arriving within 300 ms of the previous one
        if (SystemClock.elapsedRealtime() - AppListAdapter.lastClickTime < 300) {
            return;
        }
        // The time is stored only for accepted clicks. With clicks at 1000, 1200 and 1350 ms, the
        // second is dropped and the third, 350 ms after the first, passes.
        AppListAdapter.lastClickTime = SystemClock.elapsedRealtime();
        // The position was captured at bind time, so it is checked against the current item count
        // first.
        if (this.position >= 0) {
            if (this.position <= this.adapter.items.size() - 1) {
                ((SwipeListView) this.parent).closeItem(this.holder.frontLayer, this.position);
                AnalyticsHelper.onEvent(this.adapter.activity, "check_app");
                this.holder.desLinearLayout.setOnClickListener(new AppDetailClickListener(this.adapter, this.app));
            }
        }
    }
}
