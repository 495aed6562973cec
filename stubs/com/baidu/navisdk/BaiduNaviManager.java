// Stand-in for the Baidu navigation SDK's BaiduNaviManager: launchNavigator plans the route between
// the two points (E6 = degrees x 1e6) through BNRoutePlaner, then tells the listener to jump to the
// navigator. There is no offline data, so the listener is never sent to the downloader.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;

public class BaiduNaviManager {

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private static BaiduNaviManager instance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance()
	{
		return instance;
	}

	/**
	 * @param calcMode 算路方式
	 * @param realNavi 真实导航（stand-in 只有真实导航）
	 * @param locateMode 定位方式（stand-in 不用）
	 */
	public void launchNavigator(Activity activity, BNaviPoint startPoint, BNaviPoint endPoint,
			int calcMode, boolean realNavi, int locateMode, OnStartNavigationListener listener)
	{
		BNRoutePlaner planer = BNRoutePlaner.getInstance();
		planer.setCalcMode(calcMode);
		planer.calcRoute(toNode(startPoint), toNode(endPoint));
		// stand-in 没有引擎参数要交给导航页
		listener.onJumpToNavigator(new Bundle());
	}

	/** 关闭算路等待框 */
	public void dismissWaitProgressDialog()
	{
		RoutePlanObserver observer = BNRoutePlaner.getInstance().getObserver();
		if (observer != null)
			observer.dismissWaitDialog();
	}

	private static RoutePlanNode toNode(BNaviPoint point)
	{
		return new RoutePlanNode((int) Math.round(point.getLongitude() * 1e6),
				(int) Math.round(point.getLatitude() * 1e6), point.getName());
	}
}
