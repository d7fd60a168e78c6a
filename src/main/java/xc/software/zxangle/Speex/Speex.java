/*
 * Java entry to the native speex library: init loads it and then opens it at compression level 4,
 * and every other call runs in native code.
 */
package xc.software.zxangle.Speex;

public class Speex {

	private static final int DEFAULT_COMPRESSION = 4;

	Speex() {
	}

	public void init() {
		load();
		open(DEFAULT_COMPRESSION);
	}

	private void load() {
		try {
			System.loadLibrary("speex");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public native int open(int compression);// 初始化

	public native int getFrameSize();

	public native int encode(short[] lin, int offset, byte[] encoded, int size);

	public native int decode(byte[] encoded, short[] lin, int size);

	public native void close();
}
