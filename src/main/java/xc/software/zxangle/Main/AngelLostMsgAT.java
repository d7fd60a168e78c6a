/*
 * Shows one lost-person record passed in the launching Intent under the "mod" extra: text fields,
 * an optional photo, and a Baidu map centred on the recorded lost position with a marker and a
 * fixed label. init fills the views after xUtils injection and then builds the map, so the record
 * is read first. The title bar's right menu forwards the same record to FeedBackAT. The map view
 * is driven through the activity's pause, resume and destroy callbacks.
 */
package xc.software.zxangle.Main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;

import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.BitmapHelp;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Feedback.FeedBackAT;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.R;

public class AngelLostMsgAT extends BaseActivity {
    @ViewInject(R.id.baidu_mapview)
    MapView mMapView;
    BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;
    private Marker mMarker;
    /**
     * Marker icon created once with the activity, reused by initOverlay and recycled in onDestroy.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_gcoding);
    @ViewInject(R.id.angel_lost_image)
    ImageView img;
    @ViewInject(R.id.angel_lost_name)
    TextView name;
    @ViewInject(R.id.angel_lost_sex)
    TextView sex;
    @ViewInject(R.id.angel_lost_time)
    TextView time;
    @ViewInject(R.id.angel_lost_address)
    TextView address;
    @ViewInject(R.id.angel_lost_xzrs)
    TextView xzrs;

    AngelMainMod mod;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_angel_lost_at);
    }

    @Override
    protected void init() {
        ViewUtils.inject(this);
        // Every later step in init reads mod, so the launching Intent has to carry the "mod"
        // extra.
        if (getIntent().getExtras().containsKey("mod"))
            mod = (AngelMainMod) getIntent().getExtras().get("mod");
        name.setText("小名: " + mod.getNameShorthand());
        sex.setText("性别: " + mod.getSex());
        time.setText("时间: "
                + AppComm.getDateFormatLong(mod.getLostTime(), "yyyy-MM-dd HH:mm"));
        address.setText("位置: " + mod.getLostAddress());
        // An empty or missing finder count is shown as "0".
        String memberNum = mod.getFindUserCount();
        if (TextUtils.isEmpty(memberNum)) {
            memberNum = "0";
        }
        xzrs.setText("寻找人数: " + memberNum);

        // The image string loses its last character before loading, for example "a.jpg," becomes
        // "a.jpg". With no image the layout's picture stays.
        if (!TextUtils.isEmpty(mod.getImages()))
            BitmapHelp.getBitmapUtils(mContext).display(img,

                    mod.getImages().substring(0, mod.getImages().length() - 1));
        // Runs last in init because it reads the lost coordinates from mod.
        initMap();

    }

    @Override
    protected void setEvent() {
        // The right menu, labelled "反馈", opens FeedBackAT with the same record this screen shows.
        titleBar = new TitleBar(mContext, TitleBar.TITLE_BACK_AND_RIGHTMENU);
        titleBar.setTitleName("众寻天使");
        titleBar.setRightMenu(0, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, FeedBackAT.class);
                intent.putExtra("mod", mod);
                startActivity(intent);
            }
        }, "反馈");
    }

    @Override
    protected void setData() {

    }

    @Override
    public void success(String result, int taskkey) {

    }

    @Override
    public void fail(HttpException error, String msg, int taskkey) {

    }

    /**
     * 百度地图
     */
    public void initMap() {
        // Zooms to level 19, then centres on the lost point, both as animated updates. The
        // coordinates are strings parsed with Double.valueOf, so a non-numeric value throws
        // NumberFormatException; latitude "30.5" and longitude "114.3" give LatLng(30.5, 114.3).
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(19);

        mBaiduMap.animateMapStatus(u);
        LatLng ll = new LatLng(Double.valueOf(mod.getLostLatitude()),
                Double.valueOf(mod.getLostLongitude()));
        MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u1);

        initOverlay(ll);

    }

    /**
     * 百度地图添加覆盖物
     */
    public void initOverlay(LatLng ll) {
        // Clearing first removes any earlier marker and info window, so a repeated call leaves a
        // single marker.
        mBaiduMap.clear();
        OverlayOptions ooA = new MarkerOptions().position(ll).icon(bd)
                .zIndex(9).draggable(false);

        // The returned overlay is cast to Marker because it was built from MarkerOptions.
        mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
        // The label view is inflated without a parent and turned into a bitmap by
        // BitmapDescriptorFactory.fromView, so it shows as a static image; its click listener does
        // nothing.
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.inc_textview, null);
        TextView tv = (TextView) v.findViewById(R.id.register_map_txt);
        tv.setText("走失位置");

        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
            }
        };

        // The -60 is the InfoWindow's vertical offset in pixels from the marker position.
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(v), ll,
                -60, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    protected void onPause() {
        // MapView has to receive the activity's lifecycle calls, so each one is forwarded here.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 回收 bitmap 资源
        bd.recycle();
        // The map view is torn down after the marker bitmap and before the superclass.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
