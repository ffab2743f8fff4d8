/*
 * Builds the rows of a public-welfare request list. Each CommonwealVO row shows the requester's
 * avatar and name, the category, the content, the amount and the posting time. The same item
 * layout is also used by the answer list. Rows are recycled through a ViewHolder stored in the row
 * tag. The constructor keeps a reference to the caller's list, so changes to the data must be
 * followed by notifyDataSetChanged.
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
import com.mirito.android.park.entity.CommonwealVO;
import com.mirito.android.park.utils.BitmapHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 公益消息列表：每行一条公益需求，显示发布人头像和名字、分类、内容、金额和发布时间。
 */
public class CommonwealListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CommonwealVO> datas;
	private LayoutInflater inflater;

	public CommonwealListAdapter(Context mContext, ArrayList<CommonwealVO> datas) {
		this.mContext = mContext;
		this.datas = datas;
		inflater = LayoutInflater.from(mContext);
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
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder caches all six child views, so binding a recycled row only sets text and
			// starts an image load.
			convertView = inflater.inflate(R.layout.item_commonweal_list, null);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.vertical_txt = (TextView) convertView.findViewById(R.id.vertical_txt);
			holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			holder.quata_txt = (TextView) convertView.findViewById(R.id.quata_txt);
			holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommonwealVO vo = datas.get(position);
		// The displayed name comes from the request's requestname field, while the avatar comes
		// from the nested requestUser.
		holder.name_txt.setText(vo.getRequestname());
		holder.vertical_txt.setText(vo.getVertical());
		holder.content_txt.setText(vo.getContent());
		// The amount is shown with the 元 suffix; a quata of 50 is displayed as "50元".
		holder.quata_txt.setText(vo.getQuata() + "元");
		holder.time_txt.setText(vo.getPushTime());
		// The avatar address is the user image prefix joined to the requesting user's avatarurl.
		ImageLoader.getInstance().displayImage(Constant.userImageUrlPrefix + vo.getRequestUser().getAvatarurl(), holder.head_img,
				BitmapHelp.getDisplayImageOptions(mContext, false));
		return convertView;
	}

	class ViewHolder {
		ImageView head_img;
		TextView name_txt;
		TextView vertical_txt;
		TextView content_txt;
		TextView quata_txt;
		TextView time_txt;
	}
}
