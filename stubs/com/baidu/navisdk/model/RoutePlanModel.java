// Stand-in for the Baidu navigation SDK's RoutePlanModel: the planned route's start and end nodes.
package com.baidu.navisdk.model;

import android.content.Context;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

public class RoutePlanModel {

	private RoutePlanNode startNode;
	private RoutePlanNode endNode;

	public RoutePlanModel(RoutePlanNode startNode, RoutePlanNode endNode)
	{
		this.startNode = startNode;
		this.endNode = endNode;
	}

	public RoutePlanNode getStartNode()
	{
		return startNode;
	}

	public RoutePlanNode getEndNode()
	{
		return endNode;
	}

	/**
	 * 起点名称；没有名称时为"我的位置"（stand-in 只有一种写法，detail 不起作用）
	 */
	public String getStartName(Context context, boolean detail)
	{
		return nameOf(startNode, "我的位置");
	}

	/**
	 * 终点名称；没有名称时为"目的地"
	 */
	public String getEndName(Context context, boolean detail)
	{
		return nameOf(endNode, "目的地");
	}

	private static String nameOf(RoutePlanNode node, String unnamed)
	{
		String name = node.getName();
		return name == null || name.length() == 0 ? unnamed : name;
	}
}
