/*
 * Robolectric tests that drive the detail screens and the report screen through ContentActivity
 * against the test server, then check both what the server recorded and what the views show. Each
 * test first creates listings with the post helpers, which send a JSON body to an add endpoint and
 * return the new record's id from its Data field; that id is passed to the screen as its
 * parameter. The screens load over the network, so each check after a tap waits with waitUntil for
 * a view or a record to change instead of asserting at once. The logged-out cases assert that the
 * next started activity is the login screen.
 */
package dallenix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dallenix.com.frame.FragmentLocalBrandView;
import dallenix.com.frame.FragmentPoopView;
import dallenix.com.frame.FragmentRecruitView;
import dallenix.com.frame.FragmentReport;
import dallenix.com.frame.FragmentShowcaseView;
import dallenix.com.frame.FragmentWarehouseView;
import dallenix.com.model.UserInfo;

/** Favourites, reports and comments on the detail screens. */
public class DetailActionsTest extends AppTestBase {

	/**
	 * Posts a rent listing under token and returns its id. The contact number posted here is the
	 * one the call-button test expects the rent detail to dial.
	 */
	private int postRent(String token) throws Exception {
		return post("Rent/Add/", new JSONObject().put("Title", "临街仓库出租").put("Price", "3000").put("Area", "200")
				.put("Histroy", "5年").put("Address", "佛山市南海区桂城路1号").put("LinkMan", "李先生")
				.put("ContactNumber", "13912345678").put("Description", "交通方便").put("AreaLv2Id", "101")
				.put("UserType", 1).put("Type", 1), token).getInt("Data");
	}

	/**
	 * Posts a recruitment listing under token and returns the id the server gave it.
	 */
	private int postRecruit(String token) throws Exception {
		return post("Recruitment/Add/", new JSONObject().put("Title", "业务员").put("Wage", "5000")
				.put("Position", "销售").put("Address", "佛山市禅城区季华路8号").put("ContactNumber", "13711112222")
				.put("Requirements", "吃苦耐劳").put("CompanyName", "金辉陶瓷").put("CompanyScale", "100人")
				.put("CompanyFeature", "包住").put("AreaLv2Id", "101").put("LinkMan", "王经理"), token).getInt("Data");
	}

	/**
	 * Posts a tail-goods listing; its contact number is the one the call-button test expects the
	 * tail-goods detail to dial.
	 */
	private int postPoop(String token) throws Exception {
		return post("TailGoods/Add/", new JSONObject().put("GoodsKind", "0").put("Brand", "金辉").put("Standard", "800x800")
				.put("Count", "500").put("Price", "30").put("LinkMan", "吴").put("ContactNumber", "13600000000")
				.put("CompanyAddress", "佛山市").put("UserType", 1).put("Type", 0), token).getInt("Data");
	}

	/**
	 * Posts a showcase listing with both LinkPhone and Phone. The call-button test expects the
	 * Phone value to be dialled, not LinkPhone.
	 */
	private int postShowcase(String token) throws Exception {
		return post("Showcase/Add/", new JSONObject().put("MsgType", "0").put("UserType", "2").put("Spec", "300×600")
				.put("Amount", "20套").put("Price", "900元").put("LinkMan", "王小姐").put("LinkPhone", "13787654321")
				.put("Phone", "0757-5678").put("Address", "佛山乐从").put("ProductIntro", "样品展柜转让"), token).getInt("Data");
	}

