package com.jd.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音时的声波：振幅随音量（0～30）变化。
 */
public class WaveView extends View {
    private static final int MAX = 30;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.parseColor("#3388ff"));
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float amplitude = (h / 2f - 2) * (0.1f + 0.9f * progress / MAX);
        path.reset();
        path.moveTo(0, h / 2f);
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, (float) (h / 2f + amplitude * Math.sin(x * 4 * Math.PI / Math.max(w, 1))));
        }
        canvas.drawPath(path, paint);
    }
}
