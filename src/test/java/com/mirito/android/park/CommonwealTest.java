/*
 * Drives the commonweal screens end to end under Robolectric. Each test first seeds posts through
 * the app's own services as a freshly made user, then builds the real activities, taps their views
 * and waits until list rows match an expected order. Shared helpers find the CommonwealFragment
 * inside the bottom-tab host and read row contents past any header wrapper. They also answer the
 * filter popups and the city picker the way a user would. A unique city per test keeps each list
 * free of other tests' posts, and tests clear or replace app().currentUser to choose between guest
 * and poster.
 */
package com.mirito.android.park;

import static com.mirito.android.park.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirito.android.park.activity.BottomTabActivity;
import com.mirito.android.park.activity.category.SelectSecondLevelActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.commonweal.CommonwealDetailActivity;
import com.mirito.android.park.activity.commonweal.CommonwealListActivity;
import com.mirito.android.park.activity.personCenter.ServiceDetailActivity;
import com.mirito.android.park.activity.want.CommonPublishActivity;
import com.mirito.android.park.entity.AnswerVO;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.CommonwealVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.fragment.CommonwealFragment;
import com.mirito.android.park.service.AddCommonwealService;
import com.mirito.android.park.service.CanselRequestService;
import com.mirito.android.park.service.GetCommonwealListService;
import com.mirito.android.park.service.GradBillService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Issue 9: the commonweal tab, publishing a commonweal post, the commonweal list and detail screens. */
@RunWith(ParkTestRunner.class)
public class CommonwealTest {

	/** commonweal categories of the seed data */
	static final String ELDERLY = "7101", STUDY = "7102";

	private static BaseApplication app() {
		return BaseApplication.getInstance();
	}

	/** A city no other test uses, so that a list filtered by it shows only this test's posts. */
	static String newCity() {
		// Uses the tail of a fresh mobile number from index 6 on, so the city name is as unique as
		// that number; the number must be at least six characters long or substring throws.
		return "益" + TestUtil.newMobile().substring(6) + "市";
	}

	/** Publishes a commonweal post as the current user through the app's own service; returns its id. */
	@SuppressWarnings("unchecked")
	static String post(String verticalId, String city, String content, String quata) {
		// The reply's return data is read as a list of posts, not as a single id, so the new post
		// is found by matching its content; the content must be unique within that reply.
		ResultDataVO r = new AddCommonwealService().getResult(verticalId, content, city, "0", "", "1", quata, "");
		assertTrue(r.getMessage(), r.isSuccess());
		// Unchecked cast: a reply whose return data is not a List fails here with a
		// ClassCastException rather than an assertion.
		for (CommonwealVO vo : (List<CommonwealVO>) r.getReturnData()) {
			if (content.equals(vo.getContent())) {
				return vo.get_id();
			}
		}
		// Reached when no post in the reply has exactly this content, e.g. when the reply is an
		// empty list.
		throw new AssertionError("new post not in the reply");
	}

