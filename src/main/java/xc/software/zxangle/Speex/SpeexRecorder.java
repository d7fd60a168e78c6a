/*
 * run() is meant for its own thread. It reads one frame of samples at a time until
 * setRecording(false) is seen or a read fails. It publishes each frame's level to FeedBackMsgAT
 * before encoding the frame, in the layout that SpeexPlayer reads back.
 */
package xc.software.zxangle.Speex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import xc.software.zxangle.Feedback.FeedBackMsgAT;

/**
 * 录音：读麦克风 8kHz 单声道 16 位 PCM，逐帧 Speex 编码写入文件，每帧一个长度字节加编码数据。
 */
public class SpeexRecorder implements Runnable {
	private static final int SAMPLE_RATE = 8000;
	// VoiceHelper 先启动线程再调用 setRecording(true)，所以一开始就算在录音
	private volatile boolean isRecording = true;
	private String fileName;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	@Override
	public void run() {
		Speex speex = new Speex();
		speex.init();
		int frameSize = speex.getFrameSize();
		short[] pcm = new short[frameSize];
		byte[] encoded = new byte[frameSize];
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), frameSize * 2);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			record.startRecording();
			while (isRecording) {
				int n = record.read(pcm, 0, frameSize);
				// Zero or an error code ends recording, just as a stop does.
				if (n <= 0) {
					break;
				}
				// 音量（分贝），录音框按 30~85 选图
				double sum = 0;
				for (int i = 0; i < n; i++) {
					sum += pcm[i] * pcm[i];
				}
				// Mean power in decibels: if every sample is 1000, this gives 10 * log10(1000000)
				// = 60.
				FeedBackMsgAT.setVoiceValue(10 * Math.log10(sum / n));
				int len = speex.encode(pcm, 0, encoded, frameSize);
				// write(int) keeps only the low 8 bits, so each length byte is 0 to 255, which is
				// the single byte the player reads.
				out.write(len);
				out.write(encoded, 0, len);
			}
			record.stop();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		record.release();
		speex.close();
	}
}
