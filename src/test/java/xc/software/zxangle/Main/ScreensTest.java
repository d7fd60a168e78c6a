/*
 * Robolectric screen tests for the main module, built on AppTestBase helpers (signIn, start,
 * waitFor, app, backend) that the tests use to open activities and poll for asynchronous results.
 * Three static helpers read a TextView's text, fill and submit the edit form, and search a view
 * tree for text. Each test drives one screen through clicks and checks what it shows, the toasts
 * it raises, and what SetUT keeps across a fresh start.
 */
package xc.software.zxangle.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import xc.software.zxangle.AppTestBase;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.Main.Util.SetUT;
import xc.software.zxangle.R;

public class ScreensTest extends AppTestBase {

	/**
	 * Casts the view to TextView, so an id naming another view type throws ClassCastException; the
	 * text is returned as a plain String for equality checks.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Writes pwd into both password fields, so the two always match, then submits with the title
	 * bar's right button; the test calls it twice on the same form.
	 */
	private static void type(Activity screen, String phone, String pwd, String address) {
		((TextView) screen.findViewById(R.id.resgister_phonenum)).setText(phone);
		((TextView) screen.findViewById(R.id.resgister_pwd)).setText(pwd);
		((TextView) screen.findViewById(R.id.resgister_pwd2)).setText(pwd);
		((TextView) screen.findViewById(R.id.resgister_address)).setText(address);
		screen.findViewById(R.id.title_bar_right_menu).performClick();
	}

