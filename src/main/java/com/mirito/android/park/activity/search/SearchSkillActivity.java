/*
 * Searches the skill hall by keyword and shows the matching entries in a paged list that loads
 * more as the user scrolls. A search is started by pressing Enter or tapping the search text.
 * newSearch resets the paging state, and doSearch starts a GetSkillHallTask. When the task
 * finishes, its onPostExecute appends the results, works out whether more pages exist and advances
 * pageNumber. onLoadMore then fetches the next page with the already advanced number. The fields
 * skillHallVOs, skillHallAdapter, pageNumber and totalSize are shared between the activity and the
 * task, and a null list marks a fresh search.
 */
package com.mirito.android.park.activity.search;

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
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.xlistview.XListView;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.adapter.SkillHallAdapter;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SkillHallVO;
import com.mirito.android.park.service.GetSkillHallService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;

/**
 * 搜索技能（卖方大厅）
 */
public class SearchSkillActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView dataList;
	private EditText query_edit;
	private ImageButton search_clear;
	private TextView search_bar_txt;
	private TextView load_txt;
	/**
	 * Rows gathered so far for the current keyword; null means no page has arrived yet since the
	 * last newSearch.
	 */
	private ArrayList<SkillHallVO> skillHallVOs;
	private SkillHallAdapter skillHallAdapter;
	/**
	 * Page to request on the next doSearch; it starts at 1 and only moves forward after a page
	 * arrives while rows are still missing.
	 */
	private int pageNumber = 1;
	/**
	 * Server-reported total for the current keyword, taken from the first page only; it is
	 * compared against skillHallVOs.size() to decide whether more pages exist.
	 */
	private int totalSize;
	/**
	 * The trimmed keyword kept from the last newSearch, so load-more pages reuse it even if the
	 * text box has been edited since.
	 */
	private String searchContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_txt)).setText("搜索技能");
		findViewById(R.id.back_img).setOnClickListener(this);
		load_txt = (TextView) findViewById(R.id.load_txt);
		dataList = (XListView) findViewById(R.id.list);
		// Only load-more paging is used; it stays off until the first result shows more rows
		// exist.
		dataList.setPullRefreshEnable(false);
		dataList.setXListViewListener(this);
		dataList.setAutoLoadEnable(true);
		dataList.setPullLoadEnable(false);
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's item positions are one higher than the data indexes, so position 1
				// maps to skillHallVOs.get(0); position 0 and anything past the data are ignored.
				if (skillHallVOs == null || position < 1 || position > skillHallVOs.size())
					return;
				Intent intent = new Intent(SearchSkillActivity.this, PersonDetailActivity.class);
				intent.putExtra("userId", skillHallVOs.get(position - 1).getUserVO().getId());
				startActivity(intent);
			}
		});
		query_edit = (EditText) findViewById(R.id.query_edit);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		search_clear.setOnClickListener(this);
		search_bar_txt = (TextView) findViewById(R.id.search_bar_txt);
		search_bar_txt.setOnClickListener(this);
		query_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button and the search text appear only while the box holds text, so an
				// empty box offers neither.
				search_clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
				search_bar_txt.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		query_edit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN keeps one Enter press from starting two searches, one
				// for the down event and one for the up event. Other keys return false and keep
				// their normal behaviour.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					newSearch();
					return true;
				}
				return false;
			}
		});
	}

	/** 按输入的关键字从第一页开始搜索 */
	private void newSearch() {
		searchContent = query_edit.getText().toString().trim();
		if (searchContent.length() == 0) {
			BaseUtil.showToast(this, "请输入搜索内容");
			return;
		}
		// Clearing the list and adapter makes the next onPostExecute treat the response as a first
		// page. It then shows the progress dialog, reads a new totalSize and builds a new adapter
		// instead of appending to old rows.
		pageNumber = 1;
		totalSize = 0;
		skillHallVOs = null;
		skillHallAdapter = null;
		doSearch();
	}

	private void doSearch() {
		// The service receives the page number as the first parameter and the keyword as the
		// sixth, with the four positions between left empty.
		new GetSkillHallTask().execute(pageNumber + "", "", "", "", "", searchContent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.search_clear:
			query_edit.getText().clear();
			break;
		case R.id.search_bar_txt:
			newSearch();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Reuses pageNumber, which onPostExecute has already advanced past the last loaded page.
		doSearch();
	}

	public class GetSkillHallTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			return new GetSkillHallService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// The blocking progress dialog appears only for the first page; load-more pages rely
			// on the list's own footer instead.
			if (skillHallVOs == null)
				mProgressHUD = ProgressHUD.show(SearchSkillActivity.this, "加载中", false, true, this);
			super.onPreExecute();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ResultDataVO result) {
			if (mProgressHUD != null)
				mProgressHUD.cancel();
			if (result.isSuccess()) {
				if (skillHallVOs == null) {
					// A first page replaces the list outright and fixes totalSize. Later pages are
					// appended to the same list object the adapter already holds.
					skillHallVOs = (ArrayList<SkillHallVO>) result.getReturnData();
					totalSize = result.getTotal();
				} else {
					skillHallVOs.addAll((ArrayList<SkillHallVO>) result.getReturnData());
				}
			} else {
				// On failure an empty list is created if none exists, so the size checks below
				// still work and the empty-state text shows. notLogin receives the server message
				// as well.
				if (skillHallVOs == null)
					skillHallVOs = new ArrayList<SkillHallVO>();
				BaseUtil.showToast(SearchSkillActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			dataList.stopLoadMore();
			// For example, with totalSize 25 and 10 rows loaded, more is true and pageNumber goes
			// from 1 to 2. Once 25 rows are loaded, more is false and load-more is switched off.
			boolean more = skillHallVOs.size() < totalSize;
			if (more)
				pageNumber++;
			dataList.setPullLoadEnable(more);
			load_txt.setVisibility(skillHallVOs.size() == 0 ? View.VISIBLE : View.GONE);
			// The adapter is created once per search around skillHallVOs; after that only
			// notifyDataSetChanged is needed, because appends change that same list.
			if (skillHallAdapter == null) {
				skillHallAdapter = new SkillHallAdapter(SearchSkillActivity.this, skillHallVOs);
				dataList.setAdapter(skillHallAdapter);
			} else {
				skillHallAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}
}
