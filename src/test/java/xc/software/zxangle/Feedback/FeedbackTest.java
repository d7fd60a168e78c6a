/*
 * Drives the sighting screens against the loopback backend. The setup registers accounts and
 * publishes two searches. Tests open screens for a search row fetched from the backend, pick an
 * album photo, fill in fields and tap send, then check toasts, adapters, map overlays and the
 * backend's replies. Chat intents use fixed ids that depend on the order in which the setup
 * creates accounts and searches.
 */
package xc.software.zxangle.Feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xc.software.zxangle.AppTestBase;
import xc.software.zxangle.R;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.MainAT;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.Photo.photo.AlbumAT;
import xc.software.zxangle.Photo.photo.PhotoConfig;

public class FeedbackTest extends AppTestBase {
	private static final String PUB = "13900000001", HELPER = "13900000002", PAGE = "{\"rp\":\"10\",\"page\":\"1\"}";
	/**
	 * These bytes are written as the picked album photo.
	 */
	private static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	// distinct ids: publisher 3, helper 4, search 2 (lost at 30.0/114.0), the helper's sighting 1
	@Before
	public void publish() throws Exception {
		// Two filler accounts take the first ids, so the publisher and the helper get the ids that
		// the chat intent uses.
		account("13800000001");
		account("13800000002");
		String ak = account(PUB).getString("Ak");
		account(HELPER);
		// Both searches are posted with the publisher's key at the same place; the second post is
		// the search with id 2.
		for (String name : new String[] { "李四", "张小宝" }) {
			post("XZRY/FB", "{\"Name\":\"" + name + "\",\"AsName\":\"宝宝\",\"IsClothingLine\":\"true\",\"Address\":\"武汉\","
					+ "\"remark\":\"红衣\",\"Sex\":\"男\",\"Longitude\":\"114.0\",\"Latitude\":\"30.0\",\"Image\":[]}", ak);
		}
	}

	/**
	 * Gives the GPS provider a last known fix of 30.5, 114.3, which the first test then expects as
	 * the sighting marker's position.
	 */
	private void locate() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	private Intent search(Class<?> screen) throws Exception {
		// Takes the first row of the searches list as the signed-in user sees it, and turns it
		// into the AngelMainMod extra under the key mod.
		JSONObject row = post("XZRY/XZRYFd", PAGE, LoginUT.getInstance().getAK()).getJSONArray("rows").getJSONObject(0);
		return new Intent(app, screen).putExtra("mod", new Gson().fromJson(row.toString(), AngelMainMod.class));
	}

	private Intent chat() {
		// id is the search, subId the publisher, fkuserId the helper and fkrenId the sighting.
		return new Intent(app, FeedBackMsgAT.class).putExtra("id", "2").putExtra("subId", "3").putExtra("fkuserId", "4")
				.putExtra("fkrenId", "1");
	}

	private void sightByPost() throws Exception {
		// Reports a sighting of search 2 straight to the backend with a fresh login key of the
		// helper, skipping the feedback screen.
		post("XZRY/XZD", "{\"DSRYId\":\"2\",\"Address\":\"公园\",\"remark\":\"看到了\",\"Longitude\":\"114.3\",\"Latitude\":\"30.5\"}",
				account(HELPER).getString("Ak"));
	}

