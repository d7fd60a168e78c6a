package xc.software.zxangle;

/** BuildConfig类，声明是否为调试模式 */
public final class BuildConfig {
	public final static boolean DEBUG = false;
}
