package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.jd.smart.model.dev.Stream;

import org.json.JSONException;

import java.util.HashMap;

/**
 * 提交按钮：把面板上改过的值（各控件 sendValue(value, false) 留下的）一起发给设备。
 */
public class ViewGroupCommitBtn extends ViewGroupBase implements View.OnClickListener {
    Button button;

    public ViewGroupCommitBtn(Context context) {
        super(context);
    }

    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);
        button = new Button(context);
        String text = !TextUtils.isEmpty(control.getLabel()) ? control.getLabel() : control.text;
        button.setText(TextUtils.isEmpty(text) ? "确定" : text);
        button.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(control.textColor)) {
            button.setTextColor(Color.parseColor(control.textColor));
        }
        if (!TextUtils.isEmpty(control.bgColor)) {
            button.setBackgroundColor(Color.parseColor(control.bgColor));
        }
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void applyStream(Stream stream) {
    }

    @Override
    public void onClick(View v) {
        if (manager != null) {
            manager.commit(this);
        }
    }
}
