/*
 * Reacts to the video surface's lifecycle. It logs the pixel format whenever the surface changes
 * and detaches the player from the surface when the surface is destroyed.
 */
package com.jd.smart.dynamiclayout.view;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
        final ViewGroupVideo video;

        VideoSurfaceCallback(final ViewGroupVideo video) {
            this.video = video;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            // Only the format is logged; the width and height go unused.
            if (format == PixelFormat.RGBX_8888) {
                Log.d("DEBUG/VideoPlayerActivity",
                        "Pixel format is RGBX_8888");
            } else if (format == PixelFormat.RGB_565) {
                Log.d("DEBUG/VideoPlayerActivity",
                        "Pixel format is RGB_565");
            } else if (format == ImageFormat.YV12) {
                Log.d("DEBUG/VideoPlayerActivity",
                        "Pixel format is YV12");
            } else {
                Log.d("DEBUG/VideoPlayerActivity",
                        "Pixel format is other/unknown");
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is detached when the surface goes away. Surface creation needs no action
            // here.
            video.vlc.detachSurface();
        }
    }
