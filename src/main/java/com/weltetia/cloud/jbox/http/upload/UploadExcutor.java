package com.weltetia.cloud.jbox.http.upload;

import com.weltetia.cloud.jbox.domain.JDFile;

import java.util.HashMap;

public abstract class UploadExcutor {
	
	/*----状态------*/
	public static final int INIT = 1;
	public static final int STOP = 2;
	public static final int UPLOADING = 3;
	public static final int SUCCESS = 4;
	public static final int PAUSE = 5;
	protected int state = INIT;
	protected JDFile currentUploadFile = null;
	protected static final int IO_BUFFER_SIZE = 8092;
	
	public abstract void startUploadFile(String url, JDFile file,HashMap<String, String> params, UploadProgressListener progressListener);
	public abstract void stopUploadFile(int state);
	public abstract JDFile getUploadFile();
	
	public void clearCurrentFile(){
		this.currentUploadFile = null;
	}
	
	public interface UploadProgressListener {
		public abstract void onStart(JDFile file);
		/*************
		 *  
		 * @param file 需要上传的文件
		 * @param currentUploaded 该文件已经上传的大小
		 * @param total 总共的大小
		 */
		public abstract void onProgress(JDFile file,long currentUploaded,long total);
		/***********
		 *  completed 成功,此处明确不包含 暂停,停止<br/>
		 *  jdFile 中uid 和fileid 是服务端 返回
		 * @param jdFile
		 */
		public abstract void onCompleted(JDFile jdFile);
		/*********
		 * 停止
		 * @param file
		 */
		public abstract void onStop(JDFile file, boolean isOverTime);
		/**
		 * 上传暂停
		 * @param file
		 */
		public abstract void onPause(JDFile file);
		/*********
		 *  有异常或者失败的情况
		 * @param file
		 */
		public abstract void onError(JDFile file);

	}
	public void setState(int state){
		this.state = state;
	}
}
