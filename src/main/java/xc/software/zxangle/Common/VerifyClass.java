package xc.software.zxangle.Common;

import android.text.TextUtils;
import android.view.View;

/**
 * 验证类
 *
 */
public class VerifyClass {
	/**
	 * 验证手机号合法性
	 * @param mobiles
	 * @return true false
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string: 11 digits, a leading 1, then 3, 5 or 8, e.g.
		// 13812345678.
		String telRegex = "[1][358]\\d{9}";

		if (isEmpty(mobiles)) {
			return false;
		} else {
			return mobiles.matches(telRegex);
		}
	}
	
	/**
	 * 验证密码合法性 
	 * @param pwd
	 * @return
	 */
	public static boolean is6pwd(String pwd) {
		// At least six characters with no whitespace; any space fails.
		String pwdRegex="\\S{6,}";
		if (isEmpty(pwd)) {
			return false;
		} else {

			return pwd.matches(pwdRegex);
		}
	}

	/**
	 * 验证输入框是否为空
	 * @param text
	 * @return true false
	 */
	public static boolean isEmpty(String text) {

		return TextUtils.isEmpty(text);
	}

	/**
	 * 验证是否相等
	 * @param text1
	 * @param text2
	 * @return
	 */
	public static boolean isSame(String text1, String text2) {
		// text1 must not be null; a null text2 gives false.
		return text1.equals(text2);
	}

	/**
	 * 让某条目获取焦点
	 * @param view
	 */
	public static void viewGetFocus(View view) {

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.requestFocusFromTouch();
	}
}
