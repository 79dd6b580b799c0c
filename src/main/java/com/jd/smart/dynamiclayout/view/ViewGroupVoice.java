/*
 * Provides a voice input control made of an image the user touches, a speech recognizer and a
 * full-screen popup with a row of animated level bars. applyProperties reads the image URLs and a
 * target text field id from the JSON in textSize, shows the background image, attaches a touch
 * listener and creates the recognizer. showPopup builds the popup and its level bars on first use
 * and shows the same popup again later; showControl, animateLevels and hideControl then drive the
 * bar row. showControl and animateLevels read controlLayout and levelBars, which only showPopup
 * assigns, so showPopup must run first.
 */
package com.jd.smart.dynamiclayout.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.jd.smart.R;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * voice control
 * 
 */
public class ViewGroupVoice extends ViewGroupExtend {

	/**
	 * Created once by showPopup and reused on later calls.
	 */
	PopupWindow popupWindow;
	ImageView backgroundView;

	JSONObject config;
	String highlightImage;
	String backgroundImage;

	/**
	 * Looked up by pTargetId in applyProperties; stays null if the lookup or the parse fails.
	 */
	ViewGroupTextField targetField;
	String targetId;
	StringBuilder resultBuilder = new StringBuilder();
	SpeechRecognizer recognizer;
	/**
	 * Filled by showPopup with one ImageView per bar, each showing a ClipDrawable whose level sets
	 * how much of the bar is drawn.
	 */
	ArrayList<ImageView> levelBars;

	long elapsedTime = 0;
	Drawable transparentDrawable = new ColorDrawable(
			Color.parseColor("#00000000"));
	final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(transparentDrawable).showImageForEmptyUri(transparentDrawable)
			.showImageOnFail(transparentDrawable).resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();

	LinearLayout controlLayout;

	RecognizerListener recognizerListener = new VoiceRecognizerListener(this);

	private InitListener initListener = new VoiceInitListener(this);

	public ViewGroupVoice(Context context) {
		super(context);
	}

	// show the level bars and reset their levels
	final void showControl() {
		// Levels are reset to 0 so each showing starts with empty bars.
		controlLayout.setVisibility(View.VISIBLE);
		for (ImageView bar : levelBars) {
			ClipDrawable drawable = (ClipDrawable) bar.getDrawable();
			drawable.setLevel(0);
		}
	}

	// hide control
	final void hideControl() {
		if (controlLayout != null)
			controlLayout.setVisibility(View.GONE);
	}

	// animate the level bar
	void animateLevels(int level) {
		for (ImageView bar : levelBars) {
			ClipDrawable drawable = (ClipDrawable) bar.getDrawable();
			int curLevel = drawable.getLevel();
			int animLevel;
			// Each bar moves by a random step of 0 to 99 times level, up or down with equal odds;
			// for level 3 the step lies between -297 and 297 and is added to the bar's current
			// level.
			if (new Random().nextBoolean()) {
				animLevel = new Random().nextInt(100) * level;
			} else {
				animLevel = -level * new Random().nextInt(100);
			}
			drawable.setLevel(curLevel + animLevel);
		}
	}

	@Override
	public void applyStream(Stream stream) {
	}

	@Override
	public void applyProperties(HashMap<String, Object> properties)
			throws JSONException {
		super.applyProperties(properties);

		backgroundView = new ImageView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.width = (int) Control
				.toFloat(controlModel.getWidth());
		params.height = (int) Control
				.toFloat(controlModel.getHeight());

		// read the config
		try {
			// Any failure here, such as bad JSON or a target that is not a ViewGroupTextField, is
			// logged, and fields set before the failure keep their values.
			config = new JSONObject(controlModel.textSize);
			highlightImage = config.optString("pHighLightImage", "");
			backgroundImage = config.optString("backgroundimage", "");
			targetId = config.optString("pTargetId", "");
			targetField = (ViewGroupTextField) findControlById(targetId);
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}

		// When backgroundImage is empty, the transparent drawable set for empty URIs is shown.
		ImageLoader.getInstance().displayImage(backgroundImage, backgroundView, displayOptions);
		// Starts loading the highlight image with no target view, before it is needed.
		ImageLoader.getInstance().loadImage(highlightImage, null);

		backgroundView.setClickable(true);
		backgroundView.setOnTouchListener(new VoiceTouchListener(this));

		// The recognizer is created before the view is added; initListener receives its init
		// result.
		createRecognizer();
		addView(backgroundView, params);
	}

	// initialize the recognizer
	private void createRecognizer() {
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
	}

	/**
	 * Show the voice control popup with the level bars
	 */
	public void showPopup() {
		// The context must be an Activity; the popup is anchored to the first child of its content
		// view.
		ViewGroup decorView = (ViewGroup) ((Activity) context)
				.findViewById(android.R.id.content);
		decorView = (ViewGroup) decorView.getChildAt(0);

		if (popupWindow == null) {
			levelBars = new ArrayList<ImageView>();
			View view = View.inflate(context, R.layout.layout_voice_control,
					null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			//disable dismiss on outside touch
			popupWindow.setOutsideTouchable(false);
			// Focusable, so the popup receives key events such as back while it is shown.
			popupWindow.setFocusable(true);
			popupWindow.showAtLocation(decorView, Gravity.TOP | Gravity.LEFT, 0, 0);
			controlLayout = (LinearLayout) view.findViewById(R.id.voice_layout);

			final float w = ScreenUtils.getScreenWidth();
			int count;

			//Decode the size of level bar
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Reads only the bar image's size; no bitmap is allocated.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.bg_volume,
					option);
			// The bars fill the screen width, each taking the image width plus a 5 dp gap; for a
			// 1080 px screen, a 40 px image and a 15 px gap, 1080 / 55 gives 19 bars.
			count = (int) (w / (option.outWidth + ScreenUtils.dpToPx(context, 5)));
			// This one LayoutParams instance is shared by every bar.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					option.outWidth, option.outHeight);
			params.leftMargin = ScreenUtils.dpToPx(context, 5);
			//Dynamically create Level bars
			for (int i = 0; i < count; ++i) {
				ImageView iv = new ImageView(context);
				iv.setImageResource(R.drawable.clip_drawable);
				iv.setLayoutParams(params);
				levelBars.add(iv);
				controlLayout.addView(iv);

			}

		} else {
			// Later calls show the existing popup again; levelBars is not rebuilt.
			popupWindow.showAtLocation(decorView, Gravity.TOP | Gravity.LEFT, 0, 0);
		}

	}

	@Override
	public String getCurrentValue() {
		// This control reports no value and returns null.
		return null;
	}
}
