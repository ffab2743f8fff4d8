/*
 * Shows a paged list of entries fetched through GetSkillHallService, filtered by type,
 * subcategory, region and sort order. A swipe refresh, a filter change or a pending flag checked
 * in onResume calls resetData and then doSearch. doSearch starts a GetSkillHallTask, and its
 * onPostExecute stores or appends the rows, advances pageNumber through HasFootView and binds the
 * adapter through setValue. The filters are chosen from popup menus, from a city picker result or
 * from a broadcast sent by the category screen. All of these paths share skillHallVOs, pageNumber,
 * totalSize and searchTask, and they all run on the UI thread.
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
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.personCenter.AddSkillActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.activity.search.SearchSkillActivity;
import com.mirito.android.park.adapter.SkillHallAdapter;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SkillHallVO;
import com.mirito.android.park.service.GetSkillHallService;
import com.mirito.android.park.utils.BaseUtil;
import com.mirito.android.park.utils.DensityUtil;

import java.util.ArrayList;

/**
 * The fragment is itself the listener for view clicks, SwipeRefreshLayout refreshes and XListView
 * load-more events.
 */
public class SkillListFragment extends BaseFragment implements
		View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,XListView.IXListViewListener{

	private XListView dataList;
	private SkillHallAdapter skillHallAdapter;
	private ImageView search_img;
	private ImageView add_new_img;
	private LinearLayout type_layout,region_layout,sort_layout;
	private TextView type_txt,region_txt,sort_txt;
	private View top_line;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public void setArguments(String type, int goin_type) {

	}

	/**
	 * Only redraws the rows already held; it fetches nothing and does nothing before the first
	 * result has created the adapter.
	 */
	public void refreshList(){
		if(skillHallAdapter!=null){
			skillHallAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_skill_list, null);
		initView(view);
		// Posted so it runs after the view is attached; it shows the spinner and loads page one
		// through onRefresh.
		swipe_refresh_layout.post(new Runnable() {
			
			@Override
			public void run() {
				swipe_refresh_layout.setRefreshing(true);
				onRefresh();
				
			}
		});
		// Registered on the host activity, so it is unregistered from the activity again in
		// onDestroy.
		getActivity().registerReceiver(verticalReceiver, new IntentFilter(SELECT_VERTICAL_ACTION));
		return view;
	}

	@Override
	public void onDestroy() {
		if(verticalReceiver!=null)
			getActivity().unregisterReceiver(verticalReceiver);
		super.onDestroy();
	}


	private SwipeRefreshLayout swipe_refresh_layout;
	private TextView load_txt;
	private LinearLayout skill_layout;
	/**
	 * A broadcast with this action must carry a CategoryItemVO extra under "skill";
	 * verticalReceiver reads it without a null check.
	 */
	public final static String SELECT_VERTICAL_ACTION="com.mirito.android.select_vertical_from_skill";
	private void initView(View view) {

		view.findViewById(R.id.ib_back).setVisibility(View.GONE);
		search_img = (ImageView)view.findViewById(R.id.search_img);
		search_img.setOnClickListener(this);
		search_img.setVisibility(View.VISIBLE);
		search_img.setImageResource(R.drawable.search_icon_white);

		dataList = (XListView) view.findViewById(R.id.list);
		// Pull-to-refresh belongs to the surrounding SwipeRefreshLayout; load-more stays off until
		// a successful result lets HasFootView switch it on.
		dataList.setPullRefreshEnable(false);
		dataList.setXListViewListener(this);
		dataList.setAutoLoadEnable(true);
		dataList.setPullLoadEnable(false);
		
		add_new_img = (ImageView) view.findViewById(R.id.add_new_img);
		add_new_img.setOnClickListener(this);
		swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setOnRefreshListener(this);
		swipe_refresh_layout.setColorSchemeResources(android.R.color.holo_purple);
		load_txt = (TextView) view.findViewById(R.id.load_txt);
		skill_layout = (LinearLayout) view.findViewById(R.id.skill_layout);
		skill_layout.setOnClickListener(this);
		// The add-skill prompt appears only for a logged-in user with no specialties; a logged-out
		// user never sees it from this check.
		if(BaseApplication.getInstance().currentUser!=null&&BaseApplication.getInstance().currentUser.getSpacialtys().size()==0){
			skill_layout.setVisibility(View.VISIBLE);
		}
		((TextView)view.findViewById(R.id.title_txt)).setText("卖方大厅");
		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
			int p, long id) {
				// A tap on an empty list retries the current search. Otherwise positions are
				// shifted by one, so the first row (p = 1) opens skillHallVOs index 0.
				if(skillHallVOs==null||skillHallVOs.size()==0){
					doSearch();
				}else{
					Intent intent=new Intent(getActivity(),PersonDetailActivity.class);
					intent.putExtra("userId",skillHallVOs.get(p-1).getUserVO().getId());
					startActivity(intent);
				}
				}


			});
		type_layout=(LinearLayout)view.findViewById(R.id.type_layout);
		region_layout=(LinearLayout)view.findViewById(R.id.region_layout);
		sort_layout=(LinearLayout)view.findViewById(R.id.sort_layout);
		top_line=view.findViewById(R.id.top_line);
		type_layout.setOnClickListener(this);
		region_layout.setOnClickListener(this);
		sort_layout.setOnClickListener(this);
		type_txt=(TextView)view.findViewById(R.id.type_txt);
		region_txt=(TextView)view.findViewById(R.id.region_txt);
		sort_txt=(TextView)view.findViewById(R.id.sort_txt);
	}

	// 还有更多数据时页码加一，返回是否显示加载更多
	private boolean HasFootView() {
		// A null list means no page has arrived yet, so there is no footer. Example: 40 of 40
		// loaded returns false and leaves pageNumber unchanged.
		boolean hasFootView = false;
		if(skillHallVOs==null){
			
		}else if (skillHallVOs.size() < this.totalSize){
			hasFootView = true;
			pageNumber++;
		}
		return hasFootView;
	}
	private void refresh() {
	}

	/**
	 * One-based and sent as the first task parameter; it only moves forward after a successful
	 * page that still leaves rows unloaded.
	 */
	private int pageNumber = 1;
	/**
	 * Null until the first page arrives; onPostExecute relies on null to choose between replacing
	 * and appending.
	 */
	private ArrayList<SkillHallVO> skillHallVOs;
	private String sort=""; //排序方式 ""综合，pricesort价格
	private  String verticalType="";//所属行业大类
	private String verticalId = "";//所属行业小类

	private String city="";//城市
	/**
	 * Taken only from the first page's response and compared with the loaded size to decide
	 * whether load-more is offered.
	 */
	private int totalSize;

	// the newest request: the result of one that a later search replaced is dropped
	private GetSkillHallTask searchTask;

	private void doSearch() {
		GetSkillHallTask task = searchTask = new GetSkillHallTask();
		// The parameters go in this fixed order: page, vertical type, sort, city, subcategory id.
		task.execute(pageNumber+"",verticalType,sort,city,verticalId);
	}

	private void setValue() {
		

		// The adapter keeps the list reference, so later pages appended to that same list only
		// need a notify; resetData nulls the adapter so a new filter binds a new list.
		if (skillHallAdapter == null) {
			skillHallAdapter = new SkillHallAdapter(getActivity(), skillHallVOs);
			dataList.setAdapter(skillHallAdapter);
		}
		else {
			skillHallAdapter.notifyDataSetChanged();
		}

	}

	private void resetData(){
		// Must run before doSearch whenever a filter changes, or the new results would be appended
		// to the old ones. The old rows stay on screen until the next result binds.
		totalSize=0;
		pageNumber=1;
		skillHallVOs=null;
		skillHallAdapter=null;
	}

	public class GetSkillHallTask extends AsyncTask<String, Integer, ResultDataVO>{

		@Override
		protected ResultDataVO doInBackground(String... params) {
			// Runs off the UI thread and only forwards the parameters; every field is touched in
			// onPostExecute.
			return new GetSkillHallService().getResult(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			if (this != searchTask) {
				return;
			}
			load_txt.setVisibility(View.GONE);
			swipe_refresh_layout.setRefreshing(false);
			if (result.isSuccess()) {
				if (skillHallVOs == null) {
					// The first page's list object becomes the one the adapter will hold.
					skillHallVOs = (ArrayList<SkillHallVO>) result.getReturnData();
					totalSize = result.getTotal();
				}
				else {
					// Later pages grow the same list in place, which is why setValue can just
					// notify.
					skillHallVOs.addAll((ArrayList<SkillHallVO>) result.getReturnData());
				}
			}
			else{
				// A failed first page leaves an empty list; a failed later page keeps the rows
				// shown and the list the adapter holds.
				if (skillHallVOs == null) {
					skillHallVOs=new ArrayList<SkillHallVO>();
				}
				if(getActivity()!=null)
					BaseUtil.showToast(getActivity(), result.getMessage());
			}
			// Ends the footer's loading state on success and on failure alike.
			dataList.stopLoadMore();
			// Must come after the list is updated, because HasFootView compares the loaded size
			// with totalSize. Example: totalSize 45, 20 rows loaded, so load-more is shown and
			// pageNumber goes from 1 to 2. A failed page is asked for again, so it moves nothing on.
			if (result.isSuccess()) {
				dataList.setPullLoadEnable(HasFootView());
			}
			// Also runs after a failed first page, binding the empty list so a tap on it can
			// retry.
			setValue();
			super.onPostExecute(result);
		}
	}
	
	private PopupWindow popMenu;
	private void showTypePop(final int layoutid) {
		ListView listView = new ListView(getActivity()); // 创建listView
		int arrId = 0;// 资源文件的id
		if (layoutid == R.id.type_layout) {
			arrId = R.array.search_category;
		} else if (layoutid == R.id.sort_layout) {
			arrId = R.array.merchant_sort;
		} else if (layoutid == R.id.region_layout) {
			arrId = R.array.merchant_region;
		} 
		final String[] menu = getResources().getStringArray(arrId);
		listView.setAdapter(new ArrayAdapter(getActivity(),  
				R.layout.list_drap_item, menu));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				popMenu.dismiss();// 隐藏popwindow
				if (layoutid == R.id.type_layout) {
					// Position 0 is all types (""). A position above 6 leaves verticalType
					// unchanged, but the list is still reloaded.
					switch(position){
					case 0:verticalType="";break;
					case 1:verticalType="sprt";break;
					case 2:verticalType="education";break;
					case 3:verticalType="home";break;
					case 4:verticalType="job";break;
					case 5:verticalType="house";break;
					case 6:verticalType="phd";break;
					}
					verticalId="";
					type_txt.setText(menu[position]);
					resetData();
					doSearch();
				} else if (layoutid == R.id.sort_layout) {
					// Only positions 0 and 1 reload; any other position just changes the label.
					if(position==1){
						sort="pricesort";
						resetData();
						doSearch();
					}else if(position==0){
						sort="";
						resetData();
						doSearch();
					}
					sort_txt.setText(menu[position]);
				} 
				else if (layoutid == R.id.region_layout) {
					// Position 0 means every city and is sent as an empty city; other positions
					// send the menu text itself.
					if(position==0){
						city="";
					}else {
						city=menu[position];
					}
					region_txt.setText(menu[position]);
					resetData();
					doSearch();
				} 
			}
		});
		LinearLayout layout=new  LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams param= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(DensityUtil.dp2px(getActivity(), 12), 0,DensityUtil.dp2px(getActivity(), 12), 0);
		layout.addView(listView,param);
		// The region popup gets an extra row that opens the city picker; the choice comes back in
		// onActivityResult under REQUEST_CITY.
		if(layoutid == R.id.region_layout){
			View locationView=getActivity().getLayoutInflater().inflate(R.layout.view_item_location, null);
		locationView.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				popMenu.dismiss();// 隐藏popwindow
				startActivityForResult(new Intent(getActivity(),ActivitySelectCity.class),Constant.REQUEST_CITY);
			}
		});
		LinearLayout.LayoutParams textviewParam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dp2px(getActivity(), 46));
		textviewParam.setMargins(DensityUtil.dp2px(getActivity(), 12), 0,DensityUtil.dp2px(getActivity(), 12), 0);
		layout.addView(locationView,textviewParam);
		}else if(layoutid == R.id.type_layout){
			// The type popup's extra row opens CategoryActivity without a result; the subcategory
			// returns through the SELECT_VERTICAL_ACTION broadcast.
			View locationView=getActivity().getLayoutInflater().inflate(R.layout.view_item_vertical, null);
			locationView.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					popMenu.dismiss();
					Intent intentc=new Intent(getActivity(),CategoryActivity.class);
					intentc.putExtra("from", "skill");
					getActivity().startActivity(intentc);
				}
			});
			LinearLayout.LayoutParams textviewParam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dp2px(getActivity(), 46));
			textviewParam.setMargins(DensityUtil.dp2px(getActivity(), 12), 0,DensityUtil.dp2px(getActivity(), 12), 0);
			layout.addView(locationView,textviewParam);
			}
		// Focusable, and dismissed by outside touches; it is anchored under top_line. The field is
		// kept so that the item listeners can dismiss it.
		popMenu = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.white_drable));
		popMenu.showAsDropDown(top_line);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; the picked city replaces any region chosen from the
		// popup, and the list reloads from page one.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constant.REQUEST_CITY) {
				city=data.getStringExtra("lngCityName");
				region_txt.setText(city);
				resetData();
				doSearch();
			
			}else if(requestCode == Constant.REQUEST_LOGIN_CODE){
				// After a successful login, a user with no specialties is sent straight on to add
				// one.
				if(BaseApplication.getInstance().currentUser!=null&&BaseApplication.getInstance().currentUser.getSpacialtys().size()==0){
					startActivity(new Intent(getActivity(), AddSkillActivity.class));
				}
				
			} 
		}
	}
	/**选择类型后刷新列表
	 * 
	 */
	private boolean isSelectedVertical;
	/**
	 * Only records the subcategory and its label; verticalType is kept and the reload waits until
	 * onResume sees isSelectedVertical.
	 */
	private  BroadcastReceiver verticalReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			categoryItemVO = (CategoryItemVO) intent.getExtras().get("skill");
			verticalId=categoryItemVO.getId();
			type_txt.setText(categoryItemVO.getName());
			isSelectedVertical =true;		
		}
	};
	private CategoryItemVO categoryItemVO;
	private ProgressHUD mProgressHUD;
	@Override
	public void onResume() {
		// Both checks can fire in one resume; the second doSearch replaces searchTask, so the
		// first task's result is dropped.
		if(isSelectedVertical){
			isSelectedVertical=false;
			resetData();
			doSearch();
		}
		if(BaseApplication.getInstance().needFreshSkill){
			resetData();
			doSearch();
			BaseApplication.getInstance().needFreshSkill=false;
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.type_layout:
		showTypePop(R.id.type_layout);
		break;
		case R.id.search_img:
			getActivity().startActivity(new Intent(getActivity(),SearchSkillActivity.class));
			break;
		case R.id.region_layout:
			showTypePop(R.id.region_layout);
			break;
		case R.id.sort_layout:
			showTypePop(R.id.sort_layout);
			break;

		case R.id.skill_layout:
			// Logged out, login opens for a result, so onActivityResult can continue to
			// AddSkillActivity.
			if (BaseApplication.getInstance().currentUser != null) {
				startActivity(new Intent(getActivity(), AddSkillActivity.class));
			} else {//登陆
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, Constant.REQUEST_LOGIN_CODE);
			}
			break;
		case R.id.add_new_img://从卖方大厅发布技能
			Intent intents=new Intent(getActivity(),AddSkillActivity.class);
			getActivity().startActivity(intents);
		break;
		default:
			break;
		}
	}
	
	
	public void clickFresh() {		
	}

	@Override
	public void onRefresh() {
		// A swipe keeps every filter and only restarts paging from page one.
		resetData();
		doSearch();
		
	}

	@Override
	public void onLoadMore() {
		// Uses the pageNumber that HasFootView already advanced; after a failed page it was not
		// advanced, so the same page is requested again.
		doSearch();
	}


}
