/*
 * Draws a blood glucose chart on a Canvas. It shows y grid lines labelled in steps and one dot per
 * reading, placed by its measure time and glucose value. It also draws a faint band for the normal
 * range with both bounds written at the right edge, a colour legend of meal-time names, and an x
 * axis whose ticks depend on the time span. Callers set the window with setStartTime and
 * setEndTime, the band with setNormalup and setNormaldown, and the readings with setData, which
 * also fixes yMax and yStep. Each onDraw derives the mode, sizes and pixel scales before mapping
 * any point, so groupByMeasureType and valueToY rely on values computed earlier in the same frame.
 */
package com.jd.smart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jd.smart.config.HealthLabels;
import com.jd.smart.model.health.BloodDataDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 血糖页面通用的View
 */
@SuppressLint("ViewConstructor")
public class BloodSugerCommonView extends View {

    /**
     * Set in onDraw to 57dp; drawXAxis uses it to place tick labels, and onDraw subtracts it from
     * bottomPadding to size the legend area.
     */
    float labelHeight;
    String xStr;
    String yStr = "";

    /**
     * Built together with groupedPoints by groupByMeasureType, keyed by measure_time_type, so the
     * n-th Point of a type comes from the n-th reading in that type's list here.
     */
    HashMap<Integer, ArrayList<BloodDataDetailInfo>> groupedData;

    int pointRadius;
    int leftPadding;
    int rightPadding;
    int topPadding;
    int bottomPadding;

    private long startTime;
    private long endTime;
    int viewWidth;
    int viewHeight;
    int plotWidth;
    int plotHeight;
    /**
     * Pixels per millisecond on x and per glucose unit on y, recomputed on every onDraw from the
     * current size, span and yMax.
     */
    float xScale;
    float yScale;
    Paint linePaint;
    Paint pointPaint;
    Paint rangePaint;

    Paint curvePaint;
    Paint labelPaint;
    Paint legendTextPaint;
    Paint gridPaint;
    /**
     * Top of the y axis, kept even by getYMax; yStep is 2 when it is at least 12 and 1 otherwise,
     * so the grid has yMax / yStep intervals.
     */
    int yMax;
    private DateUtils.Model model;
    Paint axisPaint;
    int yStep;
    Paint legendPaint;
    /**
     * Glucose values in the same units as the readings, mapped with valueToY to the top and bottom
     * of the shaded band.
     */
    private float normalUp;
    private float normalDown;
    HashMap<Integer, ArrayList<Point>> groupedPoints;
    List<BloodDataDetailInfo> dataList;
    int barHeight = 0;

    int fillColor = 0;
    int resId = 0;

    /**
     * Dots and lines use index measure_time_type minus 1 and the legend uses index i, so legend
     * entry i matches type i + 1 and types run from 1 to 7.
     */
    public int[] colors = {0xFF35DDE3, 0xFF26DA83, 0xFFA8C312, 0xFFFFCC00, 0xFFFF7E11, 0xFFE34789, 0xFF6A43BA};
    Context context;

    public BloodSugerCommonView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public BloodSugerCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public BloodSugerCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * Maps a glucose value to a pixel row measured up from the plot's bottom edge. With viewHeight
     * 1000, bottomPadding 300 and yScale 50, a value of 6 gives 1000 - 300 - 300 = 400, and a
     * value of 0 lands on the x axis.
     */
    private float valueToY(float glucose) {
        return viewHeight - bottomPadding - yScale * glucose;
    }

    /**
     * Joins consecutive points in list order, so n points give n - 1 segments and zero or one
     * point draws nothing; list order, not x, decides the path.
     */
    private void drawPolyline(ArrayList<Point> list, Canvas canvas, Paint paint) {
        Point ptTo = new Point();
        Point ptFrom = new Point();
        for (int i = 0; i < list.size() - 1; i++) {
            ptFrom = list.get(i);
            ptTo = list.get(i + 1);
            canvas.drawLine(ptFrom.x, ptFrom.y, ptTo.x, ptTo.y, paint);
        }
    }

