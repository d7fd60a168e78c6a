/*
 * Lazily created singleton over the "app" SharedPreferences file. It remembers whether the app has
 * been opened before and the measured window size. setWindowMetrics measures an activity's
 * display, saves width and height, and copies them with the density into AngleApp's statics. The
 * getters read the saved values with 480 by 800 defaults.
 */
package xc.software.zxangle.App;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

/**
 * 应用软件的工具类，获取手机的尺寸，密度信息
 * 
 */
public class AppUT {
	private static AppUT instance;

	// 用于生产仅仅保存一次的值
	private final String XMLFILE = "app";
	private final String KEY_WIDTH = "window_width";
	private final String KEY_HEIGHT = "window_height";
	public static final String KEY_ONEOPEN = "oneopen";

	public SharedPreferences preference;

	public AppUT(Context context) {
		preference = context.getSharedPreferences(XMLFILE, Context.MODE_PRIVATE);
	}

	/**
	 * 初始化
	 */
	public static synchronized AppUT getInstance() {
		if (instance == null) {
			// Uses AngleApp._content, so it must not run before AngleApp.onCreate has set it.
			instance = new AppUT(AngleApp._content);
		}
		return instance;
	}

	public void setOneOpen() {
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(KEY_ONEOPEN, false);
		editor.commit();
	}
	
	public boolean isOneOpen() {
		// True on every launch until setOneOpen stores false.
		return preference.getBoolean(KEY_ONEOPEN, true);
	}

	/**
	 * 获取设备窗口的信息
	 * 
	 * @param activity
	 */
	@SuppressWarnings("deprecation")
	public void setWindowMetrics(Activity activity) {

		// getMetrics fills dm in place from the default display of the activity's window.
		final DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		setWindowWitdh(dm.widthPixels);
		setWindowHeight(dm.heightPixels);
		AngleApp.width_Window = dm.widthPixels;
		AngleApp.height_Window = dm.heightPixels;
		AngleApp.density_Window = dm.density;
	}

	/**
	 * 保存窗口的信息
	 * 
	 * @param px
	 */
	private void setWindowWitdh(int px) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(KEY_WIDTH, px);
		editor.commit();
	}

	private void setWindowHeight(int px) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(KEY_HEIGHT, px);
		editor.commit();
	}

	/**
	 * 获取窗口信息
	 */
	public int getWindowWitdh() {
		return preference.getInt(KEY_WIDTH, 480);
	}

	public int getWindowHeight() {
		return preference.getInt(KEY_HEIGHT, 800);
	}
}
