/*
 * Runs a chained rotation effect on a view with nineoldandroids animators and supplies
 * RotateChainListener, which FadeAnimUtil and HandlerChainListener also use to start one animator
 * when the previous one ends. Running animators are kept in the view's tag as one Animator or an
 * ArrayList of them. cancelAnimations uses that tag to stop an effect and reset rotation before a
 * new one begins.
 */
package com.jd.smart.utils;

import android.os.Handler;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class RotateAnimUtil {

  /**
   * With no tag nothing happens, not even a rotation reset; otherwise the stored animators are
   * cancelled, the tag is cleared and rotation returns to 0.
   */
  public static void cancelAnimations(View paramView) {
    if ((paramView != null) && (paramView.getTag() != null)) {
      if ((paramView.getTag() instanceof Animator)) {
        ((Animator) paramView.getTag()).cancel();
      } else if ((paramView.getTag() instanceof ArrayList)) {
        Iterator<Animator> localIterator = ((ArrayList<Animator>) paramView.getTag()).iterator();

        while (localIterator.hasNext()) {
          localIterator.next().cancel();
        }
      }
      paramView.setTag(null);
      ViewHelper.setRotation(paramView, 0.0F);
    }
  }

  /**
   * Rotates 0 to firstAngle, then firstAngle to secondAngle, each with its own delay and duration,
   * then runs an alpha step lasting alphaDuration and signals the handler at the end.
   */
  public static void startRotateSequence( View paramView,
                                          int firstAngle,
                                          int firstDelay,
                                          int firstDuration,
                                          int secondAngle,
                                          int secondDelay,
                                          int secondDuration,
                                          int alphaDuration,
                                          Handler paramHandler) {
    // Example: firstAngle 90 with delay 0 and duration 300, secondAngle 0 with delay 200 and
    // duration 300, alphaDuration 100; the view turns to 90 in 0.3 s, waits 0.2 s, turns back in
    // 0.3 s, and the handler is signalled after about 0.9 s, since each start delay counts from
    // the moment the listener starts that step.
    cancelAnimations(paramView);
    ObjectAnimator localObjectAnimator1 = ObjectAnimator.ofFloat(paramView, "rotation", new float[]{0.0F, firstAngle});
    localObjectAnimator1.setStartDelay(firstDelay);
    localObjectAnimator1.setDuration(firstDuration);
    ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofFloat(paramView, "rotation", new float[]{firstAngle, secondAngle});
    localObjectAnimator2.setStartDelay(secondDelay);
    localObjectAnimator2.setDuration(secondDuration);
    // Given a single value, ObjectAnimator animates alpha from the view's current alpha to that
    // target.
    ObjectAnimator localObjectAnimator3 = ObjectAnimator.ofFloat(paramView, "alpha", new float[]{255.0F});
    localObjectAnimator3.setDuration(alphaDuration);
    localObjectAnimator1.addListener(new RotateChainListener(localObjectAnimator2));
    localObjectAnimator2.addListener(new RotateChainListener(localObjectAnimator3));
    localObjectAnimator3.addListener(new HandlerChainListener(null, paramHandler));
    localObjectAnimator1.start();
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(localObjectAnimator1);
    localArrayList.add(localObjectAnimator2);
    localArrayList.add(localObjectAnimator3);
    // The list replaces any previous tag so cancelAnimations can stop all three steps, even those
    // still waiting to start.
    paramView.setTag(localArrayList);
  }

  /**
   * Holds the animator to start next; a null one makes onAnimationEnd a no-op, and cancel, repeat
   * and start events do nothing.
   */
  public static class RotateChainListener implements Animator.AnimatorListener {
    private Animator nextAnimator;

    public RotateChainListener(Animator paramAnimator) {
      this.nextAnimator = paramAnimator;
    }

    @Override
    public void onAnimationCancel(Animator paramAnimator) {
    }

    @Override
    public void onAnimationEnd(Animator paramAnimator) {
      if (this.nextAnimator != null) {
        this.nextAnimator.start();
      }
    }

    @Override
    public void onAnimationRepeat(Animator paramAnimator) {
    }

    @Override
    public void onAnimationStart(Animator paramAnimator) {
    }
  }
}
