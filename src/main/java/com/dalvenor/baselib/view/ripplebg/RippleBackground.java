/*
 * At construction, creates a fixed number of centered square child views, each drawing one circle
 * with a shared Paint, plus one AnimatorSet that scales every ripple up and fades it out forever.
 * The ripples start invisible. startRippleAnimation shows them and starts the set, and the running
 * flag makes repeated calls do nothing. Start delays spread the ripples evenly over one period, so
 * they leave the center one after another.
 */
package com.dalvenor.baselib.view.ripplebg;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.dalvenor.baselib.R;

import java.util.ArrayList;

/**
 * 在中心不断向外扩散的圆形波纹背景；波纹画在 XML 里的子 View 下面。
 * 属性（app:）：rb_color、rb_strokeWidth、rb_radius、rb_duration、rb_rippleAmount、rb_scale、rb_type(fillRipple|strokeRipple)。
 */
public class RippleBackground extends RelativeLayout {

	/** 同 R.styleable.RippleBackground_* 的下标顺序 */
	private static final int[] ATTRS = { R.attr.rb_color, R.attr.rb_strokeWidth, R.attr.rb_radius, R.attr.rb_duration,
			R.attr.rb_rippleAmount, R.attr.rb_scale, R.attr.rb_type };
	private static final int ATTR_COLOR = 0;

	private float mStrokeWidth;
	private Paint mPaint;
	private AnimatorSet mAnimatorSet;
	private ArrayList<View> mRippleViews = new ArrayList<View>();
	private boolean mAnimationRunning;

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, ATTRS);
		int color = ta.getColor(ATTR_COLOR, getResources().getColor(R.color.rippelColor));
		mStrokeWidth = ta.getDimension(R.styleable.RippleBackground_rb_strokeWidth,
				getResources().getDimension(R.dimen.rippleStrokeWidth));
		float radius = ta.getDimension(R.styleable.RippleBackground_rb_radius,
				getResources().getDimension(R.dimen.rippleRadius));
		int duration = ta.getInt(R.styleable.RippleBackground_rb_duration, 3000);
		int amount = ta.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
		float scale = ta.getFloat(R.styleable.RippleBackground_rb_scale, 6.0f);
		int type = ta.getInt(R.styleable.RippleBackground_rb_type, 0);
		ta.recycle();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(color);
		// Type 0, the default, draws filled circles and sets the stroke width to zero, so the
		// stroke adds nothing to the view size or to the inset in onDraw. Any other type draws
		// rings.
		if (type == 0) {
			mStrokeWidth = 0;
			mPaint.setStyle(Paint.Style.FILL);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mStrokeWidth);
		}

		// The square covers the radius plus the stroke on each side; a radius of 64 px and a
		// stroke of 4 px give 2 * 68 = 136 px.
		int size = (int) (2 * (radius + mStrokeWidth));
		// Integer division spreads the starts over one duration: 3000 ms and 6 ripples start at 0,
		// 500, …, 2500 ms. rb_rippleAmount must be positive because it is the divisor.
		int delay = duration / amount;
		ArrayList<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < amount; i++) {
			View ripple = new RippleView(context);
			LayoutParams lp = new LayoutParams(size, size);
			lp.addRule(CENTER_IN_PARENT, TRUE);
			addView(ripple, lp);
			ripple.setVisibility(INVISIBLE);
			mRippleViews.add(ripple);
			// Each ripple gets three animators with the same delay, scaling both axes from 1 up to
			// scale and alpha from 1 to 0, so it grows and fades at once.
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleX", 1.0f, scale), i * delay));
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleY", 1.0f, scale), i * delay));
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "alpha", 1.0f, 0f), i * delay));
		}
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.setDuration(duration);
		mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimatorSet.playTogether(animators);
	}

	private static ObjectAnimator repeating(ObjectAnimator animator, long startDelay) {
		// Infinite RESTART repeats make the set run forever. The start delay applies only before
		// the first cycle, so the stagger between ripples is kept.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(startDelay);
		return animator;
	}

	public void startRippleAnimation() {
		if (!mAnimationRunning) {
			for (View ripple : mRippleViews) {
				ripple.setVisibility(VISIBLE);
			}
			mAnimatorSet.start();
			mAnimationRunning = true;
		}
	}

	private class RippleView extends View {

		RippleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The circle is drawn in the view's own square, with its radius reduced by the stroke
			// width so a ring stays inside the bounds. The growth comes from the view's scaleX and
			// scaleY, not from this radius.
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			canvas.drawCircle(radius, radius, radius - mStrokeWidth, mPaint);
		}
	}
}
