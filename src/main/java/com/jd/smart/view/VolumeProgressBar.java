/*
 * Draws a circular progress ring: a faint filled disc, a thin outline circle and, for progress
 * above 0, a thick arc with round ends and a round thumb at its end that shows the percentage.
 * Padding, diameter, centre and the two arc rectangles are recomputed in each onDraw and kept in
 * fields, and drawBackground, drawTrack and drawArc read them later in the same draw. Colours,
 * angles, stroke width, thumb size and starting progress can come from the ArcProgress styleable
 * attributes.
 */
package com.jd.smart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.jd.smart.R;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.ScreenUtils;

public class VolumeProgressBar extends View {

    private Paint arcPaint;


    /**
     * Set at the start of each onDraw; centerX and centerY both equal half the view height while
     * diameter comes from the width.
     */
    private int innerWidth;
    private int innerHeight;
    private int padding;
    private int thumbSize;
    private int centerX;
    private int centerY;
    private int diameter;

    private RectF outerRect;
    private RectF innerRect;

    private int trackColor = 0xFFB1B1B1;
    private int progressColor = 0xFFFFFFFF;
    private float startAngle = 0;
    private float sweepAngle = 360f;

    private int strokeWidth = 2;

    private Path arcPath = new Path();
    private Handler handler = new Handler();

    /**
     * Percentage shown; the default -1 and 0 draw no arc. Values above 100 draw a full sweep, but
     * the thumb text still shows the raw number.
     */
    private int progress = -1;
    private Context context;
    private int borderWidth;

    public VolumeProgressBar(Context context) {
        this(context, null);
    }

    public VolumeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        thumbSize = 10;
        borderWidth = ScreenUtils.dpToPx(context, 2);
        initPaint();
        readAttributes(attrs);
    }

    /**
     * 获取极坐标转换后的笛卡尔坐标系
     */
    private Point polarToPoint(int centerX, int centerY, int radius, float angle) {
        // Angle is in degrees, turning clockwise from the positive x axis because canvas y grows
        // downward; results are rounded to whole pixels. Example: centre (100, 100), radius 50 and
        // angle 90 give (100, 150).
        Point point = new Point();
        double arc = angle * (Math.PI / 180);
        int x = (int) Math.round(centerX + radius * Math.cos(arc));
        int y = (int) Math.round(centerY + radius * Math.sin(arc));
        point.x = x;
        point.y = y;
        return point;
    }

    private void initPaint() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setColor(trackColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawBackground(Canvas canvas) {
        arcPaint.setColor(0x19B1B1B1);
        arcPaint.setStyle(Paint.Style.FILL);
        // The radius ends at the middle of the stroke band so the disc matches the outline that
        // drawTrack draws.
        float r = (diameter - strokeWidth) / 2f;
        canvas.drawCircle(centerX, centerY, r, arcPaint);
    }

    /**
     * Fills a closed band between outerRect and innerRect from startAngle through the sweep, adds
     * round caps at both ends, then draws the thumb at the sweep's end when asked.
     */
    private void drawArc(Canvas canvas, float startAngle, float sweepAngle, Paint arcPaint, boolean drawThumb) {

        arcPath.reset();

        // Centre line of the band, where the caps and the thumb go; integer division drops any
        // half pixel.
        int radius = diameter / 2 - strokeWidth / 2;
        Point startPoint = polarToPoint(centerX, centerY, radius, startAngle);
        Point endPoint = polarToPoint(centerX, centerY, radius, startAngle + sweepAngle);
        arcPath.arcTo(outerRect, startAngle, sweepAngle);
        arcPath.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);
        arcPath.addCircle(startPoint.x, startPoint.y, strokeWidth / 2, Path.Direction.CW);
        arcPath.addCircle(endPoint.x, endPoint.y, strokeWidth / 2, Path.Direction.CW);
        arcPath.close();
        Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(arcPath, arcPaint);
        int res = ScreenUtils.dpToPx(context, 2.8f);
        //绘制thumb
        if (drawThumb && thumbSize > 0) {
            // A white disc, a red disc inset by 2.8dp on top of it, then the percentage text
            // placed within the thumb's box.
            thumbPaint.setColor(0xFFFFFFFF);
            canvas.drawCircle(endPoint.x, endPoint.y, thumbSize / 2f, thumbPaint);
            thumbPaint.setColor(0xFFFF0000);
            canvas.drawCircle(endPoint.x, endPoint.y, thumbSize / 2f - res, thumbPaint);
            thumbPaint.setColor(0xFFFFFFFF);
            thumbPaint.setTextAlign(Paint.Align.CENTER);
            thumbPaint.setTypeface(FontLoader.loadFont(context, 0));
            thumbPaint.setTextSize(ScreenUtils.spToPx(context, 13f));
            canvas.drawText(progress + "%", endPoint.x, (int) (endPoint.y - thumbSize / 2f + ScreenUtils.getTextBaseline(thumbPaint, thumbSize)), thumbPaint);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // Sets the default to 15dp, replacing the field's initial 2, before attribute index 0 can
        // override it.
        strokeWidth = ScreenUtils.dpToPx(context, 15);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ArcProgress);
            startAngle = array.getFloat(1, startAngle);
            sweepAngle = array.getFloat(2, sweepAngle);
            trackColor = array.getColor(3, trackColor);
            progressColor = array.getColor(4, progressColor);
            progress = array.getInteger(5, progress);
            strokeWidth = array.getDimensionPixelSize(0, strokeWidth);
            thumbSize = array.getDimensionPixelSize(6, thumbSize);
            array.recycle();
        }
    }

    private void drawTrack(Canvas canvas) {
        arcPaint.setColor(trackColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(borderWidth);
        float r = (diameter - strokeWidth) / 2f;
        canvas.drawCircle(centerX, centerY, r, arcPaint);
    }

    public boolean visible = true;

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumbSize > 0) {
            // Makes room for a thumb larger than the stroke, half the difference on each side:
            // thumbSize 40 and strokeWidth 30 give padding 5. A thumbSize of 0 or less keeps the
            // previous padding, 0 at first.
            padding = (int) ((thumbSize - strokeWidth) / 2f);
        }
        innerHeight = getHeight() - padding * 2;
        innerWidth = getWidth() - padding * 2;
        diameter = innerWidth;
        centerY = centerX = (innerHeight + padding * 2) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.FILL);
        outerRect = new RectF();
        outerRect.top = padding;
        outerRect.left = padding;
        outerRect.right = padding + innerWidth;
        outerRect.bottom = padding + innerHeight;

        innerRect = new RectF();
        innerRect.top = strokeWidth + padding;
        innerRect.left = strokeWidth + padding;
        // innerRect is outerRect shrunk by strokeWidth on every side; the band between them is the
        // arc's thickness.
        innerRect.right = innerWidth - strokeWidth + padding;
        innerRect.bottom = innerHeight - strokeWidth + padding;

        drawBackground(canvas);

        drawTrack(canvas);

        paint.setColor(progressColor);
        if (progress > 0) {
            // The sweep is the clamped percentage of the configured sweep: progress 25 with
            // sweepAngle 360 gives 90 degrees.
            float angle = (progress > 100 ? 100 : progress)/100f* sweepAngle;
            //绘制arc
            drawArc(canvas, startAngle, angle, paint, true);
        }
    }
}
