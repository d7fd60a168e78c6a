/*
 * Holds the fixed output uri, crop_cache_file.jpg in the app cache directory, which CropHelper
 * checks for and deletes. Every instance builds the same path.
 */
package xc.software.zxangle.Photo.CropPhoto;

import android.net.Uri;

import java.io.File;

import xc.software.zxangle.App.AngleApp;

/**
 * 裁剪参数：裁剪后的图片存放在应用缓存目录
 */
public class CropParams {
	public Uri uri = Uri.fromFile(new File(AngleApp._content.getCacheDir(), "crop_cache_file.jpg"));
}
