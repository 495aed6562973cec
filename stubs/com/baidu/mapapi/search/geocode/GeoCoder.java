// Stand-in for the Baidu map SDK's GeoCoder: looks the address up through the platform's
// android.location.Geocoder (its asynchronous lookup on Android 13+, the blocking one on a worker
// thread before) and answers the listener on the main thread; the location is null when nothing
// was found. Needs SDKInitializer.initialize(context) first.
package com.baidu.mapapi.search.geocode;

import java.io.IOException;
import java.util.List;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private GeoCoder()
	{
	}

	public static GeoCoder newInstance()
	{
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener)
	{
		this.listener = listener;
	}

	/**
	 * 地址转坐标，结果通过 onGetGeoCodeResult 返回
	 */
	public boolean geocode(GeoCodeOption option)
	{
		final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
		// 指定了城市时把城市放在地址前面一起查
		final String query = option.city == null || option.city.length() == 0 ? option.address
				: option.city + option.address;
		if (Build.VERSION.SDK_INT >= 33)
		{
			geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses)
				{
					answer(addresses);
				}

				@Override
				public void onError(String errorMessage)
				{
					answer(null);
				}
			});
		} else
		{
			new Thread() {
				@Override
				public void run()
				{
					List<Address> addresses = null;
					try
					{
						addresses = geocoder.getFromLocationName(query, 1);
					} catch (IOException e)
					{
						// 网络或服务不可用：当作没找到
					}
					answer(addresses);
				}
			}.start();
		}
		return true;
	}

	private void answer(List<Address> addresses)
	{
		LatLng location = null;
		if (addresses != null && addresses.size() > 0 && addresses.get(0).hasLatitude()
				&& addresses.get(0).hasLongitude())
			location = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
		final GeoCodeResult result = new GeoCodeResult(location);
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				listener.onGetGeoCodeResult(result);
			}
		});
	}
}
