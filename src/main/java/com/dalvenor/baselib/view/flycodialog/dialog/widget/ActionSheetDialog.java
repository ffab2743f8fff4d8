/*
 * Builds its whole view tree in code in onCreate, which runs on the first show. The title and
 * title size must therefore be set before that, while the item listener is read at click time.
 * Each row forwards its own click to the list, so the callback gets the ListView as parent. The
 * window is transparent and pinned to the bottom at full width.
 */
package com.dalvenor.baselib.view.flycodialog.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnOperItemClickL;

/**
 * 从屏幕底部弹出的选项列表：标题、选项（ListView）和“取消”。
 * 点击选项时回调 OnOperItemClickL（parent 是选项所在的 ListView），点击“取消”关闭对话框。
 */
public class ActionSheetDialog extends Dialog {

	private final String[] mItems;
	private String mTitle = "提示";
	/** 标题字号，单位 sp */
	private float mTitleTextSize = 14.5f;
	private OnOperItemClickL mOnOperItemClickL;

	/** animateView 不使用（调用方都传 null） */
	public ActionSheetDialog(Context context, String[] items, View animateView) {
		super(context);
		mItems = items;
	}

	public ActionSheetDialog title(String title) {
		mTitle = title;
		return this;
	}

	public ActionSheetDialog titleTextSize_SP(float titleTextSize_SP) {
		mTitleTextSize = titleTextSize_SP;
		return this;
	}

	public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
		mOnOperItemClickL = onOperItemClickL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because a window feature can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// There is no top padding; the side and bottom padding keep both boxes off the screen
		// edges.
		root.setPadding(dp(10), 0, dp(10), dp(10));

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackground(roundRect());
		TextView title = new TextView(context);
		title.setText(mTitle);
		title.setTextColor(Color.parseColor("#8F8F8F"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
		title.setGravity(Gravity.CENTER);
		title.setPadding(dp(10), dp(12), dp(10), dp(12));
		box.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		final ListView list = new ListView(context);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mItems.length;
			}

			@Override
			public Object getItem(int position) {
				return mItems[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new TextView is built on every call, and convertView is never reused.
				TextView item = new TextView(parent.getContext());
				item.setText(mItems[position]);
				item.setTextColor(Color.parseColor("#303030"));
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				item.setGravity(Gravity.CENTER);
				// Rows are at least 48 dp tall; at density 2.0 that is dp(48) = 96 px.
				item.setMinHeight(dp(48));
				// The row handles its own click so that tapping the text reaches the listener too.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// performItemClick sends the row click to the list's OnItemClickListener
						// below. It passes the position as both position and id, which matches
						// getItemId.
						list.performItemClick(v, position, position);
					}
				});
				return item;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener, tapping an item does nothing.
				if (mOnOperItemClickL != null) {
					mOnOperItemClickL.onOperItemClick(parent, view, position, id);
				}
			}
		});
		box.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextColor(Color.parseColor("#303030"));
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		cancel.setGravity(Gravity.CENTER);
		cancel.setBackground(roundRect());
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel row only dismisses the dialog and calls no item listener.
				dismiss();
			}
		});
		// The cancel row is 48 dp tall and sits 8 dp below the list box.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		lp.topMargin = dp(8);
		root.addView(cancel, lp);

		setContentView(root);
		Window window = getWindow();
		// The transparent background lets the rounded corners and the gap between the two boxes
		// show through.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		// Full width and content height, which together with bottom gravity keep the sheet against
		// the bottom edge.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private GradientDrawable roundRect() {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(5));
		return bg;
	}

	private int dp(float dp) {
		// Rounds to the nearest pixel. At density 1.5, dp(10) = (int)(15 + 0.5) = 15 and dp(5) =
		// (int)(7.5 + 0.5) = 8.
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
