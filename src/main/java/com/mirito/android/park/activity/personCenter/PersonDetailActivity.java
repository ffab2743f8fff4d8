/*
 * A profile screen for another user. The user id comes from the "userId" extra, or from the "user"
 * extra's id when that is empty, and GetUserDetailService loads the full profile. On success
 * userVO is replaced and initData fills the views and sets up the bottom bar from the "from"
 * extra. userVO is the shared state every click handler and task reads. The title-bar text toggles
 * follow and unfollow through FocusUserTask and CancelFocusUserTask, which flip the local friend
 * flag. The start button either grabs an order through GradBillTask and then opens ChatActivity,
 * or opens ChatActivity directly.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.adapter.SkillListAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SpacialtyVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.CancelFocusUserService;
import com.mirito.android.park.service.FocusUserService;
import com.mirito.android.park.service.GetUserDetailService;
import com.mirito.android.park.service.GradBillService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.BitmapHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView commentListView, skill_listview;
	TextView search_txt;
	private SkillListAdapter skillListAdapter;
	private TextView sex_txt, good_num_txt, so_num_txt, bad_num_txt;
	private ImageView head_img;
	private TextView good_at_txt, address_txt, username_txt;
	private RelativeLayout mycenter_account_layout;
	private Button start_btn;
	private String questId;
	/**
	 * Starts as the "user" extra and is replaced by the loaded detail; the follow tasks then
	 * change its friend flag in place.
	 */
	private UserVO userVO;
	private boolean isloginUserPublish;
	/**
	 * Decides the bottom bar and start button label in initData, and the start button's action in
	 * onClick.
	 */
	private String from;
	private String userid;// 取自 intent 的 key:userId，为空时取 user 的 id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);
		// Precondition: the intent must carry extras, and a "user" extra whenever "userId" is
		// empty, because the fallback below reads its id.
		userVO = (UserVO) getIntent().getExtras().get("user");
		questId = getIntent().getStringExtra("questId");
		isloginUserPublish = getIntent().getBooleanExtra(
				"isloginUserPublish", false);
		from = getIntent().getStringExtra("from");// 从环信跳转过来，from="chat"
		userid = getIntent().getStringExtra("userId");

		// Example: with no "userId" extra, the id of the passed "user" object is used for the
		// detail request.
		if (TextUtils.isEmpty(userid)) {
			userid = userVO.getId();
		}

		initView();
		// The screen shows no profile data until this load succeeds and calls initData.
		new GetDetailUserTask().execute(userid);
	}

	/**
	 * Runs only after a successful detail load. The bar is first made visible, then "from"
	 * chooses: containing 抢单 with a questId labels the button 抢单; equal to "chat" hides the bar;
	 * anything else labels it 开始沟通. With an empty "from", the bar shows and the button keeps its
	 * layout text. A "from" containing 抢单 but no questId falls through to 开始沟通.
	 */
	private void initData() {
		findViewById(R.id.bar_bottom).setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(from)) {
			if (from.contains("抢单") && !TextUtils.isEmpty(questId)) {
				start_btn.setText("抢单");
				findViewById(R.id.bar_bottom).setVisibility(View.VISIBLE);
			} else if (from.equals("chat")) {
				findViewById(R.id.bar_bottom).setVisibility(View.GONE);
			} else {
				start_btn.setText("开始沟通");
				findViewById(R.id.bar_bottom).setVisibility(View.VISIBLE);
			}
		}

		// The detail result is cast without a check and may be null; then only the bar handling
		// above applies.
		if (userVO != null) {
			username_txt.setText(userVO.getUsername());
			address_txt.setText(userVO.getLocation());
			if (TextUtils.isEmpty(userVO.getSex())) {
				sex_txt.setText("未填写");
			} else {
				sex_txt.setText(userVO.getSex());
			}
			// The avatar URL is the app-wide prefix followed by the user's avatar path.
			ImageLoader.getInstance().displayImage(
					Constant.userImageUrlPrefix + userVO.getAvatarurl(),
					head_img, BitmapHelp.getDisplayImageOptions(this, false));
			
			head_img.setOnClickListener(this);
			updateSkillView();
			// Sets the follow label from the loaded friend flag, replacing the default set in
			// initView.
			if (userVO.isFriend()) {
				search_txt.setText("取消关注");
			} else {
				search_txt.setText("关注");
			}

			setValue();

		}
	}

	/**
	 * Each count is written only when non-empty, so missing values keep the layout's default text.
	 */
	private void setValue() {
		if (!TextUtils.isEmpty(userVO.getGood())) {
			good_num_txt.setText(userVO.getGood());
		}

		if (!TextUtils.isEmpty(userVO.getNormal())) {
			so_num_txt.setText(userVO.getNormal());
		}
		if (!TextUtils.isEmpty(userVO.getBad())) {
			bad_num_txt.setText(userVO.getBad());
		}

	}

	private void updateSkillView() {
		// The item click handler below indexes this same list by position, so rows and skills stay
		// aligned.
		ArrayList<SpacialtyVO> spacialtyVOs = userVO.getSpacialtys();
		skillListAdapter = new SkillListAdapter(this, spacialtyVOs, true);
		skill_listview.setAdapter(skillListAdapter);
	}

	private void initView() {
		((TextView) findViewById(R.id.title_txt)).setText("个人信息");
		findViewById(R.id.ib_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		search_txt = (TextView) findViewById(R.id.search_txt);
		// The title-bar text doubles as the follow toggle; its label is a placeholder until the
		// profile loads.
		search_txt.setText("关注");
		search_txt.setTextColor(getResources().getColor(
				R.color.bottom_layout_light));
		search_txt.setVisibility(View.VISIBLE);
		search_txt.setOnClickListener(this);

		sex_txt = (TextView) findViewById(R.id.sex_txt);
		good_num_txt = (TextView) findViewById(R.id.good_num_txt);
		so_num_txt = (TextView) findViewById(R.id.so_num_txt);
		bad_num_txt = (TextView) findViewById(R.id.bad_num_txt);

		good_at_txt = (TextView) findViewById(R.id.good_at_txt);
		address_txt = (TextView) findViewById(R.id.address_txt);
		username_txt = (TextView) findViewById(R.id.username_txt);
		head_img = (ImageView) findViewById(R.id.head_img);

		start_btn = (Button) findViewById(R.id.start_btn);
		start_btn.setOnClickListener(this);

		commentListView = (ListView) findViewById(R.id.list_view);

		skill_listview = (ListView) findViewById(R.id.skill_listview);
		skill_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PersonDetailActivity.this,
						SkillDetailActivity.class);
				intent.putExtra("skill", (Serializable) userVO.getSpacialtys().get(position));
				startActivity(intent);
			}
		});
		mycenter_account_layout = (RelativeLayout) findViewById(R.id.mycenter_account_layout);
		mycenter_account_layout.setOnClickListener(this);
		// INVISIBLE keeps the bar's space in the layout but hides it until initData decides.
		findViewById(R.id.bar_bottom).setVisibility(View.INVISIBLE);

	}

	/**
	 * Sums the measured height of every adapter item and sets it as the view's height. measure(0,
	 * 0) passes unspecified specs, so each item takes its natural size, and an item that throws
	 * counts as 80. Then 2 is added per gap. Example: items of 100, 120 and 80 give 300 plus
	 * (3-1)*2 = 304. It returns without change when no adapter is set.
	 */
	public void setListViewHeightBasedOnChildren(AbsListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			try {
				listItem.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 计算所有子项的高度
				totalHeight += listItem.getMeasuredHeight();
			} catch (Exception ex) {
				ex.printStackTrace();
				totalHeight += 80;
			}
			if (listView instanceof GridView) {
				totalHeight = totalHeight / (listAdapter.getCount() / 3);
			}
		}
		// 真实世界需要考虑item之间的分割线的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ ((listAdapter.getCount() - 1) * 2);

		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0); // 设置间距
		listView.setLayoutParams(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Without a logged-in user this opens login. On one's own profile it only shows a toast.
		// Otherwise the friend flag picks follow or unfollow.
		case R.id.search_txt:
			if (BaseApplication.getInstance().currentUser == null) {
				startActivity(new Intent(PersonDetailActivity.this,
						LoginActivity.class));
			} else if (userVO != null) {
				// Self-detection compares the profile id with the logged-in user's id.
				if (userVO.getId().equals(
						BaseApplication.getInstance().currentUser.getId())) {
					BaseUtil.showToast(PersonDetailActivity.this, "您时刻 在关注自己了");
				} else {
					if (!userVO.isFriend()) {
						new FocusUserTask().execute(userVO.getId());
					} else {
						new CancelFocusUserTask().execute(userVO.getId());
					}
				}

			}

			break;
		case R.id.mycenter_account_layout:
			if (userVO == null) {
				break;
			}
			Intent intentp = new Intent(PersonDetailActivity.this,
					CommentDetailActivity.class);
			intentp.putExtra("user", userVO);
			startActivity(intentp);
			break;
		case R.id.start_btn:
			if (BaseApplication.getInstance().currentUser == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				if (BaseApplication.getInstance().currentUser.getId()
						.equals(userVO.getId())) {
					BaseUtil.showToast(PersonDetailActivity.this, "你不能自言自语");
				} else {
					// The same test initData uses for the 抢单 label, so the label and the action
					// match.
					if (!TextUtils.isEmpty(from) && from.contains("抢单")
							&& !TextUtils.isEmpty(questId)) {
						new GradBillTask().execute(questId);
					} else {
						Intent intent = new Intent(PersonDetailActivity.this,
								ChatActivity.class);
						intent.putExtra("questId", questId);
						intent.putExtra("user", userVO);
						// The "userId" extra carries the chat service id, not the app's user id.
						intent.putExtra("userId", userVO.getEasemobId());
						startActivity(intent);
					}
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * The one parameter is the target user's id. On success only the local flag and label change,
	 * with no reload, so the next tap sends an unfollow request.
	 */
	public class FocusUserTask extends AsyncTask<String, Integer, ResultDataVO> {
		private ProgressHUD mProgressHUD; // 滚动条

		@Override
		protected ResultDataVO doInBackground(String... params) {
			FocusUserService focusUserService = new FocusUserService();
			return focusUserService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// No cancel listener is given here, unlike the detail and order tasks.
			mProgressHUD = ProgressHUD.show(PersonDetailActivity.this, "加载中",
					false, true, null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(PersonDetailActivity.this, "关注用户成功");
				userVO.setFriend(true);
				search_txt.setText("取消关注");
			} else {
				BaseUtil.showToast(PersonDetailActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Mirror of FocusUserTask: on success it clears the friend flag and resets the label to 关注.
	 */
	public class CancelFocusUserTask extends AsyncTask<String, Integer, ResultDataVO> {
		private ProgressHUD mProgressHUD; // 滚动条

		@Override
		protected ResultDataVO doInBackground(String... params) {
			CancelFocusUserService cancelFocusUserService = new CancelFocusUserService();
			return cancelFocusUserService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(PersonDetailActivity.this, "加载中",
					false, true, null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(PersonDetailActivity.this, "已经取消关注用户");
				userVO.setFriend(false);
				search_txt.setText("关注");
			} else {
				BaseUtil.showToast(PersonDetailActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The parameter is questId. On success the chat opens only if the profile has a chat id, with
	 * "isNewGradBill" set to true; otherwise a toast asks the user to contact an administrator.
	 */
	public class GradBillTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {

		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			GradBillService service = new GradBillService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(PersonDetailActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();

			if (result.isSuccess()) {
				if (!TextUtils.isEmpty(userVO.getEasemobId())) {
					BaseUtil.showToast(PersonDetailActivity.this, "抢单成功，开始交谈吧");
					Intent intent = new Intent(PersonDetailActivity.this,
							ChatActivity.class);
					intent.putExtra("questId", questId);
					intent.putExtra("userId", userVO.getEasemobId());
					intent.putExtra("user", userVO);
					intent.putExtra("isNewGradBill", true);
					startActivity(intent);
				} else {
					BaseUtil.showToast(PersonDetailActivity.this,
							"请联系管理员，此账号没有环信ID");
				}

			} else {
				notLogin(result.getMessage());
				BaseUtil.showToast(PersonDetailActivity.this, result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}

	/**
	 * The parameter is the resolved userid. On success userVO is replaced and initData runs; on
	 * failure the bottom bar stays invisible and userVO remains the intent's object.
	 */
	public class GetDetailUserTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {

		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			GetUserDetailService service = new GetUserDetailService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(PersonDetailActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();

			if (result.isSuccess()) {
				userVO = (UserVO) result.getReturnData();
				initData();
			} else {
				BaseUtil.showToast(PersonDetailActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}

}
