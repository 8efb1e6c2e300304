/*
 * Broadcast receiver base that reacts to three stop-related actions sharing a fixed prefix. For
 * those it stores the unstopped-package list extra and hands off to the subclass's
 * handleStopBroadcast; it ignores every other action.
 */
package app.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class UnstoppedPkgReceiver extends BroadcastReceiver {
	private ActivityManager.MemoryInfo memoryInfo = null;

	public ArrayList unstoppedPackages = null;

	static final String actionPrefix = "cn.vallelia.taskmaster";
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				actionPrefix + ".stop-auto-force-stop")
				|| intent.getAction().equals(actionPrefix + ".stop-root-down")
				|| intent.getAction().equals(
                actionPrefix + ".am-restart-down")) {
			// Stored before the callback so handleStopBroadcast can read it; it is null when the
			// extra is absent.
			this.unstoppedPackages = intent.getStringArrayListExtra(
					actionPrefix + ".unstopped-pkgs");
			handleStopBroadcast(context, intent);
		}
	}

	protected abstract void handleStopBroadcast(Context context, Intent intent);
	
}
