/*
 * Shows a single place on a Baidu map: geocode starts an asynchronous address search, and when the
 * result has a location, it marks it and reveals the host activity's btnSend button. getLatLng and
 * getAddress let the host read the found point and the requested address.
 */
package dallenix.com.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import dallenix.com.R;

/**
 * 显示一个地点的地图。geocode查到地址后在地图上标出，并显示所在界面的导航按钮btnSend。
 */
public class FragmentBaiduMap extends Fragment implements OnGetGeoCoderResultListener {
	private MapView mMapView;
	private LatLng mLatLng;
	private String mAddress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map view is the fragment's whole view, so geocode needs onCreateView to have run
		// first.
		mMapView = new MapView(getActivity());
		return mMapView;
	}

	/**
	 * 查找地址，找到后标在地图上
	 */
	public void geocode(String address) {
		// Stored before the search, so getAddress returns the requested address even when nothing
		// is found.
		mAddress = address;
		// Each call makes a new GeoCoder whose reply comes back to this fragment's listener
		// methods.
		GeoCoder search = GeoCoder.newInstance();
		search.setOnGetGeoCodeResultListener(this);
		// An empty city leaves the address text alone to locate the place.
		search.geocode(new GeoCodeOption().city("").address(address));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// 没找到时不标点，导航按钮也不显示
		if (result.getLocation() == null) {
			return;
		}
		// getLatLng returns null until a search has found a location.
		mLatLng = result.getLocation();
		mMapView.setMarker(mLatLng, mAddress);
		// btnSend is looked up in the host activity, so its layout must contain that id.
		getActivity().findViewById(R.id.btnSend).setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	public LatLng getLatLng() {
		return mLatLng;
	}

	public String getAddress() {
		return mAddress;
	}
}
