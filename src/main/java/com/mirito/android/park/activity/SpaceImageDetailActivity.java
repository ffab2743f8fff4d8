/*
 * Full-screen image viewer. The "images" path list is read first. GalaryAdapter then builds one
 * ImageView per path, prefixed with the upload URL, and starts loading each. The Gallery jumps to
 * the "position" extra, and the gallery then grows from the tapped thumbnail's position and size
 * to full screen. Back closes without a transition animation.
 */
package com.mirito.android.park.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.utils.BitmapHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏看图：images 为图片的相对路径列表，position 为先显示的一张；locationX、locationY、width、height 是点击的缩略图在屏幕上的位置和大小，
 * 进入时从那里放大到全屏。
 */
public class SpaceImageDetailActivity extends BaseActivity {
	/**
	 * Replaced by the Intent extra in onCreate, so this empty initial list is discarded.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private Gallery mGalary;
	private GalaryAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_detail_activity);
		// The adapter reads this list's size when it is built, so the extra must be loaded before
		// initView.
		imageUrls = getIntent().getStringArrayListExtra("images");
		initView();
		startEnterAnimation();
	}
	
	private void initView(){ 
		mGalary = (Gallery)findViewById(R.id.store_gallery);
		adapter = new GalaryAdapter();
		mGalary.setAdapter(adapter);
		// Starts on the image at the "position" extra, or the first image when the extra is absent.
		mGalary.setSelection(getIntent().getIntExtra("position", 0));
	}

	/**
	 * 从缩略图的位置和大小放大到全屏；没有缩略图大小时直接显示
	 */
	private void startEnterAnimation() {
		int width = getIntent().getIntExtra("width", 0);
		int height = getIntent().getIntExtra("height", 0);
		if (width <= 0 || height <= 0) {
			return;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AnimationSet set = new AnimationSet(true);
		// Scales each axis from the thumbnail-to-screen ratio up to full size; a 216 px wide
		// thumbnail on a 1080 px screen starts at 0.2. With no pivot given, scaling is about the
		// view's top-left corner.
		set.addAnimation(new ScaleAnimation((float) width / dm.widthPixels, 1f, (float) height / dm.heightPixels, 1f));
		// Slides from the thumbnail's screen offset to 0, so scaling and moving together end at
		// the full-screen layout.
		set.addAnimation(new TranslateAnimation(getIntent().getIntExtra("locationX", 0), 0,
				getIntent().getIntExtra("locationY", 0), 0));
		// The set's duration applies to both child animations.
		set.setDuration(300);
		mGalary.startAnimation(set);
	}
	
	public class GalaryAdapter extends BaseAdapter {
		
		/**
		 * Index i holds the view for imageUrls position i; the array is filled once, in the
		 * constructor.
		 */
		private ImageView[] imageViews;
		/**
		 * Builds one ImageView per URL up front, and every image starts loading at once.
		 */
		public GalaryAdapter() {
			// 为每个图片地址创建并加载一个ImageView
			imageViews = new ImageView[imageUrls.size()];
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i] = new ImageView(SpaceImageDetailActivity.this);
				imageViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageViews[i].setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// The extra holds paths; the upload prefix turns each path into a full URL.
				String url = Constant.uploadFileUrlPrefix+imageUrls.get(i);
				ImageLoader.getInstance().displayImage(url, imageViews[i],
						BitmapHelp.getDisplayImageOptions(SpaceImageDetailActivity.this));
			}
		}
		@Override
		public int getCount() {
			// The count follows imageUrls, which must stay the same length as imageViews because
			// getView indexes the array directly.
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; items are never reordered.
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
		// Passing 0, 0 turns off the exit transition, so the viewer closes without animation.
		overridePendingTransition(0, 0);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

}
