/*
 * Shows one image full-screen in an ImageTouchView, choosing both the theme and the loading route
 * from the direction extra. LEFT loads a URL through the shared ImageLoader, and any other value
 * loads a local path through BitmapOperation.
 */
package xc.software.zxangle.Photo.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;

import xc.software.zxangle.App.AppImageLoader;
import xc.software.zxangle.Photo.photo.Unity.BitmapOperation;
import xc.software.zxangle.Photo.photo.Unity.ImageTouchView;
import xc.software.zxangle.R;

public class ImageShower extends Activity {

	private ImageTouchView imageView;

	private Bitmap source = null;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String imagepath = intent.getStringExtra("url");

		int direction = intent.getExtras().getInt("direction");
		// setTheme runs before the view is created so the style applies. Any value other than
		// LEFT, including a missing extra (read as 0), gets the right-hand style.
		if (direction == LEFT) {
			setTheme(R.style.LImageScale);
		}else{
			setTheme(R.style.RImageScale);
		}
		
		imageView = new ImageTouchView(this);
		setContentView(imageView);

		if (direction == LEFT) {
			// Every "../" in the url is removed before loading.
			ImageLoader.getInstance().displayImage(imagepath.replace("../", ""), imageView, AppImageLoader.options_xc);
			imageView.invalidate();
		}else{
			imageView.setImageBitmap(new BitmapOperation().getBitmap(imagepath));
		}
		
	}
}
