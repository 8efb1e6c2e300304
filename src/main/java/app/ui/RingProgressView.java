/*
 * Draws a circular progress ring: a full grey track, then a white arc whose length follows level,
 * both starting at the top. setLevel stores the value and posts an invalidate, and each onDraw
 * recomputes the geometry from the canvas size.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressView extends View {

    //内环的画笔
    private Paint paint = new Paint();

    //矩形
    private RectF oval = new RectF();

    private int width = 0;
    private int height = 0;
    private int size = 0;

    //内环的轮廓宽度
    private int strokeWidth = 10;

    //内环的轮廓颜色
    private int trackColor = Color.GRAY;

    //内环的进度条颜色
    private int progressColor = Color.WHITE;

    //当前的进度
    private int level = 0;


    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //获取画面的高度和宽度
        height = canvas.getHeight();
        width = canvas.getWidth();
        // Side of the square the ring fits into, anchored at the top-left corner of the canvas.
        size = height;

        if (height != width){
            size = Math.min(height, width);
        }

        //消除锯齿
        paint.setAntiAlias(true);
        paint.setColor(trackColor);

        //背景颜色
        canvas.drawColor(Color.TRANSPARENT);

        //init paint
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        //draw arc
        oval.top = strokeWidth / 2;
        oval.left = strokeWidth / 2;
        oval.bottom = size - oval.top;
        oval.right = size - oval.left;

        //画外环
        canvas.drawArc(oval, -90, 360, false, paint);

        //画内环
        paint.setColor(progressColor);
        // level acts as a percentage at 3.6 degrees each; the negative sweep runs
        // counterclockwise, so level 25 covers a quarter ring.
        canvas.drawArc(oval, -90, (float) (level * -3.6), false, paint);
    }

    /**
     * 设置进度条进度
     */
    public void setLevel(int level){
        // level is stored unclamped; postInvalidate lets callers on any thread request the redraw.
        this.level = level;

        //强制生效
        postInvalidate();
    }
}
