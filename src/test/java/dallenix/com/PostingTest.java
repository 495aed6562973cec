/*
 * Drives the posting screens under Robolectric against the test server's records. A chooser test
 * checks which form each row opens, and the per-form tests fill in fields, add pictures, send,
 * then read the stored record back through server.records. pick writes real PNG files and feeds
 * them through the multi-image picker into the form. sendWhenUploaded repeats the send tap while a
 * toast reports a pending upload. publish chains the two and then checks the list and detail
 * screens shared by the image forms. Some tests log out midway or stop the server, so the order of
 * steps inside a test matters.
 */
package dallenix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dallenix.com.frame.*;

/** The publish chooser, the six forms (with image upload) and publishing from a list while logged out. */
public class PostingTest extends AppTestBase {

	/**
	 * Clicks the child-th view of the radio group by position, not by checked id, so every child
	 * view of the group counts toward that position.
	 */
	private static void choose(ContentActivity a, int group, int child) {
		((RadioGroup) a.findViewById(group)).getChildAt(child).performClick();
	}

	/** Whether a TextView under v shows text. */
	private static boolean shows(View v, String text) {
		// A depth-first search: a TextView matches on a substring of its text, not on equality,
		// and visibility is not checked, so hidden views count too.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Starts from the decor view, so the whole window is searched, not just the content area.
	 */
	private static boolean shows(ContentActivity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	/** Taps the form's add tile, picks n new pictures in the real picker, taps 完成 and hands its result to the form. */
	private void pick(ContentActivity form, int n) throws Exception {
		// The pictures go to the shared public Pictures directory, and the rows clicked below
		// assume the picker lists them first; mkdirs covers a storage root that has no such
		// directory yet.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		for (int i = 0; i < n; i++) {
			// Each picture gets a different red component (0, 60, 120 for i = 0..2), so the n
			// files differ in pixels.
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(60 * i, 120, 200));
			FileOutputStream o = new FileOutputStream(new File(dir, "p" + i + ".png"));
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
			o.close();
		}
		// 1000 is a literal view id, not an R constant; the click must start an activity for a
		// result, or started below has nothing to read.
		form.findViewById(1000).performClick();
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		// The picker is built from the exact intent the form started, so any extras the form set
		// reach the real picker activity.
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent)
				.setup().get();
		// The picker's layout is walked by position: child 1 of the root is taken as the file
		// list, and child 1 of child 0 is the button clicked after the rows.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView files = (ListView) root.getChildAt(1);
		// Clicking rows 0..n-1 selects the first n entries of the list.
		for (int i = 0; i < n; i++)
			files.performItemClick(null, i, i);
		((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
		// Replays the picker's own result code and intent into the form, as if the form had
		// received them from the picker.
		shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The image strip must hold one more child than the number of pictures picked, for example
		// 3 for n = 2.
		assertEquals(n + 1, ((ViewGroup) form.findViewById(R.id.viewImageList)).getChildCount());
	}

	/** Taps 发布 until no upload is pending (such a tap only says so). */
	private void sendWhenUploaded(final ContentActivity form) throws Exception {
		// Each evaluation of the condition resets the toast record and taps send once. A null
		// toast or any other text ends the wait, so a tap that produces a refusal also stops it.
		waitUntil("uploads", () -> {
			ShadowToast.reset();
			form.findViewById(R.id.m_btnSend).performClick();
			String t = ShadowToast.getTextOfLatestToast();
			return t == null || !t.contains("还在上传");
		});
	}

	/**
	 * Picks n pictures, sends once uploaded, and checks: the form closes saying so, the post holds the uploads as
	 * Img1..n, its list shows text and its detail's images open the n pictures. Returns the stored post.
	 */
	private JSONObject publish(ContentActivity form, int n, String store, Class<?> list, String text, Class<?> view,
			int pager) throws Exception {
		pick(form, n);
		sendWhenUploaded(form);
		// The form finishing is the sign that it accepted the server's reply.
		waitUntil("sent", () -> form.isFinishing());
		assertEquals("信息发布成功", ShadowToast.getTextOfLatestToast());
		// get(0) assumes the new post is the first record in this store.
		JSONObject r = server.records(store).get(0);
		// The comparison uses sets, so upload order need not match Img1..Imgn. The size check
		// makes sure the n upload URLs are distinct; with n = 2, two different URLs must appear as
		// Img1 and Img2 in either order.
		Set<String> uploads = new HashSet<>(), sent = new HashSet<>();
		for (JSONObject u : server.records("Upload"))
			uploads.add(u.getString("Url"));
		for (int i = 1; i <= n; i++)
			sent.add(r.getString("Img" + i));
		assertEquals(n, uploads.size());
		assertEquals(uploads, sent);
		ContentActivity l = content(list);
		waitUntil("list row", () -> shows(l, text));
		// The detail screen is opened with the stored record's Id as its argument.
		ContentActivity d = content(view, r.getString("Id"));
		// The pager gets an adapter once the detail data is in. Idling the main looper afterwards
		// lets the pages lay out, so an imageView1 exists to be clicked.
		waitUntil("detail", () -> ((ViewPager) d.findViewById(pager)).getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		d.findViewById(pager).findViewById(R.id.imageView1).performClick();
		// The viewer started from the image tap receives the pictures under the extra "list";
		// their count must equal n.
		assertEquals(n, shadowOf(d).getNextStartedActivity().getStringArrayListExtra("list").size());
		return r;
	}

	@Test
	public void chooserRowsOpenTheFiveForms() {
		ContentActivity chooser = content(FragmentSendMessage.class);
		// rows and forms pair by index, and each row's click must start a screen whose shown
		// fragment has the form's class.
		int[] rows = { R.id.rl_rczp, R.id.rl_zrzz, R.id.rl_scfb, R.id.rl_localbrand, R.id.rl_showcase };
		Class<?>[] forms = { FragmentRecruitAdd.class, FragmentWarehouseAdd.class, FragmentPoopAdd.class,
				FragmentLocalBrandAdd.class, FragmentShowcaseAdd.class };
		for (int i = 0; i < rows.length; i++) {
			chooser.findViewById(rows[i]).performClick();
			assertEquals(forms[i], shown(open(shadowOf(chooser).getNextStartedActivity())).getClass());
		}
	}

	@Test
	public void recruitmentPostIsStoredAndShowsInListAndMyPosts() throws Exception {
		loginAs("13800000001", "老王");
		ContentActivity form = content(FragmentRecruitAdd.class);
		type(form, R.id.tvTitle, "招聘业务员");
		type(form, R.id.tvWage, "5000");
		type(form, R.id.tvCompanyName, "华陶公司");
		type(form, R.id.tv_linkMan, "王经理");
		((Spinner) form.findViewById(R.id.spinner_area)).setSelection(4);
		// This form sends with btnSendAdd and has no pictures, so it does not go through publish.
		form.findViewById(R.id.btnSendAdd).performClick();
		waitUntil("sent", () -> form.isFinishing());
		assertEquals("信息发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject r = server.records("Recruitment").get(0);
		assertEquals("招聘业务员", r.getString("Title"));
		assertEquals("5000", r.getString("Wage"));
		assertEquals("华陶公司", r.getString("CompanyName"));
		assertEquals("王经理", r.getString("LinkMan"));
		assertEquals("105", r.getString("AreaLv2Id"));
		ContentActivity list = content(FragmentRecruit.class);
		waitUntil("list row", () -> shows(list, "招聘业务员"));
		// The same post must also appear on the user's own posts screen.
		ContentActivity mine = content(FragmentManagerMessage.class);
		waitUntil("my posts", () -> shows(mine, "招聘业务员"));
	}

	@Test
	public void rentPostCarriesItsUploadsToListAndDetail() throws Exception {
		loginAs("13800000001", "老王");
		ContentActivity form = content(FragmentWarehouseAdd.class);
		type(form, R.id.tvTitle, "旺铺转让");
		type(form, R.id.tvPrice, "8000");
		((Spinner) form.findViewById(R.id.spinner_area)).setSelection(1);
		JSONObject r = publish(form, 2, "Rent", FragmentWarehouse.class, "旺铺转让", FragmentWarehouseView.class,
				R.id.viewpager);
		assertEquals("8000", r.getString("Price"));
		assertEquals("102", r.getString("AreaLv2Id"));
		assertEquals(0, r.getInt("Type"));
	}

	@Test
	public void tailGoodsPostCarriesItsUploadsToListAndDetail() throws Exception {
		loginAs("13800000001", "老王");
		ContentActivity form = content(FragmentPoopAdd.class);
		type(form, R.id.etBrand, "金牌瓷砖");
		type(form, R.id.etCount, "300");
		// Second radio button, stored below as UserType 1 (an int).
		choose(form, R.id.rg_usrType, 1);
		((Spinner) form.findViewById(R.id.spinner_type)).setSelection(2);
		JSONObject r = publish(form, 3, "TailGoods", FragmentPoop.class, "金牌瓷砖", FragmentPoopView.class,
				R.id.viewpager);
		assertEquals("300", r.getString("Count"));
		// The type spinner's position 2 is stored as the string "2", unlike the area spinner,
		// whose positions map to other ids.
		assertEquals("2", r.getString("GoodsKind"));
		assertEquals(1, r.getInt("UserType"));
		assertEquals(0, r.getInt("Type"));
	}

	@Test
	public void localBrandPostCarriesItsUploadsToListAndDetail() throws Exception {
		loginAs("13800000001", "老王");
		ContentActivity form = content(FragmentLocalBrandAdd.class);
		type(form, R.id.etBrand, "蜀陶");
		type(form, R.id.etCpName, "蜀陶公司");
		type(form, R.id.etGoods, "仿古砖");
		// The local-brand detail uses vpHeadImage as its pager, not viewpager.
		JSONObject r = publish(form, 2, "Merchant", FragmentLocalBrand.class, "蜀陶", FragmentLocalBrandView.class,
				R.id.vpHeadImage);
		assertEquals("蜀陶公司", r.getString("Company"));
		assertEquals("仿古砖", r.getString("Product"));
		assertEquals("0", r.getString("MsgType"));
	}

	@Test
	public void showcasePostCarriesItsUploadsToListAndDetail() throws Exception {
		loginAs("13800000001", "老王");
		ContentActivity form = content(FragmentShowcaseAdd.class);
		type(form, R.id.tvDescription, "九成新展柜");
		type(form, R.id.etPrice, "900");
		// Fourth radio button, stored as the string "3".
		choose(form, R.id.rg_usrType, 3);
		JSONObject r = publish(form, 1, "Showcase", FragmentShowcase.class, "九成新展柜", FragmentShowcaseView.class,
				R.id.viewpager);
		assertEquals("900", r.getString("Price"));
		assertEquals("3", r.getString("UserType"));
		assertEquals("0", r.getString("MsgType"));
	}

	@Test
	public void imageFormsWantPicturesWaitForUploadsAndKeepTheFormWhenRefused() throws Exception {
		loginAs("13800000001", "老王");
		// With no pictures picked, each image form refuses the tap, and the toast is read at once
		// with no wait.
		for (Class<?> c : new Class<?>[] { FragmentWarehouseAdd.class, FragmentPoopAdd.class,
				FragmentLocalBrandAdd.class, FragmentShowcaseAdd.class }) {
			ContentActivity form = content(c);
			form.findViewById(R.id.m_btnSend).performClick();
			assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());
		}
		ContentActivity form = content(FragmentShowcaseAdd.class);
		type(form, R.id.tvDescription, "展柜出售");
		pick(form, 2);
		form.findViewById(R.id.m_btnSend).performClick();
		// This relies on no upload reply having been handled yet, since the looper has not run
		// since the pick.
		assertEquals("图片1还在上传,请稍后", ShadowToast.getTextOfLatestToast());
		// the user logs out in the settings meanwhile, so the server turns the post down
		ContentActivity settings = content(FragmentSetting.class);
		settings.findViewById(R.id.btn_out).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
		// This stops at the first toast that is not about pending uploads; the wait below then
		// confirms that toast is the login refusal.
		sendWhenUploaded(form);
		waitUntil("refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the form still holds its text and its strip of 3 children, and no
		// Showcase record exists.
		assertFalse(form.isFinishing());
		assertEquals("展柜出售", ((EditText) form.findViewById(R.id.tvDescription)).getText().toString());
		assertEquals(3, ((ViewGroup) form.findViewById(R.id.viewImageList)).getChildCount());
		assertEquals(0, server.records("Showcase").size());
	}

	/**
	 * Picking again while the first pick's upload replies still wait on the main looper: those late replies touch
	 * none of the new pick's entries, so the post holds only the new upload. An upload that cannot reach the server
	 * says so.
	 */
	@Test
	public void lateUploadRepliesLeaveANewPickAloneAndFailedUploadsSaySo() throws Exception {
		loginAs("13800000001", "老王");
		Class<?>[] forms = { FragmentWarehouseAdd.class, FragmentPoopAdd.class, FragmentLocalBrandAdd.class,
				FragmentShowcaseAdd.class };
		String[] stores = { "Rent", "TailGoods", "Merchant", "Showcase" };
		for (int f = 0; f < forms.length; f++) {
			final ContentActivity form = content(forms[f]);
			// Upload records build up across the loop, so before marks where this form's uploads
			// begin.
			int before = server.records("Upload").size();
			pick(form, 2);
			// the server has answered both, and the looper is not run, so both replies wait for it
			for (int t = 0; t < 200 && server.records("Upload").size() < before + 2; t++)
				Thread.sleep(50);
			Thread.sleep(500);
			// Reopens the picker and keeps only the second entry of the form's current
			// "default_list" (subList(1, 2)), as if the first were deselected.
			form.findViewById(1000).performClick();
			Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
			ArrayList<String> second = new ArrayList<>(started.getStringArrayListExtra("default_list").subList(1, 2));
			// The selection is handed back under "select_result" directly; no picker activity is
			// built this time.
			shadowOf(form).receiveResult(started, Activity.RESULT_OK,
					new Intent().putStringArrayListExtra("select_result", second));
			sendWhenUploaded(form);
			waitUntil("sent", () -> form.isFinishing());
			JSONObject r = server.records(stores[f]).get(0);
			// The upload at index before + 2 is the one made for the new pick. Img1 must hold its
			// URL and Img2 must be empty, so neither stale reply's URL may reach the post.
			assertEquals(server.records("Upload").get(before + 2).getString("Url"), r.getString("Img1"));
			assertEquals("", r.getString("Img2"));
		}
		// From here the server is down. showedToast checks every toast shown since the reset, not
		// just the latest one.
		server.stop();
		for (Class<?> c : forms) {
			ContentActivity form = content(c);
			ShadowToast.reset();
			pick(form, 1);
			waitUntil("upload failure", () -> ShadowToast.showedToast("图片上传失败，请检查网络"));
		}
	}

	@Test
	public void settleInFormFromInfoCentreStoresTheFields() throws Exception {
		loginAs("13800000001", "老王");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// menu4 switches to the info-centre tab; idling the looper runs the pending work of the
		// switch before imageView_brandShop is clicked.
		main.findViewById(R.id.menu4).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.imageView_brandShop).performClick();
		ContentActivity form = open(shadowOf(main).getNextStartedActivity());
		type(form, R.id.etBrand, "川瓷");
		type(form, R.id.etCpName, "川瓷公司");
		type(form, R.id.etContactNumber, "13900000000");
		type(form, R.id.tvDescription, "老牌厂家");
		pick(form, 2);
		// Unlike sendWhenUploaded, this waits for both upload records, sleeps, and idles the
		// looper to deliver the replies, so one send tap is enough.
		waitUntil("uploads", () -> server.records("Upload").size() == 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.m_btnSend).performClick();
		waitUntil("sent", () -> form.isFinishing());
		assertEquals("信息发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject r = server.records("Settle").get(0);
		Set<String> uploads = new HashSet<>();
		for (JSONObject u : server.records("Upload"))
			uploads.add(u.getString("Url"));
		// Both uploaded URLs must appear as Img1 and Img2, in either order.
		assertEquals(uploads, new HashSet<>(java.util.Arrays.asList(r.getString("Img1"), r.getString("Img2"))));
		assertEquals("川瓷", r.getString("Brand"));
		assertEquals("川瓷公司", r.getString("Company"));
		assertEquals("13900000000", r.getString("LinkPhone"));
		assertEquals("老牌厂家", r.getString("CompanyIntro"));
	}
}
