/*
 * Shares plain text through ACTION_SEND. title is used both as the subject and as the heading of
 * the chooser, and content is the body. Wrapping the intent in createChooser makes the system show
 * the picker even when a default app is set.
 */
package com.mirito.android.park.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：交给系统的分享选择框
 */
public class ShareHelp {

	public static void share(Activity activity, String content, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
