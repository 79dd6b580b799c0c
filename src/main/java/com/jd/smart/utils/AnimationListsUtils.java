/*
 * Supplies rotation animations for the outer, middle and inner rings, each loaded from an XML
 * animation resource, plus a built-in endless rotation whose period the caller picks. One shared
 * instance made by getInstance holds the Context used to load resources. Each getter builds a new
 * Animation, so callers never share animation state.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.jd.smart.R;

public class AnimationListsUtils {
	private Context context;
	private static AnimationListsUtils instance;
	
	public AnimationListsUtils(Context context) {
		this.context = context;
	}

	/**
	 * The first call fixes the Context; later calls return the same instance and ignore their
	 * argument.
	 */
	public static AnimationListsUtils getInstance(Context context) {
		if (instance == null) {
			synchronized (AnimationListsUtils.class) {
				instance = new AnimationListsUtils(context);
			}
		}
		return instance;
	}
	
	/** 最外圈的动画 */
	public Animation getRotateOutsideAnimation() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_ourside);
		// Replaces whatever interpolator the XML declares, so the ring turns at constant speed.
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}
	
	/** 圆环的动画 */
	public Animation getRotateAnimation(int durationMillis) {
		// Turns 0 to 360 degrees around the view's center (0.5 of its own width and height); with
		// linear timing and INFINITE repeats, durationMillis is one full turn, e.g. 2000 gives one
		// turn every two seconds.
		RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		anim.setDuration(durationMillis);
		anim.setRepeatCount(Animation.INFINITE);
		return anim;
	}
	
	/** 中圈的动画 */
	public Animation getRotateMiddleAnimation() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_middle);
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}
	
	/** 内圈的动画 */
	public Animation getRotateInsideAnimation() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_inside);
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}

}
