package com.mirito.android.park.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.utils.BitmapHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShowImageDetailActivity extends BaseActivity {
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private Gallery mGalary;
	private GalaryAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_detail_activity);
		// The adapter reads this list's size when it is built, so the extra must be loaded before
		// initView.
		imageUrls = getIntent().getStringArrayListExtra("images_array");
		initView();
		
	}
	
	private void initView(){ 
		mGalary = (Gallery)findViewById(R.id.store_gallery);
		adapter = new GalaryAdapter();
		mGalary.setAdapter(adapter);
		// Starts on the image at the "index" extra, or the first image when the extra is absent.
		mGalary.setSelection(getIntent().getIntExtra("index", 0));
	}
	
	public class GalaryAdapter extends BaseAdapter {
		
		private ImageView[] imageViews;
		/**
		 * Builds one ImageView per URL up front, and every image starts loading at once.
		 */
		public GalaryAdapter() {
			// 为每个图片地址创建并加载一个ImageView
			imageViews = new ImageView[imageUrls.size()];
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i] = new ImageView(ShowImageDetailActivity.this);
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageViews[i].setLayoutParams(new Gallery.LayoutParams(-1, -1));
				// The extra holds paths; the upload prefix turns each path into a full URL.
				String url = Constant.uploadFileUrlPrefix+imageUrls.get(i);
				ImageLoader.getInstance().displayImage(url, imageViews[i],
						BitmapHelp.getDisplayImageOptions(ShowImageDetailActivity.this));
			}
		}
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns the prebuilt view for this position and ignores convertView.
			return imageViews[position];
		}

	}
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
