/*
 * Robolectric tests that drive the need-publishing form end to end, then check what the back end
 * stored. The private helpers open CommonPublishActivity with a category already chosen. They
 * answer its city, camera and video pickers by handing results straight back through
 * receiveResult, and they prepare media files the shadows can read. The helpers imported from
 * OrderTest type into fields, read texts and fetch stored records as JSON. Attachments and lists
 * fill in on background threads, so each step that adds a tile or sets an adapter is followed by
 * waitFor before anything relies on it. Most tests begin with a newly registered user, so queries
 * by requestor id see only that test's records.
 */
package com.mirito.android.park;

import static android.graphics.Bitmap.Config.ARGB_8888;
import static com.mirito.android.park.OrderTest.as;
import static com.mirito.android.park.OrderTest.category;
import static com.mirito.android.park.OrderTest.loggedOut;
import static com.mirito.android.park.OrderTest.open;
import static com.mirito.android.park.OrderTest.provider;
import static com.mirito.android.park.OrderTest.publish;
import static com.mirito.android.park.OrderTest.request;
import static com.mirito.android.park.OrderTest.started;
import static com.mirito.android.park.OrderTest.text;
import static com.mirito.android.park.OrderTest.toast;
import static com.mirito.android.park.OrderTest.type;
import static com.mirito.android.park.OrderTest.where;
import static com.mirito.android.park.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.ImageGridActivity;
import com.mirito.android.park.activity.calendar.CalendarSelectorActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.personCenter.MyDraftActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.activity.personCenter.VideoPlayActivity;
import com.mirito.android.park.activity.want.CommonPublishActivity;
import com.mirito.android.park.activity.want.PushingServiceActivity;
import com.mirito.android.park.adapter.FragmentAdapter;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GradBillService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

/** Issue 4, publishing a need: the form with its attachments, pushing, drafts, sharing, and the form's rules. */
@RunWith(ParkTestRunner.class)
public class PublishTest {

	/** A publish form opened with a category picked beforehand (as the category screens open it). */
	private static CommonPublishActivity form(String name, String id) {
		// The category goes in under the extra name "secend_key" and the type as "sprt", both
		// spelled as the form reads them. For ("篮球", "1101") the first test sees name_txt show
		// "球类运动-篮球", so the form adds a parent label to the given name.
		return open(CommonPublishActivity.class, new Intent().putExtra("secend_key", category(name, id)).putExtra("type", "sprt"));
	}

