/*
 * Robolectric tests for the "my posts" screen (FragmentManagerMessage) and the "my favourites"
 * screen (FragmentManagerFavorites), run against the test server. Each test logs in a fresh phone
 * number and stores the token. It then creates records through the server's Add and Favourites
 * endpoints, and opens the list either directly or from MainActivity's fifth tab. Taps on rows,
 * option-dialog buttons and confirm-dialog buttons are checked against both the list adapter and
 * the server's records. The adapter count includes a header and a load-more footer, and a page
 * holds ten records: twelve posts show as 12 at first (10 + 2), then 14 once page two is loaded.
 */
package dallenix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dallenix.com.frame.FragmentManagerFavorites;
import dallenix.com.frame.FragmentManagerMessage;
import dallenix.com.frame.FragmentMarketView;
import dallenix.com.frame.FragmentPoopView;
import dallenix.com.frame.FragmentRecruitView;
import dallenix.com.frame.FragmentWarehouseView;
import dallenix.com.model.UserInfo;
import server.ApiServer;

/** My posts (FragmentManagerMessage: list, view, delete, pin, cancel) and my favourites (FragmentManagerFavorites). */
public class ManagerTest extends AppTestBase {
	/**
	 * Login token used by add and favourite and restored by refusedPage; every test sets it before
	 * calling those helpers.
	 */
	private String token;

	/** Posts as FragmentRecruitAdd / FragmentWarehouseAdd / FragmentPoopAdd send them; returns the Id. */
	private int recruit(String title) throws Exception {
		// The record is created on the server with this user's token, so it shows in this user's
		// "my posts"; the returned Id lets tests find it in server.records.
		return add("Recruitment", new JSONObject().put("Title", title).put("Wage", "5000").put("Position", "销售")
				.put("Address", "佛山").put("ContactNumber", "13900000000").put("Requirements", "无")
				.put("CompanyName", "某陶瓷").put("CompanyScale", "50").put("CompanyFeature", "").put("AreaLv2Id", "101")
				.put("LinkMan", "王"));
	}

	/**
	 * Rent posts appear with the type "招租信息" in my posts and open FragmentWarehouseView.
	 */
	private int rent(String title) throws Exception {
		return add("Rent", new JSONObject().put("Title", title).put("Price", "3000").put("Area", "200").put("Histroy", "")
				.put("Address", "佛山").put("LinkMan", "李").put("ContactNumber", "13900000001").put("Description", "仓库")
				.put("AreaLv2Id", "101").put("UserType", 0).put("Type", 1));
	}

	/**
	 * Tail-goods posts appear as "尾货信息" and open FragmentPoopView; brand stands in as the row
	 * title.
	 */
	private int tail(String brand) throws Exception {
		return add("TailGoods", new JSONObject().put("GoodsKind", "0").put("Brand", brand).put("Standard", "600x600")
				.put("Count", "100").put("Price", "20").put("LinkMan", "张").put("ContactNumber", "13900000002")
				.put("CompanyAddress", "佛山").put("UserType", 0).put("Type", 0));
	}

	/**
	 * Fails with the server's whole reply as the message unless Successed is 1; Data carries the
	 * new record's Id.
	 */
	private int add(String module, JSONObject body) throws Exception {
		JSONObject r = post(module + "/Add/", body, token);
		assertEquals(r.toString(), 1, r.getInt("Successed"));
		return r.getInt("Data");
	}

	/**
	 * Type and TypeId are sent as strings. In these tests 0 is a recruitment, 1 a market, 2 a rent
	 * post and 3 tail goods, as the detail screens each one opens show.
	 */
	private void favourite(int type, int id) throws Exception {
		JSONObject r = post("Favourites/Favourites", new JSONObject().put("Type", "" + type).put("TypeId", "" + id), token);
		assertEquals(r.toString(), 1, r.getInt("Successed"));
	}

	private ContentActivity openList() throws Exception {
		return openList(FragmentManagerMessage.class);
	}

	/**
	 * A count above 2 means the header, the footer and at least one loaded row, so the first page
	 * has arrived.
	 */
	private ContentActivity openList(Class<?> screen) throws Exception {
		final ContentActivity a = content(screen);
		waitUntil("my posts", () -> list(a).getAdapter().getCount() > 2);
		return a;
	}

