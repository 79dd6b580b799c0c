package com.zbar.lib.android.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera for scanning: opens it on the preview surface, hands one preview frame per
 * request to the decode handler (message what, arg1 width, arg2 height, obj the NV21 bytes) and
 * keeps the framing rectangle, the centred square that is decoded.
 */
public final class CameraManager {
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;
    private Handler previewHandler;
    private int previewMessage;
    private Handler focusHandler;
    private int focusMessage;

    private CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            focusHandler = null;
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what. */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    deliverFrame(data, cam);
                }
            });
        }
    }

    synchronized void deliverFrame(byte[] data, Camera cam) {
        Handler h = previewHandler;
        previewHandler = null;
        if (h == null || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        h.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
    }

    /** Focuses once; when done, handler gets message what (after a second) to focus again. */
    public synchronized void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            focusHandler = handler;
            focusMessage = what;
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        Handler h = focusHandler;
                        if (h != null) {
                            h.sendMessageDelayed(h.obtainMessage(focusMessage, success), 1000L);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // a camera without focus keeps scanning at fixed focus
            }
        }
    }

    public synchronized int getMaxZoom() {
        if (camera == null) {
            return 0;
        }
        Camera.Parameters p = camera.getParameters();
        return p.isZoomSupported() ? p.getMaxZoom() : 0;
    }

    public synchronized void setZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (p.isZoomSupported()) {
            p.setZoom(Math.max(0, Math.min(zoom, p.getMaxZoom())));
            camera.setParameters(p);
        }
    }

    /** The centred square (5/8 of the screen width) that is scanned, in screen pixels. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            Point screen = new Point(dm.widthPixels, dm.heightPixels);
            int side = screen.x * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 3;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
