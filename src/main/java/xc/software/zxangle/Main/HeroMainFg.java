/*
 * Shows a paged list of HeroMainMod rows fetched from the server through a pull-to-refresh
 * ListView. A radio group picks the list type (2 or 1), which is appended to the request path.
 * Changing the type or pulling the header clears the list and starts again at page 1, while
 * pulling the footer asks for the next page. webYSBFd sends each request with task key 1. success
 * parses "rows" and appends them to mods, and fail steps page back. The fields page, pagetype and
 * mods are shared by all of these paths.
 */
package xc.software.zxangle.Main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.Common.BaseFragment;
import xc.software.zxangle.CommonView.PullToRefreshView.PullToRefreshView;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.Adapter.HeroMainAdapter;
import xc.software.zxangle.Main.Model.HeroMainMod;
import xc.software.zxangle.R;

public class HeroMainFg extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	RadioGroup rgHero;
	
	PullToRefreshView mPullToRefreshView;
	
	ListView listview;
	HeroMainAdapter adapter;
	/**
	 * The adapter's backing list. It is cleared and appended in place, so the adapter shows
	 * changes once notifyDataSetChanged runs.
	 */
	List<HeroMainMod> mods;
	
	/**
	 * page is the 1-based page number sent in the request. pagetype starts at 2, which matches
	 * hero_main_rb1.
	 */
	int page=1;
	int pagetype=2;

	@Override
	protected void onlyOneRun() {}

	@Override
	protected void everyTimeRun() {}

	@Override
	protected boolean isPreload() {return false;}

	@Override
	protected View initView(View v, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_hero_main, null);
		
		mPullToRefreshView= (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mods=new ArrayList<HeroMainMod>();
		
		listview=(ListView)view.findViewById(R.id.hero_main_listview);
		adapter=new HeroMainAdapter(getActivity(), mods);
		listview.setAdapter(adapter);
		
		rgHero=(RadioGroup)view.findViewById(R.id.hero_main_rg);
		rgHero.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.hero_main_rb1:
					// Switching type resets to page 1 with an empty list, so rows of the two types
					// are never mixed.
					mods.clear();
					page=1;
					pagetype=2;
					webYSBFd(pagetype);
					break;
				case R.id.hero_main_rb2:
					mods.clear();
					page=1;
					pagetype=1;
					webYSBFd(pagetype);
					break;
				}
			}
		});
		webYSBFd(pagetype);
		return view;
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Load the next page and append it. If that page comes back empty or fails, page steps
		// back.
		page++;
		webYSBFd(pagetype);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mods.clear();
		page=1;
		webYSBFd(pagetype);
	}
	
	public void webYSBFd(int type){
		RequestParams params=new RequestParams();
		// The data value is a hand-built JSON string with rp fixed at "10", the page as a string
		// and an empty seachkey. For example, page 3 gives "page":"3".
		params.addBodyParameter("data", "{\"rp\":\"10\",\"page\":\""+page+"\" ,\"seachkey\":\"\"}");
		params.addBodyParameter("AK", LoginUT.getInstance().getAK());
		
		// Task key 1 routes the reply to case 1 in success. The type argument is appended to the
		// path, so type 2 requests "XZRY/YSBFd2".
		AngelHttpClient httpClient = new AngelHttpClient(1, "XZRY/YSBFd"+type, params, this);
		httpClient.start(getActivity(), "正在获取天使列表");
	}

	@Override
	public void success(String result, int taskkey) {
		JSONObject object;
		try {
			switch (taskkey) {
			case 1:
				object = new JSONObject(result);
				JSONArray array=object.getJSONArray("rows");
				Gson gson=new Gson();
				// no more rows: keep the page counter on the last loaded page
				if (array.length()==0) {
					page--;
				}
				// Rows are appended rather than replacing the list, so footer loads accumulate.
				// The header refresh and a type switch clear mods before requesting.
				for (int i = 0; i < array.length(); i++) {
					mods.add(gson.fromJson(array.getJSONObject(i).toString(), HeroMainMod.class));
				}
				adapter.notifyDataSetChanged();
				// Both indicators are ended because this one handler serves header pulls and
				// footer pulls alike.
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.onHeaderRefreshComplete();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// A parse error is passed to fail with a null error, so page steps back and both
			// indicators stop there as well. Any rows added before the error stay in the list.
			adapter.notifyDataSetChanged();
			fail(null, "获取天使列表失败", taskkey);
		}
	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {
		// page 大于 1 只能是上拉加载，退回到已加载的页
		if (page > 1) {
			page--;
		}
		mPullToRefreshView.onFooterRefreshComplete();
		mPullToRefreshView.onHeaderRefreshComplete();
		showToast(msg);
	}
}
