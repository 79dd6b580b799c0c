/*
 * Records microphone audio at 8000 Hz, 16-bit mono, encodes it frame by frame with Speex and
 * writes it to a new file. Room for the header is left at the start of the file and filled in
 * after recording ends. toggleRecording submits a RecordRunnable to a static single-thread
 * executor when idle; while recording, it only clears the static flag that keeps the capture loop
 * going. The runnable then finishes the file and reports onFinished with the duration read back
 * from the header, which stays 0 when nothing was written. The flag, AudioRecord and encoder are
 * static, so all instances share one recording at a time; listener callbacks arrive on the worker
 * thread.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jd.mobiledd.sdk.audio.Speex;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 音频录制类,使用线程池实现，只工作在一条线程上
 */
public final class AudioRecorder
{
    private String outputPath = null;
    private RandomAccessFile outputFile = null;
    /**
     * Seconds taken from the finished header; stays 0 when no audio was written or a failure came
     * first.
     */
    private int duration = 0;
    private RecordListener listener = null;
    private static volatile boolean recording = false;
    
    private static AudioRecord audioRecord = null;
    private static int bufferSize = 0;
    private static Speex encoder = null;
    
    // Recording tasks run one after another on a single worker thread.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(
    		new RecordThreadFactory());
    /**
     * Last submitted task, used to refuse a new start while it is still running.
     */
    private static Future<?> pendingTask;
    
    public interface RecordListener 
    {
        void onStarted();
    	void onFinished(int duration, String outputPath);
    	void onError(Exception e);
    }
    
    public final void setListener(RecordListener listener)
    {
    	this.listener = listener;
    }
    
    public final class RecordRunnable implements Runnable
    {
	    @Override
	    public final void run()
	    {
	    	final String threadName = Thread.currentThread().getName();
	    	Logger2.debug("hh-RecordRunnable", threadName);
	    	// Reset on each run because the same recorder object can be run again.
	    	duration = 0;
	    	
            if (listener != null) listener.onStarted();
		        	
        	encoder = new Speex();
        	encoder.init();
        	
           	bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        	audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			try
			{
				audioRecord.startRecording();
				
		        // The flag was set when the task was submitted; a stop that came before this point has
		        // cleared it, and then the loop never runs. If startRecording throws, the catch clears it.
				outputPath = FileUtils2.newRecordFilePath();
		        outputFile = new RandomAccessFile(new File(outputPath), "rw");
				outputFile.seek(Speex.SpeexHeader.getSize()); // Leave room for the speex header at the start of the file.
				
				int encodeFrameSize = encoder.getEncodeFrameSize();
				Logger2.info("hh", "record-encodeFrameSize="+encodeFrameSize);
				
	    		short[] pcmBuffer = new short[encodeFrameSize];
	    		byte[] speexBuffer = new byte[encodeFrameSize];
				int totalWriteSize = 0;
				while(isRecording())
				{
					Arrays.fill(pcmBuffer, (short)0);
			    	// Samples a short read does not fill stay zero from the fill above.
			    	audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
			    	int writeSize = encoder.encode(pcmBuffer, encodeFrameSize, speexBuffer);
			    		
					if (outputFile != null)
					{
						totalWriteSize += writeSize;
						outputFile.write(speexBuffer, 0, writeSize);
					}
				}

				Logger2.info("hh-record", String.valueOf(totalWriteSize));
				
				// With nothing written the file stays empty and duration stays 0, which
				// RecordHandler treats as too short.
				if (totalWriteSize != 0)
				{
					byte[] buffer = new byte[Speex.SpeexHeader.getSize() * 2];
					// The header is built into a buffer twice the header size, then parsed back to
					// read reserved2 as the duration.
					encoder.creatSpeexHeader(8000, 2, totalWriteSize, buffer);
					Speex.SpeexHeader speexH = Speex.SpeexHeader.copySpeexHeader(buffer);
					duration = speexH.reserved2;

					// Returns to the room reserved at the start of the file.
					outputFile.seek(0);
					if(outputFile != null)
						outputFile.write(buffer, 0, Speex.SpeexHeader.getSize());
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Clears the flag so the next toggle starts fresh; cleanup below still runs, so
				// onFinished follows onError.
				setRecording(false);
				
				if(listener != null)
				{
					Logger2.error("hh-record-wrong", e.getMessage());
					listener.onError(e);
				}
			}
			
        	// stop() only on an initialized recorder; release() runs either way.
        	if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) audioRecord.stop();
        	audioRecord.release();
    		encoder.close();
        	
	    	Logger2.debug("hh-record-stop", "stop");
        	
			try
			{
				if (outputFile != null) outputFile.close();
				Logger2.debug("hh-outputPath", outputPath);
				
				if (listener != null)
	    		{
	    			listener.onFinished(duration, outputPath);
	    		}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				
				if(listener != null)
				{
					Logger2.error("hh-end-wrong", e.getMessage());
					listener.onError(e);
				}
			}
			
   		}	    
	}
    
    public final synchronized void setRecording(boolean isRecording)
    {
       	recording = isRecording;
    }
    
    public final synchronized boolean isRecording()
    {
    	return recording;
    }
    
    /**
     * Static, so any caller can end a running recording without holding the recorder.
     */
    public static void clearRecording(){
    	recording = false;
    }
    
    /**
     * First call sets the flag and submits a task, and a second call clears it to end the loop. A
     * start while the previous task is still finishing its file is ignored.
     */
    public final void toggleRecording()
    {
    	if (isRecording())
    	{
    		setRecording(false);
    	}
    	else
    	{
    		if (pendingTask != null)
    		{
    			// Ignore the request while the previous task is still running.
    			if (!pendingTask.isDone()) return;
    		}
    		
    		setRecording(true);
    		pendingTask = executor.submit(new RecordRunnable());
    	}
    }
  
}
