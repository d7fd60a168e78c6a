/*
 * Sends one POST request to the configured base URL plus a relative path, then hands the raw reply
 * and the caller's taskkey to an IRequestCallBack. start may first show the calling activity's
 * progress dialog. When there is no network and the caller is not a Service, it also shows a
 * dialog offering network settings or exit, and the request is sent either way. On success it
 * toasts a message for known processstate error codes before calling success; on failure it calls
 * fail, and both paths dismiss a showing progress dialog.
 */
package xc.software.zxangle.App;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import xc.software.zxangle.R;

/*
 * 通过该类进行网络请求，并按 taskkey 标识将结果回调到 IRequestCallBack 接口
 * 的两个方法中进行处理
 * 上层调用：
 * new AngelHttpClient(taskkey, weburl, params, this).start(mContext);
 */
public class AngelHttpClient {
	/**
	 * Set once by the constructor and read when start builds the request; taskkey is echoed back
	 * unchanged so one callback object can tell its requests apart.
	 */
	public RequestParams params;
	public IRequestCallBack callBack;
	public int taskkey;
	public String weburl;

	public AngelHttpClient(int taskkey, String weburl, RequestParams params,
			IRequestCallBack callBack) {
		this.weburl = weburl;
		this.params = params;
		this.callBack = callBack;
		this.taskkey = taskkey;
	}

	public void start(Context context) {
		// Passing null means no progress dialog is shown.
		start(context, null);
	}
	
	public void start(final Context context, String message) {
		// pd is created in BaseActivity.onCreate, so start relies on the activity having finished
		// onCreate first.
		if (message != null && context instanceof BaseActivity) {
			((BaseActivity) context).pd.setMessage(message);
			((BaseActivity) context).pd.show();
		}
		// 无网络时提示用户
		if (context instanceof Service || AppComm.isNetworkConnected(AngleApp._content)) {
			// 有网络或在Service中，无需提示
		} else {
			// 当前没有网络,建立一个Dialog
			new AlertDialog.Builder(context)
					.setTitle(R.string.waring_tips)
					.setMessage(R.string.no_net_tip)
					.setPositiveButton(R.string.net_setting,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									context.startActivity(new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								}

							})
					.setNegativeButton(R.string.btn_exit_app,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityManager.getInstance().finshAllActivity();
								}
							}).show();
		}
		// Logs only parameter names and masks each value: body params a and b give
		// ...?a=***&b=***, with the trailing & cut off by the substring below.
		String paramslog = "";
		if (params != null) {
			List<NameValuePair> valuePairs = params.getBodyParams();
			for (NameValuePair param : valuePairs) {
				// 参数值可能含密码等敏感信息，日志中不输出
				paramslog += param.getName() + "=***&";
			}
		}
		// Empty here means params was null or had no body parameters, so the URL is logged without
		// a query part.
		if (TextUtils.isEmpty(paramslog)) {
			LogUtils.i(AppConfig.getWebsURL(AngleApp._content) + weburl);
		} else {
			LogUtils.i(AppConfig.getWebsURL(AngleApp._content)
					+ weburl
					+ "?"
					+ paramslog.substring(0,
							paramslog.length() - 1));
		}
		// Uses the connect timeout stored in AppConfig, 30000 ms as AppConfig sets it.
		HttpUtils httpUtils = new HttpUtils(AppConfig.getConnectTimeOut(AngleApp._content));
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.getWebsURL(AngleApp._content) + weburl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				// Dismissed before parsing, so the dialog closes even when the reply is not JSON.
				if (context != null && context instanceof BaseActivity) {
					if (((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}
				}
				// A reply that is not JSON, that lacks processstate, or that matches a code while
				// context is not a BaseActivity throws here and is caught silently; the toast is
				// skipped, but success below still runs.
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Each check reads processstate again and compares the double exactly, and the
					// values are distinct, so at most one toast fires; 0 matches none.
					if (object.getDouble("processstate") == -1.0001) {
						((BaseActivity) context).showToast("接受对象不正确（Longitude为空，转换错误）");
					}
					if (object.getDouble("processstate") == -2) {
						((BaseActivity) context).showToast("用户不存在");
					}
					if (object.getDouble("processstate") == -2.1) {
						((BaseActivity) context).showToast("密码不对");
					}
					if (object.getDouble("processstate") == -99) {
						((BaseActivity) context).showToast("系统异常");
					}
					if (object.getDouble("processstate") == -1.0002) {
						((BaseActivity) context).showToast("接受对象不正确（Latitude为空，转换错误）");
					}
					if (object.getDouble("processstate") == -1.0003) {
						((BaseActivity) context).showToast("接受对象不正确（Address为空）");
					}
					if (object.getDouble("processstate") == -1.0004) {
						((BaseActivity) context).showToast("接受对象不正确（Password为空,系统用户注册时候验证）");
					}
					if (object.getDouble("processstate") == -2.2) {
						((BaseActivity) context).showToast("用户已存（注册）");
					}
					if (object.getDouble("processstate") == -1) {
						((BaseActivity) context).showToast("接收对象不正确(请检查是否需要加密)");
					}
					if (object.getDouble("processstate") == -1.1) {
						((BaseActivity) context).showToast("接受对象不正确（user.userno为空）");
					}
					if (object.getDouble("processstate") == -3) {
						((BaseActivity) context).showToast("AK值为空或错误");
					}
					if (object.getDouble("processstate") == -4.0001) {
						((BaseActivity) context).showToast("没有发现上传文件");
					}
					if (object.getDouble("processstate") == -4.0002) {
						((BaseActivity) context).showToast("文件格式不允许（允许格式为：JPG,PNG）");
					}
					if (object.getDouble("processstate") == -5.0002) {
						((BaseActivity) context).showToast("寻找人员状态不对");
					}
					if (object.getDouble("processstate") == -6.0001) {
						((BaseActivity) context).showToast("您已反馈过此寻亲信息");
					}
					if (object.getDouble("processstate") == -1.0013) {
						((BaseActivity) context).showToast("您当前发布的信息不能超过3条");
					}
				} catch (Exception e) {

				}
				// Receives the unmodified reply whatever processstate held, so callers must check
				// the code themselves.
				callBack.success(responseInfo.result, taskkey);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(msg);
				if (context != null && context instanceof BaseActivity) {
					if (((BaseActivity) context).pd.isShowing()) {
						((BaseActivity) context).pd.dismiss();
					}
				}
				// Passes the library's exception and message through with the same taskkey.
				callBack.fail(error, msg, taskkey);
			}
		});
	}
}
