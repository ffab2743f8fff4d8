/*
 * Rotates the view through shrinking angles, from 10 degrees down to 3 and back to 0, as a single
 * animator in the shared set.
 */
package com.dalvenor.baselib.view.flycodialog.animation.Attention;

import android.animation.ObjectAnimator;
import android.view.View;

import com.dalvenor.baselib.view.flycodialog.animation.BaseAnimatorSet;

/** 左右摆动几下后停在原位。 */
public class Swing extends BaseAnimatorSet {

	@Override
	public void setAnimation(View view) {
		animatorSet.playTogether(ObjectAnimator.ofFloat(view, "rotation", 0, 10, -10, 6, -6, 3, -3, 0));
	}
}
