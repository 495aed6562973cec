/*
 * Robolectric tests that reach each listing module the way a user does, from a MainActivity tile
 * or menu cell to its list and then to a row's detail, and check the texts shown and the rules the
 * lists keep. The helpers build that path: start opens the screen a tile starts, rows waits for
 * the list count, at scrolls a position into view and returns its row view, and tapRow clicks that
 * row and opens the detail it starts. texts flattens the visible texts of a view tree into lines,
 * so a row or a screen can be compared as one string. Most lists have a header, a banner and a
 * footer around the data rows, so rows waits for n + 3 and the first data row sits at position 2.
 * The failure cases stop the server and wait for the list's loading hints to return to their idle
 * text.
 */
package dallenix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;

import java.time.Duration;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dallenix.com.frame.FragmentCompanyView;
import dallenix.com.frame.FragmentEnteringrand;
import dallenix.com.frame.FragmentPoop;
import dallenix.com.frame.FragmentPoopView;

/** The listing modules from the tile a user taps to a list and an entry's detail, and the list rules. */
public class ListsTest extends AppTestBase {
	/**
	 * Base address for the images posted as Img1 and Img2; the carousel checks need two images per
	 * listing.
	 */
	static final String IMG = "http://gl.test.service.example/images/";

	/** All texts shown under v, one a line. */
	static String texts(View v) {
		// A TextView yields its text and a newline. A group yields the texts of its visible
		// children in order, so GONE and INVISIBLE parts are left out. Any other view yields an
		// empty string.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE)
				s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/**
	 * Depth-first search for the first TextView whose text equals text exactly; null when nothing
	 * matches.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the views lay out
	}

	/** MainActivity, the bottom menu item (0: stay home), then its tile: opens the screen the app starts. */
	ContentActivity start(final int menu, final int tile) throws Exception {
		// A new MainActivity is built on each call. A menu of 0 skips the menu click and leaves
		// the home screen shown.
		final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (menu != 0)
			m.findViewById(menu).performClick();
		// The tile may exist only after the chosen screen has loaded, so it is looked up again
		// after the wait.
		waitUntil("tile", () -> tile(m, menu, tile) != null);
		tile(m, menu, tile).performClick();
		return open(shadowOf(m).getNextStartedActivity());
	}

	View tile(Activity m, int menu, int tile) {
		ViewGroup cells = (ViewGroup) m.findViewById(R.id.scrollViewContainer);
		// Under menu3 the tile number is a child index in scrollViewContainer, which may be null
		// before that screen is built; otherwise it is a view id. For example, start(R.id.menu3,
		// 2) takes the third cell and start(0, 12) takes the home view with id 12.
		return menu != R.id.menu3 ? m.findViewById(tile) : cells == null ? null : cells.getChildAt(tile);
	}

	/** Waits for n data rows (header, banner, rows, footer) and gives the list. */
	ListView rows(Activity c, final int n) throws Exception {
		final ListView l = (ListView) c.findViewById(R.id.listView);
		// n data rows plus three extra rows, so rows(list, 10) waits for a count of 13.
		waitUntil(n + " rows", () -> l.getCount() == n + 3);
		idle();
		return l;
	}

	/** The row at list position pos, scrolled into view as a user would. */
	View at(ListView l, int pos) {
		l.setSelection(Math.min(pos, l.getCount() - 2)); // the footer cannot be selected: its row before
		idle();
		// getChildAt counts from the first visible row, so the list position is shifted by
		// getFirstVisiblePosition. The result is null if pos is not on screen.
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	/** Taps list position pos and opens the screen the app starts. */
	ContentActivity tapRow(Activity c, ListView l, int pos) {
		// performItemClick calls the list's item listener with the row view, its position and its
		// id, as a real tap would.
		l.performItemClick(at(l, pos), pos, l.getItemIdAtPosition(pos));
		return open(shadowOf(c).getNextStartedActivity());
	}

	void tap(Activity c, int id) {
		c.findViewById(id).performClick();
	}

	void shows(final Activity a, final String... words) throws Exception {
		// Waits until every word appears somewhere in the window's visible texts; the whole tree
		// is read again on each poll.
		waitUntil(String.join(",", words), () -> {
			for (String w : words)
				if (!texts(a.getWindow().getDecorView()).contains(w))
					return false;
			return true;
		});
	}

	/** The detail's image carousel: two pages, after the last comes 0, then 1. */
	void carousel(Activity d) throws Exception {
		// The pager must hold two pages and move on by itself: the waits see page 1, then a wrap
		// back to 0, then 1 again.
		final ViewPager p = (ViewPager) d.findViewById(R.id.viewpager);
		assertEquals(2, p.getAdapter().getCount());
		for (final int page : new int[] { 1, 0, 1 })
			waitUntil("page " + page, () -> p.getCurrentItem() == page);
	}

	/**
	 * JSON body for a tail-goods post. kind is sent as the GoodsKind string and type as Type, so
	 * poop(b, 0, 1) is a listing for the second tab.
	 */
	JSONObject poop(String brand, int kind, int type) throws Exception {
		return new JSONObject().put("GoodsKind", "" + kind).put("Brand", brand).put("Standard", "600×600")
				.put("Count", "500箱").put("Price", "30元").put("LinkMan", "李先生").put("ContactNumber", "13698765432")
				.put("CompanyAddress", "佛山南庄").put("UserType", 1).put("Type", type);
	}

	@Test
	public void recruitmentFromFindTile() throws Exception {
		post("Recruitment/Add/", new JSONObject().put("Title", "抛光工").put("Wage", "5000").put("Position", "抛光车间")
				.put("Address", "佛山禅城").put("ContactNumber", "13712345678").put("Requirements", "熟手")
				.put("CompanyName", "金辉陶瓷").put("CompanyScale", "100人").put("CompanyFeature", "包住")
				.put("AreaLv2Id", "101").put("LinkMan", "陈经理"), register("13900000001", "小王"));
		// The first cell under menu3 opens the recruitment list; its one data row is at position
		// 2.
		ContentActivity list = start(R.id.menu3, 0);
		ListView l = rows(list, 1);
		// The row shows the title, the wage, the company and address, and a relative time for a
		// listing just posted.
		assertEquals("抛光工\n5000\n金辉陶瓷 - 佛山禅城\n刚刚\n", texts(at(l, 2)));
		ContentActivity d = tapRow(list, l, 2);
		// On the detail the phone number is shown with its middle digits masked.
		shows(d, "岗位描述", "抛光工", "5000", "刚刚", "抛光车间", "金辉陶瓷", "佛山禅城", "陈经理", "137****5678", "熟手");
		// Opening the detail counts as one browse.
		assertEquals("1", ((TextView) d.findViewById(R.id.tv_browse)).getText());
	}

	@Test
	public void rentFromHomeTileKeepsKindsPerTab() throws Exception {
		String t = register("13900000002", "小李");
		// Type 0 and type 1 each get one listing, so each tab must show exactly its own.
		for (int type = 0; type < 2; type++)
			post("Rent/Add/", new JSONObject().put("Title", type == 0 ? "仓库转让" : "厂房招租").put("Price", "8000")
					.put("Area", "1200平方").put("Histroy", "3年").put("Address", "佛山南海").put("LinkMan", "周先生")
					.put("ContactNumber", "13511112222").put("Description", "交通便利").put("AreaLv2Id", "102")
					.put("Img1", IMG + "red.png").put("Img2", IMG + "blue.png").put("UserType", type).put("Type", type), t);
		// Home tile 12 opens the rent list on its first tab.
		ContentActivity list = start(0, 12);
		assertEquals("转让", ((TextView) list.findViewById(R.id.tap_chushou_text)).getText());
		assertTrue(texts(at(rows(list, 1), 2)).contains("仓库转让"));
		// Switching to the second tab reloads the list with only the type-1 listing.
		tap(list, R.id.tap_near);
		assertEquals("招租", ((TextView) list.findViewById(R.id.tap_near_text)).getText());
		ListView l = rows(list, 1);
		assertTrue(texts(at(l, 2)).contains("厂房招租\n地址：佛山南海\n价格：8000"));
		ContentActivity d = tapRow(list, l, 2);
		shows(d, "招租信息", "厂房招租", "8000", "1200平方", "招租", "3年", "佛山南海", "交通便利", "周先生", "135****2222");
		carousel(d);
	}

	@Test
	public void tailGoodsFromInfoTile() throws Exception {
		// GoodsKind 2 with Type 0: the row shows the sale tag and that kind's label.
		post("TailGoods/Add/", poop("古韵清仓", 2, 0).put("Img1", IMG + "green.png").put("Img2", IMG + "red.png"),
				register("13900000003", "小张"));
		ContentActivity list = start(R.id.menu4, R.id.imageView_localTailGoodsMarket);
		shows(list, "尾货中心", "出售", "求购");
		ListView l = rows(list, 1);
		assertTrue(texts(at(l, 2)).contains("【出售】\n古韵清仓\n类型：出售\n数量：500箱\n价格：30元\n瓷片\n刚刚"));
		ContentActivity d = tapRow(list, l, 2);
		shows(d, "尾货信息", "出售信息", "古韵清仓", "600×600", "500箱", "30元", "李先生", "136****5432", "佛山南庄");
		carousel(d);
	}

	@Test
	public void localBrandFromInfoTile() throws Exception {
		String t = register("13900000004", "小陈");
		// MsgType 0 and 1 go to the two tabs of the local-brand list.
		for (int type = 0; type < 2; type++)
			post("Merchant/Add/", new JSONObject().put("MsgType", "" + type).put("Brand", type == 0 ? "金辉招商" : "求代理品牌")
					.put("Company", "金辉陶瓷公司").put("LinkMan", "陈经理").put("LinkPhone", "13812345678").put("Phone", "0757-1234")
					.put("Address", "佛山禅城").put("Product", "抛光砖").put("ProductSpec", "800×800").put("CompanyIntro", "老牌厂家"), t);
		ContentActivity list = start(R.id.menu4, R.id.imageView_localBrand);
		shows(list, "区域招商", "品牌招商", "品牌需求");
		assertTrue(texts(at(rows(list, 1), 2)).contains("【品牌招商】\n金辉招商"));
		tap(list, R.id.tap_near);
		ListView l = rows(list, 1);
		assertTrue(texts(at(l, 2)).contains("【品牌需求】\n求代理品牌\n品牌：求代理品牌\n主营产品：抛光砖\n规格：800×800"));
		ContentActivity d = tapRow(list, l, 2);
		shows(d, "区域招商信息", "求代理品牌", "金辉陶瓷公司", "陈经理", "138****5678", "佛山禅城", "抛光砖", "800×800", "老牌厂家");
	}

	@Test
	public void showcaseFromInfoTile() throws Exception {
		post("Showcase/Add/", new JSONObject().put("MsgType", "0").put("UserType", "2").put("Spec", "300×600").put("Amount", "20套")
				.put("Price", "900元").put("LinkMan", "王小姐").put("LinkPhone", "13787654321").put("Phone", "0757-5678")
				.put("Address", "佛山乐从").put("ProductIntro", "样品展柜转让").put("Img1", IMG + "yellow.png")
				.put("Img2", IMG + "gray.png"), register("13900000005", "小赵"));
		ContentActivity list = start(R.id.menu4, R.id.imageView_showcase);
		shows(list, "展柜信息", "出售", "求购");
		ListView l = rows(list, 1);
		assertTrue(texts(at(l, 2)).contains("【出售】\n样品展柜转让\n规格：300×600\n数量：20套\n价格：900元\n代理商"));
		ContentActivity d = tapRow(list, l, 2);
		shows(d, "出售信息", "300×600", "20套", "900元", "代理商", "王小姐", "137****4321", "佛山乐从", "样品展柜转让");
		carousel(d);
	}

	@Test
	public void settleInRowsOpenTheirTailGoods() throws Exception {
		String t = register("13900000006", "小周");
		for (String b : new String[] { "第一批", "第二批", "第三批" })
			post("TailGoods/Add/", poop(b, 0, 0), t);
		// nothing in the app opens this list: it is started as Helper.startContentActivity would
		ContentActivity list = content(FragmentEnteringrand.class);
		shows(list, "区域招商", "商家招商");
		ListView l = rows(list, 3);
		// Position 3 is the second data row, so its detail must show the second batch posted.
		assertTrue(texts(at(l, 3)).contains("第二批"));
		ContentActivity d = tapRow(list, l, 3);
		assertTrue(shown(d) instanceof FragmentPoopView);
		shows(d, "第二批");
		// with the network gone, load-more ends its loading
		server.stop();
		// The footer view is taken from the adapter at its last position rather than from the
		// list's children.
		View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		footer.performClick();
		waitUntil("load-more ends", () -> "查看更多".equals(((TextView) footer.findViewById(R.id.xlistview_footer_hint)).getText()));
	}

	@Test
	public void marketsTwoARowAreaMenuAndMap() throws Exception {
		Address a = new Address(Locale.CHINA);
		a.setLatitude(22.958);
		a.setLongitude(113.088);
		// The geocoder shadow answers this address with these coordinates, which the market
		// detail's map marker is expected to use.
		FakeGeocoder.places.put("广东省佛山市顺德区乐从镇325国道旁", a);
		final ContentActivity list = start(R.id.menu3, 2);
		final ListView l = (ListView) list.findViewById(R.id.listView);
		// Markets are laid out two per row and this list has no banner: a count of 4 is the
		// header, two rows and the footer.
		waitUntil("2 rows", () -> l.getCount() == 4);
		idle();
		assertEquals("季华陶瓷城\n狮山陶瓷博览城\n", texts(at(l, 1)));
		at(l, 2).findViewById(R.id.item2).performClick();
		// item2 of the second row opens the market with id 4.
		assertEquals("4", shadowOf(list).getNextStartedActivity().getStringArrayExtra("par")[0]);
		// the selected tab again: the area menu; 顺德区 reloads with that area, one market alone
		tap(list, R.id.tap_all);
		// The area menu is the latest popup window the application shadow has seen.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(texts(menu).startsWith("禅城区\n南海区\n顺德区\n"));
		withText(menu, "顺德区").performClick();
		// Only one market is left, so the count drops to 3 and the row's second slot is INVISIBLE.
		waitUntil("1 row", () -> l.getCount() == 3);
		idle();
		View row = at(l, 1);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.item2).getVisibility());
		row.findViewById(R.id.item1).performClick();
		ContentActivity d = open(shadowOf(list).getNextStartedActivity());
		shows(d, "乐从建材市场", "广东省佛山市顺德区乐从镇325国道旁");
		// Here tv_Brand is a group, and each child holds two brands.
		ViewGroup brands = (ViewGroup) d.findViewById(R.id.tv_Brand);
		assertEquals("雅洁瓷片\n洁丽卫浴\n", texts(brands.getChildAt(0)));
		assertEquals("金辉陶瓷\n古韵仿古砖\n", texts(brands.getChildAt(1)));
		// Waits for btnSend to become visible before its label is checked.
		waitUntil("导航到这里", () -> d.findViewById(R.id.btnSend).getVisibility() == View.VISIBLE);
		assertEquals("导航到这里", ((TextView) d.findViewById(R.id.btnMsg)).getText());
		// The MapView is the first child of the fragment tagged map_fragment; its marker longitude
		// must match the geocoded address to within 1e-9.
		MapView map = (MapView) ((ViewGroup) d.getSupportFragmentManager().findFragmentByTag("map_fragment").getView()).getChildAt(0);
		assertEquals(113.088, map.getMarker().longitude, 1e-9);

		// with the network gone, load-more and pull-to-refresh end their loading
		server.stop();
		// The header and footer come from the adapter at positions 0 and 2 while the list holds
		// one data row.
		View footer = l.getAdapter().getView(2, null, l), header = l.getAdapter().getView(0, null, l);
		footer.performClick();
		waitUntil("load-more ends", () -> "查看更多".equals(((TextView) footer.findViewById(R.id.xlistview_footer_hint)).getText()));
		// Scrolling to the top first lets the pull gesture reach the header.
		at(l, 0);
		long now = SystemClock.uptimeMillis();
		// A down, a move 390 pixels lower and an up, all with one time stamp, form the pull. The
		// header shows the refreshing text at once and the idle text after the failed load.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			l.dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], 100, e[1], 0));
		assertEquals("正在刷新...", ((TextView) header.findViewById(R.id.xlistview_header_hint)).getText());
		waitUntil("refresh ends", () -> "下拉刷新".equals(((TextView) header.findViewById(R.id.xlistview_header_hint)).getText()));
	}

