/*
 * Lays out a grid of user avatars. Each cell shows the user's name, a badge when the user's isGrad
 * flag is set and, when a specific city is set, the distance to that user. While showAnimal is
 * true, each bound cell pops in with a scale animation that is staggered by position. The caller
 * can switch that off with setShowAnimal, so later rebinds skip the animation.
 */
package com.mirito.android.park.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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

/**
 * 推送页的头像格子：已通知的人，抢了单的标出"已抢单"。city 不是"全国"时显示距离。
 */
public class PushingGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<UserVO> datas;
	/**
	 * Controls only the distance label: null or "全国" hides it, and any other value shows it.
	 */
	private String city;
	/** 头像是否逐个弹出(首次显示时) */
	private boolean showAnimal = true;

	public PushingGridAdapter(Context mContext, ArrayList<UserVO> datas, String city) {
		this.mContext = mContext;
		this.datas = datas;
		this.city = city;
	}

	/**
	 * Passing false stops the pop-in for every later getView call; cells already animating are not
	 * affected.
	 */
	public void setShowAnimal(boolean showAnimal) {
		this.showAnimal = showAnimal;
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
			// Inflating with the parent but without attaching lets the grid's layout parameters
			// apply to the cell.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_user, parent, false);
		}
		UserVO user = datas.get(position);
		ImageView head_image = (ImageView) convertView.findViewById(R.id.head_image);
		((TextView) convertView.findViewById(R.id.name_txt)).setText(user.getUsername());
		TextView distance_txt = (TextView) convertView.findViewById(R.id.distance_txt);
		if (city == null || city.equals("全国")) {
			distance_txt.setVisibility(View.GONE);
		} else {
			distance_txt.setVisibility(View.VISIBLE);
			// The distance text comes from MyMapUtil.getDistance given this user's lat and lng.
			distance_txt.setText(MyMapUtil.getDistance(user.getLat(), user.getLng()));
		}
		// The badge visibility is set on every bind, so a recycled cell never keeps the previous
		// user's badge.
		convertView.findViewById(R.id.grad_txt).setVisibility(user.isGrad() ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(Constant.userImageUrlPrefix + user.getAvatarurl(), head_image,
				BitmapHelp.getDisplayImageOptions(mContext, true));
		if (showAnimal) {
			// Scales the cell from nothing to full size around its own centre.
			ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(400);
			// Each cell waits 150 ms per position before its 400 ms pop; for example, position 3
			// starts after 450 ms and finishes at 850 ms.
			anim.setStartOffset(position * 150);
			convertView.startAnimation(anim);
		}
		return convertView;
	}
}
