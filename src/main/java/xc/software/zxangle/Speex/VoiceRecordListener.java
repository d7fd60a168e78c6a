/*
 * Callbacks stopRecord uses when a recording is stopped.
 */
package xc.software.zxangle.Speex;

/**
 * Function：录音接口
 */
public interface VoiceRecordListener {
	public void animationEffect();
	public void stopRecordListener(String filePath);
}
