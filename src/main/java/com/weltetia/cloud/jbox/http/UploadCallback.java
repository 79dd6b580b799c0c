/*
 * Handles the server's answer for an upload on a transmission thread. A status of 0 completes the
 * file: it is recorded as fully uploaded and reported to the transfer manager and to a
 * TransmissionManagerActivity listener, and a success toast follows a second later. Any other
 * status stores the reply as the upload detail and resumes the upload on the server it names.
 * Threads named "emergency" skip all of this and only signal the service, and a "prior" thread
 * also signals the service when its file ends, on success or error.
 */
package com.weltetia.cloud.jbox.http;

import com.weltetia.cloud.jbox.activity.TransmissionManagerActivity;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.io.File;

import org.json.JSONException;

class UploadCallback extends HttpCallBackListenerImpl {
	final HttpTransmissionService.TransmissionThread transmissionThread;
	private final JDFile file;
	private final File localFile;
	private final String uploadJmd;

	UploadCallback(HttpTransmissionService.TransmissionThread transmissionThread, JDFile file, File localFile,
			String uploadJmd) {
		super();
		this.transmissionThread = transmissionThread;
		this.file = file;
		this.localFile = localFile;
		this.uploadJmd = uploadJmd;
	}

	@Override
	public void onStart(String startMsg) {
	}

	@Override
	public synchronized void onEnd(JSONObjectProxy json) {
		final JSONObjectProxy result = json;
		int status;
		try {
			// A missing or unreadable status becomes -1, so it takes the resume branch rather than
			// failing.
			status = result.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
			status = -1;
		}
		JLog.d("HttpTransmissionService", "onEnd() status=" + status);
		if (status == 0) {
			if ("emergency".equals(transmissionThread.getName())) {
				transmissionThread.service.transEmergencyComplete();
			} else {
				// The uploaded length is set to the local file's size before the manager sees the
				// file; for example, a 5,000,000-byte file reports 5,000,000 bytes uploaded.
				file.setUploadedLength(localFile.length());
				HttpTransmissionService.mTransManager.onCompleted(file);
				transmissionThread.setCurrentFile(null);
				if ((transmissionThread.service.httpTransmissionListener != null)
						&& ((transmissionThread.service.httpTransmissionListener instanceof TransmissionManagerActivity))) {
					transmissionThread.service.httpTransmissionListener.onCompleted(file);
				}
				transmissionThread.service.mHandler.postDelayed(new UploadSuccessTask(this, file), 1000L);
				if ("prior".equals(transmissionThread.getName())) {
					transmissionThread.service.priorTransmissionComplete();
				}
			}
		} else {
			// If the service has stopped its background work, the reply is dropped and no resume
			// is started.
			if (HttpTransmissionService.hasStopBackgroud) {
				JLog.d("HttpTransmissionService", "onEnd,hasStopBackgroud = true return!");
				return;
			}
			// Not yet on the server: resume the upload on the server it reported
			file.setUploadFileDetail(result);
			final String uploadUrl = "http://" + file.getUploadFileDetail().getUploadServer()
					+ "/clienResumeUpload/clienResumeUpload";
			JLog.d("HttpTransmissionService", "onEnd() uploadUrl=" + uploadUrl);
			transmissionThread.uploadExcutor.startUploadFile(uploadUrl, file, uploadJmd, transmissionThread);
		}
	}

	@Override
	public synchronized void onError(int errorCode, String errorInfo) {
		final String errorString = errorInfo;
		JLog.d("HttpTransmissionService", "checkUploadOnServer() onError");
		transmissionThread.service.mHandler.post(new UploadCallbackErrorTask(this, errorString, file));
		if ("emergency".equals(transmissionThread.getName())) {
			transmissionThread.service.transEmergencyComplete();
		} else {
			// The file's state and finished flags are set before the manager and the listener see
			// it.
			file.setTransmissionState(3);
			file.setIsFinished(2);
			HttpTransmissionService.mTransManager.onError(file);
			transmissionThread.setCurrentFile(null);
			if ((transmissionThread.service.httpTransmissionListener != null)
					&& ((transmissionThread.service.httpTransmissionListener instanceof TransmissionManagerActivity))) {
				transmissionThread.service.httpTransmissionListener.onError(file, errorCode, errorString);
			}
			if ("prior".equals(transmissionThread.getName())) {
				transmissionThread.service.priorTransmissionComplete();
			}
			transmissionThread.service.notifyAnima();
		}
	}
}
