/*
 * Holds one home-page advertisement as plain string fields; only Id, ImageUrl and TargetId have
 * getters, so the group id and name are written here but not read back through this class.
 */
package dallenix.com.model;

/***
 * 首页的广告
 */
public class Advertisement {
	/**
	 * 底部广告组的ID
	 */
	private String BottomAdvertisementId;
	/**
	 * 广告ID，中间的8项用它区分点击后打开的页面
	 */
	private String Id;
	/**
	 * 图片地址
	 */
	private String ImageUrl;
	/**
	 * 名称
	 */
	private String Name;
	/**
	 * 点击后打开的目标ID
	 */
	private String TargetId;

	public void setBottomAdvertisementId(String bottomAdvertisementId) {
		BottomAdvertisementId = bottomAdvertisementId;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getTargetId() {
		return TargetId;
	}

	public void setTargetId(String targetId) {
		TargetId = targetId;
	}
}
