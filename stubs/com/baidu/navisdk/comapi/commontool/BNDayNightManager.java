// Stand-in for the Baidu navigation SDK's day/night source: the subject that sends day/night
// notices, and the clock rule (06:00-18:00 is day) for the notice sent when navigation starts.
package com.baidu.navisdk.comapi.commontool;

import java.util.Calendar;

import com.baidu.navisdk.comapi.base.BNSubject;

public class BNDayNightManager extends BNSubject {

	public static final int TYPE_DAY_NIGHT = 1;
	public static final int EVENT_DAY = 2;
	public static final int EVENT_NIGHT = 3;

	private static BNDayNightManager instance = new BNDayNightManager();

	public static BNDayNightManager getInstance()
	{
		return instance;
	}

	/** 现在是否白天 */
	public boolean isDay()
	{
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= 6 && hour < 18;
	}

	/** 按当前时间发一次昼夜通知 */
	public void notifyDayNight()
	{
		notifyObservers(TYPE_DAY_NIGHT, isDay() ? EVENT_DAY : EVENT_NIGHT, null);
	}
}
