/*
 * Publishes the application context and screen size as statics, then initializes the map SDK, the
 * image loader and AppConfig once per process.
 */
package xc.software.zxangle.App;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.util.LogUtils;

public class AngleApp extends Application {
	public static float density_Window;
	public static int height_Window;
	public static int width_Window;
	public static Context _content;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because AppUT.getInstance, which AppImageLoader and the lines below use,
		// builds its preferences from _content.
		_content = getApplicationContext();
		// 初始化百度地图控件的信息
		SDKInitializer.initialize(this);
		// 图片加载初始化
		AppImageLoader.init(_content);
		// 程序全局配置文件初始化
		AppConfig.initInstance(_content);
		// 获取屏幕尺寸
		width_Window = AppUT.getInstance().getWindowWitdh();
		height_Window = AppUT.getInstance().getWindowHeight();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void openErrThread() {
		// Replaces the default handler for all threads: an uncaught exception is logged by its
		// message and ActivityManager's exit is called.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				LogUtils.e(ex.getMessage());
				ActivityManager.getInstance().exit();
			}
		});
	}
}
