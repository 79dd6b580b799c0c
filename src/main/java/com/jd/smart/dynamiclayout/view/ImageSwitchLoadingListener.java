package com.jd.smart.dynamiclayout.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.jd.smart.dynamiclayout.util.DrawableStates;
import com.nostra13.universalimageloader.core.c_2;
import com.nostra13.universalimageloader.core.d_2;

import java.io.File;

/**
 * Image-loader callback that turns a finished load into a two-state drawable for the switch image,
 * pairing the normal image with the highlight image.
 */
class ImageSwitchLoadingListener extends com.nostra13.universalimageloader.core.assist.i {
        final ViewGroupImageSwitchControl switchControl;
        final ViewGroupImageSwitchControl.SwitchConfig item;
        final c_2 displayOptions;
        final int shapeType;
        final int borderWidth;

        ImageSwitchLoadingListener(
                ViewGroupImageSwitchControl control,
                ViewGroupImageSwitchControl.SwitchConfig config,
                c_2 options, int shape, int border) {
            this.switchControl = control;
            item = config;
            displayOptions = options;
            shapeType = shape;
            borderWidth = border;
        }

        @Override
        public void a(String imageUri, View view,
                Bitmap loadedImage) {
            Bitmap offbm;
            File file;
            // The loaded URI decides which half was just fetched; the other half is taken only if
            // it is already in the disk cache, otherwise it is left null.
            if (item.image.equals(imageUri)) {
                file = com.nostra13.universalimageloader.core.assist.b.a(item.highLightImage, d_2.a().c());
                if ((file == null) || (!file.exists())) {
                	offbm = null;
                } else {
                	offbm =
                            d_2.a().a(item.highLightImage,
                                    displayOptions);
                }
            } else {
                // The highlight image arrived first, so the normal image must be cached too;
                // without it nothing is drawn at all.
                file = com.nostra13.universalimageloader.core.assist.b.a(item.image, d_2.a().c());
                if ((file == null) || (!file.exists())) {
                	loadedImage = null;
                	offbm = null;
                } else {
                	// the loaded highlight image becomes the second state
                	offbm = loadedImage;
                	loadedImage =
                            d_2.a().a(item.image,
                                    displayOptions);
                }
            }
            // With no normal image the view keeps its previous drawable rather than showing a
            // half-built state list.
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
