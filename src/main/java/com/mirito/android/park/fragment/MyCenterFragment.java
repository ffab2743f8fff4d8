/*
 * Shows the personal-center screen and switches it between a logged-in and a logged-out look,
 * depending on whether BaseApplication holds a current user. onCreateView builds the view once and
 * registers a receiver for MODIF_LOGIN_ACTION; each such broadcast calls setView to redraw the
 * header and, if a user is present, fetches the unread count again. When a user is present,
 * onResume starts three background tasks for the unread-message, invite and follow counts. Their
 * onPostExecute methods write straight into the views that initView looked up. Most rows open
 * their screen only for a logged-in user and otherwise send the user to LoginActivity, and the
 * title bar's right-hand text works as a sign-in or register button.
 */
package com.mirito.android.park.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.loginRegist.RegistActivity;
import com.mirito.android.park.activity.personCenter.AddSkillActivity;
import com.mirito.android.park.activity.personCenter.CommentDetailActivity;
import com.mirito.android.park.activity.personCenter.InviteFriendActivity;
import com.mirito.android.park.activity.personCenter.MyCenterEditActivity;
import com.mirito.android.park.activity.personCenter.MyDraftActivity;
import com.mirito.android.park.activity.personCenter.MyFocusUserActivity;
import com.mirito.android.park.activity.personCenter.MyGiveOrderActivity;
import com.mirito.android.park.activity.personCenter.MyInviteActivity;
import com.mirito.android.park.activity.personCenter.MyMessageActivity;
import com.mirito.android.park.activity.personCenter.MyScoreActivity;
import com.mirito.android.park.activity.personCenter.MyWantOrderActivity;
import com.mirito.android.park.activity.personCenter.MyWarlletActivity;
import com.mirito.android.park.activity.personCenter.SettingActivity;
import com.mirito.android.park.entity.InviteCountVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.DaySigninService;
import com.mirito.android.park.service.GetMyFocusService;
import com.mirito.android.park.service.GetMyInviteCountService;
import com.mirito.android.park.service.GetMyMsgUnReadService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.BitmapHelp;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The fragment is its own click listener, so every row registered in initView is dispatched
 * through onClick by view id.
 */
