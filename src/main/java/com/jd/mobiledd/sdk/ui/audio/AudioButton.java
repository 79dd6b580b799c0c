/*
 * Push-to-talk button. Pressing starts a recording, and lifting the finger stops it. Dragging
 * above a set line marks the recording as cancelled. On press it creates an AudioRecorder whose
 * RecordCallback posts to this button's RecordHandler; that handler runs the one-second tick timer
 * and reports the finished file to the AudioButtonListener. On release it posts a
 * StopRecordRunnable that ends the recording. The package-visible fields (recorder, timer,
 * counters and the cancelled and timeout flags) are read and written directly by those helper
 * classes.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.Timer;

/**
 * 语音录制按钮
 */
public class  AudioButton extends Button
{
	private final int mode = 1;
	private final int recordLimitSeconds = 60;
	private final long delayMillis = 5l;
	private float lastY = 0;
	boolean cancelled = false;
	private boolean cancelPending = false;
	/**
	 * Y is in the button's own coordinates, so the finger must reach at least 200 pixels above the
	 * button's top edge to count as a cancel.
	 */
	private final float cancelThreshold = -200;
	Timer timer = null;
	boolean timeoutReached = false;
	int elapsedSeconds = 0;
	int lastElapsed = 0;
	
	AudioRecorder recorder = null;
	private final int stateOn = 1, stateOff = 0, noValue = -1, tickMessage = 5;
    final Handler handler = new RecordHandler(this);  
    
    private final AudioRecorder.RecordListener recordCallback = new RecordCallback(this);
    Context context = null;
    /**
     * Static, so the 10 ms repeat guard below spans every AudioButton instance.
     */
    private static long lastTouchTime = 0;
    
	public AudioButton(Context context)
	{
		super(context);
		this.context = context;
	}
	
	public AudioButton(Context context, AttributeSet attrs)
	{
 		super(context, attrs);
 		this.context = context;
	}

	public AudioButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Resets elapsedSeconds but keeps lastElapsed, so RecordHandler can still report the final
	 * count after the timer is gone.
	 */
	final void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			elapsedSeconds = 0;
			timer = null;
		}
	}
	
	AudioButtonListener listener = null;

	/**
	 * 监听器
	 */
	public interface AudioButtonListener
	{
		void onCancelChanged(boolean pending);
		void onPressed();
		void onReleased();
		void onRecordFinished(int duration, String filePath, boolean cancelled);
		void onTick(int second);
	}
	
	public final void setListener(AudioButtonListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				lastY = 0;
				cancelled = false;
				timeoutReached = false;
				if (listener != null) listener.onPressed();
				
				// A down within 10 ms of the last recorder start counts as a repeat: the break
				// skips the player reset and recorder creation, though onPressed has already
				// fired.
				long currentTime=System.currentTimeMillis();
				if(currentTime<lastTouchTime+10){
					lastTouchTime = System.currentTimeMillis();
					break;
				}
				// Clears the shared playback flag so a playing clip stops before the microphone
				// opens.
				AudioPlayer.reset();
				
				// Only creates a recorder when none is held; StopRecordRunnable and
				// RecordTimerTask drop the reference once they stop one.
				if(null == recorder){
					recorder = new AudioRecorder(); 
					recorder.setListener(recordCallback);
					recorder.toggleRecording();
					lastTouchTime = System.currentTimeMillis();
				}
				
				lastY = event.getY();
				break;
			}
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				cancelPending = false;
				if (listener != null) listener.onReleased();

				// After the 60-second timeout the timer task has already stopped the recorder, so
				// release only notifies the listener.
				if (!timeoutReached)
				{
					if (event.getY() <= cancelThreshold) cancelled = true;
					else cancelled = false;
					
					lastY = event.getY();
					
					// cancelled is set before the delayed stop, so it is in place when the
					// finished message reaches RecordHandler.
					new Handler().postDelayed(new StopRecordRunnable(this), delayMillis);
				}
				break;
			}
			
			case MotionEvent.ACTION_MOVE:
			{
				// 手指移过取消阈值时通知取消状态的变化
				if (event.getY() <= cancelThreshold)
				{
					// Only crossings notify: a move from -150 to -210 fires onCancelChanged(true)
					// once, and later moves that stay past the line fire nothing.
					if (lastY > cancelThreshold)
					{
						cancelPending = true;
						if (listener != null) listener.onCancelChanged(true);
					}
				}
				else
				{
					if (lastY <= cancelThreshold)
					{
						cancelPending = false;
						if (listener != null) listener.onCancelChanged(false);
					}
				}
																					
				lastY = event.getY();
				break;
			}
		}

		return super.onTouchEvent(event);
	}

}
