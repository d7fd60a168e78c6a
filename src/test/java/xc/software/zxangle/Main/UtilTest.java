/*
 * Plain Robolectric tests of two helpers: AppComm.getDateFormatLong, which turns a millisecond
 * string into formatted local time, and LevelShow.create, which fills a LinearLayout with sun,
 * moon and star icons for a level string.
 */
package xc.software.zxangle.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xc.software.zxangle.R;
import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.Main.Util.LevelShow;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void dateFormatShowsMillisInLocalTime() {
		TimeZone zone = TimeZone.getDefault();
		// Pins the default zone to UTC+8 so the expected strings hold on any machine; the finally
		// block restores it so other tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			assertEquals("2015-06-01 08:05", AppComm.getDateFormatLong("1433117100000", "yyyy-MM-dd HH:mm"));
			// Epoch zero read in UTC+8 is 08:00.
			assertEquals("1970-01-01 08:00:00", AppComm.getDateFormatLong("0", "yyyy-MM-dd HH:mm:ss"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	// 图标串：S 太阳, M 月亮, X 星星
	private static String icons(String level) {
		LinearLayout lay = new LinearLayout(RuntimeEnvironment.getApplication());
		LevelShow.create(level, lay, lay.getContext());
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lay.getChildCount(); i++) {
			// Robolectric's shadow reports which drawable resource built each icon; any other
			// resource maps to '?', which fails the comparisons.
			int res = shadowOf(((ImageView) lay.getChildAt(i)).getDrawable()).getCreatedFromResId();
			s.append(res == R.drawable.taiyang ? 'S' : res == R.drawable.yueliang ? 'M' : res == R.drawable.xingxing ? 'X' : '?');
		}
		return s.toString();
	}

	@Test
	public void levelDigitsGiveSunsMoonsAndHalfAsManyStars() {
		assertEquals("", icons(""));
		assertEquals("", icons("1"));
		assertEquals("X", icons("2"));
		assertEquals("XXXX", icons("9"));
		assertEquals("M", icons("10"));
		assertEquals("S", icons("100"));
		// Hundreds, tens and units digits give 2 suns, 1 moon and 5/2 = 2 stars; a fourth digit,
		// as in 3215, adds nothing.
		assertEquals("SSMXX", icons("215"));
		assertEquals("SSMXX", icons("3215"));
	}
}
