/*
 * Has no screen of its own: on creation it starts the setup guide and finishes at once, so it does
 * not stay on the back stack.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by RunningRecord.verifyOrRedirect when set-up is still needed: opens the setup guide.
 */
public class RedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, GuideSettingsActivity.class));
        finish();
    }
}
