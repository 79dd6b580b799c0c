/*
 * Draws the scanner overlay above the camera preview, using the framing rectangle from the shared
 * CameraManager. Outside the frame it draws a shade; inside, either a frozen result bitmap or the
 * live decor of corner images, a green border, a moving scan line, a caption and candidate points.
 * Points arrive through the synchronized addPossibleResultPoint; each live draw swaps out the
 * current set, draws it as large dots, and draws the previous set faint. While no result bitmap is
 * set, onDraw reschedules itself over the frame area, which animates the scan line.
 * CaptureActivity also passes in the zoom controls, which onDraw keeps positioned beside the
 * frame.
 */
package com.zbar.lib.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.google.zxing.ResultPoint;
import com.jd.smart.R;
import com.jd.smart.utils.DensityUtils;
import com.jd.smart.view.VerticalSeekBar;
import com.zbar.lib.android.camera.CameraManager;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;

/**
 * extends View
 * executing get height、width and Extraperipheral color of view, draw for Extraperipheral shadow
 *
 */
public final class ViewfinderView extends View {

    /**
     * Refresh interval, in ms
     */
    private static final long ANIMATION_DELAY = 3L;


    private final Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    /**
     * Fills the area outside the frame, and is the paint colour while a result bitmap is shown.
     */
    private final int resultColor;
    private final int resultPointColor;
    /**
     * Filled between draws. onDraw replaces it with a fresh set and keeps the old one in
     * lastPossibleResultPoints, so each point shows large for one draw and faint for the next.
     */
    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResultPoints;

    /**
     * False until the first draw that finds a framing rectangle; that draw positions the scan
     * line.
     */
    boolean isScanning;

    private Bitmap scanLineBitmap;

    /**
     * Static, so every new instance overwrites the value shared by all instances.
     */
    private static float density;// the pixel density of the screen

    private int scanLineY;// the y coordinates of scan line
    private int scanLineBottom;// the bottom border that scan line will reach to

    private VerticalSeekBar zoomSeakBar;
    private Button plusButton;
    private Button minusButton;

    /**
     * @param context activity
     * @param attrs   attrs
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // 获取屏幕的 dpi
        density = context.getResources().getDisplayMetrics().density;
        // 20 dp in pixels; for example, 60 at density 3.
        cornerSize = (int) (20.0F * density);
        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new HashSet<ResultPoint>(5);
        // The scan_line drawable must be a BitmapDrawable, otherwise this cast throws.
        scanLineBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.scan_line)).getBitmap();
    }

    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * add result to List
     *
     * @param point ResultPoint
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // Reads the field into a local and locks that set, because onDraw may replace the field
        // with a new set at any time.
        Collection<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
        }
    }

    private int padding = DensityUtils.dpToPx(10);

    /**
     * Stores the controls so that onDraw can place them beside the frame. CaptureActivity calls
     * this only when the camera supports zoom.
     */
    public void setZoomControls(VerticalSeekBar zoomSeakBar, Button plusButton, Button minusButton) {
        this.zoomSeakBar = zoomSeakBar;
        this.plusButton = plusButton;
        this.minusButton = minusButton;

    }

    boolean isFirstDraw = false;


