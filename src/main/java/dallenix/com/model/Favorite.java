/*
 * Holds one entry of the user's favorites list; Type is the numeric category code, TypeName its
 * display text, and AddTime the time string as received.
 */
package dallenix.com.model;

/***
 * 我的关注（收藏）
 */
public class Favorite {
	/**
	 * 收藏的信息的ID
	 */
	private String Id;
	/**
	 * 标题
	 */
	private String Title;
	/**
	 * 类型，与FavoritesHelper用的相同：0招聘 1市场 2招租 3尾货 4当地品牌 5展柜
	 */
	private int Type;
	/**
	 * 类型名称
	 */
	private String TypeName;
	/**
	 * 收藏时间
	 */
	private String AddTime;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
}
