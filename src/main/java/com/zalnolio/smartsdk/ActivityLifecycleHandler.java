/*
 * Passes Android activity lifecycle events to the SdkManager singleton and manages per-activity
 * hooks held by the SmartSdkManager. On start, the activity's window callback is replaced with a
 * WindowCallbackWrapper bound to the manager. On resume, a keyboard listener is attached. On stop,
 * the matching keyboard listener is taken off the decor view and removed from
 * manager.keyboardListeners, which is keyed by the activity's local class name. Stop also sets the
 * speaker state from whether the app is in the background.
 */
package com.zalnolio.smartsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.zalnolio.smartsdk.window.WindowCallbackWrapper;
import com.zalnolio.smartsdk.utils.CChelperToolUtil;

class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    final SmartSdkManager manager;

    ActivityLifecycleHandler(SmartSdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SdkManager.getInstance().onActivityDestroy(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SdkManager.getInstance().onActivityPause(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SdkManager.getInstance().onActivityStart(activity);
        manager.attachKeyboardListener(activity);// Add the keyboard listening
        // function
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Start calls SdkManager.onActivityCreate, while resume calls onActivityStart. Each start
        // sets a newly built wrapper as the window's callback.
        SdkManager.getInstance().onActivityCreate(activity);
        Window window = activity.getWindow();
        WindowCallbackWrapper wrapper = new WindowCallbackWrapper(activity);
        wrapper.setManager(manager);
        window.setCallback(wrapper);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        SdkManager.getInstance().onActivityStop(activity);
        // The speaker is enabled only while CChelperToolUtil.isBackground reports that the app is
        // not in the background.
        CCHelperController.getInstance().setSpeakerEnabled(
                !CChelperToolUtil.isBackground(manager.context));
        // When the stopped activity's local class name equals manager.remoteIp, pending messages
        // 14 and 15 on handler5 are dropped.
        if (activity.getLocalClassName().equals(manager.remoteIp)) {
            manager.handler5.removeMessages(14);
            manager.handler5.removeMessages(15);
        }
        if (null != manager.keyboardListeners) {
            // When the activity on the background, remove the keyboard
            // listener function
            SmartSdkManager.KeyboardLayoutListener listener2 = manager.keyboardListeners
                    .get(activity.getLocalClassName());
            if (null != listener2) {
                // If the keyboard was showing when the activity stopped, the camera is disabled
                // before the listener is removed.
                if (listener2.isKeyboardShown()) {
                    manager.setCameraEnabled(false);
                }
                // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN). Older releases
                // only have the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.getWindow()
                            .getDecorView()
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(listener2);
                } else {
                    activity.getWindow()
                            .getDecorView()
                            .getViewTreeObserver()
                            .removeGlobalOnLayoutListener(listener2);
                }
                // After removal, a lookup for this class name finds nothing until a listener is
                // attached again.
                manager.keyboardListeners.remove(activity
                        .getLocalClassName());
            }
        }
    }
}
