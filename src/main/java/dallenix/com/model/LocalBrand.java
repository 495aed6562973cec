/*
 * Holds one local-brand listing parsed from a server JSON object in the constructor. The message
 * type code becomes a label, and CreateTime becomes relative text through Utils.friendly_time. The
 * getters then serve the list row and the detail screen.
 */
package dallenix.com.model;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.common.Utils;

/***
 * 当地品牌（招商或需求）信息
 */
public class LocalBrand implements ID {
	/**
	 * 这条信息的序号
	 */
	private String Id;
	/**
	 * 缩略图
	 */
	private String Thumbnail;
	/**
	 * 品牌
	 */
	private String Brand;
	/**
	 * 类型
	 */
	private String Type;
	/**
	 * 主营产品
	 */
	private String Product;
	/**
	 * 规格
	 */
	private String ProductSpec;
	/**
	 * 日期
	 */
	private String CreateTime;
	/**
	 * 联系电话
	 */
	private String LinkPhone;
	/**
	 * 地址
	 */
	private String Address;
	/**
	 * 联系人
	 */
	private String LinkMan;
	/**
	 * 公司简介
	 */
	private String CompanyIntro;

	/**
	 * Used for list rows (ListDataAnalysis, by reflection) and for the detail screen. The first
	 * missing key stops parsing and leaves the later fields null.
	 */
	public LocalBrand(JSONObject obj) {
		// Keys are read in this order, so the fields set before a missing key keep their values
		// and all later ones stay null.
		try {
			// getString also accepts a number here and returns its text form.
			setId(obj.getString("Id"));
			setBrand(obj.getString("Brand"));
			// MsgType is what FragmentLocalBrandAdd posts: 0 brand investment, else brand demand.
			setType(obj.getInt("MsgType") == 0 ? "品牌招商" : "品牌需求");
			setProduct(obj.getString("Product"));
			setProductSpec(obj.getString("ProductSpec"));
			setLinkMan(obj.getString("LinkMan"));
			setLinkPhone(obj.getString("LinkPhone"));
			setAddress(obj.getString("Address"));
			setCompanyIntro(obj.getString("CompanyIntro"));
			// The relative text is fixed at parse time: an item parsed at 5 minutes old still
			// reads "5分钟前" later.
			setCreateTime(Utils.friendly_time(obj.getString("CreateTime")));
			// Read last, so any earlier missing key leaves the thumbnail null.
			setThumbnail(obj.getString("Thumbnail"));
		} catch (JSONException e) {
			// The error is only printed; the object is still created with whatever fields were
			// set.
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

	public String getBrand() {
		return Brand;
	}

	public void setBrand(String brand) {
		Brand = brand;
	}

	public String getType() {
		return Type;
	}

	/**
	 * Takes the display label set in the constructor, not the numeric MsgType.
	 */
	public void setType(String type) {
		Type = type;
	}

	public String getProduct() {
		return Product;
	}

	public void setProduct(String product) {
		Product = product;
	}

	public String getProductSpec() {
		return ProductSpec;
	}

	public void setProductSpec(String productSpec) {
		ProductSpec = productSpec;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getLinkPhone() {
		return LinkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		LinkPhone = linkPhone;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getLinkMan() {
		return LinkMan;
	}

	public void setLinkMan(String linkMan) {
		LinkMan = linkMan;
	}

	public String getCompanyIntro() {
		return CompanyIntro;
	}

	public void setCompanyIntro(String companyIntro) {
		CompanyIntro = companyIntro;
	}
}
