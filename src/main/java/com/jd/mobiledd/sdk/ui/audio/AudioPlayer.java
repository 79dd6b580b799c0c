/*
 * Plays a Speex-encoded file. A header at the start gives the sample rate, the encoded frame size
 * (reserved1) and a length in seconds (reserved2); the frames after it are decoded to 16-bit mono
 * PCM and streamed to an AudioTrack. The constructor picks audio routing from headset presence and
 * MessageSettings.state. togglePlayback flips the static playing flag and, for a new path, queues
 * a PlayRunnable on a static single-thread executor. The decode loop runs only while the flag is
 * set, so stopping means clearing it from togglePlayback, reset or end of file. Listener callbacks
 * run on the worker thread.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

import com.jd.mobiledd.sdk.audio.Speex;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音频播放类，使用线程池实现，在新线程上播放
 */
public final class AudioPlayer
{
    private AudioTrack audioTrack = null;
    private int bufferSize = 0;
    private String path = null;
    private FileInputStream inputStream = null;
    private int totalBytes = 0;
    private Speex decoder = null;
    private MessageSettings settings = MessageSettings.getInstance();
    private AudioManager audioManager;
    
    /**
     * Static, so starting or resetting any player affects whatever playback is in progress.
     */
    private static volatile boolean playing = false;
    private PlayListener listener = null;
	/**
	 * Path of the clip started most recently; a toggle on this same path acts as a stop instead of
	 * a replay.
	 */
	private static String lastPlayedPath=null;
	/**
	 * Caps the encoded frame size read from the header and sizes the decoded PCM buffer.
	 */
	private static final int PCM_BUFFER_SIZE = 1024;
	
	/**
	 * Any running decode loop ends after its current frame, and the next toggle on any path will
	 * play it.
	 */
	public static void reset(){
		playing = false;
		lastPlayedPath = null;
	}
	
