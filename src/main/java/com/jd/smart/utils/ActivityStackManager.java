/*
 * Keeps one process-wide stack of Activity instances that screens push as they open and remove as
 * they close, so other code can look one up by class or class name, read the top, or finish a run
 * of them. The stack is a static field shared by every caller of getInstance. It is created lazily
 * by the first pushActivity call, so that call has to come before the lookup, remove and finish
 * methods that use it directly.
 */
package com.jd.smart.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStackManager {

  /**
   * Ordered with the oldest at the bottom and the newest on top; iterators walk it from the
   * bottom.
   */
  private static Stack<Activity> activityStack;
  private static ActivityStackManager instance = null;

  private ActivityStackManager() {
  }

  public static ActivityStackManager getInstance() {
    ActivityStackManager manager = instance;
    if (manager == null) {
      manager = new ActivityStackManager();
      instance = manager;
    }
    return manager;
  }

  /**
   * Matches on the fully qualified name from getClass().getName(), so a simple name like
   * "MainActivity" never matches. The walk starts at the bottom, so with two instances of one
   * class the older one is returned.
   */
  public Activity findActivityByName(String paramString) {

    if (activityStack != null) {
      boolean isSameClass;
      Iterator localIterator = activityStack.iterator();
      Activity activity;
      do {
        if (!localIterator.hasNext()) {
          return null;
        }
        activity = (Activity) localIterator.next();
        isSameClass = activity.getClass().getName().equals(paramString);
      } while ((!isSameClass));

      return activity;
    }
    return null;
  }

  public void removeActivity(Activity paramActivity) {
    if (paramActivity != null) {
      activityStack.remove(paramActivity);
    }
  }

  /**
   * Finishes and removes top entries until paramClass is on top or one entry remains.
   */
  public <T extends Activity> void finishActivitiesUntil(Class<T> paramClass) {
    while (true) {
      if (activityStack.size() <= 1) {
        return;
      }
      Activity activity = currentActivity();
      if ((activity == null)
              || (activity.getClass().equals(paramClass)))
        break;
      // The entry is removed before finish() so the next currentActivity call sees the one below
      // it; for a stack [A, B, C] with paramClass A, C then B are finished and the loop stops with
      // A on top.
      removeActivity(activity);
      activity.finish();
    }
  }

  public Activity currentActivity() {
    if (!activityStack.empty()){
      return activityStack.peek();
    }

    return null;
  }

  /**
   * Uses exact class equality, so an instance of a subclass of paramClass is not returned; the
   * oldest matching instance wins.
   */
  public <T extends Activity> Activity findActivity(Class<T> paramClass) {
    Iterator localIterator = activityStack.iterator();
    while (localIterator.hasNext()) {
      Activity localActivity = (Activity) localIterator.next();
      if (localActivity.getClass().equals(paramClass)) {
        return localActivity;
      }
    }
    return null;
  }

  public void pushActivity(Activity paramActivity) {
    if (activityStack == null) {
      activityStack = new Stack();
    }
    activityStack.push(paramActivity);
  }

  /**
   * Pops from the top, so activities finish newest first; a null entry ends the loop and leaves
   * any entries beneath it on the stack.
   */
  public void finishAllActivities() {
    while (true) {
      if (activityStack.isEmpty()) {
        return;
      }
      Activity localActivity = activityStack.pop();
      if (localActivity == null) {
        return;
      }
      localActivity.finish();
    }
  }
}
