// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context that the
// stand-in GeoCoder hands to android.location.Geocoder. Call initialize once, in Application.onCreate.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context)
	{
		sContext = context.getApplicationContext();
	}

	public static Context getContext()
	{
		return sContext;
	}
}
