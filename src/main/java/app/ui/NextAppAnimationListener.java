/*
 * Advances FullScreenMaskView's item iterator each time an icon animation ends, putting the next
 * app's icon and name into the mask's views; the other callbacks do nothing.
 */
package app.ui;

import android.view.animation.Animation;

import cn.vallelia.taskmaster.R;

final class NextAppAnimationListener implements Animation.AnimationListener {
    private FullScreenMaskView owner;

    public final void onAnimationRepeat(Animation animation) {
    }

    /**
     * Shows the next app after each icon animation. Once the iterator is empty, the last app stays
     * on screen.
     */
    public final void onAnimationEnd(Animation animation) {
         
        // The iterator belongs to the mask, so each end consumes one entry for good; the shown
        // name is the full_screen_mask_title string with the app title appended.
        if (this.owner.itemIterator.hasNext()) {
            AppEntry info = this.owner.itemIterator.next();
            this.owner.appIconImage.setImageDrawable(info.icon);
            this.owner.appNameText.setText(String.valueOf(this.owner
                    .getResources().getString(R.string.full_screen_mask_title)) + info.title);
         }
    }

    public final void onAnimationStart(Animation animation) {

    }

    NextAppAnimationListener(FullScreenMaskView mask) {
        super();
        this.owner = mask;
    }
}
