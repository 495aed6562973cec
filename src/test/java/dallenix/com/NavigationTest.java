/*
 * Robolectric tests of route navigation started from the detail screens, and of BNavigatorActivity
 * itself. locate plants a GPS fix and a reverse-geocoded address so that Position holds the start.
 * FakeGeocoder.places supplies each destination's coordinates, and started waits for and checks
 * the intent to BNavigatorActivity. Coordinates travel in the extras as degrees times a million,
 * whole numbers: longitude 113.12 becomes start_x 113120000. The last test sends day/night notices
 * straight to the SDK's manager.
 */
package dallenix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.navisdk.comapi.commontool.BNDayNightManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.BNavigator;

import dallenix.com.common.Helper;
import dallenix.com.frame.FragmentCompanyView;
import dallenix.com.frame.FragmentLocalBrandView;
import dallenix.com.frame.FragmentMarketView;
import dallenix.com.frame.FragmentRecruitView;
import dallenix.com.frame.FragmentShowcaseView;
import dallenix.com.model.Position;

/** Navigation from the detail screens, and the navigator's day/night notices. */
public class NavigationTest extends AppTestBase {
	/**
	 * The address the fake reverse geocoder gives for the planted location, checked as start_name.
	 */
	private static final String HERE = "佛山市禅城区汾江路1号";

	/**
	 * An Address with one line and coordinates, used as a fake geocoder answer.
	 */
	private static Address place(String name, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, name);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/** The platform's last known location becomes Position through the app's location start. */
	private void locate(Activity a) throws Exception {
		// Latitude 23.02, longitude 113.12, stamped now so it counts as a fresh last known fix.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(23.02);
		l.setLongitude(113.12);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		FakeGeocoder.reverse = place(HERE, 23.02, 113.12);
		// Clearing the address first makes the wait below pass only once startLocation has filled
		// it in again.
		Position.getInstance().setAddr(null);
		Helper.startLocation(a);
		waitUntil("position", () -> HERE.equals(Position.getInstance().getAddr()));
	}

