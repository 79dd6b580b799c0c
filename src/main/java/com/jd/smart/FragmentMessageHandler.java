/*
 * Handler that forwards every message to the owning JDBaseFragment's processMessage, so subclasses
 * handle messages by overriding that hook.
 */
package com.jd.smart;

import android.os.Handler;
import android.os.Message;

class FragmentMessageHandler extends Handler {
	final JDBaseFragment fragment;

	FragmentMessageHandler(JDBaseFragment fragment) {
		super();
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		fragment.processMessage(msg);
	}
}
