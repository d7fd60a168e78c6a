/*
 * Settings screen with four checkboxes whose states come from SetUT and are written back to it on
 * every change. init loads the stored values and makes sound and shake clickable only while
 * notification is on; setEvent then attaches one shared listener. Toggling notification forces
 * sound and shake to the same value both in SetUT and on screen.
 */
package xc.software.zxangle.Main;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lidroid.xutils.exception.HttpException;

import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Main.Util.SetUT;
import xc.software.zxangle.R;

public class MainSetAT extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * yejianBox maps to SetUT's Yejian setting and is independent of the notification box.
	 */
	private CheckBox notificationBox,// 消息提示
			soundBox,// 声音提示
			shakeBox,// 震动提示
			yejianBox;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_notify_set);
	}

	@Override
	protected void init() {
		titleBar = new TitleBar(mContext, TitleBar.TITLE_ONLY_BACK);
		titleBar.setTitleName("系统设置");
		notificationBox = (CheckBox) findViewById(R.id.chat_set_box_notification);
		soundBox = (CheckBox) findViewById(R.id.chat_set_box_sound);
		shakeBox = (CheckBox) findViewById(R.id.chat_set_box_shake);
		yejianBox = (CheckBox) findViewById(R.id.chat_set_box_yejian);
		notificationBox.setChecked(SetUT.getInstance(mContext)
				.getNotification());
		soundBox.setChecked(SetUT.getInstance(mContext).getSound());
		shakeBox.setChecked(SetUT.getInstance(mContext).getShake());
		yejianBox.setChecked(SetUT.getInstance(mContext).getYejian());
		// 通知关闭时声音、震动不可点
		soundBox.setClickable(notificationBox.isChecked());
		shakeBox.setClickable(notificationBox.isChecked());
	}

	@Override
	protected void setEvent() {
		// Listeners are attached only here, so the setChecked calls in init write nothing back to
		// SetUT as long as init runs before setEvent.
		notificationBox.setOnCheckedChangeListener(this);
		soundBox.setOnCheckedChangeListener(this);
		shakeBox.setOnCheckedChangeListener(this);
		yejianBox.setOnCheckedChangeListener(this);
	}

	@Override
	protected void setData() {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning notification off writes false for all three, then unchecks and locks sound and
		// shake; e.g. with sound on, soundBox.setChecked(false) fires this method again for
		// soundBox, which writes the same false a second time.
		if (buttonView == notificationBox) {
			SetUT.getInstance(mContext).setNotification(isChecked);
			SetUT.getInstance(mContext).setSound(isChecked);
			SetUT.getInstance(mContext).setShake(isChecked);
			soundBox.setChecked(isChecked);
			shakeBox.setChecked(isChecked);
			soundBox.setClickable(isChecked);
			shakeBox.setClickable(isChecked);
		}
		// Separate ifs are fine because buttonView matches at most one box.
		if (buttonView == soundBox) {
			SetUT.getInstance(mContext).setSound(isChecked);
		}
		if (buttonView == shakeBox) {
			SetUT.getInstance(mContext).setShake(isChecked);
		}
		if (buttonView == yejianBox) {
			SetUT.getInstance(mContext).setYejian(isChecked);
		}
	}

	/**
	 * No HTTP task is started by this screen, so both network callbacks stay empty.
	 */
	@Override
	public void success(String result, int taskkey) {

	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {

	}
}
