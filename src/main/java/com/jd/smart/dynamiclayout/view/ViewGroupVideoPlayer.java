/*
 * Renders a horizontal progress bar whose range, starting value and colours come from JSON held in
 * the control model's textSize string. applyProperties loads that config, builds a two-layer
 * drawable for the bar and adds the inflated view at the model's size. applyStream passes each
 * stream's current value to setCurrentValue, which stores it in currentValue and hands it to
 * applyOrientation.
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

public class ViewGroupVideoPlayer extends ViewGroupExtend {

	String orientation;
	ProgressBar progressBar;
	ProgressConfig config;
	/**
	 * Holds "0" until a stream value arrives.
	 */
	String currentValue = "0";

	public ViewGroupVideoPlayer(Context context) {
		super(context);
	}

	private void applyOrientation(String value) {
		if ("horizontal".equals(orientation)) {

		} else {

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
	public void applyProperties(HashMap<String, Object> properties)
			throws JSONException {
		super.applyProperties(properties);

		// Must run first, since the range and colours below read config; invalid JSON throws
		// JSONException out of applyProperties.
		loadProgressConfig();

		JdLog.logAndPersist("GAO", "parseControl");

		View view = inflater.inflate(R.layout.model_layout_progressbar, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_horizontal);
		// The bar runs from 0 to max minus min, so curValue is offset by min. For
		// example, min 10, max 110 and cur 60 give a bar max of 100 and a progress of 50.
		progressBar.setMax(config.maxValue - config.minValue);
		progressBar.setProgress(config.curValue - config.minValue);

		ShapeDrawable backgrondDrawable = new ShapeDrawable();
		// Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
		backgrondDrawable.getPaint().setColor( Color.parseColor(config.backgroundColor));

		// A ClipDrawable draws a share of its child set by its level, which the ProgressBar sets
		// from progress over max, so the progress colour fills from the left.
		Drawable progressDrawable = new ClipDrawable(new ColorDrawable(
				Color.parseColor(config.progressColor)), Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		/*
		 * Now that we have our drawables, lets combine them into a LayerDrawable
		 */

		Drawable[] progressDrawables = { backgrondDrawable, progressDrawable };

		LayerDrawable progressLayerDrawable = new LayerDrawable(
				progressDrawables);

		/*
		 * Set the layer ids the ProgressBar looks up
		 */

		progressLayerDrawable.setId(0, android.R.id.background);
		// The ProgressBar finds its layers by these ids: android.R.id.background for the track and
		// android.R.id.progress for the clipped fill.
		progressLayerDrawable.setId(1, android.R.id.progress);

		/* Finally replace the default horizontal ProgressBar Drawable */
		progressBar.setProgressDrawable(progressLayerDrawable);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		// The model's width and height replace the FILL_PARENT values above.
		params.width = (int)Control.toFloat(controlModel.getWidth());
		params.height =(int)Control.toFloat(controlModel.getHeight());
		JdLog.logAndPersist("GAO", params.width+"=width");
		JdLog.logAndPersist("GAO", params.height+"=height");
		view.setLayoutParams(params);
		addView(view);

		JdLog.logInfo("GAO", "addView");

	}

	public void loadProgressConfig() throws JSONException {
		config = new ProgressConfig();
		JSONObject jsonObject = new JSONObject(controlModel.textSize);
		// optInt gives 0 for a missing key, so with neither pMaxValue nor pMinValue present the
		// bar max is 0.
		config.maxValue = jsonObject.optInt("pMaxValue");
		config.minValue = jsonObject.optInt("pMinValue");
		config.curValue = jsonObject.optInt("pCurValue");
		// The colours fall back to these defaults when their keys are absent; the background key
		// is spelled pBackgroundcolor.
		config.progressColor = jsonObject.optString("pProgressColor","#1689e3");
		config.backgroundColor = jsonObject.optString("pBackgroundcolor","#e7e7e7");
		JdLog.logDebug("GAO", config.curValue+"=cur");
		JdLog.logAndPersist("GAO", config.backgroundColor+"=bg");
	}

	/**
	 * Plain holder for the values read by loadProgressConfig.
	 */
	public class ProgressConfig {
		public int minValue;
		public int maxValue;
		public int curValue;
		public String progressColor;
		public String backgroundColor;
	}

	@Override
	public void setCurrentValue(String value) {
		super.setCurrentValue(value);
		currentValue = value;
		applyOrientation(currentValue);
	}

}
