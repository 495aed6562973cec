// Stand-in for the Baidu navigation SDK's RoutePlanNode: a route end point in E6 units
// (degrees x 1e6) with its name.
package com.baidu.navisdk.model.datastruct;

public class RoutePlanNode {

	private int longitudeE6;
	private int latitudeE6;
	private String name;

	public RoutePlanNode(int longitudeE6, int latitudeE6, String name)
	{
		this.longitudeE6 = longitudeE6;
		this.latitudeE6 = latitudeE6;
		this.name = name;
	}

	public int getLongitudeE6()
	{
		return longitudeE6;
	}

	public int getLatitudeE6()
	{
		return latitudeE6;
	}

	public String getName()
	{
		return name;
	}
}
