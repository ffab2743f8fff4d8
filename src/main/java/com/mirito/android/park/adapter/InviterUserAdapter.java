/*
 * Fills rows of a user list with each UserVO's display name, location and avatar. The display name
 * is the nickname when it is present, otherwise the username. A null list counts as zero rows.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 用户列表（关注的人、邀请的人）：头像、名字、所在城市
 */
public class InviterUserAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<UserVO> datas;

	public InviterUserAdapter(Context mContext, ArrayList<UserVO> datas) {
		this.mContext = mContext;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the adapter is usable before data has loaded.
		return datas == null ? 0 : datas.size();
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
			// Recycled rows are reused, but child views are found again on every bind, because no
			// holder is cached.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_inviter_list, null);
		}
		UserVO user = datas.get(position);
		// An empty or null nickname falls back to the username; for example, nickname "" and
		// username "lee" display "lee".
		String name = TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname();
		((TextView) convertView.findViewById(R.id.name_txt)).setText(name);
		((TextView) convertView.findViewById(R.id.address_txt)).setText(user.getLocation());
		// The avatar is loaded by ImageLoader from the user image prefix plus avatarurl, with the
		// same options flag the review list uses.
		ImageLoader.getInstance().displayImage(Constant.userImageUrlPrefix + user.getAvatarurl(),
				(ImageView) convertView.findViewById(R.id.head_img), BitmapHelp.getDisplayImageOptions(mContext, true));
		return convertView;
	}
}
