/*
 * Runs a form for composing a service request: it collects a category, title, description, city,
 * time and pricing choice, lets the user attach photos, videos and voice clips, and then either
 * publishes the request or saves it as a draft. Each attachment goes to the server as soon as it
 * is picked, through UploadTask. On success the returned server string goes into a list, and a
 * removable preview is added to display_layout. For videos, the local file paths are kept in
 * parallel lists at the same index. doStart and doFav read the widgets, turn the three checkboxes
 * into the quick/mianyi/price fields and start AddServiceTask or TempAddServiceTask. A failed
 * login check sends the user to LoginActivity, and onActivityResult resumes the same action
 * afterwards. The category can come from the "secend_key" extra, from a ServiceVO being edited, or
 * from a local broadcast received by verticalReceiver.
 */
package com.mirito.android.park.activity.want;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnOperItemClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.ActionSheetDialog;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.MaterialDialog;
import com.easemob.chatuidemo.ui.ImageGridActivity;
import com.easemob.easeui.widget.EaseVoiceRecorderView;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.SpaceImageDetailActivity;
import com.mirito.android.park.activity.calendar.CalendarSelectorActivity;
import com.mirito.android.park.activity.category.CategoryActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.personCenter.VideoPlayActivity;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.ServiceVO;
import com.mirito.android.park.service.AddCommonwealService;
import com.mirito.android.park.service.AddRequestService;
import com.mirito.android.park.service.SaveTempRequestService;
import com.mirito.android.park.service.UploadFileService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.DateUtil;
import com.mirito.android.park.utils.DensityUtil;
import com.mirito.android.park.utils.ImageUtils;
import com.mirito.android.park.utils.ShareHelp;
import com.mirito.android.park.utils.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Most state is shared across callbacks through fields. The attachment lists are filled only in
 * UploadTask.onPostExecute and pruned only by the delete dialog in addUploadPic.
 */
public class CommonPublishActivity extends BaseActivity implements OnClickListener {
	private CheckBox free_chk;
	private TextView region_txt;
	private TextView start_txt;
	private TextView name_txt;
	private TextView time_edit;
	private EditText price_edit;
	private EditText title_edit;
	private EditText desciry_edit;
	private CheckBox now_chk;
	private CheckBox mianyi_chk;
	private TextView fav_txt;
	private TextView share_txt;

	private ImageView help_mic_img;
	private ImageView image_img;
	private ImageView video_img;
	private ImageView file_img;
	/**
	 * Form kind taken from the "type" extra and replaced by each category broadcast. When it is
	 * empty after publishing, AddServiceTask falls back to the edited service's vertical type;
	 * "cmdg" then decides where the user goes next.
	 */
	private String type = "";
	private LinearLayout display_layout;
	// 拍照回传
	public	static final int CAMERA_REQUEST = 1;
	// 相册回传
	public	static final int ALBUM_REQUEST = 2;
	/**
	 * Most recently decoded photo. Each UploadTask copies it when constructed, so the preview
	 * matches the image that task uploads.
	 */
	private Bitmap bitmap;

	/**
	 * Video thumbnail, read when the video upload completes rather than when it starts.
	 */
	private Bitmap ThumbBitmap;
	EaseVoiceRecorderView voiceRecorderView;

	/**
	 * Local file of the latest picked video or recorded voice. UploadTask reads it on success to
	 * fill videoTempPaths or voiceTemps.
	 */
	private String videoTempPath;
	private String voiceTempPath;
	/**
	 * Server path of the uploaded video thumbnail, set by the type 4 upload and appended after "@"
	 * to the video URL.
	 */
	private String thumbTempURl;
	
	private MediaPlayer   mPlayer = null;

