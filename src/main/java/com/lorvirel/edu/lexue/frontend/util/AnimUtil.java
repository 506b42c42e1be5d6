/*
 * Factory for simple view animations.
 */
package com.lorvirel.edu.lexue.frontend.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 动画工具
 */
public class AnimUtil {

	/**
	 * 点赞“+1”的淡入淡出动画，结束后停在 toAlpha
	 */
	public static Animation createAddOneAnimation(float fromAlpha, float toAlpha, long durationMillis) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(durationMillis);
		// Without fillAfter, the view would jump back to fromAlpha when the animation ends.
		anim.setFillAfter(true);
		return anim;
	}
}
