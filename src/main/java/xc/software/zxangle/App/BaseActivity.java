/*
 * Base activity whose onCreate runs the subclass hooks in a fixed order: setLayout, then init,
 * setEvent and setData. It also creates the progress dialog pd and registers the activity with
 * ActivityManager. It implements IRequestCallBack, so subclasses can pass themselves to
 * AngelHttpClient.
 */
package xc.software.zxangle.App;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.Toast;

import xc.software.zxangle.Common.TitleBar;

/**
 * 所有Activity通源的特征 1、设置Layout布局文件 2、初始化Layout中控件的内容 3、设置事件 4、设置Activity的内容 点击某个控键执行某个操作的相应事件
 * 
 */
public abstract class BaseActivity extends FragmentActivity implements
		IRequestCallBack {
	protected Context mContext;// 上下文，用于创建Toast，访问资源文件
	protected TitleBar titleBar;// 每个界面有个标题，其放在公共类中
	protected Handler mHandler;// 用来响应异步操作并在UI上显示的方法
	public ProgressDialog pd;

	protected abstract void setLayout();// 设置Layout布局文件

	protected abstract void init();// 初始化Layout中控件的内容

	protected abstract void setEvent();// 设置事件

	protected abstract void setData();// 设置数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
		setLayout();// 设置布局
		// Assigned after setLayout, so mContext is still null inside setLayout.
		mContext = this;
		// pd must exist before init, because init may start an AngelHttpClient request that shows
		// or dismisses it.
		pd = new ProgressDialog(mContext);
		ActivityManager.getInstance().addActivity(this);// 加入
		init();// 初始化控件
		setEvent();// 设置事件
		setData();// 设置数据
	}

	/**
	 * 使用Toast弹出信息
	 * 
	 * @param value
	 */
	protected void showToast(String value) {
		Toast.makeText(mContext, value, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 操作错误的设置
	 */
	protected void sendErrMessage(EditText ed, String msg) {
		SpannableString str = new SpannableString(msg);
		// Colours the whole message red, from index 0 to its length, before it is shown as the
		// field's error.
		str.setSpan(new BackgroundColorSpan(Color.RED), 0, str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ed.setError(str);
		ed.requestFocus();
	}
}
