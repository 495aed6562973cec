/*
 * Holds one company from a search result: id, brand and company name.
 */
package dallenix.com.model;

/***
 * 搜索到的企业
 */
public class Seach {
	/**
	 * 企业的ID
	 */
	private String Id;
	/**
	 * 品牌
	 */
	private String Brand;
	/**
	 * 企业名称
	 */
	private String Name;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getBrand() {
		return Brand;
	}

	public void setBrand(String brand) {
		Brand = brand;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
