/*
 * Lets the user change phone and address, confirmed with a password typed twice, and sends them to
 * User/Update. webUpdate checks the fields in order and stops at the first bad one. When the
 * reply's processstate is 0, success copies the new phone and address into LoginUT and returns
 * result 111 to the caller, which rereads LoginUT.
 */
package xc.software.zxangle.Main;

import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Common.VerifyClass;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.R;

/**
 * 个人资料修改页面 修改用户电话，地址
 */
public class MainPersonEditAT extends BaseActivity {
	@ViewInject(R.id.resgister_phonenum)
	EditText phone;
	@ViewInject(R.id.resgister_pwd)
	EditText pwd;
	@ViewInject(R.id.resgister_pwd2)
	EditText pwd2;
	@ViewInject(R.id.resgister_address)
	EditText address;

	@Override
	public void success(String result, int taskkey) {
		if (taskkey == 1) {
			try {
				JSONObject data = new JSONObject(result);
				// processstate is read as a double so that -2.1 can be told apart from -2. Codes
				// not listed here show nothing, and the screen stays open.
				if (data.getDouble("processstate") == 0) {
					LoginUT.getInstance()
							.setPhone(phone.getText().toString());
					LoginUT.getInstance().setAddress(
							address.getText().toString());
					showToast("修改成功");
					// Result 111 tells MainPersonSetAT to reload its fields from LoginUT.
					setResult(111);
					finish();
				}
				if (data.getDouble("processstate") == -2) {
					showToast("用户不存在");
				}
				if (data.getDouble("processstate") == -2.1) {
					showToast("密码不对");
				}
				if (data.getDouble("processstate") == -99) {
					showToast("系统异常");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {
		if (taskkey == 1) {
			// Failed requests show the client's message as a toast.
			showToast(msg);
		}
	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_main_personset_edit);
	}

	@Override
	protected void init() {
		ViewUtils.inject(this);
		titleBar = new TitleBar(mContext, TitleBar.TITLE_BACK_AND_RIGHTMENU);
		titleBar.setTitleName("修改资料");
		// Only the phone is prefilled; the address and both password fields start empty.
		phone.setText(LoginUT.getInstance().getPhone());
	}

	@Override
	protected void setEvent() {
		titleBar.setRightMenu(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webUpdate();
			}
		}, "确定");
	}

	@Override
	protected void setData() {

	}

	/**
	 * 执行web修改操作
	 */
	public void webUpdate() {
		// The first failing check gets the error and no request is sent. A valid phone with an
		// empty password flags pwd; filled but different passwords flag pwd2.
		if (!VerifyClass.isMobileNO(phone.getText().toString())) {
			sendErrMessage(phone, "请输入正确的手机号码");
		} else if (VerifyClass.isEmpty(pwd.getText().toString())) {
			sendErrMessage(pwd, "请填写密码");
		} else if (!VerifyClass.isSame(pwd.getText().toString(), pwd2.getText()
				.toString())) {
			sendErrMessage(pwd2, "确认密码不正确");
		} else if (VerifyClass.isEmpty(address.getText().toString())) {
			sendErrMessage(address, "请填写地址");
		} else {
			RequestParams param = new RequestParams();
			// 用JSONObject拼装，避免输入中的引号破坏请求内容
			JSONObject data = new JSONObject();
			try {
				data.put("Password", pwd.getText().toString());
				data.put("Phone", phone.getText().toString());
				data.put("Address", address.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The JSON object is sent as a string in the data field, with the stored AK beside it.
			param.addBodyParameter("data", data.toString());
			param.addBodyParameter("AK", LoginUT.getInstance().getAK());
			AngelHttpClient client = new AngelHttpClient(1, "User/Update",
					param, this);
			client.start(this, "正在提交修改信息");
		}
	}
}
