/*
 * Draws a dual-axis chart of weight and body fat ratio over a time window, with weight labels on
 * the left, fat labels on the right, and a time axis below. Unless the window is exactly one day,
 * it also draws filled areas, polylines and dots for the records. A caller sets startTime and
 * endTime and passes records through setData, which widens both value ranges to fit the data and
 * to split evenly into the division count. onDraw first derives the chart box and pixel scales
 * from the view size, then draws the grid, legend and axis, and only then turns records into point
 * lists for the curves. The Paint objects are shared and reconfigured between steps, so each step
 * sets its own color, size and typeface before drawing.
 */
package com.jd.smart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.jd.smart.model.health.BodyFatDataDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ViewConstructor")
public class BodyFatCommonView extends View {
	int viewWidth;
	int viewHeight;
	int chartHeight;
	int chartWidth;
	Context context;
	Paint textPaint;
	int bHeight = 0;
	int pointRadius;
	int paddingLeft;
	int paddingRight;
	int paddingTop;
	int paddingBottom;
	Paint gridPaint;
	Paint linePaint;
	Paint dotPaint;
	Paint fillPaint;
	Paint areaPaint;
	Paint axisPaint;
	private DateUtils.Model model;
	private long startTime;
	private long endTime;
	/**
	 * Pixels per millisecond along the time axis, set in onDraw as chartWidth / (endTime -
	 * startTime); with a 600 px chart and a one-week window, a record one day after startTime
	 * lands 600 / 7 ≈ 85.7 px right of paddingLeft.
	 */
	float xScale;
	/**
	 * Pixels per unit of weight and of fat ratio; both map their whole adjusted range onto
	 * chartHeight minus the legend strip, so the two curves share one vertical band but not one
	 * scale.
	 */
	float weightScale;
	float fatScale;
	/**
	 * Height of the strip under paddingTop that holds the legend; it is taken off the plot height
	 * so data stays below it.
	 */
	float legendHeight;
	/**
	 * Float form of the bottom padding, used as the label box height under the axis, while
	 * paddingBottom holds its integer form for pixel positions.
	 */
	float bottomPadding;
	String xStr;
	String yStr = "";
	int cValue = 0;
	int residue = 0;

	public int getBheight() {
		return bHeight;
	}

	public void setBheight(int bHeight) {
		this.bHeight = bHeight;
	}

	public String getYstr() {
		return yStr;

	}

	public void setYstr(String string) {
		this.yStr = string;
	}

	public String getXstr() {
		return xStr;

	}

	public int getResid() {
		return residue;

	}

	public void setResid(int residue) {
		this.residue = residue;
	}

	public void setXstr(String string) {
		this.xStr = string;
	}

	public int getC() {
		return cValue;

	}

	public void setC(int cValue) {
		this.cValue = cValue;
	}

	public BodyFatCommonView(Context context) {
		super(context);
		this.context = context;
		initPaints();
	}

