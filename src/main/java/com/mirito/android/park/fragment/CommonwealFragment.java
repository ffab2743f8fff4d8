/*
 * Shows a paged, filterable list of commonweal items fetched by GetCommonwealListService in a
 * background task. Category, sort and city filters live in three string fields. A change from the
 * drop-down popups, the broadcast receiver, the city picker result, swipe refresh or the
 * application flag checked in onResume calls resetData and then doSearch, so the list restarts at
 * page 1. Each result is merged into commonwealVOs, HasFootView decides whether load-more stays
 * enabled and advances pageNumber, and setValue binds or refreshes the adapter. Only the result of
 * the most recently started task is applied.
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
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvenor.baselib.view.xlistview.XListView;
import com.dalvenor.baselib.view.xlistview.XListView.IXListViewListener;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.category.SelectSecondLevelActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.personCenter.ServiceDetailActivity;
import com.mirito.android.park.adapter.CommonwealListAdapter;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.CommonwealVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetCommonwealListService;
import com.mirito.android.park.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CommonwealFragment extends BaseFragment implements
        OnClickListener ,OnRefreshListener, IXListViewListener {

    /**
     * Rows shown by the list. Null means no result has arrived since the last reset, and several
     * code paths use that null as the signal that the next result is a first page.
     */
    private ArrayList<CommonwealVO> commonwealVOs;
    private XListView listview;

    /**
     * Total row count reported with the first page of a search. HasFootView compares it with the
     * merged list size.
     */
    private int totalSize;
    /**
     * Page number sent with the next request, starting at 1. HasFootView increments it after each
     * successful page that leaves rows still to load.
     */
    private int pageNumber = 1;

    private CommonwealListAdapter commonwealListAdapter;

    private SwipeRefreshLayout swipe_refresh_layout;

    private LinearLayout type_layout;
    private TextView load_txt;

    private PopupWindow popMenu;
    private View top_line;
    private TextView type_txt;
    TextView title_txt;
    private ImageView ib_back;
    private ImageView search_img;
    private LinearLayout region_layout;
    private LinearLayout sort_layout;

    private TextView sort_txt;
    private TextView region_txt;

    /**
     * Filter values sent with every request, in the order page, vertical, sort, city. The first
     * entry of each popup menu sets its value to an empty string.
     */
    private String sort = "";
    private String vertical = "";
    private String city = "";
    private CategoryItemVO categoryItemVO;


    /**
     * Receives a category chosen elsewhere under SELECT_VERTICAL_ACTION. It reads the "skill"
     * extra as a CategoryItemVO, shows its name and restarts the search with that name as the
     * vertical filter.
     */
    private BroadcastReceiver verticalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context content, Intent intent) {
            categoryItemVO = (CategoryItemVO) intent.getExtras().get(
                    "skill");

            vertical = categoryItemVO.getName();
            type_txt.setText(vertical);

            resetData();
            doSearch();
        }
    };
    /**
     * Action string that verticalReceiver is registered for in onCreateView.
     */
    public final static String SELECT_VERTICAL_ACTION = "com.mirito.android.select_vertical_from_commonweal";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void setArguments(String type,int goin_type) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The first search starts as soon as the views are bound, so the list fills without any
        // user action.
        View view = inflater.inflate(R.layout.activity_commonweal_list, null);
        initView(view);
        doSearch();

        getActivity().registerReceiver(verticalReceiver, new IntentFilter(SELECT_VERTICAL_ACTION));
		return view;
	}

	@Override
	public void onDestroy() {

        // Undoes the registration made in onCreateView, while the activity is still reachable
        // through getActivity.
        if (verticalReceiver != null) {
            getActivity().unregisterReceiver(verticalReceiver);
        }

		super.onDestroy();
	}

    // the newest request: the result of one that a later search replaced is dropped
    private GetCommonwealListTask searchTask;

    /**
     * Starts a new task for the current page and filters. Replacing searchTask means the result of
     * any earlier task still running is ignored in onPostExecute.
     */
    private void doSearch() {
        searchTask = new GetCommonwealListTask();
        searchTask.execute(
                String.valueOf(pageNumber), vertical, sort,city);
    }

	private void initView(View view) {
        // The back button is hidden, although its click listener is still set further down.
        view.findViewById(R.id.ib_back).setVisibility(View.GONE);

        swipe_refresh_layout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setOnRefreshListener(this);
        swipe_refresh_layout.setColorSchemeResources(
                android.R.color.holo_purple);

        type_layout = (LinearLayout) view.findViewById(R.id.type_layout);
        region_layout = (LinearLayout) view.findViewById(R.id.region_layout);
        sort_layout = (LinearLayout) view.findViewById(R.id.sort_layout);
        load_txt=(TextView) view.findViewById(R.id.load_txt);
        top_line=view.findViewById(R.id.top_line);

        type_layout.setOnClickListener(this);
        region_layout.setOnClickListener(this);
        sort_layout.setOnClickListener(this);

        title_txt = (TextView) view.findViewById(R.id.title_txt);
        title_txt.setText("公益消息");
        ib_back = (ImageView) view.findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        search_img=(ImageView) view.findViewById(R.id.search_img);
        search_img.setOnClickListener(this);
        search_img.setVisibility(View.VISIBLE);
        search_img.setImageResource(R.drawable.add_commonweal);

        listview=(XListView) view.findViewById(R.id.list);
        // Pull-to-refresh on the list is off because the SwipeRefreshLayout handles refreshing.
        // Load-more starts disabled until the first result shows whether more rows exist.
        listview.setPullRefreshEnable(false);
        listview.setXListViewListener(this);
        listview.setAutoLoadEnable(true);
        listview.setPullLoadEnable(false);
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap before any result has arrived starts a search instead of opening a detail
                // screen.
                if (commonwealVOs == null) {
                    doSearch();
                } else {
                    // position is offset by one for the list header
                    Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
                    // The questId extra carries the tapped item's id to the detail screen.
                    intent.putExtra("questId", commonwealVOs.get(position - 1).get_id());
                    startActivity(intent);
                }
            }
        });

        type_txt = (TextView) view.findViewById(R.id.type_txt);
        region_txt = (TextView) view.findViewById(R.id.region_txt);
        sort_txt = (TextView) view.findViewById(R.id.sort_txt);
	}

    /**
     * Clears the list and the adapter together. The next result then becomes a fresh list, and
     * setValue builds a new adapter around it instead of notifying an adapter that still holds the
     * old list.
     */
    private void resetData() {
        pageNumber = 1;
        commonwealVOs = null;
        commonwealListAdapter = null;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only a successful city pick started from the region popup. The chosen name is
		// read from the "lngCityName" extra and becomes the city filter.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == Constant.REQUEST_CITY) {
			city = data.getStringExtra("lngCityName");
			region_txt.setText(city);

            resetData();
            doSearch();
		}
	}

    /**
     * One popup serves all three filter bars; layoutid selects both the string array that is shown
     * and how a tap is handled.
     */
    private void showTypePop(final int layoutid) {
        ListView listView = new ListView(getActivity());

        int arrId=0;
        if (layoutid == R.id.type_layout) {
            arrId=R.array.commonweal_category;
        }else if(layoutid==R.id.sort_layout){
            arrId=R.array.merchant_sort;
        } else if (layoutid == R.id.region_layout) {
            arrId=R.array.merchant_region;
        }
        final String[] menu = getResources().getStringArray(arrId);
        listView.setAdapter(new ArrayAdapter(getActivity(),R.layout.list_drap_item, menu));
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popMenu.dismiss();

                // Category: entry 0 clears the filter and any other entry filters by its own
                // label. Either way the search restarts.
                if (layoutid == R.id.type_layout) {
                    if (position == 0) {
                        vertical = "";
                    } else {
                        vertical = menu[position];
                    }
                    type_txt.setText(menu[position]);

                    resetData();
                    doSearch();
                } else  if(layoutid==R.id.sort_layout){
                    // Sort entry 1 asks the server for the "sortquata" order and reloads from page
                    // 1. Entry 0 clears the server sort and reorders only the rows already loaded,
                    // with no new request.
                    if (position==1) {
                        sort="sortquata";

                        resetData();
                        doSearch();
                    }else if(position==0){
                        sort = "";
                        // With nothing loaded there is nothing to sort, so this returns before the
                        // sort label is changed.
                        if (commonwealVOs == null) {
                            return;
                        } else {

                            // sort the loaded items by distance, nearest first
                            Collections.sort(commonwealVOs, new Comparator<CommonwealVO>() {
                                @Override
                                public int compare(CommonwealVO lhs, CommonwealVO rhs) {
                                    // Orders by the requesting user's distance, ascending. For
                                    // example, items at distances 3 and 1 end up with the 1 first,
                                    // and equal distances compare as 0.
                                    if (lhs.getRequestUser().getDistance() > rhs.getRequestUser().getDistance()) {
                                        return 1;
                                    }
                                    if (lhs.getRequestUser().getDistance() < rhs.getRequestUser().getDistance()) {
                                        return -1;
                                    }
                                    return 0;
                                }
                            });
                            // The list is non-null only after onPostExecute has run setValue, so
                            // the adapter already exists here and just needs notifying.
                            commonwealListAdapter.notifyDataSetChanged();
                        }
                    }
                    sort_txt.setText(menu[position]);
                }else if (layoutid == R.id.region_layout) {
                    // Region works like category: entry 0 clears the city filter and any other
                    // entry uses its label.
                    if (position == 0) {
                        city = "";
                    } else {
                        city = menu[position];
                    }
                    region_txt.setText(menu[position]);

                    resetData();
                    doSearch();

                }
            }
        });
        LinearLayout layout=new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams param=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The menu list gets 12 dp side margins, converted to pixels for the current screen
        // density.
        param.setMargins(DensityUtil.dp2px(getActivity(),12), 0, DensityUtil.dp2px(getActivity(),12), 0);
        layout.addView(listView, param);
        // Only the region popup gets an extra row that opens the city picker. Its result comes
        // back through onActivityResult with Constant.REQUEST_CITY.
        if(layoutid==R.id.region_layout){
            View locationView=getActivity().getLayoutInflater().inflate(R.layout.view_item_location, null);
            locationView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popMenu.dismiss();
                    startActivityForResult(new Intent(getActivity(),ActivitySelectCity.class), Constant.REQUEST_CITY);
                }
            });

            LayoutParams textviewParam=new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getActivity(),46));
            textviewParam.setMargins(DensityUtil.dp2px(getActivity(),12), 0, DensityUtil.dp2px(getActivity(),12), 0);
            layout.addView(locationView,textviewParam);
        }

        // The popup is created focusable and touchable outside its bounds, and it drops down under
        // top_line.
        popMenu = new PopupWindow(layout,
                LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT, true);

        popMenu.setOutsideTouchable(true);
        popMenu.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.white_drable));
        popMenu.showAsDropDown(top_line);
    }

    @Override
    public void onResume() {

        // An application-wide flag requests a reload when the fragment resumes. It is cleared
        // straight after the reload starts, so each request is handled once.
        if (BaseApplication.getInstance().needFreshCommonwealList) {
            resetData();
            doSearch();
            BaseApplication.getInstance().needFreshCommonwealList = false;
        }

        super.onResume();
    }

    public class GetCommonwealListTask extends
            AsyncTask<String, Integer, ResultDataVO> {

        @SuppressWarnings("unchecked")
        @Override
        protected ResultDataVO doInBackground(String... params) {

            // The params array is passed on unchanged, so the service receives page, vertical,
            // sort and city in the order doSearch gives them.
            return new GetCommonwealListService().getResult(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ResultDataVO result) {
            // Drops the result of any task that a later doSearch has replaced. This keeps an old
            // page from mixing into a newer search.
            if (this != searchTask) {
                return;
            }
            // This runs on the UI thread, so the loading text and the swipe spinner can be cleared
            // directly.
            load_txt.setVisibility(View.GONE);
            swipe_refresh_layout.setRefreshing(false);
            if (result.isSuccess()) {
                // A null list means this is a first page. The returned list is used as is and the
                // total is recorded. Later pages are appended to it.
                if (commonwealVOs == null) {
                    commonwealVOs = (ArrayList<CommonwealVO>) result
                            .getReturnData();
                    totalSize = result.getTotal();
                } else {

                    commonwealVOs.addAll((ArrayList<CommonwealVO>) result
                            .getReturnData());
                }
            } else {
                // A failed first page leaves an empty list rather than null, so a later success
                // appends to it; a failed later page keeps the rows shown and the list the adapter
                // holds. totalSize keeps its earlier value.
                if (commonwealVOs == null) {
                    commonwealVOs = new ArrayList<CommonwealVO>();
                }
            }

            listview.stopLoadMore();
            // The order matters: the list is already merged at this point, so the size check sees
            // the new total, and load-more is shown only while more rows remain. A failed page is
            // asked for again, so it moves nothing on.
            if (result.isSuccess()) {
                // Load-more is re-evaluated only after a successful page, because HasFootView also
                // advances pageNumber.
                listview.setPullLoadEnable(HasFootView());
            }

            // setValue runs even after a failure, so an empty first page still gets an adapter.
            setValue(commonwealVOs);

            super.onPostExecute(result);
        }
    }

    // advances the page number when more items remain to be loaded
    private boolean HasFootView() {
        // For example, with totalSize 25 and 10 rows merged, this returns true and pageNumber goes
        // from 1 to 2. At 20 rows it goes to 3. At 25 it returns false and the page stays put.
        // Each call can advance the page, so it must run only once per result.
        boolean hasFootView = false;

        if (commonwealVOs != null
                && commonwealVOs.size() < totalSize) {
            hasFootView = true;
            pageNumber++;
        } else {
            hasFootView = false;
        }
        return hasFootView;
    }

    private void setValue(ArrayList<CommonwealVO> commonwealVOs) {

        // The adapter is built once per reset around the current list. Later pages only notify it,
        // because they append to that same list.
        if (commonwealListAdapter == null) {
            commonwealListAdapter = new CommonwealListAdapter(
                    getActivity(), commonwealVOs);
            listview.setAdapter(commonwealListAdapter);
        } else {
            commonwealListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                getActivity().finish();
                break;
            case R.id.type_layout:
                showTypePop(R.id.type_layout);
                break;
            // Opens the second-level category screen with type "cmdg".
            case R.id.search_img:
                Intent i=new Intent(getActivity(),SelectSecondLevelActivity.class);
                i.putExtra("type", "cmdg");
                startActivity(i);
                break;
            case R.id.region_layout:
                showTypePop(R.id.region_layout);
                break;
            case R.id.sort_layout:
                showTypePop(R.id.sort_layout);
                break;
        }
    }

    @Override
    public void onRefresh() {

        resetData();
        doSearch();
    }

    @Override
    public void onLoadMore() {
        // Requests the current pageNumber, which HasFootView has already moved to the next page.
        doSearch();
    }

}
