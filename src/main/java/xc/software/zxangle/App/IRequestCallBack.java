/*
 * Callback for AngelHttpClient results; taskkey tells which of the caller's requests finished.
 */
package xc.software.zxangle.App;

import com.lidroid.xutils.exception.HttpException;

public interface  IRequestCallBack {
	 // 联网过程中出错
    public void fail(HttpException error, String msg, int taskkey);

    // JSon数据获取完成后的回调
    public void success(String result, int taskkey);
}
