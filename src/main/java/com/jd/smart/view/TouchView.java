/*
 * Draws a draggable vertical marker with a rounded bubble above it and moves the marker by touch.
 * The marker's x, thumbX, starts three quarters of the way across the screen's padded width, is
 * clamped inside the paddings on each draw, and is passed, minus the left padding, to a
 * PositionChangeListener whose two returned strings fill the bubble's two lines. onTouch reads the
 * bubble rectangle built by onDraw, so the view must be drawn before it receives touches.
 */
package com.jd.smart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.utils.ScreenUtils;

public class TouchView extends TextView implements View.OnTouchListener {
    Context context;
    /**
     * Bubble bounds from the latest onDraw; onTouch uses them to decide whether a press grabs the
     * marker.
     */
    RectF bubbleRect;
    Paint bubblePaint;
    Paint textPaint;
    float leftPadding, rightPadding;
    /**
     * Marker x in view pixels; a value of exactly -1 skips all drawing.
     */
    private float thumbX = 200;

    public TouchView(Context context) {
        super(context);
        initView(context, null);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        setOnTouchListener(this);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ScreenUtils.spToPx(context, 11.25f));
        leftPadding = rightPadding = ScreenUtils.dpToPx(context, 15);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TouchViewConfig);
            // The styleable attribute at index 0 replaces the 15dp default for both paddings. The
            // TypedArray is recycled once read.
            leftPadding = rightPadding = ta.getDimensionPixelSize(0, ScreenUtils.dpToPx(context, 15));
            ta.recycle();
        }
        // The starting position uses the default display's width rather than the view's. Example:
        // a 1080 px screen with 45 px padding gives (1080 - 90) / 4 * 3 + 45 = 787.5.
        Display display = ((WindowManager) JDApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int devicewidth = display.getWidth();
        thumbX = (devicewidth - 2.f * leftPadding) / 4 * 3 + leftPadding;
        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(0xFF353535);
        bubblePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumbX != -1) {
            int vw = getWidth();
            // The clamped value is stored back, so after a drag past an edge the marker stays
            // between leftPadding and width - rightPadding.
            if (thumbX <= leftPadding) {
                thumbX = leftPadding;
            } else if (thumbX >= vw - rightPadding) {
                thumbX = vw - rightPadding;
            }
            float visalLineWid = ScreenUtils.dpToPx(context, 1);
            float bubbleWid = ScreenUtils.dpToPx(context, 86);
            float bubbleHeight = ScreenUtils.dpToPx(context, 55);
            bubbleRect = new RectF();
            // The bubble is centred on the marker unless that would push it past a view edge, in
            // which case it is pinned flush to that edge; the arrow and line below still follow
            // the marker.
            if (thumbX <= bubbleWid / 2) {
                bubbleRect.left = 0;
                bubbleRect.top = 0;
                bubbleRect.right = bubbleWid;
                bubbleRect.bottom = bubbleHeight;
            } else if (thumbX >= vw - bubbleWid / 2) {
                bubbleRect.left = vw - bubbleWid;
                bubbleRect.top = 0;
                bubbleRect.right = vw;
                bubbleRect.bottom = bubbleHeight;
            } else {
                bubbleRect.left = thumbX - bubbleWid / 2;
                bubbleRect.top = 0;
                bubbleRect.right = thumbX - bubbleWid / 2 + bubbleWid;
                bubbleRect.bottom = bubbleHeight;
            }
            float rx = ScreenUtils.dpToPx(context, 6);
            canvas.drawRoundRect(bubbleRect, rx, rx, bubblePaint);
            if (positionListener != null) {
                // The offset is relative to leftPadding, so 0 is the leftmost allowed marker
                // position; the listener must return at least two strings.
                String[] str = positionListener.formatPosition(thumbX - leftPadding);
                float lineSpacing = ScreenUtils.dpToPx(context, 1);
                // The first string sits in the upper half of the bubble and the second in the
                // lower half, each moved 1dp toward the other.
                canvas.drawText(str[0], (bubbleRect.left + bubbleRect.right) / 2, lineSpacing + ScreenUtils.getTextBaseline(textPaint, bubbleHeight / 2f), textPaint);
                canvas.drawText(str[1], (bubbleRect.left + bubbleRect.right) / 2, -lineSpacing + ScreenUtils.getTextBaseline(textPaint, bubbleHeight / 2f) + bubbleHeight / 2f, textPaint);
            }
            float bubbleArrowWid = ScreenUtils.dpToPx(context, 9);
            float bubbleArrowHeight = ScreenUtils.dpToPx(context, 3.5f);
            // A small downward triangle under the bubble at the marker, then a 1dp line from the
            // bubble's bottom to the view's bottom.
            Path path = new Path();
            path.reset();
            path.moveTo(thumbX - bubbleArrowWid / 2, bubbleHeight);
            path.lineTo(thumbX + bubbleArrowWid / 2, bubbleHeight);
            path.lineTo(thumbX, bubbleHeight + bubbleArrowHeight);
            path.close();
            canvas.drawPath(path, bubblePaint);
            canvas.drawRect(thumbX - visalLineWid / 2, bubbleHeight, thumbX + visalLineWid / 2, getHeight(), bubblePaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float tx = event.getX();
                if (tx > bubbleRect.left && tx < bubbleRect.right) {
                    thumbX = tx;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else
                    return false;
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                thumbX = event.getX();
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    public void setPositionChangeListener(PositionChangeListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * Supplies the bubble text for a marker offset: index 0 is the first line and index 1 the
     * second.
     */
    public interface PositionChangeListener {
        public String[] formatPosition(float position);
    }

    PositionChangeListener positionListener;
}
