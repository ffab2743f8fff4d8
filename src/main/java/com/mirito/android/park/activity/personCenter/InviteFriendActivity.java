/*
 * Shows the signed-in user's invite code and lets the user share an invite link or open a page
 * describing the rewards. initView fills the code from BaseApplication's currentUser, and closes
 * the screen if no user is set. Share formats the invite_url string resource with that same code
 * and passes it to ShareHelp. Details opens WebviewActivity at Constant.url plus "invite".
 * SaveInviterTask runs SaveInviterService off the UI thread behind a progress dialog and reports
 * the outcome in a toast.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.SaveInviterService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.ShareHelp;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener{
	TextView title_txt;
	private TextView share_txt;
	private TextView detail_text;
	private TextView invite_code_txt;
	private ImageView ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		initView();
	}
	private void initView(){
		
		title_txt=(TextView) findViewById(R.id.title_txt);
		title_txt.setText("邀请好友");
		share_txt=(TextView) findViewById(R.id.share_txt);
		share_txt.setOnClickListener(this);
		
		detail_text=(TextView) findViewById(R.id.detail_text);
		detail_text.setOnClickListener(this);
		ib_back=(ImageView) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		
		String content=getResources().getString(R.string.invite_url); 
		invite_code_txt=(TextView) findViewById(R.id.invite_code_txt);
		// With no current user, finish is called and the code label stays unset; finish only
		// schedules closing, so onCreate still returns normally.
		if(BaseApplication.getInstance().currentUser==null){
			finish();
		}else{
			invite_code_txt.setText(BaseApplication.getInstance().currentUser.getUsercode());
		}
		
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ib_back:// 返回
			finish();
			break;
		case R.id.share_txt:
			//分享
			String content=getResources().getString(R.string.invite_url); 
			// invite_url is used as a format pattern, with the user's code as its single argument.
			content=String.format(content, BaseApplication.getInstance().currentUser.getUsercode());
			String title="万物之声";
			ShareHelp.share(this, content, title);
			break;
		case R.id.detail_text:
			//详情
			Intent intent=new Intent(this, WebviewActivity.class);
			// The page title and address go to WebviewActivity as the extras "title" and "url".
			intent.putExtra("title", "奖励机制");
			intent.putExtra("url", Constant.url+"invite");
			startActivity(intent);
			break;
		}
	}
	



	private void setValue(){
		
	}
	
	/**
	 * Sends its string parameters to SaveInviterService in the background and shows a "saving"
	 * dialog until the result arrives.
	 */
	public class SaveInviterTask extends AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			SaveInviterService service = new SaveInviterService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is cancelable, and onCancel only dismisses it, so the save keeps running
			// and its result is still reported.
			mProgressHUD = ProgressHUD.show(InviteFriendActivity.this, "保存中", false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			// Unlike the feedback screen, a successful save only shows a toast and leaves this
			// screen open.
			if (result.isSuccess()) {
				BaseUtil.showToast(InviteFriendActivity.this, "保存成功");
			} else {
				BaseUtil.showToast(InviteFriendActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface arg0) {
			mProgressHUD.cancel();
		}
	}


	
	
}
