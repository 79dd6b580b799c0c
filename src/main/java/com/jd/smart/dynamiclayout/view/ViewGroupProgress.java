/*
 * Moves this whole view sideways to mark a value between pMinValue and pMaxValue when pType is
 * "horizontal"; other types leave the position alone. applyProperties reads the range and the
 * track size from control.textSize, records the view's starting margins and places the view at the
 * minimum. Later values from streams or setCurrentValue shift the left margin from that recorded
 * start. The view's layout params must already be FrameLayout params when applyProperties runs.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.ScreenUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupProgress extends ViewGroupExtend {

    double maxValue;
    double minValue;
    String type;
    double size;

    String currentValue = "0";
    JSONObject config;
    /**
     * Captured once in applyProperties; each placement starts again from leftMargin, so successive
     * moves do not add up.
     */
    int topMargin, leftMargin;

    public ViewGroupProgress(Context context) {
        super(context);
    }

    private void applyValue(String value) {
        if ("horizontal".equals(type)) {
            float valueNumber = NumberUtils.parse(value);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

            int left = leftMargin;
            // The offset is the value's fraction of the range times the free track width, which is
            // pSize of the screen width minus this view's width. With min 0, max 100, value 25,
            // size 0.5, a 1080 px screen and width 40: 0.25 × (540 − 40) = 125 px.
            left += (int) (1.0 * (valueNumber - minValue) / (maxValue - minValue) * (size * ScreenUtils.getScreenWidth() - params.width));

            params.leftMargin = left;

            requestLayout();
        }
    }

    @Override
    public void applyStream(Stream stream) {
        super.applyStream(stream);
        if (stream != null) {
            setCurrentValue(stream.getCurrent_value());
        }
    }

    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.width = (int) Control.toFloat(control.getWidth());
        layoutParams.height = (int) Control.toFloat(control.getHeight());

        try {
            config = new JSONObject(control.textSize);
            maxValue = config.optDouble("pMaxValue");
            minValue = config.optDouble("pMinValue");
            type = config.optString("pType");
            size = config.optDouble("pSize");
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }

        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) getLayoutParams();
        topMargin = layoutParams1.topMargin;
        leftMargin = layoutParams1.leftMargin;

        // Places the view at the start of its track before any stream value arrives.
        applyValue("" + minValue);
    }

    @Override
    public void setCurrentValue(String value) {
        super.setCurrentValue(value);
        currentValue = value;
        applyValue(currentValue);
    }
}
