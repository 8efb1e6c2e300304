/*
 * Chains the rocket animation on KillAppActivity: when the first animation ends, both views start
 * moving and the frame animation passes from the bottom rocket to the top one.
 */
package app.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.activities.KillAppActivity;

public final class RocketAnimationListener implements AnimationListener {

	private final TranslateAnimation topAnimation;
	
	private final AnimationSet bottomAnimation;
	private final ImageView topView;
	private final ImageView bottomView;
	
	private KillAppActivity activity;
	
	public RocketAnimationListener(KillAppActivity activity, 
			final ImageView bottomView, 
			final AnimationSet bottomAnimation, 
			final ImageView topView, 
			final TranslateAnimation topAnimation) {
		this.activity = activity;
		this.bottomView = bottomView;
		this.bottomAnimation = bottomAnimation;
		this.topView = topView;
		this.topAnimation = topAnimation;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// nothing to do
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Both motions start in the same callback, so the two halves move off together.
		bottomView.startAnimation(bottomAnimation);
		topView.startAnimation(topAnimation);
		// stop the bottom rocket's frame animation.
		((AnimationDrawable)bottomView.getDrawable()).stop();
		// Before this swap the bottom drawable must be an AnimationDrawable, or the cast above
		// throws.
		bottomView.setImageResource(R.drawable.rocket_bottom_3);
		// This resource must be an AnimationDrawable, since the next line casts and starts it.
		topView.setImageResource(R.drawable.rocket_above);
		((AnimationDrawable)topView.getDrawable()).start();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// nothing to do
	}

}