	/** Tabs reload page 1 without old rows; load-more and the empty page; rows past page 1; the banner. */
	@Test
	public void tabsPagesAndBanner() throws Exception {
		String t = register("13900000007", "小吴");
		// Eleven sale listings and one wanted listing. Page 1 holds ten, so the eleventh comes
		// only from the next page.
		for (int i = 1; i <= 11; i++)
			post("TailGoods/Add/", poop("出售" + i, 0, 0), t);
		post("TailGoods/Add/", poop("求购一", 0, 1), t);
		ContentActivity list = content(FragmentPoop.class);
		ListView l = rows(list, 10);
		// With ten data rows at positions 2 to 11, position 12 is the footer.
		at(l, 12).performClick(); // the footer: the next page
		rows(list, 11);
		// After each tab switch rows waits for the new count, so rows left over from the other tab
		// would fail it.
		tap(list, R.id.tap_near);
		assertTrue(texts(at(rows(list, 1), 2)).contains("求购一"));
		tap(list, R.id.tap_chushou);
		// Back on the first tab the list starts again from page 1 with ten rows, and the last one
		// posted comes first.
		assertTrue(texts(at(rows(list, 10), 2)).contains("出售11"));
		at(l, 12).performClick();
		rows(list, 11);
		ShadowToast.reset();
		// With eleven rows the footer is at 13. A third page has nothing, a toast says so, and the
		// count stays at 14.
		at(l, 13).performClick();
		waitUntil("toast", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, l.getCount());
		// Position 12 is the last data row, the first listing posted, which is record 0 on the
		// server.
		l.performItemClick(at(l, 12), 12, 12);
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(server.records("TailGoods").get(0).getString("Id"), i.getStringArrayExtra("par")[0]);
		// the banner row: the module's two ads, each opening its company
		ViewGroup ads = (ViewGroup) at(l, 1).findViewById(R.id.vf_ad);
		assertEquals(2, ads.getChildCount());
		ads.getChildAt(1).performClick();
		ContentActivity company = open(shadowOf(list).getNextStartedActivity());
		assertTrue(shown(company) instanceof FragmentCompanyView);
		shows(company, "雅洁瓷片");
	}

	@Test
	public void goodsKindMenuFilters() throws Exception {
		String t = register("13900000008", "小郑");
		// Two sale listings of different kinds; the kind menu decides which one is shown.
		post("TailGoods/Add/", poop("抛光砖清仓", 0, 0), t);
		post("TailGoods/Add/", poop("瓷片清仓", 2, 0), t);
		ContentActivity list = content(FragmentPoop.class);
		rows(list, 2);
		// Tapping tap_chushou opens a popup of the six goods kinds; choosing one reloads the list
		// with only that kind.
		tap(list, R.id.tap_chushou);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("抛光砖\n仿古砖\n瓷片\n全抛釉\n微晶石\n其他\n", texts(menu));
		withText(menu, "瓷片").performClick();
		ListView l = rows(list, 1);
		assertTrue(texts(at(l, 2)).contains("瓷片清仓"));
	}
}
