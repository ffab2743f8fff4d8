/*
 * Shows a paged, filterable list of service requests, loaded by a background GetPushWorkTask and
 * shown through PushServiceAdapter, with swipe-to-refresh and auto load-more. Type, region and
 * sort menus, a city picker result and a category broadcast set the filter fields, then call
 * resetData followed by doSearch so the list restarts at page 1. Each doSearch replaces
 * searchTask, and only that task's result is applied. A successful result sets or appends rows,
 * and HasFootView advances pageNumber so the next onLoadMore fetches the following page.
 */
package com.mirito.android.park.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.dalvenor.baselib.view.xlistview.XListView;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.category.CategoryActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.give.WorkListActivity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.personCenter.AddSkillActivity;
import com.mirito.android.park.activity.personCenter.ServiceDetailActivity;
import com.mirito.android.park.activity.personCenter.WebviewActivity;
import com.mirito.android.park.activity.want.CommonPublishActivity;
import com.mirito.android.park.adapter.PushServiceAdapter;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.ServiceVO;
import com.mirito.android.park.service.GetPushWorkService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.DensityUtil;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;

public class WorkListFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, XListView.IXListViewListener{
	private TextView load_txt;
	private ImageView search_img;
	private XListView dataList;
	private ArrayList<ServiceVO> serviceVOs;
	/**
	 * Page that the next doSearch asks for; only resetData and HasFootView change it.
	 */
	private int pageNumber = 1;//页码
	/**
	 * Row total reported with the first page of a search, compared with the loaded count to decide
	 * whether more pages remain.
	 */
	private int totalSize;//总共多少条
	private SwipeRefreshLayout swipe_refresh_layout;
	private PushServiceAdapter pushServiceAdapter;
	
	/**
	 * An empty string in these filter fields is what the menus set for their first, unfiltered
	 * choice.
	 */
	private String sort = "";
	private String verticalType = "";
	private String verticalId = "";
	private String city = "";
	
	private LinearLayout type_layout;
	private LinearLayout region_layout;
	private LinearLayout sort_layout;
	
	private TextView type_txt;
	private TextView region_txt;
	private TextView sort_txt;
	private PopupWindow popMenu;
	private View top_line;
	private ProgressHUD mProgressHUD;
	private ImageView add_new_img;
	private LinearLayout skill_layout;
	private TextView left_txt;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	public void setArguments(String type, int goin_type) {
	}
	
	public void refreshList() {
		if(pushServiceAdapter!=null)
			pushServiceAdapter.notifyDataSetChanged();
	}
	
