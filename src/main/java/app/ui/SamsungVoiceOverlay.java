/*
 * Square mask view shown as the content of a short toast anchored top-left, with a 21000 ms limit.
 * Construction posts a SamsungTimeout that calls dismissAfterDelay after that limit; this removes
 * the timeout and posts a SamsungDismissTask one second later. Once a caller posts TickTask, it
 * re-shows the toast every 1800 ms while the static dismissed flag is false and no more than
 * timeoutMillis have passed since the static lastShownTime. Because dismissed is static, one
 * dismissal stops the tick loop of every instance.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.vallelia.taskmaster.R;

public class SamsungVoiceOverlay extends LinearLayout {
	private long lastTick;
	private long timeoutMillis;
	public Toast toast;
	static final String TAG = SamsungVoiceOverlay.class.getSimpleName();

	private Point screenSize = new Point();
	private SamsungTimeout timeoutTask = null;
	private Context context;
	private SamsungVoiceOverlay instance;
	private int maskSize;
	public TickTask tickTask;

	public static long lastShownTime;
	/**
	 * Static and shared by all instances; SamsungDismissTask sets it through the class.
	 */
	public static boolean dismissed = false;

	@SuppressLint("NewApi")
	public SamsungVoiceOverlay(Context incontext) {

		super(incontext);
		context = incontext;

		this.timeoutMillis = 21000;
		this.toast = new Toast(context);
		// inflate the samsung voice mask layout
		LayoutInflater.from(context).inflate(R.layout.view_samsung_voice_mask, this);

		WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// get screen size
		display.getSize(screenSize);

		// Square side that covers the display in either orientation, for example a 1080x1920
		// display gives 1920 + 200 = 2120.
		maskSize = Math.max(screenSize.x, screenSize.y) + 200;

		View mask = findViewById(R.id.samsung_mask_frame);
		mask.setLayoutParams(new LinearLayout.LayoutParams(maskSize, maskSize));

		if (this.instance == null) {
			this.instance = this;
		}

		this.toast.setDuration(Toast.LENGTH_SHORT);
		this.toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
		this.toast.setView(this);
		if (this.timeoutTask == null) {
			this.timeoutTask = new SamsungTimeout();
			this.postDelayed(this.timeoutTask, this.timeoutMillis);
		}

		if (this.tickTask == null) {
			this.tickTask = new TickTask();
		}
	}

	public final boolean dismissAfterDelay() {
		if (this.timeoutTask != null) {
			this.removeCallbacks(this.timeoutTask);
			this.timeoutTask = null;
		}
		this.postDelayed(new SamsungDismissTask(this), 1000L);
		return true;
	}

	// Keeps showing the mask until the timeout passes or it is dismissed.
	final class TickTask implements Runnable {
		private SamsungVoiceOverlay overlay = SamsungVoiceOverlay.this;

		@Override
		public final void run() {
			overlay.lastTick = System.currentTimeMillis();

			// The limit is checked before showing, so a tick past the limit cancels the toast
			// without showing it again.
			if (overlay.lastTick - lastShownTime > overlay.timeoutMillis) {
				overlay.toast.cancel();
				overlay.removeCallbacks(overlay.tickTask);
				return;
			}

			overlay.toast.show();

			// The flag only decides whether to repost; the toast is still shown on the tick that
			// sees it set.
			if (!dismissed) {
				overlay.postDelayed(this, 1800L);
			}
		}
	}

	/**
	 * Fires once, 21000 ms after construction, and starts the one-second dismiss.
	 */
	final class SamsungTimeout implements Runnable {
		private SamsungVoiceOverlay overlay = SamsungVoiceOverlay.this;

		@Override
		public final void run() {
			overlay.dismissAfterDelay();

		}
	}
}
