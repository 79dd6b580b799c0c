/*
 * Tracks which top-level activity is resumed and which are started, and makes screenshots of them
 * on request. takeScreenshot posts a what-0 message to the handler and waits on the shared lock.
 * The handler's thread then runs captureCurrentActivity, which stores a bitmap in screenshot and
 * calls notifyAll. The caller then draws one showing dialog onto that bitmap and returns it. Each
 * capture tries a registered ScreenshotProvider first and falls back to copying the window's decor
 * view through its drawing cache.
 */
package com.zalnolio.smartsdk.b;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalnolio.smartsdk.SdkManager;
import com.zalnolio.smartsdk.SdkManager.ScreenshotProvider;
import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SdkCore {

	/**
	 * Handoff slot written by captureCurrentActivity on the handler thread and read by
	 * takeScreenshot after wait returns; it keeps its old value when no activity is captured.
	 */
	private Bitmap screenshot;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that first calls getInstance; that thread must be free to run the capture while
	 * takeScreenshot waits.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new ScreenshotHandler(this);

	private static SdkCore sInstance;
	private Logger logger = Logger.getInstance();

	/**
	 * Currently resumed top-level activity; onActivityResumed sets it and onActivityPaused clears
	 * it only when the paused activity matches.
	 */
	private Activity activity;
	/**
	 * Monitor shared by takeScreenshot and captureCurrentActivity for the wait/notifyAll handoff.
	 */
	private Object lock = new Object();
	/**
	 * Top-level activities that are started and not yet stopped, with the newest start at index 0;
	 * used when no activity is resumed.
	 */
	private List<Activity> activities = Collections
			.synchronizedList(new LinkedList<Activity>());

	/**
	 * Optional capture hook per activity; a missing key or a null value means the decor view is
	 * captured instead.
	 */
	private Map<Activity, ScreenshotProvider> activityProviders = Collections
			.synchronizedMap(new HashMap<Activity, ScreenshotProvider>());
	/**
	 * Dialogs to overlay on screenshots, each with an optional capture hook; entries whose dialog
	 * is null or hidden are dropped before each overlay.
	 */
	private Map<Dialog, ScreenshotProvider> dialogProviders = Collections
			.synchronizedMap(new HashMap<Dialog, ScreenshotProvider>());

	private SdkCore() {
	}

	/**
	 * Lazily creates the single instance, synchronizing on SdkManager.class so concurrent first
	 * calls get the same object.
	 */
	public static SdkCore getInstance() {
		synchronized (SdkManager.class) {
			if (sInstance == null) {
				sInstance = new SdkCore();
			}
			return sInstance;
		}
	}

	/**
	 * Prefers the activity's provider, and falls back to the window capture when there is no
	 * entry, the entry is null, or provider.capture() returns null.
	 */
	private Bitmap captureActivity(Activity activity) {
		Bitmap bitmap = null;
		if (activityProviders.containsKey(activity)) {
			ScreenshotProvider provider = activityProviders.get(activity);
			if (provider != null) {
				bitmap = provider.capture();
				if (bitmap == null) {
					bitmap = captureActivityWindow(activity);
				}
			} else {
				bitmap = captureActivityWindow(activity);
			}
		} else {
			bitmap = captureActivityWindow(activity);
		}
		return bitmap;
	}

	/**
	 * Returns null when the activity, its window or its decor view is null; otherwise it returns a
	 * copy of the decor view's drawing.
	 */
	private Bitmap captureActivityWindow(Activity activity) {
		Bitmap bitmap = null;
		if (activity != null) {
			Window window = activity.getWindow();
			if (window != null) {
				View decorView = window.getDecorView();
				if (decorView != null) {
					decorView.setActivated(false);
					bitmap = captureView(decorView);
				}
			}
		}
		return bitmap;
	}

	private Bitmap captureDialog(Dialog dialog) {
		Bitmap bitmap = null;
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				View decorView = window.getDecorView();
				if (decorView != null) {
					bitmap = captureView(decorView);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Same fallback order as captureActivity, applied to a dialog.
	 */
	private Bitmap captureDialogWithProvider(Dialog dialog,
			ScreenshotProvider provider) {
		Bitmap bitmap = null;
		if (provider != null) {
			bitmap = provider.capture();
			if (bitmap == null) {
				bitmap = captureDialog(dialog);
			}
		} else {
			bitmap = captureDialog(dialog);
		}
		return bitmap;
	}

	/**
	 * True only for a tracked resumed activity that is not finishing, is not being recreated for a
	 * configuration change, and has window focus.
	 */
	public boolean isActivityFocused() {
		Activity activity = this.activity;
		if (activity == null) {
			activity = null;
		}
		return (activity != null && !activity.isChangingConfigurations()
				&& !activity.isFinishing() && activity.hasWindowFocus());
	}

	/**
	 * Drops the activity's provider entry so the map stops holding the destroyed activity.
	 */
	public void onActivityDestroyed(Activity activity) {
		if (activityProviders.containsKey(activity)) {
			activityProviders.remove(activity);
		}
	}

	/**
	 * Runs on the handler's thread while takeScreenshot waits on lock. It picks the resumed
	 * activity, else the most recently started one, and skips the capture when there is none or it
	 * is finishing. notifyAll sits in finally so the waiter wakes even when nothing was captured
	 * or an exception was thrown.
	 */
	void captureCurrentActivity() {
		synchronized (this.lock) {
			Activity activity = this.activity;
			try {
				if (activity == null) {
					if (!activities.isEmpty()) {
						activity = activities.get(0);
					} else {
						activity = null;
					}
				}
			} catch (Exception e) {
				logger.d("takeActivityScreenShot:" + e.getMessage());
			} finally {
				if (activity != null && activity != null
						&& !activity.isFinishing()) {
					screenshot = captureActivity(activity);
				}
				this.lock.notifyAll();
			}
		}
	}

	/**
	 * Removes entries whose dialog is null or no longer showing, through the iterator so the map
	 * is not changed during iteration.
	 */
	private void removeDismissedDialogs() {
		Iterator<Map.Entry<Dialog, ScreenshotProvider>> providerIterator = dialogProviders
				.entrySet().iterator();
		while (providerIterator.hasNext()) {
			Map.Entry<Dialog, ScreenshotProvider> next = providerIterator.next();
			Dialog dialog = next.getKey();
			if (dialog == null || !dialog.isShowing()) {
				providerIterator.remove();
			}
		}
	}

	/**
	 * Child activities hosted by a parent return early; activity groups and top-level activities
	 * go on to the check below.
	 */
	public void onActivityPaused(Activity activity) {

		if (activity != null) {
			logger.d("onPaused=>" + activity.toString());
			if (activity instanceof ActivityGroup) {
				logger.d("onPaused=>This is a activitygroup :"
						+ activity.getClass().getName());
			} else {
				android.app.Activity parent = activity.getParent();
				if (parent != null) {
					logger.d("onPaused=>This is a child activity :"
							+ activity.getClass().getName());
					return;
				}
			}
		}
		// Clears only if the pausing activity is the current one, so a pause that arrives after
		// another activity's resume leaves the newer one in place.
		if (this.activity == activity) {
			this.activity = null;
		}
	}

	/**
	 * Uses the same child-activity filter as onActivityPaused; a null argument also reaches the
	 * assignment and clears the current activity.
	 */
	public void onActivityResumed(Activity activity) {
		if (activity != null) {
			logger.d("onResume=>" + activity.toString());
			if (activity instanceof ActivityGroup) {
				logger.d("onResume=>This is a activitygroup :"
						+ activity.getClass().getName());
			} else {
				android.app.Activity parent = activity.getParent();
				if (parent != null) {
					logger.d("onResume=>This is a child activity :"
							+ activity.getClass().getName());
					return;
				}
			}
		}
		this.activity = activity;
	}

	public void onActivityStarted(Activity activity) {
		if (activity != null) {
			if (activity instanceof ActivityGroup) {
				logger.d("onStart=>This is a activitygroup :"
						+ activity.getClass().getName());
			} else {
				android.app.Activity parent = activity.getParent();
				if (parent != null) {
					logger.d("onStart=>This is a child activity :"
							+ activity.getClass().getName());
					return;
				}
			}

			// Inserting at the front without duplicates keeps index 0 as the most recently started
			// activity; for example, starting A and then B gives [B, A].
			if (!activities.contains(activity)) {
				activities.add(0, activity);
			}
		}
	}

	public void onActivityStopped(Activity activity) {
		if (activity != null) {
			logger.d("onStop=>" + activity.toString());
			if (activity instanceof ActivityGroup) {
				logger.d("onStop=>This is a activitygroup :"
						+ activity.getClass().getName());
			} else {
				android.app.Activity parent = activity.getParent();
				if (parent != null) {
					logger.d("onStop=>This is a child activity :"
							+ activity.getClass().getName());
					return;
				}
			}

			// Removing on stop limits the fallback list to activities that are started but not
			// stopped.
			if (activities.contains(activity))
				activities.remove(activity);
		}
	}

	/**
	 * Drops stale dialogs, then draws only the first key of the HashMap key set, whose order is
	 * unspecified, at the dialog window's x and y layout offsets.
	 */
	private Bitmap overlayDialogs(Bitmap bitmap) {
		removeDismissedDialogs();

		if (!dialogProviders.isEmpty()) {
			Object[] dialogs = dialogProviders.keySet().toArray();
			if (dialogs != null && dialogs.length > 0) {
				Dialog dialog = (Dialog) dialogs[0];
				ScreenshotProvider provider = dialogProviders.get(dialog);
				Bitmap dialogShot;
				if (dialog != null) {
					dialogShot = captureDialogWithProvider(dialog, provider);
					WindowManager.LayoutParams lp = dialog.getWindow()
							.getAttributes();
					bitmap = drawBitmapAt(bitmap, dialogShot, lp.x, lp.y);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Draws bitmap2 onto bitmap1 in place at (posx, posy) and returns bitmap1. If bitmap1 is null
	 * or recycled, bitmap2 is recycled and null is returned; if only bitmap2 is unusable, bitmap1
	 * comes back unchanged.
	 */
	private Bitmap drawBitmapAt(Bitmap bitmap1, Bitmap bitmap2, float posx,
			float posy) {
		if (bitmap1 != null && !bitmap1.isRecycled()) {
			if (bitmap2 != null && !bitmap2.isRecycled()) {
				Canvas canvas = new Canvas(bitmap1);
				canvas.save();
				canvas.drawBitmap(bitmap2, posx, posy, null);
				canvas.restore();
			}
		} else {
			if (bitmap2 != null) {
				bitmap2.recycle();
			}
			bitmap1 = null;
		}
		return bitmap1;
	}

	public void onSessionPaused() {
	}

	public void onSessionResumed() {
	}

	/**
	 * Blocking entry point that must not run on the handler's own thread, because the capture
	 * message could never be handled while this waits. wait releases lock so
	 * captureCurrentActivity can take it.
	 */
	public Bitmap takeScreenshot() {
		synchronized (lock) {
			// Drops any still-queued request so only one capture message is pending.
			handler.removeMessages(0);
			Message.obtain(handler, 0).sendToTarget();
			try {
				lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reached after notifyAll, with screenshot holding the new capture or its previous
			// value.
			return overlayDialogs(screenshot);
		}
	}

	/**
	 * Turns the drawing cache on if it was off, builds a bitmap from the cache with createBitmap,
	 * then restores the original flag. Returns null when the view is null or the cache is
	 * unavailable or recycled.
	 */
	private Bitmap captureView(View view) {
		Bitmap bitmap = null;
		if (view != null) {
			long startTime = System.currentTimeMillis();
			Boolean bCacheEnabled = view.isDrawingCacheEnabled();
			if (!bCacheEnabled) {
				view.setDrawingCacheEnabled(true);
			}

			Bitmap drawingCache = null;
			try {
				drawingCache = view.getDrawingCache();
			} catch (Exception e) {
				e.printStackTrace();
				logger.e("Get Drawing Cache Exception: " + e.getMessage());
			}

			if (drawingCache == null || drawingCache.isRecycled()) {
				logger.e("failed getViewBitmap(" + view + ")");
			}

			if (drawingCache != null && !drawingCache.isRecycled()) {
				bitmap = Bitmap.createBitmap(drawingCache);
			}

			if (!bCacheEnabled) {
				view.setDrawingCacheEnabled(false);
			}
			// Logs the elapsed capture time in milliseconds.
			SdkLog.debugWithTag("time", "screenshot take time :"
					+ (System.currentTimeMillis() - startTime));
		}

		return bitmap;
	}
}
