/*
 * Lists the user's orders in an XListView, loading one page at a time and fetching further pages
 * through onLoadMore. setArguments must run before the view is created: onCreateView immediately
 * requests page one using kbn, range and pageNumber, and setValue reads kbn. GetOrderTask appends
 * each page to datas, reports the total to the listener after the first page, and keeps load-more
 * enabled while fewer rows are held than the server total. A REFRESH_ORDER_LIST_ACTION broadcast
 * resets the paging state and starts again from page one. Tapping a row either opens its detail
 * screen or, when from is set, returns its questId to the calling activity.
 */
package com.mirito.android.park.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvenor.baselib.view.xlistview.XListView;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.personCenter.MyGiveOrderActivity;
import com.mirito.android.park.activity.personCenter.ServiceDetailActivity;
import com.mirito.android.park.adapter.MyOrderAdapter;
import com.mirito.android.park.entity.OrderVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetMyOrderService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;

/**
 * 我的订单
 * 
 */
public class MyOrderFragment extends BaseFragment implements XListView.IXListViewListener{
	private String kbn;//1为want 2为to
	private String range;//0 为我发布的，1为我接受的
	private XListView listview;
	private int totalSize,pageNumber=1;
	private MyOrderAdapter myOrderAdapter;
	private ArrayList<OrderVO> datas;
	private TextView load_txt;
	private String from;//非空时点击条目把所选questId返回给上一页面
	private MyGiveOrderActivity.LoadedListened mLoadedListened;
	public void setArguments(String kbn,String range,String from,MyGiveOrderActivity.LoadedListened listen) {
		this.kbn=kbn;
		this.range=range;
		this.from=from;
		mLoadedListened = listen;
	}
	
	/**
	 * Nulling datas makes the next result replace the list instead of appending to it, and makes
	 * it report the total again. Nulling the adapter makes setValue build and set a fresh one.
	 */
	private void resetData(){
		totalSize=0;
		pageNumber=1;
		datas=null;
		myOrderAdapter=null;
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			resetData();
			doSearch();
		}
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_order, null);
		initView(view);
		doSearch();
		getActivity().registerReceiver(this.refreshReceiver,new IntentFilter(Constant.REFRESH_ORDER_LIST_ACTION));
		return view;
	}
	
	@Override
	public void onDestroy() {
		if(this.refreshReceiver!=null) getActivity().unregisterReceiver(this.refreshReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化view
	 */
	private void initView(View v) {
		listview = (XListView) v.findViewById(R.id.listview);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(this);
		listview.setAutoLoadEnable(true);
		listview.setPullLoadEnable(false);
		load_txt = (TextView) v.findViewById(R.id.load_txt);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(TextUtils.isEmpty(from)){
				Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
				// Positions run one higher than the index into datas, so the row at position 1
				// reads datas.get(0).
				intent.putExtra("questId",datas.get(position-1).getServiceVO().get_id());
				getActivity().startActivity(intent);
				}else{
					Intent intent_select = new Intent();
					String questId = datas.get(position-1).getServiceVO().get_id();
					intent_select.putExtra("questId", questId);
					BaseUtil.log("questId", questId);
					// In selection mode the questId goes back as the activity result and the host
					// activity finishes, so no detail screen opens.
					getActivity().setResult(Activity.RESULT_OK, intent_select);
					getActivity().finish();
				}
			}
		});
	}
	private void doSearch(){
		// The arguments are passed in the order kbn, range, page number, with the page converted
		// to a string.
		new GetOrderTask().execute(kbn,range,pageNumber+"");
	}
	private void setValue() {
		if (getActivity() == null|| datas == null) {
			return;
		}
		if (myOrderAdapter == null) {
			// The adapter receives a flag that is true only when kbn is "2".
			myOrderAdapter = new MyOrderAdapter(getActivity(), datas,kbn.equals("2"));
			listview.setAdapter(myOrderAdapter);
		}else{
			myOrderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 是否还有下一页，有则页码加一
	 */
	private boolean HasFootView() {
		boolean hasFootView = false;
		// This has a side effect. With totalSize 25 and 10 rows loaded it returns true and moves
		// pageNumber from 1 to 2. At 20 rows it moves it to 3, and at 25 rows it returns false.
		if (datas != null && datas.size() < totalSize) {// 不是最后一页
			hasFootView = true;
			pageNumber++;
		}
		return hasFootView;
	}
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		doSearch();
	}
	
	public class GetOrderTask extends AsyncTask<String, Integer, ResultDataVO> {
		@Override
		protected ResultDataVO doInBackground(String... params) {
			GetMyOrderService orderService = new GetMyOrderService();
			return orderService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			// The loading text is hidden after any response, whether or not it succeeded.
			load_txt.setVisibility(View.GONE);
			if (result.isSuccess()) {
				totalSize = result.getTotal();
				if(datas == null){
					datas = (ArrayList<OrderVO>) result.getReturnData();
					// The listener gets the total only with the first page, not with later pages.
					mLoadedListened.setValue(totalSize+"");
				}else{
					datas.addAll((ArrayList<OrderVO>) result.getReturnData());
				}
			} else {
				// A failed first page leaves an empty list, so setValue still installs an adapter;
				// a failed later page keeps the rows shown. The message goes to notLogin.
				if (datas == null) {
					datas = new ArrayList<OrderVO>();
				}
				notLogin(result.getMessage());
			}
			listview.stopLoadMore();
			// Load-more stays enabled only while fewer rows are loaded than the server total. Only
			// a loaded page moves the page number on; a failed one is asked for again.
			if (result.isSuccess()) {
				listview.setPullLoadEnable(HasFootView());
			}
			setValue();
			super.onPostExecute(result);
		}
	}
}
