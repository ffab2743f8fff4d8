/*
 * Builds Universal Image Loader display options. Images are cached in memory and on disk, EXIF
 * orientation is respected, images are scaled to the exact target size, and they are decoded as
 * RGB_565, which uses 2 bytes per pixel and has no alpha. The one-argument overload gives square
 * corners.
 */
package com.mirito.android.park.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片显示参数（内存和磁盘缓存）
 */
public class BitmapHelp {

	public static DisplayImageOptions getDisplayImageOptions(Context context) {
		return getDisplayImageOptions(context, false);
	}

	/**
	 * @param round 是否显示成圆角
	 */
	public static DisplayImageOptions getDisplayImageOptions(Context context, boolean round) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (round) {
			// The corner radius is 8dp converted to pixels by screen density. For example, a
			// density of 2.0 gives a radius of 16px.
			builder.displayer(new RoundedBitmapDisplayer(
					(int) (8 * context.getResources().getDisplayMetrics().density)));
		}
		return builder.build();
	}
}
