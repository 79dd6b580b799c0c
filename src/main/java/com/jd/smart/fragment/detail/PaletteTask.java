package com.jd.smart.fragment.detail;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;

/**
 * Extracts a Palette off the main thread and applies it on the main thread in onPostExecute.
 */
class PaletteTask extends AsyncTask<Bitmap, Void, Palette> {
    final ImageLoadListener listener;

    PaletteTask(ImageLoadListener listener) {
        this.listener = listener;
    }

    protected Palette extractPalette(Bitmap... bitmaps) {
        Palette.Builder builder = Palette.from(bitmaps[0]);
        return builder.generate();
    }

    protected void applyPalette(Palette palette) {
        if (palette.getVibrantSwatch() != null) {
            int color = palette.getVibrantSwatch().getRgb();
            // Only a non-zero int is applied. A packed ARGB color with alpha 0x80 or higher is
            // negative, so opaque colors must pass this check too.
            if (color != 0) {
                listener.fragment.setTitleBarStyle(color);
            }
        }
    }

    @Override
    protected Palette doInBackground(Bitmap... bitmaps) {
        return extractPalette(bitmaps);
    }

    @Override
    protected void onPostExecute(Palette palette) {
        applyPalette(palette);
    }
}
