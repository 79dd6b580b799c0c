/*
 * Uploads one local file as a multipart/form-data POST written by hand over a raw Socket, wrapped
 * in TLS for https URLs, and reports to an HttpTransmissionListener. startUploadFile stores the
 * file, resets state to INIT and blocks in post, which sends headers with a computed
 * Content-Length, the form preamble, the file in IO_BUFFER_SIZE chunks and the trailer, then reads
 * the status line and the body text to extract a JSON reply. state is shared with stopUploadFile
 * and setState, so another thread can set STOP or PAUSE to end the copy loop between chunks. The
 * UploadProgressListener overload of startUploadFile does nothing.
 */
package com.weltetia.cloud.jbox.http.upload;

import android.text.TextUtils;

import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpCallBackListener;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketUploadExcutor extends UploadExcutor {
	
	private static final String TAG = "SocketUploadExcutor";

	/**
	 * Layers TLS over the connected socket with autoClose true, so closing the SSL socket also
	 * closes the plain one; after the handshake the session is checked against the host with the
	 * default HTTPS hostname verifier, and a mismatch closes the socket and throws
	 * SSLPeerUnverifiedException.
	 */
	private static Socket startTls(Socket plain, String host, int port) throws IOException {
		SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host, port, true);
		sslSocket.startHandshake();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
			sslSocket.close();
			throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
		}
		return sslSocket;
	}

	private void post(String actionUrl, Map<String, String> params,JDFile file,HttpTransmissionListener progressListener) throws Exception {

		OutputStream outStream = null;
		FileInputStream fileInputStream = null;
		Socket socket = null;
		boolean isCompleted = false;
		BufferedReader reader = null;
		try {
			String BOUNDARY = java.util.UUID.randomUUID().toString().replaceAll("-", "");
			String PREFIX = "--", LINEND = "\r\n";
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
			paramSb.append(PREFIX + BOUNDARY).append(LINEND);
			paramSb.append("Content-Disposition: form-data; name=\"Filename\"" + LINEND + LINEND).append(newFile.getName() + LINEND);
			paramSb.append(PREFIX + BOUNDARY).append(LINEND);
			paramSb.append("Content-Disposition: form-data; name=\"fileLength\"" + LINEND + LINEND).append(newFile.length() + LINEND);
			paramSb.append(PREFIX + BOUNDARY).append(LINEND);
			// Here parentId comes from the sync album id rather than the parent id.
			paramSb.append("Content-Disposition: form-data; name=\"parentId\"" + LINEND + LINEND).append(file.getSyncAlbumId()+LINEND);
			paramSb.append(PREFIX + BOUNDARY).append(LINEND);
			paramSb.append("Content-Disposition: form-data; name=\"uploadify\"; filename=\""	+ newFile.getName() + "\"" + LINEND);
			paramSb.append("Content-Type: application/octet-stream" + LINEND + LINEND);
			
			StringBuilder storeSb = new StringBuilder();
			storeSb.append(LINEND);
			storeSb.append(PREFIX + BOUNDARY).append(LINEND);
			storeSb.append( "Content-Disposition: form-data; name=\"Submit\"" + LINEND + LINEND ).append( "submit" + LINEND );
			storeSb.append( PREFIX + BOUNDARY ).append(PREFIX);
		
			URL url = new URL(actionUrl);
			// A URL without an explicit port uses the scheme default, e.g. 443 for https or 80 for
			// http.
			int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();

			socket = new Socket();
			socket.setSoTimeout(1000 * 60);
			// The connect waits up to 30 seconds and each read up to 60; the read timeout is set
			// again on the new SSL socket object.
			socket.connect(new InetSocketAddress(InetAddress.getByName(url.getHost()), port), 1000 * 30);
			if ("https".equalsIgnoreCase(url.getProtocol())) {
				socket = startTls(socket, url.getHost(), port);
				socket.setSoTimeout(1000 * 60);
			}
			outStream =  socket.getOutputStream();
			StringBuilder headSb = new StringBuilder();
			// url.getFile() is the path plus any query string, so the query is kept in the request
			// line.
			headSb.append("POST "+url.getFile()+" HTTP/1.1\r\n");
			headSb.append("Host: "+url.getHost()+":"+port+"\r\n");
			headSb.append(("Charsert: UTF-8")+"\r\n");
			if(TextUtils.isEmpty(CommonHttpUtils.cookies)){
				CommonHttpUtils.cookies = CommonHttpUtils.getCookieFromLocal();
			}
			if (null != CommonHttpUtils.cookies) {
				headSb.append("Cookie: "+CommonHttpUtils.cookies+"\r\n");
			}
			headSb.append("Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n");
			headSb.append("Pragma: no-cache"+"\r\n");
			headSb.append("Cache-Control: no-cache"+"\r\n");
			headSb.append("User-Agent: JD_JBox_Client_Android"+"\r\n");
			headSb.append("Connection: Keep-Alive"+"\r\n");
			headSb.append("Accept: */*"+"\r\n");
			// The length must equal the exact body written, since no chunked encoding is used:
			// preamble bytes + trailer bytes + file size, e.g. 300 + 80 + 10000 = 10380.
			headSb.append("Content-Length: " 
					+ (paramSb.toString().getBytes("UTF-8").length + storeSb.toString().getBytes("UTF-8").length + newFile.length()) 
					+ "\r\n");
			
			headSb.append("\r\n");
			// Headers are encoded with the platform default charset, the body parts with UTF-8.
			outStream.write(headSb.toString().getBytes());
			outStream.write(paramSb.toString().getBytes("UTF-8"));
			
			// A STOP or PAUSE already requested is kept, so the loop aborts on its first chunk.
			if(state != STOP && state != PAUSE){
				state = UPLOADING;
			}
			fileInputStream = new FileInputStream(newFile);
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int length;
			long totalWrite = 0;
			while ((length = fileInputStream.read(buffer, 0, IO_BUFFER_SIZE)) != -1) {
				// On STOP or PAUSE the socket is closed mid-body, so the server gets a truncated
				// request; the listener gets onStop or onPause and no reply is read.
				if(state == STOP || state == PAUSE){
					socket.close();
					clearCurrentFile();
					if(progressListener != null){
						if(state == STOP){
							progressListener.onStop(file);
						}else if(state == PAUSE){
							progressListener.onPause(file);
						}
					}
					return;
				}
				outStream.write(buffer, 0, length);
				outStream.flush();
				totalWrite += length;
				// Progress reassigns currentUploadFile to file even if stopUploadFile cleared it,
				// and reports through the file's uploaded length instead of separate counters.
				if(progressListener != null && (state != STOP && state !=PAUSE)) {
					currentUploadFile = file;
					currentUploadFile.setUploadedLength(totalWrite);
					progressListener.onProgress(currentUploadFile);
				}
				if(currentUploadFile != null){
					currentUploadFile.setUploadedLength(totalWrite);
				}
			}
			outStream.write(storeSb.toString().getBytes("UTF-8"));
			outStream.flush();
			
			JDFile jdfile = file;
			if(true) {
				// The first line read is the status line, and any line containing "200" counts as
				// success.
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                String line = reader.readLine();
                String res = null;
                // If the server closes without replying, readLine returns null and this throws,
                // which the outer catch reports as onError.
                if(line.indexOf("200") >= 0) {
                	// Headers, the blank line, chunk-size lines and data lines are all joined
                	// without separators, so the JSON must later be cut out of the joined text.
                	line = reader.readLine();
                	StringBuilder responseSb = new StringBuilder();
                	// 分块响应以 "0" 行结束
                	while(line != null && !line.equals("0")) {
                		responseSb.append(line);
                		line = reader.readLine();
                	}
                	res = responseSb.toString();
                }
                JLog.d(TAG,"result="+res);
				if(res != null) {
					// For joined text such as "Content-Type: text/html2b{...}" the slice from the
					// first "{" to the last "}" keeps just the object, provided no other line has
					// braces.
					int start = res.indexOf("{");
					if(start >= 0) {
						int end = res.lastIndexOf("}");
						if(end >= 0) {
							try {
								JSONObjectProxy jsonObject = new JSONObjectProxy(new JSONObject(res.substring(start,end+1)));
								if(jsonObject.getInt("status") == 0) {
									JSONObjectProxy jsonObjectOrNull = jsonObject.getJSONObjectOrNull("result");
									if(jsonObjectOrNull != null) {
										isCompleted = true;
										// Only the server's acceptance is recorded on the file;
										// the reply object is not turned into a new JDFile, so
										// onCompleted receives the original file.
										file.setUpload(true);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			
			// Completion needs both a valid reply and every byte of the file sent; any other
			// outcome reports onError with code 0 and an empty message.
			if(isCompleted && totalWrite - newFile.length() == 0l) {
				state = SUCCESS;
				if(progressListener != null) {
					clearCurrentFile();
					progressListener.onCompleted(jdfile);
				}
			} else {
				if(progressListener != null){
					progressListener.onError(file, 0, "");
				}
			}
		socket.close();
		fileInputStream.close();
		outStream.close();
		reader.close();
		} catch (Exception e) {
			// Failures inside post are reported here, so startUploadFile's own catch sees only
			// exceptions thrown while closing in the finally block.
			e.printStackTrace();
			if(progressListener != null){
				progressListener.onError(file, 0, "");
			}
		} finally {
			if(socket != null) {
				socket.close();
			}
			if(fileInputStream != null) {
				fileInputStream.close();
			}
			if(outStream != null) {
				outStream.close();
			}
			if(reader != null) {
				reader.close();
			}
		}
	}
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
	public static String readAsString(InputStream is, String encoding) throws IOException  {
        byte[] bytes = readAsBytes(is);
        return new String(bytes, encoding).replaceAll("\\r"," ").replaceAll("\\n", " ");
    }
	
	/**
	 * Same pre-check as the HTTP executor but without the JMD field, with parentId taken from the
	 * sync album id, and posted to a different fixed endpoint.
	 */
	public void checkBeforeUpload(JDFile file,HttpCallBackListener httpCallBackListener){
		JSONObject params = new JSONObject();	
		try {
			params.put("fileName", file.getFileName());
			params.put("parentId", file.getSyncAlbumId());
			params.put("fileLength", file.getFileLength());
			params.put("filePath" ,file.getUploadFilePath());
		} catch (JSONException e) {
			if(JLog.E){
				e.printStackTrace();
			}
			return;
		}
		CommonHttpUtils.postInCurrentThread("http://storage.example//s2c/checkUploadFile.html", params, httpCallBackListener);
	}
	
	@Override
	public JDFile getUploadFile() {
		return currentUploadFile;
	}

	/**
	 * 此方法是自动上传，过程中会一直阻塞
	 */
	public synchronized void startUploadFile(String actionUrl, JDFile file,HashMap<String, String> params,
			HttpTransmissionListener progressListener) {
		// Synchronized, so one upload per executor at a time; stopUploadFile is not and can set
		// STOP or PAUSE while this blocks. currentUploadFile is cleared on both return and
		// exception.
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
				progressListener.onError(file, 0, "");
			}
		}
	}

	@Override
	public void stopUploadFile(int state) {
		// Records STOP or PAUSE for the copy loop and clears currentUploadFile at once.
		this.state = state;
		clearCurrentFile();
	}

	/**
	 * State and currentUploadFile are left unchanged and no callback fires.
	 */
	@Override
	public synchronized void startUploadFile(String s, JDFile file,
			HashMap<String, String> stringStringHashMap,
			UploadProgressListener progressListener) {
		// 该实现只通过 HttpTransmissionListener 上传
	}

}
