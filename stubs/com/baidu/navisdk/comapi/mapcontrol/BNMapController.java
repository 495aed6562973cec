// Stand-in for the Baidu navigation SDK's BNMapController: no map renderer; keeps the layer mode
// and style mode last set (the style mode is the day/night event: 2 day, 3 night).
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {

	private static BNMapController instance = new BNMapController();

	private int layerMode;
	private int styleMode;

	public static BNMapController getInstance()
	{
		return instance;
	}

	public void setLayerMode(int layerMode)
	{
		this.layerMode = layerMode;
	}

	public int getLayerMode()
	{
		return layerMode;
	}

	public void setStyleMode(int styleMode)
	{
		this.styleMode = styleMode;
	}

	public int getStyleMode()
	{
		return styleMode;
	}
}
