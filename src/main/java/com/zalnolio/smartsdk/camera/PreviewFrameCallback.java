/*
 * Forwards camera preview frames to CameraPreview's current FrameListener while previewing.
 */
package com.zalnolio.smartsdk.camera;

import android.hardware.Camera;

import com.zalnolio.smartsdk.utils.SdkLog;

import java.util.Locale;

class PreviewFrameCallback implements Camera.PreviewCallback {
    private static final String TAG = "CameraPreview";
    final CameraPreview cameraPreview;

    PreviewFrameCallback(CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (null == bytes) {
            SdkLog.debugWithTag(TAG, "preview frame is null");
            return;
        }

        // The lock is held across onFrame, so stopPreview, which takes the same lock to clear the
        // listener, cannot finish while a frame is being delivered.
        cameraPreview.lock.lock();
        SdkLog.debugWithTag(TAG, String.format(Locale.US, "preview frame length %d", bytes.length));
        if (cameraPreview.previewing && null != cameraPreview.frameListener) {
            cameraPreview.frameListener.onFrame(bytes, camera);
        }
        cameraPreview.lock.unlock();
    }
}
