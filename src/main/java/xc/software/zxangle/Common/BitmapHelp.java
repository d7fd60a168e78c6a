/*
 * Lazily creates one BitmapUtils that every caller shares. It is built from the application
 * context, not the caller's context.
 */
package xc.software.zxangle.Common;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 各界面共用的一个BitmapUtils
 */
public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