    /**
     * Returns without drawing or rescheduling until CameraManager reports a framing rectangle, so
     * the animation starts with the next draw that finds one.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.getInstance();
        if (cameraManager == null) {
            return;
        }

        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }

        // scanLineOffset is also the line's drawn height, so the line starts 24 px above the frame
        // top and its travel ends 24 px above the frame bottom. For example, a frame spanning 300
        // to 900 gives 276 to 876.
        if (!isScanning) {
            isScanning = true;
            scanLineY = frame.top - scanLineOffset;
            scanLineBottom = frame.bottom - scanLineOffset;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int dp25 = DensityUtils.dpToPx(25);
        // 画外部四周的阴影
        paint.setColor(resultColor);
        // Four rectangles shade everything outside a 1 px gap around the frame: a top band, left
        // and right strips, and a bottom band.
        canvas.drawRect(new RectF(0, 0, width + 1, frame.top - 1), paint);
        canvas.drawRect(new RectF(0, frame.top - 1, frame.left - 1, frame.bottom + 1), paint);
        canvas.drawRect(new RectF(frame.right + 1, frame.top - 1, width + 1, frame.bottom + 1), paint);
        canvas.drawRect(new RectF(0, frame.bottom + 1, width, height), paint);

        // Repositions the zoom controls on every draw; setTop and setX need API 11. The seek bar
        // spans the frame's height and sits half its own width to the right of the frame, and the
        // plus button aligns with the frame top. The minus button's top is 1.5 seek bar widths
        // above the frame bottom; for example, width 40 and bottom 900 give 840.
        if (zoomSeakBar != null) {
            if (Build.VERSION.SDK_INT >= 11) {


                zoomSeakBar.setTop(frame.top);
                zoomSeakBar.setBottom(frame.bottom);
                zoomSeakBar.setX(frame.right + zoomSeakBar.getWidth() / 2);
                plusButton.setTop(frame.top);
                plusButton.setX(frame.right + zoomSeakBar.getWidth() / 2);
                minusButton.setTop(frame.bottom - zoomSeakBar.getWidth() * 3 / 2);
                minusButton.setX(frame.right + zoomSeakBar.getWidth() / 2);

            }
        }

        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // A result bitmap freezes the overlay: it is drawn at the frame's top-left, and this
        // branch schedules no further redraw.
        if (resultBitmap != null) {
            paint.setAlpha(255);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {//此处可以定义扫描框的相关信息
            paint.setColor(Color.parseColor("#32B767"));

            // The corner images are decoded on the first live draw and kept for the view's
            // lifetime.
            if (!bitmapsLoaded) {
                topLeftCorner = BitmapFactory.decodeResource(getResources(), R.drawable.icon_qrarrow1);
                topRightCorner = BitmapFactory.decodeResource(getResources(), R.drawable.icon_qrarrow2);
                bottomLeftCorner = BitmapFactory.decodeResource(getResources(), R.drawable.icon_qrarrow3);
                bottomRightCorner = BitmapFactory.decodeResource(getResources(), R.drawable.icon_qrarrow4);
                bitmapsLoaded = true;
            }

            // Half of topLeftCorner's width centres every corner image on its corner, assuming all
            // four images are the same size.
            int halfCorner = topLeftCorner.getWidth() / 2;
            canvas.drawBitmap(topLeftCorner, frame.left - halfCorner, frame.top - halfCorner, paint);
            canvas.drawBitmap(topRightCorner, frame.right - halfCorner, frame.top - halfCorner, paint);
            canvas.drawBitmap(bottomLeftCorner, frame.left - halfCorner, frame.bottom - halfCorner, paint);
            canvas.drawBitmap(bottomRightCorner, frame.right - halfCorner, frame.bottom - halfCorner, paint);

            //上
            canvas.drawLine(frame.left - 1, frame.top - 1, frame.right + 1, frame.top - 1, paint);
            //左
            canvas.drawLine(frame.left - 1, frame.top - 1, frame.left - 1, frame.bottom + 1, paint);
            //下
            canvas.drawLine(frame.left - 1, frame.bottom + 1, frame.right + 1, frame.bottom + 1, paint);
            //右
            canvas.drawLine(frame.right + 1, frame.top - 1, frame.right + 1, frame.bottom + 1 + 1, paint);
            //画扫描线
            Bitmap scanLine = scanLineBitmap;
            // Advances 5 px per draw and wraps back to the start on reaching scanLineBottom. With
            // the 276..876 example, 276 + 5 × 120 = 876, so one sweep takes 120 draws.
            scanLineY = scanLineY + 5;
            if (scanLineY >= scanLineBottom) {
                scanLineY = frame.top - scanLineOffset;
            }
            // The destination is scanLineOffset tall below scanLineY, but its top is clamped to
            // frame.top so nothing is drawn above the frame. For example, scanLineY 280 with a top
            // of 300 gives a rect from 300 to 304.
            Rect lineRect = new Rect(frame.left, scanLineY < frame.top ? frame.top : scanLineY, frame.right, scanLineY + scanLineOffset);
            // Skips the line when the bitmap is missing or recycled, because drawing a recycled
            // bitmap throws.
            if (scanLine != null && !scanLine.isRecycled()) {
                canvas.drawBitmap(scanLine, new Rect(0, 0, scanLine.getWidth(), scanLine.getHeight()), lineRect, paint);
            }
            //画扫描框上面的字
            paint.setColor(Color.WHITE);
            paint.setTextSize(16 * density);
            String text = getResources().getString(R.string.scan_text);
            float textWidth = paint.measureText(text);
            // Centres the caption over the frame. For example, with dp25 = 75 and density 3, a
            // frame top of 300 puts the baseline at 300 − 150 + 90 = 240.
            canvas.drawText(text, (int) ((frame.left + frame.right) / 2 - textWidth / 2),
                    frame.top - 2 * dp25 + 30 * density, paint);
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            // With nothing reported since the last draw, the previous set is still drawn faint
            // this time through currentLast and is then forgotten.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // Swaps in an empty set before drawing, so new points go there while the old set
                // becomes lastPossibleResultPoints. That set is drawn as 6 px dots now and as 3 px
                // half-alpha dots on the next draw.
                possibleResultPoints = new HashSet<ResultPoint>(5);
                synchronized (possibleResultPoints) {
                    lastPossibleResultPoints = currentPossible;
                }
                paint.setAlpha(255);
                paint.setColor(resultPointColor);
                synchronized (currentPossible) {
                    try {
                        for (ResultPoint point : currentPossible) {
                            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);

                        }
                    } catch (ConcurrentModificationException e) {
                        e.printStackTrace();
                    }


                }
            }
            if (currentLast != null) {
                synchronized (currentLast) {
                    paint.setAlpha(127);
                    paint.setColor(resultPointColor);
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
                    }
                }
            }

            // Request another update at the animation interval, repainting
            // only the frame area.
            postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    private Bitmap topLeftCorner = null;
    private Bitmap topRightCorner = null;
    private Bitmap bottomLeftCorner = null;
    private Bitmap bottomRightCorner = null;
    private boolean bitmapsLoaded;
    /**
     * Static and shared. It serves both as the scan line's drawn height and as the offset of its
     * travel range from the frame edges.
     */
    private static int scanLineOffset = 24;
    private final int cornerSize;
}
