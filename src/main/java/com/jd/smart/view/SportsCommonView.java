/*
 * Draws a bar chart of per-interval sports values over a time span, with a bottom axis whose ticks
 * and labels depend on whether the span is a day, a week or longer. Callers set startTime,
 * endTime, timeRate and the value array before the view draws. onDraw derives the span kind, the
 * pixel scales and the bar width from them, draws one bar per value, then calls drawAxis, which
 * reuses those scales. formatPosition maps a horizontal pixel offset back to a time label and the
 * value of the bar under it, using the scales left by the last onDraw, so its results only match
 * the chart after a draw.
 */
package com.jd.smart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("ViewConstructor")
public class SportsCommonView extends TextView {

    /**
     * Horizontal gap in pixels between neighbouring bars; each bar gives up half of it on each
     * side. It defaults to 1dp in initPaints and setTieMargin replaces it.
     */
    private float tieMargin;
    /**
     * Length of one bar interval in seconds; onDraw multiplies it by 1000 to get milliseconds
     * before scaling to pixels.
     */
    private long timeRate;
    int bheight = 0;
    String xstr;
    String ystr = "";
    int extra = 0;
    int resid = 0;
    /**
     * One value per bar, in time order from startTime; null means onDraw draws no bars and
     * formatPosition reports 0.
     */
    float[] sportsDetail = null;
    /**
     * Top of the vertical scale. It starts at 200, and getMaxY only ever raises it to the largest
     * value seen, so it does not shrink when smaller data is set later.
     */
    private float maxY = 200;
    Context context;
    private int displayModel = 1;
    private long startTime, endTime;
    /**
     * Span kind, recomputed by getmodel at the start of each onDraw and read by drawAxis and
     * formatPosition.
     */
    private DateUtils.Model model = DateUtils.Model.NONE;
    /**
     * Geometry refreshed on every onDraw: the plot is the view minus the margins, and the axis
     * line sits at viewHeight - marginBottom.
     */
    int viewWidth, viewHeight, plotWidth, plotHeight, marginLeft, marginRight, marginTop, marginBottom;

    /**
     * xScale is pixels per millisecond, yScale pixels per value unit, stepWidth the pixel width of
     * one bar interval; labelOffset is passed to ScreenUtils.getTextBaseline to place the
     * date-range caption.
     */
    float xScale, yScale, labelOffset, stepWidth;

    Paint textPaint;
    Paint labelPaint;
    Paint linePaint;
    Paint axisPaint;
    Paint barPaint;

    public SportsCommonView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public SportsCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public SportsCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    /**
     * Converts a value to a canvas y: 0 lands on the axis line and maxY lands at marginTop,
     * because yScale is plotHeight / maxY. Example: height 600, marginBottom 100 and yScale 2 put
     * value 50 at y 400.
     */
    private float valueToY(float value) {
        return viewHeight - marginBottom - yScale * value;
    }

