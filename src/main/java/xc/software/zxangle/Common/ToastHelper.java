/*
 * Lets any thread show a toast by posting the Toast creation and show() to one shared Handler, so
 * the work runs on that Handler's thread rather than the caller's.
 */
package xc.software.zxangle.Common;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 支持多线程toast
 * 
 *
 */
public class ToastHelper {

	/**
	 * Created at class load with the no-argument constructor, so it binds to the Looper of the
	 * thread that first initializes the class, normally the main thread.
	 */
	static Handler toastHandler = new Handler();

	public static void showToast(final Context context, final String message) {
		toastHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void showToast(final Context context, final int message) {
		toastHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, context.getResources().getString(message), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void showToastAndImg(final Context context,final String message,final int resourceId){
		toastHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast=Toast.makeText(context, message, Toast.LENGTH_SHORT);
				LinearLayout toastView = (LinearLayout) toast.getView(); 
				ImageView imageView = new ImageView(context); 
				imageView.setImageResource(resourceId);  
				// Index 0 puts the image ahead of the message text in the toast's layout.
				toastView.addView(imageView, 0);  
				toast.show();
			}
		});
	}
	
	public static void showToastAndCenter(final Context context, final String message) {
		toastHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast=Toast.makeText(context, message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
