/*
 * Shows one skill entry passed in as the "skill" extra and, in edit mode, lets the user delete it.
 * onCreate reads the extras, initView binds views, and setValue fills the text fields and copies
 * the four URL lists into fields. setPicLayout then turns those lists into a row of tiles through
 * addUploadPic. Picture tiles open a full-screen viewer, video tiles download to a local cache and
 * open a player, and voice tiles download and play in place through the single shared mPlayer.
 * Deleting goes through a confirm dialog and DelSkillTask, which updates the current user's skill
 * list and finishes with RESULT_OK.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.animation.Attention.Swing;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.NormalDialog;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.SpaceImageDetailActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SpacialtyVO;
import com.mirito.android.park.service.DelSkillService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.BitmapHelp;
import com.mirito.android.park.utils.DensityUtil;
import com.mirito.android.park.utils.FileUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SkillDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView name_txt;
	private TextView desciry_txt;
	private TextView region_txt;
	private TextView price_txt;
	private TextView title_name_txt;
	private SpacialtyVO spacialtyVO;
	private LinearLayout end_layout;
	private TextView end_txt;
	private View end_line;
	/**
	 * Read from the isEdit extra, defaulting to false; only when true does the header's search_txt
	 * become the delete action.
	 */
	private boolean isEdit;
	private LinearLayout display_layout;
	/**
	 * Holds at most one voice player at a time; startPlaying replaces it and onDestroy releases
	 * it.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Filled by setValue from spacialtyVO; setPicLayout and the tile click handlers index into
	 * these lists by the tile's position.
	 */
	private ArrayList<String> picUrls;
	private ArrayList<String> thumbUrls;
	private ArrayList<String> videoUrls;
	private ArrayList<String> voiceUrls;
	private View file_layout_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill_detail);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		// setValue skips all filling when this extra is null, so the screen then shows only its
		// static layout.
		spacialtyVO = (SpacialtyVO) getIntent().getExtras().get("skill");
		initView();
	}

	private void initView() {
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("服务项目");
		findViewById(R.id.ib_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// search_txt is given a listener only in edit mode, so the search_txt case in onClick can
		// only be reached here.
		if (isEdit) {
			TextView search_txt = (TextView) findViewById(R.id.search_txt);
			search_txt.setText("删除");
			search_txt.setTextColor(getResources().getColor(
					R.color.bottom_layout_light));
			search_txt.setVisibility(View.VISIBLE);
			search_txt.setOnClickListener(this);
		}
		price_txt = (TextView) findViewById(R.id.price_txt);
		region_txt = (TextView) findViewById(R.id.region_text);
		desciry_txt = (TextView) findViewById(R.id.desciry_txt);
		title_name_txt = (TextView) findViewById(R.id.title_name_txt);
		name_txt = (TextView) findViewById(R.id.name_txt);
		region_txt.setOnClickListener(this);

		end_layout = (LinearLayout) findViewById(R.id.end_layout);
		end_txt = (TextView) findViewById(R.id.end_txt);
		end_line = findViewById(R.id.end_line);

		display_layout = (LinearLayout) findViewById(R.id.display_layout);
		file_layout_line = findViewById(R.id.file_layout_line);

		setValue();
	}

	private void setValue() {
		if (spacialtyVO != null) {
			region_txt.setText(spacialtyVO.getCity());
			// A pricekbn of "1" shows fixed text instead of a number; any other value shows the
			// price after a "￥" prefix.
			if (spacialtyVO.getPricekbn().equals("1")) {
				price_txt.setText("面议");
			} else {
				price_txt.setText("￥" + spacialtyVO.getPrice());
			}
			
			title_name_txt.setText(spacialtyVO.getSpacialty());
			desciry_txt.setText(spacialtyVO.getContent());
			// The lists are stored in fields before setPicLayout runs, because setPicLayout and
			// the click handlers read the fields, not the parameter.
			picUrls = spacialtyVO.getPicpictureUrls();
			videoUrls = spacialtyVO.getVideoUrls();
			thumbUrls = spacialtyVO.getThumbUrls();
			voiceUrls = spacialtyVO.getVoiceUrls();
			setPicLayout(spacialtyVO);
		}
	}
	private void setPicLayout(SpacialtyVO spacialtyVO) {
		if (spacialtyVO != null) {
			// Visibility counts pictures, thumbnails and voices; videoUrls is not counted because
			// each video is shown through its thumbnail tile.
			if (picUrls.size() + thumbUrls.size() + voiceUrls.size() > 0) {
				display_layout.setVisibility(View.VISIBLE);
				file_layout_line.setVisibility(View.VISIBLE);
			} else {
				display_layout.setVisibility(View.GONE);
				file_layout_line.setVisibility(View.GONE);
			}
			// Clearing first keeps a repeated call from appending a second set of tiles.
			display_layout.removeAllViews();

			// file types: 0 = picture, 1 = video thumbnail, 3 = voice
			for (int i = 0; i < picUrls.size(); i++) {
				addUploadPic(0, picUrls.get(i), i);
			}
			// Positions run on across the three loops: with 2 pictures, 1 thumbnail and 1 voice
			// the tiles get 0 and 1, then 2, then 3. The click handlers subtract earlier counts to
			// get back a list index.
			for (int i = 0; i < thumbUrls.size(); i++) {
				addUploadPic(1, thumbUrls.get(i), picUrls.size() + i);
			}
			for (int i = 0; i < voiceUrls.size(); i++) {
				addUploadPic(3, voiceUrls.get(i), picUrls.size() + thumbUrls.size() + i);
			}
		}
	}
	
	/**
	 * Each call releases the previous player and creates a new one. IOException is only logged, so
	 * a failed source leaves an unstarted player in mPlayer until the next call or onDestroy.
	 */
	private void startPlaying(String fileName) {
		// Releasing first means a tap on a second voice tile stops the one already playing.
		if (mPlayer != null) {
			stopPlaying();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(fileName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			BaseUtil.log("startPlaying", e.toString());
		}
	}

	private void stopPlaying() {
		mPlayer.release();
		mPlayer = null;
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			stopPlaying();
		}
		super.onDestroy();
	}
	/**
	 * Inflates one tile, sets its image and click behaviour by fileType, and appends it to
	 * display_layout 60dp wide with a 6dp left margin. A fileType other than 0, 1 or 3 still adds
	 * a tile, but with no image or click handler.
	 */
	private void addUploadPic(int fileType, final String url, final int position) {
		View uploadView = getLayoutInflater().inflate(
				R.layout.item_grid_merchant_photo, null);
		final ImageView child_image = (ImageView) uploadView
				.findViewById(R.id.child_image);
		final ImageView child_play_img = (ImageView) uploadView
				.findViewById(R.id.child_play_img);
		final TextView progress_txt = (TextView) uploadView
				.findViewById(R.id.progress_txt);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				DensityUtil.dp2px(this, 60), LinearLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(DensityUtil.dp2px(this, 6), 0, 0, 0);
		switch (fileType) {
		case 0:
			//原图全屏preview
			child_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(
					Constant.uploadFileUrlPrefix + url, child_image,
					BitmapHelp.getDisplayImageOptions(SkillDetailActivity.this,false));
			child_play_img.setVisibility(View.GONE);
			child_image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(SkillDetailActivity.this, SpaceImageDetailActivity.class);
					// The whole picture list plus this position lets the viewer open at the tapped
					// picture. Pictures come first, so position equals the index in picUrls.
					intent.putExtra("images", spacialtyVO.getPicpictureUrls());
					intent.putExtra("position", position);
					// The tile's screen location and size go along as extras, so the viewer knows
					// where the tapped thumbnail sits.
					int[] location = new int[2];
					child_image.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					
					intent.putExtra("width", child_image.getWidth());
					intent.putExtra("height", child_image.getHeight());
					startActivity(intent);
					// Passing 0 for both animations suppresses the system's default activity
					// transition.
					overridePendingTransition(0, 0);
				}
			});
			
			break;
		case 1:
			child_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			child_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HttpUtils http = new HttpUtils();
					// Subtracting the picture count turns the tile position into a video index.
					// For example, with 2 pictures, position 2 maps to videoUrls index 0. This
					// pairs the n-th thumbnail with the n-th video.
					String url = videoUrls.get(position-picUrls.size());
					// The cache file is named after the last path segment of the URL, so two
					// videos with the same final segment share one local file.
					String fileName = url.substring(url.lastIndexOf("/") + 1,
							url.length());
					BaseUtil.log("file", fileName);
					// mkdirs also creates Constant.filePath itself on a first download.
					File temp = new File(Constant.filePath + "video/");
					if (!temp.exists()) {
						temp.mkdirs();
					}
					final String desPath = Constant.filePath + "video/"
							+ fileName;
					// A file already at desPath is played directly and no download is made.
					if (!FileUtil.fileIsExists(desPath)) {
						http.download(Constant.uploadFileUrlPrefix + url, desPath,
								true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
								false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
								new RequestCallBack<File>() {

									@Override
									public void onFailure(HttpException exception,
											String message) {
										child_play_img.setVisibility(View.VISIBLE);
										progress_txt.setVisibility(View.INVISIBLE);
										BaseUtil.showToast(
												SkillDetailActivity.this,
												"视频下载失败,请重试");
									}

									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {
										super.onLoading(total, current, isUploading);
										// The progress is computed in long arithmetic. For
										// example, current 500 of total 2000 gives 100*500/2000 =
										// 25, shown as "25%". The total check avoids dividing by
										// zero when the size is unknown.
										if (total != 0) {
											progress_txt.setText((int) (100 * current / total)
													+ "%");
										}
									}

									@Override
									public void onStart() {
										// The play icon is hidden while the percentage shows; both
										// onSuccess and onFailure restore it.
										child_play_img.setVisibility(View.INVISIBLE);
										progress_txt.setVisibility(View.VISIBLE);
										super.onStart();
									}

									@Override
									public void onSuccess(
											ResponseInfo<File> response) {
										child_play_img.setVisibility(View.VISIBLE);
										progress_txt.setVisibility(View.INVISIBLE);
										Intent intent = new Intent(
												SkillDetailActivity.this,
												VideoPlayActivity.class);
										// The player receives the absolute path of the downloaded
										// file under the "video" extra, the same key used for the
										// cached path below.
										intent.putExtra("video", response.result
												.getAbsolutePath());
										startActivity(intent);
									}
								});
					} else {
						BaseUtil.log("video", "已经下载过了");
						Intent intent = new Intent(SkillDetailActivity.this,
								VideoPlayActivity.class);
						intent.putExtra("video", desPath);
						startActivity(intent);
					}
				}
			});
			ImageLoader.getInstance().displayImage(
					Constant.uploadFileUrlPrefix + url, child_image,
					BitmapHelp.getDisplayImageOptions(SkillDetailActivity.this,false));
			break;
		case 3:
			// Voice tiles have no thumbnail, so they show a fixed drawable scaled to fit inside
			// the tile.
			child_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			child_image.setImageResource(R.drawable.icon_yuyin_tianxie);
			child_play_img.setVisibility(View.GONE);
			child_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HttpUtils http = new HttpUtils();
					// The voice index subtracts both the picture count and the video count. For
					// example, with 2 pictures, 1 video and position 3, this gives index 0. The
					// local file name comes from that entry.
					String voiceUrl = voiceUrls.get(position - picUrls.size() - videoUrls.size());
					String fileName = voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1,
							voiceUrl.length());
					BaseUtil.log("file", fileName);
					File temp = new File(Constant.filePath + "voice/");
					if (!temp.exists()) {
						temp.mkdirs();
					}
					final String desPath = Constant.filePath + "voice/"
							+ fileName;
					// A voice file already cached is played at once through startPlaying.
					if (!FileUtil.fileIsExists(desPath)) {
						http.download(Constant.uploadFileUrlPrefix + url, desPath,
								true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
								false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
								new RequestCallBack<File>() {

									@Override
									public void onFailure(HttpException exception,
											String message) {
										progress_txt.setVisibility(View.INVISIBLE);
										BaseUtil.showToast(
												SkillDetailActivity.this,
												"音频下载失败,请重试");
									}

									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {
										super.onLoading(total, current, isUploading);
										if (total != 0) {
											progress_txt.setText((int) (100 * current / total)
													+ "%");
										}
									}

									@Override
									public void onStart() {
										progress_txt.setVisibility(View.VISIBLE);
										super.onStart();
									}

									@Override
									public void onSuccess(
											ResponseInfo<File> response) {
										progress_txt.setVisibility(View.INVISIBLE);
										// Playback starts only after the whole file is on disk,
										// because startPlaying prepares synchronously from a local
										// path.
										startPlaying(response.result
												.getAbsolutePath());
									}
								});
					} else {
						startPlaying(desPath);
					}
				}

			});
			break;
		}
		display_layout.addView(uploadView, param);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_txt:
			// The delete request uses the id of the skill shown on this screen.
			showDelkillDialog(spacialtyVO.getId());
			break;
		}
	}
	private void showDelkillDialog(final String id) {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.content("确定要删除吗?").style(NormalDialog.STYLE_TWO)
				.titleTextSize(23).btnText("取消", "确定")
				.btnTextColor(Color.parseColor("#383838"),
						Color.parseColor("#D4D4D4"))
				.btnTextSize(16f, 16f)
				.showAnim(new Swing())
				.show();
		dialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				dialog.dismiss();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				// On confirm the dialog closes before the task starts; the cancel button only
				// closes the dialog.
				dialog.superDismiss();
				new DelSkillTask().execute(id);
			}
		});
	}

	public class DelSkillTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			DelSkillService service = new DelSkillService();
			// The params array holds just the skill id passed to execute.
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// The HUD can be cancelled by the user, with this task as its cancel listener.
			mProgressHUD = ProgressHUD.show(SkillDetailActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			// On success the returned list replaces the current user's skills, and RESULT_OK tells
			// the caller that something changed before the screen closes.
			if (result.isSuccess()) {
				@SuppressWarnings("unchecked")
				ArrayList<SpacialtyVO> dataList = (ArrayList<SpacialtyVO>) result
						.getReturnData();
				BaseApplication.getInstance().currentUser.setSpacialtys(dataList);
				BaseUtil.showToast(SkillDetailActivity.this, "操作完成");
				setResult(RESULT_OK);
				finish();

			} else {
				BaseUtil.showToast(SkillDetailActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling only hides the HUD; the request keeps running, and onPostExecute still
			// acts on its result.
			mProgressHUD.cancel();
		}
	}
}
