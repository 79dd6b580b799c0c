/*
 * Downloads a remote file over HTTP into its local save file, resuming from the bytes already on
 * disk with a Range request. startDownloadFile prepares the file, sends the GET and passes the
 * body to copy. copy writes at the resume offset, updates the JDFile's downloaded length and
 * decides between completion, one retry and an error. The volatile state field is shared with
 * stopDownloadFile, which another thread can call without the object's lock to end the running
 * transfer with onStop or onPause.
 */
package com.weltetia.cloud.jbox.http.download;

import android.text.TextUtils;

import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpClient;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonBreakPointDownloadExcutor implements DownloadExcutor {
	private static final String TAG = "CommonBreakPointDownloadExcutor";
	private static int IO_BUFFER_SIZE = 8192;
	private JDFile file;
	/**
	 * Volatile so that a STOP or PAUSE set by stopDownloadFile on another thread is seen by the
	 * copy loop at its next chunk.
	 */
	private volatile int state = INIT;
	/**
	 * Counts automatic restarts after a short body; copy allows one, and resets the count to zero
	 * on success or when it gives up.
	 */
	private int retryTimes=0;
	/**
	 * Status of the latest response, kept so that copy can tell a truncated 200/206 body from
	 * other failures.
	 */
	private int responseCode=0;
	
	public CommonBreakPointDownloadExcutor() {}
	
	public synchronized void downloadZipFile(final JDFile file,final HttpTransmissionListener listener) {}

	private synchronized void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				if (JLog.E)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Called only from startDownloadFile while that method holds this object's lock; a retry calls
	 * startDownloadFile again on the same thread, which re-enters the lock.
	 */
	private synchronized void copy(final JDFile file, final InputStream in, final RandomAccessFile out, final HttpTransmissionListener listener, final long totalDownloaded, final File entiyFile) throws Exception {
		JLog.d(TAG, "responseCode:"+responseCode);
		byte[] bytes = new byte[IO_BUFFER_SIZE];
		int read;
		long total = totalDownloaded;
		JLog.d(TAG, "totalDownloaded:" + totalDownloaded);
		state = DOWNLOADING;//status modify downloading
		// Seeking to the resume offset puts the new bytes after the ones already on disk; e.g.
		// 1000 bytes on disk and a 206 reply means writing starts at byte 1000.
		out.seek(totalDownloaded);//offset
		while ((read = in.read(bytes)) != -1) {
			// Checked before each write, so a chunk read after the stop request is dropped and the
			// callback fires from the downloading thread.
			if (state==STOP||state==PAUSE) {//stop,interup break;
				this.file=null;
				if(null!=listener){
					if(state==STOP){//STOP
						listener.onStop(file);
					}else if(state==PAUSE){//pause
						listener.onPause(file);
					}
				}
				return;
			}
			total += read;
			out.write(bytes, 0, read);
			if (file.getType() == JDFile.COMMON_FILE) {
				// The running total is recorded so that a later restart sends it as the Range
				// start.
				file.setDownloadedLength(new Long(total));
				// Once the total reaches the expected length the loop ends, even if the server
				// sends more.
				if (total - file.getFileLength() >= 0) {
					break;
				}
			}
			if (null != listener && state != STOP && state != PAUSE) {
				listener.onProgress(file);// update file process;
				this.file = file;
			}
		}
		// The outcome checks below run only for COMMON_FILE; for other types copy returns after
		// the loop.
		if (file.getType() == JDFile.COMMON_FILE) {
			if (total - file.getFileLength() >= 0) {
				state = SUCCESS;// SUCCESS
				this.file = null;
				retryTimes = 0;
				if (null != listener) {
					listener.onCompleted(file);
				}
			} else {
				this.file = null;
				if(200 == responseCode || 206 == responseCode){
					JLog.d(TAG, "retryTimes:" + retryTimes);
					// A short 200/206 body is restarted once: retryTimes goes from 0 to 1 and
					// startDownloadFile resumes from the recorded length. A second short body
					// resets the count and reports onError.
					if(retryTimes >0){
						retryTimes=0;
						if (null != listener) {
							if (state==STOP||state==PAUSE) {//stop,interup break;
								return;
							}
							listener.onError(file,0,"");
						}
					}else{
						retryTimes++;
						startDownloadFile(file, listener);
					}
				}else{
					JLog.d(TAG, "download error state=" + state);
					if (null != listener) {
						if (state==STOP||state==PAUSE) {//stop,interup break;
							return;
						}
						listener.onError(file,0,"");
					}
				}
			}
		}
	}
	/**
	 * RandomAccessFile whose write passes straight to the superclass; startDownloadFile opens the
	 * save file through it in read-write mode.
	 */
	private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
	    public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
	        super(file, mode);
	    }
	    @Override
	    public final void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
	        super.write(buffer, byteOffset, byteCount);
	    }
	}
	/**
	 * Opens a connection only to read its Content-Length header; returns -1 when the header is
	 * absent or an IOException occurs.
	 */
	public static long getContentLength(URL url) {
        HttpURLConnection conn = null;  
        long contentLength = -1;  
        try {  
            conn = (HttpURLConnection) url.openConnection();  
            conn.setDoInput(true);  
            InputStream is = conn.getInputStream();  
            contentLength = conn.getContentLength();  
            is.close();  
            conn.disconnect();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return contentLength;  
      }
	public JDFile getDownloadFile() {
		return file;
	}
	/**
	 * Calls onStart first, then blocks on the calling thread until the transfer ends; the finally
	 * block shuts down the client and closes both streams.
	 */
	public synchronized void startDownloadFile(final JDFile file,final HttpTransmissionListener listener) {
		InputStream in = null;
		DefaultHttpClient client = null;
		RandomAccessFile out = null;
		if (null != listener) {
			listener.onStart(file);
		}
		state = INIT;
		JLog.d(TAG, "start DownloadFile:" + file);
		this.file = file;
		try {
			final File entiyFile = file.getSaveFile();
			boolean createResult=false;
			if (!entiyFile.exists()) {
				JLog.e(TAG, "entiyFile = "+entiyFile.getAbsolutePath());
				// When the save file is missing, the directory named by the local parent path
				// under FileUtils.getSaveFileDir() is created first.
				if( !TextUtils.isEmpty(file.getLocalParentPath())){
					String dirPath=FileUtils.getSaveFileDir().getAbsolutePath()+File.separator+file.getLocalParentPath();
					File newDir = new File(dirPath);
					if( !newDir.exists()){
						JLog.e(TAG, "make dir");
						newDir.mkdirs();
					}
					
				}
				// A newly created empty file has nothing to resume, so the recorded length is
				// reset to 0.
				file.setDownloadedLength(0L);
				createResult = entiyFile.createNewFile();
			}
			JLog.e(TAG, "start createNewFile::createResult="+createResult);
			client = CommonHttpClient.newInstance("Task");
            HttpGet get = new HttpGet(file.getUrl());
            if (CommonHttpUtils.cookies != null) {
                get.addHeader("COOKIE", CommonHttpUtils.cookies);
            }
            // Resume offset: the recorded length when it is positive, otherwise the size of the
            // file on disk.
            long downloadedLength =0;
            if (file.getDownloadedLength() > 0)
            	downloadedLength = file.getDownloadedLength();
            else
            	downloadedLength = entiyFile.length();
            if (file.getType() == JDFile.COMMON_FILE) {
                // Only COMMON_FILE asks for a byte range; e.g. an offset of 1000 sends RANGE:
                // bytes=1000-.
                get.addHeader("RANGE", "bytes=" + (downloadedLength) + "-");//RANGE
            }
            final HttpResponse response = client.execute(get);
            responseCode = response.getStatusLine().getStatusCode();
            
            // A stop or pause requested while the request was in flight ends here, before anything
            // is written.
            if (state==STOP||state==PAUSE) {//stop,interup break;
				this.file=null;
				if(null!=listener){
					if(state==STOP){//STOP
						listener.onStop(file);
					}else if(state==PAUSE){//pause
						listener.onPause(file);
					}
				}
				return;
			}
			
            if (200 != responseCode && 206 != responseCode) {
            	throw new IOException("unexpected response code " + responseCode);
            }
            // A full body (200) or a file type without a range request starts from zero.
            if (200 == responseCode || file.getType() != JDFile.COMMON_FILE) {
            	downloadedLength = 0;
            }
            out = new ProgressReportingRandomAccessFile(entiyFile, "rw");
            // Starting from zero truncates the file so that no stale bytes remain past the new
            // data.
            if (downloadedLength == 0) {
            	out.setLength(0);
            }
            in = response.getEntity().getContent();
            copy(file, in, out, listener, downloadedLength, entiyFile);// 复制文件流
		} catch (Exception ex) {
			if (JLog.E)
				ex.printStackTrace();
			this.file = null;
			if (null != listener) {
				if (state==STOP) {//stop,interup break;
					return;
				}
				listener.onError(file,0,"");
			}
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
			closeStream(out);
			closeStream(in);
		}
	}
	
	@Override
	public void startDownloadFile(JDFile file,DownloadProgressListener listener){}
	
	/**
	 * Not synchronized, so it takes effect while startDownloadFile holds the lock; STOP or PAUSE
	 * ends the copy loop at its next chunk.
	 */
	public void stopDownloadFile(int state) {
		this.state = state;
		file = null;// current file;
	}
}
