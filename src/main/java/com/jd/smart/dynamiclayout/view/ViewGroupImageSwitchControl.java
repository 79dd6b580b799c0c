/*
 * Shows an image with a text label over it, styled by one of several cases parsed from the
 * control's textSize JSON, where each case carries a pCurValue. applyProperties builds both child
 * views, parses the case table and picks a starting case. From then on each setCurrentValue call
 * looks up a case with findCase and restyles both views through applyCase, and applyStream calls
 * it as well. layoutParams must be set before the first case is applied, because applyCase scales
 * the stroke and corner radius by its height. Clicks go to ImageSwitchClickListener.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.dynamiclayout.model.TextStyle;
import com.jd.smart.dynamiclayout.util.DrawableStates;
import com.jd.smart.dynamiclayout.util.ViewStyleParser;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupImageSwitchControl extends ViewGroupExtend {

    ImageView imageView;
    TextView labelView;

    /**
     * Case table parsed from control.textSize; "else" and "default" are fetched by name, while
     * findCase matches the other keys by their pCurValue.
     */
    JSONObject cases;
    JSONObject elseCase;
    JSONObject defaultCase;

    /**
     * Last value given to setCurrentValue; findCase compares each case's pCurValue against this
     * field.
     */
    String currentValue;
    /**
     * Control size shared by the image and the label; applyCase also reads its height, so it has
     * to exist before any case is applied or the lookup fails and is only logged.
     */
    FrameLayout.LayoutParams layoutParams;

    public ViewGroupImageSwitchControl(Context context) {
        super(context);
    }

    /**
     * Restyles both views for one case: parses it into a SwitchConfig, sets a pressed-state
     * background if the case gives a colour, loads the image or image pair, then sets the label's
     * text, size, colour and gravity.
     */
    private void applyCase(JSONObject jsonObject) throws JSONException {

        SwitchConfig config = parseConfig(jsonObject);

        // lineSpacing and spacing are fractions of the view height; with height 100, lineSpacing
        // 0.02 gives a 2 px stroke and spacing 0.5 a 50 px corner radius.
        int strokeWidth = (int) (config.lineSpacing * layoutParams.height);
        int cornerRadius = (int) (config.spacing * layoutParams.height);


        // The fontName attribute is read here as the normal background colour; without
        // pHighLightColor the pressed state reuses that same drawable.
        if (!TextUtils.isEmpty(config.fontName)) {
            ColorDrawable normalColorDrawable = new ColorDrawable(Color.parseColor(config.fontName));
            ColorDrawable pressedColorDrawable;
            if (!TextUtils.isEmpty(config.highLightColor)) {
                pressedColorDrawable = new ColorDrawable(Color.parseColor(config.highLightColor));
            } else {
                pressedColorDrawable = normalColorDrawable;
            }
            StateListDrawable backgroundDrawable = DrawableStates.createStateDrawable(
                    context, normalColorDrawable, pressedColorDrawable, cornerRadius, config.backgroundColor, strokeWidth
            );
            imageView.setBackgroundDrawable(backgroundDrawable);
        }


        // A fully transparent drawable is shown while loading, for an empty URI and on failure;
        // images are cached in memory and on disk and are not scaled down.
        ColorDrawable placeholderDrawable = new ColorDrawable(Color.parseColor("#00000000"));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderDrawable)
                .showImageForEmptyUri(placeholderDrawable)
                .showImageOnFail(placeholderDrawable)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // With a highlight image, both URLs are loaded (not displayed) and handed to one shared
        // ImageSwitchLoadingListener along with the corner radius and stroke, and nothing is
        // loaded if fontUrl is empty; otherwise fontUrl is displayed straight into imageView.
        if (!TextUtils.isEmpty(config.highLightImage)) {
            if (!TextUtils.isEmpty(config.fontUrl)) {
                final ImageSwitchLoadingListener listener = new ImageSwitchLoadingListener(this, config, options, cornerRadius, strokeWidth);
                ImageLoader.getInstance().loadImage(config.fontUrl, options, listener);
                ImageLoader.getInstance().loadImage(config.highLightImage, options, listener);
            }
        } else {
            ImageLoader.getInstance().displayImage(config.fontUrl, imageView, options);
        }

        labelView.setText(jsonObject.optString("labeltext", ""));
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextSize(parseTextSize("" + config.fontSize));
        labelView.setTextColor(Color.parseColor(config.textColor));
        labelView.setGravity(ViewStyleParser.toGravity(config.align, config.gravity));
    }

    /**
     * Scans the cases only when value is non-empty, skips the "else" key, and takes the first case
     * met whose pCurValue equals the currentValue field, which setCurrentValue has just set to the
     * same value. Without a match it falls back to the else case, then the default case, then the
     * first key; an empty table makes keys().next() throw.
     */
    final JSONObject findCase(String value) {
        JSONObject theCase = null;
        Iterator<String> keyIterator;

        keyIterator = cases.keys();
        if (!TextUtils.isEmpty(value)) {
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (!key.equals("else")) {
                    JSONObject theCase2 = cases.optJSONObject(key);
                    if (theCase2.optString("pCurValue").equals(currentValue)) {
                        theCase = theCase2;
                        break;
                    }
                }
            }
        }

        if (theCase == null) {
            if (elseCase != null) {
                theCase = elseCase;
            } else if (defaultCase != null) {
                theCase = defaultCase;
            } else {
                theCase = cases.optJSONObject(cases.keys().next());
            }
        }
        return theCase;
    }

    /**
     * Label style inherited from TextStyle plus the per-case switch fields that parseConfig fills.
     */
    public class SwitchConfig extends TextStyle {
        public String curValue;
        public String ctrlValue;
        public String highLightColor;
        public String highLightImage;
    }

    /**
     * Fills the inherited label attributes through ViewStyleParser, then the four p-prefixed keys;
     * each one falls back to the field's current value, which is null on a fresh config.
     */
    public SwitchConfig parseConfig(JSONObject jsonObject) throws JSONException {
        SwitchConfig config = new SwitchConfig();
        ViewStyleParser.readLabelAttributes(config, jsonObject);

        config.curValue = jsonObject.optString("pCurValue", config.curValue);
        config.ctrlValue = jsonObject.optString("pCtrlValue", config.ctrlValue);
        config.highLightColor = jsonObject.optString("pHighLightColor", config.highLightColor);
        config.highLightImage = jsonObject.optString("pHighLightImage", config.highLightImage);

        return config;
    }


    /**
     * A null stream is ignored; otherwise the stream's value selects and applies a case, and that
     * same value is passed on through sendValue with true.
     */
    @Override
    public void applyStream(Stream stream) {
        if (stream != null) {

            if ("c4444".equals(control.getControlId())) {
                System.out.println("");
            }
            if ("e_lock".equals(stream.getStream_id())) {
                System.out.println();
            }

            setCurrentValue(stream.getCurrent_value());
            sendValue(currentValue, true);
        }
    }

    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);

        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.width = (int) Control.toFloat(control.getWidth());
        layoutParams.height = (int) Control.toFloat(control.getHeight());

        // borderWidth is parsed as a colour for this group's own background.
        if (!TextUtils.isEmpty(control.borderWidth)) {
            setBackgroundColor(Color.parseColor(control.borderWidth));
        }

        imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);

        labelView = new TextView(context);
        labelView.setLayoutParams(layoutParams);
        addView(labelView);

        // Both children mirror this group's pressed state, so the StateListDrawable set in
        // applyCase reacts when the clickable group is pressed.
        imageView.setDuplicateParentStateEnabled(true);
        labelView.setDuplicateParentStateEnabled(true);

        // The starting case prefers else, then default, then the first key, and its pCurValue
        // becomes the initial value. Any failure, such as textSize that is not JSON or an empty
        // table, is printed and leaves the group unclickable.
        try {

            cases = new JSONObject(control.textSize);
            JSONObject match;
            defaultCase = cases.optJSONObject("default");
            elseCase = cases.optJSONObject("else");

            if (elseCase != null) {
                match = elseCase;
            } else if (defaultCase != null) {
                match = defaultCase;
            } else {
                match = cases.optJSONObject(cases.keys().next());
            }
            setCurrentValue(match.optString("pCurValue"));

            setClickable(true);
            setOnClickListener(new ImageSwitchClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * Stores the value, then finds and applies its case; errors from the lookup or from styling
     * (an unparsable colour, say) are logged rather than thrown, so the views may be left partly
     * restyled.
     */
    @Override
    public void setCurrentValue(String value) {
        super.setCurrentValue(value);
        currentValue = value;

        try {
            JSONObject switchCase = findCase(currentValue);
            applyCase(switchCase);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }
}
