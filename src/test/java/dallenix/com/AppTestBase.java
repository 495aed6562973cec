package dallenix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dallenix.com.model.UserInfo;
import server.ApiServer;

/**
 * Base of the app's tests: each test gets a fresh server replacement (stubs/server) on a free port,
 * set as the JVM's HTTP proxy, so the app's fixed addresses reach it. The runner and the shadows are
 * declared here (both are inherited), so subclasses need not repeat them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealSleep.class, FakeGeocoder.class })
public abstract class AppTestBase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so tests never clash on one.
		server = ApiServer.start(0);
		// HttpURLConnection reads these properties when it connects. Every plain-HTTP request,
		// from the app or from post(), then reaches the local server whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// FakeGeocoder keeps static state, which would otherwise carry over from the previous
		// test.
		FakeGeocoder.places.clear();
		FakeGeocoder.reverse = null;
	}

	@After
	public void stopServer() {
		// Cleared so later connections in this JVM do not go to a port that is about to close.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Runs the paused main looper until cond holds (network answers arrive meanwhile); fails after 10 s. */
	protected void waitUntil(String what, Callable<Boolean> cond) throws Exception {
		// Wall-clock time, because answers come from network threads that the paused looper's
		// clock does not drive.
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked first, so one that already holds returns without running the
		// looper.
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			// The sleep gives network threads time to answer. idle() then delivers whatever they
			// posted.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Live Volley network threads in this JVM; they are never stopped, so the count only grows. */
	protected static long requestThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** POSTs body to the API as the app would (through the proxy), with the token when given. */
	protected JSONObject post(String path, JSONObject body, String token) throws Exception {
		// The host only has to reach the proxy, which is the test server.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.test.service.example/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		if (token != null)
			c.setRequestProperty("Token", token);
		OutputStream o = c.getOutputStream();
		o.write(body.toString().getBytes("UTF-8"));
		o.close();
		// "\A" makes the whole body one token. An empty body throws instead of returning.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** Registers phone (password pw123) on the server and returns its login token. */
	protected String register(String phone, String nick) throws Exception {
		post("Account/GetVerifyCode", new JSONObject().put("Number", phone), null);
		List<JSONObject> sms = server.records("Sms");
		// The last record is the code just sent for this phone, as requests run one at a time
		// here.
		String code = sms.get(sms.size() - 1).getString("Code");
		JSONObject r = post("Account/Register", new JSONObject().put("UserName", phone).put("Password", "pw123")
				.put("ConfirmPassword", "pw123").put("VerifyCode", code).put("NickName", nick).put("CityId", "1101"), null);
		// The server's whole answer is the failure message.
		assertEquals(r.toString(), 1, r.getInt("Successed"));
		return post("Account/Login", new JSONObject().put("UserName", phone).put("Password", "pw123"), null)
				.getJSONObject("Data").getString("Token");
	}

	/** Posts a local-brand entry at address as token's user; returns its id. */
	protected int postLocalBrand(String address, String token) throws Exception {
		return post("Merchant/Add/", new JSONObject().put("MsgType", "0").put("Brand", "金辉招商").put("Company", "金辉陶瓷公司")
				.put("LinkMan", "陈经理").put("LinkPhone", "13812345678").put("Phone", "0757-1234").put("Address", address)
				.put("Product", "抛光砖").put("ProductSpec", "800×800").put("CompanyIntro", "老牌厂家"), token).getInt("Data");
	}

	/** Registers phone and keeps its token in the app's UserInfo, as a login does; returns the token. */
	protected String loginAs(String phone, String nick) throws Exception {
		String token = register(phone, nick);
		UserInfo u = UserInfo.getInstance(RuntimeEnvironment.getApplication());
		// Only the token and nickname are stored, and no login screen runs.
		u.setToken(token);
		u.setNickName(nick);
		return token;
	}

	/** Starts ContentActivity showing cla with par, as Helper.startContentActivity does. */
	protected ContentActivity content(Class<?> cla, String... par) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
		i.putExtra("frame", cla.getName());
		// With no par, a single-element array is sent, never an empty one.
		i.putExtra("par", par.length == 0 ? new String[] { "" } : par);
		return open(i);
	}

	/** Starts the ContentActivity that intent (one the app started) names. */
	protected ContentActivity open(Intent intent) {
		ContentActivity c = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
		// Idling lets the fragment attach before the caller looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The fragment ContentActivity shows. */
	protected Fragment shown(ContentActivity c) {
		return c.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
