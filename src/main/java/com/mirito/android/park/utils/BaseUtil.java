/*
 * Static helpers for the UI: logging that only runs when Constant.DEBUG is set, short toasts,
 * sizing a ListView to the full height of its rows, and a TextWatcher that keeps an amount field
 * to a valid price form. None of them keeps any state between calls.
 */
package com.mirito.android.park.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mirito.android.park.Constant;

public class BaseUtil {

	public static void log(String tag, String msg) {
		if (Constant.DEBUG) {
			// String.valueOf turns a null msg into the text "null", so a null message is logged as
			// that word and does not reach Log.d as null.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 让嵌在ScrollView里的ListView按全部行的高度显示 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Each row is built with a fresh view and measured with measure(0, 0), which is
		// MeasureSpec.UNSPECIFIED, so it reports its natural height. The sum of those heights
		// becomes the ListView height.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so there are count - 1 of them. For example, 3 rows of
		// 40px with 2px dividers give 120 + 2*2 = 124. With an empty adapter, Math.max keeps the
		// divider part at 0 and the height becomes 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** 金额输入：最多两位小数，"."开头补0，去掉多余的前导0 */
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Traces through the fixes: "12.345" becomes "12.34", ".5" becomes "0.5", "05"
				// becomes "5", and "0.5" stays as it is. Each pass strips only one leading zero.
				// setText fires this listener again, so "007" becomes "07" and then "7". The
				// equals check ends that repetition once the text no longer changes.
				String text = s.toString();
				String fixed = text;
				if (fixed.contains(".") && fixed.length() - 1 - fixed.indexOf(".") > 2) {
					fixed = fixed.substring(0, fixed.indexOf(".") + 3);
				}
				if (fixed.startsWith(".")) {
					fixed = "0" + fixed;
				}
				if (fixed.startsWith("0") && fixed.length() > 1 && fixed.charAt(1) != '.') {
					fixed = fixed.substring(1);
				}
				if (!fixed.equals(text)) {
					editText.setText(fixed);
					// setText resets the cursor, so it is moved to the end of the text and typing
					// carries on from there.
					editText.setSelection(fixed.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
