/*
 * Exercises the home screen against the loopback backend. Searches, sightings and confirmations
 * are posted straight to the backend with the users' login keys. The test then reads the home
 * list, the hero tab, the side menu, the update dialog, the alarm-driven position upload and a
 * lazily loading fragment. Rows are read as visible child views, so the tall screen qualifier
 * keeps every row laid out; replies come on other threads, so results are awaited with waitFor.
 */
package xc.software.zxangle.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.lidroid.xutils.exception.HttpException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import xc.software.zxangle.AppTestBase;
import xc.software.zxangle.R;
import xc.software.zxangle.WelcomeAT;
import xc.software.zxangle.App.AppConfig;
import xc.software.zxangle.App.AppUT;
import xc.software.zxangle.Common.BaseFragment;
import xc.software.zxangle.Feedback.FeedBackAT;
import xc.software.zxangle.Feedback.FeedBackListAT;
import xc.software.zxangle.Feedback.FeedBackMsgAT;
import xc.software.zxangle.Login.LoginAT;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.Push.AngelService3;
import xc.software.zxangle.Release.ReleaseAT;
import xc.software.zxangle.Release.ReleaseListAT;

// 屏高能放下四行寻亲信息
@Config(qualifiers = "h1000dp")
public class HomeTest extends AppTestBase {

	/**
	 * Posts a search with the given nickname and no photo, at 30.5, 114.3.
	 */
	private void publish(String ak, String asName) throws Exception {
		post("XZRY/FB", "{\"Name\":\"n\",\"AsName\":\"" + asName + "\",\"Sex\":\"男\",\"Address\":\"武汉\",\"Longitude\":\"114.3\",\"Latitude\":\"30.5\"}", ak);
	}

	/**
	 * Posts a sighting of the search with the given id.
	 */
	private void sight(String ak, int search) throws Exception {
		post("XZRY/XZD", "{\"DSRYId\":\"" + search + "\",\"Longitude\":\"114.3\",\"Latitude\":\"30.5\"}", ak);
	}

	/**
	 * Confirms a search as found through the given sighting, with the given level.
	 */
	private void found(String ak, int search, int sight, String level) throws Exception {
		post("XZRY/QR", "{\"DSRYId\":\"" + search + "\",\"FKRenId\":\"" + sight + "\",\"Leve\":\"" + level + "\"}", ak);
	}

	// 从 (x1,y1) 拖到 (x2,y2) 再松手
	private static void drag(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// The first move covers a tenth of the way: dragging from y 400 to y 100, it lands at y
		// 370.
		float[][] at = { { x1, y1 }, { x1 + (x2 - x1) / 10, y1 + (y2 - y1) / 10 }, { x2, y2 }, { x2, y2 } };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			// Events are stamped 50 ms apart, all with the same down time.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], at[i][0], at[i][1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static String text(ListView list, int row, int id) {
		// Reads a visible child row, not an adapter position.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static View menuItem(MainAT main, String title) {
		ArrayList<View> found = new ArrayList<>();
		main.getResideMenu().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		// The matched text view sits inside the item, and its parent is what the test clicks.
		return (View) found.get(0).getParent();
	}

	private static String opened(MainAT main) {
		// Takes the started intent off the queue, so each call sees the next one.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 英雄榜标签 (Robolectric 的 ShadowTabHost 不画标签条，直接切换)
	private static ListView heroList(MainAT main) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle();
		return main.findViewById(R.id.hero_main_listview);
	}

