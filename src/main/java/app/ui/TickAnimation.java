package app.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.vallelia.taskmaster.views.customdialog.SuccessTickView;

/**
 * Drives the widths of a SuccessTickView's two bars from animation progress in three phases and
 * invalidates the view after each change so it redraws. Nothing changes at or before 0.54 of the
 * run.
 */
public final class TickAnimation extends Animation
{
    
    private SuccessTickView tickView;

    public TickAnimation(SuccessTickView view)
    {
        super();
        tickView = view;
    }
    
    @Override
    protected final void applyTransformation(float time, Transformation transform){
        super.applyTransformation(time, transform);
        if (0.54 < time && 0.7 >= time) {
            tickView.mLeftRectGrowMode = true;
            // The left bar grows from 0 to its maximum across 0.54 to 0.7, so time 0.62 gives half
            // width; the right bar begins growing at 0.65.
            tickView.mLeftRectWidth = tickView.mMaxLeftRectWidth * ((time - 0.54f) / 0.16f);
            if (0.65 < time) {
                tickView.mRightRectWidth = tickView.MAX_RIGHT_RECT_W * ((time - 0.65f) / 0.19f);
            }
            tickView.invalidate();
        } else if (0.7 < time && 0.84 >= time) {
            tickView.mLeftRectGrowMode = false;
            // The left bar shrinks from its maximum over 0.7 to 0.84, clamped from below at
            // MIN_LEFT_RECT_W. The right bar keeps the same ramp and reaches MAX_RIGHT_RECT_W at
            // 0.84.
            tickView.mLeftRectWidth = tickView.mMaxLeftRectWidth * (1 - ((time - 0.7f) / 0.14f));
            tickView.mLeftRectWidth = tickView.mLeftRectWidth < tickView.MIN_LEFT_RECT_W ?
                    tickView.MIN_LEFT_RECT_W : tickView.mLeftRectWidth;
            tickView.mRightRectWidth = tickView.MAX_RIGHT_RECT_W * ((time - 0.65f) / 0.19f);
            tickView.invalidate();
        } else if (0.84 < time && 1 >= time) {
            tickView.mLeftRectGrowMode = false;
            // In the final phase both bars change linearly over 0.84 to 1: the left bar goes from
            // its minimum up to CONST_LEFT_RECT_W, and the right bar from its maximum down to
            // CONST_RIGHT_RECT_W.
            tickView.mLeftRectWidth = tickView.MIN_LEFT_RECT_W + (tickView.CONST_LEFT_RECT_W - tickView.MIN_LEFT_RECT_W) * ((time - 0.84f) / 0.16f);
            tickView.mRightRectWidth = tickView.CONST_RIGHT_RECT_W + (tickView.MAX_RIGHT_RECT_W - tickView.CONST_RIGHT_RECT_W) * (1 - ( (time - 0.84f) / 0.16f));
            tickView.invalidate();
        }
    }

}
