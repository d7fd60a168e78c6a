/*
 * Callbacks VoiceHelper uses around playing a voice file.
 */
package xc.software.zxangle.Speex;

/**
 * Function：播放录音接口
 */
public interface VoicePlayerListener {
	public void animationEffect();
	public void startPlayerListener();
	public void stopPlayerListener();
}
