/*
 * Plays two timed effects with nineoldandroids animators: a fade that goes in, pulses its alpha
 * and fades out, and a pulse that scales up, throbs and shrinks away. Each effect is three
 * animators linked by listeners, and the three are stored in the view's tag. That tag is how
 * resetAlpha, resetScale and RotateAnimUtil.cancelAnimations find and cancel a running effect
 * before another one starts, so any other tag object the view held is replaced or cleared.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class FadeAnimUtil {

  /**
   * The fade runs on paramView1 with the handler; the pulse runs on paramView2 with a null handler
   * but the same delay and what.
   */
  public static void playCombinedAnimation(Context paramContext, View paramView1, View paramView2, Handler paramHandler, int delay, int what) {
    playFadeAnimation( paramContext, paramView1, paramHandler, delay, what);
    playPulseAnimation(paramContext, paramView2,null, delay, what);
  }

  /**
   * Values: alpha 0 to 1 over 500 ms, then 1 to 0.8 to 1 over 1000 ms played twice (repeat count
   * 1, reversed), then 1 to 0 over 500 ms, about 3000 ms when each step starts as the previous one
   * ends.
   */
  public static void playFadeAnimation(Context paramContext, View paramView,Handler paramHandler, int delay, int what) {
    // Cancels any effect still running on this view so two chains never drive its alpha at once.
    resetAlpha( paramView);
    ObjectAnimator localObjectAnimator1 = ObjectAnimator.ofFloat(paramView, "alpha", new float[]{0.0F, 1.0F});
    localObjectAnimator1.setDuration(500L);
    ValueAnimator localValueAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.8F, 1.0F});
    localValueAnimator.setRepeatCount(1);
    localValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
    localValueAnimator.addUpdateListener(new FadePulseUpdateListener(paramView));
    localValueAnimator.setDuration(1000L);
    ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofFloat(paramView, "alpha", new float[]{1.0F, 0.0F});
    localObjectAnimator2.setDuration(500L);
    // The fade-in end listener receives the pulse animator along with handler, what and delay; the
    // pulse-to-fade-out link is a RotateChainListener, which starts the next animator when the
    // pulse ends.
    localObjectAnimator1.addListener(new FadeInEndListener(localValueAnimator, paramView, paramHandler, what, delay));
    localValueAnimator.addListener(new RotateAnimUtil.RotateChainListener(localObjectAnimator2));
    localObjectAnimator2.addListener(new FadeFinishListener(null, paramHandler, paramView));
    localObjectAnimator1.start();
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(localObjectAnimator1);
    localArrayList.add(localValueAnimator);
    localArrayList.add(localObjectAnimator2);
    // Stored after start so the reset methods can cancel all three steps, including ones not yet
    // started.
    paramView.setTag(localArrayList);
  }

  /**
   * Same three-step shape on scale: 0 to 0.5 over 500 ms, 0.5 to 1 to 0.5 over 1000 ms played
   * twice, then 0.5 to 0 over 500 ms, each value handed to its own update listener.
   */
  public static void playPulseAnimation(Context context, View view, Handler handler, int delay, int what)
  {
    resetScale(view);
    ValueAnimator localValueAnimator1 = ValueAnimator.ofFloat(new float[] { 0.0F, 0.5F });
    localValueAnimator1.addUpdateListener(new ScaleInUpdateListener(view));
    localValueAnimator1.setDuration(500L);
    ValueAnimator localValueAnimator2 = ValueAnimator.ofFloat(new float[] { 0.5F, 1.0F, 0.5F });
    localValueAnimator2.setRepeatCount(1);
    localValueAnimator2.setRepeatMode(ValueAnimator.REVERSE);
    localValueAnimator2.addUpdateListener(new ScalePulseUpdateListener(view));
    localValueAnimator2.setDuration(1000L);
    ValueAnimator localValueAnimator3 = ValueAnimator.ofFloat(new float[] { 0.5F, 0.0F });
    localValueAnimator3.addUpdateListener(new ScaleOutUpdateListener(view));
    localValueAnimator3.setDuration(500L);
    localValueAnimator1.addListener(new ScaleInEndListener(localValueAnimator2, view));
    localValueAnimator2.addListener(new RotateAnimUtil.RotateChainListener(localValueAnimator3));
    localValueAnimator3.addListener(new ScaleFinishListener(null, view, handler));
    localValueAnimator1.start();
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(localValueAnimator1);
    localArrayList.add(localValueAnimator2);
    localArrayList.add(localValueAnimator3);
    view.setTag(localArrayList);
  }

  /**
   * Does nothing when the view has no tag; otherwise cancels a single stored Animator or each one
   * in a stored list, clears the tag and sets alpha to 0.
   */
  public static void resetAlpha(View view)
  {
    if ((view != null) && (view.getTag() != null))
    {
      if ((view.getTag() instanceof Animator)) {
        ((Animator)view.getTag()).cancel();
      } else if ((view.getTag() instanceof ArrayList)) {
        for (Animator localAnimator : (ArrayList<Animator>)view.getTag())
        {
          localAnimator.cancel();
        }
      }
      view.setTag(null);
      ViewHelper.setAlpha(view, 0.0F);
    }
  }

  /**
   * Same cancelling rule as resetAlpha, but leaves the view at scale 0 on both axes.
   */
  public static void resetScale(View view)
  {
    if ((view != null) && (view.getTag() != null))
    {
      if ((view.getTag() instanceof Animator)) {
        ((Animator)view.getTag()).cancel();
      } else if ((view.getTag() instanceof ArrayList)) {
        for (Animator localAnimator : (ArrayList<Animator>)view.getTag())
        {
          localAnimator.cancel();
        }
      }
      view.setTag(null);
      ViewHelper.setScaleX(view, 0.0F);
      ViewHelper.setScaleY(view, 0.0F);
    }
  }

  /**
   * Starts the given animator when the one it listens to ends; a null next animator makes it a
   * no-op, and cancel, repeat and start events are ignored.
   */
  public static class FadeChainListener implements Animator.AnimatorListener
  {
    private Animator nextAnimator;

    public FadeChainListener(Animator paramAnimator)
    {
      nextAnimator = paramAnimator;
    }

    @Override
    public void onAnimationCancel(Animator paramAnimator)
    {
    }

    @Override
    public void onAnimationEnd(Animator paramAnimator)
    {
      if (nextAnimator != null)
        nextAnimator.start();
    }

    @Override
    public void onAnimationRepeat(Animator paramAnimator)
    {
    }

    @Override
    public void onAnimationStart(Animator paramAnimator)
    {
    }
  }
}