	public static final String SELECT_VERTICAL_ACTION = "com.mirito.android.select_vertical_from_work";
	private CategoryItemVO categoryItemVO;
	/**
	 * Set by verticalReceiver so the reload happens in onResume rather than while another screen
	 * is in front.
	 */
	private boolean isSelectedVertical;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_work_list, null);
		initView(view); 
		
		// Posting defers this until the view is attached, so the refresh spinner can show; the
		// first load then starts from page 1 through onRefresh.
		swipe_refresh_layout.post(new Runnable() {
			@Override
			public void run() {
				swipe_refresh_layout.setRefreshing(true);
				onRefresh();
			}
		});
		// Registered against the host activity here and unregistered in onDestroy, so the two
		// calls must stay paired.
		getActivity().registerReceiver(verticalReceiver, new IntentFilter(SELECT_VERTICAL_ACTION));
		return view;
	}
	
	private BroadcastReceiver verticalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a CategoryItemVO under "skill"; its id becomes verticalId, while
			// verticalType keeps whatever the type menu last set.
			categoryItemVO=(CategoryItemVO) intent.getExtras().get("skill");
			verticalId = categoryItemVO.getId();
			type_txt.setText(categoryItemVO.getName());
			isSelectedVertical = true;
		}
	};
	
	@Override
	public void onDestroy() {
		if(verticalReceiver!=null)
			getActivity().unregisterReceiver(verticalReceiver);
		super.onDestroy();
	};
	
	private void initView(View view) {
		view.findViewById(R.id.ib_back).setVisibility(View.GONE);
		search_img=(ImageView) view.findViewById(R.id.search_img);
		search_img.setOnClickListener(this);
		search_img.setVisibility(View.VISIBLE);
        search_img.setImageResource(R.drawable.search_icon_white);
		
		left_txt = (TextView) view.findViewById(R.id.left_txt);
		// The lottery entry shows only when the online config value "left_activity" is exactly
		// "1".
		if(OnlineConfigAgent.getInstance().getConfigParams(getActivity(),"left_activity").equals("1")){
			left_txt.setVisibility(View.VISIBLE);
			left_txt.setOnClickListener(this);
			left_txt.setText("抽大奖");
			left_txt.setTextColor(getResources().getColor(R.color.bottom_layout_light));
		}
//		上下拉加载
		dataList = (XListView) view.findViewById(R.id.list); 
		// Pull-down refresh is left to the SwipeRefreshLayout, and the load-more footer stays off
		// until a result shows more rows remain.
		dataList.setPullRefreshEnable(false);
		dataList.setXListViewListener(this);
		dataList.setAutoLoadEnable(true);
		dataList.setPullLoadEnable(false); 
		swipe_refresh_layout=(SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setOnRefreshListener(this);
		swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_purple);
		load_txt=(TextView) view.findViewById(R.id.load_txt);
		
		add_new_img = (ImageView) view.findViewById(R.id.add_new_img);
		add_new_img.setOnClickListener(this);
		skill_layout = (LinearLayout) view.findViewById(R.id.skill_layout);
		skill_layout.setOnClickListener(this);
		// The add-skill banner shows only for a logged-in user whose specialty list is empty.
		if(BaseApplication.getInstance().currentUser!=null 
				&& BaseApplication.getInstance().currentUser.getSpacialtys().size()==0){
			skill_layout.setVisibility(View.VISIBLE);
		}
		
		TextView title_txt=(TextView)view.findViewById(R.id.title_txt);
		if(title_txt!=null)title_txt.setText("买方大厅");
		
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no rows the tap just retries the search; otherwise position-1 maps the list
				// position to the data index, so position 1 opens serviceVOs index 0.
				if(serviceVOs==null||serviceVOs.size()==0) 
					doSearch();
				else{
					Intent intent=new Intent(getActivity(),ServiceDetailActivity.class);
					intent.putExtra("questId", serviceVOs.get(position-1).get_id());
					intent.putExtra("isShowStatus", false);
					startActivity(intent);
				}
			}
		});
		
		type_layout = (LinearLayout) view.findViewById(R.id.type_layout);
		region_layout = (LinearLayout) view.findViewById(R.id.region_layout);
		sort_layout = (LinearLayout) view.findViewById(R.id.sort_layout);
		top_line = view.findViewById(R.id.top_line);
		
		type_layout.setOnClickListener(this);
		region_layout.setOnClickListener(this);
		sort_layout.setOnClickListener(this);
		
		type_txt = (TextView) view.findViewById(R.id.type_txt);
		region_txt = (TextView) view.findViewById(R.id.region_txt);
		sort_txt = (TextView) view.findViewById(R.id.sort_txt);
	}
	
	/**
	 * 是否判断有下一页
	 */
	private boolean HasFootView(){
		// Has a side effect: when more rows remain it also moves pageNumber on. Example: totalSize
		// 25 and 10 rows loaded gives true and page 2; after 25 rows it gives false and the page
		// stays.
		boolean needFoot=false;
		if(serviceVOs!=null&&serviceVOs.size() < totalSize){// 已加载条数小于总条数,需要显示底部 
			needFoot=true;
			pageNumber++;
		}
		return needFoot;
	}
	
	private void refresh(){
	}
	
	// the newest request: the result of one that a later search replaced is dropped
	private GetPushWorkTask searchTask;

	private void doSearch() {
		// pageNumber is read here, so whatever HasFootView or resetData last set decides the page
		// fetched.
		searchTask = new GetPushWorkTask();
		searchTask.execute(pageNumber+"", verticalType, sort,
				city, verticalId);
	}
	
	private void setValue() {
		if(pushServiceAdapter==null){
			pushServiceAdapter=new PushServiceAdapter(getActivity(), serviceVOs);
			dataList.setAdapter(pushServiceAdapter);
		}else{
			pushServiceAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The adapter is dropped as well, so setValue builds a new one over the list the next
	 * first-page result creates.
	 */
	private void resetData(){
		totalSize=0;
		pageNumber=1;
		serviceVOs=null;
		pushServiceAdapter=null;//置空此项，重新加载数据
	}
	
	private void showTypePop(final int layoutid){
		ListView listView=new ListView(getActivity());
		int arrId = 0;
		// The same popup serves all three menus; layoutid picks the string array and, below, how a
		// chosen row changes the filters.
		if( layoutid == R.id.type_layout )
			arrId = R.array.search_category;
		else if( layoutid== R.id.sort_layout )
			arrId = R.array.merchant_sort;
		else if( layoutid == R.id.region_layout )
			arrId = R.array.merchant_region;
		final String[] menu = getResources().getStringArray(arrId);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_drap_item, menu));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popMenu.dismiss();
				if( layoutid == R.id.type_layout ){
					// Row positions map to fixed type codes; a position past 6 leaves verticalType
					// unchanged.
					switch (position) {
					case 0:
						verticalType = "";
						break;
					case 1:
						verticalType = "sprt";
						break;
					case 2:
						verticalType = "education";
						break;
					case 3:
						verticalType = "home";
						break;
					case 4:
						verticalType = "job";
						break;
					case 5:
						verticalType = "house";
						break;
					case 6:
						verticalType = "phd";
						break;
					default:
						break;
					}
					// Clearing verticalId means a category chosen earlier through verticalReceiver
					// no longer filters the list.
					verticalId = "";
					type_txt.setText(menu[position]);
					
					resetData();
					doSearch();
					
				}else if( layoutid == R.id.sort_layout ){
					// Only rows 0 and 1 reload the list; any other row changes just the label.
					if(position==1){
						sort = "sortquata";
						resetData();
						doSearch();
					}else if(position==0){
						sort = "";
						resetData();
						doSearch();
					}
					sort_txt.setText(menu[position]);
				}else if( layoutid == R.id.region_layout ){
					// Row 0 clears the city filter; any other row sends its own menu text as the
					// city.
					if(position==0)
						city = "";
					else
						city = menu[position];
					region_txt.setText(menu[position]);
					
					resetData();
					doSearch();
				}
			}
		});
		LinearLayout layout=new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(DensityUtil.dp2px(getActivity(), 12), 0, DensityUtil.dp2px(getActivity(), 12), 0);
		layout.addView(listView,param);
		// The region menu gains a row that opens the city picker; its answer arrives in
		// onActivityResult under REQUEST_CITY.
		if( layoutid == R.id.region_layout ){
			View locationView = getActivity().getLayoutInflater().inflate(R.layout.view_item_location, null);
			locationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popMenu.dismiss();
					Intent intent=new Intent(getActivity(), ActivitySelectCity.class);
					startActivityForResult(intent, Constant.REQUEST_CITY);
				}
			});
			LinearLayout.LayoutParams textviewParam=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dp2px(getActivity(), 46));
			textviewParam.setMargins(DensityUtil.dp2px(getActivity(), 12), 0, DensityUtil.dp2px(getActivity(), 12), 0);
			layout.addView(locationView, textviewParam);
		}else if( layoutid == R.id.type_layout ){
			// The type menu gains a row that opens CategoryActivity with "from" set to "worklist";
			// it is started without a request code, so no onActivityResult follows it.
			View locationView = getActivity().getLayoutInflater().inflate(R.layout.view_item_vertical, null);
			locationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popMenu.dismiss();
					Intent intentc = new Intent(getActivity(), CategoryActivity.class);
					intentc.putExtra("from", "worklist");
					getActivity().startActivity(intentc);
				}
			});
			LinearLayout.LayoutParams textviewParam=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, DensityUtil.dp2px(getActivity(), 46));
			textviewParam.setMargins(DensityUtil.dp2px(getActivity(), 12), 0, DensityUtil.dp2px(getActivity(), 12), 0);
			layout.addView(locationView, textviewParam);
		}
		// Focusable, with outside touch and a background drawable, so a tap outside the menu
		// closes it; it drops down below top_line.
		popMenu = new PopupWindow(layout, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_drable));
		popMenu.showAsDropDown(top_line);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK){
			if (requestCode == Constant.REQUEST_CITY) {
				// The chosen city name comes back under "lngCityName" and replaces whatever the
				// region menu had set.
				city = data.getStringExtra("lngCityName");
				region_txt.setText(city);
				resetData();
				doSearch();
			} else if (requestCode == Constant.REQUEST_LOGIN_CODE) {
				// After logging in from the skill banner, a user who still has no specialties is
				// sent straight to AddSkillActivity.
				if(BaseApplication.getInstance().currentUser!=null 
						&& BaseApplication.getInstance().currentUser.getSpacialtys().size()==0){
					startActivity(new Intent(getActivity(), AddSkillActivity.class));
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		// Both reload triggers can fire in one resume; each starts a search, and only the later
		// task's result is applied.
		if(isSelectedVertical){
			isSelectedVertical = false;
			resetData();
			doSearch();
		}
		if(BaseApplication.getInstance().needFreshWorklist){
			resetData();
			doSearch();
			// The application-wide flag is cleared after the reload starts, so it triggers one
			// refresh only.
			BaseApplication.getInstance().needFreshWorklist = false;
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type_layout: showTypePop(R.id.type_layout); break;
		case R.id.search_img: getActivity().startActivity(new Intent(getActivity(), WorkListActivity.class)); break;
	    case R.id.region_layout: showTypePop(R.id.region_layout); break;
		case R.id.sort_layout: showTypePop(R.id.sort_layout); break;
		case R.id.skill_layout:
			if(BaseApplication.getInstance().currentUser!=null){
				startActivity(new Intent(getActivity(), AddSkillActivity.class));
			} else{
				Intent intent=new Intent(getActivity(),LoginActivity.class);
		    	startActivityForResult(intent, Constant.REQUEST_LOGIN_CODE);
			}
			break;
		case R.id.add_new_img:
			Intent intents=new Intent(getActivity(),CommonPublishActivity.class);
			getActivity().startActivity(intents);
			break;
		case R.id.left_txt:
			if(BaseApplication.getInstance().currentUser != null){
				Intent activity_intent = new Intent(getActivity(), WebviewActivity.class);
				// The page address is Constant.Activity_url followed by the application's sign
				// value.
				activity_intent.putExtra("url", Constant.Activity_url+BaseApplication.getInstance().sign);
				activity_intent.putExtra("title", "抽奖");
				startActivity(activity_intent);
			}else{
				// Unlike the skill banner, this login is not started for a result, so nothing
				// opens by itself afterwards.
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	public void clickFresh(){
		
	}
	
	@Override
	public void onRefresh() {
		// A manual refresh restarts from page 1, while onLoadMore keeps the list and uses the page
		// HasFootView moved to.
		resetData();
		doSearch();
	}
	
	@Override
	public void onLoadMore() {
		doSearch();
	}
	
	public class GetPushWorkTask extends AsyncTask<String, Integer, ResultDataVO> {  
		@Override
		protected ResultDataVO doInBackground(String... params) {
			// Runs off the UI thread; the five strings are passed on in the order doSearch gives
			// them.
			GetPushWorkService service = new GetPushWorkService(); 
			//params: pageNo, vertical, sort, city, specialty
			return service.getResult(params);  
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override  
		protected void onPostExecute(ResultDataVO result) {
			// A task replaced by a later doSearch returns before touching any view or data.
			if (this != searchTask) {
				return;
			}
			load_txt.setVisibility(View.GONE);
			swipe_refresh_layout.setRefreshing(false);
			
			if (result.isSuccess() ) {  
				// A null list marks the first page of a search: it supplies the rows and
				// totalSize, and later pages only append.
				if(serviceVOs==null){
					serviceVOs=(ArrayList<ServiceVO>) result.getReturnData();
					totalSize=result.getTotal();
				}else{
					serviceVOs.addAll((ArrayList<ServiceVO>) result.getReturnData());
				}
			}else{// 请求失败
				// a failed later page keeps the rows shown and the list the adapter holds
				if(serviceVOs==null){
					serviceVOs=new ArrayList<ServiceVO>();
				}
				// The toast is skipped once the fragment no longer has an activity.
				if(getActivity()!=null) BaseUtil.showToast(getActivity(), result.getMessage());
			}
			dataList.stopLoadMore();
			// only a loaded page moves the page number on; a failed one is asked for again
			if (result.isSuccess()) {
				dataList.setPullLoadEnable(HasFootView());
			}
			// Runs on success and failure alike, so the adapter always exists after a first
			// result, even an empty one.
			setValue();				
			super.onPostExecute(result);
		}
	}
}
