// Stand-in for the Baidu navigation SDK's BNavigator: no route guidance; a plain view showing the
// route of the bundle (start_name -> end_name) and the navigation state, drawn in day or night
// colours. It registers the app's day/night observer BNavigator$4 with BNDayNightManager
// and, when navigation starts, sends a day/night notice for the current time through it.
// Keep at most three anonymous classes here, or javac names one of them BNavigator$4.
package com.baidu.navisdk.ui.routeguide;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.commontool.BNDayNightManager;

public class BNavigator {

	private LinearLayout view;
	private TextView routeText;
	private TextView stateText;
	private BNDayNightChangedObserver dayNightObserver;
	private boolean dayMode = true;
	private boolean started;

	/**
	 * @param configParams 导航参数（start_name、end_name 等，由 Navigation 放入）
	 */
	public BNavigator(Activity activity, Bundle configParams)
	{
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		routeText = new TextView(activity);
		routeText.setTextSize(20);
		routeText.setGravity(Gravity.CENTER);
		routeText.setText(configParams.getString("start_name") + " -> "
				+ configParams.getString("end_name"));
		stateText = new TextView(activity);
		stateText.setTextSize(16);
		stateText.setGravity(Gravity.CENTER);
		stateText.setText("准备导航");
		view.addView(routeText);
		view.addView(stateText);
		applyColors();

		dayNightObserver = new BNavigator$4(this);
		BNDayNightManager.getInstance().addObserver(dayNightObserver);
	}

	public View getView()
	{
		return view;
	}

	/** 开始导航，并按当前时间发一次昼夜通知 */
	public void startNav()
	{
		started = true;
		stateText.setText("导航中");
		BNDayNightManager.getInstance().notifyDayNight();
	}

	/** 退出导航时调用，不再接收昼夜通知 */
	public void destroy()
	{
		BNDayNightManager.getInstance().deleteObserver(dayNightObserver);
	}

	public boolean isStarted()
	{
		return started;
	}

	public boolean isDayMode()
	{
		return dayMode;
	}

	/** BNavigator$4 调用：true 白天模式，false 夜间模式 */
	static void access$4000(BNavigator navigator, boolean day)
	{
		navigator.dayMode = day;
		navigator.applyColors();
	}

	private void applyColors()
	{
		view.setBackgroundColor(dayMode ? Color.WHITE : Color.rgb(0x1E, 0x24, 0x30));
		int textColor = dayMode ? Color.BLACK : Color.rgb(0xDD, 0xDD, 0xDD);
		routeText.setTextColor(textColor);
		stateText.setTextColor(textColor);
	}
}
