/*
 * Lists lost-person records in a pull-to-refresh list and sends a tap to a feedback screen chosen
 * from each record's state. Each reload path (header pull, footer pull, the no-data tap and
 * update) empties the list, sets page to 1 and calls webXZRYLB. That posts one request with task
 * key 1 and rp fixed at 1000. success replaces the contents of mods from the reply's "rows" array
 * and notifies the adapter, which holds the same list object. fail ends both refresh indicators
 * and, for task 1, shows the message.
 */
package xc.software.zxangle.Main;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.Common.BaseFragment;
import xc.software.zxangle.CommonView.CircularImageView;
import xc.software.zxangle.CommonView.PullToRefreshView.PullToRefreshView;
import xc.software.zxangle.Feedback.FeedBackAT;
import xc.software.zxangle.Feedback.FeedBackMsgAT;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.Adapter.AngelMainAdapter;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.R;

/**
 * 天使交流主页面
 */
public class AngelMainFg extends BaseFragment implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnNodataClickListener {

    ListView listview;

    AngelMainAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initView; it must be changed in place,
     * not replaced, or the adapter keeps showing the old list.
     */
    List<AngelMainMod> mods;
    PullToRefreshView mPullToRefreshView;
    /**
     * Page number sent to the server; reset to 1 before each load and decremented when a reply has
     * no rows.
     */
    int page = 1;
    CircularImageView imgFabu;

    @Override
    protected void everyTimeRun() {

    }

    @Override
    protected void onlyOneRun() {

    }

    @Override
    protected boolean isPreload() {
        return false;
    }

    @Override
    protected View initView(View v, LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fragment_angel_main, null);
        imgFabu = (CircularImageView) view.findViewById(R.id.angel_main_fabu);

        // 下拉刷新控件
        page = 1;
        mPullToRefreshView = (PullToRefreshView) view
                .findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnNodataClickListener(this);

        mods = new ArrayList<AngelMainMod>();
        listview = (ListView) view.findViewById(R.id.angel_main_listview);
        // Adapter and fragment share mods, which is why success clears and refills it rather than
        // assigning a new list.
        adapter = new AngelMainAdapter(getActivity(), mods);
        listview.setAdapter(adapter);

        // The first load starts as soon as the view is built, before the item click listener is
        // attached.
        webXZRYLB();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The state is parsed with Integer.valueOf; 5 only shows the search-ended toast.
                // Otherwise a record with feedback and a chat opens FeedBackMsgAT with the record
                // id, submitting user and user id, and every other record opens FeedBackAT with
                // the whole record.
                if (Integer.valueOf(mods.get(position).getDataState()) == 5) {
                    showToast("感谢您的热心支持，本寻亲信息已结束");
                } else {
                    // 已反馈
                    if (mods.get(position).isIsFK()) {
                        // 取聊天信息
                        if (mods.get(position).isIsLiaotian()) {
                            Intent intent = new Intent(getActivity(),
                                    FeedBackMsgAT.class);
                            intent.putExtra("id", mods.get(position).getId());
                            intent.putExtra("subId", mods.get(position)
                                    .getSubmitUser());
                            intent.putExtra("fkuserId", mods.get(position)
                                    .getUserId());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(),
                                    FeedBackAT.class);
                            intent.putExtra("mod", mods.get(position));
                            startActivity(intent);
                        }
                    }
                    // 未反馈
                    else {
                        Intent intent = new Intent(getActivity(),
                                FeedBackAT.class);
                        intent.putExtra("mod", mods.get(position));
                        startActivity(intent);
                    }
                }

            }
        });

        imgFabu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainAT) getActivity()).gotoFabu();
            }
        });
        // The publish button is hidden right after its listener is set, so it only responds if
        // made visible again.
        imgFabu.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Same reset-and-reload from page 1 as a header pull.
        mods.clear();
        page = 1;
        webXZRYLB();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mods.clear();
        page = 1;
        webXZRYLB();
    }

    /**
     * web请求寻找天使列表
     */
    public void webXZRYLB() {
        RequestParams params = new RequestParams();
        // Page is the only variable part of the data text: page 1 gives {"rp":"1000","page":"1"
        // ,"seachkey":""}. AK is read from LoginUT and is "" when none is stored.
        params.addBodyParameter("data", "{\"rp\":\"1000\",\"page\":\"" + page + "\" ,\"seachkey\":\"\"}");
        params.addBodyParameter("AK", LoginUT.getInstance().getAK());
        // Task key 1 ties the reply to the branches in success and fail.
        AngelHttpClient httpClient = new AngelHttpClient(1, "XZRY/XZRYFd",
                params, this);
        httpClient.start(getActivity(), "正在获取天使列表");
    }

    @Override
    public void success(String result, int taskkey) {
        // A reply that cannot be read stops both indicators and tells the user.
        try {
            if (taskkey == 1) {
                JSONObject object = new JSONObject(result);
                JSONArray array = object.getJSONArray("rows");
                Gson gson = new Gson();
                // An empty rows array lowers page, for example from 1 to 0; the next reload resets
                // it to 1.
                if (array.length() == 0) {
                    page--;
                }
                // Cleared here as well, so a reply fully replaces the list even when a caller did
                // not clear it; Gson parses each row's text into an AngelMainMod.
                mods.clear();
                for (int i = 0; i < array.length(); i++) {
                    mods.add(gson.fromJson(array.getJSONObject(i).toString(),
                            AngelMainMod.class));
                }
                adapter.notifyDataSetChanged();
                // Both indicators are ended because this handler does not know which pull started
                // the load.
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();

            }
        } catch (Exception e) {
            adapter.notifyDataSetChanged();
            // Parse failures reach fail with a null HttpException, so fail must not rely on error.
            fail(null, "获取天使列表失败", taskkey);
        }

    }

    @Override
    public void fail(HttpException error, String msg, int taskkey) {
        // Indicators end for every task key; the toast appears only for key 1.
        mPullToRefreshView.onFooterRefreshComplete();
        mPullToRefreshView.onHeaderRefreshComplete();
        if (taskkey == 1) {
            showToast(msg);
        }
    }

    @Override
    public void onNodata(PullToRefreshView view) {
        mods.clear();
        page = 1;
        webXZRYLB();
    }

    /**
     * Lets outside code force the same reload from page 1.
     */
    public void update() {
        mods.clear();
        page = 1;
        webXZRYLB();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
