/*
 * Lists the comments for one user_id and kbn in an XListView, loading one page at a time through
 * GetAppraiseDetailTask. setArguments must be called before onCreateView, which starts the request
 * for page 1. Each successful response is appended to datas, the adapter is created once and then
 * notified, and load-more stays on only while fewer rows than the reported total are held.
 */
package com.mirito.android.park.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvenor.baselib.view.xlistview.XListView;
import com.mirito.android.park.R;
import com.mirito.android.park.adapter.CommentDetailAdapter;
import com.mirito.android.park.entity.CommentDetailVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetAppraiseDetailService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;

public class CommentFragment extends BaseFragment implements XListView.IXListViewListener {
	private ArrayList<CommentDetailVO> datas;
	/**
	 * Next page to ask for; advanced only by HasFootView after a successful page that still leaves
	 * rows to fetch.
	 */
	private int pageNumber = 1;
	private int totalSize;
	private CommentDetailAdapter commentDetailAdapter;
	private XListView listview;
	private String kbn;
	private String user_id;
	private TextView load_txt;

	public void setArguments(String user_id, String kbn) {
		this.kbn = kbn;
		this.user_id = user_id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_order, null);
		initView(view);
		return view;
	}

	private void initView(View v) {
		listview = (XListView) v.findViewById(R.id.listview);
		listview.setPullRefreshEnable(false);// 设置不用刷新
		listview.setXListViewListener(this);
		listview.setAutoLoadEnable(true);
		listview.setPullLoadEnable(false);// 开始设置不用加载更多
		load_txt = (TextView) v.findViewById(R.id.load_txt);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		doSearch();
	}

	private void doSearch() {
		// Parameters go to the service as strings in the order user_id, kbn, page number.
		new GetAppraiseDetailTask().execute(user_id, kbn, pageNumber + "");
	}

	public class GetAppraiseDetailTask extends
			AsyncTask<String, Integer, ResultDataVO> {
		@Override
		protected ResultDataVO doInBackground(String... params) {
			GetAppraiseDetailService service = new GetAppraiseDetailService();
			return service.getResult(params);
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			load_txt.setVisibility(View.GONE);
			if (result.isSuccess()) {
				if (datas == null) {
					// The first page's list becomes datas itself, and the adapter is built on this
					// same list, so later pages added with addAll appear after
					// notifyDataSetChanged.
					datas = (ArrayList<CommentDetailVO>) result.getReturnData();
				} else {
					datas.addAll((ArrayList<CommentDetailVO>) result
							.getReturnData());
				}
				totalSize = result.getTotal();
			} else {
				// A failed later page keeps the rows shown and the list the adapter holds.
				if (datas == null) {
					datas = new ArrayList<CommentDetailVO>();
				}
				BaseUtil.showToast(getActivity(),result.getMessage());
				// Also broadcasts the auto-login action when the message mentions logging in.
				notLogin(result.getMessage());
			}
			listview.stopLoadMore();
			// Load-more stays on while fewer rows than the total are held, for example 20 of 45.
			// Only a loaded page moves the page number on; a failed one is asked for again.
			if (result.isSuccess()) {
				listview.setPullLoadEnable(HasFootView());
			}
			setValue();
			super.onPostExecute(result);
		}
	}

	private void setValue() {
		if (commentDetailAdapter == null) {
			// Skipped when the fragment has no activity, leaving the list without an adapter.
			if (getActivity() != null) {
				commentDetailAdapter = new CommentDetailAdapter(getActivity(),
						datas);
				listview.setAdapter(commentDetailAdapter);
			}
		} else {
			commentDetailAdapter.notifyDataSetChanged();
		}
	}

	private boolean HasFootView() {
		boolean hasFootView = false;
		if (datas != null && datas.size() < totalSize) {
			hasFootView = true;
			// A true result also moves pageNumber on, so this must run exactly once per successful
			// page.
			pageNumber++;
		}
		return hasFootView;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Asks for pageNumber, which the last successful page has already advanced.
		doSearch();
	}
}
