/*
 * Drives the order screens in Robolectric against ParkServer. Static helpers here are shared with
 * PublishTest. as switches the logged-in user, and publish, paidOrder and fund build server state
 * through the app's own services. table, where and messages read the server dump so that results
 * can be checked, and view helpers find, tap and wait on UI that fills in from background work
 * through TestUtil.waitFor. The helpers change the global login in app(), so each test has to
 * switch user before acting in another role.
 */
package com.mirito.android.park;

import static com.mirito.android.park.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.alipay.sdk.app.PayTask;
import com.dalvenor.baselib.view.xlistview.XListView;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.mirito.android.park.activity.ConfirmPayActivity;
import com.mirito.android.park.activity.EditConfirmPayActivity;
import com.mirito.android.park.activity.SpaceImageDetailActivity;
import com.mirito.android.park.activity.personCenter.CancelServiceActivity;
import com.mirito.android.park.activity.personCenter.MyGiveOrderActivity;
import com.mirito.android.park.activity.personCenter.MyWantOrderActivity;
import com.mirito.android.park.activity.personCenter.ServiceCommentActivity;
import com.mirito.android.park.activity.personCenter.ServiceDetailActivity;
import com.mirito.android.park.activity.personCenter.VideoPlayActivity;
import com.mirito.android.park.activity.want.PushingServiceActivity;
import com.mirito.android.park.activity.want.ReceivingOrderActivity;
import com.mirito.android.park.adapter.FragmentAdapter;
import com.mirito.android.park.entity.CategoryItemVO;
import com.mirito.android.park.entity.OrderDetailVO;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.fragment.MyOrderFragment;
import com.mirito.android.park.service.AddRequestService;
import com.mirito.android.park.service.AddSkillService;
import com.mirito.android.park.service.ChargeWarlletService;
import com.mirito.android.park.service.GetQuestDetailService;
import com.mirito.android.park.service.GradBillService;
import com.mirito.android.park.service.PayService;
import com.mirito.android.park.service.UploadFileService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.ParkServer;

/**
 * Issue 4, working an order: its detail and actions, grabbing, paying and topping up, completing, cancelling,
 * rating, my orders, attachments. (Publishing is in PublishTest.) The helpers on top are shared with PublishTest.
 */
@RunWith(ParkTestRunner.class)
public class OrderTest {

	static BaseApplication app() {
		return BaseApplication.getInstance();
	}

	/** Logs the user in again (the app serves one user at a time). */
	static UserVO as(UserVO u) {
		// Replaces app().sign and currentUser with a new login for u. Callers use the returned
		// user because it reflects server-side changes such as an added skill.
		return TestUtil.login(u.getMobile(), "123456");
	}

	/** A new user offering a skill in the category, logged in (its login carries the skill). */
	static UserVO provider(String nickname, String verticalId) {
		UserVO u = TestUtil.newUser(nickname);
		// Adds a skill titled with the nickname in the given category, then logs in again so the
		// returned user carries that skill.
		ResultDataVO r = new AddSkillService(false).getResult("会" + nickname, verticalId, "上海", "100", "0");
		assertTrue(r.getMessage(), r.isSuccess());
		return as(u);
	}

	/** Publishes a need as the current user through the app's service; returns its id. */
	static String publish(String verticalId, String title, String price) {
		// Arguments are positional, with price and title last; the returned quest id is what every
		// later call refers to.
		ResultDataVO r = new AddRequestService().getResult(verticalId, "需要有人帮忙" + title + "，时间好商量", "上海", "0", "", "1", price, title);
		assertTrue(r.getMessage(), r.isSuccess());
		return r.getQuestId();
	}

	/** An order: a need of the current user that provider grabbed and the publisher paid (wallet topped up first). */
	static String paidOrder(UserVO publisher, UserVO provider, String price) {
		// Publishes as publisher and grabs as provider, then tops up exactly price and pays it.
		// The publisher's wallet ends where it started, so paidOrder with "40" leaves "0". The
		// publisher stays logged in, and tests open screens as the publisher right after this
		// call.
		as(publisher);
		String id = publish("2101", "辅导", price);
		as(provider);
		assertTrue(new GradBillService().getResult(id).isSuccess());
		fund(publisher, price);
		as(publisher);
		ResultDataVO r = new PayService().getResult(id, provider.getId(), price, "");
		assertTrue(r.getMessage(), r.isSuccess());
		return id;
	}

