/*
 * Holds one market row: id, name, header image and the distance text; the distance has a setter
 * only.
 */
package dallenix.com.model;

/***
 * 市场
 */
public class Market {
	/**
	 * 市场的ID
	 */
	private String Id;
	/**
	 * 名称
	 */
	private String Name;
	/**
	 * 图片地址
	 */
	private String HeadImageUrl;
	/**
	 * 距离我现在位置的距离
	 */
	private String Apart;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getHeadImageUrl() {
		return HeadImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		HeadImageUrl = headImageUrl;
	}

	public void setApart(String apart) {
		Apart = apart;
	}
}
