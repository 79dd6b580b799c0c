/*
 * Reports how many cameras the device has and, for the first front-facing or back-facing camera,
 * the largest supported picture size by pixel count. It opens that camera to read its parameters
 * and releases it afterwards. Both size methods return {0, 0} when no camera of that facing exists
 * or when opening it fails.
 */
package com.zalnolio.smartsdk.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.zalnolio.smartsdk.utils.SdkLog;

public class CameraHelper {

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	@SuppressLint("NewApi")
	public static int[] getFrontCameraPictureSize() {
		int cameraCount = getNumberOfCameras();
		int[] size = null;
		int width = 0;
		int height = 0;
		long maxValue = 0;
		// size starts as {0, 0}, so the result is never null, even with zero cameras.
		size = new int[]{width, height};
		for (int camIdx = 0; camIdx < cameraCount; ++camIdx) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(camIdx, cameraInfo);
			// Only front-facing cameras get past this check, and the break below ends the loop at
			// the first one, so a second front camera is never examined.
			if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
				continue;
			}
			Camera cam = null;
			// Opening throws when the camera is busy or unavailable; the error is logged, cam
			// stays null, and size stays {0, 0}.
			try {
				cam = Camera.open(camIdx);
			} catch (Exception e) {
				SdkLog.debug("open front camera error:" + e.getMessage());
			}
			if (cam != null) {

				Camera.Parameters cameraParams = cam.getParameters();
				for (Camera.Size sizes : cameraParams.getSupportedPictureSizes()) {
					// Keeps the largest area, and a tie keeps the earlier size. Example: 4000x3000
					// (12,000,000) beats 4608x2592 (11,943,936).
					if (sizes.width * sizes.height > maxValue) {
						maxValue = sizes.width * sizes.height;
						width = sizes.width;
						height = sizes.height;
					}
				}
				// The camera is released before returning, so it can be opened again elsewhere.
				cam.release();
				size = new int[]{width, height};
			}
			break;
		}
		return size;
	}

	@SuppressLint("NewApi")
	public static int[] getBackCameraPictureSize() {
		int cameraCount = getNumberOfCameras();
		int[] size = null;
		int width = 0;
		int height = 0;
		long maxValue = 0;
		size = new int[]{width, height};
		for (int camIdx = 0; camIdx < cameraCount; ++camIdx) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(camIdx, cameraInfo);
			// Same search as the front method, for back-facing cameras only; the first one found
			// ends the loop.
			if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
				continue;
			}
			Camera cam = null;
			try {
				cam = Camera.open(camIdx);
			} catch (Exception e) {
				SdkLog.debug("open back camera error:" + e.getMessage());
			}
			if (cam != null) {
				Camera.Parameters cameraParams = cam.getParameters();
				for (Camera.Size sizes : cameraParams.getSupportedPictureSizes()) {
					if (sizes.width * sizes.height > maxValue) {
						maxValue = sizes.width * sizes.height;
						width = sizes.width;
						height = sizes.height;
					}
				}
				cam.release();
				size = new int[]{width, height};
			}
			break;
		}
		return size;
	}
}
