/*
 * Shows one dialog per launch on a transparent window with no title. onCreate reads the int extra
 * "type", fetches the matching DialogStatusListener from DialogManager, and calls the one builder
 * for that type. Each builder wires its dialog to small listener classes in this package; those
 * listeners hold this activity, report the user's choice through statusListener, and finish the
 * activity. A DialogCancelReceiver registered in onCreate lets other components close the dialog
 * by broadcast, and onDestroy unregisters it and drops the listener.
 */
package com.zalnolio.cloudcc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalnolio.smartsdk.utils.CChelperToolUtil;
import com.zalnolio.smartsdk.utils.RatingDialog;
import com.zalnolio.smartsdk.utils.SdkLog;

public class DialogActivity extends Activity {
	private static final String TAG = "dongxt";
	/**
	 * Single progress dialog slot, shared by the server-query and switch-provider variants;
	 * DialogCancelReceiver dismisses it and sets it to null.
	 */
	ProgressDialog progressdialog;
	/**
	 * One reference per dialog kind, set by its builder; DialogCancelReceiver dismisses or cancels
	 * the one that matches type and then nulls it.
	 */
	Dialog mOpenCameraDialog;
	Dialog mWaitDialog;
	Dialog mConnectSuccessDialog;
	RatingDialog mRatingDialog;
	Dialog mExitDialog;
	Dialog mSdkUpdateDialog;
	Dialog mShareScreenDialog;

	/**
	 * Looked up by type in onCreate and may be null, so every listener checks it before calling
	 * onSuccess, onFailure, onCancel or onScores.
	 */
	DialogStatusListener statusListener;
	/**
	 * Dialog kind from the intent extra "type", 0 when absent; it picks the builder, the status
	 * listener, and which broadcasts DialogCancelReceiver acts on.
	 */
	int type;
	/**
	 * Once-only guards: the first camera, share-screen or wait listener to fire sets its flag, so
	 * a later click or cancel on the same dialog reports nothing more.
	 */
	boolean cameraDialogClicked = false;
	boolean shareScreenDialogClicked = false;
	boolean waitDialogClicked = false;

	/**
	 * A resId of 0 means no message was passed, so the cc_connect_server_query string is looked up
	 * by name instead.
	 */
	private void createProgressDialog(int resId) {
		progressdialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		progressdialog.setMessage(getString((resId == 0) ? CChelperToolUtil
				.getResourceIdByType(
						DialogActivity.this.getApplicationContext(),
						"cc_connect_server_query", "string") : resId));
		progressdialog.setIndeterminate(true);
		// Back cancels it and reports onCancel through ServerQueryCancelListener, but a touch
		// outside does not.
		progressdialog.setCancelable(true);
		progressdialog.setCanceledOnTouchOutside(false);
		progressdialog.setOnCancelListener(new ServerQueryCancelListener(this));
		progressdialog.setOnDismissListener(new ServerQueryDismissListener(this));
		progressdialog.show();
		SdkLog.debugWithTag(TAG,
				"activity ProgressDialog ");
	}

	/**
	 * Same progress dialog as createProgressDialog, with the fixed cc_switch_provider_dialog_msg
	 * text and the switch-provider listeners; it reuses the progressdialog field.
	 */
	private void createSwitchProgressDialog() {
		progressdialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		progressdialog
				.setMessage(getString(CChelperToolUtil
						.getResourceIdByType(
								DialogActivity.this.getApplicationContext(),
								"cc_switch_provider_dialog_msg", "string")));
		progressdialog.setIndeterminate(true);
		progressdialog.setCancelable(true);
		progressdialog.setCanceledOnTouchOutside(false);
		progressdialog.setOnCancelListener(new SwitchProgressCancelListener(this));
		progressdialog.setOnDismissListener(new SwitchProgressDismissListener(this));
		progressdialog.show();
		SdkLog.debugWithTag(TAG,
				"DialogActivity createSwitchProgressDialog");
	}

