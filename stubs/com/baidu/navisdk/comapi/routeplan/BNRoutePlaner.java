// Stand-in for the Baidu navigation SDK's BNRoutePlaner: no routing engine; planning a route keeps
// its two end nodes as the "RoutePlanModel" of NaviDataEngine, with the calculation mode set here.
package com.baidu.navisdk.comapi.routeplan;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;

public class BNRoutePlaner {

	private static BNRoutePlaner instance = new BNRoutePlaner();

	private RoutePlanObserver observer;
	private int calcMode;

	public static BNRoutePlaner getInstance()
	{
		return instance;
	}

	public void setObserver(RoutePlanObserver observer)
	{
		this.observer = observer;
	}

	public RoutePlanObserver getObserver()
	{
		return observer;
	}

	/** 算路方式 */
	public void setCalcMode(int calcMode)
	{
		this.calcMode = calcMode;
	}

	public int getCalcMode()
	{
		return calcMode;
	}

	/**
	 * 算路：通知观察者，保存起终点
	 */
	public RoutePlanModel calcRoute(RoutePlanNode start, RoutePlanNode end)
	{
		if (observer != null)
			observer.onRoutePlanStart();
		RoutePlanModel model = new RoutePlanModel(start, end);
		NaviDataEngine.getInstance().putModel("RoutePlanModel", model);
		return model;
	}
}
