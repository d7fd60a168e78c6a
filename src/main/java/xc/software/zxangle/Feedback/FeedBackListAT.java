/*
 * Lists the current user's feedback ten rows per page in a pull-to-refresh list. setData makes the
 * first request; pulling down clears the list and restarts at page 1, pulling up asks for the next
 * page, and the no-data tap reloads page 1. Each taskkey 1 reply appends its rows to mods, which
 * the adapter shares, and ends both refresh indicators.
 */
package xc.software.zxangle.Feedback;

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
import xc.software.zxangle.Feedback.Adapter.FeedBackListAdapter;
import xc.software.zxangle.Feedback.Model.FeedBackListMod;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.R;

public class FeedBackListAT extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnNodataClickListener  {

    @ViewInject(R.id.main_pull_refresh_view)
    PullToRefreshView mPullToRefreshView;



    @ViewInject(R.id.listview)
    ListView listview;
    FeedBackListAdapter adapter;
    List<FeedBackListMod> mods;
    /**
     * Next page to request; it starts at 1, rises on each pull-up and falls back when that page is
     * empty or fails.
     */
    int page=1;
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_listview_at);
    }

    @Override
    protected void init() {
        // Injection must come before the listeners and adapter are set on the injected views.
        ViewUtils.inject(this);
        titleBar=new TitleBar(mContext, TitleBar.TITLE_ONLY_BACK);
        titleBar.setTitleName("我的反馈");
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnNodataClickListener(this);
        mods=new ArrayList<>();
        adapter=new FeedBackListAdapter(mContext,mods);
        listview.setAdapter(adapter);

    }

    @Override
    protected void setEvent() {

    }

    @Override
    protected void setData() {
       // First load of page 1 when the screen opens.
       webGetfankui();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // page is raised before the request. If that page comes back empty or fails, it is
        // lowered again so the next pull asks for the same page.
        page++;
       webGetfankui();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mods.clear();
        page=1;
        webGetfankui();
    }

    @Override
    public void success(String result, int taskkey) {
        // A parse error is handled as a failed load.
        try {
            if (taskkey == 1) {
                JSONArray arr = new JSONObject(result).getJSONArray("rows");
                Gson gson=new Gson();
                // For example, pulling up from page 2 asks for page 3; no rows sets page back to
                // 2.
                if (arr.length() == 0) {
                    page--;
                }
                for (int i = 0; i < arr.length(); i++) {
                    mods.add(gson.fromJson(arr.getJSONObject(i).toString(),FeedBackListMod.class));
                }
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                // Both indicators are ended whichever gesture started the load.
                if (mods.size() == 1) {
                }else if (mods.size() == 0) {
                }
            }
        } catch (Exception e) {
            fail(null, "获取数据失败", taskkey);
        }

    }

    @Override
    public void fail(HttpException error, String msg, int taskkey) {
        if (taskkey == 1) {
            // 上拉加载失败时退回页码（其余加载都从第1页起）
            if (page > 1) page--;
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
			showToast(msg);
		}

    }

    //获取反馈列表
	public void webGetfankui(){
		RequestParams params = new RequestParams();
		// Page size is fixed at 10 through rp, and seachkey is sent empty.
		params.addBodyParameter("data", "{\"rp\":\"10\",\"page\":\""+page+"\" ,\"seachkey\":\"\"}");
		params.addBodyParameter("AK", LoginUT.getInstance().getAK());
		AngelHttpClient httpClient = new AngelHttpClient(1, "XZRY/GRFKFd", params,this);
		httpClient.start(this, "正在获取发布列表");
	}
    @Override
    public void onNodata(PullToRefreshView view) {
        // Resets to page 1 before reloading after a tap on the no-data view.
        page = 1;
        webGetfankui();
    }
}
