/*
 * Draws a tick from two rounded bars on a canvas turned 45 degrees about the view's centre.
 * mLeftRectWidth and mRightRectWidth set the bar lengths, and mLeftRectGrowMode picks which end of
 * the left bar stays fixed. startTickAnim empties both bars and starts a TickAnimation on this
 * view, so the bars are drawn growing from zero.
 */
package cn.vallelia.taskmaster.views.customdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ui.TickAnimation;
import cn.vallelia.taskmaster.R;

/**
 * The success tick: two rounded bars turned 45 degrees, whose lengths TickAnimation drives.
 */
public class SuccessTickView extends View {
    /**
     * Declared first because field initialisers run in order; the dip-based fields below would
     * read 0 if density came later.
     */
    private final float density = getResources().getDisplayMetrics().density;
    public final float CONST_LEFT_RECT_W = dip(15);
    public final float CONST_RIGHT_RECT_W = dip(25);
    public final float MIN_LEFT_RECT_W = dip(3.3f);
    /**
     * Example at density 2: CONST_LEFT_RECT_W is 30 px, CONST_RIGHT_RECT_W 50 px, MIN_LEFT_RECT_W
     * 6.6 px and MAX_RIGHT_RECT_W 63.4 px.
     */
    public final float MAX_RIGHT_RECT_W = CONST_RIGHT_RECT_W + dip(6.7f);
    private final float barWidth = dip(3);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float mMaxLeftRectWidth;
    public float mLeftRectWidth;
    public float mRightRectWidth;
    public boolean mLeftRectGrowMode;

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.success_stroke_color));
        mLeftRectWidth = CONST_LEFT_RECT_W;
        mRightRectWidth = CONST_RIGHT_RECT_W;
    }

    private float dip(float value) {
        return value * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int totalW = getWidth();
        int totalH = getHeight();
        canvas.rotate(45, totalW / 2f, totalH / 2f);
        // Recomputed from the width on every draw. For an 80 px view at density 2: (80 + 30) / 2 +
        // 6 - 1 = 60 px.
        mMaxLeftRectWidth = (totalW + CONST_LEFT_RECT_W) / 2 + barWidth - 1;
        // A radius of half the bar width gives fully rounded ends.
        float radius = barWidth / 2;
        RectF left = new RectF();
        // Grow mode pins the bar's left end at 0 and lengthens it rightwards. Otherwise its right
        // end stays at the tick's corner and it lengthens leftwards.
        if (mLeftRectGrowMode) {
            left.left = 0;
            left.right = left.left + mLeftRectWidth;
            // For an 80 px high view at density 2: top 65, bottom 71.
            left.top = (totalH + CONST_RIGHT_RECT_W) / 2;
            left.bottom = left.top + barWidth;
        } else {
            left.right = (totalW + CONST_LEFT_RECT_W) / 2 + barWidth - 1;
            left.left = left.right - mLeftRectWidth;
            left.top = (totalH + CONST_RIGHT_RECT_W) / 2;
            left.bottom = left.top + barWidth;
        }
        canvas.drawRoundRect(left, radius, radius, paint);
        RectF right = new RectF();
        // Same example: bottom 70, left 55, right 61. The upright bar's foot lies inside the left
        // bar, which ends at 60, and that overlap forms the corner.
        right.bottom = (totalH + CONST_RIGHT_RECT_W) / 2 + barWidth - 1;
        right.left = (totalW + CONST_LEFT_RECT_W) / 2;
        right.right = right.left + barWidth;
        right.top = right.bottom - mRightRectWidth;
        canvas.drawRoundRect(right, radius, radius, paint);
    }

    /**
     * Hides the bars, then draws them growing into the tick.
     */
    public void startTickAnim() {
        // With both lengths at zero, nothing shows until the animation grows them; the animation
        // starts after 100 ms and runs for 750 ms.
        mLeftRectWidth = 0;
        mRightRectWidth = 0;
        invalidate();
        TickAnimation tick = new TickAnimation(this);
        tick.setDuration(750);
        tick.setStartOffset(100);
        startAnimation(tick);
    }
}
