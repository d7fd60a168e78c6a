/*
 * Keeps one process-wide list of open activities so that logging out or quitting can close every
 * registered screen at once. Each activity registers itself through addActivity, and
 * finshAllActivity or exit then closes them all.
 */
package xc.software.zxangle.App;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有打开的界面，用于退出登录和退出程序
 */
public class ActivityManager {
	private static ActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 关闭所有仍打开的界面
	public void finshAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Entries leave the list only here, all together, so an activity that finished on its own
		// stays listed until this runs.
		activities.clear();
	}

	// 关闭所有界面并结束程序
	public void exit() {
		finshAllActivity();
		System.exit(0);
	}
}
