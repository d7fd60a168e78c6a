/*
 * Static helpers around one output image: handleResult turns an activity result into a CropHandler
 * callback, decodeUriAsBitmap loads the image, and clearCachedCropFile deletes it.
 */
package xc.software.zxangle.Photo.CropPhoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把裁剪(127)与拍照(128)的返回结果交给 CropHandler
 */
public class CropHelper {

	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		// Any other request code is ignored, so the caller can pass every result through.
		if (requestCode != 127 && requestCode != 128)
			return;
		// Only canceled and OK are handled. Any other result code calls nothing on the handler.
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
		} else if (resultCode == Activity.RESULT_OK) {
			Uri uri = handler.getCropParams().uri;
			// The result intent is never read: success depends only on a file existing at the path
			// of the handler's CropParams uri.
			if (new File(uri.getPath()).isFile())
				handler.onPhotoCropped(uri);
			else
				handler.onCropFailed("图片不存在");
		}
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			// Returns null when the stream cannot be opened. decodeStream also gives null when the
			// data cannot be decoded.
			return null;
		}
	}

	public static boolean clearCachedCropFile(Uri uri) {
		// false when no file was deleted, for example when none exists.
		return new File(uri.getPath()).delete();
	}
}
