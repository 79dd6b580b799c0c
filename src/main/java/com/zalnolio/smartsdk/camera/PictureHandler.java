/*
 * Turns the JPEG from a still capture into a Bitmap, rotates it 90 degrees, saves it with
 * BitmapFileSaver and reports the save result to the manager's listener. When data is null or
 * cannot be decoded, nothing is saved and the listener is not called.
 */
package com.zalnolio.smartsdk.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.zalnolio.smartsdk.utils.BitmapFileSaver;
import com.zalnolio.smartsdk.utils.BitmapUtils;
import com.zalnolio.smartsdk.utils.SdkLog;

/**
 * 当拍照完成回调.
 */
class PictureHandler implements Camera.PictureCallback {
    final CameraPreviewManager manager;

    PictureHandler(
            CameraPreviewManager cameraPreviewManager) {
        this.manager = cameraPreviewManager;
    }
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        SdkLog.debug("myJpegCallback:onPictureTaken...");
        Bitmap picture = null;
        if (null != data) {
            picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (picture != null) {
            Bitmap rotated = BitmapUtils.rotate(picture, 90.0F);


            boolean saved = BitmapFileSaver.saveBitmap(rotated);

            // The listener is optional; without one, the picture is still saved.
            if (manager.listener != null) {

                manager.listener.onPictureSaved(
                        saved
                );
            }
        }
    }
}
