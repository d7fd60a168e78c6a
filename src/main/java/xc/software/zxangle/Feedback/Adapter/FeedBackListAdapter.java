/*
 * Binds a list of FeedBackListMod items to list rows: text fields, a photo loaded through the
 * shared BitmapUtils, and an unread marker. Each row gets a click listener that starts
 * FeedBackMsgAT with ids taken from its item. The list is kept by reference, not copied, so
 * callers change mods and call notifyDataSetChanged to refresh the rows. chatOpener is
 * package-visible so that FeedBackGridListAdapter can start the same screen.
 */
package xc.software.zxangle.Feedback.Adapter;

import android.content.Context;
import android.content.Intent;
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
import xc.software.zxangle.Feedback.FeedBackMsgAT;
import xc.software.zxangle.Feedback.Model.FeedBackListMod;
import xc.software.zxangle.R;

/**
 * 我的反馈列表：寻亲小名、反馈照片、时间、地点、备注，未读时显示标记；点击进入反馈通讯。
 */
public class FeedBackListAdapter extends BaseAdapter {
    /**
     * Package-visible so that the grid subclass can read context and mods directly.
     */
    Context context;
    List<FeedBackListMod> mods;

    public FeedBackListAdapter(Context context, List<FeedBackListMod> mods) {
        this.context = context;
        this.mods = mods;
    }

    @Override
    public int getCount() {
        // The row count follows the list directly, so a null list throws here.
        return mods.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null and getItemId gives 0 for every position. getView reads mods directly
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_listview, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.feedback_list_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.feedback_list_time);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.feedback_list_address);
            holder.tvMark = (TextView) convertView.findViewById(R.id.feedback_list_mark);
            holder.tvNoRead = (TextView) convertView.findViewById(R.id.feedback_list_noread);
            holder.imgPhoto = (ImageView) convertView.findViewById(R.id.feedback_list_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FeedBackListMod mod = mods.get(position);
        holder.tvName.setText("小名: " + mod.getNameShorthand());
        holder.tvTime.setText("发现时间: " + AppComm.getDateFormatLong(mod.getFindTime(), "yyyy-MM-dd HH:mm"));
        holder.tvAddress.setText("发现地点: " + mod.getFindAddress());
        holder.tvMark.setText(mod.getFindRemark());
        // GONE rather than INVISIBLE, so a read item's row leaves no gap where the marker would
        // be.
        holder.tvNoRead.setVisibility(mod.isIsNoRead() ? View.VISIBLE : View.GONE);
        if (!VerifyClass.isEmpty(mod.getFindImage())) {
            BitmapHelp.getBitmapUtils(context).display(holder.imgPhoto, mod.getFindImage());
        }
        convertView.setOnClickListener(chatOpener(context, mod));
        return convertView;
    }

    // 与 MainAT.gototype 相同的参数打开反馈通讯（反馈格子也用）
    static View.OnClickListener chatOpener(final Context context, final FeedBackListMod mod) {
        // The context and item are captured as final, so each listener opens the item it was built
        // for, even after its row is recycled.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedBackMsgAT.class);
                // The four keys are id from getRenId, subId from the submitting user, fkuserId
                // from the finder and fkrenId from the item's own id. They must match the keys
                // FeedBackMsgAT reads.
                intent.putExtra("id", mod.getRenId());
                intent.putExtra("subId", mod.getSubmitUser());
                intent.putExtra("fkuserId", mod.getFindUser());
                intent.putExtra("fkrenId", mod.getId());
                context.startActivity(intent);
            }
        };
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvAddress;
        TextView tvMark;
        TextView tvNoRead;
        ImageView imgPhoto;
    }
}
