/*
 * Press-and-hold button that records audio while held and decides on release whether the recording
 * is cancelled. ACTION_DOWN starts an AudioPlayer recorder, ACTION_MOVE reports crossings of a
 * cancel line above the button, and ACTION_UP or ACTION_CANCEL records the cancel decision and
 * posts a ReleaseRunnable. Static helpers let the handler, timer task and callback objects, which
 * are given the button, start the per-second timer, stop the recorder and mark a timeout. A
 * timeout skips the release handling.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.jd.mobiledd.sdk.utils.LogUtils;

import java.util.Timer;

public class AudioButton extends Button {
	Context context = null;
	/**
	 * Static, so the 10 ms guard against repeated presses is shared by all instances.
	 */
	private static long lastTouchTime = 0;
	private final int tickStep = 1;
	private final int maxRecordSeconds = 60;
	private final long resetDelay = 5;
	private float lastY = 0;
	boolean cancelled = false;
	private boolean inCancelZone = false;
	/**
	 * Touch Y is measured from the view's top, so this line is 200 px above the button.
	 */
	private final float cancelThreshold = -200;
	Timer recordTimer = null;
	boolean timedOut = false;
	int elapsedSeconds = 0;
	int lastTick = 0;
	AudioPlayer recorder = null;
	private final int stateRecording = 1;
	private final int stateIdle = 0;
	private final int stateCancel = -1;
	private final int volumeLevels = 5;

	public AudioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AudioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AudioButton(Context context) {
		super(context);
		this.context = context;
	}

	final Handler uiHandler = new UiHandler(this);

	private final AudioPlayer.Callback recordCallback = new RecordCallbackImpl(
			this);

	/**
	 * Resets the elapsed count only when a timer existed, so the next timer starts from zero.
	 */
	final void cancelTimer() {
		if (recordTimer != null) {
			recordTimer.cancel();
			elapsedSeconds = 0;
			recordTimer = null;
		}
	}

	// restarts the per-second recording timer
	static void startTimer(AudioButton button) {
		button.cancelTimer();
		button.recordTimer = new Timer();
		// The first tick fires after one second, then once every second.
		button.recordTimer.scheduleAtFixedRate(new RecordTimerTask(button), 1000L, 1000L);
	}

	static void stopRecording(AudioButton button) {
		if (button.recorder != null) {
			AudioPlayer recorder = button.recorder;
			LogUtils.debug("hh--end", "stopRecord");
			// Clearing recorder afterwards lets the next press create a new one.
			recorder.stopRecord(false);
			button.recorder = null;
		}
	}

	static void markTimedOut(AudioButton button) {
		button.timedOut = true;
	}

	RecordListener listener = null;

	public final void setListener(RecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = 0;
			// Each press starts with no cancel and no timeout carried over from the previous
			// recording.
			cancelled = false;
			timedOut = false;
			if (listener != null)
				listener.onPress();
			// A press within 10 ms of the last stored one only refreshes the timestamp and starts
			// nothing.
			if (System.currentTimeMillis() < (lastTouchTime + 10)) {
				lastTouchTime = System.currentTimeMillis();
				break;
			}
			AudioRecorder.prepare();
			// A recorder still held from an earlier press is kept, and no second recording starts.
			if (recorder == null) {
				recorder = new AudioPlayer();
				recorder.setCallback(recordCallback);
				recorder.startRecord();
				lastTouchTime = System.currentTimeMillis();
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inCancelZone = false;
			if (listener != null)
				listener.onRelease();
			if (!timedOut) {
				// Releasing at or above the cancel line cancels; e.g. release at y = -250 cancels,
				// while y = -150 keeps the recording.
				if (event.getY() <= cancelThreshold) {
					cancelled = true;
				} else {
					cancelled = false;
				}
				lastY = event.getY();

				Handler handler = new Handler();
				// Runs the release handling 5 ms later on the handler of the current thread.
				handler.postDelayed(new ReleaseRunnable(this),
						resetDelay);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// The listener hears only when the finger crosses the line, judged against the
			// previous Y, not on every move.
			if (event.getY() <= cancelThreshold) {
				if (lastY > cancelThreshold) {
					inCancelZone = true;
					if (listener != null)
						listener.onCancelChanged(inCancelZone);
				}
			} else if (lastY <= cancelThreshold) {
				inCancelZone = false;
				if (listener != null)
					listener.onCancelChanged(inCancelZone);
			}
			lastY = event.getY();
			break;
		}
		// Passing the event on keeps the button's normal pressed-state handling.
		return super.onTouchEvent(event);
	}

	public interface RecordListener {
		public abstract void onPress();

		public abstract void onRelease();

		public abstract void onCancelChanged(boolean inCancelArea);

		public abstract void onTick(int elapsedSeconds);

		public abstract void onFinish(int elapsedSeconds, String path,
				boolean timedOut);
	}
}
