/*
 * Finds the group named by the groupId extra, closes with a toast if it is missing, and otherwise
 * shows its name and member ids through MembersActivity.show, the same flow as the chat room
 * screen.
 */
package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.mirito.android.park.R;

/**
 * 群组详情：参数groupId
 */
public class GroupDetailsActivity extends MembersActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EMGroup group = EMGroupManager.getInstance().getGroup(getIntent().getStringExtra("groupId"));
		if (group == null) {
			Toast.makeText(this, R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		show("群组详情", group.getGroupName(), group.getMembers());
	}
}