	/**
	 * Background colour of the view with that id; the background must be a ColorDrawable or the
	 * cast throws. Used to see which report reason is highlighted.
	 */
	private static int colour(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	/**
	 * Class name of the next activity that a started, or null when none was started. Robolectric
	 * removes the intent once it is read, so a second call sees the one started after it.
	 */
	private String nextStarted(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void favouriteTapTogglesOnServer() throws Exception {
		// Logged in, so the tap on favourites should reach the server rather than start the login
		// screen.
		String token = loginAs("13800000001", "小王");
		int id = postRecruit(token);
		final ContentActivity a = content(FragmentRecruitView.class, "" + id);
		// Waiting for the click listener ensures the detail has wired the button before it is
		// tapped, so the click is not lost.
		waitUntil("detail", () -> a.findViewById(R.id.favorites).hasOnClickListeners());
		a.findViewById(R.id.favorites).performClick();
		// The sc label switches to the favourited text once the server answers; the selected state
		// is checked only after that.
		waitUntil("favourite", () -> "已收藏".equals(text(a, R.id.sc)));
		assertTrue(a.findViewById(R.id.favorites).isSelected());
		List<JSONObject> f = server.records("Favourites");
		assertEquals(1, f.size());
		// A recruitment favourite is stored with Type 0 and with the listing id as TypeId.
		assertEquals(0, f.get(0).getInt("Type"));
		assertEquals(id, f.get(0).getInt("TypeId"));
		// A second tap on the same button removes the favourite, so the server keeps no record.
		a.findViewById(R.id.favorites).performClick();
		waitUntil("removed", () -> "收藏".equals(text(a, R.id.sc)));
		assertEquals(0, server.records("Favourites").size());
	}

	/** The state comes from the server; logged out, a tap opens the login and changes nothing. */
	@Test
	public void favouriteStateFromServerAndLoginWhenLoggedOut() throws Exception {
		String token = register("13800000002", "小李");
		int id = postRent(token);
		// Favourites the rent listing directly on the server with Type 2, so the detail has to
		// read this state rather than set it.
		post("Favourites/Favourites", new JSONObject().put("Type", "2").put("TypeId", "" + id), token);
		final ContentActivity out = content(FragmentWarehouseView.class, "" + id);
		waitUntil("detail", () -> out.findViewById(R.id.favorites).hasOnClickListeners());
		out.findViewById(R.id.favorites).performClick();
		// With no token the tap only starts the login screen. The record count checked below stays
		// at the one posted directly.
		assertEquals(LoginActivity.class.getName(), nextStarted(out));

		// Putting the token into the UserInfo singleton makes the next detail screen open as
		// logged in.
		UserInfo.getInstance(out).setToken(token);
		final ContentActivity in = content(FragmentWarehouseView.class, "" + id);
		// On this detail the favourited label is read from favorites itself, not from sc as on the
		// recruitment detail.
		waitUntil("state", () -> "已收藏".equals(text(in, R.id.favorites)));
		assertEquals(1, server.records("Favourites").size());
	}

	@Test
	public void reportFromDetailSendsChosenReason() throws Exception {
		int id = postRent(register("13800000005", "小孙"));
		final ContentActivity a = content(FragmentWarehouseView.class, "" + id);
		waitUntil("detail", () -> a.findViewById(R.id.iv_jb).hasOnClickListeners());
		a.findViewById(R.id.iv_jb).performClick();
		// The report button starts another ContentActivity; open runs it so that its shown
		// fragment can be checked.
		final ContentActivity r = open(shadowOf(a).getNextStartedActivity());
		assertTrue(shown(r) instanceof FragmentReport);
		// Before any tap the first reason carries the top colour; tapping the second reason gives
		// it that colour.
		int top = r.getResources().getColor(R.color.top);
		assertEquals(top, colour(r, R.id.ll_report_1));
		r.findViewById(R.id.ll_report_2).performClick();
		assertEquals(top, colour(r, R.id.ll_report_2));
		r.findViewById(R.id.btn_send).performClick();
		// A successful send finishes the report activity, and that is the sign the server has
		// answered.
		waitUntil("closed", () -> r.isFinishing());
		JSONObject c = server.records("Complain").get(0);
		// The complaint carries module type 2 for the rent detail, the listing id, and the text of
		// the second reason.
		assertEquals(2, c.getInt("ModuleType"));
		assertEquals(id, c.getInt("ModuleId"));
		assertEquals("联系不上", c.getString("Msg"));
	}

	/** Untouched, the first reason is sent; the third option sends the reason typed after it was tapped. */
	@Test
	public void reportFirstReasonByDefaultAndTypedReason() throws Exception {
		// Opens the report screen directly with two parameters and sends it untouched.
		final ContentActivity a = content(FragmentReport.class, "3", "7");
		a.findViewById(R.id.btn_send).performClick();
		waitUntil("closed", () -> a.isFinishing());
		assertEquals("虚假信息", server.records("Complain").get(0).getString("Msg"));

		final ContentActivity b = content(FragmentReport.class, "3", "7");
		// The text is typed after the third row is tapped; the message sent then joins the third
		// reason's label and that text.
		b.findViewById(R.id.rl_report_3).performClick();
		((EditText) b.findViewById(R.id.et_content)).setText("价格虚高");
		b.findViewById(R.id.btn_send).performClick();
		waitUntil("closed", () -> b.isFinishing());
		// Index 1, because the first send in this test already stored one complaint.
		assertEquals("其他：价格虚高", server.records("Complain").get(1).getString("Msg"));
	}

	/** On the rent and the local-brand detail, a comment is stored under its module and shown. */
	@Test
	public void commentIsStoredAndShown() throws Exception {
		String token = loginAs("13800000006", "小周");
		// ids, views and modules are parallel arrays: pass 0 pairs the rent detail with module 2,
		// pass 1 the local-brand detail with module 4.
		int[] ids = { postRent(token), postLocalBrand("佛山禅城", token) };
		Class<?>[] views = { FragmentWarehouseView.class, FragmentLocalBrandView.class };
		int[] modules = { 2, 4 };
		for (int i = 0; i < 2; i++) {
			final ContentActivity a = content(views[i], "" + ids[i]);
			// A filled link-man field shows that the detail data has arrived.
			waitUntil("detail", () -> text(a, R.id.tv_LinkMan).length() > 0);
			a.findViewById(R.id.tv_comment).performClick();
			// The comment dialog is the newest dialog Robolectric has seen.
			final Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.et_comment)).setText("位置不错");
			d.findViewById(R.id.comment_fb).performClick();
			// Each pass opens its own activity, so one child in ll_comments means this pass's
			// comment was added. The dialog must also have closed.
			waitUntil("shown", () -> ((ViewGroup) a.findViewById(R.id.ll_comments)).getChildCount() == 1);
			assertFalse(d.isShowing());
			// Record i matches pass i because each pass stores exactly one comment, in order.
			JSONObject c = server.records("Comment").get(i);
			assertEquals(modules[i], c.getInt("ModuleType"));
			assertEquals(ids[i], c.getInt("ModuleId"));
			// The row starts with the commenter's name, a colon and the text; anything after that
			// is not checked.
			assertTrue(((TextView) ((ViewGroup) a.findViewById(R.id.ll_comments)).getChildAt(0)).getText().toString()
					.startsWith("小周：位置不错"));
		}
	}

