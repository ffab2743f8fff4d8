/*
 * Shows the users notified about a request (questId) in a grid under a ripple animation, then
 * polls the server for users who have grabbed it and marks them in that grid. onCreate reads
 * questId and city from the intent and starts GetPushListTask, whose onPostExecute fills users and
 * starts the Timer. Each MyTimerTask tick sends message 2 to mHandler, which runs
 * GetGradUserListTask on the main thread; that task merges results into users and userMaps by id
 * and refreshes the adapter in place. A FINISH_PUSHING_ACTION broadcast closes the screen, and
 * onDestroy unregisters the receiver and cancels the timer and task.
 */
package com.mirito.android.park.activity.want;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.MaterialDialog;
import com.dalvenor.baselib.view.ripplebg.RippleBackground;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.adapter.PushingGridAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GetGradBillSuccessUsersService;
import com.mirito.android.park.service.GetPushUserListService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PushingServiceActivity extends BaseActivity implements
		View.OnClickListener {
	private RippleBackground rippleBackground;
	private String city;

	private TextView num_txt;
	private GridView head_grid;

	private ArrayList<UserVO> users;
	private TextView notice_txt;
	private TextView wait_txt;

	private PushingGridAdapter pushingGridAdapter;
	/**
	 * Action registered in onCreate; any broadcast carrying it makes finishReceiver close this
	 * screen.
	 */
	public static final String FINISH_PUSHING_ACTION = "com.mirito.android.finish_pushing_action";

	private String questId;
	/**
	 * Index of users by id so a poll can tell new users from ones already shown; setValue fills it
	 * from the first list and GetGradUserListTask adds new ones.
	 */
	private HashMap<String, UserVO> userMaps = new HashMap<String, UserVO>();

	/**
	 * Posted with a 3 s delay by GetGradUserListTask when a poll is empty and no user is listed;
	 * isShowedDialog keeps it to one posting, and onStop removes it if still pending.
	 */
	Runnable showDialogRunnable = new Runnable() {
		public void run() {
			final MaterialDialog dialog = new MaterialDialog(
					PushingServiceActivity.this);
			dialog.content("目前没有能给您服务的人，过会儿去我的中心看看或者在这等一会").btnText("确定")
					.btnNum(1).show();
			dialog.setOnBtnClickL(new OnBtnClickL() {
				@Override
				public void onBtnClick() {
					dialog.dismiss();
				}
			});
		}
	};

	/**
	 * Set to null in onDestroy; startAutoFresh checks for null because scheduling on a cancelled
	 * Timer throws IllegalStateException.
	 */
	Timer timer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait_order);
		initView();
		questId = getIntent().getStringExtra("questId");
		city = getIntent().getStringExtra("city");
		new GetPushListTask().execute(questId, city);
		this.registerReceiver(finishReceiver, new IntentFilter(
				FINISH_PUSHING_ACTION));
	}

	private void initView() {
		rippleBackground = (RippleBackground) findViewById(R.id.ripple_bg);
		notice_txt = (TextView) findViewById(R.id.notice_txt);
		((TextView) findViewById(R.id.title_txt)).setText("选择给我服务的人");
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_grid = (GridView) findViewById(R.id.head_grid);
		head_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				lookPerson(position);
			}
		});
		rippleBackground.startRippleAnimation();

	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Created on the main thread, so messages sent from the Timer thread are handled there;
	 * message 2 starts a poll, message 1 shows a toast with the current users count.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				BaseUtil.showToast(PushingServiceActivity.this, "当前有" + users.size()
						+ "人抢单");
				break;
			case 2:
				new GetGradUserListTask().execute(questId);
				break;
			}

		};
	};

	/**
	 * Shows the notified count, indexes every user by id and builds the adapter over users;
	 * refreshGrad later notifies this adapter after users changes.
	 */
	private void setValue() {
		notice_txt.setText(String.format("已通知(%d)人", users.size()));
		for (UserVO vo : users) {
			userMaps.put(vo.getId(), vo);
		}
		pushingGridAdapter = new PushingGridAdapter(PushingServiceActivity.this,
				users, city);
		head_grid.setAdapter(pushingGridAdapter);
	}

	/**
	 * Rounds a value in 0..size-1, e.g. size 5 gives max 4 and a draw of 0.6 gives 2.4, rounded to
	 * 2; the end values 0 and max each get half the chance of the inner ones.
	 */
	public int getRandom() {
		int min = 0;
		int max = users.size() - 1;
		return (int) Math.round(Math.random() * (max - min) + min);
	}

	/**
	 * Keeps the empty-list dialog to a single posting per activity.
	 */
	private boolean isShowedDialog = false;

	private void showHead() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_txt:
			Intent intent = new Intent(PushingServiceActivity.this, ReceivingOrderActivity.class);
			intent.putExtra("questId", questId);
			intent.putExtra("users", users);
			startActivity(intent);
			break;

		}

	}

	@Override
	protected void onStop() {
		// Drops a dialog still waiting in mHandler so it does not pop up after the screen is
		// hidden.
		mHandler.removeCallbacks(showDialogRunnable);
		super.onStop();
	}

	public class GetPushListTask extends
			AsyncTask<String, Integer, ResultDataVO> {
		protected ResultDataVO doInBackground(String... params) {
			return new GetPushUserListService().getResult(params);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ResultDataVO result) {
			// On success the grid is filled 2 s later through mHandler; on failure notLogin gets
			// the message and an empty list is shown at once so later polls have a list to add to.
			// Polling starts in both cases.
			if (result.isSuccess()) {
				users = (ArrayList<UserVO>) result.getReturnData();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setValue();
					}
				}, 2000);
			} else {
				notLogin(result.getMessage());
				if (users == null) {
					users = new ArrayList<UserVO>();
				}
				setValue();
			}
			startAutoFresh();
			super.onPostExecute(result);
		}
	}

	private void lookPerson(int position) {
		Intent intent = new Intent(PushingServiceActivity.this,
				PersonDetailActivity.class);
		intent.putExtra("user", users.get(position));
		intent.putExtra("isloginUserPublish", true);
		intent.putExtra("questId", questId);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (finishReceiver != null) {
			this.unregisterReceiver(finishReceiver);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(task!=null){
			task.cancel();
			task = null;
		}
		super.onDestroy();

	}
	MyTimerTask task;
	// Polls every 5 seconds for users who have grabbed the order
	private void startAutoFresh() {
		// The timer is released once the activity is destroyed
		if (timer == null) {
			return;
		}
		// Cancels a previous task so a second call does not leave two polls running on the same
		// timer.
		if(timer!=null&&task!=null){
			task.cancel();
		}
		task = new MyTimerTask();
		// First poll 2 s after this call, then one every 5 s until cancelled.
		timer.schedule(task, 2000, 5000);

	};
	/**
	 * Runs on the Timer's own thread, so it only sends message 2 to mHandler, which starts the
	 * poll on the main thread.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 2;
			mHandler.sendMessage(message);
		}
	}

	public class GetGradUserListTask extends
			AsyncTask<String, Integer, ResultDataVO> {
		protected ResultDataVO doInBackground(String... params) {
			return new GetGradBillSuccessUsersService().getResult(params);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ResultDataVO result) {
			if (result.isSuccess()) {

				ArrayList<UserVO> vos = (ArrayList<UserVO>) result
						.getReturnData();
				// An unknown id is marked grabbed, appended and indexed; a known id marks the
				// matching entry in users as grabbed if it is not yet. Example: users A, B and a
				// poll returning B, C marks B, appends C, and the notice then shows 3.
				if (vos.size() > 0) {
					for (UserVO vo : vos) {
						if (!userMaps.containsKey(vo.getId())) {
							vo.setGrad(true);
							users.add(vo);
							userMaps.put(vo.getId(), vo);
							refreshGrad();
						} else {
							for (int i = 0; i < users.size(); i++) {
								if (users.get(i).getId()
										.equals(vo.getId())&&!users.get(i).isGrad()) {
									users.get(i).setGrad(true);
									refreshGrad();
								}
							}
						}
					}
				} else {
					// Only an empty poll with no listed user posts the dialog.
					if (users.size() == 0&& !isShowedDialog) {
						mHandler.postDelayed(showDialogRunnable, 3000);
						isShowedDialog = true;
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Does nothing until setValue has created the adapter; otherwise it turns off the adapter's
	 * animation, redraws the grid and updates the notified count.
	 */
	private void refreshGrad() {
		if (pushingGridAdapter != null) {
			pushingGridAdapter.setShowAnimal(false);
			pushingGridAdapter.notifyDataSetChanged();
			notice_txt.setText(String.format("已通知(%d)人", users.size()));
		}
	}
}
