/*
 * Shows a toast's view for a chosen number of seconds by adding it straight to the WindowManager
 * instead of calling Toast.show, then removing it from a one-shot Timer. The context must be an
 * Activity, because the removal is posted through runOnUiThread. cancel() can end it early.
 */
package xc.software.zxangle.Common;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 可定制的Toast View 控制在Window下的显示位置，显示时间等 实现上是自定义Window + Toast
 * 
 *
 */
public class ToastCustom {

	private View mView;
	private WindowManager wdm;
	private Context mContext;
	private LayoutParams params;
	private Timer timer;
	private double time;

	private ToastCustom(Context context, String text, double time) {
		mContext = context;
		wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		timer = new Timer();
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// 取得Toast视图。
		mView = toast.getView();
		// 定制Window属性
		params = new WindowManager.LayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		toast.getView().getAnimation();
		params.windowAnimations = -1;
		params.type = LayoutParams.TYPE_TOAST;
		params.setTitle("Toast");
		// Touches pass through the view and input focus stays with the app, while the screen is
		// kept on as long as it shows.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.y = -30;
		this.time = time;
	}

	public static ToastCustom makeText(Context context, String text,
			double time) {
		return new ToastCustom(context, text, time);
	}

	public void show() {
		wdm.addView(mView, params);

		// Seconds become milliseconds by truncation: a time of 2.5 gives a 2500 ms delay, and
		// 0.0009 gives 0.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The view may already be gone if cancel() ran first, and removing a view
						// that is not attached would throw.
						if (mView.getParent() != null) {
							wdm.removeView(mView);
						}
					}
				});
				// 只有这一个任务，执行后结束计时线程
				timer.cancel();

			}
		}, (long) (time * 1000));
	}

	/**
	 * Cancelling the timer drops the pending removal, so the view is removed here instead,
	 * unless the timer has already removed it.
	 */
	public void cancel() {
		if (mView.getParent() != null) {
			wdm.removeView(mView);
		}
		timer.cancel();
	}

}
