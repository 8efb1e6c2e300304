/*
 * Second stage of the result screen's flip: when the first image ends edge-on, this listener shows
 * the second image, turns it from -90 to 0 degrees over 300 ms and hands off to
 * SecondAnimationListener.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.vallelia.taskmaster.R;

final class FirstAnimationListener implements Animation.AnimationListener {

    /**
     * Package-visible so SecondAnimationListener can reach the activity through this listener.
     */
    final ResultActivity activity;

    FirstAnimationListener(final ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(final Animation arg0) {
    }

    @Override
    public final void onAnimationRepeat(final Animation arg0) {
    }

    @Override
    public final void onAnimationEnd(final Animation arg0) {
        final ImageView img = (ImageView) this.activity.findViewById(R.id.center_image_2);
        img.setVisibility(View.VISIBLE);
        // The pivot is relative to the image: half its width across and 0 down, so a 200 px wide
        // image turns about x = 100.
        final ResultActivity.FlipAnimation flip = this.activity.new FlipAnimation(-90, 0, img.getWidth() / 2, 0);
        flip.setDuration(300);
        flip.setFillAfter(true);
        img.setAnimation(flip);
        flip.setAnimationListener(new SecondAnimationListener(this));
        flip.start();
    }

}
