/*
 * Receives the outcome of a Facebook dialog, passed to the Facebook lifecycle helper from
 * ResultActivity.onActivityResult; both callbacks have empty bodies, so errors and completions are
 * ignored.
 */
package app.ui;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

final class FacebookCallback implements FacebookDialog.Callback {

    private ResultActivity activity;

    /**
     * A new instance is made for each onActivityResult call.
     */
    FacebookCallback(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(final FacebookDialog.PendingCall pendingCall, final Exception error, final Bundle data) {
    }

    @Override
    public final void onComplete(final FacebookDialog.PendingCall pendingCall, final Bundle data) {
    }

}
