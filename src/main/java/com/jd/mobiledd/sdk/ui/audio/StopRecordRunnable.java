/*
 * Runs on the button's thread shortly after release: clearing the flag lets the recorder thread
 * finish the file, and dropping the reference lets the next press create a new recorder.
 */
package com.jd.mobiledd.sdk.ui.audio;

import com.jd.mobiledd.sdk.utils.Logger2;

/**
 * 结束AudioButton的录音
 */
final class StopRecordRunnable implements Runnable
{
	final AudioButton button;
	StopRecordRunnable(AudioButton button)
	{
		this.button = button;
	}
	
	@Override
	public final void run()
	{
	
		if(null != button.recorder)
		{
			AudioRecorder r = button.recorder;
			Logger2.debug("hh--end", "stopRecord");
			r.setRecording(false);
			button.recorder = null;
		}
	}
}
