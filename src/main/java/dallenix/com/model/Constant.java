package dallenix.com.model;

/**
 * 这个类存放了基础的变量信息
 */
public class Constant {
	/**
	 * 调整图片大小时的最大高度
	 */
	public static final int UploadImageHeight = 400;
	/**
	 * 调整图片大小时的最大宽度
	 */
	public static final int UploadImageWidth = 640;

	/**
	 * JSON中的基本数据类型
	 */
	public static final String DATA = "Data";
	/**
	 * JSON中的基本底部细节
	 */
	public static final String Detail = "Detail";
	/**
	 * JSON中列表的数据
	 */
	public static final String LIST = "List";
	/**
	 * JSON中广告的数据
	 */
	public static final String AD = "Advertisement";
	/**
	 * JSON中评论的数据
	 */
	public static final String Comments = "CommentList";
	/**
	 * 向服务器上传数据的时候成功标志
	 */
	public static final String SUCCESSED = "Successed";
	/**
	 * 向服务器上传数据的时候消息
	 */
	public static final String MESSAGE = "Message";
	/**
	 * 其它
	 */
	public static final int Others = 1000;

	/**
	 * 屏幕的高度和宽度
	 */
	public static int displayHeight;
	/**
	 * 屏幕的高度和宽度
	 */
	public static int displayWidth;
	/**
	 * 屏幕的密度影响像素和实际像素的乘积
	 */
	public static float density;
}
