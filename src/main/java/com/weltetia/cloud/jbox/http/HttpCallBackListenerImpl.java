/*
 * Default listener: onError posts to the UI handler a long toast of the message and hides the
 * current activity's loading indicator, onTokenError only hides that indicator, and onStart and
 * onEnd are empty.
 */
package com.weltetia.cloud.jbox.http;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;

public class HttpCallBackListenerImpl implements HttpCallBackListener {
	
	@Override
	public void onEnd(JSONObjectProxy resultJson) {
	}

	@Override
	public void onError( final int errorCode, final String msg ) {
		JDBaseActivity.postToUiHandler( new Runnable() {

			@Override
			public void run() {
				JDBaseActivity.toastLong(  msg );
				// No activity may be current, in which case hiding is skipped.
				if ( JDApplication.currentActivity != null ) {
					JDBaseActivity.hideLoading( JDApplication.currentActivity );
				}
			}
		} );
	}

	@Override
	public void onStart(String urlStr) {
	}

	@Override
	public void onTokenError() {
		JDBaseActivity.postToUiHandler( new Runnable() {

			@Override
			public void run() {
				if ( JDApplication.currentActivity != null ) {
					JDBaseActivity.hideLoading( JDApplication.currentActivity );
				}
			}
		} );
	}
}
