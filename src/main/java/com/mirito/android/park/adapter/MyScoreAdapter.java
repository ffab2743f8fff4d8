/*
 * Fills the points-history list with each ScoreVO's name, points amount and creation time. The
 * list is kept by reference, and recycled rows are rebound on every call.
 */
package com.mirito.android.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.entity.ScoreVO;

import java.util.List;

/**
 * 积分记录：名称、积分变化、时间
 */
public class MyScoreAdapter extends BaseAdapter {
	private Context mContext;
	private List<ScoreVO> dataList;

	public MyScoreAdapter(Context mContext, List<ScoreVO> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only the layout is recycled; its three text views are found and filled again on
			// every bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_score, null);
		}
		ScoreVO vo = dataList.get(position);
		((TextView) convertView.findViewById(R.id.name_txt)).setText(vo.getName());
		((TextView) convertView.findViewById(R.id.score_txt)).setText("+" + vo.getVantages());
		((TextView) convertView.findViewById(R.id.time_txt)).setText(vo.getCreateTime());
		return convertView;
	}
}
