/*
 * Scroll-wheel picker over a list of [value, label] pairs that Gson builds from the "items" array
 * in control.textSize. The wheel shows the labels, while stream updates, scroll results and
 * getCurrentValue all use the value at the same index. applyProperties must run first, since it
 * creates wheelView and itemsConfig, which the other methods read. When scrolling stops, the
 * selected value is sent either as a plain value or, if the control has a stream id, addressed to
 * the device feed and that stream.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.adapter.AbstractWheelAdapter;
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.dynamiclayout.model.TextStyle;
import com.jd.smart.listener.WheelScrollListener;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.view.WheelView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupPickerGroup extends ViewGroupExtend implements WheelScrollListener {
    JSONObject parameters;
    WheelView wheelView;
    /**
     * Not null after applyProperties; parse failures leave an empty item list instead.
     */
    ItemsConfig itemsConfig;
    int selectedIndex = 0;

    public ViewGroupPickerGroup(Context context) {
        super(context);
    }

    /**
     * The first element of each item is its value; an index outside the list throws.
     */
    private String getItemValue(int position) {
        return itemsConfig.items.get(position)[0];
    }

    /**
     * Moves the wheel to the item whose value equals the stream's value; with duplicate values the
     * loop keeps going, so the last match wins, and no match leaves the wheel where it is.
     */
    @Override
    public void applyStream(Stream stream) {
        if (stream != null && stream.getCurrent_value() != null) {
            for (int i = 0; i < itemsConfig.items.size(); i++) {
                String[] item = itemsConfig.items.get(i);
                if (stream.getCurrent_value().equals(item[0])) {
                    wheelView.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void onScrollStarted(WheelView wheel) {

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
            JSONArray items = parameters.optJSONArray("items");

            Gson gson = new Gson();
            // The type token provides the generic Type that Gson needs to rebuild the list of
            // String arrays.
            Type type = new PickerGroupTypeToken(this).getType();

            itemsConfig = new ItemsConfig();
            // If "items" is absent, items.toString() throws, the exception is logged, and
            // itemsConfig.items stays null until it is replaced by an empty list below.
            itemsConfig.items = gson.fromJson(items.toString(), type);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        // If textSize itself fails to parse, itemsConfig was never created; these guards leave an
        // empty list so the loops below and in applyStream see zero items.
        if (itemsConfig == null) {
            itemsConfig = new ItemsConfig();
        }
        if (itemsConfig.items == null) {
            itemsConfig.items = new ArrayList<String[]>();
        }

        wheelView = new WheelView(context);
        // each item is [value, label]; the wheel shows the labels
        String[] labels = new String[itemsConfig.items.size()];
        for (int i = 0; i < itemsConfig.items.size(); i++) {
            labels[i] = itemsConfig.items.get(i)[1];
        }
        // The adapter starts at index 0 and sets its own text size and colour.
        wheelView.setViewAdapter(new WheelAdapter(context, labels, 0));
        addView(wheelView, layoutParams);

        wheelView.addScrollingListener(this);
    }

    /**
     * Without a stream id, the chosen value is sent directly; with one, sendValue(null, false) is
     * called first, and then the value goes out addressed to the device's feed and the control's
     * stream.
     */
    @Override
    public void onScrollFinished(WheelView wheel) {
        int index = wheel.getCurrentItem();
        if (TextUtils.isEmpty(control.streamId)) {
            String item0 = getItemValue(index);

            if (item0 != null) {
                sendValue(item0, false);
            }
        } else {
           final String streamValue = getItemValue(index);

            if (streamValue != null) {
                sendValue(null, false);
                sendValue(device.getFeed_id(), control.streamId, streamValue);
            }
        }
    }

    /**
     * Derived from the wheel's position on each call; no selection is cached.
     */
    @Override
    public String getCurrentValue() {
        final int index = wheelView.getCurrentItem();
        return getItemValue(index);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
    }

    public class ItemsConfig extends TextStyle {
        public ArrayList<String[]> items;
    }

    /**
     * Label adapter with a fixed text size of 16 and the gray2 colour; currentPosition holds the
     * index of the last item view requested.
     */
    private class WheelAdapter extends AbstractWheelAdapter<String> {

        int initialIndex;
        int currentPosition;

        public WheelAdapter(Context context, String[] items, int initialIndex) {
            super(context, items);
            this.initialIndex = initialIndex;
            setTextSize(16);
            setTextColor(ViewGroupPickerGroup.this.getResources().getColor(R.color.gray2));
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            currentPosition = index;
            return super.getItemView(index, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }
    }
}
