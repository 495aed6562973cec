// Stand-in for the Baidu location SDK's LocationClient: start() reports the platform
// LocationManager's newest last known location to the listeners (nothing when no provider knows
// one), with the address and city from android.location.Geocoder when the option asks for them.
// The lookup runs on a worker thread; listeners are called on the main thread.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option)
	{
		this.option = option;
	}

	public void start()
	{
		final boolean needAddress = option.needAddress;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run()
			{
				Location last = lastKnownLocation();
				if (last == null)
					return;
				String addr = null, city = null, cityCode = null;
				if (needAddress && Geocoder.isPresent())
				{
					try
					{
						List<Address> list = new Geocoder(context).getFromLocation(
								last.getLatitude(), last.getLongitude(), 1);
						if (list != null && list.size() > 0)
						{
							Address address = list.get(0);
							if (address.getMaxAddressLineIndex() >= 0)
								addr = address.getAddressLine(0);
							// 直辖市没有 locality，用省级名称
							city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
							cityCode = address.getPostalCode();
						}
					} catch (IOException e)
					{
						// 地址解析不可用：只报坐标
					}
				}
				final BDLocation location = new BDLocation(last.getLatitude(),
						last.getLongitude(), addr, city, cityCode);
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						for (BDLocationListener l : listeners)
							l.onReceiveLocation(location);
					}
				});
			}
		}.start();
	}

	/** 各个可用定位源里最新的一次定位 */
	private Location lastKnownLocation()
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true))
		{
			Location l;
			try
			{
				l = lm.getLastKnownLocation(provider);
			} catch (SecurityException e)
			{
				// 没有定位权限
				continue;
			}
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	}
}
