/*
 * Handles recorder and timer messages for an AudioButton on the thread that built the button,
 * since the no-argument Handler binds to that thread's looper. It updates the button's timer and
 * fields and calls its listener: 1 restarts the tick timer, 5 forwards a tick, 0 finishes a
 * recording and -1 ends one that failed.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;

/**
 * 与AudioButton配合的录音回调处理类
 */
final class RecordHandler extends Handler
{
	final AudioButton button;
		
	RecordHandler(AudioButton button)
	{
		super();
		this.button = button;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 1:
			{
				// Stopping first keeps a repeated start from leaving two timers running.
				button.stopTimer();
                button.timer = new Timer();
                button.timer.scheduleAtFixedRate(new RecordTimerTask(button), 1000, 1000);
				break;
			}
			
			case 0:
			{
				String outputPath = (String)msg.obj;
            	// A null path returns at once, leaving the timer running.
            	if (outputPath != null)
            	{
            		// A duration of 0 or less means too short: the file is deleted, but the
            		// listener still gets its path. The toast is skipped when the user cancelled.
            		if (msg.arg1 <= 0)
            		{
            			if (!button.cancelled)
            			{
            				Toast.makeText(button.context, "时间太短！", Toast.LENGTH_SHORT).show();
            			}
    					File file = new File(outputPath);
    					if (file.exists()) file.delete();
            		}
            		
            		button.stopTimer();
            		
            		if (button.timeoutReached)
                	{
                    	msg.arg1 = 60;
                    	Toast.makeText(button.context, "录音超过了1分钟", Toast.LENGTH_SHORT).show();
                	}
            		
                	if (button.listener != null)
                	{
                		// The listener gets lastElapsed, the count of timer ticks, rather than
                		// arg1.
                		button.listener.onRecordFinished(button.lastElapsed, outputPath, button.cancelled);
                	}
            	}
            	else return;
            	break;
			}
			
			// The recorder thread failed: the timer stops and the listener learns that no file came.
			case -1:
			{
				button.stopTimer();
				if (button.listener != null)
				{
					button.listener.onRecordFinished(0, null, button.cancelled);
				}
				break;
			}
			
			case 5:
			{
				int seconds = msg.arg1;
		
                if (button.listener != null)
                {
                    button.listener.onTick(seconds);
                }
				break;
			}
		}
		
		super.handleMessage(msg);
	}
}
