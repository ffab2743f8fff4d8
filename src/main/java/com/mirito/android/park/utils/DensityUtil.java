/*
 * Converts dp to px by multiplying by the screen density and rounding to the nearest pixel with
 * +0.5. For example, 3dp at density 1.5 gives 4.5 + 0.5, which truncates to 5.
 */
package com.mirito.android.park.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
