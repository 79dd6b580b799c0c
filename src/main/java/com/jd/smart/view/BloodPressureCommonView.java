/*
 * Draws a blood-pressure chart of two series, high and low pressure, across a time window given in
 * epoch milliseconds. Callers set the start and end times and call setData, and the view then
 * draws on its next draw pass. onDraw reads the view size and derives the pixel scales first. It
 * then draws the y grid with value labels, the two polylines with dots, the legend, and finally
 * the x axis through drawAxis. The length of the window picks the axis layout (day, week or
 * month). The scales, linePoints and the paints are shared fields, so their values carry from one
 * drawing step to the next.
 */
package com.jd.smart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jd.smart.config.HealthLabels;
import com.jd.smart.model.health.BloodPressureDataDetailInfo;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class BloodPressureCommonView extends View {

	/**
	 * Window bounds in epoch milliseconds. Their difference picks the axis mode and sets xScale,
	 * so both must be set before the view draws.
	 */
	private long startTime;
	private long endTime;
	ArrayList<BloodPressureDataDetailInfo> dataList;
	/**
	 * Top of the y axis. setData raises it to the data maximum and rounds it up to a multiple of
	 * yStep.
	 */
	int yMax;
	int yStep;
	/**
	 * Key 1 holds the high-pressure points and key 2 the low-pressure points, in pixels;
	 * buildPointMap rebuilds this map on every draw that plots data.
	 */
	HashMap<Integer, ArrayList<Point>> linePoints;
	Paint textPaint;
	Paint gridPaint;
	Paint linePaint;
	Paint pointPaint;
	Paint legendPaint;
	Paint strokePaint;
	Paint axisPaint;
	Paint labelPaint;

	int rightMargin;
	int leftMargin;
	int topMargin;
	int bottomMargin;
	int viewWidth;
	int viewHeight;
	int plotWidth;
	int plotHeight;
	int pointRadius;

	/**
	 * Pixels per millisecond on x and pixels per mmHg on y, recomputed at the start of each
	 * onDraw.
	 */
	float xScale;
	float yScale;

	/**
	 * Of these stored values, only resId is read while drawing; the others are kept only for the
	 * accessors.
	 */
	int barHeight = 0;
	private float normalUp;
	private float normalDown;
	String yLabel = "";
	String xLabel;
	int cValue = 0;
	int resId = 0;

	/**
	 * Set to 57dp in onDraw. drawAxis uses it for the baseline of the tick labels, and the legend
	 * uses it to place its band.
	 */
	float labelOffset;
	/**
	 * Index 0 colours the high series and the first legend swatch; index 1 colours the low series
	 * and the second swatch.
	 */
	public int[] colors = new int[] { 0xFF35DDE3, 0xFFFED10A };
	private DateUtils.Model timeModel;
	Context context;

	public BloodPressureCommonView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BloodPressureCommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BloodPressureCommonView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Measures upward from the axis line at viewHeight - bottomMargin. For example, with height
	 * 1000, bottomMargin 300 and yScale 2, a value of 120 maps to 1000 - 300 - 240 = 460.
	 */
	private float valueToY(float value) {
		return viewHeight - bottomMargin - yScale * value;
	}

	/**
	 * Joins each point to the next one; a list with fewer than two points draws nothing.
	 */
	private void drawPolyline(ArrayList<Point> points, Canvas canvas,
			Paint paint) {
		Point current = new Point();
		Point next = new Point();
		for (int i = 0; i < points.size() - 1; i++) {
			current = points.get(i);
			next = points.get(i + 1);
			canvas.drawLine(current.x, current.y, next.x, next.y, paint);
		}
	}

	/**
	 * Converts the margins from dp to pixels and creates every paint once; the drawing code then
	 * changes their colour, size and alignment as it goes.
	 */
	private void init() {
		rightMargin = leftMargin = ScreenUtils.dpToPx(context, 30.375f);
		topMargin = ScreenUtils.dpToPx(context, 57);
		bottomMargin = ScreenUtils.dpToPx(context, 111);

		textPaint = new Paint();
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(ScreenUtils.spToPx(context, 15));
		textPaint.setStyle(Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(FontLoader.loadFont(context,0));

		labelPaint = new Paint();
		labelPaint.setColor(0xFFBDC8D5);
		labelPaint.setStyle(Style.STROKE);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setColor(0xFFdedede);
		gridPaint.setStrokeWidth(ScreenUtils.dpToPx(context, 0.5625f));
		gridPaint.setStyle(Style.STROKE);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFFffffff);
		linePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 1.125f));
		linePaint.setStyle(Paint.Style.STROKE);

		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setColor(0xFF00ff00);
		pointPaint.setStyle(Style.FILL);

		legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		legendPaint.setStyle(Style.FILL);

		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(0xFFdedede);
		axisPaint.setStyle(Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 1.125f));

		pointRadius = ScreenUtils.dpToPx(context, 3.375f);

	}

	/**
	 * Compares window lengths for exact equality, so a window of exactly 7 days gives WEEK and one
	 * of 30 days gives MONTH. Any length of a day or less that is not exactly one day, and any
	 * length between a day and a week, gives NONE, which draws no x labels.
	 */
	private DateUtils.Model getmodel() {
		long milliseconds = endTime - startTime;
		if (milliseconds == DateUtils.ONE_DAY_MILLIS) {
			return DateUtils.Model.DAY;
		} else if (milliseconds == DateUtils.ONE_WEEK_MILLIS) {
			return DateUtils.Model.WEEK;
		} else if (milliseconds > DateUtils.ONE_WEEK_MILLIS) {
			return DateUtils.Model.MONTH;
		} else
			return DateUtils.Model.NONE;
	}

	/**
	 * Calendar numbers the days from 1 for Sunday to 7 for Saturday, in the default time zone.
	 */
	public int getDayOfWeek(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Must run after onDraw has set xScale and yScale. For example, with plotWidth 700 and a 7-day
	 * window, a record 3.5 days after the start lands at x = leftMargin + 350.
	 */
	public void buildPointMap() {
		linePoints = new HashMap<Integer, ArrayList<Point>>();
		for (int i = 1; i <= 2; i++) {
			for (int j = 0; j < dataList.size(); j++) {
				BloodPressureDataDetailInfo data = dataList.get(j);
				ArrayList<Point> points;
				if (linePoints.containsKey(i)) {
					points = linePoints.get(i);
				} else {
					points = new ArrayList<Point>();
					linePoints.put(i, points);
				}
				Point point = new Point();
				Date date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", data.times_tamp);
				point.x = (int) (leftMargin + xScale * (date.getTime() - startTime));
				float value = i == 1 ? data.high_pressure : data.low_pressure;
				point.y = (int) valueToY(value);
				points.add(point);
			}
		}
	}
	/**
	 * Draws a thin bar across the full width at the axis line, then a centred header with the date
	 * range, then the ticks and labels for the current mode.
	 */
	void drawAxis(Canvas canvas) {
		int axisHeight = ScreenUtils.dpToPx(context, 0.5625f);
		RectF rect = new RectF();
		rect.left = 0;
		rect.top = viewHeight - bottomMargin;
		rect.right = viewWidth;
		rect.bottom = rect.top + axisHeight;
	canvas.drawRect(rect, axisPaint);
		
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Float> positions = new ArrayList<Float>();
		String headStr = "";
		switch (timeModel) {
		case DAY:
			headStr = DateUtils.formatMillis("yyyy/MM/dd", startTime);
			// Produces 13 labels, one every two hours from 0 to 24, so the last label falls on the
			// right edge of the plot.
			for (int i = 0; i <= 12; i++) {
				labels.add(i * 2 + "");
				positions.add(leftMargin + i * 2 * DateUtils.ONE_HOUR_MILLIS * xScale);
			}
			break;
		case WEEK:
			headStr = DateUtils.formatMillis("yyyy/MM/dd", startTime) + " ~ "
					+ DateUtils.formatMillis("yyyy/MM/dd", endTime - 1000);
			// Produces 8 ticks, one per day including the end boundary, each labelled with its day
			// of the month.
			for (int i = 0; i <= 7; i++) {
				labels.add(getDayOfMonth(startTime + i * DateUtils.ONE_DAY_MILLIS) + "");
				positions.add(leftMargin + i * DateUtils.ONE_DAY_MILLIS * xScale);
			}
			break;
		case MONTH:
			headStr = DateUtils.formatMillis("yyyy/MM/dd", startTime) + " ~ "
					+ DateUtils.formatMillis("yyyy/MM/dd", endTime - 1000);
			for (int i = 0; i <= 4; i++) {
				if (i <= 3) {
					labels.add(getDayOfMonth(startTime + i * DateUtils.ONE_WEEK_MILLIS)
							+ "");
					positions.add(leftMargin + i * DateUtils.ONE_WEEK_MILLIS
							* xScale);
				} else {
					labels.add(getDayOfMonth(endTime) + "");
					positions.add((float) (viewWidth - rightMargin));
				}

			}
			break;
		default:
			break;
		}
		int textCount = labels.size();
		float tickLength = ScreenUtils.dpToPx(context, 18);
		float shortTickLength = ScreenUtils.dpToPx(context, 12);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(ScreenUtils.spToPx(context, 13.5f));
		labelPaint.setTextSize(ScreenUtils.spToPx(context, 13.5f));
		// The header is drawn with labelPaint but placed using the baseline of textPaint at
		// topMargin.
		canvas.drawText(headStr, viewWidth / 2.0f,
				ScreenUtils.getTextBaseline(textPaint, topMargin), labelPaint);
		gridPaint.setColor(0xFF333333);
		// These colour and width changes stay on gridPaint, which is why onDraw resets it before
		// drawing the grid.
		gridPaint.setStrokeWidth(ScreenUtils.dpToPx(context, 1));

		float textY;
		float tick0Y;
		float tick1Y;

		switch (timeModel) {
		case DAY:
		case WEEK:
			for (int i = 0; i < textCount; i++) {
				String text = labels.get(i);
				float x = positions.get(i);
				// Ticks start just below the axis bar and hang downward from it.
				tick0Y = viewHeight - bottomMargin + axisHeight;
				tick1Y = tick0Y + tickLength;
				canvas.drawLine(x, tick0Y, x, tick1Y, gridPaint);
				textY = ScreenUtils.getTextBaseline(textPaint, labelOffset) + tick0Y;
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, x, textY, textPaint);
			}
			break;
		case MONTH:
			// Always draws 31 daily ticks. td is DAY_OF_WEEK minus 1, so td == 1 means Monday.
			// Mondays, the first tick and the last tick get a long dark tick and a day label;
			// every other day gets a short light tick only.
			for (int i = 0; i <= 30; i++) {
				float xs = leftMargin + i * DateUtils.ONE_DAY_MILLIS * xScale;
				String text = getDayOfMonth(startTime + i * DateUtils.ONE_DAY_MILLIS)
						+ "";
				int td = getDayOfWeek(startTime + i * DateUtils.ONE_DAY_MILLIS) - 1;
				if (i == 0 || td == 1 || i == 30) {
					gridPaint.setColor(0xFF333333);
					tick0Y = viewHeight - bottomMargin + axisHeight;
					tick1Y = tick0Y + tickLength;
					canvas.drawLine(xs, tick0Y, xs, tick1Y, gridPaint);
					textY = ScreenUtils.getTextBaseline(textPaint, labelOffset) + tick0Y;
					textPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(text, xs, textY, textPaint);
				} else {
					gridPaint.setColor(0xFFdedede);
					tick0Y = viewHeight - bottomMargin + axisHeight;
					tick1Y = tick0Y + shortTickLength;
					canvas.drawLine(xs, tick0Y, xs, tick1Y, gridPaint);
				}

			}
			break;
		default:

			break;
		}

	}

	/**
	 * Example: with yMax 160, yStep 40 and a highest systolic value of 185, yMax becomes (185 / 40
	 * + 1) * 40 = 200.
	 */
	public void setData(ArrayList<BloodPressureDataDetailInfo> dataList,
			int yMax, int yStep, String xstr, String ystr, Boolean r) {
		this.dataList = dataList;
		this.yMax = yMax;
		this.yStep = yStep;

		this.yMax = getYMax();
		xLabel = xstr;
		yLabel = ystr;
	}

	public int getDayOfMonth(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public int getBheight() {
		return barHeight;
	}

	public int getC() {
		return cValue;
	}

	public long getEndTime() {
		return endTime;
	}

	public float getNormaldown() {
		return normalDown;
	}

	public float getNormalup() {
		return normalUp;
	}

	public int getResid() {
		return resId;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getXstr() {
		return xLabel;
	}

	/**
	 * Also writes the raised maximum back into the yMax field. With no data list, it returns yMax
	 * unchanged and unrounded.
	 */
	public int getYMax() {
		int result;
		if (dataList != null) {
			float m = 0;
			for (BloodPressureDataDetailInfo data : dataList) {
				m = data.high_pressure > m ? data.high_pressure : m;
			}
			if (m > yMax) {
				yMax = (int) m;
			}
			// round up to a multiple of the step
			result = yMax % yStep == 0 ? yMax : (yMax / yStep + 1) * yStep;
		} else {
			result = yMax;
		}
		return result;
	}

	public String getYstr() {
		return yLabel;
	}

	/**
	 * Draws in a fixed order and recomputes the scales from the current size on every call, so
	 * changes to the size or the window take effect on the next draw.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		gridPaint.setColor(0xFFdedede);
		gridPaint.setStrokeWidth(ScreenUtils.dpToPx(context, 0.5625f));
		timeModel = getmodel();
		viewWidth = getWidth();
		viewHeight = getHeight();
		plotWidth = viewWidth - leftMargin - rightMargin;
		plotHeight = viewHeight - topMargin - bottomMargin;
		// Spreads the whole window across the plot width, so startTime maps to leftMargin and
		// endTime maps to the right margin.
		xScale = plotWidth * 1.0f / (endTime - startTime);
		yScale = plotHeight * 1.0f / yMax;
		labelOffset = ScreenUtils.dpToPx(context, 57);
	canvas.drawText("mmHg",
				ScreenUtils.getTextBaseline(textPaint, leftMargin) - 5.0f,
				ScreenUtils.getTextBaseline(textPaint, topMargin), textPaint);
		if (resId != 0) {
			setBackgroundResource(resId);
		}

		// Because yMax is a multiple of yStep, c equals yScale * yStep. For example, a plot height
		// of 600 with yMax 200 and yStep 40 gives 5 intervals with c = 120, and yScale 3 puts the
		// value 40 at 120 px.
		int interval = yMax / yStep;

		float c = (viewHeight - bottomMargin - topMargin) * 1.0F / interval;
		float textHieight = ScreenUtils.dpToPx(context, 9.5625f);
		float textX;

		for (int i = 0; i < interval + 1; i++) {
			float lineY = topMargin + (interval - i) * c;
			// Skips i == 0 because drawAxis draws the bar for the zero line. The stroke width is
			// changed after the first gridline is drawn, so the later gridlines are drawn at
			// 0.5dp.
			if (i != 0) {
				canvas.drawLine(leftMargin, lineY, viewWidth - rightMargin,
						lineY, gridPaint);

				gridPaint.setStrokeWidth(ScreenUtils.dpToPx(context, 0.5f));
				textX = leftMargin - textHieight;
				textPaint.setTextAlign(Paint.Align.RIGHT);
				textPaint.setTextSize(ScreenUtils.spToPx(context, 16.875f));
				FontMetrics fontMetrics = textPaint.getFontMetrics();
				float fty = fontMetrics.bottom - fontMetrics.top;
				// Shifts the baseline so that each label is centred vertically on its gridline.
				canvas.drawText(i * yStep + "", textX,
						ScreenUtils.getTextBaseline(textPaint, fty) + (lineY - fty / 2.0f),
						textPaint);
			}
		}
		// One-day windows show the axis and the legend but no data lines.
		if (dataList != null && dataList.size() > 0
				&& timeModel != DateUtils.Model.DAY) {
			buildPointMap();
			for (Map.Entry<Integer, ArrayList<Point>> entry : linePoints
					.entrySet()) {
				ArrayList<Point> points = entry.getValue();
				// The map keys start at 1, so the key minus one gives the index into colors.
				int color = colors[entry.getKey() - 1];
				pointPaint.setColor(color);
				linePaint.setColor(color);
				drawPolyline(points, canvas, linePaint);
				for (Point point : points) {
					canvas.drawCircle(point.x, point.y, pointRadius, pointPaint);
				}
			}
		}
		FontMetrics fontMetrics = textPaint.getFontMetrics();
		float fty = fontMetrics.bottom - fontMetrics.top;
		textPaint.setTextAlign(Paint.Align.CENTER);
		int padding = ScreenUtils.dpToPx(context, 20);
		int paddingL = ScreenUtils.dpToPx(context, 20);
		// Splits the width between the 20dp paddings into one equal slot for each name and centres
		// a swatch in each slot.
		float width = (viewWidth - padding - paddingL) * 1.0F
				/ HealthLabels.bloodPressureNames.length;
		float LegendSize = ScreenUtils.dpToPx(context, 20);
		float blId = (bottomMargin - labelOffset);
		float legendRx = ScreenUtils.dpToPx(context, 10);
		for (int i = 0; i < HealthLabels.bloodPressureNames.length; i++) {
			float startX = padding + i * width + width / 2;
			// The swatches sit at half the height of the band below the tick labels. With a 111dp
			// bottomMargin and a 57dp offset, their bottom edge is 27dp above the bottom of the
			// view.
			float lcY = viewHeight - blId / 2;
			RectF rect = new RectF();
			rect.left = startX - LegendSize / 2;
			rect.top = lcY - LegendSize;
			rect.right = rect.left + LegendSize;
			rect.bottom = lcY;
			legendPaint.setColor(colors[i]);

			canvas.drawRoundRect(rect, legendRx, legendRx, legendPaint);

			labelPaint.setTextSize(ScreenUtils.spToPx(context, 11.25f));
			float margin = ScreenUtils.dpToPx(context, 3);
			labelPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(HealthLabels.bloodPressureNames[i], startX, lcY
					+ margin + ScreenUtils.getTextBaseline(labelPaint, 0), labelPaint);
		}
		// Runs last, after the legend, and leaves gridPaint dark and 1dp wide; the reset at the
		// top of onDraw undoes this before the next grid is drawn.
		drawAxis(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	public void setBheight(int bheight) {
		barHeight = bheight;
	}

	public void setC(int c) {
		cValue = c;
	}

	/**
	 * None of these setters calls invalidate, so the caller must trigger a redraw.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setNormaldown(float normaldown) {
		normalDown = normaldown;
	}

	public void setNormalup(float normalup) {
		normalUp = normalup;
	}

	/**
	 * Applied as the background during the next onDraw, and only when it is non-zero.
	 */
	public void setResid(int resid) {
		this.resId = resid;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setXstr(String xstr) {
		xLabel = xstr;
	}

	public void setYstr(String ystr) {
		yLabel = ystr;
	}

	public void setbg(int bg) {
		this.setBackgroundColor(bg);
	}
}
