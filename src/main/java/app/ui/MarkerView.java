/*
 * Draws a map-style marker: a filled circle at (centerX, centerY) and, when markerSize is
 * positive, a tinted icon above it carrying up to four characters of label, scaled to the icon's
 * width. init must run before draw or hitTest, since it creates the paints, icon, filter and slop
 * they read. setX, setXValue and setSize change position, label and icon size, and hitTest checks
 * touches against the same geometry draw uses. init leaves markerSize at 0, so only the circle
 * shows until setSize passes a positive size.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

final class MarkerView extends View {
    private float centerX;
    private float centerY;
    private String label;
    private LightingColorFilter colorFilter;
    private Drawable icon;
    private float verticalOffset;
    private float radius;
    private float textOffset;
    private Rect bounds;
    private Paint textPaint;
    private Paint circlePaint;
    private Resources resources;
    private float touchSlop;
    private int markerSize;
    boolean pressed;

    public MarkerView(Context context) {
        super(context);
        pressed = false;
        bounds = new Rect();
    }

    /**
     * Converts dip and sp constants to pixels using the display metrics; both LightingColorFilter
     * arguments take the same color, as multiplier and as addition.
     */
    public final void init(Context context, float center_y, int colorfilter_drawable_base, int text_paint_color, float radius_px, int circle_paint_color) {
        resources = context.getResources();
        icon = context.getResources().getDrawable(cn.vallelia.taskmaster.R.drawable.rotate);

        // Gap between the circle center and the icon's bottom edge, truncated to whole pixels.
        verticalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());
        radius = radius_px;
        textOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5f, resources.getDisplayMetrics());
        // Zero dip gives markerSize 0, so draw skips the icon and text until setSize sets a
        // positive size.
        markerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, resources.getDisplayMetrics());

        int text_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, resources.getDisplayMetrics());

        textPaint = new Paint();
        textPaint.setColor(text_paint_color);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(text_size);

        circlePaint = new Paint();
        circlePaint.setColor(circle_paint_color);
        circlePaint.setAntiAlias(true);

        colorFilter = new LightingColorFilter(colorfilter_drawable_base, colorfilter_drawable_base);

        // markerSize is still 0 here, so the slop is 24 dip, for example 72 px at density 3.
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) Math.max(24, markerSize), resources.getDisplayMetrics());
        centerY = center_y;
    }

    /**
     * Only stores the marker center used by draw and hitTest; the View's own position is not
     * changed.
     */
    @Override
    public final void setX(float x) {
        centerX = x;
    }

    @Override
    public final float getX() {
        return centerX;
    }

    /**
     * Must be non-null before draw runs with a positive markerSize, because draw reads its length.
     */
    public final void setXValue(String x) {
        label = x;
    }

    @Override
    public final boolean isPressed() {
        return pressed;
    }

    /**
     * Both values are truncated to whole pixels; invalidate schedules a redraw with the new icon
     * box.
     */
    public final void setSize(float sz, float off) {
        verticalOffset = (int) off;
        markerSize = (int) sz;
        invalidate();
    }

    /**
     * Accepts a square of half-width touchSlop centered at (centerX, centerY - verticalOffset);
     * with centerY 500, offset 45 and slop 72, y from 383 to 527 hits.
     */
    public final boolean hitTest(float x, float y) {
        return Math.abs(x - centerX) <= touchSlop && Math.abs(y - centerY + verticalOffset) <= touchSlop;
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        if (markerSize > 0) {
            // Square icon box 2*markerSize on a side whose bottom sits verticalOffset above the
            // center; center (100, 500), size 20, offset 45 gives (80, 415, 120, 455).
            bounds.set(
                    (int)centerX - markerSize,
                    (int)centerY - (markerSize << 1) - (int)verticalOffset,
                    (int)centerX + markerSize,
                    (int)centerY - (int)verticalOffset);
            icon.setBounds(bounds);

            String t = label;
            if (label.length() > 4)
                t = label.substring(0,4);

            float maxTextSize = 24.0f;
            float minTextSize = 8.0f;
            float startTextSize = 10.0f;

            // scale the text so that it fits the icon width, clamped to [8, 24]
            float r = (float)bounds.width();
            float s = 10.0f;

            textPaint.setTextSize(startTextSize);
            float w = textPaint.measureText(t);
            // Text width grows linearly with size, so measuring at 10 and scaling fits the box:
            // box 40 px wide, text 20 px at size 10, gives size 20.
            s = (r / w) * s;
            s = Math.min(s, maxTextSize);
            s = Math.max(s, minTextSize);
            textPaint.setTextSize(s);
            textPaint.getTextBounds(t, 0, t.length(), bounds);

            textPaint.setTextAlign(Paint.Align.CENTER);

            icon.setColorFilter(colorFilter);
            icon.draw(canvas);
            // Baseline at the icon's vertical middle plus textOffset; Align.CENTER centers the
            // text on centerX.
            canvas.drawText(t, centerX, ((float)centerY - (float)markerSize - (float)verticalOffset + textOffset), textPaint);
        }
    }
}
