/*
 * Handles the server's reply to a folder listing during a download. On success it creates the
 * local save folder and turns each entry of the reply's "list" array into a JDFile with a local
 * parent path. It drops entries that would land outside the save directory, then hands the rest to
 * the shared transfer manager and resumes the service's transfer loop. On failure it posts a
 * ListingErrorTask, marks the folder failed in the manager and clears the thread's current file.
 */
package com.weltetia.cloud.jbox.http;

import android.text.TextUtils;

import com.weltetia.cloud.jbox.activity.TransmissionManagerActivity;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DirectoryListingCallback extends HttpCallBackListenerImpl {
	final HttpTransmissionService.TransmissionThread transmissionThread;
	private final JDFile dir;

	DirectoryListingCallback(HttpTransmissionService.TransmissionThread transmissionThread, JDFile dir) {
		super();
		this.transmissionThread = transmissionThread;
		this.dir = dir;
	}

	@Override
	public void onStart(String message) {
		JLog.d("HttpTransmissionService", "getSubDirsAndFiles:: onStart()");
	}

	@Override
	public void onEnd(JSONObjectProxy json) {
		final JSONObjectProxy result = json;
		JLog.d("HttpTransmissionService", "getSubDirsAndFiles:: onEnd() result=" + result.toString());
		JSONArrayPoxy jsArray = result.getJSONArrayOrNull("list");
		String currentFolder = FileUtils.getSaveFileDir().getAbsolutePath();
		final String savePath;
		final boolean isParentFile;
		// A folder with no local parent path is the top of the download, so it gets a folder of
		// its own name under the save directory, while a nested folder reuses its recorded parent
		// path. Example: top folder "Photos" gives savePath "<save dir>/Photos" and isParentFile
		// true.
		if (TextUtils.isEmpty(dir.getLocalParentPath())) {
			savePath = currentFolder + "/" + dir.getFileName();
			isParentFile = true;
		} else {
			savePath = currentFolder + "/" + dir.getLocalParentPath();
			isParentFile = false;
		}
		JLog.d("HttpTransmissionService", "getSubDirsAndFiles:: onEnd() savePath=" + savePath + ";isParentFile="
				+ isParentFile);
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// This is handled the same way as the case at the end of the method where every entry is
		// skipped: a null child list, then the transfer loop, then an EmptyListingTask on the
		// handler.
		if (jsArray == null || jsArray.length() <= 0) {
			HttpTransmissionService.mTransManager.addSubFileOrDir(null, dir);
			transmissionThread.service.beginTransmissionTask();
			transmissionThread.service.mHandler.post(new EmptyListingTask(this, dir));
			return;
		}
		int length = jsArray.length();
		List<JDFile> subJdFileList = new ArrayList<JDFile>();
		String dirPath;
		for (int i = 0; i < length; i++) {
			JDFile file1 = new JDFile(jsArray.getJSONObjectOrNull(i));
			// Sub-directories get their own local path, plain files keep the parent's
			if (1 == file1.getType().intValue()) {
				// Continuing the example, a sub-folder "Trip" under top folder "Photos" gets
				// dirPath "Photos/Trip", while a file "a.jpg" there gets "Photos".
				if (isParentFile) {
					dirPath = dir.getFileName() + File.separator + file1.getFileName();
				} else {
					dirPath = dir.getLocalParentPath() + File.separator + file1.getFileName();
				}
			} else {
				if (isParentFile) {
					dirPath = dir.getFileName();
				} else {
					dirPath = dir.getLocalParentPath();
				}
			}
			JLog.d("HttpTransmissionService", "type=" + file1.getType() + ";dir path = " + dirPath);
			if (!isInsideFolder(currentFolder, currentFolder + File.separator + dirPath + File.separator
					+ file1.getFileName())) {
				JLog.d("HttpTransmissionService", "getSubDirsAndFiles:: onEnd() skip entry outside save dir: "
						+ dirPath);
				continue;
			}
			file1.setLocalParentPath(dirPath);
			subJdFileList.add(file1);
		}
		if (!subJdFileList.isEmpty()) {
			HttpTransmissionService.mTransManager.addSubFileOrDir(subJdFileList, dir);
			transmissionThread.service.beginTransmissionTask();
		} else {
			HttpTransmissionService.mTransManager.addSubFileOrDir(null, dir);
			transmissionThread.service.beginTransmissionTask();
			transmissionThread.service.mHandler.post(new EmptyListingTask(this, dir));
		}
	}

	/**
	 * Returns true only when path, once canonicalized, equals baseDir or lies beneath it. The
	 * separator suffix keeps a sibling such as "<save dir>2" from matching, and any IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String baseDir, String path) {
		try {
			String basePath = new File(baseDir).getCanonicalPath();
			String childPath = new File(path).getCanonicalPath();
			return childPath.equals(basePath) || childPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onError(int errorCode, String errorInfo) {
		final String errorString = errorInfo;
		JLog.d("HttpTransmissionService", "getSubDirsAndFiles:: onError() errorInfo=" + errorString);
		transmissionThread.service.mHandler.post(new ListingErrorTask(this, errorString, dir));
		HttpTransmissionService.mTransManager.onError(dir);
		transmissionThread.setCurrentFile(null);
		// Only a TransmissionManagerActivity listener is told, and it gets code 0 and an empty
		// message rather than the error received.
		if ((transmissionThread.service.httpTransmissionListener != null)
				&& ((transmissionThread.service.httpTransmissionListener instanceof TransmissionManagerActivity))) {
			transmissionThread.service.httpTransmissionListener.onError(dir, 0, "");
		}
	}
}
