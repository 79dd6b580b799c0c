/*
 * Once an image finishes loading, wraps it in a drawable and sets it on the text view's image. The
 * drawable uses the stored shape and border width and the style's background colour.
 */
package com.jd.smart.dynamiclayout.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.jd.smart.dynamiclayout.util.DrawableStates;

class StreamTextImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        final ViewGroupStreamText text;
        final int shapeType;
        final int borderWidth;

        StreamTextImageListener(ViewGroupStreamText streamText,
                int shape, int border) {
            this.text = streamText;
            shapeType = shape;
            borderWidth = border;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // No second bitmap is passed, so the drawable has no alternate state image.
            StateListDrawable stateDrawable =
                    DrawableStates.createStateDrawable(text.context,
                            new BitmapDrawable(loadedImage), null,
                            shapeType, text.style.backgroundColor,
                            borderWidth);
            text.image.setImageDrawable(stateDrawable);
        }
    }
