/*
 * Builds a generic control from the fields of controlModel: an optional rounded background, an
 * optional image and an optional text label, each sized to the control's width and height.
 * Subclasses call applyProperties first and then add their own views on top of these. A click
 * listener is attached only when the model has streams.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.model.dev.Stream;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.utils.NumberUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;

public class ViewGroupExtend extends ViewGroupBase {

	public ViewGroupExtend(Context context) {
		super(context);
	}

	public ViewGroupExtend(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ViewGroupExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here, so a subclass that calls super.applyStream gets no behavior from this class.
	 */
	@Override
	public void applyStream(Stream stream) {
	}

	@Override
	public void applyProperties(HashMap<String, Object> attrs)
			throws JSONException {
		super.applyProperties(attrs);

		this.setClickable(true);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.width = (int) Control.toFloat(controlModel.getWidth());
		params.height = (int) Control.toFloat(controlModel.getHeight());

		// The borderWidth field is used as the fill color string and borderColor as a fraction of
		// the height: "0.25" with a height of 100 px gives a 25 px radius.
		if (!TextUtils.isEmpty(this.controlModel.borderWidth)) {
			
			float corner = NumberUtils.parseFloat(this.controlModel.borderColor)
					* params.height;
			
			float[] cornerRadius = new float[] { corner, corner, corner,
					corner, corner, corner, corner, corner };
			
			RoundRectShape rr = new RoundRectShape(cornerRadius, null, null);
			ShapeDrawable background_normal = new ShapeDrawable(rr);

			background_normal.getPaint().setColor(
					Color.parseColor(this.controlModel.borderWidth));

			setBackgroundDrawable(background_normal);
		}

		// Loads the image asynchronously. The transparent drawable is shown while the image loads,
		// when the URL is empty and when loading fails.
		if (!TextUtils.isEmpty(this.controlModel.getImgUrl())) {
			ImageView view = new ImageView(this.context);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			
			ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
			
			final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(cd)
			.showImageForEmptyUri(cd)
			.showImageOnFail(cd)
			.resetViewBeforeLoading(false)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
			.build();
			// Passing this as the last argument makes the control the loading listener for this
			// image.
			ImageLoader.getInstance().displayImage(
					this.controlModel.getImgUrl(), view,
					displayOptions, this);
			addView(view);
		}

		// The text comes from getUnit and the optional color from getHint; Color.parseColor throws
		// on a malformed color string.
		if (!TextUtils.isEmpty(this.controlModel.getUnit())) {
			TextView view = new TextView(this.context);
			view.setLayoutParams(params);
			view.setText(this.controlModel.getUnit());

			if (!TextUtils.isEmpty(this.controlModel.getHint())) {
				view.setTextColor(Color.parseColor(this.controlModel.getHint()));
			}

			// Horizontal alignment: "left", "center", or any other non-empty value, which means
			// right. With no value it starts at NO_GRAVITY (0).
			int gravity = Gravity.LEFT;
			if (!TextUtils.isEmpty(this.controlModel.gravity)) {
				if ("left".equals(this.controlModel.gravity)) {
					gravity = Gravity.LEFT;
				} else if ("center".equals(this.controlModel.gravity)) {
					gravity = Gravity.CENTER_HORIZONTAL;
				} else {
					gravity = Gravity.RIGHT;
				}
			} else {
				gravity = Gravity.NO_GRAVITY;
			}

			// The bgColor field selects the vertical alignment in the same way, and empty means
			// center; for example, gravity "center" with bgColor "top" gives
			// CENTER_HORIZONTAL|TOP.
			if (!TextUtils.isEmpty(this.controlModel.bgColor)) {
				if ("top".equals(this.controlModel.bgColor)) {
					gravity = gravity | Gravity.TOP;
				} else if ("center".equals(this.controlModel.bgColor)) {
					gravity = gravity | Gravity.CENTER_VERTICAL;
				} else {
					gravity = gravity | Gravity.BOTTOM;
				}
			} else {
				gravity = gravity | Gravity.CENTER_VERTICAL;
			}
			
			gravity = gravity | Gravity.NO_GRAVITY;
			view.setGravity(gravity);
			
			if (!TextUtils.isEmpty(this.controlModel.fontFamily)) {
				view.setTextSize(parseTextSize(this.controlModel.fontFamily));
			}

			addView(view);
		}

		if (this.controlModel.streams != null) {
			this.setOnClickListener(new ExtendClickListener(this));
		}
	}
}
