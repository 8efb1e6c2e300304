/*
 * Calls reset on the SwipeListView's touch handler each time the adapter it was registered on in
 * setAdapter reports changed data.
 */
package app.ui;

import android.database.DataSetObserver;

final class AdapterChangeObserver extends DataSetObserver {
    private SwipeListView listView;

    AdapterChangeObserver(SwipeListView swipeListView) {
        super();
        this.listView = swipeListView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.listView.touchHandler.reset();
    }
}
