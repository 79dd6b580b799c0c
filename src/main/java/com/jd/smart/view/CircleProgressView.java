/*
 * Draws a progress arc or filled sector sized to the whole view, over a TextView's own content.
 * Start angle, maximum sweep, thickness, fill mode, color and progress come from the
 * CircleProgress XML attributes, with code defaults when they are absent, and setters can change
 * them. Only setPaintColor and setProgress request a redraw; the other setters take effect on the
 * next draw.
 */
package com.jd.smart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.utils.ScreenUtils;

/**
 * 环形进度条View
 */
@SuppressLint("ViewConstructor")
public class CircleProgressView extends TextView {

    Context context;

    int paintColor;
    float startAngle;
    float maxSweepAngle;
    //如果此属性为true，则生成的是扇形环，否则生成的为环形
    boolean useCenter;

    int arcThickness;

    int viewWidth;
    @SuppressLint("DrawAllocation")
    int viewHeight;
    int progress;

    public CircleProgressView(Context context) {
        super(context);
        this.context = context;
        initAttributes(null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);

    }

    public CircleProgressView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttributes(attrs);
    }

    /**
     * Defaults are set first so each TypedArray lookup falls back to them: a filled grey sector of
     * up to 270 degrees from angle 0, with a 15 dp ring thickness. Thickness is read as a pixel
     * dimension, and the array is recycled after use.
     */
    private void initAttributes(AttributeSet attrs) {
        useCenter = true;
        arcThickness = ScreenUtils.dpToPx(context, 15f);
        startAngle = 0f;
        maxSweepAngle = 270f;
        paintColor = 0xff888888;
        progress = 0;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleProgress);
            startAngle = ta.getFloat(R.styleable.CircleProgress_startAngle,
                    startAngle);
            maxSweepAngle = ta.getFloat(R.styleable.CircleProgress_maxSweepAngle,
                    maxSweepAngle);
            arcThickness = ta.getDimensionPixelSize(R.styleable.CircleProgress_arc_thickness,
                    arcThickness);
            useCenter = ta.getBoolean(R.styleable.CircleProgress_useCenter,
                    useCenter);
            paintColor = ta.getColor(R.styleable.CircleProgress_progress_color,
                    paintColor);
            progress = ta.getInteger(R.styleable.CircleProgress_progress, progress);
            ta.recycle();
        }
    }

    public int getmArcThickness() {
        return arcThickness;
    }

    public void setmArcThickness(int mArcThickness) {
        this.arcThickness = mArcThickness;
    }

    public float getMaxSweepAngle() {
        return maxSweepAngle;
    }

    public void setMaxSweepAngle(float maxSweepAngle) {
        this.maxSweepAngle = maxSweepAngle;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Requests a redraw, like setPaintColor, so the new progress shows at once.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public float getStartAngle() {
        return startAngle;
    }


    /**
     * Like the other geometry setters, this stores the value without calling invalidate.
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setUseCenter(boolean useCenter){
        this.useCenter = useCenter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc is drawn after the TextView content, so it paints over any text.
        super.onDraw(canvas);
        viewHeight = getHeight();
        viewWidth = getWidth();
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(paintColor);
        int thickness = arcThickness;
        // In ring mode the stroke is centered on the oval's edge, so the oval is inset by half the
        // thickness: a 200 px view with 30 px thickness gives an oval from 15 to 185, with the
        // stroke reaching 0 to 200.
        if (!useCenter) {
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(arcThickness);
        } else {
            // In filled mode the thickness is set to zero, so the oval fills the whole view.
            thickness = 0;
        }
        RectF oval = new RectF();
        oval.top = thickness / 2f;
        oval.left = thickness / 2f;
        oval.right = viewWidth - thickness / 2f;
        oval.bottom = viewHeight - thickness / 2f;
        // The sweep is progress percent of maxSweepAngle, so progress 40 with 270 degrees gives
        // 108 degrees, measured clockwise from startAngle (0 is three o'clock); useCenter joins
        // both ends to the center to form a sector.
        canvas.drawArc(oval, startAngle, maxSweepAngle * (progress / 100f),
                useCenter, circlePaint);
    }
}
