/*
 * Draws a level string as a row of 15dp icons appended to a LinearLayout. The last three
 * characters are each read as a single digit: hundreds give taiyang icons, tens give yueliang
 * icons and units give xingxing icons. Any earlier characters are ignored.
 */
package xc.software.zxangle.Main.Util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.R;

public class LevelShow {
    public static void create(String level,LinearLayout lay,Context context){
        // Example: "123" gives 1 taiyang, 2 yueliang and 3 stars read (only 1 drawn, see below).
        // "5" gives 5 read stars and nothing else. An empty string draws nothing, and a non-digit
        // in the last three places throws NumberFormatException.
        int weishu = level.length();
        int taiyangshu=0;int yueliangshu=0;int xingxingshu=0;
        if(weishu>=3)
        taiyangshu = Integer.valueOf(level.substring(weishu-3,weishu-2));
        if(weishu>=2)
        yueliangshu = Integer.valueOf(level.substring(weishu-2,weishu-1));
        if(weishu>=1)
        xingxingshu = Integer.valueOf(level.substring(weishu-1, weishu));
        int i;
        if(taiyangshu!=0)
            for(i=0;i<taiyangshu;i++){
                ImageView v = new ImageView(context);
                // Views are added after whatever the layout already holds and are never cleared,
                // so calling create twice on one layout doubles the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppComm.dip2px(context,15.0F), AppComm.dip2px(context,15.0F));
                v.setImageResource(R.drawable.taiyang);
                v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lay.addView(v, params);
            }
        if(yueliangshu!=0)
            for(i=0;i<yueliangshu;i++){
                ImageView v = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppComm.dip2px(context,15.0F), AppComm.dip2px(context,15.0F));
                v.setImageResource(R.drawable.yueliang);
                v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lay.addView(v, params);
            }
        if(xingxingshu!=0)
            for(i=0;i<xingxingshu/2;i++){
                ImageView v = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppComm.dip2px(context,15.0F), AppComm.dip2px(context,15.0F));
                v.setImageResource(R.drawable.xingxing);
                v.setScaleType(ImageView.ScaleType.FIT_CENTER);
                lay.addView(v, params);
            }
    }
}
