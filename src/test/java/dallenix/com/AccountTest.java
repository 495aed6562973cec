/*
 * Drives the login and registration screens under Robolectric against the per-test server,
 * checking local validation toasts, server-side refusals, the three-step registration flipper, and
 * how a login result lets a pending action go on. The login helper is static, so it takes the
 * running test in order to call waitUntil. Accounts are created straight on the server through
 * register, and SMS codes are read from the server's records, so no code is ever guessed.
 */
package dallenix.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import dallenix.com.frame.FragmentPoop;
import dallenix.com.frame.FragmentPoopAdd;
import dallenix.com.model.UserInfo;

/** Login and registration. */
public class AccountTest extends AppTestBase {

	/** Runs the LoginActivity that intent opens: types phone and pw, taps 登录 (or 返回 when phone is null). */
	static LoginActivity login(AppTestBase t, Intent intent, String phone, String pw) throws Exception {
		// setup() takes the activity through create, start and resume; the intent carries whatever
		// the starting screen put in it.
		final LoginActivity l = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		if (phone == null) {
			// A null phone taps cancel, so the caller can read the result code that a backed-out
			// login sets.
			click(l, R.id.btnCancle);
		} else {
			type(l, R.id.et_username, phone);
			type(l, R.id.et_password, pw);
			click(l, R.id.btn_login);
		}
		// The login request answers off the main thread; waitUntil keeps idling the looper until
		// the answer finishes the activity, and fails after 10 s.
		t.waitUntil("login closes", () -> l.isFinishing());
		return l;
	}

	@Test
	public void publishGoesOnAfterLoginNotAfterBackingOut() throws Exception {
		// The account exists on the server with password pw123, but the app holds no token, so it
		// still treats the user as logged out.
		register("13800000001", "老王");
		ContentActivity list = content(FragmentPoop.class);
		ShadowActivity s = shadowOf(list);

		// Tapping send while logged out starts LoginActivity instead of the add screen.
		click(list, R.id.btnSend);
		Intent toLogin = s.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity l = login(this, toLogin, null, null);
		// The cancel result is fed back to the list; the null check shows the send is not
		// replayed.
		s.receiveResult(toLogin, shadowOf(l).getResultCode(), null);
		assertNull(s.getNextStartedActivity());

		click(list, R.id.btnSend);
		toLogin = s.getNextStartedActivity();
		l = login(this, toLogin, "13800000001", "pw123");
		// The test treats result code 0 as the success signal a login sets.
		assertEquals(0, shadowOf(l).getResultCode());
		UserInfo u = UserInfo.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(u.isLogin());
		// the user's data came from Account/UserInfo, which answers only to the kept token
		assertEquals("老王", u.getNickName());
		assertEquals("普通会员", u.getLevel());
		// Delivering 0 replays the send, which starts ContentActivity naming FragmentPoopAdd in
		// its "frame" extra.
		s.receiveResult(toLogin, 0, null);
		assertEquals(FragmentPoopAdd.class.getName(), s.getNextStartedActivity().getStringExtra("frame"));
	}

