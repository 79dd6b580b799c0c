/*
 * Uploads one local file as a multipart/form-data POST and reports the outcome through a
 * ProgressListener. A caller sets the path and listener with uploadFile and then runs the object;
 * cancel may be called from another thread and is seen through a volatile flag. run streams the
 * file between a boundary header and a closing boundary, then parses the JSON reply for code, desc
 * and path. It ends with one of onCancel, onSuccess or onFailure, except when the path is empty,
 * where it returns without any callback.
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
import java.util.UUID;

import org.json.JSONObject;

public class TFileUploader implements Runnable {
    private static final String TAG = TFileUploader.class.getSimpleName();

    private static final String mUrl = "http://files.example/file/uploadFile.action";

    private static final String mMethod = "POST";

    /**
     * Set by cancel and cleared by uploadFile. It is volatile so a write from another thread is
     * seen by the loop in run.
     */
    private volatile boolean STOP = false;

    public ProgressListener mProgressListener;
    private String mUploadFilePath;

    /**
     * Generated once per class load, so every upload in the process shares the same boundary
     * string.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";

    /**
     * Hold the server's desc text (or a local error message) and the returned path for the current
     * run; run clears both first.
     */
    private String mResultDesc, mResultUrlTail;

    /**
     * Counts total attempts, not extra retries: the loop test retry-- > 0 passes once for 1 and
     * then fails at 0.
     */
    private static final int RETRY_TIME = 1;//失败重试次数

    private static final int IO_BUFFER_SIZE = 1024 * 4;

    /**
     * Receives the single final outcome of run. onSuccess gets the path field of the server's JSON
     * reply.
     */
    public static interface ProgressListener {
        void onSuccess(final String urlTail);

        void onFailure();

        void onCancel();
    }

    /**
     * Copies the stream to its end in 1024-byte reads and closes both streams before returning; an
     * empty stream gives a zero-length array.
     */
    public static byte[] readAsBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
        byte[] retArr = output.toByteArray();

        output.close();
        input.close();
        return retArr;
    }

    public static String readAsString(InputStream ins, String charset) throws IOException {
        byte[] buf = readAsBytes(ins);
        String content = new String(buf, charset);
        // Every CR and LF is removed, including any inside JSON string values, so a multi-line
        // reply is flattened before parsing.
        return content.replaceAll("\\r", "").replaceAll("\\n", "");
    }

    /**
     * Only raises the flag; run notices it before writing the next chunk, or after the loop ends.
     */
    public void cancel() {
        STOP = true;
    }

    @Override
    public void run() {
        mResultDesc = null;
        mResultUrlTail = null;
        //上传文件头 拼接格式
        StringBuilder fileExplain = new StringBuilder();
        // The part header is built once, before the attempt loop. It holds a boundary line, a
        // Content-Disposition naming field "upload" with the file's name, a Content-Type line, and
        // a blank line that separates the headers from the file bytes.
        fileExplain.append(PREFIX)
                .append(BOUNDARY).append(LINE_END);

        fileExplain.append("Content-Disposition:form-data; name=\"upload\"; filename=\"")
                .append(FileUtils2.getFileName(mUploadFilePath)).append("\"")
                .append(LINE_END);

        fileExplain.append("Content-Type:application/x-x509-ca-cert");
        fileExplain.append(LINE_END);
        fileExplain.append(LINE_END);

        //上传文件结束标志
        StringBuilder endLinesb = new StringBuilder();
        // The closing delimiter is CRLF, "--", the boundary, "--", CRLF; the leading CRLF ends the
        // file data.
        endLinesb.append(LINE_END)
                .append(PREFIX)
                .append(BOUNDARY)
                .append(PREFIX)
                .append(LINE_END);
        Log.d(TAG, "----------------fileExplain_startBoundary\n\n");
        Log.d(TAG, fileExplain.toString());
        Log.d(TAG, "----------------end----------fileExplain\n\n");
        Log.w(TAG, "----------------fileExplain_endBoundary\n\n");
        Log.w(TAG, endLinesb.toString());
        Log.w(TAG, "----------------end----------fileExplainEnd\n\n");

        boolean success = false;
        int retry = RETRY_TIME;
        while (!success && retry-- > 0) {
            // An empty or null path ends run at once, with no listener callback.
            if (!TextUtils.isEmpty(mUploadFilePath)) {
                long read = 0;
                int readBytes;
                HttpURLConnection conn = null;
                DataOutputStream os = null;
                File file = new File(mUploadFilePath);
                // File.length gives zero if the file does not exist; the value is used only to
                // clamp the byte count below.
                long fileLength = file.length();
                FileInputStream fis = null;
                try {
                    JdImSdkWrapper.getContext().getApplicationContext();
                    conn = NetworkUtils.openConnection(mUrl.toString());
                    if (conn != null) {
                        // Chunked streaming sends the body in 4096-byte chunks, so
                        // HttpURLConnection does not buffer the whole file to compute
                        // Content-Length.
                        conn.setChunkedStreamingMode(IO_BUFFER_SIZE);
                        conn.setRequestMethod(mMethod);
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(30000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Charsert", "UTF-8");
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                        conn.setRequestProperty("Pragma", "no-cache");
                        conn.setRequestProperty("Cache-Control", "no-cache");
                        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Accept", "*/*");
                        conn.connect();
                        os = new DataOutputStream(conn.getOutputStream());
                        os.write(fileExplain.toString().getBytes());
                        fis = new FileInputStream(file);

                        Log.d(TAG, String.valueOf(fis.available()));

                        byte[] buffer = new byte[IO_BUFFER_SIZE];
                        while ((readBytes = fis.read(buffer, 0, IO_BUFFER_SIZE)) != -1) {
                            // On cancel, the file and connection are released and onCancel fires
                            // here. The return skips the result-callback section, and the finally
                            // block then finds both null and does nothing more.
                            if (STOP) {
                                // 取消上传：释放资源后直接回调取消
                                try {
                                    fis.close();
                                } catch (IOException ioe) {
                                }
                                fis = null;
                                conn.disconnect();
                                conn = null;
                                if (mProgressListener != null) {
                                    mProgressListener.onCancel();
                                }
                                return;
                            }
                            os.write(buffer, 0, readBytes);
                            os.flush();
                            read += (long) readBytes;
                            // Clamped so the running total never exceeds the size read at the
                            // start; for example, a file that grows from 10000 to 12000 bytes
                            // mid-upload still counts 10000.
                            read = read >= fileLength ? fileLength : read;
                            if (mProgressListener != null) {
                            }
                        }
                        os.write(endLinesb.toString().getBytes());
                        os.flush();
                        os.close();

                        int responseCode = conn.getResponseCode();
                        Log.d(TAG, new StringBuilder().append("------ responseCode:").append(responseCode).toString());

                        if (responseCode == 200) {
                            // parse data
                            String json = readAsString(conn.getInputStream(), "UTF-8");
                            JSONObject jsonObj = new JSONObject(json);

                            // getInt and getString throw JSONException when a key is missing or
                            // has the wrong type, and that lands in the generic Exception handler.
                            int code = jsonObj.getInt("code");
                            success = (code == 0);

                            mResultDesc = jsonObj.getString("desc");
                            mResultUrlTail = jsonObj.getString("path");
                            // Leaves the loop after any 200 reply, so success reflects only
                            // whether code was 0.
                            break;
                        } else {
                            mResultDesc = String.format("服务端返回异常，错误码%d", responseCode);
                        }
                    } else {
                        mResultDesc = "创建连接失败";
                    }
                } catch (NullPointerException e) {
                    Log.d(TAG, new StringBuilder().append("------ HttpTaskRunner.NullPointerException->").append(e.toString()).toString());
                    mResultDesc = "请求发生异常";
                } catch (MalformedURLException e) {
                    Log.e(TAG, "------ HttpTaskRunner.MalformedURLException;Invalid url format->", e);
                    mResultDesc = "非法的URL请求地址";
                } catch (ProtocolException e) {
                    Log.e(TAG, "------ HttpTaskRunner.ProtocolException;Un support protocol->", e);
                    mResultDesc = "请求协议错误";
                } catch (IOException e) {
                    Log.d(TAG, new StringBuilder().append("------ HttpTaskRunner.IOException->").append(e.toString()).toString());
                    mResultDesc = "网络输入中断异常";
                } catch (Exception e) {
                    Log.d(TAG, new StringBuilder().append("------ Exception->").append(e.toString()).toString());
                    mResultDesc = "请求发生异常";
                } finally {
                    // Runs on every exit from the try, including the cancel return, so the file
                    // and connection are released.
                    try {
                        if (fis != null) {
                            fis.close();
                            fis = null;
                        }
                    } catch (IOException ioe) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                }
            } else {
                Log.d(TAG, "TFileUploader.run()-> :mUploadFilePath is null  ------");
                return;
            }
        }

        // result-callback
        if (STOP) {
            if (mProgressListener != null) {
                mProgressListener.onCancel();
            }
        } else if (success && !TextUtils.isEmpty(mResultUrlTail)) {
            if (mProgressListener != null) {
                mProgressListener.onSuccess(mResultUrlTail);
            }
        } else {
            if (mProgressListener != null) {
                mProgressListener.onFailure();
            }
        }
    }

    // 设置待上传文件路径与结果回调
    public void uploadFile(String path, ProgressListener l) {
        // Must be called before run. Clearing STOP lets the same instance be reused after a
        // cancel.
        this.mUploadFilePath = path;
        this.mProgressListener = l;
        STOP = false;
    }

}
