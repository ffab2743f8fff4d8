/*
 * Shows a browsable list of users loaded through GetUserListService, using the "secend_key" intent
 * extra as the only request parameter, with a search box above the list. onCreate builds the views
 * and runs GetUserListTask, which shows a progress dialog, then sets the list adapter on success
 * or toasts the message and passes it to notLogin on failure. Tapping a row opens
 * PersonDetailActivity with that user; the search box toggles its clear button and calls refresh
 * on each change.
 */
package com.mirito.android.park.activity.want;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.adapter.PushUsersAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GetUserListService;
import com.mirito.android.park.utils.BaseUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class UserListForLookActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView list_view;
	private ArrayList<UserVO> users;
	private PushUsersAdapter pushUsersAdapter;
	private EditText query_edit;
	private ImageButton search_clear;

	/**
	 * Read from the intent in onCreate and passed as the single parameter of GetUserListTask.
	 */
	private String vertical;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		initView();
		vertical = getIntent().getStringExtra("secend_key");
		new GetUserListTask().execute(vertical);
	}

	private void initView() {
		list_view = (ListView) findViewById(R.id.list);
		((TextView) findViewById(R.id.title_txt)).setText("逛一逛找人");
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(UserListForLookActivity.this,
							PersonDetailActivity.class);
					// position indexes users directly; rows exist only once setValue has run, so
					// users is set by the time a click arrives.
					intent.putExtra("user", (Serializable) users.get(position));
					startActivity(intent);
			}
		});
		query_edit = (EditText) findViewById(R.id.query_edit);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		// Each change shows the clear button for non-empty text and hides it for empty text;
		// INVISIBLE keeps its space in the layout.
		query_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.INVISIBLE);
				}
				refresh();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with length 0, which hides the clear
				// button again.
				query_edit.getText().clear();
			}
		});
	}

	private void refresh() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	private void setValue() {
		pushUsersAdapter = new PushUsersAdapter(UserListForLookActivity.this,
				users);
		list_view.setAdapter(pushUsersAdapter);
	}

	public class GetUserListTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		protected ResultDataVO doInBackground(String... params) {
			return new GetUserListService().getResult(params);
		}

		protected void onPreExecute() {
			// This task is the cancel listener, so cancelling the dialog only closes it via
			// onCancel while the load continues.
			mProgressHUD = ProgressHUD.show(UserListForLookActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			// No empty check here: an empty result sets an adapter with no rows.
			if (result.isSuccess()) {
				users = (ArrayList<UserVO>) result.getReturnData();
				setValue();
			} else {
				BaseUtil.showToast(UserListForLookActivity.this,
						result.getMessage());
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
