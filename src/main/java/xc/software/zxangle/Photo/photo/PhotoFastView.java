/*
 * A GridView subclass that adds no behaviour and has only the context constructor.
 */
package xc.software.zxangle.Photo.photo;

import android.content.Context;
import android.widget.GridView;

public class PhotoFastView extends GridView {

	public PhotoFastView(Context context) {
		super(context);
	}

}
