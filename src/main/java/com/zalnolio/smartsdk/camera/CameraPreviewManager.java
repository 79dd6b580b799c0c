/*
 * Streams camera preview frames as JPEG. It starts CameraPreview with FrameDispatcher as the frame
 * listener, and each accepted frame is encoded on its own JpegEncodeThread. That thread hands the
 * result to the PreviewListener along with a running send count. Flow control uses two counters
 * under lock: sendBlockCount rises per encoded frame and receiveCount rises per onReceive call.
 * FrameDispatcher drops frames when these differ by poorNetworkThreshold or more, or when
 * maxBlockSize encode threads are pending. Still pictures go through takePicture and
 * PictureHandler to onPictureSaved, and pause and resume only gate frame dispatch while the camera
 * keeps running.
 */
package com.zalnolio.smartsdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.zalnolio.smartsdk.capture.VideoSessionManager;
import com.zalnolio.smartsdk.utils.CChelperToolUtil;
import com.zalnolio.smartsdk.utils.DeviceInfo;
import com.zalnolio.smartsdk.utils.SdkLog;
import com.zalnolio.smartsdk.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class CameraPreviewManager {
    private static CameraPreviewManager instance = null;
    /**
     * Capacity of pendingQueue, so at most this many encode threads are pending at once.
     */
    static int maxBlockSize = 2;

    static int poorNetworkThreshold = 2; //发送block和接收block的数量相差值
    PreviewListener listener;
    Thread encodeThread;
    int sampleSize = 1;
    boolean started = false;
    /**
     * Guards the counters, started and pendingQueue insertion; FrameDispatcher and the encode
     * threads share it.
     */
    ReentrantLock lock = new ReentrantLock();
    int receiveCount = 0;
    boolean paused = false;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    int sendBlockCount = 0;
    /**
     * Quality of the final JPEG; the intermediate JPEG in JpegEncodeThread uses its own fixed
     * value of 65.
     */
    int jpegQuality = 50;

    /**
     * Holds one entry per running encode thread, and each thread polls one entry when it exits,
     * freeing a slot.
     */
    ArrayBlockingQueue<Thread> pendingQueue = new ArrayBlockingQueue<Thread>(maxBlockSize);

    private CameraPreview.FrameListener frameCallback = new FrameDispatcher(this);
    private Camera.ShutterCallback shutterCallback = new ShutterListener(this);
    private Camera.PictureCallback pictureCallback = new PictureHandler(this);

    private CameraPreviewManager() {

    }

    /** 手动对焦. */
    public void focusOnTouch(int x, int y) {
        CameraPreview.getInstance().focusOnTouch(x, y);
    }

    public static CameraPreviewManager getInstance() {
        synchronized (CameraPreviewManager.class) {
            if (instance == null) {
                instance = new CameraPreviewManager();
            }
        }
        return instance;
    }


    public boolean openCamera(int id) {
        // The id is stored as cameraFacing, and startPreview compares it with CAMERA_FACING_BACK
        // to choose the toast text.
        cameraFacing = id;
        boolean result = CameraPreview.getInstance().openCamera(id);
        SdkLog.debug("open camera result :" + result);
        return result;
    }

    public boolean stopPreview(Context context) {
        SdkLog.debug("Stop camera preview...");
        lock.lock();
        // Counters and queue are reset so a later start begins with no backlog. The toast is shown
        // only when a preview had been started.
        receiveCount = 0;
        sendBlockCount = 0;
        pendingQueue.clear();
        if (started) {
            ToastUtils.showToast(context, CChelperToolUtil.getResourceIdByType(context, "cc_close_camera_tips", "string"));
        }

        started = false;
        lock.unlock();

        // Requests a key frame from the video session before the camera is released.
        VideoSessionManager.getInstance().requestKeyFrame();
        return CameraPreview.getInstance().stopPreview();
    }


    public boolean startPreview(Context context, PreviewListener cb) {
        SdkLog.debug("start camera preview :" + context);
        boolean result = false;

        if (context == null) {
            return false;
        }

        // The listener is read by encode threads and by PictureHandler, and it stays set after
        // stopPreview.
        listener = cb;

        // The screen size in pixels is the target for both picture and preview size selection.
        Point point = DeviceInfo.getScreenSize(context);
        int screenWidth = point.x;
        int screenHeight = point.y;

        // started and the counters are reset together under the lock, so FrameDispatcher sees them
        // consistently.
        paused = false;
        lock.lock();
        receiveCount = 0;
        sendBlockCount = 0;
        started = true;
        lock.unlock();

        String cameraStr;

        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraStr = context.getString(CChelperToolUtil.getResourceIdByType(context, "cc_back_camera", "string"));
        } else {
            cameraStr = context.getString(CChelperToolUtil.getResourceIdByType(context, "cc_front_camera", "string"));
        }
        ToastUtils.showToastText(
                context,
                String.format(
                        context.getString(CChelperToolUtil.getResourceIdByType(context, "cc_open_camera_tips", "string")),
                        cameraStr
                )
        );

        // Returns CameraPreview's result, which is false when no camera is open, so openCamera
        // must come first.
        result = CameraPreview.getInstance().startPreview(frameCallback, screenWidth, screenHeight);

        return result;
    }

    public Camera.Size getPreviewSize(int width, int height) {
        return CameraPreview.getInstance().getPreviewSize(width, height);

    }

    /**
     * Frames are dropped while paused; the camera preview and the counters are left as they are.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Divides both frame dimensions, so it must be at least 1. It applies only to encode threads
     * started after the call.
     */
    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Each call counts one acknowledged frame; count itself is only logged.
     */
    public void onReceive(int count) {
        lock.lock();
		receiveCount++;
		SdkLog.debug(" cameraPreviewManager  receiver Count = " + count + ", Receivecount=" + receiveCount);
		lock.unlock();
    }

    public void takePicture() {
        // No raw callback is requested; the JPEG goes to PictureHandler.
        CameraPreview.getInstance().takePicture(shutterCallback, null, pictureCallback);
    }

    public boolean isPreviewing() {
        return CameraPreview.getInstance().isPreviewing();
    }

    public interface PreviewListener {
        /**
         * 预览图片回调.
         *
         * @param data          jepg数据
         * @param height        帧高
         * @param width         帧宽
         * @param quality       jpeg质量
         * @param sendBlockCount 帧计数器
         */
        void onEncodedFrame(byte[] data, int height, int width, int quality, int sendBlockCount);

        /**
         * 拍照保存.
         *
         * @param result 保存结果
         */
        void onPictureSaved(boolean result);
    }


    /**
     * Encodes one copied preview frame. It rotates the frame 90 degrees clockwise, compresses it
     * to JPEG at quality 65, decodes that into a Bitmap, scales it by sampleSize and re-encodes it
     * at jpegQuality. Its settings are captured at construction, so later setSampleSize calls do
     * not affect it.
     */
    class JpegEncodeThread extends Thread {

        private byte[] frameData;
        private int width;
        private int height;
        private int format;
        private int sampleSize;
        private int jpegQuality;
        private int quality = 65;

        public JpegEncodeThread(byte[] frameData, Camera.Size camerasize, int formate, int sampleSize, int jpegQuality) {
            super();
            this.width = camerasize.width;
            this.height = camerasize.height;
            this.format = formate;
            this.jpegQuality = jpegQuality;
            this.frameData = frameData;
            this.sampleSize = sampleSize;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            Bitmap bitmap = null;

            byte[] rotate = CameraParamHelper.getInstance().rotateYuv(frameData, width, height);

            // After rotation the frame is height pixels wide and width pixels tall, hence the
            // swapped arguments.
            YuvImage image = new YuvImage(rotate, format, height, width, null);
            ByteArrayOutputStream jpegOut = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, height, width), quality, jpegOut);

            byte[] byteArray = jpegOut.toByteArray();
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            // If the intermediate JPEG cannot be decoded, the frame is dropped but its queue slot
            // is still freed.
            if (bitmap1 == null) {
                if (jpegOut != null) {
                    try {
                        jpegOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                pendingQueue.poll();
                return;
            }


            int sample_height = height;
            int sample_width = width;
            // Example: a 1920x1080 preview with sampleSize 2 gives a 540x960 bitmap, and
            // onEncodedFrame receives 540 and then 960 as its height and width arguments.
            if (sampleSize != 1) {
                sample_height = height / sampleSize;
                sample_width = width / sampleSize;
            }

            try {
                bitmap = Bitmap.createScaledBitmap(bitmap1, sample_height, sample_width, true);

                // reset discards the intermediate bytes so the stream can hold the final JPEG.
                jpegOut.reset();
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, jpegOut);
                    byte[] byteArray1 = jpegOut.toByteArray();

                    if (listener != null) {
                        // Wraps to 0 instead of overflowing past Integer.MAX_VALUE; this runs under
                        // the manager lock.
                        lock.lock();
                        if (sendBlockCount == Integer.MAX_VALUE) {
                            sendBlockCount = 0;
                        } else {
                            sendBlockCount++;
                        }
                        // The count is copied under the lock, so the listener gets this frame's
                        // number even if another thread advances the counter.
                        int count = sendBlockCount;
                        lock.unlock();
                        SdkLog.debug("sendCameraPreviewFrame mSendBlockCount =  " + count);
                        // Runs on the encode thread outside the lock; with parallel threads,
                        // frames may arrive out of count order.
                        listener.onEncodedFrame(byteArray1, sample_height, sample_width, jpegQuality, count);
                    }
                }
            } catch (Exception e) {
                SdkLog.debug("" + e.getMessage());
            } finally {
                // createScaledBitmap may return its source when the size is unchanged; the
                // isRecycled checks keep that shared bitmap from being recycled twice.
                if (bitmap1 != null && !bitmap1.isRecycled()) {
                    bitmap1.recycle();
                }

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }


                try {

                    if (jpegOut != null) {
                        jpegOut.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Frees one queue slot on every path through the try, including failures.
                pendingQueue.poll();
                long time = System.currentTimeMillis() - start;
                SdkLog.debug("DataHandlerThread  end  time " + time);
            }
        }
    }
}
