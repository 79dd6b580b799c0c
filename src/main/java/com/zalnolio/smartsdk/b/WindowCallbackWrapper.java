package com.zalnolio.smartsdk.b;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Reproduces Activity's default dispatch: the window's views first, then the activity's handler.
 * activity must be non-null, because most methods dereference it unchecked.
 */
public class WindowCallbackWrapper implements Window.Callback {

	private Activity activity;
	private WindowFocusListener focusListener;

	public WindowCallbackWrapper(Activity activity) {
		super();
		this.activity = activity;
	}

	public void setFocusListener(WindowFocusListener listener) {
		this.focusListener = listener;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return activity.getWindow().superDispatchGenericMotionEvent(event) ? true
				: activity.onGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The decor view's dispatcher state lets KeyEvent.dispatch track long presses. Without a
		// decor view, null is passed.
		return activity.getWindow().superDispatchKeyEvent(event) ? true : event
				.dispatch(
						activity,
						activity.getWindow().getDecorView() != null ? activity
								.getWindow().getDecorView()
								.getKeyDispatcherState() : null, activity);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return activity.getWindow().superDispatchKeyShortcutEvent(event) ? true
				: activity.onKeyShortcut(event.getKeyCode(), event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(
			AccessibilityEvent arg0) {
		// Reports this wrapper's class name, not the activity's.
		arg0.setClassName(this.getClass().getName());
		arg0.setPackageName(activity.getPackageName());
		ViewGroup.LayoutParams lp = activity.getWindow().getAttributes();
		// Full screen means both width and height are -1, which is MATCH_PARENT.
		arg0.setFullScreen(lp.width == -1 && lp.height == -1);
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.onUserInteraction();
		}
		return activity.getWindow().superDispatchTouchEvent(event) ? true
				: activity.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return activity.getWindow().superDispatchTrackballEvent(event) ? true
				: activity.onTrackballEvent(event);
	}

	@Override
	public void onActionModeFinished(ActionMode arg0) {

	}

	@Override
	public void onActionModeStarted(ActionMode arg0) {

	}

	@Override
	public void onAttachedToWindow() {

	}

	@Override
	public void onContentChanged() {

	}

	@Override
	public boolean onCreatePanelMenu(int arg0, Menu arg1) {
		// Only the options panel builds a menu.
		return arg0 == Window.FEATURE_OPTIONS_PANEL ? activity
				.onCreateOptionsMenu(arg1) : false;
	}

	@Override
	public View onCreatePanelView(int arg0) {
		return null;
	}

	@Override
	public void onDetachedFromWindow() {

	}

	@Override
	public boolean onMenuItemSelected(int arg0, MenuItem arg1) {
		// Menu selections never reach the activity.
		return false;
	}

	@Override
	public boolean onMenuOpened(int arg0, Menu arg1) {
		return true;
	}

	@Override
	public void onPanelClosed(int arg0, Menu arg1) {

	}

	@Override
	public boolean onPreparePanel(int arg0, View arg1, Menu arg2) {
		// Other panels and a null menu count as prepared. The options panel shows only if the
		// activity prepares it and it has visible items.
		return arg0 != Window.FEATURE_OPTIONS_PANEL || arg2 == null
				|| activity.onPrepareOptionsMenu(arg2) && arg2.hasVisibleItems();
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean onSearchRequested(SearchEvent arg0) {
		return activity.onSearchRequested(arg0);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams arg0) {

	}

	@Override
	public void onWindowFocusChanged(boolean arg0) {
		// 监听focus
		if (activity != null && !activity.isFinishing()) {
			if (focusListener != null) {
				focusListener.onFocusChanged(activity.getLocalClassName(), arg0);
			}
		}
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback arg0) {
		return null;
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback arg0, int arg1) {
		return activity.onWindowStartingActionMode(arg0, arg1);
	}

	public interface WindowFocusListener {
		void onFocusChanged(String act, boolean focus);
	}
}
