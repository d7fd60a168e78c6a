/*
 * Shows the safety-tips layout under a title bar with only a back button and the title "安全提示"; it
 * makes no requests, so its success and fail hooks are empty.
 */
package xc.software.zxangle.Main;

import com.lidroid.xutils.exception.HttpException;

import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.R;

public class AnQuanTiShiAT extends BaseActivity {

    @Override
    public void success(String result, int taskkey) {

    }

    @Override
    public void fail(HttpException error, String msg, int taskkey) {

    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_anquantishi_at);
    }

    @Override
    protected void init() {
        titleBar = new TitleBar(mContext, TitleBar.TITLE_ONLY_BACK);
        titleBar.setTitleName("安全提示");
    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setData() {

    }
}
