/*
 * Confirms finished uploads and hands new ones to the transfer list. validateUploadState waits
 * three seconds and then posts the file's name and parent id as a one-entry fileInfo array to the
 * check-state endpoint. UploadStateCallback turns the reply into either a completion or a call to
 * error, which resets the executor and notifies the listener. startTransfer builds upload JDFiles
 * from local paths, then on the UI thread installs them as the transmission list and leaves the
 * choosing activity.
 */
package com.weltetia.cloud.jbox.utils;

import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.CommonHttpUtils;
import com.weltetia.cloud.jbox.http.HttpTransmissionListener;
import com.weltetia.cloud.jbox.http.upload.UploadExcutor;
import com.weltetia.cloud.jbox.log.JLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtils {
	
	/**
	 * These keys and the status value are shared with UploadStateCallback, which reads the same
	 * fields back from the reply.
	 */
	public static final int SUCCESS = 1;
	public static final String KEY_FILE_INFP="fileInfo";
	public static final String KEY_IN_DB = "indb";
	public static final String KEY_STATUS = "status";
	
	/**
	 * Common failure path: it clears the executor's current file, sets its state, and reports
	 * error code 0 with an empty message whatever the cause.
	 */
	protected synchronized static void error(UploadExcutor excutor,HttpTransmissionListener progressListener,JDFile uploadFile){
		excutor.clearCurrentFile();
		excutor.setState(2);
		if(null != progressListener){
			progressListener.onError(uploadFile, 0, "");
		}
	}
	
	public synchronized static void validateUploadState(final UploadExcutor excutor,final HttpTransmissionListener progressListener,final JDFile uploadFile){
		// Wait before querying the upload state
		try {
			// The three-second wait runs while the UploadUtils class lock is held, so other checks
			// and error calls queue behind it.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns without notifying the listener.
			Thread.currentThread().interrupt();
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
				JSONObject fileProject = new JSONObject();
				fileProject.put("fileName", uploadFile.getFileName());
				fileProject.put("parentId", uploadFile.getParentId());
				jsonArray.put(fileProject);
			jsonObject.put(KEY_FILE_INFP, jsonArray);
		} catch (JSONException e) {
			if(JLog.E){
				e.printStackTrace();
			}
			// A failure to build the request body is reported like any other failed upload.
			error(excutor,progressListener,uploadFile);
			return;
		}
		
		// The body has the form {"fileInfo":[{"fileName":…,"parentId":…}]} and is sent to the
		// fixed host joined with the check-state URI.
		CommonHttpUtils.postInCurrentThread("https://api.cloudbox.example"+CommonConstant.URI_UPLOAD_CHECK_STATE, jsonObject, new UploadStateCallback(excutor,progressListener,uploadFile));
		}

	// No-op for progress listeners
	public synchronized static void validateUploadState(UploadExcutor excutor,UploadExcutor.UploadProgressListener progressListener,JDFile uploadFile){
	}

	/**
	 * Queues the chosen local files (paths) for upload into the cloud folder dir and opens the
	 * transfer list; the choosing screen (with its loading dialog) closes.
	 */
	public static void startTransfer(final android.app.Activity activity, JDFile dir, String[] paths) {
		final java.util.ArrayList<JDFile> list = new java.util.ArrayList<JDFile>();
		for (String path : paths) {
			// Null paths are skipped. An all-null or empty array still replaces the transmission
			// list with an empty one and closes the screen.
			if (path == null) {
				continue;
			}
			java.io.File f = new java.io.File(path);
			JDFile jdf = JDFile.getUploadJdFile(f.getPath(), dir.getFileId());
			// Type 1 marks a directory and 0 a plain file.
			jdf.setType(f.isDirectory() ? 1 : 0);
			list.add(jdf);
		}
		// The list is built on the calling thread. Installing it, hiding the loading dialog and
		// switching screens happen later on the UI handler.
		com.jd.smart.JDBaseActivity.postToUiHandler(new Runnable() {
			public void run() {
				com.weltetia.cloud.jbox.http.HttpTransmissionService.setTransmissionList(list);
				com.jd.smart.JDBaseActivity.hideLoading(activity);
				com.jd.smart.JDBaseActivity.toTransManagerActivity(true);
				activity.finish();
			}
		});
	}
}