	/** Opens the user centre (MainActivity's fifth tab), taps rowId there and opens the screen it starts. */
	private ContentActivity fromCentre(int rowId) {
		// The whole MainActivity lifecycle is run so that its tab bar exists before menu5 is
		// clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu5).performClick();
		// Idling the main looper lets the user-centre tab lay out, so rowId can be found on the
		// next line.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(rowId).performClick();
		// The started intent is opened as a ContentActivity; the caller gets the screen behind the
		// centre's row.
		return open(shadowOf(main).getNextStartedActivity());
	}

	static ListView list(ContentActivity a) {
		// Both list screens use the same R.id.listView, so these helpers serve posts and
		// favourites alike.
		return (ListView) a.findViewById(R.id.listView);
	}

	/** The row the list shows at position (0 is the header). */
	static View row(ContentActivity a, int position) {
		ListView l = list(a);
		// A null convertView makes the adapter build a fresh row, so it always reflects the data
		// now at that position.
		return l.getAdapter().getView(position, null, l);
	}

	/** Taps the row at position and then the option dialog's button. */
	static void option(ContentActivity a, int position, int button) {
		// The position is passed as both position and id; the item click shows the option dialog,
		// which becomes the latest dialog.
		list(a).performItemClick(row(a, position), position, position);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Clicks a button of the confirm dialog (the latest CustomDialog). */
	static void confirm(int button) {
		// Works only right after option, while the confirm dialog is the latest one shown.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Taps the footer (at position) while the server refuses the app as logged out: the footer stops loading. */
	void refusedPage(ContentActivity a, int position) throws Exception {
		// Clears earlier toasts so the wait below cannot pass on an older "请先登录".
		ShadowToast.reset();
		// An empty token makes the server refuse the page request as logged out.
		UserInfo.getInstance(a).setToken("");
		row(a, position).performClick();
		waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The footer hint returns to "查看更多", meaning it is ready to be tapped again.
		assertEquals("查看更多", text(row(a, position), R.id.xlistview_footer_hint));
		// Restores the login so the next footer tap loads the page.
		UserInfo.getInstance(a).setToken(token);
	}

	static boolean has(List<JSONObject> records, int id) throws Exception {
		// Linear scan by Id; an empty list gives false.
		for (JSONObject r : records)
			if (r.getInt("Id") == id)
				return true;
		return false;
	}

	@Test
	public void myPostsFromTheCentre() throws Exception {
		token = loginAs("13800000001", "小王");
		int r = recruit("招聘业务员");
		int w = rent("仓库出租");
		ContentActivity a = fromCentre(R.id.rl_msgManager);
		// Two posts plus header and footer make four entries.
		waitUntil("my posts", () -> list(a).getAdapter().getCount() > 3);
		// newest first: the rent post, then the recruitment
		View row = row(a, 1);
		assertEquals("仓库出租", text(row, R.id.tv_title));
		assertEquals("招租信息", text(row, R.id.tv_type));
		assertEquals("已发布", text(row, R.id.tv_state));
		// Only the date part of the server's CreateTime (its first ten characters) is shown.
		assertEquals(server.records("Rent").get(0).getString("CreateTime").substring(0, 10), text(row, R.id.tv_date));
		// The pin badge stays hidden for a post that is not pinned.
		assertEquals(View.GONE, row.findViewById(R.id.tv_IsTop).getVisibility());
		assertEquals("招聘信息", text(row(a, 2), R.id.tv_type));

		// view opens the recruitment's detail
		option(a, 2, R.id.btn1);
		final ContentActivity d = open(shadowOf(a).getNextStartedActivity());
		assertTrue(shown(d) instanceof FragmentRecruitView);
		waitUntil("detail", () -> "招聘业务员".equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString()));

		// delete, after the confirm, drops the rent post from the list and the server
		option(a, 1, R.id.btn2);
		confirm(R.id.dialog_custom_positive);
		// Four entries less one deleted row.
		waitUntil("deleted", () -> list(a).getAdapter().getCount() == 3);
		assertEquals("招聘业务员", text(row(a, 1), R.id.tv_title));
		assertFalse(has(server.records("Rent"), w));
		assertTrue(has(server.records("Recruitment"), r));
	}

	@Test
	public void pinIsChargedAndShowsOnReload() throws Exception {
		token = loginAs("13800000002", "小李");
		// A new user has no balance, so the first pin must be refused.
		tail("马可波罗");
		ContentActivity a = openList();
		// btn4 is pin, confirmed through the custom dialog.
		option(a, 1, R.id.btn4);
		confirm(R.id.dialog_custom_positive);
		waitUntil("refusal", () -> ("余额不足，置顶需要" + ApiServer.TOP_PRICE + "元").equals(ShadowToast.getTextOfLatestToast()));
		// The refused pin leaves IsTop false on the server.
		assertFalse(server.records("TailGoods").get(0).getBoolean("IsTop"));

		// Exactly one pin's price, so the balance must be zero afterwards.
		server.giveBalance("13800000002", ApiServer.TOP_PRICE);
		option(a, 1, R.id.btn4);
		confirm(R.id.dialog_custom_positive);
		waitUntil("pinned", () -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.records("TailGoods").get(0).getBoolean("IsTop"));
		assertEquals(0, server.balance("13800000002"));
		// A newly opened list reloads from the server, which is where the pin badge comes from.
		View row = row(openList(), 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_IsTop).getVisibility());
		assertEquals("尾货信息", text(row, R.id.tv_type));
	}

