/*
 * Shows each CategoryItemVO's name in a single-TextView row, one row per category entry. The list
 * is held by reference and recycled rows are reused.
 */
package com.mirito.android.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.entity.CategoryItemVO;

import java.util.ArrayList;

/**
 * 类别列表（名称）
 */
public class SearchCategoryAdapter extends BaseAdapter {

	private ArrayList<CategoryItemVO> datas;
	private LayoutInflater inflater;

	public SearchCategoryAdapter(Context context, ArrayList<CategoryItemVO> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching keeps the list's layout parameters
			// on the row.
			convertView = inflater.inflate(R.layout.list_textview_item, parent, false);
		}
		((TextView) convertView).setText(datas.get(position).getName());
		return convertView;
	}
}
