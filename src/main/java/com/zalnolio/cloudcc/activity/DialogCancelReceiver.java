/*
 * Closes the activity's dialog when another component broadcasts a cancel action. Each branch
 * requires both the action and a matching type, so an action meant for another dialog kind is
 * ignored. A matching branch dismisses or cancels the stored dialog, clears the field and
 * finishes. Dismissing skips the OnCancelListener but still runs the OnDismissListener, so the
 * connect-success dialog still reports onCancel through ConnectSuccessDismissListener.
 */
package com.zalnolio.cloudcc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnolio.smartsdk.utils.SdkLog;

class DialogCancelReceiver extends BroadcastReceiver {
	final DialogActivity activity;

	DialogCancelReceiver(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == DialogManager.SwitchProgressCancel
				&& activity.type == DialogManager.SwitchProgress) {
			SdkLog.debugWithTag("dongxt",
					"onReceive SwitchProgressCancel");
			// Dismiss rather than cancel, so SwitchProgressCancelListener reports no onCancel,
			// while SwitchProgressDismissListener still runs.
			if (activity.progressdialog != null) {
				activity.progressdialog.dismiss();
				activity.progressdialog = null;
			}
			activity.finish();
		} else if (action == DialogManager.ServerQueryCancel
				&& activity.type == DialogManager.ServerQuery) {
			SdkLog.debugWithTag("dongxt",
					"onReceive ServerQueryCancel");
			// As in the switch case, dismissing skips ServerQueryCancelListener, so the status
			// listener hears nothing.
			if (activity.progressdialog != null) {
				activity.progressdialog.dismiss();
				activity.progressdialog = null;
			}
			activity.finish();
		} else if (action == DialogManager.ConnectSuccessCancel
				&& activity.type == DialogManager.ConnectSuccess) {
			SdkLog.debugWithTag("dongxt",
					"onReceive ConnectSuccessCancel");
			if (activity.mConnectSuccessDialog != null) {
				activity.mConnectSuccessDialog.dismiss();
				activity.mConnectSuccessDialog = null;
			}
			activity.finish();
		} else if (action == DialogManager.ShareScreenCancel
				&& activity.type == DialogManager.ShareScreen) {
			SdkLog.debugWithTag("dongxt",
					"onReceive ShareScreenCancel");
			// cancel() triggers ShareScreenCancelListener, which reports onCancel and finishes, so finish
			// is called here only when no dialog exists.
			if (activity.mShareScreenDialog != null) {
				activity.mShareScreenDialog.cancel();
				activity.mShareScreenDialog = null;
			} else {
				activity.finish();
			}
		} else if (action == DialogManager.WaitProviderCancel
				&& activity.type == DialogManager.WaitProvider) {
			SdkLog.debugWithTag("dongxt",
					"onReceive WaitProviderCancel");
			// Dismiss skips WaitCancelListener, so closing by broadcast reports no result and
			// leaves waitDialogClicked unchanged.
			if (activity.mWaitDialog != null) {
				activity.mWaitDialog.dismiss();
				activity.mWaitDialog = null;
			}
			activity.finish();
		} else if (action == DialogManager.RatingStarCancel
				&& activity.type == DialogManager.RatingStar) {
			SdkLog.debugWithTag("dongxt",
					"onReceive mRatingDialog");
			if (activity.mRatingDialog != null) {
				activity.mRatingDialog.cancel();
				activity.mRatingDialog = null;
			}
			activity.finish();
		} else if (action == DialogManager.OpenCameraCancel
				&& activity.type == DialogManager.OpenCamera) {
			SdkLog.debugWithTag("dongxt",
					"onReceive OpenCameraCancel");
			if (activity.mOpenCameraDialog != null) {
				// Like the share-screen case, CameraCancelListener finishes after the cancel.
				// OpenCameradismes below dismisses instead, so it skips onCancel.
				activity.mOpenCameraDialog.cancel();
				activity.mOpenCameraDialog = null;
			} else {
				activity.finish();
			}
		} else if (action == DialogManager.OpenCameradismes
				&& activity.type == DialogManager.OpenCamera) {
			SdkLog.debugWithTag("dongxt",
					"onReceive OpenCameradismes");
			// Dismiss here skips CameraCancelListener; CameraDismissListener still runs and
			// reports nothing.
			if (activity.mOpenCameraDialog != null) {
				activity.mOpenCameraDialog.dismiss();
				activity.mOpenCameraDialog = null;
			}
			activity.finish();
		} else if (action == DialogManager.ExitCancel
				&& activity.type == DialogManager.Exit) {
			SdkLog.debugWithTag("dongxt",
					"onReceive exitcancel");
			// The exit dialog has no cancel listener, so this branch reports nothing either way.
			if (activity.mExitDialog != null) {
				activity.mExitDialog.dismiss();
				activity.mExitDialog = null;
			}
			activity.finish();
		} else if (action == DialogManager.SdkUpdateCancel
				&& activity.type == DialogManager.SdkUpdate) {
			SdkLog.debugWithTag("dongxt",
					"onReceive SdkUpdateCancel");
			// Dismiss skips SdkUpdateCancelListener, so closing the update dialog by broadcast
			// reports nothing to the listener.
			if (activity.mSdkUpdateDialog != null) {
				activity.mSdkUpdateDialog.dismiss();
				activity.mSdkUpdateDialog = null;
			}
			activity.finish();
		}
	}
}
