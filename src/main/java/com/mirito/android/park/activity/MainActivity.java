/*
 * Launch screen that routes the user into BottomTabActivity and, in the background, logs in again
 * with saved credentials. On first launch it swaps to a four-page guide pager that leaves when the
 * last page is reached or tapped. Otherwise it bumps a launch counter and leaves after two
 * seconds, unless one of three shortcuts is tapped first. Auto login is chained: GetServerTimeTask
 * fetches the server time, then LoginTask sends stored credentials with it. On success LoginTask
 * stores the user on BaseApplication and broadcasts MODIF_LOGIN_ACTION.
 */
package com.mirito.android.park.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.EMLoginUtil;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.adapter.WecommPagerAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GetLoadupConfigService;
import com.mirito.android.park.service.GetServerTimeService;
import com.mirito.android.park.service.LoginService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.baidu.PushUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * This broadcast is sent after a successful automatic login.
	 */
	public static final String MODIF_LOGIN_ACTION = "com.mirito.android.login_action";
	/**
	 * Main-thread handler that holds the delayed jumps to BottomTabActivity; removing its
	 * callbacks cancels a pending jump.
	 */
	private Handler mHandler = new Handler();
	private TextView want_txt,get_txt,center_txt;
	SharedPreferences share;
	SharedPreferences.Editor editor;
	/**
	 * Preference key that counts launches; its absence marks the first launch.
	 */
	private String leadFlag ="shownumc";
	private ViewPager pager;
	/**
	 * Guide pages in display order. The last index both triggers leaving on swipe and accepts a
	 * tap to leave.
	 */
	private int[] ids={R.drawable.leading1,R.drawable.leading2,R.drawable.leading3,R.drawable.leading4};
	private List<View> guides=new ArrayList<View>();
	private long serverTime;
	/**
	 * Width of the indicator dot in pixels, measured before drawing and used as the step between
	 * page positions.
	 */
	private int offset;
	private ImageView curDot;
	/**
	 * Page the dot currently sits on. moveCursorTo animates from here before this is updated.
	 */
	private int curPos=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// Auto login starts before the layout choice, so it also runs on first launch, alongside
		// the guide.
		autoLogin();
		OnlineConfigAgent.getInstance().updateOnlineConfig(this);
		share = getSharedPreferences("showWelcomm", Context.MODE_PRIVATE);
		editor = share.edit();
		// For example, a stored value of 3 becomes 4 and the two-second timer starts; an absent
		// key is written as 1 and the guide is shown instead.
		if (share.contains(leadFlag)) {
			int num = share.getInt(leadFlag, 0);
			editor.putInt(leadFlag, num + 1);
			editor.commit();
			
			// autoRunnable opens the tab screen at index 0 unless onClick removes it first.
			mHandler.postDelayed(autoRunnable, 2000);
			initView();
		}else{
			editor.putInt(leadFlag, 1);
			editor.commit();
			// Replacing the content view drops the three shortcut views bound by initView, so on
			// first launch only the guide handles input.
			setContentView(R.layout.activity_wellcome_layout);
			initLeading();
		}
	}
    @Override
	protected void onStop() {
    	super.onStop();
	}
	private void initView(){
		want_txt=(TextView)findViewById(R.id.want_txt);
		get_txt=(TextView)findViewById(R.id.get_txt);
		center_txt=(TextView)findViewById(R.id.center_txt);
		center_txt.setOnClickListener(this);
		want_txt.setOnClickListener(this);
		get_txt.setOnClickListener(this);
	}
	private void initLeading(){
	  	for(int i=0;i<ids.length;i++){
			ImageView iv = new ImageView(this);
			iv.setImageResource(ids[i]);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// Only the last page gets a click listener, and tapping it leaves after one second.
			if(i==ids.length-1){
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						skipActivity(1);

					}
				});
			}
			guides.add(iv);
		}
		curDot=(ImageView)findViewById(R.id.cur_dot);
		// Returning true lets drawing continue. The width is re-read on every pre-draw, so offset
		// stays 0 until the dot is first laid out.
		curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				offset=curDot.getWidth();
				return true;
			}
		});
		WecommPagerAdapter adapter = new WecommPagerAdapter(guides);
		pager = (ViewPager)findViewById(R.id.showwelom_page);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				moveCursorTo(position);
				// Swiping to the last page leaves after two seconds. A tap on it within that time
				// replaces this with a one-second delay.
				if (position == ids.length - 1) {
					skipActivity(2);
				}
				curPos=position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
								
			}
		});
	}
	private void skipActivity(int min){
			// Clearing every pending callback keeps only the newest delay, so the swipe and tap
			// routes never both open the tab screen.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(MainActivity.this, BottomTabActivity.class);
					intent.putExtra("goin_type", Constant.WANT_TYPE);
					intent.putExtra("index", 0);
					startActivity(intent);
					MainActivity.this.finish();
				}
			}, min*1000);
		
		
	}
	/**
	 * 移动指示的原点，用以显示当前所在页面
	 * 
	 * @param position
	 */
	private void moveCursorTo(int position) {

		// Moves only along x from the old page to the new one; for example, with a 20-pixel dot,
		// going from page 1 to page 3 slides from 20 to 60. setFillAfter keeps the dot at the end,
		// since the view itself is not moved.
		TranslateAnimation anim = new TranslateAnimation(
				offset * curPos, offset * position, 0,
				0);
		anim.setDuration(300);
		anim.setFillAfter(true);
		curDot.startAnimation(anim);

	}
	@Override
	public void onClick(View v) {
		// Cancels the pending automatic jump so that only this tap opens the tab screen.
		mHandler.removeCallbacks(autoRunnable);
		// Tab index by button: want 0, get 1, center 4; any other id keeps 0.
		int type=0;
		switch (v.getId()) {
		case R.id.want_txt:
			type=0;
			break;
		case R.id.get_txt:
			type=1;
			break;
		case R.id.center_txt:
			type=4;
			break;
		}
		Intent intent = new Intent(this, BottomTabActivity.class);
		intent.putExtra("goin_type", Constant.WANT_TYPE);
		intent.putExtra("index", type);
		startActivity(intent);
		finish();
	}
	
	Runnable autoRunnable = new Runnable() {
		
		@Override
		public void run() {
			Intent intent = new Intent(MainActivity.this,BottomTabActivity.class);
			intent.putExtra("goin_type", Constant.WANT_TYPE);
			intent.putExtra("index", 0);
			startActivity(intent);
			MainActivity.this.finish();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are not passed on to BaseActivity.
		if (resultCode==RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void autoLogin(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String username = sp.getString("username", "");
		boolean isAuto = sp.getBoolean("auto_login", true);
		// Auto login is on unless stored as false, but nothing happens without a saved username.
		if(isAuto&&!TextUtils.isEmpty(username)){
			new GetServerTimeTask().execute();
		}
	}
	
	/**
	 * 获取配置信息
	 *
	 */
	public class GetLoadupConfigTask extends AsyncTask<String, Integer, ResultDataVO> {

		@Override
		protected ResultDataVO doInBackground(String... params) {
			GetLoadupConfigService getLoadupConfigService = new GetLoadupConfigService();
			return getLoadupConfigService.getResult(params);
		}

		
		@Override
		protected void onPostExecute(ResultDataVO result) {
			super.onPostExecute(result);
		}
		
	}
	/**
	 * 获取服务器时间
	 *
	 */
	public class GetServerTimeTask extends AsyncTask<String, Integer, ResultDataVO> {

		@Override
		protected ResultDataVO doInBackground(String... params) {
			GetServerTimeService getServerTimeService = new GetServerTimeService();
			return getServerTimeService.getResult(params);
		}

		
		@Override
		protected void onPostExecute(ResultDataVO result) {
			// The server time is kept in a field and sent as the third login parameter. The
			// preferences are read again here rather than reused from autoLogin.
			serverTime = result.getServerTime();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			boolean isAuto = sp.getBoolean("auto_login", true);
			String username = sp.getString("username", "");
			String password = sp.getString("password", "");
			if(isAuto&&!TextUtils.isEmpty(username)){
				// Third-party accounts are stored under a fixed username marker and send their
				// stored open id plus a fourth type parameter, "1" or "2". Ordinary accounts send
				// the username and the stored "oneLevelCrytoStr" value, with no fourth parameter.
				if (username.equals("微信")) {//微信第三方登陆
					String mm_open_id = sp.getString("mm_open_id", "");
					new LoginTask().execute(mm_open_id.trim(), password.trim(),String.valueOf(serverTime),"1");
				}
				else if (username.equals("QQ")) {//QQ第三方登陆
					String qq_open_id = sp.getString("qq_open_id", "");
					new LoginTask().execute(qq_open_id.trim(), password.trim(),String.valueOf(serverTime),"2");
				}
				else {
					LoginTask task = new LoginTask();
					// Only ordinary accounts set the auto-login flag on the service, which is why
					// this task is built before execute.
					task.loginService.setAutoLogin(true);
					task.execute(username.trim(), sp.getString("oneLevelCrytoStr", ""),String.valueOf(serverTime));
				}
			}
		}
		
	}
	/**
	 * 登录
	 *
	 */
	public class LoginTask extends AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {
		/**
		 * The service is created with the task so the caller can configure it before execute.
		 */
		LoginService loginService = new LoginService();
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return loginService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			if (result.isSuccess()) {
				try {
					UserVO user = (UserVO) result.getReturnData();
					BaseApplication.getInstance().currentUser = user;
					// Push binding uses userid and sign from BaseApplication, not fields of the
					// returned user.
					PushUtils.bindBaiduPush(MainActivity.this,BaseApplication.getInstance().userid,BaseApplication.getInstance().sign);
					// Chat login and the nickname are set only when the user has a chat id.
					if (!TextUtils.isEmpty(user.getEasemobId())) {
						EMLoginUtil.autoLogin(MainActivity.this, user.getEasemobId(), user.getEasemobPwd(), "");
						BaseApplication.currentUserNick =  user.getNickname();
					}
					sendBroadcast(new Intent(MODIF_LOGIN_ACTION));
					BaseUtil.log("auto login", "login in");
				} catch (Exception e) {
				}
			}else{
				BaseUtil.showToast(MainActivity.this, result.getMessage());
				// A failed auto login shows the server message and opens LoginActivity, while this
				// screen's own timer or guide keeps running.
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
		}
	}

}
