package dallenix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.loopj.android.image.SmartImageView;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dallenix.com.frame.*;
import dallenix.com.model.Position;

/** The home screen from the server, its taps, search, categories, find more, info centre. */
public class HomeTest extends AppTestBase {
	private MainActivity main;
	/**
	 * The intent the last click started, kept so a test can open that screen afterwards.
	 */
	private Intent last;

	private void start() throws Exception {
		// Home counts as loaded once its pager has an adapter.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil("home", () -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
	}

	/** Clicks v and names the screen it started (the fragment and its id for ContentActivity), or null. */
	private String click(View v) {
		v.performClick();
		// Read from the application's queue, so starts from any context are seen.
		Intent i = last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null)
			return null;
		String f = i.getStringExtra("frame");
		// Keeps only what follows the last dot. Frame "dallenix.com.frame.FragmentPoopView" with
		// par {"12"} gives "FragmentPoopView 12". Screens opened with an empty par[0] give the
		// name and a trailing space.
		return f == null ? i.getComponent().getClassName() : f.replaceAll(".*\\.", "") + " " + i.getStringArrayExtra("par")[0];
	}

	/** Runs one frame, so views added meanwhile are laid out. */
	private static void frame() {
		// Advances the main looper's clock by 20 ms, running the tasks due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private ViewGroup group(int id) {
		return (ViewGroup) main.findViewById(id);
	}

	/** Clicks the view with that id on the main screen and lets the screen change. */
	private void tap(int id) {
		main.findViewById(id).performClick();
		frame();
	}

	/** The company grid of the chosen category once it holds n rows. */
	private ViewGroup grid(final int n) throws Exception {
		// Laid out after the count matches, so its children can be read.
		waitUntil("the companies", () -> ((AbsListView) main.findViewById(R.id.listView)).getCount() == n);
		frame();
		return group(R.id.listView);
	}

	/** The ids of the live threads running a home carousel's loop. */
	private static Set<Long> carousels() {
		Set<Long> ids = new HashSet<Long>();
		// A thread counts when any frame in its stack is run() in a nested class of FragmentMain.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().startsWith(FragmentMain.class.getName() + "$") && e.getMethodName().equals("run"))
					ids.add(t.getKey().getId());
		return ids;
	}

	private String headline(int i) {
		return ((TextView) group(R.id.vf_topnews).getChildAt(i)).getText().toString();
	}

	@Test
	public void homeFilledFromServer() throws Exception {
		String t = register("13900000001", "老张");
		post("Recruitment/Add/", new JSONObject().put("Title", "招聘业务员"), t);
		post("TailGoods/Add/", new JSONObject().put("Brand", "金辉尾货").put("Type", 0), t);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		FakeGeocoder.reverse = new Address(Locale.CHINA);
		FakeGeocoder.reverse.setLocality("佛山市");
		// Threads that were already running are removed, so only this home's carousel counts.
		Set<Long> before = carousels();
		start();
		final Set<Long> carousel = carousels();
		carousel.removeAll(before);
		assertEquals(1, carousel.size());

		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		// Tile view ids are the category codes, four a row; i % 4 is the position within the row.
		int[] codes = { 11, 12, 13, 14, 10, 8, 42, 20 };
		for (int i = 0; i < 8; i++)
			assertEquals(codes[i], group(i < 4 ? R.id.Middle1 : R.id.Middle2).getChildAt(i % 4).getId());
		final SmartImageView tile = (SmartImageView) group(R.id.Middle1).getChildAt(0);
		waitUntil("a tile's image", () -> tile.getDrawable().getIntrinsicHeight() == 20); // the seed's 32x20 images
		// the bottom rows: a GIF ad and an image, then three images
		ViewGroup ads = group(R.id.main_ad_list), row = (ViewGroup) ads.getChildAt(0);
		assertTrue(((ViewGroup) row.getChildAt(0)).getChildAt(0) instanceof GifView);
		assertTrue(((ViewGroup) row.getChildAt(1)).getChildAt(0) instanceof SmartImageView);
		assertEquals(3, ((ViewGroup) ads.getChildAt(1)).getChildCount());
		assertEquals(2, ads.getChildCount());
		assertEquals(2, group(R.id.vf_topnews).getChildCount());
		// The later post heads the list.
		assertEquals("【尾货中心】金辉尾货", headline(0));
		assertEquals("【人才招聘】招聘业务员", headline(1));

		// the city comes from the location, read when home is shown again
		waitUntil("the location", () -> "佛山市".equals(Position.getInstance().getCity_Name()));
		// Leaving for menu4 and coming back rebuilds home, which reads the city again.
		tap(R.id.menu4);
		tap(R.id.menu1);
		waitUntil("home again", () -> group(R.id.main_ad_list).getChildCount() > 0);
		assertEquals("佛山市", text(main.findViewById(R.id.main_serach), R.id.textView_left));
		// the carousel of the view left behind stops; the new view has its own
		waitUntil("the old carousel's end", () -> Collections.disjoint(carousels(), carousel));

		// pulling down reloads: the new post among the headlines, nothing twice
		post("Rent/Add/", new JSONObject().put("Title", "厂房出租").put("Type", 0), t);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.id_swipe_ly);
		// Down at y 10, then a move to y 400 is a long enough pull to start a refresh; no
		// ACTION_UP is sent.
		long now = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
		waitUntil("the reload", () -> group(R.id.vf_topnews).getChildCount() != 2);
		assertEquals("【转让招租】厂房出租", headline(0));
		// Three headlines after the reload: the new post is added and the old two are not
		// repeated.
		assertEquals(3, group(R.id.vf_topnews).getChildCount());
		assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, group(R.id.main_ad_list).getChildCount());
	}

	@Test
	public void homeTaps() throws Exception {
		String t = register("13900000001", "老张");
		int id = post("TailGoods/Add/", new JSONObject().put("Brand", "金辉尾货").put("Type", 0), t).getInt("Data");
		start();
		String[] screens = { "FragmentRecruit", "FragmentWarehouse", "FragmentMarket", "FragmentPoop", "FragmentShowcase",
				"FragmentEnteringrandAdd", "FragmentLocalBrand" };
		// List screens start with an empty par[0], hence the trailing space.
		for (int i = 0; i < 7; i++)
			assertEquals(screens[i] + " ", click(group(i < 4 ? R.id.Middle1 : R.id.Middle2).getChildAt(i % 4)));
		View page = main.findViewById(R.id.imageView1);
		// The pager image's tag holds the company id it opens.
		assertEquals("FragmentCompanyView " + page.getTag(), click(page));
		View ad = ((ViewGroup) ((ViewGroup) group(R.id.main_ad_list).getChildAt(1)).getChildAt(2)).getChildAt(0);
		assertEquals("FragmentCompanyView 5", click(ad));
		assertEquals(SeachActivity.class.getName(), click(main.findViewById(R.id.ll_constact_serach)));

		// a headline opens the detail of its module, which the server counts as a view
		assertEquals("FragmentPoopView " + id, click(group(R.id.vf_topnews).getChildAt(0)));
		// Opening the detail is what raises the server's view count.
		open(last);
		waitUntil("the detail", () -> server.records("TailGoods").get(0).getInt("BrowseNumber") == 1);

		// any other tile shows the categories with its TargetId chosen
		group(R.id.Middle2).getChildAt(3).performClick();
		frame();
		waitUntil("the categories", () -> group(R.id.tools).getChildCount() == 5);
		// The tile's TargetId selects category index 1, shown in the top colour.
		assertEquals(main.getResources().getColor(R.color.top), ((TextView) group(R.id.tools).getChildAt(1)
				.findViewById(R.id.text)).getCurrentTextColor());
		assertEquals("抛光砖", text(main.findViewById(R.id.goods_pager), R.id.toptype));
	}

	@Test
	public void search() throws Exception {
		SeachActivity a = Robolectric.buildActivity(SeachActivity.class).setup().get();
		final AbsListView list = (AbsListView) a.findViewById(R.id.listView);
		((EditText) a.findViewById(R.id.et_seach_text)).setText("金辉");
		waitUntil("the results", () -> list.getAdapter().getCount() == 1);
		frame();
		assertEquals("佛山市金辉陶瓷有限公司", text(list.getChildAt(0), R.id.item_seach_name));
		assertEquals("FragmentCompanyView 1", click(list.getChildAt(0)));
		// the results stay until the answer comes, and only the latest term's answer shows; no new threads
		long threads = requestThreads();
		((EditText) a.findViewById(R.id.et_seach_text)).setText("洁");
		// Right after a new term the old results are still shown.
		assertEquals(1, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.et_seach_text)).setText("洁丽");
		// Leaves time for the answer to the earlier term, so a late answer overwriting the latest
		// one would show up.
		Thread.sleep(500);
		waitUntil("the latest answer", () -> list.getAdapter().getCount() == 1
				&& "洁丽卫浴".equals(((dallenix.com.model.Seach) list.getAdapter().getItem(0)).getBrand()));
		// These searches must start no extra request threads.
		assertEquals(threads, requestThreads());
		((EditText) a.findViewById(R.id.et_seach_text)).setText("大理石");
		waitUntil("the answer", () -> "没有找到相关数据".equals(ShadowToast.getTextOfLatestToast()));
		// No match shows a toast and empties the list.
		assertEquals(0, list.getAdapter().getCount());

		// the next time the history offers the search; a tap searches again, the last row clears it
		a = Robolectric.buildActivity(SeachActivity.class).setup().get();
		ViewGroup history = (ViewGroup) a.findViewById(R.id.listViewHistory);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("金辉", text(history.getChildAt(0), R.id.tap_near_text));
		history.getChildAt(0).performClick();
		final AbsListView list2 = (AbsListView) a.findViewById(R.id.listView);
		waitUntil("the results", () -> list2.getAdapter().getCount() == 1);
		// The last history row is the one that clears it.
		View clear = history.getChildAt(history.getChildCount() - 1);
		assertEquals("清空历史记录", text(clear, R.id.tap_near_text));
		clear.performClick();
		assertEquals(View.GONE, history.getVisibility());
		// The clear is stored: a new screen has no history rows.
		a = Robolectric.buildActivity(SeachActivity.class).setup().get();
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.listViewHistory)).getChildCount());
	}

	@Test
	public void categories() throws Exception {
		start();
		tap(R.id.menu2);
		waitUntil("the categories", () -> group(R.id.tools).getChildCount() == 5);
		assertEquals("卫浴\n洁具", text(group(R.id.tools).getChildAt(4), R.id.text));
		// the first, Id "0": the pushed companies, one a row, with their views
		ViewGroup grid = grid(3);
		assertEquals(View.GONE, main.findViewById(R.id.hint_img_h).getVisibility());
		assertEquals("金辉陶瓷 新品抛光砖上市", text(grid.getChildAt(0), R.id.typename));
		// The count goes from 0 to 1 on the click itself, before the company screen opens.
		assertEquals("0", text(grid.getChildAt(0), R.id.count));
		assertEquals("FragmentCompanyView 1", click(grid.getChildAt(0)));
		assertEquals("1", text(grid.getChildAt(0), R.id.count));
		final ContentActivity company = open(last);
		waitUntil("the company", () -> text(company.getWindow().getDecorView(), R.id.tv_Brand).equals("金辉陶瓷"));

		// another category: its companies, VIP ones with their logo, and the top-company banner
		group(R.id.tools).getChildAt(1).performClick();
		frame();
		grid = grid(2);
		assertEquals("金辉陶瓷", text(grid.getChildAt(0), R.id.typename));
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.typeicon_layout).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.typeicon_layout).getVisibility());
		assertEquals("FragmentCompanyView 1", click(main.findViewById(R.id.hint_img)));

		// back on the pushed list the server's count has risen with the visit
		group(R.id.tools).getChildAt(0).performClick();
		frame();
		assertEquals("1", text(grid(3).getChildAt(0), R.id.count));

		// answers that come after their screen was left do no harm: home's, the categories', the pushed list's
		for (int menu : new int[] { R.id.menu1, R.id.menu2, R.id.menu4, R.id.menu2 })
			main.findViewById(menu).performClick(); // all shown and left before the first answer
		frame();
		waitUntil("the categories", () -> group(R.id.tools).getChildCount() == 5);
		group(R.id.tools).getChildAt(0).performClick(); // the pushed list, left for the next before its answer
		group(R.id.tools).getChildAt(1).performClick();
		frame();
		assertEquals("金辉陶瓷", text(grid(2).getChildAt(0), R.id.typename));
		// nor the categories' answer after the app went to the background: it is shown on return
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		tap(R.id.menu2);
		// The state is saved and the screen stopped before the categories answer, so the answer
		// arrives in the background.
		c.pause().saveInstanceState(new Bundle()).stop();
		waitUntil("the categories", () -> group(R.id.tools).getChildCount() == 5);
		c.restart().start().resume();
		assertEquals("金辉陶瓷 新品抛光砖上市", text(grid(3).getChildAt(0), R.id.typename));
	}

	@Test
	public void findMore() throws Exception {
		String t = register("13900000001", "老张");
		int id = post("Recruitment/Add/", new JSONObject().put("Title", "招聘业务员"), t).getInt("Data");
		// Two views and one favourite of the recruitment post, and one view of market 1.
		post("Recruitment/Detail/" + id, new JSONObject(), null);
		post("Recruitment/Detail/" + id, new JSONObject(), null);
		post("Favourites/Favourites", new JSONObject().put("Type", 0).put("TypeId", id), t);
		post("Market/Detail/1", new JSONObject(), null);
		start();
		tap(R.id.menu3);
		final ViewGroup cells = group(R.id.scrollViewContainer);
		waitUntil("the counts", () -> text(cells.getChildAt(0), R.id.tv_count).equals("2"));
		// Per cell, the favourite count then the view count: recruitment 1 and 2, warehouse 0 and
		// 0, market 0 and 1.
		String[] counts = { "1 2", "0 0", "0 1" };
		String[] screens = { "FragmentRecruit ", "FragmentWarehouse ", "FragmentMarket " };
		for (int i = 0; i < 3; i++) {
			assertEquals(counts[i], text(cells.getChildAt(i), R.id.tv_star) + " " + text(cells.getChildAt(i), R.id.tv_count));
			assertEquals(screens[i], click(cells.getChildAt(i)));
		}
		// Cells 3 to 5 are placeholders: no count is shown and a click starts nothing.
		for (int i = 3; i < 6; i++) {
			assertEquals("敬请期待", text(cells.getChildAt(i), R.id.textView_title));
			assertEquals(View.GONE, cells.getChildAt(i).findViewById(R.id.tv_count).getVisibility());
			assertNull(click(cells.getChildAt(i)));
		}
	}

	@Test
	public void infoCentre() throws Exception {
		start();
		tap(R.id.menu4);
		int[] tiles = { R.id.imageView_localTailGoodsMarket, R.id.imageView_localBrand, R.id.imageView_showcase,
				R.id.imageView_brandShop };
		String[] screens = { "FragmentPoop ", "FragmentLocalBrand ", "FragmentShowcase ", "FragmentEnteringrandAdd " };
		for (int i = 0; i < 4; i++)
			assertEquals(screens[i], click(main.findViewById(tiles[i])));
	}
}
