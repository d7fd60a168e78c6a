/*
 * Stateless static helpers shared across the app: a network check, the manifest version lookup,
 * formatting of millisecond timestamps, dp-to-pixel conversion and MD5 hex digests.
 */
package xc.software.zxangle.App;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共工具方法
 */
public class AppComm {

	// 是否有可用网络
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, and the null check turns that
		// case into false.
		return info != null && info.isConnected();
	}

	// 清单中的版本名
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than throwing when the package lookup fails.
			return "";
		}
	}

	// 毫秒数字符串按pattern格式化
	public static String getDateFormatLong(String time, String pattern) {
		// time must be a decimal millisecond string, or parseLong throws. A new formatter is built
		// on each call and uses the default locale and time zone, so "0" with "yyyy-MM-dd" in UTC
		// gives 1970-01-01.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time)));
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// MD5的十六进制小写串
	public static String MD5Encode(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0–255 so %02x always writes two digits, e.g.
				// -1 becomes "ff". The 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
