/*
 * Runs the chat screen of one feedback thread: it loads the thread's messages, sends text or voice
 * replies, and lets the record's owner confirm the outcome with a photo and a star rating. setData
 * calls webGetLiaotian (task 1), and success parses the rows into mods, the list shared with the
 * adapter, then calls webUpdateLiaoTian (task 5); a successful reply from webHuiFu (task 3) clears
 * the list and reloads it. Voice replies run through the static RECODE_STATE, which startRecord,
 * the timer thread, handleMessage and the listener passed to VoiceHelper all read and write; the
 * recorded file is uploaded and its FileId sent as a voice reply. The owner's confirm dialog calls
 * uploadImg, which calls webQueRen (task 2), which returns to MainAT on success.
 */
package xc.software.zxangle.Feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.App.AngleApp;
import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.App.AppConfig;
import xc.software.zxangle.App.AppImageLoader;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.CommonView.PullToRefreshView.PullToRefreshView;
import xc.software.zxangle.Feedback.Adapter.FeedBackMsgAdapter;
import xc.software.zxangle.Feedback.Model.FeedBackMsgMod;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.MainAT;
import xc.software.zxangle.Photo.photo.AlbumAT;
import xc.software.zxangle.Photo.photo.CameraFinishAT;
import xc.software.zxangle.Photo.photo.PhotoConfig;
import xc.software.zxangle.Photo.photo.Unity.BitmapOperation;
import xc.software.zxangle.R;
import xc.software.zxangle.Speex.VoiceHelper;
import xc.software.zxangle.Speex.VoiceRecordListener;

/**
 * 描述： 反馈通讯
 */
public class FeedBackMsgAT extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnNodataClickListener, Handler.Callback {
    /**
     * Page number sent to the list request; every reload path resets it to 1 before calling
     * webGetLiaotian.
     */
    int page = 1;
    //参数
    @ViewInject(R.id.feedback_list_time)
    TextView time;
    @ViewInject(R.id.feedback_list_fbname)
    TextView fbname;
    @ViewInject(R.id.feedback_list_mark)
    TextView mark;
    @ViewInject(R.id.feedback_list_name)
    TextView name;
    @ViewInject(R.id.feedback_list_img)
    ImageView img;
    @ViewInject(R.id.feedback_list_address)
    TextView address;
    @ViewInject(R.id.listview)
    ListView listview;
    @ViewInject(R.id.fb_msg_edit)
    EditText etMsg;
    @ViewInject(R.id.fb_msg_yuyin)
    Button btnYY;
    @ViewInject(R.id.fb_msg_sub)
    Button submit;
    @ViewInject(R.id.main_pull_refresh_view)
    PullToRefreshView mPullToRefreshView;
    @ViewInject(R.id.fb_msg_showyuyin)
    ImageView imgShowYY;

    @ViewInject(R.id.fb_msg_showjianpan)
    ImageView imgShowJP;

    /**
     * 录音图标
     */
    private Dialog dialog;

    /**
     * Upper limit on recording seconds checked by the timer thread; at 0 its stop branch is never
     * taken, so only releasing the button ends a recording.
     */
    private static int MAX_TIME = 0; // 最长录制时间，0为不限制

    /**
     * Recordings shorter than this many seconds are dropped by stopRecord's listener before
     * upload, and a warning toast is shown instead.
     */
    private static int MIN_TIME = 1;// 录制不能小于1秒

    private static int RECODE_NO = 0; // 不在录音

    private static int RECODE_ING = 1; // 正在录音

    private static int RECODE_ED = 2; // 完成录音

    /**
     * Shared between the UI thread and the timer thread, hence volatile; the timer loop runs only
     * while this equals RECODE_ING, so changing it is what stops the loop.
     */
    private static volatile int RECODE_STATE = 0; // 录音的状态

    public static final int STOPPED = 0;// 停止

    public static final int RECORDING = 1;// 录音中

    public static int RECODE_PLAY_STATE = 0; // 播放的状态

    public static int RECODE_PLAY_OFF = 0; // 关

    public static int RECODE_PLAY_ON = 1; // 开

    /**
     * Seconds recorded so far, advanced by 0.1 on every 100 ms tick of the timer thread and read
     * again when the voice reply is sent as its length.
     */
    private static volatile float recodeTime = 0.0f; // 录音的时间

