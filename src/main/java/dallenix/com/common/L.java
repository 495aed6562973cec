package dallenix.com.common;

import android.util.Log;

/**
 * 日志
 */
public class L {
	/**
	 * Every one-argument call logs under this tag. d(tag, msg) uses the caller's tag instead.
	 */
	private static final String TAG = "dallenix";

	// Log refuses a null message, and callers pass VolleyError.getMessage(), which may be null.
	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
