/*
 * Exercises publishing a search and the user's own search list against the test backend. publish()
 * fills ReleaseAT after a head photo comes back from AlbumAT and submits through the title bar
 * button; fix() supplies the GPS position it needs and offline() swaps the server URL so requests
 * fail. Uploaded images are checked byte for byte by fetching them back from the backend's files/
 * URLs. Further tests cover the extra-photo grid, paging and pull gestures in ReleaseListAT, row
 * reuse in ReleaseListAdapter and ReleasePhotoUT uploading several files in order.
 */
package xc.software.zxangle.Release;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import xc.software.zxangle.AppTestBase;
import xc.software.zxangle.R;
import xc.software.zxangle.App.AppConfig;
import xc.software.zxangle.Feedback.FeedBackDetailsAT;
import xc.software.zxangle.Main.AnQuanTiShiAT;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.Photo.photo.AlbumAT;
import xc.software.zxangle.Photo.photo.PhotoConfig;
import xc.software.zxangle.Release.Adapter.ReleaseListAdapter;
import xc.software.zxangle.Release.Util.ReleasePhotoUT;

public class ReleaseTest extends AppTestBase {

	/**
	 * Writes a 40x30 PNG of one colour, creating missing folders; distinct colours give files with
	 * distinct bytes, so a served image can be matched to its source.
	 */
	static File png(String path, int color) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * First page of up to 10 of the account's own searches, as the rows array.
	 */
	JSONArray mine(String ak) throws Exception {
		return post("XZRY/UserXRFd", "{\"rp\":\"10\",\"page\":\"1\"}", ak).getJSONArray("rows");
	}

	// 之后的请求连不上服务器
	void offline(boolean off) {
		// Nothing is expected to listen on loopback port 1, so connections are refused and the app
		// sees a network failure; false restores the running backend's URL.
		AppConfig.setWebsUrl(app, off ? "http://127.0.0.1:1/" : backend.url());
	}

	// 在下拉刷新控件上从 y=from 拖到 y=to 再松手
	static void drag(View pull, int from, int to) {
		// All four events share one timestamp and x = 100; only y changes. For drag(pull, 400,
		// 100) the path is 400, 250, 100, an upward pull that asks for more rows; 100 to 400 pulls
		// down to refresh.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, from }, { MotionEvent.ACTION_MOVE, (from + to) / 2 }, { MotionEvent.ACTION_MOVE, to }, { MotionEvent.ACTION_UP, to } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
	}

