/*
 * Horizontal progress bar inflated from a layout, with its range, start value and two colours read
 * from control.textSize by parseConfig. applyProperties calls parseConfig before building the bar,
 * since everything it sets comes from that config. The bar is shifted so that pMinValue maps to
 * zero: its max becomes pMaxValue − pMinValue and its progress pCurValue − pMinValue. Stream
 * values are stored in currentValue through setCurrentValue.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jd.smart.R;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupProgressBar extends ViewGroupExtend {

    ProgressConfig config;

    String currentValue = "0";
    ProgressBar progressBar;
    String orientation;

    public ViewGroupProgressBar(Context context) {
        super(context);
    }

    private void applyValue(String value) {
        if ("horizontal".equals(orientation)) {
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

        parseConfig();
        JdLog.logAndPersist("KIRO","parseControl");
        View view = inflater.inflate(R.layout.model_layout_progressbar,null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_horizontal);
        // With min 20, max 80 and cur 50, the bar gets max 60 and progress 30, which is half full.
        progressBar.setMax(config.maxValue-config.minValue);
        progressBar.setProgress(config.curValue-config.minValue);
        // Layer 0 is a solid background shape and layer 1 the progress colour clipped from the
        // left; the two ids tell ProgressBar which layer is the background and which one to clip
        // by the progress level.
        Drawable[] backgroudDrawable = new Drawable[2];
        ShapeDrawable bgDrawable = new ShapeDrawable();
        bgDrawable.getPaint().setColor(Color.parseColor(config.backgroundColor));
        backgroudDrawable[0] = bgDrawable;
        ColorDrawable progressColor = new ColorDrawable(Color.parseColor(config.progressColor));
        ClipDrawable clipDrawable = new ClipDrawable(progressColor, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        backgroudDrawable[1] = clipDrawable;
        LayerDrawable layerDrawable = new LayerDrawable(backgroudDrawable);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        progressBar.setProgressDrawable(layerDrawable);

        // The MATCH_PARENT sizes are replaced by the control's pixel size, and the view is centred
        // vertically.
        FrameLayout.LayoutParams layoutParamsProgress = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        layoutParamsProgress.gravity = Gravity.CENTER_VERTICAL;
        layoutParamsProgress.width = (int) Control.toFloat(control.getWidth());
        layoutParamsProgress.height = (int) Control.toFloat(control.getHeight());
        JdLog.logAndPersist("KIRO",layoutParamsProgress.width+"=width");
        JdLog.logAndPersist("KIRO",layoutParamsProgress.height+"=height");
        view.setLayoutParams(layoutParamsProgress);
        addView(view);
        JdLog.logInfo("KIRO","addView");
    }

    /**
     * Throws JSONException if textSize is not a JSON object. Missing range keys read as 0 through
     * optInt, fractional values are truncated, and both colours fall back to fixed hex values.
     */
    public void parseConfig() throws JSONException {
        config = new ProgressConfig();
        JSONObject jsonObject = new JSONObject(control.textSize);
        config.maxValue = jsonObject.optInt("pMaxValue");
        config.minValue = jsonObject.optInt("pMinValue");
        config.curValue = jsonObject.optInt("pCurValue");
        config.progressColor = jsonObject.optString("pProgressColor","#1689e3");
        config.backgroundColor = jsonObject.optString("pBackgroundcolor","#e7e7e7");
        JdLog.logDebug("KIRO",config.curValue+"=cur");
        JdLog.logAndPersist("KIRO",config.backgroundColor+"=bg");
    }

    @Override
    public void setCurrentValue(String value) {
        super.setCurrentValue(value);
        currentValue = value;
        applyValue(currentValue);
    }

    /**
     * Integer range and start value, plus colour strings for Color.parseColor.
     */
    public class ProgressConfig {
        public int minValue;
        public int maxValue;
        public int curValue;
        public String progressColor;
        public String backgroundColor;
    }
}
