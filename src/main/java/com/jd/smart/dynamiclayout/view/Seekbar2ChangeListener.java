/*
 * Turns the final seekbar position into a discrete control value, taken from a JSON array of
 * options, then shows it and sends it to the device. Only the end of a drag acts; progress changes
 * in between are ignored.
 */
package com.jd.smart.dynamiclayout.view;

import android.text.TextUtils;
import android.widget.SeekBar;

import com.jd.smart.model.dev.Stream;

import org.json.JSONObject;

class Seekbar2ChangeListener implements SeekBar.OnSeekBarChangeListener {
        final ViewGroupSeekbar2 seekbar;

        Seekbar2ChangeListener(ViewGroupSeekbar2 viewGroupSeekbar2) {
            seekbar = viewGroupSeekbar2;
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
        	int p = seekBar.getProgress();
        	// The progress is mapped to an index in the info array, and the entry at that index
        	// supplies pCtrlValue.
        	int i = seekbar.findIndexByProgress(p);
            JSONObject json = seekbar.info.optJSONObject(i);
            
            seekbar.currentValue = json.optString("pCtrlValue");
            // A missing stream id updates the display only.
            if (TextUtils.isEmpty(seekbar.stream.getStreamId())){
            	Stream s = new Stream();
                s.setCurrent_value(seekbar.currentValue);
            	 seekbar.applyStream(s);
            	return;
            }
            // An empty control value stops here, before the display is updated or anything is
            // sent.
            if (TextUtils.isEmpty(seekbar.currentValue) || TextUtils.isEmpty(seekbar.stream.streamId))
                return;
            
        	Stream s = new Stream();
            s.setCurrent_value(seekbar.currentValue);
            seekbar.applyStream(s);
            seekbar.sendValue(seekbar.device.getFeed_id(),
                    seekbar.stream.streamId,
                    seekbar.currentValue);
        }
    }
