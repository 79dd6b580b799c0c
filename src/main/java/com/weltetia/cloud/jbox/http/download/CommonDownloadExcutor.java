/*
 * Downloads a whole remote file into its save file through HttpURLConnection, always from byte
 * zero, and reports through a DownloadProgressListener. startDownloadFile opens the connection
 * with cookies and timeouts and passes the body to copy. copy writes and flushes each chunk,
 * checks the bytes on disk against its count, and reports onCompleted only when the count equals
 * the file's expected length. The volatile state field lets stopDownloadFile end the transfer from
 * another thread.
 */
package com.weltetia.cloud.jbox.http.download;

import android.text.TextUtils;

import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.NetUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonDownloadExcutor implements DownloadExcutor {
	private static final String TAG = "CommonDownloadExcutor";
	private static int IO_BUFFER_SIZE = 4096;
	private JDFile file;
	private volatile int state = INIT;
	public CommonDownloadExcutor() {
	}

	private void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				if(JLog.E)
					e.printStackTrace();
			}
		}
	}
	private void copy(final JDFile file, final InputStream in, final OutputStream out, 
			final DownloadProgressListener listener,final long fileSize) throws IOException {
		byte[] bytes = new byte[IO_BUFFER_SIZE];
		int read;
		long totalDownloaded = 0;
		boolean errorReported = false;
		state = DOWNLOADING;
		final File entiyFile = file.getSaveFile();

		while ((read = in.read(bytes)) != -1) {
			if ((state == STOP || state == PAUSE)) {
				this.file = null;
				if (null != listener) {
					if (state == STOP){
						listener.onStop(file);
					}else if(state == PAUSE){
						listener.onPause(file);
					}
				}
				break;
			}
			// After the first chunk the recorded length is positive, so each later chunk first
			// checks that the file on disk holds exactly the bytes counted so far; e.g. after two
			// 4096-byte chunks its length must be 8192. The flush after every write keeps the disk
			// length current for this check.
			if( file.getDownloadedLength() <= 0 )
				totalDownloaded += read;
			else{
				if((entiyFile !=null && entiyFile.exists()) == false
					|| (entiyFile.length() - totalDownloaded != 0)){
					if (null != listener){
						listener.onError(file);
						errorReported = true;
						file.setDownloadedLength(0L);
					}
					break;
				}
				totalDownloaded += read;
			}
			if (JLog.D)
				JLog.d(TAG, "has downloaded length :" + totalDownloaded);
			out.write(bytes, 0, read);
			out.flush();
			if(file != null){
				file.setDownloadedLength(totalDownloaded);
			}
			if (null != listener){
				listener.onProgress(file);// update file process;
			}
		}
		if (JLog.D) {
			JLog.d(TAG, "the file totalDownloaded : " + totalDownloaded);
			JLog.d(TAG, "the file Length():" + file.getFileLength());
		}
		// Success needs an exact match. More or fewer bytes than the expected length, a stopped
		// transfer included, leads to the partial file being deleted.
		if (totalDownloaded - file.getFileLength() == 0) {
			state = SUCCESS;// SUCCESS
			if (JLog.D) {
				JLog.d(TAG, "the file is downloaded : " + file);
				JLog.d(TAG, "totalDownloaded :" + totalDownloaded);
			}
			this.file = null;
			if (null != listener){
				listener.onCompleted(file);
			}
		}else {
			this.file = null;
			if(entiyFile.exists()){
				entiyFile.delete();
			}
			if (null != listener) {
				// Skips a second callback when onStop, onPause or onError has already been sent.
				if (state==STOP||state==PAUSE||errorReported) {//stop,interup break;
					return;
				}
				listener.onError(file);
			}
		}
	}
	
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
	@Override
	public JDFile getDownloadFile() {
		return file;
	}
	/**
	 * Runs a download with no listener; its progress shows only in the JDFile's downloaded length
	 * and in getDownloadFile.
	 */
	public void startDownloadFile(JDFile file) {
		startDownloadFile(file, null);
	}
	/**
	 * Blocks until the transfer ends; the finally block closes both streams and disconnects.
	 */
	@Override
	public synchronized void startDownloadFile(final JDFile file, final DownloadProgressListener listener) {
		InputStream in = null;
		OutputStream out = null;
		HttpURLConnection connection = null;
		state = INIT;
		if (JLog.D)
			JLog.d(TAG, "start DownloadFile:" + file);
		this.file = file;
		try {
			File entiyFile = file.getSaveFile();
			if ( !entiyFile.exists()) {
				entiyFile.createNewFile();
			}
			connection = NetUtils.openConncetion(new URL(file.getUrl()));
			// When no cookies are held in memory, they are loaded from local storage before the
			// request.
			if(TextUtils.isEmpty(CommonHttpUtils.cookies)){
				CommonHttpUtils.cookies=CommonHttpUtils.getCookieFromLocal();
			}
			if (CommonHttpUtils.cookies != null) {
				connection.setRequestProperty("Cookie",CommonHttpUtils.cookies);
			}
			connection.setReadTimeout(60 * 1000);
			connection.setConnectTimeout(60 * 1000);
			// FileOutputStream truncates the save file, so each attempt rewrites it from the
			// start.
			out = new FileOutputStream(entiyFile);
			connection.connect();
			// Only STOP is checked here; a PAUSE set during connect is handled in copy's loop.
			if (state==STOP) {//stop,interup break;
				this.file=null;
				if(null!=listener){
					listener.onStop(file);
				}
				return;
			}
			in = connection.getInputStream();
			copy(file, in, out, listener,file.getFileLength());// 复制文件流
			out.flush();
		} catch (IOException ex) {
			if (JLog.E)
				ex.printStackTrace();
			this.file = null;
			if (null != listener){
				listener.onError(file);
			}
		} finally {
			closeStream(out);
			closeStream(in);
			if(connection !=null) 
				connection.disconnect();
		}
	}

	/**
	 * Not synchronized, so it can change state while a download holds the lock.
	 */
	@Override
	public void stopDownloadFile(int state) {
		this.state = state;
		file = null;// current file;
	}
}
