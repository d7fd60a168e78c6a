/*
 * Binds a list of feedback messages to chat-style rows, showing each message on the left or the
 * right and as text, a voice clip, a photo or a map snapshot, according to its send type. getView
 * reuses row views through a ViewHolder and attaches a click action for each type: playing a voice
 * clip, opening a photo, or nothing. startPlayRecord stops any clip already playing through the
 * hosting FeedBackMsgAT and its static play-state flag, then starts playback through VoiceHelper.
 * The listener callbacks drive showYuYin, which uses two background threads that share the
 * adapter-wide isListen and imageindex fields. One thread cycles the speaker icon and the other
 * ends the animation after the clip's length.
 */
package xc.software.zxangle.Feedback.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.List;

import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.Common.BitmapHelp;
import xc.software.zxangle.Feedback.FeedBackMsgAT;
import xc.software.zxangle.Feedback.Model.FeedBackMsgMod;
import xc.software.zxangle.Photo.photo.PhotoALbumOneAT;
import xc.software.zxangle.R;
import xc.software.zxangle.Speex.VoiceHelper;
import xc.software.zxangle.Speex.VoicePlayerListener;

/**
 * @description :反馈消息
 */
public class FeedBackMsgAdapter extends BaseAdapter{

    /**
     * Held by reference rather than copied, so changes the caller makes to this list show up here
     * once the adapter is notified.
     */
    private List<FeedBackMsgMod> mods;
    private Context context;
    private String subId;
    /**
     * Shared by every row: it is true while a speaker animation is running, and clearing it makes
     * the frame loop in showYuYin exit on its next pass.
     */
    boolean isListen = false;
    /**
     * The next speaker frame to show (1, 2 or 3). It is shared across rows and reset to 1 whenever
     * playback or the animation timer ends.
     */
    int imageindex = 1;

    /**
     * The context is later cast to Activity, and also to FeedBackMsgAT when a clip is already
     * playing. It must therefore be that activity.
     */
    public FeedBackMsgAdapter(Context context, List<FeedBackMsgMod> mods,String subId)
    {
        this.context = context;
        this.mods = mods;
        this.subId = subId;
    }

