/*
 * Base view of a pull-to-refresh header that keeps its label in step with the pull state and hands
 * the image animation to subclass hooks. The package calls pullToRefresh, releaseToRefresh,
 * refreshing and reset as the state changes; each sets the matching label string first and then
 * calls onPrepare, onRelease, startSpin or stopSpin. onPull passes the pull fraction on to
 * applyProgress.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.vallelia.taskmaster.R;

/**
 * Pull-to-refresh header: an image and a label; subclasses animate the image.
 */
public abstract class LoaderBase extends FrameLayout {
    protected final ImageView imageView;
    final Interpolator interpolator = new LinearInterpolator();
    private final TextView label;

    /**
     * getDefaultDrawableRes and setDrawable are called from this constructor, before a subclass's
     * own field initialisers and constructor body run, so their overrides must not depend on
     * subclass fields.
     */
    public LoaderBase(Context context, PullMode mode, PullOrientation orientation, TypedArray attrs) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
        imageView = (ImageView) findViewById(R.id.pull_to_refresh_image);
        label = (TextView) findViewById(R.id.pull_to_refresh_text);
        // ptrDrawable (index 6) when given, else the subclass's own image.
        Drawable drawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
        if (drawable == null) {
            drawable = context.getResources().getDrawable(getDefaultDrawableRes());
        }
        imageView.setImageDrawable(drawable);
        setDrawable(drawable);
        label.setText(R.string.pull_to_refresh_pull_label);
    }

    /**
     * Called after the drawable has been put on imageView.
     */
    public void setDrawable(Drawable drawable) {
    }

    final void pullToRefresh() {
        label.setText(R.string.pull_to_refresh_pull_label);
        onPrepare();
    }

    final void releaseToRefresh() {
        label.setText(R.string.pull_to_refresh_release_label);
        onRelease();
    }

    final void refreshing() {
        label.setText(R.string.pull_to_refresh_refreshing_label);
        startSpin();
    }

    final void reset() {
        label.setText(R.string.pull_to_refresh_pull_label);
        stopSpin();
    }

    /**
     * The fraction reaches applyProgress unchanged; any clamping is up to the subclass.
     */
    final void onPull(float fraction) {
        applyProgress(fraction);
    }

    protected abstract void onPrepare();

    protected abstract void onRelease();

    protected abstract void applyProgress(float progress);

    protected abstract void startSpin();

    protected abstract void stopSpin();

    protected abstract int getDefaultDrawableRes();
}
