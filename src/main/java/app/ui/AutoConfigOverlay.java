/*
 * Builds a view from a layout, sizes its mask frame to the display, and sets it as the content of
 * a long toast placed at the top-left corner. The constructor also posts an AutoConfigTimeout that
 * fires after 120000 ms and calls dismissAfterDelay. That method drops any pending timeout and
 * posts an AutoConfigDismissTask one second later. TickTask is created here but only runs once a
 * caller posts it. It then re-shows the toast every 1800 ms until the dismissed flag is set or
 * more than timeoutMillis have passed since the static lastShownTime.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.vallelia.taskmaster.R;

/**
 * Full-screen mask shown through a toast while the auto configuration runs.
 */
public class AutoConfigOverlay extends LinearLayout {
	/**
	 * Holds the first overlay constructed in the process; later constructions leave it unchanged.
	 */
	private static AutoConfigOverlay instance;
	private long lastTick;
	private long timeoutMillis;
	/**
	 * Public so AutoConfigDismissTask can cancel it from outside.
	 */
	public Toast toast;
	static final String TAG = AutoConfigOverlay.class.getSimpleName();

	private Point screenSize = new Point();
	AutoConfigTimeout timeoutTask = null;
	public TickTask tickTask;
	/**
	 * Start time the tick loop measures against; it is compared with System.currentTimeMillis, so
	 * it must use the same epoch-millisecond base.
	 */
	public static long lastShownTime;
	/**
	 * Package-private so AutoConfigDismissTask can set it; once true, the next tick returns
	 * without reposting itself.
	 */
	boolean dismissed = false;
	private Context context;
	private int maskSize;

	@SuppressLint("NewApi")
	public AutoConfigOverlay(Context incontext) {

		super(incontext);
		context = incontext;

		// Two minutes, used both as the timeout task delay and as the tick loop's limit since
		// lastShownTime.
		this.timeoutMillis = 120000;

		this.tickTask = new TickTask();
		this.toast = new Toast(context);
		// inflate the auto config layout
		LayoutInflater.from(context).inflate(R.layout.view_auto_config, this);

		WindowManager windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// get screen size
		display.getSize(screenSize);
		maskSize = Math.max(screenSize.x, screenSize.y) + 200;

		View mask = findViewById(R.id.full_screen_mask_frame);
		mask.setLayoutParams(new LinearLayout.LayoutParams(screenSize.x,
				screenSize.y));

		if (AutoConfigOverlay.instance == null) {
			AutoConfigOverlay.instance = this;
		}

		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
		toast.setView(this);

		// In a new instance the field is still null here, so each overlay posts exactly one
		// timeout.
		if (this.timeoutTask == null) {
			this.timeoutTask = new AutoConfigTimeout();
			this.postDelayed(this.timeoutTask, this.timeoutMillis);
		}
	}

	/**
	 * Each call posts its own dismiss task. The timeout is removed only on the first call, because
	 * the field is null afterwards. Always returns true.
	 */
	public final boolean dismissAfterDelay() {

		if (this.timeoutTask != null) {
			this.removeCallbacks(this.timeoutTask);
			this.timeoutTask = null;
		}

		this.postDelayed(new AutoConfigDismissTask(this), 1000L);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		int orientation = newConfig.orientation;
		WindowManager windowManager = (WindowManager) this.context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// get screen size
		display.getSize(screenSize);

		View mask = findViewById(R.id.full_screen_mask_frame);
		mask.setLayoutParams(new LinearLayout.LayoutParams(screenSize.x,
				screenSize.y));

	}

	// Keeps showing the overlay until the timeout passes or it is dismissed.
	final class TickTask implements Runnable {
		private AutoConfigOverlay overlay = AutoConfigOverlay.this;

		/**
		 * Showing comes before the checks, so a tick that finds the limit passed still shows the
		 * toast once and then cancels it.
		 */
		@Override
		public final void run() {
			overlay.toast.show();

			overlay.lastTick = System.currentTimeMillis();

			// Example: 100000 ms after lastShownTime the check fails and the loop continues; at
			// 121000 ms it exceeds 120000, so the timeout and the toast are cancelled.
			if (overlay.lastTick - lastShownTime > overlay.timeoutMillis) {
				if (overlay.timeoutTask != null) {
					overlay.removeCallbacks(overlay.timeoutTask);
					overlay.timeoutTask = null;
				}
				overlay.toast.cancel();
				// Also removes any other queued copy of the tick task, so the loop cannot restart
				// from a stale post.
				overlay.removeCallbacks(overlay.tickTask);
				return;
			}

			// Returning without reposting is what ends the loop after a dismissal.
			if (overlay.dismissed) {
				return;
			}

			overlay.postDelayed(this, 1800L);
		}

	}

	/**
	 * Fires once, 120000 ms after construction, and starts the one-second dismiss.
	 */
	final class AutoConfigTimeout implements Runnable {
		private AutoConfigOverlay overlay = AutoConfigOverlay.this;

		@Override
		public final void run() {
			overlay.dismissAfterDelay();

		}
	}

}
