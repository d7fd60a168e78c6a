// Replacement of GestureImageView: an ImageView that zooms with two fingers and moves by dragging.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private ScaleGestureDetector detector;
	private GestureImageViewListener listener;
	private float scale = 1, lastX, lastY;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float f = d.getScaleFactor();
				// The zoom has no bounds here, whereas the library's GestureImageView keeps the
				// scale between its minimum and maximum.
				scale *= f;
				matrix.postScale(f, f, d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				if (listener != null) {
					listener.onScale(scale);
				}
				return true;
			}
		});
	}

	public void setGestureImageViewListener(GestureImageViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 第一次触摸时从当前的显示方式接手
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
		detector.onTouchEvent(ev);
		// 各手指的中点, 不算正在抬起的那根
		int action = ev.getActionMasked(), n = 0;
		float x = 0, y = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (action != MotionEvent.ACTION_POINTER_UP || i != ev.getActionIndex()) {
				x += ev.getX(i);
				y += ev.getY(i);
				n++;
			}
		}
		x /= n;
		y /= n;
		if (action == MotionEvent.ACTION_DOWN && listener != null) {
			listener.onTouch(x, y);
		} else if (action == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(x - lastX, y - lastY);
			setImageMatrix(matrix);
			if (listener != null) {
				matrix.getValues(values);
				listener.onPosition(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
			}
		}
		lastX = x;
		lastY = y;
		return true;
	}
}