public class MyCenterFragment  extends BaseFragment implements View.OnClickListener{
	/**
	 *登录、注册结束广播
	 */
	public static final String MODIF_LOGIN_ACTION = "com.mirito.android.login_action";
	private LinearLayout sign_layout,invite_layout,mycenter_account_data_layout;
	/** 我的中心 */
	private RelativeLayout mycenter_colloct_layout, mycenter_account_layout,mycenter_message_layout,my_invite_layout;
	private RelativeLayout my_warllet_layout,mycenter_score_layout,mycenter_comment_layout;
	private RelativeLayout mycenter_myorder_layout,my_guanzhu_layout,	mycenter_myorder2_layout,setting_layout;
	TextView search_txt;
	private TextView username_txt,user_code_txt,mycenter_login_txt, mycenter_message_num, mycenter_myorder_num,left_txt;
	private TextView invite_num_txt,guanzhu_num_txt;
	private ImageView mycenter_acount_icon;
	/****邀请数量bean类*/
	private InviteCountVO inviteCountVO;
    public void setArguments( String from,int goin_type) {

	}
	/** 监听登入广播 */
		private BroadcastReceiver LoginReceiver = new BroadcastReceiver() {
			// Runs on the main thread, so setView can touch the views directly. The unread count
			// is requested only for a present user, because the logged-out branch of setView
			// already hides the badge.
			@Override
			public void onReceive(Context context, Intent intent) {
				//更新界面
				setView();
				if(BaseApplication.getInstance().currentUser!=null){
					new GetMyMsgUnReadTask().execute();
				}
			}
		};
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	     	View view = inflater.inflate(R.layout.activity_mycenter, null);
	        initView(view);
	        // Paired with the unregister in onDestroy, so the receiver stays registered from view
	        // creation until the fragment is destroyed.
	        getActivity().registerReceiver(this.LoginReceiver,new IntentFilter(MODIF_LOGIN_ACTION));
	        return view;
	    }

		@Override
		public void onDestroy() {
			if(this.LoginReceiver!=null) getActivity().unregisterReceiver(this.LoginReceiver);
			super.onDestroy();
		}
		
		@Override
		public void onResume() {
			// The counts are refreshed on every resume, so coming back from any opened screen
			// redraws them. When no user is present no task runs, and the zeros written by setView
			// stay.
			if(BaseApplication.getInstance().currentUser!=null){
			new GetMyMsgUnReadTask().execute();
			new GetInviteCountTask().execute();
			new GetFocusCountTask().execute();
		}
			super.onResume();
		}
		private  void initView(View view) {
			// The shared title bar's back button is hidden here, and its right-hand text view is
			// reused as the sign-in/register button that onClick handles.
			view.findViewById(R.id.ib_back).setVisibility(View.GONE);
			search_txt = (TextView) view.findViewById(R.id.search_txt);
			// onClick chooses its action by comparing this exact text, so the literal here must
			// match the ones in setView and onClick.
			search_txt.setText("签到");
			search_txt.setTextColor(getResources().getColor(R.color.bottom_layout_light));
			search_txt.setVisibility(View.VISIBLE);
			search_txt.setOnClickListener(this);
			username_txt=	(TextView) view.findViewById(R.id.username_txt);
			user_code_txt=	(TextView) view.findViewById(R.id.user_code_txt);
			mycenter_acount_icon = (ImageView) view.findViewById(R.id.mycenter_acount_icon);
			mycenter_login_txt = (TextView) view.findViewById(R.id.mycenter_login_txt);
			mycenter_account_data_layout = (LinearLayout) view.findViewById(R.id.mycenter_account_data_layout);
			sign_layout = (LinearLayout) view.findViewById(R.id.sign_layout);
			invite_layout = (LinearLayout) view.findViewById(R.id.invite_layout);
			sign_layout.setOnClickListener(this);
			invite_layout.setOnClickListener(this);
			mycenter_message_num = (TextView) view.findViewById(R.id.mycenter_message_num);
			mycenter_myorder_num = (TextView) view.findViewById(R.id.mycenter_myorder_num);
			TextView title_txt = (TextView) view.findViewById(R.id.title_txt);
			title_txt.setText("我的中心");
			invite_num_txt= (TextView) view.findViewById(R.id.invite_num_txt);
			guanzhu_num_txt= (TextView) view.findViewById(R.id.guanzhu_num_txt);
			mycenter_myorder_layout = (RelativeLayout) view.findViewById(R.id.mycenter_myorder_layout);
			mycenter_myorder2_layout = (RelativeLayout) view.findViewById(R.id.mycenter_myorder2_layout);
			my_guanzhu_layout = (RelativeLayout) view.findViewById(R.id.my_guanzhu_layout);
			mycenter_colloct_layout = (RelativeLayout) view.findViewById(R.id.mycenter_colloct_layout);
			my_warllet_layout = (RelativeLayout) view.findViewById(R.id.my_warllet_layout);
			mycenter_message_layout = (RelativeLayout) view.findViewById(R.id.mycenter_message_layout);
			mycenter_account_layout = (RelativeLayout) view.findViewById(R.id.mycenter_account_layout);
			mycenter_score_layout = (RelativeLayout) view.findViewById(R.id.mycenter_score_layout);
			my_invite_layout = (RelativeLayout) view.findViewById(R.id.my_invite_layout);
			setting_layout = (RelativeLayout) view.findViewById(R.id.setting_layout);
			mycenter_comment_layout = (RelativeLayout) view.findViewById(R.id.mycenter_comment_layout);
			mycenter_myorder_layout.setOnClickListener(this);
			mycenter_myorder2_layout.setOnClickListener(this);
			mycenter_colloct_layout.setOnClickListener(this);
			my_warllet_layout.setOnClickListener(this);
			mycenter_message_layout.setOnClickListener(this);
			mycenter_account_layout.setOnClickListener(this);
			mycenter_score_layout.setOnClickListener(this);
			my_invite_layout.setOnClickListener(this);
			setting_layout.setOnClickListener(this);
			my_guanzhu_layout.setOnClickListener(this);
			mycenter_comment_layout.setOnClickListener(this);
			// Called last, because setView writes into every view looked up above.
			setView();
		}
	private void setView(){
	if(BaseApplication.getInstance().currentUser!=null){
		username_txt.setText(BaseApplication.getInstance().currentUser.getUsername());
		user_code_txt.setText(BaseApplication.getInstance().currentUser.getUsercode());
		// This logs the prefix joined with the avatar path even when the path is empty; the load
		// below is skipped in that case.
		BaseUtil.log("avatarurl", Constant.userImageUrlPrefix+BaseApplication.getInstance().currentUser.getAvatarurl());
		// With no avatar path, the image view keeps whatever it showed before, for example the
		// default avatar set by an earlier logged-out pass.
		if(!TextUtils.isEmpty(BaseApplication.getInstance().currentUser.getAvatarurl())){
			ImageLoader.getInstance().displayImage(Constant.userImageUrlPrefix+BaseApplication.getInstance().currentUser.getAvatarurl(), mycenter_acount_icon,
					BitmapHelp.getDisplayImageOptions(getActivity(), false));
		}
		mycenter_login_txt.setVisibility(View.GONE);
		mycenter_account_data_layout.setVisibility(View.VISIBLE);
		// Restores the sign-in text, because the logged-out branch replaces it with the register
		// text.
		search_txt.setText("签到");
	}else{
		mycenter_login_txt.setVisibility(View.VISIBLE);
		// Logged-out state: the login prompt replaces the account data, the avatar falls back to
		// the default, the invite and follow counts read "( 0 )" and the unread badge hides.
		mycenter_account_data_layout.setVisibility(View.GONE);
		mycenter_acount_icon.setImageResource(R.drawable.default_avatar);
		invite_num_txt.setText("( 0 )");
		guanzhu_num_txt.setText("( 0 )");
		mycenter_message_num.setVisibility(View.GONE);
		// This text change makes the same title-bar view open RegistActivity in onClick.
		search_txt.setText("注册");
		}
	}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_txt:
				String text = search_txt.getText().toString();
				// The user is checked again here because the text only reflects the state at the
				// last setView call, not the current one.
				if(text.equals("签到")){
					if(BaseApplication.getInstance().currentUser!=null) {
						new DaySigninTask().execute();
					}else{
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				}else if(text.equals("注册")){
					// Registration opens without any user check.
					startActivity(new Intent(getActivity(), RegistActivity.class));
				}
				break;
			case R.id.mycenter_account_layout:// 点击账户管理
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), MyCenterEditActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.sign_layout:
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), AddSkillActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.invite_layout:
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), InviteFriendActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.mycenter_myorder_layout:// 需要帮助
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), MyWantOrderActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.mycenter_myorder2_layout:
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), MyGiveOrderActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.my_warllet_layout:
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), MyWarlletActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.mycenter_score_layout:// 积分中心
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), MyScoreActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.my_invite_layout:// 我的邀请
				if (BaseApplication.getInstance().currentUser!=null) {
					Intent intent = new Intent(getActivity(), MyInviteActivity.class);
					// The intent carries whatever inviteCountVO holds at the moment of the click.
					intent.putExtra("count", inviteCountVO);
					startActivity(intent);
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.my_guanzhu_layout:// 我的关注
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), MyFocusUserActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.mycenter_comment_layout:// 我的评价
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), CommentDetailActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.mycenter_message_layout:// 点击消息
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), MyMessageActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			case R.id.mycenter_colloct_layout:// 草稿
				if (BaseApplication.getInstance().currentUser!=null) {
					startActivity(new Intent(getActivity(), MyDraftActivity.class));
				} else {
					// 调到登录提示页面
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				break;
			// Unlike the other rows, settings opens without checking for a logged-in user.
			case R.id.setting_layout:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
			}
		}
		/****************************各种请求**********************************/
		/****获取用户未读消息****/
		public class GetMyMsgUnReadTask extends AsyncTask<String , Integer , ResultDataVO>{
			
			/**
			 * execute() is called with no arguments, so params is an empty array handed to the
			 * service. Each task builds its own service instance.
			 */
			@Override
			protected ResultDataVO doInBackground(String... params) {
				GetMyMsgUnReadService myMsgUnReadService = new GetMyMsgUnReadService();
					return myMsgUnReadService.getResult(params);
			}
			
			@Override
			protected void onPostExecute(ResultDataVO result) {
				// A failed request leaves the badge exactly as it was.
				if(result.isSuccess()){
					int unread = result.getMsgUnRead();
					// For example, 5 unread shows "5", 150 shows "99+" because the text set first
					// is overwritten below, and 0 hides the badge.
					if(unread!=0){
					mycenter_message_num.setVisibility(View.VISIBLE);
					mycenter_message_num.setText(unread+"");
					if(unread>99){
						mycenter_message_num.setText("99+");
					}
					}else{
						mycenter_message_num.setVisibility(View.GONE);
					}
				} 
				super.onPostExecute(result);
			}
		}
		/****获取用户邀请数量****/
		public class GetInviteCountTask extends AsyncTask<String , Integer , ResultDataVO>{
			
			@Override
			protected ResultDataVO doInBackground(String... params) {
				GetMyInviteCountService inviteCountService = new GetMyInviteCountService();
					return inviteCountService.getResult(params);
			}
			@Override
			protected void onPostExecute(ResultDataVO result) {
				// On failure the previous text stays. On success the count is written in the same
				// "( n )" form the logged-out branch uses, so 3 invites reads "( 3 )".
				if(result.isSuccess()){
					int count = result.getTotalCount();
					invite_num_txt.setText("( "+count+" )");
				} 
				super.onPostExecute(result);
			}
		}
		/****获取用户关注数量****/
		public class GetFocusCountTask extends AsyncTask<String , Integer , ResultDataVO>{
			
			@Override
			protected ResultDataVO doInBackground(String... params) {
				GetMyFocusService myFocusService = new GetMyFocusService();
					return myFocusService.getResult(params);
			}
			@Override
			protected void onPostExecute(ResultDataVO result) {
				// Same handling as the invite count, applied to the follow count view.
				if(result.isSuccess()){
					int count = result.getTotalCount();
					guanzhu_num_txt.setText("( "+count+" )");
				} 
				super.onPostExecute(result);
			}
		}
		/**
		 * 签到
		 */
		public class DaySigninTask extends AsyncTask<String, Integer, ResultDataVO> {
			/**
			 * Each task instance owns its own HUD. It is shown in onPreExecute and cancelled in
			 * onPostExecute before the toast appears.
			 */
			private ProgressHUD mProgressHUD;
			@Override
			protected ResultDataVO doInBackground(String... params) {
				DaySigninService service = new DaySigninService();
				return service.getResult(params);
			}
			
			@Override
			protected void onPreExecute() {
				// The HUD is shown before the request starts, so the user sees progress while
				// doInBackground runs.
				mProgressHUD = ProgressHUD.show(getActivity(), "签到中..",
						false, true, null);
				super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(ResultDataVO result) {
				mProgressHUD.cancel();
				// The success toast text is fixed in the code, and only a failure shows the
				// message returned by the service.
				if (result.isSuccess()) {
					BaseUtil.showToast(getActivity(), "签到成功!积分 +1");
				} else {
					BaseUtil.showToast(getActivity(),result.getMessage());
				}
				super.onPostExecute(result);
			}
			
		}
}
