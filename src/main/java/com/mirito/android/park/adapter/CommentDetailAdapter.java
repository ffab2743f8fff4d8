/*
 * Fills rows of a review list from a list of CommentDetailVO. Each row shows the reviewer's name,
 * the review date, the review text and an avatar loaded asynchronously by ImageLoader. The list
 * passed to the constructor is kept by reference, so the caller changes the data and then calls
 * notifyDataSetChanged.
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
import com.mirito.android.park.entity.CommentDetailVO;
import com.mirito.android.park.utils.BitmapHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 评价列表：评价人头像、名字、日期和评价内容
 */
public class CommentDetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CommentDetailVO> datas;

	public CommentDetailAdapter(Context mContext, ArrayList<CommentDetailVO> datas) {
		this.mContext = mContext;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the adapter can be attached before any data has
		// arrived.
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
		// Recycled rows are reused, but their child views are looked up again on every call,
		// because no view holder is cached.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_detail, null);
		}
		CommentDetailVO vo = datas.get(position);
		((TextView) convertView.findViewById(R.id.name_txt)).setText(vo.getUsername());
		((TextView) convertView.findViewById(R.id.time_txt)).setText(vo.getAppraiseDate());
		((TextView) convertView.findViewById(R.id.content_txt)).setText(vo.getAppraise());
		// The avatar address is Constant.userImageUrlPrefix followed by the reviewer's avatarurl;
		// a recycled row's image view gets a new load request each time it is bound.
		ImageLoader.getInstance().displayImage(Constant.userImageUrlPrefix + vo.getAvatarurl(),
				(ImageView) convertView.findViewById(R.id.head_img), BitmapHelp.getDisplayImageOptions(mContext, true));
		return convertView;
	}
}
