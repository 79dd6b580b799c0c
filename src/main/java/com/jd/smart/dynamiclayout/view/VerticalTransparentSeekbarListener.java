/*
 * Commits the seekbar's value only when the user releases it. Progress changes during a drag are
 * ignored, so nothing is committed mid-drag.
 */
package com.jd.smart.dynamiclayout.view;

import android.widget.SeekBar;

class VerticalTransparentSeekbarListener implements SeekBar.OnSeekBarChangeListener {
    final ViewGroupVerticalTransparentSeekbar seekbar;

    VerticalTransparentSeekbarListener(
            ViewGroupVerticalTransparentSeekbar verticalSeekbar) {
        this.seekbar = verticalSeekbar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekbar.commitProgress();
    }
}
