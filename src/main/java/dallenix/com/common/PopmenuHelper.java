/*
 * Lazily created single instance holding three resource arrays read once from the application
 * context, mapping popup-menu positions to area codes, area names and goods types.
 */
package dallenix.com.common;

import dallenix.com.LocationApplication;
import dallenix.com.R;

public class PopmenuHelper {
	public static PopmenuHelper getInstance()
	{
		if (mAreaHelper == null)
			mAreaHelper = new PopmenuHelper();
		return mAreaHelper;
	}

	private static PopmenuHelper mAreaHelper = null;
	private int[] areaIndex = null;
	private final String[] areaName;
	private final String[] goodsType;

	private PopmenuHelper()
	{
		areaIndex = LocationApplication.getContext().getResources()
				.getIntArray(R.array.area_index);
		areaName = LocationApplication.getContext().getResources()
				.getStringArray(R.array.bg_area);
		goodsType = LocationApplication.getContext().getResources()
				.getStringArray(R.array.bg_goodsType);
	}

	public int getAreaIndex(int pos)
	{
		// Positions outside the code table come back unchanged, e.g. -1 gives -1.
		return pos >= 0 && pos < areaIndex.length ? areaIndex[pos] : pos;
	}

	public String getArea(int pos)
	{
		// pos must be a valid index of the name array.
		return areaName[pos];
	}

	public String getGoodsType(int pos)
	{
		return goodsType[pos];
	}
}
