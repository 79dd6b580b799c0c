/*
 * Maps fixed string names to drawable resource ids in a static table filled once when the class
 * loads.
 */
package com.jd.smart.utils;

import com.jd.smart.R;

import java.util.HashMap;

public class DrawableResMap {

    private static HashMap<String, Integer> drawableMap = new HashMap<String, Integer>();


    static {
        drawableMap.put("drawable_back", R.drawable.icon_back_owner);
        drawableMap.put("drawable_setting", R.drawable.ico_setting_03);
        drawableMap.put("drawable_close", R.drawable.web_close);
        drawableMap.put("drawable_more", R.drawable.title_more_icon);
        drawableMap.put("drawable_add", R.drawable.icon_home_add);
    }

    public static int getDrawableRes(String drawableName) {
        // A name missing from the table makes get return null, and unboxing that to int throws
        // NullPointerException.
        return drawableMap.get(drawableName);
    }

}
