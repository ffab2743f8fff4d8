/*
 * Fills the message list. Each MyMessageVO row shows its content, its creation time and a read
 * marker whose text and colour depend on the read field. The list is held by reference, and
 * recycled rows are rebound in full on every call.
 */
package com.mirito.android.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.entity.MyMessageVO;

import java.util.List;

/**
 * 消息列表：内容、时间、已读/未读
 */
public class MyMessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyMessageVO> dataList;

	public MyMessageAdapter(Context mContext, List<MyMessageVO> dataList) {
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
		// Only the layout is recycled; both the text and the colour of the read marker are set on
		// every bind, so a reused row never keeps the previous message's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_message, null);
		}
		MyMessageVO vo = dataList.get(position);
		((TextView) convertView.findViewById(R.id.content_txt)).setText(vo.getContent());
		((TextView) convertView.findViewById(R.id.time_txt)).setText(vo.getCreateTime());
		TextView read_txt = (TextView) convertView.findViewById(R.id.read_txt);
		// Only a read value of exactly 1 counts as read and is shown in grey. Any other value,
		// such as 0, shows 未读 in the highlight colour.
		if (vo.getRead() == 1) {
			read_txt.setText("已读");
			read_txt.setTextColor(mContext.getResources().getColor(R.color.greyFont));
		} else {
			read_txt.setText("未读");
			read_txt.setTextColor(mContext.getResources().getColor(R.color.bottom_layout_light));
		}
		return convertView;
	}
}
