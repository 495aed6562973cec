// Stand-in for the Baidu navigation SDK's BNMapController: no map renderer, so a layer mode has
// nothing to switch; keeps the style mode last set (the day/night event: 2 day, 3 night).
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {

	private static BNMapController instance = new BNMapController();

	private int styleMode;

	public static BNMapController getInstance()
	{
		return instance;
	}

	public void setLayerMode(int layerMode)
	{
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
