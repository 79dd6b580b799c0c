package com.jd.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jd.smart.adapter.BaseWheelAdapter;
import com.jd.smart.listener.WheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列的若干项，中间一项为选中项。上下拖动后停在最近的一项，停下时通知滚动监听。
 */
public class WheelView extends View {
    private BaseWheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean beautyFlag;
    private String label;
    private Drawable centerDrawable;
    private Drawable shadowDrawable;
    private final List<WheelScrollListener> scrollListeners = new ArrayList<WheelScrollListener>();
    private final Paint linePaint = new Paint();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    private float dragOffset;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = 0;
        }
        invalidate();
    }

    public BaseWheelAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        currentItem = index;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    /** 选中项上下画分隔线 */
    public void setBeautyFlag(boolean flag) {
        beautyFlag = flag;
        invalidate();
    }

    /** 选中项的背景和上下两端的渐隐 */
    public void setCenterStyle(int centerRes, int shadowRes) {
        centerDrawable = centerRes == 0 ? null : getResources().getDrawable(centerRes);
        shadowDrawable = shadowRes == 0 ? null : getResources().getDrawable(shadowRes);
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addChangeListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    private int itemHeight() {
        int h = getHeight() > 0 ? getHeight() : (int) (40 * getResources().getDisplayMetrics().density * visibleItems);
        return Math.max(1, h / visibleItems);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (40 * getResources().getDisplayMetrics().density * visibleItems);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int itemHeight = itemHeight();
        int centerTop = (getHeight() - itemHeight) / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
            centerDrawable.draw(canvas);
        }
        if (count > 0) {
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (index < 0 || index >= count) {
                    if (!cyclic) {
                        continue;
                    }
                    index = ((index % count) + count) % count;
                }
                View item = adapter.getItemView(index, null, null);
                item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                item.layout(0, 0, getWidth(), itemHeight);
                canvas.save();
                canvas.translate(0, centerTop + i * itemHeight + dragOffset);
                item.draw(canvas);
                canvas.restore();
            }
        }
        if (beautyFlag) {
            canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
            canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
        }
        if (label != null) {
            canvas.drawText(label, getWidth() * 0.75f, centerTop + itemHeight * 0.65f, labelPaint);
        }
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, 0, getWidth(), getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            dragOffset = 0;
            dragging = true;
            for (WheelScrollListener l : new ArrayList<WheelScrollListener>(scrollListeners)) {
                l.onScrollStarted(this);
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            dragOffset += event.getY() - lastY;
            lastY = event.getY();
            int itemHeight = itemHeight();
            while (Math.abs(dragOffset) >= itemHeight) {
                int step = dragOffset > 0 ? -1 : 1;
                int before = currentItem;
                setCurrentItem(currentItem + step);
                dragOffset += step * itemHeight;
                if (before == currentItem) {
                    dragOffset = 0;
                    break;
                }
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (Math.abs(dragOffset) > itemHeight() / 2) {
                setCurrentItem(currentItem + (dragOffset > 0 ? -1 : 1));
            }
            dragOffset = 0;
            dragging = false;
            invalidate();
            for (WheelScrollListener l : new ArrayList<WheelScrollListener>(scrollListeners)) {
                l.onScrollFinished(this);
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}
