/*
 * Started service that takes one Baidu location fix per start and posts it to User/Address.
 * onCreate configures the LocationClient once. Each onStartCommand starts the client, and
 * onReceiveLocation sends the fix if a network is available, then stops the client, so the next
 * fix needs another start. Replies are only logged.
 */
package xc.software.zxangle.Push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.App.IRequestCallBack;
import xc.software.zxangle.Login.LoginUT;

/**
 * 定时启动的服务：每次定位一次并上传位置（User/Address）
 */
public class AngelService3 extends Service implements BDLocationListener, IRequestCallBack {
	LocationClient mLocClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span makes the client keep reporting, which is why onReceiveLocation stops it
		// after the first fix.
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLocClient.start();
		// The system does not recreate the service after killing it, so a fix waits for the next
		// explicit start.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (AppComm.isNetworkConnected(getApplicationContext())) {
			RequestParams param = new RequestParams();
			// The data body field is a JSON object that holds Longitude, Latitude and Address,
			// each as a string.
			param.addBodyParameter("data", "{\"Longitude\":\""
					+ location.getLongitude() + "\",\"Latitude\":\""
					+ location.getLatitude() + "\", \"Address\":\""
					+ location.getAddrStr() + "\" }");
			param.addBodyParameter("AK", LoginUT.getInstance().getAK());
			new AngelHttpClient(1, "User/Address", param, this).start(this);
		}
		// Stopped even when offline, so a fix taken without a network is dropped rather than
		// retried.
		mLocClient.stop();
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	@Override
	public void success(String result, int taskkey) {
		LogUtils.i("SerivceAngel" + result);
	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {
		LogUtils.i("SerivceAngel" + msg);
	}
}
