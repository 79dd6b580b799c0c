package com.zbar.lib.android;

import android.widget.SeekBar;

import com.zbar.lib.android.camera.CameraManager;

/** The zoom bar sets the camera zoom. */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final CaptureActivity activity;

    SeekBarListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        CameraManager.getInstance().setZoom(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
