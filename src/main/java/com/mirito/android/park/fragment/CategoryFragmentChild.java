/*
 * Shows one category type as a two-level picker: a list of first-level categories and a
 * single-select tag flow of the chosen one's second-level entries. initView starts GetCategoryTask
 * with type and a mode code, and onPostExecute fills both adapters, starting the tags on the first
 * category's children. Tapping a row swaps the tag data; tapping a tag opens
 * SelectSecondLevelActivity when it has children, or otherwise acts on the leaf according to from.
 */
package com.mirito.android.park.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.flow.FlowLayout;
import com.dalvenor.baselib.view.flow.TagFlowLayout;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.category.SelectSecondLevelActivity;
import com.mirito.android.park.activity.want.CommonPublishActivity;
import com.mirito.android.park.adapter.FirstCategorysAdapter;
import com.mirito.android.park.adapter.SecondCategorysAdapter;
import com.mirito.android.park.entity.CategoryVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.GetCategoryService;

import java.util.ArrayList;

public class CategoryFragmentChild extends BaseFragment {
	/**
	 * Assigned after initView has run; its users, the task result and the click handlers, run
	 * later on the main thread, so they see it set.
	 */
	private Activity mActivity = null;
	private TextView load_txt;
	private ListView categorys_first_list;
	private TagFlowLayout categorys_second_flow;
	/**
	 * Null until the task returns; the row click listener indexes it by position, in the same
	 * order given to firstCategorysAdapter.
	 */
	private ArrayList<CategoryVO> categoryVOs;
	private FirstCategorysAdapter firstCategorysAdapter;
	private SecondCategorysAdapter secondCategorysAdapter;
	private String type;
	private int goin_type;
	private String from;

	/**
	 * Call before onCreateView, because initView starts the fetch with type and goin_type. They are
	 * kept in the fragment's arguments, so a page the framework builds again still has them.
	 */
	public void setArguments(String type, int goin_type, String from) {
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putInt("goin_type", goin_type);
		args.putString("from", from);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getString("type");
		goin_type = getArguments().getInt("goin_type");
		from = getArguments().getString("from");
		View view = inflater.inflate(R.layout.fragment_category_child, null);
		initView(view);
		mActivity = getActivity();
		return view;
	}

	private void initView(View v) {
		categorys_first_list = (ListView) v
				.findViewById(R.id.categorys_first_list);
		categorys_second_flow = (TagFlowLayout) v
				.findViewById(R.id.categorys_second_flow);
		// At most one second-level tag can be selected at a time.
		categorys_second_flow.setMaxSelectCount(1);
		load_txt = (TextView) v.findViewById(R.id.load_txt);
		categorys_first_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Rows exist only after setValue has built both adapters, so they are set
						// whenever this runs.
						firstCategorysAdapter.changeCurrentPosition(position);
						secondCategorysAdapter
								.setData(categoryVOs.get(position)
										.getSecendCategorys());
						secondCategorysAdapter.notifyDataChanged();
					}
				});
		categorys_second_flow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				String name = secondCategorysAdapter.getItem(position).getName();
				String verticalId = secondCategorysAdapter.getItem(position)
						.getId();
				// Leaf tags act by from. Empty from opens publishing; add_skill, worklist, skill and
				// service broadcast the choice and close; any other value does nothing.
				if (!secondCategorysAdapter.getItem(position).isHasChild()) {
					if (TextUtils.isEmpty(from)) {
						Intent intent = new Intent(mActivity,
								CommonPublishActivity.class);
						intent.putExtra("secend_key",
								secondCategorysAdapter.getItem(position));
						intent.putExtra("type", type);
						startActivity(intent);
					} else if (from.equals("add_skill")) {
						Intent i = new Intent(
								"com.mirito.android.select_vertical");
						i.putExtra("skill",
								secondCategorysAdapter.getItem(position));
						getActivity().sendBroadcast(i);
						getActivity().finish();
					} else if (from.equals("worklist") || from.equals("skill")) {
						// worklist and skill differ only in the action: skill uses
						// SkillListFragment.SELECT_VERTICAL_ACTION.
						Intent i = new Intent(from.equals("skill") ? SkillListFragment.SELECT_VERTICAL_ACTION
								: "com.mirito.android.select_vertical_from_work");
						i.putExtra("skill",
								secondCategorysAdapter.getItem(position));
						getActivity().sendBroadcast(i);
						getActivity().finish();
					} else if (from.equals("service")) {
						// Only the service broadcast also carries type.
						Intent i = new Intent(
								"com.mirito.android.select_vertical_from_service");
						i.putExtra("skill",
								secondCategorysAdapter.getItem(position));
						i.putExtra("type", type);
						getActivity().sendBroadcast(i);
						getActivity().finish();
					}
				} else {
					// Entries with children go one level deeper, with the tag's name as
					// queryString, its id as verticalId, and from and type passed on.
					Intent i = new Intent(mActivity,
							SelectSecondLevelActivity.class);
					i.putExtra("from", from);
					i.putExtra("queryString", name);
					i.putExtra("verticalId", verticalId);
					i.putExtra("type", type);
					startActivity(i);
				}
				return false;
			}
		});
		// Mode code is "1" when goin_type equals Constant.WANT_TYPE and "2" for any other value,
		// including the 0 that getInt returns for a missing key.
		new GetCategoryTask().execute(type, goin_type == Constant.WANT_TYPE ? "1" : "2");
	}

	private void setValue(ArrayList<CategoryVO> datas) {
		// A null or empty list leaves both views without adapters, so the page stays blank once
		// load_txt is hidden.
		if (datas != null && datas.size() > 0) {
			firstCategorysAdapter = new FirstCategorysAdapter(mActivity, datas);
			secondCategorysAdapter = new SecondCategorysAdapter(mActivity,datas.get(0).getSecendCategorys());
			categorys_first_list.setAdapter(firstCategorysAdapter);
			categorys_second_flow.setAdapter(secondCategorysAdapter);
		}
	}

	public class GetCategoryTask extends
			AsyncTask<String, Integer, ResultDataVO> {
		@Override
		protected ResultDataVO doInBackground(String... params) {
			GetCategoryService getCategoryService = new GetCategoryService();
			return getCategoryService.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			// The loading text is hidden whatever the result, before the data is checked.
			load_txt.setVisibility(View.GONE);
			// Kept in the field as well, so the row click listener can look up a category by
			// position.
			categoryVOs = (ArrayList<CategoryVO>) result.getReturnData();
			if (categoryVOs != null) {
				setValue(categoryVOs);
			}
			super.onPostExecute(result);
		}
	}
}
