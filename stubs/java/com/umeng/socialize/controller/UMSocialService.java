// Plain stand-in for Umeng's WeChat sign-in: there is no WeChat here, so it signs in the account named by the system
// properties wechat.uid, wechat.unionid, wechat.nickname and wechat.headimgurl (no wechat.uid: the sign-in is cancelled).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		final String uid = System.getProperty("wechat.uid");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(uid)) {
					listener.onCancel(platform);
					return;
				}
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", uid);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		final Map<String, Object> info = new HashMap<String, Object>();
		for (String key : new String[] { "unionid", "nickname", "headimgurl" })
			info.put(key, System.getProperty("wechat." + key, ""));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(200, info);
			}
		});
	}
}
