/*
 * A ScrollView whose interception hook always returns false, so it never takes a gesture away from
 * a child and scrolls only on touches its children leave unhandled.
 */
package xc.software.zxangle.CommonView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

//自定义ScrollView，不拦截子控件的Touch事件
public class BaiduMapScrollView extends ScrollView {

	public BaiduMapScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMapScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMapScrollView(Context context) {
		super(context);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 让ScrollView不拦截任何子控件的事件；
		return false;
	}
}
