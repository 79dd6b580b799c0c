/*
 * Shows a sliding window of adapter items inside the scroll view's single `LinearLayout` child,
 * swapping one child per step as the user drags. `onMeasure` captures the container and uses its
 * first child's width as the scroll threshold. During move events, reaching the threshold calls
 * `loadNext`, which drops the head and appends the next item. Reaching zero calls `loadPrevious`,
 * which drops the tail and prepends the earlier item. `viewIndexMap` links each added child to its
 * adapter position for click callbacks. `visibleOffset` counts how far the window has moved and is
 * reported with the first child to the `ImageChangeListener`.
 */
package com.jd.smart.fragment.device_linkage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class CommonHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {
    private LinearLayout container;
    private Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();
    /**
     * Adapter position of the last child in the container.
     */
    private int lastIndex;
    private int visibleOffset;
    private int screenWidth;
    private int scrollThreshold;

    private ItemClickListener itemClickListener;
    private ImageChangeListener imageChangeListener;
    private DeviceConnectAdapter adapter;

    public CommonHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    protected void loadNext() {
        // Stops once the last child is already the final adapter item; with 10 items, `lastIndex`
        // 9 returns here.
        if (lastIndex == adapter.getCount() - 1) {
            return;
        }
        // Removing the head shifts content left by about one child width, so resetting the scroll
        // to 0 keeps the visible items roughly in place.
        scrollTo(0, 0);
        View initFromHead = container.getChildAt(0);
        viewIndexMap.remove(initFromHead);
        container.removeViewAt(0);

        View localView = adapter.getView(++lastIndex, null, container);
        localView.setOnClickListener(this);
        container.addView(localView);
        viewIndexMap.put(localView, lastIndex);
        visibleOffset++;
        if (imageChangeListener != null) {
            notifyImageChanged();
        }
    }

    protected void loadPrevious() {
        if (visibleOffset == 0) {
            return;
        }
        // Position of the item just before the first child: with `lastIndex` 7 and 4 children
        // showing 4..7, `oldIndex` is 3.
        int oldIndex = lastIndex - container.getChildCount();
        if (oldIndex < 0 || oldIndex >= adapter.getCount()) {
            return;
        }

        int lastChildIndex = container.getChildCount() - 1;
        View initFromTail = container.getChildAt(lastChildIndex);
        viewIndexMap.remove(initFromTail);
        container.removeViewAt(lastChildIndex);

        View localView = adapter.getView(oldIndex, null, container);
        viewIndexMap.put(localView, oldIndex);
        container.addView(localView, 0);
        localView.setOnClickListener(this);
        // Scrolling by one child width offsets the prepended view so the content does not jump and
        // `scrollX` is no longer 0.
        scrollTo(scrollThreshold, 0);
        --lastIndex;
        --visibleOffset;
        if (imageChangeListener != null) {
            notifyImageChanged();
        }
    }

    /**
     * Clears every child's background, then reports the current offset and the first visible
     * child.
     */
    public void notifyImageChanged() {
        for (int i = 0; i < container.getChildCount(); ++i) {
            container.getChildAt(i).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        this.imageChangeListener.onImageChanged(visibleOffset, container.getChildAt(0));
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            for (int i = 0; i < container.getChildCount(); ++i) {
                container.getChildAt(i).setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
            // The position passed is the one recorded in `viewIndexMap` when the view was added.
            itemClickListener.onItemClicked(v, viewIndexMap.get(v));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-read on every measure; the scroll view's first child must be a `LinearLayout` for
        // this cast.
        container = (LinearLayout) this.getChildAt(0);
        if (container != null && container.getChildCount() > 0) {
            // The first child's width becomes the scroll distance that triggers `loadNext`.
            scrollThreshold = container.getChildAt(0).getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Only drag moves shift the window. The event is still passed to the superclass so
            // normal scrolling continues.
            case MotionEvent.ACTION_MOVE:
                int scrollX = getScrollX();
                if (scrollX >= scrollThreshold) {
                    loadNext();
                }
                if (scrollX == 0) {
                    loadPrevious();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setCurrentImageChangeListener(ImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static interface ItemClickListener {
        public void onItemClicked(View view, int pos);
    }

    public static interface ImageChangeListener {
        public void onImageChanged(int currentIndex, View view);
    }
}
