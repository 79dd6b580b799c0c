/*
 * Stands in as an activity's Window.Callback and routes input the way an activity does by default:
 * the window's own dispatch sees each event first, and the activity's handler runs only when the
 * window does not consume it. Options-menu creation and preparation, search requests that carry a
 * SearchEvent, and typed action modes are forwarded to the activity. Several other callbacks do
 * nothing or return fixed values. Focus changes go to an optional WindowFocusListener together
 * with the activity's local class name.
 */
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

public class WindowCallbackWrapper implements Window.Callback {

	/**
	 * The dispatch methods dereference it without a null check, so it must be a non-null activity
	 * with a window.
	 */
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
		// If the window does not consume the key, KeyEvent.dispatch routes it to the activity's
		// key callbacks with the decor view's dispatcher state, or null when there is no decor
		// view.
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
			AccessibilityEvent event) {
		// Reports this wrapper's class name, not the activity's. fullScreen is set only when the
		// window is MATCH_PARENT in both width and height, and returning false reports that no
		// event text was added.
		event.setClassName(this.getClass().getName());
		event.setPackageName(activity.getPackageName());
		ViewGroup.LayoutParams lp = activity.getWindow().getAttributes();
		event.setFullScreen(lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT);
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// User interaction is signalled once per gesture, on ACTION_DOWN, before the event is
		// dispatched.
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
	public void onActionModeFinished(ActionMode mode) {

	}

	@Override
	public void onActionModeStarted(ActionMode mode) {

	}

	@Override
	public void onAttachedToWindow() {

	}

	@Override
	public void onContentChanged() {

	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		// Only the options panel is built by the activity; other panels get false.
		return featureId == Window.FEATURE_OPTIONS_PANEL ? activity
				.onCreateOptionsMenu(menu) : false;
	}

	@Override
	public View onCreatePanelView(int featureId) {
		return null;
	}

	@Override
	public void onDetachedFromWindow() {

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Selections are reported as unhandled and are not passed to the activity.
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return true;
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {

	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		// True for other panels or a null menu; for the options panel it needs the activity to
		// prepare the menu and at least one visible item.
		return featureId != Window.FEATURE_OPTIONS_PANEL || menu == null
				|| activity.onPrepareOptionsMenu(menu) && menu.hasVisibleItems();
	}

	@Override
	public boolean onSearchRequested() {
		// The no-argument form returns false without asking the activity, while the SearchEvent
		// form below forwards the request.
		return false;
	}

	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		return activity.onSearchRequested(searchEvent);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 监听focus
		if (activity != null && !activity.isFinishing()) {
			// Reports only while the activity is non-null and not finishing, and only when a
			// listener has been set.
			if (focusListener != null) {
				focusListener.onFocusChanged(activity.getLocalClassName(), hasFocus);
			}
		}
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		// The single-argument form declines to start a mode, while the typed form below lets the
		// activity decide.
		return null;
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		return activity.onWindowStartingActionMode(callback, type);
	}

	/**
	 * Receives the activity's local class name and the new focus state.
	 */
	public interface WindowFocusListener {
		void onFocusChanged(String act, boolean focus);
	}
}