	private Intent started(final Activity a) throws Exception {
		// peek leaves the intent in place so the wait can poll; get then consumes it.
		waitUntil("navigator", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(BNavigatorActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void navigateFromRecruitmentDetail() throws Exception {
		final String to = "佛山市禅城区季华路8号";
		// Data of the Add reply is the new recruitment's Id, passed to the detail screen below.
		int id = post("Recruitment/Add/", new JSONObject().put("Title", "业务员").put("Wage", "5000")
				.put("Position", "销售").put("Address", to).put("ContactNumber", "13711112222")
				.put("Requirements", "吃苦耐劳").put("CompanyName", "金辉陶瓷").put("CompanyScale", "100人")
				.put("CompanyFeature", "包住").put("AreaLv2Id", "101").put("LinkMan", "王经理"),
				register("13800000011", "小王")).getInt("Data");
		// Without this entry the destination could not be geocoded.
		FakeGeocoder.places.put(to, place(to, 23.01, 113.1));
		final ContentActivity a = content(FragmentRecruitView.class, "" + id);
		locate(a);
		// Tapping before the detail loads would navigate without an address.
		waitUntil("detail", () -> to.equals(text(a, R.id.tv_address)));
		a.findViewById(R.id.tv_dtdh).performClick();
		Intent i = started(a);
		Bundle b = i.getExtras();
		// Longitude 113.12 × 1,000,000 = 113120000 and latitude 23.02 gives 23020000; the end is
		// 113.1 and 23.01.
		assertEquals(113120000, b.getInt("start_x"));
		assertEquals(23020000, b.getInt("start_y"));
		assertEquals(113100000, b.getInt("end_x"));
		assertEquals(23010000, b.getInt("end_y"));
		assertEquals(HERE, b.getString("start_name"));
		assertEquals(to, b.getString("end_name"));
		assertEquals(2, b.getInt("calcroute_mode"));

		// Building the activity with this intent must start the navigator and put its view as the
		// content's first child.
		BNavigatorActivity n = Robolectric.buildActivity(BNavigatorActivity.class, i).setup().get();
		assertTrue(n.getNavigator().isStarted());
		assertSame(n.getNavigator().getView(), ((ViewGroup) n.findViewById(android.R.id.content)).getChildAt(0));
	}

	/** "导航到这里" shows once the map found the market, and navigates to what the map found. */
	@Test
	public void navigateFromMarketOnceMapFoundIt() throws Exception {
		String to = "广东省佛山市禅城区季华西路100号";
		FakeGeocoder.places.put(to, place(to, 23.0015, 113.0832));
		// Market 1 comes from the test server's own data.
		final ContentActivity a = content(FragmentMarketView.class, "1");
		locate(a);
		// btnSend becomes visible only after the map has found the market.
		waitUntil("map", () -> a.findViewById(R.id.btnSend).getVisibility() == View.VISIBLE);
		assertEquals("导航到这里", text(a, R.id.btnMsg));
		a.findViewById(R.id.btnSend).performClick();
		Bundle b = started(a).getExtras();
		// 113.0832 and 23.0015 scaled by a million; the end point is what the geocoder found.
		assertEquals(113083200, b.getInt("end_x"));
		assertEquals(23001500, b.getInt("end_y"));
		assertEquals(to, b.getString("end_name"));
		assertEquals(HERE, b.getString("start_name"));
	}

	/** The company's "到这里去" geocodes its address: unknown, it says so and starts nothing. */
	@Test
	public void companyAddressNotFoundThenFound() throws Exception {
		// The address is read from the screen, so the test does not depend on the server's data.
		final ContentActivity a = content(FragmentCompanyView.class, "1");
		waitUntil("detail", () -> text(a, R.id.tv_Address).length() > 0);
		String to = text(a, R.id.tv_Address);
		a.findViewById(R.id.tv_dtdh).performClick();
		// With no geocoder entry, the tap shows "未能找到路径！" and starts nothing.
		waitUntil("toast", () -> "未能找到路径！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());

		FakeGeocoder.places.put(to, place(to, 23.05, 113.15));
		a.findViewById(R.id.tv_dtdh).performClick();
		Bundle b = started(a).getExtras();
		assertEquals(to, b.getString("end_name"));
		// 113.15 scaled by a million.
		assertEquals(113150000, b.getInt("end_x"));
	}

	/** The showcase's and the local brand's "到这里去" navigate to the address they show. */
	@Test
	public void showcaseAndLocalBrandNavigateToTheirAddress() throws Exception {
		String token = register("13800000012", "小林");
		final String[] to = { "佛山市乐从镇展柜街1号", "佛山市禅城区招商路2号" };
		// A showcase and a local brand, each with its own address, posted with the registered
		// token.
		int[] ids = { post("Showcase/Add/", new JSONObject().put("MsgType", "0").put("UserType", "2").put("Spec", "300×600")
				.put("Amount", "20套").put("Price", "900元").put("LinkMan", "王小姐").put("LinkPhone", "13787654321")
				.put("Phone", "0757-5678").put("Address", to[0]).put("ProductIntro", "样品展柜转让"), token).getInt("Data"),
				postLocalBrand(to[1], token) };
		Class<?>[] views = { FragmentShowcaseView.class, FragmentLocalBrandView.class };
		final int[] shows = { R.id.tv_CompanyAddress, R.id.tv_Address };
		for (int i = 0; i < 2; i++) {
			final int n = i;
			// n / 100.0 gives latitudes 23.03 and 23.04, one per screen.
			FakeGeocoder.places.put(to[n], place(to[n], 23.03 + n / 100.0, 113.1));
			final ContentActivity a = content(views[n], "" + ids[n]);
			// Each screen shows its address in a different view.
			waitUntil("detail", () -> to[n].equals(text(a, shows[n])));
			a.findViewById(R.id.tv_dtdh).performClick();
			assertEquals(to[n], started(a).getExtras().getString("end_name"));
		}
	}

	/** Day and night notices sent as the SDK sends them set the map style and the navigator's mode. */
	@Test
	public void dayNightNotices() throws Exception {
		// Only the names are given; dayNightNotices does not need a route.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BNavigatorActivity.class);
		i.putExtra("start_name", HERE).putExtra("end_name", "季华路8号");
		BNavigator nav = Robolectric.buildActivity(BNavigatorActivity.class, i).setup().get().getNavigator();
		BNDayNightManager m = BNDayNightManager.getInstance();
		BNMapController map = BNMapController.getInstance();
		// Code 1 with 3 sets map style 3 and leaves the navigator out of day mode.
		m.notifyObservers(1, 3, null);
		assertEquals(3, map.getStyleMode());
		assertFalse(nav.isDayMode());
		// Code 1 with 2 sets style 2 and day mode.
		m.notifyObservers(1, 2, null);
		assertEquals(2, map.getStyleMode());
		assertTrue(nav.isDayMode());
		m.notifyObservers(1, 3, null);
		// A notice with code 2 leaves both the style and the mode set by the code 1 notice before
		// it.
		m.notifyObservers(2, 2, null);
		assertEquals(3, map.getStyleMode());
		assertFalse(nav.isDayMode());
	}
}
