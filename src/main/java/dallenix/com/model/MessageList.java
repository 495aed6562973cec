/*
 * Holds one entry of the user's own published messages, with the review state both as a code and
 * as text. Its Type codes do not match the codes that FavoritesHelper and Favorite use.
 */
package dallenix.com.model;

/***
 * 我发布的信息
 */
public class MessageList {
	/**
	 * 信息的ID
	 */
	private String Id;
	/**
	 * 发布人
	 */
	private String UserId;
	/**
	 * 标题
	 */
	private String Title;
	/**
	 * 审核状态
	 */
	private int State;
	/**
	 * 类型：1招聘 2招租 3尾货
	 */
	private int Type;
	/**
	 * 是否置顶
	 */
	private boolean IsTop;
	/**
	 * 状态的文字
	 */
	private String StateStr;
	/**
	 * 发布日期
	 */
	private String CreateTime;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	/**
	 * Only the code is stored; display code reads getStateStr for the text.
	 */
	public void setState(int state) {
		State = state;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	/**
	 * Getter named getIsTop to match the IsTop field.
	 */
	public boolean getIsTop() {
		return IsTop;
	}

	public void setIsTop(boolean isTop) {
		IsTop = isTop;
	}

	public String getStateStr() {
		return StateStr;
	}

	public void setStateStr(String stateStr) {
		StateStr = stateStr;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
