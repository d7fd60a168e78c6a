/*
 * Collects the registration fields, checks them in a fixed order, and posts them as JSON text to
 * the User/Registration endpoint. Clicks reach myOnClick through xUtils annotation injection,
 * which init performs, and the next button calls httpRegister with type 0. The reply's
 * processstate decides which toast appears, and only "0" closes the screen. The BaseActivity
 * success and fail hooks stay empty because the request uses its own callback.
 */
package xc.software.zxangle.Login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.App.ActivityManager;
import xc.software.zxangle.App.AngleApp;
import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.App.AppConfig;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.R;

public class RegisterAT extends BaseActivity {

	/**
	 * Bound by ViewUtils.inject in init; before injection neither these clicks nor the view fields
	 * below are wired.
	 */
	@OnClick({R.id.register_huoquyzm,R.id.resgister_next,R.id.resgister_backlogin })
	public void myOnClick(View v){
		switch (v.getId()) {
		case R.id.register_huoquyzm:
			showToast("获取验证码");
			break;
		case R.id.resgister_next:
			httpRegister(0);
			break;
		case R.id.resgister_backlogin:
			finish();
			break;

		default:
			break;
		}
	}
	@ViewInject(R.id.resgister_account)
	EditText etAccount;//账号
	@ViewInject(R.id.resgister_pwd)
	EditText etPwd;//密码
	@ViewInject(R.id.resgister_pwd2)
	EditText etPwd2;//确认密码
	@ViewInject(R.id.resgister_phonenum)
	EditText etPhoneNum;//手机号
	@ViewInject(R.id.resgister_username)
	EditText etUserName;//用户名
	@ViewInject(R.id.resgister_phoneyanzheng)
	EditText etPhoneYanZheng;//手机验证码
	
	@ViewInject(R.id.register_huoquyzm)
	EditText btnHuoQuYZM;//获取验证码
	@ViewInject(R.id.resgister_next)
	EditText btnNext;//下一步
	@ViewInject(R.id.resgister_backlogin)
	EditText btnBackLogin;//返回登录

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_register_at);
	}

	@Override
	protected void init() {
		// Fills every @ViewInject field and registers the @OnClick handler; any view access before
		// this would find null fields.
		ViewUtils.inject(this);
	}

	@Override
	protected void setEvent() {
		
	}

	@Override
	protected void setData() {
	}

	@Override
	public void success(String result, int taskkey) {
		
	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {
	}
	
	/**
	 * 注册
	 */
	public void httpRegister(int type) {
		// All fields are read first, then checked one at a time: account, nickname, password, then
		// matching confirmation. The first failure marks its field through sendErrMessage and
		// stops.
		String acc = etAccount.getText().toString();
		String pwd = etPwd.getText().toString();
		String pwd2 = etPwd2.getText().toString();
		String phone = etPhoneNum.getText().toString();
		String userName = etUserName.getText().toString();
		String phoneYanZheng = etPhoneYanZheng.getText().toString();
		if(TextUtils.isEmpty(acc)){
			sendErrMessage(etAccount, "请填写账号");
			return;
		}
		if(TextUtils.isEmpty(userName)){
			sendErrMessage(etUserName, "请填写昵称");
			return;
		}
		if(TextUtils.isEmpty(pwd)){
			sendErrMessage(etPwd, "请填写密码");
			return;
		}
		// Password is non-empty at this point, so an empty confirmation also fails; for example
		// "abc" against "abd" marks the confirmation field.
		if(!pwd.equals(pwd2)){
			sendErrMessage(etPwd2, "请正确填写确认密码");
			return;
		}
		// Without a network the request is never sent; the dialog offers the wireless settings
		// screen or finishing every activity through ActivityManager.
		if (!AppComm.isNetworkConnected(AngleApp._content)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.waring_tips)
					.setMessage(R.string.no_net_tip)
					.setPositiveButton(R.string.net_setting,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}
							})
					.setNegativeButton(R.string.btn_exit_app,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityManager.getInstance()
											.finshAllActivity();
								}
							}).show();
			return;
		}

		// JSONObject.quote returns each value already wrapped in double quotes, so none are
		// written around it here; type is inserted as a bare number.
		RequestParams params = new RequestParams();
		// 用户输入经 JSONObject.quote 转义后再拼入请求数据
		params.addBodyParameter("data", "{\"userno\":" + JSONObject.quote(acc)
					+ ",\"password\":" + JSONObject.quote(pwd) + ", \"type\":" + type
					+ ", \"phone\":" + JSONObject.quote(phone) + ",username:"
					+ JSONObject.quote(userName) + "}");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppConfig.getWebsURL(mContext)
							+ "User/Registration",
						params,
						new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								
							}

							@Override
							public void onStart() {
								
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject object = new JSONObject(
											responseInfo.result);
									// Each processstate is compared separately: "0" shows success
									// and finishes, "-2.2" reports an existing user, "-99" a
									// system error, and any other value shows nothing. A reply
									// without processstate throws JSONException, which is only
									// printed.
									if (object.getString("processstate")
											.equals("0")) {
										showToast("注册成功");
										finish();
									}
									if (object.getString("processstate")
											.equals("-2.2")) {
										showToast("用户已存在");
									}
									if (object.getString("processstate")
											.equals("-99")) {
										showToast("系统异常");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
							}
						});
	}
}
