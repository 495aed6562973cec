// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the answer to a reverse lookup, of which
// the app reads only the location.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {

	private LatLng location;

	public ReverseGeoCodeResult(LatLng location)
	{
		this.location = location;
	}

	public LatLng getLocation()
	{
		return location;
	}
}
