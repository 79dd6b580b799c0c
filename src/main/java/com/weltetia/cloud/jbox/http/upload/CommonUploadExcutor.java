/*
 * Uploads one local file to a server as a multipart/form-data POST over HttpURLConnection and
 * reports to an UploadProgressListener. startUploadFile stores the file as currentUploadFile,
 * resets state to INIT and blocks while post hands off to reallyPost, which writes the form
 * fields, streams the file in IO_BUFFER_SIZE chunks, appends a trailer and parses a JSON reply.
 * The inherited state field is the control channel: stopUploadFile can set it from another thread,
 * and the copy loop checks it before each chunk. checkBeforeUpload is a separate JSON request
 * built from the same JDFile's metadata.
 */
package com.weltetia.cloud.jbox.http.upload;

import android.text.TextUtils;

import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListener;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.UploadUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUploadExcutor extends UploadExcutor {
	
	private static final String TAG = "CommonUploadExcutor";

	private void post(String actionUrl, Map<String, String> params,JDFile file,UploadProgressListener progressListener) throws Exception {
		reallyPost(actionUrl, params, file, progressListener);
	}
	/**
	 * Reads 1024 bytes at a time until read returns -1, then closes the given stream as well, so
	 * callers must not reuse it.
	 */
	public static byte[] readAsBytes(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int len;
        byte[] buffer = new byte[1024];
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        byte[] result = os.toByteArray();
        os.close();
        is.close();
        return result;
    }
	/**
	 * Decodes the whole stream with the given charset and turns each CR and LF into a space, so a
	 * body of "{", newline, "}" becomes "{ }".
	 */
	public static String readAsString(InputStream is, String encoding) throws IOException  {
        byte[] bytes = readAsBytes(is);
        return new String(bytes, encoding).replaceAll("\\r"," ").replaceAll("\\n", " ");
    }
	/**
	 * 按照normal方式上传
	 * 
	 * @param actionUrl 上传路径
	 * @param params 请求参数（未使用）
	 * @param file 待上传文件
	 * @param progressListener 上传进度监听器
	 * @throws Exception
	 */
	private void reallyPost(String actionUrl, Map<String, String> params,JDFile file,UploadProgressListener progressListener) throws Exception {
		// A UUID without hyphens gives 32 hex characters, new for each request.
		String BOUNDARY = java.util.UUID.randomUUID().toString().replaceAll("-", "");
		String PREFIX = "--", LINEND = "\r\n";
		HttpURLConnection conn;
		DataOutputStream outStream;
		FileInputStream fileInputStream = null;
		boolean isCompleted = false;
		int code = -1;
		InputStream resStream = null;
		if(progressListener != null) {
			progressListener.onStart(file);
		}
		File newFile = new File(file.getUploadFilePath());
		/**
		 * 这里重点注意： name里面的值为服务端需要key 只有这个key 才可以得到对应的文件
		 * 
		 * 上传文件
		 */
		StringBuilder paramSb = new StringBuilder();
		// The preamble holds the Filename, fileLength and parentId fields and then the header of
		// the file part; the raw file bytes are written directly after it.
		paramSb.append(PREFIX + BOUNDARY).append(LINEND);
		paramSb.append("Content-Disposition: form-data; name=\"Filename\"" + LINEND + LINEND).append(newFile.getName() + LINEND);
		paramSb.append(PREFIX + BOUNDARY).append(LINEND);
		paramSb.append("Content-Disposition: form-data; name=\"fileLength\"" + LINEND + LINEND).append(newFile.length() + LINEND);
		paramSb.append(PREFIX + BOUNDARY).append(LINEND);
		paramSb.append("Content-Disposition: form-data; name=\"parentId\"" + LINEND + LINEND).append(file.getParentId()+LINEND);
		paramSb.append(PREFIX + BOUNDARY).append(LINEND);
		paramSb.append("Content-Disposition: form-data; name=\"uploadify\"; filename=\""	+ newFile.getName() + "\"" + LINEND);
		paramSb.append("Content-Type: application/octet-stream" + LINEND + LINEND);

		// The trailer ends the file part with CRLF, adds a Submit field and closes the body with
		// the final "--boundary--" marker.
		StringBuilder storeSb = new StringBuilder();
		storeSb.append(LINEND);
		storeSb.append(PREFIX + BOUNDARY).append(LINEND);
		storeSb.append( "Content-Disposition: form-data; name=\"Submit\"" + LINEND + LINEND ).append( "submit" + LINEND );
		storeSb.append( PREFIX + BOUNDARY ).append(PREFIX);
		URL url = new URL(actionUrl);
		
		conn = NetUtils.openConncetion(url);
		try {
		// Chunked streaming sends the body without a Content-Length and without buffering the
		// whole file in memory.
		conn.setChunkedStreamingMode( 8092 );
		
		conn.setRequestMethod("POST");
		
		conn.setConnectTimeout(60 * 1000);
		conn.setReadTimeout(60 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Charsert", "UTF-8");
		// The cookie string lives in a static field shared by all requests; when it is empty it is
		// reloaded from local storage, and the header is set only if a non-null value results.
		if(TextUtils.isEmpty(CommonHttpUtils.cookies)){
			CommonHttpUtils.cookies = CommonHttpUtils.getCookieFromLocal();
		}
		if (null != CommonHttpUtils.cookies) {
			conn.setRequestProperty("Cookie", CommonHttpUtils.cookies);
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		conn.setRequestProperty("Pragma", "no-cache");
		conn.setRequestProperty("Cache-Control", "no-cache");
		conn.setRequestProperty("User-Agent", "JD_JBox_Client_Android");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Accept", "*/*");
		conn.connect();
		
		outStream = new DataOutputStream(conn.getOutputStream());
		outStream.write(paramSb.toString().getBytes("UTF-8"));
		
		// From here the loop watches state; any value set before this line is replaced by
		// UPLOADING.
		state = UPLOADING;
		fileInputStream = new FileInputStream(newFile);
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int length;
		long totalWrite = 0;
		while ((length = fileInputStream.read(buffer, 0, IO_BUFFER_SIZE)) != -1) {
			// Checked before every chunk, so a stop acts within one buffer: the trailer is never
			// sent, the request is dropped and the listener gets onStop with false.
			if(state == STOP ){
				fileInputStream.close();
				if(conn != null){
					conn.disconnect();
				}
				clearCurrentFile();
				if(progressListener != null) {
					progressListener.onStop(file, false);
				}
				return;
			}
			outStream.write(buffer, 0, length);
			outStream.flush();
			totalWrite += length;
			
			// stopUploadFile may null currentUploadFile from another thread, hence the check; it
			// mirrors the bytes sent so getUploadFile callers can read progress.
			if(currentUploadFile != null){
				currentUploadFile.setUploadedLength(totalWrite);
			}
			if(progressListener != null) {
				progressListener.onProgress(file, totalWrite, newFile.length());
			}
		}
		fileInputStream.close();
		outStream.write(storeSb.toString().getBytes("UTF-8"));
		outStream.flush();
		outStream.close();
		code = conn.getResponseCode();
		
		if(JLog.D){
			JLog.d(TAG,"code:"+code);
		}
		JDFile jdfile = file;
		if(code == 200) {
			resStream = conn.getInputStream();
			String result = readAsString(resStream,"UTF-8");
			// A body that is not valid JSON throws here, outside the inner catch, so
			// startUploadFile reports onError.
			JSONObjectProxy jsonObject = new JSONObjectProxy(new JSONObject(result));
			try {
				// Success needs status 0 and a non-null result object; the new JDFile carries the
				// server's data but keeps the local file name and path.
				if(jsonObject.getInt("status") == 0) {
					JSONObjectProxy json = jsonObject.getJSONObjectOrNull("result");
					if(json != null) {
						isCompleted = true;
						jdfile = new JDFile(json);
						jdfile.setFileName(file.getFileName());
						jdfile.setUploadFilePath(file.getUploadFilePath());
					}
				}
			} catch (JSONException e) {
				if(JLog.E){
					e.printStackTrace();
				}
			}
		}
		if(conn != null){
			conn.disconnect();
			conn = null;
		}
		// Completion also needs every byte sent, e.g. 20000 written for a 20000-byte file;
		// onCompleted and clearing the file happen only when a listener is present.
		if(isCompleted && totalWrite - newFile.length() == 0l) {
			state = SUCCESS;
			if(progressListener != null) {
				clearCurrentFile();
				progressListener.onCompleted(jdfile);
			}
		} else {
			UploadUtils.validateUploadState(this,progressListener,file);
		}
		} finally {
			// Repeats the close so an exception mid-transfer still releases the file; closing the
			// already closed stream again has no effect.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					if (JLog.E) {
						e.printStackTrace();
					}
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Sends the file's metadata as JSON to a fixed check endpoint on the calling thread; if
	 * building the JSON fails nothing is sent and the listener is not called.
	 */
	public void checkBeforeUpload(JDFile file,HttpCallBackListener httpCallBackListener){
		JSONObject params = new JSONObject();	
		try {
			params.put("fileName", file.getFileName());
			params.put("parentId", file.getParentId());
			params.put("fileLength", file.getFileLength());
			params.put("filePath" ,file.getUploadFilePath());
			params.put("JMD", file.getUploadFileJmd());
		} catch (JSONException e) {
			if(JLog.E){
				e.printStackTrace();
			}
			return;
		}
		CommonHttpUtils.postInCurrentThread("https://gateway.example/s2c/checkUploadFile.html", params, httpCallBackListener);
	}
	
	@Override
	public JDFile getUploadFile() {
		return currentUploadFile;
	}

	/**
	 * 此方法是自动上传，过程中会一直阻塞
	 */
	@Override
	public synchronized void startUploadFile(String actionUrl, JDFile file,HashMap<String, String> params,
			UploadProgressListener progressListener) {
		// Synchronized, so one upload per executor runs at a time; stopUploadFile is not
		// synchronized and can change state while this blocks. currentUploadFile is cleared
		// whether post returns or throws.
		currentUploadFile = file;
		state = INIT;
		if (JLog.D) {
			JLog.d(TAG, "start upload file url:" + actionUrl + "  --->  params : " + params + "   --- > file : " + file);
		}
		try {
			post(actionUrl, params, file, progressListener);
			clearCurrentFile();
		} catch (Exception e) {
			if (JLog.E) {
				e.printStackTrace();
			}
			clearCurrentFile();
			if(progressListener != null){
				progressListener.onError(file);
			}
		}
	}

	@Override
	public void stopUploadFile(int state) {
		// Only records the requested state; the copy loop acts on it at its next chunk.
		this.state = state;
		clearCurrentFile();
	}
}
