/*
 * Drives the login, WeChat and register screens by filling their fields and tapping submit, then
 * reads toasts, field errors and the next started screen. WeChat results come from system
 * properties named wechat.<key>. Without them, a tap reports a cancelled connection, so they are
 * cleared after each test.
 */
package xc.software.zxangle.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xc.software.zxangle.AppTestBase;
import xc.software.zxangle.Main.MainAT;
import xc.software.zxangle.R;

public class LoginTest extends AppTestBase {
	private static final String[] WECHAT = { "uid", "unionid", "nickname", "headimgurl" };

	@After
	public void clearWechat() {
		for (String key : WECHAT) {
			System.clearProperty("wechat." + key);
		}
	}

	private static void fill(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Opens a fresh login screen, fills both fields and taps submit without waiting for the reply.
	 */
	private LoginAT login(String acc, String pwd) {
		LoginAT screen = start(LoginAT.class);
		fill(screen, R.id.login_account, acc);
		fill(screen, R.id.login_pwd, pwd);
		screen.findViewById(R.id.login_submit).performClick();
		return screen;
	}

	private void reachesHome(Activity screen) throws Exception {
		// The home screen starts after the reply, which arrives on another thread.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainAT.class.getName(), next(screen).getComponent().getClassName());
	}

	private void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void assertNoDialogLeft() {
		// Every dialog shown so far must have been dismissed by now.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void emptyAccountOrPasswordIsAskedFor() {
		// Each toast is read at once, without waiting for a reply.
		login("", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		login("13900000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freshInstallWaitsForPushIdThenReachesHome() throws Exception {
		String id = account("13900000001").getString("Id");
		// Signing in on a fresh install stores the id and name that the backend returns.
		reachesHome(login("13900000001", "123456"));
		assertEquals(id, LoginUT.getInstance().getId());
		assertEquals("13900000001", LoginUT.getInstance().getName());
		// The stored login key must be accepted by the backend, which answers with processstate 0.
		assertEquals(0, post("User/Update", "{\"Password\":\"123456\"}", LoginUT.getInstance().getAK()).getInt("processstate"));
	}

	@Test
	public void wrongPasswordOrUnknownUserIsToldWithNoDialogLeft() throws Exception {
		account("13900000001");
		LoginAT screen = login("13900000001", "654321");
		waitForToast("密码不对");
		// No dialog stays open after the refusal.
		assertNoDialogLeft();
		// Only the account changes; the wrong password stays in its field.
		fill(screen, R.id.login_account, "13900000002");
		screen.findViewById(R.id.login_submit).performClick();
		waitForToast("用户不存在");
		// Neither failure starts another screen.
		assertNull(next(screen));
	}

	@Test
	public void wechatSignInRegistersOnceAndReachesHomeOrIsCancelled() throws Exception {
		LoginAT screen = start(LoginAT.class);
		screen.findViewById(R.id.weixinlogin).performClick();
		// With no properties set, the tap ends in the cancelled toast once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("连接被取消", ShadowToast.getTextOfLatestToast());
		String[] values = { "wx1", "union1", "小明", "http://img/1.png" };
		for (int i = 0; i < WECHAT.length; i++) {
			System.setProperty("wechat." + WECHAT[i], values[i]);
		}
		// Now the properties supply a WeChat account, which is registered and signed in.
		screen.findViewById(R.id.weixinlogin).performClick();
		reachesHome(screen);
		// 再次微信登录：账号已注册(-2.2)，照样登录
		LoginAT again = start(LoginAT.class);
		again.findViewById(R.id.weixinlogin).performClick();
		reachesHome(again);
		assertNoDialogLeft();
		// The nickname and head image come from the WeChat values, and the login type is 1 after a
		// WeChat sign-in.
		assertEquals("小明", LoginUT.getInstance().getName());
		assertEquals("http://img/1.png", LoginUT.getInstance().getPhotoPath());
		assertEquals(1, LoginUT.getInstance().getLoginType());
	}

	/**
	 * Fills all four register fields and taps next; the first invalid field gets an error.
	 */
	private RegisterAT register(String acc, String name, String pwd, String pwd2) {
		RegisterAT screen = start(RegisterAT.class);
		fill(screen, R.id.resgister_account, acc);
		fill(screen, R.id.resgister_username, name);
		fill(screen, R.id.resgister_pwd, pwd);
		fill(screen, R.id.resgister_pwd2, pwd2);
		screen.findViewById(R.id.resgister_next).performClick();
		return screen;
	}

	private static String error(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getError().toString();
	}

	@Test
	public void registerChecksFieldsInOrder() {
		// Each case makes one field invalid and reads its error, in the order account, nickname,
		// password, confirmation.
		assertEquals("请填写账号", error(register("", "小明", "1", "1"), R.id.resgister_account));
		assertEquals("请填写昵称", error(register("a", "", "1", "1"), R.id.resgister_username));
		assertEquals("请填写密码", error(register("a", "小明", "", ""), R.id.resgister_pwd));
		assertEquals("请正确填写确认密码", error(register("a", "小明", "1", "2"), R.id.resgister_pwd2));
	}

	@Test
	public void registerCreatesAccountAndRefusesItTwice() throws Exception {
		// A new account is created and the screen finishes with a success toast; the backend then
		// signs the account in under the given nickname.
		RegisterAT screen = register("13900000001", "小明", "123456", "123456");
		waitFor(screen::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject login = post("User/Login", "{\"userno\":\"13900000001\",\"password\":\"123456\"}", null);
		assertEquals("小明", login.getString("UserName"));
		// Registering the same number again is refused, and the screen stays open.
		RegisterAT twice = register("13900000001", "小红", "1", "1");
		waitForToast("用户已存在");
		assertFalse(twice.isFinishing());
	}
}
