package com.jd.smart.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
    /**
     * Returns null for any fontType other than 0 or 1; callers must handle a null Typeface.
     */
    public static Typeface loadFont(Context context, int fontType){
        Typeface typeface = null;
        try {
        switch (fontType){
            case 0:

                typeface = Typeface.createFromAsset(context.getAssets(), "font/undertaker.otf");
                break;
            case 1:
                typeface = Typeface.createFromAsset(context.getAssets(), "font/alternate.otf");
                break;
        }
        } catch (RuntimeException e) {
            // The font files are not packed with the app: the system font is used.
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }
}
