// Stand-in for the Baidu navigation SDK's BNaviPoint: a named route end point. The stand-in does no
// projection: the numbers are kept as given (the app passes degrees) whatever the coordinate type.
package com.baidu.navisdk;

public class BNaviPoint {

	public enum CoordinateType {
		BD09_MC
	}

	private double longitude;
	private double latitude;
	private String name;

	public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType)
	{
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public String getName()
	{
		return name;
	}
}
