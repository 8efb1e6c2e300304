/*
 * Forwards to View.getLayerType and keeps no state.
 */
package app.ui;

import android.view.View;

final class ViewCompatGbHelper {
    static int getLayerType(View view) {
        return view.getLayerType();
    }
}
