/*
 * Builds and submits a listing for a service or product: category, city, a price or a free
 * checkbox, a description, and a strip of image, video and voice attachments. Each attachment is
 * uploaded on its own through UploadTask. The server path it returns is appended to a list, and
 * doStart sends those lists, joined by StringUtil.listToString, to AddSkillService. A "skill"
 * extra switches to edit mode: initData prefills the form and draws server-side tiles with
 * addUploadPicForUpdate, while fresh uploads get local tiles from addUploadPic. A video uploads in
 * two stages, thumbnail first and then the video, and the two returned paths are stored together
 * as "video@thumb".
 */
package com.mirito.android.park.activity.personCenter;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.animation.Attention.Swing;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnOperItemClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.ActionSheetDialog;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.MaterialDialog;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.NormalDialog;
import com.easemob.chatuidemo.ui.ImageGridActivity;
import com.easemob.easeui.widget.EaseVoiceRecorderView;
import com.easemob.easeui.widget.EaseVoiceRecorderView.EaseVoiceRecorderCallback;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.SpaceImageDetailActivity;
import com.mirito.android.park.activity.category.CategoryActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SpacialtyVO;
import com.mirito.android.park.service.AddSkillService;
import com.mirito.android.park.service.DelSkillService;
import com.mirito.android.park.service.UploadFileService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.BitmapHelp;
import com.mirito.android.park.utils.DensityUtil;
import com.mirito.android.park.utils.FileUtil;
import com.mirito.android.park.utils.ImageUtils;
import com.mirito.android.park.utils.ShareHelp;
import com.mirito.android.park.utils.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AddSkillActivity extends BaseActivity implements
		OnClickListener {
	private CheckBox mianyi_chk;
	private EditText price_edit;
	private TextView region_txt;
	private LinearLayout start_txt;
	private TextView category_txt;
	private EditText desciry_edit;
	private ImageView help_mic_img,image_img,video_img,file_img;
	private LinearLayout share_layout;
	private TextView fav_txt;
	EaseVoiceRecorderView voiceRecorderView;
	/**
	 * Non-null only in edit mode. It decides the title, whether the delete action appears, and
	 * whether doStart passes a record id and builds AddSkillTask(true).
	 */
	private SpacialtyVO spacialtyVO;
	private LinearLayout display_layout;
	/**
	 * The one player shared by every voice tile; startPlaying releases any previous instance
	 * before creating a new one, so only one clip plays at a time.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Server-side paths, either returned by uploads or taken from the record being edited; their
	 * joined forms are what doStart submits. Each videoPaths entry has the form
	 * "videoPath@thumbPath", and thumbUrls keeps the thumbnails in the same order for drawing
	 * video tiles.
	 */
	ArrayList<String> imagePaths,videoPaths,filePaths,voices,thumbUrls;
	
	/**
	 * Local files of uploaded videos and voices, appended alongside videoPaths and voices; they
	 * are never sent to the server.
	 */
	ArrayList<String> videoTempPaths;
	ArrayList<String> voiceTemps;
	/**
	 * voiceTempPath and videoTempPath hold the most recent local recording or picked video.
	 * thumbTempURl carries the thumbnail's server path from the stage-4 upload into the stage-1
	 * video result.
	 */
	private String voiceTempPath,imageName,videoTempPath,thumbTempURl;
	/**
	 * bitmap is the last captured or picked image and ThumbBitmap the last video thumbnail;
	 * UploadTask reads whichever is current when its upload finishes and draws it on the new tile.
	 */
	private Bitmap bitmap,ThumbBitmap;
	private PopupWindow popMenu;
	/**
	 * Stays null until a category arrives through verticalReceiver or from the edited record;
	 * doStart refuses to save without it.
	 */
	private CategoryItemVO categoryItemVO;
	
	public static final int CAMERA_REQUEST = 1;
	public static final int ALBUM_REQUEST = 2;
	/**
	 * Broadcast action handled by verticalReceiver; the intent must carry a CategoryItemVO under
	 * "skill".
	 */
	public static final String SELECT_VERTICAL_ACTION="com.mirito.android.select_vertical";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_skills);
		// The "skill" extra must be a SpacialtyVO. The category is prefilled from its name and id
		// so an edit passes doStart's category check without choosing again.
		if(getIntent().getExtras()!=null){
			spacialtyVO=(SpacialtyVO) getIntent().getExtras().get("skill");
			categoryItemVO=new CategoryItemVO(spacialtyVO.getSpacialty(), spacialtyVO.getSpacialtyId());
		}
		// The receiver is registered before initView and stays registered until onDestroy, so a
		// category broadcast reaches this activity even while another activity is on top.
		registerReceiver(verticalReceiver, new IntentFilter(SELECT_VERTICAL_ACTION));
		initView();
	}
	@Override
	protected void onDestroy() {
		// verticalReceiver is set by a field initializer, so this check always passes.
		if(verticalReceiver!=null){
			unregisterReceiver(verticalReceiver);
		}
		// Releases the player so a clip does not keep playing after the screen is gone.
		if (mPlayer != null) {
			stopPlaying();
		}
		super.onDestroy();
	}
	/**
	 * Runs only in edit mode and must follow the list creation in initView, because it appends to
	 * videoPaths and replaces the other lists.
	 */
	private void initData() {
		if(spacialtyVO!=null){
			TextView search_txt = (TextView) findViewById(R.id.search_txt);
			search_txt.setText("删除");
			search_txt.setTextColor(getResources().getColor(R.color.bottom_layout_light));
			search_txt.setVisibility(View.VISIBLE);
			search_txt.setOnClickListener(this);
			category_txt.setText(spacialtyVO.getSpacialty());
			if(!TextUtils.isEmpty(spacialtyVO.getCity())){
				region_txt.setText(spacialtyVO.getCity());
			}else {
				region_txt.setText("全国");
			}
			// A pricekbn of "1" marks the listing as free: the box is checked and the price is
			// left empty. Otherwise the stored price is shown and the box cleared.
			if(spacialtyVO.getPricekbn().equals("1")){
				mianyi_chk.setChecked(true);
			}else{
				price_edit.setText(spacialtyVO.getPrice());
				mianyi_chk.setChecked(false);
			}
			TextView title_txt=(TextView) findViewById(R.id.title_txt);
			title_txt.setText("修改服务或商品");
			desciry_edit.setText(spacialtyVO.getContent());
			// imagePaths, thumbUrls and voices now hold whatever lists the record's getters
			// return, replacing the empty ones made in initView.
			imagePaths=spacialtyVO.getPicpictureUrls();
			// Rebuilds each video entry in the upload format: video "up/v.mp4" with thumbnail
			// "up/t.jpg" becomes "up/v.mp4@up/t.jpg". The record needs at least as many thumbnails
			// as videos, or get(i) throws.
			for (int i = 0; i < spacialtyVO.getVideoUrls().size(); i++) {
				videoPaths.add(spacialtyVO.getVideoUrls().get(i)+"@"+spacialtyVO.getThumbUrls().get(i));
			}
			thumbUrls=spacialtyVO.getThumbUrls();
			voices=spacialtyVO.getVoiceUrls();
			setPicLayout(spacialtyVO);
		}
	}

	/**
	 * Rebuilds the strip from the lists using type 0 for images, 1 for videos and 3 for voices,
	 * the same codes UploadTask uses. Video tiles come from thumbUrls, so tile i pairs
	 * thumbUrls.get(i) with videoPaths.get(i).
	 */
	private void setPicLayout(SpacialtyVO spacialtyVO) {
		if(spacialtyVO!=null){
			// videoPaths is not counted; its thumbnails stand in for it through thumbUrls.
			if(imagePaths.size()+thumbUrls.size()+voices.size()>0){
				display_layout.setVisibility(View.VISIBLE);
			}else {
				display_layout.setVisibility(View.GONE);
			}
			display_layout.removeAllViews();
			
			for (int i = 0; i < imagePaths.size(); i++) {
				addUploadPicForUpdate(0,imagePaths.get(i),i);
			}
			for (int i = 0; i < thumbUrls.size(); i++) {
				addUploadPicForUpdate(1,thumbUrls.get(i),i);
			}
			for (int i = 0; i < voices.size(); i++) {
				addUploadPicForUpdate(3,voices.get(i),i);
			}
		}
	}
	/**
	 * Adds a tile for a file that has just been uploaded and shows the local bitmap. position is
	 * the index of the new entry in its list, and callers pass size()-1 right after adding.
	 */
	private void addUploadPic(final int fileType,Bitmap pic,final int position){
		display_layout.setVisibility(View.VISIBLE);
		View uploadView=getLayoutInflater().inflate(R.layout.item_grid_merchant_photo, null);
		final ImageView child_image=(ImageView) uploadView.findViewById(R.id.child_image);
		final ImageView child_play_img=(ImageView) uploadView.findViewById(R.id.child_play_img);
		// Tiles are 60dp wide, fill the strip's height and have an 8dp left gap.
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 60), LinearLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(DensityUtil.dp2px(this, 8), 0, 0, 0);
		ImageView del_img=(ImageView) uploadView.findViewById(R.id.del_img);
		del_img.setVisibility(View.VISIBLE);
		// the tile's own entry and local file: positions go stale once an earlier tile is deleted
		final String item = fileType == 0 ? imagePaths.get(position) : fileType == 1 ? videoPaths.get(position) : voices.get(position);
		// Captured now, so each tile plays its own local file even after later picks or recordings
		// overwrite the fields; image tiles ignore it.
		final String tempPath = fileType == 1 ? videoTempPath : voiceTempPath;
		// Deletion runs only after the dialog's second button. It removes the tile's entry by
		// value and then removes del_img's parent view from the strip.
		del_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final  View view) {
				final MaterialDialog dialog=new MaterialDialog(AddSkillActivity.this);
				dialog.content("确定删除?").btnNum(2).btnText("取消", "确定").show();
				dialog.setOnBtnClickL(
				        new OnBtnClickL() {
				            @Override
				            public void onBtnClick() {
				            	dialog.dismiss();
				            }
				        },
				        new OnBtnClickL() {
				            @Override
				            public void onBtnClick() {
				            	dialog.dismiss();
				            	switch (fileType) {
								case 0:
									// remove(Object) drops the first equal entry, so if two
									// entries are equal, one of them goes.
									imagePaths.remove(item);
									break;
								case 1:
									videoPaths.remove(item);
									break;
								case 3:
									voices.remove(item);
									break;
								default:
									break;
								}
				            	display_layout.removeView((View) view.getParent());
				            }
				        });
			}
		});
		switch (fileType) {
		case 0:
			child_image.setScaleType(ScaleType.CENTER_CROP);
			child_image.setImageBitmap(pic);
			child_play_img.setVisibility(View.GONE);
			child_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddSkillActivity.this, SpaceImageDetailActivity.class);
					// The detail screen receives the whole path list, the index of this tile's
					// path, and the thumbnail's on-screen position and size; the zero transition
					// turns off the default window animation.
					intent.putExtra("images", imagePaths);
					intent.putExtra("position",imagePaths.indexOf(item));
					int[] location = new int[2];
					child_image.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", child_image.getWidth());
					intent.putExtra("height", child_image.getHeight());
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
			break;
		case 1:
			child_image.setScaleType(ScaleType.CENTER_CROP);
			child_image.setImageBitmap(pic);
			child_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddSkillActivity.this,VideoPlayActivity.class);
					// Plays the local video captured in tempPath, not the uploaded copy.
					intent.putExtra("video", tempPath);
					startActivity(intent);
				}
			});
			break;
		case 3:
			child_image.setScaleType(ScaleType.CENTER_INSIDE);
			child_image.setImageResource(R.drawable.icon_yuyin_tianxie);
			child_play_img.setVisibility(View.GONE);
			child_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plays the local recording from tempPath; nothing is downloaded.
					startPlaying(tempPath);
				}
			});
			break;

		default:
			break;
		}

		display_layout.addView(uploadView,param);
	}
	
	/**
	 * Adds a tile for media already on the server. url is the image path, the video's thumbnail
	 * path or the voice path, and it is loaded with Constant.uploadFileUrlPrefix in front. Video
	 * and voice files are downloaded only when tapped.
	 */
	private void addUploadPicForUpdate(final int fileType,final String url,final int position){
		View uploadView=getLayoutInflater().inflate(R.layout.item_grid_merchant_photo, null);
		final ImageView child_image=(ImageView) uploadView.findViewById(R.id.child_image);
		final ImageView child_play_img=(ImageView) uploadView.findViewById(R.id.child_play_img);
		final TextView progress_txt=(TextView) uploadView.findViewById(R.id.progress_txt);
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 60), LinearLayout.LayoutParams.MATCH_PARENT);
		// These tiles use a 6dp gap, unlike the 8dp in addUploadPic.
		param.setMargins(DensityUtil.dp2px(this, 6), 0, 0, 0);
		ImageView del_img=(ImageView) uploadView.findViewById(R.id.del_img);
		del_img.setVisibility(View.VISIBLE);
		// the tile's own entry: positions go stale once an earlier tile is deleted
		final String item = fileType == 0 ? imagePaths.get(position) : fileType == 1 ? videoPaths.get(position) : voices.get(position);
		del_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final  View view) {
				final MaterialDialog dialog=new MaterialDialog(AddSkillActivity.this);
				dialog.content("确定删除?").btnNum(2).btnText("取消", "确定").show();
				dialog.setOnBtnClickL(
				        new OnBtnClickL() {
				            @Override
				            public void onBtnClick() {
				            	dialog.dismiss();
				            }
				        },
				        new OnBtnClickL() {
				            @Override
				            public void onBtnClick() {
				            	dialog.dismiss();
				            	switch (fileType) {
								case 0:
									imagePaths.remove(item);
									break;
								case 1:
									videoPaths.remove(item);
									// A video tile was built from its thumbnail, so the thumbnail
									// is also removed from thumbUrls to keep the two lists paired.
									thumbUrls.remove(url);
									break;
								case 3:
									voices.remove(item);
									break;
								default:
									break;
								}
				            	display_layout.removeView((View) view.getParent());
				            }
				        });
			}
		});
		switch (fileType) {
		case 0:
			child_image.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(Constant.uploadFileUrlPrefix+url, child_image,BitmapHelp.getDisplayImageOptions(this, false));
			child_play_img.setVisibility(View.GONE);
			child_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddSkillActivity.this, SpaceImageDetailActivity.class);
					// The detail screen gets the record's picture list, while the index is looked
					// up in imagePaths.
					intent.putExtra("images", spacialtyVO.getPicpictureUrls());
					intent.putExtra("position",imagePaths.indexOf(item));
					int[] location = new int[2];
					child_image.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", child_image.getWidth());
					intent.putExtra("height", child_image.getHeight());
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
			break;
		case 1:
			child_image.setScaleType(ScaleType.CENTER_CROP);
			child_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final HttpUtils http=new HttpUtils();
					// This local url hides the parameter: it is the part of the entry before "@".
					// The file name is the text after the last "/", so "up/2/v.mp4@up/2/t.jpg"
					// gives "up/2/v.mp4" and "v.mp4".
					final String url=item.split("@")[0];
					String fileName=url.substring(url.lastIndexOf("/")+1,url.length());
					BaseUtil.log("file", fileName);
					// Downloads are cached under Constant.filePath by file name alone; a file
					// already there is played without downloading again.
					File temp = new File(Constant.filePath+"video/");
					if(!temp.exists()){
						temp.mkdirs();
					}
					final String desPath = Constant.filePath+"video/"+fileName;
					if(!FileUtil.fileIsExists(desPath)){
						// xUtils download with resume on and rename off, into desPath; the
						// callbacks run on the main thread and update this tile.
						http.download(Constant.uploadFileUrlPrefix+url, desPath, true, false, new RequestCallBack<File>() {
							@Override
							public void onStart() {
								// During the download the play icon is hidden and the percentage
								// text takes its place.
								child_play_img.setVisibility(View.INVISIBLE);
								progress_txt.setVisibility(View.VISIBLE);
								super.onStart();
							}
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								super.onLoading(total, current, isUploading);
								// total is 0 when the size is unknown, and the guard avoids
								// dividing by zero. For 512 of 2048 bytes, 512*100/2048 gives
								// "25%"; the product is a long, so large files do not overflow
								// before the division.
								if(total!=0){
									progress_txt.setText((int)(current*100/total)+"%");
								}
							}
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								child_play_img.setVisibility(View.VISIBLE);
								progress_txt.setVisibility(View.INVISIBLE);
								Intent intent = new Intent(AddSkillActivity.this,VideoPlayActivity.class);
								intent.putExtra("video", responseInfo.result.getAbsolutePath());
								startActivity(intent);
							}
							@Override
							public void onFailure(HttpException exception, String message) {
								child_play_img.setVisibility(View.VISIBLE);
								progress_txt.setVisibility(View.INVISIBLE);
								BaseUtil.showToast(AddSkillActivity.this, "视频下载失败,请重试");
							}
						});
					}else {
						BaseUtil.log("video", "已经下载过了");
						Intent intent = new Intent(AddSkillActivity.this,VideoPlayActivity.class);
						intent.putExtra("video", desPath);
						startActivity(intent);
					}
				}
			});
			// The tile shows the thumbnail image taken from the server.
			ImageLoader.getInstance().displayImage(Constant.uploadFileUrlPrefix+url, child_image,BitmapHelp.getDisplayImageOptions(this, false));
			break;
		case 3:
			child_image.setScaleType(ScaleType.CENTER_INSIDE);
			child_image.setImageResource(R.drawable.icon_yuyin_tianxie);
			child_play_img.setVisibility(View.GONE);
			child_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final HttpUtils http=new HttpUtils();
					// Voice entries have no "@" part, so the whole entry is the server path.
					final String voiceUrl=item;
					String fileName=voiceUrl.substring(voiceUrl.lastIndexOf("/")+1, voiceUrl.length());
					BaseUtil.log("file", fileName);
					File temp = new File(Constant.filePath+"voice/");
					if(!temp.exists()){
						temp.mkdirs();
					}
					final String desPath = Constant.filePath+"voice/"+fileName;
					if(!FileUtil.fileIsExists(desPath)){
						// url here is the parameter, which for voice tiles is the same string as
						// item.
						http.download(Constant.uploadFileUrlPrefix+url, desPath, true, false, new RequestCallBack<File>() {
							@Override
							public void onStart() {
								progress_txt.setVisibility(View.VISIBLE);
								super.onStart();
							}
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
								super.onLoading(total, current, isUploading);
								if(total!=0){
									progress_txt.setText((int)(current*100/total)+"%");
								}
							}
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								progress_txt.setVisibility(View.INVISIBLE);
								startPlaying(responseInfo.result.getAbsolutePath());
							}
							@Override
							public void onFailure(HttpException exception, String message) {
								progress_txt.setVisibility(View.INVISIBLE);
								BaseUtil.showToast(AddSkillActivity.this, "音频下载失败,请重试");
							}
						});
					}else {
						// A cached voice file is played straight away.
						startPlaying(desPath);
					}
				}
			});
			break;
			
		default:
			break;
		}
		display_layout.addView(uploadView,param);
	}
	
	
	/**
	 * Binds the views, creates every list before any upload or initData can touch them, wires all
	 * listeners and ends with initData, so edit-mode values override the defaults set here.
	 */
	private void initView() {
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a user is logged in but has no listings, the back arrow asks before
				// leaving, just like onBackPressed; otherwise it closes at once.
				if(BaseApplication.getInstance().currentUser!=null&&BaseApplication.getInstance().currentUser.getSpacialtys().size()==0){//还没有服务项目时，离开前确认
					final NormalDialog dialog = new NormalDialog(AddSkillActivity.this);
	 				dialog.content("你还未添加服务项目，确定不添加吗？").style(NormalDialog.STYLE_TWO).titleTextSize(23).btnText("取消","确定")
	 						.btnTextColor(Color.parseColor("#383838"),Color.parseColor("#383838"))
	 						.btnTextSize(16f,16f).showAnim(new Swing()).show();
	 				dialog.setOnBtnClickL(
	 				        new OnBtnClickL() {
	 				            @Override
	 				            public void onBtnClick() {
	 				            	dialog.dismiss();
	 				            }
	 				        },
	 				        new OnBtnClickL() {
	 				            @Override
	 				            public void onBtnClick() {
	 				            	dialog.superDismiss();
	 				            	finish();
	 				            }
	 				        });
				}else{
					finish();
				}
			}
		});
		TextView title_txt=(TextView) findViewById(R.id.title_txt);
		title_txt.setText("出售服务或商品");
		mianyi_chk=(CheckBox) findViewById(R.id.mianyi_chk);
		price_edit = (EditText) findViewById(R.id.price_edit);
		BaseUtil.setPricePoint(price_edit);
		region_txt=(TextView) findViewById(R.id.region_text);
		start_txt=(LinearLayout) findViewById(R.id.start_txt);
		category_txt=(TextView) findViewById(R.id.category_txt);
		desciry_edit=(EditText) findViewById(R.id.desciry_edit);
		help_mic_img=(ImageView) findViewById(R.id.help_mic_img);
		image_img=(ImageView) findViewById(R.id.image_img);
		video_img=(ImageView) findViewById(R.id.video_img);
		file_img=(ImageView) findViewById(R.id.file_img);
		imagePaths=new ArrayList<>();
		videoPaths=new ArrayList<>();
		filePaths=new ArrayList<>();
		voices=new ArrayList<>();
		thumbUrls=new ArrayList<>();
		
		videoTempPaths=new ArrayList<>();
		voiceTemps=new ArrayList<>();
		
		help_mic_img.setOnClickListener(this);
		image_img.setOnClickListener(this);
		video_img.setOnClickListener(this);
		file_img.setOnClickListener(this);
		fav_txt=(TextView) findViewById(R.id.fav_txt);
		share_layout=(LinearLayout) findViewById(R.id.share_layout);
		
		voiceRecorderView=(EaseVoiceRecorderView) findViewById(R.id.voice_recorder);
		display_layout=(LinearLayout) findViewById(R.id.display_layout);
		help_mic_img.setOnClickListener(this);
		start_txt.setOnClickListener(this);
		share_layout.setOnClickListener(this);
		fav_txt.setOnClickListener(this);
		region_txt.setOnClickListener(this);
		category_txt.setOnClickListener(this);
		// Focusing or tapping the price unchecks the free box, and checking the box clears the
		// price, so "free" and a typed price are not left standing together.
		price_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mianyi_chk.setChecked(false);
				}
			}
		});
		price_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mianyi_chk.setChecked(false);
			}
		});
		mianyi_chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					price_edit.setText("");
				}
			}
		});
		
		initData();
	}
	
	/**
	 * prepare() is synchronous, so fileName must be local; every caller passes a recorded or
	 * downloaded file. An IOException is only logged and the user sees nothing.
	 */
	private void startPlaying(String fileName) {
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
	/**
	 * mPlayer must be non-null; both callers check before calling.
	 */
	private void stopPlaying() {
		mPlayer.release();
		mPlayer = null;
	}
	/**
	 * Checks the inputs in order: category, then description, then city; the first failure shows a
	 * toast and stops. The service parameters are positional: name, category id, city, price,
	 * pricekbn, images, videos, files, voices, and in edit mode the record id.
	 */
	private void doStart() {
		String name=desciry_edit.getText().toString();
		if(categoryItemVO==null){
			BaseUtil.showToast(this, "请选择分类");
			return;
		}else if(TextUtils.isEmpty(name)){
			BaseUtil.showToast(this, "请输入你的服务项目介绍");
			return;
		}
		String city=region_txt.getText().toString();
		if (TextUtils.isEmpty(city)) {
			BaseUtil.showToast(this, "请输入服务城市");
		}else {
			String price=price_edit.getText().toString();
			// An empty price is sent as "0"; a free listing therefore sends price "0" with
			// pricekbn "1".
			if(TextUtils.isEmpty(price)){
				price="0";
			}
			String pricekbn="1";
			if(!mianyi_chk.isChecked()){
				pricekbn="0";
			}
			// Without a user id, LoginActivity opens; a RESULT_OK for REQUEST_LOGIN_CODE calls
			// doStart again in onActivityResult, which resumes the save.
			if(TextUtils.isEmpty(BaseApplication.getInstance().userid)){
				Intent intent=new Intent(this, LoginActivity.class);
				startActivityForResult(intent, Constant.REQUEST_LOGIN_CODE);
				BaseUtil.showToast(this, "请先登录");
			}else {
				if (spacialtyVO!=null) {//编辑
					new AddSkillTask(true).execute(name,categoryItemVO.getId(),city,price,pricekbn,
							StringUtil.listToString(imagePaths),StringUtil.listToString(videoPaths),StringUtil.listToString(filePaths),StringUtil.listToString(voices),spacialtyVO.getId());
				} else {//新增
					new AddSkillTask(false).execute(name,categoryItemVO.getId(),city,price,pricekbn,
							StringUtil.listToString(imagePaths),StringUtil.listToString(videoPaths),StringUtil.listToString(filePaths),StringUtil.listToString(voices));
				}
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if (requestCode == 99) {
				region_txt.setText(data.getStringExtra("lngCityName"));
				return;
			}else if(requestCode == Constant.REQUEST_LOGIN_CODE){
				doStart();
				return;
			}
			if (requestCode == CAMERA_REQUEST && data!=null) { 
				String sdStatus = Environment.getExternalStorageState();
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					Log.e("", "sd card unmount");
					return;
				}
				// Camera images get a time-stamped name under DCIM/Camera on external storage.
				String name = new DateFormat().format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
				Bundle bundle = data.getExtras();
				// A capture intent without an output URI returns only a small bitmap in the "data"
				// extra, and that bitmap is what gets saved and uploaded.
				bitmap = (Bitmap) bundle.get("data");
				
				if(bitmap==null){
					return;
				}
				
				FileOutputStream fout = null;
				File file = new File(Environment.getExternalStorageDirectory()+ "/DCIM/Camera");
				file.mkdirs();
				imageName = file.getPath()+"/"+name;
				try {
					fout = new FileOutputStream(imageName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					upload(0, "uploadimage", imageName);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fout != null) {
							fout.flush();
							fout.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// A picked image is decoded in full, saved as quality-100 JPEG under pic/ with a
			// millisecond name, and uploaded only if compress reports success.
			if (requestCode == ImageUtils.SELECT_PIC||requestCode==ImageUtils.SELECT_PIC_KITKAT) {
				Uri uri = data.getData();
				ContentResolver resolver = getContentResolver();
				try {
					bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
					
					if(bitmap==null){
						return;
					}
					
					File temp = new File(Constant.filePath+"pic/");
					if(!temp.exists()){
						temp.mkdirs();
					}
					imageName=temp.getAbsolutePath()+"/"+Calendar.getInstance().getTimeInMillis()+".jpg";
					File tempFile=new File(imageName);
					FileOutputStream foutput = new FileOutputStream(tempFile);
					boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,foutput );
					foutput.close();
					if (saved) {
						upload(0, "uploadimage", imageName);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A picked video starts the two-stage upload: its path is stored in videoTempPath for
			// the stage-1 upload that stage 4 starts, and a micro thumbnail is saved under thumb/
			// and uploaded as type 4.
			if(requestCode==REQUEST_CODE_SELECT_VIDEO&&data!=null){
				String videoPath = data.getStringExtra("path");
				File file = new File(Constant.filePath+"thumb/");
				file.mkdirs();
				imageName=file.getPath()+"/thumb"+System.currentTimeMillis()+".jpg";
				videoTempPath=videoPath;
				FileOutputStream fos;
				try {
					fos= new FileOutputStream(imageName);
					// If no thumbnail can be made this is null; compress then throws, the catch
					// swallows it, and neither thumbnail nor video is uploaded.
					ThumbBitmap = ThumbnailUtils
							.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
					ThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					upload(4,"uploadimage",imageName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	private static final int REQUEST_CODE_SELECT_VIDEO = 21;
	private static final int REQUEST_CODE_SELECT_FILE = 22;
	/**
	 * fileType is the local code UploadTask.onPostExecute switches on; action and filePath are
	 * passed to UploadFileService in that order.
	 */
	private void upload(int fileType,String action, String filePath) {
		new UploadTask(fileType).execute(action,filePath);
	}

	/**
	 * Shows a popup with a press-to-talk image whose touches go to voiceRecorderView. A finished
	 * recording is kept in voiceTempPath, uploaded as type 3, and the popup closes.
	 */
	private void showRecordView() {
		View conentView = getLayoutInflater().inflate(R.layout.dialog_mic_chat, null);
		ImageView mic_talk_img = (ImageView) conentView.findViewById(R.id.mic_talk_img);
		mic_talk_img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderCallback() {
					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						BaseUtil.log("voiceFilePath", voiceFilePath);
						voiceTempPath=voiceFilePath;
						upload(3,"uploadfile",voiceFilePath);
						popMenu.dismiss();
					}
				});
			}
		});
		// The popup takes half the screen height and is focusable; the transparent background
		// together with outside-touchable lets a tap outside close it.
		popMenu = new PopupWindow(conentView, LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getHeight() / 2, true);
		popMenu.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popMenu.setBackgroundDrawable(dw);
		popMenu.setAnimationStyle(R.style.AnimationPreview);
		popMenu.showAtLocation((View) voiceRecorderView.getParent(), Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Position 0 starts the camera under CAMERA_REQUEST. Position 1 lets ImageUtils open the
	 * picker, whose result arrives as SELECT_PIC or SELECT_PIC_KITKAT.
	 */
	private void showActionSheetDialog() {
		final String[] stringItems = {"拍照获取","从相册获取"};
		final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
		dialog.title("选择方式").titleTextSize_SP(14.5f).show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(camera, CAMERA_REQUEST);
				}else if (position == 1) {
					ImageUtils.getInstance().selectPicture(AddSkillActivity.this);
				} 
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Saves the listing off the main thread; isUpdate tells AddSkillService whether to edit or
	 * create. On success the current user's listings are replaced by the returned list,
	 * needFreshSkill is raised, RESULT_OK is set and the screen closes.
	 */
	public class AddSkillTask extends AsyncTask<String, Integer, ResultDataVO> implements OnCancelListener{
		private boolean isUpdate;
		private ProgressHUD mProgressHUD;
		
		private AddSkillTask(boolean isUpdate) {
			this.isUpdate = isUpdate;
		}

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new AddSkillService(isUpdate).getResult(params);
		}
		
		@Override
		protected void onPreExecute() {
			// The HUD can be cancelled with this task as its listener, but cancelling only hides
			// the HUD; the request keeps running and its result is still applied.
			mProgressHUD=ProgressHUD.show(AddSkillActivity.this, "保存中", false, true, this);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				@SuppressWarnings("unchecked")
				ArrayList<SpacialtyVO> vos=(ArrayList<SpacialtyVO>) result.getReturnData();
				BaseApplication.getInstance().currentUser.setSpacialtys(vos);
				BaseUtil.showToast(AddSkillActivity.this, "发布成功");
				setResult(RESULT_OK);
				BaseApplication.getInstance().needFreshSkill=true;
				finish();
			}else {
				BaseUtil.showToast(AddSkillActivity.this, result.getMessage());
				// Failures show the server message and also pass it to notLogin.
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
	
	/**
	 * Deletes the record whose id is the only parameter; on success it updates the user's listings
	 * and closes the screen in the same way AddSkillTask does.
	 */
	public class DelSkillTask extends AsyncTask<String, Integer, ResultDataVO>implements OnCancelListener {
		private ProgressHUD mProgressHUD;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new DelSkillService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(AddSkillActivity.this, "加载中", false,
					true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				@SuppressWarnings("unchecked")
				ArrayList<SpacialtyVO> dataList=(ArrayList<SpacialtyVO>) result.getReturnData();
				BaseApplication.getInstance().currentUser.setSpacialtys(dataList);
				BaseUtil.showToast(AddSkillActivity.this, "操作完成");
				setResult(RESULT_OK);
				BaseApplication.getInstance().needFreshSkill=true;
				finish();
			} else {
				BaseUtil.showToast(AddSkillActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
	
	/**
	 * One upload per instance. fileType 0 is an image, 1 a video, 2 a file, 3 a voice and 4 a
	 * video thumbnail. Any failure shows the same size-limit toast, whatever the cause.
	 */
	public class UploadTask extends AsyncTask<String, Integer, ResultDataVO> implements OnCancelListener{
		private ProgressHUD mProgressHUD;
		private int fileType=0;
		public UploadTask(int fileType) {
			this.fileType=fileType;
		}
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new UploadFileService().getResult(params);
		}
		
		@Override
		protected void onPreExecute() {
			mProgressHUD=ProgressHUD.show(AddSkillActivity.this, "上传中..", false, true, this);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				switch (fileType) {
				case 0://图片
					BaseUtil.showToast(AddSkillActivity.this, "上传图片成功");
					// The new tile gets index size()-1, the entry just added, and shows whatever
					// bitmap holds when this result arrives.
					imagePaths.add(result.getFileString());
					addUploadPic(fileType,bitmap, imagePaths.size()-1);
					break;
				case 1://视频
					BaseUtil.showToast(AddSkillActivity.this, "上传视频成功");
					// For example, video "up/v.mp4" with thumbnail "up/t.jpg" is stored as
					// "up/v.mp4@up/t.jpg".
					String videoUrl=result.getFileString()+"@"+thumbTempURl;
					videoPaths.add(videoUrl);
					videoTempPaths.add(videoTempPath);
					addUploadPic(fileType,ThumbBitmap, videoPaths.size()-1);
					break;
				case 2://文件
					filePaths.add(result.getFileString());
					break;
				case 3://语音
					voices.add(result.getFileString());
					voiceTemps.add(voiceTempPath);
					addUploadPic(fileType,null, voices.size()-1);
					break;
				case 4://视频缩略图，上传后再上传视频
					// Stage 4 keeps the thumbnail path for the stage-1 result, records it in
					// thumbUrls, and only then starts the video upload from videoTempPath. If the
					// thumbnail upload fails, the video is never sent.
					thumbTempURl=result.getFileString();
					thumbUrls.add(thumbTempURl);
					new UploadTask(1).execute("uploadvideo",videoTempPath);
					break;
				default:
					break;
				}
				
			}else {
				BaseUtil.showToast(AddSkillActivity.this, "上传文件大小超过限制");
			}
			super.onPostExecute(result);
		}
		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		final String description=desciry_edit.getText().toString();
		switch (v.getId()) {
		case R.id.fav_txt:
			BaseUtil.showToast(this, "收藏成功");
			break;
		case R.id.share_layout:
			// Without a logged-in user, an AUTO_LOGIN_ACTION broadcast is sent instead of sharing.
			if(BaseApplication.getInstance().currentUser==null){
				Intent intent=new Intent(Constant.AUTO_LOGIN_ACTION);
				sendBroadcast(intent);
			}else{
				String content=getResources().getString(R.string.share_skill);
				// share_skill is a format string that takes the user's code.
				content=String.format(content, BaseApplication.getInstance().currentUser.getUsercode());
				String title="万物之声";
				ShareHelp.share(this, content, title);
			}
			break;
		case R.id.help_mic_img:
			showRecordView();
			break;
		case R.id.start_txt:
			doStart();
			break;
		case R.id.category_txt:
			Intent intentc=new Intent(this, CategoryActivity.class);
			intentc.putExtra("from", "add_skill");
			// This branch only starts the picker; in the shown code the category itself is set by
			// verticalReceiver, not by onActivityResult.
			startActivityForResult(intentc, 1);
			break;
		case R.id.region_text:
			showCityDialog();
			break;
		case R.id.image_img:
			showActionSheetDialog();
			break;
		case R.id.video_img:
			Intent intent = new Intent(this,ImageGridActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
			break;
		// search_txt gets this listener only in initData's edit branch, so spacialtyVO is non-null
		// here.
		case R.id.search_txt://实际上是删除功能
			showDelkillDialog(spacialtyVO.getId());
			break;
		}
	}
	/**
	 * After the second button is confirmed, DelSkillTask runs with the record id.
	 */
	private void showDelkillDialog(final String id) {
		final NormalDialog dialog = new NormalDialog(AddSkillActivity.this);
						dialog.content("确定要删除吗?")
								.style(NormalDialog.STYLE_TWO).titleTextSize(23).btnText("取消", "确定")
								.btnTextColor(Color.parseColor("#383838"),Color.parseColor("#383838"))
								.btnTextSize(16f,16f).showAnim(new Swing()).show();
						dialog.setOnBtnClickL(
						        new OnBtnClickL() {
						            @Override
						            public void onBtnClick() {
						            	dialog.dismiss();
						            }
						        },
						        new OnBtnClickL() {
						            @Override
						            public void onBtnClick() {
						            	dialog.superDismiss();
						            	new DelSkillTask().execute(id);
						            }
						        });
	}
	private void showCityDialog() {
		Intent selectCity = new Intent( AddSkillActivity.this,ActivitySelectCity.class);
		// The chosen city arrives in onActivityResult under request 99 as "lngCityName".
		startActivityForResult(selectCity, 99);
	}
	/**
	 * Replaces the chosen category and shows its full name; the intent must carry a CategoryItemVO
	 * under "skill".
	 */
	private BroadcastReceiver verticalReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			categoryItemVO = (CategoryItemVO) intent.getExtras().get("skill");
			category_txt.setText(categoryItemVO.getFullName());
		}
	};
	@Override
	public void onBackPressed() {
		// A logged-in user with no listings must confirm before leaving; anyone else leaves as
		// normal.
		if(BaseApplication.getInstance().currentUser!=null&&BaseApplication.getInstance().currentUser.getSpacialtys().size() == 0){//还没有服务项目时，离开前确认
			final NormalDialog dialog = new NormalDialog(this);
				dialog.content("你还未添加服务项目，确定不添加吗？").style(NormalDialog.STYLE_TWO).titleTextSize(23).btnText("取消","确定")
						.btnTextColor(Color.parseColor("#383838"),Color.parseColor("#383838"))
						.btnTextSize(16f,16f).showAnim(new Swing()).show();
				dialog.setOnBtnClickL(
				        new OnBtnClickL() {
				            @Override
				            public void onBtnClick() {
				            	dialog.dismiss();
				            }
				        },
				        new OnBtnClickL() {
				            @Override
				            public void onBtnClick() {
				            	dialog.superDismiss();
				            	finish();
				            }
				        });
		}else{
			super.onBackPressed();
		}
	}
}
