/*
 * Binds a list of account balance changes to list rows, each showing a signed amount, a category
 * name and a time. Rows are reused: getView builds a row's views once, caches them in a ViewHolder
 * kept in the view's tag, and rewrites every field on each bind. setDataList only swaps the list
 * reference, so the caller must call notifyDataSetChanged before the list redraws.
 */
package com.mirito.android.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.entity.AccountBalanceVO;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<AccountBalanceVO> dataList;
	private String kbn;
	public AccountAdapter(Context mContext, List<AccountBalanceVO> dataList, String kbn) {
		this.mContext = mContext;
		this.kbn = kbn;
		this.dataList = dataList;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Changes nothing on screen by itself; getCount and getView read the new list only after
	 * observers are notified and the list lays out again.
	 */
	public void setDataList(List<AccountBalanceVO> dataList) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder ;
		// A new row is inflated only when no recycled view is offered, and its three TextViews are
		// looked up once and stored in the holder; recycled views get the holder back from their
		// tag.
		if(convertView == null){
			holder = new ViewHolder();
			// With a null parent the item layout's root layout_ attributes are not applied, and
			// the list supplies default row parameters.
			convertView = inflater.inflate(R.layout.account_balance_items, null);
			holder.mTextAccountChange = ((TextView)convertView.findViewById(R.id.tv_accountchange));
			holder.knb_name_txt = ((TextView)convertView.findViewById(R.id.knb_name_txt));
			holder.mTextUpdataTime = ((TextView)convertView.findViewById(R.id.tv_updata_time));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A changeType of "1" gets black text and a "+" sign, and any other value gets the light
		// colour and a "-". The amount is shown with two decimals, so 12.5 appears as "+12.50". A
		// null changeType throws here.
		// A zero change shows no amount, not the one a recycled row held before.
		holder.mTextAccountChange.setText("");
		if(dataList.get(position).getChangeType().equals("1")){//增加
			holder.mTextAccountChange.setTextColor(mContext.getResources().getColor(R.color.text_black));
			if(dataList.get(position).getAccountBalance()!=0)
			holder.mTextAccountChange.setText("+" + String.format("%.2f", dataList.get(position).getAccountBalance()));
		}else{//减少
			holder.mTextAccountChange.setTextColor(mContext.getResources().getColor(R.color.bottom_layout_light));
			if(dataList.get(position).getAccountBalance()!=0)
			holder.mTextAccountChange.setText("-" + String.format("%.2f", dataList.get(position).getAccountBalance()));
		}
		// The creation time and category name are shown exactly as stored, with no formatting.
		holder.mTextUpdataTime.setText(dataList.get(position).getCreatedAt());
		holder.knb_name_txt.setText(dataList.get(position).getKbnName());
		
		return convertView;
	}

	class ViewHolder{
		TextView mTextAccountChange;
		TextView mTextUpdataTime;
		TextView knb_name_txt;
	}
}
