/*
 * startPlay raises the playing flag and spawns a worker thread, while stopPlay only clears that
 * flag. The read loop checks the flag before each frame, so playback ends after the frame in
 * progress. The file is read in the layout that SpeexRecorder writes: one length byte, then that
 * many encoded bytes.
 */
package xc.software.zxangle.Speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 播放 SpeexRecorder 写的文件：在自己的线程里逐帧解码，用 AudioTrack 播放，播完或停止时在主线程通知监听
 * （排在调用者的 startPlayerListener 之后）。
 */
public class SpeexPlayer {
	private static final int SAMPLE_RATE = 8000;
	private String fileName;
	private VoicePlayerListener listener;
	private volatile boolean isPlaying;

	public SpeexPlayer(String fileName, VoicePlayerListener listener) {
		this.fileName = fileName;
		this.listener = listener;
	}

	public void startPlay() {
		// The flag is set before the thread starts, so a stopPlay that comes before play() begins
		// still ends the loop at once.
		isPlaying = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				play();
				// This is posted after play() returns however it ended, so the listener hears of a
				// stop, an end of file and a read error alike.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.stopPlayerListener();
					}
				});
			}
		}).start();
	}

	public void stopPlay() {
		isPlaying = false;
	}

	private void play() {
		Speex speex = new Speex();
		speex.init();
		int frameSize = speex.getFrameSize();
		short[] pcm = new short[frameSize];
		byte[] encoded = new byte[256];
		// The buffer holds at least one frame of 16-bit samples: a frame of 160 samples would need
		// 320 bytes.
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), frameSize * 2);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		track.play();
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			int len;
			// 每帧：一个长度字节，后跟 len 个编码字节
			while (isPlaying && (len = in.read()) != -1) {
				in.readFully(encoded, 0, len);
				track.write(pcm, 0, speex.decode(encoded, pcm, len));
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		track.stop();
		track.release();
		speex.close();
	}
}
