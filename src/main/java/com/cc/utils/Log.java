package com.cc.utils;

/**
 * 获取日志信息
 *
 */
public class Log {
	private final static String TAG = "cc";

	public static boolean isDebug = true;

	/**
	 * 输出默认log
	 * 
	 * @param text
	 */
	public static void d(String text) {
		// isDebug is a public mutable switch that silences every method in this class at once.
		if (isDebug) {
			android.util.Log.d(TAG, text);
		}
	}

	/**
	 * 输出用户自定义log
	 * 
	 * @param tag
	 * @param text
	 */
	public static void d(String tag, String text) {
		// The tagged d, v and e variants log at info level. Only the default-tag variants use
		// their own level.
		if (isDebug)
			android.util.Log.i(tag, text);
	}

	/**
	 * 输出默认log
	 * 
	 * @param text
	 */
	public static void v(String text) {
		if (isDebug) {
			android.util.Log.v(TAG, text);
		}
	}

	/**
	 * 输出用户自定义log
	 * 
	 * @param tag
	 * @param text
	 */
	public static void v(String tag, String text) {
		if (isDebug)
			android.util.Log.i(tag, text);
	}

	/**
	 * 输出默认log
	 * 
	 * @param text
	 */
	public static void i(String text) {
		if (isDebug) {
			android.util.Log.i(TAG, text);
		}
	}

	/**
	 * 输出用户自定义log
	 * 
	 * @param tag
	 * @param text
	 */
	public static void i(String tag, String text) {
		if (isDebug)
			android.util.Log.i(tag, text);
	}

	/**
	 * 输出默认log
	 * 
	 * @param text
	 */
	public static void e(String text) {
		if (isDebug) {
			android.util.Log.e(TAG, text);
		}
	}

	/**
	 * 输出用户自定义log
	 * 
	 * @param tag
	 * @param text
	 */
	public static void e(String tag, String text) {
		if (isDebug)
			android.util.Log.e(tag, text);
	}

	/**
	 * The constructor throws so the class is never instantiated, not even from inside the package.
	 */
	Log() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}
}
