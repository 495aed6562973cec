/*
 * Builds one sale or wanted-to-buy listing from a JSON object and exposes its fields through
 * getters and setters, with the id available through the ID interface.
 */
package dallenix.com.model;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.common.Helper;
import dallenix.com.common.Utils;

/***
 * 清仓或求购的数据信息
 */
public class Poop implements ID {
	/**
	 * 这条信息的序号
	 */
	private String Id;
	/**
	 * 图片地址
	 */
	private String HeadImageUrl;
	/**
	 * 缩略图
	 */
	private String Thumbnail;
	/**
	 * 名字
	 */
	private String Brand;
	/**
	 * 单价
	 */
	private String Price;
	/**
	 * 规格
	 */
	private String Standard;
	/**
	 * 数量
	 */
	private String Count;
	/**
	 * 种类
	 */
	private int GoodsKind;
	/**
	 * 类型
	 */
	private String Type;
	/**
	 * 日期
	 */
	private String CreateTime;
	/**
	 * 距离我现在位置的距离
	 */
	private String Apart;

	/**
	 * Public, with a single JSONObject parameter, which is the shape ListDataAnalysis looks up by
	 * reflection. Keys are read in order, and the first missing or wrongly typed key throws a
	 * JSONException that is caught and printed. The object is still created, but every field after
	 * that key is left unset. For example, if "Count" is absent, Type, CreateTime and Apart stay
	 * null and GoodsKind stays 0.
	 */
	public Poop(JSONObject obj){
		try {
			setId(obj.getString("Id"));
			// The head image URL comes from the key "Img1".
			setHeadImageUrl(obj.getString("Img1"));
			setThumbnail(obj.getString("Thumbnail"));
			setPrice(obj.getString("Price"));
			setBrand(obj.getString("Brand"));
			setCount(obj.getString("Count"));
			// A Type of 0 becomes "出售". Any other integer becomes "求购".
			setType(obj.getInt("Type") == 0 ? "出售":"求购");
			// The value stored is what Utils.friendly_time returns, not the raw server text.
			setCreateTime(Utils.friendly_time(obj.getString("CreateTime")));
			// Helper.getApart is passed the whole object rather than a single field.
			setApart(Helper.getApart(obj));
			setGoodsKind(obj.getInt("GoodsKind"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getApart() {
		return Apart;
	}

	public void setApart(String apart) {
		Apart = apart;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		this.Id = id;
	}

	public String getBrand() {
		return Brand;
	}

	public void setBrand(String brand) {
		this.Brand = brand;
	}

	public String getHeadImageUrl() {
		return HeadImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.HeadImageUrl = headImageUrl;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getCount() {
		return Count;
	}

	public void setCount(String count) {
		Count = count;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public int getGoodsKind() {
		return GoodsKind;
	}

	public void setGoodsKind(int goodsKind) {
		GoodsKind = goodsKind;
	}

	public String getStandard() {
		return Standard;
	}

	public void setStandard(String standard) {
		Standard = standard;
	}
}
