/*
 * Task that passes the application to JdImSdkWrapper.init from doInBackground; nothing runs when
 * it completes.
 */
package com.jd.smart;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.smart.utils.AsyncTaskCompat;

class SdkInitTask extends AsyncTaskCompat<Void, Void, Void> {
	final JDApplication application;

	SdkInitTask(JDApplication application) {
		super();
		this.application = application;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		JdImSdkWrapper.init(application);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

	}
}
