package dallenix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dallenix.com.custom.CustomAlertDialog;
import dallenix.com.frame.FragmentCompanyView;
import dallenix.com.frame.FragmentLocalBrandView;
import dallenix.com.viewpager.TouchImageView;

/** The company detail, the image preview, a phone call. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so the intro has lines
public class CompanyTest extends AppTestBase {
	private static final String IMG = "http://gl.test.service.example/images/";

	private static String text(Object in, int id) {
		// Accepts an Activity or a Dialog. Anything else fails the cast.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Runs one frame, so views added meanwhile are laid out. */
	private static void frame() {
		// 20 ms is longer than one frame interval, so at least one frame, with its layout pass,
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Company 1's detail, once loaded. */
	private ContentActivity company(Intent i) throws Exception {
		final ContentActivity a = i == null ? content(FragmentCompanyView.class, "1") : open(i);
		// The brand text is filled only when the answer arrives, so a non-empty one means loaded.
		waitUntil("the company", () -> text(a, R.id.tv_Brand).length() > 0);
		frame();
		return a;
	}

	/** Sends v a touch event with one pointer per x, all at height y, at time t (ms). */
	private static void touch(View v, long t, int action, float y, float... xs) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			// The pointer id equals its index. POINTER_DOWN below relies on pointer 1 being the
			// new one.
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xs[i];
			c[i].y = y;
			c[i].pressure = c[i].size = 1;
		}
		// The down time is shared and t is added to the event time, so a gesture's events keep
		// their order and spacing.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + t, action, xs.length, p, c, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** From a home carousel page, every field, the intro toggle, the images, the micro-web. */
	@Test
	public void companyDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The carousel's adapter is set once the home data has arrived.
		waitUntil("home", () -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
		main.findViewById(R.id.imageView1).performClick();
		ContentActivity a = company(started());
		String shown = text(a, R.id.title);
		for (int id : new int[] { R.id.tv_Brand, R.id.tv_Name, R.id.tv_LinkMan, R.id.tv_ContactNumber,
				R.id.tv_ContactPhone, R.id.tv_Address, R.id.tv_introduce, R.id.tv_spec })
			shown += "|" + text(a, id);
		// The numbers show with middle digits masked, but the dial intents below carry them whole.
		assertEquals("企业信息|金辉陶瓷|佛山市金辉陶瓷有限公司|陈经理|138****1111|075****001111|广东省佛山市禅城区季华西路10号"
				+ "|主营抛光砖、全抛釉、微晶石，产品远销东南亚。|敬请期待", shown); // the seed's Spec is null

		// the long intro shows three lines and "更多"; that shows it all and turns to "收起", which folds it again
		TextView intro = (TextView) a.findViewById(R.id.tv_cpIntro), more = (TextView) a.findViewById(R.id.tv_more);
		assertTrue(intro.getLineCount() > 3);
		// The expected visible lines before any click, after "更多" and after "收起".
		int[] rows = { 3, intro.getLineCount(), 3 };
		for (int i = 0; i < 3; i++) {
			if (i > 0)
				more.performClick();
			frame();
			assertEquals(View.VISIBLE, more.getVisibility());
			assertEquals(i == 1 ? "收起" : "更多", more.getText().toString());
			// The top of line n is the height of the first n lines, so the view must be exactly
			// that tall.
			assertEquals(intro.getLayout().getLineTop(rows[i]), intro.getHeight());
		}

		// six images; a tap on the indicator's right turns the page, a tap on that image previews it
		ViewPager pager = (ViewPager) a.findViewById(R.id.vpHeadImage);
		assertEquals(6, pager.getAdapter().getCount());
		View dots = a.findViewById(R.id.indicator);
		// 10 px in from the indicator's right edge.
		touch(dots, 0, MotionEvent.ACTION_DOWN, 5, dots.getWidth() - 10);
		touch(dots, 10, MotionEvent.ACTION_UP, 5, dots.getWidth() - 10);
		assertEquals(1, pager.getCurrentItem());
		pager.getChildAt(1).performClick(); // the pager holds pages 0, 1, 2 in that order
		Intent preview = started();
		// The preview is told which page was tapped and given every image address.
		assertEquals(1, preview.getIntExtra("selectIndex", -1));
		assertEquals(6, preview.getStringArrayListExtra("list").size());
		assertEquals(IMG + "orange.png", preview.getStringArrayListExtra("list").get(1));
		ContentActivity p = open(preview);
		// The title counts from 1, so index 1 shows as 2/6.
		assertEquals("图片预览(2/6)", text(p, R.id.title));
		assertEquals(1, ((ViewPager) p.findViewById(R.id.view_pager)).getCurrentItem());

		a.findViewById(R.id.tv_microweb).performClick();
		assertEquals("如需开通请转到个人中心联系我们！", ShadowToast.getTextOfLatestToast());
	}

	/** The title follows a swipe; two fingers moving apart zoom the image. */
	@Test
	public void imagePreview() throws Exception {
		((ViewPager) company(null).findViewById(R.id.vpHeadImage)).getChildAt(0).performClick();
		ContentActivity p = open(started());
		frame();
		assertEquals("图片预览(1/6)", text(p, R.id.title));
		ViewPager pager = (ViewPager) p.findViewById(R.id.view_pager);
		float w = pager.getWidth(), h = pager.getHeight() / 2;
		// A leftward drag from 80% to 30% of the width turns to the next page.
		touch(pager, 0, MotionEvent.ACTION_DOWN, h, w * 0.8f);
		touch(pager, 20, MotionEvent.ACTION_MOVE, h, w * 0.6f);
		touch(pager, 40, MotionEvent.ACTION_MOVE, h, w * 0.3f);
		touch(pager, 60, MotionEvent.ACTION_UP, h, w * 0.3f);
		assertEquals("图片预览(2/6)", text(p, R.id.title));
		// Robolectric draws no frames: one drawn frame ends the page's scroll
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		p.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

		TouchImageView img = null;
		// Pages sit one pager width apart. After the turn, page 1 is the child whose left equals
		// the width.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getWidth())
				img = (TouchImageView) pager.getChildAt(i);
		final TouchImageView image = img;
		waitUntil("the image", () -> image.getDrawable() != null);
		float before = scale(img);
		// two fingers on that page move apart (through the pager, as a user's touch goes)
		touch(pager, 0, MotionEvent.ACTION_DOWN, h, w * 0.45f);
		// The second pointer's index goes in the action's pointer-index bits.
		touch(pager, 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, h, w * 0.45f, w * 0.55f);
		float[] spans = { 0.3f, 0.7f, 0.95f };
		for (int i = 0; i < 3; i++)
			touch(pager, 20 + 10 * i, MotionEvent.ACTION_MOVE, h, w * (1 - spans[i]) / 2, w * (1 + spans[i]) / 2);
		// A pinch must not turn the page. The image asks the pager not to intercept once the
		// second finger is down.
		assertEquals("图片预览(2/6)", text(p, R.id.title));
		assertTrue(scale(img) + " after " + before, scale(img) > before * 1.2f);
	}

	private static float scale(TouchImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// The image matrix's x scale. Scaling is uniform, so it stands for both axes.
		return m[Matrix.MSCALE_X];
	}

	/** Both numbers and the bottom "给企业致电" ask first; "返回" neither dials nor reports; "拨打电话" does both. */
	@Test
	public void phoneCall() throws Exception {
		ContentActivity a = company(null);
		a.findViewById(R.id.ll_tel1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomAlertDialog && d.isShowing());
		assertEquals("确定拨打电话给金辉陶瓷吗？", text(d, R.id.tv_title));
		assertEquals("返回", text(d, R.id.btn_cancel));
		d.findViewById(R.id.btn_cancel).performClick();
		assertFalse(d.isShowing());
		// "返回" starts no intent at all.
		assertNull(started());

		// The order follows views. Both mobile views dial the same number.
		String[] tel = { "0757-82001111", "13800001111", "13800001111" };
		int[] views = { R.id.tv_ContactPhone, R.id.tv_ContactNumber, R.id.tv_msdx };
		for (int i = 0; i < 3; i++) {
			a.findViewById(views[i]).performClick();
			d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals("确定拨打电话给金辉陶瓷吗？", text(d, R.id.tv_title));
			assertEquals("拨打电话", text(d, R.id.btn_ok));
			d.findViewById(R.id.btn_ok).performClick();
			assertFalse(d.isShowing());
			Intent call = started();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:" + tel[i], call.getDataString());
		}
		// Reports arrive asynchronously and in any order, hence the wait and the sort.
		waitUntil("the reports", () -> server.records("Call").size() >= 3);
		List<String> got = new ArrayList<>();
		for (org.json.JSONObject r : server.records("Call"))
			got.add(r.getString("Phone"));
		Collections.sort(got);
		// tel is already in sorted order, so the sorted reports can be compared with it directly.
		assertEquals(Arrays.asList(tel), got);
	}

	/** A local brand whose answer lacks Img3..Img6 still shows its two images. */
	@Test
	public void localBrandWithFewerImageKeys() throws Exception {
		postLocalBrand("佛山禅城", register("13800000011", "小林"));
		// The server's record is changed directly, so the server sends back only two image keys.
		org.json.JSONObject r = server.records("Merchant").get(0).put("Img1", IMG + "red.png").put("Img2", IMG + "blue.png");
		for (int i = 3; i <= 6; i++)
			r.remove("Img" + i);
		final ContentActivity a = content(FragmentLocalBrandView.class, r.getString("Id"));
		waitUntil("the entry", () -> text(a, R.id.tv_Name).length() > 0);
		ViewPager pager = (ViewPager) a.findViewById(R.id.vpHeadImage);
		assertTrue(pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
	}
}
