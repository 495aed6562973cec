/*
 * Covers password changes and MainActivity's user-centre tab against the test server. login posts
 * straight to Account/Login, so a test can see which password the server accepts after a change.
 * centreTab builds MainActivity and switches to the centre tab, and headShows samples the head
 * image view. The head-image test walks one MainActivity through camera, crop and gallery results
 * replayed with receiveResult. It checks the upload record, the user's HeadImage and the drawn
 * pixels, then stops the server to see the failure toast.
 */
package dallenix.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import dallenix.com.frame.*;
import dallenix.com.model.UserInfo;

/** Change password and the user centre. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreTest extends AppTestBase {

	/**
	 * Skips the UI; callers read Successed from the reply, 1 when the password is accepted and 0
	 * when it is refused.
	 */
	JSONObject login(String pw) throws Exception {
		return post("Account/Login", new JSONObject().put("UserName", "13700000001").put("Password", pw), null);
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		loginAs("13700000001", "阿明");
		ContentActivity setting = content(FragmentSetting.class);
		click(setting, R.id.rl_updatepwd);
		Intent i = shadowOf(setting).getNextStartedActivity();
		// The password screen is built from the intent the settings row started.
		final SetPasswordActivity p = Robolectric.buildActivity(SetPasswordActivity.class, i).setup().get();
		// The toasts tested below show that pass1word is the old password, pass3word the new one
		// and passwor2d the confirmation.
		type(p, R.id.pass1word, "pw123");
		type(p, R.id.pass3word, "new456");
		type(p, R.id.passwor2d, "new456");
		click(p, R.id.reg_btn_next);
		waitUntil("changed", () -> p.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, login("new456").getInt("Successed"));
		assertEquals(0, login("pw123").getInt("Successed"));
	}

	@Test
	public void changePasswordRefusesEmptyOrUnequalFieldsAndWrongOldPassword() throws Exception {
		loginAs("13700000001", "阿明");
		SetPasswordActivity p = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		int[] ids = { R.id.pass1word, R.id.pass3word, R.id.passwor2d };
		String[] said = { "请输入原密码", "请输入新密码", "请输入确认密码" };
		// Each tap fills one more field, in the order old, new, confirm. The old field gets
		// "new456" and the confirm gets "new457", so the fourth tap fails the equality check
		// before any request is made.
		for (int i = 0; i < 3; i++) {
			click(p, R.id.reg_btn_next);
			assertEquals(said[i], ShadowToast.getTextOfLatestToast());
			type(p, ids[i], i == 2 ? "new457" : "new456");
		}
		click(p, R.id.reg_btn_next);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertNull("no request, so no loading dialog", ShadowDialog.getLatestDialog());

		// With the confirmation fixed, the request goes out. The old password typed in the loop
		// was "new456", not pw123, so the server refuses, and pw123 still logs in.
		type(p, R.id.passwor2d, "new456");
		click(p, R.id.reg_btn_next);
		waitUntil("the server's message", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.isFinishing());
		assertEquals(1, login("pw123").getInt("Successed"));
		// The same tap with the server stopped must produce the network error toast instead.
		server.stop();
		click(p, R.id.reg_btn_next);
		waitUntil("the error", () -> "修改密码失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts MainActivity and taps the centre tab (menu5). */
	ActivityController<MainActivity> centreTab() {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		click(mc.get(), R.id.menu5);
		// Idles so that the tab switch's pending work has run before the caller reads the centre.
		shadowOf(Looper.getMainLooper()).idle();
		return mc;
	}

	@Test
	public void centreTabAfterLoginShowsUserAndOpensRows() throws Exception {
		// One favourite and one tail-goods post give the counts of 1 checked below.
		String token = register("13700000001", "阿华");
		post("Favourites/Favourites", new JSONObject().put("Type", 1).put("TypeId", 2), token);
		post("TailGoods/Add/", new JSONObject().put("Brand", "金牌").put("Type", 0), token);
		// my posts lists recruitment, rent and tail goods only, and so does the count
		postLocalBrand("佛山禅城", token);
		ActivityController<MainActivity> mc = centreTab();
		MainActivity m = mc.get();
		ShadowActivity s = shadowOf(m);
		// With no one logged in, the centre tab starts LoginActivity. AccountTest.login completes
		// that login, and its result code is replayed into MainActivity.
		Intent toLogin = s.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		s.receiveResult(toLogin, shadowOf(AccountTest.login(this, toLogin, "13700000001", "pw123")).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof FragmentCenter);
		assertEquals("阿华", text(m, R.id.tvAccountInfo));
		assertEquals("普通会员", text(m, R.id.tvlevel));
		// Each count shares a TextView with its label, joined by a newline.
		assertEquals("1\n我的关注", text(m, R.id.tvCollectCount));
		assertEquals("1\n已发布信息", text(m, R.id.tvReleaseCount));

		// rows and frames pair by index; the two count views open the same screens as their rows.
		// next keeps the last intent, the settings screen, which is reused below.
		int[] rows = { R.id.rl_sendMsg, R.id.rl_msgManager, R.id.tvReleaseCount, R.id.rl_concern, R.id.tvCollectCount,
				R.id.rl_user, R.id.tvAccountInfo, R.id.rl_Setting };
		Class<?>[] frames = { FragmentSendMessage.class, FragmentManagerMessage.class, FragmentManagerMessage.class,
				FragmentManagerFavorites.class, FragmentManagerFavorites.class, FragmentUser.class,
				FragmentChangeUsrName.class, FragmentSetting.class };
		Intent next = null;
		for (int i = 0; i < rows.length; i++) {
			click(m, rows[i]);
			next = s.getNextStartedActivity();
			assertEquals(frames[i].getName(), next.getStringExtra("frame"));
		}
		click(m, R.id.rl_Info);
		Intent share = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share chooser wraps an ACTION_SEND intent whose text must contain the download line.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("下载地址"));

		// logging out in Settings, then coming back: the tab gives way to the home tab
		ContentActivity setting = open(next);
		click(setting, R.id.btn_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_positive).performClick();
		assertTrue(setting.isFinishing());
		// After logout, resuming MainActivity must put its home fragment back in main_frame and
		// show menu1 with the menu_selected bitmap.
		mc.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(m.fragmentMain, m.getSupportFragmentManager().findFragmentById(R.id.main_frame));
		Bitmap selected = BitmapFactory.decodeResource(m.getResources(), R.drawable.menu_selected);
		assertTrue(((BitmapDrawable) m.menu1.getDrawable()).getBitmap().sameAs(selected));
	}

	@Test
	public void headImageIsPickedCroppedUploadedAndShownNextTime() throws Exception {
		loginAs("13700000001", "阿明");
		ActivityController<MainActivity> c = centreTab();
		MainActivity m = c.get();
		ShadowActivity s = shadowOf(m);

		// camera: it writes where EXTRA_OUTPUT says and gives no data back; that photo is cropped
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(m, R.id.civImage);
		// Dialog item 1 leads to the camera and item 0 to the gallery, as the intents checked
		// after each click show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = s.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data; the crop request must open the EXTRA_OUTPUT uri the
		// camera was given.
		s.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop0 = s.getNextStartedActivity();
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop0.getData());
		// a crop app that gives no picture back changes nothing; a cancelled camera leaves no empty picture
		s.receiveResult(crop0, Activity.RESULT_OK, new Intent().putExtra("x", 1));
		click(m, R.id.civImage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		camera = s.getNextStartedActivity();
		s.receiveResult(camera, Activity.RESULT_CANCELED, null);
		// After a cancelled camera, the uri reserved for its photo is deleted through the content
		// resolver.
		assertTrue(shadowOf(m.getContentResolver()).getDeletedUris().contains(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));

		// gallery: a picture in the app's storage
		File pic = new File(m.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "red.png");
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(pic);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		click(m, R.id.civImage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		Intent crop = s.getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// the crop app: the picture's middle square, at the size asked for, back in "data"
		byte[] png = Files.readAllBytes(new File(crop.getData().getPath()).toPath());
		Bitmap whole = BitmapFactory.decodeByteArray(png, 0, png.length);
		int size = crop.getIntExtra("outputX", 0);
		Bitmap cut = Bitmap.createScaledBitmap(Bitmap.createBitmap(whole, 50, 0, 200, 200), size, size, true);
		s.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		// Done once the first upload's URL equals the server user's HeadImage.
		waitUntil("saved as the head image", () -> !server.records("Upload").isEmpty() && server.records("Upload")
				.get(0).getString("Url").equals(server.records("User").get(0).getString("HeadImage")));
		String url = server.records("Upload").get(0).getString("Url");
		// Fetches the uploaded file back. At 150 wide, pixel (75, 75) is its centre and must be
		// red.
		Bitmap up = BitmapFactory.decodeStream(new URL(url).openStream());
		assertEquals(150, up.getWidth());
		assertEquals(Color.RED, up.getPixel(75, 75));

		// leaving the tab and coming back shows it; the next login loads it too
		waitUntil("kept", () -> url.equals(UserInfo.getInstance(m).getHeadImage()));
		click(m, R.id.menu4);
		click(m, R.id.menu5);
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil("the head image", () -> headShows(m, Color.RED));
		// Clearing the cached head image first shows that the next login fills it in from the
		// server.
		UserInfo.getInstance(m).setHeadImage("");
		AccountTest.login(this, new Intent(m, LoginActivity.class), "13700000001", "pw123");
		assertEquals(url, UserInfo.getInstance(m).getHeadImage());

		// the screen's return from the crop loads the stored picture; the new one shows once saved
		click(m, R.id.civImage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// A blue square of the same size stands in for the crop result. The test waits until the
		// view shows blue and the stored URL is no longer the red one.
		Bitmap blue = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", blue));
		c.pause().resume();
		waitUntil("the new head image", () -> headShows(m, Color.BLUE) && !url.equals(UserInfo.getInstance(m).getHeadImage()));

		// an upload that cannot reach the server says so
		server.stop();
		click(m, R.id.civImage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// The same gallery-and-crop path with the server stopped must produce the upload failure
		// toast.
		s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", cut));
		waitUntil("the error", () -> "图片上传失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	static boolean headShows(MainActivity m, int color) {
		Drawable d = ((ImageView) m.findViewById(R.id.civImage)).getDrawable();
		// Returns false for any drawable that is not a BitmapDrawable, and samples one pixel at
		// (10, 10).
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(10, 10) == color;
	}
}
