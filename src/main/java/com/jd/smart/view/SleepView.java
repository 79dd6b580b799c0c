/*
 * Draws a sleep timeline as a TextView. The caller sets a start time, an end time, a sample
 * interval and an array of per-sample sleep states, and onDraw renders them. It draws a thin grey
 * bar near the bottom, two tick lines at the chart's left and right margins labelled with HH:mm
 * times, and above the bar one coloured block for each run of equal states. onDraw also stores the
 * width and the pixels-per-millisecond and pixels-per-sample scales, which getTimeLabelAt reads,
 * so that method gives meaningful results only after the view has been drawn at least once.
 */
package com.jd.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FontLoader;
import com.jd.smart.utils.ScreenUtils;

import java.util.ArrayList;

public class SleepView extends TextView
{
	private Context context;
	private Paint textPaint;// 刻度
	private Paint indicatorPaint;// 睡眠状态
	private Paint barPaint;// 最下方刻度颜色
	private Paint linePaint;// 刻度线
	float bottomMargin;// 底部刻度距离底部
	private long startTime;// 开始时间
	private long endTime;// 结束时间
	/**
	 * Seconds per sample, since onDraw multiplies it by 1000 to match the millisecond scale.
	 */
	private long timeRate;// 采样率
	private float bottomOffset;// 底部刻度偏移量
	private float defaultBottomOffset;// 底部刻度偏移量
	float viewWidth;// 整个view的宽度
	float viewHeight;// 整个view的高度
	float chartWidth;// 采样图区域的宽度
	private float leftMargin;// 采样图离画布左边的距离
	private float rightMargin;// 采样图离画布右边的距离

	float pixelsPerMs;// 每毫秒占多少像素
	float pixelsPerSample;// 每个采样点占多少像素

	/**
	 * Indexed by state code, so the order matches the cases 0 to 3 in getIndicatorStyle.
	 */
	public int[] sleepStateLabels = {R.string.wake,R.string.light_sleep,R.string.deep_sleep,R.string.before_sleep};
	int[] sleepDetail = null;

	public SleepView(Context context)
	{
		super(context);
		initialize(context);
	}