	/** Logged out the comment button opens the login; blank text sends nothing and keeps the dialog. */
	@Test
	public void commentNeedsLoginAndText() throws Exception {
		String token = register("13800000007", "小吴");
		int id = postPoop(token);
		final ContentActivity a = content(FragmentPoopView.class, "" + id);
		waitUntil("detail", () -> a.findViewById(R.id.favorites).hasOnClickListeners());
		// At this point the comment button is expected to start the login screen instead of
		// opening the dialog.
		a.findViewById(R.id.tv_comment).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a));

		// After a different user logs in, the same activity opens the comment dialog.
		loginAs("13800000008", "小郑");
		a.findViewById(R.id.tv_comment).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_comment)).setText("  ");
		// Text of spaces only counts as blank: nothing is sent and the dialog stays open.
		d.findViewById(R.id.comment_fb).performClick();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.et_comment)).setText("还有货吗");
		// Real text then posts one comment, stored with module type 3 for the tail-goods detail.
		d.findViewById(R.id.comment_fb).performClick();
		waitUntil("shown", () -> ((ViewGroup) a.findViewById(R.id.ll_comments)).getChildCount() == 1);
		assertEquals(1, server.records("Comment").size());
		assertEquals(3, server.records("Comment").get(0).getInt("ModuleType"));
	}

	/** A failed report closes the loading dialog, says so and keeps the page for another try. */
	@Test
	public void reportFailureIsShown() throws Exception {
		final ContentActivity a = content(FragmentReport.class, "3", "7");
		// Stopping the server before the click makes the report request fail.
		server.stop();
		a.findViewById(R.id.btn_send).performClick();
		// The loading dialog is taken right after the click, so the wait below can watch that
		// dialog close.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil("loading closed", () -> !loading.isShowing());
		assertEquals("举报失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// After a failure the activity stays open, unlike after a successful send.
		assertFalse(a.isFinishing());
	}

	/** The bottom "致电给企业" button asks, then dials the listing's number. */
	@Test
	public void bottomCallButtonDials() throws Exception {
		String token = register("13800000009", "小冯");
		// Four listings. tel holds the number each detail is expected to dial, in the same order
		// as ids and views.
		int[] ids = { postPoop(token), postRent(token), postShowcase(token), postLocalBrand("佛山禅城", token) };
		Class<?>[] views = { FragmentPoopView.class, FragmentWarehouseView.class, FragmentShowcaseView.class,
				FragmentLocalBrandView.class };
		String[] tel = { "13600000000", "13912345678", "0757-5678", "13812345678" };
		for (int i = 0; i < 4; i++) {
			final ContentActivity a = content(views[i], "" + ids[i]);
			waitUntil("detail", () -> text(a, R.id.tv_LinkMan).length() > 0);
			a.findViewById(R.id.tv_msdx).performClick();
			// Tapping tv_msdx is expected to show a confirmation dialog with btn_ok; the call
			// starts only from btn_ok.
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(views[i].getSimpleName(), d.isShowing() && d.findViewById(R.id.btn_ok) != null);
			d.findViewById(R.id.btn_ok).performClick();
			// The call intent is read from the application's shadow rather than the activity's.
			Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + tel[i], call.getDataString());
		}
	}

	/** Leaving a rent, tail-goods or showcase detail ends its carousel thread. */
	@Test
	public void carouselThreadsEndWhenDetailCloses() throws Exception {
		String token = register("13800000010", "小陈");
		int[] ids = { postRent(token), postPoop(token), postShowcase(token) };
		Class<?>[] views = { FragmentWarehouseView.class, FragmentPoopView.class, FragmentShowcaseView.class };
		// Threads that were alive before the details opened are excluded, so only loops started by
		// these screens are collected.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		List<ActivityController<ContentActivity>> open = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Intent in = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
					.putExtra("frame", views[i].getName()).putExtra("par", new String[] { "" + ids[i] });
			// Built with an ActivityController rather than content, so each activity can later be
			// paused, stopped and destroyed.
			final ActivityController<ContentActivity> c = Robolectric.buildActivity(ContentActivity.class, in).setup();
			waitUntil("detail", () -> text(c.get(), R.id.tv_LinkMan).length() > 0);
			open.add(c);
		}
		final Set<Thread> loops = new HashSet<>();
		// A new thread counts as a carousel when its stack has a run frame in a class under the
		// frame package. The wait lasts until three such threads are found.
		waitUntil("three carousel threads", () -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				for (StackTraceElement e : t.getStackTrace())
					if (!before.contains(t) && e.getClassName().startsWith("dallenix.com.frame.") && "run".equals(e.getMethodName()))
						loops.add(t);
			return loops.size() == 3;
		});
		// Taking each activity through pause, stop and destroy is what should end its carousel
		// loop.
		for (ActivityController<ContentActivity> c : open)
			c.pause().stop().destroy();
		// Passes once every collected thread has died.
		waitUntil("threads ended", () -> {
			for (Thread t : loops)
				if (t.isAlive())
					return false;
			return true;
		});
	}
}