	/** Tops up the user's wallet through the wallet's own top-up (the payment provider says paid); ends logged in as u. */
	static void fund(UserVO u, String amount) {
		// Top-up needs u as the caller, and u is still the caller on return.
		as(u);
		ResultDataVO r = new ChargeWarlletService().getResult(amount);
		assertTrue(r.getMessage(), r.isSuccess());
		// answerPaid makes the next PayTask.pay report success, and the result must contain 9000
		// for the top-up to count as done.
		PayTask.answerPaid();
		assertTrue(new PayTask(null).pay(r.getOrderInfo()).contains("9000"));
	}

	/** A table of the server's state. */
	static JSONObject table(String name) throws Exception {
		// A table missing from the dump becomes an empty object, so where and messages return
		// nothing instead of throwing.
		JSONObject t = new JSONObject(ParkServer.dump()).optJSONObject(name);
		return t == null ? new JSONObject() : t;
	}

	static JSONObject request(String id) throws Exception {
		return table("requests").getJSONObject(id);
	}

	static String wallet(UserVO u) throws Exception {
		return table("users").getJSONObject(u.getId()).getString("wallet");
	}

	/** The records of a table whose field holds value. */
	static JSONArray where(String table, String field, String value) throws Exception {
		JSONArray found = new JSONArray();
		JSONObject t = table(table);
		for (Iterator<String> it = t.keys(); it.hasNext(); ) {
			JSONObject o = t.getJSONObject(it.next());
			// Compares as text through optString, so numeric fields match their string form and
			// records lacking the field never match a non-empty value.
			if (value.equals(o.optString(field))) {
				found.put(o);
			}
		}
		return found;
	}

	/** The messages a user received of one type. */
	static int messages(UserVO to, int msgType) throws Exception {
		// Filters the receiver's messages, then counts those whose msgType equals the given
		// number.
		JSONArray m = where("messages", "receiver", to.getId());
		int n = 0;
		for (int i = 0; i < m.length(); i++) {
			n += m.getJSONObject(i).getInt("msgType") == msgType ? 1 : 0;
		}
		return n;
	}

	static CategoryItemVO category(String name, String id) {
		CategoryItemVO c = new CategoryItemVO(name, id);
		c.setFullName("球类运动-" + name);
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the view under root that shows exactly this text. */
	static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view showing " + text, v);
		v.performClick();
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose whole text equals
	 * the target, including buttons, which are TextViews.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps 确定 in the confirm dialog on screen. */
	static void confirm() {
		// Always acts on the most recently shown dialog, so it must be called right after the tap
		// that opens the confirm dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.getWindow().getDecorView(), "确定");
	}

	/** The next activity the screen started, waiting for its background work. */
	/** Waits until the newest start is of type (starts are kept newest first) and takes it. */
	static Intent started(Activity a, Class<?> type) throws Exception {
		// Activity starts happen after background requests, so this polls until the newest start
		// is of the wanted class. getNextStartedActivity then removes it, and a later call waits
		// for a fresh start.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
				&& type.getName().equals(shadowOf(a).peekNextStartedActivity().getComponent().getClassName()));
		return shadowOf(a).getNextStartedActivity();
	}

	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the main looper's clock run (delayed posts), then waits for the condition. */
	static void after(Duration d, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// idleFor advances the main looper's clock so delayed posts run before the condition is
		// polled.
		shadowOf(Looper.getMainLooper()).idleFor(d);
		waitFor(condition);
	}

	static <T extends Activity> T open(Class<T> type, Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		if (extras != null) {
			i.putExtras(extras);
		}
		// The extras are merged into an explicit intent for type, and setup carries the activity
		// through create, start and resume before it is returned.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static void loggedOut() {
		app().exitLogin();
		assertNull(app().currentUser);
		// After logout, sign must be an empty string, not null, or length() would throw here.
		assertFalse(app().sign.length() > 0);
	}

