/*
 * Builds one job listing from a JSON object and exposes its fields through getters and setters,
 * with the id available through the ID interface.
 */
package dallenix.com.model;

import org.json.JSONException;
import org.json.JSONObject;

import dallenix.com.common.Helper;
import dallenix.com.common.Utils;

/***
 * 招聘信息
 */
public class Recruit implements ID {
	/**
	 * 这条信息的序号
	 */
	private String Id;
	/**
	 * 职位
	 */
	private String Title;
	/**
	 * 工资
	 */
	private String Wage;
	/**
	 * 地址
	 */
	private String Address;
	/**
	 * 公司名
	 */
	private String CompanyName;
	/**
	 * 创建时间
	 */
	private String CreateTime;
	/**
	 * 距离我现在位置的距离
	 */
	private String Apart;


	/**
	 * Public, with a single JSONObject parameter, to match reflective creation in
	 * ListDataAnalysis. A missing key stops parsing at that point. The exception is printed, and
	 * all later fields stay null. For example, a missing "Title" leaves Address, CompanyName,
	 * CreateTime and Apart unset.
	 */
	public Recruit(JSONObject obj){
		try {
			setId(obj.getString("Id"));
			setWage(obj.getString("Wage"));
			setTitle(obj.getString("Title"));
			setAddress(obj.getString("Address"));
			setCompanyName(obj.getString("CompanyName"));
			// CreateTime holds what Utils.friendly_time returns, not the raw timestamp.
			setCreateTime(Utils.friendly_time(obj.getString("CreateTime")));
			setApart(Helper.getApart(obj));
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

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		this.Address = address;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		this.CompanyName = companyName;
	}

	public String getWage() {
		return Wage;
	}

	public void setWage(String wage) {
		Wage = wage;
	}
}
