/*
 * Measures the GridView with a very large AT_MOST height, so it grows to the full height of all
 * its rows and shows every item without scrolling inside a scrolling form.
 */
package xc.software.zxangle.CommonView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//全部展开的GridView，用在可滚动的表单中
public class TagsGridView extends GridView {

	public TagsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a
		// MeasureSpec.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
