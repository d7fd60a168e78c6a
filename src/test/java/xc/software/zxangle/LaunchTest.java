/*
 * Checks where the welcome screen leads: to the guide on the first open, to login once the guide
 * has been left, and to home or login when a stored account signs in automatically.
 */
package xc.software.zxangle;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import xc.software.zxangle.App.AppUT;
import xc.software.zxangle.Login.BrowAT;
import xc.software.zxangle.Login.LoginAT;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.MainAT;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstOpenShowsGuideThenLogin() throws Exception {
		WelcomeAT welcome = start(WelcomeAT.class);
		assertEquals(BrowAT.class.getName(), next(welcome).getComponent().getClassName());
		BrowAT guide = start(BrowAT.class);
		guide.findViewById(R.id.tv_jump).performClick();
		assertEquals(LoginAT.class.getName(), next(guide).getComponent().getClassName());
		// Once the guide has been left, a second launch skips it.
		assertEquals(LoginAT.class.getName(), next(start(WelcomeAT.class)).getComponent().getClassName());
	}

	@Test
	public void returningUserWithAutoLoginReachesHome() throws Exception {
		// Marks the guide as seen, as after a first open.
		AppUT.getInstance().setOneOpen();
		signIn("13900000001");
		LoginUT.getInstance().setAutoLogin(true);
		WelcomeAT welcome = start(WelcomeAT.class);
		// The next screen is chosen after the sign-in reply, which arrives on another thread.
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertEquals(MainAT.class.getName(), next(welcome).getComponent().getClassName());
	}

	// 自动登录被拒（密码已在别处修改）或请求失败（服务器已停）时，转到登录界面
	@Test
	public void refusedOrFailedAutoLoginOpensLogin() throws Exception {
		AppUT.getInstance().setOneOpen();
		signIn("13900000001");
		LoginUT.getInstance().setAutoLogin(true);
		// This makes the first pass a refusal; the stop at the end of that pass makes the second
		// pass a failed request.
		LoginUT.getInstance().setPwd("654321");
		for (int i = 0; i < 2; i++) {
			WelcomeAT welcome = start(WelcomeAT.class);
			waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
			assertEquals(LoginAT.class.getName(), next(welcome).getComponent().getClassName());
			backend.stop();
		}
	}
}
