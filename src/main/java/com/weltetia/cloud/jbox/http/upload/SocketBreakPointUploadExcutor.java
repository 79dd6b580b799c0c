/*
 * Uploads a local file to a server in consecutive byte ranges, each sent as its own multipart
 * POST, so an upload can resume from a stored start position. startUploadFile records the file and
 * runs post, which loops over chunks and calls postHttp once per chunk. postHttp streams the
 * bytes, advances the file's uploaded length and fires progress, completion, error, stop and pause
 * callbacks on the listener. The inherited state field is shared: stopUploadFile writes it from
 * outside the synchronized upload methods, and both loops poll it between buffers to stop (2) or
 * pause (5), while sendUploadCheckRequest is a separate signed JSON request whose parsed result
 * goes to an HttpCallBackListener.
 */
package com.weltetia.cloud.jbox.http.upload;

import android.text.TextUtils;

import com.jd.smart.http.HttpClient2;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListener;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketBreakPointUploadExcutor extends UploadExcutor {
	private static final String TAG = "SocketBreakPointUploadExcutor";
	/**
	 * Set when an upload starts and again just before each progress callback; getUploadFile
	 * returns it so listeners can read the file being sent.
	 */
	private JDFile currentUploadFile;

	/**
	 * Runs on the caller's thread until the file is done, stopped, paused or a chunk fails, and
	 * resets the uploaded length to the stored start position so progress resumes from there. With
	 * fileLength 10000, block size 4096 and start 0, chunks cover 0-4096, 4096-8192 and
	 * 8192-10000, and the loop ends when the uploaded length reaches 10000.
	 */
	private synchronized void post(String urlToUpload, String jmd, JDFile file,
			HttpTransmissionListener listener) {
		if (listener != null) {
			listener.onStart(file);
		}
		JDFile.UploadFileDetail uploadFileDetail = file.getUploadFileDetail();
		long start = uploadFileDetail.getStartPosition();
		file.setUploadedLength(start);
		state = 3;

		long fileLength = file.getFileLength();
		boolean retry = true;// 重新上传标记
		// One read buffer is reused by every chunk; postHttp writes at most this many bytes per
		// read.
		byte[] bytes = new byte[8092];
		JLog.d(TAG, "post() localParentPath()=" + file.getLocalParentPath());
		while (fileLength > start) {
			// Checked before each chunk so a stop or pause requested between chunks sends nothing
			// further; the listener gets onStop for 2 and onPause for 5.
			if (state == 2 || state == 5) { // 任务被停止或者被暂停时
				clearCurrentFile();
				if (listener != null) {
					if (state == 2) {
						listener.onStop(file);
					} else if (state == 5) {
						listener.onPause(file);
					}
				}
				break;
			}
			retry = postHttp(urlToUpload, file, listener, start,
					uploadFileDetail.getBolockSize(), bytes, jmd);
			// False means postHttp has already notified the listener of an error, stop or pause,
			// so nothing more is reported here.
			if (!retry) {
				break;
			}
			// A chunk that returned true but moved no bytes would otherwise repeat the same range
			// forever, so it is reported as an error with code 0.
			if (file.getUploadedLength() == start) {
				if (listener != null) {
					listener.onError(file, 0, "");
				}
				break;
			}
			start = file.getUploadedLength();
			// Ends once the last chunk's bytes are counted; any completion callback has already
			// come from postHttp.
			if (start == fileLength) {
				break;
			}
		}
	}

	/**
	 * Sends one chunk, from start up to start + bolockSize capped at the file length, and returns
	 * true when the server answered 200, or false after a stop, pause, non-200 reply or any
	 * exception. The file's uploaded length is advanced as bytes are written, before the reply is
	 * known.
	 */
	private boolean postHttp(String urlToUpload, JDFile file,
			final HttpTransmissionListener listener, long start,
			long bolockSize, byte[] bytes, String jmd) {

		HttpURLConnection conn = null;
		// The header declares this value as the boundary, and each part delimiter below prefixes
		// it with two more dashes, as multipart/form-data requires.
		String BOUNDARY = "--"
				+ UUID.randomUUID().toString().replaceAll("-", ""); // 边界标识
																	// 随机生成
		StringBuilder title = new StringBuilder();
		String CURRENT_END = "";
		String RANGE = "";
		title.append("--" + BOUNDARY);
		title.append("\r\n");
		title.append("Content-Disposition: form-data; name=\"JMD\"\r\n\r\n");
		title.append(jmd + "\r\n");
		title.append("--" + BOUNDARY);
		title.append("\r\n");
		title.append("Content-Disposition: form-data; name=\"uploadType\"\r\n\r\n");
		// uploadType is 0 when the file has no local parent path and 1 otherwise; the same test
		// picks which path is sent as filePath below.
		if (TextUtils.isEmpty(file.getLocalParentPath())) {
			title.append("0\r\n");
		} else {
			title.append("1\r\n");
		}
		title.append("--" + BOUNDARY);
		title.append("\r\n");
		title.append("Content-Disposition: form-data; name=\"Filename\"\r\n\r\n");
		title.append(file.getFileName() + "\r\n");
		title.append("--" + BOUNDARY);
		title.append("\r\n");
		title.append("Content-Disposition: form-data; name=\"filePath\"\r\n\r\n");
		if (TextUtils.isEmpty(file.getLocalParentPath())) {
			title.append(file.getUploadFilePath() + "\r\n");
		} else {
			title.append(file.getLocalParentPath() + "\r\n");
		}
		// 声明上传文件的长度
		title.append("--" + BOUNDARY).append("\r\n");
		title.append("Content-Disposition: form-data; name=\"fileLength\"\r\n")
				.append("\r\n").append(file.getFileLength() + "\r\n");

		title.append("--" + BOUNDARY).append("\r\n");
		title.append("Content-Disposition: form-data; name=\"parentId\"\r\n")
				.append("\r\n").append(file.getParentId() + "\r\n");

		title.append("--" + BOUNDARY).append("\r\n");
		title.append("Content-Disposition: form-data; name=\"Range\"\r\n")
				.append("\r\n");
		// The range end is start + bolockSize capped at the file length: with start 8192, block
		// 4096 and length 10000 the field reads 8192-10000.
		CURRENT_END = start + bolockSize > file.getFileLength() ? file
				.getFileLength() + "" : (start + bolockSize) + "";
		RANGE = start + "-" + CURRENT_END + "\r\n";
		title.append(RANGE);
		title.append("--" + BOUNDARY).append("\r\n");
		// The file part's header goes last in title; its bytes are streamed right after title, and
		// end closes the body.
		title.append(
				"Content-Disposition: form-data; name=\"upload_file\"; filename=\""
						+ file.getFileName() + "\"\r\n");
		title.append("Content-Type: application/octet-stream\r\n\r\n");
		StringBuilder end = new StringBuilder();
		end.append("\r\n");
		end.append("--" + BOUNDARY + "--");
		end.append("\r\n");
		FileInputStream fis = null;
		InputStream is = null;
		OutputStream os = null;
		ByteArrayOutputStream baos = null;
		try {
			conn = NetUtils.openConncetion(new URL(urlToUpload));
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			conn.setRequestProperty("Charsert", "UTF-8");
			// An empty shared cookie string is reloaded from local storage and written back to
			// CommonHttpUtils.cookies, so later requests reuse it.
			if (TextUtils.isEmpty(CommonHttpUtils.cookies)) {
				CommonHttpUtils.cookies = CommonHttpUtils.getCookieFromLocal();
			}
			if (CommonHttpUtils.cookies != null) {
				conn.setRequestProperty("Cookie", CommonHttpUtils.cookies);
			}
			conn.setDoInput(true);// 允许输入
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			os = conn.getOutputStream();
			os.write(title.toString().getBytes("utf-8")); // 输出头部信息
			fis = new FileInputStream(new File(file.getUploadFilePath()));
			// Skipping to start makes the bytes read line up with the Range field sent above.
			fis.skip(start);
			int read = 0;
			long totalReadSize = 0;
			boolean isLastBuffer = false;
			while ((read = fis.read(bytes)) != -1) { // 循环读取文件
				// Polled once per buffer, so a stop or pause takes effect mid-chunk within one
				// buffer; returning false makes post end without reporting again.
				if (state == 2 || state == 5) {
					clearCurrentFile();
					if (listener != null) {
						if (state == 2) {
							listener.onStop(file);
						} else if (state == 5) {
							listener.onPause(file);
						}
					}
					return false; // 终止循环
				}
				// Trims the last read so a chunk never exceeds bolockSize: with block 10000 and an
				// 8092-byte buffer, the first read sends 8092 and the second is cut to 1908 and
				// ends the chunk.
				if ((totalReadSize + read) > bolockSize) {
					read = (int) (bolockSize - totalReadSize);
					isLastBuffer = true;
				}
				os.write(bytes, 0, read); // 将文件读到的buffer区间内容写给服务器
				os.flush(); // 写完清空
				totalReadSize += read; // 累加以读取长度
				file
						.setUploadedLength(file.getUploadedLength()
								+ read); // 累加已经上传长度
				// Progress is only reported while not stopped or paused, and currentUploadFile is
				// refreshed with it.
				if (listener != null && state != 2
						&& state != 5) {
					currentUploadFile = file;
					listener.onProgress(currentUploadFile);// 通知回调
				}
				// A read that lands exactly on the block size also ends the chunk, so the closing
				// boundary is written before the response is read.
				if (totalReadSize - bolockSize == 0) {
					isLastBuffer = true;
				}
				if (isLastBuffer) { // 判断是否已经上传完
					os.write(end.toString().getBytes("UTF-8")); // 写入结尾
					os.flush(); // 清除缓存
					break;
				}
			}
			// Reached only when the file ran out before the block was full; a break above leaves
			// read at a non-negative count, so the closing boundary is never written twice.
			if (read == -1) {
				os.write(end.toString().getBytes("UTF-8")); // 写入结尾
				os.flush(); // 清除缓存
			}
			// A non-200 reply reports error code 0 and returns false, so post() sends no further
			// chunks.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) { // 判读是否请求成功
				is = conn.getInputStream();
				baos = new ByteArrayOutputStream();
				int len = 0;
				// Reads the reply one byte at a time into memory; its text is used only for the
				// final chunk.
				while ((len = is.read()) != -1) {
					baos.write(len);
				}
				byte data[] = baos.toByteArray();
				String str = new String(data, "UTF-8"); // 服务器返回
				// Only the final chunk's JSON decides success: status 0 marks the file uploaded,
				// sets state 4 and calls onCompleted, otherwise the error object's code and info
				// go to onError, and true is returned either way.
				if (file.getUploadedLength() - file.getFileLength() == 0) {
					JSONObjectProxy jsonObject = new JSONObjectProxy(
							new JSONObject(str));
					int statusCode = jsonObject
							.getInt("status");
					JLog.d(TAG, "postHttp() jsonObject=" + jsonObject);
					JLog.d(TAG, "postHttp() statusCode=" + statusCode);
					if (statusCode == 0) {
						file.setUpload(true);
						state = 4;
						if (listener != null) {
							listener.onCompleted(file);
						}
					} else {
						JSONObjectProxy errorJsonObject = jsonObject
								.getJSONObjectOrNull("error");
						String errorMsg = "";
						int code = 0;
						if (errorJsonObject != null) {
							errorMsg = errorJsonObject
									.getStringOrNull("errorInfo");
							code = errorJsonObject
									.getIntOrNull("errorCode");
						}
						if (listener != null) {
							listener.onError(file, code, errorMsg);
						}
					}
				}
			} else {
				if (listener != null) {
					listener.onError(file, 0, "");
				}
				clearCurrentFile();
				return false;
			}
		} catch (UnsupportedEncodingException e1) {
			if (JLog.E) {
				e1.printStackTrace();
			}
			if (listener != null) {
				listener.onError(file, 2000,
						"网络连接失败，请查看网络");
			}
			clearCurrentFile();
			return false;
		} catch (SocketTimeoutException e1) {
			if (JLog.E) {
				e1.printStackTrace();
			}
			if (listener != null) {
				listener.onError(file, 2000,
						"网络连接失败，请查看网络");
			}
			clearCurrentFile();
			return false;
		} catch (SocketException e1) {
			if (JLog.E) {
				e1.printStackTrace();
			}
			if (listener != null) {
				listener.onError(file, 2000,
						"网络连接失败，请查看网络");
			}
			clearCurrentFile();
			return false;
		} catch (IOException e1) {
			if (JLog.E) {
				e1.printStackTrace();
			}
			if (listener != null) {
				listener.onError(file, 2000,
						"网络连接失败，请查看网络");
			}
			clearCurrentFile();
			return false;
		} catch (JSONException e1) {
			if (JLog.E) {
				e1.printStackTrace();
			}
			if (listener != null) {
				listener.onError(file, 2001,
						"网络连接失败，请查看网络");
			}
			clearCurrentFile();
			return false;
		} catch (Throwable e1) {
			if (JLog.E) {
				e1.printStackTrace();
			}
			if (listener != null) {
				listener.onError(file, 2001,
						"网络连接失败，请查看网络");
			}
			clearCurrentFile();
			return false;
		} finally {
			// Each close is attempted separately with its exception ignored, so one failed close
			// does not skip the rest.
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	/**
	 * 获取当前上传的文件
	 */
	@Override
	public JDFile getUploadFile() {
		return currentUploadFile;
	}

	/**
	 * Sends params as a JSON body to the signed form of urlToUpload with the given method,
	 * reporting onStart with the signed URL, then onEnd with the result object when status is 0,
	 * or onError otherwise.
	 */
	public void sendUploadCheckRequest(String httpMethod, String urlToUpload,
			JSONObject params, final HttpCallBackListener listener) {
		DataOutputStream dos = null;
		String url = HttpClient2.signUrl(urlToUpload);
		// Unlike postHttp, a cookie loaded from local storage here stays in this local copy and is
		// not stored back.
		String _cookies = CommonHttpUtils.cookies;
		HttpURLConnection httpConn = null;
		try {
			if (listener != null) {
				listener.onStart(url);
			}
			httpConn = NetUtils.openConncetion(new URL(url.toString()));
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setRequestMethod(httpMethod);
			httpConn.setRequestProperty("Content-type",
					"application/json;charset=UTF-8");
			if (TextUtils.isEmpty(_cookies)) {
				_cookies = CommonHttpUtils.getCookieFromLocal();
			}
			if (!TextUtils.isEmpty(_cookies)) {
				httpConn.setRequestProperty("Cookie",
						_cookies);
			}

			httpConn.setConnectTimeout(30 * 1000);
			httpConn.setReadTimeout(30 * 1000);

			if (JLog.D)
				JLog.d("SocketBreakPointUploadExcutor", "before connect : "
						+ httpMethod + "---url:" + url + "----params:"
						+ params);
			// Header logging masks the Cookie value; Authorization is set after this loop, so it
			// is never logged.
			if (JLog.D)
				for (String key : httpConn.getRequestProperties().keySet())
					JLog.d("SocketBreakPointUploadExcutor", key + ":"
							+ ("Cookie".equalsIgnoreCase(key) ? "***"
									: httpConn.getRequestProperty(key)));
			String values = params == null ? "" : params.toString();
			// The authorization value is computed from the signed URL, the method and the exact
			// body text, using an empty string when params is null.
			httpConn.setRequestProperty("Authorization", HttpClient2.getAuthorization(
					url, httpMethod, values));
			httpConn.connect();
			// A null or empty params object sends no body at all.
			if (params != null && params.length() > 0) {
				dos = new DataOutputStream(httpConn.getOutputStream());
				dos.write(params.toString().getBytes("UTF-8"));
				dos.flush();
			}
			int rc = httpConn.getResponseCode();
			JLog.d("SocketBreakPointUploadExcutor", httpMethod + ": code:"
					+ rc + "---url:" + url + "----params:" + params);
			if (rc == HttpURLConnection.HTTP_OK) {
				InputStream is = httpConn.getInputStream();
				String response = CommonHttpUtils.readAsString(is, "UTF-8");
				if (JLog.D)
					JLog.d("SocketBreakPointUploadExcutor", httpMethod
							+ ": result:" + response + "---url:" + url);
				// A reply that is not valid JSON throws here, outside the inner try, so it reaches
				// the outer catch and reports 2000 with an empty message rather than 2001.
				JSONObjectProxy jsonObject = new JSONObjectProxy(
						new JSONObject(response));
				try {
					// A JSONException while reading status is caught just below and reports 2001.
					int statusCode = jsonObject.getInt("status");
					if (statusCode == 0) {
						JSONObjectProxy resultJsonObject = jsonObject
								.getJSONObjectOrNull("result");
						if (listener != null) {
							// The result object is passed on without a null check.
							listener.onEnd(resultJsonObject);
						}
					} else {
						// A missing error object is reported with code 0 and an empty message.
						try {
							JSONObjectProxy errorJsonObject = jsonObject
									.getJSONObjectOrNull("error");
							if (listener != null) {
								int errorCode = 0;
								String errorMsg = "";
								if (errorJsonObject != null) {
									errorCode = errorJsonObject
											.getIntOrNull("errorCode");
									errorMsg = errorJsonObject
											.getStringOrNull("errorInfo");
								}
								listener.onError(errorCode, errorMsg);
							}
						} catch (Exception e) {
							if (JLog.E) {
								e.printStackTrace();
							}
						}

					}
				} catch (JSONException e) {
					if (JLog.E) {
						e.printStackTrace();
					}
					if (listener != null) {
						listener.onError(2001, "网络连接失败，请查看网络");
					}
				}
			} else {
				if (listener != null) {
					listener.onError(2001, "网络连接失败，请查看网络");
				}
			}
		} catch (Exception e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			if (listener != null) {
				listener.onError(2000, "");
			}
		} catch (Throwable e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			if (listener != null) {
				listener.onError(2001, "");
			}
		} finally {

			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
				}
			}
			if (httpConn != null) {
				try {
					httpConn.disconnect();
				} catch (Exception e) {
				}
			}
		}

	}

	@Override
	public void startUploadFile(String urlToUpload, JDFile file,
			HashMap<String, String> params, UploadProgressListener listener) {

	}

	/**
	 * Synchronized with post, so a second call on this executor waits until the current upload
	 * ends; the whole upload runs on the calling thread, and the current file is cleared after
	 * post returns.
	 */
	public synchronized void startUploadFile(String urlToUpload, JDFile file,
			String jmd, final HttpTransmissionListener listener) {
		currentUploadFile = file;
		state = 1;
		JLog.d(TAG, "start upload file url:" + urlToUpload + "   --- > file : "
				+ file);
		post(urlToUpload, jmd, file, listener);
		clearCurrentFile();
	}

	@Override
	public void stopUploadFile(int state) {
		if (JLog.D)
			JLog.d(TAG, "stopUploadFile : " + state);
		this.state = state;
		clearCurrentFile();
	}

}
