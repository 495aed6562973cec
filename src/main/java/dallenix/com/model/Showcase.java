/*
 * Holds one showcase sell or buy listing parsed from a server JSON object in the constructor. It
 * turns the message and user-type codes into Chinese labels and the creation time into relative
 * text, then exposes each value through getters for the list and detail views.
 */
package dallenix.com.model;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.common.Utils;

/***
 * 展柜出售或求购信息
 */
public class Showcase implements ID {
	/**
	 * 这条信息的序号
	 */
	private String Id;
	/**
	 * 缩略图
	 */
	private String Thumbnail;
	/**
	 * 产品介绍
	 */
	private String ProductIntro;
	/**
	 * 类型
	 */
	private String Type;
	/**
	 * 规格
	 */
	private String Spec;
	/**
	 * 数量
	 */
	private String Amount;
	/**
	 * 价格
	 */
	private String Price;
	/**
	 * 发布人的身份
	 */
	private String UsrType;
	/**
	 * 日期
	 */
	private String CreateTime;
	/**
	 * 客服电话
	 */
	private String Phone;
	/**
	 * 联系电话
	 */
	private String LinkPhone;
	/**
	 * 联系人
	 */
	private String LinkMan;
	/**
	 * 地址
	 */
	private String Address;

	/**
	 * Used for list rows (ListDataAnalysis, by reflection) and for the detail screen. The first
	 * missing key stops parsing and leaves the later fields null.
	 */
	public Showcase(JSONObject obj) {
		// Keys are read in this order; the first missing one stops here, so every field after it
		// stays null.
		try {
			setId(obj.getString("Id"));
			setProductIntro(obj.getString("ProductIntro"));
			// MsgType is what FragmentShowcaseAdd posts: 0 sell, else buy.
			setType(obj.getInt("MsgType") == 0 ? "出售" : "求购");
			// Uses getInt, so a UserType that is missing or not numeric stops parsing right after
			// Type.
			setUsrType(getUsrTypeText(obj.getInt("UserType")));
			setSpec(obj.getString("Spec"));
			setAmount(obj.getString("Amount"));
			setPrice(obj.getString("Price"));
			setLinkMan(obj.getString("LinkMan"));
			setLinkPhone(obj.getString("LinkPhone"));
			setPhone(obj.getString("Phone"));
			setAddress(obj.getString("Address"));
			// Turned into relative text once here; it does not change as time passes.
			setCreateTime(Utils.friendly_time(obj.getString("CreateTime")));
			// Read last, so any earlier missing key leaves the thumbnail null.
			setThumbnail(obj.getString("Thumbnail"));
		} catch (JSONException e) {
			// Only printed; the constructor still returns a partly filled object.
			e.printStackTrace();
		}
	}

	/**
	 * The user-type codes FragmentShowcaseAdd posts: 0 rbSell, 1 rbPersonal, 2 rbDelegate,
	 * 3 rbFactory.
	 */
	private static String getUsrTypeText(int code) {
		// Code 0 and any code outside 1 to 3 fall to the default; for example 4 shows "商家".
		switch (code) {
		case 1:
			return "个人";
		case 2:
			return "代理商";
		case 3:
			return "厂家";
		default:
			return "商家";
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

	public String getProductIntro() {
		return ProductIntro;
	}

	public void setProductIntro(String productIntro) {
		ProductIntro = productIntro;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getSpec() {
		return Spec;
	}

	public void setSpec(String spec) {
		Spec = spec;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getUsrType() {
		return UsrType;
	}

	public void setUsrType(String usrType) {
		UsrType = usrType;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getLinkPhone() {
		return LinkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		LinkPhone = linkPhone;
	}

	public String getLinkMan() {
		return LinkMan;
	}

	public void setLinkMan(String linkMan) {
		LinkMan = linkMan;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}
}
