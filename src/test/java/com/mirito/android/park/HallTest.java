/*
 * Exercises the needs hall, the offers hall, their text searches, a category's user list and the
 * lottery page under Robolectric. Tests seed needs and skills through the app's own services as
 * fresh users, open the bottom-tab host at a tab index, and drive each hall's filter popups and
 * city picker. Every reload installs a new adapter, so mark stores the current adapter in a weak
 * map before an action. waitTitles then waits for a different adapter whose titles match, which
 * rejects a stale list that merely looks right. A unique city per test keeps each hall's rows to
 * that test's own data.
 */
package com.mirito.android.park;

import static com.mirito.android.park.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvenor.baselib.view.xlistview.XListView;
import com.mirito.android.park.activity.BottomTabActivity;
import com.mirito.android.park.activity.category.CategoryActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.give.WorkListActivity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.personCenter.AddSkillActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.activity.personCenter.ServiceDetailActivity;
import com.mirito.android.park.activity.personCenter.WebviewActivity;
import com.mirito.android.park.activity.search.SearchSkillActivity;
import com.mirito.android.park.activity.want.CommonPublishActivity;
import com.mirito.android.park.activity.want.UserListForLookActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.ServiceVO;
import com.mirito.android.park.entity.SkillHallVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.fragment.SkillListFragment;
import com.mirito.android.park.fragment.WorkListFragment;
import com.mirito.android.park.service.AddRequestService;
import com.mirito.android.park.service.AddSkillService;
import com.mirito.android.park.service.SaveTempRequestService;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.Scanner;

/** Issue 7: the needs hall, the offers hall, searching needs and offers, a category's users, the lottery page. */
@RunWith(ParkTestRunner.class)
public class HallTest {

	private static BaseApplication app() {
		return BaseApplication.getInstance();
	}

	/** A city no other test uses, so that a hall filtered by it shows only this test's rows. */
	static String newCity() {
		// Uses the tail of a fresh mobile number from index 6 on, so the name is as unique as that
		// number.
		return "测" + TestUtil.newMobile().substring(6) + "市";
	}

	/** Publishes a need as the current user through the app's own service; returns its id. */
	static String publish(String verticalId, String city, String title, String content, String price) {
		// Unlike skills, a published need's id comes straight back from the reply as its quest id.
		ResultDataVO r = new AddRequestService().getResult(verticalId, content, city, "0", "", "1", price, title);
		assertTrue(r.getMessage(), r.isSuccess());
		return r.getQuestId();
	}

	/** Adds a skill for the current user through the app's own service. */
	static void offer(String verticalId, String city, String content, String price) {
		ResultDataVO r = new AddSkillService(false).getResult(content, verticalId, city, price, "0");
		assertTrue(r.getMessage(), r.isSuccess());
	}