	/**
	 * The city screen is never run. Its result is delivered straight to the form under
	 * "lngCityName", the extra the form reads. Asserting the started class first makes the test
	 * fail early if region_text stops opening the city picker.
	 */
	private static void pickCity(CommonPublishActivity form, String city) {
		form.findViewById(R.id.region_text).performClick();
		// getNextStartedActivityForResult consumes the request, so each picker helper must run
		// after exactly one click that starts a screen for result.
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ActivitySelectCity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("lngCityName", city));
	}

	/**
	 * Depth-first search for the first ListView in a view tree, returning null when there is none.
	 * The instanceof test sits in the loop condition, so a plain view ends the loop at once.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Returns the most recently modified file in dir, or null for an empty folder. Because the
	 * comparison is >=, a tie goes to the file listed later. It is used to find the recording the
	 * talk button has just created.
	 */
	private static File newest(File dir) {
		File newest = null;
		for (File f : dir.listFiles()) {
			if (newest == null || f.lastModified() >= newest.lastModified()) {
				newest = f;
			}
		}
		return newest;
	}

	/** A device video whose frames the media retriever can read. */
	private static File video(String name) throws Exception {
		// The content is the 9 ASCII bytes "MP4-VIDEO", which is why the first test expects an
		// uploaded video of size 9.
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.write(f.toPath(), "MP4-VIDEO".getBytes(StandardCharsets.UTF_8));
		String path = f.getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		// The 8000 ms duration matches the "dur" of 8 seconds that pickVideo reports.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		// The frame time is in microseconds: 4,000,000 µs is 4 s, the middle of the 8 s clip. Its
		// 64x48 bitmap gives the thumbnail that the first test checks is uploaded with a size
		// above zero.
		ShadowMediaMetadataRetriever.addFrame(path, 4000000, Bitmap.createBitmap(64, 48, ARGB_8888));
		return f;
	}

	/** A photo from the camera (the small picture the camera app hands back); its tile shows once it is uploaded. */
	private static void photo(CommonPublishActivity form) {
		// The storage state is set before the click, so anything the form checks while handling it
		// already reads mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		form.findViewById(R.id.image_img).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Item 0 of the sheet is clicked. The next assertion shows that this item leads to the
		// camera.
		list(sheet.getWindow().getDecorView()).performItemClick(null, 0, 0);
		IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The bitmap comes back in the "data" extra, where a camera app returns its small picture
		// when no output file was requested.
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, ARGB_8888)));
	}

	/** A video of the device picked in the video grid: its thumbnail goes up first, then the video. */
	private static void pickVideo(CommonPublishActivity form, File clip) {
		form.findViewById(R.id.video_img).performClick();
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The path points at a file made by video(), so the form's thumbnail extraction finds the
		// frame registered for that path.
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", clip.getAbsolutePath()).putExtra("dur", 8));
	}

	/**
	 * Looks up the stored upload record under its path in the "files" table and returns its byte
	 * count. This lets tests compare an upload with the bytes written locally.
	 */
	private static int uploadedSize(String path) throws Exception {
		return OrderTest.table("files").getJSONObject(path).getInt("size");
	}

	@Test
	public void publishANeedWithCategoryTimePriceAndAttachments() throws Exception {
		UserVO me = TestUtil.newUser("发布人");
		CommonPublishActivity form = form("篮球", "1101");
		// A form opened with category "1101" named "篮球" shows the prefixed name.
		assertEquals("球类运动-篮球", text(form, R.id.name_txt));
		type(form, R.id.title_edit, "打篮球");
		type(form, R.id.desciry_edit, "周末找人陪练投篮，两个小时");
		pickCity(form, "杭州");
		type(form, R.id.price_edit, "50");
		// kept as a draft first, while "now" is still ticked
		form.findViewById(R.id.fav_txt).performClick();
		toast("保存成功");

		// a day from the calendar, then an hour
		((CheckBox) form.findViewById(R.id.now_chk)).setChecked(false);
		// With "now" unticked, clicking the time field opens the calendar.
		form.findViewById(R.id.time_edit).performClick();
		IntentForResult day = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(CalendarSelectorActivity.class.getName(), day.intent.getComponent().getClassName());
		// The form limits the calendar to a window of 90 days.
		assertEquals(90, day.intent.getIntExtra("days_of_select", 0));
		// The day comes back unpadded as year-month-day, the format the calendar test shows it
		// returning.
		shadowOf(form).receiveResult(day.intent, Activity.RESULT_OK, new Intent().putExtra("orderInfo", "2030-1-5"));
		// Once the day arrives, the form opens an hour picker, which is taken as the newest
		// dialog.
		TimePickerDialog hour = (TimePickerDialog) ShadowDialog.getLatestDialog();
		hour.updateTime(9, 5);
		hour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The field keeps the unpadded form "2030-1-5 9:5", while the stored request further on
		// holds "2030-01-05 09:05:00". The form therefore normalises the time before sending.
		assertEquals("2030-1-5 9:5", text(form, R.id.time_edit));

		// a photo from the camera
		photo(form);
		LinearLayout tiles = form.findViewById(R.id.display_layout);
		// The tile is waited for, because it appears only after the upload has finished.
		waitFor(() -> tiles.getChildCount() == 1);

		// a voice: the talk button held for two seconds
		form.findViewById(R.id.help_mic_img).performClick();
		PopupWindow mic = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View talk = mic.getContentView().findViewById(R.id.mic_talk_img);
		// The press is at event time 0. Pressing creates the recording file in the voice folder,
		// which is why it can be found on the next line.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		File recording = newest(new File(form.getFilesDir(), "voice"));
		// Nothing records in Robolectric, so the file is filled by hand with 9 bytes. The stored
		// voice is later expected to be 9 bytes.
		Files.write(recording.toPath(), "AMR-VOICE".getBytes(StandardCharsets.UTF_8)); // what the microphone recorded
		// The main looper clock moves on 2 seconds so that the release below comes after a
		// two-second hold.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The release carries event time 2000 ms, matching the time that was idled.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 10, 0));
		// Releasing adds the voice tile and closes the microphone popup.
		waitFor(() -> tiles.getChildCount() == 2);
		assertFalse(mic.isShowing());

		// a video of the device
		pickVideo(form, video("clip.mp4"));
		waitFor(() -> tiles.getChildCount() == 3);

		// Publishing starts the pushing screen with the chosen city and finishes the form.
		form.findViewById(R.id.start_txt).performClick();
		Intent pushing = started(form, PushingServiceActivity.class);
		assertEquals("杭州", pushing.getStringExtra("city"));
		assertTrue(form.isFinishing());
		// The pushing screen receives only the need's id. The stored record is fetched by that id
		// to check every field.
		JSONObject q = request(pushing.getStringExtra("questId"));
		assertEquals(me.getId(), q.getString("requestor"));
		assertEquals("1101", q.getString("verticalId"));
		assertEquals("篮球", q.getString("vertical"));
		assertEquals("打篮球", q.getString("title"));
		assertEquals("杭州", q.getString("city"));
		assertEquals("2030-01-05 09:05:00", q.getString("servicetime"));
		// The price is stored as the string typed, under the key "quata".
		assertEquals("50", q.getString("quata"));
		// A newly published need has servicestatus 0.
		assertEquals(0, q.getInt("servicestatus"));
		JSONObject detail = q.getJSONObject("detail");
		// One photo, one voice and one video were attached, so each array is checked for its
		// entry.
		assertEquals(1, detail.getJSONArray("picture").length());
		assertEquals(9, uploadedSize(detail.getJSONArray("voice").getJSONObject(0).getString("url")));
		JSONObject clip = detail.getJSONArray("video").getJSONObject(0);
		assertEquals(9, uploadedSize(clip.getString("url")));
		// "face" is the uploaded thumbnail taken from the video's frame.
		assertTrue(uploadedSize(clip.getString("face")) > 0);
	}

	@Test
	public void deletedAttachmentsStayOutAndALaterVideoPlaysItself() throws Exception {
		TestUtil.newUser("删附件");
		CommonPublishActivity form = form("篮球", "1101");
		type(form, R.id.desciry_edit, "周末找人陪练投篮，两个小时");
		pickCity(form, "杭州");
		LinearLayout tiles = form.findViewById(R.id.display_layout);
		// The photos are added one at a time, each waited for. The local copy of i is needed
		// because the lambda can only capture an effectively final variable.
		for (int i = 1; i <= 3; i++) {
			photo(form);
			int shown = i;
			waitFor(() -> tiles.getChildCount() == shown);
		}
		// b and c are taken before any deletion, because removing b moves c to index 1.
		View b = tiles.getChildAt(1), c = tiles.getChildAt(2);
		b.findViewById(R.id.del_img).performClick();
		// A deletion takes effect only after its confirm dialog is answered with "确定". The next
		// assertion sees one tile left.
		PeopleTest.dialogButton("确定");
		c.findViewById(R.id.del_img).performClick();
		PeopleTest.dialogButton("确定");
		assertEquals(1, tiles.getChildCount());

		pickVideo(form, video("first.mp4"));
		waitFor(() -> tiles.getChildCount() == 2);
		// The first video is removed before the second is picked, so tile 1 is the second video.
		tiles.getChildAt(1).findViewById(R.id.del_img).performClick();
		PeopleTest.dialogButton("确定");
		File second = video("second.mp4");
		pickVideo(form, second);
		waitFor(() -> tiles.getChildCount() == 2);
		tiles.getChildAt(1).findViewById(R.id.child_image).performClick();
		// Tapping the video tile plays the local file of the latest pick, not the deleted one.
		assertEquals(second.getAbsolutePath(), started(form, VideoPlayActivity.class).getStringExtra("video"));

		form.findViewById(R.id.start_txt).performClick();
		JSONObject detail = request(started(form, PushingServiceActivity.class).getStringExtra("questId")).getJSONObject("detail");
		// Deleted photos and videos are left out of the published detail.
		assertEquals(1, detail.getJSONArray("picture").length());
		assertEquals(1, detail.getJSONArray("video").length());
	}

	@Test
	public void pushingShowsTheNotifiedProvidersAndWhoGrabbed() throws Exception {
		// One provider is in the need's category "1102" and one in another category, "3101". Only
		// the first may be notified.
		UserVO provider = provider("附近的", "1102");
		UserVO elsewhere = provider("别的行", "3101");
		UserVO me = TestUtil.newUser("等人");
		// The need is published in category "1102" with a price of "0".
		String id = publish("1102", "踢球", "0");
		ActivityController<PushingServiceActivity> c = Robolectric.buildActivity(PushingServiceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PushingServiceActivity.class).putExtra("questId", id)
						.putExtra("city", "上海")).setup();
		PushingServiceActivity pushing = c.get();
		GridView grid = pushing.findViewById(R.id.head_grid);
		// Each pass moves the main looper clock on by 500 ms, so delayed work on the pushing
		// screen gets to run before the adapter is checked.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return grid.getAdapter() != null;
		});
		int notified = grid.getAdapter().getCount();
		// The notice shows the count of providers in the grid.
		assertEquals(String.format("已通知(%d)人", notified), text(pushing, R.id.notice_txt));
		int mine = -1;
		for (int i = 0; i < notified; i++) {
			UserVO u = (UserVO) grid.getAdapter().getItem(i);
			// Neither the provider of the other category nor the publisher may appear in the grid.
			// The index of the expected provider is remembered for later steps.
			assertFalse(elsewhere.getId().equals(u.getId()) || me.getId().equals(u.getId()));
			mine = provider.getId().equals(u.getId()) ? i : mine;
		}
		assertTrue(mine >= 0);
		assertFalse(((UserVO) grid.getAdapter().getItem(mine)).isGrad());

		as(provider);
		// The grab is made as the provider, through the service directly. The user is then
		// switched back, because the screen belongs to the publisher.
		assertTrue(new GradBillService().getResult(id).isSuccess());
		as(me);
		final int at = mine;
		waitFor(() -> ((UserVO) grid.getAdapter().getItem(at)).isGrad()); // the next poll
		// Clicking the provider's cell opens their details, flagged as seen by the publisher of
		// this need.
		grid.performItemClick(null, at, 0);
		Intent person = started(pushing, PersonDetailActivity.class);
		assertEquals(provider.getId(), ((UserVO) person.getSerializableExtra("user")).getId());
		assertTrue(person.getBooleanExtra("isloginUserPublish", false));
		assertEquals(id, person.getStringExtra("questId"));
		// The first screen is taken through pause, stop and destroy before a second one for the
		// same need is built.
		c.pause().stop().destroy();

		// opened with no city (a need that has none), the providers still show
		ActivityController<PushingServiceActivity> noCity = Robolectric.buildActivity(PushingServiceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PushingServiceActivity.class).putExtra("questId", id)).setup();
		GridView grid2 = noCity.get().findViewById(R.id.head_grid);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return grid2.getAdapter() != null;
		});
		// Without a city extra, the same providers are listed as with one.
		assertEquals(notified, grid2.getAdapter().getCount());
		noCity.pause().stop().destroy();
	}

	@Test
	public void saveADraftThenFinishItFromMyDrafts() throws Exception {
		UserVO me = TestUtil.newUser("草稿");
		CommonPublishActivity form = form("足球", "1102");
		type(form, R.id.title_edit, "踢足球");
		type(form, R.id.desciry_edit, "周日下午五人制，缺一个守门员");
		pickCity(form, "南京");
		((CheckBox) form.findViewById(R.id.mianyi_chk)).setChecked(true);
		// Saving a draft shows a toast, leaves the form open and stores one request marked as a
		// draft.
		form.findViewById(R.id.fav_txt).performClick();
		toast("保存成功");
		assertFalse(form.isFinishing());
		JSONArray drafts = where("requests", "requestor", me.getId());
		assertEquals(1, drafts.length());
		assertTrue(drafts.getJSONObject(0).getBoolean("draft"));

		MyDraftActivity mine = open(MyDraftActivity.class, null);
		ListView list = mine.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// The form is reopened with the exact intent the drafts list started, so it reads the
		// draft from that intent's extras.
		CommonPublishActivity again = open(CommonPublishActivity.class, started(mine, CommonPublishActivity.class));
		assertEquals("足球", text(again, R.id.name_txt));
		assertEquals("踢足球", text(again, R.id.title_edit));
		assertEquals("南京", text(again, R.id.region_text));
		assertTrue(((CheckBox) again.findViewById(R.id.mianyi_chk)).isChecked());
		again.findViewById(R.id.start_txt).performClick();
		JSONObject q = request(started(again, PushingServiceActivity.class).getStringExtra("questId"));
		// Publishing from the draft leaves a record whose draft flag is false, with the original
		// category and description.
		assertFalse(q.getBoolean("draft"));
		assertEquals("1102", q.getString("verticalId"));
		assertEquals("0", q.getString("free"));
		assertEquals("周日下午五人制，缺一个守门员", q.getString("content"));
	}

	@Test
	public void shareANeedAfterLoggingInWithoutPublishingIt() throws Exception {
		UserVO me = TestUtil.newUser("分享");
		// The user is registered first and then logged out. This lets the login step below be
		// answered as that user.
		loggedOut();
		CommonPublishActivity form = form("篮球", "1101");
		type(form, R.id.desciry_edit, "这条需求先分享出去看看有没有人");
		pickCity(form, "上海");
		// Sharing while logged out first asks for login, for result.
		form.findViewById(R.id.share_txt).performClick();
		IntentForResult login = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The user is made current before the login result is delivered, so the form finds a
		// logged-in user when it continues.
		as(me);
		shadowOf(form).receiveResult(login.intent, Activity.RESULT_OK, null);
		Intent chooser = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text carries the user's usercode. Nothing is stored as a request, and the form
		// stays open.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(me.getUsercode()));
		assertEquals(0, where("requests", "requestor", me.getId()).length());
		assertFalse(form.isFinishing());
	}

	@Test
	public void aShortDescriptionOrNoCityIsRefusedBeforeAnyRequest() throws Exception {
		UserVO me = TestUtil.newUser("规则");
		CommonPublishActivity form = form("篮球", "1101");
		// "太短了" has 3 characters and is refused with the length toast.
		type(form, R.id.desciry_edit, "太短了");
		pickCity(form, "上海");
		form.findViewById(R.id.start_txt).performClick();
		assertEquals("发布的内容必须超过10个字", ShadowToast.getTextOfLatestToast());
		// This text has exactly 10 characters, and the next toast is about the city, so 10
		// characters already pass the length rule.
		type(form, R.id.desciry_edit, "刚好十个字的需求描述");
		((TextView) form.findViewById(R.id.region_text)).setText("");
		form.findViewById(R.id.start_txt).performClick();
		assertEquals("请输入所在城市", ShadowToast.getTextOfLatestToast());
		// Neither refusal stored a request.
		assertEquals(0, where("requests", "requestor", me.getId()).length());
	}

	@Test
	public void publishingLoggedOutGoesThroughLoginFirst() throws Exception {
		UserVO me = TestUtil.newUser("先登录");
		loggedOut();
		CommonPublishActivity form = form("篮球", "1101");
		type(form, R.id.desciry_edit, "登录以后再发布这条需求");
		pickCity(form, "上海");
		form.findViewById(R.id.start_txt).performClick();
		IntentForResult login = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Login is asked for with Constant.REQUEST_LOGIN_CODE, and a toast asks the user to log
		// in. Nothing is stored before that.
		assertEquals(Constant.REQUEST_LOGIN_CODE, login.requestCode);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, where("requests", "requestor", me.getId()).length());
		as(me);
		// Once login comes back OK, publishing continues without another click on the publish
		// button.
		shadowOf(form).receiveResult(login.intent, Activity.RESULT_OK, null);
		Intent pushing = started(form, PushingServiceActivity.class);
		assertEquals(me.getId(), request(pushing.getStringExtra("questId")).getString("requestor"));
	}

	@Test
	public void theCalendarOffersOnlyTheDaysOfItsWindow() throws Exception {
		// A window of 3 days makes today and the next two days selectable.
		CalendarSelectorActivity calendar = open(CalendarSelectorActivity.class, new Intent().putExtra("days_of_select", 3));
		ViewPager pager = calendar.findViewById(R.id.viewpager);
		Calendar today = Calendar.getInstance();
		Calendar last = (Calendar) today.clone();
		last.add(Calendar.DATE, 2);
		// The pager has a second month page only when the window crosses a month's end. For
		// example, from Jan 30 the last day is Feb 1, giving 2 pages.
		boolean twoMonths = last.get(Calendar.MONTH) != today.get(Calendar.MONTH);
		assertEquals(twoMonths ? 2 : 1, pager.getAdapter().getCount());
		// setup has already created the first fragment's view, so its grid can be read directly.
		View page = ((FragmentAdapter) pager.getAdapter()).getItem(0).getView();
		assertNotNull(page);
		GridView grid = page.findViewById(R.id.gv_calendar_layout);
		BaseAdapter days = (BaseAdapter) grid.getAdapter();
		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DATE, 1);
		// Calendar counts Sunday as 1, so offset is the number of blank leading cells. A month
		// that begins on a Wednesday (4) has offset 3, and day 1 sits at position 3.
		int offset = first.get(Calendar.DAY_OF_WEEK) - 1; // Sunday is the first column
		int max = today.getActualMaximum(Calendar.DATE);
		for (int d = 1; d <= max; d++) {
			// Only days of the current month are checked here. Days of the window that fall in the
			// next month are on page 1.
			View cell = days.getView(offset + d - 1, null, grid);
			TextView tv = cell.findViewById(R.id.tv_calendar_item);
			assertEquals(String.valueOf(d), tv.getText().toString());
			int from = today.get(Calendar.DATE);
			// A day is enabled exactly when it falls in [today, today + 3). With today the 10th,
			// days 10, 11 and 12 are enabled.
			assertEquals("day " + d, d >= from && d < from + 3, tv.isEnabled());
		}
		if (offset > 0) {
			// A leading blank cell is never selectable.
			assertFalse(((TextView) days.getView(0, null, grid).findViewById(R.id.tv_calendar_item)).isEnabled());
		}

		int pos = offset + today.get(Calendar.DATE) - 1;
		grid.performItemClick(days.getView(pos, null, grid), pos, pos);
		assertTrue(calendar.isFinishing());
		// Picking today finishes the calendar with an unpadded date. The month has 1 added because
		// Calendar months start at 0.
		assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DATE),
				shadowOf(calendar).getResultIntent().getStringExtra("orderInfo"));

		// turned, the screen is built again with the same window of days
		CalendarSelectorActivity turned = Robolectric.buildActivity(CalendarSelectorActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CalendarSelectorActivity.class).putExtra("days_of_select", 3))
				.setup().recreate().get();
		GridView again = turned.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.gv_calendar_layout);
		// After recreate, today's cell at the same position is still enabled, so the window
		// survives the rebuild.
		assertTrue(again.getAdapter().getView(pos, null, again).findViewById(R.id.tv_calendar_item).isEnabled());
	}
}
