/*
 * ImageView drawn through its own Matrix. fit scales and centres the drawable once the view has a
 * size, then touches pan the image with one finger or pinch-zoom it with two. Each gesture begins
 * by copying matrix into savedMatrix, and every move applies the total change since then to that
 * copy, so small errors do not add up across move events.
 */
package xc.software.zxangle.Photo.photo.Unity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的ImageView，图片先按视图大小居中显示
 */
public class ImageTouchView extends ImageView {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	private int mode = NONE;
	// 当前图片是否已按视图大小摆好
	private boolean fitted;

	public ImageTouchView(Context context) {
		this(context, null);
	}

	public ImageTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用，此时字段尚未初始化
		fitted = false;
		if (matrix != null)
			fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A drawable set before layout sees a width of 0 and fit returns early. Each layout
		// retries until fit succeeds.
		if (!fitted)
			fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// The smaller ratio keeps the whole image visible: a 1000x500 image in a 500x500 view gets
		// scale 0.5 and, being 250 px tall, is moved down 125 px.
		float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		setImageMatrix(matrix);
		fitted = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Zoom starts only when the fingers are more than 10 px apart, so the later division
			// by oldDist never uses a near-zero distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				// The zoom pivots on the midpoint of the first two pointers at pinch start.
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				// Fingers moving from 100 to 200 px apart double the scale relative to the saved
				// matrix.
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any pointer ends the gesture. A finger left down does not resume dragging
			// until the next ACTION_DOWN.
			mode = NONE;
			break;
		}
		// Always consumes the event so that the following move and up events keep arriving.
		return true;
	}

	// 两指间距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
