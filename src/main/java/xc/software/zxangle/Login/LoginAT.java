/*
 * Signs the user in either with an account and password or through WeChat OAuth via the Umeng
 * social SDK. Every login request sends PushReceiver.clientId. When that id is still empty,
 * httplogin starts the push SDK, polls on a background thread until the id appears, then reruns
 * itself on the UI thread. The WeChat path runs login, then getUserInfo, then reg
 * (User/Registration), and then httplogin with type 1. A successful "User/Login" reply (task key
 * 1) saves the profile into LoginUT and opens MainAT.
 */
package xc.software.zxangle.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.App.AppConfig;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Main.MainAT;
import xc.software.zxangle.Push.PushReceiver;
import xc.software.zxangle.R;

public class LoginAT extends BaseActivity {

	@ViewInject(R.id.login_account)
	EditText etAccount;
	@ViewInject(R.id.login_pwd)
	EditText etPwd;
	@ViewInject(R.id.login_submit)
	Button btnSubmit;
	@ViewInject(R.id.login_register)
	LinearLayout btnRegister;
	@ViewInject(R.id.login_forget)
	LinearLayout btnForget;
	@ViewInject(R.id.login_check_l)
	CheckBox cbSaveAP;
	@ViewInject(R.id.weixinlogin)
	ImageView weixinLogin;

	/**
	 * A single Umeng controller, obtained by its descriptor string, serves both the OAuth step and
	 * the profile fetch.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService(
			"众寻天使");

	/**
	 * Mirrors the checkbox, defaulting to true. Its only effect is whether success calls
	 * setAutoLogin(true).
	 */
	public boolean ischeck = true;
	String accstr, pwdstr;
	/**
	 * Remembered so the retry after the client id arrives and the stored LoginType both use the
	 * same type: 0 from the submit button, 1 from the WeChat path.
	 */
	int loginType = 0;
	/**
	 * Keeps the polling loop in httplogin running; it is cleared once a client id is seen.
	 */
	boolean logining = true;

