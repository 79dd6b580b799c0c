/*
 * Reacts only to a finished image load. A non-null bitmap is passed to a PaletteTask, which
 * extracts colors off the main thread; cancel, failure and start are ignored.
 */
package com.jd.smart.fragment.detail;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class ImageLoadListener implements ImageLoadingListener {
    final NativeDetailFragment fragment;

    ImageLoadListener(NativeDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        // A null bitmap gives Palette nothing to read, so no task is started.
        if(loadedImage!=null){
            new PaletteTask(this).execute(loadedImage);
        }


    }


}
