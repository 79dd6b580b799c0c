/*
 * Base fragment whose startActivity overrides tag each outgoing intent with the fragment's class
 * name under "JDMA_lastPage"; the page helpers then add slide transitions on the host. Title-bar
 * and fullscreen calls are forwarded to the host, so the host must be a JDBaseFragmentActivty or
 * the cast fails. One static LoadingDialog is shared by every fragment. onResume reports page
 * entry using the activity captured in onAttach, and messages posted to handler reach
 * processMessage.
 */
package com.jd.smart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.smart.activity.LoginActivity;
import com.jd.smart.log.JdLog;
import com.jd.smart.view.LoadingDialog;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

public class JDBaseFragment extends Fragment {

	/**
	 * Static, so a single dialog is shared by all fragments; null means none is tracked.
	 */
	public static LoadingDialog loadingDialog;

	public void setTitleBarBackground(int resId) {
		((JDBaseFragmentActivty) getActivity()).setTitleBarBackground(resId);
	}

	/**
	 * With login info the target opens with the forward transition; otherwise LoginActivity opens,
	 * without animation, carrying the target's class name in "activity_name".
	 */
	public void startActivityIfLoggedIn(Activity context, Class<?> activity) {
		if (JDApplication.getInstance().hasLoginInfo(context)) {
			Intent i = new Intent(context, activity);
			startPageForward(i);
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("activity_name", activity.getName());
			startActivity(intent);
		}
	}

	/**
	 * Starts through the given context rather than this fragment, so this class's "JDMA_lastPage"
	 * override is not used; the context must be an Activity for the transition cast to succeed.
	 */
	public void startActivityWithAnimation(Context context, Intent intent) {
		context.startActivity(intent);
		animateForwardInActivity(context);
	}

	public void onReload() {

	}

	/**
	 * Goes through this class's startActivity, so the intent is tagged before the forward
	 * transition is applied.
	 */
	public void startPageForward(Intent intent) {
		startActivity(intent);
		animateForward();
	}

	/**
	 * startActivityForResult here only tags the intent, so the transition is added afterwards.
	 */
	public void startPageForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		animateForward();
	}

	private void animateForwardInActivity(Context context) {
		((Activity) context).overridePendingTransition(
				R.anim.main_translatex100to0, R.anim.main_translatex0tof100);
	}

	private void animateForward() {
		getActivity().overridePendingTransition(R.anim.main_translatex100to0,
				R.anim.main_translatex0tof100);
	}

	/**
	 * No-op hook; subclasses override it to handle messages posted to handler.
	 */
	protected void processMessage(Message msg) {
	}

	/**
	 * Built while the fragment is constructed, so the no-argument Handler binds to the looper of
	 * the constructing thread.
	 */
	public Handler handler = new FragmentMessageHandler(this);
	/**
	 * Set in onAttach; it stays null before attach, and onResume passes it to MobJaAgentProxy.
	 */
	public FragmentActivity activity;
	public final String className = this.getClass().getName();

	protected void setFullscreen(boolean fullscreen) {
		((JDBaseFragmentActivty) getActivity()).setFullscreen(fullscreen);
	}

	protected void setTitleBarColor(int color) {
		((JDBaseFragmentActivty) getActivity()).setTitleBarColor(color);
	}

	/**
	 * Same as startPageForward but with the reverse transition pair.
	 */
	public void startPageBackward(Intent intent) {
		startActivity(intent);
		animateBack();
	}

	private void animateBack() {
		getActivity().overridePendingTransition(
				R.anim.main_translatexf100to0, R.anim.main_translatex0to100);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobJaAgentProxy.onEnterPage(activity, this);
	}

	public void setTitleBarStyle(int style) {
		// Unlike the other host forwards, this one checks for a detached fragment and then does
		// nothing.
		if (getActivity() != null) {
			((JDBaseFragmentActivty) getActivity()).setTitleBarStyle(style);
		}
	}

	/**
	 * A dialog is created and shown only when none is tracked, so repeated calls show one dialog;
	 * if show throws, the error is printed only when errorLogEnabled and the dialog stays tracked.
	 */
	public static void showLoading(Context context) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
			if (!loadingDialog.isShowing()) {
				try {
					loadingDialog.show();
				} catch (Exception e) {
					if (JdLog.errorLogEnabled) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Dismisses only a showing dialog, then drops the reference so the next showLoading builds a
	 * new one; if dismiss throws, the catch logs it and the reference stays set.
	 */
	public static void hideLoading(Context context) {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {

				loadingDialog.dismiss();
			}
			loadingDialog = null;
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a FragmentActivity, or this cast throws.
		this.activity = (FragmentActivity) activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void startActivity(Intent intent) {
		// Both start overrides tag the intent, so every start from this fragment, including the
		// page helpers, carries the source class name.
		intent.putExtra("JDMA_lastPage", className);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("JDMA_lastPage", className);
		super.startActivityForResult(intent, requestCode);
	}

	// Members the cloud drive tab (TabJBoxFragment) calls on its base.
	public final String tag = getClass().getSimpleName();

	/** Called when the user comes back to this fragment's page; subclasses reload here. */
	public void refreshOnBack() {
	}

	/** Called when this fragment's tab is shown again. */
	public void onFragmentShown() {
	}

	/** Shows the shared loading dialog before a request. */
	public void beforeRequest(Context context) {
		showLoading(context);
	}

	public void openActivity(Intent intent) {
		// Same as startPageForward: tagged start plus forward transition.
		startPageForward(intent);
	}
}
