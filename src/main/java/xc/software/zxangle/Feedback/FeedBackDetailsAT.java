/*
 * Shows the feedback for one lost-person record passed in the intent: it loads that record's
 * feedback rows into a grid and marks each row's find location on a Baidu map next to the record's
 * lost location. init reads the record, wires pull-to-refresh and the adapter, then centers the
 * map. onResume, a pull-down, the no-data tap and handler messages 11 and 12 each clear the list
 * and reload page 1. success with taskkey 1 fills the shared mods list and redraws every marker,
 * while taskkey 2 answers the confirm-found request from the title-bar button and opens MainAT.
 */
package xc.software.zxangle.Feedback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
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
import xc.software.zxangle.Feedback.Adapter.FeedBackGridListAdapter;
import xc.software.zxangle.Feedback.Model.FeedBackListMod;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.MainAT;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.R;

public class FeedBackDetailsAT extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnNodataClickListener ,Handler.Callback{
    /**
     * Public and static so code holding it can post messages to this activity; it is set in init
     * and set to null in onDestroy, so it is null before init and after destroy.
     */
    public static Handler handler;

    @ViewInject(R.id.main_pull_refresh_view)
    PullToRefreshView mPullToRefreshView;

    @ViewInject(R.id.gridview)
    GridView gridview;
    FeedBackGridListAdapter adapter;
    /**
     * Shared with the adapter; success appends to it, initOverlayAll reads it, and every reload
     * clears it first.
     */
    List<FeedBackListMod> mods;
    /**
     * Every request path here sets this to 1 before calling webGetfankui, so the decrement after
     * an empty result leaves 0 only until the next reload.
     */
    int page = 1;

    @ViewInject(R.id.angel_list_image)
    ImageView angelPhoto;//失踪人员图片
    @ViewInject(R.id.angel_list_time)
    TextView tvTime;//失踪时间
    @ViewInject(R.id.angel_list_mark)
    TextView tvMark;
    @ViewInject(R.id.angel_list_sex)
    TextView tvSex;
    @ViewInject(R.id.angel_list_address)
    TextView tvAddress;//失踪地点

    BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;
    AngelMainMod mod;

    @ViewInject(R.id.baidu_mapview)
    MapView mMapView;

