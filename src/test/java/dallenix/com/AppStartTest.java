/*
 * Starts MainActivity under Robolectric and walks its bottom tabs, asserting which fragment fills
 * main_frame after each tap and waiting for the home and category lists to fill from the test
 * server. It then checks the login gate on the user centre: a cancelled login leaves home showing,
 * a successful one replays the tap, and logging out while away sends the user home on resume.
 */
package dallenix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dallenix.com.frame.FragmentCenter;
import dallenix.com.frame.FragmentFind;
import dallenix.com.frame.FragmentInfo;
import dallenix.com.frame.FragmentMain;
import dallenix.com.frame.FragmentType;
import dallenix.com.model.UserInfo;

/** The app starts from its manifest, the five tabs show their screens, the user centre needs a login. */
public class AppStartTest extends AppTestBase {
	/**
	 * Set at the start of the test; the helpers below read it.
	 */
	private MainActivity main;

	private Fragment tab(int id) {
		main.findViewById(id).performClick();
		// The tab click commits a fragment transaction that takes effect only when the paused
		// looper runs.
		shadowOf(main.getMainLooper()).idle();
		return shown();
	}

	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	@Test
	public void startsAndSwitchesTabs() throws Exception {
		// The application class comes from the manifest.
		assertTrue(RuntimeEnvironment.getApplication() instanceof LocationApplication);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		assertTrue(shown() instanceof FragmentMain);
		// The home list fills only once the server's answer arrives.
		waitUntil("home", () -> ((ViewGroup) main.findViewById(R.id.main_ad_list)).getChildCount() > 0);
		assertTrue(tab(R.id.ll_menu2) instanceof FragmentType);
		waitUntil("categories", () -> ((ViewGroup) main.findViewById(R.id.tools)).getChildCount() > 0);
		assertTrue(tab(R.id.menu3) instanceof FragmentFind);
		assertTrue(tab(R.id.ll_menu4) instanceof FragmentInfo);
		assertTrue(tab(R.id.menu1) instanceof FragmentMain);
		waitUntil("home", () -> ((ViewGroup) main.findViewById(R.id.main_ad_list)).getChildCount() > 0);

		// logged out, "我的" opens the login; backing out does not replay the tap
		tab(R.id.ll_menu5);
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		l.findViewById(R.id.btnCancle).performClick();
		assertTrue(l.isFinishing());
		// The cancel result goes back to MainActivity; after idling, nothing new has started and
		// home is still shown.
		shadowOf(main).receiveResult(login, shadowOf(l).getResultCode(), null);
		shadowOf(main.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(shown() instanceof FragmentMain);

		// a login answers 0 and the tap is replayed: the user centre shows
		register("13900000001", "小王");
		tab(R.id.menu5);
		login = shadowOf(main).getNextStartedActivity();
		final LoginActivity l2 = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) l2.findViewById(R.id.et_username)).setText("13900000001");
		((EditText) l2.findViewById(R.id.et_password)).setText("pw123");
		l2.findViewById(R.id.btn_login).performClick();
		waitUntil("login", () -> l2.isFinishing());
		assertEquals(0, shadowOf(l2).getResultCode());
		// Delivering 0 replays the tap, so after idling the user centre is shown.
		shadowOf(main).receiveResult(login, 0, null);
		shadowOf(main.getMainLooper()).idle();
		assertTrue(shown() instanceof FragmentCenter);

		// logged out meanwhile: back on that tab, the user is sent home
		UserInfo.getInstance(main).out();
		// Pausing and resuming lets the activity react to the logout; the assert expects home.
		c.pause().resume();
		shadowOf(main.getMainLooper()).idle();
		assertTrue(shown() instanceof FragmentMain);
	}
}