	/** The home screen on the commonweal tab, once its first page has loaded. */
	static ActivityController<BottomTabActivity> tab() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BottomTabActivity.class);
		i.putExtra("goin_type", Constant.WANT_TYPE);
		i.putExtra("index", 3);
		// setup() runs the create, start and resume steps, so the tab's first load has already
		// begun when this returns.
		ActivityController<BottomTabActivity> c = Robolectric.buildActivity(BottomTabActivity.class, i).setup();
		// The loading view is looked up once before waiting, so the lambda polls that one view;
		// the wait ends when the first page's load hides it.
		View loading = tabView(c.get()).findViewById(R.id.load_txt);
		waitFor(() -> loading.getVisibility() == View.GONE);
		return c;
	}

	static View tabView(BottomTabActivity a) {
		// Returns the view of the first CommonwealFragment the host holds; the fragment class is
		// the only test, so the tab index in the intent must have created one.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof CommonwealFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no commonweal tab");
	}

	static CommonwealFragment fragment(BottomTabActivity a) {
		// Same search as tabView, but returns the fragment itself so tests can call onRefresh and
		// onLoadMore directly.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof CommonwealFragment) {
				return (CommonwealFragment) f;
			}
		}
		throw new AssertionError("no commonweal tab");
	}

	/** The contents of a list's data rows (no header or footer). */
	static List<String> contents(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// XListView-style lists wrap their data adapter with header and footer rows; unwrapping
		// keeps those rows out of the contents.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		// A list with no adapter yet yields an empty list instead of throwing, which lets waitFor
		// keep polling before the first load.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Post rows are read by their content and answer rows by the answerer's username; any
			// other item type throws ClassCastException.
			rows.add(o instanceof CommonwealVO ? ((CommonwealVO) o).getContent()
					: ((AnswerVO) o).getAnswerUserDetail().getUsername());
		}
		return rows;
	}

	static LinearLayout openFilter(View root, int layoutId) {
		// Clicking the filter's layout shows its popup; the latest popup of the whole application
		// is taken, so only one filter may be opened per call.
		root.findViewById(layoutId).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (LinearLayout) pop.getContentView();
	}

	static void pickFilter(View root, int layoutId, int position) {
		((ListView) openFilter(root, layoutId).getChildAt(0)).performItemClick(null, position, position);
	}

	/** Filters the tab by a city as the city picker answers it. */
	static void pickCity(Activity host, View root, String city) {
		// The popup's second child starts the city picker for a result; the picker is never run,
		// and its answer is handed back with the lngCityName extra instead.
		openFilter(root, R.id.region_layout).getChildAt(1).performClick();
		Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(ActivitySelectCity.class.getName(), picker.getComponent().getClassName());
		shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("lngCityName", city));
	}

	static List<String> expected(List<String> all, int from, int to) {
		// Copies the range from inclusive to exclusive into a new list, e.g. (0, 10) holds the ten
		// newest posts and (10, 11) only the oldest.
		return new ArrayList<String>(all.subList(from, to));
	}

	// ---- job 1: the commonweal tab

	@Test
	public void tabListsPostsWithFiltersRefreshAndLoadMore() throws Exception {
		String city = newCity();
		TestUtil.newUser("公益发布");
		List<String> newestFirst = new ArrayList<String>();
		// Published first, so it ends last in newest-first order; its amount of 500 is above every
		// elderly post's amount of 1 to 10, which the amount sort later relies on.
		String top = post(STUDY, city, "周末给山区孩子上网课", "500");
		newestFirst.add(0, "周末给山区孩子上网课");
		for (int i = 1; i <= 10; i++) {
			post(ELDERLY, city, "陪社区老人聊天第" + i + "次", String.valueOf(i));
			newestFirst.add(0, "陪社区老人聊天第" + i + "次");
		}
		// Same category but another city, so the city filter must keep it out of every list below.
		post(ELDERLY, newCity(), "别的城市的公益", "1");
		// Clearing the current user makes the tab load as a guest.
		app().currentUser = null;

		ActivityController<BottomTabActivity> c = tab();
		BottomTabActivity host = c.get();
		View root = tabView(host);
		assertEquals("公益消息", ((TextView) root.findViewById(R.id.title_txt)).getText().toString());
		ListView list = (ListView) root.findViewById(R.id.list);
		pickCity(host, root, city);
		// The first page holds ten rows: the ten elderly posts from 第10次 down to 第1次, which leaves
		// the study post for page 2.
		waitFor(() -> contents(list).equals(expected(newestFirst, 0, 10)));
		assertEquals(city, ((TextView) root.findViewById(R.id.region_txt)).getText().toString());

		// load-more: the footer brings page 2
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
		waitFor(() -> contents(list).equals(newestFirst));

		// Type entry 2 leaves only the study post, which is index 10 of newestFirst.
		pickFilter(root, R.id.type_layout, 2);
		waitFor(() -> contents(list).equals(expected(newestFirst, 10, 11)));
		assertEquals("助学", ((TextView) root.findViewById(R.id.type_txt)).getText().toString());
		// Type entry 0 clears the type filter, so the list reloads as page 1 of all types.
		pickFilter(root, R.id.type_layout, 0);
		waitFor(() -> contents(list).equals(expected(newestFirst, 0, 10)));
		// Sort entry 1 orders by amount, highest first: 500 leads and 10 (第10次) follows.
		pickFilter(root, R.id.sort_layout, 1);
		waitFor(() -> contents(list).size() == 10 && contents(list).get(0).equals("周末给山区孩子上网课")
				&& contents(list).get(1).equals("陪社区老人聊天第10次"));

		// pull-to-refresh: page 1 again, with a post published meanwhile
		TestUtil.newUser("又一位");
		post(ELDERLY, city, "清理河边垃圾", "1000");
		// A load-more is started and a refresh follows at once; the wait below needs exactly ten
		// rows, so the refresh's first page must replace the list and not be appended to.
		fragment(host).onLoadMore();
		fragment(host).onRefresh();
		// The new post leads under either order, being both the newest and, at 1000, the highest
		// amount.
		waitFor(() -> contents(list).size() == 10 && contents(list).get(0).equals("清理河边垃圾"));

		// a row opens the post
		int p = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), open.getComponent().getClassName());
		// The row opens the service detail screen and passes the post's id as questId.
		assertEquals(top, open.getStringExtra("questId"));
	}

	@Test
	public void distanceSortAfterAmountSortDropsTheServerOrder() throws Exception {
		// Two posts whose newest-first order (5, then 300) is the reverse of their amount order
		// (300, then 5).
		String city = newCity();
		TestUtil.newUser("排序");
		post(ELDERLY, city, "送老人去医院复查", "300");
		post(ELDERLY, city, "帮老人买菜送上门", "5");
		ActivityController<BottomTabActivity> c = tab();
		View root = tabView(c.get());
		ListView list = (ListView) root.findViewById(R.id.list);
		pickCity(c.get(), root, city);
		waitFor(() -> contents(list).equals(listOf("帮老人买菜送上门", "送老人去医院复查")));
		pickFilter(root, R.id.sort_layout, 1);
		waitFor(() -> contents(list).equals(listOf("送老人去医院复查", "帮老人买菜送上门")));
		// Returning to sort entry 0 and refreshing must bring back newest first; keeping the
		// earlier amount order would fail the wait below.
		pickFilter(root, R.id.sort_layout, 0);
		fragment(c.get()).onRefresh();
		waitFor(() -> contents(list).equals(listOf("帮老人买菜送上门", "送老人去医院复查")));
	}

	// ---- job 2: publishing a commonweal post from the tab

	@Test
	public void publishFromTheTabShowsTheNewPostOnce() throws Exception {
		String city = newCity();
		UserVO me = TestUtil.newUser("热心人");
		post(STUDY, city, "给留守儿童辅导作业", "0");
		ActivityController<BottomTabActivity> c = tab();
		BottomTabActivity host = c.get();
		View root = tabView(host);
		ListView list = (ListView) root.findViewById(R.id.list);
		pickCity(host, root, city);
		waitFor(() -> contents(list).equals(listOf("给留守儿童辅导作业")));

		// The search icon on this tab starts the second-level category picker with type cmdg
		// instead of a search.
		root.findViewById(R.id.search_img).performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		assertEquals(SelectSecondLevelActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("cmdg", pick.getStringExtra("type"));
		// The host is paused while the picker and form are in front, as it would be on a device;
		// resuming it later is what triggers the reload.
		c.pause();
		Activity second = Robolectric.buildActivity(SelectSecondLevelActivity.class, pick).setup().get();
		ListView categories = (ListView) second.findViewById(R.id.two_level_listview);
		// The picker loads its categories asynchronously; three commonweal categories are
		// expected.
		waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
		// Row 0 leads to the publish form with ELDERLY as its secend_key category.
		categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
		Intent form = shadowOf(second).getNextStartedActivity();
		assertEquals(CommonPublishActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(ELDERLY, ((CategoryItemVO) form.getSerializableExtra("secend_key")).getId());

		Activity publish = Robolectric.buildActivity(CommonPublishActivity.class, form).setup().get();
		((EditText) publish.findViewById(R.id.desciry_edit)).setText("每周六上午陪独居老人下棋聊天");
		((TextView) publish.findViewById(R.id.region_text)).setText(city);
		// Submitting finishes the form on success and sets needFreshCommonwealList so the tab
		// knows to reload.
		publish.findViewById(R.id.start_txt).performClick();
		waitFor(publish::isFinishing);
		assertTrue(app().needFreshCommonwealList);

		c.resume();
		// On resume the tab reloads page 1 with the new post first and clears the flag, as the
		// next assertion checks.
		waitFor(() -> contents(list).equals(listOf("每周六上午陪独居老人下棋聊天", "给留守儿童辅导作业")));
		assertFalse(app().needFreshCommonwealList);
		// The first data row sits after any header rows; its vertical is the category name, and
		// its request field holds the publisher's id.
		CommonwealVO vo = (CommonwealVO) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("助老", vo.getVertical());
		assertEquals(me.getId(), vo.getRequest());
	}

	// ---- job 3: the commonweal list screen and a post's detail with its answers

	@Test
	public void listScreenAndDetailWithAnswers() throws Exception {
		String city = newCity();
		// The owner publishes; a second user then becomes current and grabs the post, which makes
		// that user its only answer.
		UserVO owner = TestUtil.newUser("求助者");
		String id = post(STUDY, city, "需要志愿者教老人用手机", "20");
		UserVO helper = TestUtil.newUser("志愿者");
		assertTrue(new GradBillService().getResult(id).isSuccess());

		Activity listScreen = Robolectric.buildActivity(CommonwealListActivity.class).setup().get();
		ListView list = (ListView) listScreen.findViewById(R.id.list);
		// The list screen has no city filter, so the just-published post is expected first as the
		// newest.
		waitFor(() -> !contents(list).isEmpty());
		assertEquals("需要志愿者教老人用手机", contents(list).get(0));
		TextView publish = (TextView) listScreen.findViewById(R.id.search_txt);
		assertEquals("发布公益", publish.getText().toString());
		// This screen's publish button starts the same cmdg category picker as the tab's search
		// icon.
		publish.performClick();
		Intent pick = shadowOf(listScreen).getNextStartedActivity();
		assertEquals(SelectSecondLevelActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("cmdg", pick.getStringExtra("type"));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonwealDetailActivity.class).putExtra("commonweal_id", id);
		Activity detail = Robolectric.buildActivity(CommonwealDetailActivity.class, i).setup().get();
		TextView content = (TextView) detail.findViewById(R.id.desciry_txt);
		// The detail loads by commonweal_id asynchronously; the content text appearing marks the
		// end of the load.
		waitFor(() -> "需要志愿者教老人用手机".equals(content.getText().toString()));
		assertEquals(owner.getUsername(), ((TextView) detail.findViewById(R.id.title_txt)).getText().toString());
		assertEquals("助学", ((TextView) detail.findViewById(R.id.name_txt)).getText().toString());
		assertEquals("20", ((TextView) detail.findViewById(R.id.price_txt)).getText().toString());
		// The answer list's rows are read by answerer username and hold only the helper.
		assertEquals(listOf(helper.getUsername()), contents((ListView) detail.findViewById(R.id.answer_list)));
	}

	// ---- rules of the stand-in server the jobs rest on

	@Test
	public void addRejectsANonCommonwealCategory() {
		TestUtil.newUser("分类");
		// A non-commonweal category id is refused with a message, so posts can only be published
		// under commonweal categories.
		ResultDataVO r = new AddCommonwealService().getResult("2101", "这不是一个公益类别的需求内容", newCity(), "0", "", "1", "0", "");
		assertFalse(r.isSuccess());
		assertEquals("请选择公益类别", r.getMessage());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void cancelledPostLeavesTheList() {
		String city = newCity();
		TestUtil.newUser("取消");
		String id = post(ELDERLY, city, "临时取消的公益活动", "0");
		// Cancelling with a reason must remove the post from the city's first page, so both the
		// total and the rows come back empty.
		assertTrue(new CanselRequestService().getResult(id, "活动取消了").isSuccess());
		ResultDataVO r = new GetCommonwealListService().getResult("1", "", "", city);
		assertTrue(r.isSuccess());
		assertEquals(0, r.getTotal());
		assertTrue(((List<CommonwealVO>) r.getReturnData()).isEmpty());
	}

	static List<String> listOf(String... s) {
		// Builds a list for equals comparisons with what contents returns.
		List<String> l = new ArrayList<String>();
		for (String x : s) {
			l.add(x);
		}
		return l;
	}
}