	private static void back(MainAT main) {
		// Only a key-down event is sent.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * An empty list shows a tap-to-reload prompt. A tap, an upward drag and a downward drag each
	 * reload the list, with the newest search on top. A reused row without a photo falls back to
	 * the placeholder, and a reply without rows shows the failure toast and the prompt again.
	 */
	@Test
	public void homeListReloadsOnTapOfNoDataAndOnPulls() throws Exception {
		String other = account("13900000002").getString("Ak");
		signIn("13900000001");
		MainAT main = start(MainAT.class);
		ListView list = main.findViewById(R.id.angel_main_listview);
		ViewGroup pull = main.findViewById(R.id.main_pull_refresh_view);
		// The no-data prompt is the last child of the pull view.
		TextView noData = (TextView) pull.getChildAt(pull.getChildCount() - 1);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据，点击刷新", noData.getText().toString());
		publish(other, "小明");
		noData.performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("小名: 小明", text(list, 0, R.id.angel_list_name));
		publish(other, "小红");
		// An upward drag reloads too, still with the newest search first.
		drag(pull, 100, 400, 100, 100);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("小名: 小红", text(list, 0, R.id.angel_list_name));
		publish(other, "小刚");
		drag(pull, 100, 100, 100, 400);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("小名: 小刚", text(list, 0, R.id.angel_list_name));
		ImageView photo = list.getChildAt(0).findViewById(R.id.angel_list_image);
		photo.setImageDrawable(new ColorDrawable(Color.RED)); // 上一条的照片
		list.getAdapter().getView(1, list.getChildAt(0), list); // 复用给没有照片的一条
		// Reusing the row must replace the old photo with the angel_img placeholder.
		assertEquals(R.drawable.angel_img, shadowOf(photo.getDrawable()).getCreatedFromResId());
		LoginUT.getInstance().setAK("旧"); // 回复里没有 rows
		drag(pull, 100, 100, 100, 400);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("获取天使列表失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Rows run newest first. 丁 was sighted by this user and opens the feedback screen. 丙 is found
	 * and only gets the ended toast. 乙 was sighted and chatted about, so it opens the chat. 甲
	 * opens the feedback screen with its own model.
	 */
	@Test
	public void rowTapOpensFeedbackOrChatOrSaysEnded() throws Exception {
		String other = account("13900000002").getString("Ak");
		String me = signIn("13900000001").getString("Ak");
		publish(other, "甲");
		publish(other, "乙");
		sight(me, 2);
		post("XZRY/LiaoTian", "{\"RenId\":\"2\",\"SendText\":\"你好\",\"PostType\":\"0\"}", me);
		publish(other, "丙");
		// Confirms search 3 with sighting id 0, which ends it.
		found(other, 3, 0, "0");
		publish(other, "丁");
		sight(me, 4);
		MainAT main = start(MainAT.class);
		ListView list = main.findViewById(R.id.angel_main_listview);
		waitFor(() -> list.getChildCount() == 4);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(FeedBackAT.class.getName(), opened(main));
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertNull(next(main));
		assertEquals("感谢您的热心支持，本寻亲信息已结束", ShadowToast.getTextOfLatestToast());
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent chat = next(main);
		assertEquals(FeedBackMsgAT.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("id"));
		// By registration order, subId 1 is the publisher and fkuserId 2 is this user.
		assertEquals("1", chat.getStringExtra("subId"));
		assertEquals("2", chat.getStringExtra("fkuserId"));
		list.performItemClick(list.getChildAt(3), 3, 0);
		Intent feedback = next(main);
		assertEquals(FeedBackAT.class.getName(), feedback.getComponent().getClassName());
		assertEquals("甲", ((AngelMainMod) feedback.getSerializableExtra("mod")).getNameShorthand());
	}

	/**
	 * Ranked by stars, helper a, with one find at level 215, comes above b, with two finds at
	 * level 1; their rows show 5 and 1 level icons. Ranked by finds, b comes first with 2.
	 */
	@Test
	public void heroRankingOrdersByStarsOrFindsWithLevelIcons() throws Exception {
		String pub = signIn("13900000001").getString("Ak");
		String a = account("13900000002").getString("Ak"), b = account("13900000003").getString("Ak");
		for (int i = 1; i <= 3; i++) {
			publish(pub, "寻" + i);
			sight(i == 1 ? a : b, i);
			// Search 1 is seen by a and the other two by b; each sighting has the same id as its
			// search.
			found(pub, i, i, i == 1 ? "215" : "1");
		}
		MainAT main = start(MainAT.class);
		ListView list = heroList(main);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("13900000002", text(list, 0, R.id.hero_item_content_name));
		assertEquals("学习雷锋: 1人", text(list, 0, R.id.hero_item_person_num));
		assertEquals(5, ((LinearLayout) list.getChildAt(0).findViewById(R.id.levellay)).getChildCount());
		assertEquals(1, ((LinearLayout) list.getChildAt(1).findViewById(R.id.levellay)).getChildCount());
		// The second radio button orders the list by number of finds.
		main.findViewById(R.id.hero_main_rb2).performClick();
		waitFor(() -> list.getChildCount() == 2 && text(list, 0, R.id.hero_item_content_name).equals("13900000003"));
		assertEquals("学习雷锋: 2人", text(list, 0, R.id.hero_item_person_num));
		assertEquals("13900000002", text(list, 1, R.id.hero_item_content_name));
	}

	/**
	 * Eleven helpers sight one search, so the hero list fills a page of 10, and a pull-up at the
	 * bottom adds the eleventh. Before that, a failed request and a reply without rows each return
	 * the footer to its idle text.
	 */
	@Test
	public void heroRankingLoadsNextPageOnPullUp() throws Exception {
		String pub = signIn("13900000001").getString("Ak");
		publish(pub, "寻");
		for (int i = 10; i <= 20; i++) {
			// Accounts 13900000010 to 13900000020 give eleven sightings.
			sight(account("139000000" + i).getString("Ak"), 1);
		}
		MainAT main = start(MainAT.class);
		ListView list = heroList(main);
		waitFor(() -> list.getCount() == 10);
		drag((View) list.getParent(), 100, 600, 100, 100); // 滑到底
		idle();
		// The footer is child 2 of the list's parent.
		TextView footer = (TextView) ((ViewGroup) list.getParent()).getChildAt(2);
		AppConfig.setWebsUrl(app, "http://127.0.0.1:1/"); // 网络不通
		drag((View) list.getParent(), 100, 600, 100, 100); // 上拉失败
		waitFor(() -> footer.getText().toString().equals("上拉加载更多"));
		AppConfig.setWebsUrl(app, backend.url());
		LoginUT.getInstance().setAK("旧"); // 回复里没有 rows
		drag((View) list.getParent(), 100, 600, 100, 100);
		waitFor(() -> footer.getText().toString().equals("上拉加载更多"));
		LoginUT.getInstance().setAK(pub);
		drag((View) list.getParent(), 100, 600, 100, 100); // 上拉
		waitFor(() -> list.getCount() == 11);
	}

	/**
	 * When this user has no search, the title button opens the release screen; after one is
	 * published, it opens the list of the user's searches.
	 */
	@Test
	public void titleButtonOpensReleaseOrMySearches() throws Exception {
		String me = signIn("13900000001").getString("Ak");
		MainAT main = start(MainAT.class);
		main.findViewById(R.id.title_bar_right_menu).performClick();
		// The choice waits on a reply, so the looper is run until a screen starts.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ReleaseAT.class.getName(), opened(main));
		publish(me, "甲");
		main.findViewById(R.id.title_bar_right_menu).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ReleaseListAT.class.getName(), opened(main));
	}

	/**
	 * The menu opens from its button or from a leftward drag, and each item opens its screen. A
	 * result code of 108 from the release screen opens the list of own searches. Back closes the
	 * menu, then warns, then finishes.
	 */
	@Test
	public void sideMenuOpensAndItsItemsOpenScreensAndBackTwiceLeaves() throws Exception {
		signIn("13900000001");
		MainAT main = start(MainAT.class);
		main.findViewById(R.id.title_bar_left_menu_main).performClick();
		assertTrue(main.getResideMenu().isOpened());
		Object[][] left = { { "个人资料", MainPersonSetAT.class }, { "安全提示", AnQuanTiShiAT.class }, { "系统设置", MainSetAT.class }, { "关于众寻", GuanYuAT.class } };
		for (Object[] item : left) {
			menuItem(main, (String) item[0]).performClick();
			assertEquals(((Class<?>) item[1]).getName(), opened(main));
		}
		back(main);
		assertFalse(main.getResideMenu().isOpened());
		// A leftward drag from x 300 to x 50 opens the menu again.
		drag(main.getWindow().getDecorView(), 300, 200, 50, 200);
		assertTrue(main.getResideMenu().isOpened());
		menuItem(main, "我的发布").performClick();
		assertEquals(ReleaseListAT.class.getName(), opened(main));
		menuItem(main, "我的反馈").performClick();
		assertEquals(FeedBackListAT.class.getName(), opened(main));
		menuItem(main, "发布寻亲").performClick();
		assertEquals(ReleaseAT.class.getName(), opened(main));
		// The release screen's result, with code 108, is fed back to home.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 108, null);
		assertEquals(ReleaseListAT.class.getName(), opened(main));
		back(main); // 菜单还开着 (延时关)，先关菜单
		back(main);
		assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	/**
	 * Logging out finishes every open screen, and the next launch asks for a sign-in even though
	 * auto-login was on.
	 */
	@Test
	public void logoutEndsEveryScreenAndNextLaunchAsksToSignIn() throws Exception {
		signIn("13900000001");
		LoginUT.getInstance().setAutoLogin(true);
		AppUT.getInstance().setOneOpen();
		MainAT main = start(MainAT.class);
		MainSetAT set = start(MainSetAT.class);
		main.findViewById(R.id.title_bar_left_menu_main).performClick();
		menuItem(main, "退出登录").performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(set.isFinishing());
		assertEquals(LoginAT.class.getName(), next(start(WelcomeAT.class)).getComponent().getClassName());
	}

	/**
	 * Returns the showing update question dialog, or null if none is showing.
	 */
	private static AlertDialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && "有新版本更新,是否更新？".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/**
	 * On the first start the versions are equal, and the check's reply is logged without a dialog.
	 * After the backend's version becomes 2.0, a new start offers the update, and accepting it
	 * views the apk at the backend's URL.
	 */
	@Test
	public void versionCheckOffersUpdateOnlyWhenVersionsDiffer() throws Exception {
		signIn("13900000001");
		start(MainAT.class);
		// The logged reply marks the end of the check, which gives meaning to the absence of the
		// dialog below.
		waitFor(() -> ShadowLog.getLogsForTag("zxangle").stream().anyMatch(l -> l.msg.contains("PKValue")));
		assertNull(updateDialog());
		backend.version = "2.0";
		MainAT main = start(MainAT.class);
		waitFor(() -> updateDialog() != null);
		updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = next(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(backend.url() + "zxangle.apk", view.getDataString());
	}

	// 后台记下的该用户最后位置 "纬度,经度"
	private String position(int user) throws Exception {
		// Reads under the backend object's lock; user ids start at 1, hence index user - 1.
		synchronized (backend) {
			Object u = ((List<?>) field(backend, "users")).get(user - 1);
			return field(u, "lat") + "," + field(u, "lng");
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Location location(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	/**
	 * Home uploads the fix on start, and the alarm set for this repeats every 30000 ms. Firing the
	 * alarm starts AngelService3, which uploads a newer fix.
	 */
	@Test
	public void homeStartAndPollingServiceUploadThePosition() throws Exception {
		signIn("13900000001");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(30.5, 114.3));
		start(MainAT.class);
		waitFor(() -> position(1).equals("30.5,114.3"));
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(31.2, 121.4));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(30000, alarm.interval);
		alarms.fireAlarm(alarm);
		Intent poll = shadowOf(app).getNextStartedService();
		assertEquals(AngelService3.class.getName(), poll.getComponent().getClassName());
		// Under Robolectric, the fired alarm only records the service intent, so the service is
		// built and given the command by hand.
		Robolectric.buildService(AngelService3.class, poll).create().startCommand(0, 1);
		waitFor(() -> position(1).equals("31.2,121.4"));
	}

	/**
	 * A fragment that counts its onlyOneRun calls and opts out of preloading.
	 */
	public static class LazyFg extends BaseFragment {
		int loads;

		@Override
		protected View initView(View view, LayoutInflater inflater) {
			return new View(getActivity());
		}

		@Override
		protected void onlyOneRun() {
			loads++;
		}

		@Override
		protected void everyTimeRun() {}

		@Override
		protected boolean isPreload() {
			return false;
		}

		@Override
		public void success(String result, int taskkey) {}

		@Override
		public void fail(HttpException error, String msg, int taskkey) {}
	}

	// 分页的首页在视图建好前就收到可见提示，也要加载一次；第二页翻到时才加载
	@Test
	public void pagerFragmentsLoadOnceWhenFirstShown() {
		// Hosts a two-page pager in a bare FragmentActivity; the pager needs an id so that the
		// fragment manager can attach its pages.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(host);
		pager.setId(View.generateViewId());
		host.setContentView(pager);
		LazyFg[] pages = { new LazyFg(), new LazyFg() };
		pager.setAdapter(new FragmentPagerAdapter(host.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				return pages[i];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		idle();
		// The first page has loaded once; the second, not yet shown, has not loaded at all.
		assertEquals(1, pages[0].loads);
		assertEquals(0, pages[1].loads);
		pager.setCurrentItem(1);
		idle();
		// Showing the second page loads it once and does not reload the first.
		assertEquals(1, pages[0].loads);
		assertEquals(1, pages[1].loads);
	}
}
