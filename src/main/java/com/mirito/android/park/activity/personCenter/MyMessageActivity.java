/*
 * Shows two paged message lists, private messages on tab 1 and system messages on tab 2, each in
 * its own XListView with its own list, page number, total and adapter. GetMymsgTask fetches a page
 * for the tab that was current when it was created. On success it appends the page to that tab's
 * list, stores the server total, and lets HasFootView both switch load-more on or off and advance
 * the page number; setValue then binds or refreshes the adapter. Tapping a row sets its read flag
 * and sends it to the server through SetMsgReadTask; private messages also open a detail screen
 * chosen by message type. CURRENT_TAB is shared state read by doSearch, HasFootView and setValue,
 * which is why the task sets it while storing a page.
 */
package com.mirito.android.park.activity.personCenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.xlistview.XListView;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.adapter.MyMessageAdapter;
import com.mirito.android.park.entity.MyMessageVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetMyMsgService;
import com.mirito.android.park.service.SetMsgReadService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	private ImageView ib_back;
	private XListView list_view,list_view2;
	private TextView tab1_txt,tab2_txt;
	
	/**
	 * Tab ids held in CURRENT_TAB; doSearch, HasFootView, setValue and GetMymsgTask all switch on
	 * them.
	 */
	public static final int TAB1 = 1,TAB2 = 2;
	private List<MyMessageVO> private_messages;//私信
	private List<MyMessageVO> system_messages;//系统消息
	/**
	 * The tab the user is viewing; GetMymsgTask overwrites it briefly while storing a page and
	 * then restores it.
	 */
	private int CURRENT_TAB = TAB1;
	private MyMessageAdapter messageAdapter,messageSysAdapter;
	
	/**
	 * Next page to request for each tab, starting at 1; only HasFootView advances them, after a
	 * page has arrived.
	 */
	private int pageNumber = 1,pageNumber_system = 1;
	/**
	 * Server totals for each tab, compared with the list sizes to decide whether more pages
	 * remain.
	 */
	private int totalSize,totalSize_system;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		
		initView();
		
		// The first load is for TAB1, the default tab, at page 1.
		doSearch();
	}
	
	private void doSearch()
	{
		// The task's first param is the message kind, "1" private or "2" system, and the second is
		// the page number as text.
		if(CURRENT_TAB == TAB1)
			new GetMymsgTask().execute("1",pageNumber+"");
		else
			new GetMymsgTask().execute("2",pageNumber_system+"");
	}
	
	private void initView()
	{
		list_view = (XListView)findViewById(R.id.listview);
		list_view2 = (XListView)findViewById(R.id.listview2);
		
		// Pull-to-refresh stays off, matching the empty onRefresh, and load-more stays off until a
		// loaded page shows the total is not yet reached. Both lists share this activity as their
		// listener.
		list_view.setPullRefreshEnable(false);
		list_view.setXListViewListener(this);
		list_view.setAutoLoadEnable(true);
		list_view.setPullLoadEnable(false);
		
		list_view2.setPullRefreshEnable(false);
		list_view2.setXListViewListener(this);
		list_view2.setAutoLoadEnable(true);
		list_view2.setPullLoadEnable(false);
		
		ib_back = (ImageView)findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		
		tab1_txt = (TextView)findViewById(R.id.tab1_txt);
		tab2_txt = (TextView)findViewById(R.id.tab2_txt);
		tab1_txt.setOnClickListener(this);
		tab2_txt.setOnClickListener(this);
		
		list_view2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Item positions are one higher than list indexes, so position-1 selects the message.
				MyMessageVO msg = system_messages.get(position-1);
				// The local flag is set first; SetMsgReadTask only redraws the lists after the
				// server confirms.
				msg.setRead(1);
				new SetMsgReadTask().execute(msg.getId());
			}
		});
		
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MyMessageVO msg = private_messages.get(arg2-1);
				msg.setRead(1);
				new SetMsgReadTask().execute(msg.getId());
				String senderid = msg.getSender();
				// Types 1, 3, 4, 5, 6, 7 and 9 open the request's detail by questId; types 0, 2
				// and 10 open the sender's profile; any other type only marks the message read.
				switch(msg.getMsgType())
				{
					case 1://通过悬赏
					case 3://选中抢单
					case 5://通过抢单
					case 4://拒绝接单-抢单
					case 6://拒绝抢单
					case 7://拒绝悬赏
					case 9://收到评论
					{
						Intent intent = new Intent(MyMessageActivity.this,ServiceDetailActivity.class);
						intent.putExtra("questId", msg.getRequestid());
						startActivity(intent);
						break;
					}
					case 2://申请接单
					case 0://申请抢单
					case 10://申请悬赏
					{
						// The profile opens only when the message has a sender id; otherwise the
						// tap just marks it read.
						if(!TextUtils.isEmpty(senderid))
						{
							Intent intent = new Intent(MyMessageActivity.this,PersonDetailActivity.class);
							intent.putExtra("userId", senderid);
							intent.putExtra("questId", msg.getRequestid());
							intent.putExtra("from", msg.getContent());
							startActivity(intent);
						}
						
						break;	
					}
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.ib_back:
			{
				finish();
				break;
			}
			case R.id.tab1_txt:
			{
				tab1_txt.setBackgroundResource(R.drawable.tab_left_btn_pressed);
				tab2_txt.setBackgroundResource(R.drawable.tab_right_btn);
				// CURRENT_TAB is set before doTab1 so that setValue binds the private list to
				// list_view.
				CURRENT_TAB = TAB1;
				list_view.setVisibility(View.VISIBLE);
				list_view2.setVisibility(View.GONE);
				
				doTab1();
				break;
			}
			case R.id.tab2_txt:
			{
				tab1_txt.setBackgroundResource(R.drawable.tab_left_btn);
				tab2_txt.setBackgroundResource(R.drawable.tab_right_btn_pressed);
				CURRENT_TAB = TAB2;
				list_view.setVisibility(View.GONE);
				list_view2.setVisibility(View.VISIBLE);
				
				doTab2();
				break;
			}
		}
		
	}
	
	/**
	 * The private list can still be null if its first load failed; setValue then does nothing.
	 */
	private void doTab1()
	{
		setValue(private_messages);
	}
	
	private void doTab2()
	{
		// The first visit to the system tab fetches it; later visits rebind the list already held.
		if(system_messages == null)
			new GetMymsgTask().execute("2");
		else
			setValue(system_messages);
	}
	
	/**
	 * Besides answering, it advances the tab's page number when more remain, so the next doSearch
	 * asks for the following page. Example: total 25, first page of 10 gives 10 < 25, so it
	 * returns true and the page becomes 2; once all 25 are held it returns false and load-more
	 * turns off. Each call advances the page, so one call per loaded page keeps the count in step.
	 */
	private boolean HasFootView()
	{
		boolean hasFootView = false;
		
		switch(CURRENT_TAB)
		{
			case TAB1:
			{
				if(private_messages!=null && private_messages.size()<totalSize)
				{
				   hasFootView = true;
				   pageNumber++;
				}
				break;
			}
			case TAB2:
			{
				if(system_messages!=null && system_messages.size()<totalSize_system)
				{
				   hasFootView = true;
				   pageNumber_system++;
				}
				break;
			}
		}
		
		return hasFootView;
	}
	
	private void setValue(List<MyMessageVO> datas)
	{
		// A null list means that tab has no page yet, so nothing is bound.
		if(datas != null)
		{
			switch(CURRENT_TAB)
			{
				case TAB1:
				{
					// The first page creates the adapter with the list object; GetMymsgTask
					// appends later pages to that same list, so after that only
					// notifyDataSetChanged is called.
					if(messageAdapter == null){
						messageAdapter = new MyMessageAdapter(MyMessageActivity.this, datas);
						list_view.setAdapter(messageAdapter);
					}else{
						messageAdapter.notifyDataSetChanged();
					}
					
					break;
				}
				case TAB2:
				{
					if(messageSysAdapter == null)
					{
						messageSysAdapter = new MyMessageAdapter(MyMessageActivity.this, datas);
						list_view2.setAdapter(messageSysAdapter);
					}
					else
						messageSysAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	

	@Override
	public void onRefresh() {
	}

	/**
	 * Both lists call this; doSearch picks the tab from CURRENT_TAB and uses the page number
	 * HasFootView already advanced.
	 */
	@Override
	public void onLoadMore() {
		doSearch();
	}
	
	public class GetMymsgTask extends AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		private ProgressHUD mProgressHUD;
		GetMyMsgService service;
		// the tab this page is asked for; the user may switch tabs before it arrives
		private final int tab = CURRENT_TAB;
		@Override
		protected ResultDataVO doInBackground(String... params) {
			
			service = new GetMyMsgService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			//开启ProgressHUD显示
			mProgressHUD = ProgressHUD.show(MyMessageActivity.this,"加载中", false, true, this);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(ResultDataVO result) {
			//取消ProgressHUD显示
			mProgressHUD.cancel();
			// On failure neither list nor page number changes; the server message is shown and
			// passed to notLogin.
			if (result.isSuccess()) {
				// The page goes to the tab it was asked for. The helpers below read CURRENT_TAB, so it
				// holds that tab while the page is stored.
				int shownTab = CURRENT_TAB;
				CURRENT_TAB = tab;
				switch(CURRENT_TAB)
				{
					case TAB1:
					{
						if(private_messages == null)
						{
							// The first page's list becomes the tab's list; later pages are
							// appended to it.
							private_messages = (ArrayList<MyMessageVO>)result.getReturnData();
						}
						else
						{
							ArrayList<MyMessageVO> tempList = (ArrayList<MyMessageVO>)result.getReturnData();
							private_messages.addAll(tempList);
						}
						
						// The total must be stored before HasFootView runs, since it compares the
						// list size with it.
						totalSize = result.getTotal();
						list_view.stopLoadMore();
						list_view.setPullLoadEnable(HasFootView());
						setValue(private_messages);
						break;
					}
					case TAB2:
					{
						if(system_messages == null)
						{
							system_messages = (ArrayList<MyMessageVO>)result.getReturnData();
						}
						else
						{
							ArrayList<MyMessageVO> tempList = (ArrayList<MyMessageVO>)result.getReturnData();
							system_messages.addAll(tempList);
						}
						
						totalSize_system = result.getTotal();
						list_view2.stopLoadMore();
						list_view2.setPullLoadEnable(HasFootView());
						setValue(system_messages);
						break;
					}
				}
				// Restores the viewed tab so clicks and load-more after this act on it.
				CURRENT_TAB = shownTab;
				
			} else {
				BaseUtil.showToast(MyMessageActivity.this, result.getMessage());
				notLogin(result.getMessage());
			}
			super.onPostExecute(result);
		}
		/**
		 * Only hides the dialog; the task is not cancelled, so onPostExecute still runs.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			//取消ProgressHUD显示
			mProgressHUD.cancel();
		}
	}
	
	/**
	 * Marks one message read on the server; the message id is the only param. On success it
	 * redraws both lists, so the tapped row shows as read in either tab.
	 */
	public class SetMsgReadTask extends AsyncTask<String, Integer, ResultDataVO> {
		@Override
		protected ResultDataVO doInBackground(String... params) {
			
			return new SetMsgReadService().getResult(params);
		}

		/**
		 * On failure nothing is redrawn, and the read flag set in the click handler stays as it
		 * is.
		 */
		@Override
		protected void onPostExecute(ResultDataVO result) {
			if (result.isSuccess()) 
			{
				if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
				if (messageSysAdapter != null) messageSysAdapter.notifyDataSetChanged();
			} 
			
			super.onPostExecute(result);
		}
	}

	
}
