/*
 * Base screen for voice and video calls; subclasses supply the layout, the call name and the
 * message attribute. onCreate reads the peer's chat id and the call direction from the intent,
 * shows the id as a temporary name, and starts a background lookup of the nickname. Hanging up by
 * button or back key sends a call-record message when connected, then finishes.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.mirito.android.park.R;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GetUserByEasymodService;

/**
 * 通话页面（语音、视频共用）：参数username（对方的聊天id）、isComingCall。
 * 聊天服务接不通对方，呼出的通话停在"正在呼叫..."；挂断后在与对方的会话中留下通话记录。
 */
abstract class CallActivity extends Activity {

	protected String username;
	protected boolean isComingCall;

	/** 页面布局 */
	protected abstract int getLayoutId();

	/** 通话名称："语音通话"或"视频通话" */
	protected abstract String getCallName();

	/** 通话记录消息上的标记："is_voice_call"或"is_video_call" */
	protected abstract String getCallAttribute();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		username = getIntent().getStringExtra("username");
		// A missing extra means an outgoing call.
		isComingCall = getIntent().getBooleanExtra("isComingCall", false);
		((TextView) findViewById(R.id.tv_nick)).setText(username);
		((TextView) findViewById(R.id.tv_call_state)).setText(isComingCall ? "来电..." : "正在呼叫...");
		findViewById(R.id.btn_hangup_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hangUp();
			}
		});
		new GetNickTask().execute(username);
	}

	@Override
	public void onBackPressed() {
		// The back key acts like the hang-up button.
		hangUp();
	}

	/** 挂断：呼出记为"已取消"，来电记为"已拒绝" */
	private void hangUp() {
		// When not connected, no record is sent, but the screen still closes.
		if (EMChatManager.getInstance().isConnected()) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(getCallName() + "：" + (isComingCall ? "已拒绝" : "已取消")));
			// The boolean attribute marks the message as a call record of this kind.
			message.setAttribute(getCallAttribute(), true);
			message.setReceipt(username);
			EMChatManager.getInstance().sendMessage(message);
		}
		finish();
	}

	/** 显示对方的昵称 */
	private class GetNickTask extends AsyncTask<String, Integer, ResultDataVO> {
		@Override
		protected ResultDataVO doInBackground(String... params) {
			// Runs off the main thread; onPostExecute gets the result on the main thread.
			return new GetUserByEasymodService().getResult(params);
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			// The chat id stays shown unless the lookup succeeds with data.
			if (result.isSuccess() && result.getReturnData() != null) {
				((TextView) findViewById(R.id.tv_nick)).setText(((UserVO) result.getReturnData()).getNickname());
			}
		}
	}
}
