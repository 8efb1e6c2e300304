package app.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.vallelia.taskmaster.R;

final class ClickPulse implements Runnable {
	private BlinkButton can;

	ClickPulse(BlinkButton can) {
		this.can = can;
	}

	@Override
	public final void run() {
		Animation clickAnimation = AnimationUtils.loadAnimation(this.can.context, R.anim.bln_button_click);
		this.can.outerView.startAnimation(clickAnimation);
		// Reposts itself every second, repeating the pulse until ACTION_UP or ACTION_CANCEL removes it.
		this.can.handler.postDelayed(this.can.clickRunnable, 1000L);
	}
}
