/*
 * A GridView that measures itself to the full height of its content rather than to a height
 * limited by its parent, so every row is laid out.
 */
package com.weltetia.cloud.jbox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	//设置MeasureSpec.AT_MOST 高度无限制 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//使用AT_MOST和极大高度，让GridView展开显示全部内容
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
