/*
 * Robolectric tests covering profiles, following, grabbing a request from a profile, the skill
 * form's add, edit and delete modes, and the ratings screen. Each test seeds data by calling the
 * app's service classes directly. The tests rely on the user made last by TestUtil.newUser, or
 * logged in by TestUtil.login, being the one these calls and the screens act as. Activities are
 * then built with Robolectric and tapped. Work that finishes later is awaited with waitFor.
 * Results are checked twice, in the views and toasts and in the JSON tables that ParkServer.dump()
 * returns. ParkServer is started once per JVM, so its tables outlive a single test, and every test
 * creates fresh users so that its records cannot clash.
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
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalvenor.baselib.view.flow.TagFlowLayout;
import com.easemob.chatuidemo.ui.ChatActivity;
import com.easemob.chatuidemo.ui.ImageGridActivity;
import com.mirito.android.park.activity.category.CategoryActivity;
import com.mirito.android.park.activity.city.ActivitySelectCity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;
import com.mirito.android.park.activity.personCenter.AddSkillActivity;
import com.mirito.android.park.activity.personCenter.CommentDetailActivity;
import com.mirito.android.park.activity.personCenter.MyFocusUserActivity;
import com.mirito.android.park.activity.personCenter.MyMessageActivity;
import com.mirito.android.park.activity.personCenter.PersonDetailActivity;
import com.mirito.android.park.activity.personCenter.SkillDetailActivity;
import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.SpacialtyVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.fragment.CategoryFragment;
import com.mirito.android.park.service.AddRequestService;
import com.mirito.android.park.service.AddSkillService;
import com.mirito.android.park.service.AppraiseUserService;
import com.mirito.android.park.service.CanselRequestService;
import com.mirito.android.park.service.ChargeWarlletService;
import com.mirito.android.park.service.DelSkillService;
import com.mirito.android.park.service.FocusUserService;
import com.mirito.android.park.service.GetUserDetailService;
import com.mirito.android.park.service.PayService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import standin.ParkServer;

/** Issue 5: a person's profile, following, grabbing from a profile, adding/editing/deleting skills, ratings. */
@RunWith(ParkTestRunner.class)
public class PeopleTest {

	/**
	 * The application singleton; tests read and overwrite its currentUser field directly.
	 */
	private static BaseApplication app() {
		return BaseApplication.getInstance();
	}

	/**
	 * Casts without a check, so an id that is not a TextView fails with ClassCastException;
	 * EditText and Button both pass because they extend TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Only the latest toast can be read, so a check must run before anything else shows one;
	 * waitFor loops use it to wait for one specific message.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Parses a full snapshot of the server on every call, so each result is frozen at that moment
	 * and must be fetched again after further actions; a table the server never filled comes back
	 * empty rather than null, so has() checks just return false.
	 */
	private static JSONObject table(String name) throws Exception {
		JSONObject t = new JSONObject(ParkServer.dump()).optJSONObject(name);
		return t == null ? new JSONObject() : t;
	}

	/** The user's skill records on the server. */
	private static List<JSONObject> serverSkills(String userId) throws Exception {
		// Scans every skill record, because the table's keys are not user ids; order follows
		// JSONObject key iteration, so callers take index 0 only when the user has one skill.
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject t = table("skills");
		for (Iterator<String> it = t.keys(); it.hasNext(); ) {
			JSONObject s = t.getJSONObject(it.next());
			if (s.getString("user").equals(userId)) {
				list.add(s);
			}
		}
		return list;
	}

	/** The data rows of a list (without an XListView's header and footer). */
	private static ListAdapter rows(ListView list) {
		// Unwrapping makes getCount and getView use data indices; without it the header and footer
		// would be counted and would shift every position.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(ListView list) {
		// A list whose adapter is not set yet counts as 0, so waitFor(count == n) can poll before
		// the first load arrives.
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row from the adapter with no recycled view, so the row reflects the data
		// even if the list never laid it out; i is a data index, not a list position.
		return rows(list).getView(i, null, list);
	}

	/** Taps the button with that text in the dialog shown last. */
	static void dialogButton(String label) {
		// Asserting isShowing makes a call right after a tap prove that the tap opened a new
		// dialog and that an earlier one was not just left over.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View b = find(d.getWindow().getDecorView(), label);
		assertNotNull(label, b);
		b.performClick();
	}

