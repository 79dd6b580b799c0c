package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.view.View;

import com.jd.smart.model.dev.Stream;

import org.json.JSONException;

import java.util.HashMap;

/**
 * 隐藏控件：不显示，只保存一个数据流的当前值，提交按钮发送时带上它。
 */
public class ViewGroupCCHidden extends ViewGroupBase {
    String currentValue;

    public ViewGroupCCHidden(Context context) {
        super(context);
    }

    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);
        setVisibility(View.GONE);
        // 模板里的value为默认值
        if (control.getValue() != null) {
            setCurrentValue(control.getValue());
        }
    }

    @Override
    public void applyStream(Stream stream) {
        if (stream != null) {
            setCurrentValue(stream.getCurrent_value());
        }
    }

    @Override
    public void setCurrentValue(String value) {
        currentValue = value;
        updateStreamValue(value, true);
    }

    @Override
    public String getCurrentValue() {
        return currentValue;
    }
}