	public SleepView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public SleepView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * The bottom offset and bottom margin start equal, so the grey bar's top edge and the state
	 * blocks' bottom edge fall on the same line.
	 */
	private void initialize(Context context)
	{
		this.context = context;
		leftMargin = rightMargin = ScreenUtils.dpToPx(context, 35.5f);
		defaultBottomOffset = bottomOffset = ScreenUtils.dpToPx(context, 59);
		bottomMargin = bottomOffset;
		// 刻度
		textPaint = new Paint();
		textPaint.setTypeface(FontLoader.loadFont(context, 0));
		textPaint.setColor(0XFF333333);
		textPaint.setTextSize(ScreenUtils.spToPx(context, 13.5f));
		textPaint.setStyle(Style.STROKE);
		// 底部刻度线
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0XFF333333);
		linePaint.setStrokeWidth(ScreenUtils.dpToPx(context, 1));
		linePaint.setStyle(Style.STROKE);
		// 底部刻度颜色
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(0XFFdedede);
		barPaint.setStyle(Style.FILL);
		// 睡眠状态
		indicatorPaint = new Paint();
		indicatorPaint.setStyle(Style.FILL);
	}

	/**
	 * Returns the resolved colour and the block height in pixels. Deep sleep gets the tallest
	 * block. A code outside 0 to 3 gets a transparent colour and zero height, so it draws nothing
	 * but still takes up width.
	 */
	public int[] getIndicatorStyle(int sleepState)
	{
		int color = R.color.full_transparent;
		int height = ScreenUtils.dpToPx(context, 0);
		switch(sleepState)
		{
			// 清醒
			case 0:
				color = R.color.wake_indicator;
				height = ScreenUtils.dpToPx(context, 45);
				break;
			//浅睡
			case 1:
				color = R.color.light_sleep_indicator;
				height = ScreenUtils.dpToPx(context, 63);
				break;
			//深睡
			case 2:
				color = R.color.deep_sleep_indicator;
				height = ScreenUtils.dpToPx(context, 81);
				break;
			// 睡前
			case 3:
				color = R.color.before_sleep_indicator;
				height = ScreenUtils.dpToPx(context, 27);
				break;
		}
		return new int[]{context.getResources().getColor(color), height};
	}

	/**
	 * @param curX
	 *            当前所处坐标
	 * @return 要显示的时间文字
	 */
	public String[] getTimeLabelAt(float curX)
	{
		if(curX < 0)
		{
			curX = 0;
		}
		if(curX > viewWidth - rightMargin - leftMargin)
		{
			curX = viewWidth - rightMargin - leftMargin;
		}

		long time = startTime + (long)(curX / pixelsPerMs);
		// Stays a single space when there are no samples. It becomes empty when the sample holds
		// an unknown state code.
		String timeString = " ";
		if(sleepDetail != null && sleepDetail.length > 0)
		{
			// Maps an x offset to a sample index by truncating x / pixelsPerSample. With 2.5 px
			// per sample and x = 6, 6 / 2.5 = 2.4, which truncates to index 2, the sample drawn
			// from 5 to 7.5 px.
			int count = (int)(curX / pixelsPerSample);
			if(count < 0)
			{
				count = 0;
			}
			// Clamping keeps the right end of the chart on the last sample even when rounding
			// makes the index run past it.
			if(count > sleepDetail.length - 1)
			{
				count = sleepDetail.length - 1;
			}
			if(sleepDetail[count] <= (sleepStateLabels.length - 1) && sleepDetail[count] >= 0)
			{
				timeString = getResources().getString(sleepStateLabels[sleepDetail[count]]);
			}
			else
			{
				timeString = "";
			}
		}
		return new String[]{timeString, DateUtils.formatMillis("HH:mm", time)};
	}

	public long getEndTime()
	{
		return endTime;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getTime_rate()
	{
		return timeRate;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// These fields are refreshed on every draw so that getTimeLabelAt uses the latest layout.
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		chartWidth = viewWidth - leftMargin - rightMargin;

		// 绘制底部刻度
		float bottomTextLineHight = ScreenUtils.dpToPx(context, 0.5625f);
		RectF bottomRect = new RectF();
		bottomRect.left = 0;
		bottomRect.top = viewHeight - bottomOffset;
		bottomRect.right = viewWidth;
		bottomRect.bottom = bottomRect.top + bottomTextLineHight;
		canvas.drawRect(bottomRect, barPaint);

		// 底部刻度绘制用变量
		float textY = ScreenUtils.getTextBaseline(textPaint, bottomMargin);
		String endTimeString = DateUtils.formatMillis("HH:mm", endTime);
		float endX = textPaint.measureText(endTimeString);
		float topLineLength = ScreenUtils.dpToPx(context, 16.875f);

		// 绘制刻度线
		canvas.drawLine(leftMargin, viewHeight - bottomOffset + bottomTextLineHight, leftMargin, viewHeight - bottomOffset + bottomTextLineHight + topLineLength, linePaint);
		canvas.drawLine(viewWidth - rightMargin, viewHeight - bottomOffset + bottomTextLineHight, viewWidth - rightMargin, viewHeight - bottomOffset + bottomTextLineHight + topLineLength, linePaint);

		// 绘制刻度
		String startTimeString = DateUtils.formatMillis("HH:mm", startTime);
		// Both labels are centred on their tick using the end label's width, since HH:mm strings
		// have the same character count.
		canvas.drawText(startTimeString, leftMargin - endX / 2, viewHeight + textY - bottomMargin, textPaint);
		canvas.drawText(endTimeString, viewWidth - endX / 2 - rightMargin, viewHeight + textY - bottomMargin, textPaint);

		// 一毫秒多少像素
		pixelsPerMs = 1.0f * chartWidth / (endTime - startTime);
		// 一个采样点多少像素
		pixelsPerSample = 1.0f * pixelsPerMs * timeRate * 1000;

		if(null != sleepDetail)
		{
			// Groups consecutive equal states into runs, so {1,1,2,0} becomes [[1,1],[2],[0]] and
			// each run is drawn as one block.
			ArrayList<ArrayList<Integer>> sleepState = new ArrayList<ArrayList<Integer>>();
			for(int i = 0; i < sleepDetail.length; i++)
			{
				if(i == 0)
				{
					ArrayList<Integer> current = new ArrayList<Integer>();
					current.add(sleepDetail[i]);
					sleepState.add(current);
				}
				else if(sleepDetail[i - 1] == sleepDetail[i])
				{
					sleepState.get(sleepState.size() - 1).add(sleepDetail[i]);
				}
				else
				{
					ArrayList<Integer> current = new ArrayList<Integer>();
					current.add(sleepDetail[i]);
					sleepState.add(current);
				}
			}

			// 开始画 某种状态的时间段
			int count = 0;
			for(int i = 0; i < sleepState.size(); i++)
			{
				ArrayList<Integer> sameStates = sleepState.get(i);
				int[] indicatorStyle = getIndicatorStyle(sameStates.get(0));
				// 画某种状态
				indicatorPaint.setColor(indicatorStyle[0]);
				RectF indicatorRect = new RectF();
				indicatorRect.left = leftMargin + count * pixelsPerSample;
				indicatorRect.top = viewHeight - bottomMargin - indicatorStyle[1];
				indicatorRect.right = indicatorRect.left + pixelsPerSample * sameStates.size();
				indicatorRect.bottom = viewHeight - bottomMargin;
				// Pixel edges are truncated to int, so adjacent blocks share an edge without a
				// gap.
				canvas.drawRect(new Rect((int)indicatorRect.left, (int)indicatorRect.top, (int)indicatorRect.right, (int)indicatorRect.bottom), indicatorPaint);
				count += sameStates.size();
			}
		}
	}

	/**
	 * None of these setters triggers a redraw. The new values take effect on the next onDraw.
	 */
	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public void setSleep_detail(int[] sleep_detail)
	{
		this.sleepDetail = sleep_detail;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setTime_rate(long timeRate)
	{
		this.timeRate = timeRate;
	}
}
