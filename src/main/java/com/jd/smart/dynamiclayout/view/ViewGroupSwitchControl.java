/*
 * Renders an on/off switch as a CheckBox whose background image shows the state. A stream value of
 * exactly "1" turns it on; any other value, including null or empty, turns it off. The raw value
 * is kept in currentValue and reported. The on and off texts come from the "on" and "off" objects
 * in the control's JSON config, and clicks go to SwitchClickListener.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.model.dev.Stream;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开关的控制配置
 */
public class ViewGroupSwitchControl extends ViewGroupExtend {

    // 图像
    ImageView imageView = null;
    // 文本
    TextView textView = null;
    // 当前值
    String currentValue = "0";
    // 按钮
    CheckBox checkBox;
    // 控件配置
    JSONObject config;

    /**
     * 开及关标志
     */
    boolean checked;
    String onText, offText;

    /**
     * 构造控件
     *
     * @param context
     */
    public ViewGroupSwitchControl(Context context) {
        super(context);
    }

    /**
     * 接收消息事件
     *
     * @param stream 控件状态值
     */
    @Override
    public void applyStream(Stream stream) {
        // A null stream skips the state change but still reports currentValue, which is "0" until
        // a stream sets it.
        if (stream != null) {
            // 更新开关
            String v = stream.getCurrent_value();
            currentValue = v;
            // Only the exact string "1" counts as on, so "true" or "01" leave the switch off.
            if (!TextUtils.isEmpty(v) && v.equals("1")) {
                this.setChecked(true);
            } else {
                this.setChecked(false);
            }
        }

        // 上报当前值
        updateStreamValue(currentValue, true);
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
        // 设置控件的位置情况
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) Control.toFloat(control.getWidth());
        layoutParams.height = (int) Control.toFloat(control.getHeight());

        try {
            // 解析控件配置
            config = new JSONObject(control.textSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checkbox的初始化
        checkBox = new CheckBox(context);
        // Expects both "off" and "on" to be objects in the config; each one's pText is stored.
        JSONObject offProperties = config.optJSONObject("off");
        offText = offProperties.optString("pText");
        JSONObject onProperties = config.optJSONObject("on");
        onText = onProperties.optString("pText");

        // 设置自定义布局
        checkBox.setButtonDrawable(android.R.color.transparent);

        // 默认为关闭
        this.setChecked(false);

        // 选项填充整个按钮
        checkBox.setGravity(Gravity.CENTER);

        checkBox.setBackgroundResource(R.drawable.model_btn_switch_off);
        // 点击切换
        checkBox.setOnClickListener(new SwitchClickListener(this));

        // 布局处理
        checkBox.setLayoutParams(layoutParams);
        // 布局调整
        addView(checkBox);
    }

    /**
     * 设置开关
     *
     * @param checked
     */
    public void setChecked(boolean checked) {
        // The background drawable, the CheckBox state and the checked field are changed together
        // so they stay in step.
        checkBox.setBackgroundResource(checked ? R.drawable.model_btn_switch_on : R.drawable.model_btn_switch_off);
        checkBox.setChecked(checked);
        // Re-enables the box on every state change.
        checkBox.setEnabled(true);
        this.checked = checked;
    }

}