	void fix() {
		// Last known GPS position 22.5, 114.25, which the publish test reads back as LostLatitude
		// and LostLongitude.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(22.5);
		loc.setLongitude(114.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	// 点头像打开相册, 收下相册选回的一张图
	static File pickHead(ReleaseAT at, long id) throws Exception {
		// The file is written before the click, named by id under PHOTO_MASS_DECREMENT_PATH,
		// because the album result below passes only an unrelated img0 path and this id; the
		// publish test compares the upload with this file.
		File head = png(PhotoConfig.PHOTO_MASS_DECREMENT_PATH + "/" + id + ".png", Color.RED);
		at.findViewById(R.id.release_headphoto).performClick();
		ShadowActivity.IntentForResult album = shadowOf(at).getNextStartedActivityForResult();
		assertEquals(AlbumAT.class.getName(), album.intent.getComponent().getClassName());
		assertEquals(35, album.requestCode);
		assertEquals(1, album.intent.getIntExtra("photo_size", 0));
		shadowOf(at).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("action", "album").putExtra("num", 1)
				.putExtra("img0", "/sdcard/a.jpg").putExtra("id0", id));
		return head;
	}

	ReleaseAT publish(long id) throws Exception {
		ReleaseAT at = start(ReleaseAT.class);
		pickHead(at, id);
		((EditText) at.findViewById(R.id.release_name)).setText("王小明");
		((EditText) at.findViewById(R.id.release_sname)).setText("明明");
		// The second sex option, which the backend row later shows as "女".
		at.findViewById(R.id.release_sex_rb2).performClick();
		((EditText) at.findViewById(R.id.release_address)).setText("深圳市深南大道");
		((EditText) at.findViewById(R.id.release_height)).setText("120");
		at.findViewById(R.id.title_bar_right_menu).performClick();
		return at;
	}

	@Test
	public void publishSearchWithAlbumPhotoAndPosition() throws Exception {
		String ak = signIn("13900000001").getString("Ak");
		fix();
		// While offline the photo upload fails, a toast reports it and ReleaseAT stays open for
		// another try.
		offline(true);
		ReleaseAT failed = publish(7);
		waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(failed.isFinishing());
		offline(false);
		ReleaseAT at = publish(7);
		File head = new File(PhotoConfig.PHOTO_MASS_DECREMENT_PATH + "/7.png");
		waitFor(at::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// 108 is the result code of a successful publish, the same code
		// mySearchesPageAndOpenFeedback hands to ReleaseListAT.
		assertEquals(108, shadowOf(at).getResultCode());
		JSONObject row = mine(ak).getJSONObject(0);
		assertEquals("王小明", row.getString("Name"));
		assertEquals("女", row.getString("Sex"));
		assertEquals("深圳市深南大道", row.getString("LostAddress"));
		assertEquals(22.5, row.getDouble("LostLatitude"), 1e-9);
		assertEquals(114.25, row.getDouble("LostLongitude"), 1e-9);
		String img = row.getString("Images");
		// Images holds each URL followed by a comma, so for one image ".../files/1.png," dropping
		// the last character gives the URL to fetch.
		assertArrayEquals(Files.readAllBytes(head.toPath()), get(img.substring(0, img.length() - 1)));

		// With the search just published, two more posts bring the account to three searches not
		// yet found, the count at which the backend refuses a fourth.
		for (int i = 0; i < 2; i++)
			post("XZRY/FB", "{\"Name\":\"x\",\"Longitude\":\"1\",\"Latitude\":\"1\"}", ak);
		ReleaseAT fourth = publish(7);
		waitFor(() -> "您当前发布的信息不能超过3条".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fourth.isFinishing());
		assertEquals(3, mine(ak).length());
	}

	@Test
	public void publishNeedsPhotoAddressAndPosition() throws Exception {
		signIn("13900000001");
		ReleaseAT at = start(ReleaseAT.class);
		// Checks run in order and stop at the first miss: photo, then address, shown as an
		// EditText error, then position; no fix() was set, so the last step fails.
		at.findViewById(R.id.title_bar_right_menu).performClick();
		assertEquals("必须上传相片", ShadowToast.getTextOfLatestToast());
		pickHead(at, 8);
		EditText address = at.findViewById(R.id.release_address);
		at.findViewById(R.id.title_bar_right_menu).performClick();
		assertEquals("请输入地址", address.getError().toString());
		address.setText("深圳市");
		at.findViewById(R.id.title_bar_right_menu).performClick();
		assertEquals("未获取到您的所在位置，无法发布寻亲.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void extraPhotoGridAddsAndRemoves() throws Exception {
		ReleaseAT at = start(ReleaseAT.class);
		GridView grid = at.findViewById(R.id.release_tagsgridview);
		assertEquals(1, grid.getAdapter().getCount());
		grid.getChildAt(0).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(at).getNextStartedActivityForResult();
		assertEquals(PhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(8, pick.intent.getIntExtra("key_max", 0));
		ArrayList<PhotoModel> photos = new ArrayList<>();
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			paths.add(png(app.getFilesDir() + "/p" + i + ".png", Color.GREEN).getPath());
			photos.add(new PhotoModel(paths.get(i)));
		}
		shadowOf(at).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
		// Idling lets the grid lay out its new children; getChildCount counts only laid-out views.
		shadowOf(Looper.getMainLooper()).idle();
		// Three photos plus the add cell give 4 children; clicking child 1 removes the second
		// photo, leaving p0 and p2 and 3 children.
		assertEquals(4, grid.getChildCount());
		grid.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(paths.get(0), paths.get(2)), at.paths);
		assertEquals(3, grid.getChildCount());
		grid.getChildAt(2).performClick();
		// Child 2 is now the add cell, and with 2 photos held the picker is offered 8 - 2 = 6.
		assertEquals(6, shadowOf(at).getNextStartedActivityForResult().intent.getIntExtra("key_max", 0));
	}

	@Test
	public void mySearchesPageAndOpenFeedback() throws Exception {
		String ak = signIn("13900000001").getString("Ak");
		ReleaseListAT list = start(ReleaseListAT.class);
		// With no searches yet the list screen opens ReleaseAT for result by itself; the test
		// waits for that start.
		waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult release = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ReleaseAT.class.getName(), release.intent.getComponent().getClassName());
		for (int i = 1; i <= 12; i++) {
			post("XZRY/FB", "{\"Name\":\"n" + i + "\",\"AsName\":\"s" + i + "\",\"Sex\":\"男\",\"Longitude\":\"1\",\"Latitude\":\"1\"}", ak);
			post("XZRY/QR", "{\"DSRYId\":\"" + i + "\"}", ak);
		}
		// Handing back 108 as if ReleaseAT had published makes the list load, now seeing the
		// twelve searches posted above, newest first.
		shadowOf(list).receiveResult(release.intent, 108, null);
		ListView rows = list.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter().getCount() == 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小名: s12", ((TextView) rows.getChildAt(0).findViewById(R.id.angel_list_name)).getText().toString());
		rows.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pull = list.findViewById(R.id.main_pull_refresh_view);
		TextView header = (TextView) pull.getChildAt(0), footer = (TextView) pull.getChildAt(2);
		// 上拉失败: 提示收起, 页不前进
		offline(true);
		drag(pull, 400, 100);
		waitFor(() -> "上拉加载更多".equals(footer.getText().toString()));
		offline(false);
		drag(pull, 400, 100);
		// Reaching exactly 12 shows the failed pull did not advance the page, so this pull fetches
		// the second page, the last 2 searches.
		waitFor(() -> rows.getAdapter().getCount() == 12);
		rows.performItemClick(null, 11, 0);
		Intent detail = next(list);
		assertEquals(FeedBackDetailsAT.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", ((AngelMainMod) detail.getSerializableExtra("mod")).getId());

		// 下拉后在回复前滚动列表, 请求失败后提示收起
		offline(true);
		rows.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 100, 400);
		// Dragging the list itself before the refresh replies checks the header still returns to
		// its idle text once the request fails.
		drag(rows, rows.getHeight() - 10, 10);
		waitFor(() -> "下拉刷新".equals(header.getText().toString()));

		// 复用的行换到无图的一项, 不留上一项的图
		Gson gson = new Gson();
		String pic = png(app.getFilesDir() + "/r.png", Color.RED).getPath();
		// The first item's Images uses the stored form, a path followed by a comma; the second has
		// no image.
		ReleaseListAdapter adapter = new ReleaseListAdapter(list, Arrays.asList(
				gson.fromJson("{\"Images\":\"" + pic + ",\",\"LostTime\":\"0\",\"DataState\":\"2\"}", AngelMainMod.class),
				gson.fromJson("{\"LostTime\":\"0\",\"DataState\":\"2\"}", AngelMainMod.class)));
		View row = adapter.getView(0, null, rows);
		ImageView img = row.findViewById(R.id.angel_list_image);
		waitFor(() -> img.getDrawable() != null);
		// Passing row as convertView for position 1 reuses it, and the image loaded for item 0
		// must be cleared.
		assertSame(row, adapter.getView(1, row, rows));
		assertNull(img.getDrawable());
	}

	@Test
	public void uploadsFilesInOrder() throws Exception {
		// AnQuanTiShiAT only serves as the host activity for ReleasePhotoUT.
		AnQuanTiShiAT at = start(AnQuanTiShiAT.class);
		List<String> paths = new ArrayList<>(), names = new ArrayList<>();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++)
			paths.add(png(app.getFilesDir() + "/u" + i + ".png", colors[i]).getPath());
		boolean[] over = { false };
		ReleasePhotoUT.ReleasePhotoListener listener = new ReleasePhotoUT.ReleasePhotoListener() {
			public void requsetPhotoName(String photoName) {
				names.add(photoName);
			}

			public void requsetPhotoOver() {
				over[0] = true;
			}
		};
		new ReleasePhotoUT(at).openUpLoadPhoto(paths, listener);
		waitFor(() -> over[0]);
		// Names are the backend's FileIds 1, 2, 3 in the order of paths; it serves each file as
		// its id plus the source extension, so upload i is fetched from files/<i+1>.png.
		assertEquals(Arrays.asList("1", "2", "3"), names);
		for (int i = 0; i < 3; i++)
			assertArrayEquals(Files.readAllBytes(new File(paths.get(i)).toPath()), get(backend.url() + "files/" + (i + 1) + ".png"));

		// 上传失败时每张给出 null, 最后仍然结束
		offline(true);
		names.clear();
		over[0] = false;
		new ReleasePhotoUT(at).openUpLoadPhoto(paths, listener);
		waitFor(() -> over[0]);
		// Offline, each of the three paths reports null and requsetPhotoOver still fires.
		assertEquals(Arrays.asList(null, null, null), names);
	}
}
