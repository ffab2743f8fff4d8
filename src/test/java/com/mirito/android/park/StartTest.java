/*
 * Robolectric tests of how the app starts. On a first run MainActivity shows a four-page guide,
 * and finishing it leads to BottomTabActivity on tab 0. A home screen that receives the auto-login
 * broadcast opens LoginActivity. Once the welcome preference is set, a shortcut opens tab 1, and
 * no further home screen is started later.
 */
package com.mirito.android.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.mirito.android.park.activity.BottomTabActivity;
import com.mirito.android.park.activity.MainActivity;
import com.mirito.android.park.activity.loginRegist.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import java.time.Duration;

@RunWith(ParkTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideThenTheHomeScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.showwelom_page);
		assertEquals(4, pager.getAdapter().getCount());
		// The guide's finish control is found by clicking every page view with a click listener
		// after moving to the last page, not by looking up an id.
		pager.setCurrentItem(3);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		// Two seconds of main looper time let a delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(BottomTabActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("index", -1));
		// Only one home screen is started.
		assertNull(shadowOf(main).getNextStartedActivity());
		BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class, home).setup().get();
		assertEquals("买方大厅", ((TextView) tabs.findViewById(R.id.bottom_tab1_txt)).getText().toString());
	}

	@Test
	public void homeScreenOpensLoginWhenTheServerAsksForOne() {
		BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class).setup().get();
		// The broadcast is delivered on the main looper, so it is idled before the check.
		tabs.sendBroadcast(new Intent(Constant.AUTO_LOGIN_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunShortcutOpensThatTabOnce() {
		// Setting "shownumc" to 1 in "showWelcomm" marks a later run, so MainActivity offers the
		// get_txt shortcut.
		RuntimeEnvironment.getApplication().getSharedPreferences("showWelcomm", Context.MODE_PRIVATE).edit()
				.putInt("shownumc", 1).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.get_txt).performClick();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(BottomTabActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("index", -1));
		// Three more seconds pass and nothing else is started: the shortcut's start is the only
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
