/*
 * Runs 1000 ms after hide: it cancels any pending poll and shows the hide message as a long toast
 * kept in resultToast when it is not null. It then removes the shared mask window and clears
 * instance, so the next show adds its own view.
 */
package app.ui;

import android.widget.Toast;

final class HideRunnable implements Runnable {
    private FullScreenMaskView owner;
    private final String message;

    public final void run() {
        this.owner.removeCallbacks(this.owner.showRunnable);
        new StringBuilder("remove mShowRunnable in hide:").append(this.owner.showRunnable);
        this.owner.showRunnable = null;
        if (message != null) {
            FullScreenMaskView.resultToast = Toast.makeText(this.owner.context, message, Toast.LENGTH_LONG);
            FullScreenMaskView.resultToast.show();
        }

        try {
            this.owner.windowManager.removeView(FullScreenMaskView.instance);
            FullScreenMaskView.instance = null;
        } catch (IllegalArgumentException cause) {
            cause.getMessage();
        }
    }

    HideRunnable(FullScreenMaskView mask, String message) {
        super();
        this.owner = mask;
        this.message = message;
    }
}
