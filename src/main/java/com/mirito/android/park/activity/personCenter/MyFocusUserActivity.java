/*
 * Lists the users the current user follows, opens a chat with a tapped user, and unfollows a user
 * after a long press and confirmation. GetFocusUserTask loads the list in the background and
 * stores it in datas, which setValue binds to the list view; both click handlers index datas by
 * row position. A confirmed unfollow runs CancelFocusUserTask with that user's id, and on success
 * it starts a fresh GetFocusUserTask so the list is rebuilt from the server. A forward_msg_id
 * extra on the launching intent is passed on to the chat and makes this screen close after opening
 * it.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.flycodialog.dialog.listener.OnBtnClickL;
import com.dalvenor.baselib.view.flycodialog.dialog.widget.MaterialDialog;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.adapter.InviterUserAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.CancelFocusUserService;
import com.mirito.android.park.service.GetFocusUserService;
import com.mirito.android.park.utils.BaseUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class MyFocusUserActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ib_back;
	private ListView list_view;	
	private InviterUserAdapter accountAdapter;
	private ArrayList<UserVO> datas;	
	int invite_lastDayCount,invite_lastWeekCount,invite_totalCount;
	TextView title_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_focus_user);
		initView();
		// No params are given, so GetFocusUserService.getResult receives an empty array.
		new GetFocusUserTask().execute();
	}
		
		private void initView() {
			title_txt=(TextView) findViewById(R.id.title_txt);
			title_txt.setText("我关注的人");
			// 顶部列表
			list_view = (ListView) findViewById(R.id.list_view);

			list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
					// The dialog's first button ("取消") only dismisses it; the second ("确定")
					// confirms the unfollow.
					final MaterialDialog dialog = new MaterialDialog(MyFocusUserActivity.this);
					dialog.content("是否取消关注该用户？")
							.btnText("取消", "确定").btnNum(2).show();
					dialog.setOnBtnClickL(new OnBtnClickL() {
						@Override
						public void onBtnClick() {
							dialog.dismiss();
						}
					}, new OnBtnClickL() {
						@Override
						public void onBtnClick() {
							// The dialog is closed with superDismiss before the task starts, and
							// position is captured final so the id is read from datas when the
							// user confirms.
							dialog.superDismiss();
							new CancelFocusUserTask().execute(datas.get(position).getId());
						}
					});
					// Returning true consumes the long press, so the normal item click does not
					// also fire and open a chat.
					return true;
				}
			});
			
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
						list_view = (ListView) findViewById(R.id.list_view);
						Intent intent = new Intent(MyFocusUserActivity.this, ChatActivity.class);
						// The chat receives the user's getEasemobId value as "userId" plus the
						// whole UserVO, cast to Serializable, as "user".
						intent.putExtra("userId", datas.get(position).getEasemobId());
						intent.putExtra("user",(Serializable) datas.get(position));
						// When this screen was opened to forward a message, the id is passed along
						// and this activity finishes so back skips it; otherwise it stays in the
						// stack.
						if (!TextUtils.isEmpty(getIntent().getStringExtra("forward_msg_id"))) {
							intent.putExtra("forward_msg_id", getIntent().getStringExtra("forward_msg_id"));						
							startActivity(intent);
			                finish();
						}else{		
							startActivity(intent);
						}
				}
			});

			ib_back = (ImageView) findViewById(R.id.ib_back);
			ib_back.setOnClickListener(this);

		}	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		}
	}

	private void setValue() {
		// A new adapter is created on every successful load, including the reload after an
		// unfollow.
		accountAdapter = new InviterUserAdapter(this, datas);
		list_view.setAdapter(accountAdapter);
		
	}

	public class GetFocusUserTask extends AsyncTask<String, Integer, ResultDataVO>
			implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {

			return new GetFocusUserService().getResult(params);

		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(MyFocusUserActivity.this, "加载中", false, true,
					this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				datas = (ArrayList<UserVO>) result.getReturnData();			
				setValue();
			} else {
				BaseUtil.showToast(MyFocusUserActivity.this, result.getMessage());
				// On failure the server message is shown as a toast and also handed to the base
				// activity's notLogin.
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
	
	public class CancelFocusUserTask extends AsyncTask<String, Integer, ResultDataVO>
			{
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {

			return new CancelFocusUserService().getResult(params);

		}

		@Override
		protected void onPreExecute() {
			// No cancel listener is given here, unlike GetFocusUserTask.
			mProgressHUD = ProgressHUD.show(MyFocusUserActivity.this, "加载中", false, true,
					null);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			if (result.isSuccess()) {
				BaseUtil.showToast(MyFocusUserActivity.this, "已经取消关注用户");
				// The whole list is reloaded instead of one row being removed, so datas and the
				// adapter both come from the same fresh result.
				new GetFocusUserTask().execute();
			} else {
				BaseUtil.showToast(MyFocusUserActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}
	}


}
