/*
 * Robolectric tests for the categories tab, the second-level list and category search, run under
 * ParkTestRunner. Shared helpers read the names shown in lists and tag flows, find the pager page
 * for a given family, and check the intents each tap starts. Lists are filled asynchronously, so
 * each check waits with waitFor until the expected names appear.
 */
package com.mirito.android.park;

import static com.mirito.android.park.HallTest.rows;
import static com.mirito.android.park.HallTest.tapRow;
import static com.mirito.android.park.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvenor.baselib.view.flow.TagFlowLayout;
import com.mirito.android.park.activity.BottomTabActivity;
import com.mirito.android.park.activity.category.SearchCategoryActivity;
import com.mirito.android.park.activity.category.SelectSecondLevelActivity;
import com.mirito.android.park.activity.want.CommonPublishActivity;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.CategoryVO;
import com.mirito.android.park.fragment.CategoryFragment;
import com.mirito.android.park.fragment.CategoryFragmentChild;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Issue 7: the categories tab, the second level, searching categories. */
@RunWith(ParkTestRunner.class)
public class CategoryTest {

	/**
	 * Converts each adapter row to its display name. Rows that are neither CategoryVO nor
	 * CategoryItemVO, such as history entries, use String.valueOf.
	 */
	static List<String> names(ListView list) {
		List<String> n = new ArrayList<String>();
		for (Object o : rows(list)) {
			n.add(o instanceof CategoryVO ? ((CategoryVO) o).getName()
					: o instanceof CategoryItemVO ? ((CategoryItemVO) o).getName() : String.valueOf(o));
		}
		return n;
	}

	/**
	 * Reads the label of each tag in order. Every child must be a TextView, or the cast fails.
	 */
	static List<String> tags(TagFlowLayout flow) {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			n.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		return n;
	}

