/*
 * Holds one province or city choice for a drop-down list: the shown name and its region code.
 */
package dallenix.com.model;

/***
 * 下拉列表中的一项（省份或城市）
 */
public class NewListItem {
	/**
	 * 显示的名称
	 */
	private String name;
	/**
	 * 地区编号
	 */
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
