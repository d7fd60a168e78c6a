/*
 * Start screen that initializes the push SDK and then routes the user. First launch goes to
 * BrowAT, a saved auto login posts a login request, and otherwise LoginAT opens. Auto login needs
 * the push client id; while it is empty, a background thread waits for it and then repeats
 * httplogin on the UI thread. The login reply, tagged with taskkey 1, leads to MainAT when
 * processstate is 0 and to LoginAT in every other case.
 */
package xc.software.zxangle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.App.AppUT;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Login.BrowAT;
import xc.software.zxangle.Login.LoginAT;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.MainAT;
import xc.software.zxangle.Push.PushReceiver;

/** 欢迎用户界面，并判断进入哪个界面 */
public class WelcomeAT extends BaseActivity {
	/**
	 * Loop flag for the waiting thread; it is cleared once the client id appears, so httplogin is
	 * re-entered only once.
	 */
	boolean logining = true;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_welcome_at);
	}

	@Override
	protected void init() {
		// 个推初始化
		PushManager.getInstance().initialize(this.getApplicationContext());

		if (AppUT.getInstance().isOneOpen()) {// 第一次打开app
			Intent intent = new Intent(mContext, BrowAT.class);
			startActivity(intent);
			finish();
		} else {// 不是第一次进入app
			// 判断是否选择了自动登陆
			if (LoginUT.getInstance().getAutoLogin()) {
				// 如果已经登陆过了，并且选择了自动登陆，调用接口进行登陆
				httplogin(LoginUT.getInstance().getLoginType());// 登录，接口
			} else {
				// 如果没有登登陆或没有选择自动登陆
				Intent intent = new Intent(mContext, LoginAT.class);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setData() {

	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {
		if (taskkey == 1) {
			// 自动登录请求失败时转到登录界面
			showToast("自动登录失败,请重新登录");
			Intent intent = new Intent(mContext, LoginAT.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void success(String result, int taskkey) {
		if (taskkey == 1) {
			try {
				JSONObject object = new JSONObject(result);
				// Exact double match; AngelHttpClient has already toasted for known error codes
				// before this runs.
				if (object.getDouble("processstate") == 0) {
					// 将数据保存
					LoginUT.getInstance().setName(object.getString("UserName"));
					LoginUT.getInstance().setAK(object.getString("Ak"));
					LoginUT.getInstance().setID(object.getString("Id"));
					LoginUT.getInstance().setJiFen(object.getString("Leve"));
					Intent intent = new Intent();
					intent.setClass(mContext, MainAT.class);
					startActivity(intent);
					finish();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 自动登录未成功（如密码已改、回复无法解析），转到登录界面
			Intent intent = new Intent(mContext, LoginAT.class);
			startActivity(intent);
			finish();
		}
	}

	private void httplogin(int usertype) {
		String accstr = LoginUT.getInstance().getAcc();
		String pwdstr = LoginUT.getInstance().getPwd();
		if (TextUtils.isEmpty(PushReceiver.clientId)) {// 没有获取ClientId
			if (!AppComm.isNetworkConnected(mContext)) {
				showToast("网络异常,请检查网络是否正常连接");
				// 无网络时跳转到登录界面
				Intent intent = new Intent(mContext, LoginAT.class);
				startActivity(intent);
				finish();
			} else {
				PushManager.getInstance().initialize(this.getApplicationContext());
				// Replaces the dialog created in BaseActivity; the waiting thread dismisses this
				// one when the id arrives.
				pd = ProgressDialog.show(mContext, "", "正在自动登录，请稍候..");
				// 等待获取到ClientId后再登录
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (logining) {
							if (!TextUtils.isEmpty(PushReceiver.clientId)) {// 获取到
								pd.dismiss();
								logining = false;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Re-entered on the UI thread with the client id now set,
										// so it takes the request branch.
										httplogin(LoginUT.getInstance().getLoginType());
									}
								});
							}
						}
					}
				}).start();
			}
		} else {// 已经获取到ClientId
			// 传参
			RequestParams params = new RequestParams();
			// JSONObject.quote adds surrounding quotes and escapes the account and password, so an
			// account a"b is sent as "a\"b". usertype and the client id are inserted as they are.
			params.addBodyParameter("data",
					"{\"userno\":" + JSONObject.quote(accstr) + ",\"password\":" + JSONObject.quote(pwdstr) + ",\"usertype\":\"" + usertype + "\",\"clintID\":\""
							+ PushReceiver.clientId + "\"}");
			// 网络请求
			AngelHttpClient httpClient = new AngelHttpClient(1, "User/Login", params, this);
			httpClient.start(this);
		}
	}
}
