package com.jd.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler for picking one of count values (height, weight): a tick per value, a
 * label every tenth, the chosen value under the red centre line. Dragging moves the ruler; the
 * listener hears each new index.
 */
public class RulerView extends View {

	public interface OnSliderChangedListener {
		void onSliderChanged(int index);
	}

	private final int count;
	private final int firstIndex;
	final String[] labels;
	private int index;
	private float tickSpacing;
	private float lastX;
	private float dragOffset;
	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSliderChangedListener listener;

	/**
	 * count values, the one at current chosen; firstIndex is the lowest index that may be
	 * chosen; labels name the values (labels[i] for index i).
	 */
	public RulerView(Context context, int count, int current, int firstIndex, String[] labels) {
		super(context);
		this.count = count;
		this.firstIndex = firstIndex;
		this.labels = labels;
		float density = getResources().getDisplayMetrics().density;
		tickSpacing = 10 * density;
		tickPaint.setColor(0xff999999);
		tickPaint.setStrokeWidth(density);
		textPaint.setColor(0xff666666);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(Color.parseColor("#e4393c"));
		centerPaint.setStrokeWidth(2 * density);
		setIndex(current, false);
	}

	public void setSliderChangedListener(OnSliderChangedListener listener) {
		this.listener = listener;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Moves the ruler to index (kept within firstIndex..count-1); tells the listener when asked.
	 */
	public void setIndex(int newIndex, boolean notify) {
		int clamped = Math.max(firstIndex, Math.min(count - 1, newIndex));
		boolean changed = clamped != index;
		index = clamped;
		invalidate();
		if (notify && changed)
			notifyIndex(index);
	}

	void notifyIndex(int index) {
		if (listener != null)
			listener.onSliderChanged(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (80 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getWidth() / 2f;
		int visible = (int) (getWidth() / tickSpacing) / 2 + 2;
		for (int i = index - visible; i <= index + visible; i++) {
			if (i < 0 || i >= count)
				continue;
			float x = center + (i - index) * tickSpacing + dragOffset;
			float length = i % 10 == 0 ? getHeight() * 0.45f : (i % 5 == 0 ? getHeight() * 0.3f : getHeight() * 0.2f);
			canvas.drawLine(x, 0, x, length, tickPaint);
			if (i % 10 == 0 && labels != null && i < labels.length)
				canvas.drawText(labels[i], x, getHeight() * 0.8f, textPaint);
		}
		canvas.drawLine(center, 0, center, getHeight() * 0.55f, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			dragOffset = 0;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getX() - lastX;
			lastX = event.getX();
			while (Math.abs(dragOffset) >= tickSpacing) {
				int step = dragOffset > 0 ? -1 : 1;
				int before = index;
				setIndex(index + step, true);
				dragOffset += step * tickSpacing;
				if (before == index) {
					dragOffset = 0;
					break;
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
