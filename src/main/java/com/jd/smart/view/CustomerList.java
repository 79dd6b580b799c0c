package com.jd.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that measures to the full height of its rows, for lists placed inside a scroll view.
 */
public class CustomerList extends ListView {

    public CustomerList(Context context) {
        super(context);
    }

    public CustomerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