    /**
     * Last volume level stored by setVoiceValue; setDialogImage maps it to a frame on each timer
     * tick.
     */
    private static volatile double voiceValue = 0.0; // 麦克风获取的音量值

    /**
     * Static so the static setDialogImage can reach it; it is reassigned each time showVoiceDialog
     * builds a new dialog.
     */
    private static ImageButton dialog_image;
    private Thread timeThread;

    FeedBackMsgAdapter adapter;

    /**
     * Same list instance the adapter was built with in init, so clearing or filling it and calling
     * notifyDataSetChanged is how the screen updates.
     */
    List<FeedBackMsgMod> mods;

    /**
     * Static and created in init with this activity as its callback, so the timer thread can post
     * to the UI thread; onDestroy sets it back to null.
     */
    public static Handler handler;

    //接口调用参数
    String id;
    String subId;
    String fkuserId;

    int messagetype = 0;//消息类型0为键盘，1为语音

    /**
     * Runs on the UI thread for messages posted to handler. Returning false means no message is
     * marked as fully handled by this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Discards the loaded rows and fetches page 1 again, the same reload done by a
            // pull-down refresh.
            case 18:
                mods.clear();
                page = 1;
                webGetLiaotian();
                break;
            // Posted by the timer thread when MAX_TIME is reached. It acts only if a recording is
            // still running, so a stop that already happened is not repeated.
            case 16:
                if (RECODE_STATE == RECODE_ING) {
                    RECODE_STATE = RECODE_ED;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    stopRecord();
                    // 音量清零
                    voiceValue = 0.0;
                    //时间太短
                    if (recodeTime < 2) {
                        // This path uses a 2-second threshold, while the listener in stopRecord
                        // compares against MIN_TIME (1); a stop from here can therefore warn on a
                        // recording the listener would keep.
                        showWarnToast();
                        RECODE_STATE = RECODE_NO;
                    }
                }
                break;
            // Posted every 100 ms while recording, so the dialog's volume frame follows the latest
            // voiceValue.
            case 17:

                setDialogImage();
                break;
            // Opens MainAT with type 4; SINGLE_TOP lets an instance already on top of the stack
            // receive the intent instead of starting a new copy.
            case 10:
                Intent intent = new Intent(mContext, MainAT.class);
                intent.putExtra("type", 4);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Timer body run on its own thread by startTimeThread. It resets the elapsed time, then ticks
     * every 100 ms until RECODE_STATE leaves RECODE_ING; after 3 seconds recodeTime holds about
     * 3.0, subject to float rounding of 0.1 steps.
     */
    private Runnable ImageThread = new Runnable() {// 计时器
        public void run() {
            recodeTime = 0;
            while (RECODE_STATE == RECODE_ING) {
                // Both conditions are needed: with MAX_TIME at 0 the first test alone would hold
                // from the first pass and stop every recording at once.
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    handler.sendEmptyMessage(16);
                } else {
                    try {
                        Thread.sleep(100);
                        recodeTime += 0.1;
                        Log.e("RecordTime", "" + recodeTime);
                        // Checked again after the sleep because the button may have been released
                        // during it; no volume update is posted for a stopped recording.
                        if (RECODE_STATE == RECODE_ING) {
                            handler.sendEmptyMessage(17);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Dispatches on the task key passed to AngelHttpClient: 1 loads the thread, 2 confirms the
     * record, 3 sends a reply. Key 5 from webUpdateLiaoTian reaches here but matches no branch, so
     * its reply is ignored. A failure to parse a key 2 or key 3 reply is caught and dropped with
     * no message to the user.
     */
    @Override
    public void success(String result, int taskkey) {

        if (taskkey == 1) {
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray arr = obj.getJSONArray("rows");
                Gson g = new Gson();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject subobj = arr.getJSONObject(i);
                    mods.add(g.fromJson(subobj.toString(), FeedBackMsgMod.class));
                }
                // Reverses the whole list after appending, so the rows appear in the opposite of
                // the order the server returned them. This is why every reload clears mods first.
                Collections.reverse(mods);
                adapter.notifyDataSetChanged();
                // Scrolls to the last row; on an empty reply this passes -1.
                listview.setSelection(mods.size() - 1);
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                // Runs only after the rows are shown, so the update request is sent each time the
                // thread loads successfully.
                webUpdateLiaoTian();
            } catch (Exception e) {
                // Any parse error, such as a reply without "rows", goes through fail with key 1,
                // which ends both refresh spinners and shows the message.
                fail(null, "获取数据失败", taskkey);
            }
        }

        try {
            // processstate 0 is the only value treated as success; any other value shows nothing
            // and the screen stays open.
            if (taskkey == 2) {//确认
                JSONObject obj = new JSONObject(result);
                if (obj.getDouble("processstate") == 0) {
                    showToast("恭喜您，亲已回来");
                    Intent intent = new Intent(mContext, MainAT.class);
                    intent.putExtra("type", 4);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
        }

        try {
            if (taskkey == 3) {
                JSONObject obj = new JSONObject(result);
                if (obj.getDouble("processstate") == 0) {
                    showToast("回复成功");
                    // After a reply is accepted, the list is reloaded from page 1 so the new
                    // message appears, and the input box is cleared.
                    mods.clear();
                    page = 1;
                    webGetLiaotian();
                    etMsg.setText("");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the list load (key 1) reports failure: it stops both refresh animations so the pull
     * view does not stay stuck. Failures of the other requests show nothing.
     */
    @Override
    public void fail(HttpException error, String msg, int taskkey) {
        if (taskkey == 1) {
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
            showToast(msg);
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_feedback_msg);
    }

    /**
     * Needs the intent extras "id", "subId" and "fkuserId"; getExtras() is read without a null
     * check, so the activity expects to be started with extras.
     */
    @Override
    protected void init() {
        ViewUtils.inject(this);
        // handler must exist before any recording starts, because the timer thread posts through
        // it.
        handler = new Handler(this);
        id = getIntent().getExtras().getString("id");
        subId = getIntent().getExtras().getString("subId");
        fkuserId = getIntent().getExtras().getString("fkuserId");
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnNodataClickListener(this);
        // Only pull-down refresh is active; onFooterRefresh is left empty.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mods = new ArrayList<FeedBackMsgMod>();
        // subId is passed to the adapter along with the shared list.
        adapter = new FeedBackMsgAdapter(mContext, mods, subId);
        listview.setAdapter(adapter);
        // Photo picker image for the confirm dialog, built once here and reused each time the
        // dialog opens.
        zanImg = new ImageView(mContext);
        zanImg.setLayoutParams(new LinearLayout.LayoutParams(AppComm.dip2px(mContext, 120), AppComm.dip2px(mContext, 120)));
        zanImg.setImageResource(R.drawable.photo_add_selector2);
    }

    @Override
    protected void setEvent() {
        zanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoxiangce();
            }
        });
        //绑定事件
        if (subId.equals(LoginUT.getInstance().getId())) {
            // Only when the viewer is the record's subId user does the title bar get the confirm
            // button; other viewers get a back-only bar. webGetLiaotian and webUpdateLiaoTian make
            // the same check.
            titleBar = new TitleBar(mContext, TitleBar.TITLE_BACK_AND_RIGHTMENU);
            titleBar.setTitleName("反馈通讯");
            titleBar.setRightMenu(R.drawable.orange_button_selector, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinearLayout lin = new LinearLayout(mContext);
                    lin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lin.setGravity(Gravity.CENTER);
                    lin.setOrientation(LinearLayout.VERTICAL);
                    // zanImg is reused across dialogs, and a view can have only one parent, so it
                    // is detached from the previous dialog's layout before being added again.
                    if (zanImg.getParent() != null)
                        ((ViewGroup) zanImg.getParent()).removeView(zanImg);
                    lin.addView(zanImg);

                    ratingBar = new RatingBar(mContext);
                    ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ratingBar.setNumStars(5);
                    ratingBar.setStepSize(1);
                    lin.addView(ratingBar);
                    // The button labelled 确定 is the negative button and 取消 is the positive one;
                    // the labels, not the roles, decide what the user sees.
                    AlertDialog diag = new AlertDialog.Builder(mContext).setTitle("确认已找回亲!").setMessage("让我们为英雄点赞！").setView(lin).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The rating is read when the button is pressed, and setStepSize(1)
                            // keeps it whole, so a 4-star choice sends Leve 4.
                            uploadImg((int) ratingBar.getRating());
                            dialog.dismiss();
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
                    diag.show();
                }
            }, "亲已回到身边");
        } else {
            titleBar = new TitleBar(mContext, TitleBar.TITLE_ONLY_BACK);
            titleBar.setTitleName("反馈通讯");
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the box's text as a text reply (PostType 0) with length 0; the button is
                // visible only when the box is non-empty.
                webHuiFu(etMsg.getText().toString(), 0, 0);
            }
        });
        etMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tx = etMsg.getText().toString();
                // In keyboard mode an empty box shows the voice toggle and hides send, and typed
                // text does the reverse. Voice mode hides the box, so mode 1 changes nothing.
                switch (messagetype) {
                    case 0:
                        if (TextUtils.isEmpty(tx)) {
                            submit.setVisibility(View.INVISIBLE);
                            imgShowYY.setVisibility(View.VISIBLE);
                        } else {
                            submit.setVisibility(View.VISIBLE);
                            imgShowYY.setVisibility(View.GONE);
                        }
                        break;
                    case 1:

                        break;
                }
            }
        });
        imgShowYY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice mode swaps the text box for the hold-to-talk button and hides the soft
                // keyboard so it does not cover that button.
                messagetype = 1;
                etMsg.setVisibility(View.GONE);
                btnYY.setVisibility(View.VISIBLE);
                imgShowYY.setVisibility(View.GONE);
                imgShowJP.setVisibility(View.VISIBLE);
                closeKeyboard();
            }
        });
        imgShowJP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagetype = 0;
                etMsg.setVisibility(View.VISIBLE);
                btnYY.setVisibility(View.GONE);
                imgShowYY.setVisibility(View.VISIBLE);
                imgShowJP.setVisibility(View.GONE);
            }
        });


        btnYY.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下语音录制按钮时
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP: // 松开结束语音录制按钮时
                    case MotionEvent.ACTION_CANCEL: // 手势被取消时同样结束录音
                        stopRecord();
                        break;
                }
                // Returning false leaves the event to the button's normal handling. Pressing
                // starts a recording and releasing (or a cancelled gesture) stops it.
                return false;
            }
        });
    }

    /**
     * First load when the screen opens.
     */
    @Override
    protected void setData() {
        webGetLiaotian();
    }

    /**
     * Refetches page 1 when the empty-state view is tapped. It does not clear mods.
     */
    @Override
    public void onNodata(PullToRefreshView view) {
        page = 1;
        webGetLiaotian();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    /**
     * Pull-down refresh: the list is cleared first because success appends rows and reverses the
     * whole list.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mods.clear();
        page = 1;
        webGetLiaotian();
    }

    /**
     * Loads up to 1000 messages of one page for this record. The search key is "id,otherParty":
     * the other party is fkuserId when the viewer is subId and subId otherwise. For example, id 12
     * viewed by subId with fkuserId 7 sends "12,7".
     */
    public void webGetLiaotian() {
        String seachid;
        if (subId.equals(LoginUT.getInstance().getId())) {
            seachid = fkuserId;
        } else {
            seachid = subId;
        }
        RequestParams param = new RequestParams();
        // The JSON is assembled by concatenation, so id and seachid go in unescaped.
        param.addBodyParameter("data", "{\"rp\":\"1000\",\"page\":\"" + page + "\" ,\"seachkey\":\"" + id + "," + seachid + "\"}");
        param.addBodyParameter("AK", LoginUT.getInstance().getAK());
        AngelHttpClient httpClient = new AngelHttpClient(1, "XZRY/MyLiaoTianFd", param, this);
        httpClient.start(this, "正在更新通讯信息");
    }
    //确认

    public void webQueRen(int leve, String fileid) {
        // Confirms the record with rating leve and one image id. State is fixed at 0, and FKRenId
        // comes from the "fkrenId" extra rather than fkuserId.
        RequestParams param = new RequestParams();
        param.addBodyParameter("data", "{\"State\":\"0\",\"DSRYId\":\"" + id + "\",\"FKRenId\":\"" + getIntent().getExtras().getString("fkrenId") + "\",\"Leve\":\"" + leve + "\",\"Image\":[\"" + fileid + "\"]}");
        param.addBodyParameter("AK", LoginUT.getInstance().getAK());
        AngelHttpClient httpClient = new AngelHttpClient(2, "XZRY/QR", param, this);
        httpClient.start(this, "提交确认");
    }

    //回复，PostType 0为文字，1为语音；Site为语音时长
    public void webHuiFu(String msg, int PostType, float Site) {
        // Sends a reply as task 3. PostType 0 sends msg as text; PostType 1 sends an uploaded
        // FileId with Site as the length in whole seconds, truncated, so 3.7 s is sent as 3.
        RequestParams param = new RequestParams();
        // JSONObject.quote wraps the message in quotes and escapes quotes and backslashes, so
        // typed text cannot break the JSON body.
        param.addBodyParameter("data", "{\"RenId\":\"" + id + "\",\"FKUserId\":\"" + fkuserId + "\",\"PostType\":\"" + PostType + "\",\"Site\":\"" + (int) Site + "\",\"SendText\":" + JSONObject.quote(msg) + "}");
        param.addBodyParameter("AK", LoginUT.getInstance().getAK());
        AngelHttpClient httpClient = new AngelHttpClient(3, "XZRY/LiaoTian", param, this);
        httpClient.start(this, "提交回复");
    }

    /**
     * Sent after each successful load as task 5, with no progress message. FbzOrFkz is 0 when the
     * viewer is subId and 1 otherwise, and the other party is chosen the same way as in
     * webGetLiaotian.
     */
    public void webUpdateLiaoTian() {
        String seachid;
        int update;
        if (subId.equals(LoginUT.getInstance().getId())) {
            seachid = fkuserId;
            update = 0;
        } else {
            seachid = subId;
            update = 1;
        }
        RequestParams param = new RequestParams();
        // FKUserId is written without quotes, unlike the other fields.
        param.addBodyParameter("data", "{\"RenId\":\"" + id + "\",\"FKUserId\":" + seachid + ",\"FbzOrFkz\":\"" + update + "\"}");
        param.addBodyParameter("AK", LoginUT.getInstance().getAK());
        AngelHttpClient httpClient = new AngelHttpClient(5, "XZRY/UpdateLiaoTian", param, this);
        httpClient.start(this);
    }


    @Override
    protected void onDestroy() {
        // handler is static and is also used by the timer thread. Clearing it stops it from
        // keeping this destroyed activity reachable. A recording still running is stopped first,
        // which ends the timer loop, and is not sent.
        if (RECODE_STATE == RECODE_ING) {
            stopRecord();
            RECODE_STATE = RECODE_NO;
        }
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 开始录音
     */

    public void startRecord() {
        // Order matters: the dialog must exist before the timer posts frame updates, and
        // RECODE_STATE must be RECODE_ING before the thread starts, or its loop would exit at
        // once.
        showVoiceDialog();
        RECODE_STATE = RECODE_ING;
        VoiceHelper.getInstance().startRecord();
        startTimeThread();
    }

    private void startTimeThread() {
        // A new thread is created for every recording; it ends on its own once RECODE_STATE
        // changes.
        timeThread = new Thread(ImageThread);
        timeThread.start();
    }

    private void showVoiceDialog() {
        // A new full-screen, untitled dialog is created for each recording, and dialog_image is
        // repointed to its image.
        dialog = new Dialog(this, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.talk_layout);
        dialog_image = (ImageButton) dialog.findViewById(R.id.talk_log);
        dialog.show();
    }

    /**
     * Asks VoiceHelper to stop. The listener first closes the dialog and sets the final state,
     * then receives the file name and uploads it if the state is still RECODE_ED.
     */
    public void stopRecord() {
        VoiceHelper.getInstance().stopRecord(this, new VoiceRecordListener() {

            @Override
            public void animationEffect() {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // RECODE_ED also ends the timer loop, because it runs only while the state is
                // RECODE_ING.
                RECODE_STATE = RECODE_ED;
                // 音量清零
                voiceValue = 0.0;
                //时间太短
                if (recodeTime < MIN_TIME) {
                    // A recording under MIN_TIME is marked RECODE_NO here, which makes
                    // stopRecordListener skip the upload.
                    showWarnToast();
                    RECODE_STATE = RECODE_NO;
                }

            }

            @Override
            public void stopRecordListener(String fileName) {
                // Only a recording left in RECODE_ED is uploaded. animationEffect drops a
                // recording shorter than MIN_TIME to RECODE_NO, so nothing is sent for it.
                if (RECODE_STATE == RECODE_ED) {
                    try {
                        File file = new File(fileName);
                        RequestParams rp = new RequestParams();
                        rp.addBodyParameter("img", file);
                        HttpUtils utils = new HttpUtils();
                        // Posts the audio file as the multipart field "img" to the same
                        // User/UploadFile address used for photos; the reply's FileId is then sent
                        // as a voice reply.
                        utils.send(HttpRequest.HttpMethod.POST, (AppConfig.getWebsURL(AngleApp._content) + "User/UploadFile"), rp, new RequestCallBack<String>() {
                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                // Shows the shared progress dialog on every progress callback;
                                // only onFailure here dismisses it.
                                pd.setMessage("正在上传");
                                pd.show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                LogUtils.i(responseInfo.result);
                                try {
                                    String voiceName = new JSONObject(responseInfo.result).getString("FileId");
                                    // recodeTime is read when the upload finishes, not when
                                    // recording stopped.
                                    webHuiFu(voiceName, 1, recodeTime);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                pd.dismiss();
                                showToast("语音上传失败");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    /**
     * 录音时间太短时Toast
     */
    void showWarnToast() {
        // Builds a custom toast with an icon above white text on the record background, centred on
        // screen.
        Toast toast = new Toast(this);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(20, 20, 20, 20);
        ImageView header = new ImageView(this);
        header.setImageResource(R.drawable.icon_chat_talk_no);
        TextView mTv = new TextView(this);
        mTv.setText("时间太短   录音失败");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);
        ll.addView(header);
        ll.addView(mTv);
        ll.setGravity(Gravity.CENTER);
        ll.setBackgroundResource(R.drawable.record_bg);
        toast.setView(ll);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Maps the volume to one of 14 frames in bands 4.5 wide starting at 30: below 30 gives frame
     * 01, and 41.0 falls between 39.0 and 43.5 to give frame 04. Bounds are exclusive, so a value
     * exactly on a bound such as 34.5, or between 84.0 and 85.0, matches no branch and keeps the
     * current frame.
     */
    static void setDialogImage() {
        if (voiceValue < 30.0) {
            dialog_image.setImageResource(R.drawable.record_animate_01);
        } else if (voiceValue > 30.0 && voiceValue < 34.5) {
            dialog_image.setImageResource(R.drawable.record_animate_02);
        } else if (voiceValue > 34.5 && voiceValue < 39.0) {
            dialog_image.setImageResource(R.drawable.record_animate_03);
        } else if (voiceValue > 39.0 && voiceValue < 43.5) {
            dialog_image.setImageResource(R.drawable.record_animate_04);
        } else if (voiceValue > 43.5 && voiceValue < 48.0) {
            dialog_image.setImageResource(R.drawable.record_animate_05);
        } else if (voiceValue > 48.0 && voiceValue < 52.5) {
            dialog_image.setImageResource(R.drawable.record_animate_06);
        } else if (voiceValue > 52.5 && voiceValue < 57.0) {
            dialog_image.setImageResource(R.drawable.record_animate_07);
        } else if (voiceValue > 57.0 && voiceValue < 61.5) {
            dialog_image.setImageResource(R.drawable.record_animate_08);
        } else if (voiceValue > 61.5 && voiceValue < 66.0) {
            dialog_image.setImageResource(R.drawable.record_animate_09);
        } else if (voiceValue > 66.0 && voiceValue < 70.5) {
            dialog_image.setImageResource(R.drawable.record_animate_10);
        } else if (voiceValue > 70.5 && voiceValue < 75.0) {
            dialog_image.setImageResource(R.drawable.record_animate_11);
        } else if (voiceValue > 75.0 && voiceValue < 79.5) {
            dialog_image.setImageResource(R.drawable.record_animate_12);
        } else if (voiceValue > 79.5 && voiceValue < 84.0) {
            dialog_image.setImageResource(R.drawable.record_animate_13);
        } else if (voiceValue > 85.0) {
            dialog_image.setImageResource(R.drawable.record_animate_14);
        }
    }

    /**
     * Stores the level that setDialogImage reads on the next timer tick; it is static so it can be
     * called without an instance.
     */
    public static void setVoiceValue(double volume) {
        voiceValue = volume;

    }

    public void stopPlayRecord() {

        VoiceHelper.getInstance().stopPlaySound();

    }

    /**
     * Hides the soft keyboard using the text box's window token.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
    }

    //相册关联
    private static final int PHOTO_ADD_ALBUM = 35;

    //选择评分
    RatingBar ratingBar;
    ImageView zanImg;

    /**
     * Opens the album picker limited to one photo; its result returns to onActivityResult under
     * PHOTO_ADD_ALBUM.
     */
    private void gotoxiangce() {
        Intent intent = new Intent(mContext, AlbumAT.class);
        intent.putExtra("isMore", true);
        intent.putExtra("photo_size", 1);
        startActivityForResult(intent, PHOTO_ADD_ALBUM);
    }

    /**
     * Opens the crop screen for a camera photo, passing its rotation and a 4 MB limit (4 * 1024 *
     * 1024 = 4194304 bytes). It uses the same request code, so its result also arrives in the
     * PHOTO_ADD_ALBUM branch.
     */
    private void gotoClipPicture(String path, int angle) {
        Intent intent = new Intent(mContext, CameraFinishAT.class);
        intent.putExtra("action", "ChatAT");
        intent.putExtra("path", path);
        intent.putExtra("angle", angle);
        intent.putExtra("size", 4 * 1024 * 1024);
        startActivityForResult(intent, PHOTO_ADD_ALBUM);
    }

    /**
     * Path of the chosen confirm photo; uploadImg reads an empty string as "no photo chosen".
     */
    String photoPath = "";

    /**
     * Handles results only when resultCode is RESULT_OK. The "action" extra tells album picks
     * apart from camera shots; code 57 crops the photo at photoPath again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            //相册
            if (requestCode == PHOTO_ADD_ALBUM && resultCode == RESULT_OK) {
                String action = data.getExtras().getString("action");
                if (action.equals("album")) {
                    int num = data.getExtras().getInt("num");
                    List<String> paths = new ArrayList<String>();
                    List<Long> ids = new ArrayList<Long>();
                    // The picker returns pairs named img0/id0, img1/id1 and so on, num of each.
                    // Only the first id is used below, so num must be at least 1.
                    for (int i = 0; i < num; i++) {
                        paths.add(data.getExtras().getString("img" + i));
                        ids.add(data.getExtras().getLong("id" + i));
                    }
                    // The stored photo is rebuilt from the first picked id under
                    // PhotoConfig.PHOTO_MASS_DECREMENT_PATH; id 42 gives ".../42.png". The paths
                    // read above are not used.
                    photoPath = PhotoConfig.PHOTO_MASS_DECREMENT_PATH + "/" + ids.get(0) + ".png";
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(photoPath)).toString(), zanImg, AppImageLoader.options_xc);

                } else if (action.equals("camera")) {
                    // A camera shot goes to the crop screen first, with its rotation passed along.
                    String path = data.getExtras().getString("path");
                    int angle = data.getExtras().getInt("angle");
                    Log.v("chat_at_camera", "path:" + path + ",angle:" + angle);
                    gotoClipPicture(path, angle);
                }
            }
            // Reads the rotation of the photo already at photoPath and sends it to the crop
            // screen.
            if (requestCode == 57) {
                String path = photoPath;
                int angle = new BitmapOperation().readPictureDegree(path);
                gotoClipPicture(path, angle);
            }
        }
    }

    /**
     * Confirms with rating leve. With no photo chosen, the confirm goes out at once with an empty
     * image id; otherwise the photo is uploaded first and its FileId is sent.
     */
    public void uploadImg(int leve) {
        if (photoPath.equals("")) {
            webQueRen(leve, "");
        } else {
            File file = new File(photoPath);
            RequestParams rp = new RequestParams();
            rp.addBodyParameter("img", file);
            HttpUtils utils = new HttpUtils();
            utils.send(HttpRequest.HttpMethod.POST, (AppConfig.getWebsURL(AngleApp._content) + "User/UploadFile"), rp, new RequestCallBack<String>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    if (isUploading) {
                        // Upload percentage uses integer division: 512 of 2048 bytes gives 512 *
                        // 100 / 2048 = 25.
                        int pc = (int) (current * 100 / total);
                        LogUtils.i(current + "/" + total + "   " + pc + "%");
                        pd.setMessage("正在上传图片 : " + pc + "%");
                        pd.show();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.i(responseInfo.result);
                    try {
                        String photoName = new JSONObject(responseInfo.result).getString("FileId");
                        // The confirm request goes out only after the upload returns a FileId. A
                        // failed upload (told to the user) or a reply without FileId sends nothing.
                        webQueRen(leve, photoName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    pd.dismiss();
                    showToast("图片上传失败");
                }
            });
        }
    }


}