	private final static int REQUEST_CODE_SELECT_FILE = 22;
	private final static int REQUEST_CODE_SELECT_VIDEO = 21;
	private final static int REQUEST_LOGIN_CODE_FOR_SHARE = 118;
	private String dateString;
	/**
	 * Server-side strings returned by uploads. They are joined with StringUtil.listToString and
	 * sent with the publish request.
	 */
	ArrayList<String> imagePaths;
	ArrayList<String> videoPaths;
	ArrayList<String> voices;
	ArrayList<String> filePaths;
	/**
	 * Local files for playback. Entry i belongs to videoPaths.get(i) or voices.get(i), because
	 * they are appended in the same onPostExecute and removed at the same index.
	 */
	ArrayList<String> videoTempPaths;
	ArrayList<String> voiceTemps;
	String title;
	String content ;
	String city;
	String time ;
	String price;
	/**
	 * "0" marks an immediate request, and time is then sent empty. It is recomputed on every
	 * publish or save.
	 */
	String quick="";
	String mianyi = "1"; //free不免疫

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_want_common_describe);
		// May be null when the extra is missing; initView guards with TextUtils.isEmpty before
		// comparing it.
		type = getIntent().getStringExtra("type");
		if (getIntent().getExtras() != null) {
			serviceVO = (ServiceVO) getIntent().getExtras().get("service");
		}
		// On API 33 and later the flag keeps the receiver from taking broadcasts sent by other
		// apps. Broadcasts are delivered on the main thread after onCreate returns, so the views
		// it touches already exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(verticalReceiver, new IntentFilter(SELECT_VERTICAL_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(verticalReceiver, new IntentFilter(SELECT_VERTICAL_ACTION));
		}
		// Runs before the "secend_key" check because that check writes to name_txt, and its
		// category name replaces any name initView copied from the edited service.
		initView();
		// A category picked before opening the form arrives as "secend_key", taken as verticalReceiver takes one.
		if (getIntent().getSerializableExtra("secend_key") instanceof CategoryItemVO) {
			vertical = (CategoryItemVO) getIntent().getSerializableExtra("secend_key");
			name_txt.setText(vertical.getFullName());
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is a field initializer, so this check always passes and each onCreate
		// registration is paired with this unregister.
		if (verticalReceiver!=null)
			unregisterReceiver(verticalReceiver);
		if (mPlayer != null) {
			stopPlaying();
		}
		super.onDestroy();
	}

	/**
	 * init views
	 */
	private void initView() {
		// The title-bar back arrow follows the same rule as onBackPressed: ask for confirmation
		// until a publish has succeeded.
		findViewById(R.id.ib_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPublished) {
					finish();
				}else {
					confirBack();
				}
			}
		});
		((TextView)this.findViewById(R.id.title_txt)).setText("发布需求");
		price_edit = (EditText) findViewById(R.id.price_edit);
		BaseUtil.setPricePoint(price_edit);
		region_txt = (TextView) findViewById(R.id.region_text);
		start_txt =  (TextView) findViewById(R.id.start_txt);
		time_edit =  (TextView) findViewById(R.id.time_edit);
		// Prefilled with the current date and time, but doStart sends it only when now_chk is
		// unchecked.
		time_edit.setText(DateUtil.getCurrentDateAndTime());
		desciry_edit =  (EditText) findViewById(R.id.desciry_edit);
		help_mic_img =  (ImageView) findViewById(R.id.help_mic_img);

		image_img = (ImageView) findViewById(R.id.image_img);
		video_img = (ImageView) findViewById(R.id.video_img);
		file_img = (ImageView) findViewById(R.id.file_img);

		imagePaths  = new ArrayList<String>();
		videoPaths  = new ArrayList<String>();
		filePaths  = new ArrayList<String>();
		voices  = new ArrayList<String>();
		videoTempPaths  = new ArrayList<String>();
		voiceTemps  = new ArrayList<String>();

		help_mic_img.setOnClickListener(this);
		image_img.setOnClickListener(this);
		video_img.setOnClickListener(this);
		file_img.setOnClickListener(this);

		free_chk = (CheckBox) findViewById(R.id.free_chk);
		title_edit =  (EditText) findViewById(R.id.title_edit);
		now_chk = (CheckBox) findViewById(R.id.now_chk);
		mianyi_chk= (CheckBox) findViewById(R.id.mianyi_chk);
		voiceRecorderView =(EaseVoiceRecorderView)findViewById(R.id.voice_recorder);
		display_layout =  (LinearLayout) findViewById(R.id.display_layout);
		// free_chk, mianyi_chk and typing a price exclude one another. Checking one box clears the
		// other box and empties the price, and focusing or tapping the price clears both boxes.
		free_chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mianyi_chk.setChecked(false);
					price_edit.setText("");
				}

			}
		});
		now_chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					time_edit.setEnabled(false);
				}else {
					time_edit.setEnabled(true);
				}

			}
		});
		// Set after the listener is attached, so time_edit starts disabled. The user must uncheck
		// now_chk before tapping time_edit can open the calendar.
		now_chk.setChecked(true);
		price_edit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mianyi_chk.setChecked(false);
					free_chk.setChecked(false);
				}
			}
		});

		price_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mianyi_chk.setChecked(false);
				free_chk.setChecked(false);
			}
		});
		mianyi_chk.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					free_chk.setChecked(false);
					price_edit.setText("");
				}
			}
		});
		fav_txt = (TextView) findViewById(R.id.fav_txt);
		share_txt=  (TextView) findViewById(R.id.share_txt);

		name_txt= (TextView) findViewById(R.id.name_txt);
		name_txt.setOnClickListener(this);
		time_edit.setOnClickListener(this);
		start_txt.setOnClickListener(this);
		share_txt.setOnClickListener(this);
		fav_txt.setOnClickListener(this);

		region_txt.setOnClickListener(this);
		
		// For "house" and "job" the region defaults to the located city with the "市" suffix
		// removed. With no location fix the region stays empty, and doStart then asks for a city.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("house")||type.equals("job")) {
				if (BaseApplication.getInstance().getLocation()!=null) {
					region_txt.setText(BaseApplication.getInstance().getLocation().getCity().replace("市", ""));
				}
			}
		}
		// Prefills the form from a service being edited. The checkbox listeners fire during these
		// setChecked calls, so their order matters.
		if (serviceVO != null) {
			name_txt.setText(serviceVO.getVertical());
			if (serviceVO.getQuick().equals("0")) {
				now_chk.setChecked(true);
			} else {
				now_chk.setChecked(false);
				if (TextUtils.isEmpty(serviceVO.getServiceTime())) {
					time_edit.setText(DateUtil.convert2String(new Date().getTime()));
				} else {
					time_edit.setText(DateUtil.formatDateTo(serviceVO.getServiceTime()));
				}

			}
			// If quata is also "0", the free_chk check below unchecks mianyi_chk through its
			// listener, so the "0" price wins.
			if (serviceVO.getFree().equals("0")) { //0免疫1 不免疫
				mianyi_chk.setChecked(true);
			} else {
				mianyi_chk.setChecked(false);
			}
			if (serviceVO.getQuata().equals("0")) {
				free_chk.setChecked(true);
			} else {
				free_chk.setChecked(false);
				// Set after free_chk is unchecked and after the mianyi listener has run, so
				// neither listener clears this price.
				price_edit.setText(serviceVO.getQuata());
			}
			title_edit.setText(serviceVO.getTitle());
			// An empty city is shown as the nationwide option rather than left blank.
			if (TextUtils.isEmpty(serviceVO.getCity())) {
				region_txt.setText("全国");
			}else {
				region_txt.setText(serviceVO.getCity());
			}

			desciry_edit.setText(serviceVO.getContent());
		}
	}

	/**
	 * Each call releases the previous player, builds a new one and prepares it synchronously on
	 * the calling thread. An IOException is only logged, and nothing plays.
	 */
	private void startPlaying(String fileName){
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
	 * Callers must check mPlayer for null first, as onDestroy and startPlaying do.
	 */
	private void stopPlaying(){
		mPlayer.release();
		mPlayer = null;
	}
	
	/**
	 * 
	 * @param fileType 0为图片，1为视频，3为录音
	 * @param pic
	 * @param position 文件位置
	 */
	private void addUploadPic(final int fileType,Bitmap pic,final int position){
		// The strip becomes visible on the first preview and is hidden again by the delete handler
		// once all three lists are empty.
		display_layout.setVisibility(View.VISIBLE);
		View uploadView = getLayoutInflater().inflate(R.layout.item_grid_merchant_photo, null);
		final ImageView child_image = (ImageView)uploadView.findViewById(R.id.child_image);
		final ImageView child_play_img = (ImageView)uploadView.findViewById(R.id.child_play_img);
		// Each preview is a fixed 60dp-wide tile with an 8dp left gap.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DensityUtil.dp2px(this, 60), LinearLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(DensityUtil.dp2px(this, 8), 0, 0, 0);
		ImageView del_img = (ImageView)uploadView.findViewById(R.id.del_img);
		del_img.setVisibility(View.VISIBLE);
		// The uploaded path of this item: after an earlier item is deleted its index is stale, its path is not.
		final String path = fileType == 0 ? imagePaths.get(position) : fileType == 1 ? videoPaths.get(position) : voices.get(position);
		del_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				final MaterialDialog	dialog = new MaterialDialog(CommonPublishActivity.this);
				dialog.content("确定删除?")//
				.btnNum(2)
				.btnText("取消", "确定")//
				.show();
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
								// Removed by path, as indexes shift with each deletion. The local
								// video and voice lists lose the same index, so they stay in step.
								switch (fileType) {
								case 0:
									imagePaths.remove(path);
									break;
								case 1:
									videoTempPaths.remove(videoPaths.indexOf(path));
									videoPaths.remove(path);
									break;
								case 3:
									voiceTemps.remove(voices.indexOf(path));
									voices.remove(path);
									break;
								default:
									break;
								}

								// v is del_img, and its parent is taken to be the inflated item
								// inside display_layout.
								display_layout.removeView((View)v.getParent());
								// filePaths is not counted, because file attachments never get a
								// preview tile.
								if (imagePaths.size()+videoPaths.size()+voices.size() ==0) {
									display_layout.setVisibility(View.GONE);
								}
							}
						}
						);
			}
		});

		// Only types 0, 1 and 3 build previews. Type 1 keeps child_play_img visible as a play
		// marker over the thumbnail.
		switch (fileType) {
		case 0:
			child_image.setScaleType(ScaleType.CENTER_CROP);
			child_image.setImageBitmap(pic);
			child_play_img.setVisibility(View.GONE);
			child_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CommonPublishActivity.this, SpaceImageDetailActivity.class);
					// The viewer receives the whole image list plus this tile's current index and
					// screen bounds. It uses these to animate from the tile, so the default
					// transition is turned off.
					intent.putExtra("images",imagePaths );
					intent.putExtra("position", imagePaths.indexOf(path));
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
				public void onClick(View arg0) {
					Intent intent = new Intent(CommonPublishActivity.this, VideoPlayActivity.class);
					// This plays the local file, not the uploaded URL. It relies on videoPaths and
					// videoTempPaths being appended and pruned together, so the same index fits both.
					intent.putExtra("video", videoTempPaths.get(videoPaths.indexOf(path)));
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
				public void onClick(View arg0) {
					// Plays the local recording kept in voiceTemps; nothing is streamed from the
					// uploaded path.
					startPlaying(voiceTemps.get(voices.indexOf(path)));

				}
			});
			break;
		default:
			break;
		}


		display_layout.addView(uploadView, param);

	}

	private static	int dateRequestCode = 33;
	/**
	 * Opens the calendar limited to 90 selectable days and preselects the last chosen day. The
	 * result comes back in onActivityResult under dateRequestCode, which then asks for a time.
	 */
	public	void getDate(){

		Intent intent = new Intent(this, CalendarSelectorActivity.class);
		intent.putExtra("days_of_select", 90);
		intent.putExtra("order_day", dateString);
		startActivityForResult(intent, dateRequestCode);


	}

	/**
	 * Checks run in order and stop at the first failure: description present, title at most 8
	 * characters, description at least 10 characters, city present, user logged in. A missing
	 * login opens LoginActivity, and onActivityResult calls doStart again when the login succeeds.
	 */
	private void doStart(){
		content = desciry_edit.getText().toString();
		city = region_txt.getText().toString();
		time = time_edit.getText().toString();
		price = price_edit.getText().toString();
		title = title_edit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			BaseUtil.showToast(CommonPublishActivity.this, "请输入要发布的内容");
		}else if(title.length()>8){
			BaseUtil.showToast(CommonPublishActivity.this, "标题字数请控制在8个字内哦");
		} else if (content.length()<10) {
			BaseUtil.showToast(CommonPublishActivity.this, "发布的内容必须超过10个字");
		} else if (TextUtils.isEmpty(city)) {
			BaseUtil.showToast(CommonPublishActivity.this, "请输入所在城市");
		} else if (TextUtils.isEmpty(BaseApplication.getInstance().userid)) {
			Intent intent = new Intent(CommonPublishActivity.this,LoginActivity.class);
			startActivityForResult(intent,  Constant.REQUEST_LOGIN_CODE); 
			BaseUtil.showToast(CommonPublishActivity.this, "请先登录");
		}
		else {
			// Maps the boxes to request fields. For example, with now_chk and free_chk checked
			// this gives quick "0", time "", mianyi "1" and price "0". With only mianyi_chk
			// checked it gives mianyi "0" and price "".
			quick = "";
			if (now_chk.isChecked()) {
				quick = "0";
				time = "";
			}
			mianyi = "1";
			if (mianyi_chk.isChecked()) {//免疫
				mianyi = "0";
				price = "";
			}
			// Checked after mianyi, so if both boxes were set the free choice wins, though the
			// listeners normally keep them apart.
			if (free_chk.isChecked()) {//面谈
				mianyi = "1";
				price = "0";
			}

			// A newly picked category takes precedence over the edited service's category. With
			// neither, an empty id is sent.
			String verticalId = "";
			if (vertical!=null) {
				verticalId = vertical.getId();
				
			}else if(serviceVO != null){
				verticalId = serviceVO.getVerticalId();
			}

			// The request service receives these twelve values by position: category id, content,
			// city, quick, time, mianyi, price, title, then the joined image, video, file and
			// voice lists.
			new AddServiceTask().execute(		verticalId,
					content,
					city,
					quick,time,mianyi,price,title ,StringUtil.listToString(imagePaths)
					,StringUtil.listToString(videoPaths)
					,StringUtil.listToString(filePaths)
					,StringUtil.listToString(voices));
		}
	}
	
	
	/**
	 * Saves a draft. It skips the title and length checks of doStart and sends only the first
	 * eight fields, so attachments are not part of the draft.
	 */
	private void doFav(){
		content = desciry_edit.getText().toString();
		city = region_txt.getText().toString();
		time = time_edit.getText().toString();
		price = price_edit.getText().toString();
		title = title_edit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			BaseUtil.showToast(CommonPublishActivity.this, "请输入要发布的内容");
		} else if (TextUtils.isEmpty(city)) {
			BaseUtil.showToast(CommonPublishActivity.this, "请输入所在城市");
		} else if (TextUtils.isEmpty(BaseApplication.getInstance().userid)) {
			Intent intent = new Intent(CommonPublishActivity.this,LoginActivity.class);
			startActivityForResult(intent,  Constant.REQUEST_LOGIN_CODE_FOR_FAV); 
			BaseUtil.showToast(CommonPublishActivity.this, "请先登录");
		}
		else {
			quick = "";
			if (now_chk.isChecked()) {
				quick = "0";
				time = "";
			}
			mianyi = "1";
			if (mianyi_chk.isChecked()) {//免疫
				mianyi = "0";
				price = "";
			}
			if (free_chk.isChecked()) {//面谈
				mianyi = "1";
				price = "0";
			}

			String verticalId = "";
			if (vertical!=null) {
				verticalId = vertical.getId();
			}else if(serviceVO != null){
				verticalId = serviceVO.getVerticalId();
			}
			new TempAddServiceTask().execute(		verticalId,
					content,
					city,
					quick,time,mianyi,price,title );
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fav_txt:
			doFav();
			break;
		case R.id.start_txt://开始发布
			doStart();
			break;
		case R.id.help_mic_img:
			showRecordView();
			break;
		case R.id.image_img:
			showActionSheetDialog();
			break;
		case R.id.video_img:
			// The grid returns the chosen video path in the "path" extra under
			// REQUEST_CODE_SELECT_VIDEO.
			Intent intent = new Intent(this, ImageGridActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
			break;
		case R.id.region_text:
			showCityDialog();
			break;
		case R.id.name_txt:
			
				// Started without a result code, so a category chosen there reaches this screen
				// only through verticalReceiver.
				Intent intentc = new Intent(this, CategoryActivity.class);
				intentc.putExtra("from", "service");
				intentc.putExtra("goin_type", Constant.WANT_TYPE);
				startActivity(intentc);
			
			break;
		case R.id.share_txt: {
			// Sharing needs the user code for the message text, so a guest is sent to log in first
			// and the share is retried on RESULT_OK.
			if (TextUtils.isEmpty(BaseApplication.getInstance().userid)) {
				Intent intent1 = new Intent(this,
						LoginActivity.class);
				startActivityForResult(intent1,
						REQUEST_LOGIN_CODE_FOR_SHARE);
				BaseUtil.showToast(this, "请先登录");
			} else {
				String content = getResources().getString(
						R.string.share_service);
				content = String.format(content, BaseApplication.getInstance().currentUser.getUsercode());
				String title = "万物之声";
				ShareHelp.share(CommonPublishActivity.this, content, title);
			}
		}
		break;
		case R.id.time_edit:
			// Unchecking now_chk re-enables time_edit, so the picked date and time will be sent by
			// doStart.
			now_chk.setChecked(false);
			getDate();
			break;
		default:
			break;
		}
	}

	private PopupWindow popMenu;
	/**
	 * Builds a new half-screen popup on each call. Touches on its microphone image are passed to
	 * voiceRecorderView. When a recording finishes, its file is kept as voiceTempPath, uploaded as
	 * type 3 and the popup closes.
	 */
	private void showRecordView(){
		View conentView = getLayoutInflater().inflate(R.layout.dialog_mic_chat, null);
		ImageView mic_talk_img = (ImageView)conentView.findViewById(R.id.mic_talk_img);
		mic_talk_img.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

					@Override
					public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
						BaseUtil.log("voiceFilePath", voiceFilePath);
						voiceTempPath = voiceFilePath;
						upload(3,"uploadfile", voiceFilePath);
						popMenu.dismiss();

					}
				});
			}
		});
		popMenu= new PopupWindow(conentView,
				LayoutParams.MATCH_PARENT, getWindowManager()
				.getDefaultDisplay().getHeight() / 2, true);

		// 设置背景
		popMenu.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popMenu.setBackgroundDrawable(dw);
		// 设置动画
		popMenu.setAnimationStyle(R.style.AnimationPreview);

		// Anchored to the recorder's parent layout, so that view must already be attached to the
		// window.
		popMenu.showAtLocation((View) voiceRecorderView.getParent(),
				Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Row 0 takes a photo with the camera and row 1 opens picture selection through ImageUtils.
	 * Both results are handled in onActivityResult.
	 */
	private void showActionSheetDialog(){
		final String[] stringItems = { "拍照获取", "从相册获取"};
		final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, null);
		dialog.title("选择方式")//
		.titleTextSize_SP(14.5f)//
		.show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {

			@Override
			public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position==0) {
					// With no EXTRA_OUTPUT, the camera returns only a small bitmap in the "data"
					// extra, which the CAMERA_REQUEST branch reads.
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(camera,CAMERA_REQUEST);
				}else if (position==1) {

					ImageUtils.getInstance().selectPicture(CommonPublishActivity.this);
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * The chosen city returns under request code 99 in the "lngCityName" extra.
	 */
	private void showCityDialog(){
		startActivityForResult(new Intent(this, ActivitySelectCity.class), 99);
	}

	/**
	 * Written only by onDateSetListener1, as the raw values the date picker reports.
	 */
	private int years = 0;
	private int months = 0;
	private int dates = 0;

	/**
	 * True while a MyDatePickerDialog is shown, from its onCreate until its onStop.
	 */
	private boolean isshowdate = false;

	/**
	 * Formats the picked date as year-MM-dd, padding month and day to two digits. The picker's
	 * month is zero-based, so month 2 and day 5 become "-03-05" and month 10 and day 12 become
	 * "-11-12".
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener1 = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int day) {

			years = year;
			months = month;
			dates = day;

			if (month < 9 && day < 10) {
				time_edit.setText(year + "-" + "0" + (month + 1) + "-" + "0"
						+ day);
			} else if (month < 9 && day >= 10) {
				time_edit.setText(year + "-" + "0" + (month + 1) + "-" + day);
			} else if (month >= 9 && day < 10) {
				time_edit.setText(year + "-" + (month + 1) + "-" + "0" + day);
			} else {
				time_edit.setText(year + "-" + (month + 1)
						+ "-" + day);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result is ignored, including cancelled logins, so the
		// interrupted action is not resumed.
		if (resultCode == RESULT_OK) {

			if (requestCode == 99) {
				region_txt.setText(data.getStringExtra("lngCityName"));
			}
			else if(requestCode==Constant.REQUEST_LOGIN_CODE) {
				doStart();
			}
			else if(requestCode==Constant.REQUEST_LOGIN_CODE_FOR_FAV) {
				doFav();
			}
			// Logging in to share only shares; it must not publish.
			else if(requestCode==REQUEST_LOGIN_CODE_FOR_SHARE) {
				onClick(share_txt);
			}
			else {
				// The calendar returns a date string. A 24-hour time picker then opens at the
				// current time, and the two are combined into time_edit.
				if (requestCode == dateRequestCode) {
					dateString = data.getStringExtra("orderInfo");
					final Calendar calendar = Calendar.getInstance();
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);

					final 	TimePickerDialog dialog =	new TimePickerDialog(CommonPublishActivity.this, new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {

							//overriden, when the time is chosen
							String time = hourOfDay + ":" + minute;

							time_edit.setText(dateString + " " + time);
						}
					}, hour, minute, true);
					dialog.setTitle("选择预定时间");
					dialog.show();
				} else if ((requestCode == CAMERA_REQUEST) && data != null) {
					// Needs mounted external storage, because the photo is written under
					// DCIM/Camera before upload.
					String sdState = Environment.getExternalStorageState();
					if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
						Log.e("", "sd card unmount");
						return;
					}
					DateFormat df = new DateFormat();
					String name = df.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA))
							+ ".jpg";

					bitmap = (Bitmap) data.getExtras().get("data");
					if (bitmap == null) {
						return;
					}
					FileOutputStream fout = null;
					File file = new File(Environment.getExternalStorageDirectory()
							+ "/DCIM/" + "Camera");
					file.mkdirs();// created directory.
					imageName = file.getPath() + "/" + name;
					try {
						fout = new FileOutputStream(imageName);
						// Saved at JPEG quality 100, and the saved file, not the bitmap, is what
						// gets uploaded.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
						upload(0,"uploadimage", imageName);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fout != null) {
							try {
								fout.flush();
								fout.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// 选择图片
				if (requestCode == ImageUtils.SELECT_PIC || requestCode == ImageUtils.SELECT_PIC_KITKAT) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					try {

						bitmap = MediaStore.Images.Media
								.getBitmap(cr, uri);
						if (bitmap == null) {
							return;
						}
						File temp = new File(Constant.filePath + "pic/");
						if (!temp.exists()) {
							temp.mkdirs();
						}
						imageName = temp.getAbsolutePath() + "/"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".jpg";
						File myCaptureFile;
						myCaptureFile = new File(imageName);	

						FileOutputStream foutput = new FileOutputStream(
								myCaptureFile);
						// The millisecond-stamped copy is uploaded only when compression reports
						// success; I/O failures are only printed.
						boolean fl = bitmap.compress(Bitmap.CompressFormat.JPEG,
								100, foutput);
						foutput.close();
						if (fl) {
							upload(0,"uploadimage", imageName);	
						}


					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 选择视频
				if ((requestCode == REQUEST_CODE_SELECT_VIDEO) && data != null) {
					String videoPath = data.getStringExtra("path");
					File file = new File(Constant.filePath  + "thumb/");
					file.mkdirs();// created directory.
					imageName =file.getPath()+"/"+"thumb"+System.currentTimeMillis()+".jpg";
					videoTempPath = videoPath;
					try {
						FileOutputStream fos =new FileOutputStream(imageName);
						// Any exception in this block, including from a null thumbnail, is printed
						// and nothing is uploaded.
						ThumbBitmap = ThumbnailUtils.createVideoThumbnail(videoPath,3);
						ThumbBitmap.compress(CompressFormat.JPEG, 100, fos);
						fos.close();
						// 先上传缩略图，成功后再上传视频
						upload(4,"uploadimage", imageName);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}
				// Reached only for RESULT_OK results that match none of the branches above the
				// date, camera, album and video checks.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private String imageName;

	/**
	 * fileType picks how onPostExecute files the result; action names the server operation and
	 * filePath the local file.
	 */
	private void upload(int fileType,String action,String filePath){
		new UploadTask(fileType).execute(action,filePath);
	}

	/**
	 * 
	 * 上传文件到服务器
	 */
	public class UploadTask extends AsyncTask<String, Integer, ResultDataVO> implements OnCancelListener {
		private ProgressHUD mProgressHUD;
		private int fileType = 0;
		// the image decoded when this upload started; another may be decoded before it completes
		private final Bitmap pic = bitmap;

		//default 0 图片，1视频，2文件，3录音，4视频缩略图
		public UploadTask(int fileType) {
			super();
			this.fileType = fileType;
		}

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new UploadFileService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(CommonPublishActivity.this, "上传中..", false, true, this);
			super.onPreExecute();
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			// Every unsuccessful result shows the same size-limit toast, whatever the server
			// reported.
			if (result.isSuccess()) {
				switch (fileType) {
				case 0:
					BaseUtil.showToast(CommonPublishActivity.this, "上传图片成功");
					// The thumbnail is the image this upload started with.
					imagePaths.add(result.getFileString());
					//可直接添加到view

					addUploadPic(fileType, pic,imagePaths.size()-1);
					break;
				case 1:
					BaseUtil.showToast(CommonPublishActivity.this, "上传视频成功");
					// Stored as "<video>@<thumbnail>", so one list entry carries both server
					// paths.
					String videoUrl = result.getFileString()+"@"+thumbTempURl;
					videoPaths.add(videoUrl);
					// Uses videoTempPath as it is when this upload finishes, keeping it at the
					// same index as videoUrl.
					videoTempPaths.add(videoTempPath);
					addUploadPic(fileType, ThumbBitmap, videoPaths.size()-1);
					break;
				case 2:

					filePaths.add(result.getFileString());
					break;
				case 3:

					voices.add(result.getFileString());
					voiceTemps.add(voiceTempPath);
					addUploadPic(fileType, null, voices.size()-1);
					break;
				case 4:
					thumbTempURl = result.getFileString();
					//开启视频上传
					new UploadTask(1).execute("uploadvideo",videoTempPath);
					break;
				default:
					break;
				}



			}else {
				BaseUtil.showToast(CommonPublishActivity.this, "上传文件大小超过限制");
			}


			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}

	/**
	 * 确认返回
	 */
	private void confirBack (){
		final MaterialDialog	dialog = new MaterialDialog(this);
		dialog.content("是否确定退出发布？")//
		.btnText("取消", "确定")
		.btnNum(2)
		.show();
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
				}
				);
	}

	@Override
	public void onBackPressed() {
		if (isPublished) {
			super.onBackPressed();
		}else {
			confirBack();
		}
	}

	private CategoryItemVO vertical ;
	/**
	 * Set only by a successful AddServiceTask. Until then, every way back asks for confirmation.
	 */
	private boolean isPublished;
	/**
	 * Publishes the request and routes by type. "cmdg" marks the commonweal list for refresh and
	 * closes. Any other type opens PushingServiceActivity with the new quest id and city and marks
	 * the work list for refresh.
	 */
	public class AddServiceTask extends AsyncTask<String, Integer, ResultDataVO> implements OnCancelListener {
		private ProgressHUD mProgressHUD;
		AddRequestService addRequestService;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			addRequestService = new AddRequestService();
			return addRequestService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(CommonPublishActivity.this, "发布中..", false, true, this);
			super.onPreExecute();
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				isPublished = true;
				// An edit with no "type" extra takes the type from the edited service. With
				// neither, the empty string leads to the non-"cmdg" branch.
				if (TextUtils.isEmpty(type)) {
					type = "";
					if (serviceVO != null) {
						type = serviceVO.getVerticalType();
					}
				}
				if (type.equals("cmdg")) {
					BaseApplication.getInstance().needFreshCommonwealList = true;
					BaseUtil.showToast(CommonPublishActivity.this, "发布成功");
					finish();
				} else {
					Intent intent = new Intent(CommonPublishActivity.this,
							PushingServiceActivity.class);
					intent.putExtra("questId", result.getQuestId());
					intent.putExtra("city", city);
					startActivity(intent);
					BaseApplication.getInstance().needFreshWorklist = true;
					finish();
				}
			} else {
				BaseUtil.showToast(CommonPublishActivity.this, result.getMessage());
				// The failure message is also passed to notLogin in BaseActivity.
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
	 * Date dialog that sets isshowdate while it is visible and keeps the soft keyboard hidden when
	 * it opens.
	 */
	class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			isshowdate = true;
			super.onCreate(savedInstanceState);
			// 弹出时不显示软键盘
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		@Override
		protected void onStop() {
			isshowdate = false;
			super.onStop();
		}
	}

	/**
	 * Saves the eight draft fields from doFav and only reports the outcome; the form stays open
	 * and isPublished is unchanged.
	 */
	public class TempAddServiceTask extends AsyncTask<String, Integer, ResultDataVO> implements OnCancelListener {
		private ProgressHUD mProgressHUD;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new SaveTempRequestService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(CommonPublishActivity.this, "保存中..", false, true, this);
			super.onPreExecute();
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(CommonPublishActivity.this, "保存成功");
			} else {
				BaseUtil.showToast(CommonPublishActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}

			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
	private ServiceVO serviceVO;
	/**
	 * Sends the given values to AddCommonwealService. On success it closes the screen and shows
	 * the published toast, and it passes failures to notLogin.
	 */
	public class AddCommonwealTask extends	AsyncTask<String, Integer, ResultDataVO> implements OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			AddCommonwealService service = new AddCommonwealService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(CommonPublishActivity.this,
					"加载中", false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				finish();
				BaseUtil.showToast(CommonPublishActivity.this, "发布成功");

			} else {

				BaseUtil.showToast(CommonPublishActivity.this, result.getMessage());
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
	 * Broadcast action verticalReceiver listens for; the sender puts the category under "skill"
	 * and the form kind under "type".
	 */
	public static final String SELECT_VERTICAL_ACTION = "com.mirito.android.select_vertical_from_service";

	/**
	 * Ignores broadcasts without a CategoryItemVO under "skill". Otherwise it stores the category,
	 * whose id then takes precedence in doStart and doFav, and shows its full name.
	 */
	private BroadcastReceiver verticalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null || !(extras.get("skill") instanceof CategoryItemVO)) {
				return;
			}
			vertical =	(CategoryItemVO) extras.get("skill");
			// Replaces type even when the extra is missing, which leaves type null; the region
			// check below compares with constants first, so a null type is handled there.
			type =	 extras.getString("type");
			name_txt.setText(vertical.getFullName());
			if ("house".equals(type)||"job".equals(type)) {
				if (BaseApplication.getInstance().getLocation()!=null) {
					region_txt.setText(BaseApplication.getInstance().getLocation().getCity().replace("市", ""));
				}
			}

		}

	};
}
