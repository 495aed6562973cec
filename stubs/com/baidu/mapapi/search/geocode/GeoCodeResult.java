// Stand-in for the Baidu map SDK's GeoCodeResult: what a geocoding request found; the location is
// null when the address was not found.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {

	private LatLng location;
	private String address;

	GeoCodeResult(LatLng location, String address)
	{
		this.location = location;
		this.address = address;
	}

	public LatLng getLocation()
	{
		return location;
	}

	/** 查询的地址 */
	public String getAddress()
	{
		return address;
	}
}
