/*
 * Shows a seekbar's value while it is dragged and sends that value to the device when the drag
 * ends. Progress becomes a step index, which is multiplied by the configured step and offset by
 * the minimum, then formatted by the owning view.
 */
package com.jd.smart.dynamiclayout.view;

import android.text.TextUtils;
import android.widget.SeekBar;

import com.jd.smart.model.dev.Stream;

class Seekbar1ChangeListener implements SeekBar.OnSeekBarChangeListener {
        final ViewGroupSeekbar seekbar;

        Seekbar1ChangeListener(ViewGroupSeekbar viewGroupSeekbar) {
            seekbar = viewGroupSeekbar;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	Stream s = new Stream();
            // For example, step index 3 with stepValue 0.5 and minValue 16 gives 17.5 before
            // formatting.
            s.setCurrent_value(seekbar.formatScaled((float) (seekbar.stepIndex(progress) * seekbar.config.stepValue + seekbar.config.minValue)));
            seekbar.applyStream(s);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int i = seekBar.getProgress();
            String value = seekbar.formatScaled((float) (seekbar.stepIndex(i) * seekbar.config.stepValue + seekbar.config.minValue));
            if (value.length() > 5)
                System.out.println();

            // Without a stream id, the value is only shown locally and nothing is sent.
            if (TextUtils.isEmpty(seekbar.stream.getStreamId())) {
            	Stream s = new Stream();
                s.setCurrent_value(value);
                seekbar.applyStream(s);
            } else {
            	Stream s = new Stream();
                s.setCurrent_value(value);
                seekbar.applyStream(s);
                // The value sent is the view's current value after applyStream has run. An empty
                // value isn't sent.
                if (!TextUtils.isEmpty(seekbar.getCurrentValue()))
                    seekbar.sendValue(seekbar.device.getFeed_id(),
                            seekbar.stream.streamId,
                            seekbar.getCurrentValue());
            }
        }
    }
