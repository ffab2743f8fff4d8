/*
 * Hosts a single ChatFragment in the container view and passes the launching Intent's extras
 * straight through as the fragment's arguments, so callers configure the chat entirely through
 * those extras.
 */
package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.mirito.android.park.R;

/**
 * 聊天页面：Intent的参数即ChatFragment的参数（userId, user, questId, isNewGradBill, forward_msg_id）
 */
public class ChatActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, and adding another would stack a second chat on top.
		if (savedInstanceState == null) {
			ChatFragment chatFragment = new ChatFragment();
			chatFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
		}
	}
}
