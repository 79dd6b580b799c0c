/*
 * Shows a row of equal-width text options built from a JSON config and keeps exactly one of them
 * marked selected. applyProperties parses the config, draws the rounded container and adds one
 * TextView per entry in the items array. applyStream matches an incoming value against each
 * entry's pCurValue, selects that option and reports the value through updateStreamValue. Child i
 * of optionLayout always corresponds to entry i of items, and selectItem depends on that.
 */
package com.jd.smart.dynamiclayout.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.ScreenUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单选控件
 * 
 */
@SuppressLint({ "ViewConstructor", "JavascriptInterface" })
public class ViewGroupControlRadio extends ViewGroupBase {
	// Parsed from controlModel.textSize; holds the colors, the corner fraction, pTextSize and the
	// items array.
	private JSONObject config;
	// Each entry gives the label (pItemName) and the value (pCurValue) of one option.
	private JSONArray items;

	LinearLayout optionLayout;

	// Last value passed through applyStream; it is what getCurrentValue returns.
	String currentValue;
	private String backgroundColor;
	private String selectedBackgroundColor;
	private String selectedTextColor;
	private String textColor;
	private String cornerRadius;

	public ViewGroupControlRadio(Context context) {
		super(context);
	}

	// ColorStateList uses the first state set the view matches, so the empty set must stay last:
	// it matches every state and acts as the fallback for the normal color.
	public static ColorStateList createTextColorStates(int colorNormal, int colorSelected) {
		int[] colors = new int[] { colorSelected, colorSelected, colorSelected, colorNormal };

		int[][] states = new int[4][];
		states[0] = new int[] { android.R.attr.state_selected };
		states[1] = new int[] { android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_pressed };
		states[3] = new int[] {};

		return new ColorStateList(states, colors);
	}

	// The same first-match rule applies to StateListDrawable, so the empty-state normal drawable
	// is added last; both drawables share one rounded shape.
	public static StateListDrawable createStateBackground(Context ctx, int drawNormal, int drawSelected, float[] rect) {
		StateListDrawable background = new StateListDrawable();
		RoundRectShape rr = new RoundRectShape(rect, null, null);

		ShapeDrawable difNormal = new ShapeDrawable(rr);
		ShapeDrawable difSelect = new ShapeDrawable(rr);

		difNormal.getPaint().setColor(drawNormal);
		difSelect.getPaint().setColor(drawSelected);

		background.addState(new int[] { android.R.attr.state_focused }, difSelect);
		background.addState(new int[] { android.R.attr.state_selected }, difSelect);
		background.addState(new int[] { android.R.attr.state_pressed }, difSelect);
		background.addState(new int[] {}, difNormal);

		return background;
	}

	// An index outside 0..childCount-1, such as -1, deselects every option.
	public void selectItem(int index) {
		for (int i = 0; i < this.optionLayout.getChildCount(); i++) {
			TextView item = (TextView) this.optionLayout.getChildAt(i);
			if (i == index) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
		}
	}

	@Override
	public void applyStream(Stream stream) {
		if (stream == null) {
			return;
		}

		currentValue = stream.getCurrent_value();

		// Only the first entry whose pCurValue equals the value is selected; with no match the old
		// selection stays, but the new value is still stored and reported.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject con = items.optJSONObject(i);
			if (con.optString("pCurValue").equals(currentValue)) {
				selectItem(i);
				break;
			}
		}

		updateStreamValue(currentValue, true);
	}

	@Override
	public void applyProperties(HashMap<String, Object> attrs) throws JSONException {
		super.applyProperties(attrs);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.width = (int) Control.toFloat(controlModel.getWidth());
		params.height = (int) Control.toFloat(controlModel.getHeight());

		// An invalid config returns before anything is built, so the control stays empty.
		try {
			this.config = new JSONObject(controlModel.textSize);
		} catch (JSONException e) {
			JdLog.logThrowable(e);
			return;
		}

		// 读取配置
		this.backgroundColor = this.config.optString("backgroundcolor",
				"#00000000");
		this.selectedBackgroundColor = this.config.optString(
				"backgroundcolor_sel", "#00000000");
		this.selectedTextColor = this.config.optString("textcolor_sel",
				"#ffffff");
		this.textColor = this.config.optString("textcolor", "#000000");
		this.cornerRadius = this.config.optString("cornerRadius", "0");

		int height = params.height;
		// cornerRadius is a fraction of the height: "0.5" with a height of 80 px gives a 40 px
		// radius, which makes a pill shape.
		float corner = NumberUtils.parseFloat(this.cornerRadius) * height;

		float[] cornerRadius = new float[] { corner, corner, corner, corner,
				corner, corner, corner, corner };

		int selectTextColor = Color.parseColor(this.selectedTextColor);
		int textColor = Color.parseColor(this.textColor);

		int normalBackgroundColor = Color.parseColor(this.backgroundColor);
		int selectBackgroundColor = Color.parseColor(this.selectedBackgroundColor);

		// 读取自定义属性
		this.items = this.config.optJSONArray("items");
		// optionLayout must exist before the loop, because the applyStream call made on the first
		// entry runs selectItem over its children.
		optionLayout = new LinearLayout(this.context);
		optionLayout.setLayoutParams(params);
		optionLayout.setOrientation(LinearLayout.HORIZONTAL);
//		定义内边距
		int padding = ScreenUtils.dpToPx(context, 0f);
		optionLayout.setPadding(padding, padding, padding, padding);

		RoundRectShape rr = new RoundRectShape(cornerRadius, null, null);
		ShapeDrawable background_normal = new ShapeDrawable(rr);
		background_normal.getPaint().setColor(normalBackgroundColor);
		optionLayout.setBackgroundDrawable(background_normal);

		int widthItem = params.width - padding * 2;
		// Divides the inner width evenly: 300 px with 3 items gives 100 px per option.
		widthItem = (int) (widthItem * 1f / this.items.length());

		for (int i = 0; i < this.items.length(); i++) {
			JSONObject option = this.items.optJSONObject(i);
			// Seeds currentValue from the first entry; optionLayout has no children yet at this
			// point, so nothing is selected until selectItem(0) runs at the end.
			if (i == 0) {
				Stream stream = new Stream();
				stream.setCurrent_value(option.optString("pCurValue"));
				applyStream(stream);
			}
			String text = option.optString("pItemName");
			TextView item = new TextView(this.context);

			ColorStateList d = createTextColorStates(textColor, selectTextColor);
			item.setTextColor(d);
			item.setText(text);
			
			if (!TextUtils.isEmpty(config.optString("pTextSize"))) {
				item.setTextSize(parseTextSize(config.optString("pTextSize")));
			}

			item.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(widthItem, params.height
					- padding * 2, 1.0f);

			optionLayout.addView(item, lps);

			// A normal color of 0 is transparent, so unselected options show the container's
			// background; selected ones are filled with the same corner radius.
			StateListDrawable background = createStateBackground(
					this.context, 0, selectBackgroundColor, cornerRadius);
			item.setBackgroundDrawable(background);

			item.setOnClickListener(new RadioItemClickListener(this, option));
		}

		this.addView(optionLayout);
		// Marks the first option as selected once every child exists.
		this.selectItem(0);
	}

	@Override
	public String getCurrentValue() {
		return currentValue;
	}
}
