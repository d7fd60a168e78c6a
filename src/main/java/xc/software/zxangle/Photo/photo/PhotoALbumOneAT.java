/*
 * Shows one image, loaded from the url extra, in a zoomable view, with a progress bar visible
 * while loading, and closes itself half a second after a tap. The touch listener tracks isTap
 * across DOWN, MOVE and UP events. A move beyond 40 px clears it, while an UP that is still a tap
 * schedules timerTask on myTimer. onDestroy cancels the timer.
 */
package xc.software.zxangle.Photo.photo;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.polites.android.GestureImageView;
import com.polites.android.GestureImageViewListener;

import java.util.Timer;
import java.util.TimerTask;

import xc.software.zxangle.App.AppImageLoader;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.R;

public class PhotoALbumOneAT extends BaseActivity {

	GestureImageView mCurrentView;

	ProgressBar bar;

	Timer myTimer;

	/**
	 * Runs on the Timer's background thread and only calls finish(). A TimerTask instance can be
	 * scheduled once; a later schedule call throws IllegalStateException, which the catch in
	 * onTouch absorbs.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			if (PhotoALbumOneAT.this != null) {
				PhotoALbumOneAT.this.finish();
			}
		}
	};

	/**
	 * Set on each ACTION_DOWN and cleared by a move past the jitter limit; read on ACTION_UP to
	 * decide whether to close.
	 */
	boolean isTap = true;

	@Override
	protected void setLayout() {
		setContentView(R.layout.photo_one_at);
	}

	@Override
	protected void init() {
		mCurrentView = (GestureImageView) findViewById(R.id.image);

		bar = (ProgressBar) findViewById(R.id.probar);

		// One Timer for the activity's lifetime; its thread stays alive until onDestroy cancels
		// it.
		myTimer = new Timer();

		// 加载单个图片
		ImageLoader.getInstance().loadImage(getIntent().getExtras().getString("url"), AppImageLoader.options_xc,
				new ImageLoadingListener() {

					// The bar is shown on start and hidden by each of the three ending callbacks,
					// so it does not stay up once loading stops.
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						bar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						bar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						bar.setVisibility(View.GONE);
						// loadImage is given no target view here, so the finished bitmap is set on
						// mCurrentView by hand.
						mCurrentView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						bar.setVisibility(View.GONE);
					}
				});
	}

	@Override
	protected void setData() {

	}

	@Override
	protected void setEvent() {
		mCurrentView.setOnTouchListener(new View.OnTouchListener() {
			float viewx, viewy;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isTap = true;
						viewx = event.getX();
						viewy = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						if (isTap && PhotoALbumOneAT.this != null) {
							// Example: if the finger lifts at time t, finish runs at about t + 500
							// ms.
							myTimer.schedule(timerTask, 500);
						}
						break;
					case MotionEvent.ACTION_MOVE:

						// A move within 40 px each way is a jitter and still counts as a tap;
						// a longer move clears isTap and that touch will not close the viewer.
						if (viewx - event.getX() < 40 && viewx - event.getX() > -40) {
							if (viewy - event.getY() < 40 && viewy - event.getY() > -40) {
								break;
							}
						}
						isTap = false;
						break;
					}
				} catch (Exception e) {

				}
				// Returning false leaves the event unconsumed, so the GestureImageView still
				// handles its own pinch and drag.
				return false;
			}
		});

		// Empty listener: zoom and pan callbacks are ignored.
		mCurrentView.setGestureImageViewListener(new GestureImageViewListener() {

			@Override
			public void onTouch(float x, float y) {

			}

			@Override
			public void onScale(float scale) {

			}

			@Override
			public void onPosition(float x, float y) {

			}
		});

	}

	@Override
	protected void onDestroy() {
		// 结束计时器线程
		myTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void success(String result, int taskkey) {

	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {

	}

}
