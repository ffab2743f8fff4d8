/*
 * Measures the straight-line distance from the location held by BaseApplication to a coordinate
 * given as strings. getDistance formats that distance for display.
 */
package com.mirito.android.park.utils;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.mirito.android.park.BaseApplication;

/**
 * 与当前位置的距离
 */
public class MyMapUtil {

	/** 单位公里；位置未知或坐标为空时为0 */
	public static float getDistanceKm(String lat, String lng) {
		AMapLocation location = BaseApplication.getInstance() == null ? null
				: BaseApplication.getInstance().getLocation();
		// When no application instance or location exists yet, the result is 0. Callers cannot
		// tell this apart from a real distance of zero.
		if (location == null) {
			return 0;
		}
		// A null or non-numeric lat or lng makes parseDouble throw, and that is reported as 0 as
		// well.
		try {
			float[] results = new float[1];
			Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					Double.parseDouble(lat), Double.parseDouble(lng), results);
			// distanceBetween writes meters into results[0], which is divided here to get km. For
			// example, 2350 m gives 2.35.
			return results[0] / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDistance(String lat, String lng) {
		float distance = getDistanceKm(lat, lng);
		// A result of 0, which also covers unknown or invalid input, shows as an empty string.
		// Otherwise one decimal is shown, for example 2.36 gives "2.4km". String.format uses the
		// default locale, so some locales write a comma as the decimal separator.
		return distance == 0 ? "" : String.format("%.1fkm", distance);
	}
}
