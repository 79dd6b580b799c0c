package com.jd.smart.dynamiclayout.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.jd.smart.view.RoundedDrawable;

public class DrawableStates {
	
	public static StateListDrawable createStateDrawable(Context context, Drawable defaultDrawable, 
			Drawable pressedDrawable, float cornerRadius,String color,int border) {
		
        StateListDrawable drawable = new StateListDrawable();
        RoundedDrawable normalButton = (RoundedDrawable) RoundedDrawable.a(defaultDrawable);
        RoundedDrawable pressedButton;
        if (pressedDrawable != null) {
            pressedButton = (RoundedDrawable)RoundedDrawable.a(pressedDrawable);
        } else {
            pressedButton = normalButton;
        }
        
        normalButton.a(ImageView.ScaleType.FIT_XY);
        pressedButton.a(ImageView.ScaleType.FIT_XY);
        
        normalButton.a(cornerRadius);
        pressedButton.a(cornerRadius);
        
        normalButton.a(Color.parseColor(color));
        pressedButton.a(Color.parseColor(color));
        
        normalButton.b(border);
        pressedButton.b(border);

        drawable.getState();
        
        drawable.addState(new int[]{android.R.attr.state_focused}, pressedButton);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressedButton);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedButton);
        drawable.addState(new int[0], normalButton);
        
        return drawable;
    }
}
