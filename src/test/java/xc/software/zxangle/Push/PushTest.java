/*
 * Checks how the app reacts to push messages: push() broadcasts a payload carrying a processstate
 * code, then each test reads the notification under id 1 and waits for the open screen to reload
 * from the backend. By the assertions, 1 is a new search, 2 a sighting on the user's own search, 3
 * a chat message and 4 a found person. States 1, 2 and 4 use sounds from res/raw and 3 the default
 * sound. The last test covers SetUT's notification and sound switches.
 */
package xc.software.zxangle.Push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.igexin.sdk.PushConsts;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import xc.software.zxangle.AppTestBase;
import xc.software.zxangle.Feedback.FeedBackDetailsAT;
import xc.software.zxangle.Feedback.FeedBackMsgAT;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.MainAT;
import xc.software.zxangle.Main.Util.SetUT;
import xc.software.zxangle.R;
import xc.software.zxangle.Release.ReleaseListAT;

public class PushTest extends AppTestBase {
	private static final String SEARCH = "{\"AsName\":\"豆豆\",\"Longitude\":\"116.4\",\"Latitude\":\"39.9\"}";
	private static final String SIGHT = "{\"DSRYId\":\"1\",\"Longitude\":\"116.5\",\"Latitude\":\"39.8\"}";

	/**
	 * Builds the broadcast as the push SDK sends it: action "com.igexin.sdk.action." plus the
	 * package name, the GET_MSG_DATA code and the payload as UTF-8 bytes. Robolectric delivers
	 * broadcasts through the main looper, so idling it runs the receiver before the caller checks
	 * notifications or lists.
	 */
	private void push(String json) throws Exception {
		Intent intent = new Intent("com.igexin.sdk.action." + app.getPackageName());
		intent.putExtra("action", PushConsts.GET_MSG_DATA);
		intent.putExtra("payload", json.getBytes("UTF-8"));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Each push here is expected under notification id 1, so this reads the latest one, asserts
	 * its text and returns it for checks on sound or tap intent.
	 */
	private Notification shown(String text) {
		Notification n = notices().getNotification(1);
		assertEquals(text, shadowOf(n).getContentText());
		return n;
	}

	private String sound(int id) {
		return "android.resource://" + app.getPackageName() + "/" + id;
	}

	@Test
	public void newAndFoundSearchesReloadHome() throws Exception {
		signIn("13900000001");
		String ak = account("13900000002").getString("Ak");
		post("XZRY/FB", SEARCH, ak);
		ListView list = start(MainAT.class).findViewById(R.id.angel_main_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// This second search can reach the open list only through the push below; without the push
		// the count would stay at 1.
		post("XZRY/FB", SEARCH, ak);
		push("{\"processstate\":1}");
		assertEquals(sound(R.raw.notify_release), shown("有一条寻亲信息发布").sound.toString());
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The empty FKRenId matches no sighting, so the search is only marked found and no helper
		// is credited.
		post("XZRY/QR", "{\"DSRYId\":\"1\",\"FKRenId\":\"\",\"Leve\":\"0\"}", ak);
		push("{\"processstate\":4}");
		assertEquals(sound(R.raw.notify_found), shown("天使已找到,感谢您的爱心参与").sound.toString());
		// Rows come newest first, so the first search, now found, is expected in row 1 with its
		// found marker shown.
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getView(1, null, list).findViewById(R.id.angel_list_yzd).getVisibility() == View.VISIBLE);
	}

	@Test
	public void feedbackReloadsOpenScreenAndTapOpensMyList() throws Exception {
		signIn("13900000001");
		post("XZRY/FB", SEARCH, LoginUT.getInstance().getAK());
		String ak = account("13900000002").getString("Ak");
		ReleaseListAT mine = start(ReleaseListAT.class);
		ListView list = mine.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// The item click only records the intent; building FeedBackDetailsAT from it and waiting
		// for its progress dialog to close gives a loaded screen before the sighting is posted.
		ActivityController<FeedBackDetailsAT> details = Robolectric.buildActivity(FeedBackDetailsAT.class, next(mine)).setup();
		waitFor(() -> !details.get().pd.isShowing());
		post("XZRY/XZD", SIGHT, ak);
		push("{\"processstate\":2}");
		assertEquals(sound(R.raw.notify_feedback), shown("您发布的信息得到反馈").sound.toString());
		GridView grid = details.get().findViewById(R.id.gridview);
		waitFor(() -> grid.getAdapter().getCount() == 1);

		// With the details screen gone, the next push is checked against the list screen alone,
		// with sound off.
		details.pause().stop().destroy();
		SetUT.getInstance(app).setSound(false); // 关了声音也照样刷新
		push("{\"processstate\":2}");
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getView(0, null, list).findViewById(R.id.angel_list_type).getVisibility() == View.VISIBLE);
		// getSavedIntent gives the intent a tap on the notification would fire; it opens MainAT,
		// which is expected to start ReleaseListAT at once.
		MainAT main = start(shadowOf(shown("您发布的信息得到反馈").contentIntent).getSavedIntent());
		assertEquals(ReleaseListAT.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void chatMessageTapOpensChatWhichReloads() throws Exception {
		JSONObject me = signIn("13900000001");
		String ak = account("13900000002").getString("Ak");
		post("XZRY/FB", SEARCH, ak);
		post("XZRY/XZD", SIGHT, me.getString("Ak"));
		String say = "{\"RenId\":\"1\",\"FKUserId\":\"1\",\"PostType\":\"0\",\"SendText\":\"在吗\"}";
		String chat = "{\"processstate\":3,\"data\":{\"Id\":\"1\",\"RenId\":\"1\",\"SubmitUser\":\"2\",\"FindUser\":\"1\"}}";
		post("XZRY/LiaoTian", say, ak);
		push(chat);
		Notification n = shown("您有反馈通讯更新");
		// Chat notifications set the default sound flag instead of a raw sound URI.
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent open = next(start(shadowOf(n.contentIntent).getSavedIntent()));
		assertEquals(FeedBackMsgAT.class.getName(), open.getComponent().getClassName());
		ListView list = start(open).findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		post("XZRY/LiaoTian", say, ak);
		push(chat);
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void soundAndNotificationSwitches() throws Exception {
		SetUT.getInstance(app).setNotification(false);
		push("{\"processstate\":1}");
		// With notifications off the push posts nothing at all; no sign-in is needed for this.
		assertEquals(0, notices().size());
		SetUT.getInstance(app).setNotification(true);
		SetUT.getInstance(app).setSound(false);
		push("{\"processstate\":1}");
		assertNull(shown("有一条寻亲信息发布").sound);
	}
}
