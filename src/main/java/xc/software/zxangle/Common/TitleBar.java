/*
 * Wraps a title bar that lives in an Activity's layout. The constructors look up the left button,
 * right button and title text by id in that Activity, and the setters then change their text,
 * background and click handling. The Activity's content view holding those ids must already be
 * set, because the lookups happen only once, in the constructor.
 */
package xc.software.zxangle.Common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import xc.software.zxangle.R;

/**
 * 基本UI控件类
 * */
public class TitleBar {

	/**
	 * Cast to Activity for every lookup and for finish(), so a Context that is not an Activity
	 * fails with a ClassCastException.
	 */
	Context context; // Activity Input
	Button leftMenu; // 左边按钮
	Button rightMenu; // 右边按钮
	TextView TitleName; // 标题文字

	/** title format types */
	public static final int TITLE_MAIN = 0;
	public static final int TITLE_ONLY_BACK = 1;
	public static final int TITLE_ONLY_TITLE = 2;
	public static final int TITLE_BACK_AND_RIGHTMENU = 3;

	/** constructor */
	public TitleBar(Context context) {
		this.context = context;
		leftMenu = (Button) ((Activity) this.context).findViewById(R.id.title_bar_left_menu);
		rightMenu = (Button) ((Activity) this.context).findViewById(R.id.title_bar_right_menu);
		TitleName = (TextView) ((Activity) this.context).findViewById(R.id.title_bar_name);
	}

	/**
	 * Same lookups as above, then the type picks a preset; a value outside the four constants
	 * leaves every view as the layout set it.
	 */
	public TitleBar(Context context, int type) {
		this.context = context;
		leftMenu = (Button) ((Activity) this.context).findViewById(R.id.title_bar_left_menu);
		rightMenu = (Button) ((Activity) this.context).findViewById(R.id.title_bar_right_menu);
		TitleName = (TextView) ((Activity) this.context).findViewById(R.id.title_bar_name);
		switch (type) {
		case TITLE_MAIN:
			leftMenu.setVisibility(View.GONE);
			((Activity) this.context).findViewById(R.id.title_bar_left_menu_main).setVisibility(View.VISIBLE);
			break;
		case TITLE_ONLY_BACK:// 只有返回按钮
			// INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
			rightMenu.setVisibility(View.INVISIBLE);
			// Background id 0 clears any background, leaving a text-only button that closes the
			// Activity.
			setLeftMenu(0, new OnClickListener() {
				public void onClick(View v) {
					((Activity) context).finish();
				}
			}, "返回");
			break;
		case TITLE_ONLY_TITLE:// 只有标题
			rightMenu.setVisibility(View.INVISIBLE);
			leftMenu.setVisibility(View.INVISIBLE);
			break;
		case TITLE_BACK_AND_RIGHTMENU:// 有返回和右侧按钮
			rightMenu.setVisibility(View.VISIBLE);
			setLeftMenu(0, new OnClickListener() {
				public void onClick(View v) {
					((Activity) context).finish();
				}
			}, "返回");
			break;
		default:
			break;
		}
	}

	/** set title name */
	public void setTitleName(String titleName) {
		TitleName.setText(titleName);
	}

	/** set title name */
	public void setTitleName(int titleName) {
		TitleName.setText(titleName);
	}

	/** set left menu */
	public void setLeftMenu(OnClickListener listener) {
		leftMenu.setOnClickListener(listener);
	}

	public void setLeftMenu(int resid, OnClickListener listener) {
		leftMenu.setBackgroundResource(resid);
		leftMenu.setOnClickListener(listener);
	}

	public void setLeftMenu(int resid, OnClickListener listener,
			String btnName) {
		leftMenu.setBackgroundResource(resid);
		leftMenu.setOnClickListener(listener);
		leftMenu.setText(btnName);
	}

	public void setRightMenu(OnClickListener listener) {
		rightMenu.setOnClickListener(listener);
	}

	/** set right menu */
	public void setRightMenu(int resid, OnClickListener listener) {
		rightMenu.setBackgroundResource(resid);
		rightMenu.setOnClickListener(listener);
	}

	public void setRightMenu(int resid, OnClickListener listener,
			String btnName) {
		// GONE also frees the title's space, and a later setTitleName only changes the text, so it
		// does not bring the title back.
		TitleName.setVisibility(View.GONE);//避免TitleName显示挡住RightMenu
		rightMenu.setBackgroundResource(resid);
		rightMenu.setOnClickListener(listener);
		rightMenu.setText(btnName);
	}
	
}
