/*
 * Configures the global Universal Image Loader once per process and builds two display option
 * sets, options_xc and options_tx, for loading images. AngleApp.onCreate calls init after the
 * application context exists. The constructor sets up the loader before the two option sets, and
 * the two sets are built with identical settings.
 */
package xc.software.zxangle.App;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import xc.software.zxangle.R;

/**
 * 图片加载与缓存配置，内存缓存清除：ImageLoader.getInstance().clearMemoryCache();
 */
@SuppressWarnings("deprecation")
public class AppImageLoader {
	public static AppImageLoader instance;
	public static DisplayImageOptions options_xc;
	public static DisplayImageOptions options_tx;

	public static void init(Context context) {
		// Only the first call configures the loader; later calls do nothing.
		if (instance == null) {
			instance = new AppImageLoader(context);
		}
	}

	private Context context;

	public AppImageLoader(Context context) {
		this.context = context;
		initImageLoader();
		initOptionsXc();
		initOptionsTx();
	}

	public void initImageLoader() {

		// App cache directory used for the unlimited disc cache below, capped at 20971520 bytes
		// (20 x 1024 x 1024) and 200 files, with files named by hash code.
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// Decoded images in memory are capped at the stored window size (480 by 800 by default).
		// Downloads run on 3 threads in FIFO order at priority NORM_PRIORITY - 1, which is 4.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context.getApplicationContext())
				.memoryCacheExtraOptions(
						AppUT.getInstance().getWindowWitdh(),
						AppUT.getInstance().getWindowHeight())
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.discCache(new UnlimitedDiscCache(cacheDir)).discCacheSize(20971520)
				.discCacheFileCount(200)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	public void initOptionsXc() {
		// angel_img shows while loading, for an empty URI and on failure. RGB_565 uses 2 bytes per
		// pixel, so a 480 by 800 bitmap takes 768000 bytes instead of 1536000 in ARGB_8888.
		options_xc = new DisplayImageOptions.Builder()
				.delayBeforeLoading(0).showStubImage(R.drawable.angel_img)
				.showImageForEmptyUri(R.drawable.angel_img)
				.showImageOnFail(R.drawable.angel_img).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
	
	public void initOptionsTx() {
		// Built separately from options_xc, so changing one set leaves the other as it is.
		options_tx = new DisplayImageOptions.Builder()
				.delayBeforeLoading(0).showStubImage(R.drawable.angel_img)
				.showImageForEmptyUri(R.drawable.angel_img)
				.showImageOnFail(R.drawable.angel_img).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
}
