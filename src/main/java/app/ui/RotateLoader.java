/*
 * A pull-to-refresh indicator that turns its image through a matrix as the pull progresses and
 * spins it with a repeating animation while refreshing. setDrawable records the drawable's centre
 * as the pivot, applyProgress rotates about it, and stopSpin resets the matrix.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.vallelia.taskmaster.R;

public final class RotateLoader extends LoaderBase {

    private final Matrix rotationMatrix;
    private final RotateAnimation spinAnimation;
    private final boolean isStepped;

    private float pivotX;
    private float pivotY;

    public RotateLoader(Context c, PullMode mode, PullOrientation orientation, TypedArray a) {
        super(c, mode, orientation, a);
        // Defaults to true; true selects the unclamped rotation in applyProgress.
        isStepped = a.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

        // The MATRIX scale type is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        rotationMatrix = new Matrix();
        imageView.setImageMatrix(rotationMatrix);

        // Two full turns about the view centre every 1200 ms, repeated without end; repeat mode 1
        // is RESTART.
        spinAnimation = new RotateAnimation(0.0F, 360 * 2, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);
        spinAnimation.setInterpolator(interpolator);
        spinAnimation.setDuration(1200L);
        spinAnimation.setRepeatCount(-1);
        spinAnimation.setRepeatMode(1);
    }

    @Override
    public final void setDrawable(Drawable drawable) {
        if (drawable != null) {
            // The pivot is half the intrinsic size, rounded, in drawable pixels; a null drawable
            // keeps the previous pivot.
            pivotX = Math.round((float) drawable.getIntrinsicWidth() / 2.0f);
            pivotY = Math.round((float) drawable.getIntrinsicHeight() / 2.0f);
        }
    }

    @Override
    protected final void onPrepare() {
    }

    @Override
    protected final void onRelease() {
    }

    @Override
    protected final void applyProgress(float progress) {
        float angle;

        if (this.isStepped) {
            float byF = 0.25f * 360.0f;
            angle = (progress * byF);
        } else {
            float progressRotation = (360.0f * progress) - 180.0f;
            float maxRotation = 180.0f;
            angle = Math.max(0.0f, Math.min(maxRotation, progressRotation));
        }

        rotationMatrix.setRotate(angle, pivotX, pivotY);
        imageView.setImageMatrix(rotationMatrix);
    }


    @Override
    protected final void startSpin() {
        imageView.startAnimation(spinAnimation);
    }

    @Override
    protected final void stopSpin() {
        imageView.clearAnimation();
        // Resetting returns the image to no rotation after the spin ends.
        rotationMatrix.reset();
        imageView.setImageMatrix(rotationMatrix);
    }

    @Override
    protected final int getDefaultDrawableRes() {
        return R.drawable.default_ptr_rotate;
    }
}
