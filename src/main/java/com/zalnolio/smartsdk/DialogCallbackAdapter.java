package com.zalnolio.smartsdk;

import com.zalnolio.cloudcc.activity.DialogManager;
import com.zalnolio.cloudcc.activity.DialogStatusListener;
import com.zalnolio.smartsdk.connect.ServerConnector;

/**
 * The controller's dialogs: ending the service (exit) and the provider switch's progress.
 */
class DialogCallbackAdapter implements DialogStatusListener {
	final CCHelperController controller;

	DialogCallbackAdapter(CCHelperController controller) {
		this.controller = controller;
	}

	/** 结束 on the exit dialog: the server is asked to end the session. */
	@Override
	public void onSuccess(int type) {
		if (type == DialogManager.Exit) {
			ServerConnector.getInstance().stop();
		}
	}

	/** Cancelling the switch's progress gives the session up. */
	@Override
	public void onCancel(int type) {
		if (type == DialogManager.SwitchProgress && controller.listener != null) {
			controller.listener.onCancel();
		}
	}

	@Override
	public void onFailure(int type) {
	}

	@Override
	public void onScores(int score, int type) {
	}
}
