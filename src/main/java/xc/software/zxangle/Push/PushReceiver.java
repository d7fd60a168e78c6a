/*
 * Receives the push SDK's broadcasts and branches on their integer action extra. A client-id
 * broadcast stores the id in the static field, and a message broadcast decodes its payload as
 * UTF-8 and turns it into JSON for SetUT's showNotify. Any other action is ignored.
 */
package xc.software.zxangle.Push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.lidroid.xutils.util.LogUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.Main.Util.SetUT;

/**
 * 接收推送服务的广播：保存clientId，把推送消息交给SetUT显示通知
 */
public class PushReceiver extends BroadcastReceiver {
	// 登录时上传，WelcomeAT和LoginAT在其他线程等待它
	public static volatile String clientId;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		int action = bundle.getInt("action");
		if (action == PushConsts.GET_CLIENTID) {
			clientId = bundle.getString("clientid");
		} else if (action == PushConsts.GET_MSG_DATA) {
			byte[] payload = bundle.getByteArray("payload");
			// A message with no payload shows nothing.
			if (payload != null) {
				String data = new String(payload, StandardCharsets.UTF_8);
				LogUtils.i("Push " + data);
				try {
					SetUT.getInstance(context.getApplicationContext()).showNotify(new JSONObject(data));
				} catch (JSONException e) {
					// A payload that is not a JSON object is only logged, and no notification is
					// shown.
					LogUtils.e(e.getMessage());
				}
			}
		}
	}
}
