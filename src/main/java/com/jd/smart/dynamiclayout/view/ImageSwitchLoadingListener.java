/*
 * Builds a two-state image for a switch control once one of its images finishes loading, pairing
 * the normal image with the highlight image. Whichever of the two URLs arrived, the other one is
 * loaded synchronously through the same loader, but only when a cached file for it already exists
 * on disk. The pair goes to DrawableStates.createStateDrawable along with the configured shape,
 * the item's background colour and the border width. The result replaces the drawable on the
 * control's image view.
 */
package com.jd.smart.dynamiclayout.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.jd.smart.dynamiclayout.util.DrawableStates;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

class ImageSwitchLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        final ViewGroupImageSwitchControl switchControl;
        final ViewGroupImageSwitchControl.SwitchConfig item;
        final DisplayImageOptions displayOptions;
        final int shapeType;
        final int borderWidth;

        ImageSwitchLoadingListener(
                ViewGroupImageSwitchControl control,
                ViewGroupImageSwitchControl.SwitchConfig config,
                DisplayImageOptions options, int shape, int border) {
            this.switchControl = control;
            item = config;
            displayOptions = options;
            shapeType = shape;
            borderWidth = border;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            Bitmap offbm;
            File file;
            // A URI equal to fontUrl means the normal image arrived. Any other URI is treated as
            // the highlight image.
            if (item.fontUrl.equals(imageUri)) {
                file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(item.highLightImage, ImageLoader.getInstance().getDiskCache());
                // An uncached highlight image leaves the second state null, so the drawable holds
                // only the normal image.
                if ((file == null) || (!file.exists())) {
                	offbm = null;
                } else {
                	offbm =
                            ImageLoader.getInstance().loadImageSync(item.highLightImage,
                                    displayOptions);
                }
            } else {
                file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(item.fontUrl, ImageLoader.getInstance().getDiskCache());
                // Without a cached normal image, both bitmaps are cleared, so the null check below
                // leaves the view unchanged.
                if ((file == null) || (!file.exists())) {
                	loadedImage = null;
                	offbm = null;
                } else {
                	// the loaded highlight image becomes the second state
                	offbm = loadedImage;
                	loadedImage =
                            ImageLoader.getInstance().loadImageSync(item.fontUrl,
                                    displayOptions);
                }
            }
            // A null bitmap here means the normal image isn't available. In that case the current
            // drawable stays in place.
            if (loadedImage != null) {
                StateListDrawable stateDrawable =
                        DrawableStates.createStateDrawable(switchControl.context,
                                new BitmapDrawable(loadedImage),
                                (offbm == null) ? null : new BitmapDrawable(offbm),
                                shapeType, item.backgroundColor, borderWidth);
                switchControl.imageView.setImageDrawable(stateDrawable);
            }
        }
    }
