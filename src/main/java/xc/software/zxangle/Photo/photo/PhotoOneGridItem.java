/*
 * Square grid cell used to pick photos. It inflates its own layout into itself and exposes an
 * image, a select marker and a tip text. Checked state lives only in mCheck. setChecked leaves the
 * marker and tip alone, while setSelect changes both, so callers keep the two in step themselves.
 */
package xc.software.zxangle.Photo.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xc.software.zxangle.R;

/**
 * 用来展示选择相册的单个展示
 * 
 * 
 */
public class PhotoOneGridItem extends RelativeLayout implements Checkable {

	/**
	 * Checkable state; changing it does not redraw the item or touch the select marker.
	 */
	private boolean mCheck;
	public ImageView mImageView, mSelectImageView;
	private Context mContext;
	private TextView textView;

	public PhotoOneGridItem(Context context) {
		this(context, null, 0);
	}

	public PhotoOneGridItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoOneGridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Inflating into this makes the layout's views children of the item, so the findViewById
		// calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.photo_only_gridview_item, this); // this（控件）为它的父容器

		mImageView = (ImageView) findViewById(R.id.photo_img_view);
		mSelectImageView = (ImageView) findViewById(R.id.photo_img_select);
		textView = (TextView) findViewById(R.id.textView1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽高都取测得的宽度，使控件为正方形
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();

		// Example: a column giving 200 px of width with any height yields a 200×200 cell, and the
		// children are measured with an exact 200 spec on both axes.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		heightMeasureSpec = widthMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * 按钮的选中状态机制
	 * 
	 */
	@Override
	public void setChecked(boolean checked) {
		mCheck = checked;
	}

	/**
	 * 是否选中
	 */
	@Override
	public boolean isChecked() {
		return mCheck;
	}

	@Override
	public void toggle() {
		setChecked(!mCheck);
	}

	// 设置背景资源
	public void setImgResID(int id) {
		if (mImageView != null) {
			mImageView.setBackgroundResource(id);
		}
	}

	public void setNullDrawable(Drawable mdDrawable) {
		// Resets the marker to unselected before swapping the image, but only while the marker is
		// not GONE.
		if (mSelectImageView.getVisibility() != View.GONE)
			setSelect(false);
		mImageView.setBackgroundDrawable(mdDrawable);
	}

	public void setDrawable(Drawable mdDrawable, boolean isAnimation) {
		// false sets the drawable at once; true goes through the one-argument overload, which also
		// adds a fade-in.
		if (!isAnimation)
			mImageView.setBackgroundDrawable(mdDrawable);
		else
			setDrawable(mdDrawable);

	}

	/**
	 * 是否隐藏图片选择按钮
	 * 
	 */
	public void hiddenPhotoSelect(boolean isMore) {
		// true shows the marker. false hides it with GONE, which also makes setNullDrawable skip
		// its reset.
		if (isMore) {
			mSelectImageView.setVisibility(View.VISIBLE);
		} else {
			mSelectImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置选中
	 * 
	 */
	public void setSelect(boolean isSelect) {
		if (isSelect) {
			mSelectImageView.setImageResource(R.drawable.photo_selected);
			textView.setVisibility(View.VISIBLE);
		} else {
			mSelectImageView.setImageResource(R.drawable.photo_select);
			textView.setVisibility(View.GONE);
		}
	}

	// 设置资源 (动画)
	public void setDrawable(Drawable mdDrawable) {
		if (mImageView != null) {
			mImageView.setBackgroundDrawable(mdDrawable);

			// Alpha rises from fully transparent to opaque over 150 ms.
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(150);
			mImageView.setAnimation(fadeIn);
		}
	}

	public void setImageTips(String mStr) {
		// Null and empty both clear the text. Whether the tip is visible is set by setSelect, not
		// here.
		if (mStr == null || mStr.equals(""))
			textView.setText("");
		else {
			textView.setText(mStr);
		}
	}
}
