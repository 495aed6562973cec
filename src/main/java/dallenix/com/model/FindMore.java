/*
 * Holds the image and target of one "find more" home-page entry, with setters only.
 */
package dallenix.com.model;

/***
 * 首页“寻找更多”的广告
 */
public class FindMore {
	/**
	 * 图片地址
	 */
	private String ImageUrl;
	/**
	 * 点击后打开的目标ID
	 */
	private String TargetId;

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public void setTargetId(String targetId) {
		TargetId = targetId;
	}
}