	@OnClick({ R.id.login_submit, R.id.login_register, R.id.login_forget,
			R.id.login_check_l, R.id.weixinlogin })
	public void myOnclick(View v) {
		// One Intent is built up front; only the register case uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_submit:
			httplogin(0, etAccount.getText().toString(), etPwd.getText()
					.toString());
			break;
		case R.id.login_register:
			intent.setClass(mContext, RegisterAT.class);
			startActivity(intent);
			break;
		case R.id.login_check_l:
			// Runs on the checkbox's own click, so ischeck always reflects the box's state after
			// each tap.
			ischeck = cbSaveAP.isChecked();
			break;
		case R.id.weixinlogin:
			login(SHARE_MEDIA.WEIXIN);
			break;
		}
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_login_at);
	}

	@Override
	protected void init() {
		// Fills the @ViewInject fields and binds the @OnClick handler; the view fields are null
		// until this runs.
		ViewUtils.inject(this);

	}

	@Override
	protected void setEvent() {

	}

	@Override
	protected void setData() {
		// Registers the WeChat handlers before any login tap, so doAuthVerify can find the
		// platform.
		configPlatforms();
	}

	private void httplogin(int usertype, String acc, String pwd) {

		// Kept in fields because the delayed retry and the success handler both read them after
		// this call returns.
		accstr = acc;
		pwdstr = pwd;

		// Empty input is rejected here, before any network or push setup.
		if (TextUtils.isEmpty(accstr)) {
			showToast("请输入账号");
			return;
		}
		if (TextUtils.isEmpty(pwdstr)) {
			showToast("请输入密码");
			return;
		}
		loginType = usertype;

		// The request body carries the client id as clintID, so login is delayed until the push
		// service has supplied one.
		if (TextUtils.isEmpty(PushReceiver.clientId)) {
			// 检查网络
			if (!AppComm.isNetworkConnected(mContext)) {
				showToast("网络异常,请检查网络是否正常连接");
			} else {

				PushManager.getInstance().initialize(
						getApplicationContext());
				pd = ProgressDialog.show(mContext, "", "正在初始化登录，请稍候..");

				// 等待推送服务返回 clientId 后再重新登录
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Checks the static id again and again with no pause until it is
						// non-empty, then dismisses the dialog and stops.
						while (logining) {
							if (!TextUtils.isEmpty(PushReceiver.clientId)) {
								pd.dismiss();
								logining = false;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// httplogin shows toasts and dialogs, so it must run on
										// the UI thread; with the id now set, this second call
										// takes the request branch.
										httplogin(loginType, accstr, pwdstr);
									}
								});
							}

						}

					}
				}).start();
			}
		} else {
			RequestParams params = new RequestParams();
			// JSONObject.quote escapes and wraps the account and password, so ab"c becomes
			// "ab\"c". usertype and clientId go in raw between literal quotes, so type 0 is sent
			// as the string "0".
			params.addBodyParameter(
					"data",
					"{\"userno\":" + JSONObject.quote(accstr) + ",\"password\":" + JSONObject.quote(pwdstr)
							+ ",\"usertype\":\"" + usertype
							+ "\",\"clintID\":\""
							+ PushReceiver.clientId + "\"}");

			// Task key 1 routes the reply to success and fail below.
			new AngelHttpClient(1, "User/Login", params, this).start(
					this, "正在登录");
		}

	}

	@Override
	public void success(String result, int taskkey) {
		try {
			if (taskkey == 1) {
				JSONObject status = new JSONObject(result);
				// processstate is read as a number: 0 logs in, -2 means no such user, -2.1 a wrong
				// password and -99 a system error. Any other value shows nothing. Each check is a
				// separate if, so all are tested in turn.
				if (status.getDouble("processstate") == 0) {
					// Both branches store the same profile fields; the only difference is that a
					// checked box also sets auto-login, while an unchecked one leaves the stored
					// flag unchanged.
					if (ischeck) {
						LoginUT.getInstance().setAutoLogin(true);
						LoginUT.getInstance().setAcc(accstr);
						LoginUT.getInstance().setPwd(pwdstr);
						LoginUT.getInstance().setName(status.getString("UserName"));
						LoginUT.getInstance().setAK(status.getString("Ak"));
						LoginUT.getInstance().setID(status.getString("Id"));
						LoginUT.getInstance().setJiFen(status.getString("Leve"));
						LoginUT.getInstance().setPhotoPath(
								status.getString("Image"));
						LoginUT.getInstance().setLoginType(loginType);
					} else {
						LoginUT.getInstance().setAcc(accstr);
						LoginUT.getInstance().setPwd(pwdstr);
						LoginUT.getInstance().setName(status.getString("UserName"));
						LoginUT.getInstance().setAK(status.getString("Ak"));
						LoginUT.getInstance().setID(status.getString("Id"));
						LoginUT.getInstance().setJiFen(status.getString("Leve"));
						LoginUT.getInstance().setPhotoPath(
								status.getString("Image"));
						LoginUT.getInstance().setLoginType(loginType);
					}

					Intent intent = new Intent();
					intent.setClass(mContext, MainAT.class);
					startActivity(intent);
					finish();
				}
				if (status.getDouble("processstate") == -2) {
					showToast("用户不存在");
				}
				if (status.getDouble("processstate") == -2.1) {
					showToast("密码不对");
				}
				if (status.getDouble("processstate") == -99) {
					showToast("系统异常");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {
		if (taskkey == 1) {
			pd.dismiss();
			showToast(msg);
		}
	}
	/**
	 * @功能描述 : 添加各个平台独有的功能
	 */
	// 配置需要分享的相关平台
	private void configPlatforms() {
		// 添加微信平台
		addWXPlatform();

	}

	/**
	 * @功能描述 : 添加QQ平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext,
				appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				(Activity) mContext, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mContext, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appId,
				appSecret);
		// Two handlers share the same app id: the first for chats and this one, flagged with
		// setToCircle(true), for the moments feed.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 第三方登录授权
	 * @param platform
	 */
	private void login(SHARE_MEDIA platform) {

		Toast.makeText(mContext, "正在连接微信平台", Toast.LENGTH_SHORT).show();

		// A non-empty uid in onComplete counts as success. It then shows a cancelable dialog and
		// fetches the profile, and reg dismisses that dialog later.
		mController.doOauthVerify(mContext, platform,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(mContext, "连接成功", Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(mContext, "连接失败请重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {

						// 获取相关授权信息
						String uid = value.getString("uid");
						if (!TextUtils.isEmpty(uid)) {
							// uid不为空，获取用户信息
							pd = ProgressDialog.show(mContext, "", "微信登录中...",
									true, true);
							getUserInfo(platform);
						} else {
							Toast.makeText(mContext, "连接失败...",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(mContext, "连接被取消",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void getUserInfo(SHARE_MEDIA platform) {
		mController.getPlatformInfo(mContext, platform,
				new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
						Toast.makeText(mContext, "获取平台数据开始...",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(int status,
							Map<String, Object> info) {
						// Only status 200 with a map continues. The unionid becomes the account
						// and the nickname and head image are passed along, with type 1, a fixed
						// password and an empty phone.
						if (status == 200 && info != null) {
							LoginAT.this.reg(
									1,
									info.get("unionid").toString(),
									"YOUR_WEIXIN_USER_PASSWORD",
									"",
									info.get("nickname").toString(),
									info.get("headimgurl").toString());
						}
					}
				});
	}

	public void reg(final int type, final String acc, final String pwd,
			String phone, String userName, String image) {
		RequestParams params = new RequestParams();
		// Same escaping as in httplogin, except type is inserted as a bare JSON number rather than
		// a string.
		params.addBodyParameter(
				"data",
				"{\"userno\":" + JSONObject.quote(acc) + ",\"password\":" + JSONObject.quote(pwd)
						+ ", \"type\":" + type + ", \"image\":" + JSONObject.quote(image)
						+ ", \"phone\":" + JSONObject.quote(phone) + ",\"username\":"
						+ JSONObject.quote(userName) + "}");
		HttpUtils http = new HttpUtils();
		// Sent straight through HttpUtils rather than AngelHttpClient, so this callback has to
		// dismiss the dialog opened after OAuth itself.
		http.send(HttpRequest.HttpMethod.POST, AppConfig.getWebsURL(mContext)
				+ "User/Registration", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (pd.isShowing()) {
						pd.dismiss();
					}
					JSONObject status = new JSONObject(responseInfo.result);
					// Here processstate is compared as text. "0" and "-2.2" both go on to log in
					// with the same account, password and type, while "-99" only shows an error.
					if (status.getString("processstate").equals("0")) {
						httplogin(type, acc, pwd);
					}
					if (status.getString("processstate").equals("-2.2")) {
						httplogin(type, acc, pwd);
					}
					if (status.getString("processstate").equals("-99")) {
						showToast("系统异常");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// Closes the dialog if it is still open, then shows the library's failure message;
				// the user stays on the login screen.
				showToast(msg);
			}
		});
	}
}
