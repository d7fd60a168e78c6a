/*
 * Loads records page by page from the server into a pull-to-refresh list and opens a detail screen
 * for a tapped row. Every load goes through webXZRYLB with the current page; success appends the
 * returned rows to the mods list the adapter reads, and fail shows the message. Pull-up advances
 * page, while pull-down, the no-data tap, a result of 108 and a handler message of 11 each restart
 * at page 1. When a load leaves the list empty, the release screen is opened for a result.
 */
package xc.software.zxangle.Release;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.CommonView.PullToRefreshView.PullToRefreshView;
import xc.software.zxangle.Feedback.FeedBackDetailsAT;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.R;
import xc.software.zxangle.Release.Adapter.ReleaseListAdapter;

public class ReleaseListAT extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnNodataClickListener,Handler.Callback {
    @ViewInject(R.id.main_pull_refresh_view)
    PullToRefreshView mPullToRefreshView;
    @ViewInject(R.id.listview)
    ListView listview;
    List<AngelMainMod> mods;
    ReleaseListAdapter adapter;
    /**
     * 1-based page number sent with each request; it rises past 1 only through onFooterRefresh,
     * and success or fail step it back when that page brings nothing.
     */
    int page = 1;
    /**
     * Public and static so code outside this class can post to this activity's handler; it is set
     * in init and nulled in onDestroy, so a sender must expect null once the activity is gone.
     */
    public static Handler handler;
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_listview_at);
    }

    @Override
    protected void init() {
        ViewUtils.inject(this);
        handler = new Handler(this);
        titleBar = new TitleBar(mContext, TitleBar.TITLE_BACK_AND_RIGHTMENU);
        titleBar.setTitleName("我的发布");
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnNodataClickListener(this);
        mods = new ArrayList<>();
        adapter = new ReleaseListAdapter(mContext, mods);
        listview.setAdapter(adapter);
    }

    @Override
    protected void setEvent() {
        titleBar.setRightMenu(R.drawable.red_button_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReleaseAT.class);
                // Request code 108 is matched in onActivityResult, together with a result code of
                // 108, to reload the list.
                startActivityForResult(intent,108);
            }
        }, "发布寻亲");
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, FeedBackDetailsAT.class);
                intent.putExtra("mod", mods.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setData() {
        webXZRYLB();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The page is advanced before the request. If that page comes back empty or the request
        // fails, success() or fail() steps it back.
        page++;
        webXZRYLB();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Cleared first because success appends, so without this a reload would show the old rows
        // followed by a new copy of page 1.
        mods.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        webXZRYLB();
    }

    @Override
    public void success(String result, int taskkey) {
        try {
            if(taskkey == 1) {
                JSONArray array = new JSONObject(result).getJSONArray("rows");
                    Gson gson = new Gson();
                // An empty page undoes the page++ from onFooterRefresh: at page 2 with no rows,
                // page goes back to 1 and the next pull-up asks for page 2 again.
                if(array.length()==0){
                    page--;
                }
                for (int i = 0; i < array.length(); i++) {
                    mods.add(gson.fromJson(array.getJSONObject(i).toString(), AngelMainMod.class));
                }
                adapter.notifyDataSetChanged();
                // Both completion calls are made whichever gesture started the load, so neither
                // indicator stays spinning.
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                // Only an empty list after the load opens the release screen; a later page coming
                // back empty leaves earlier rows in place.
                if(mods.size()==0){
                    Intent intent = new Intent(mContext, ReleaseAT.class);
                    startActivityForResult(intent, 108);
                }
            }
        } catch (Exception e) {
            // 回复无法解析: 同请求失败一样处理
            fail(null, "获取发布列表失败", taskkey);
        }
    }

    @Override
    public void fail(HttpException error, String msg, int taskkey) {
        if(taskkey == 1){
            // 只有上拉加载会让 page 大于 1, 退回这一页, 下次上拉仍取它
            if(page>1){
                page--;
            }
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
            showToast(msg);
        }
    }

    public void webXZRYLB() {
        RequestParams params = new RequestParams();
        // The page number is written into a JSON string by hand; for page 3 the data value is
        // {"rp":"10","page":"3" ,"seachkey":""}.
        params.addBodyParameter("data", "{\"rp\":\"10\",\"page\":\"" + page + "\" ,\"seachkey\":\"\"}");
        params.addBodyParameter("AK", LoginUT.getInstance().getAK());
        // Task key 1 is what success and fail check, so a response to this request is handled only
        // under that key.
        new AngelHttpClient(1, "XZRY/UserXRFd", params, this).start(this, "正在获取发布列表");
    }

    @Override
    public void onNodata(PullToRefreshView view) {
        page = 1;
        webXZRYLB();
    }
    //此方法接收某个Activity的回传值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 108: the switch picks the result code and the if checks the request
        // code, and any other pair is ignored.
        switch (resultCode) {
            case 108:
                if (requestCode == 108) {
                    mods.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    webXZRYLB();
                }
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 11){
            mods.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            webXZRYLB();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }
}
