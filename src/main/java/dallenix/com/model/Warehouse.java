/*
 * Holds one warehouse listing parsed from a JSON object, with the creation time already turned
 * into relative text.
 */
package dallenix.com.model;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.common.Utils;

/***
 * 转让或招租的仓库信息
 */
public class Warehouse implements ID {
	/**
	 * 这条信息的序号
	 */
	private String Id;
	/**
	 * 缩略图
	 */
	private String Thumbnail;
	/**
	 * 标题
	 */
	private String Title;
	/**
	 * 地址
	 */
	private String Address;
	/**
	 * 价格
	 */
	private String Price;
	/**
	 * 日期
	 */
	private String CreateTime;

	/**
	 * Built by ListDataAnalysis through reflection, like Poop. The first missing key stops
	 * parsing and leaves the later fields null.
	 */
	public Warehouse(JSONObject obj) {
		// Keys are read in this order, and the first missing one leaves that field and every later
		// one null.
		try {
			setId(obj.getString("Id"));
			setTitle(obj.getString("Title"));
			setAddress(obj.getString("Address"));
			setPrice(obj.getString("Price"));
			// The relative text is computed once at parse time.
			setCreateTime(Utils.friendly_time(obj.getString("CreateTime")));
			setThumbnail(obj.getString("Thumbnail"));
		} catch (JSONException e) {
			// Only printed; the object is still returned to the list with the fields read so far.
			e.printStackTrace();
		}
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
