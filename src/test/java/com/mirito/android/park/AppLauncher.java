/*
 * Not a check: the method drives startup the way a user would and prints what appears. It steps
 * the guide ViewPager through every page, advances the main looper clock so the delayed move on
 * from MainActivity runs, and builds BottomTabActivity from the intent that MainActivity started.
 * Once the first tab has loaded, it prints the visible text of the whole window.
 */
package com.mirito.android.park;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirito.android.park.activity.BottomTabActivity;
import com.mirito.android.park.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app as its host would (README): the stand-in server (ParkTestRunner), BaseApplication, then the launcher
 * activity; follows the guide pages to the home screen and prints what that screen shows.
 * Run: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(ParkTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// Prints the server address that the app will call, taken from Constant.url.
		System.out.println("server: " + Constant.url);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.showwelom_page);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			System.out.println("guide page " + (i + 1));
		}
		// Moves the main looper clock forward 2 seconds so that delayed posts run. If MainActivity
		// has not started the next activity by then, home is null and building the tabs fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent home = shadowOf(main).getNextStartedActivity();
		BottomTabActivity tabs = Robolectric.buildActivity(BottomTabActivity.class, home).setup().get();
		// the needs hall (tab 0) hides its loading text once its first page has come
		TestUtil.waitFor(() -> tabs.findViewById(R.id.load_txt).getVisibility() != View.VISIBLE);
		System.out.println("home screen:");
		print(tabs.getWindow().getDecorView(), "  ");
	}

	/**
	 * Walks the view tree depth first. A view that is not VISIBLE is skipped together with
	 * everything under it. Any TextView, Buttons included, is printed when its text is not empty.
	 * The indent is passed on unchanged, so the output is a flat list.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