    private void initPaints() {
        // Side margins hold the y labels and the band values; the 111dp bottom margin holds the x
        // axis labels and the legend under the plot.
        leftPadding = rightPadding = ScreenUtils.dpToPx(context, 30.375f);
        topPadding = ScreenUtils.dpToPx(context, 57f);
        bottomPadding = ScreenUtils.dpToPx(context, 111f);

        // 画文字标签
        labelPaint = new Paint();
        // Shared by the y labels, x labels and band values; its size and alignment are changed
        // while drawing and carry over, so text drawn without setting them takes whatever the
        // previous step left.
        labelPaint.setColor(0xFF333333); // 默认黑色
        labelPaint.setTextSize(ScreenUtils.spToPx(context, 15f));
        labelPaint.setStyle(Paint.Style.STROKE);
        // 设置对齐
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(FontLoader.loadFont(context, 0));

        legendTextPaint = new Paint();
        legendTextPaint.setColor(0xFFBDC8D5);
        legendTextPaint.setStyle(Paint.Style.STROKE);
        // 设置对齐
        legendTextPaint.setTextAlign(Paint.Align.CENTER);

        // 画网格
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(0xFFDEDEDE);
        gridPaint.setStrokeWidth(ScreenUtils.dpToPx(context, 0.5625f));
        gridPaint.setStyle(Paint.Style.STROKE);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFffffff);
        linePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 1.125f));
        linePaint.setStyle(Paint.Style.STROKE);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(0xFF00ff00); // 默认绿色
        pointPaint.setStyle(Paint.Style.FILL);
        // 绘制图例
        legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendPaint.setStyle(Paint.Style.FILL);
        // 画坐标轴
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(0xFFDEDEDE);
        axisPaint.setStyle(Paint.Style.FILL);
        // 画曲线
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 1.125f));
        // 画曲线参考范围
        rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rangePaint.setColor(0xFFFF7E1F);
        rangePaint.setStyle(Paint.Style.FILL);
        pointRadius = ScreenUtils.dpToPx(context, 3.375f);
    }

    /**
     * Only spans of exactly one day or one week pick DAY or WEEK. Any span longer than a week is
     * MONTH, and anything else, such as three days, is NONE, for which drawXAxis draws just the
     * axis bar.
     */
    private DateUtils.Model getmodel() {
        long time = endTime - startTime;
        if(time == DateUtils.ONE_DAY_MILLIS)
        {
            return DateUtils.Model.DAY;
        }
        else if(time == DateUtils.ONE_WEEK_MILLIS)
        {
            return DateUtils.Model.WEEK;
        }
        else if(time > DateUtils.ONE_WEEK_MILLIS)
        {
            return DateUtils.Model.MONTH;
        }
        else{
            return DateUtils.Model.NONE;
        }
    }

    /**
     * Uses the default time zone, so tick labels follow local dates.
     */
    public int dayOfMonth(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Starts both maps fresh on each call, so repeated draws do not pile up points. It needs
     * xScale, yScale, startTime and the view size from the current onDraw, and each measure_time
     * must parse with the pattern below.
     */
    public void groupByMeasureType(){
        groupedData = new HashMap<>();
        groupedPoints = new HashMap<>();
        for(int i = 0;i < dataList.size(); i++){
            BloodDataDetailInfo info = dataList.get(i);
            int typeCode= dataList.get(i).measure_time_type;
            ArrayList<BloodDataDetailInfo> arrayList;
            if(groupedData.containsKey(typeCode)){
                arrayList = groupedData.get(typeCode);
            }else{
                arrayList = new ArrayList<BloodDataDetailInfo>();
                groupedData.put(typeCode,arrayList);
            }
            ArrayList<Point> arrayList1;
            if(groupedPoints.containsKey(typeCode)){
                arrayList1 = groupedPoints.get(typeCode);
            }else{
                arrayList1 = new ArrayList<Point>();
                groupedPoints.put(typeCode,arrayList1);
            }
            Point pt = new Point();
            // Elapsed milliseconds since startTime times xScale; on a 900px wide one-day plot, a
            // reading 6 hours in lands 6 × 37.5 = 225px right of leftPadding.
            pt.x = (int) (leftPadding
                    + xScale
                    * (DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", info.measure_time).getTime() - startTime));
            pt.y = (int) valueToY(info.glucose_value);
            arrayList1.add(pt);
            arrayList.add(info);
        }
    }

    /**
     * Draws a thin bar across the full width at the plot's bottom edge, the date range text at the
     * top, then ticks and labels below the bar. The first switch builds labels and positions only
     * for DAY and WEEK; MONTH computes its ticks inline in the second.
     */
    void drawXAxis(Canvas canvas){
        int axisHeight = ScreenUtils.dpToPx(context, 0.5625f);
        RectF rect = new RectF();
        rect.left = 0;
        rect.top = viewHeight - bottomPadding;
        rect.right = viewWidth;
        rect.bottom = rect.top + axisHeight;
        canvas.drawRect(rect, axisPaint);



        ArrayList<String> indicesList = new ArrayList<String>();
        ArrayList<Float> positionList = new ArrayList<Float>();
        String dateRange = "";
        switch(model){
            case DAY:
                // 25 ticks for hours 0 to 24, each an hour of xScale apart, so the last one meets
                // the right padding when the span is exactly a day.
                dateRange = DateUtils.formatMillis("yyyy/MM/dd", startTime);
                int hoursInADay = 24;
                int timeInterval = 1;
                for (int i = 0; i <= hoursInADay; i++) {
                    indicesList.add("" + i * timeInterval);
                    positionList.add(leftPadding + i * timeInterval * DateUtils.ONE_HOUR_MILLIS * xScale);
                }
                break;
            case WEEK:
                dateRange = DateUtils.formatMillis("yyyy/MM/dd", startTime) + " ~ "
                        + DateUtils.formatMillis("yyyy/MM/dd", endTime - 1000);
                int daysInAWeek = 7;
                // Eight ticks for the seven day boundaries including the end, each labelled with
                // its day of month.
                for (int i = 0; i <= daysInAWeek; i++) {
                    indicesList.add("" + dayOfMonth(startTime + i * DateUtils.ONE_DAY_MILLIS));
                    positionList.add(leftPadding + i * DateUtils.ONE_DAY_MILLIS* xScale);
                }
                break;
            case MONTH:
                dateRange = DateUtils.formatMillis("yyyy/MM/dd", startTime) + " ~ "
                        + DateUtils.formatMillis("yyyy/MM/dd", endTime - 1000);
                break;
            default:
                break;
        }
        int labelCount = indicesList.size();
        // This local value is the long tick length; the text placement below reads the 57dp field
        // through this.labelHeight.
        float labelHeight = ScreenUtils.dpToPx(context, 18f);
        float shortLabelHeight = ScreenUtils.dpToPx(context, 12f);
        labelPaint.setColor(0xFF333333);
        labelPaint.setTextSize(ScreenUtils.spToPx(context, 13.5f));
        legendTextPaint.setTextSize(ScreenUtils.spToPx(context, 13.5f));
        canvas.drawText(dateRange, viewWidth / 2f, ScreenUtils.getTextBaseline(labelPaint, topPadding), legendTextPaint);
        gridPaint.setStrokeWidth(ScreenUtils.dpToPx(context, 0.5625f));
        float x;
        switch(model){
            case DAY:
                for(int i = 0;i < labelCount;i++){
                    String text = indicesList.get(i);
                    x = positionList.get(i);
                    // Odd hours get a short light tick; even hours get a long dark tick plus the
                    // hour number, so labels read 0, 2, 4 up to 24.
                    if(i % 2 != 0){
                        gridPaint.setColor(0xFFDEDEDE);
                        float startY = viewHeight - bottomPadding + axisHeight;
                        canvas.drawLine(x, startY, x, startY
                                + shortLabelHeight, gridPaint);
                    }else{
                        gridPaint.setColor(0xFF333333);
                        float startY = viewHeight - bottomPadding + axisHeight;
                        canvas.drawLine(x, startY, x, startY + labelHeight,
                                gridPaint);
                        labelPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(text, x, startY
                                + ScreenUtils.getTextBaseline(labelPaint, this.labelHeight),
                                labelPaint);
                    }
                }
                break;
            case WEEK:
                gridPaint.setColor(0xFF333333);
                for(int i = 0;i < labelCount;i++){
                    String text = indicesList.get(i);
                    x = positionList.get(i);
                    float startY = viewHeight - bottomPadding + axisHeight;
                    canvas.drawLine(x, startY, x, startY + labelHeight,
                            gridPaint);
                    labelPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, x, startY
                            + ScreenUtils.getTextBaseline(labelPaint, this.labelHeight),
                            labelPaint);
                }
                break;
            case MONTH:
                // Always draws 31 day ticks for i = 0 to 30, one day of xScale apart, whatever the
                // actual span.
                for(int i = 0; i <= 30; i++){
                    x = leftPadding + i * DateUtils.ONE_DAY_MILLIS
                            * xScale;
                    String text = "" + dayOfMonth(startTime + i * DateUtils.ONE_DAY_MILLIS);
                    // Calendar.DAY_OF_WEEK is 1 for Sunday, so after subtracting one the value 1
                    // means Monday.
                    int day = dayOfWeek(startTime + i * DateUtils.ONE_DAY_MILLIS);
                    day -= 1;
                    // The first tick, the last tick and every Monday get a long labelled tick; all
                    // other days get a short light one.
                    if (i != 0 && day != 1 && i != 30) {
                        gridPaint.setColor(0xFFDEDEDE);
                        float startY = viewHeight - bottomPadding + axisHeight;
                        canvas.drawLine(x, startY, x, startY
                                        + shortLabelHeight,
                                gridPaint);
                    } else {
                        gridPaint.setColor(0xFF333333);
                        float startY = viewHeight - bottomPadding + axisHeight;
                        canvas.drawLine(x, startY, x, startY + labelHeight,
                                gridPaint);
                        labelPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(text, x, startY
                                + ScreenUtils.getTextBaseline(labelPaint, this.labelHeight),
                                labelPaint);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the readings and fixes the y axis. The passed yMax acts as a floor that getYMax
     * raises to fit the largest reading and rounds up to even, and yStep follows from the result:
     * with yMax 10 and a top reading of 12.3, yMax becomes 14 and yStep 2. Nothing here requests a
     * redraw.
     */
    public void setData(List<BloodDataDetailInfo> dataList, int yMax, int y,String x,String unit,Boolean as){
        this.dataList = dataList;
        this.yMax = yMax;
        this.yMax = getYMax();
        if(this.yMax >= 12){
            yStep = 2;
        }else {
            yStep = 1;
        }
        this.xStr = x;
        this.yStr = unit;
    }

    /**
     * Uses the default time zone, giving 1 for Sunday through 7 for Saturday.
     */
    public int dayOfWeek(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public int getBheight() {

        return this.barHeight;
    }

    public int getC() {

        return this.fillColor;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public float getNormaldown() {

        return this.normalDown;
    }

    public float getNormalup() {
        return this.normalUp;
    }

    public int getResid() {

        return this.resId;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getXstr() {

        return this.xStr;
    }

    /**
     * Writes its result back into yMax and, when dataList is null, returns it unchanged even if
     * odd. Otherwise a reading above yMax sets yMax to that reading's integer part plus one, and
     * an odd result gets one more: yMax 9 with a top reading of 9.5 gives 10, and yMax 11 with
     * lower readings gives 12.
     */
    public int getYMax() {

        if (dataList != null) {

            float max = 0f;
            for (BloodDataDetailInfo info : dataList) {
                if (info.glucose_value > max)
                    max = info.glucose_value;
            }
            if (max > yMax) {
                yMax = (int) (max + 1);
            }
            if (yMax % 2 != 0) {
                yMax += 1;
            }
        }
        return yMax;
    }

    public String getYstr() {

        return this.yStr;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset each frame because the grid loop thins the stroke to 0.5dp and drawXAxis recolours
        // this paint.
        gridPaint.setColor(0xFFDEDEDE);
        gridPaint.setStrokeWidth(ScreenUtils.dpToPx(context, 0.5625f));

        model = getmodel();
        viewWidth = getWidth();
        viewHeight = getHeight();
        plotWidth = viewWidth - leftPadding - rightPadding;
        plotHeight = viewHeight - topPadding - bottomPadding;
        // Both scales must be set before any point is mapped; the start and end times need a
        // positive span, since Java float division by zero gives infinity here rather than an
        // error.
        xScale = 1f * plotWidth / (endTime - startTime);
        yScale = 1f * plotHeight / yMax;
        labelHeight = ScreenUtils.dpToPx(context, 57f);
        // 画Y轴文字
        canvas.drawText("mmol/L", ScreenUtils.getTextBaseline(labelPaint,leftPadding), ScreenUtils.getTextBaseline(labelPaint,topPadding), labelPaint);
        // When a resource is set, it is applied as the background on every draw and replaces a
        // colour from setbg.
        if(resId != 0){
            setBackgroundResource(resId);
        }
        // With yMax 14 and yStep 2 there are 7 intervals; i = 0 falls on the x axis and is
        // skipped, so the lines drawn from the bottom up are labelled 2, 4 up to 14.
        int yCount = yMax / yStep;
        float yInterval = (viewHeight - bottomPadding - topPadding) * 1f
                / yCount;
        float dx = (float) ScreenUtils.dpToPx(context, 9.5625f);
        for (int i = 0; i < yCount + 1; i++) {
            float startY = topPadding + (yCount - i) * yInterval;
            if(i != 0) {

                canvas.drawLine(leftPadding, startY, viewWidth - rightPadding,
                        startY, gridPaint);
                // Only the first grid line uses the 0.5625dp stroke; every later one uses 0.5dp.
                gridPaint.setStrokeWidth(ScreenUtils.dpToPx(context,0.5f));
                labelPaint.setTextAlign(Paint.Align.RIGHT);

                labelPaint.setTextSize(ScreenUtils.spToPx(context,16.875f));
                Paint.FontMetrics fm = labelPaint.getFontMetrics();
                float textHeight = fm.bottom - fm.top;
                // The label is right-aligned dx to the left of the plot and centred vertically on
                // its grid line.
                canvas.drawText("" + yStep * i, leftPadding - dx, ScreenUtils.getTextBaseline(labelPaint,textHeight) +  (startY - textHeight / 2), labelPaint);

            }
        }
        // 曲线与圆点

        if(dataList != null && dataList.size() > 0) {
            // Outside DAY mode, each measure type gets its own polyline and dots in its colour. In
            // DAY mode, all readings share one line in the first colour and only the dots carry
            // the type colour.
            if(model != DateUtils.Model.DAY){
                groupByMeasureType();
                for(Map.Entry<Integer,ArrayList<Point>> entry : groupedPoints.entrySet()) {
                    ArrayList<Point> points = entry.getValue();
                    int color = colors[entry.getKey() - 1];
                    pointPaint.setColor(color);
                    linePaint.setColor(color);
                    drawPolyline(points, canvas, linePaint);
                    for (Point pt : points) {
                        canvas.drawCircle(pt.x, pt.y, pointRadius, pointPaint);
                    }
                }
            }else{
                Point[] points = new Point[dataList.size()];
                for(int i = 0;i < dataList.size();i++){
                    BloodDataDetailInfo data = dataList.get(i);

                    // Same mapping as groupByMeasureType, done inline; points[i] pairs with
                    // dataList.get(i), so the dot loop can colour each point by its own reading.
                    int x = (int) (leftPadding + (DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", data.measure_time).getTime() - startTime)  * xScale);
                    int y = (int) (viewHeight - bottomPadding - ((data.glucose_value) * yScale));

                    points[i] = new Point(x,y);
                }
                curvePaint.setColor(colors[0]);
                drawPolyline(new ArrayList<Point>(Arrays.asList(points)),canvas,curvePaint);

                for(int i = 0;i < dataList.size();i++) {
                    BloodDataDetailInfo data = dataList.get(i);
                    pointPaint.setColor(colors[data.measure_time_type - 1]);
                    canvas.drawCircle(points[i].x, points[i].y, pointRadius, pointPaint);
                }
            }

        }

        // 画正常值参考范围

        Rect rect = new Rect();
        // Spans the plot width between the two bounds; valueToY puts higher values nearer the top,
        // so normalUp sets the top edge when it is the larger bound.
        rect.left = leftPadding;
        rect.top = (int) valueToY(normalUp);
        rect.right = viewWidth - rightPadding;
        rect.bottom = (int) valueToY(normalDown);
        // Alpha 25 out of 255 keeps the orange band faint, so lines and dots stay visible through
        // it.
        rangePaint.setAlpha(25);
        canvas.drawRect(rect, rangePaint);

        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Bounds are centred in the right margin, at viewWidth minus half of rightPadding, beside
        // the band's top and bottom edges, using the text size last set on labelPaint.
        canvas.drawText("" + normalUp, viewWidth - rightPadding / 2, rect.top - (textHeight / 2)
                + ScreenUtils.getTextBaseline(labelPaint, 0f), labelPaint);
        canvas.drawText("" + normalDown, viewWidth - rightPadding / 2, rect.bottom - (textHeight / 2)
                + ScreenUtils.getTextBaseline(labelPaint, 0f), labelPaint);

        // 画图标

        int legendStart = ScreenUtils.dpToPx(context,20f);  // 左边距
        int legendEnd = ScreenUtils.dpToPx(context,20f);  // 右边距
        // The legend splits the width, minus 20dp on each side, into one equal slot per meal-time
        // name. The area below the x labels is 111dp - 57dp = 54dp, and its middle, 27dp above the
        // bottom, divides a 20dp square above from the name 3dp below; a 10dp corner radius makes
        // the square a circle.
        int itemCount = HealthLabels.mealTimeNames.length;
        float itemWidth = (viewWidth - legendStart - legendEnd) * 1.0f / itemCount;
        float rectSize = ScreenUtils.dpToPx(context,20f);
        float avaiableHeight = bottomPadding - labelHeight;
        float roundRadius = ScreenUtils.dpToPx(context,10f);
        for(int i = 0;i < HealthLabels.mealTimeNames.length;i++){
            float centerX = legendStart + i * itemWidth + itemWidth / 2f;
            float verticalCenterY = viewHeight - avaiableHeight / 2;
            RectF rectF = new RectF();
            rectF.left = centerX - rectSize / 2f;
            rectF.top = verticalCenterY - rectSize;
            rectF.right = rectF.left + rectSize;
            rectF.bottom = verticalCenterY;
            // Entry i uses colors[i], the colour of measure type i + 1, so mealTimeNames must be
            // ordered by type.
            legendPaint.setColor(colors[i]);
            canvas.drawRoundRect(rectF,roundRadius,roundRadius,legendPaint);
            legendTextPaint.setTextSize(ScreenUtils.spToPx(context,11.25f));
            float marginTop = ScreenUtils.dpToPx(context,3f);
            legendTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(HealthLabels.mealTimeNames[i],centerX,verticalCenterY + marginTop + ScreenUtils.getTextBaseline(legendTextPaint,0f),legendTextPaint);
        }
        // Drawn last, so the axis bar and ticks sit on top of the band and curves at the plot's
        // bottom edge.
        drawXAxis(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public void setBheight(int value) {

        this.barHeight = value;
    }

    public void setC(int value) {

        this.fillColor = value;
    }

    /**
     * Start and end bound the x axis in epoch milliseconds; their difference picks the axis mode
     * and sets xScale on the next draw.
     */
    public void setEndTime(long value) {

        this.endTime = value;
    }

    public void setNormaldown(float value) {

        this.normalDown = value;
    }

    /**
     * Bounds are in glucose units and take effect on the next draw.
     */
    public void setNormalup(float value) {

        this.normalUp = value;
    }

    public void setResid(int value) {

        this.resId = value;
    }

    public void setStartTime(long value) {

        this.startTime = value;
    }

    public void setXstr(String value) {

        this.xStr = value;
    }

    public void setYstr(String value) {

        this.yStr = value;
    }


    /**
     * Sets a plain background colour; a nonzero resId replaces it when onDraw runs.
     */
    public void setbg(int value) {
        setBackgroundColor(value);
    }
}