	static ActivityController<BottomTabActivity> tabs(int index) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BottomTabActivity.class);
		i.putExtra("goin_type", Constant.WANT_TYPE);
		i.putExtra("index", index);
		// setup() creates, starts and resumes the host, so the chosen tab's first load has begun
		// on return.
		return Robolectric.buildActivity(BottomTabActivity.class, i).setup();
	}

	/** The tab's fragment; a hall's once its first load is done (as a user waits before filtering). */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(BottomTabActivity a, Class<T> type) throws Exception {
		// Idling the main looper first runs pending fragment transactions, so the tab's fragment
		// and its view exist before the search.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// A fragment with no view, or one without a loading view, is returned without waiting.
			View load = f.getView() == null ? null : f.getView().findViewById(R.id.load_txt);
			if (type.isInstance(f) && load != null) {
				// Waits for the hall's first load to hide its loading view, so that a filter
				// picked next is not overtaken by the initial load.
				waitFor(() -> load.getVisibility() == View.GONE);
			}
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The data rows of a list (without XListView's header and footer); empty while it has no adapter. */
	static List<Object> rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		ListAdapter a = list.getAdapter();
		// Unwraps the header and footer wrapper so that only data rows are returned; a list with
		// no adapter gives an empty list.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		for (int i = 0; a != null && i < a.getCount(); i++) {
			rows.add(a.getItem(i));
		}
		return rows;
	}

	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Gives the data adapter that a reload replaces; waitTitles compares it by identity
		// against the marked one.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The adapter each list had before the last action that reloads it (every reload builds a new one). */
	private static final Map<ListView, ListAdapter> before = new WeakHashMap<ListView, ListAdapter>();

	/** Call before an action that reloads the list; waitTitles then waits for that reload's rows. */
	static void mark(ListView list) {
		// Stores the adapter seen now, which may be null before a first load, so any later adapter
		// counts as a reload.
		before.put(list, adapter(list));
	}

	static List<String> titles(ListView list) {
		List<String> t = new ArrayList<String>();
		for (Object o : rows(list)) {
			// Needs are read by title and skills by content; any other row type throws
			// ClassCastException.
			t.add(o instanceof ServiceVO ? ((ServiceVO) o).getTitle() : ((SkillHallVO) o).getContent());
		}
		return t;
	}

	/** Taps data row n (0-based) as the user would. */
	static void tapRow(ListView list, int n) {
		// Positions given to performItemClick count header rows, so data row n sits after them.
		int p = n + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	/** Opens a hall filter (type/region/sort layout) and returns its popup's content. */
	static LinearLayout openFilter(View root, int layoutId) {
		// Marks the list before the click, so a reload started by picking in this popup counts as
		// the next one for waitTitles.
		mark((ListView) root.findViewById(R.id.list));
		root.findViewById(layoutId).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (LinearLayout) pop.getContentView();
	}

	static void pickFilter(View root, int layoutId, int position) {
		ListView menu = (ListView) openFilter(root, layoutId).getChildAt(0);
		// The popup's first child is the option list; the click with a null view picks the entry
		// at that position.
		menu.performItemClick(null, position, position);
	}

	/** Sets the hall's city as the city picker (ActivitySelectCity) would. */
	static void pickCity(Activity host, View root, String city) {
		// The popup's second child starts the city picker for a result; its answer is handed back
		// with the lngCityName extra without running the picker.
		openFilter(root, R.id.region_layout).getChildAt(1).performClick();
		Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(ActivitySelectCity.class.getName(), picker.getComponent().getClassName());
		shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("lngCityName", city));
	}

	static void waitTitles(ListView list, List<String> expected) throws Exception {
		try {
			// Both parts are needed: a new adapter proves a reload happened, and the titles prove
			// it is the expected one.
			waitFor(() -> adapter(list) != before.get(list) && titles(list).equals(expected));
		} catch (AssertionError e) {
			// The failure names what was expected and what the list shows, instead of a bare
			// timeout.
			throw new AssertionError("expected a reload showing " + expected + ", list shows " + titles(list));
		}
	}

	static List<String> list(String... s) {
		// Builds a list for equals comparisons with titles.
		List<String> l = new ArrayList<String>();
		for (String x : s) {
			l.add(x);
		}
		return l;
	}

	// ---- job 1: the needs hall

	@Test
	public void needsHallListsPublishedNeedsWithFilters() throws Exception {
		String city = newCity();
		TestUtil.newUser("发布者");
		publish("2101", city, "小学数学", "三年级数学辅导，每周两次", "200");
		publish("1101", city, "篮球陪练", "周末找人一起打篮球，两小时", "50");
		// A saved draft in the same city must never show in the hall, even though the list below
		// expects exactly two rows.
		assertTrue(new SaveTempRequestService().getResult("3101", "草稿不该出现在大厅里", city, "0", "", "1", "80", "草稿")
				.isSuccess());
		// Clearing the current user makes the hall load as a guest.
		app().currentUser = null;

		ActivityController<BottomTabActivity> c = tabs(0);
		BottomTabActivity tab = c.get();
		View root = fragment(tab, WorkListFragment.class).getView();
		assertEquals("买方大厅", ((TextView) root.findViewById(R.id.title_txt)).getText().toString());
		XListView list = (XListView) root.findViewById(R.id.list);
		pickCity(tab, root, city);
		// Newest first: 篮球陪练 was published after 小学数学.
		waitTitles(list, list("篮球陪练", "小学数学"));
		assertEquals(city, ((TextView) root.findViewById(R.id.region_txt)).getText().toString());

		// Type entry 1 leaves only the basketball need; entry 0 below restores all types.
		pickFilter(root, R.id.type_layout, 1);
		waitTitles(list, list("篮球陪练"));
		pickFilter(root, R.id.type_layout, 0);
		waitTitles(list, list("篮球陪练", "小学数学"));
		// Sort entry 1 orders by price, highest first: 200 above 50.
		pickFilter(root, R.id.sort_layout, 1);
		waitTitles(list, list("小学数学", "篮球陪练"));

		// a sub-category through CategoryActivity: the pick comes back to this hall
		openFilter(root, R.id.type_layout).getChildAt(1).performClick();
		Intent pick = shadowOf(tab).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), pick.getComponent().getClassName());
		Activity category = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
		// The host is paused while the category screen is in front; resuming it is what applies
		// the pick.
		c.pause();
		waitTag(category, "篮球").performClick();
		// Tapping a tag finishes the category screen straight away.
		assertTrue(category.isFinishing());
		// Idling delivers whatever the finished screen queued before the host resumes.
		shadowOf(Looper.getMainLooper()).idle();
		// Marked after the idle and before the resume, so only the reload that resume triggers
		// satisfies the wait.
		mark(list);
		c.resume();
		waitTitles(list, list("篮球陪练"));
		assertEquals("篮球", ((TextView) root.findViewById(R.id.type_txt)).getText().toString());

		tapRow(list, 0);
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the tapped row's id as questId.
		assertEquals(((ServiceVO) rows(list).get(0)).get_id(), detail.getStringExtra("questId"));

		// The hall's add button starts the need publishing form.
		root.findViewById(R.id.add_new_img).performClick();
		assertEquals(CommonPublishActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void needsHallPagesByTenAndRefreshes() throws Exception {
		String city = newCity();
		TestUtil.newUser("多条");
		for (int i = 1; i <= 12; i++) {
			// Twelve needs with prices 10 to 120, so the first page of ten runs from 保洁12 down to
			// 保洁3.
			publish("3101", city, "保洁" + i, "家里需要打扫卫生，第" + i + "次", "" + (10 * i));
		}
		ActivityController<BottomTabActivity> c = tabs(0);
		WorkListFragment f = fragment(c.get(), WorkListFragment.class);
		XListView list = (XListView) f.getView().findViewById(R.id.list);
		pickCity(c.get(), f.getView(), city);
		waitTitles(list, list("保洁12", "保洁11", "保洁10", "保洁9", "保洁8", "保洁7", "保洁6", "保洁5", "保洁4", "保洁3"));
		// Load-more appends the last two, giving twelve rows with 保洁1 last.
		f.onLoadMore();
		waitFor(() -> rows(list).size() == 12);
		assertEquals("保洁1", titles(list).get(11));

		publish("3101", city, "保洁13", "又一次打扫卫生的需求", "5");
		mark(list);
		// pulled to refresh while a load-more is still on its way
		f.onLoadMore();
		f.onRefresh();
		waitFor(() -> adapter(list) != before.get(list) && rows(list).size() == 10 && "保洁13".equals(titles(list).get(0)));
	}

	static View waitTag(Activity category, String name) throws Exception {
		// A one-element array lets the lambda hand the found view out of the wait.
		View[] found = new View[1];
		// Polls the whole window, since the category screen shows its tags only after loading
		// them.
		waitFor(() -> (found[0] = findText(category.getWindow().getDecorView(), name)) != null);
		return found[0];
	}

	static View findText(View v, String text) {
		// Depth-first; returns the first TextView with exactly this text, and isShown skips views
		// whose own or any ancestor's visibility hides them.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	// ---- job 2: the offers hall

	@Test
	public void offersHallListsSkillsWithFilters() throws Exception {
		String city = newCity();
		UserVO coach = TestUtil.newUser("教练");
		offer("2201", city, "钢琴启蒙教学", "300");
		offer("1101", city, "篮球私教，十年经验", "100");

		// A new user with no skills is current, so the hall shows the add-skill prompt checked
		// next.
		TestUtil.newUser("新人");
		ActivityController<BottomTabActivity> c = tabs(1);
		BottomTabActivity tab = c.get();
		View root = fragment(tab, SkillListFragment.class).getView();
		assertEquals("卖方大厅", ((TextView) root.findViewById(R.id.title_txt)).getText().toString());
		assertEquals(View.VISIBLE, root.findViewById(R.id.skill_layout).getVisibility());
		root.findViewById(R.id.skill_layout).performClick();
		assertEquals(AddSkillActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		XListView list = (XListView) root.findViewById(R.id.list);
		pickCity(tab, root, city);
		// Newest first: the basketball offer was added after the piano one.
		waitTitles(list, list("篮球私教，十年经验", "钢琴启蒙教学"));
		// Sort entry 1 orders by price, highest first: 300 above 100.
		pickFilter(root, R.id.sort_layout, 1);
		waitTitles(list, list("钢琴启蒙教学", "篮球私教，十年经验"));
		// a second type picked before the first one's list arrives: only the second one's shows
		pickFilter(root, R.id.type_layout, 1);
		pickFilter(root, R.id.type_layout, 2);
		waitTitles(list, list("钢琴启蒙教学"));

		tapRow(list, 0);
		Intent person = shadowOf(tab).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), person.getComponent().getClassName());
		// Tapping an offer opens the offerer's person screen by userId, not a service detail.
		assertEquals(coach.getId(), person.getStringExtra("userId"));

		root.findViewById(R.id.add_new_img).performClick();
		assertEquals(AddSkillActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offersHallHidesTheAddSkillPromptFromUsersWithSkillsAndGuests() throws Exception {
		TestUtil.newUser("有技能");
		// The current user gets a skill and then logs in again with TestUtil, so the tab sees a
		// user who has one.
		offer("3201", newCity(), "水电维修上门", "60");
		TestUtil.login(app().currentUser.getMobile(), "123456");
		View root = fragment(tabs(1).get(), SkillListFragment.class).getView();
		assertEquals(View.GONE, root.findViewById(R.id.skill_layout).getVisibility());

		// A guest never sees the prompt either.
		app().currentUser = null;
		root = fragment(tabs(1).get(), SkillListFragment.class).getView();
		assertEquals(View.GONE, root.findViewById(R.id.skill_layout).getVisibility());
	}

	/** Slips: type entry 0 is all types; the offers hall's sub-category pick filters the offers hall, not the needs hall. */
	@Test
	public void offersHallTypeAllAndSubCategoryPickStayInTheOffersHall() throws Exception {
		String city = newCity();
		TestUtil.newUser("两门");
		offer("1102", city, "足球守门员训练", "80");
		offer("4201", city, "简历修改润色", "40");
		publish("4201", city, "帮我改简历", "需要有经验的人帮忙修改简历", "30");
		app().currentUser = null;

		ActivityController<BottomTabActivity> c = tabs(1);
		BottomTabActivity tab = c.get();
		// The bottom bar's first tab switches the host to the needs hall, which is filtered by the
		// same city before turning to the offers hall.
		c.get().findViewById(R.id.bottom_tab1_txt).performClick();
		View needs = fragment(tab, WorkListFragment.class).getView();
		pickCity(tab, needs, city);
		XListView needList = (XListView) needs.findViewById(R.id.list);
		waitTitles(needList, list("帮我改简历"));

		tab.findViewById(R.id.bottom_tab2_txt).performClick();
		View offers = fragment(tab, SkillListFragment.class).getView();
		XListView list = (XListView) offers.findViewById(R.id.list);
		pickCity(tab, offers, city);
		waitTitles(list, list("简历修改润色", "足球守门员训练"));
		// In the offers hall, type entry 1 leaves only the football offer, and entry 0 brings back
		// all types.
		pickFilter(offers, R.id.type_layout, 1);
		waitTitles(list, list("足球守门员训练"));
		pickFilter(offers, R.id.type_layout, 0);
		waitTitles(list, list("简历修改润色", "足球守门员训练"));

		openFilter(offers, R.id.type_layout).getChildAt(1).performClick();
		Intent pick = shadowOf(tab).getNextStartedActivity();
		Activity category = Robolectric.buildActivity(CategoryActivity.class, pick).setup().get();
		// As in the needs hall, the host is paused while the category screen is in front, and the
		// mark comes after the idle and before the resume.
		c.pause();
		waitTag(category, "足球").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mark(list);
		c.resume();
		waitTitles(list, list("足球守门员训练"));
		assertEquals("足球", ((TextView) offers.findViewById(R.id.type_txt)).getText().toString());
		// The pick made from the offers hall must leave the needs hall's type label and rows as
		// they were.
		assertEquals("全部类别", ((TextView) needs.findViewById(R.id.type_txt)).getText().toString());
		assertEquals(list("帮我改简历"), titles(needList));
	}

	// ---- job 3: search needs and offers by text

	@Test
	public void searchNeedsByText() throws Exception {
		// A word unique to this run, taken from the tail of a fresh mobile number, so the search
		// can match only this test's need.
		String word = "鹦鹉" + TestUtil.newMobile().substring(7);
		UserVO owner = TestUtil.newUser("养鸟人");
		publish("3102", newCity(), "照看" + word, "出差一周，需要有人照看家里的" + word, "150");
		// A second need in another city without the word must not appear in the results.
		publish("3102", newCity(), "照看花草", "出差一周，需要有人浇花", "50");
		app().currentUser = null;

		WorkListActivity search = Robolectric.buildActivity(WorkListActivity.class).setup().get();
		// The search layout is visible on this screen when it is opened without extras.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout).getVisibility());
		ListView list = (ListView) search.findViewById(R.id.list);
		((EditText) search.findViewById(R.id.query_edit)).setText(word);
		mark(list);
		search.findViewById(R.id.search_bar_txt).performClick();
		waitTitles(list, list("照看" + word));

		tapRow(list, 0);
		Intent person = shadowOf(search).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), person.getComponent().getClassName());
		// A search result opens the person screen with the owner passed as a serialized user plus
		// the need's id as questId.
		assertEquals(owner.getId(), ((UserVO) person.getSerializableExtra("user")).getId());
		assertEquals(((ServiceVO) rows(list).get(0)).get_id(), person.getStringExtra("questId"));

		((EditText) search.findViewById(R.id.query_edit)).setText(word + "没有");
		mark(list);
		search.findViewById(R.id.search_bar_txt).performClick();
		waitTitles(list, list());
	}

	@Test
	public void searchOffersByText() throws Exception {
		String word = "陶艺" + TestUtil.newMobile().substring(7);
		UserVO potter = TestUtil.newUser("陶艺师");
		offer("2202", newCity(), word + "体验课，两人成团", "120");
		app().currentUser = null;

		Activity search = Robolectric.buildActivity(SearchSkillActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.list);
		((EditText) search.findViewById(R.id.query_edit)).setText(word);
		mark(list);
		search.findViewById(R.id.search_bar_txt).performClick();
		waitTitles(list, list(word + "体验课，两人成团"));
		tapRow(list, 0);
		Intent person = shadowOf(search).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), person.getComponent().getClassName());
		// A skill result passes the offerer's id as userId, unlike the need search, which passes a
		// serialized user.
		assertEquals(potter.getId(), person.getStringExtra("userId"));

		((EditText) search.findViewById(R.id.query_edit)).setText(word + "没有");
		mark(list);
		search.findViewById(R.id.search_bar_txt).performClick();
		waitTitles(list, list());
		// With no results, the loading view is left visible, presumably showing an empty message.
		assertEquals(View.VISIBLE, search.findViewById(R.id.load_txt).getVisibility());
	}

	// ---- job 6: a category's users

	@Test
	public void categoryUsersListThoseWhoOfferIt() throws Exception {
		UserVO a = TestUtil.newUser("甲");
		// Each user offers one skill in a different sub-category, and only a's should match the
		// secend_key 设计.
		offer("6202", newCity(), "平面设计、海报", "500");
		UserVO b = TestUtil.newUser("乙");
		offer("6201", newCity(), "小程序开发", "3000");
		app().currentUser = null;

		Intent i = new Intent(RuntimeEnvironment.getApplication(), UserListForLookActivity.class);
		i.putExtra("secend_key", "设计");
		Activity users = Robolectric.buildActivity(UserListForLookActivity.class, i).setup().get();
		assertEquals("逛一逛找人", ((TextView) users.findViewById(R.id.title_txt)).getText().toString());
		ListView list = (ListView) users.findViewById(R.id.list);
		// The list may hold other tests' users too, so rows are matched by id and the one to tap
		// is found by its index.
		waitFor(() -> !rows(list).isEmpty());
		List<String> ids = new ArrayList<String>();
		for (Object u : rows(list)) {
			ids.add(((UserVO) u).getId());
		}
		assertTrue(ids.contains(a.getId()));
		int row = ids.indexOf(a.getId());
		tapRow(list, row);
		Intent person = shadowOf(users).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), person.getComponent().getClassName());
		assertEquals(a.getId(), ((UserVO) person.getSerializableExtra("user")).getId());
		// b's skill is in another sub-category, so b must not be listed.
		assertFalse(ids.contains(b.getId()));
	}

	// ---- job 7: the lottery page

	@Test
	public void lotteryOpensFromTheNeedsHallWhenTheOnlineParameterIsSet() throws Exception {
		// With the online parameter unset, the needs hall hides the lottery entry.
		OnlineConfigAgent.setConfigParam("left_activity", null);
		View root = fragment(tabs(0).get(), WorkListFragment.class).getView();
		assertEquals(View.GONE, root.findViewById(R.id.left_txt).getVisibility());

		// Set before the host is built, since the hall reads the parameter when its view is
		// created.
		OnlineConfigAgent.setConfigParam("left_activity", "1");
		try {
			BottomTabActivity tab = tabs(0).get();
			root = fragment(tab, WorkListFragment.class).getView();
			TextView left = (TextView) root.findViewById(R.id.left_txt);
			assertEquals(View.VISIBLE, left.getVisibility());
			assertEquals("抽大奖", left.getText().toString());
			left.performClick();
			// A guest tapping the entry is sent to the login screen first.
			assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

			TestUtil.newUser("幸运");
			left.performClick();
			Intent web = shadowOf(tab).getNextStartedActivity();
			assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals("抽奖", web.getStringExtra("title"));
			// For a signed-in user the page URL is the lottery address followed by the user's
			// sign.
			assertEquals(Constant.Activity_url + app().sign, web.getStringExtra("url"));

			Activity page = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
			assertEquals("抽奖", ((TextView) page.findViewById(R.id.title_txt)).getText().toString());
			assertEquals(web.getStringExtra("url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webview))
					.getLastLoadedUrl());
			String html = fetch(web.getStringExtra("url"));
			// The page greets the user and shows one chance; drawing once leaves zero and shows a
			// result.
			assertTrue(html, html.contains("幸运") && html.contains("<b id=\"bonuscnt\">1</b>"));
			html = fetch(web.getStringExtra("url") + "&draw=1");
			assertTrue(html, html.contains("<b id=\"bonuscnt\">0</b>") && html.contains("id=\"result\""));
			// The bonus count service agrees with the page after the draw.
			assertEquals(0, new org.json.JSONObject(fetch(Constant.BonusCountUrl + "?sign=" + app().sign))
					.getJSONObject("returnObj").getInt("bonuscnt"));
			// A second draw with no chances left is refused, and an unknown sign is asked to log
			// in.
			assertTrue(fetch(web.getStringExtra("url") + "&draw=1").contains("您的抽奖机会已用完"));
			assertTrue(fetch(Constant.Activity_url + "nosuchsign").contains("请先登录"));
		} finally {
			// Unset again whatever happens, so other tests build halls without the lottery entry.
			OnlineConfigAgent.setConfigParam("left_activity", null);
		}
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// The \A delimiter makes the whole UTF-8 body one token; an empty body gives an empty
			// string.
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
