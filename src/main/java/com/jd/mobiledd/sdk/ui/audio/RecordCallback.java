/*
 * Turns AudioRecorder events from the recording thread into messages for the AudioButton's
 * RecordHandler: 1 when started, and 0 on finish with the duration in arg1 and the file path in
 * obj.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.os.Message;

import com.jd.mobiledd.sdk.utils.Logger2;

/**
 * 与AudioButton配合的录音监听类
 */
final class RecordCallback implements AudioRecorder.RecordListener
{
	final AudioButton button;
	
	RecordCallback(AudioButton button)
	{
		this.button = button;
	}
	@Override
	public final void onStarted()
	{
		button.handler.sendEmptyMessage(1);
	}
	@Override
	public final void onFinished(int duration, String output)
	{
		Message m = Message.obtain();
		m.what = 0;
		m.arg1 = duration;
		m.obj = output;
		button.handler.sendMessage(m);
	}
	@Override
	public final void onError(Exception e)
	{
		Logger2.error("hh-onRecordThreadError", e.getMessage());
		// Message -1 makes RecordHandler stop the tick timer and end the recording with no file.
		button.handler.sendEmptyMessage(-1);
	}
}
