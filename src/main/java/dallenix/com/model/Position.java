/*
 * Holds the device's current location as one shared instance. Its coordinates read 0 and its
 * strings null until a location callback sets them.
 */
package dallenix.com.model;

/***
 * 我现在的位置，由定位的监听填写
 */
public class Position {
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static Position instance = new Position();

	/**
	 * 纬度
	 */
	private double Latitude;
	/**
	 * 经度
	 */
	private double Lontitude;
	/**
	 * 地址
	 */
	private String Addr;
	/**
	 * 城市名
	 */
	private String City_Name;
	/**
	 * 城市编号
	 */
	private String City_id;

	/**
	 * Private, so the shared instance is the only one.
	 */
	private Position() {
	}

	public static Position getInstance() {
		return instance;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLontitude() {
		return Lontitude;
	}

	public void setLontitude(double lontitude) {
		Lontitude = lontitude;
	}

	public String getAddr() {
		return Addr;
	}

	public void setAddr(String addr) {
		Addr = addr;
	}

	public String getCity_Name() {
		return City_Name;
	}

	public void setCity_Name(String city_Name) {
		City_Name = city_Name;
	}

	public String getCity_id() {
		return City_id;
	}

	public void setCity_id(String city_id) {
		City_id = city_id;
	}
}
