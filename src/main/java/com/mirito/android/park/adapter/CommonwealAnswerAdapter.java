/*
 * Builds the rows of an answer list. Each AnswerVO becomes a row showing the answering user's
 * avatar, name and the answer text. It reuses the row layout of the public-welfare list and hides
 * that layout's category, amount and time fields. A ViewHolder is stored in each row's tag, so
 * recycled rows skip the findViewById lookups.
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
import com.mirito.android.park.entity.AnswerVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.utils.BitmapHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 公益详情的回应列表：每行一个接单的人，显示头像、名字和回应内容。行布局与公益列表共用。
 */
public class CommonwealAnswerAdapter extends BaseAdapter {

	private Context mContext;
	private List<AnswerVO> datas;
	/**
	 * Created once in the constructor and reused for every row inflation.
	 */
	private LayoutInflater inflater;

	public CommonwealAnswerAdapter(Context mContext, List<AnswerVO> datas) {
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
		// New rows are inflated and their views cached in a ViewHolder tag; recycled rows fetch
		// the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_commonweal_list, null);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			// These fields are hidden only when a row is first inflated. A recycled row keeps them
			// hidden because this adapter never makes them visible again.
			convertView.findViewById(R.id.vertical_txt).setVisibility(View.GONE);
			convertView.findViewById(R.id.quata_txt).setVisibility(View.GONE);
			convertView.findViewById(R.id.time_txt).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AnswerVO answer = datas.get(position);
		// Name and avatar come from the answering user nested in the AnswerVO, while the content
		// comes from the answer itself.
		UserVO user = answer.getAnswerUserDetail();
		holder.name_txt.setText(user.getUsername());
		holder.content_txt.setText(answer.getContent());
		ImageLoader.getInstance().displayImage(Constant.userImageUrlPrefix + user.getAvatarurl(), holder.head_img,
				BitmapHelp.getDisplayImageOptions(mContext, false));
		return convertView;
	}

	class ViewHolder {
		ImageView head_img;
		TextView name_txt;
		TextView content_txt;
	}
}
