/*
 * Shows a stream value as text with a fixed suffix, drawn over a background built from the
 * control's JSON config. applyProperties parses the config into a StreamTextStyle and sizes a
 * background ImageView and a TextView from the control's width and height. It fills the background
 * with a colour state drawable, a remote image, or both. applyStream stores the incoming value,
 * reports it and rewrites the label. It is also called with null to show the config's default text
 * without reporting anything.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.dynamiclayout.model.TextStyle;
import com.jd.smart.dynamiclayout.util.DrawableStates;
import com.jd.smart.dynamiclayout.util.ViewStyleParser;
import com.jd.smart.model.dev.Stream;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本
 */
public class ViewGroupStreamText extends ViewGroupExtend {


    /**
     * 可设置文本的对象
     */
    TextView label;
    /**
     * 对应的图像对象，
     * 作为背景显示
     */
    ImageView image;

    /**
     * 样式对象
     */
    StreamTextStyle style;

    /**
     * 控件当前值
     */
    String currentValue;

    /**
     * 控件配置
     */
    JSONObject config;


    /**
     * 构造控件
     *
     * @param context
     */
    public ViewGroupStreamText(Context context) {
        super(context);
    }

    /**
     * 控件的样式对象
     */
    public class StreamTextStyle extends TextStyle {

        // 自带的文本信息
        public String text2 = "";

    }

    /**
     * 从JSON对象转换成为可识别的Style对象
     *
     * @param json
     * @return
     * @throws JSONException
     */
    public StreamTextStyle parseStyle(JSONObject json) throws JSONException {
        // text2 starts empty, so a missing labeltextextend leaves the suffix as "";
        // ViewStyleParser.readLabelAttributes then fills the inherited label attributes.
        StreamTextStyle style = new StreamTextStyle();
        style.text2 = json.optString("labeltextextend", style.text2);
        ViewStyleParser.readLabelAttributes(style, json);
        return style;
    }

    /**
     * 接收消息事件
     *
     * @param stream 控件状态值
     */
    @Override
    public void applyStream(Stream stream) {
        // 获取当前数据状态
        if (stream != null) {
            // 获取当前数据流
            currentValue = stream.getCurrent_value();
            updateStreamValue(currentValue, true);
        }

        // 显示文本
        if(label != null) {
            // label stays null until applyProperties creates it, so a stream arriving earlier only
            // stores the value. An empty value clears the label instead of showing the suffix
            // alone; "25" with text2 "%" shows "25%".
            label.setText(TextUtils.isEmpty(currentValue) ? "" : (currentValue + style.text2));
        }
    }

    /**
     * 初始化视图控件
     *
     * @param properties
     * @throws JSONException
     */
    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);

        // 将字符串转换成为json对象
        config = new JSONObject(control.textSize);

        // 控件颜色信息
        style = parseStyle(config);

        // 布局
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) Control.toFloat(control.getWidth());
        layoutParams.height = (int) Control.toFloat(control.getHeight());

        // 背景(figure)：圆角
        image = new ImageView(context);
        // The image and the label share this one LayoutParams object, so both get the control's
        // size and any change to it affects both.
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Added before the label, so the FrameLayout draws the label on top of it.
        addView(image);

        // 间隔（边框宽度）
        int strokeWidth = (int)(style.spacing * layoutParams.height);
        // Both sizes are fractions of the control height: spacing 0.05 and lineSpacing 0.5 on a
        // 40px control give a 2px stroke and a 20px radius.
        int roundRadius = (int)(style.lineSpacing * layoutParams.height);

        // 背景颜色
        if (!TextUtils.isEmpty(style.fontName)) {
            // fontName carries the background colour string here, and style.backgroundColor goes
            // into the argument slot that ViewGroupTextField fills with its border colour.
            ColorDrawable drawable = new ColorDrawable(Color.parseColor(style.fontName));
            // 状态背景
            StateListDrawable d = DrawableStates.createStateDrawable(context, drawable, null,
                    roundRadius,
                    style.backgroundColor,
                    strokeWidth);
            image.setBackgroundDrawable(d);
        }

        // 背景图片
        if (!TextUtils.isEmpty(style.fontUrl)) {
            // Transparent placeholders for loading, an empty URI and failure keep the colour
            // background set above visible in each case.
            ColorDrawable transparentDrawable = new ColorDrawable(Color.parseColor("#00000000"));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(transparentDrawable)
                    .showImageForEmptyUri(transparentDrawable)
                    .showImageOnFail(transparentDrawable)
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                    .build();
            // fontUrl carries the image address, and the listener receives the same radius and
            // stroke as the colour background.
            ImageLoader.getInstance().displayImage(style.fontUrl, image, options, new StreamTextImageListener(this, roundRadius, strokeWidth));
        }

        // 文本
        label = new TextView(context);
        label.setLayoutParams(layoutParams);
        label.setGravity(ViewStyleParser.toGravity(style.align, style.gravity));
        // 默认文本
        if (!TextUtils.isEmpty(style.text)) {
            currentValue = style.text;
            // currentValue is set first, so the null stream only refreshes the label with the
            // default text and skips reporting.
            this.applyStream(null);
        }
        label.setTextSize(parseTextSize("" + style.fontSize));
        // 字体颜色
        if (!TextUtils.isEmpty(style.textColor)) {
            label.setTextColor(Color.parseColor(style.textColor));
        }
        addView(label);
    }

}
