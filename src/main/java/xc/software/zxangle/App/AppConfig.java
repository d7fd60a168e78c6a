/*
 * Keeps the server base URL, a picture URL and two timeouts in a private SharedPreferences file
 * behind static getters and setters. initInstance builds the single instance. Its constructor
 * assigns the static preference handle and rewrites every value, so the stored settings are reset
 * to these defaults on each process start. Every accessor uses that handle, so initInstance must
 * run before any of them; AngleApp.onCreate does this.
 */
package xc.software.zxangle.App;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.util.LogUtils;

import xc.software.zxangle.Main.Util.SetUT;

/**
 * 程序的全局配置文件
 * 
 */
public class AppConfig {
	// 在线客户端接口路径
	static final String WEBSURL_KEY = "APPCONFIG_WEBSURL_KEY";
	// socket_timeout 网路数据获取时间
	static final String SOCKTIMEOUT_KEY = "APPCONFIG_SOCKTIMEOUT_KEY";
	// connect_timeout 网路连接时间
	static final String CONNECTTIMEOUT_KEY = "APPCONFIG_CONNECTTIMEOUT_KEY";
	// 在线资源接口路径
	static final String PICURL_KEY = "APPCONFIG_PICURL_KEY";
	/*---------------------------------------------------------------------*/
	private static SharedPreferences preference;
	private static AppConfig appConfig;

	// 入口函数
	public static void initInstance(Context mContext) {
		// Keeps a second call in the same process from rewriting the values.
		if (appConfig == null) {
			appConfig = new AppConfig(mContext);
		}
	}

	// 程序全局配置类的初始化
	public AppConfig(Context mContext) {
		preference = mContext.getSharedPreferences("appConfigXml",
				Context.MODE_PRIVATE);
		// Stored as an empty string, not null, so getPicUrl then returns it without logging.
		setPicUrl(mContext, "");
		if (SetUT.getInstance(mContext).getTestURL()) {
			setWebsUrl(mContext, "http://api.service.example:9009/");
		} else {
			setWebsUrl(mContext, "http://api.service.example:9009/");
		}
		// 30 * 1000 = 30000 milliseconds, the same value the getters return when a key is absent.
		setSockTimeOut(mContext, 30 * 1000);
		setConnectTimeOut(mContext, 30 * 1000);
	}

	public static String getPicUrl(Context mContext) {
		String picUrl = preference.getString(PICURL_KEY, null);
		if (picUrl == null) {
			LogUtils.e("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
		}
		return picUrl;
	}

	public static void setPicUrl(Context mContext, String picUrl) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(PICURL_KEY, picUrl);
		// commit writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}

	public static String getWebsURL(Context mContext) {
		// Null, with an error logged, only when the key was never written.
		String websUrl = preference.getString(WEBSURL_KEY, null);
		if (websUrl == null) {
			LogUtils.e("From:AppConfig.getWebsURL(Context mContext) Info:WebsURL尚未初始化");
		}
		return websUrl;
	}

	public static int getSockTimeOut(Context mContext) {
		return preference.getInt(SOCKTIMEOUT_KEY, 30 * 1000);
	}

	public static int getConnectTimeOut(Context mContext) {
		return preference.getInt(CONNECTTIMEOUT_KEY, 30 * 1000);
	}

	public static void setWebsUrl(Context mContext, String websUrl) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(WEBSURL_KEY, websUrl);
		editor.commit();
	}

	public static void setSockTimeOut(Context mContext, int sockTimeOut) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(SOCKTIMEOUT_KEY, sockTimeOut);
		editor.commit();
	}

	public static void setConnectTimeOut(Context mContext, int connectTimeOut) {
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(CONNECTTIMEOUT_KEY, connectTimeOut);
		editor.commit();
	}
}