	/**
	 * Depth-first search: true when v itself is a TextView containing part, or when any descendant
	 * is; for a plain View the loop's instanceof guard stops it at once and the result is false.
	 */
	private static boolean shows(View v, String part) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(part))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), part))
				return true;
		return false;
	}

	@Test
	public void personalDataShownAndChanged() throws Exception {
		// The data screen is expected to show the number used to sign in as its user name.
		signIn("13900000001");
		MainPersonSetAT data = start(MainPersonSetAT.class);
		assertEquals("13900000001", text(data, R.id.resgister_username));
		data.findViewById(R.id.title_bar_right_menu).performClick();
		// The edit screen is launched for a result; keeping this record lets that result be fed
		// back to the data screen later.
		ShadowActivity.IntentForResult edit = shadowOf(data).getNextStartedActivityForResult();
		MainPersonEditAT form = start(edit.intent);
		// A first attempt with a different password must raise the wrong-password toast and leave
		// the form open.
		type(form, "13911112222", "654321", "上海市");
		waitFor(() -> "密码不对".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// With the accepted password the form finishes; waitFor polls because the save completes
		// asynchronously.
		type(form, "13911112222", "123456", "上海市");
		waitFor(form::isFinishing);
		// Robolectric does not pass results between activities by itself, so the form's result
		// code is handed to the data screen by hand, with no result intent.
		shadowOf(data).receiveResult(edit.intent, shadowOf(form).getResultCode(), null);
		assertEquals("13911112222", text(data, R.id.resgister_phonenum));
		assertEquals("上海市", text(data, R.id.resgister_address));
		// A newly started screen shows the new address too, so the change outlives the screen that
		// made it.
		assertEquals("上海市", text(start(MainPersonSetAT.class), R.id.resgister_address));
	}

	@Test
	public void settingsSwitchesPersist() {
		MainSetAT screen = start(MainSetAT.class);
		CheckBox notify = screen.findViewById(R.id.chat_set_box_notification), sound = screen.findViewById(R.id.chat_set_box_sound),
				shake = screen.findViewById(R.id.chat_set_box_shake), night = screen.findViewById(R.id.chat_set_box_yejian);
		SetUT set = SetUT.getInstance(app);
		// Starting from the defaults, shake is switched off and night mode on, and SetUT reflects
		// each click right away.
		shake.performClick();
		night.performClick();
		assertFalse(set.getShake());
		assertTrue(set.getYejian());
		// Turning notifications off also clears sound and leaves the sound box unchecked and not
		// clickable.
		notify.performClick();
		assertFalse(set.getNotification() || set.getSound() || sound.isChecked() || sound.isClickable());
		// Turning notifications back on restores notification and sound, and also brings shake
		// back to true even though it was switched off earlier.
		notify.performClick();
		assertTrue(set.getNotification() && set.getSound() && set.getShake() && shake.isClickable());
		sound.performClick();
		assertFalse(set.getSound());
		// Clearing the singleton makes the next getInstance read the stored values again, so the
		// checks below test persistence; expected: notification on, sound off from the last click,
		// shake on as restored, night on.
		SetUT.instance = null;
		screen = start(MainSetAT.class);
		assertTrue(((CheckBox) screen.findViewById(R.id.chat_set_box_notification)).isChecked());
		assertFalse(((CheckBox) screen.findViewById(R.id.chat_set_box_sound)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.chat_set_box_shake)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.chat_set_box_yejian)).isChecked());
	}

	@Test
	public void aboutShowsVersionAndSwitchesServer() {
		GuanYuAT about = start(GuanYuAT.class);
		assertEquals("众寻天使1.0", text(about, R.id.guanyu_version));
		// rb2 selects the production server, so getTestURL turns false and a toast confirms; rb1
		// switches back to the test server.
		about.findViewById(R.id.guanyu_rb2).performClick();
		assertFalse(SetUT.getInstance(app).getTestURL());
		assertEquals("应用已切换为正式版", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.guanyu_rb1).performClick();
		assertTrue(SetUT.getInstance(app).getTestURL());
	}

	@Test
	public void safetyTipsShown() {
		AnQuanTiShiAT tips = start(AnQuanTiShiAT.class);
		assertEquals("安全提示", text(tips, R.id.title_bar_name));
		// The number may sit inside a longer text, so the whole decor view is searched for a
		// TextView containing it.
		assertTrue(shows(tips.getWindow().getDecorView(), "110"));
	}

	@Test
	public void lostSearchOnMap() throws Exception {
		// Gson maps the JSON keys onto AngelMainMod; Images holds one served URL followed by a
		// comma, and the coordinates are given as strings.
		AngelMainMod mod = new Gson().fromJson("{\"NameShorthand\":\"豆豆\",\"Sex\":\"男\",\"LostTime\":\"1700000000000\",\"LostAddress\":\"人民公园\",\"Images\":\""
				+ backend.url() + "files/1.jpg,\",\"LostLongitude\":\"116.4\",\"LostLatitude\":\"39.9\"}", AngelMainMod.class);
		AngelLostMsgAT lost = start(new Intent(app, AngelLostMsgAT.class).putExtra("mod", mod));
		// Each label is a fixed prefix followed by the model's value.
		assertEquals("小名: 豆豆", text(lost, R.id.angel_lost_name));
		assertEquals("性别: 男", text(lost, R.id.angel_lost_sex));
		assertEquals("位置: 人民公园", text(lost, R.id.angel_lost_address));
		assertEquals("寻找人数: 0", text(lost, R.id.angel_lost_xzrs));
		// Exactly one overlay, a Marker, must be on the map; longitude 116.4 and latitude 39.9
		// from the JSON must land in the matching LatLng fields, compared with zero tolerance.
		List<Overlay> marks = ((MapView) lost.findViewById(R.id.baidu_mapview)).getMap().getOverlays();
		assertEquals(1, marks.size());
		LatLng at = ((Marker) marks.get(0)).getPosition();
		assertEquals(39.9, at.latitude, 0);
		assertEquals(116.4, at.longitude, 0);
		// 没有照片的寻亲也能打开
		mod = new Gson().fromJson("{\"NameShorthand\":\"乐乐\",\"LostTime\":\"0\",\"LostLongitude\":\"116.4\",\"LostLatitude\":\"39.9\"}", AngelMainMod.class);
		// This second model has no Images or Sex field, and the screen must still open and show
		// the name.
		assertEquals("小名: 乐乐", text(start(new Intent(app, AngelLostMsgAT.class).putExtra("mod", mod)), R.id.angel_lost_name));
	}
}
