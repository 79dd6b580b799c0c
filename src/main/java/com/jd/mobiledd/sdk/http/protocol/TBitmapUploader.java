/*
 * Uploads a local image as a multipart/form-data POST from a Runnable, and builds image-server
 * URLs from stored path tails. A caller sets the file with uploadFile and then invokes run. run
 * copies the file to the temp directory, streams it inside boundary headers, and reads the JSON
 * reply's code, desc and path. It reports the outcome through UploadListener. cancel sets a
 * volatile flag that the streaming loop checks before each buffer write. The static helpers
 * splitTail, splitUrl and makeUrl turn a full URL or a tail starting with "jfs" into a URL on one
 * of seven randomly chosen hosts, with optional size and quality.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class TBitmapUploader implements Runnable{

	private static final String TAG = TBitmapUploader.class.getSimpleName();
	public static final int SIZE_SEND_IMAGE = 200;
	public static final int SIZE_SEND_IMAGE_WIDTH = 1280;
	public static final int SIZE_SEND_IMAGE_HEIGHT = 720;
	/**
	 * Volatile so a cancel() call from another thread is seen by the loop in run; uploadFile
	 * clears it.
	 */
	private volatile boolean STOP = false;
	
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	/**
	 * Created once when the class loads and shared by every upload; the same value must appear in
	 * the Content-Type header and the body separators.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();
	private String mUploadFilePath;
	public UploadListener mProgressListener;
	private static final String mMethod = "POST";
	private static final String mUrl = "http://upload.example/file/uploadImg.action";
	private static final int IO_BUFFER_SIZE = 4096;
	/**
	 * Because the loop in run post-decrements this, a value of 1 means exactly one attempt.
	 */
	private static final int RETRY_TIME = 1;
	
	/**
	 * 上传图片结果数据
	 */
	private String mResultUrlTail;
	private String mResultDesc;
	/**
	 * Static host list, filled on the first makeUrl call that receives a "jfs" tail.
	 */
	private static ArrayList<String> mUrls;
	
	private static int getUrlIndex(){
		Random random = new Random();
		// Returns 0 to 6 inclusive, one index per host in mUrls.
		return random.nextInt(7);
	}
	
	//判断url是否开头为 jfs
	public static boolean isTailUrl(String urlTail) {
		// Comparison ignores case; null or empty input gives false.
		return !TextUtils.isEmpty(urlTail) ? urlTail.toLowerCase().startsWith("jfs") : false;
	}
	public static String makeUrl(int width, int height, String urlStr,
			String quality) {
		if (isTailUrl(urlStr)) {
			if (mUrls == null) {
				mUrls = new ArrayList<String>();
				mUrls.add("img10.images.example");
				mUrls.add("img11.images.example");
				mUrls.add("img12.images.example");
				mUrls.add("img13.images.example");
				mUrls.add("img14.images.example");
				mUrls.add("img20.images.example");
				mUrls.add("img30.images.example");
			}
			int urlIndex = getUrlIndex();
			String tempUrl = null;
			// Falls back to the first host if the random index is outside the list.
			if (urlIndex >= 0 && urlIndex < mUrls.size()) {
				tempUrl = mUrls.get(urlIndex);
			} else {
				tempUrl = mUrls.get(0);
			}
			int stdQuality = 50;
			// Both sides must exceed 10 to add the "s{w}x{h}_" size segment; otherwise the URL has
			// no size.
			if (width > 10 && height > 10) {
				if (TextUtils.isEmpty(quality)) {
					// Default quality by network: 2G gives 20, 3G and LTE give 50, Wi-Fi gives 70,
					// and anything else gives 100.
					if (NetworkUtils.is2GNetwork()) {
						stdQuality = 20;
					} else if (NetworkUtils.is3GNetwork()) {
						stdQuality = 50;
					} else if (NetworkUtils.isLteNetwork()) {
						stdQuality = 50;
					} else if (NetworkUtils.isWifi()) {
						stdQuality = 70;
					} else {
						stdQuality = 100;
					}

					urlStr = String.format(Locale.US,
							"http://%s/ee/s%dx%d_%s", 
							tempUrl, width, height, urlStr).concat(
							String.format(Locale.US, "!q%d.jpg", stdQuality));
				} else {
					// A caller-supplied quality string is inserted verbatim after "!q".
					urlStr = String.format(
							"http://%s/ee/s%dx%d_%s", 
							tempUrl, width, height, urlStr).concat(
							String.format("!q%s.jpg", quality));
				}
			} else if (TextUtils.isEmpty(quality)) {
				if (NetworkUtils.is2GNetwork()) {
					stdQuality = 20;
				} else if (NetworkUtils.is3GNetwork()) {
					stdQuality = 50;
				} else if (NetworkUtils.isLteNetwork()) {
					stdQuality = 50;
				} else if (NetworkUtils.isWifi()) {
					stdQuality = 70;
				} else {
					stdQuality = 100;
				}
				
				// Same quality rules as above, but without a size segment.
				urlStr = String.format("http://%s/ee/%s", 
						tempUrl, urlStr).concat(
						String.format(Locale.US, "!q%d.jpg", stdQuality));
			} else {
				urlStr = String.format("http://%s/ee/%s", 
						tempUrl, urlStr).concat(
						String.format("!q%s.jpg", quality));
			}
		}

		return urlStr;
	}
	
	/**
	 * Passes zero sizes, so the result never has a size segment.
	 */
	public static String makeUrl(String urlStr, String quality) {
		return makeUrl(0,0,urlStr,quality);
	}
	
	/**
	 * Reads until end of stream in 1024-byte chunks, then closes both streams, including the
	 * caller's input.
	 */
	public static byte[] readAsBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] temp = new byte[1024];
		int len = -1;
		while ((len = in.read(temp)) != -1) {
			out.write(temp, 0, len);
		}
		byte[] result = out.toByteArray();
		out.close();
		in.close();

		return result;
	}
	
	public static String readAsString(InputStream in, String enc)
			throws IOException {
		byte[] result = readAsBytes(in);
		// Removes every CR and LF so the response comes back as a single line.
		return new String(result, enc).replaceAll("\\r", "").replaceAll("\\n", "");
	}
	
	public static String splitTail(String urlSrc) {
		if (!TextUtils.isEmpty(urlSrc)) {
			String urlTemp = urlSrc.toLowerCase();
			if (urlTemp.startsWith("http://")) {
				int index = urlTemp.indexOf("jfs");
				if (index > 0) {
					urlSrc = urlSrc.substring(index, urlSrc.length());
				}
			}
		}
		return urlSrc;
	}
	
	public static String splitUrl(String urlSrc, int width, int height,
			String quality) {
		if (!TextUtils.isEmpty(urlSrc)) {
			String tail = splitTail(urlSrc);
			// Only rewrites the URL when the cut-down tail starts with "jfs"; otherwise the
			// original string is returned.
			if (isTailUrl(tail)) {
				urlSrc = makeUrl(width, height, tail, quality);
			}
		}
		return urlSrc;
	}
	/**
	 * Copies the upload file into the temp directory under its own name, so "/a/b.jpg" becomes
	 * "<temp>/b.jpg". Returns null if the save fails or throws, and run then sends the original
	 * file.
	 */
	private String tmpPath(){
		String result = null;
		try {
			result = FileUtils2.getTempDir().getAbsolutePath().concat("/").concat(mUploadFilePath.substring(mUploadFilePath.lastIndexOf("/") + 1, mUploadFilePath.length()));
			if (!FileUtils2.saveFile(result, FileUtils2.readFile(new File(mUploadFilePath)))) {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public void cancel(){
		STOP = true;
	}

	@Override
	public void run() {
		// Cleared so results from a previous run cannot be reported for this one.
		mResultUrlTail = null;
		mResultDesc = null;

		String imageName = FileUtils2.getFileName(mUploadFilePath);
		// Multipart part header; the double line end written after it separates the headers from
		// the file bytes.
		StringBuilder fileExplain = new StringBuilder();
		// 设定分隔线
		fileExplain.append(PREFIX).append(BOUNDARY).append(LINE_END);
		// 文件的名称与分隔线
		fileExplain.append("Content-Disposition:form-data; name=\"upload\"; filename=")
				.append("\"").append(imageName).append("\"").append(LINE_END);
		fileExplain.append("Content-Type:image/pjpeg");	
		fileExplain.append(LINE_END).append(LINE_END);
		
		// Closing delimiter "--BOUNDARY--", preceded by a line end that terminates the file data.
		StringBuilder fileExplainEnd = new StringBuilder();
		fileExplainEnd.append(LINE_END).append(PREFIX).append(BOUNDARY)
				.append(PREFIX).append(LINE_END);

		Log.d(TAG, "----------------fileExplain_startBoundary\n\n");
		Log.d(TAG, fileExplain.toString());
		Log.d(TAG, "----------------end----------fileExplain\n\n");

		Log.w(TAG,
				"----------------fileExplain_endBoundary\n\n");
		Log.w(TAG, fileExplainEnd.toString());
		Log.w(TAG, "----------------end----------fileExplainEnd\n\n");
		boolean success = false;
		InputStream in = null;
		HttpURLConnection connection = null;
		String tempDir = null;
		long totalBytes = 0;
		String responseContent;
		int remainRetry = RETRY_TIME;
		// With an empty path nothing is sent and no listener callback fires.
		if(!TextUtils.isEmpty(mUploadFilePath)){
			
			
			tempDir = tmpPath();
			File file = null;
			if (!TextUtils.isEmpty(tempDir)) {
				file = new File(tempDir);
			} else {
				file = new File(mUploadFilePath);
			}
			
			// Post-decrement: the test reads the old count, so RETRY_TIME attempts run at most.
			while (!success && (remainRetry-- > 0)) {
				if(mProgressListener != null){
					mProgressListener.onUploadStart();
				}
				
				JdImSdkWrapper.getContext().getApplicationContext();
				connection = NetworkUtils.openConnection(mUrl);

				if (connection != null) {
					try {
						// Chunked mode streams the body in 4096-byte chunks, so no Content-Length
						// is needed.
						connection.setChunkedStreamingMode(IO_BUFFER_SIZE);
						connection.setRequestMethod(mMethod);
						connection.setConnectTimeout(30000);
						connection.setReadTimeout(30 * 1000);
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setUseCaches(false);
						connection.setRequestProperty("Charsert", "UTF-8");
						connection.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=" + BOUNDARY);
						connection.setRequestProperty("Pragma", "no-cache");
						connection.setRequestProperty("Cache-Control", "no-cache");
						connection.setRequestProperty(
								"User-Agent",
								"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
						connection.setRequestProperty("Connection", "Keep-Alive");
						connection.setRequestProperty("Accept", "*/*");
						connection.connect();
						
						DataOutputStream out = new DataOutputStream(
								connection.getOutputStream());
						out.write(fileExplain.toString().getBytes());
						
						in = new FileInputStream(file);
						Log.d(TAG,
								"TBitmapUploader.run()->in.available :"
										+ String.valueOf(in.available()) + " ------");
						
						int length = 0;
						byte[] buffer = new byte[IO_BUFFER_SIZE];
						while ((length = in.read(buffer, 0, IO_BUFFER_SIZE)) != -1) {
							// The flag is checked after each read and before that buffer is
							// written. The return still runs the finally block, which deletes the
							// temp copy; in and connection are already nulled.
							if(STOP){
								try {
									in.close();
								} catch (IOException e) {
								}
								in = null;
								if (connection != null) {
									connection.disconnect();
									connection = null;
								}
								if(mProgressListener != null){
									mProgressListener.onUploadCancelled(mUploadFilePath);
								}
								return;
							}
							out.write(buffer, 0, length);
							out.flush();
							totalBytes += length;
							if(totalBytes >= file.length()){
								totalBytes = file.length();
							}
						}
						
						// file ending
						out.write(fileExplainEnd.toString().getBytes());
						out.flush();
						out.close();
						// Waits for the server's status after the body has been closed.
						int responseCode = connection.getResponseCode();
						Log.e(TAG,
								"TBitmapUploader.run()->responseCode :"
										+ String.valueOf(responseCode)
										+ " ------");

						// 根据ResponseCode判断连接是否成功
						if (responseCode == HttpURLConnection.HTTP_OK) {
							responseContent = readAsString(
									connection.getInputStream(), "UTF-8");

							Log.e(TAG,
									"TBitmapUploader.run()->responseContent :"
											+ responseContent + " ------");
							JSONObject result = new JSONObject(responseContent);
							int code = result.getInt("code");
							
							// A code of 0 sets success. desc and path are then read either way; if
							// either key is missing, the exception is caught below with success
							// possibly true but no tail, and the upload is reported as failed.
							if(code == 0){
								success = true;
							}else{
								success = false;
							}
							mResultDesc = result.getString("desc");;
							mResultUrlTail = result.getString("path");
						} else {
							// A non-200 status leaves success false and stores a message
							// containing the status code.
							mResultDesc = String.format("服务端返回异常，错误码%d",responseCode);
						}

					} catch (NullPointerException e) {
						Log.e(TAG, "TBitmapUploader.NullPointerException ------", e);
						mResultDesc = "请求发生异常";
					} catch (MalformedURLException e) {
						Log.e(TAG,
								"TBitmapUploader.MalformedURLException;"
										+ "Invalid url format ------", e);
						mResultDesc = "非法的URL请求地址";
					} catch (ProtocolException e) {
						Log.e(TAG,
								"TBitmapUploader.ProtocolException;"
										+ "Un support protocol ------", e);
						mResultDesc = "请求协议错误";
					} catch (IOException e) {
						Log.e(TAG, "TBitmapUploader.IOException ------", e);
						mResultDesc = "网络输入中断异常";
					} catch (Exception e) {
						Log.e(TAG, "Exception ------ " + e);
						mResultDesc = "请求发生异常";
					} finally {

						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							} finally {
								in = null;
							}
						}

						if (connection != null) {
							connection.disconnect();
							connection = null;
						}
						// The temp copy is removed after every attempt, whatever the outcome.
						FileUtils2.deleteFile(tempDir);
					}
				} else {
					// openConnection returned null, so the attempt fails without sending anything.
					mResultDesc = "创建连接失败";
					FileUtils2.deleteFile(tempDir);
				}
			}
			// Also catches a cancel that arrives after streaming finishes, so cancellation takes
			// priority over the result.
			if(STOP){
				if(mProgressListener != null){
					mProgressListener.onUploadCancelled(mUploadFilePath);
				}
				return;
			}
			// 上传失败
			if (!success || TextUtils.isEmpty(mResultUrlTail)) {
				if(mProgressListener != null){
					mProgressListener.onUploadFailed(mUploadFilePath);
				}
				return;
			} else {
				if(mProgressListener != null){
					mProgressListener.onUploadSuccess(mUploadFilePath, mResultUrlTail);
				}
			}
		}else{
			Log.d(TAG,
					"TBitmapUploader.run()-> :mUploadFilePath is null ".concat(" ------"));
		}
	}
	
	/**
	 * Only records the path and clears the cancel flag; the upload happens when run() is invoked.
	 */
	public void uploadFile(String localUrl){
		mUploadFilePath = localUrl;
		STOP = false;
	}
	
	/**
	 * Callbacks run on whatever thread executes run().
	 */
	public interface UploadListener{

		/**
		 * handler operation when upload started
		 * */
		void onUploadStart();

		/**
		 * handler operation when upload failed
		 * 
		 * @param path
		 *            of local file
		 */
		void onUploadFailed(String path);
		
		/**
		 * handler operation when upload succeed
		 * 
		 * @param localpath
		 *            local path of photo,for deleting
		 * @param urltail
		 *            urltail of photo
		 */
		void onUploadSuccess(String localpath, String urltail);
		
		/**
		 * handler operation when cancel upload
		 */
		void onUploadCancelled(String path);
	}
}
