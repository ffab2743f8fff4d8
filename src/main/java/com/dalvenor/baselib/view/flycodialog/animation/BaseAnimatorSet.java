/*
 * Subclasses add their animators in setAnimation. playOn then applies the shared duration, 1000 ms
 * unless a subclass changes it, and starts the set.
 */
package com.dalvenor.baselib.view.flycodialog.animation;

import android.animation.AnimatorSet;
import android.view.View;

/** 对话框弹出时播放在其内容上的属性动画。 */
public abstract class BaseAnimatorSet {
	protected long duration = 1000;
	protected AnimatorSet animatorSet = new AnimatorSet();

	/** 子类在这里把动画加到 animatorSet 上。 */
	public abstract void setAnimation(View view);

	public void playOn(View view) {
		setAnimation(view);
		animatorSet.setDuration(duration);
		animatorSet.start();
	}
}
