package com.jd.smart.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.utils.DrawableResMap;

/**
 * h5设备页标题栏上的按钮：h5可让它显示一张图（如"drawable_back"，对应同名的drawable）或一段文字；
 * "更多"按钮另有一个原生的提示图标。
 */
public class HtmlTitleButton extends FrameLayout {
    private final ImageView imageView;
    private final TextView textView;
    private final ImageView nativeView;
    private String imageKey;

    public HtmlTitleButton(Context context) {
        this(context, null);
    }

    public HtmlTitleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.GONE);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        nativeView = new ImageView(context);
        nativeView.setVisibility(View.GONE);
        addView(nativeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** key为drawable的名字（"drawable_"开头），找不到对应图片时显示这个名字 */
    public void setImage(String key) {
        imageKey = key;
        int resId;
        try {
            // the app's own names for the title bar pictures
            resId = DrawableResMap.getDrawableRes(key);
        } catch (NullPointerException notMapped) {
            resId = getResources().getIdentifier(key, "drawable", getContext().getPackageName());
        }
        if (resId != 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            setText(key.replaceFirst("^drawable_", ""));
            imageKey = key;
        }
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setText(String text) {
        imageKey = null;
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    public void setImageViewVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

    /** 原生的“更多”图标 */
    public void setNativeViewVisibility(int visibility) {
        if (nativeView.getDrawable() == null) {
            int resId = getResources().getIdentifier("drawable_more", "drawable", getContext().getPackageName());
            if (resId != 0) {
                nativeView.setImageResource(resId);
            }
        }
        nativeView.setVisibility(visibility);
    }
}
