/*
 * Stores the logged-in user's token and profile values as strings in the private SharedPreferences
 * file "userInfo". Each getInstance call builds a new wrapper over that file, so all instances see
 * the same saved values. Login state depends only on the Token key, and out removes every key at
 * once.
 */
package dallenix.com.model;

import android.content.Context;
import android.content.SharedPreferences;

/***
 * 登录用户的信息，保存在SharedPreferences中
 */
public class UserInfo {
	private static final String PREFS = "userInfo";

	private SharedPreferences settings;

	private UserInfo(Context context) {
		settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Every call reads the saved values again through the given context.
	 */
	public static UserInfo getInstance(Context context) {
		return new UserInfo(context);
	}

	/**
	 * 保存了登录后的Token就是已登录
	 */
	public boolean isLogin() {
		String token = getToken();
		// Both a missing token and an empty string count as logged out.
		return token != null && token.length() != 0;
	}

	/**
	 * 退出登录，清空保存的信息
	 */
	public void out() {
		// Clears every key, so after this isLogin is false and the counts fall back to "0".
		settings.edit().clear().commit();
	}

	public String getToken() {
		return settings.getString("Token", null);
	}

	public void setToken(String token) {
		put("Token", token);
	}

	public String getNickName() {
		return settings.getString("NickName", "");
	}

	public void setNickName(String nickName) {
		put("NickName", nickName);
	}

	/**
	 * Text, since FragmentCenter passes it straight to setText.
	 */
	public String getLevel() {
		return settings.getString("Level", "");
	}

	public void setLevel(String level) {
		put("Level", level);
	}

	public String getCollectCount() {
		// Counts are saved as strings, so a missing value reads as the text "0".
		return settings.getString("CollectCount", "0");
	}

	public void setCollectCount(String collectCount) {
		put("CollectCount", collectCount);
	}

	public String getReleaseCount() {
		return settings.getString("ReleaseCount", "0");
	}

	public void setReleaseCount(String releaseCount) {
		put("ReleaseCount", releaseCount);
	}

	public String getHeadImage() {
		return settings.getString("HeadImage", "");
	}

	public void setHeadImage(String headImage) {
		put("HeadImage", headImage);
	}

	private void put(String key, String value) {
		// Each setter commits on its own, writing to disk synchronously before it returns.
		settings.edit().putString(key, value).commit();
	}
}
