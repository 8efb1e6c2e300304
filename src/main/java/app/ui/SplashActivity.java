/*
 * Shows a splash screen, then opens MainActivity either when a local broadcast reports the main
 * data ready or when a 1500 ms timer posted in onResume fires. onCreate registers the broadcast
 * receiver and starts the white-list initialisation. The receiver keeps the splash visible for at
 * least 1200 ms after the latest resume before moving on. Both paths finish the activity, and
 * onDestroy unregisters the receiver and removes a still-pending timer.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.activities.MainActivity;

public class SplashActivity extends Activity {
	private final String stateKey = "firstStartState";
	private final String tag = SplashActivity.class.getSimpleName();
	private Handler handler = new Handler();
	private StartRunnable delayedStarter = null;
	private ReadyReceiver readyReceiver;
	/**
	 * Set once the ready broadcast has been handled, including when starting MainActivity threw.
	 */
	private boolean dataReady = false;
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		readyReceiver = new ReadyReceiver();
		IntentFilter readyFilter = new IntentFilter("cn.example.taskmaster.main_data_onready");
		LocalBroadcaster.getInstance(this).registerReceiver(readyReceiver, readyFilter);
		// The main screen's data (the white list) is prepared while the splash shows.
		if (!MainActivity.versionUpdating) {
			new WhiteListManager(this).new InitTask().execute();
		}
	}

	@Override
	protected void onDestroy() {
		if (readyReceiver != null) {
			LocalBroadcaster.getInstance(this).unregisterReceiver(readyReceiver);
			readyReceiver = null;
		}
		if (delayedStarter != null) {
			handler.removeCallbacks(delayedStarter);
			delayedStarter = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The splash finishes as soon as it stops being visible, so going back from MainActivity
		// does not return to it.
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

		AnalyticsHelper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SplashActivity.lastResumeTime = System.currentTimeMillis();

		// The null check keeps repeated resumes from posting more than one timer.
		if (delayedStarter == null) {
			delayedStarter = new StartRunnable();
			handler.postDelayed(delayedStarter, 1500);
		}

		AnalyticsHelper.onResume(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Static, so the receiver reads the time recorded by the latest onResume.
	 */
	private static long lastResumeTime;

	class StartRunnable implements Runnable {
		private SplashActivity ctx = SplashActivity.this;

		StartRunnable() {}

		@Override
		public void run() {
			ctx.startActivity(new Intent(ctx, MainActivity.class));
			ctx.finish();
		}
	}

	class ReadyReceiver extends BroadcastReceiver {
		private SplashActivity ctx = SplashActivity.this;

		@Override
		public final void onReceive(Context context, Intent intent) {
			final String actionName = intent.getAction();

			if (actionName.equals("cn.example.taskmaster.main_data_onready")) {
				try {

					// Example: data that is ready 400 ms after resume sleeps 800 ms; at 1500 ms,
					// or with a difference that is not positive, there is no wait. The sleep
					// blocks the thread running onReceive.
					long sinceResumeMs = System.currentTimeMillis() - lastResumeTime;

					// keep the splash screen up for at least 1200 ms after resume
					if (sinceResumeMs >0 && sinceResumeMs < 1200) {
						SystemClock.sleep(1200-sinceResumeMs);
					}

					ctx.dataReady = true;

					ctx.startActivity(new Intent(ctx, MainActivity.class));

					if (TaskSettings.isRemoteAutoUpdate(ctx)) {
						new StringBuilder("UMeng Check updata Start ").append(System.currentTimeMillis());
						AnalyticsHelper.checkForUpdate(ctx, false);
						new StringBuilder("UMeng Check updata End ").append(System.currentTimeMillis());
					}
					ctx.finish();
				} catch (Exception e) {
					ctx.dataReady = true;
				}

				// The receiver unregisters itself after the first ready broadcast and clears the
				// field, so onDestroy does not unregister it again.
				if (ctx.readyReceiver != null) {
					LocalBroadcaster.getInstance(ctx).unregisterReceiver(ctx.readyReceiver);
					ctx.readyReceiver = null;
				}
			}
		}
	}
}
