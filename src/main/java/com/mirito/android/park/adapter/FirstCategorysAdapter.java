/*
 * Lists first-level categories and highlights one selected row. The row whose index equals
 * currentPosition gets black text on a grey background, and every other row gets grey text on a
 * lighter background. currentPosition starts at 0, so the first row is highlighted until
 * changeCurrentPosition stores a new index and calls notifyDataSetChanged, which repaints each
 * visible row.
 */
package com.mirito.android.park.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.entity.CategoryVO;

import java.util.ArrayList;

public class FirstCategorysAdapter extends ArrayAdapter<CategoryVO>{
	
	private static int resource = R.layout.item_categorys_first;
	private int currentPosition;//当前位置
	
	public FirstCategorysAdapter(Context context,
			ArrayList<CategoryVO> categorys) {
		super(context, resource, categorys);
	}
	
	/**
	 * The constructor accepts any Context but this cast needs an Activity; getView calls
	 * getLayoutInflater on it, so a non-Activity context fails with a ClassCastException when the
	 * first row is drawn.
	 */
	@Override
	public Activity getContext() {
		return (Activity) super.getContext();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = getContext().getLayoutInflater().inflate(resource, parent, false);
			holder.categoryTextView = (TextView) convertView.findViewById(R.id.tv_category);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.categoryTextView.setText( this.getItem(position).getName());
		// Both branches set the text colour and the background, so a recycled row never keeps the
		// highlight of the position it showed before.
		if(position==currentPosition){
			holder.categoryTextView.setTextColor(getContext().getResources().getColor(R.color.black));
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.greyBgColor));
		}else{
			holder.categoryTextView.setTextColor(getContext().getResources().getColor(R.color.greyFont));
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.titlelBgColorLight));
		}
		return convertView;
	}
	

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * The index is not range-checked; a value outside the list simply leaves no row highlighted.
	 */
	public void changeCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		this.notifyDataSetChanged();
	}

	static class ViewHolder{
		TextView categoryTextView ;
	}
}
