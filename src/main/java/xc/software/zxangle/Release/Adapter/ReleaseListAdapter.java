/*
 * Binds a list of AngelMainMod records to list-view rows, one row per record in list order.
 * getView reuses a recycled row when one is handed back, finding its child views once and keeping
 * them in a ViewHolder stored as the row's tag, then fills every field from the record at that
 * position. The adapter reads the caller's list directly, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package xc.software.zxangle.Release.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.Common.BitmapHelp;
import xc.software.zxangle.Common.VerifyClass;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.R;

public class ReleaseListAdapter extends BaseAdapter {
    public ReleaseListAdapter(Context context, List<AngelMainMod> mods) {
        this.mods = mods;
        this.context = context;
    }
    Context context;
    /**
     * The list is held, not copied; the row count and contents follow whatever the owner adds or
     * clears.
     */
    private List<AngelMainMod> mods;
    @Override
    public int getCount() {
        return mods.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null only when there is no row to recycle; otherwise its tag already
        // holds the ViewHolder built on first inflation.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_receiverlist_listview, null);
            holder = new ViewHolder();
            holder.tvName = ((TextView) convertView
                    .findViewById(R.id.angel_list_name));
            holder.tvSex = ((TextView) convertView
                    .findViewById(R.id.angel_list_sex));
            holder.tvAddress = ((TextView) convertView
                    .findViewById(R.id.angel_list_address));
            holder.tvTime = ((TextView) convertView
                    .findViewById(R.id.angel_list_time));
            holder.tvType = ((TextView) convertView
                    .findViewById(R.id.angel_list_type));
            holder.tvMark = ((TextView) convertView
                    .findViewById(R.id.angel_list_mark));
            holder.tvIsClothingLine = ((TextView) convertView.findViewById(R.id.angel_list_same));
            holder.imgPhoto = ((ImageView) convertView
                    .findViewById(R.id.angel_list_image));
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden first so a recycled row that showed it does not keep it; only a data state of "3"
        // makes it visible again below.
        holder.tvType.setVisibility(View.GONE);
        AngelMainMod mod = mods.get(position);
        holder.tvName.setText("小名: " + mod.getNameShorthand());
        holder.tvSex.setText("性别: " + mod.getSex());
        holder.tvAddress.setText("走失位置: " + mod.getLostAddress());
        holder.tvTime.setText("走失时间: " + AppComm.getDateFormatLong(mod.getLostTime(),"yyyy-MM-dd HH:mm"));
        holder.tvMark.setText(mod.getRemark());
        String imgurl = mod.getImages();
        if(!VerifyClass.isEmpty(imgurl)){
            // The last character of the image string is cut off before it goes to the loader, so a
            // 12-character value is shown from its first 11.
            BitmapHelp.getBitmapUtils(context).display(holder.imgPhoto,imgurl.substring(0,imgurl.length()-1));
        }else {
            // 复用的行不留上一项的图片
            holder.imgPhoto.setImageDrawable(null);
        }
        // getDataState must not be null, since equals is called on it; "2" and any value other
        // than "3" leave tvType hidden.
        if(mod.getDataState().equals("2")){
            holder.tvType.setVisibility(View.GONE);
        }
        if(mod.getDataState().equals("3")){
            holder.tvType.setVisibility(View.VISIBLE);
        }
        // Set in both branches so a recycled row always reflects the current record.
        if(mod.isIsClothingLine()){//服装线
            holder.tvIsClothingLine.setVisibility(View.GONE);
        }else {
            holder.tvIsClothingLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvSex;
        TextView tvAddress;
        TextView tvTime;
        TextView tvType;
        TextView tvMark;
        TextView tvIsClothingLine;
        ImageView imgPhoto;
    }
}