	static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps the header/footer wrapper so only data rows are counted; a list with no adapter
		// yet counts as 0.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	static MyOrderFragment page(FragmentActivity a, int index) throws Exception {
		ViewPager pager = a.findViewById(R.id.id_page_vp);
		// Takes the fragment straight from the pager's adapter and waits for its view, which
		// exists only after the pager has attached it.
		MyOrderFragment f = (MyOrderFragment) ((FragmentAdapter) pager.getAdapter()).getItem(index);
		waitFor(() -> f.getView() != null);
		return f;
	}

	static File file(String name, String content) throws Exception {
		// Writes the content as UTF-8 into the app's files directory so the upload service can
		// read it from an absolute path.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	static String upload(String action, File f) {
		// Returns the server's name for the stored file, which is what AddRequestService takes as
		// an attachment.
		ResultDataVO r = new UploadFileService().getResult(action, f.getAbsolutePath());
		assertTrue(r.getMessage(), r.isSuccess());
		return r.getFileString();
	}

	/**
	 * The same order shows different actions by role. To the provider it shows the publisher and
	 * only a grab button, and to the publisher it shows the grab count and the stop and push-again
	 * actions.
	 */
	@Test
	public void detailShowsActionsByRoleAndAProviderGrabs() throws Exception {
		UserVO publisher = TestUtil.newUser("发单人");
		UserVO provider = provider("抢单手", "2101");
		as(publisher);
		String id = publish("2101", "辅导", "60");
		Intent show = new Intent().putExtra("questId", id);

		as(provider);
		ServiceDetailActivity seen = open(ServiceDetailActivity.class, show);
		waitFor(() -> shown(seen, R.id.bottom_layout));
		assertEquals("发布", text(seen, R.id.type_name_txt));
		assertEquals(publisher.getUsername(), text(seen, R.id.publish_name));
		assertEquals("￥60", text(seen, R.id.price_txt));
		assertEquals("抢单", text(seen, R.id.bottom_txt1));
		assertFalse(shown(seen, R.id.bottom_txt2));
		// Grabbing opens the chat with the publisher and the quest id, records the provider in
		// grads and leaves one type-0 message for the publisher.
		seen.findViewById(R.id.bottom_txt1).performClick();
		Intent chat = started(seen, ChatActivity.class);
		assertEquals(id, chat.getStringExtra("questId"));
		assertEquals(publisher.getId(), ((UserVO) chat.getSerializableExtra("user")).getId());
		assertEquals(provider.getId(), request(id).getJSONArray("grads").getString(0));
		assertEquals(1, messages(publisher, 0));

		as(publisher);
		ServiceDetailActivity mine = open(ServiceDetailActivity.class, show);
		waitFor(() -> "抢单人员(1)".equals(text(mine, R.id.bottom_txt3)));
		assertEquals("接单", text(mine, R.id.type_name_txt));
		// No provider has been chosen yet, so the publisher's page shows the placeholder name.
		assertEquals("暂无", text(mine, R.id.publish_name));
		assertEquals("中止", text(mine, R.id.bottom_txt1));
		assertEquals("再推送", text(mine, R.id.bottom_txt2));
		mine.findViewById(R.id.bottom_txt2).performClick();
		Intent pushAgain = started(mine, PushingServiceActivity.class);
		assertEquals(id, pushAgain.getStringExtra("questId"));
		assertEquals("上海", pushAgain.getStringExtra("city"));
		mine.findViewById(R.id.bottom_txt3).performClick();
		// The captured start intent is reused to open the screen, so the screen gets exactly the
		// extras the detail page sent.
		ReceivingOrderActivity grabbed = open(ReceivingOrderActivity.class, started(mine, ReceivingOrderActivity.class));
		ListView users = grabbed.findViewById(R.id.list);
		waitFor(() -> users.getAdapter() != null);
		assertEquals(1, users.getAdapter().getCount());
		assertEquals(provider.getId(), ((UserVO) users.getAdapter().getItem(0)).getId());
	}

	/**
	 * Wallet arithmetic runs through three payments: 200 top-up, minus 80 for the order, leaves
	 * 120. Adding 20 raises quata to 100 and leaves 100, and a direct order of 30 leaves 70. The
	 * server stores amounts without decimals, while the pay screen shows 80.00.
	 */
	@Test
	public void payAnOrderTopItUpAndOrderDirectly() throws Exception {
		UserVO publisher = TestUtil.newUser("付款人");
		UserVO provider = provider("老师", "2101");
		as(publisher);
		String id = publish("2101", "辅导", "80");
		as(provider);
		assertTrue(new GradBillService().getResult(id).isSuccess());
		fund(publisher, "200");
		as(publisher);

		OrderDetailVO order = (OrderDetailVO) new GetQuestDetailService().getResult(id).getReturnData();
		ConfirmPayActivity pay = open(ConfirmPayActivity.class, new Intent().putExtra("order_detail", order).putExtra("user", provider));
		assertEquals("80.00", text(pay, R.id.confirm_order_cost_edit));
		pay.findViewById(R.id.tv_right_txt).performClick();
		confirm();
		waitFor(pay::isFinishing);
		assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
		JSONObject q = request(id);
		// Payment moves the order to status 2 and fixes the provider as receivor.
		assertEquals(2, q.getInt("servicestatus"));
		assertEquals(provider.getId(), q.getString("receivor"));
		assertEquals("120", wallet(publisher));
		assertEquals(1, messages(provider, 3));

		EditConfirmPayActivity more = open(EditConfirmPayActivity.class, new Intent().putExtra("questId", id).putExtra("user", provider));
		assertEquals("追加付款", text(more, R.id.title_txt));
		type(more, R.id.confirm_order_cost_edit, "20");
		type(more, R.id.content_edit, "多讲一节课");
		more.findViewById(R.id.tv_right_txt).performClick();
		confirm();
		waitFor(more::isFinishing);
		assertEquals(id, shadowOf(more).getResultIntent().getStringExtra("questId"));
		assertEquals("100", request(id).getString("quata"));
		assertEquals("100", wallet(publisher));

		// Without a questId the same screen becomes a direct order, which creates a new request
		// that is already paid and assigned. Its id comes back in the result intent.
		EditConfirmPayActivity direct = open(EditConfirmPayActivity.class, new Intent().putExtra("user", provider));
		assertEquals("下单", text(direct, R.id.title_txt));
		type(direct, R.id.confirm_order_cost_edit, "30");
		type(direct, R.id.content_edit, "周六上午上门辅导");
		direct.findViewById(R.id.tv_right_txt).performClick();
		confirm();
		waitFor(direct::isFinishing);
		JSONObject made = request(shadowOf(direct).getResultIntent().getStringExtra("questId"));
		assertEquals(2, made.getInt("servicestatus"));
		assertEquals(publisher.getId(), made.getString("requestor"));
		assertEquals(provider.getId(), made.getString("receivor"));
		assertEquals("周六上午上门辅导", made.getString("content"));
		assertEquals("70", wallet(publisher));
	}

	@Test
	public void payingMoreThanTheWalletHoldsIsRefused() throws Exception {
		UserVO publisher = TestUtil.newUser("没钱");
		UserVO provider = provider("白干", "2101");
		as(publisher);
		String id = publish("2101", "辅导", "80");
		fund(publisher, "50");
		OrderDetailVO order = (OrderDetailVO) new GetQuestDetailService().getResult(id).getReturnData();
		ConfirmPayActivity pay = open(ConfirmPayActivity.class, new Intent().putExtra("order_detail", order).putExtra("user", provider));
		pay.findViewById(R.id.tv_right_txt).performClick();
		confirm();
		toast("余额不足");
		assertFalse(pay.isFinishing());
		assertEquals(0, request(id).getInt("servicestatus"));
		assertEquals("50", wallet(publisher));
		assertEquals(0, messages(provider, 3));
	}

	/**
	 * paidOrder leaves the publisher logged in and 50 paid. Completing moves the order to status 3
	 * and credits the provider's wallet with the 50.
	 */
	@Test
	public void completeAnOrderThenBothSidesRate() throws Exception {
		UserVO publisher = TestUtil.newUser("完成方");
		UserVO provider = provider("服务方", "2101");
		String id = paidOrder(publisher, provider, "50");
		Intent show = new Intent().putExtra("questId", id);
		ServiceDetailActivity d = open(ServiceDetailActivity.class, show);
		waitFor(() -> "完成".equals(text(d, R.id.bottom_txt3)));
		assertEquals("中止", text(d, R.id.bottom_txt1));
		assertEquals(provider.getUsername(), text(d, R.id.publish_name));
		d.findViewById(R.id.bottom_txt3).performClick();
		waitFor(() -> "评价对方".equals(text(d, R.id.bottom_txt3)));
		assertEquals(3, request(id).getInt("servicestatus"));
		assertEquals("50", wallet(provider));
		assertEquals(1, messages(provider, 5));

		d.findViewById(R.id.bottom_txt3).performClick();
		ServiceCommentActivity rate = open(ServiceCommentActivity.class, started(d, ServiceCommentActivity.class));
		assertEquals(provider.getUsername(), text(rate, R.id.name_txt));
		((RadioGroup) rate.findViewById(R.id.radio_group)).check(R.id.soso_rbt);
		rate.findViewById(R.id.search_txt).performClick();
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		type(rate, R.id.content_edit, "讲得清楚，准时");
		rate.findViewById(R.id.search_txt).performClick();
		waitFor(rate::isFinishing);
		JSONArray given = where("appraises", "requestId", id);
		assertEquals(1, given.length());
		assertEquals("1", given.getJSONObject(0).getString("rank"));
		assertEquals(provider.getId(), given.getJSONObject(0).getString("to"));
		assertEquals(3, request(id).getInt("servicestatus"));
		// Once the publisher has rated, the third action is hidden on a freshly opened detail
		// page.
		ServiceDetailActivity after = open(ServiceDetailActivity.class, show);
		waitFor(() -> shown(after, R.id.bottom_layout));
		assertFalse(shown(after, R.id.bottom_txt3));

		as(provider);
		// The provider rates without choosing a button, which is expected to give rank "0". The
		// second rating moves the order to status 5 and leaves one type-9 message for the
		// publisher.
		ServiceCommentActivity back = open(ServiceCommentActivity.class, show);
		type(back, R.id.content_edit, "很好沟通");
		back.findViewById(R.id.search_txt).performClick();
		waitFor(back::isFinishing);
		assertEquals("0", where("appraises", "from", provider.getId()).getJSONObject(0).getString("rank"));
		assertEquals(5, request(id).getInt("servicestatus"));
		assertEquals(1, messages(publisher, 9));
	}

	@Test
	public void cancelWithAReasonThenTheProviderConfirms() throws Exception {
		UserVO publisher = TestUtil.newUser("中止方");
		UserVO provider = provider("被中止", "2101");
		// Paying the 40 top-up leaves the publisher at 0, which the refund below must restore.
		String id = paidOrder(publisher, provider, "40");
		assertEquals("0", wallet(publisher));
		CancelServiceActivity cancel = open(CancelServiceActivity.class, new Intent().putExtra("questId", id));
		cancel.findViewById(R.id.search_txt).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		type(cancel, R.id.et_feedback, "临时有事去不了");
		// A reason is required. Sending it only marks isCanceling and leaves status 2 until the
		// provider confirms.
		cancel.findViewById(R.id.search_txt).performClick();
		waitFor(cancel::isFinishing);
		assertEquals("已经终止成功,等待接单人确定终止", ShadowToast.getTextOfLatestToast());
		JSONObject q = request(id);
		assertTrue(q.getBoolean("isCanceling"));
		assertEquals(2, q.getInt("servicestatus"));
		assertEquals(1, messages(provider, 4));

		as(provider);
		ServiceDetailActivity d = open(ServiceDetailActivity.class, new Intent().putExtra("questId", id));
		waitFor(() -> "确认服务终止".equals(text(d, R.id.bottom_txt1)));
		assertEquals("临时有事去不了", text(d, R.id.end_txt));
		// The provider's confirmation sets status 4, returns the 40 to the publisher, leaves the
		// provider at 0 and sends the publisher a type-4 message.
		d.findViewById(R.id.bottom_txt1).performClick();
		toast("确认终止服务成功");
		assertEquals(4, request(id).getInt("servicestatus"));
		assertEquals("40", wallet(publisher));
		assertEquals("0", wallet(provider));
		assertEquals(1, messages(publisher, 4));
	}

	@Test
	public void myNeedsAndMyServicesByStatusTabWithLoadMoreAndPicking() throws Exception {
		UserVO publisher = TestUtil.newUser("多单");
		UserVO provider = provider("接多单", "2101");
		String paid = paidOrder(publisher, provider, "10");
		// Eleven open needs plus the paid order. The open tab loads 10 per page, so onLoadMore is
		// needed to reach 11.
		for (int i = 0; i < 11; i++) {
			publish("2101", "需求" + i, "5");
		}
		MyWantOrderActivity want = open(MyWantOrderActivity.class, null);
		waitFor(() -> "未接单(11)".equals(text(want, R.id.top_tab2_txt)) && "开始(1)".equals(text(want, R.id.top_tab3_txt)));
		assertEquals("评价(0)", text(want, R.id.top_tab4_txt));
		XListView openList = page(want, 0).getView().findViewById(R.id.listview);
		assertEquals(10, rows(openList));
		page(want, 0).onLoadMore();
		waitFor(() -> rows(openList) == 11);

		// With from=select, tapping a row returns that order's id as RESULT_OK and finishes.
		// Position 1 is the first data row, because the header takes position 0.
		MyWantOrderActivity select = open(MyWantOrderActivity.class, new Intent().putExtra("from", "select"));
		XListView started = page(select, 1).getView().findViewById(R.id.listview);
		waitFor(() -> rows(started) == 1);
		started.performItemClick(null, 1, 0);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(paid, shadowOf(select).getResultIntent().getStringExtra("questId"));

		as(provider);
		MyGiveOrderActivity give = open(MyGiveOrderActivity.class, null);
		waitFor(() -> "开始(1)".equals(text(give, R.id.top_tab2_txt)));
		assertEquals("待评价(0)", text(give, R.id.top_tab3_txt));
	}

	@Test
	public void viewAPictureFullScreenPlayTheVideoAndTheVoice() throws Exception {
		TestUtil.newUser("带附件");
		String pic = upload("uploadimage", file("p.jpg", "JPEG"));
		String thumb = upload("uploadimage", file("t.jpg", "THUMB"));
		String video = upload("uploadvideo", file("v.mp4", "MP4DATA"));
		String voice = upload("uploadfile", file("s.amr", "AMRDATA"));
		// The video attachment is sent as video@thumbnail, and the picture, video and voice then
		// appear as three tiles; the thumbnail gets no tile of its own.
		ResultDataVO r = new AddRequestService().getResult("2101", "请看图片和视频，听一下语音说明", "上海", "0", "", "1", "20", "看附件",
				pic, video + "@" + thumb, "", voice);
		assertTrue(r.getMessage(), r.isSuccess());
		ActivityController<ServiceDetailActivity> page = Robolectric.buildActivity(ServiceDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ServiceDetailActivity.class).putExtra("questId", r.getQuestId())).setup();
		ServiceDetailActivity d = page.get();
		LinearLayout tiles = d.findViewById(R.id.display_layout);
		waitFor(() -> tiles.getChildCount() == 3);

		tiles.getChildAt(0).findViewById(R.id.child_image).performClick();
		Intent full = started(d, SpaceImageDetailActivity.class);
		assertEquals(pic, full.getStringArrayListExtra("images").get(0));
		assertEquals(0, full.getIntExtra("position", -1));
		SpaceImageDetailActivity viewer = open(SpaceImageDetailActivity.class, full);
		assertEquals(1, ((Gallery) viewer.findViewById(R.id.store_gallery)).getAdapter().getCount());

		// Tapping the video tile first copies the file to local storage and passes that local path
		// to the player, which plays it.
		tiles.getChildAt(1).findViewById(R.id.child_image).performClick();
		Intent play = started(d, VideoPlayActivity.class);
		String local = play.getStringExtra("video");
		assertEquals("MP4DATA", read(local));
		VideoPlayActivity player = open(VideoPlayActivity.class, play);
		assertEquals(local, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());

		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Players are collected in creation order. The voice path mirrors where the app is
		// expected to save the clip, and registering its MediaInfo (2000 ms long, prepared at
		// once) lets the player start.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		String voicePath = Constant.filePath + "voice/" + voice.substring(voice.lastIndexOf('/') + 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voicePath), new ShadowMediaPlayer.MediaInfo(2000, 0));
		tiles.getChildAt(2).findViewById(R.id.child_image).performClick();
		waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals("AMRDATA", read(voicePath));
		// played again, the clip gets a new player and the old one is released; closing the page releases the last
		tiles.getChildAt(2).findViewById(R.id.child_image).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		page.destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}
}
