/*
 * Builds a StateListDrawable from a normal image and an optional pressed image. Both are wrapped
 * as RoundedDrawable with the same fill scaling, corner radius, border color and border width. The
 * focused, selected and pressed states show the pressed image, and every other state shows the
 * normal one.
 */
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
        RoundedDrawable normalButton = (RoundedDrawable) RoundedDrawable.fromDrawable(defaultDrawable);
        RoundedDrawable pressedButton;
        if (pressedDrawable != null) {
            pressedButton = (RoundedDrawable)RoundedDrawable.fromDrawable(pressedDrawable);
        } else {
            // Without a pressed image, one object serves both states, so the paired setters below
            // just repeat on it.
            pressedButton = normalButton;
        }
        
        normalButton.setScaleType(ImageView.ScaleType.FIT_XY);
        pressedButton.setScaleType(ImageView.ScaleType.FIT_XY);
        
        normalButton.setCornerRadius(cornerRadius);
        pressedButton.setCornerRadius(cornerRadius);
        
        // Color.parseColor throws IllegalArgumentException for an unparseable string: "#FF0000"
        // works, but "red1" does not.
        normalButton.setBorderColor(Color.parseColor(color));
        pressedButton.setBorderColor(Color.parseColor(color));
        
        normalButton.setBorderWidth(border);
        pressedButton.setBorderWidth(border);

        drawable.getState();
        
        drawable.addState(new int[]{android.R.attr.state_focused}, pressedButton);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressedButton);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedButton);
        // StateListDrawable picks the first matching entry, so the empty state set must come last
        // as the fallback.
        drawable.addState(new int[0], normalButton);
        
        return drawable;
    }
}
