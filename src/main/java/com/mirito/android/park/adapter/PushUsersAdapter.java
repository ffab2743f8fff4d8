/*
 * Lists users with their name, avatar, distance and three rating counts. MyMapUtil computes the
 * distance from each user's latitude and longitude. Rows are reused through a ViewHolder kept in
 * the view's tag, so every shown field is rewritten on each bind. The inflater is created once in
 * the constructor from the given context.
 */
package com.mirito.android.park.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.utils.BitmapHelp;
import com.mirito.android.park.utils.MyMapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PushUsersAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<UserVO> datas = null;
	private LayoutInflater inflater;
	
	public PushUsersAdapter(Context mContext,ArrayList<UserVO> datas){
		this.mContext=mContext;
		this.datas = datas;
		inflater= LayoutInflater.from(mContext);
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
			convertView = inflater.inflate(R.layout.item_push_user_list, null);
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.distance_txt = (TextView) convertView.findViewById(R.id.distance_txt);
			holder.good_txt = (TextView) convertView.findViewById(R.id.good_txt);
			holder.normal_txt = (TextView) convertView.findViewById(R.id.normal_txt);
			holder.bad_txt = (TextView) convertView.findViewById(R.id.bad_txt);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.del_img = (ImageView) convertView.findViewById(R.id.del_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UserVO user = datas.get(position);
		
		holder.name_txt.setText(user.getUsername());
		String distance = MyMapUtil.getDistance(user.getLat(), user.getLng());
		holder.distance_txt.setText(distance);
		// The avatar URL is Constant.userImageUrlPrefix followed by avatarurl, and the trailing
		// null means no loading listener is attached.
		ImageLoader.getInstance().displayImage(Constant.userImageUrlPrefix + user.getAvatarurl(), holder.head_img ,BitmapHelp.getDisplayImageOptions(mContext, false),null);
		//评分: a recycled row first gets the layout's "0" back, so an empty score shows no other user's
		holder.good_txt.setText("0");
		holder.normal_txt.setText("0");
		holder.bad_txt.setText("0");
		// Each count replaces its "0" only when non-empty. For example, good "5", normal "" and
		// bad null show 5, 0 and 0.
		if(!TextUtils.isEmpty(user.getGood())){
			holder.good_txt.setText(user.getGood());
		}
		if(!TextUtils.isEmpty(user.getNormal())){
			holder.normal_txt.setText(user.getNormal());
		}
		if(!TextUtils.isEmpty(user.getBad())){
			holder.bad_txt.setText(user.getBad());
		}
		
		holder.del_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		TextView name_txt;
		TextView distance_txt;
		TextView good_txt;
		TextView normal_txt;
		TextView bad_txt;
		ImageView head_img;
		ImageView del_img;
	}

}