	@Test
	public void viewOpensEachTypeAndCancelsChangeNothing() throws Exception {
		token = loginAs("13800000003", "小张");
		int w = rent("门面转让");
		int t = tail("东鹏");
		ContentActivity a = openList();
		// The tail post is newest, so it is at row 1; the intent names the detail fragment in
		// "frame" and the Id in the first entry of "par".
		option(a, 1, R.id.btn1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(FragmentPoopView.class.getName(), i.getStringExtra("frame"));
		assertEquals("" + t, i.getStringArrayExtra("par")[0]);
		option(a, 2, R.id.btn1);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(FragmentWarehouseView.class.getName(), i.getStringExtra("frame"));
		assertEquals("" + w, i.getStringArrayExtra("par")[0]);

		// cancel closes the options; the confirm's cancel neither deletes nor pins
		option(a, 1, R.id.btn3);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// For delete and pin alike, the confirm's negative button must close the dialog without a
		// request.
		for (int b : new int[] { R.id.btn2, R.id.btn4 }) {
			option(a, 1, b);
			confirm(R.id.dialog_custom_negative);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// None of the cancels started a screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Still two posts plus header and footer.
		assertEquals(4, list(a).getAdapter().getCount());
		assertTrue(has(server.records("TailGoods"), t));
		assertFalse(server.records("TailGoods").get(0).getBoolean("IsTop"));
	}

	@Test
	public void pagesAppendAndATapOnPageTwoActsOnThatPost() throws Exception {
		token = loginAs("13800000004", "小刘");
		int first = recruit("招聘1");
		// Twelve posts, with 招聘12 the newest and 招聘1 the oldest.
		for (int n = 2; n <= 12; n++)
			recruit("招聘" + n);
		final ContentActivity a = openList();
		final ListView l = list(a);
		// The first page holds 招聘12 to 招聘3 at positions 1 to 10, and the footer is at 11.
		assertEquals(12, l.getAdapter().getCount());
		// A refused load must leave the footer usable, so the tap below still fetches page two.
		refusedPage(a, 11); // the next tap asks for that page again
		row(a, 11).performClick(); // the load-more footer
		// Page two appends 招聘2 and 招聘1 at 11 and 12, and the footer moves to 13.
		waitUntil("page 2", () -> l.getAdapter().getCount() == 14);
		assertEquals("招聘2", text(row(a, 11), R.id.tv_title));
		assertEquals("招聘1", text(row(a, 12), R.id.tv_title));

		// Deletes the row at position 12, which came from page two, so the action must use that
		// row's own record.
		option(a, 12, R.id.btn2);
		confirm(R.id.dialog_custom_positive);
		waitUntil("deleted", () -> l.getAdapter().getCount() == 13);
		// The rows before it keep their places; only 招聘1 went away.
		assertEquals("招聘2", text(row(a, 11), R.id.tv_title));
		assertFalse(has(server.records("Recruitment"), first));
		assertEquals(11, server.records("Recruitment").size());

		// The footer is now at 12; the server has no more records, so the list stays at 13 and a
		// toast says so.
		row(a, 12).performClick();
		waitUntil("last page", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, l.getAdapter().getCount());
	}

	@Test
	public void myFavouritesFromTheCentre() throws Exception {
		token = loginAs("13800000005", "小陈");
		int r = recruit("招聘司机");
		int w = rent("厂房出租");
		// Recruitment is favourited first, so it shows below the rent one.
		favourite(0, r);
		favourite(2, w);
		ContentActivity a = fromCentre(R.id.rl_concern);
		waitUntil("my favourites", () -> list(a).getAdapter().getCount() > 3);
		View row = row(a, 2);
		assertEquals("招聘司机", text(row, R.id.item_favorite_title));
		// Favourite rows name the type "人才招聘", not the "招聘信息" of my posts.
		assertEquals("人才招聘", text(row, R.id.item_favorite_type));
		// The favourite row shows the date part of AddTime, not the post's own time.
		assertEquals(server.records("Favourites").get(0).getString("AddTime").substring(0, 10), text(row, R.id.item_favorite_date));
		assertEquals("厂房出租", text(row(a, 1), R.id.item_favorite_title));

		option(a, 2, R.id.btn1);
		final ContentActivity d = open(shadowOf(a).getNextStartedActivity());
		assertTrue(shown(d) instanceof FragmentRecruitView);
		waitUntil("detail", () -> "招聘司机".equals(((TextView) d.findViewById(R.id.tv_title)).getText().toString()));

		// Removing the rent favourite at row 1 leaves only the Type 0 recruitment favourite on the
		// server.
		option(a, 1, R.id.btn2);
		confirm(R.id.dialog_custom_positive);
		waitUntil("removed", () -> list(a).getAdapter().getCount() == 3);
		assertEquals("招聘司机", text(row(a, 1), R.id.item_favorite_title));
		assertEquals(1, server.records("Favourites").size());
		assertEquals(0, server.records("Favourites").get(0).getInt("Type"));
	}

	@Test
	public void favouriteViewOpensTheDetailOfItsType() throws Exception {
		token = loginAs("13800000006", "小周");
		int w = rent("仓库出租");
		int t = tail("新明珠");
		// Market 3 is favourited without creating a record; the view only needs Type and TypeId.
		favourite(1, 3);
		favourite(2, w);
		favourite(3, t);
		ContentActivity a = openList(FragmentManagerFavorites.class);
		// Newest first: tail at 1, rent at 2, market at 3, each opening its own detail fragment
		// with its Id.
		String[][] want = { { FragmentPoopView.class.getName(), "" + t }, { FragmentWarehouseView.class.getName(), "" + w },
				{ FragmentMarketView.class.getName(), "3" } };
		for (int p = 1; p <= 3; p++) {
			option(a, p, R.id.btn1);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(want[p - 1][0], i.getStringExtra("frame"));
			assertEquals(want[p - 1][1], i.getStringArrayExtra("par")[0]);
		}
	}

	@Test
	public void favouritePagesAppendAndRemoveActsOnTheTappedOne() throws Exception {
		token = loginAs("13800000007", "小吴");
		int first = 0;
		// Twelve favourites of twelve new recruitments; first keeps the oldest one's Id, which
		// page two shows last.
		for (int n = 1; n <= 12; n++) {
			int id = recruit("招聘" + n);
			favourite(0, id);
			if (n == 1)
				first = id;
		}
		final ContentActivity a = openList(FragmentManagerFavorites.class);
		final ListView l = list(a);
		assertEquals(12, l.getAdapter().getCount());
		refusedPage(a, 11);
		row(a, 11).performClick();
		waitUntil("page 2", () -> l.getAdapter().getCount() == 14);
		// Position 12 is the last row of page two, the favourite of 招聘1.
		assertEquals("招聘1", text(row(a, 12), R.id.item_favorite_title));

		// the confirm's cancel keeps it; its OK removes the tapped one
		option(a, 12, R.id.btn2);
		confirm(R.id.dialog_custom_negative);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		option(a, 12, R.id.btn2);
		confirm(R.id.dialog_custom_positive);
		waitUntil("removed", () -> l.getAdapter().getCount() == 13);
		assertEquals("招聘2", text(row(a, 11), R.id.item_favorite_title));
		assertEquals(11, server.records("Favourites").size());
		// No remaining favourite points at the first recruitment.
		for (JSONObject f : server.records("Favourites"))
			assertTrue(f.getInt("TypeId") != first);

		// a removal refused, or lost with the network: the loading dialog closes with a message
		ShadowToast.reset();
		// The token stays empty from here on, and the stopped server then gives a network failure
		// instead.
		UserInfo.getInstance(a).setToken("");
		option(a, 11, R.id.btn2);
		confirm(R.id.dialog_custom_positive);
		// The loading dialog shown while the removal runs.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitUntil("the refusal", () -> !loading.isShowing() && "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		server.stop();
		option(a, 11, R.id.btn2);
		confirm(R.id.dialog_custom_positive);
		// Against a stopped server the same loading dialog is shown again until the request fails.
		assertTrue(loading.isShowing());
		waitUntil("the error", () -> !loading.isShowing() && "没有可用网络，请先连接网络".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failed removal dropped a row.
		assertEquals(13, l.getAdapter().getCount());
	}
}
