/*
 * Shows a searchable list of ServiceVO entries loaded by a background task, and opens a person
 * detail screen for a tapped row. onCreate wires the views and then runs doSearch with whatever
 * the query field holds, which is empty at first. Pressing Enter in the query field or tapping the
 * search bar text runs doSearch again. Each successful GetPushWorkTask stores the returned list in
 * serviceVOs, and setValue then puts a fresh adapter on the list.
 */
package com.mirito.android.park.activity.give;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.adapter.PushServiceAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.ServiceVO;
import com.mirito.android.park.service.GetPushWorkService;

import java.util.ArrayList;

/**
 * 推送的需求
 */
public class WorkListActivity extends BaseActivity implements View.OnClickListener {
	private ListView list_view;
	private PushServiceAdapter pushServiceAdapter;
	private EditText query_edit;
	private ImageButton search_clear;
	private ArrayList<ServiceVO> serviceVOs;
	private TextView search_bar_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_list);
		initView();
		doSearch();
	}

	private void initView() {
		list_view = (ListView) findViewById(R.id.list);
		((TextView) findViewById(R.id.title_txt)).setText("需求大厅");
		// 与买方大厅共用布局：这里只用搜索栏
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.top_sort_layout).setVisibility(View.GONE);
		findViewById(R.id.add_new_img).setVisibility(View.GONE);
		findViewById(R.id.load_txt).setVisibility(View.GONE);
		findViewById(R.id.swipe_refresh_layout).setEnabled(false);
		findViewById(R.id.ib_back).setOnClickListener(this);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WorkListActivity.this,
						PersonDetailActivity.class);
				// The list (an XListView) has a header row, so the row is read through the list,
				// which skips it.
				ServiceVO serviceVO = (ServiceVO) parent.getItemAtPosition(position);
				intent.putExtra("user", serviceVO.getQuestUsesr());
				intent.putExtra("questId", serviceVO.get_id());
				startActivity(intent);
			}
		});
		query_edit = (EditText) findViewById(R.id.query_edit);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		search_bar_txt = (TextView) findViewById(R.id.search_bar_txt);
		search_bar_txt.setOnClickListener(this);
		query_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-empty query shows both the clear button and the search bar text. An empty
				// one hides the clear button but keeps its space (INVISIBLE), while the search bar
				// text is taken out of the layout (GONE).
				if (s.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
					search_bar_txt.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.INVISIBLE);
					search_bar_txt.setVisibility(View.GONE);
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
		query_edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the key-down half of Enter, so one press starts one search rather
				// than two.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					doSearch();
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// Enter itself.
				return false;
			}

		});
		search_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty sequence, which hides the
				// clear button and the search bar text; it does not start a new search.
				query_edit.getText().clear();
			}
		});
	}

	private void doSearch() {
		// Passes six string arguments to GetPushWorkService in this order: "1", four empty
		// strings, then the current query text. An empty query still sends a request.
		new GetPushWorkTask().execute("1", "", "", "", "", query_edit.getText().toString());
	}

	private void refresh() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_bar_txt:
			doSearch();
			break;
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the whole adapter with one built on the latest list, so earlier rows are dropped
	 * rather than appended.
	 */
	private void setValue() {
		pushServiceAdapter = new PushServiceAdapter(this, serviceVOs);
		list_view.setAdapter(pushServiceAdapter);
	}

	/**
	 * Fetches entries off the main thread, and the task itself serves as the cancel listener of
	 * its own progress dialog.
	 */
	public class GetPushWorkTask extends
			AsyncTask<String, Integer, ResultDataVO> implements
			DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			GetPushWorkService service = new GetPushWorkService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(WorkListActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			// On failure nothing changes: the previous list, if any, stays on screen and no
			// message is shown.
			if (result.isSuccess()) {
				// Assumes the return data is an ArrayList of ServiceVO; the cast is unchecked.
				serviceVOs = (ArrayList<ServiceVO>) result.getReturnData();
				setValue();
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Only closes the dialog. The request keeps running, and onPostExecute still fills the
			// list when it returns.
			mProgressHUD.cancel();
		}
	}
}
