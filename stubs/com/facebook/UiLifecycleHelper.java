// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: no Facebook session exists, so the lifecycle
// calls do nothing.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    /** The callback (a Session.StatusCallback in the SDK) is not used. */
    public UiLifecycleHelper(Activity activity, Object callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /**
     * Never calls the callback; the SDK reports finished dialogs through it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
    }
}
