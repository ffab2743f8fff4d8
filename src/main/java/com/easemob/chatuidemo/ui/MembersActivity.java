/*
 * Base for the group and chat room detail screens. Subclasses call show with a title, a name and
 * member ids, and the list first displays the raw ids. GetMembersTask then asks the server for
 * user info on the joined ids. On success it replaces each matching id in the shared members list
 * with that user's nickname and refreshes the adapter.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirito.android.park.R;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GetUserInfoByEasymodService;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组、聊天室详情共用：显示名称和成员（成员先以聊天id列出，取到用户信息后换成昵称）
 */
abstract class MembersActivity extends Activity {

	/**
	 * Backing list for the adapter; entries are swapped in place from id to nickname, so positions
	 * never change.
	 */
	private List<String> members;
	private ArrayAdapter<String> adapter;

	protected void show(String title, String name, List<String> memberIds) {
		setContentView(R.layout.em_activity_group_details);
		((TextView) findViewById(R.id.title_txt)).setText(title);
		((TextView) findViewById(R.id.tv_groupName)).setText(name);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A copy, so replacing entries never touches the list the caller passed in.
		members = new ArrayList<String>(memberIds);
		adapter = new ArrayAdapter<String>(this, R.layout.list_textview_item, members);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		// No server request is made for an empty member list.
		if (!memberIds.isEmpty()) {
			// Ids are sent as one comma-separated string, e.g. [a, b] becomes "a,b".
			new GetMembersTask().execute(TextUtils.join(",", memberIds));
		}
	}

	private class GetMembersTask extends AsyncTask<String, Integer, ResultDataVO> {
		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new GetUserInfoByEasymodService().getResult(params);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ResultDataVO result) {
			if (!result.isSuccess()) {
				return;
			}
			for (UserVO user : (List<UserVO>) result.getReturnData()) {
				// indexOf finds only the first match; an id that was already replaced or is not in
				// the list is skipped.
				int i = members.indexOf(user.getEasemobId());
				if (i >= 0) {
					members.set(i, user.getNickname());
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
