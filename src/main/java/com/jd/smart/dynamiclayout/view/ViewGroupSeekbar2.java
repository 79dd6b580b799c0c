/*
 * Renders a stepped slider whose stops come from the "info" array in the control's JSON config,
 * with a tick mark between stops and a text label under each stop. Each stop takes 10 progress
 * units, so stop i sits at progress i*10 and the bar's max is (stops-1)*10. applyProperties builds
 * the views and then sends the default stop through applyStream. That same path handles device
 * updates and setCurrentValue: it matches the value against each stop's pCurValue, moves the bar,
 * recolours the labels and reports the value. Labels are added in info order, so a label's child
 * index equals its stop index, and updateLabelColors relies on that.
 */
package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.jd.smart.dynamiclayout.model.Control;
import com.jd.smart.model.dev.Stream;
import com.jd.smart.utils.ScreenUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分档滑动条
 * 带刻度线和档位描述的seekbar
 */

public class ViewGroupSeekbar2 extends ViewGroupExtend {

    /**
     * Last value passed in through applyStream and returned by getCurrentValue; it is stored even
     * when no stop matches it.
     */
    String currentValue;
    String textColor;
    /**
     * pCurColor from the config, used for the ticks, both bar layers and the highlighted label;
     * when empty, those keep their default look.
     */
    String selectedColor;

    SeekBar seekBar;

    /**
     * One JSON object per stop, carrying nodeName (label text), pCurValue (the value matched and
     * reported) and isDefault.
     */
    JSONArray info;
    JSONObject config;

    /**
     * Holds one TextView per stop in info order, while lineLayout holds only the inner ticks.
     */
    FrameLayout descLayout;
    FrameLayout lineLayout;

    /**
     * 初始化
     *
     * @param context
     */
    public ViewGroupSeekbar2(Context context) {
        super(context);
    }

