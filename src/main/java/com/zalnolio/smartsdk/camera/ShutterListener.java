/*
 * Receives the shutter moment during takePicture and does nothing with it; the manager reference
 * is never read.
 */
package com.zalnolio.smartsdk.camera;

import android.hardware.Camera;

class ShutterListener implements Camera.ShutterCallback {
    final CameraPreviewManager manager;

    ShutterListener(
            CameraPreviewManager cameraPreviewManager) {

        manager = cameraPreviewManager;
    }

    @Override
    public void onShutter() {
    }
}
