/*
 * Draws a line of evenly spaced ticks and one pin marker along the bottom, and lets the user drag
 * the pin. Values map to tick indices by rounding (value - tickStart) / tickInterval.
 * onSizeChanged lays out the tick strip and creates the pin, then placePin positions it by
 * rightIndex. A touch must hit the pin, and then runs a grow animation; moves drag it within the
 * strip, and up or cancel snaps it, shrinks it, stores the index and notifies only on change.
 * RangeChangeListener turns the new index into minutes and saves them to the lock settings.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.vallelia.taskmaster.R;

/**
 * Tick bar from tickStart to tickEnd in steps of tickInterval with one draggable pin (the right
 * value; the left value stays where it was set). The pin snaps to the nearest tick on release and
 * the listener hears the new tick indices.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftIndex, int rightIndex);
    }

    private final float tickStart;
    private final float tickInterval;
    /**
     * Ticks including both ends: start 1, end 10 and interval 1 give (10-1)/1+1 = 10. The int cast
     * drops a partial last step, so end 10 with interval 4 gives 3 ticks, at 1, 5 and 9.
     */
    private final int tickCount;
    private final float tickHeight;
    private final int tickColor;
    private final int pinColor;
    private final int textColor;
    private final int selectorColor;
    private final float pinRadius;
    private final Paint linePaint = new Paint();
    /**
     * A release starts the shrink animation from this value.
     */
    float currentSize;
    /**
     * Read from the pinPadding attribute; onSizeChanged uses the larger of it and pinRadius as the
     * side margin.
     */
    float maxSize;
    private DotIndicator ticks;
    private MarkerView pin;
    private int leftIndex;
    private int rightIndex;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
        float density = getResources().getDisplayMetrics().density;
        tickStart = a.getFloat(R.styleable.RangeBar_tickStart, 1f);
        float tickEnd = a.getFloat(R.styleable.RangeBar_tickEnd, 10f);
        tickInterval = a.getFloat(R.styleable.RangeBar_tickInterval, 1f);
        tickCount = (int) ((tickEnd - tickStart) / tickInterval) + 1;
        tickHeight = a.getDimension(R.styleable.RangeBar_tickHeight, 1f);
        tickColor = a.getColor(R.styleable.RangeBar_tickColor, 0xFF999999);
        float barWeight = a.getDimension(R.styleable.RangeBar_barWeight, 2 * density);
        linePaint.setColor(a.getColor(R.styleable.RangeBar_barColor, 0xFFCCCCCC));
        textColor = a.getColor(R.styleable.RangeBar_rangeTextColor, 0xFFFFFFFF);
        pinColor = a.getColor(R.styleable.RangeBar_pinColor, 0xFF2D8CF0);
        maxSize = a.getDimension(R.styleable.RangeBar_pinPadding, 16 * density);
        selectorColor = a.getColor(R.styleable.RangeBar_selectorColor, 0xFF2D8CF0);
        pinRadius = a.getDimension(R.styleable.RangeBar_pinRadius, 14 * density);
        a.recycle();
        linePaint.setStrokeWidth(barWeight);
        linePaint.setAntiAlias(true);
        // The pin starts at the last tick until setRangePinsByValue moves it.
        rightIndex = tickCount - 1;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the pins to the ticks of these values (clamped to the bar).
     */
    public void setRangePinsByValue(float left, float right) {
        // leftIndex is only stored and passed to the listener; placePin and onDraw use rightIndex
        // alone.
        leftIndex = indexOf(left);
        rightIndex = indexOf(right);
        // Before the first layout, pin is null and placePin does nothing; onSizeChanged later
        // places the pin from these indices.
        placePin();
        invalidate();
    }

    private int indexOf(float value) {
        // With start 1 and interval 1, the value 4.6 rounds to index 4 (value 5); values beyond
        // the bar clamp to the first or last tick.
        int index = Math.round((value - tickStart) / tickInterval);
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    private String valueText(int index) {
        // Rounded to a whole number, so fractional intervals show as integers.
        return String.valueOf(Math.round(tickStart + index * tickInterval));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strip is inset on both sides by the larger of pin radius and padding, so a pin at
        // either end is not clipped. For example, width 400 and margin 40 give a 320px strip.
        float margin = Math.max(pinRadius, maxSize) + getPaddingLeft();
        // The ticks sit one pin radius above the bottom padding.
        float centerY = h - pinRadius - getPaddingBottom();
        ticks = new DotIndicator(getContext(), margin, centerY, w - 2 * margin, tickCount, 3f, tickColor, tickHeight,
            tickColor);
        pin = new MarkerView(getContext());
        pin.init(getContext(), centerY, pinColor, textColor, pinRadius, selectorColor);
        // Re-applies the stored index, because the strip's start and spacing change with the size.
        placePin();
    }

    private void placePin() {
        if (pin != null) {
            pin.setX(ticks.startX + rightIndex * ticks.spacing);
            pin.setXValue(valueText(rightIndex));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the first layout has built the strip and the pin.
        if (ticks == null) {
            return;
        }
        canvas.drawLine(ticks.startX, ticks.centerY, ticks.endX, ticks.centerY, linePaint);
        ticks.drawDots(canvas);
        pin.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the pin is null, and a disabled bar ignores all touches.
        if (!isEnabled() || pin == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!pin.hitTest(event.getX(), event.getY())) {
                    // Touches that miss the pin are not taken, so the parent may still scroll.
                    return false;
                }
                pin.pressed = true;
                // Keeps a scrolling parent from stealing the drag while the pin is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                animateSize(0f, pinRadius, new SizeGrowListener(this, pin));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pin.pressed) {
                    // The pin follows the finger but stays between the strip's ends; the label
                    // shows the nearest tick's value.
                    pin.setX(Math.max(ticks.startX, Math.min(ticks.endX, event.getX())));
                    pin.setXValue(valueText(Math.round((pin.getX() - ticks.startX) / ticks.spacing)));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pin.pressed) {
                    pin.pressed = false;
                    // Turns the x that snapToDot returns back into a tick index: startX 40,
                    // spacing 30 and x 100 give index 2. The clamp guards against rounding past
                    // either end.
                    int index = Math.round((ticks.snapToDot(pin) - ticks.startX) / ticks.spacing);
                    index = Math.max(0, Math.min(tickCount - 1, index));
                    animateSize(currentSize, 0f, new SizeShrinkListener(this, pin));
                    // Compared before rightIndex is overwritten, so a release back on the same
                    // tick notifies nobody.
                    boolean changed = index != rightIndex;
                    rightIndex = index;
                    placePin();
                    invalidate();
                    if (changed && listener != null) {
                        listener.onRangeChangeListener(this, leftIndex, rightIndex);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void animateSize(float from, float to, ValueAnimator.AnimatorUpdateListener update) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(100L);
        animator.addUpdateListener(update);
        animator.start();
    }

    /**
     * Saves the lock-screen clean delay (minutes of the right pin) and rewrites the delay texts.
     */
    public static class RangeChangeListener implements OnRangeBarChangeListener {
        private final SettingsActivity activity;

        public RangeChangeListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRangeChangeListener(RangeBar rangeBar, int leftIndex, int rightIndex) {
            // Same mapping as valueText: start 1, interval 1 and index 4 give 5 minutes, which are
            // stored as 300 seconds.
            int minutes = Math.round(rangeBar.tickStart + rightIndex * rangeBar.tickInterval);
            AppConfig config = SettingsActivity.getConfig(activity);
            config.configValue.lockDelayTime = minutes * 60;
            config.lockDelaySeconds = minutes * 60;
            // Saves the config value carrying the new delay; the two texts are rewritten only
            // after the save.
            AppConfig.settings.saveLockConfig(config.configValue);
            SettingsActivity.getLockCleanDelayTimeContent(activity)
                .setText(activity.getString(R.string.lock_auto_clean_delay, minutes));
            ((TextView) activity.findViewById(R.id.lock_clean_delay_time_des))
                .setText(activity.getString(R.string.lock_auto_clean_delay_des, minutes));
        }
    }
}