    /**
     * 根据当前进度的值，遍历当前控件，找到对应的位置信息
     *
     * @param progress 控件进度值
     * @return 在控件中的位置信息
     */
    public int findIndexByProgress(int progress) {

        // Maps a raw progress to the nearest stop index and rounds a midpoint down: progress 15
        // lies in 10..20 with midpoint 15, so it gives 1, while 16 gives 2. A multiple of 10
        // returns exactly that stop, and a negative progress or one past the last interval falls
        // through to 0.
        for (int i = 0; i < (info.length()); i++) {
            int lowValue = i * 10;
            int highValue = (i + 1) * 10;

            if (progress == lowValue) {
                return i;
            } else if (progress == highValue) {
                return i + 1;
            } else if (progress > lowValue && progress < highValue) {
                int hf = (lowValue + highValue) / 2;

                if (progress <= hf) {
                    return i;
                } else {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * 消息事件,item按照索引计算位置
     *
     * @param stream 控件状态值
     */
    @Override
    public void applyStream(Stream stream) {
        // 获取当前数据流
        if (stream != null) {
            // 获取当前数据流
            currentValue = stream.getCurrent_value();
            // 此控件需要做点击事件，需要根据返回值，将滚动条进度设置到对应位置
            for (int i = 0; i < info.length(); i++) {
                // The match uses equals on pCurValue, so it is exact and case-sensitive, and a
                // null currentValue never matches.
                JSONObject item = info.optJSONObject(i);
                if (item.optString("pCurValue").equals(currentValue)) {
                    // 找到对应内容，改为进度
                    seekBar.setProgress(i * 10);
                    // Highlights the matched label; the break keeps the first stop with that
                    // value, so duplicate pCurValue entries resolve to the lowest index.
                    updateLabelColors(i);
                    break;
                }

            }
            // Runs whether or not a stop matched, so an unknown value is still reported while the
            // bar stays where it was.
            updateStreamValue(currentValue, true);
        }
    }

    /**
     * 初始化布局控件
     *
     * @param properties
     * @throws JSONException
     */
    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);

        // Width and height come from the control model and drive the tick and label geometry; the
        // inflated view is added with its own params further down.
        FrameLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) Control.toFloat(control.getWidth());
        layoutParams.height = (int) Control.toFloat(control.getHeight());

        try {
            // 获取文字颜色及选项
            config = new JSONObject(control.textSize);
            textColor = config.optString("pTextColor");
            selectedColor = config.optString("pCurColor");
            // If the config fails to parse, a JSONException is passed to the caller.
            info = config.optJSONArray("info");
        } catch (Exception e) {
            e.printStackTrace();
            throw new JSONException("Invalid control config: " + e.getMessage());
        }

        // 视图
        View sView = layoutInflater.inflate(R.layout.model_layout_seekbar_dang, null);
        // 进度
        seekBar = sView.findViewById(R.id.seekbar);
        // 刻度线
        lineLayout = sView.findViewById(R.id.line);
        // 刻度描述
        descLayout = sView.findViewById(R.id.desc);


        // 步数
        int nSteps = info.length();
        // 左右留白
        int pad = ScreenUtils.dpToPx(context, 26) / 2;
        // 刻度线总宽度
        int lineWidth = (layoutParams.width - ScreenUtils.dpToPx(context, 26));
        // 每步距离（整数除法）
        float step = nSteps > 1 ? lineWidth / (nSteps - 1) : 0;

        // Index of the stop marked isDefault; if several are marked, the last one wins, and if
        // none is marked it stays 0.
        int defValue = 0;

        // 显示刻度
        for (int i=0; i<nSteps ;i ++){
            // 获取选项
            JSONObject jsonItem = info.optJSONObject(i);

            // 添加刻度线
            TextView line = new TextView(context);
            // 布局属性
            FrameLayout.LayoutParams lineLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lineLayoutParams.width = ScreenUtils.dpToPx(context, 2);
            lineLayoutParams.height = ScreenUtils.dpToPx(context, 10);
            lineLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            // 设置为对应颜色
            if (!selectedColor.equals("")) {
                line.setBackgroundColor(Color.parseColor(selectedColor));
            }
            // Margins are computed for every stop, but the check below adds only the inner ticks
            // to lineLayout.
            if (i == 0) {
                // 左侧对其
                lineLayoutParams.setMargins(pad, 0, 0, 0);
            }
            else if (i == nSteps-1) {
                lineLayoutParams.setMargins(pad  + lineWidth - lineLayoutParams.width, 0, 0, 0);
            }
            else {
                // Inner ticks are centred on pad + step*i. At density 1, a width of 326 gives pad
                // 13 and lineWidth 300; with 4 stops, step is 100, so tick 1 gets a left margin of
                // 13 + (100 - 2/2) = 112. With a single stop, step is 0.
                lineLayoutParams.setMargins(pad  + (int) (step * i - lineLayoutParams.width / 2), 0, 0, 0);
            }
            // 非首尾才添加
            if (i != 0 && i != nSteps-1)
                lineLayout.addView(line, lineLayoutParams);

            // 添加描述
            TextView desc = new TextView(context);
            // 布局属性
            FrameLayout.LayoutParams descLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Labels are positioned only by their left margin inside descLayout.
            descLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // 文本
            String nodeName = jsonItem.optString("nodeName");
            // 文字内容
            desc.setText(nodeName);
            // 字体大小
            desc.setTextSize(13);
            if (!TextUtils.isEmpty(textColor)) {
                desc.setTextColor(Color.parseColor(textColor));
            }
            // 获取文字长度
            Paint textPaint  = desc.getPaint();
            // Measured after setTextSize(13), so the width matches the size actually drawn; it is
            // used to centre the middle labels and right-align the last one.
            float textWidth  = textPaint.measureText(nodeName);
            // 设置布局
            if (i == 0) {
                // 左侧对其
                descLayoutParams.setMargins(0, 0, 0, 0);
            }
            else if (i == nSteps-1) {
                // The last label's right edge meets the full control width, not pad + lineWidth; a
                // width of 326 and a 40px label give a margin of 286.
                descLayoutParams.setMargins((int) (layoutParams.width - textWidth), 0, 0, 0);
            }
            else {
                // Middle labels are centred under their tick: pad 13, step 100 and a 30px label
                // give stop 2 a margin of 13 + (200 - 15) = 198.
                descLayoutParams.setMargins(pad + (int) (step * i - textWidth /2), 0, 0, 0);
            }
            // Adding in info order makes child i the label of stop i.
            descLayout.addView(desc, descLayoutParams);

            // 默认值
            if ("true".equals(jsonItem.optString("isDefault"))) {
                defValue = i;
            }
        }

        // Ten progress units per stop: 4 stops give max 30, which matches the i*10 that
        // applyStream sets.
        int max = (nSteps - 1) * 10;
        seekBar.setMax(max);
        // The bar starts at stop 0; the default stop is applied at the end of this method.
        seekBar.setProgress(0);
        // 设置样式
        if (!TextUtils.isEmpty(selectedColor)) {
            // The background and progress layers share one colour, so the filled and unfilled
            // parts of the track look alike.
            ShapeDrawable backgroundShape = new ShapeDrawable();
            backgroundShape.getPaint().setColor(Color.parseColor(selectedColor));
            ShapeDrawable progressShape = new ShapeDrawable();
            progressShape.getPaint().setColor(Color.parseColor(selectedColor));
            Drawable[] layers = new Drawable[2];
            layers[0] = backgroundShape;
            layers[1] = progressShape;
            LayerDrawable layer = new LayerDrawable(layers);

            // These ids tell SeekBar which layer is the track and which one shows the progress
            // level.
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.progress);

            seekBar.setProgressDrawable(layer);
        }

        // 描述
        this.updateLabelColors(0);
        // 事件
        seekBar.setOnSeekBarChangeListener(new Seekbar2ChangeListener(this));
        // 控件
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // The change listener is attached before the default stop is applied, so the setProgress
        // inside applyStream reaches it whenever the default is not stop 0.
        this.addView(sView, params);
        // 更新控件状态
        Stream stream = new Stream();
        // 获取对应选项内容
        JSONObject item = info.optJSONObject(defValue);
        // 找到对应内容
        stream.setCurrent_value(item.optString("pCurValue"));
        // 更新界面
        this.applyStream(stream);
    }

