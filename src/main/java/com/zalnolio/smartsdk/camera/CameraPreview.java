/*
 * Owns the SDK's single Camera device. It opens the camera by id, sets focus, picture and preview
 * sizes, and starts a preview into an off-screen SurfaceTexture. Each preview frame goes through
 * PreviewFrameCallback to one FrameListener. Callers run openCamera and then startPreview, and
 * openCamera first stops and releases any camera already held. The previewing flag and
 * frameListener are shared with the camera callback thread and are written under lock, which
 * PreviewFrameCallback also holds while it delivers a frame. Touch focus maps a point into the
 * camera's -1000..1000 area space and runs one auto-focus pass, after which FocusCallback restores
 * continuous focus.
 */
package com.zalnolio.smartsdk.camera;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CameraPreview {

    private static final String TAG = "CameraPreview";

    private static CameraPreview instance = null;
    private Logger logger = Logger.getInstance();
    private Camera camera;
    /**
     * Passed to the SurfaceTexture constructor; the texture only serves as the target for
     * setPreviewTexture.
     */
    private final int textureId = 101;
    /**
     * Guards previewing and frameListener between the calling thread and the preview callback
     * thread.
     */
    ReentrantLock lock = new ReentrantLock();
    private int previewWidth = 720;
    private int previewHeight = 1080;

    /**  表示是否正在预览. */
    boolean previewing = false;
    FrameListener frameListener;


    /** 手动自动对焦. */
    public void focusOnTouch(int x, int y) {

        // Ignored unless a camera is open and previewing. x and y are used as preview pixel
        // coordinates exactly as given; nothing here converts them from view coordinates.
        if (camera != null && previewing) {
            Camera.Parameters parameters = camera.getParameters();
            SdkLog.debug("focusOnTouch x = " + x + ", y = " + y + ", preview w=" + parameters.getPreviewSize().width + ", preview h="
                    + parameters.getPreviewSize().height);

            int previewWidth = parameters.getPreviewSize().width;
            int previewHeight = parameters.getPreviewSize().height;
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(new Rect(), 1));
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(new Rect(), 1));
            // The focus area is 100x100 preview pixels around the touch and the metering area is
            // 150x150 (coefficient 1.5); both have weight 1.
            calculateFocusRect(100, 100, 1.f, x, y, previewWidth, previewHeight, focusAreas.get(0).rect);
            calculateFocusRect(100, 100, 1.5f, x, y, previewWidth, previewHeight, meteringAreas.get(0).rect);
            // Each kind of area is set only when the device supports at least one area of that
            // kind.
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(focusAreas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(meteringAreas);
            }
            try {
                // The switch to a single auto pass replaces continuous focus until FocusCallback
                // restores it. Any failure here is only printed.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
                camera.autoFocus(focusCallback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Centres an area on (x, y), clamps it inside the preview, and then scales and shifts it so
     * the preview spans -1000 to 1000 on both axes. Example: with a 1920x1080 preview, a touch at
     * (960, 540) and size 100, pixels 910,490 to 1010,590 map to -52,-93 to 52,93.
     */
    private void calculateFocusRect(int width, int height, float coefficient, int x, int y, int previewWidth, int previewHeight, Rect reuseRectF) {
        int areaWidth = (int) (width * coefficient);
        int areaHeight = (int) (height * coefficient);
        int left = clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        // setScale replaces the whole matrix, so the shared focusMatrix carries nothing over from
        // the previous call before postTranslate adds the shift.
        focusMatrix.setScale(2000f / previewWidth, 2000f / previewHeight);
        focusMatrix.postTranslate(-1000f, -1000f);
        focusMatrix.mapRect(rectF);
        toRect(rectF, reuseRectF);
    }

    public void toRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /** 拍照. */
    public void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback) {
        // Does nothing, and reports no error, unless previewing with an open camera.
        if (previewing && camera != null) {
            camera.takePicture(shutterCallback, rawCallback, jpegCallback);
        }
    }

    /** 打开摄像机. */
    public boolean openCamera(int id) {
        SdkLog.debugWithTag(TAG, "Open Camera..." + "id ." + id);
        // Releases any camera already held and clears the frame listener before opening the new
        // one; returns false when Camera.open fails.
        stopPreview();
        camera = openCameraDevice(id);
        return camera != null;
    }

    /** 开始预览. */
    public boolean startPreview(FrameListener listener, int width, int height) {
        boolean ret = false;
        SdkLog.debugWithTag(TAG, "start preview...");

        // A null listener is rejected before the camera is touched.
        if (listener == null) {
            SdkLog.errorWithTag(TAG, "PreviewCallback is null");
            return false;
        }

        // With no open camera, nothing is configured and false is returned.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            previewWidth = width;
            previewHeight = height;

            // Continuous picture focus is the default mode; focusOnTouch leaves it only for one
            // pass.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            SdkLog.debugWithTag(TAG, "Screen width:" + width + " height:" + height);
            CameraParamHelper.getInstance().logPictureSizes(parameters);
            CameraParamHelper.getInstance().logPreviewSizes(parameters);

            // Both sizes are chosen for the same target. The fallback to width and height is taken
            // only when the supported list is null or empty.
            Camera.Size calculateSize = CameraParamHelper.getInstance().getOptimalPictureSize(parameters.getSupportedPictureSizes(), width, height);
            if (calculateSize != null) {
                parameters.setPictureSize(calculateSize.width, calculateSize.height);
            } else {
                parameters.setPictureSize(width, height);
            }

            calculateSize = CameraParamHelper.getInstance().getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
            if (calculateSize != null) {
                parameters.setPreviewSize(calculateSize.width, calculateSize.height);
            } else {
                parameters.setPreviewSize(width, height);
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            camera.setParameters(parameters);
            try {
                // On failure the camera is released and cleared, so openCamera must run again
                // before another start.
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
                SdkLog.errorWithTag(TAG, "Set PreviewDisplay exception : " + e.getMessage());

                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                return false;
            }
            // The flag and listener are set only after startPreview, under lock, so
            // PreviewFrameCallback drops any frame that arrives before they are set.
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            lock.lock();
            previewing = true;
            frameListener = listener;
            lock.unlock();
            ret = true;
        }

        return ret;
    }


    /**
     * Returns what startPreview would pick as the preview size for the same target, without
     * changing any parameters; returns null when no camera is open.
     */
    public Camera.Size getPreviewSize(int width, int height) {
        Camera.Size calculateSize = null;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            SdkLog.debugWithTag(TAG, "Screen width:" + width + " height:" + height);
            CameraParamHelper.getInstance().logPreviewSizes(parameters);
            calculateSize = CameraParamHelper.getInstance().getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
        }
        return calculateSize;

    }

    /** 停止预览. */
    public boolean stopPreview() {
        boolean ret = false;
        SdkLog.debugWithTag(TAG, "stop preview...");

        try {
            // Taking the lock waits for any frame being delivered to finish, so no frame reaches
            // the old listener after this point.
            lock.lock();
            previewing = false;
            frameListener = null;
            lock.unlock();
            if (camera != null) {
                camera.setPreviewCallback(null);
                if (previewing) {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            // Also true when no camera was open; false only when a step above throws.
            ret = true;
        } catch (Exception e) {
            SdkLog.errorWithTag(TAG, "Failed to stop camera");
        }

        return ret;
    }

    public boolean isPreviewing() {
        return previewing;
    }


    private Camera openCameraDevice(int id) {
        Camera camera = null;
        try {
            // Camera.open throws for an invalid id or a busy camera; the error is logged and null
            // is returned.
            camera = Camera.open(id);
        } catch (Exception e) {
            SdkLog.errorWithTag(TAG, "Camera is not available" + e.getMessage());
            if (null != camera) {
                camera.release();
                camera = null;
            }
        }
        return camera;
    }

    public interface FrameListener {
        /**
         * 当预览帧回调.
         */
        void onFrame(byte[] data, Camera camera);
    }

    private final class FocusCallback implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            // Acts only while still previewing: it cancels the finished pass and sets continuous
            // picture focus again, so later frames keep refocusing.
            if (CameraPreview.this.camera != null && previewing) {
                try {
                    Camera.Parameters parameters = CameraPreview.this.camera.getParameters();
                    CameraPreview.this.camera.cancelAutoFocus();
                    SdkLog.debug("onAutoFocus focused = " + focused + ", getFocusMode = " + parameters.getFocusMode());
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    CameraPreview.this.camera.setParameters(parameters); // 重置为连续对焦
                    SdkLog.debug("end onAutoFocus focused = " + focused + ", getFocusMode = " + CameraPreview.this.camera.getParameters().getFocusMode());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    private SurfaceTexture surfaceTexture;
    private final FocusCallback focusCallback = new FocusCallback();
    private Matrix focusMatrix = new Matrix();
    private Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);

    /**
     * Private, so getInstance is the only way to get an instance. The SurfaceTexture is created
     * once here and reused by every startPreview.
     */
    private CameraPreview() {
        surfaceTexture = new SurfaceTexture(textureId);
    }


    /**
     * Created lazily under a class lock; every caller shares one camera owner.
     */
    public static CameraPreview getInstance() {
        synchronized (CameraPreview.class) {
            if (instance == null) {
                instance = new CameraPreview();
            }
        }
        return instance;
    }
}
