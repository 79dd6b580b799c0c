/*
 * Keeps a seekbar's current value in step with its progress and sends it when a drag ends. The
 * value is stepValue times progress plus minValue, with no step rounding: progress 4, step 5 and
 * minimum 10 give 30.
 */
package com.jd.smart.dynamiclayout.view;

import android.text.TextUtils;
import android.widget.SeekBar;

import com.jd.smart.model.dev.Stream;

class TransparentSeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {
        final ViewGroupTransparentSeekbar seekbar;

        TransparentSeekbarChangeListener(final ViewGroupTransparentSeekbar transparentSeekbar) {
            this.seekbar = transparentSeekbar;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Every progress change updates the shown value, whether it comes from the user or
            // from code.
            seekbar.currentValue = ("" + (seekbar.stepValue * progress + seekbar.minValue));
            Stream s = new Stream();
            s.setCurrent_value(seekbar.currentValue);
            seekbar.applyStream(s);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int i = seekBar.getProgress();
            seekbar.currentValue = ("" + (i * seekbar.stepValue + seekbar.minValue));
            // Without a stream id, the value is shown but not sent.
            if (TextUtils.isEmpty(seekbar.stream.getStreamId())) {
                Stream s = new Stream();
                s.setCurrent_value(seekbar.currentValue);
                seekbar.applyStream(s);
                return;
            }
            
            // The value is applied locally first, then sent with the device's feed id and the
            // stream id.
            Stream s = new Stream();
            s.setCurrent_value(seekbar.currentValue);
            seekbar.applyStream(s);
            if (!TextUtils.isEmpty(seekbar.currentValue))
                seekbar.sendValue(seekbar.device.getFeed_id(),
                        seekbar.stream.streamId,
                        seekbar.currentValue);
        }
    }
