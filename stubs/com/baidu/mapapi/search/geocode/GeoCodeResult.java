// Stand-in for the Baidu map SDK's GeoCodeResult: what a geocoding request found; the location is
// null when the address was not found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {

	private LatLng location;

	GeoCodeResult(LatLng location)
	{
		this.location = location;
	}

	public LatLng getLocation()
	{
		return location;
	}
}
