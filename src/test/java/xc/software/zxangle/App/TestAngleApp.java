/*
 * Before the real application setup runs, sets each listed static field to null by reflection, and
 * destroys the global image loader if it was initialised.
 */
package xc.software.zxangle.App;

import java.lang.reflect.Field;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Robolectric's application for tests: clears the app's singletons, which Robolectric keeps between tests. */
public class TestAngleApp extends AngleApp {
	/**
	 * Pairs of class name and static field name; an instance field here would make set(null, ...)
	 * throw.
	 */
	private static final String[][] SINGLETONS = {
			{ "xc.software.zxangle.App.AppConfig", "appConfig" }, { "xc.software.zxangle.App.AppUT", "instance" },
			{ "xc.software.zxangle.App.ActivityManager", "instance" },
			{ "xc.software.zxangle.App.AppImageLoader", "instance" }, { "xc.software.zxangle.Login.LoginUT", "loginUT" },
			{ "xc.software.zxangle.Main.Util.SetUT", "instance" }, { "xc.software.zxangle.Speex.VoiceHelper", "instance" },
			{ "xc.software.zxangle.Common.BitmapHelp", "bitmapUtils" },
			{ "xc.software.zxangle.Push.PushReceiver", "clientId" }, { "xc.software.zxangle.Main.MainAT", "handler" },
			{ "xc.software.zxangle.Release.ReleaseListAT", "handler" },
			{ "xc.software.zxangle.Feedback.FeedBackDetailsAT", "handler" },
			{ "xc.software.zxangle.Feedback.FeedBackMsgAT", "handler" } };

	@Override
	public void onCreate() {
		try {
			for (String[] singleton : SINGLETONS) {
				Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			// A renamed class or field fails application start instead of leaving stale state.
			throw new IllegalStateException(e);
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// Called last so the application's own setup sees the cleared fields.
		super.onCreate();
	}
}
