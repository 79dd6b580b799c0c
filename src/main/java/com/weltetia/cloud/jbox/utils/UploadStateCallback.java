/*
 * Interprets the server's reply to an upload-state check. The first entry of the fileInfo array
 * either becomes a completed JDFile for the listener, or the upload fails through
 * UploadUtils.error, which transport errors also use.
 */
package com.weltetia.cloud.jbox.utils;

import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpCallBackListenerImpl;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.http.upload.UploadExcutor;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

/**
 * Keeps the executor, the optional listener and the original upload file so that a reply can be
 * tied back to the upload that started the check.
 */
class UploadStateCallback extends HttpCallBackListenerImpl{
	
	private final UploadExcutor excutor;

	private final HttpTransmissionListener progressListener;
	
	private final JDFile uploadFile;
	
	UploadStateCallback(UploadExcutor excutor,HttpTransmissionListener progressListener,JDFile uploadFile) {
		super();
		this.excutor=excutor;
		this.progressListener=progressListener;
		this.uploadFile=uploadFile;
	}

	@Override
	public void onEnd(JSONObjectProxy jsonObjectProxy) {
		// A missing or empty fileInfo array counts as failure. Only index 0 is read, because the
		// request sends exactly one file.
		JSONArrayPoxy jsonArray = jsonObjectProxy.getJSONArrayOrNull(UploadUtils.KEY_FILE_INFP);
		if(null != jsonArray && jsonArray.length()>0){
			JSONObjectProxy json = jsonArray.getJSONObjectOrNull(0);
			// Success needs indb to be true and status to equal SUCCESS (1). Because
			// Boolean.TRUE.equals is used, a null indb fails instead of throwing.
			if(null != json && Boolean.TRUE.equals(json.getBooleanOrNull(UploadUtils.KEY_IN_DB)) && UploadUtils.SUCCESS==json.getIntOrNull(UploadUtils.KEY_STATUS)){
				JDFile file = new JDFile(json);
				// The file built from the reply keeps the local name and upload path of the
				// original upload file.
				file.setFileName(uploadFile.getFileName());
				file.setUploadFilePath(uploadFile.getUploadFilePath());
				// A reply whose file id equals ROOT_FILE_ID is treated as a failed upload, not a
				// completion.
				if(file.getFileId() != JDFile.ROOT_FILE_ID){
					excutor.clearCurrentFile();
					if(null != progressListener){
						progressListener.onCompleted(file);
					}
				}else{
					UploadUtils.error(excutor,progressListener,uploadFile);
				}
			}else{
				UploadUtils.error(excutor,progressListener,uploadFile);
			}
		}else{
			UploadUtils.error(excutor,progressListener,uploadFile);
		}
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		UploadUtils.error(excutor,progressListener,uploadFile);
	}

	@Override
	public void onStart(String url) {
	}

	@Override
	public void onTokenError() {
		
	}

}