    @Override
    public int getCount()
    {
        // Each entry in the list gives one row, so an empty list shows no rows.
        return mods.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {

        final ViewHolder holder;

        // A recycled row already carries its holder in its tag, so the findViewById lookups happen
        // only once per inflated view.
        if (v == null)
        {
            // Inflated without a parent, so the row's root layout parameters from the XML are not
            // applied against the list.
            v = LayoutInflater.from(context).inflate(R.layout.item_feedback_msg, null);
            holder = new ViewHolder();
            holder.lname = ( TextView ) v.findViewById(R.id.item_msg_name_l);
            holder.lmsg = ( TextView ) v.findViewById(R.id.item_msg_content_l);
            holder.ltime = ( TextView ) v.findViewById(R.id.item_msg_time_l);
            holder.lshengyin = ( ImageView ) v.findViewById(R.id.item_msg_sy_l);
            holder.lpro = ( ProgressBar ) v.findViewById(R.id.item_msg_probar_l);
            holder.llay = ( LinearLayout ) v.findViewById(R.id.item_msg_leftlay);
            holder.lpic = ( ImageView ) v.findViewById(R.id.item_msg_pic_l);
            holder.lditu = ( ImageView ) v.findViewById(R.id.item_msg_ditu_l);
            holder.rname = ( TextView ) v.findViewById(R.id.item_msg_name_r);
            holder.rmsg = ( TextView ) v.findViewById(R.id.item_msg_content_r);
            holder.rtime = ( TextView ) v.findViewById(R.id.item_msg_time_r);
            holder.rshengyin = ( ImageView ) v.findViewById(R.id.item_msg_sy_r);
            holder.rpro = ( ProgressBar ) v.findViewById(R.id.item_msg_probar_r);
            holder.rlay = ( LinearLayout ) v.findViewById(R.id.item_msg_rightlay);
            holder.rpic = ( ImageView ) v.findViewById(R.id.item_msg_pic_r);
            holder.rditu = ( ImageView ) v.findViewById(R.id.item_msg_ditu_r);

            v.setTag(holder);
        }
        else
        {
            holder = ( ViewHolder ) v.getTag();
        }


        // getRenUserId must be non-null, since equals is called on it. When it matches the sender,
        // the message goes in the left half; any other sender goes on the right.
        final FeedBackMsgMod mod = mods.get(position);
        // 发送者与 RenUserId 相同时显示在左边
        if (mod.getRenUserId().equals(mod.getSendUserId()))
        {
            holder.llay.setVisibility(View.VISIBLE);
            holder.rlay.setVisibility(View.GONE);

            holder.lname.setText("发布人  ");
            holder.ltime.setVisibility(View.GONE);
            // Every case sets the visibility of all four content views and replaces the click
            // listener. A recycled row would otherwise keep the image, text or click action of the
            // message it showed before.
            switch (mod.getSendType())
            {
                // 文字
                case 0 :
                    holder.lditu.setVisibility(View.GONE);
                    holder.lpic.setVisibility(View.GONE);
                    holder.lmsg.setVisibility(View.VISIBLE);
                    holder.lmsg.setText(mod.getSendText());
                    holder.lshengyin.setVisibility(View.GONE);
                    // An empty listener still replaces whatever listener a recycled row had, so
                    // tapping a text row does nothing.
                    v.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    break;
                // 语音
                case 1 :
                    holder.lditu.setVisibility(View.GONE);
                    holder.lpic.setVisibility(View.GONE);
                    holder.lmsg.setVisibility(View.VISIBLE);
                    // For voice messages the site value is the clip length in seconds. A value of
                    // 7 shows as 7", and the same number is passed to startPlayRecord as the
                    // animation duration.
                    holder.lmsg.setText(mod.getSite() + "\"");
                    holder.lshengyin.setVisibility(View.VISIBLE);

                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The left holder's own icon and progress bar are passed, so only this
                            // row's speaker animates.
                            startPlayRecord(mod.getSendText(), holder.lshengyin, holder.lpro,
                                    mod.getSite());
                        }
                    });
                    break;

                case 2 :
                    holder.lditu.setVisibility(View.GONE);
                    holder.lpic.setVisibility(View.VISIBLE);
                    holder.lmsg.setVisibility(View.GONE);
                    holder.lshengyin.setVisibility(View.GONE);
                    // For photo messages the send text holds the image URL, loaded asynchronously
                    // into the row.
                    BitmapHelp.getBitmapUtils(context).display(holder.lpic, mod.getSendText());
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Opens the full-size viewer, passing the same image URL under the
                            // "url" extra.
                            Intent intent = new Intent(context, PhotoALbumOneAT.class);
                            intent.putExtra("url", mod.getSendText());
                            context.startActivity(intent);
                        }
                    });
                    break;


                case 4 :
                    holder.lditu.setVisibility(View.VISIBLE);
                    holder.lpic.setVisibility(View.GONE);
                    holder.lmsg.setVisibility(View.GONE);
                    holder.lshengyin.setVisibility(View.GONE);
                    // For location messages the send text is used both as the map centre and as
                    // the marker position. The image size is 200 by 150 dp, converted through
                    // AppComm.dip2px, at zoom level 19 from a static map image service.
                    String url =
                            "http://api.map.baidu.com/staticimage?center=" + mod.getSendText() + "&width="
                                    + AppComm.dip2px(context, 200.0f) + "&height=" + AppComm.dip2px(context, 150.0f)
                                    + "&zoom=19&markers=" + mod.getSendText() + "&markerStyles=m,A";
                    BitmapHelp.getBitmapUtils(context).display(holder.lditu, url);
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    break;
            }
        }
        else
        {
            // 其余消息显示在右边
            holder.llay.setVisibility(View.GONE);
            // The right half mirrors the left half's views, so each case below sets the r-prefixed
            // views in the same way as the left branch.
            holder.rlay.setVisibility(View.VISIBLE);



            if (mod.getRenUserId().equals(mod.getSendUserId()))
            {
                holder.rname.setText("  " + mod.getSendToUserName());
            }
            else
            {
                holder.rname.setText("  " + mod.getUserName());
            }
            holder.rtime.setVisibility(View.GONE);
            // The send type codes match the left branch: 0 text, 1 voice, 2 photo, 4 location.
            switch (mod.getSendType())
            {
                // 文字
                case 0 :

                    holder.rmsg.setVisibility(View.VISIBLE);
                    holder.rditu.setVisibility(View.GONE);
                    holder.rpic.setVisibility(View.GONE);
                    holder.rmsg.setText(mod.getSendText());
                    holder.rshengyin.setVisibility(View.GONE);

                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    break;

                // 语音
                case 1 :
                    holder.rmsg.setVisibility(View.VISIBLE);
                    holder.rditu.setVisibility(View.GONE);
                    holder.rpic.setVisibility(View.GONE);
                    // As on the left, the clip length in seconds is followed by a quote mark, for
                    // example 12".
                    holder.rmsg.setText(mod.getSite() + "\"");
                    holder.rshengyin.setVisibility(View.VISIBLE);

                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Clicking starts playback for this row's clip. Any clip already
                            // playing is stopped first inside startPlayRecord.
                            startPlayRecord(mod.getSendText(), holder.rshengyin, holder.rpro, mod.getSite());
                        }
                    });

                    break;
                // 图片
                case 2 :
                    holder.rditu.setVisibility(View.GONE);
                    holder.rpic.setVisibility(View.VISIBLE);
                    holder.rmsg.setVisibility(View.GONE);
                    holder.rshengyin.setVisibility(View.GONE);
                    // The image URL from the send text is loaded into the right-hand picture view.
                    BitmapHelp.getBitmapUtils(context).display(holder.rpic, mod.getSendText());
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Opens the same photo viewer as the left branch, using the same "url"
                            // extra key.
                            Intent intent = new Intent(context, PhotoALbumOneAT.class);
                            intent.putExtra("url", mod.getSendText());

                            context.startActivity(intent);

                        }
                    });
                    break;
                case 4 :
                    holder.rditu.setVisibility(View.VISIBLE);
                    holder.rpic.setVisibility(View.GONE);
                    holder.rmsg.setVisibility(View.GONE);
                    holder.rshengyin.setVisibility(View.GONE);
                    // Built like the left-side map URL: the coordinates in the send text give both
                    // the centre and the marker.
                    String url =
                            "http://api.map.baidu.com/staticimage?center=" + mod.getSendText() + "&width="
                                    + AppComm.dip2px(context, 200.0f) + "&height=" + AppComm.dip2px(context, 150.0f)
                                    + "&zoom=19&markers=" + mod.getSendText() + "&markerStyles=m,";
                    // Logs the final map URL, so the request can be checked against what appears
                    // in the row.
                    LogUtils.i(url);
                    BitmapHelp.getBitmapUtils(context).display(holder.rditu, url);
                    v.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    break;
            }
        }
        // Returns the reused or new row with one half hidden and the other filled in for this
        // position.
        return v;
    }

    /**
     * Holds two mirrored sets of views, an l-prefixed set for the left bubble and an r-prefixed
     * set for the right bubble. getView shows one set and hides the other for each row.
     */
    private class ViewHolder
    {
        TextView lname;// 左边名字
        TextView lmsg;// 消息内容
        TextView ltime;// 消息时间
        ImageView lshengyin;// 消息语音
        ProgressBar lpro;// 语音的圆形进度条
        LinearLayout llay;// 左边的布局view
        ImageView lpic;// 左边的图片
        ImageView lditu;// 左边的地图

        TextView rname;// 右边名字
        TextView rmsg;// 右边消息内容
        TextView rtime;// 右边消息时间
        ImageView rshengyin;// 右边的语音
        ProgressBar rpro;// 右边语音的圆形进度条
        LinearLayout rlay;// 右边的布局view
        ImageView rpic;// 右边的图片
        ImageView rditu;// 右边的地图
    }

    /**
     * 播放声音
     *
     * @param path 录音的地址
     * @param shengyin 播放动画控件
     * @param pro 播放的圆形进度条
     * @param time 语音的时间长度
     */

    public void startPlayRecord(String path, final ImageView shengyin, final ProgressBar pro, final int time)
    {
        // The play state is a static field on FeedBackMsgAT, so it is shared by every row and
        // every adapter. Stopping through the activity first means two clips never play over each
        // other.
        if (FeedBackMsgAT.RECODE_PLAY_STATE == FeedBackMsgAT.RECODE_PLAY_ON)
        {
            ((FeedBackMsgAT) context).stopPlayRecord();
            // The flag is cleared here straight away, and it stays OFF if startPlaySound then
            // throws.
            FeedBackMsgAT.RECODE_PLAY_STATE = FeedBackMsgAT.RECODE_PLAY_OFF;
        }
        try
        {
            // Playback runs through the shared VoiceHelper instance. The listener below updates
            // the play flag and this row's icon and progress bar as playback changes state.
            VoiceHelper.getInstance().startPlaySound(path, new VoicePlayerListener()
            {
                @Override
                public void startPlayerListener()
                {
                    // Marks playback as on, so the next call to startPlayRecord stops this clip
                    // before it starts another.
                    FeedBackMsgAT.RECODE_PLAY_STATE = FeedBackMsgAT.RECODE_PLAY_ON;
                    // Hides the loading spinner that animationEffect showed, then starts the
                    // speaker animation for the clip length.
                    pro.setVisibility(View.GONE);
                    showYuYin(shengyin, time);
                }

                @Override
                public void stopPlayerListener()
                {
                    // At the end of playback the flag and the shared animation state are reset.
                    // The frame loop exits on its next check, and the idle icon is restored on the
                    // UI thread because this callback may come from another thread.
                    FeedBackMsgAT.RECODE_PLAY_STATE = FeedBackMsgAT.RECODE_PLAY_OFF;
                    isListen = false;
                    imageindex = 1;
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            shengyin.setImageResource(R.drawable.bottle_receiver_voice_node);
                        }
                    });
                }

                @Override
                public void animationEffect()
                {
                    // Shows this row's progress bar while the clip is being prepared.
                    pro.setVisibility(View.VISIBLE);
                }
            });
        }
        catch (IOException e)
        {
            // A failure to start is only logged. The spinner and icon are left unchanged, and the
            // play flag stays OFF.
            e.printStackTrace();

        }
    }

    /**
     * 将录音的图片动起来
     *
     * @param imageView 展示语音图片
     * @param time 语音的时间长度
     */
    public void showYuYin(final ImageView imageView, final int time)
    {
        // Set before the threads start, so the frame loop below runs at least once.
        isListen = true;

        // The frame thread posts each icon change to the UI thread, because views may only be
        // changed there. It then sleeps 333 ms, so the three frames make a full cycle about once a
        // second.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The loop runs until isListen is cleared, either by the timer thread below or by
                // the stop callback in startPlayRecord.
                while (true)
                {
                    if (isListen == false)
                    {
                        break;
                    }
                    ((Activity) context).runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            // Cycles the frames 1, 2, 3 and back to 1. Because imageindex is
                            // shared, a second animation running at the same time would step the
                            // same counter.
                            switch (imageindex)
                            {
                                case 1 :
                                    imageView
                                            .setImageResource(R.drawable.bottle_receiver_voice_node_playing001);
                                    imageindex = 2;
                                    break;
                                case 2 :
                                    imageView
                                            .setImageResource(R.drawable.bottle_receiver_voice_node_playing002);
                                    imageindex = 3;
                                    break;
                                case 3 :
                                    imageView
                                            .setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
                                    imageindex = 1;
                                    break;
                            }
                        }
                    });
                    try
                    {
                        Thread.sleep(333);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // The timer thread ends the animation after the clip length, even if no stop callback
        // arrives.
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // The time value is in seconds. For example, a clip of 5 gives a 5000 ms wait,
                    // which is about 15 frame changes at 333 ms each.
                    Thread.sleep(time * 1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                // Clearing the flag stops the frame loop, and resetting the index makes the next
                // animation start from the first frame.
                isListen = false;
                imageindex = 1;
                try
                {
                    // Waits one frame interval so that a frame already posted by the loop runs
                    // before the idle icon is set. Otherwise a late frame could overwrite the idle
                    // icon.
                    Thread.sleep(333);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                ((Activity) context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Restores the idle speaker icon on the UI thread once the animation has
                        // stopped.
                        imageView.setImageResource(R.drawable.bottle_receiver_voice_node);
                    }
                });

            }
        }).start();
    }

}
