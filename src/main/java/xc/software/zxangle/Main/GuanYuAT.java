/*
 * An about screen that shows the app name followed by the version name, plus a radio group that
 * switches a test-URL flag in SetUT. The network callbacks and setData are empty, so this screen
 * sends no requests.
 */
package xc.software.zxangle.Main;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Main.Util.SetUT;
import xc.software.zxangle.R;

public class GuanYuAT extends BaseActivity{

	@Override
	public void success(String result, int taskkey) {}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {}

	@ViewInject(R.id.guanyu_img)
	ImageView imgEwm;
	@ViewInject(R.id.guanyu_version)
	TextView tvVersion;
	@ViewInject(R.id.guanyu_rg)
	RadioGroup rg;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_guanyu_at);
	}

	@Override
	protected void init() {
		// Fills the @ViewInject fields (imgEwm, tvVersion, rg), which stay null until this call.
		ViewUtils.inject(this);

		titleBar = new TitleBar(mContext, TitleBar.TITLE_ONLY_BACK);
		titleBar.setTitleName("关于众寻");
		
		// If the version lookup throws, the exception is only printed: the label keeps its layout
		// text and the screen still opens.
		try {
			tvVersion.setText(getResources().getString(R.string.app_name)+AppComm.getVersionName(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setEvent() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The flag is written through SetUT every time the checked button changes. Any
				// other id is ignored and shows no toast.
				switch (checkedId) {
				case R.id.guanyu_rb1:
					SetUT.getInstance(mContext).setTestURL(true);
					showToast("应用已切换为演练版");
					break;
				case R.id.guanyu_rb2:
					SetUT.getInstance(mContext).setTestURL(false);
					showToast("应用已切换为正式版");
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	protected void setData() {
		
	}
}