	private void pickPhoto(Activity screen, View button) throws Exception {
		button.performClick();
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(AlbumAT.class.getName(), album.getComponent().getClassName());
		File png = new File(PhotoConfig.PHOTO_MASS_DECREMENT_PATH, "7.png");
		png.getParentFile().mkdirs();
		Files.write(png.toPath(), PNG);
		// The result names one photo, whose id 7 matches the file 7.png written above.
		shadowOf(screen).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra("action", "album").putExtra("num", 1).putExtra("id0", 7L));
	}

	private FeedBackAT sighting() throws Exception {
		FeedBackAT screen = start(search(FeedBackAT.class));
		pickPhoto(screen, screen.findViewById(R.id.feedback_headphoto));
		((EditText) screen.findViewById(R.id.feedback_remark)).setText("在公园门口");
		screen.findViewById(R.id.title_bar_right_menu).performClick();
		return screen;
	}

	private void waitForToast(String text) throws Exception {
		// The toast comes from a reply on another thread, so the main looper is run until it
		// shows.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void assertOpensChat(Intent tapped) {
		assertEquals(FeedBackMsgAT.class.getName(), tapped.getComponent().getClassName());
		for (String key : new String[] { "id", "subId", "fkuserId", "fkrenId" }) {
			assertEquals(key, chat().getStringExtra(key), tapped.getStringExtra(key));
		}
	}

	/**
	 * The helper's sighting is listed on the helper's feedback list and opens the chat. For the
	 * publisher, it adds a marker at the helper's fix, and the chat shows the confirm button.
	 */
	@Test
	public void sightingShowsInBothListsWithItsMarkerAndOpensTheChat() throws Exception {
		locate();
		signIn(HELPER);
		FeedBackAT send = sighting();
		waitFor(send::isFinishing);
		assertEquals("反馈成功，感谢您的回复\n请等候发布人确认反馈内容是否符合", ShadowToast.getTextOfLatestToast());

		FeedBackListAT mine = start(FeedBackListAT.class);
		waitFor(() -> mine.adapter.getCount() == 1);
		View row = mine.adapter.getView(0, null, mine.listview);
		assertEquals("小名: 宝宝", text(row, R.id.feedback_list_name));
		assertEquals("在公园门口", text(row, R.id.feedback_list_mark));
		row.performClick();
		assertOpensChat(next(mine));

		signIn(PUB);
		FeedBackDetailsAT details = start(search(FeedBackDetailsAT.class));
		waitFor(() -> details.adapter.getCount() == 1);
		// Overlay 1 is the sighting's marker, and it must sit on the fix from locate().
		LatLng found = ((Marker) details.mMapView.getMap().getOverlays().get(1)).getPosition();
		assertEquals(30.5, found.latitude, 1e-9);
		assertEquals(114.3, found.longitude, 1e-9);
		View cell = details.adapter.getView(0, null, details.gridview);
		// The helper's nickname is its account number, as account() registers it.
		assertEquals("反馈人: " + HELPER, text(cell, R.id.feedback_list_fbname));
		cell.performClick();
		Intent tapped = next(details);
		assertOpensChat(tapped);
		// The publisher, unlike the helper, sees the confirm button in the chat.
		Button confirm = start(tapped).findViewById(R.id.title_bar_right_menu);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		assertEquals("亲已回到身边", confirm.getText().toString());
	}

	/**
	 * Sending checks for a photo before a position. Once a sighting is accepted, a second one from
	 * the same helper is refused and that screen stays open. After the publisher confirms the
	 * find, the same resend closes the screen with a thank-you.
	 */
	@Test
	public void sightingNeedsPhotoAndPositionAndIsRefusedTwiceAndOnceFound() throws Exception {
		signIn(HELPER);
		FeedBackAT unlocated = start(search(FeedBackAT.class));
		View send = unlocated.findViewById(R.id.title_bar_right_menu);
		// With neither a photo nor a fix, the photo is asked for first.
		send.performClick();
		assertEquals("必须上传相片", ShadowToast.getTextOfLatestToast());
		pickPhoto(unlocated, unlocated.findViewById(R.id.feedback_headphoto));
		// No fix has been set yet, so the position check refuses.
		send.performClick();
		assertEquals("未获取到您的所在位置，无法发布寻亲.", ShadowToast.getTextOfLatestToast());

		locate();
		FeedBackAT first = sighting();
		waitFor(first::isFinishing);
		FeedBackAT again = sighting();
		waitForToast("您已反馈过此寻亲信息");
		assertFalse(again.isFinishing());

		// the publisher confirms on the sightings screen (no rating)
		signIn(PUB);
		FeedBackDetailsAT details = start(search(FeedBackDetailsAT.class));
		details.findViewById(R.id.title_bar_right_menu).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast("恭喜您，亲已回来");
		Intent home = next(details);
		assertEquals(MainAT.class.getName(), home.getComponent().getClassName());
		assertEquals(4, home.getIntExtra("type", 0));

		signIn(HELPER);
		// The refused screen still holds its photo and remark, so this tap sends again, now after
		// the find is confirmed.
		again.findViewById(R.id.title_bar_right_menu).performClick();
		waitFor(again::isFinishing);
		assertEquals("寻亲消息已关闭，感谢您的热心帮助", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * With the backend stopped, a photo upload reports failure and hides its progress dialog.
	 */
	@Test
	public void failedUploadAndFailedListReloadAreToldAndEnd() throws Exception {
		locate();
		signIn(HELPER);
		FeedBackListAT mine = start(FeedBackListAT.class);
		// The list's first load must finish while the backend is still up.
		waitFor(() -> !mine.pd.isShowing());
		FeedBackAT send = start(search(FeedBackAT.class));
		pickPhoto(send, send.findViewById(R.id.feedback_headphoto));
		// The backend is stopped after search() has fetched its row, so only the upload fails.
		backend.stop();
		send.findViewById(R.id.title_bar_right_menu).performClick();
		waitForToast("图片上传失败");
		assertFalse(send.pd.isShowing());

		// pull the list down: the header spins, and goes back once the reload has failed
		TextView header = (TextView) mine.mPullToRefreshView.getChildAt(0);
		// A 300-pixel downward drag, from y 100 to y 400 at x 100.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			mine.mPullToRefreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		assertEquals("正在刷新…", header.getText().toString());
		waitFor(() -> "下拉刷新".equals(header.getText().toString()));
	}

	private FeedBackMsgAT say(String text) throws Exception {
		// Opens the chat and waits for its first load; after sending the text, it expects exactly
		// one more message and a success toast.
		FeedBackMsgAT screen = start(chat());
		waitFor(() -> !screen.pd.isShowing());
		int before = screen.adapter.getCount();
		((EditText) screen.findViewById(R.id.fb_msg_edit)).setText(text);
		screen.findViewById(R.id.fb_msg_sub).performClick();
		waitFor(() -> screen.adapter.getCount() == before + 1);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		return screen;
	}

	// the helper's message shows on the right, the publisher's on the left, oldest first
	private void assertBothMessages(FeedBackMsgAT screen) {
		assertEquals(2, screen.adapter.getCount());
		assertEquals("我在公园看到了", text(screen.adapter.getView(0, null, screen.listview), R.id.item_msg_content_r));
		assertEquals("谢谢，马上过去", text(screen.adapter.getView(1, null, screen.listview), R.id.item_msg_content_l));
	}

	/**
	 * Messages from both sides reach the chat. The helper's feedback list flags the unread reply,
	 * and opening the chat lets the backend mark it read.
	 */
	@Test
	public void chatByTextReachesBothSidesInOrderAndIsMarkedRead() throws Exception {
		sightByPost();
		signIn(HELPER);
		FeedBackMsgAT helperChat = say("我在公园看到了");
		assertEquals(View.INVISIBLE, helperChat.findViewById(R.id.title_bar_right_menu).getVisibility());
		signIn(PUB);
		assertBothMessages(say("谢谢，马上过去"));

		String ak = signIn(HELPER).getString("Ak");
		FeedBackListAT mine = start(FeedBackListAT.class);
		waitFor(() -> mine.adapter.getCount() == 1);
		assertEquals(View.VISIBLE,
				mine.adapter.getView(0, null, mine.listview).findViewById(R.id.feedback_list_noread).getVisibility());
		FeedBackMsgAT again = start(chat());
		waitFor(() -> again.adapter.getCount() == 2);
		assertBothMessages(again);
		// Asks the backend repeatedly, because the row is marked read only some time after the
		// chat opens.
		waitFor(() -> !post("XZRY/GRFKFd", PAGE, ak).getJSONArray("rows").getJSONObject(0).getBoolean("IsNoRead"));
	}

	/**
	 * The publisher confirms from the chat with a photo and four stars. The search's state becomes
	 * 5, and the helper tops the heroes list with level 4 and one find.
	 */
	@Test
	public void confirmFromChatWithStarsAndPhotoCreditsTheHelper() throws Exception {
		sightByPost();
		String ak = signIn(PUB).getString("Ak");
		FeedBackMsgAT screen = start(chat());
		View confirm = screen.findViewById(R.id.title_bar_right_menu);
		confirm.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		confirm.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		pickPhoto(screen, screen.zanImg);
		screen.ratingBar.setRating(4);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast("恭喜您，亲已回来");
		Intent home = next(screen);
		assertEquals(MainAT.class.getName(), home.getComponent().getClassName());
		assertEquals(4, home.getIntExtra("type", 0));

		assertEquals("5", post("XZRY/XZRYFd", PAGE, ak).getJSONArray("rows").getJSONObject(0).getString("DataState"));
		JSONObject hero = post("XZRY/YSBFd2", PAGE, ak).getJSONArray("rows").getJSONObject(0);
		assertEquals(HELPER, hero.getString("UserNo"));
		// Leve carries the four stars given, and SumCount counts the helper's confirmed finds.
		assertEquals("4", hero.getString("Leve"));
		assertEquals("1", hero.getString("SumCount"));
	}
}
