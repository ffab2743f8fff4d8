/*
 * Lets the user find a category by name, from earlier picks or from live query results, and opens
 * the second-level selection for it. History lives in the "history_search" preferences as category
 * id to name. It is loaded into two index-aligned lists, with a trailing clear row when not empty.
 * Typing sends background queries whose names replace the list, and emptying the text brings
 * history back. Both list sources end in search, which records the pick and starts
 * SelectSecondLevelActivity with the type chosen in the dropdown. When a "from" tag was passed,
 * this screen closes as the next one opens.
 */
package com.mirito.android.park.activity.category;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirito.android.park.Constant;
import com.mirito.android.park.R;
import com.mirito.android.park.activity.BaseActivity;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.service.QueryCategoryService;
import com.mirito.android.park.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchCategoryActivity extends BaseActivity implements View.OnClickListener{
    private EditText query_edit;
    private TextView cancle_txt,tab1_txt;
    /**
     * Category filter sent with each query and passed on to the next screen; the dropdown replaces
     * it, and position 0 sets it to an empty value.
     */
    private String type = "sprt";
    /**
     * Names from the latest query, index-aligned with vos; null while history is shown, which is
     * how the list click tells the two apart.
     */
    private List<String> queryData;
    private List<String> historyData;
    /**
     * Preference keys (category ids), index-aligned with historyData except its trailing clear
     * row.
     */
    private List<String> historyDataIds;
    private ListView listview;
    private ArrayList<CategoryItemVO> vos;
	String[] menu;
    private PopupWindow popMenu;
    /**
     * Set by initHistoryData; saving and clearing history both use it, so that load must run
     * first.
     */
    SharedPreferences preferences ;
    private int goin_type;
    private String from;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_categorys);
        // Defaults to Constant.WANT_TYPE; doQuery sends "1" for that type and "2" for any other.
        goin_type = getIntent().getIntExtra("goin_type", Constant.WANT_TYPE);
        from=getIntent().getStringExtra("from");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }

    private void initView() {
		tab1_txt = (TextView) findViewById(R.id.tab1_txt);
		tab1_txt.setOnClickListener(this);
		cancle_txt = (TextView) findViewById(R.id.cancle_txt);
		cancle_txt.setOnClickListener(this);
		query_edit = (EditText) findViewById(R.id.query_edit);
		listview = (ListView) findViewById(R.id.listview);
		 // Loaded before the listeners are attached, so preferences is set before any row can be
		 // tapped.
		 initHistoryData();
		// 监听文本框变化
		query_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					// Queries fire only at even lengths. Typing "abc" queries at "ab", then not
					// again until a fourth character.
					if (s.length() % 2 == 0) {
						doQuery();
					}
					// The right-hand button reads clear while there is text and cancel when the
					// text is empty; onClick makes the same test.
					cancle_txt.setText("清空");
				} else {
					// The history list is shown again, so earlier results no longer stand behind it.
					queryData = null;
					initHistoryData();
					cancle_txt.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 搜索或从历史记录中选
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Empty input, or text that has started no query yet, means the list shows history.
				// Its last row is the "clear history" entry, so position+1 == size marks that row.
				if (TextUtils.isEmpty(query_edit.getText().toString()) || queryData == null) {
					// With no history the list has no rows, so this check only runs when the clear
					// row exists.
					if (position+1==historyData.size()) {
						// Wipes every key in the history file, then both in-memory lists, and
						// empties the list view.
						preferences.edit().clear().commit();
						historyData.clear();
						historyDataIds.clear();
						listview.setAdapter(null);
					} else {
						// Setting the text fires the watcher, which starts a query if the name's
						// length is even.
						query_edit.setText(historyData.get(position));
						search(historyData.get(position), historyDataIds.get(position));
					}
				} else {// 点击搜索出来的item
					query_edit.setText(queryData.get(position));
					// vos and queryData share indexes, so the row's id comes from the matching
					// category object.
					search(vos.get(position).getName(),vos.get(position).getId());
				}
			}
		});
    }
    //点击搜索或者历史纪录
    private void search(String queryString,String verticalId){
	    saveHistorySearch(queryString, verticalId);
		Intent i = new Intent(SearchCategoryActivity.this,SelectSecondLevelActivity.class);
		i.putExtra("from", from);
		i.putExtra("queryString", queryString);
		i.putExtra("verticalId", verticalId);
		i.putExtra("type", type);
		// With a caller tag this screen is closed; finish only marks it to close, so startActivity
		// below still runs.
		if(!TextUtils.isEmpty(from)){
			finish();
		}
		startActivity(i);
    }
	//点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1_txt:
        		doTab1();
                break;
            case R.id.cancle_txt:
                // Empty text closes the screen. Otherwise clearing the text goes through the
                // watcher, which shows history and swaps the label back.
                if(TextUtils.isEmpty(query_edit.getText().toString())){
                    finish();
                }else{
                    query_edit.getText().clear();
                }
                break;
        }
    }
    
    private void doTab1() {
    	ListView listView  = new ListView(this);
		// The menu depends on whether a caller tag is present; the switch below maps positions to
		// types the same way for both menus.
		if(!TextUtils.isEmpty(from)){
			 menu = getResources().getStringArray(R.array.search_category);
		}else{
			 menu = getResources().getStringArray(R.array.search_category2);
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.list_textview_item, menu);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					type = "";
					break;
				case 1:
					type = "sprt";
					break;
				case 2:
					type = "education";
					break;
				case 3:
					type = "home";
					break;
				case 4:
					type = "job";
					break;
				case 5:
					type = "house";
					break;
				case 6:
					type = "phd";

				default:
					break;
				}
				popMenu.dismiss();
				// The hint and the tab label both show the chosen entry's text.
				query_edit.setHint("搜索  " + menu[position]);
				tab1_txt.setText(menu[position]);
			}
		});
		
		// The popup is focusable and 80dp wide. A background drawable is also set, which older
		// platform versions need before a touch outside dismisses the popup.
		popMenu = new PopupWindow(listView, DensityUtil.dp2px(this, 80), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popMenu.setOutsideTouchable(true);
		popMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.sous_xiala_bg));
		popMenu.showAsDropDown(tab1_txt);
	}
    
    //初始化历史纪录
	 @SuppressWarnings("unchecked")
	 private void initHistoryData() {
		historyData = new ArrayList<String>();
		historyDataIds = new ArrayList<String>();
		//  取出所有KEY-VALUE值
		preferences = getSharedPreferences("history_search", MODE_PRIVATE);
		Map<String, String> map = (Map<String, String>) preferences.getAll();
		//将得到的keySet转化为Iterator类型
		Iterator<String> iter = map.keySet().iterator();
		// Entries come in the map's key order, which is neither sorted nor by time of saving.
		while (iter.hasNext()) {
            String key = iter.next().toString();
			historyData.add(map.get(key));
			historyDataIds.add(key);
		}
		//  判断为空时不添加清除  
		if (historyData.size()!=0) {
			historyData.add("清除历史记录");
		}
		listview.setAdapter(new ArrayAdapter<String>(SearchCategoryActivity.this,R.layout.list_textview_item, historyData));
	}
	
	// 保存搜索记录
	@SuppressWarnings("unchecked")
	private void saveHistorySearch(String keyWord,String id) {
		// Nothing is written if any stored value equals keyWord, even under another id; a new name
		// saved under an existing id replaces the old one.
		Map<String, String> map = (Map<String, String>) preferences.getAll();
		//将keySet转化为Iterator类型
		Iterator<String> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next().toString();
			if (map.get(key).equals(keyWord)) {
				return;
			}
		}
		// commit writes synchronously, keyed by the category id.
		preferences.edit().putString(id, keyWord).commit();
	}
    
    /**
     * Runs the category query off the main thread and fills the list with the result names. Its
     * params are the type, the query text and "1" or "2" from doQuery.
     */
    public class QueryCategoryTask extends AsyncTask<String, Integer, ResultDataVO>{

        @Override
        protected ResultDataVO doInBackground(String... params) {
            return new QueryCategoryService().getResult(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(ResultDataVO result) {
            // A query that was still running when the text was cleared must not replace the history.
            if (query_edit.getText().length() == 0) {
                return;
            }
            queryData = new ArrayList<String>();
            // On failure queryData stays empty, so the list shows no rows and vos keeps its
            // previous value.
            if(result.isSuccess()){
                vos = (ArrayList<CategoryItemVO>) result.getReturnData();
                for(int i = 0 ; i < vos.size(); i++){
                    queryData.add(vos.get(i).getName());
                }
            }
            listview.setAdapter(new ArrayAdapter<String>(SearchCategoryActivity.this,R.layout.list_textview_item, queryData));
            super.onPostExecute(result);
        }
    }
    
    private void doQuery(){
        // This parameter order is the order QueryCategoryService receives them in.
        new QueryCategoryTask().execute(type,query_edit.getText().toString(),goin_type == Constant.WANT_TYPE ? "1" : "2");
    }
}
