/*
 * Dialog click handler that closes the main activity with an OK result and then ends the whole
 * process, whichever button was pressed.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import cn.vallelia.taskmaster.activities.MainActivity;

public final class ExitClickListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    public ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
        // Runs after finish and stops the process at once, so callbacks still queued for the
        // activity may not run.
        System.exit(0);
    }
}
