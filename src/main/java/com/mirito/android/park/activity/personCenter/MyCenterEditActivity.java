/*
 * Lets the signed-in user edit their profile, avatar, skills and linked accounts. Form fields are
 * filled from the application-wide currentUser, and Save sends ten strings to
 * UpdateUserInfoService in a background task; a successful save broadcasts an action and closes
 * the screen. An avatar comes from the camera, or from the gallery followed by a crop. It is
 * written as a JPEG under DCIM/Camera, its path is kept in avatarName, and UploadheadTask uploads
 * it; a successful upload then starts the same UpdateTask. The mobile, QQ and WeChat bind rows act
 * only while their label reads "绑定", and onResume sets each label from currentUser, so the label
 * text is the binding state the click handler checks.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnOperItemClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.ActionSheetDialog;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.loginRegist.RegistActivity;
import com.mirito.android.park.adapter.SkillListAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SpacialtyVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.QQBindService;
import com.mirito.android.park.service.UpdateUserInfoService;
import com.mirito.android.park.service.UploadHeadImgService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.BitmapHelp;
import com.mirito.android.park.utils.ImageUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class MyCenterEditActivity extends BaseActivity implements
		View.OnClickListener {

	/** 拍照 */
	public static final int CAMERA_REQUEST = 1;
	private static String PHOTO_DIR = Environment.getExternalStorageDirectory()
			+ "/DCIM/Camera";
	/** 相册 */
	public static final int ALBUM_REQUEST = 2;
	private ImageView iv_avatar;
	private Bitmap bitmap;
	private EditText username_edit, nickname_edit;
	private TextView address_txt, reference_edit;
	private RadioButton man_rbt, women_rbt;
	private BitmapUtils bitmapUtils;
	/**
	 * Absolute path of the most recently saved avatar JPEG; onActivityResult sets it, then
	 * putAvatar hands it to the upload task.
	 */
	private String avatarName;
	private String avatarUrl;
	private String fileName;
	/**
	 * WeChat API handle, created and registered in onCreate before any bind click can use it.
	 */
	private IWXAPI api;
	private TextView wx_bind_txt, mobile_bind_txt, qq_bind_txt;
	/**
	 * QQ SDK instance created in onCreate; qqlistener stores the returned openid and token on it.
	 */
	private Tencent mTencent;

	private ListView skill_listview;
	private RelativeLayout add_skill_layout;
	private SkillListAdapter skillListAdapter;
	private int sex;
	private LinearLayout content_layout;
	private boolean isAddedSkill;
	private RelativeLayout wx_bind_layout, mobile_bind_layout, qq_bind_layout;
	/**
	 * Receives the QQ login result, either from the login call or through
	 * Tencent.onActivityResultData; errors and cancels are dropped without feedback.
	 */
	IUiListener qqlistener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {
		}

		@Override
		public void onComplete(Object value) {
			if (null == value) {

				return;
			}
			try {
				// A value that is not a JSONObject, or one missing a key read below, throws here;
				// the catch logs it and no bind request starts.
				JSONObject jo = (JSONObject) value;
				int ret = jo.getInt("ret");
				BaseUtil.log("json", String.valueOf(jo));
				// Only a ret of 0 goes on to binding; any other value is ignored.
				if (ret == 0) {
					String openID = jo.getString("openid");
					String accessToken = jo.getString("access_token");
					String expires = jo.getString("expires_in");
					// The token is stored on mTencent before the bind task runs; expires_in is
					// passed on as the string received.
					mTencent.setOpenId(openID);
					mTencent.setAccessToken(accessToken, expires);
					// Only the access token reaches BindQQTask as params[0]; the openid stays on
					// mTencent.
					new BindQQTask().execute(accessToken);
				}
			} catch (Exception e) {
				BaseUtil.log("qq exception", e.getMessage());
			}

		}

		@Override
		public void onCancel() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before ViewUtils.inject, because the annotated click methods are
		// bound to views in that layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycenter_edit);
		ViewUtils.inject(this);
		initView();
		// 通过WXAPIFactory获取微信API的对象
		api = WXAPIFactory.createWXAPI(this, Constant.WXAPP_ID, true);
		// 通过app_id注册给微信
		api.registerApp(Constant.WXAPP_ID);

		// QQ 获取实例
		mTencent = Tencent.createInstance(Constant.QQ_APP_ID,
				getApplicationContext());
	}

	/**
	 * Assumes currentUser is set and its sex is non-null; the equals call on getSex would throw
	 * otherwise.
	 */
	private void initView() {
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText("编辑资料");

		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		TextView search_txt = (TextView) findViewById(R.id.search_txt);
		// The title bar's search view becomes the Save button, and its id routes to the search_txt
		// case in onClick.
		search_txt.setText("保存");
		search_txt.setTextColor(this.getResources().getColor(
				R.color.bottom_layout_light));
		search_txt.setVisibility(View.VISIBLE);
		search_txt.setOnClickListener(this);
		reference_edit = (TextView) findViewById(R.id.reference_edit);
		username_edit = (EditText) findViewById(R.id.username_edit);
		nickname_edit = (EditText) findViewById(R.id.nickname_edit);
		address_txt = (TextView) findViewById(R.id.address_txt);
		add_skill_layout = (RelativeLayout) findViewById(R.id.add_skill_layout);

		content_layout = (LinearLayout) findViewById(R.id.content_layout);
		wx_bind_layout = (RelativeLayout) findViewById(R.id.wx_bind_layout);
		mobile_bind_layout = (RelativeLayout) findViewById(R.id.mobile_bind_layout);
		qq_bind_layout = (RelativeLayout) findViewById(R.id.qq_bind_layout);

		wx_bind_layout.setOnClickListener(this);
		mobile_bind_layout.setOnClickListener(this);
		qq_bind_layout.setOnClickListener(this);

		wx_bind_txt = (TextView) findViewById(R.id.wx_bind_txt);
		mobile_bind_txt = (TextView) findViewById(R.id.mobile_bind_txt);
		qq_bind_txt = (TextView) findViewById(R.id.qq_bind_txt);

		add_skill_layout.setOnClickListener(this);
		man_rbt = (RadioButton) findViewById(R.id.man_rbt);
		women_rbt = (RadioButton) findViewById(R.id.women_rbt);

		skill_listview = (ListView) findViewById(R.id.skill_listview);
		skill_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes currentUser's skill list directly. This only holds because
				// updateSkillView builds the adapter from that same list.
				SpacialtyVO item = BaseApplication.getInstance().currentUser
						.getSpacialtys().get(position);
				Intent intent = new Intent(MyCenterEditActivity.this,
						AddSkillActivity.class);

				intent.putExtra("isEdit", true);
				intent.putExtra("skill", item);
				startActivityForResult(intent, Constant.REQUEST_EDIT_SKILL);

			}
		});

		address_txt.setOnClickListener(this);
		UserVO user = BaseApplication.getInstance().currentUser;

		reference_edit.setText(user.getReference());
		// Once a referrer is stored it can no longer be edited, so the field can be filled in one
		// time only.
		if (!TextUtils.isEmpty(reference_edit.getText())) {
			reference_edit.setEnabled(false);
		}
		username_edit.setText(user.getUsername());
		nickname_edit.setText(user.getNickname());
		// Any value other than "男", including an empty one, checks the second button.
		if (user.getSex().equals("男")) {
			man_rbt.setChecked(true);
		} else {
			women_rbt.setChecked(true);
		}
		address_txt.setText(user.getLocation());

		// The stored avatar value is relative: it is joined to userImageUrlPrefix, and nothing is
		// loaded when it is empty.
		if (!TextUtils.isEmpty(BaseApplication.getInstance().currentUser
				.getAvatarurl())) {
			ImageLoader.getInstance().displayImage(
					Constant.userImageUrlPrefix
							+ BaseApplication.getInstance().currentUser
									.getAvatarurl(), iv_avatar,
					BitmapHelp.getDisplayImageOptions(this, false));
		}
		updateSkillView(user);

	}

	/**
	 * 更新技能视图
	 * 
	 * @param user
	 */
	private void updateSkillView(UserVO user) {

		// Each call builds a new adapter over the list currentUser holds, so refreshing after an
		// add or edit means calling this again.
		ArrayList<SpacialtyVO> spacialtyVOs = user.getSpacialtys();

		skillListAdapter = new SkillListAdapter(this, spacialtyVOs, true);
		skill_listview.setAdapter(skillListAdapter);
		// Measures the rows of the new adapter, so it must run after setAdapter.
		BaseUtil.setListViewHeightBasedOnChildren(skill_listview);

	}
	
	private void doQQLogin () {
		// The result comes back through qqlistener, both directly and via onActivityResult.
		mTencent.login(this, "get_user_info,add_t", qqlistener);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 *            View
	 */

	@OnClick(R.id.back_txt)
	private void back(View v) {
		this.finish();
	}

	/**
	 * 修改用户头像
	 * 
	 * @param v
	 *            View
	 */
	@OnClick(R.id.modif_head_layout)
	private void modif_head(View v) {
		showActionSheetDialog();
	}

	@Override
	public void onClick(View v) {
		// Each bind case runs only while its label reads "绑定"; once onResume marks it bound, a tap
		// does nothing.
		switch (v.getId()) {
		case R.id.wx_bind_layout:
			if (wx_bind_txt.getText().toString().equals("绑定")) {
				// The application-wide flag is set before sendReq, so it is already true when the
				// WeChat response is handled.
				BaseApplication.getInstance().isBindWx = true;
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// WeChat returns the state value unchanged with its response.
				req.state = "wechat_sdk_demo_test";
				api.sendReq(req);
			}
			break;
		case R.id.qq_bind_layout:
			if (qq_bind_txt.getText().toString().equals("绑定")) {
				doQQLogin();
			}
			break;
		case R.id.mobile_bind_layout:
			if (mobile_bind_txt.getText().toString().equals("绑定")) {
				Intent i = new Intent(this, RegistActivity.class);
				i.putExtra("from", true);
				startActivity(i);
			}
			break;
		case R.id.search_txt:
			UserVO user = BaseApplication.getInstance().currentUser;
			String username = username_edit.getText().toString();
			String address = address_txt.getText().toString();
			// Only the address is required; username and nickname may be saved empty.
			if (TextUtils.isEmpty(address)) {
				BaseUtil.showToast(this, "请选择地址");
				return;
			}
			String sex = man_rbt.isChecked() ? "男" : "女";

			// Argument order is mobile, usercode, username, nickname, email, memo, address, sex,
			// avatar URL, reference; UploadheadTask passes the same order, and both must match
			// what UpdateUserInfoService reads.
			new UpdateTask().execute(user.getMobile(), user.getUsercode(),
					username, nickname_edit.getText().toString(), user.getEmail(), user.getMemo(), address, sex, user
							.getAvatarurl(), reference_edit.getText()
							.toString());

			break;
		case R.id.address_txt:
			Intent intent1 = new Intent(this, ActivitySelectCity.class);
			// 99 is the request code onActivityResult matches to read the chosen city name.
			startActivityForResult(intent1, 99);
			break;
		case R.id.add_skill_layout:
			Intent intent = new Intent(this, AddSkillActivity.class);
			startActivityForResult(intent, Constant.REQUEST_ADD_SKILL);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the QQ access token to QQBindService while a progress overlay is shown.
	 */
	public class BindQQTask extends
			AsyncTask<String, Integer, ResultDataVO> {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			QQBindService service = new QQBindService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(MyCenterEditActivity.this, "绑定中..",
					false, true, null);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			// The service result is used without a null check, so it must always return a result
			// object.
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(MyCenterEditActivity.this, "绑定QQ成功");
				// Calls onResume directly to repaint the bind labels; the QQ label changes only if
				// currentUser now holds a QQ openid.
				onResume();
			} else {
				BaseUtil.showToast(MyCenterEditActivity.this,
						result.getMessage());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Acts as the overlay's cancel listener; cancelling only hides the overlay, while the request
	 * keeps running and onPostExecute still fires.
	 */
	public class UpdateTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {

		UpdateUserInfoService service;
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			service = new UpdateUserInfoService();

			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(MyCenterEditActivity.this, "保存中",
					false, true, this);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(MyCenterEditActivity.this, "保存成功");
				// Broadcast before finishing, so any receiver registered for this action learns
				// the profile changed.
				MyCenterEditActivity.this
						.sendBroadcast(new Intent("com.mirito.android.login_action"));
				MyCenterEditActivity.this.finish();
			} else {
				BaseUtil.showToast(MyCenterEditActivity.this,
						result.getMessage());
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
	 * Uploads the local file whose path is params[0], which comes from avatarName.
	 */
	public class UploadheadTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {

		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			UploadHeadImgService service = new UploadHeadImgService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(MyCenterEditActivity.this, "上传中",
					false, true, this);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {

				UserVO user = BaseApplication.getInstance().currentUser;
				String username = username_edit.getText().toString();
				String address = address_txt.getText().toString();
				String sex = man_rbt.isChecked() ? "男" : "女";

				// The avatar URL is read back from currentUser rather than from the upload result,
				// so the save sends whatever value currentUser holds at this point.
				avatarUrl = BaseApplication.getInstance().currentUser
						.getAvatarurl();
				String nickname = nickname_edit.getText().toString();

				// Same ten-argument order as the Save click; a failed save reports through
				// UpdateTask itself.
				new UpdateTask().execute(user.getMobile(), user.getUsercode(),
						username, nickname, user.getEmail(), user.getMemo(), address,
						sex, avatarUrl, reference_edit.getText().toString());
			} else {
				BaseUtil.showToast(MyCenterEditActivity.this,
						result.getMessage());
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
	 * 修改头像dialog
	 */
	private void showActionSheetDialog() {
		final String[] stringItems = { "拍照获取", "从相册获取" };
		final ActionSheetDialog dialog = new ActionSheetDialog(this,
				stringItems, null);
		dialog.title("选择修改头像方式").titleTextSize_SP(14.5f).show();

		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the camera and position 1 is the gallery, matching the order of
				// stringItems.
				if (position == 0) {
					// No output file is given, so the camera returns only a small bitmap in the
					// "data" extra, which onActivityResult reads.
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(camera, CAMERA_REQUEST);
				} else if (position == 1) {
					// 图库选取图片
					ImageUtils.getInstance().selectPicture(
							MyCenterEditActivity.this);
				}
				dialog.dismiss();
			}
		});

	}

	public void fixImage() {
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, for example after RegistActivity, so each label
		// follows the current mobile, QQ openid and WeChat openid.
		if (!TextUtils.isEmpty(BaseApplication.getInstance().currentUser
				.getMobile())) {
			mobile_bind_txt.setText("已绑定");
			mobile_bind_txt.setTextColor(getResources().getColor(
					R.color.greyFont));
			mobile_bind_txt.setBackgroundResource(R.drawable.rounded_edittext1);
		} else {
			mobile_bind_txt.setText("绑定");
			mobile_bind_txt.setTextColor(getResources().getColor(
					R.color.titlelBgColor));
			mobile_bind_txt
					.setBackgroundResource(R.drawable.rounded_edittext_blue);
		}
		if (!TextUtils.isEmpty(BaseApplication.getInstance().currentUser
				.getQqopenId())) {
			qq_bind_txt.setText("已绑定");
			qq_bind_txt.setTextColor(getResources().getColor(R.color.greyFont));
			qq_bind_txt.setBackgroundResource(R.drawable.rounded_edittext1);
		} else {
			qq_bind_txt.setText("绑定");
			qq_bind_txt.setTextColor(getResources().getColor(
					R.color.titlelBgColor));
			qq_bind_txt.setBackgroundResource(R.drawable.rounded_edittext_blue);
		}

		if (!TextUtils.isEmpty(BaseApplication.getInstance().currentUser
				.getMmOpenId())) {
			wx_bind_txt.setText("已绑定");
			wx_bind_txt.setTextColor(getResources().getColor(R.color.greyFont));
			wx_bind_txt.setBackgroundResource(R.drawable.rounded_edittext1);
		} else {
			wx_bind_txt.setText("绑定");
			wx_bind_txt.setTextColor(getResources().getColor(
					R.color.titlelBgColor));
			wx_bind_txt.setBackgroundResource(R.drawable.rounded_edittext_blue);
		}

		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded first, for every request code and result, so a QQ login started here reaches
		// qqlistener.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqlistener);

		// Non-OK results skip every branch, including the super call at the end.
		if (resultCode == RESULT_OK) {
			if (requestCode == 99) {
				address_txt.setText(data.getStringExtra("lngCityName"));
				return;
			} else if (requestCode == Constant.REQUEST_EDIT_SKILL) {
				updateSkillView(BaseApplication.getInstance().currentUser);
				return;
			} else if (requestCode == CAMERA_REQUEST && data != null) {
				// Without mounted external storage the captured photo is discarded and nothing is
				// uploaded.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.e("", "sd card unmount");
					return;
				}

				DateFormat df = new DateFormat();
				// hh is the 12-hour field, so a capture at 15:05:09 gives a name ending in
				// _030509.jpg.
				String fileName = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";

				Bundle bundle = data.getExtras();
				if (null == bundle)
					return;
				// The bitmap is taken from the "data" extra; with no bundle the method returns
				// before any file is written.
				bitmap = (Bitmap) bundle.get("data");// 获得拍摄的图片
				FileOutputStream fout = null;
				try {
					File f = new File(Environment
							.getExternalStorageDirectory() + "/DCIM/Camera");
					f.mkdirs();
					avatarName = f.getPath() + "/" + fileName;
					fout = new FileOutputStream(f.getPath() + "/" + fileName);

					// Full-quality JPEG written to the timestamped file, then shown in the avatar
					// view and uploaded by path.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					iv_avatar.setImageBitmap(bitmap);
					putAvatar();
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
			// 拍照返回，裁剪
			if (requestCode == ImageUtils.SELECT_PIC_KITKAT) {
				Uri uri = data.getData();
				Log.d("tag", "uri=" + uri);
				ImageUtils.getInstance().cropPicture(this, uri);
			// 相册返回，裁剪
			} else if (requestCode == ImageUtils.SELECT_PIC) {
				Uri uri = data.getData();
				Log.d("tag", "uri=" + uri);

				// The gallery URI is resolved to a file path and cropped as a file URI, whereas
				// the KitKat branch crops the URI it was given.
				String thePath = ImageUtils.getInstance().getPath(this, uri);
				ImageUtils.getInstance().cropPicture(this,
						Uri.fromFile(new File(thePath)));

			// 裁剪返回，保存并上传
			} else if (requestCode == ImageUtils.CROP_PIC) {

				// The crop result arrives as a bitmap in the "data" extra, as getCropImageIntent
				// requests with return-data.
				Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
				iv_avatar.setImageBitmap(bitmap);
				String fileName = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				FileOutputStream fout = null;
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/DCIM/Camera");
				f.mkdirs();
				avatarName = f.getPath() + "/" + fileName;
				try {
					fout = new FileOutputStream(avatarName);
					// Uploads only if compression reports success; an IOException leaves the new
					// avatar on screen but not uploaded.
					boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					fout.close();
					if (saved) {
						putAvatar();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// Checked after the image branches, so it runs even though no return stops the chain
			// above.
			if (requestCode == Constant.REQUEST_ADD_SKILL) {
				updateSkillView(BaseApplication.getInstance().currentUser);
			}
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param photoUri
	 * @return
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// Builds a square crop request: aspect 1:1, output 80 by 80, with the result bitmap
		// returned inline rather than saved to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/**");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	public void putAvatar() {
		// Uses avatarName as it stands at call time, so the file must already be written and the
		// path set before this runs.
		new UploadheadTask().execute(avatarName);
	}
}
