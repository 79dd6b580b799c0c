package com.jd.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jd.smart.adapter.HorizontalScrollViewAdapter;

/**
 * A horizontal strip of items made by a HorizontalScrollViewAdapter; a tap on an item reports its
 * position.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Lays out one item per adapter entry in a row, replacing what was shown before, and scrolls
     * back to the first.
     */
    public void setAdapter(HorizontalScrollViewAdapter adapter) {
        ViewGroup container;
        // The row declared in the layout is used when there is one; otherwise one is made.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            container = (ViewGroup) getChildAt(0);
        } else {
            container = new LinearLayout(getContext());
            ((LinearLayout) container).setOrientation(LinearLayout.HORIZONTAL);
            addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, container);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            container.addView(item);
        }
        scrollTo(0, 0);
    }
}
