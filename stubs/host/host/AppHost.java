// Stand-in for the phone that hosts the app: Robolectric runs it here. Starts the backend replacement on a
// loopback port, lets Robolectric create the app's own AngleApp, points AppConfig at that server, starts WelcomeAT
// and prints the screen that opened and the text that it shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AngelBackend;
import xc.software.zxangle.WelcomeAT;
import xc.software.zxangle.App.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		AngelBackend backend = AngelBackend.start(0);
		AppConfig.setWebsUrl(RuntimeEnvironment.getApplication(), backend.url());
		Activity shown = Robolectric.buildActivity(WelcomeAT.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(shown).getNextStartedActivity();
		if (next != null) {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			shown = Robolectric.buildActivity(screen, next).setup().get();
		}
		StringBuilder texts = new StringBuilder();
		collectTexts(shown.getWindow().getDecorView(), texts);
		System.out.println("backend: " + backend.url());
		System.out.println("screen: " + shown.getClass().getSimpleName());
		System.out.println("text: " + texts.toString().trim());
		backend.stop();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
