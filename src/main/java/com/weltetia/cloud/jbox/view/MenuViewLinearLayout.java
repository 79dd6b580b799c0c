/*
 * Builds a menu button as a vertical LinearLayout holding an icon and, when a text resource is
 * given, a centred label below it. Each programmatic constructor stores the icon ids before
 * calling init, which reads them to create the children. onDraw then swaps the icon and the text
 * colour to match the enabled, pressed and selected state. The XML constructor creates no
 * children, so the null checks in onDraw skip both.
 */
package com.weltetia.cloud.jbox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.R;

public class MenuViewLinearLayout extends LinearLayout{
	private TextView textView;
	private ImageView imageView;
	private int pressedIconId;			//按下图标
	private int enableIconId;			//正常图标
	private int unEnableIconId;		//灰色图片
	/**
	 * Zero means no label: init creates the TextView only when this is non-zero.
	 */
	private int textId = 0;
	
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	
	public MenuViewLinearLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
	 
	}
	
	public MenuViewLinearLayout(Context context, int text, int enableIconId, int unEnableIconId,  int pressedIconId) {
		super(context);
		
		this.textId = text;
		this.enableIconId = enableIconId;
		this.unEnableIconId = unEnableIconId;
		this.pressedIconId = pressedIconId;
		
		this.setBackgroundResource(R.drawable.menu_item_selector);
		this.setOrientation(VERTICAL);
		// The view id is set to the text resource id.
		this.setId(textId);
		
		init(context);//初始化
		//设置按钮的属性
		LayoutParams params =  
        new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		// WRAP_CONTENT width with weight 1 lets buttons in a horizontal parent share the spare
		// width equally.
		params.weight = 1.0f;
		
		setLayoutParams(params);
	}
	
	public MenuViewLinearLayout(Context context, int enableIconId, int pressedIconId, int backGround, int height, int side) {
		super(context);
		
		this.enableIconId = enableIconId;
		this.pressedIconId = pressedIconId;
		
		this.setBackgroundResource(backGround);
		this.setOrientation(VERTICAL);
		// No text id is stored here, so the id comes from the normal icon and init adds no label.
		this.setId(enableIconId);
		
		init(context);//初始化
		//设置按钮的属性
		LayoutParams params =  
        new LayoutParams(60,LayoutParams.FILL_PARENT);
		
		// The width is fixed at 60 px. LEFT gives 5 px of padding on the right edge and RIGHT
		// gives it on the left edge; any other value leaves padding unchanged.
		switch(side) {
		
		case LEFT:
			setPadding(0,0,5,0);
			break;
		case RIGHT:
			setPadding(5,0,0,0);
			break;
		}
		
		
		
		setLayoutParams(params);
	}
	
	/*
	 * 资源初始化
	 */
	private void init(Context context) {
		
		imageView = new ImageView(context);
		// The icon size is fixed at 50 by 35 pixels.
		imageView.setLayoutParams(new LayoutParams(50,35));
		imageView.setImageResource(enableIconId);
		imageView.setFocusable(false);
		this.addView(imageView);
		
		if ( textId != 0 ) 
		{
			textView = new TextView(context);
			textView.setPadding(0,2,0,0);
			
			textView.setTextSize(14);
			textView.setText(textId);
			
			//设置文字对齐方式
			textView.setGravity(Gravity.CENTER);
			textView.setFocusable(false);
			this.addView(textView);
		}
		setGravity(Gravity.CENTER);
	}
	
	/*
	 * 绘制时根据是否可用，选择相应的资源进行绘制
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
			// When enabled, the pressed icon shows while the view is selected or pressed, and the
			// normal icon shows otherwise. When disabled, the grey icon and the text_un_enable
			// colour are used. The resources are reapplied on every draw, before super.onDraw
			// runs.
			if ( isEnabled() ){
				if(textView!=null)
				textView.setTextColor(getResources().getColorStateList(R.color.menu_view_text));
			
				if (imageView != null)
				{
					if ((isSelected()|| isPressed()))
					{
						imageView.setImageResource(pressedIconId);
					} 
					else 
					{
						imageView.setImageResource(enableIconId);
					}
				}
			} else {
				if(textView!=null)
				textView.setTextColor(getResources().getColorStateList(R.color.text_un_enable));
			
				if(imageView != null)
				imageView.setImageResource(unEnableIconId);
			}
			super.onDraw(canvas);
	}
}
