/*
 * Holds the tag data and notifies one listener, which TagFlowLayout.setAdapter registers, whenever
 * notifyDataChanged is called. Without a listener the call does nothing.
 */
package com.dalvenor.baselib.view.flow;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据源。子类可以覆盖 getCount/getItem；数据变化后调用 notifyDataChanged() 重建标签。
 */
public abstract class TagAdapter<T> {

	private List<T> mTagDatas;
	private OnDataChangedListener mOnDataChangedListener;

	interface OnDataChangedListener {
		void onChanged();
	}

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	void setOnDataChangedListener(OnDataChangedListener listener) {
		mOnDataChangedListener = listener;
	}

	public int getCount() {
		// A null list counts as zero tags.
		return mTagDatas == null ? 0 : mTagDatas.size();
	}

	public T getItem(int position) {
		return mTagDatas.get(position);
	}

	/** 第 position 个标签的 View */
	public abstract View getView(FlowLayout parent, int position, T t);

	public void notifyDataChanged() {
		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onChanged();
		}
	}
}
