/*
 * Number stepper made of a minus button, a text field and a plus button inflated from a layout.
 * The value is a float kept between pMinValue and pMaxValue and changed by pStepValue, all read
 * from control.textSize. applyProperties sizes the buttons and starts the value at the minimum.
 * applyStream replaces the value with the device's and redraws it. A button click whose step stays
 * in range changes the value, redraws it and sends the formatted result.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jd.smart.R;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.dynamiclayout.util.DebugConfig;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.utils.NumberUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupPickValue extends ViewGroupExtend {
    View reduceButton;
    View addButton;
    EditText editView;
    float currentValue = 0;
    /**
     * The three limits are read with optDouble, so a missing key gives NaN; NaN makes the range
     * checks in onClick false, so the buttons then do nothing.
     */
    float stepValue;
    float minValue;
    float maxValue;
    JSONObject parameters;

    public ViewGroupPickValue(Context context) {
        super(context);
    }

    @Override
    public void applyStream(final Stream stream) {
        // Takes the stream's value, then shows the held value; onClick calls this with null to
        // show the value it has just stepped to.
        if (stream != null) {
            currentValue = NumberUtils.parse(stream.getCurrent_value());
        }
        editView.setText(NumberUtils.formatNumber(currentValue));
    }

    @Override
    public void applyProperties(final HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) Control.toFloat(control.getWidth());
        layoutParams.height = (int) Control.toFloat(control.getHeight());
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        try {
            parameters = new JSONObject(control.textSize);
            maxValue = (float) parameters.optDouble("pMaxValue");
            minValue = (float) parameters.optDouble("pMinValue");
            stepValue = (float) parameters.optDouble("pStepValue");
        } catch (Exception e) {
            e.printStackTrace();
        }

        View content = inflater.inflate(R.layout.model_layout_pickvalue, null);

        Drawable addDrawable = getResources().getDrawable(R.drawable.model_btn_add);
        // Button width follows the add icon's shape at the control's height: an icon 40 wide and
        // 60 high gives aspect 1.5, so a height of 90 yields buttons 60 px wide; both buttons
        // share these params.
        float aspect = addDrawable.getIntrinsicHeight() * 1.0f / addDrawable.getIntrinsicWidth();
        int buttonWidth = (int) (layoutParams.height / aspect);

        reduceButton = content.findViewById(R.id.btn_reduce);
        addButton = content.findViewById(R.id.btn_add);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
        reduceButton.setLayoutParams(buttonParams);
        addButton.setLayoutParams(buttonParams);

        // Both buttons route to this group's onClick, which tells them apart by view id.
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);

        editView = (EditText) content.findViewById(R.id.edit_view);

        // The value starts at the minimum until the stream's value arrives.
        currentValue = minValue;
        editView.setText(NumberUtils.formatNumber(currentValue));

        // When debugging is enabled the step is forced to 1, overriding pStepValue.
        if (DebugConfig.debugEnabled) {
            stepValue = 1;
        }

        if (!TextUtils.isEmpty(control.getStreamId())) {
        }

        addView(content, layoutParams);
    }

    /**
     * Formats the float through NumberUtils; this string is what onClick sends.
     */
    @Override
    public String getCurrentValue() {
        return NumberUtils.formatNumber(currentValue);
    }

    /**
     * A step is taken only if the result stays inside the range; with min 16, max 30 and step 1,
     * further presses of add at 30 are ignored, and so are presses of reduce at 16.
     */
    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_reduce:
                if (currentValue - stepValue >= minValue) {
                    currentValue -= stepValue;
                    applyStream(null);
                    sendValue(getCurrentValue(), false);
                }
                break;
            case R.id.btn_add:
                if (currentValue + stepValue <= maxValue) {
                    currentValue += stepValue;
                    applyStream(null);
                    sendValue(getCurrentValue(), false);
                }
                break;
        }
    }
}
