/*
 * Implemented by the activity that receives CropHelper's results: it supplies the CropParams and
 * gets one of three outcome callbacks.
 */
package xc.software.zxangle.Photo.CropPhoto;

import android.app.Activity;
import android.net.Uri;

/**
 * 接收裁剪结果的界面
 */
public interface CropHandler {

	void onPhotoCropped(Uri uri);

	void onCropCancel();

	void onCropFailed(String message);

	CropParams getCropParams();

	Activity getContext();
}
