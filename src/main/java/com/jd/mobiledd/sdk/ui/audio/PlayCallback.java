/*
 * Forwards AudioPlayer events from the playback thread to the owning VoicePlayer's handler as
 * messages: 1 when started, 0 with the file path when finished, and -1 with the error text on
 * failure.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.os.Message;

import com.jd.mobiledd.sdk.utils.Logger2;

/**
 * 播放回调
 */
final class PlayCallback implements AudioPlayer.PlayListener
{
	final VoicePlayer owner;
	PlayCallback(VoicePlayer owner)
	{
		this.owner = owner;
	}
	@Override
	public final void onStarted()
	{
		owner.handler.sendEmptyMessage(0x1);
	}

	@Override
	public final void onError(Exception e)
	{
		Logger2.error("hh-onPlayThreadError", e.getMessage());
		Message m=Message.obtain();
		m.what=-1;
		m.obj=e.toString();
		owner.handler.sendMessage(m);
	}

	@Override
	public final void onFinished(String filePath)
	{
		Message m=Message.obtain();
		m.what=0x0;
		m.obj=filePath;
		owner.handler.sendMessage(m);
	}

}
