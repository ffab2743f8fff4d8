/*
 * Shows a list of second-level categories loaded in the background, and routes a tapped item
 * according to which screen opened this one. onCreate reads the intent extras and builds the
 * views, then starts GetCategoryTask when type is "cmdg" or SearchCategoryTask otherwise. Either
 * task fills categoryItemVOs and calls setValue, which binds the adapter and the item click
 * handler. The "from" extra decides whether a pick is sent back by broadcast while this screen
 * closes, or whether goin_type leads on to login, skill, work-list or publish screens.
 */
package com.mirito.android.park.activity.category;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.view.ProgressHUD;
import com.mirito.android.park.BaseApplication;
import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.activity.give.WorkListActivity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.personCenter.AddSkillActivity;
import com.mirito.android.park.activity.want.CommonPublishActivity;
import com.mirito.android.park.adapter.SearchCategoryAdapter;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.CategoryVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SpacialtyVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.fragment.SkillListFragment;
import com.mirito.android.park.service.GetCategoryService;
import com.mirito.android.park.service.SearchCategoryService;
import com.mirito.android.park.utils.BaseUtil;

import java.util.ArrayList;

public class SelectSecondLevelActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Used as the title and as a search parameter, and forwarded to the publish screen; onCreate
	 * overwrites it with the intent extra, which is null when absent.
	 */
	private String queryString = "";
	private String verticalId = "";
	/**
	 * Shared by both tasks and the click listener; click positions index straight into this list,
	 * so it must be the same list the adapter was built from.
	 */
	private ArrayList<CategoryItemVO> categoryItemVOs;
	private ListView two_level_listview;
	private LinearLayout contentLayout;
	private TextView ok_txt, cancel_txt;

	private SearchCategoryAdapter categoryAdapter;
	/**
	 * Falls back to Constant.WANT_TYPE when the extra is missing; both tasks turn it into "1" for
	 * want and "2" for anything else.
	 */
	private int goin_type;
	private String type;
	/**
	 * Chooses the result route in the click handler; null or empty means the normal entry path.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_level);
		queryString = getIntent().getStringExtra("queryString");
		verticalId = getIntent().getStringExtra("verticalId");
		goin_type = getIntent().getIntExtra("goin_type", Constant.WANT_TYPE);
		type = getIntent().getStringExtra("type");
		from = getIntent().getStringExtra("from");
		// initView must run before either task starts, because it reads type for the title and
		// creates the ListView that setValue binds; type must be non-null, since equals is called
		// on it here and in initView.
		initView();
		if (type.equals("cmdg")) {
			// For example, CommonwealListActivity sends type "cmdg" with WANT_TYPE, so the service
			// receives ("cmdg", "1").
			new GetCategoryTask().execute("cmdg",
					goin_type == Constant.WANT_TYPE ? "1" : "2");
		} else {
			// Parameter order is type, query string, "1"/"2", vertical id, so
			// SearchCategoryService gets four positional values.
			new SearchCategoryTask().execute(type, queryString,
					goin_type == Constant.WANT_TYPE ? "1" : "2", verticalId);
		}

	}

	/**
	 * 赋值
	 */
	private void setValue() {
		// Called only from a task's onPostExecute after categoryItemVOs was set, so a fresh
		// adapter and listener are built for each result.
		categoryAdapter = new SearchCategoryAdapter(SelectSecondLevelActivity.this,
				categoryItemVOs);
		two_level_listview.setAdapter(categoryAdapter);
		two_level_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The broadcast routes share one pattern: the chosen CategoryItemVO goes under the
				// "skill" extra, the screen finishes and the receiver of that action takes the
				// pick.
				if (!TextUtils.isEmpty(from) && from.equals("add_skill")) {
					Intent broadcast = new Intent(
							"com.mirito.android.select_vertical");
					broadcast.putExtra("skill", categoryItemVOs.get(position));
					finish();
					sendBroadcast(broadcast);
				} else if (!TextUtils.isEmpty(from) && (from.equals("worklist") || from.equals("skill"))) {
					// "skill" uses SkillListFragment's action constant, while "worklist" uses the
					// work-list action string.
					Intent broadcast = new Intent(from.equals("skill") ? SkillListFragment.SELECT_VERTICAL_ACTION
							: "com.mirito.android.select_vertical_from_work");
					broadcast.putExtra("skill", categoryItemVOs.get(position));
					finish();
					sendBroadcast(broadcast);
				} else if (!TextUtils.isEmpty(from) && from.equals("commonweal")) {
					Intent broadcast = new Intent(
							"com.mirito.android.select_vertical_from_commonweal");
					broadcast.putExtra("skill", categoryItemVOs.get(position));
					finish();
					sendBroadcast(broadcast);
				} else if (!TextUtils.isEmpty(from) && from.equals("service")) {
					Intent broadcast = new Intent(
							"com.mirito.android.select_vertical_from_service");
					broadcast.putExtra("skill", categoryItemVOs.get(position));
					// Only the service route also forwards type with the pick.
					broadcast.putExtra("type", type);
					finish();
					sendBroadcast(broadcast);
				} else { // 普通入口点过来的
					// On the give path the user must be logged in and have at least one specialty
					// before the work list opens.
					if (goin_type == Constant.GIVE_TYPE) {
						// An empty userid counts as not logged in, so the login screen opens and a
						// toast asks the user to log in first.
						if (TextUtils.isEmpty(BaseApplication
								.getInstance().userid)) {
							Intent login_intent = new Intent(
									SelectSecondLevelActivity.this,
									LoginActivity.class);
							startActivity(login_intent);
							BaseUtil.showToast(SelectSecondLevelActivity.this,
									"请先登录");
						} else {
							UserVO user = BaseApplication.getInstance()
									.currentUser;
							ArrayList<SpacialtyVO> spas = user
									.getSpacialtys();
							// With no specialties the user is sent to AddSkillActivity instead.
							if (spas.size() == 0) {
								BaseUtil.showToast(SelectSecondLevelActivity.this,
										"请先添加您的服务项目");
								Intent intent = new Intent(
										SelectSecondLevelActivity.this,
										AddSkillActivity.class);
								startActivity(intent);
							} else {
								Intent secendIntent = new Intent(
										SelectSecondLevelActivity.this,
										WorkListActivity.class);
								// Only the item's name is passed here, whereas the want path
								// passes the whole CategoryItemVO.
								secendIntent.putExtra("secend_key",
										categoryItemVOs.get(position).getName());
								startActivity(secendIntent);
							}
						}
					} else if (goin_type == Constant.WANT_TYPE) {
						Intent commonPublish = new Intent(
								SelectSecondLevelActivity.this,
								CommonPublishActivity.class);
						commonPublish
								.putExtra(
										"queryString",
										TextUtils.isEmpty(queryString) ? ""
												: queryString);
						commonPublish.putExtra("secend_key",
								categoryItemVOs.get(position));
						commonPublish.putExtra("type", type);
						startActivity(commonPublish);
					}
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		// The "cmdg" mode gets a fixed title, and other modes show the query string.
		if (type.equals("cmdg")) {
			title_txt.setText("社会公益");
		} else {
			title_txt.setText(queryString);
		}
		two_level_listview = (ListView) findViewById(R.id.two_level_listview);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		ok_txt = (TextView) findViewById(R.id.ok_txt);
		cancel_txt = (TextView) findViewById(R.id.cancel_txt);
		ok_txt.setOnClickListener(this);
		cancel_txt.setOnClickListener(this);
	}

	/**
	 * Runs SearchCategoryService off the UI thread with the positional parameters from onCreate,
	 * and shows a progress HUD until the result arrives.
	 */
	public class SearchCategoryTask extends
			AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		SearchCategoryService service;
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			service = new SearchCategoryService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			// The task passes itself as the HUD's cancel listener, so onCancel closes the HUD.
			mProgressHUD = ProgressHUD.show(SelectSecondLevelActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			// The return data is cast to a list of CategoryItemVO; when it is null, setValue is
			// skipped and the list stays unbound.
			categoryItemVOs = (ArrayList<CategoryItemVO>) result
					.getReturnData();
			if (categoryItemVOs != null) {
				setValue();
			}
			super.onPostExecute(result);
		}

		public void onCancel(DialogInterface dialog) {
			mProgressHUD.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_txt:
			break;
		case R.id.cancel_txt:
			break;
		default:
			break;
		}
	}

	/**
	 * Loads top-level categories through GetCategoryService, and keeps the second-level categories
	 * of the first entry only.
	 */
	public class GetCategoryTask extends
			AsyncTask<String, Integer, ResultDataVO> implements DialogInterface.OnCancelListener {
		GetCategoryService service;
		private ProgressHUD mProgressHUD;

		@Override
		protected ResultDataVO doInBackground(String... params) {
			service = new GetCategoryService();
			return service.getResult(params);
		}

		@Override
		protected void onPreExecute() {
			mProgressHUD = ProgressHUD.show(SelectSecondLevelActivity.this, "加载中",
					false, true, this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDataVO result) {
			mProgressHUD.cancel();
			ArrayList<CategoryVO> vos = (ArrayList<CategoryVO>) result
					.getReturnData();
			if (vos != null && vos.size() > 0) {
				// For a result of [A, B], only A.getSecendCategorys() is shown; a null or empty
				// result binds nothing.
				categoryItemVOs = vos.get(0).getSecendCategorys();
				setValue();
			}
			super.onPostExecute(result);
		}

		public void onCancel(DialogInterface dialog) {
		}
	}
}
