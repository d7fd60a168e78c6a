/*
 * Shows the stored name, phone and address from LoginUT and opens MainPersonEditAT to change them.
 * When that screen returns request and result code 111, the fields are read again from LoginUT,
 * because the edit screen writes there instead of passing data back.
 */
package xc.software.zxangle.Main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.R;

/**
 * 个人资料信息页面 修改个人资料页面 传递信息的话就在LoginUT.getInstance() 单例模式 里面修改
 */
public class MainPersonSetAT extends BaseActivity {
	@ViewInject(R.id.resgister_username)
	TextView userName;
	@ViewInject(R.id.resgister_phonenum)
	TextView phone;
	@ViewInject(R.id.resgister_address)
	TextView address;

	/**
	 * This screen sends no requests, so both callbacks are left empty.
	 */
	@Override
	public void success(String result, int taskkey) {
	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {

	}

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_main_personset);
	}

	@Override
	protected void init() {
		ViewUtils.inject(this);
		titleBar = new TitleBar(mContext, TitleBar.TITLE_BACK_AND_RIGHTMENU);
		titleBar.setTitleName("个人资料");
		userName.setText(LoginUT.getInstance().getName());
		phone.setText(LoginUT.getInstance().getPhone());
		address.setText(LoginUT.getInstance().getAddress());
	}

	@Override
	protected void setEvent() {
		titleBar.setRightMenu(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainPersonEditAT.class);
				// The edit screen sets result 111 only after a successful update, so backing out
				// leaves the fields as they were.
				startActivityForResult(intent, 111);
			}
		}, "修改");
	}

	@Override
	protected void setData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == 111) {
			userName.setText(LoginUT.getInstance().getName());
			phone.setText(LoginUT.getInstance().getPhone());
			address.setText(LoginUT.getInstance().getAddress());
		}
	}
}
