/*
 * Turns an address into turn-by-turn navigation. startNavigation(String) stores the address and
 * asks the geocoder for its point; the geocode callback hands that point to
 * startNavigation(LatLng, String), which plans a route from the current Position and, once the
 * navigator is ready, starts BNavigatorActivity with the route's start and end in a bundle. The
 * context must be an activity, since it is cast for the route observer and the launch.
 */
package dallenix.com.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.ui.widget.RoutePlanObserver;

import dallenix.com.BNavigatorActivity;
import dallenix.com.model.Position;

public class Navigation implements OnGetGeoCoderResultListener {

	public Navigation(Context context)
	{
		this.context = context;
	}

	private Context context;
	private RoutePlanModel mRoutePlanModel = null;

	public void startNavigation(String address)
	{
		// Kept in a field because the geocode result arrives later; a second call before the first
		// result overwrites it.
		this.address = address;
		GeoCoder mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// No city is given, so the lookup relies on the address text alone.
		mSearch.geocode(new GeoCodeOption().city("").address(this.address));
	}

	private String address;

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result)
	{
		// getLocation() may be null for an unknown address; the null point then fails inside the
		// try below and shows the not-found toast.
		startNavigation(result.getLocation(), address);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
	{
		// Only geocode() is requested on the coder created here.
		startNavigation(result.getLocation(), address);
	}

	public void startNavigation(LatLng latLng, String address)
	{
		try
		{
			// A non-activity context fails this cast, and the catch shows the not-found toast.
			BNRoutePlaner.getInstance().setObserver(
					new RoutePlanObserver((Activity) context, null));
			BNRoutePlaner.getInstance().setCalcMode(2);
			// BNaviPoint takes longitude before latitude; both points are tagged BD09_MC.
			BNaviPoint startPoint = new BNaviPoint(Position.getInstance()
					.getLontitude(), Position.getInstance().getLatitude(),
					Position.getInstance().getAddr(),
					BNaviPoint.CoordinateType.BD09_MC);
			BNaviPoint endPoint = new BNaviPoint(latLng.longitude,
					latLng.latitude, address, BNaviPoint.CoordinateType.BD09_MC);
			BaiduNaviManager.getInstance().launchNavigator((Activity) context,
					startPoint, // 起点
					endPoint, // 终点
					2, // 算路方式
					true, // 真实导航
					1,
					new BaiduNaviManager.OnStartNavigationListener() { // 跳转监听

						@Override
						public void onJumpToNavigator(Bundle configParams)
						{
							BaiduNaviManager.getInstance()
									.dismissWaitProgressDialog();
							BNMapController.getInstance()
									.setLayerMode(5);
							mRoutePlanModel = (RoutePlanModel) NaviDataEngine
									.getInstance().getModel("RoutePlanModel");
							// Without a planned route model only a toast is shown.
							if (mRoutePlanModel == null)
							{
								Toast.makeText(context, "请先算路！",
										Toast.LENGTH_LONG).show();
							} else
							{
								RoutePlanNode startNode = mRoutePlanModel
										.getStartNode();
								RoutePlanNode endNode = mRoutePlanModel
										.getEndNode();
								// Both nodes are needed; if either is missing nothing happens.
								if (null != startNode && null != endNode)
								{
									int RoutePlanMode = BNRoutePlaner
											.getInstance().getCalcMode();
									Bundle bundle = new Bundle();

									bundle.putInt("routeguide_view_mode", 0);

									bundle.putInt("calroute_done", 0);

									// Coordinates travel as E6 integers, degrees times one
									// million, e.g. 116.404 becomes 116404000.
									bundle.putInt("start_x",
											startNode.getLongitudeE6());
									bundle.putInt("start_y",
											startNode.getLatitudeE6());
									bundle.putInt("end_x",
											endNode.getLongitudeE6());
									bundle.putInt("end_y",
											endNode.getLatitudeE6());

									bundle.putString("start_name",
											mRoutePlanModel.getStartName(
													context, false));
									bundle.putString("end_name", mRoutePlanModel
											.getEndName(context, false));
									bundle.putInt("calcroute_mode",
											RoutePlanMode);
									bundle.putInt("locate_mode", 1);

									Intent intent = new Intent(context,
											BNavigatorActivity.class);
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							}
						}

						@Override
						public void onJumpToDownloader()
						{
						}
					});
		} catch (Exception e)
		{
			Toast.makeText(context, "未能找到路径！", Toast.LENGTH_LONG).show();
		}
	}

}
