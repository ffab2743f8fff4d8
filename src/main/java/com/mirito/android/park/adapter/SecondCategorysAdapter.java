/*
 * Supplies second-level category tags to a FlowLayout through the TagAdapter base, inflating one
 * TextView per item that shows the item's name. setData only swaps the list held here.
 * changeColumnNumber stores a column count and calls notifyDataChanged, and in this class only
 * that call asks the layout to rebuild its tags.
 */
package com.mirito.android.park.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalvenor.baselib.view.flow.FlowLayout;
import com.dalvenor.baselib.view.flow.TagAdapter;
import com.mirito.android.park.R;
import com.mirito.android.park.entity.CategoryItemVO;

import java.util.ArrayList;

public class SecondCategorysAdapter extends TagAdapter<CategoryItemVO> {
	
	private Activity mContext;
	private ArrayList<CategoryItemVO> datas;
	private int columsNumber;
	
	public SecondCategorysAdapter(Activity context,
			ArrayList<CategoryItemVO> categorys) {
		// getCount, getItem and getView all read this class's own datas field, so setData changes
		// what they return.
		super(categorys);
		this.datas = categorys;
		this.mContext = context;
	}
	
	public void setData(ArrayList<CategoryItemVO> categorys){
		this.datas = categorys;
	}
	
	public ArrayList<CategoryItemVO> getDatas() {
		return datas;
	}

	public void changeColumnNumber(int columsNumber){
		this.columsNumber = columsNumber;
		this.notifyDataChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CategoryItemVO getItem(int position) {
		return datas.get(position);
	}

	@Override
	public View getView(FlowLayout parent, int position, CategoryItemVO t) {
		// A new TextView is inflated for every tag and no view is reused, and its text comes from
		// datas at the given position.
		TextView convertView = (TextView) mContext.getLayoutInflater().inflate(R.layout.item_categorys_second, parent, false);
		convertView.setText(datas.get(position).getName());
		return convertView;
	}
}
