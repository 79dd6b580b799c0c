package com.weltetia.cloud.jbox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.jd.smart.JDApplication;
import com.weltetia.cloud.jbox.log.JLog;

/**
 * Takes a photo for upload: the camera writes to FileUtils.getLastCameraUri() and answers with
 * request code 2, which the drive screens read back in onActivityResult.
 */
public class CameraUtils {

    public static final int REQUEST_CAMERA = 2;

    public static void fromCamera(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : JDApplication.currentActivity;
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.createCameraUri());
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            if (JLog.E)
                e.printStackTrace();
        }
    }
}
