// Replacement of ResideMenu: wraps the activity's content; opening a side menu shrinks the content
// to the other side and shows that side's items.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private final LinearLayout[] menus = new LinearLayout[2];
	private View content;
	private OnMenuListener listener;
	private float scale = 0.5f;
	private int opened = -1;
	private final int slop;
	private float downX, downY;
	// 当前手势: 0 交给子视图, 1 点在缩小的内容上, 2 已当作滑动处理
	private int mode;

	public ResideMenu(Context context) {
		super(context);
		slop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
		for (int i = 0; i < 2; i++) {
			menus[i] = new LinearLayout(context);
			menus[i].setOrientation(LinearLayout.VERTICAL);
			menus[i].setGravity(Gravity.CENTER_VERTICAL);
			menus[i].setVisibility(GONE);
			addView(menus[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					i == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT));
		}
	}

	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this, 0);
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setMenuListener(OnMenuListener listener) {
		this.listener = listener;
	}

	public void setScaleValue(float scale) {
		this.scale = scale;
	}

	public void addMenuItem(View item, int direction) {
		menus[direction].addView(item);
	}

	public void openMenu(int direction) {
		opened = direction;
		menus[direction].setVisibility(VISIBLE);
		menus[1 - direction].setVisibility(GONE);
		int w = getResources().getDisplayMetrics().widthPixels;
		// The content jumps straight to its shrunk place, whereas the library's ResideMenu
		// animates the shrink and the menu's appearance; closeMenu likewise restores the content
		// at once.
		content.setScaleX(scale);
		content.setScaleY(scale);
		content.setTranslationX(direction == DIRECTION_LEFT ? w / 2 : -w / 2);
		if (listener != null) {
			listener.openMenu();
		}
	}

	public void closeMenu() {
		opened = -1;
		menus[0].setVisibility(GONE);
		menus[1].setVisibility(GONE);
		content.setScaleX(1);
		content.setScaleY(1);
		content.setTranslationX(0);
		if (listener != null) {
			listener.closeMenu();
		}
	}

	public boolean isOpened() {
		return opened >= 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float dx = ev.getX() - downX;
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			mode = isOpened() && onContent(ev) ? 1 : 0;
		} else if (mode == 0 && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
				&& Math.abs(dx) > slop && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)) {
			// 水平滑动: 取消子视图的手势, 向右打开左菜单, 向左打开右菜单, 菜单已开则关闭
			mode = 2;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			// Once the swipe passes the threshold, the menu opens or closes fully in one step,
			// whereas in the library's ResideMenu the content scales along with the finger while
			// dragging.
			if (isOpened()) {
				closeMenu();
			} else {
				openMenu(dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT);
			}
		} else if (mode == 1 && action == MotionEvent.ACTION_UP) {
			closeMenu();
		}
		return mode != 0 || super.dispatchTouchEvent(ev);
	}

	private boolean onContent(MotionEvent ev) {
		RectF r = new RectF(0, 0, content.getWidth(), content.getHeight());
		content.getMatrix().mapRect(r);
		r.offset(content.getLeft(), content.getTop());
		return r.contains(ev.getX(), ev.getY());
	}
}
