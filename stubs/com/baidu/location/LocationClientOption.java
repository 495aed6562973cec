// Stand-in for the Baidu location SDK's LocationClientOption: whether a fix should carry its address.
package com.baidu.location;

public class LocationClientOption {

	boolean needAddress;

	/** 是否需要地址信息（地址、城市） */
	public void setIsNeedAddress(boolean needAddress)
	{
		this.needAddress = needAddress;
	}
}
