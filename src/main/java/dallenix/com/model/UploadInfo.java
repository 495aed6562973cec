/*
 * Serializable holder for an upload's target URL, the resulting file URL and an integer type, so
 * it can be passed around in serialized form.
 */
package dallenix.com.model;

import java.io.Serializable;

/**
 * 这里包含上传文件时用到的类
 *
 */
public class UploadInfo implements Serializable{
	/**
	 * 上传的路径
	 */
	private String PutUrl;
	/**
	 * 上传好后的文件位置
	 */
	private String LoadUrl;
	/**
	 * 类型
	 */
	private int Type;

	public String getPutUrl() {
		return PutUrl;
	}

	public void setPutUrl(String putUrl) {
		PutUrl = putUrl;
	}

	public String getLoadUrl() {
		return LoadUrl;
	}

	public void setLoadUrl(String loadUrl) {
		LoadUrl = loadUrl;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
}
