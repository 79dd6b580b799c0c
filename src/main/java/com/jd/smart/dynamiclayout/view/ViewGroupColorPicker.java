package com.jd.smart.dynamiclayout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.jd.smart.model.dev.Stream;

import org.json.JSONException;

import java.util.HashMap;

/**
 * 取色控件：一条色相条，点选的颜色以"#RRGGBB"发给设备；数据流的值到达时指示当前颜色。
 */
public class ViewGroupColorPicker extends ViewGroupBase {
    String currentValue;
    HueBar hueBar;

    public ViewGroupColorPicker(Context context) {
        super(context);
    }

    @Override
    public void applyProperties(HashMap<String, Object> properties) throws JSONException {
        super.applyProperties(properties);
        hueBar = new HueBar(context);
        addView(hueBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void applyStream(Stream stream) {
        if (stream != null) {
            setCurrentValue(stream.getCurrent_value());
        }
    }

    @Override
    public void setCurrentValue(String value) {
        currentValue = value;
        updateStreamValue(value, true);
        hueBar.invalidate();
    }

    @Override
    public String getCurrentValue() {
        return currentValue;
    }

    static String toHex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /** 横向的色相条，触点处的颜色即所选 */
    class HueBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);

        HueBar(Context context) {
            super(context);
            marker.setStyle(Paint.Style.STROKE);
            marker.setStrokeWidth(4);
            marker.setColor(Color.WHITE);
        }

        int colorAt(float x) {
            float hue = Math.max(0, Math.min(359.9f, x / Math.max(getWidth(), 1) * 360f));
            return Color.HSVToColor(new float[] { hue, 1f, 1f });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] colors = new int[7];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = Color.HSVToColor(new float[] { i * 60f % 360f, 1f, 1f });
            }
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            if (!TextUtils.isEmpty(currentValue)) {
                try {
                    float[] hsv = new float[3];
                    Color.colorToHSV(Color.parseColor(currentValue), hsv);
                    float x = hsv[0] / 360f * getWidth();
                    canvas.drawRect(x - 4, 2, x + 4, getHeight() - 2, marker);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                String value = toHex(colorAt(event.getX()));
                currentValue = value;
                invalidate();
                if (device != null) {
                    sendValue(device.getFeed_id(), control.streamId, value);
                }
            }
            return true;
        }
    }
}
