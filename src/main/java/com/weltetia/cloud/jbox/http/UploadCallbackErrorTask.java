/*
 * Runnable that shows the upload error toast posted from UploadCallback.onError.
 */
package com.weltetia.cloud.jbox.http;

import android.text.TextUtils;

import com.jd.smart.R;
import com.weltetia.cloud.jbox.db.UploadTable;
import com.weltetia.cloud.jbox.domain.JDFile;

class UploadCallbackErrorTask implements Runnable {
	final UploadCallback callback;
	private final String errorInfo;
	private final JDFile file;

	UploadCallbackErrorTask(UploadCallback callback, String errorInfo, JDFile file) {
		super();
		this.callback = callback;
		this.errorInfo = errorInfo;
		this.file = file;
	}

	@Override
	public void run() {
		// Without an error text, only the generic failure toast shows. With one, that text is
		// shown and the file is also removed from the static transmission list, the upload table
		// and the manager's in-progress items.
		if (TextUtils.isEmpty(this.errorInfo)) {
			callback.transmissionThread.service.showToast(file.getFileName()
					+ callback.transmissionThread.service.getString(R.string.faild_upload_file));
		} else {
			callback.transmissionThread.service.showToast(this.errorInfo);
			HttpTransmissionService.transmissionList.remove(file);
			UploadTable.deleteFile(file);
			HttpTransmissionService.mTransManager.deleTransingItem(file);
		}
	}
}