	@Test
	public void loginRefusesEmptyFieldsShowsServerMessageAndOpensRegistration() throws Exception {
		register("13800000002", "小李");
		// Built without an intent and with both fields empty.
		final LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(l, R.id.btn_login);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(l, R.id.et_username, "13800000002");
		click(l, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Both refusals return before any request is made, so no loading dialog was ever created.
		assertNull("no request, so no loading dialog", ShadowDialog.getLatestDialog());

		type(l, R.id.et_password, "pw124");
		click(l, R.id.btn_login);
		// pw124 differs from the pw123 set by register, so the server refuses and its message is
		// shown as a toast.
		waitUntil("the server's message", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog is dismissed once the answer arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(l.isFinishing());
		assertFalse(UserInfo.getInstance(l).isLogin());

		click(l, R.id.tv_register);
		assertEquals(RegisterActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerInThreeStepsThenLogIn() throws Exception {
		// The flipper's children are the steps: 0 phone, 1 code, 2 details.
		final RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final ViewFlipper f = (ViewFlipper) r.findViewById(R.id.reg_vf_viewflipper);
		type(r, R.id.reg_phone_et_phone, "13900000003");
		click(r, R.id.reg_btn_next);
		waitUntil("step 2", () -> f.getDisplayedChild() == 1);
		assertEquals("请输入13900000003收到的短信验证码：", text(r, R.id.tv_info));
		// The server is new for each test, so its first Sms record is the code sent to this phone.
		type(r, R.id.reg_verify_et_verifycode, server.records("Sms").get(0).getString("Code"));
		click(r, R.id.reg_btn_next);
		// The code step advances at once, with no request; the server checks the code only when
		// the form is sent.
		assertEquals(2, f.getDisplayedChild());
		assertEquals("完成", text(r, R.id.reg_btn_next));

		Spinner province = (Spinner) r.findViewById(R.id.province);
		final Spinner city = (Spinner) r.findViewById(R.id.city);
		// The counts come from the server's seed data: 3 provinces, and 3 cities for the first
		// one.
		waitUntil("the first province's cities", () -> city.getCount() == 3);
		assertEquals(3, province.getCount());
		province.setSelection(1); // 福建省
		waitUntil("its cities", () -> city.getCount() == 2);
		// the province spinner reports its pick once more after the city list is laid out, and the second load
		// of its cities resets the city pick: pick 厦门市 until the form holds it (no looper runs before 完成)
		waitUntil("the city pick", () -> {
			if (city.getSelectedItemPosition() != 1)
				city.setSelection(1);
			// The form's private state is read by reflection, so the wait ends only when the
			// activity itself holds 1202, not merely when the spinner shows it.
			return "1202".equals(ReflectionHelpers.getField(ReflectionHelpers.getField(r, "mStepInfo"), "cityCode"));
		});
		type(r, R.id.nick, "小张");
		type(r, R.id.pass3word, "abc123");
		type(r, R.id.passwor2d, "abc123");
		click(r, R.id.reg_btn_next);
		// The activity finishing means the server accepted the registration.
		waitUntil("registered", () -> r.isFinishing());
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		JSONObject u = server.records("User").get(0);
		assertEquals("小张", u.getString("NickName"));
		// The city picked on screen is the one the server stored.
		assertEquals("1202", u.getString("CityId"));

		// The new account can log in with the password it chose.
		LoginActivity l = login(this, new Intent(r, LoginActivity.class), "13900000003", "abc123");
		assertEquals(0, shadowOf(l).getResultCode());
	}

	@Test
	public void registrationRefusesBadInputAndResendCountsDown() throws Exception {
		final RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final ViewFlipper f = (ViewFlipper) r.findViewById(R.id.reg_vf_viewflipper);
		// An empty phone is refused locally.
		click(r, R.id.reg_btn_next);
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits fail the format check; the empty Sms list shows no request went out.
		type(r, R.id.reg_phone_et_phone, "1390000000");
		click(r, R.id.reg_btn_next);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(server.records("Sms").isEmpty());
		click(r, R.id.tv_url);
		// tv_url starts the notice in a ContentActivity, which open builds so its title can be
		// read.
		assertEquals("用户须知", text(open(shadowOf(r).getNextStartedActivity()), R.id.title));

		type(r, R.id.reg_phone_et_phone, "13900000004");
		click(r, R.id.reg_btn_next);
		waitUntil("step 2", () -> f.getDisplayedChild() == 1);
		Button resend = (Button) r.findViewById(R.id.reg_verify_btn_resend);
		// The countdown shows 59 as soon as the code is sent.
		assertEquals("重发(59)", resend.getText().toString());
		int seconds = 0;
		// Steps the paused looper one second at a time, capped at 70 s, so a countdown that never
		// ends fails the assert below instead of looping forever.
		while (!resend.isEnabled() && seconds < 70) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			if (++seconds == 1)
				assertEquals("重发(58)", resend.getText().toString());
		}
		// the looper's clock steps in frames, so allow a second either way
		assertTrue("enabled after " + seconds + " s", seconds >= 58 && seconds <= 60);
		// Once enabled, the label is the plain resend text.
		assertEquals("重    发", resend.getText().toString());
		resend.performClick();
		// Idling runs the work the click posted, so the countdown restarts at 59.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("重发(59)", resend.getText().toString());
		// A second Sms record shows that a new code was sent.
		waitUntil("a new code", () -> server.records("Sms").size() == 2);
		assertEquals(1, f.getDisplayedChild());

		click(r, R.id.reg_btn_next);
		// An empty code is refused locally.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// the server, not the app, checks the code: a wrong one is refused when the form is sent
		type(r, R.id.reg_verify_et_verifycode, "abc");
		click(r, R.id.reg_btn_next);
		// Any non-empty code moves on to step 3.
		assertEquals(2, f.getDisplayedChild());

		// before the provinces arrive
		click(r, R.id.reg_btn_next);
		// The details are checked in the order nickname, password match, province, city.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(r, R.id.nick, "小赵");
		type(r, R.id.pass3word, "abc123");
		type(r, R.id.passwor2d, "abc124");
		click(r, R.id.reg_btn_next);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(r, R.id.passwor2d, "abc123");
		click(r, R.id.reg_btn_next);
		assertEquals("请选择省份信息", ShadowToast.getTextOfLatestToast());
		// picking the first province asks for its cities: until they come, no city is picked
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Each pass runs at most one main-looper task and then taps again, so one tap lands after
		// a province is picked but before its cities arrive; the loop gives up after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!"请选择城市信息".equals(ShadowToast.getTextOfLatestToast())) {
			assertTrue("no city message", System.currentTimeMillis() < end);
			// Sleeping while idle gives the network thread time to post its answer.
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
			click(r, R.id.reg_btn_next);
		}
		final Spinner city = (Spinner) r.findViewById(R.id.city);
		waitUntil("the cities", () -> city.getCount() == 3);
		click(r, R.id.reg_btn_next);
		// Every field is now valid, so the server sees the code abc, refuses it, and stores no
		// user.
		waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.records("User").isEmpty());
		// With the server gone, the next submission fails on the network and the app shows its
		// network error.
		server.stop();
		click(r, R.id.reg_btn_next);
		waitUntil("the error", () -> "注册失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}
}
