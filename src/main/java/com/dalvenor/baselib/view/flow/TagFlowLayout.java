/*
 * Creates one child view per adapter item and keeps the selected positions in a set of indexes.
 * setAdapter registers the layout as the adapter's listener and rebuilds at once; every rebuild
 * removes all views and clears the selection. A click first updates the selection in toggleSelect
 * and then reports to the click listener, whose return value is not used.
 */
package com.dalvenor.baselib.view.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.dalvenor.baselib.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 由 TagAdapter 提供标签的 FlowLayout。点击标签时切换它的选中状态（View.setSelected，
 * 最多选 maxSelectCount 个，-1 不限；只能选 1 个时点别的标签会换选），然后回调 OnTagClickListener。
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private TagAdapter mTagAdapter;
	private int mSelectedMax;
	private Set<Integer> mSelected = new HashSet<Integer>();
	private OnTagClickListener mOnTagClickListener;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
		// Without max_select the value is -1, which means no limit.
		mSelectedMax = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
		ta.recycle();
	}

	public void setMaxSelectCount(int count) {
		mSelectedMax = count;
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		mOnTagClickListener = onTagClickListener;
	}

	public void setAdapter(TagAdapter adapter) {
		mTagAdapter = adapter;
		mTagAdapter.setOnDataChangedListener(this);
		onChanged();
	}

	@Override
	public void onChanged() {
		removeAllViews();
		mSelected.clear();
		for (int i = 0; i < mTagAdapter.getCount(); i++) {
			@SuppressWarnings("unchecked")
			View tag = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
			// The index is copied into a final local so that each click handler keeps its own
			// position.
			final int position = i;
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSelect(v, position);
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
					}
				}
			});
			addView(tag);
		}
	}

	private void toggleSelect(View tag, int position) {
		if (mSelected.remove(position)) {
			tag.setSelected(false);
		} else if (mSelectedMax == 1) {
			// Child indexes equal adapter positions because onChanged adds exactly one child per
			// item, in order.
			for (int i : mSelected) {
				getChildAt(i).setSelected(false);
			}
			mSelected.clear();
			mSelected.add(position);
			tag.setSelected(true);
		} else if (mSelectedMax < 0 || mSelected.size() < mSelectedMax) {
			mSelected.add(position);
			tag.setSelected(true);
		}
	}
}
