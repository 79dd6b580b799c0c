/*
 * Starts the next animator as its parent does and then, if a handler was given, sends that handler
 * an empty message with what 30.
 */
package com.jd.smart.utils;

import android.os.Handler;

import com.nineoldandroids.animation.Animator;

final class HandlerChainListener extends RotateAnimUtil.RotateChainListener {
  final Handler handler;

  HandlerChainListener(Animator nextAnimator, Handler handler) {
    super(nextAnimator);
    this.handler = handler;
  }

  @Override
  public void onAnimationEnd(Animator paramAnimator) {
    super.onAnimationEnd(paramAnimator);
    if (this.handler != null)
      this.handler.sendEmptyMessage(30);
  }
}
