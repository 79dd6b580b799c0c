/*
 * Downloads one audio file at a time into a local cache directory and reports the result through a
 * DownloadListener2, passing back the ImageView given with the request. download cancels the task
 * held in a static field, shared by all loaders, and starts a new DownloadTask2. The task's
 * background step returns the cached path if the file already exists; otherwise it fetches the URL
 * over HTTP into a temporary file and renames it into place. The main-thread callbacks then turn a
 * path into onDownloaded and null into onFailed. They report a network fetch that is about to
 * start as onProgress, and a cancelled task as onCancelled.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 声音下载/缓存类
 */
public class AudioLoader
{
	private static final String TAG = AudioLoader.class.getName();
	/**
	 * Static, so a download started from any AudioLoader cancels the one already running.
	 */
	private static DownloadTask2 currentTask = null;
	
	/**
	 * Non-static inner class, so it reads the outer loader's listener and cacheDir.
	 */
	final class DownloadTask2 extends AsyncTask
	{
		private ImageView view = null;
		private final WeakReference<ImageView> viewRef;
		
		private DownloadTask2(ImageView view)
		{
			this.view = view;
			this.viewRef = new WeakReference<ImageView>(view);
		}
		
		/**
		 * Returns the local path, or null for an empty URL, a malformed URL or an I/O failure.
		 */
		private String downloadFile(String url)
		{
			String savedPath = null;
			
			if (TextUtils.isEmpty(url))
			{
				return savedPath;
			}
			
			// 缓存文件路径
			String filePath = cacheDir.getAbsolutePath() + File.separator + url.substring(url.lastIndexOf('/') + 1);
			Logger2.info("hh-download-filePath", filePath);
			// The cache name is the text after the last '/': a URL ending in /a/voice.spx maps to
			// cacheDir/voice.spx, so two URLs with the same last segment share one cache file.
			File cacheFile = new File(filePath);
			
			// 如果文件存在，直接返回其路径
			if (cacheFile.exists())
			{
				Logger2.info("hh", "file exists filePath=" + cacheFile.getAbsolutePath() + "  file length=" + cacheFile.length());
				savedPath = filePath;
			}
			// 否则，从网络上下载
			else
			{
				// Fires onProgress only when a network fetch is needed, never for a cache hit.
				publishProgress(new Void[0]);
				Logger2.info("hh", "downloadAudio --->" + ":" + url);
				URL audioUrl = null;
				try
				{
					audioUrl = new URL(url);
				}
				catch (MalformedURLException e)
				{
					Logger2.error("hh", "downloadAudio: new URL(url) e");
					e.printStackTrace();
					return savedPath;
				}
				
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try
				{
					Logger2.info("hh", "downloadAudio: HttpURLConnection conn...... ");
					conn = (HttpURLConnection)audioUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					
					is = conn.getInputStream();
					Logger2.info("hh", cacheFile.getAbsolutePath());
					// Writing to a .tmp file first means an interrupted download never sits under
					// the cache name, where the exists check above would take it as complete.
					File tempFile = new File(cacheFile.getAbsolutePath() + ".tmp");
					fos = new FileOutputStream(tempFile);
					
					byte[] buffer = new byte[4 * 1024];
					int len;
					// read returns -1 at end of stream, which ends the loop.
					while ((len = is.read(buffer, 0, buffer.length)) > 0)
					{
						fos.write(buffer, 0, len);
						fos.flush();
					}
					fos.flush();
					
					fos.close();
					is.close();
					
					tempFile.renameTo(cacheFile);
					
					Logger2.info("hh", "downloadAudio: HttpURLConnection conn, success....");
					savedPath = filePath;
				}
				catch (IOException e)
				{
					Logger2.error("hh", "downloadAudio: HttpURLConnection conn, fail....");
					e.printStackTrace();
				}
				finally
				{
					// Covers the failure path; on success both streams are already closed, and
					// closing them again has no effect.
					try
					{
						if (fos != null)
						{
							fos.close();
						}
					}
					catch (IOException ignored)
					{
					}
					try
					{
						if (is != null)
						{
							is.close();
						}
					}
					catch (IOException ignored)
					{
					}
					if (conn != null)
					{
						conn.disconnect();
					}
				}
			}
			
			return savedPath;
		}

		@Override
		protected final Object doInBackground(Object[] params)
		{
			// download always passes a one-element String[], which makes this cast hold.
			return downloadFile(((String[])params)[0]);
		}
		
		// 加载完成
		@Override
		protected final void onPostExecute(Object result)
		{
			final String filePath = (String)result;
			Logger2.info("hh", "onPostExecute --->");
			// Runs on the main thread: a non-null path means a cache hit or a finished download,
			// and null means any failure in downloadFile.
			if (listener != null)
			{
				if (filePath != null)
				{
					listener.onDownloaded(filePath, view);
				}
				else
				{
					listener.onFailed(view);
				}
			}
		}
		
		// 正在加载
		@Override
		protected final void onProgressUpdate(Object[] values)
		{
			if (listener != null)
			{
				listener.onProgress(view);
			}
			
			super.onProgressUpdate((Void[])values);
		}
		
		// 加载取消
		@Override
		protected final void onCancelled()
		{
			// AsyncTask calls this instead of onPostExecute once cancel was requested, so a
			// superseded download reports only onCancelled.
			Logger2.error("hh-取消", "onCancelled 被取消了");
			if (listener != null)
			{
				listener.onCancelled(view);
			}
			super.onCancelled();
		}
	}
	
	public interface DownloadListener2
	{
		/** 开始下载前 */
		void onProgress(ImageView view);
		/** 下载完成 */
		void onDownloaded(String filePath, ImageView view);
		/** 下载失败 */
		void onFailed(ImageView view);
		/**下载取消*/
		void onCancelled(ImageView view);
	}
	
	private DownloadListener2 listener = null;
	/**
	 * Resolved once, when the loader is constructed.
	 */
	private final File cacheDir = FileUtils2.getAudioCacheDir();
	
	public final void setListener(DownloadListener2 listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 一次只下载一个文件
	 * Cancel a running download task before running a new download task.
	 */
	public final void download(final String url, final ImageView view)
	{
		// cancel(true) interrupts the worker; a blocked network read may keep going, but its
		// result goes to onCancelled, not the listener's success path.
		if (currentTask != null)
		{
			currentTask.cancel(true);
		}
		
		currentTask = new DownloadTask2(view);
		currentTask.execute(new String[]{url});
	}
}
