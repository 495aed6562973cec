// Stand-in for the Baidu location SDK's BDLocation: one location fix in degrees, with the address,
// city and city code that a reverse lookup found (null when none was asked for or found).
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String addrStr;
	private String city;
	private String cityCode;

	BDLocation(double latitude, double longitude, String addrStr, String city, String cityCode)
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.city = city;
		this.cityCode = cityCode;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public String getAddrStr()
	{
		return addrStr;
	}

	public String getCity()
	{
		return city;
	}

	/** 城市编码：平台的地址解析没有城市编号，这里是该地的邮政编码 */
	public String getCityCode()
	{
		return cityCode;
	}
}
