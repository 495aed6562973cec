/*
 * Lets a screen refresh after a comment is added and supply its id.
 */
package dallenix.com.dialog;

/**
 * 添加评论后刷新界面
 */
public interface CommentDelegate {
	void onUpdate();
	String getInfoId();
}
