/*
 * Builds a text input box styled from the control's JSON config: hint, border width and colour,
 * corner radius, background colour and text colour. When isEncrypt is "true", stream values go
 * through CryptUtil.decrypt before display, and the text read by getCurrentValue goes through
 * CryptUtil.encrypt. Reading the current value empties the box, so each entry is handed over once.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.dynamiclayout.util.CryptUtil;
import com.jd.smart.dynamiclayout.util.DrawableStates;
import com.jd.smart.model.dev.Stream;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本输入框
 */

public class ViewGroupTextField extends ViewGroupExtend {

    /**
     * 提示文字，边框宽度，边框颜色
     * 圆角边框角度，背景颜色，文字颜色
     */
    String hint;
    /**
     * A fraction of the control height, turned into pixels when the background is built.
     */
    double borderWidth;
    String borderColor;
    /**
     * A fraction of the control width, turned into pixels when the background is built.
     */
    double cornerRadius;
    String backgroundColor;
    String textColor;
    /**
     * 文本框文字加密标志
     */
    boolean encrypted;

    /**
     * 文本输入框
     */
    EditText editText;

    /**
     * 控件配置
     */
    JSONObject config;

    /**
     * 构造控件
     *
     * @param context
     */
    public ViewGroupTextField(Context context) {
        super(context);
    }

    /**
     * 显示数据
     *
     * @param stream 需要显示的数据流
     */
    @Override
    public void applyStream(Stream stream) {
        // A null stream leaves the box unchanged.
        if (stream != null) {
            String currentValue = stream.getCurrent_value();
            // Decrypts before setData, so the box shows the decrypted text while streams carry the
            // encrypted form.
            if (encrypted) currentValue = CryptUtil.decrypt(currentValue);
            this.setData(currentValue);
        }
    }

    /**
     * 初始化
     *
     * @param properties
     * @throws JSONException
     */
    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);

        // 编辑文本
        editText = new EditText(context);

        // 设置控件的位置情况
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) Control.toFloat(control.getWidth());
        layoutParams.height = (int) Control.toFloat(control.getHeight());

        try {
            // 解析控件配置
            config = new JSONObject(control.textSize);
            hint = config.optString("pHint", "");
            borderWidth = config.optDouble("labelborderwidth", 0);
            borderColor = config.optString("labelbordercolor", "#000000");
            cornerRadius = config.optDouble("cornerradius", 0);
            backgroundColor = config.optString("backgroundcolor", "#ffffff");
            // Without explicit settings the text colour defaults to black on a white background.
            textColor = config.optString("labeltextcolor", "#000000");
            // Only the exact string "true" turns encryption on.
            encrypted = config.optString("isEncrypt", "false").equals("true");
        } catch (Exception e) {
            com.jd.smart.log.JdLog.logThrowable(e);
            // If the config does not parse, none of the assignments above ran, so these defaults
            // give Color.parseColor below a value; the hint stays null and the width and radius
            // stay 0.
            if (borderColor == null) borderColor = "#000000";
            if (backgroundColor == null) backgroundColor = "#ffffff";
            if (textColor == null) textColor = "#000000";
        }

        // 设置样式
        editText.setHint(hint);
        editText.setGravity(Gravity.TOP);
        editText.setTextColor(Color.parseColor(textColor));
        ColorDrawable backgroundDrawable = new ColorDrawable(Color.parseColor(backgroundColor));
        // The radius scales with the width and the stroke with the height: cornerRadius 0.1 on a
        // 200px-wide box gives 20, and borderWidth 0.02 on a 50px-high box gives 1.
        Drawable backgroundStateDrawable = DrawableStates.createStateDrawable(context, backgroundDrawable, null,
                (float)(cornerRadius * layoutParams.width),
                borderColor,
                (int) (borderWidth * layoutParams.height));
        editText.setBackgroundDrawable(backgroundStateDrawable);
        // 添加显示输入窗口
        addView(editText, layoutParams);
    }

    /**
     * 追加输入字符
     *
     * @param append
     */
    public void appendText(String append) {
        // Adds to the end of the text already typed, unlike setData, which replaces it.
        editText.append(append);
    }

    /**
     * 获取当前值
     *
     * @return
     */
    @Override
    public String getCurrentValue() {
        String currentValue;
        if (encrypted) {
            // Encrypts the full text before it is cleared below.
            currentValue = CryptUtil.encrypt(this.getData());
        } else {
            currentValue = this.getData();
        }
        // 取值后清空
        editText.setText("");
        // The box was cleared on the line above, so a second call returns "" until new text is
        // entered; a null or empty result becomes "".
        return TextUtils.isEmpty(currentValue)?"":currentValue;
    }

    /**
     * 获取输入编辑框的数据
     *
     * @return
     */
    public String getData() {
        return editText.getText().toString();
    }

    /**
     * 设置到控件中
     *
     * @param s Data to set
     */
    public void setData(String s) {
        // Replaces the whole text; applyStream calls it after any decryption.
        editText.setText(s);
    }

}