	/**
	 * Depth-first in child order, this returns the first TextView whose text equals label exactly,
	 * buttons included, or null when nothing below v matches.
	 */
	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * setup() runs the activity through create, start, resume and visible, so its requests have
	 * been sent when this returns, but their answers arrive later and need waitFor.
	 */
	private static PersonDetailActivity profile(Intent extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonDetailActivity.class).putExtras(extras);
		return Robolectric.buildActivity(PersonDetailActivity.class, i).setup().get();
	}

	/** Adds a skill for the current user through the app's service. */
	private static void addSkill(String categoryId, String content, String city, String price, String pictures) {
		// Goes through the service synchronously instead of the form, then copies the returned
		// skill list into currentUser, because later steps read the skill back from there;
		// pictures is a comma-separated list of upload paths, or empty.
		ResultDataVO r = new AddSkillService(false).getResult(content, categoryId, city, price, "0", pictures, "", "", "");
		assertTrue(r.getMessage(), r.isSuccess());
		app().currentUser.setSpacialtys((ArrayList<SpacialtyVO>) r.getReturnData());
	}

	/** One side of a paid order rates the other, through the app's services: a 1-yuan direct order, then the rating. */
	private static void rate(UserVO from, UserVO to, String rank, String content) {
		// Logs in as the rater because the charge, the order and the rating are all made as the
		// current user; the rater stays logged in, which is why callers create or log in their
		// viewer afterwards.
		TestUtil.login(from.getMobile(), "123456");
		String charge = new ChargeWarlletService().getResult("1").getOrderInfo();
		// The payment answer is set before pay() runs; the assertion then requires the result
		// string to carry the expected status marker before an order is placed.
		PayTask.answerPaid();
		assertTrue(new PayTask(null).pay(charge).contains("{9000}"));
		// The order for 1 yuan to the rated user returns the quest id that ties the rating to it;
		// the tests show rank "0" counting as good, "1" as middling and "2" as bad.
		String questId = new PayService().getResult("", to.getId(), "1", "服务").getQuestId();
		ResultDataVO r = new AppraiseUserService().getResult(questId, content, rank);
		assertTrue(r.getMessage(), r.isSuccess());
	}

	/** Picks a category in the category screen the skill form opened; it answers by broadcast and closes. */
	private static void pickCategory(AddSkillActivity form, String tag) throws Exception {
		form.findViewById(R.id.category_txt).performClick();
		ShadowActivity.IntentForResult toCategory = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(CategoryActivity.class.getName(), toCategory.intent.getComponent().getClassName());
		assertEquals("add_skill", toCategory.intent.getStringExtra("from"));
		// The category screen is built from the captured intent, so it sees the same extras the
		// form sent, including from=add_skill.
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, toCategory.intent).setup().get();
		// Tags load asynchronously and sit two fragment levels deep, in the child fragments of
		// each CategoryFragment; the lambda clicks the first tag whose text matches and returns
		// false until one exists.
		waitFor(() -> {
			for (Fragment f : category.getSupportFragmentManager().getFragments()) {
				for (Fragment page : f instanceof CategoryFragment ? f.getChildFragmentManager().getFragments()
						: new ArrayList<Fragment>()) {
					View v = page.getView();
					TagFlowLayout flow = v == null ? null : (TagFlowLayout) v.findViewById(R.id.categorys_second_flow);
					View t = flow == null ? null : find(flow, tag);
					if (t != null) {
						t.performClick();
						return true;
					}
				}
			}
			return false;
		});
		// Waits for the category screen to close, then drains the main looper so the form has
		// handled the broadcast before the caller reads category_txt.
		waitFor(category::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the city at that row of the city picker the form opened. */
	private static void pickCity(AddSkillActivity form, int position) {
		form.findViewById(R.id.region_text).performClick();
		ShadowActivity.IntentForResult toPicker = shadowOf(form).getNextStartedActivityForResult();
		// The picker must have been started with request code 99, the code the form's result
		// handling is checked against.
		assertEquals(99, toPicker.requestCode);
		ActivitySelectCity picker = Robolectric.buildActivity(ActivitySelectCity.class, toPicker.intent).setup().get();
		((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, position, position);
		// Robolectric does not pass results between separately built activities, so the picker's
		// result intent is handed to the form by hand; position 1 is how the add test gets 上海市.
		shadowOf(form).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/**
	 * The row of attachment tiles on the form and on the skill page. Each upload adds one child;
	 * index 0 holds the photo and index 2 the voice in the tests below.
	 */
	private static LinearLayout tiles(Activity form) {
		return (LinearLayout) form.findViewById(R.id.display_layout);
	}

	/** Takes a photo with the camera (a picture the camera app hands back) and waits for its upload. */
	private static void takePhoto(AddSkillActivity form) throws Exception {
		// The tile count is taken first, so the wait below ends when exactly one tile has been
		// added.
		int before = tiles(form).getChildCount();
		// External storage is reported as mounted before the tap, so the form handles the camera
		// option with storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		form.findViewById(R.id.image_img).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The picture-source sheet is a dialog holding a ListView; row 0 is the option that leads
		// to the image-capture intent asserted next.
		ListView items = (ListView) findList(sheet.getWindow().getDecorView());
		items.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A capture without an output file returns its picture as a Bitmap in the "data" extra, so
		// the reply carries a 30x20 bitmap there; the form uploads it and adds a tile.
		Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> tiles(form).getChildCount() == before + 1);
		assertEquals("上传图片成功", toast());
	}

	/** Records a voice in the press-to-talk popup (held for two seconds) and waits for its upload. */
	private static void recordVoice(AddSkillActivity form) throws Exception {
		int before = tiles(form).getChildCount();
		form.findViewById(R.id.help_mic_img).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View mic = pop.getContentView().findViewById(R.id.mic_talk_img);
		long down = SystemClock.uptimeMillis();
		// Pressing down makes the form create a recording file under filesDir/voice; the last file
		// after sorting by path is taken as that file, and the test writes a short header into it.
		mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// what the microphone gives while the button is held
		File[] recording = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice").listFiles();
		Arrays.sort(recording);
		try (FileOutputStream out = new FileOutputStream(recording[recording.length - 1])) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
		}
		// The main looper clock advances two seconds before ACTION_UP. The up event reuses the
		// same downTime, so it ends the same gesture; that triggers the upload and must close the
		// popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> tiles(form).getChildCount() == before + 1);
		assertFalse(pop.isShowing());
	}

	/** Picks a video from the phone's videos; its thumbnail is uploaded first, then the video. */
	private static void pickVideo(AddSkillActivity form) throws Exception {
		int before = tiles(form).getChildCount();
		// The nanoTime in the name gives each call its own path, so metadata registered by an
		// earlier call is never reused for this file.
		File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip" + System.nanoTime() + ".mp4");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}
		String path = clip.getAbsolutePath();
		// The retriever shadow only answers for registered paths, so width 64, height 48, duration
		// 2000 ms and a 32x24 frame at 1000000 µs (one second) are registered before the form
		// builds the thumbnail.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		form.findViewById(R.id.video_img).performClick();
		ShadowActivity.IntentForResult toVideos = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ImageGridActivity.class.getName(), toVideos.intent.getComponent().getClassName());
		// The video grid's answer is fed back by hand with the file path and a duration of 2 under
		// "dur"; the tile appears only after both uploads finish.
		shadowOf(form).receiveResult(toVideos.intent, Activity.RESULT_OK, new Intent().putExtra("path", path).putExtra("dur", 2));
		waitFor(() -> tiles(form).getChildCount() == before + 1);
		assertEquals("上传视频成功", toast());
	}

	/** Plays the voice of that tile twice: the second play gets a new player and releases the first. */
	private static List<ShadowMediaPlayer> playTwice(View tile, String voice) throws Exception {
		// The create listener records each MediaPlayer the app makes, so index 0 is the first
		// play's player and index 1 the second's.
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		// The player is expected to read from Constant.filePath + "voice/" + the URL's last
		// segment, so "upload/v1" becomes ".../voice/v1"; registering 2000 ms of media info for
		// that path lets the shadow prepare and start it.
		String path = Constant.filePath + "voice/" + voice.substring(voice.lastIndexOf('/') + 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		tile.findViewById(R.id.child_image).performClick();
		// The first start happens asynchronously, hence the wait; the second click is checked at
		// once, so the app is expected to release the old player and start the new one within the
		// click.
		waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		tile.findViewById(R.id.child_image).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		return players;
	}

	/**
	 * Same depth-first walk as find, returning the first ListView in the tree or null.
	 */
	private static View findList(View v) {
		if (v instanceof ListView) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Collects one string field from each object in array order; a missing key throws, so every
	 * entry must carry it.
	 */
	private static List<String> urls(JSONArray a, String key) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i).getString(key));
		}
		return l;
	}

	// ---- job 1: a person's profile

	@Test
	public void profileShowsSkillsAndRatingsAndFollows() throws Exception {
		UserVO owner = TestUtil.newUser("老师傅");
		// Runs as owner, the user just created, so the skill belongs to owner.
		addSkill("1101", "篮球陪练，每次两小时", "上海市", "50", "");
		UserVO rater = TestUtil.newUser("评价人");
		// Ranks 0, 0 and 1 give the counts checked below: good 2, middling 1, bad 0.
		rate(rater, owner, "0", "很专业");
		rate(rater, owner, "0", "准时");
		rate(rater, owner, "1", "还行");
		// Created last, viewer is the logged-in user from here on, which is why the follow is
		// stored as viewer:owner.
		UserVO viewer = TestUtil.newUser("访客");

		PersonDetailActivity p = profile(new Intent().putExtra("userId", owner.getId()));
		waitFor(() -> "老师傅".equals(text(p, R.id.username_txt)));
		assertEquals("2", text(p, R.id.good_num_txt));
		assertEquals("1", text(p, R.id.so_num_txt));
		assertEquals("0", text(p, R.id.bad_num_txt));
		assertEquals("关注", text(p, R.id.search_txt));
		assertEquals("开始沟通", text(p, R.id.start_btn));
		ListView skills = (ListView) p.findViewById(R.id.skill_listview);
		assertEquals(1, count(skills));
		// The row shows the name of category 1101, not the description passed to addSkill.
		assertEquals("篮球", text(row(skills, 0), R.id.content_txt));

		p.findViewById(R.id.search_txt).performClick();
		waitFor(() -> "取消关注".equals(text(p, R.id.search_txt)));
		assertEquals("关注用户成功", toast());
		// Follow records are keyed follower:followed.
		assertTrue(table("follows").has(viewer.getId() + ":" + owner.getId()));
		// Following must also leave a msgType 2 message from viewer to owner naming the viewer;
		// the loop ORs over every message, since any one of them may match.
		boolean told = false;
		JSONObject messages = table("messages");
		for (Iterator<String> it = messages.keys(); it.hasNext(); ) {
			JSONObject m = messages.getJSONObject(it.next());
			told |= m.getString("receiver").equals(owner.getId()) && m.getString("sender").equals(viewer.getId())
					&& m.getInt("msgType") == 2 && m.getString("content").equals("访客关注了你");
		}
		assertTrue(told);
		// A freshly built profile must read the follow state back from the server, not from p.
		PersonDetailActivity again = profile(new Intent().putExtra("userId", owner.getId()));
		waitFor(() -> "取消关注".equals(text(again, R.id.search_txt)));

		// The same button toggles the follow off, and the record is then gone rather than flagged.
		p.findViewById(R.id.search_txt).performClick();
		waitFor(() -> "关注".equals(text(p, R.id.search_txt)));
		assertEquals("已经取消关注用户", toast());
		assertFalse(table("follows").has(viewer.getId() + ":" + owner.getId()));

		skills.performItemClick(null, 0, 0);
		Intent toSkill = shadowOf(p).getNextStartedActivity();
		assertEquals(SkillDetailActivity.class.getName(), toSkill.getComponent().getClassName());
		SkillDetailActivity skill = Robolectric.buildActivity(SkillDetailActivity.class, toSkill).setup().get();
		assertEquals("篮球", text(skill, R.id.title_name_txt));
		assertEquals("￥50", text(skill, R.id.price_txt));
		assertEquals("上海市", text(skill, R.id.region_text));
		assertEquals("篮球陪练，每次两小时", text(skill, R.id.desciry_txt));
		// Opened from someone else's profile, the skill page hides search_txt; the edit form uses
		// the same id for its 删除 button.
		assertEquals(View.INVISIBLE, skill.findViewById(R.id.search_txt).getVisibility());

		p.findViewById(R.id.start_btn).performClick();
		Intent chat = shadowOf(p).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is addressed by getEasemobId(), not by getId().
		assertEquals(owner.getEasemobId(), chat.getStringExtra("userId"));

		p.findViewById(R.id.mycenter_account_layout).performClick();
		Intent ratings = shadowOf(p).getNextStartedActivity();
		assertEquals(CommentDetailActivity.class.getName(), ratings.getComponent().getClassName());
		// The ratings screen receives the whole UserVO as a serializable extra.
		assertEquals(owner.getId(), ((UserVO) ratings.getSerializableExtra("user")).getId());
	}

	// ---- job 2: grab an order from the publisher's profile

	@Test
	public void grabOrderFromPublishersProfile() throws Exception {
		UserVO provider = TestUtil.newUser("抢单人");
		addSkill("2101", "数学家教", "上海市", "80", "");
		UserVO publisher = TestUtil.newUser("发单人");
		// Made as publisher, the last user created; provider holds a skill in the same category
		// 2101, and the request's title then shows up in provider's messages.
		String questId = new AddRequestService().getResult("2101", "三年级数学辅导，每周两次", "上海市", "0", "", "1", "100",
				"数学辅导").getQuestId();
		assertNotNull(questId);
		TestUtil.login(provider.getMobile(), "123456");

		MyMessageActivity m = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView messages = (ListView) m.findViewById(R.id.listview);
		waitFor(() -> count(messages) == 1);
		assertEquals("发单人发布了新需求，快来抢单：数学辅导", text(row(messages, 0), R.id.content_txt));
		// Position 1 rather than 0, because the list's header takes position 0; row(messages, 0)
		// is the same entry.
		messages.performItemClick(null, 1, 0);
		Intent toProfile = shadowOf(m).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), toProfile.getComponent().getClassName());
		PersonDetailActivity p = Robolectric.buildActivity(PersonDetailActivity.class, toProfile).setup().get();
		waitFor(() -> "发单人".equals(text(p, R.id.username_txt)));
		assertEquals("抢单", text(p, R.id.start_btn));
		p.findViewById(R.id.start_btn).performClick();
		// The grab is answered asynchronously, so the started chat intent is the sign that the
		// server replied.
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		assertEquals("抢单成功，开始交谈吧", toast());
		Intent chat = shadowOf(p).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getBooleanExtra("isNewGradBill", false));
		assertEquals(questId, chat.getStringExtra("questId"));
		assertEquals(publisher.getEasemobId(), chat.getStringExtra("userId"));

		// grads lists the ids of grabbing users in order, so one grab gives length 1 with
		// provider's id first.
		JSONArray grads = table("requests").getJSONObject(questId).getJSONArray("grads");
		assertEquals(1, grads.length());
		assertEquals(provider.getId(), grads.getString(0));
	}

	@Test
	public void grabbingACancelledOrderIsRefused() throws Exception {
		UserVO publisher = TestUtil.newUser("撤单人");
		String questId = new AddRequestService().getResult("2101", "辅导作业", "上海市", "0", "", "1", "80", "作业辅导")
				.getQuestId();
		// Cancelled right away, so the request exists but is closed before anyone grabs it.
		assertTrue(new CanselRequestService().getResult(questId, "不需要了").isSuccess());
		// This user, logged in from here on, is the one who tries to grab.
		TestUtil.newUser("晚来的");

		// With questId and from, tapping start_btn acts on that request instead of opening a chat.
		PersonDetailActivity p = profile(new Intent().putExtra("userId", publisher.getId()).putExtra("questId", questId)
				.putExtra("from", "快来抢单"));
		waitFor(() -> "撤单人".equals(text(p, R.id.username_txt)));
		p.findViewById(R.id.start_btn).performClick();
		// The refusal arrives only as a toast: no chat starts and grads stays empty.
		waitFor(() -> "该需求已被接单".equals(toast()));
		assertNull(shadowOf(p).getNextStartedActivity());
		assertEquals(0, table("requests").getJSONObject(questId).getJSONArray("grads").length());
	}

	// ---- job 3: add, edit and delete a skill

	@Test
	public void addEditAndDeleteASkill() throws Exception {
		UserVO me = TestUtil.newUser("手艺人");
		// Built without a skill extra, the form is in add mode.
		AddSkillActivity add = Robolectric.buildActivity(AddSkillActivity.class).setup().get();
		assertEquals("出售服务或商品", text(add, R.id.title_txt));
		pickCategory(add, "篮球");
		// In add mode the category is shown as parent-child; the edit form below shows only the
		// child.
		assertEquals("球类运动-篮球", text(add, R.id.category_txt));
		((EditText) add.findViewById(R.id.desciry_edit)).setText("篮球陪练，每次两小时");
		pickCity(add, 1);
		assertEquals("上海市", text(add, R.id.region_text));
		((EditText) add.findViewById(R.id.price_edit)).setText("80");
		// Each attachment is uploaded as soon as it is added, so at publish time the form holds
		// three tiles and the server already has all the files.
		takePhoto(add);
		recordVoice(add);
		pickVideo(add);
		add.findViewById(R.id.start_txt).performClick();
		waitFor(add::isFinishing);
		assertEquals("发布成功", toast());
		// The form reports RESULT_OK to whoever started it before it finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		List<JSONObject> saved = serverSkills(me.getId());
		assertEquals(1, saved.size());
		JSONObject s = saved.get(0);
		assertEquals("篮球", s.getString("spacialty"));
		assertEquals("1101", s.getString("spacialtyId"));
		assertEquals("sprt", s.getString("vertype"));
		assertEquals("上海市", s.getString("location"));
		assertEquals("80", s.getString("price"));
		assertEquals("0", s.getString("pricekbn"));
		// Every attachment URL, including the video's face thumbnail, must be a key of the files
		// table, which shows that each upload reached the server.
		JSONObject files = table("files");
		String photo = s.getJSONArray("imageattache").getJSONObject(0).getString("url");
		String voice = s.getJSONArray("audioattache").getJSONObject(0).getString("url");
		JSONObject video = s.getJSONArray("videoattache").getJSONObject(0);
		for (String f : Arrays.asList(photo, voice, video.getString("url"), video.getString("face"))) {
			assertTrue(f, files.has(f));
		}
		// Publishing refreshes currentUser's skill list; mine is the object later passed to the
		// skill page and the edit form.
		assertEquals(1, app().currentUser.getSpacialtys().size());
		SpacialtyVO mine = app().currentUser.getSpacialtys().get(0);
		assertEquals(Arrays.asList(video.getString("url")), mine.getVideoUrls());
		assertEquals(Arrays.asList(video.getString("face")), mine.getThumbUrls());
		ActivityController<SkillDetailActivity> page = Robolectric.buildActivity(SkillDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SkillDetailActivity.class).putExtra("skill", mine)).setup();
		// On the skill page, tile index 2 is the voice.
		List<ShadowMediaPlayer> players = playTwice(tiles(page.get()).getChildAt(2), voice);
		// Destroying the page must release the second player as well, leaving it in END.
		page.destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

		// edit: negotiable price, other text, without the photo
		Intent toEdit = new Intent(RuntimeEnvironment.getApplication(), AddSkillActivity.class).putExtra("skill", mine);
		// Passing a skill switches the form to edit mode, prefilled from that skill.
		AddSkillActivity edit = Robolectric.buildActivity(AddSkillActivity.class, toEdit).setup().get();
		assertEquals("修改服务或商品", text(edit, R.id.title_txt));
		assertEquals("篮球", text(edit, R.id.category_txt));
		assertEquals("篮球陪练，每次两小时", text(edit, R.id.desciry_edit));
		assertEquals("上海市", text(edit, R.id.region_text));
		assertEquals("80", text(edit, R.id.price_edit));
		// Three tiles come back from the saved skill: photo, voice and video.
		assertEquals(3, tiles(edit).getChildCount());
		playTwice(tiles(edit).getChildAt(2), voice);
		((EditText) edit.findViewById(R.id.desciry_edit)).setText("篮球陪练，周末全天");
		((CheckBox) edit.findViewById(R.id.mianyi_chk)).setChecked(true);
		// Checking the negotiable box clears the price field; saving then stores pricekbn "1"
		// instead of "0".
		assertEquals("", text(edit, R.id.price_edit));
		// Tile 0 is the photo; its delete asks for confirmation, and the tile goes only after 确定.
		tiles(edit).getChildAt(0).findViewById(R.id.del_img).performClick();
		dialogButton("确定");
		assertEquals(2, tiles(edit).getChildCount());
		edit.findViewById(R.id.start_txt).performClick();
		waitFor(edit::isFinishing);
		// Still one record for this user, so the edit changed the saved skill instead of adding
		// one.
		s = serverSkills(me.getId()).get(0);
		assertEquals("篮球陪练，周末全天", s.getString("content"));
		assertEquals("1", s.getString("pricekbn"));
		assertEquals(0, s.getJSONArray("imageattache").length());
		assertEquals(Arrays.asList(voice), urls(s.getJSONArray("audioattache"), "url"));
		assertEquals(Arrays.asList(video.getString("url")), urls(s.getJSONArray("videoattache"), "url"));
		assertEquals("篮球陪练，周末全天", app().currentUser.getSpacialtys().get(0).getContent());

		// delete
		toEdit.putExtra("skill", app().currentUser.getSpacialtys().get(0));
		// The edit intent is reused with the refreshed skill; a form opened on an existing skill
		// offers 删除 in search_txt.
		AddSkillActivity delete = Robolectric.buildActivity(AddSkillActivity.class, toEdit).setup().get();
		assertEquals("删除", text(delete, R.id.search_txt));
		delete.findViewById(R.id.search_txt).performClick();
		dialogButton("确定");
		waitFor(delete::isFinishing);
		assertEquals("操作完成", toast());
		// Deleting removes the record both on the server and in currentUser.
		assertTrue(serverSkills(me.getId()).isEmpty());
		assertTrue(app().currentUser.getSpacialtys().isEmpty());
	}

	@Test
	public void skillWithoutCategoryTextOrCityIsRefusedBeforeAnyRequest() throws Exception {
		UserVO me = TestUtil.newUser("没填完");
		AddSkillActivity add = Robolectric.buildActivity(AddSkillActivity.class).setup().get();
		((EditText) add.findViewById(R.id.desciry_edit)).setText("修水管");
		// The checks run in a fixed order, category, then description, then city, and each click
		// reports only the first missing field without sending anything.
		add.findViewById(R.id.start_txt).performClick();
		assertEquals("请选择分类", toast());
		pickCategory(add, "足球");
		((EditText) add.findViewById(R.id.desciry_edit)).setText("");
		add.findViewById(R.id.start_txt).performClick();
		assertEquals("请输入你的服务项目介绍", toast());
		((EditText) add.findViewById(R.id.desciry_edit)).setText("足球教练");
		add.findViewById(R.id.start_txt).performClick();
		assertEquals("请输入服务城市", toast());
		// Draining the looper shows that no late answer finishes the form afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(add.isFinishing());
		assertTrue(serverSkills(me.getId()).isEmpty());
	}

	@Test
	public void deletingAttachmentsOneAfterAnotherKeepsTheRightOnes() throws Exception {
		UserVO me = TestUtil.newUser("删图片");
		// Three comma-separated picture paths become three tiles a, b, c in that order.
		addSkill("1102", "足球陪练", "北京市", "30", "upload/a.jpg,upload/b.jpg,upload/c.jpg");
		Intent toEdit = new Intent(RuntimeEnvironment.getApplication(), AddSkillActivity.class)
				.putExtra("skill", app().currentUser.getSpacialtys().get(0));
		AddSkillActivity edit = Robolectric.buildActivity(AddSkillActivity.class, toEdit).setup().get();
		LinearLayout tiles = tiles(edit);
		// b and c are captured before any delete, so the second delete hits c's own view even
		// though removing b moved it to index 1.
		View b = tiles.getChildAt(1), c = tiles.getChildAt(2);
		b.findViewById(R.id.del_img).performClick();
		dialogButton("确定");
		c.findViewById(R.id.del_img).performClick();
		dialogButton("确定");
		assertEquals(1, tiles.getChildCount());
		edit.findViewById(R.id.start_txt).performClick();
		waitFor(edit::isFinishing);
		assertEquals(Arrays.asList("upload/a.jpg"), urls(serverSkills(me.getId()).get(0).getJSONArray("imageattache"), "url"));
	}

	@Test
	public void savingASkillDeletedMeanwhileIsRefused() throws Exception {
		UserVO me = TestUtil.newUser("两台手机");
		addSkill("1103", "羽毛球陪练", "北京市", "40", "");
		SpacialtyVO skill = app().currentUser.getSpacialtys().get(0);
		Intent toEdit = new Intent(RuntimeEnvironment.getApplication(), AddSkillActivity.class).putExtra("skill", skill);
		AddSkillActivity edit = Robolectric.buildActivity(AddSkillActivity.class, toEdit).setup().get();
		// The skill is deleted on the server after the form has loaded it, as a second device
		// would.
		assertTrue(new DelSkillService().getResult(skill.getId()).isSuccess());
		((EditText) edit.findViewById(R.id.desciry_edit)).setText("羽毛球陪练，晚上");
		edit.findViewById(R.id.start_txt).performClick();
		// The save is refused with a toast; the form stays open and no record is recreated.
		waitFor(() -> "服务项目不存在".equals(toast()));
		assertFalse(edit.isFinishing());
		assertTrue(serverSkills(me.getId()).isEmpty());
	}

	// ---- job 4: followed users

	@Test
	public void followedUsersOpenChatAndUnfollowWithLongPress() throws Exception {
		UserVO first = TestUtil.newUser("关注甲");
		UserVO second = TestUtil.newUser("关注乙");
		UserVO me = TestUtil.newUser("粉丝");
		// Both follows are made as me, the last user created.
		assertTrue(new FocusUserService().getResult(first.getId()).isSuccess());
		assertTrue(new FocusUserService().getResult(second.getId()).isSuccess());

		MyFocusUserActivity focus = Robolectric.buildActivity(MyFocusUserActivity.class).setup().get();
		ListView list = (ListView) focus.findViewById(R.id.list_view);
		waitFor(() -> count(list) == 2);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			names.add(text(row(list, i), R.id.name_txt));
		}
		// Compared as sets because the server's order is not relied on; firstRow then locates 关注甲
		// for the taps.
		assertEquals(new HashSet<String>(Arrays.asList("关注甲", "关注乙")), new HashSet<String>(names));
		int firstRow = names.indexOf("关注甲");

		// The data index is used as the list position, so this list has no header in front of its
		// rows.
		list.performItemClick(null, firstRow, firstRow);
		Intent chat = shadowOf(focus).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(first.getEasemobId(), chat.getStringExtra("userId"));
		assertEquals(first.getId(), ((UserVO) chat.getSerializableExtra("user")).getId());

		// a long press on the row asks to unfollow and does not open the chat as well
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The long press has to be real touch events on the row's visible child; getChildAt counts
		// only visible rows, hence the offset, and the centre comes from the row's layout.
		View rowView = list.getChildAt(firstRow - list.getFirstVisiblePosition());
		float x = rowView.getWidth() / 2f, y = rowView.getTop() + rowView.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// One second of looper time lets the long press fire before ACTION_UP; the null check
		// below shows that the release did not also count as a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(focus).getNextStartedActivity());
		dialogButton("确定");
		waitFor(() -> "已经取消关注用户".equals(toast()));
		// After confirming, the list reloads without the unfollowed user and only 关注乙 remains.
		waitFor(() -> count(list) == 1);
		assertEquals("关注乙", text(row(list, 0), R.id.name_txt));
		assertFalse(table("follows").has(me.getId() + ":" + first.getId()));
		assertTrue(table("follows").has(me.getId() + ":" + second.getId()));
	}

	// ---- job 5: a user's ratings

	private static ListView ratingList(CommentDetailActivity a, int tab) {
		// The page's view is null until the pager has created that page, so callers get null and
		// keep waiting.
		ViewPager pager = (ViewPager) a.findViewById(R.id.id_page_vp);
		Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
		return page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.listview);
	}

	/**
	 * A tab counts as loaded once its list has an adapter and the sibling load_txt indicator is
	 * GONE.
	 */
	private static boolean loaded(CommentDetailActivity a, int tab) {
		ListView list = ratingList(a, tab);
		return list != null && rows(list) != null
				&& ((View) list.getParent()).findViewById(R.id.load_txt).getVisibility() == View.GONE;
	}

	@Test
	public void ratingsInThreeTabs() throws Exception {
		UserVO rated = TestUtil.newUser("被评价");
		UserVO one = TestUtil.newUser("评价一");
		UserVO two = TestUtil.newUser("评价二");
		rate(one, rated, "0", "手艺很好");
		rate(two, rated, "0", "很准时");
		rate(two, rated, "2", "迟到了");
		TestUtil.newUser("看评价");
		// Fetched after the ratings, so its counts include all three; the tab titles are checked
		// right after setup, so they come from this object.
		UserVO shown = (UserVO) new GetUserDetailService().getResult(rated.getId()).getReturnData();

		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentDetailActivity.class).putExtra("user", shown);
		CommentDetailActivity c = Robolectric.buildActivity(CommentDetailActivity.class, i).setup().get();
		assertEquals("评论详情", text(c, R.id.title_txt));
		assertEquals("好评(2)", text(c, R.id.top_tab1_txt));
		assertEquals("一般(0)", text(c, R.id.top_tab2_txt));
		assertEquals("差评(1)", text(c, R.id.top_tab3_txt));
		// All three tabs load their own lists, so the wait covers each one before any count is
		// read.
		waitFor(() -> loaded(c, 0) && loaded(c, 1) && loaded(c, 2));
		ListView good = ratingList(c, 0);
		assertEquals(2, count(good));
		assertEquals(new HashSet<String>(Arrays.asList("手艺很好", "很准时")),
				new HashSet<String>(Arrays.asList(text(row(good, 0), R.id.content_txt), text(row(good, 1), R.id.content_txt))));
		assertEquals(0, count(ratingList(c, 1)));
		c.findViewById(R.id.top_tab3_txt).performClick();
		assertEquals(2, ((ViewPager) c.findViewById(R.id.id_page_vp)).getCurrentItem());
		ListView bad = ratingList(c, 2);
		assertEquals(1, count(bad));
		assertEquals("评价二", text(row(bad, 0), R.id.name_txt));
		assertEquals("迟到了", text(row(bad, 0), R.id.content_txt));

		// without a user the screen shows the current user's own ratings
		TestUtil.login(rated.getMobile(), "123456");
		// Without a user extra the counts come from a request, so the title is awaited instead of
		// read at once.
		CommentDetailActivity own = Robolectric.buildActivity(CommentDetailActivity.class).setup().get();
		waitFor(() -> "好评(2)".equals(text(own, R.id.top_tab1_txt)));
		assertEquals("差评(1)", text(own, R.id.top_tab3_txt));
		waitFor(() -> loaded(own, 0));
		assertEquals(2, count(ratingList(own, 0)));

		// eleven bad ratings: ten come first, the footer brings the eleventh
		for (int n = 1; n <= 10; n++) {
			// Ten more bad ratings make eleven in total; the first page shows ten of them.
			rate(one, rated, "2", "第" + n + "次迟到");
		}
		// rate left one logged in, so rated is logged back in before opening its own ratings.
		TestUtil.login(rated.getMobile(), "123456");
		CommentDetailActivity many = Robolectric.buildActivity(CommentDetailActivity.class).setup().get();
		many.findViewById(R.id.top_tab3_txt).performClick();
		waitFor(() -> loaded(many, 2) && count(ratingList(many, 2)) == 10);
		// pages.getAdapter() is the header-wrapped adapter, so its last position is the footer;
		// clicking the footer's first child asks for the next page.
		ListView pages = ratingList(many, 2);
		((ViewGroup) pages.getAdapter().getView(pages.getAdapter().getCount() - 1, null, pages)).getChildAt(0).performClick();
		waitFor(() -> count(pages) == 11);
		// The oldest bad rating, 迟到了, lands at index 10, so rows come newest first.
		assertEquals("迟到了", text(row(pages, 10), R.id.content_txt));
	}

	// ---- profile guards

	@Test
	public void ownProfileAndLoggedOutViewerCannotFollowOrChat() throws Exception {
		UserVO me = TestUtil.newUser("自己");
		// An unknown id gives only a toast, and follow and ratings then start nothing.
		PersonDetailActivity gone = profile(new Intent().putExtra("userId", "nobody"));
		waitFor(() -> "用户不存在".equals(toast()));
		gone.findViewById(R.id.search_txt).performClick();
		gone.findViewById(R.id.mycenter_account_layout).performClick();
		assertNull(shadowOf(gone).getNextStartedActivity());
		PersonDetailActivity mine = profile(new Intent().putExtra("userId", me.getId()));
		waitFor(() -> "自己".equals(text(mine, R.id.username_txt)));
		mine.findViewById(R.id.search_txt).performClick();
		// On one's own profile, follow and chat are both refused with a toast.
		assertEquals("您时刻 在关注自己了", toast());
		mine.findViewById(R.id.start_btn).performClick();
		assertEquals("你不能自言自语", toast());
		assertNull(shadowOf(mine).getNextStartedActivity());

		// After logout, follow and chat each open LoginActivity instead of acting.
		app().exitLogin();
		PersonDetailActivity guest = profile(new Intent().putExtra("userId", me.getId()));
		waitFor(() -> "自己".equals(text(guest, R.id.username_txt)));
		guest.findViewById(R.id.search_txt).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		guest.findViewById(R.id.start_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		// No follow key may end with :me, so the guest's tap created no follow.
		JSONObject follows = table("follows");
		for (Iterator<String> it = follows.keys(); it.hasNext(); ) {
			assertFalse(it.next().endsWith(":" + me.getId()));
		}
	}
}