	/** The page of the categories tab whose first-level list starts with that name. */
	static View page(CategoryFragment f, String firstName) throws Exception {
		// A one-element array holds the result because the lambda can only capture effectively
		// final locals. The wait repeats because the pager builds its pages later and their lists
		// load asynchronously.
		View[] found = new View[1];
		waitFor(() -> {
			for (Fragment child : f.getChildFragmentManager().getFragments()) {
				View v = child instanceof CategoryFragmentChild ? child.getView() : null;
				if (v != null && names((ListView) v.findViewById(R.id.categorys_first_list)).indexOf(firstName) == 0) {
					found[0] = v;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Checks that the last started activity is the second-level screen for the given category id,
	 * and returns its intent so the test can follow it.
	 */
	static Intent selectSecondLevel(Activity from, String id) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(SelectSecondLevelActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("verticalId"));
		return i;
	}

	/** Opens the second level and checks that its rows lead to the publish form with the row's category. */
	static void publishFromSecondLevel(Intent i, List<String> expected, int tap, String id) throws Exception {
		// Builds the second-level screen from that intent and waits for its list. The tapped row
		// must then lead to the publish form with that row's id and the same "type" extra.
		Activity second = Robolectric.buildActivity(SelectSecondLevelActivity.class, i).setup().get();
		ListView list = (ListView) second.findViewById(R.id.two_level_listview);
		waitFor(() -> names(list).equals(expected));
		tapRow(list, tap);
		Intent publish = shadowOf(second).getNextStartedActivity();
		assertEquals(CommonPublishActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(id, ((CategoryItemVO) publish.getSerializableExtra("secend_key")).getId());
		assertEquals(i.getStringExtra("type"), publish.getStringExtra("type"));
	}

	@Test
	public void categoriesTabShowsSixFamiliesAndLeadsToPublishing() throws Exception {
		// The extras "goin_type" 1 and "index" 2 open BottomTabActivity on the categories tab.
		Intent home = new Intent(RuntimeEnvironment.getApplication(), BottomTabActivity.class).putExtra("goin_type", 1)
				.putExtra("index", 2);
		BottomTabActivity tab = Robolectric.buildActivity(BottomTabActivity.class, home).setup().get();
		CategoryFragment f = HallTest.fragment(tab, CategoryFragment.class);
		ViewPager pager = (ViewPager) f.getView().findViewById(R.id.id_page_vp);
		assertEquals(6, pager.getAdapter().getCount());
		// The back button is hidden when the categories screen is shown as a tab.
		assertEquals(View.GONE, f.getView().findViewById(R.id.ib_back).getVisibility());

		View sport = page(f, "球类运动");
		ListView first = (ListView) sport.findViewById(R.id.categorys_first_list);
		TagFlowLayout second = (TagFlowLayout) sport.findViewById(R.id.categorys_second_flow);
		assertEquals(HallTest.list("篮球", "足球", "羽毛球"), tags(second));
		// Selecting the second first-level row replaces the tags in the flow.
		first.performItemClick(null, 1, 1);
		assertEquals(HallTest.list("私人教练", "瑜伽"), tags(second));

		// A tag with no children goes straight to the publish form with its own id. A tag that has
		// children opens the second level instead, as the next step shows.
		second.getChildAt(0).performClick();
		Intent publish = shadowOf(tab).getNextStartedActivity();
		assertEquals(CommonPublishActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("1201", ((CategoryItemVO) publish.getSerializableExtra("secend_key")).getId());
		assertEquals("sprt", publish.getStringExtra("type"));

		second.getChildAt(1).performClick();
		Intent yoga = selectSecondLevel(tab, "1202");
		// The second level receives the tapped tag's name as "queryString".
		assertEquals("瑜伽", yoga.getStringExtra("queryString"));
		publishFromSecondLevel(yoga, HallTest.list("哈他瑜伽", "流瑜伽"), 1, "120202");

		// The sixth top tab moves the pager to index 5, which starts with a different family.
		f.getView().findViewById(R.id.top_tab6_txt).performClick();
		assertEquals(5, pager.getCurrentItem());
		View phd = page(f, "专业咨询");
		assertEquals(HallTest.list("法律咨询", "心理咨询"), tags((TagFlowLayout) phd.findViewById(R.id.categorys_second_flow)));

		// built again by the framework (a restored process), the tab's pages keep their families
		BottomTabActivity again = Robolectric.buildActivity(BottomTabActivity.class, home).setup().recreate().get();
		for (Fragment restored : again.getSupportFragmentManager().getFragments()) {
			View sportAgain = page((CategoryFragment) restored, "球类运动");
			assertEquals(HallTest.list("篮球", "足球", "羽毛球"), tags((TagFlowLayout) sportAgain.findViewById(R.id.categorys_second_flow)));
		}
	}

	@Test
	public void searchCategoriesKeepsHistoryAndOpensTheSecondLevel() throws Exception {
		Activity search = Robolectric.buildActivity(SearchCategoryActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.listview);
		EditText query = (EditText) search.findViewById(R.id.query_edit);
		// Before any query the list is empty; the history rows with the clear row, checked at
		// 1086-1090, appear only after picks are made.
		assertTrue(names(list).isEmpty());

		query.setText("瑜伽");
		waitFor(() -> names(list).equals(HallTest.list("瑜伽", "哈他瑜伽", "流瑜伽")));
		// While there is query text, the cancel button reads "清空", meaning clear.
		assertEquals("清空", ((TextView) search.findViewById(R.id.cancle_txt)).getText().toString());
		tapRow(list, 0);
		Intent yoga = selectSecondLevel(search, "1202");
		assertEquals("sprt", yoga.getStringExtra("type"));
		// Picking a result opens the second level and leaves the search screen open.
		assertFalse(search.isFinishing());
		publishFromSecondLevel(yoga, HallTest.list("哈他瑜伽", "流瑜伽"), 0, "120201");

		// all families (menu entry 0), and a pick without children stands for itself
		search.findViewById(R.id.tab1_txt).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView()).performItemClick(null, 0, 0);
		query.setText("辅导");
		waitFor(() -> names(list).equals(HallTest.list("小学辅导", "中学辅导", "面试辅导")));
		tapRow(list, 0);
		// Tapping a result that has no children narrows the list to that item alone. Its second
		// level then lists only itself.
		waitFor(() -> names(list).equals(HallTest.list("小学辅导")));
		publishFromSecondLevel(selectSecondLevel(search, "2101"), HallTest.list("小学辅导"), 0, "2101");

		// An empty query shows the history: the two picks in some order, then the "清除历史记录" (clear
		// history) row last.
		query.setText("");
		List<String> history = names(list);
		assertEquals(3, history.size());
		assertTrue(history.containsAll(HallTest.list("瑜伽", "小学辅导")));
		assertEquals("清除历史记录", history.get(2));
		tapRow(list, history.indexOf("瑜伽"));
		selectSecondLevel(search, "1202");
		// Tapping a history entry opens the second level and runs that name as a query again,
		// which gives the three yoga rows.
		waitFor(() -> names(list).size() == 3 && names(list).contains("哈他瑜伽"));

		// one character starts no query, so a tap still picks from the history shown
		query.setText("");
		query.setText("小");
		tapRow(list, names(list).indexOf("小学辅导"));
		selectSecondLevel(search, "2101");
		waitFor(() -> names(list).equals(HallTest.list("小学辅导")));

		// a query still running when the text is cleared leaves the history in place
		query.setText("瑜伽");
		query.setText("");
		// AsyncTask.execute uses a serial executor, so this empty task finishes only after the
		// query task started before it. Once it has run, the earlier query has finished too, and
		// the history must still be shown.
		AtomicBoolean queued = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				queued.set(true);
			}
		}.execute();
		waitFor(queued::get);
		assertEquals("清除历史记录", names(list).get(2));
		// Tapping the clear row empties both the list and the "history_search" preferences. With
		// no text, the cancel button then closes the screen.
		tapRow(list, 2);
		assertTrue(names(list).isEmpty());
		search.findViewById(R.id.cancle_txt).performClick();
		assertTrue(search.isFinishing());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("history_search", 0).getAll().isEmpty());
	}

	@Test
	public void searchCategoriesFindsNothingForAnUnknownName() throws Exception {
		Activity search = Robolectric.buildActivity(SearchCategoryActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.listview);
		EditText query = (EditText) search.findViewById(R.id.query_edit);
		query.setText("瑜伽");
		waitFor(() -> names(list).size() == 3);
		// Adding to a name that matches leaves no match, so the list becomes empty.
		query.setText("瑜伽火箭");
		waitFor(() -> names(list).isEmpty());
	}
}
