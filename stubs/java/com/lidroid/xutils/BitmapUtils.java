// Replacement of xUtils' BitmapUtils: hands the loading on to Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
	/**
	 * The context is ignored here, while xUtils builds its caches from it; Universal Image Loader
	 * must be initialised beforehand.
	 */
	public BitmapUtils(Context context) {
	}

	// ImageView: its image; any other view: its background
	public void display(final View view, String uri) {
		if (uri.startsWith("/")) {
			uri = ImageDownloader.Scheme.FILE.wrap(uri);
		}
		if (view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) view);
			return;
		}
		ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
				view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
			}
		});
	}
}