    /**
     * 更新当前位置的描述文本颜色
     *
     * @param index
     */
    public void updateLabelColors(int index) {
        // Walks every label: the one at index gets selectedColor and all others get textColor, so
        // a new index also clears the old highlight. An empty colour leaves that label unchanged,
        // and an out-of-range index highlights nothing.
        for (int i = 0; i < descLayout.getChildCount(); i++) {
            TextView textView = (TextView) descLayout.getChildAt(i);
            // 刷新所有
            if (i == index) {
                if (!TextUtils.isEmpty(selectedColor)) {
                    textView.setTextColor(Color.parseColor(selectedColor));
                }
            }
            else {
                if (!TextUtils.isEmpty(textColor)) {
                    textView.setTextColor(Color.parseColor(textColor));
                }
            }
        }
    }

    /**
     * 获取当前数据
     *
     * @return
     */
    @Override
    public String getCurrentValue() {
        // Returns the value last applied, not one derived from the bar position.
        return currentValue;
    }

    /**
     * 设置当前数据
     *
     * @param value 设置其值
     */
    @Override
    public void setCurrentValue(String value) {
        super.setCurrentValue(value);

        // 模拟更新状态
        Stream stream = new Stream();
        // Wrapping the value in a Stream sends it through applyStream, so the bar, labels and
        // reported value update the same way as for a device update.
        stream.setCurrent_value(value);
        this.applyStream(stream);
    }

}
