/*
 * Shows an image that changes in response to touch gestures, and submits the value tied to each
 * gesture. The Extend views are built first, then a centered ImageView is added, and the items
 * array is read from the JSON config. Touch events go to a GestureDetector, whose listener turns
 * swipes and taps into the names "swipeleft", "swiperight", "swipeup", "swipedown", "tap1" and
 * "tap2". trigger looks up the entry whose pGesture matches, stores its pCurValue, shows its
 * pImage and, when a stream id is set, sends the value.
 */
package com.jd.smart.dynamiclayout.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手势控件，按手势切换图片并提交对应的值
 * 
 */
@SuppressLint("ViewConstructor")
public class ViewGroupGesture extends ViewGroupExtend implements
		View.OnTouchListener {
	ImageView imageView;
	GestureDetector detector;
	JSONArray items;
	JSONObject config;
	String currentValue;
	/**
	 * Must be declared before displayOptions, because field initializers run in order and the
	 * builder reads placeholder.
	 */
	Drawable placeholder = new ColorDrawable(Color.parseColor("#00000000"));
	final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(placeholder)
			.showImageForEmptyUri(placeholder)
			.showImageOnFail(placeholder)
			.resetViewBeforeLoading(false)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
			.build();

	public ViewGroupGesture(Context context) {
		super(context);
	}

	@Override
	public void applyStream(Stream stream) {

	}

	@Override
	public void applyProperties(HashMap<String, Object> attrs)
			throws JSONException {
		super.applyProperties(attrs);
		// The detector must exist before any touch arrives, since onTouch passes every event to
		// it.
		detector = new GestureDetector(context, new GestureListener());
		setOnTouchListener(this);
		setFocusable(true);
		setClickable(true);
		setLongClickable(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		imageView = new ImageView(context);
		// If the config fails to parse, items stays null; findItem and preloadImages then do
		// nothing, so gestures have no effect.
		try {
			config = new JSONObject(controlModel.textSize);
			items = config.optJSONArray("items");
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
		addView(imageView, params);
		// Runs after items is read; loading each pImage with no listener fills the loader's cache
		// before the first gesture.
		preloadImages();
	}

	/**
	 * Returns the first entry whose pGesture equals the name, or null when nothing matches or
	 * items is null.
	 */
	public JSONObject findItem(String gesture) {
		if (this.items != null) {
			for (int i = 0; i < this.items.length(); i++) {
				JSONObject option = this.items.optJSONObject(i);
				if (gesture.equals(option.optString("pGesture"))) {
					return option;
				}
			}
		}
		return null;
	}

	public void preloadImages() {
		if (this.items != null) {
			for (int i = 0; i < this.items.length(); i++) {
				JSONObject option = this.items.optJSONObject(i);
				ImageLoader.getInstance()
						.loadImage(option.optString("pImage"), null);
			}
		}
	}

	public void trigger(String name) {
		JSONObject option = findItem(name);
		if (option != null) {
			currentValue = option.optString("pCurValue");
			showImage(option.optString("pImage"));
			// applyStream is empty in this class, so when no stream id is set the gesture only
			// changes the image and currentValue.
			if (TextUtils.isEmpty(this.controlModel.getStreamId())) {
				Stream stream = new Stream();
				stream.setCurrent_value(currentValue);
				applyStream(stream);
			} else {
				// Nothing is sent when the entry has no pCurValue or the streamId field is empty.
				if (TextUtils.isEmpty(currentValue)
						|| TextUtils.isEmpty(controlModel.streamId)) {
					return;
				}

				// 刷新当前条目值
				Stream stream = new Stream();
				stream.setCurrent_value(currentValue);
				applyStream(stream);

				sendValue(device.getFeed_id(),
						this.controlModel.streamId, currentValue);

			}
		}
	}
	
	/**
	 * The new image fades from opaque to transparent over one second, and fillAfter keeps it
	 * transparent once the animation ends.
	 */
	public void showImage(String imgUrl) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		ImageLoader.getInstance()
				.displayImage(imgUrl, imageView, displayOptions);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setFillAfter(true);
		imageView.startAnimation(alphaAnimation);
	}

	@Override
	public String getCurrentValue() {
		return currentValue;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a gesture is in progress the parent is told not to intercept, so a scrolling
		// container cannot take the swipe; ACTION_UP releases it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return detector.onTouchEvent(event);
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
			// A swipe needs more than 100 px of travel along its dominant axis and more than 200
			// px/s along that axis: moving from (300,100) to (150,120) at -800 px/s gives dx 150 >
			// 100 and 150 > 20, so it counts as swipeleft.
			if (event1.getX() - event2.getX() > 100
					&& Math.abs(event1.getX() - event2.getX()) > Math.abs(event1
							.getY() - event2.getY())
					&& Math.abs(velocityX) > 200) {
				trigger("swipeleft");
			} else if (event2.getX() - event1.getX() > 100
					&& Math.abs(event1.getX() - event2.getX()) > Math.abs(event1
							.getY() - event2.getY())
					&& Math.abs(velocityX) > 200) {
				trigger("swiperight");
			} else if (event2.getY() - event1.getY() > 100
					&& Math.abs(event1.getX() - event2.getX()) < Math.abs(event1
							.getY() - event2.getY())
					&& Math.abs(velocityY) > 200) {
				trigger("swipedown");
			} else if (event1.getY() - event2.getY() > 100
					&& Math.abs(event1.getX() - event2.getX()) < Math.abs(event1
							.getY() - event2.getY())
					&& Math.abs(velocityY) > 200) {
				trigger("swipeup");
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent event) {
		}

		/**
		 * Returning true consumes scroll events, so the detector keeps the gesture until a fling.
		 */
		@Override
		public boolean onScroll(MotionEvent event1, MotionEvent event2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			trigger("tap2");
			return super.onDoubleTap(event);
		}

		/**
		 * This fires only once a second tap has been ruled out, so one gesture produces either
		 * tap1 or tap2, never both.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			trigger("tap1");
			return false;
		}
	}
}
