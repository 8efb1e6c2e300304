/*
 * When run, asks LockService to stop, but only if KillAppActivity reports a stop request for the
 * given activity; otherwise it does nothing.
 */
package app.ui;

import android.content.Intent;

import cn.vallelia.taskmaster.activities.KillAppActivity;

public final class KillAppRunnable implements Runnable {
	
	private KillAppActivity activity;
	
	public KillAppRunnable(KillAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if(KillAppActivity.isStopRequested(activity)) {
			// Both the intent and startService use the application context rather than the
			// activity.
			Intent intent = new Intent(activity.getApplicationContext(), LockService.class);
		    intent.putExtra("cn.vallelia.taskmaster.stop_running", true);
		    intent.putExtra("cn.vallelia.taskmater.service-force-stop", true);
		    activity.getApplicationContext().startService(intent);
		}
	}

}
