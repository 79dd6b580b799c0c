package com.zbar.lib.android;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/** Points the decoder found while looking for a code are drawn in the viewfinder. */
final class ViewfinderResultPointCallback implements ResultPointCallback {
    private final ViewfinderView viewfinderView;

    ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        if (viewfinderView != null) {
            viewfinderView.addPossibleResultPoint(point);
        }
    }
}
