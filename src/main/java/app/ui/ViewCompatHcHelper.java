/*
 * Static pass-throughs to the platform animation frame delay and to View.setLayerType; nothing is
 * stored.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.view.View;

final class ViewCompatHcHelper {
    /**
     * The time between animation frames.
     */
    static long getPostDelay() {
        return ValueAnimator.getFrameDelay();
    }

    static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
