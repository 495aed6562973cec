package dallenix.com;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Test shadow of the platform geocoder, which needs a location service the test host lacks: a test puts
// the places it knows in places (looked up by name) and reverse (the answer to any coordinate).
@Implements(Geocoder.class)
public class FakeGeocoder {
	/**
	 * Static, so an entry stays for later tests unless removed. Lookup needs the exact name
	 * string.
	 */
	public static Map<String, Address> places = new HashMap<String, Address>();
	public static Address reverse;

	@Implementation
	protected static boolean isPresent() {
		// Reports a geocoder as present, so the app takes its geocoding path.
		return true;
	}

	@Implementation
	protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener l) {
		Address a = places.get(name);
		// An unknown name answers with an empty list, never null.
		l.onGeocode(a == null ? new ArrayList<Address>() : Arrays.asList(a));
	}

	@Implementation
	protected List<Address> getFromLocation(double lat, double lng, int max) {
		// The same answer for any coordinate; max is ignored; empty when reverse is null.
		return reverse == null ? new ArrayList<Address>() : Arrays.asList(reverse);
	}
}