	public BodyFatCommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();

	}

	public void setbg(int color) {
		setBackgroundColor(color);
	}

	public BodyFatCommonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}

	List<BodyFatDataDetailInfo> dataList;

	ArrayList<Point> weightPoints;
	ArrayList<Point> fatPoints;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	Paint strokePaint;

	/**
	 * weightColors are the opaque colors for the weight and fat lines, dots and legend dots;
	 * fatColors are translucent (alpha 0x33 and 0x19) fills for the area under the weight curve
	 * and the band between the curves.
	 */
	public int weightColors[] = new int[]{0xffBB43D9, 0xffFF76BD};
	public int fatColors[] = new int[]{0x33BB43D9, 0x19FF76BD};

	/**
	 * minWeight sits on the axis at viewHeight - paddingBottom, and maxWeight sits at paddingTop +
	 * legendHeight because weightScale spans exactly that distance; larger values go up because
	 * screen y grows downward.
	 */
	private float weightToY(float value) {
		return viewHeight - paddingBottom - weightScale
				* (value - minWeight);
	}

	/**
	 * Same mapping for the fat ratio, measured from minFat with fatScale.
	 */
	private float fatToY(float value) {
		return viewHeight - paddingBottom - fatScale
				* (value - minFat);
	}

	/**
	 * Joins the points in list order and closes back to the first, so the filled shape depends on
	 * that order; an empty list draws nothing.
	 */
	private void drawClosedPath(ArrayList<Point> points, Canvas canvas,
								Paint p) {
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point pt = points.get(i);
			if (i == 0)
				path.moveTo(pt.x, pt.y);
			else
				path.lineTo(pt.x, pt.y);
		}
		path.close();
		canvas.drawPath(path, p);
	}

	/**
	 * Draws one segment per consecutive pair; fewer than two points draws no line.
	 */
	private void drawPolyline(ArrayList<Point> points, Canvas canvas, Paint p) {
		Point cur = new Point(), next = new Point();
		for (int i = 0; i < points.size() - 1; i++) {
			cur = points.get(i);
			next = points.get(i + 1);
			canvas.drawLine(cur.x, cur.y, next.x, next.y, p);
		}
	}

	private void initPaints() {
		paddingLeft = ScreenUtils.dpToPx(context, 33.75f);
		paddingRight = ScreenUtils.dpToPx(context, 33.75f);
		paddingTop = ScreenUtils.dpToPx(context, 57.00f);
		bottomPadding = ScreenUtils.dpToPx(context, 57.00f);
		legendHeight = ScreenUtils.dpToPx(context, 36f);
		paddingBottom = (int) (bottomPadding);
		// These paints are reused by drawTimeAxis and onDraw, which change their colors and text
		// settings as they go, so the values set here are only starting values.
		textPaint = new Paint();
		textPaint.setTextSize(ScreenUtils
				.spToPx(context, 10f));
		textPaint.setStyle(Style.STROKE);
		textPaint.setColor(0xff333333);
		textPaint.setTextAlign(Align.CENTER);

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(0xffFFFFFF);
		gridPaint.setStrokeWidth(ScreenUtils.dpToPx(context,
				0.5625f));
		gridPaint.setStyle(Style.STROKE);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xffFFFFFF);
		linePaint.setStrokeWidth(ScreenUtils.dpToPx(context,
				1.125f));
		linePaint.setStyle(Style.STROKE);

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStyle(Style.FILL);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Style.FILL);

		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(0xffcccccc);
		axisPaint.setStyle(Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(ScreenUtils.dpToPx(context,
				1.125f));

		areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		areaPaint.setColor(0xff9EDB00);
		areaPaint.setStrokeWidth(ScreenUtils.dpToPx(context,
				1.125f));
		areaPaint.setStyle(Style.FILL_AND_STROKE);

		pointRadius = ScreenUtils.dpToPx(context, 3.375f);
	}

	/**
	 * Exactly one day gives DAY and exactly one week gives WEEK. Anything longer than a week gives
	 * MONTH, so a 30-day window is MONTH. Any other length, including zero or negative, gives
	 * NONE.
	 */
	private DateUtils.Model getmodel() {
		long duration = endTime - startTime;
		if (duration == DateUtils.ONE_DAY_MILLIS)
			return DateUtils.Model.DAY;
		else if (duration == DateUtils.ONE_WEEK_MILLIS)
			return DateUtils.Model.WEEK;
		else if (duration > DateUtils.ONE_WEEK_MILLIS)
			return DateUtils.Model.MONTH;
		else
			return DateUtils.Model.NONE;
	}

	/**
	 * Uses the default Calendar, so the weekday and day of month follow the device time zone;
	 * DAY_OF_WEEK numbers Sunday as 1.
	 */
	public int getDayOfWeek(long msec) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(msec);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	public int getDayOfMonth(long msec) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(msec);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Draws the axis line across the full view width at the chart bottom, a centered date-range
	 * title, and ticks with day-of-month labels below the axis. It reads model and xScale, so
	 * onDraw must set them first.
	 */
	void drawTimeAxis(Canvas canvas) {

		int axisThickness = ScreenUtils.dpToPx(context, 0.5625f);
		RectF rect = new RectF();
		rect.left = 0;
		rect.top = viewHeight - paddingBottom;
		rect.right = viewWidth;
		rect.bottom = rect.top + axisThickness;
		axisPaint.setColor(0xffDEDEDE);
		canvas.drawRect(rect, axisPaint);

		ArrayList<String> digits = new ArrayList<String>();
		ArrayList<Float> xPosis = new ArrayList<Float>();
		String title = "";
		switch (model) {
			case DAY:
				break;
			case WEEK:
				// endTime - 1000 steps back one second, so an end at midnight shows as the last
				// day inside the window rather than the next day.
				title = DateUtils.formatMillis("yyyy/MM/dd", startTime)
						+ " ~ "
						+ DateUtils.formatMillis("yyyy/MM/dd", endTime - 1000);

				// Eight ticks, one per day boundary from startTime to seven days later; with
				// xScale fitted to a one-week window, tick 7 lands at paddingLeft + chartWidth.
				for (int i = 0; i <= 7; i++) {
					digits.add("" + getDayOfMonth(startTime + i * DateUtils.ONE_DAY_MILLIS));
					xPosis.add(paddingLeft + i * DateUtils.ONE_DAY_MILLIS
							* xScale);
				}
				break;
			case MONTH:
				title = DateUtils.formatMillis("yyyy/MM/dd", startTime)
						+ " ~ "
						+ DateUtils.formatMillis("yyyy/MM/dd", endTime - 1000);
				break;
			default:
				break;
		}

		int count = digits.size();
		// draw title text.
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setColor(0xffBDC8D5);
		textPaint.setTextSize(ScreenUtils.spToPx(context,
				11.25f));
		textPaint.setTextAlign(Align.CENTER);
		canvas.drawText(title, viewWidth / 2.0f,
				ScreenUtils.getTextBaseline(textPaint, paddingTop), textPaint);

		// Long ticks mark labelled days and short ticks mark unlabelled ones.
		float height = ScreenUtils.dpToPx(context, 18f);
		float shortHeight = ScreenUtils.dpToPx(context,
				12.000f);

		// draw time axis.
		textPaint.setColor(0xff333333);
		textPaint.setTextSize(ScreenUtils.spToPx(context,
				13.5f));
		textPaint.setTypeface(FontLoader.loadFont(context, 0));

		gridPaint.setStrokeWidth(ScreenUtils.dpToPx(
				context, 0.5625f));
		switch (model) {
			case DAY:
				// every second tick is a short one without a label
				for (int i = 0; i < count; i++) {
					String text = digits.get(i);
					float xPos = xPosis.get(i);
					if (i % 2 != 0) {
						gridPaint.setColor(0xffDEDEDE);
						float yPos = viewHeight - paddingBottom + axisThickness;
						canvas.drawLine(xPos, yPos, xPos, yPos + shortHeight,
								gridPaint);
					} else {
						gridPaint.setColor(0xff333333);
						float yPos = viewHeight - paddingBottom + axisThickness;
						canvas.drawLine(xPos, yPos, xPos, yPos + height,
								gridPaint);
						textPaint.setTextAlign(Align.CENTER);
						canvas.drawText(text, xPos,
								yPos + ScreenUtils.getTextBaseline(textPaint, bottomPadding),
								textPaint);
					}
				}
				break;
			case WEEK:
				gridPaint.setColor(0xff333333);
				for (int i = 0; i < count; i++) {
					String text = digits.get(i);
					float xPos = xPosis.get(i);
					// Ticks start just under the axis line, one axisThickness below its top edge;
					// the label is placed by the baseline ScreenUtils gives for a box of height
					// bottomPadding measured from there.
					float yPos = viewHeight - paddingBottom + axisThickness;
					canvas.drawLine(xPos, yPos, xPos, yPos + height, gridPaint);
					textPaint.setTextAlign(Align.CENTER);
					canvas.drawText(text, xPos, yPos
							+ ScreenUtils.getTextBaseline(textPaint, bottomPadding),
							textPaint);
				}
				break;
			case MONTH:
				// Month ticks are one day apart for 31 positions (i = 0 to 30), whatever the real
				// window length; only for a 30-day window does the last tick fall on the chart's
				// right edge.
				int duration = 30;
				for (int i = 0; i <= duration; i++) {
					float xStart = paddingLeft;
					float xPos = xStart + i * DateUtils.ONE_DAY_MILLIS
							* xScale;
					String text = "" + getDayOfMonth(startTime + i * DateUtils.ONE_DAY_MILLIS);
					// Subtracting one from DAY_OF_WEEK makes Monday 1. The first tick, the last
					// tick and every Monday get a long dark tick and a label; other days get a
					// short grey tick.
					int dayOfWeek = getDayOfWeek(startTime + i * DateUtils.ONE_DAY_MILLIS) - 1;
					if (i == 0 || dayOfWeek == 1 || i == duration) {
						gridPaint.setColor(0xff333333);
						float yPos = viewHeight - paddingBottom + axisThickness;
						canvas.drawLine(xPos, yPos, xPos, yPos + height,
								gridPaint);
						textPaint.setTextAlign(Align.CENTER);
						canvas.drawText(text, xPos,
								yPos + ScreenUtils.getTextBaseline(textPaint, bottomPadding),
								textPaint);
					} else {
						gridPaint.setColor(0xffDEDEDE);
						float yPos = viewHeight - paddingBottom + axisThickness;
						canvas.drawLine(xPos, yPos, xPos, yPos + shortHeight,
								gridPaint);
					}
				}
				break;
			default:
				break;
		}
	}

	// Sets the data together with the weight range, the body fat range and the number of divisions
	public void setData(List<BodyFatDataDetailInfo> data, int max, int min,
						int maxWa, int minWa, int devide) {

		// All five range and division fields are stored before the adjust calls, because both
		// adjust methods start from them and divide by divisions.
		dataList = data;
		maxWeight = max;
		minWeight = min;
		this.divisions = devide;
		maxFat = maxWa;
		minFat = minWa;
		adjustWeightRange();
		adjustFatRange();
	}

	/**
	 * Defaults used until setData replaces all five values.
	 */
	int maxWeight = 80;
	int minWeight = 20;
    int maxFat = 80;
	int minFat = 20;
	int divisions = 6;

	/**
	 * Computed once by setData from the range and the data given there.
	 */
	public void adjustWeightRange() {
		// Without data the range stays as given. The given minimum only moves down to the lowest
		// recorded weight, and the given maximum only moves up to the ceiling of the highest one.
		if (dataList != null) {
			float min = minWeight;
			float max = 0;
			for (BodyFatDataDetailInfo data : dataList) {
				float weight = NumberUtils.toFloat(data.weight);
				if (weight > max)
					max = weight;
			}
			for (BodyFatDataDetailInfo data : dataList) {
				float weight = NumberUtils.toFloat(data.weight);
				if (weight < min)
					min = weight;
			}

			if (max > maxWeight)
				maxWeight = (int) Math.ceil(max);

			// Casting truncates, so a lowest weight of 55.8 gives minWeight 55.
			minWeight = (int) min;

			// Stretches the span by divisions / (divisions - 1) to leave one division of headroom,
			// which needs divisions of at least 2; with 20..80 and 6 divisions, 60 / 5 * 6 + 20
			// gives 92. The stretch works on the current fields, so calling this again without
			// setData widens the range once more.
			maxWeight = (int) (1.0f * (maxWeight - minWeight) / (divisions - 1)
					* divisions + minWeight);
			// Ceiling division rounds the span up to a multiple of divisions so each grid step is
			// whole: (92 - 20 + 5) / 6 = 12, and maxWeight becomes 20 + 12 * 6 = 92.
			int diff = (maxWeight - minWeight + divisions - 1) / divisions;

			maxWeight = minWeight + diff * divisions;
		}
	}

	/**
	 * Widens the fat range like the weight range but without the headroom stretch; the loop
	 * variable named minFat holds each record's body_fat_ratio and shadows the field.
	 */
	public void adjustFatRange() {
		if (dataList != null) {
			float min = minFat;
			float max = 0;
			for (BodyFatDataDetailInfo data : dataList) {
				float minFat = NumberUtils.toFloat(data.body_fat_ratio);
				if (minFat > max)
					max = minFat;
			}
			for (BodyFatDataDetailInfo data : dataList) {
				float minFat = NumberUtils.toFloat(data.body_fat_ratio);
				if (minFat < min)
					min = minFat;
			}

			if (max > maxFat)
				maxFat = (int) Math.ceil(max);

			minFat = (int) min;

			// With minFat 20 and a highest ratio of 86.4, maxFat becomes 87; then (67 + 5) / 6 =
			// 12, so maxFat ends at 20 + 72 = 92.
			int diff = (maxFat - minFat + divisions - 1) / divisions;
			maxFat = minFat + diff * divisions;
		}
	}

	/**
	 * Each record yields one weight point and one fat point with the same x, keeping both lists
	 * index-aligned with dataList. It reads xScale, the value scales and viewHeight, so positions
	 * are only right after onDraw has computed them, and dataList must be non-null.
	 */
	public void buildPoints() {
		weightPoints = new ArrayList<Point>();
		fatPoints = new ArrayList<Point>();
		for (int i = 0; i < dataList.size(); i++) {


            BodyFatDataDetailInfo data = dataList.get(i);
            Point p = new Point();
            // x is the parsed timestamp's offset from startTime times pixels per millisecond, so a
            // record stamped exactly at startTime sits on paddingLeft.
            p.x = (int) (paddingLeft + xScale
                    * (DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", data.times_tamp).getTime() - startTime));
            p.y = (int) weightToY(NumberUtils.toFloat(data.weight));
            weightPoints.add(p);
            p = new Point();
            p.x = (int) (paddingLeft + xScale
                    * (DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", data.times_tamp).getTime() - startTime));
            p.y = (int) fatToY(NumberUtils.toFloat(data.body_fat_ratio));
            fatPoints.add(p);

		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Layout values are recomputed on every draw from the current size and window, so changes
		// to the times or ranges show on the next redraw.
		model = getmodel();
		viewWidth = getWidth();
		viewHeight = getHeight();
		chartWidth = viewWidth - paddingLeft - paddingRight;
		chartHeight = viewHeight - paddingTop - paddingBottom;
		int segmentGap = (int) (1.0f * (chartHeight - legendHeight) / divisions);
		// endTime must be after startTime and each value range non-empty, since these differences
		// are divisors.
		xScale = 1.0f * chartWidth / (endTime - startTime);
		weightScale = 1.0f * (chartHeight - legendHeight)
				/ (maxWeight - minWeight);
		fatScale = 1.0f * (chartHeight - legendHeight)
				/ (maxFat - minFat);

		// The division is exact because the adjust methods make each span a multiple of divisions;
		// 20..92 with 6 divisions gives a step of 12.
		int weightValue = (maxWeight - minWeight) / divisions;
        int fatValue = (maxFat - minFat) / divisions;


		float spanWeight = ScreenUtils.dpToPx(
				context, 11.80f);

		// i counts grid lines from the bottom, and y rises by segmentGap (truncated to whole
		// pixels) as i grows. i = 0 is the chart bottom, left to the time axis, so no grid line or
		// minimum label is drawn there.
		for (int i = 0; i < divisions + 1; i++) {
			float y = paddingTop + legendHeight + (divisions - i)
					* segmentGap;
			if (i == 0) {
				continue;
			}
			gridPaint.setColor(0xffDEDEDE);
			canvas.drawLine(paddingLeft, y, viewWidth - paddingRight, y,
					gridPaint);
			gridPaint.setStrokeWidth(ScreenUtils.dpToPx(
					context, 0.5625f));
			textPaint.setTextAlign(Align.RIGHT);
			textPaint.setColor(0xff333333);
			textPaint.setTextSize(ScreenUtils.spToPx(context,
					16.875f));
			textPaint.setTypeface(FontLoader.loadFont(
					context, 0));
			FontMetrics metric = textPaint.getFontMetrics();
			float textHeight = metric.bottom - metric.top;
			// Shifting the label box of height textHeight up by half its height centers the label
			// on the grid line.
			float vertical = ScreenUtils.getTextBaseline(textPaint, textHeight);
			canvas.drawText("" + (minWeight + i * weightValue), paddingLeft
							- spanWeight, y - textHeight / 2 + vertical,
					textPaint);


            // The legend is drawn once, on the top line, with its dot and text in the strip
            // between paddingTop and paddingTop + legendHeight.
            if (i == divisions) {
                textPaint.setTextAlign(Align.LEFT);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setTextSize(ScreenUtils.spToPx(
                        context, 13.5f));
                Paint p = new Paint();
                p.setColor(weightColors[0]);
                canvas.drawCircle(
                        ScreenUtils.dpToPx(context, 16f),
                        paddingTop + legendHeight / 2, ScreenUtils.dpToPx(
                                context, 7f), p);
                canvas.drawText("体重(kg)", paddingLeft, paddingTop
                                + ScreenUtils.getTextBaseline(textPaint, legendHeight),
                        textPaint);
            }

			// 体脂率
			textPaint.setColor(0xff333333);
			textPaint.setTextAlign(Align.LEFT);
			textPaint.setTextSize(ScreenUtils.spToPx(context,
					16.875f));
			textPaint.setTypeface(FontLoader.loadFont(
					context, 0));
			// Fat labels mirror the weight labels, left-aligned just past the right chart edge;
			// with 20..92 they read 32, 44, up to 92.
			canvas.drawText("" + (minFat + i * fatValue), viewWidth
							- paddingRight + spanWeight, y - textHeight / 2 + vertical,
					textPaint);

			if (i == divisions) {
				textPaint.setTypeface(Typeface.DEFAULT);
				textPaint.setTextSize(ScreenUtils.spToPx(
						context, 13.5f));

				textPaint.setTextAlign(Align.RIGHT);
				Paint p = new Paint();
				p.setColor(weightColors[1]);
				canvas.drawCircle(
						viewWidth
								- ScreenUtils.dpToPx(
								context,
								90f),
						paddingTop + legendHeight / 2, ScreenUtils.dpToPx(
								context, 7f), p);
				canvas.drawText("体脂率(%)", viewWidth
								- ScreenUtils.dpToPx(context,
								9f), paddingTop
								+ ScreenUtils.getTextBaseline(textPaint, legendHeight),
						textPaint);
			}

		}

		drawTimeAxis(canvas);

		// Grid, legend and axis are drawn even without data; only the curves need records.
		if ((dataList == null) || (dataList.size() == 0))
			return;

		// draw main curves

		buildPoints();

		// A one-day window shows the grid and axis but no curves.
		if (model == DateUtils.Model.DAY)
			return;
		else {
			// part1 is a copy, so the two axis corners added next leave weightPoints unchanged for
			// part2 and the polyline.
			ArrayList<Point> part1 = new ArrayList<Point>(weightPoints);
			int color1 = weightColors[0];
			int color2 = weightColors[1];


			// Closing through the axis below the last point and then the first turns the weight
			// curve into an area down to the axis; since the shape follows list order, records out
			// of time order give crossing edges.
			Point p = new Point(weightPoints.get(weightPoints.size() - 1).x,
					viewHeight - paddingBottom);
			Point p0 = new Point(weightPoints.get(0).x, viewHeight
					- paddingBottom);

			part1.add(p);
			part1.add(p0);

			areaPaint.setColor(fatColors[0]);

			drawClosedPath(part1, canvas, areaPaint);

			// Fat points forward, then weight points backward, outline the band between the two
			// curves.
			ArrayList<Point> part2 = new ArrayList<Point>(fatPoints);

			for (int i = weightPoints.size() - 1; i >= 0; i--) {
				part2.add(weightPoints.get(i));
			}
			areaPaint.setColor(fatColors[1]);

			drawClosedPath(part2, canvas, areaPaint);

			// Fills are drawn before the lines and dots so the curves stay on top.
			dotPaint.setColor(color1);

			linePaint.setColor(color1);

			drawPolyline(weightPoints, canvas, linePaint);

			for (Point pt : weightPoints) {
				canvas.drawCircle(pt.x, pt.y, pointRadius, dotPaint);
			}


            dotPaint.setColor(color2);

            linePaint.setColor(color2);

            drawPolyline(fatPoints, canvas, linePaint);

            for (Point pt : fatPoints) {
                canvas.drawCircle(pt.x, pt.y, pointRadius, dotPaint);
            }
        }
	}

	/**
	 * Nothing is cached on resize; onDraw reads getWidth and getHeight each time.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
