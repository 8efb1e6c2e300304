/*
 * Starts BlinkButton's repeating pulse when the inner view is pressed, and stops it on release or
 * cancel before replaying the idle animations.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

final class ButtonTouchListener implements View.OnTouchListener {
	private BlinkButton can;
	
	ButtonTouchListener(BlinkButton can) {
		this.can = can;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Posted with no delay, so the first pulse starts at once.
			this.can.handler.post(this.can.clickRunnable);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.can.handler.removeCallbacks(this.can.clickRunnable);
			// The idle animations restart only when both views exist and the window has focus.
			if (this.can.outerView == null || this.can.innerView == null || !this.can.hasWindowFocus())
				break;

			this.can.outerView.startAnimation(this.can.outerAnimation);
			this.can.innerView.startAnimation(this.can.innerAnimation);
			break;
		}

		// Returning false leaves the event unconsumed for the view's other handling.
		return false;
	}
}
