/*
 * Renders a user's orders as rows showing the service vertical, a price label, a service time and,
 * for other people's orders, the publisher's avatar. Row views are reused through a ViewHolder
 * kept in the view's tag. The isMyPublish flag set at construction decides, for the whole list,
 * whether avatars are hidden.
 */
package com.mirito.android.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.entity.OrderVO;
import com.mirito.android.park.utils.BitmapHelp;
import com.mirito.android.park.utils.DateUtil;
import com.mirito.android.park.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<OrderVO> datas = null;
	private LayoutInflater inflater;
	/**
	 * Fixed for the adapter's lifetime, so every row takes the same avatar branch in getView, and
	 * a recycled row never needs its visibility set back.
	 */
	private boolean isMyPublish;
	
	public MyOrderAdapter(Context mContext,ArrayList<OrderVO> datas, boolean isMyPublish){
		this.mContext=mContext;
		this.datas = datas;
		this.isMyPublish = isMyPublish;
		if(mContext!=null){
			inflater= LayoutInflater.from(mContext);
		}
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
		
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_my_order, null);
			holder.vertical_txt = (TextView) convertView.findViewById(R.id.vertical_txt);
			holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
			holder.quata_txt = (TextView) convertView.findViewById(R.id.quata_txt);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		OrderVO order = datas.get(position);
		//处理报价
		if(order.getServiceVO().getFree().equals("0")){
			holder.quata_txt.setText("面议");
		}else if(order.getServiceVO().getQuata().equals("0")){
			holder.quata_txt.setText("免费");
		}else{
			holder.quata_txt.setText("¥ " + StringUtil.roundOff(order.getServiceVO().getQuata()));
		}
		//处理时间
		if(order.getQuick().equals("0")){
			holder.time_txt.setText("立即服务");
		}else{
			holder.time_txt.setText(DateUtil.convertTimeToFormat(DateUtil.convert2long(order.getServicetime())));
		}
		
		//处理头像
		if(isMyPublish){
			holder.head_img.setVisibility(View.GONE);
		}else{
			// The avatar URL is Constant.userImageUrlPrefix followed by the publisher's avatarurl,
			// loaded asynchronously into the reused ImageView.
			ImageLoader.getInstance().displayImage(Constant.userImageUrlPrefix + order.getPublisher().getAvatarurl(), holder.head_img, BitmapHelp.getDisplayImageOptions(mContext, false));
		}
		
		holder.vertical_txt.setText(order.getServiceVO().getVertical());
		return convertView;
	}
	
	class ViewHolder{
		TextView vertical_txt;
		TextView time_txt;
		TextView quata_txt;
		ImageView head_img;
		
	}

}
