/*
 * Test helpers that create accounts through the app's real services and wait for background work.
 * newUser runs newMobile, then register, then login, which makes the user current in
 * BaseApplication for the activity under test. waitFor lets tests poll conditions set by work on
 * other threads while the main looper is run between checks.
 */
package com.mirito.android.park;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mirito.android.park.entity.ResultDataVO;
import com.mirito.android.park.entity.UserVO;
import com.mirito.android.park.service.GetVerfCodeService;
import com.mirito.android.park.service.LoginService;
import com.mirito.android.park.service.RegistService;

import java.util.concurrent.Callable;

/** Helpers shared by the tests: waiting for background work, and users made through the app's own services. */
public class TestUtil {

	/** A mobile number no other test has used. */
	public static synchronized String newMobile() {
		try {
			// The 1 ms sleep inside the synchronized method keeps two calls from reading the same
			// millisecond.
			Thread.sleep(1);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// The number is "13" followed by the time mod 10^9, zero-padded to 9 digits. For example,
		// 1700000123456 ms gives "13000123456". Numbers repeat only after 10^9 ms.
		return String.format("13%09d", System.currentTimeMillis() % 1000000000L);
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads), or fails after 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Tasks due on the main looper run before each check. The 20 ms sleep then gives
			// background threads time before the next pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Registers a user through the app's services; returns its mobile number. */
	public static String register(String password, String nickname) {
		String mobile = newMobile();
		// The verification code is taken from the code service's own answer and passed on to
		// registration.
		String code = new GetVerfCodeService().getResult(mobile).getReturnStr();
		// The password is passed twice, once as the password and once as its confirmation.
		ResultDataVO r = new RegistService().getResult(mobile, code, nickname, password, password, nickname, "", "");
		assertTrue(r.getMessage(), r.isSuccess());
		return mobile;
	}

	/** Logs in through LoginService and makes the user current, as LoginActivity does. */
	public static UserVO login(String mobile, String password) {
		ResultDataVO r = new LoginService().getResult(mobile, password, "0");
		assertTrue(r.getMessage(), r.isSuccess());
		UserVO user = (UserVO) r.getReturnData();
		// The user is made current directly, so activities opened afterwards see them as logged
		// in.
		BaseApplication.getInstance().currentUser = user;
		return user;
	}

	/** A new registered user, logged in. */
	public static UserVO newUser(String nickname) {
		return login(register("123456", nickname), "123456");
	}
}
