/*
 * Renders one list row per SkillHallVO: a price label, poster avatar, distance, specialty,
 * content, relative post time, location, read count and a strip of up to three thumbnails. Rows
 * are recycled through a ViewHolder stored as the view's tag, so getView rewrites every field it
 * binds on every call rather than relying on a fresh view. Tapping a thumbnail goes through
 * img_click, which turns the tapped view's id back into a picture index and starts
 * SpaceImageDetailActivity with the item's URL list, that index and the thumbnail's screen
 * position and size.
 */
package com.mirito.android.park.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.SpaceImageDetailActivity;
import com.mirito.android.park.entity.SkillHallVO;
import com.mirito.android.park.utils.BitmapHelp;
import com.mirito.android.park.utils.DateUtil;
import com.mirito.android.park.utils.DensityUtil;
import com.mirito.android.park.utils.MyMapUtil;
import com.mirito.android.park.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SkillHallAdapter extends BaseAdapter{
	
	/**
	 * Kept as an Activity rather than a plain Context because img_click calls
	 * overridePendingTransition on it.
	 */
	private Activity mContext;
	private LayoutInflater inflater;
	private ArrayList<SkillHallVO> datas=null;
	
	public SkillHallAdapter(Activity context, ArrayList<SkillHallVO> datas) {
		mContext = context;
		this.datas=datas;
		// The inflater is only created when a context is supplied; getView uses it to build each
		// new row.
		if(context!=null){
			inflater=LayoutInflater.from(mContext);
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
		// A row's id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.item_work_list,null);
			holder.name_txt=(TextView) convertView.findViewById(R.id.name_txt);
			holder.distance_txt=(TextView) convertView.findViewById(R.id.distance_txt);
			holder.content_txt=(TextView) convertView.findViewById(R.id.content_txt);
			holder.price_txt=(TextView) convertView.findViewById(R.id.price_txt);
			holder.city_txt=(TextView) convertView.findViewById(R.id.city_txt);
			holder.time_txt=(TextView) convertView.findViewById(R.id.time_txt);
			holder.read_txt=(TextView) convertView.findViewById(R.id.read_txt);
			holder.head_img=(ImageView) convertView.findViewById(R.id.head_img);
			// Slots 0 to 2 map to img_1, img_2 and img_3 in that order; img_click relies on the
			// same ids to turn a tapped view back into an index.
			holder.imgs[0]=(ImageView)convertView.findViewById(R.id.img_1);
			holder.imgs[1]=(ImageView)convertView.findViewById(R.id.img_2);
			holder.imgs[2]=(ImageView)convertView.findViewById(R.id.img_3);
			holder.img_layout=(LinearLayout) convertView.findViewById(R.id.img_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.mm_listitem);
		final SkillHallVO item=datas.get(position);
		// Only the exact string "0" gets the fixed "面议" label; any other value is rounded by
		// StringUtil and suffixed with 元.
		if(item.getPrice().equals("0")){
			holder.price_txt.setText("面议");
		}else{
			holder.price_txt.setText(StringUtil.roundOff(item.getPrice())+"元");
		}
		ImageLoader.getInstance().displayImage(
				Constant.userImageUrlPrefix+item.getUserVO().getAvatarurl(),
				holder.head_img,BitmapHelp.getDisplayImageOptions(mContext,false));
		if(item.getPicpictureUrls().size()>0){
			LinearLayout.LayoutParams param65=new  LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 65), DensityUtil.dp2px(mContext, 65));
			param65.setMargins(DensityUtil.dp2px(mContext, 10), 0, 0, 0);
			holder.img_layout.setVisibility(View.VISIBLE);
			// All three slots are reset on every bind: 65dp square params with a 10dp left margin,
			// drawable cleared, listener replaced or removed, so a recycled row never keeps an
			// earlier item's picture or click target. With two URLs, slots 0 and 1 load images and
			// get listeners, while slot 2 stays blank with no listener.
			for(int i=0;i<3;i++){
				holder.imgs[i].setLayoutParams(param65);
				holder.imgs[i].setImageDrawable(null);
				if(item.getPicpictureUrls().size()>i){
					ImageLoader.getInstance().displayImage(
							Constant.uploadFileUrlPrefix+item.getPicpictureUrls().get(i),
							holder.imgs[i],BitmapHelp.getDisplayImageOptions(mContext,false));
					holder.imgs[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							img_click(v,item);
						}
					});
				}else{
					holder.imgs[i].setOnClickListener(null);
				}
			}
			// Runs after the loop so the larger 120dp square replaces the 65dp params just given
			// to slot 0; the new params carry no left margin.
			if(item.getPicpictureUrls().size()==1){
				LinearLayout.LayoutParams param120=new  LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 120), DensityUtil.dp2px(mContext, 120));
				holder.imgs[0].setLayoutParams(param120);
			}
			
		}else{
			// With no picture URLs the whole thumbnail strip is hidden.
			holder.img_layout.setVisibility(View.GONE);
		}
		// MyMapUtil builds the distance text from the poster's latitude and longitude.
		String distance=MyMapUtil.getDistance(item.getUserVO().getLat(),item.getUserVO().getLng());
		holder.distance_txt.setText(distance);
		holder.name_txt.setText(item.getSpacialty());
		holder.content_txt.setText(item.getContent());
		String time=item.getCreateTime();
		if(!TextUtils.isEmpty(time)){
			holder.time_txt.setText(DateUtil.convertTimeToFormat(time));
		}else{
			// Cleared explicitly so a recycled row does not keep the previous item's time.
			holder.time_txt.setText("");
		}
		// An empty or null location falls back to the "全国" label.
		if(TextUtils.isEmpty(item.getLocation())){
			holder.city_txt.setText("全国");
		}else{
			holder.city_txt.setText(item.getLocation());
		}
		holder.read_txt.setText("关注  "+item.getReadcnt());
		return convertView;
	}
	
	/**
	 * Unrecognised ids fall to the default branch and keep index 0.
	 */
	private void img_click(final View img, final SkillHallVO item) {
		int position=0;
		switch (img.getId()) {
			case R.id.img_1:
				position=0;
				break;
			case R.id.img_2:
				position=1;
				break;
			case R.id.img_3:
				position=2;
				break;
			default:
				break;
		}
		Intent intent = new Intent(mContext, SpaceImageDetailActivity.class);
		intent.putExtra("images", item.getPicpictureUrls());
		intent.putExtra("position", position);

		// The thumbnail's on-screen origin and size go out as the locationX, locationY, width and
		// height extras.
		int[] location = new int[2];
		img.getLocationOnScreen(location);
		intent.putExtra("locationX", location[0]);
		intent.putExtra("locationY", location[1]);

		intent.putExtra("width", img.getWidth());
		intent.putExtra("height", img.getHeight());
		mContext.startActivity(intent);
		// Passing 0 for both animations turns off the default activity transition.
		mContext.overridePendingTransition(0, 0);
	}
	/**
	 * Holds the views found once per inflated row so later binds skip findViewById.
	 */
	class ViewHolder{
		TextView name_txt;
		TextView distance_txt;
		TextView content_txt;
		TextView price_txt;
		TextView city_txt;
		TextView time_txt;
		TextView read_txt;
		ImageView head_img;
		ImageView[] imgs=new ImageView[3];
		LinearLayout img_layout;
	}
}
