package xc.software.zxangle.Common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import xc.software.zxangle.App.IRequestCallBack;

/**
 * 自定义Base_Fragment 当用户滑动到当前Fragment显示的时候 用户代码才开始执行
 *
 *
 */
public abstract class BaseFragment extends Fragment implements IRequestCallBack {
	private boolean mHasLoadedOnce = false;

	/**
	 * 设置用户是否可以见 ，达到懒加载的目的
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Hints that arrive before the fragment's view is created only update the base state;
		// onActivityCreated replays a visible hint once the view exists.
		if (getView() != null) {
			// 再次显示时的回调，也就是从滑动切换走了后又切换回来的
			if (isVisibleToUser && mHasLoadedOnce) {
				// everyTimeRun is skipped on the first showing; only onlyOneRun runs then.
				everyTimeRun();
			}
			// The flag is set before onlyOneRun, so if onlyOneRun throws, it is still never called
			// again for this instance.
			if (isVisibleToUser && !mHasLoadedOnce) {
				// 这里做些请求数据操作，保证只执行一次
				mHasLoadedOnce = true;
				onlyOneRun();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 判断是否预加载
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Preloading runs onlyOneRun without waiting for a swipe; a page already shown (e.g. a
		// pager's first page, hinted before its view existed) runs it now too.
		if (isPreload() || getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 空的初始化方法，留给子类重写 必须返回一个view
	 * 
	 * @param view
	 * @param inflater
	 * @return view
	 */
	protected abstract View initView(View view, LayoutInflater inflater);

	/**
	 * 通过initView()创建视图，未返回视图时给出提示
	 * 
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		if (v == null) {
			v = initView(v, inflater);
		}
		if (v == null) {
			ToastHelper.showToastAndCenter(getActivity(), "请在initView()方法中设置v的属性!");
		}
		return v;
	}

	/**
	 * 初始化执行一次(严格意思上的onlyOneRun)，在此函数中已被保证只执行一次 在此函数中执行请求及数据与视图的绑定
	 */
	protected abstract void onlyOneRun();

	/**
	 * 每次显示时都执行
	 */
	protected abstract void everyTimeRun();

	/**
	 * 返回是否需要预加载
	 * 
	 * @return
	 */
	protected abstract boolean isPreload();

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
