/*
 * Grid form of FeedBackListAdapter. It reuses the parent's context, item list and count, but
 * inflates the grid item layout and fills in the author, time, place and photo. Tapping an item
 * opens the chat through the parent's chatOpener, so both adapters start FeedBackMsgAT with the
 * same extras. Child views are looked up once per inflated view and cached in a ViewHolder stored
 * as the view's tag.
 */
package xc.software.zxangle.Feedback.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.Common.BitmapHelp;
import xc.software.zxangle.Common.VerifyClass;
import xc.software.zxangle.Feedback.Model.FeedBackListMod;
import xc.software.zxangle.R;

/**
 * 反馈详情的反馈格子：反馈人、反馈照片、时间、地点；点击进入与该反馈人的通讯。
 */
public class FeedBackGridListAdapter extends FeedBackListAdapter {

    public FeedBackGridListAdapter(Context context, List<FeedBackListMod> mods) {
        super(context, mods);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when the grid has none to recycle, and its child lookups are
        // done once here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_gridview, null);
            holder = new ViewHolder();
            holder.tvFbName = (TextView) convertView.findViewById(R.id.feedback_list_fbname);
            holder.tvTime = (TextView) convertView.findViewById(R.id.feedback_list_time);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.feedback_list_address);
            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.feedback_list_img);
            convertView.setTag(holder);
        } else {
            // Recycled views were built by the branch above, so their tag is this class's
            // ViewHolder, not the parent's.
            holder = (ViewHolder) convertView.getTag();
        }
        FeedBackListMod mod = mods.get(position);
        holder.tvFbName.setText("反馈人: " + mod.getUserName());
        // getFindTime must be a millisecond string, since AppComm parses it as a long.
        holder.tvTime.setText(AppComm.getDateFormatLong(mod.getFindTime(), "yyyy-MM-dd HH:mm"));
        holder.tvAddress.setText(mod.getFindAddress());
        if (!VerifyClass.isEmpty(mod.getFindImage())) {
            BitmapHelp.getBitmapUtils(context).display(holder.imgPhoto, mod.getFindImage());
        }
        // The listener is replaced on every bind, so a recycled view opens the chat for the item
        // it now shows.
        convertView.setOnClickListener(chatOpener(context, mod));
        return convertView;
    }

    /**
     * Separate from the parent's private ViewHolder, which this class cannot see.
     */
    private class ViewHolder {
        TextView tvFbName;
        TextView tvTime;
        TextView tvAddress;
        ImageView imgPhoto;
    }
}
