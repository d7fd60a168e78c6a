package xc.software.zxangle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AngelBackend;
import xc.software.zxangle.App.AppConfig;
import xc.software.zxangle.Login.LoginUT;

/** Each test gets a fresh backend replacement on a loopback port, with the app's web URL pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AngelBackend backend;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend = AngelBackend.start(0);
		AppConfig.setWebsUrl(app, backend.url());
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds: replies arrive from other threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("condition not met in 10 s");
	}

	/** Posts an action straight to the backend, as another phone would; returns its reply. */
	protected JSONObject post(String action, String data, String ak) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(backend.url() + action).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("data=" + URLEncoder.encode(data, "UTF-8") + (ak == null ? "" : "&AK=" + ak)).getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Registers a user at the backend and signs in; returns the login reply (Ak, Id, UserName, Leve). */
	protected JSONObject account(String userno) throws Exception {
		post("User/Registration", "{\"userno\":\"" + userno + "\",\"password\":\"123456\",\"type\":\"0\",\"phone\":\"13800000000\",\"username\":\"" + userno + "\",\"image\":\"\"}", null);
		return post("User/Login", "{\"userno\":\"" + userno + "\",\"password\":\"123456\",\"usertype\":\"0\",\"clintID\":\"c\"}", null);
	}

	/** An account whose login the app holds, as after a sign-in on this phone. */
	protected JSONObject signIn(String userno) throws Exception {
		JSONObject login = account(userno);
		LoginUT.getInstance().setAcc(userno);
		LoginUT.getInstance().setPwd("123456");
		LoginUT.getInstance().setAK(login.getString("Ak"));
		LoginUT.getInstance().setID(login.getString("Id"));
		LoginUT.getInstance().setName(login.getString("UserName"));
		return login;
	}

	protected <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	protected Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