    private Marker mMarker;
    /**
     * bd marks the record's lost location and bd2 marks each feedback's find location; both are
     * recycled in onDestroy.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_gcoding);
    BitmapDescriptor bd2 = BitmapDescriptorFactory
            .fromResource(R.drawable.angelzb);

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_feedback_details_at);
    }

    @Override
    protected void init() {
        // Requires an AngelMainMod under the extra key "mod"; getExtras() returns null when the
        // intent has no extras, which would throw here.
        mod=(AngelMainMod) getIntent().getExtras().get("mod");
        handler = new Handler(this);
        // Fills every @ViewInject field, so it must run before the pull view, grid and map view
        // are used below.
        ViewUtils.inject(this);
        titleBar = new TitleBar(mContext, TitleBar.TITLE_BACK_AND_RIGHTMENU);
        titleBar.setTitleName("反馈详情");
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnNodataClickListener(this);
        // Load-more stays off: one request asks for up to 1000 rows, and onFooterRefresh does
        // nothing.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        mods = new ArrayList<>();
        adapter = new FeedBackGridListAdapter(mContext, mods);
        gridview.setAdapter(adapter);



        // Needs both the injected mMapView and the lost coordinates of mod, so it runs after both
        // are set.
        initMap();
    }

    @Override
    protected void setEvent() {
        // The button opens a confirm dialog; its 确定 button sends webQueRen(0) as taskkey 2, and
        // the other button only dismisses.
        titleBar.setRightMenu(R.drawable.orange_button_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("确认已找回亲!")
                        .setMessage("亲已经找到了？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                webQueRen(0);
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();


            }
        }, "亲已找到");

    }

    @Override
    protected void setData() {

    }

    @Override
    public void success(String result, int taskkey) {
        // Taskkey 1 is the feedback list requested by webGetfankui.
        if (taskkey == 1) {
            try {
                JSONArray arr = new JSONObject(result).getJSONArray("rows");
                Gson gson=new Gson();
                if (arr.length() == 0) {
                    page--;
                }
                for (int i = 0; i < arr.length(); i++) {

                    mods.add( gson.fromJson(arr.getJSONObject(i).toString(), FeedBackListMod.class));
                }
                adapter.notifyDataSetChanged();
                // Both indicators are ended whichever gesture started the load.
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                // Redraws all overlays from the full mods list. Any exception in this block is
                // handled as a failed load; rows added before the failure stay in mods.
                initOverlayAll();
                if (mods.size() == 1) {
                } else if (mods.size() == 0) {
                }
            } catch (Exception e) {
                fail(null, "获取数据失败", taskkey);
            }
        }
        // Runs for every taskkey; for taskkey 1 the && stops at taskkey==2 before any parsing, so
        // nothing happens and no toast is shown.
        try{
            // Only a processstate of exactly 0 is treated as found. Any other value does nothing;
            // a missing key or bad JSON shows 提交失败.
            if(taskkey==2 &&  new JSONObject(result).getDouble("processstate")==0){
                showToast("恭喜您，亲已回来");
                // Opens MainAT with type 4; FLAG_ACTIVITY_SINGLE_TOP reuses the MainAT instance
                // when it is already on top instead of stacking a new one.
                Intent intent=new Intent(mContext, MainAT.class);
                intent.putExtra("type", 4);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }catch (Exception e){
            if (taskkey == 2) showToast("提交失败");
        }


    }

    @Override
    public void fail(HttpException error, String msg, int taskkey) {
        // Only list loads report here; a failed taskkey 2 request shows nothing from this method.
        if (taskkey == 1) {
            mPullToRefreshView.onFooterRefreshComplete();
            mPullToRefreshView.onHeaderRefreshComplete();
            showToast(msg);
        }
    }

    @Override
    public void onNodata(PullToRefreshView view) {
        page = 1;
        webGetfankui();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mods.clear();
        page = 1;
        webGetfankui();
    }

    //获取反馈
    public void webGetfankui() {
        RequestParams params = new RequestParams();
        // The data body is JSON built by concatenation: for page 1 and record id 7 it is
        // {"rp":"1000","page":"1" ,"seachkey":"7"}. Taskkey 1 routes the reply to the list branch
        // of success and fail.
        params.addBodyParameter("data", "{\"rp\":\"1000\",\"page\":\"" + page + "\" ,\"seachkey\":\"" + mod.getId() + "\"}");
        params.addBodyParameter("AK", LoginUT.getInstance().getAK());
        AngelHttpClient httpClient = new AngelHttpClient(1, "XZRY/MyGRFKFd", params,this);
        httpClient.start(this, "正在获取发布列表");
    }


    //提交找到
    public void webQueRen(int leve) {
        RequestParams params = new RequestParams();
        // State is fixed at "0" and FKRenId is empty; only the record id and the caller's level
        // vary. Taskkey 2 routes the reply to the found branch of success.
        params.addBodyParameter("data", "{\"State\":\"0\",\"DSRYId\":\"" + mod.getId() + "\",\"FKRenId\":\"\",\"Leve\":\""+leve+"\"}");
        params.addBodyParameter("AK", LoginUT.getInstance().getAK());
        AngelHttpClient httpClient = new AngelHttpClient(2, "XZRY/QR", params,this);
        httpClient.start(this, "提交确认");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 10 opens MainAT as the found path does; 11 and 12 both reload the list from page
        // 1. Returning false lets the Handler's own handleMessage run as well.
        if (msg.what == 10) {
            Intent intent=new Intent(mContext, MainAT.class);
            intent.putExtra("type", 4);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        if(msg.what==11){
            mods.clear();
            page = 1;
            webGetfankui();
        }
        if(msg.what==12){
            mods.clear();
            page = 1;
            webGetfankui();
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        // Releases both marker bitmaps and the map view, then clears the static handler so later
        // posters find null.
        bd.recycle();
        bd2.recycle();
        this.mMapView.onDestroy();
        mMapView = null;
        handler = null;

        super.onDestroy();

    }
    public void initMap() {

        mBaiduMap = mMapView.getMap();

        // Zooms to level 19, then centers on the lost coordinates. Double.valueOf throws on a null
        // or non-numeric coordinate string.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(19);
        mBaiduMap.animateMapStatus(u);
        LatLng ll = new LatLng(Double.valueOf(mod.getLostLatitude()),Double.valueOf(mod.getLostLongitude()));
        MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u2);


        // Ending a drag redraws the map with one lost-location marker at the dropped point;
        // starting a drag hides the label.
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
                                              @Override
                                              public void onMarkerDrag(Marker marker) {

                                              }
                                              @Override
                                              public void onMarkerDragEnd(Marker marker) {
                                                  initOverlay(marker.getPosition());
                                              }
                                              @Override
                                              public void onMarkerDragStart(Marker marker) {
                                                  mBaiduMap.hideInfoWindow();

                                              }


                                          }
        );

    }

    /**
     * Clears every overlay, including the feedback markers, and draws only the lost-location
     * marker and its label at ll.
     */
    public void initOverlay(LatLng ll) {
        mBaiduMap.clear();
        OverlayOptions ooA = new MarkerOptions().position(ll).icon(bd)
                .zIndex(9).draggable(false);
        mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
        View view = LayoutInflater.from(mContext).inflate(R.layout.inc_textview, null);
        TextView textView = (TextView) view.findViewById(R.id.register_map_txt);
        textView.setText("亲走失位置");
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {

            }
        };
        // The -60 y offset puts the label above the point rather than over the marker.
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -60, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);

    }
    /**
     * Clears the map, recenters on the lost location and redraws it at zIndex 9, above the zIndex
     * 5 feedback markers added for each mods entry, so an overlapping feedback marker cannot hide
     * it. A non-numeric find coordinate throws, which success handles as a failed load.
     */
    public void initOverlayAll() {
        mBaiduMap.clear();
        LatLng ll = new LatLng(Double.valueOf(mod.getLostLatitude()),Double.valueOf(mod.getLostLongitude()));
        MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u2);
        OverlayOptions ooA = new MarkerOptions().position(ll).icon(bd)
                .zIndex(9).draggable(false);
        mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
        for (int i = 0; i < mods.size(); i++) {
            LatLng llb = new LatLng(Double.valueOf(mods.get(i).getFindLatitude()),Double.valueOf(mods.get(i).getFindLongitude()));
            OverlayOptions oob = new MarkerOptions().position(llb).icon(bd2)
                    .zIndex(5);
            mBaiduMap.addOverlay(oob);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.inc_textview, null);
        TextView textView = (TextView) view.findViewById(R.id.register_map_txt);
        textView.setText("亲走失位置");
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {

            }
        };
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -60, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    protected void onPause() {
        // The map view must be paused and resumed along with the activity.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each return to the foreground clears mods and reloads page 1; setData is empty, so list
        // loading happens here and in the refresh handlers.
        mods.clear();
        page = 1;
        webGetfankui();
        mMapView.onResume();
        super.onResume();
    }
    /**
     * On each location fix it recenters the map and redraws a single marker there, ignoring a null
     * fix or a fix that arrives after onDestroy has set mMapView to null.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location == null || mMapView == null)
                return;
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u2);
            initOverlay(ll);
        }

        public void onReceivePoi(BDLocation poiLocation) {

            // Shows the address text of the POI result as a short toast.
            Toast.makeText(mContext, poiLocation.getAddrStr(), Toast.LENGTH_SHORT).show();

        }
    }

}