	/**
	 * Reads the kernel's wired-headset switch state: a non-zero number means plugged. A missing
	 * file, an empty read (length -1 makes the String constructor throw) or unparsable text all
	 * give false.
	 */
	private static boolean isHeadsetPlugged()
	{  
		boolean hasHeadset = false;  
		char[] buffer = new char[1024];
		FileReader fr = null;
		try
		{  
			fr = new FileReader("/sys/class/switch/h2w/state");  
			int length = fr.read(buffer, 0, 1024);
			hasHeadset = (Integer.valueOf(new String(buffer, 0, length).trim()) != 0);  
		} 
		catch (FileNotFoundException e)
		{  
			Logger2.error("FMTest", "This kernel does not have wired headset support");  
		}  
		catch (Exception e)
		{
			Logger2.logException("FMTest", "", e);  
		} 
		finally
		{
			if(fr != null)
			{
				try
				{
					fr.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}  
		  
		return hasHeadset;  
	}
  
    public final class PlayRunnable implements Runnable
    {
    	@Override
    	public final void run()
    	{
    		Long startTime = System.currentTimeMillis();
    		
	    	final String threadName = Thread.currentThread().getName();
	    	Logger2.debug("hh-PlayRunnable", threadName);
	    	
	    	// Fires before the file check, so a listener can see onStarted followed by onError.
	    	if (listener != null) listener.onStarted();
	        
	        File file = new File(path);
	        if (!file.exists())
	    	{
    			// For a missing file the flag is cleared and onError fires, but onFinished does
    			// not.
    			setPlaying(false);
    			
	    		Logger2.debug("hh-PlayRunnable", "file not exists");
	    		
	    		if(listener != null) listener.onError(new Exception("file not exists"));
	    	}
	        else
	        {
	        	decoder = new Speex();
	        	decoder.init();
	        	
	        	Speex.SpeexHeader speexH = null;
                try
                {
                    lastPlayedPath=path;
                    inputStream = new FileInputStream(new File(path));
                    
                    int headerSize = Speex.SpeexHeader.getSize();
        			byte[] header = new byte[headerSize];
        			if(inputStream != null)
        			{
        				// Zero-filling means any header bytes a short file cannot supply read as
        				// zero rather than stale data.
        				Arrays.fill(header, (byte)0);
        				inputStream.read(header, 0, header.length);
        			}
        			
        			speexH = Speex.SpeexHeader.copySpeexHeader(header);
        			int decodeFrameSize = speexH.reserved1;
        			// The frame size must be 1..1024 bytes; anything else throws into the catch
        			// below, which reports onError and then still runs cleanup.
        			if (decodeFrameSize <= 0 || decodeFrameSize > PCM_BUFFER_SIZE)
        			{
        				throw new IOException("invalid speex frame size: " + decodeFrameSize);
        			}
			        bufferSize = AudioTrack.getMinBufferSize(speexH.rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, speexH.rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			        audioTrack.play();


        			Logger2.info("hh", "play-decodeFrameSize="+decodeFrameSize);
        			byte[] speexBuffer = new byte[decodeFrameSize];
			        
                    while(isPlaying())
                    {
                    	int readSize = 0;
    					if (inputStream != null)
    					{
    						// A short final read leaves the rest of the frame zeroed, and the full
    						// frame size is still decoded.
    						Arrays.fill(speexBuffer, (byte)0);
    						readSize = inputStream.read(speexBuffer, 0, decodeFrameSize);
    						totalBytes += readSize;
    					}
    					
                        // End of file clears the flag, which ends the loop.
                        if (readSize > 0)
                        {
                        	short[] pcmBuffer = new short[PCM_BUFFER_SIZE];
                        	int amount = decoder.decode(speexBuffer, decodeFrameSize, pcmBuffer);
                        	audioTrack.write(pcmBuffer, 0, amount);
                        }
                        else
                        {
                        	Logger2.error("hh-play-11", "over");
                            setPlaying(false);
                        }
                    }
                    Logger2.info("hh-play", String.valueOf(totalBytes));
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                	
	 				if(listener != null)
    				{
	 					Logger2.error("hh-play-wrong", e.getMessage());
    					listener.onError(e);
    				}
                }
     
                // Reached after a normal end and after an exception, so the track, decoder and
                // stream are released in both cases.
                setPlaying(false);
                if (audioTrack != null)
                {
                	// stop() is only valid on an initialized track, but release() runs either way.
                	if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) audioTrack.stop();
                	audioTrack.release();
                	audioTrack = null;
                }

        		decoder.close();
                
                Logger2.debug("hh-play-stop", "stop");
                
				try
				{
					if (inputStream != null) inputStream.close();
					
					String outputPath = path;
	                Logger2.info("hh-outputPath", outputPath);   
	                
					if (listener != null)
		    		{
		    			// Called even after the first catch reported onError, so a listener can
		    			// get onError and then onFinished.
		    			listener.onFinished(outputPath);
		    		}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					if(listener != null)
					{
						Logger2.error("hh-stop-wrong", e.getMessage());
						listener.onError(e);
					}
				}
				Long endTime = System.currentTimeMillis();
				// If playback lasted at least the header's seconds the path is forgotten, so the
				// next tap replays it. Example: reserved2 = 5 and 5200 ms played gives 5 >= 5, so
				// the path is cleared; stopped at 2900 ms gives 2 < 5, and it is kept.
				if((null!=speexH)&&
					((endTime-startTime)/1000)>=speexH.reserved2){
					lastPlayedPath = null;
				}
	        }
    	}
    }
    
    // This thread pool should Only allow one Thread in it.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    public final void setListener(PlayListener listener)
    {
    	this.listener = listener;
    }
    
    public interface PlayListener
    {
    	void onStarted();
    	void onFinished(String outputPath);
    	void onError(Exception e);
    }
    
    public final synchronized boolean isPlaying()
    {
    	return playing;
    }
    
    public final synchronized void setPlaying(boolean isPlaying)
    {
    	playing = isPlaying;
    }
    
    /**
     * Routing depends on state and headset: state 0 uses MODE_IN_CALL with a headset and
     * MODE_NORMAL without; any other state uses speakerphone with MODE_NORMAL with a headset and
     * MODE_IN_CALL without. These AudioManager modes are system-wide, and this class never
     * restores them.
     */
    public AudioPlayer(Context context, String path)
    {
    	this.path = path;
    	
    	audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	if (isHeadsetPlugged())
		{
			Toast.makeText(context, "耳机插上了", Toast.LENGTH_SHORT).show();
    	    // 耳机
    	    if(settings.state == 0)
    	    {
    	    	audioManager.setMode(AudioManager.MODE_IN_CALL);
    	    }
    	    else
    	    {
    	    	audioManager.setSpeakerphoneOn(true);
    	    	audioManager.setMode(AudioManager.MODE_NORMAL);
    	    }
		}
		else
		{			
	    	
	    	// 扬声器
	    	if(settings.state == 0)
	    	{
	    		audioManager.setMode(AudioManager.MODE_NORMAL);
	    	}
	    	else
	    	{
	    		Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT).show();
	    		audioManager.setMode(AudioManager.MODE_IN_CALL);
	    	}
		}
    	
    	
    }
    
    public final void togglePlayback()
    {
        // When a clip is playing, the flag is cleared and the caller sleeps 100 ms so the worker
        // loop can see it before the flag is set again below.
        if (isPlaying())
        {
			setPlaying(false);
        	try
        	{
        		Thread.sleep(100);
        	}
        	catch(InterruptedException e1)
        	{
        		e1.printStackTrace();
        	}
        }
        // The flag reads false here in both cases, so this sets it to true.
        setPlaying(!isPlaying());
    	
        if (isPlaying())
        {	
        	// Tapping the clip already playing (or the last one stopped early) stops it and
        	// forgets the path, so a third tap plays it again; any other path starts a new
        	// PlayRunnable.
        	if (path != null&&!path.equals(lastPlayedPath))
        	{
        		executor.execute(new PlayRunnable());
        	}
        	else
        	{
        		lastPlayedPath=null;
        		setPlaying(false);
        	}
        }
    }

  
}
