/*
 * Covers the Speex voice path: microphone() feeds Robolectric's AudioRecord a synthetic 440 Hz
 * tone, SpeexRecorder writes it to a clip, and the first test decodes that clip and measures its
 * loudness. The other tests drive the hold-to-talk button in FeedBackMsgAT against the test
 * backend, check that a failed download through VoiceHelper leaves no cached file, and check that
 * a cancelled press or a destroyed screen ends recording without a crash on another thread. Timing
 * uses real sleeps, since the microphone paces itself at 20 ms per read.
 */
package xc.software.zxangle.Speex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xc.software.zxangle.AppTestBase;
import xc.software.zxangle.R;
import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.Feedback.FeedBackMsgAT;

public class VoiceTest extends AppTestBase {

	// the microphone hears a 440 Hz tone, one 20 ms frame a read, and goes quiet after `frames` reads
	private static void microphone(int frames) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// reads counts calls; t counts samples across calls, so the sine runs on without a
			// jump between buffers.
			int reads, t;

			@Override
			public int readInShortArray(short[] pcm, int offset, int size, boolean blocking) {
				// Only the read after the first frames reads returns 0; with frames = 50 the
				// decoded clip is expected to hold exactly 50 frames.
				if (reads++ == frames) {
					return 0;
				}
				for (int i = 0; i < size; i++, t++) {
					// Amplitude 8000 with 8000 samples per second, so the tone's RMS is 8000 /
					// sqrt(2), about 5657.
					pcm[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 8000));
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return size;
			}
		});
	}

	@Test
	public void recordedClipDecodesFrameByFrameToTheTone() throws Exception {
		microphone(50);
		File clip = new File(app.getCacheDir(), "clip.spx");
		// run() is called on the test thread, so the clip is complete when it returns.
		new SpeexRecorder(clip.getPath()).run();
		Speex speex = new Speex();
		speex.init();
		short[] pcm = new short[speex.getFrameSize()];
		byte[] frame = new byte[256];
		int frames = 0;
		double energy = 0;
		try (DataInputStream in = new DataInputStream(new FileInputStream(clip))) {
			// As read here the clip is a run of frames, each one length byte then that many
			// encoded bytes; read() gives -1 at the end, and a length byte is at most 255, so the
			// 256-byte buffer always fits.
			for (int len; (len = in.read()) != -1; frames++) {
				in.readFully(frame, 0, len);
				assertEquals(pcm.length, speex.decode(frame, pcm, len));
				for (short s : pcm) {
					energy += s * s;
				}
			}
		}
		speex.close();
		assertEquals(160, pcm.length);
		assertEquals(50, frames);
		// Average over 50 x 160 = 8000 decoded samples.
		double rms = Math.sqrt(energy / (frames * pcm.length));
		assertTrue("rms " + rms, rms > 4000 && rms < 7000); // the tone's is 5657
	}

	private static void press(View button, long ms) throws InterruptedException {
		// The real sleep between down and up sets the recording length, as the microphone delivers
		// frames in real time.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void heldButtonSendsVoiceThatPlaysAndShortPressSendsNothing() throws Exception {
		String pubAk = account("13900000001").getString("Ak");
		post("XZRY/FB", "{\"Name\":\"张小宝\",\"Longitude\":\"114.0\",\"Latitude\":\"30.0\"}", pubAk);
		String ak = signIn("13900000002").getString("Ak");
		post("XZRY/XZD", "{\"DSRYId\":\"1\",\"Longitude\":\"114.3\",\"Latitude\":\"30.5\"}", ak);
		// 1000 frames, about 20 s, so the microphone does not run dry during any press.
		microphone(1000);
		FeedBackMsgAT chat = start(new Intent(app, FeedBackMsgAT.class).putExtra("id", "1").putExtra("subId", "1")
				.putExtra("fkuserId", "2").putExtra("fkrenId", "1"));
		chat.findViewById(R.id.fb_msg_showyuyin).performClick();
		View talk = chat.findViewById(R.id.fb_msg_yuyin);
		press(talk, 1500);
		ListAdapter rows = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
		waitFor(() -> rows.getCount() == 1);
		View row = rows.getView(0, null, null);
		assertEquals("1\"", ((TextView) row.findViewById(R.id.item_msg_content_r)).getText().toString());
		View progress = row.findViewById(R.id.item_msg_probar_r);
		row.performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		waitFor(() -> progress.getVisibility() == View.GONE
				&& FeedBackMsgAT.RECODE_PLAY_STATE == FeedBackMsgAT.RECODE_PLAY_OFF);

		press(talk, 300);
		// The warning text is the second child of the toast's custom view.
		TextView warning = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
		assertEquals("时间太短   录音失败", warning.getText().toString());
		// the recorder hands its clip on 2 s after the release: give a wrong upload time to arrive
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only the voice from the long press reached the chat; seachkey "1,1" names search 1, and
		// as a helper this account sees its own thread.
		assertEquals(1, post("XZRY/MyLiaoTianFd", "{\"seachkey\":\"1,1\"}", ak).getJSONArray("rows").length());
	}

	@Test
	public void failedDownloadLeavesNoCachedClip() throws Exception {
		String url = backend.url() + "files/9.spx"; // no such file: 404
		// The cache file name is the MD5 of the URL plus .spx in the external music folder.
		File cached = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), AppComm.MD5Encode(url) + ".spx");
		VoiceHelper.getInstance().startPlaySound(url, new VoicePlayerListener() {
			public void animationEffect() {
			}

			public void startPlayerListener() {
			}

			public void stopPlayerListener() {
			}
		});
		Thread.sleep(2000);
		assertFalse(cached.exists());
	}

	@Test
	public void cancelledPressOrClosedScreenEndsTheRecording() throws Exception {
		signIn("13900000002");
		microphone(1000);
		ActivityController<FeedBackMsgAT> chat = Robolectric.buildActivity(FeedBackMsgAT.class, new Intent(app, FeedBackMsgAT.class)
				.putExtra("id", "1").putExtra("subId", "1").putExtra("fkuserId", "2").putExtra("fkrenId", "1")).setup();
		chat.get().findViewById(R.id.fb_msg_showyuyin).performClick();
		View talk = chat.get().findViewById(R.id.fb_msg_yuyin);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		// Cancelling the press must close the recording dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the screen closes while recording: its timer thread must not reach the cleared handler
		Throwable[] crash = { null };
		// Errors on threads other than the test's surface only through the default handler, so it
		// is swapped for one that records them and restored in finally.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			chat.pause().stop().destroy();
			for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(crash[0]);
	}
}
