/*
 * Seek bar with labels for the current, minimum and maximum values, configured from
 * control.textSize. SeekBar works in ints, so every number is stored multiplied by scale (1000): a
 * range of 0.5 to 2.5 becomes 500 to 2500, and the bar's progress runs from 0 to 2000. parseConfig
 * must run before the views are built. applyProperties then sets the start position through
 * applyStream with the configured start value, and live stream values take the same path. Drag
 * changes are handled by Seekbar1ChangeListener.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.utils.NumberUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupSeekbar extends ViewGroupExtend {
    SeekBar seekBar;
    TextView currentView;
    TextView minView;
    TextView maxView;
    SeekbarConfig config;

    /**
     * Scaled current value as float text, e.g. "1500.0" for 1.5; getCurrentValue divides it back.
     */
    String currentValueText="0";
    // values are kept multiplied by this factor so the seek bar can work with ints
    int scale=1000;

    public ViewGroupSeekbar(Context context) {
        super(context);
    }

    /**
     * Maps a scaled value to the index of the nearest step, where steps are the multiples of
     * stepValue starting at 0. With step 500 and range 0 to 2000 there are 4 steps; 700 lies
     * between 500 and 1000 with midpoint 750, so it gives 1, while 800 gives 2.
     */
    public int stepIndex(int value) {
        int steps = (int) (1.0f * (config.maxValue - config.minValue) / config.stepValue);
        for (int i = 0; i < steps; i++) {
            int v0 = config.stepValue * i;
            int v1 = config.stepValue * (i + 1);
            if (value == v0) {
                return i;
            } else if (value == v1) {
                return i + 1;
            } else if (value > v0 && value < v1) {
                int mid = (v0 + v1) / 2;
                // Values between two steps round to the nearer one, and an exact midpoint rounds
                // down; values past the last step (a max off the steps) give the last step.
                return value > mid ? (i + 1) : i;
            }
        }
        return steps;
    }

    /**
     * Undoes the scale: 1500 becomes 1.5 and prints as "1.5", while 2000 prints as "2".
     */
    public String formatScaled(float f) {
        return formatNumber(1.0f * f / scale);
    }

    @Override
    public void applyStream(Stream stream) {
        if (stream != null) {
            // The stream value is parsed, scaled and kept as text, and the bar's progress is that
            // minus the scaled minimum; with min 0.5, a value of 1.5 gives "1500.0" and progress
            // 1000. The current label shows the unscaled stream text between curText and the unit.
            currentValueText = "" +NumberUtils.parse(stream.getCurrent_value())*scale;
            if (!TextUtils.isEmpty(currentValueText)) {
                int progress = (int) NumberUtils.parse(currentValueText);
                seekBar.setProgress(progress - config.minValue);
                currentView.setText(config.curText + stream.getCurrent_value() + config.unit);
            }
        }
    }

    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);

        parseConfig();

        View view = inflater.inflate(R.layout.model_layout_seekbar, null);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);

        currentView = (TextView) view.findViewById(R.id.current_v);

        // Without pCurText the current-value label is hidden, but INVISIBLE keeps its space in the
        // layout.
        if (config.curText == null) {
            currentView.setVisibility(View.INVISIBLE);
        }

        minView = (TextView) view.findViewById(R.id.minv);

        // Without pMinText the label shows the unscaled minimum plus the unit, so a scaled 500
        // shows as "0.5"; the max label below works the same way.
        if (config.minText == null) {
            minView.setText(formatScaled(config.minValue) + config.unit);
        } else {
            minView.setText(config.minText);
        }

        maxView = (TextView) view.findViewById(R.id.maxv);

        if (config.maxText == null) {
            maxView.setText(formatScaled(config.maxValue) + config.unit);
        } else {
            maxView.setText(config.maxText);
        }

        // A malformed colour string makes Color.parseColor throw out of applyProperties.
        int textColor = Color.parseColor(config.textColor);
        minView.setTextColor(textColor);
        maxView.setTextColor(textColor);
        currentView.setTextColor(textColor);

        // Same two-layer drawable as a progress bar: a solid background, then the progress colour
        // clipped from the left and tagged with the background and progress ids.
        Drawable[] backgroundDrawables = new Drawable[2];
        ShapeDrawable bgDrawable = new ShapeDrawable();
        bgDrawable.getPaint().setColor(Color.parseColor(config.backgroundColor));
        backgroundDrawables[0] = bgDrawable;
        ClipDrawable clipDrawable = new ClipDrawable(
                new ColorDrawable(Color.parseColor(config.progressColor)),
                Gravity.LEFT, ClipDrawable.HORIZONTAL
        );
        backgroundDrawables[0] = bgDrawable;
        backgroundDrawables[1] = clipDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(backgroundDrawables);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        seekBar.setProgressDrawable(layerDrawable);
        // Max is the width of the scaled range, so progress 0 stands for minValue.
        seekBar.setMax(config.maxValue - config.minValue);

        // A synthetic stream carrying the unscaled start value runs through applyStream, so the
        // start position and label use the same code as live updates; "1500.0" becomes "1.5",
        // which applyStream scales back to 1500. This needs parseConfig and the views above to be
        // done first.
        Stream stream = new Stream();
        stream.setCurrent_value(formatScaled((int) NumberUtils.parse(this.currentValueText)));

        applyStream(stream);

        seekBar.setOnSeekBarChangeListener(new Seekbar1ChangeListener(this));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        addView(view, layoutParams);
    }

    /**
     * Whole numbers print without a fraction: 2.0 gives "2" and 2.5 gives "2.5".
     */
    public String formatNumber(float f) {
        int n = (int) f;
        return f == n ? ("" + n) : ("" + f);
    }

    /**
     * pMaxValue and pMinValue are required (getDouble throws if either is absent); pStepValue
     * defaults to 1 and pCurValue to pMinValue. All values are scaled by 1000 and truncated to
     * int, so digits past the third decimal are lost.
     */
    public void parseConfig() throws JSONException {

        config = new SeekbarConfig();

        JSONObject jsonObject = new JSONObject(control.textSize);

        config.maxValue = (int) (jsonObject.getDouble("pMaxValue")*scale);
        config.minValue = (int) (jsonObject.getDouble("pMinValue")*scale);
        config.stepValue = (int) (jsonObject.optDouble("pStepValue", 1)*scale);
        config.unit = jsonObject.optString("pUnitValue", "");

        // The start value goes through a double, a string and NumberUtils.parse before scaling,
        // e.g. 1.5 gives "1.5", then 1500.0, then "1500.0".
        String v = "" + jsonObject.optDouble("pCurValue", jsonObject.getDouble("pMinValue"));
        config.curValueText = "" + NumberUtils.parse(v)*scale ;

        currentValueText = "" + config.curValueText;

        config.textColor = jsonObject.optString("pTextColor", "#ffffff");
        config.progressColor = jsonObject.optString("pProgressColor", "#1689e3");
        config.backgroundColor = jsonObject.optString("pBackgroundcolor", "#e7e7e7");
        // optString with a null fallback returns null when the key is missing, which is what the
        // label checks in applyProperties test for.
        config.curText = jsonObject.optString("pCurText", null);
        config.minText = jsonObject.optString("pMinText", null);
        config.maxText = jsonObject.optString("pMaxText", null);
    }

    /**
     * Returns the unscaled current value, or null if currentValueText can't be parsed; the
     * exception is swallowed.
     */
    @Override
    public String getCurrentValue() {
        String value = null;
        try {
            value = formatScaled(NumberUtils.parse(currentValueText));
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * maxValue, minValue and stepValue hold scaled ints, and curValueText holds the scaled value
     * as text.
     */
    public class SeekbarConfig {
        public int maxValue;
        public int minValue;
        public String curValueText;
        public int stepValue;
        public String textColor;
        public String progressColor;
        public String backgroundColor;
        public String curText;
        public String minText;
        public String maxText;
        public String unit;
    }

}
