// Stand-in for the Baidu navigation SDK's NaviDataEngine: the navigation data models, by name
// (the route planner keeps its "RoutePlanModel" here).
package com.baidu.navisdk.model;

import java.util.HashMap;
import java.util.Map;

public class NaviDataEngine {

	private static NaviDataEngine instance = new NaviDataEngine();

	private Map<String, Object> models = new HashMap<String, Object>();

	public static NaviDataEngine getInstance()
	{
		return instance;
	}

	public Object getModel(String name)
	{
		return models.get(name);
	}

	public void putModel(String name, Object model)
	{
		models.put(name, model);
	}
}
