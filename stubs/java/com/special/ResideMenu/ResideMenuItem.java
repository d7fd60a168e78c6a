// Replacement of ResideMenu's item: a clickable row with an icon and a title.
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {
	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		// Builds the row in code, where ResideMenu's item inflates a layout resource.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad * 2, pad, pad * 2, pad);
		ImageView iv = new ImageView(context);
		iv.setImageResource(icon);
		addView(iv);
		TextView tv = new TextView(context);
		tv.setText(title);
		tv.setTextSize(18);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(pad, 0, 0, 0);
		addView(tv);
	}
}
