/*
 * Lists published service requests. Each row shows the title, content, price, publisher avatar,
 * distance to the publisher's coordinates, time, city and follow count, plus up to three
 * thumbnails. Tapping a thumbnail calls img_click, which starts SpaceImageDetailActivity with
 * every picture URL, the tapped index and the thumbnail's screen position and size, with the
 * system transition turned off. The context must be an Activity because both inflation and
 * startActivity/overridePendingTransition go through it.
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
import com.mirito.android.park.entity.ServiceVO;
import com.mirito.android.park.utils.BitmapHelp;
import com.mirito.android.park.utils.DateUtil;
import com.mirito.android.park.utils.DensityUtil;
import com.mirito.android.park.utils.MyMapUtil;
import com.mirito.android.park.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PushServiceAdapter extends BaseAdapter {

	private Activity mContext = null;
	private ArrayList<ServiceVO> datas = null;
	private LayoutInflater inflater;
	
	public PushServiceAdapter(Activity mContext,ArrayList<ServiceVO> datas){
		this.mContext=mContext;
		this.datas = datas;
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
			convertView = inflater.inflate(R.layout.item_work_list, null);
			holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
			holder.distance_txt = (TextView) convertView.findViewById(R.id.distance_txt);
			holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
			holder.price_txt = (TextView) convertView.findViewById(R.id.price_txt);
			holder.city_txt = (TextView) convertView.findViewById(R.id.city_txt);
			holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
			holder.read_txt = (TextView) convertView.findViewById(R.id.read_txt);
			holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
			holder.imgs[0] = (ImageView) convertView.findViewById(R.id.img_1);
			holder.imgs[1] = (ImageView) convertView.findViewById(R.id.img_2);
			holder.imgs[2] = (ImageView) convertView.findViewById(R.id.img_3);
			holder.img_layout = (LinearLayout) convertView.findViewById(R.id.img_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background drawable is set again on every bind, not only when the row is first
		// inflated.
		convertView.setBackgroundResource(R.drawable.mm_listitem);
		
		final ServiceVO item = datas.get(position);
		//处理报价
		if(item.getFree().equals("0")){
			holder.price_txt.setText("面议");
		}else if(item.getQuata().equals("0")){
			holder.price_txt.setText("免费");
		}else{
			holder.price_txt.setText(StringUtil.roundOff(item.getQuata()) + "元");
		}
		
		ImageLoader.getInstance().displayImage(Constant.userImageUrlPrefix + item.getQuestUsesr().getAvatarurl(), holder.head_img, BitmapHelp.getDisplayImageOptions(mContext, false));
		
		//处理图片
		if(item.getPicpictureUrls().size() > 0){
			holder.img_layout.setVisibility(View.VISIBLE);
			
			// One params object, 65dp square with a 10dp left margin, is shared by all three
			// thumbnails, so it must not be changed in place for a single view. The single-picture
			// case below gives imgs[0] a new object instead.
			LinearLayout.LayoutParams param65 = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 65), DensityUtil.dp2px(mContext, 65));
			param65.setMargins(DensityUtil.dp2px(mContext, 10), 0, 0, 0);
			
			holder.img_layout.setVisibility(View.VISIBLE);
			
			// Every slot is reset on each bind, so a recycled row drops the previous item's
			// thumbnails. Only slots below the URL count load a picture and get a click listener.
			// With two URLs, slots 0 and 1 load and respond to taps, and slot 2 stays blank with
			// its listener cleared.
			for(int i = 0 ; i < 3 ; i++){
				holder.imgs[i].setLayoutParams(param65);
				// Clearing first keeps a recycled slot from showing the old picture while the new
				// one loads.
				holder.imgs[i].setImageDrawable(null);
				if(item.getPicpictureUrls().size() > i){
					ImageLoader.getInstance().displayImage(Constant.uploadFileUrlPrefix + item.getPicpictureUrls().get(i), holder.imgs[i] ,BitmapHelp.getDisplayImageOptions(mContext, false));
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
			// A lone picture is enlarged to 120dp square. The new params carry no margin, so it
			// also loses the 10dp left offset.
			if(item.getPicpictureUrls().size() == 1){
				LinearLayout.LayoutParams param120 = new LinearLayout.LayoutParams(DensityUtil.dp2px(mContext, 120), DensityUtil.dp2px(mContext, 120));
				holder.imgs[0].setLayoutParams(param120);
			}
		}else{
			holder.img_layout.setVisibility(View.GONE);
		}
		
		
		String distance = MyMapUtil.getDistance(item.getQuestUsesr().getLat(), item.getQuestUsesr().getLng());
		holder.distance_txt.setText(distance);
		holder.name_txt.setText(item.getVertical());
		holder.content_txt.setText(item.getContent());
		String time = item.getPushTime();
		// An empty push time falls back to the creation time before formatting.
		if(TextUtils.isEmpty(time)){
			time = item.getCreateTime();
		}
		holder.time_txt.setText(DateUtil.convertTimeToFormat(time));
		
		// An empty city shows 全国 (nationwide).
		if(TextUtils.isEmpty(item.getCity()))
			holder.city_txt.setText("全国");
		else
			holder.city_txt.setText(item.getCity());
		
		// An empty read count shows 0 after the 关注 (follow) label.
		if(TextUtils.isEmpty(item.getReadcnt())){
			holder.read_txt.setText("关注  "+"0");
		}else{
			holder.read_txt.setText("关注  "+item.getReadcnt());
		}
		
		return convertView;
	}
	
	//开始大图浏览
	private void img_click(View img , ServiceVO item){
		// The tapped view's id gives the picture index; an id not matched below leaves it at 0.
		int position = 0;
		switch (img.getId()){
			case R.id.img_1:
				position = 0;
				break;
			case R.id.img_2:
				position = 1;
				break;
			case R.id.img_3:
				position = 2;
				break;
		}
		
		Intent intent = new Intent(mContext, SpaceImageDetailActivity.class);
		// The whole URL list travels with the tapped index, so the detail screen can page through
		// all pictures starting from the tapped one.
		intent.putExtra("images", item.getPicpictureUrls());
		intent.putExtra("position", position);
		// 传递动画所需参数
		int[] location = new int[2];
		// getLocationOnScreen fills index 0 with the x and index 1 with the y of the thumbnail, in
		// screen pixels.
		img.getLocationOnScreen(location);
		intent.putExtra("locationX", location[0]);
		intent.putExtra("locationY", location[1]);
		intent.putExtra("width", img.getWidth());
		intent.putExtra("height", img.getHeight());
		
		mContext.startActivity(intent);
		// Called right after startActivity, a transition of 0,0 suppresses the default window
		// animation.
		mContext.overridePendingTransition(0, 0);
	}
	
	class ViewHolder{
		TextView name_txt;
		TextView distance_txt;
		TextView content_txt;
		TextView price_txt;
		TextView city_txt;
		TextView time_txt;
		TextView read_txt;
		ImageView head_img;
		/**
		 * Three slots, filled in order from img_1, img_2 and img_3, matching the loop bound of 3
		 * in getView.
		 */
		ImageView[] imgs = new ImageView[3];
		LinearLayout img_layout;
	}

}