	private void showCameraDialog() {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(), "cc_share_camera",
				"string"));
		// The negative button is labelled cc_open and reports onSuccess; the positive one is
		// labelled cc_not_open.
		builder.setNegativeButton(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(), "cc_open",
				"string"), new CameraOpenClickListener(this));

		builder.setPositiveButton(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(), "cc_not_open",
				"string"), new CameraNotOpenClickListener(this));
		mOpenCameraDialog = builder.create();
		mOpenCameraDialog.setCancelable(true);
		mOpenCameraDialog.setCanceledOnTouchOutside(false);
		mOpenCameraDialog.setOnCancelListener(new CameraCancelListener(this));
		mOpenCameraDialog.setOnDismissListener(new CameraDismissListener(this));
		mOpenCameraDialog.show();
		SdkLog.debugWithTag(TAG, "activity showCameraDialog ");
	}

	/**
	 * Inserts the "mProvider" extra into the cc_login_success_tip format string. The dialog keeps
	 * default cancel settings, and any dismissal reports onCancel through
	 * ConnectSuccessDismissListener.
	 */
	private void showConnectSuccessDialog() {
		Bundle extras = getIntent().getExtras();
		String provider = extras.getString("mProvider");
		View v = View.inflate(DialogActivity.this, CChelperToolUtil
				.getResourceIdByType(DialogActivity.this.getApplicationContext(),
						"cc_connect_success_tip_view", "layout"), null);
		if(v!=null){
			TextView providerTv = (TextView) v.findViewById(CChelperToolUtil
					.getResourceIdByType(DialogActivity.this.getApplicationContext(),
							"cc_providerTv", "id"));
			providerTv.setText(String.format(getString(CChelperToolUtil
					.getResourceIdByType(DialogActivity.this.getApplicationContext(),
							"cc_login_success_tip", "string")),provider));
		}
		
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCustomView(v);
		builder.setPositiveButton(android.R.string.ok,
				new ConnectSuccessOkClickListener(this));
		mConnectSuccessDialog = builder.create();
		mConnectSuccessDialog.setOnDismissListener(new ConnectSuccessDismissListener(this));

		mConnectSuccessDialog.show();
		SdkLog.debugWithTag(TAG,
				"DialogActivity showConnectSuccessDialog");
	}

	/**
	 * Yes reports onSuccess, no reports onFailure and back reports onCancel;
	 * shareScreenDialogClicked keeps only the first of these.
	 */
	private void showSharedScreenDialog() {
		View v = View.inflate(DialogActivity.this, CChelperToolUtil
				.getResourceIdByType(DialogActivity.this.getApplicationContext(),
						"cc_desktop_sharing_tip_view", "layout"), null);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCustomView(v);
		builder.setNegativeButton(android.R.string.yes,
				new ShareScreenYesClickListener(this));
		builder.setPositiveButton(android.R.string.no,
				new ShareScreenNoClickListener(this));
		mShareScreenDialog = builder.create();
		mShareScreenDialog.setCancelable(true);
		mShareScreenDialog.setOnCancelListener(new ShareScreenCancelListener(this));
		mShareScreenDialog.setOnDismissListener(new ShareScreenDismissListener(this));

		mShareScreenDialog.show();
		SdkLog.debugWithTag(TAG,
				"DialogActivity showSharedScreenDialog");

	}

	/**
	 * Wait and not-wait each report and finish at once. Back reports onCancel, and the finish then
	 * comes from WaitDismissListener because Dialog.cancel also dismisses.
	 */
	private void showWaitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(),
				"cc_provider_busy", "string"));
		builder.setNegativeButton(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(), "cc_wait",
				"string"), new WaitClickListener(this));
		builder.setPositiveButton(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(), "cc_not_wait",
				"string"), new NoWaitClickListener(this));
		mWaitDialog = builder.create();
		mWaitDialog.setCancelable(true);
		mWaitDialog.setCanceledOnTouchOutside(false);
		mWaitDialog.setOnCancelListener(new WaitCancelListener(this));
		mWaitDialog.setOnDismissListener(new WaitDismissListener(this));
		mWaitDialog.show();
		SdkLog.debugWithTag(TAG, "activity showWaitDialog ");
	}

	private void showSatisfactionDialog() {
		// A rating dialog that is already showing is shown again rather than replaced; any
		// exception while creating a new one is caught and dropped.
		if (mRatingDialog != null && mRatingDialog.isShowing()) {
			mRatingDialog.show();
			SdkLog.debugWithTag(TAG,
					"activity showSatisfactionDialog if ");
		} else {
			try {
				mRatingDialog = new RatingDialog(DialogActivity.this);
				mRatingDialog.setRatingChangeListener(new RatingStarChangeListener(this));
				mRatingDialog.show();
				SdkLog.debugWithTag(TAG,
						"activity showSatisfactionDialog ");
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Stop reports onSuccess and continue only finishes. With no cancel listener, a back press
	 * closes the dialog through ExitDismissListener without a report.
	 */
	private void showExitDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(),
				"cc_stop_service", "string")).setNegativeButton(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(), "cc_stop",
				"string"), new ExitStopClickListener(this)).setPositiveButton(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(), "cc_continue",
				"string"), new ExitContinueClickListener(this));
		mExitDialog = builder.create();
		mExitDialog.setCancelable(true);
		mExitDialog.setOnDismissListener(new ExitDismissListener(this));
		mExitDialog.show();
		SdkLog.debugWithTag(TAG, "activity showWaitDialog ");
	}
	
	/**
	 * Builds the message from the tip text, then, when extras exist, the version label with
	 * "new_version" and the content label with "update_description". For example, tip T, version
	 * 2.0 and text X give T, newline, label plus 2.0, newline, content label, newline, X.
	 */
	private void showSdkUpdateDialog() {
		Intent intent = getIntent();
		String desc = this.getString(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(), "cc_sdk_update_tip",
				"string"));
		StringBuilder sb = new StringBuilder();
		sb.append(desc);
		sb.append('\n');
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String newVer = bundle.getString("new_version");
				String content = bundle.getString("update_description");
				sb.append(this.getString(CChelperToolUtil.getResourceIdByType(
				DialogActivity.this.getApplicationContext(), "cc_sdk_update_new_version",
				"string")));
				sb.append(newVer);
				sb.append('\n');
				sb.append(this.getString(CChelperToolUtil.getResourceIdByType(
						DialogActivity.this.getApplicationContext(), "cc_sdk_update_content",
						"string")));
				sb.append('\n');
				sb.append(content);
			}
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// Continue reports onSuccess and cancel reports onCancel; neither finishes directly, so
		// closing relies on SdkUpdateDismissListener.
		builder.setMessage(sb.toString())
				.setPositiveButton(
						CChelperToolUtil.getResourceIdByType(
								DialogActivity.this.getApplicationContext(),
								"cc_continue", "string"),
						new SdkUpdateContinueClickListener(this))
				.setNegativeButton(android.R.string.cancel,
						new SdkUpdateCancelClickListener(this));
		Dialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new SdkUpdateCancelListener(this));
		dialog.setOnDismissListener(new SdkUpdateDismissListener(this));
		dialog.show();
		mSdkUpdateDialog = dialog;
		SdkLog.debugWithTag(TAG, "activity showSdkUpdateDialog ");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		cameraDialogClicked = false;
		shareScreenDialogClicked = false;
		waitDialogClicked = false;
		// getExtras() is used directly, so the launching intent must carry extras; a type that
		// matches no case shows no dialog.
		type = getIntent().getExtras().getInt("type", 0);
		statusListener = DialogManager.getInstance().getInterface(type);
		switch (type) {
		case DialogManager.ConnectSuccess:
			showConnectSuccessDialog();
			break;
		case DialogManager.ShareScreen:
			showSharedScreenDialog();
			break;
		case DialogManager.SwitchProgress:
			createSwitchProgressDialog();
			break;
		case DialogManager.ServerQuery:
			// Only the server-query case reads "resId", and 0 makes createProgressDialog use its
			// default text.
			int resourceId = getIntent().getExtras().getInt("resId", 0);
			createProgressDialog(resourceId);
			break;
		case DialogManager.OpenCamera:
			showCameraDialog();
			break;
		case DialogManager.RatingStar:
			showSatisfactionDialog();
			break;
		case DialogManager.WaitProvider:
			showWaitDialog();
			break;
		case DialogManager.Exit:
			showExitDialog();
			break;
		case DialogManager.SdkUpdate:
			showSdkUpdateDialog();
			break;
		}
		// The filter holds every cancel action; DialogCancelReceiver acts only on the one whose
		// type matches this activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(DialogManager.SwitchProgressCancel);
		filter.addAction(DialogManager.ServerQueryCancel);
		filter.addAction(DialogManager.ConnectSuccessCancel);
		filter.addAction(DialogManager.ShareScreenCancel);
		filter.addAction(DialogManager.WaitProviderCancel);
		filter.addAction(DialogManager.OpenCameraCancel);
		filter.addAction(DialogManager.OpenCameradismes);
		filter.addAction(DialogManager.RatingStarCancel);
		filter.addAction(DialogManager.ExitCancel);
		filter.addAction(DialogManager.SdkUpdateCancel);

		registerReceiver(mReceiver, filter);
		SdkLog.debugWithTag(TAG,
				"DialogActivity oncreate type =" + type);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraDialogClicked = false;
		shareScreenDialogClicked = false;
		waitDialogClicked = false;
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		// The server-query listener stays registered in DialogManager after this activity ends;
		// every other type's listener is removed.
		if (DialogManager.ServerQuery != type) {
			DialogManager.getInstance().removeInterface(type);
		}
		SdkLog.debugWithTag(TAG,
				"DialogActivity ondestroy type = " + type);
	}

	/**
	 * Created when the activity is constructed, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver mReceiver = new DialogCancelReceiver(this);
}
