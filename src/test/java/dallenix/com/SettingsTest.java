/*
 * Checks three screens reached from MainActivity's user-centre tab: changing the nickname, the
 * settings screen with its location and version toasts and the logout confirm, and the
 * customer-service call confirms. fromCentre builds MainActivity, clicks a row, and opens the
 * screen that row starts. It keeps the controller in mc so a test can pause and resume
 * MainActivity afterwards. The settings test seeds a last known GPS fix and FakeGeocoder's reverse
 * address before logging in, so the screen has an address to show.
 */
package dallenix.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dallenix.com.custom.CustomAlertDialog;
import dallenix.com.model.Position;
import dallenix.com.model.UserInfo;

/** Change nickname, settings and customer service, each opened from the user centre. */
public class SettingsTest extends AppTestBase {
	/**
	 * Set by fromCentre; the nickname test pauses and resumes it to see the centre show the new
	 * name.
	 */
	ActivityController<MainActivity> mc;

	/** Starts MainActivity, taps the centre tab (the user is logged in) and then row; opens the screen it starts. */
	ContentActivity fromCentre(int row) {
		mc = Robolectric.buildActivity(MainActivity.class).setup();
		click(mc.get(), R.id.menu5);
		// Idles after the tab tap so that pending work from the switch runs before the row is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(mc.get(), row);
		return open(shadowOf(mc.get()).getNextStartedActivity());
	}

	@Test
	public void nicknameSavedOnServerAndShownInCentre() throws Exception {
		loginAs("13700000001", "阿明");
		final ContentActivity c = fromCentre(R.id.tvAccountInfo);
		assertEquals("修改用户名", text(c, R.id.title));
		// an empty name: the server refuses, the screen stays for another try
		click(c, R.id.btn_send);
		waitUntil("the refusal", () -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
		assertEquals("阿明", UserInfo.getInstance(c).getNickName());

		type(c, R.id.et_content, "阿亮");
		click(c, R.id.btn_send);
		waitUntil("saved", () -> c.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("阿亮", server.records("User").get(0).getString("NickName"));
		// After a pause and resume, the centre must show the name saved on the server.
		mc.pause().resume();
		assertEquals("阿亮", text(mc.get(), R.id.tvAccountInfo));
	}

	@Test
	public void settingsShowLocationAndVersionAndLogOutAfterConfirm() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.02);
		here.setLongitude(113.12);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		FakeGeocoder.reverse = new Address(Locale.CHINA);
		FakeGeocoder.reverse.setLocality("佛山市");
		FakeGeocoder.reverse.setAddressLine(0, "佛山市禅城区季华路1号");
		FakeGeocoder.reverse.setPostalCode("528000");
		loginAs("13700000001", "阿明");
		final ContentActivity c = fromCentre(R.id.rl_Setting);
		waitUntil("located", () -> "佛山市禅城区季华路1号".equals(Position.getInstance().getAddr()));

		click(c, R.id.rl_location);
		// The toast joins the address, then longitude and latitude in that order (113.12,23.02,
		// the reverse of the order they were set), then the postal code as the city id.
		assertEquals("佛山市禅城区季华路1号\n经纬度：113.12,23.02\n城市ID：528000", ShadowToast.getTextOfLatestToast());
		click(c, R.id.rl_gy);
		assertEquals("当前版本：1", ShadowToast.getTextOfLatestToast());

		// cancelling the confirm keeps the user logged in; confirming logs out and returns
		click(c, R.id.btn_out);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定退出登录？", ((TextView) d.findViewById(R.id.dialog_custom_message)).getText().toString());
		// Cancelling closes the dialog, keeps the login and leaves the screen open; the second
		// btn_out tap then confirms.
		d.findViewById(R.id.dialog_custom_negative).performClick();
		assertFalse(d.isShowing());
		assertTrue(UserInfo.getInstance(c).isLogin());
		assertFalse(c.isFinishing());
		click(c, R.id.btn_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
		assertFalse(UserInfo.getInstance(c).isLogin());
		assertTrue(c.isFinishing());
	}

	@Test
	public void customerServiceRowsConfirmCallsToTheirNumbers() throws Exception {
		loginAs("13700000001", "阿明");
		ContentActivity c = fromCentre(R.id.rl_user);
		// rows and numbers pair by index.
		int[] rows = { R.id.tv_tel, R.id.tv_phone };
		String[] numbers = { "010-00000000", "13900000000" };
		for (int i = 0; i < 2; i++) {
			click(c, rows[i]);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof CustomAlertDialog);
			assertEquals("确定拨打电话给客服吗？", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
			// getNextStartedActivity removes each intent it returns, so null here means the click
			// only showed the dialog.
			assertNull("nothing dialled before the confirm", shadowOf(c).getNextStartedActivity());
			d.findViewById(R.id.btn_ok).performClick();
			Intent call = shadowOf(c).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			// Each call intent's data is "tel:" plus the row's number, for example tel:13900000000
			// for tv_phone.
			assertEquals("tel:" + numbers[i], call.getDataString());
		}
	}
}
