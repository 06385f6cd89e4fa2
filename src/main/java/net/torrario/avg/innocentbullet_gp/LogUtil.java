package net.torrario.avg.innocentbullet_gp;

import android.util.Log;

/**
 * Log output of the game onto android.util.Log.
 */
public class LogUtil {
	private static final String TAG = "Avg";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
	public static void logd(String tag, String msg) {
		Log.d(tag, msg);
	}
	public static void logv(String tag, String msg) {
		Log.v(tag, msg);
	}
	public static void loge(String tag, String msg) {
		Log.e(tag, msg);
	}
}