    /**
     * Called from every constructor, so margins and paints exist before the first draw. drawAxis
     * later changes textPaint's colour, size and typeface and linePaint's width and colour, so
     * these values are only the starting state.
     */
    private void initPaints() {
        marginLeft = marginRight = ScreenUtils.dpToPx(context, 20.8125f);
        labelOffset = ScreenUtils.dpToPx(context, 57f);
        marginTop = ScreenUtils.dpToPx(context, 125.25f);
        marginBottom = ScreenUtils.dpToPx(context, 57f);
        tieMargin = ScreenUtils.dpToPx(context, 1f);
        textPaint = new Paint();
        textPaint.setColor(0xFFAAAAAA);
        textPaint.setTextSize(ScreenUtils.spToPx(context, 11.25f));
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 1.0f));
        linePaint.setStyle(Paint.Style.STROKE);
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(0xFFDEDEDE);
        axisPaint.setStyle(Paint.Style.FILL);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(0xFF26DA38);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint = new Paint();
        labelPaint.setColor(0xFFBDC8D5);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Classifies the span by exact length: a difference of one day or one week minus one second,
     * as from 00:00:00 to 23:59:59, counts as DAY or WEEK. Anything longer than a week minus a
     * second is MONTH; every other length is NONE, for which drawAxis draws only the baseline and
     * an empty caption.
     */
    private DateUtils.Model getmodel() {
        long time = endTime - startTime;
        if (time == DateUtils.ONE_DAY_MILLIS - 1000) {
            return DateUtils.Model.DAY;
        } else if (time == DateUtils.ONE_WEEK_MILLIS - 1000) {
            return DateUtils.Model.WEEK;
        } else if (time > DateUtils.ONE_WEEK_MILLIS - 1000) {
            return DateUtils.Model.MONTH;
        }
        return DateUtils.Model.NONE;
    }

    /**
     * Calendar.DAY_OF_WEEK in the default time zone, where Sunday is 1 and Saturday is 7.
     */
    public int getDayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Draws the axis bar across the full view width, a date or date-range caption, and tick marks
     * with labels under the axis. Tick x positions use the same marginLeft and xScale as the bars,
     * so onDraw must set xScale before calling it.
     */
    void drawAxis(Canvas canvas) {
        int axisWidth = ScreenUtils.dpToPx(context, 0.5625f);
        RectF axis = new RectF();
        axis.left = 0;
        axis.top = viewHeight - marginBottom;
        axis.right = viewWidth;
        axis.bottom = axis.top + axisWidth;
        canvas.drawRect(axis, axisPaint);

        String rightmost = "";
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Float> positions = new ArrayList<Float>();

        // First pass builds labels and their x positions; MONTH adds none here because the second
        // switch computes its ticks directly.
        switch (model) {
            case DAY: {
                //具体到时间的
                rightmost = DateUtils.formatMillis("yyyy/MM/dd", startTime);
                // 25 ticks for hours 0 through 24, the last one at the right edge of the plot for
                // a one-day span.
                for (int i = 0; i <= 24; i++) {
                    labels.add("" + (i * 1));
                    positions.add(marginLeft + (i * 1 * DateUtils.ONE_HOUR_MILLIS * xScale));
                }
            }
            break;
            case WEEK: {
                //具体到日期的
                rightmost = DateUtils.formatMillis("yyyy/MM/dd", startTime) + " ~ " + DateUtils.formatMillis("yyyy/MM/dd", endTime);
                // Eight ticks, one per day boundary from startTime, labelled with the day of
                // month; the eighth closes the week.
                for (int i = 0; i <= 7; i++) {
                    labels.add("" + getDayOfMonth(startTime + i * DateUtils.ONE_DAY_MILLIS));
                    positions.add(marginLeft + (i * DateUtils.ONE_DAY_MILLIS * xScale));
                }
            }
            break;
            case MONTH: {
                //具体到天
                rightmost = DateUtils.formatMillis("yyyy/MM/dd", startTime) + " ~ " + DateUtils.formatMillis("yyyy/MM/dd", endTime);
            }
            break;
        }
        // cutoff is 0 for MONTH and NONE, so only DAY and WEEK loop over the lists.
        int cutoff = labels.size();
        float majorTickLength = ScreenUtils.dpToPx(context, 18);
        float minorTickLength = ScreenUtils.dpToPx(context, 12);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(ScreenUtils.spToPx(context, 13.5f));
        textPaint.setTypeface(FontLoader.loadFont(context, 0));
        labelPaint.setTextSize(ScreenUtils.spToPx(context, 13.5f));
        // The caption is drawn with labelPaint, but its baseline is measured with textPaint's
        // metrics as set just above.
        canvas.drawText(rightmost, viewWidth / 2.0f, ScreenUtils.getTextBaseline(textPaint, labelOffset), labelPaint);
        linePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 0.5625f));
        switch (model) {
            case DAY: {
                for (int i = 0; i < cutoff; i++) {
                    String label = labels.get(i);
                    float x = positions.get(i);
                    //做判断 奇数行及偶数行
                    if ((i % 2) != 0) {
                        linePaint.setColor(0xFFDEDEDE);
                        canvas.drawLine(x, viewHeight - marginBottom + axisWidth, x, viewHeight - marginBottom + axisWidth + minorTickLength, linePaint);
                    } else {
                        linePaint.setColor(0xFF333333);
                        canvas.drawLine(x, viewHeight - marginBottom + axisWidth, x, viewHeight - marginBottom + axisWidth + majorTickLength, linePaint);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(label, x, ScreenUtils.getTextBaseline(textPaint, marginBottom) + viewHeight - marginBottom + axisWidth, textPaint);
                    }
                }
            }
            break;
            case WEEK: {
                linePaint.setColor(0xFF333333);
                for (int i = 0; i < cutoff; i++) {
                    String label = labels.get(i);
                    float x = positions.get(i);
                    canvas.drawLine(x, viewHeight - marginBottom + axisWidth, x, viewHeight - marginBottom + axisWidth + majorTickLength, linePaint);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    // The last tick, index 7, marks the end of the week and stays unlabelled.
                    if (i < cutoff - 1) {
                        canvas.drawText(label, x, ScreenUtils.getTextBaseline(textPaint, marginBottom) + viewHeight - marginBottom + axisWidth, textPaint);
                    }
                }
            }
            break;
            case MONTH: {
                // Draws 31 ticks, days 0 through 30 from startTime, one day apart at the current
                // xScale.
                for (int i = 0; i <= 30; i++) {
                    float mx = marginLeft;
                    float x = mx + i * DateUtils.ONE_DAY_MILLIS * xScale;
                    String laber = "" + getDayOfMonth(startTime + i * DateUtils.ONE_DAY_MILLIS);
                    // Shifted so that Sunday is 0 and Monday is 1.
                    int week = getDayOfWeek(startTime + i * DateUtils.ONE_DAY_MILLIS) - 1;
                    //点
                    if (i == 0 || week == 1 || i == 30) {
                        linePaint.setColor(0xFF333333);
                        canvas.drawLine(x, viewHeight - marginBottom + axisWidth, x, viewHeight - marginBottom + axisWidth + majorTickLength, linePaint);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        if (i < 30)
                            canvas.drawText(laber, x, ScreenUtils.getTextBaseline(textPaint, marginBottom) + viewHeight - marginBottom + axisWidth, textPaint);
                    } else {
                        linePaint.setColor(0xFFDEDEDE);
                        canvas.drawLine(x, viewHeight - marginBottom + axisWidth, x, viewHeight - marginBottom + axisWidth + minorTickLength, linePaint);
                    }
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns the time at a pixel offset from the plot's left edge (HH:mm for DAY spans, MM/dd
     * otherwise) and the value of the bar under it with positionDesc appended. The offset is
     * clamped to 0..plotWidth and the index to the array, so offsets past the last bar report the
     * last value.
     */
    public String[] formatPosition(float rawX, String positionDesc) {
        float position = rawX;
        if (position < 0)
            position = 0;
        if (position > plotWidth)
            position = plotWidth;
        float value = 0;
        if (sportsDetail != null && sportsDetail.length > 0) {
            // The index of the bar drawn under position: bar i spans i to i + 1 steps. With
            // stepWidth 2.5, position 6 gives 2.4, index 2, the bar drawn from 5 to 7.5 px.
            int index = (int) (position / stepWidth);
            if (index < 0)
                index = 0;
            if (index > sportsDetail.length - 1) {
                index = sportsDetail.length - 1;
            }
            value = sportsDetail[index];
        }
        // Inverse of the x mapping: pixels divided by pixels per millisecond gives milliseconds
        // after startTime. Example: 864 px over a one-day span puts position 432 just under 12
        // hours in, shown as 11:59.
        long time = startTime + (long) (position / xScale);
        String dateStr = "";
        switch (model) {
            case DAY:
                dateStr = DateUtils.formatMillis("HH:mm", time);
                break;
            default:
                dateStr = DateUtils.formatMillis("MM/dd", time);
                break;
        }
        return new String[]{dateStr, NumberUtils.formatNumber("" + value) + positionDesc};
    }

    public int getDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getBheight() {        return bheight;
    }

    public int getC() {
        return extra;
    }

    public int getDisplayModel() {
        return displayModel;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    /**
     * Raises maxY to the largest value when that is larger; maxY is never lowered. With null,
     * negative or all-zero data it keeps its current value, because the scan starts at 0.
     */
    float getMaxY() {
        if (sportsDetail != null) {
            float tMax = 0;
            for (float value : sportsDetail) {
                tMax = value > tMax ? value : tMax;
            }
            if (tMax > maxY) {
                maxY = tMax;
            }
        }
        return maxY;
    }

    public int getResid() {
        return resid;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTime_rate() {
        return timeRate;
    }

    public String getXstr() {
        return xstr;
    }

    public String getYstr() {
        return ystr;
    }

    /**
     * Recomputes span kind, size and scales on every draw, then draws the bars and afterwards the
     * axis, ticks and labels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        model = getmodel();
        viewWidth = getWidth();
        viewHeight = getHeight();
        plotWidth = viewWidth - marginLeft - marginRight;
        plotHeight = viewHeight - marginTop - marginBottom;
        // Pixels per millisecond. If endTime equals startTime the float division by zero yields an
        // infinite or NaN scale instead of throwing.
        xScale = plotWidth * 1f / (endTime - startTime);
        yScale = plotHeight * 1f / (getMaxY());
        // Bar width is timeRate seconds times 1000 times xScale. Example: a one-day span over 864
        // px with timeRate 3600 gives 36 px per bar, so 24 values fill the plot.
        stepWidth = xScale * 1f * timeRate * 1000f;
        if (sportsDetail != null) {
            for (int i = 0; i < sportsDetail.length; i++) {
                float rh = valueToY(sportsDetail[i]);
                RectF rc = new RectF();
                // Each bar spans its step minus half the tie margin at each end and rises from the
                // axis line to valueToY of its value; getMaxY has already lifted maxY to the
                // largest value, so no bar rises above marginTop.
                rc.left = marginLeft + stepWidth * i + tieMargin / 2f;
                rc.top = rh;
                rc.right = marginLeft + stepWidth * (i + 1) - tieMargin / 2f;
                rc.bottom = viewHeight - marginBottom;
                canvas.drawRect(rc, barPaint);
            }
        }
        drawAxis(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setBheight(int bheight) {
        this.bheight = bheight;
    }

    public void setC(int c2) {
        this.extra = c2;
    }

    public void setDisplayModel(int displayModel) {
        this.displayModel = displayModel;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setResid(int resid) {
        this.resid = resid;
    }

    /**
     * Stores the array reference; no setter here redraws the view, so callers must invalidate
     * after changing data or times.
     */
    public void setSports_detail(float[] sports_detail) {
        this.sportsDetail = sports_detail;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTieMargin(float tieMargin) {
        this.tieMargin = tieMargin;
    }

    public void setTime_rate(long time_rate) {
        this.timeRate = time_rate;
    }

    public void setXstr(String xstr) {
        this.xstr = xstr;
    }

    public void setYstr(String ystr) {
        this.ystr = ystr;
    }

    public void setbg(int bg_color) {
        setBackgroundColor(bg_color);
    }
}
