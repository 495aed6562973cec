/*
 * Runs once per process before any activity and fills static fields that other classes read: the
 * application context, the shared Volley queue, screen metrics in Constant and the version code in
 * Helper. It also initializes the map SDK and the image loader. It prepares a location client that
 * asks for address details and registers the listener here, but does not start it.
 */
package dallenix.com;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dallenix.com.common.Helper;
import dallenix.com.model.Constant;
import dallenix.com.model.Position;

/**
 * 应用入口：初始化地图、定位、图片加载和屏幕尺寸。定位由Helper.startLocation启动，
 * 结果写入Position。
 */
public class LocationApplication extends Application {
	/**
	 * Holds the application context rather than an activity, so keeping it in a static field does
	 * not hold on to any screen.
	 */
	public static Context context;
	/** 全应用共用一个请求队列 */
	public static RequestQueue requestQueue;
	public LocationClient mLocationClient;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		requestQueue = Volley.newRequestQueue(context);
		SDKInitializer.initialize(context);

		// 定位，需要地址和城市
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyLocationListener());

		// ImageHelper用的Universal Image Loader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));

		// 屏幕尺寸
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Constant.displayHeight = dm.heightPixels;
		Constant.displayWidth = dm.widthPixels;
		Constant.density = dm.density;

		try {
			// If the package lookup fails, Helper.Version keeps whatever value it already had.
			Helper.Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定位结果写入Position
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Position is a shared singleton, so each fix overwrites the previous latitude,
			// longitude, address and city values in place.
			Position position = Position.getInstance();
			position.setLatitude(location.getLatitude());
			position.setLontitude(location.getLongitude());
			position.setAddr(location.getAddrStr());
			position.setCity_Name(location.getCity());
			position.setCity_id(location.getCityCode());
		}
	}
}
