/*
 * Builds a button from two inflated views, inner and outer, that play idle animations and pulse
 * repeatedly while pressed. Its package-visible fields are shared with ButtonTouchListener and
 * ClickPulse. Touching the inner view posts clickRunnable on handler to start the pulse, and
 * releasing it removes the runnable and replays the idle animations.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import cn.vallelia.taskmaster.R;

public class BlinkButton extends FrameLayout {
	Context context;
	Handler handler;
	
	ClickPulse clickRunnable;
	
	View innerView, outerView;
	Animation innerAnimation, outerAnimation;

	public BlinkButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.init(context);
	}

	public BlinkButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public BlinkButton(Context context) {
		super(context);
		this.init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.bln_button_layout, this);
		this.context = context;

		// Bound to the constructing thread's looper, normally the UI thread, where the pulse
		// runnable runs.
		this.handler = new Handler();
		this.clickRunnable = new ClickPulse(this);
		
		this.innerView = findViewById(R.id.inner);
		this.outerView = findViewById(R.id.outer);
		this.innerView.setOnTouchListener(new ButtonTouchListener(this));
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (!hasWindowFocus)
			return;

		// Reloaded on each focus gain; ButtonTouchListener replays these stored objects, which
		// stay null until the window first gains focus.
		this.innerAnimation = AnimationUtils.loadAnimation(context, R.anim.bln_button_inner);
		this.innerAnimation.setAnimationListener(new InnerAnimationListener(this));
		this.innerView.startAnimation(this.innerAnimation);

		this.outerAnimation = AnimationUtils.loadAnimation(context, R.anim.bln_button_outer);
		this.outerAnimation.setAnimationListener(new OuterAnimationListener(this));
		this.outerView.startAnimation(this.outerAnimation);
	}
}
