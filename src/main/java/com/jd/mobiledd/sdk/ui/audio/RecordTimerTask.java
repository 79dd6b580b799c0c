/*
 * Runs once a second on the Timer thread and counts recorded seconds on the button. Ticks 1 to 59
 * are posted to the handler as message 5. The 60th marks the timeout, resets the count and stops
 * the recorder directly, as a release would.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.os.Message;

import com.jd.mobiledd.sdk.utils.Logger2;

import java.util.TimerTask;

/**
 * AudioButton录音定时任务
 */
final class RecordTimerTask extends TimerTask
{
	final AudioButton button;

	RecordTimerTask(AudioButton button)
	{
		super();
		this.button = button;
	}
	
	@Override
	public final void run()
	{
		button.elapsedSeconds++;
		// lastElapsed keeps the count after stopTimer resets elapsedSeconds; at the timeout it
		// holds 60.
		button.lastElapsed=button.elapsedSeconds;
		if (button.elapsedSeconds == 60)
		{
			button.timeoutReached = true;
			button.elapsedSeconds = 0;
			
			if(null != button.recorder)
			{
				AudioRecorder r = button.recorder;
				Logger2.debug("hh--end", "stopRecord");
				r.setRecording(false);
				button.recorder = null;
			}
		}
		else if (button.elapsedSeconds > 0 && button.elapsedSeconds < 60)
		{
            Message m = Message.obtain();
            m.what = 5;
            m.arg1 = button.elapsedSeconds;
            button.handler.sendMessage(m);
		}
	}
}
