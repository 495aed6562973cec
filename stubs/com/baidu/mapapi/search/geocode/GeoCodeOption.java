// Stand-in for the Baidu map SDK's GeoCodeOption: the city and address of a geocoding request.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	String city;
	String address;

	/** 城市，空串表示不限城市 */
	public GeoCodeOption city(String city)
	{
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address)
	{
		this.address = address;
		return this;
	}
}
