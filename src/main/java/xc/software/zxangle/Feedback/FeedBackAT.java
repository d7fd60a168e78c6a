/*
 * Shows a record of someone who went missing (sex, lost place, lost time, remark and photo), fixes
 * the device's position once on a map, and lets the user send a feedback report with a photo of
 * their own. The photo comes in through request code 35: the album path sets photoPath and the
 * isUploadHeadimg flag directly, while the camera path goes through a clip screen that answers on
 * the same code. MyLocationListenner takes the first fix and hands it to initOverlay, which draws
 * the marker and stores findlat and findlng. The title bar's right button runs uploadImg, which
 * uploads the file first and then posts the report under task key 1, whose reply reaches success
 * or fail.
 */
package xc.software.zxangle.Feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.App.ActivityManager;
import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.App.AngleApp;
import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.App.AppConfig;
import xc.software.zxangle.App.AppImageLoader;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.Common.BitmapHelp;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Common.VerifyClass;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.Model.AngelMainMod;
import xc.software.zxangle.Photo.CropPhoto.CropHandler;
import xc.software.zxangle.Photo.CropPhoto.CropHelper;
import xc.software.zxangle.Photo.CropPhoto.CropParams;
import xc.software.zxangle.Photo.photo.AlbumAT;
import xc.software.zxangle.Photo.photo.CameraFinishAT;
import xc.software.zxangle.Photo.photo.PhotoALbumOneAT;
import xc.software.zxangle.Photo.photo.PhotoConfig;
import xc.software.zxangle.Photo.photo.Unity.BitmapOperation;
import xc.software.zxangle.R;

/**
 * Also serves as the CropHandler that CropHelper.handleResult receives as this, supplying the crop
 * parameters and the Activity through getCropParams and getContext.
 */
public class FeedBackAT extends BaseActivity implements CropHandler {

    @ViewInject(R.id.angel_list_image)
    ImageView angelPhoto;
    @ViewInject(R.id.angel_list_sex)
    TextView tvSex;
    @ViewInject(R.id.angel_list_address)
    TextView tvAddress;
    @ViewInject(R.id.angel_list_time)
    TextView tvTime;
    @ViewInject(R.id.angel_list_mark)
    TextView tvMark;
    @ViewInject(R.id.angel_list_same)
    TextView same;

    @ViewInject(R.id.feedback_headphoto)
    ImageView imgPhoto;
    @ViewInject(R.id.feedback_address)
    EditText edAddress;
    @ViewInject(R.id.feedback_remark)
    EditText edRemark;
    @ViewInject(R.id.baidu_mapview)
    MapView mMapView;

    /**
     * Shared with CropHelper via getCropParams; its uri is what onPhotoCropped decodes and what
     * onDestroy asks CropHelper to clear.
     */
    CropParams mCropParams = new CropParams();
    BaiduMap mBaiduMap;
    public MyLocationListenner myListener = new MyLocationListenner();
    LocationClient mLocClient;
    GeoCoder mSearch = null;
    /**
     * Marker icon reused by every initOverlay call and recycled in onDestroy.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_gcoding);
    /**
     * Gate checked first by uploadImg; set only when a photo has been picked or cropped.
     */
    boolean isUploadHeadimg = false;
    /**
     * Starts empty and is appended to the located address text in onReceiveLocation.
     */
    private String lastname = "";
    private Marker mMarker;
    private InfoWindow mInfoWindow;
    /**
     * 0.0 in either value is read by uploadImg as no fix yet, so a report cannot be sent until
     * initOverlay has run at least once.
     */
    double findlat = 0.0;
    double findlng = 0.0;
    /**
     * Path of the file that uploadImg sends; set by the album branch of onActivityResult and read
     * back by the request 57 branch.
     */
    String photoPath;
    String Address = "", Image = "", remark = "";
    AngelMainMod mod;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_feedback_at);

    }

    @Override
    protected void init() {
        // Fields marked with ViewInject stay null until this injection runs, so it has to come
        // before any view access below.
        ViewUtils.inject(this);
        // The launching intent must carry a "mod" extra: if it is absent, mod stays null and the
        // next lines throw.
        if (getIntent().getExtras().containsKey("mod")) {
            mod = (AngelMainMod) getIntent().getExtras().get("mod");
        }
        titleBar = new TitleBar(mContext, TitleBar.TITLE_BACK_AND_RIGHTMENU);
        titleBar.setTitleName("反馈寻亲");
        tvSex.setText("性别: " + mod.getSex());
        tvAddress.setText("走失位置: " + mod.getLostAddress());
        tvTime.setText("走失时间: "
                + AppComm.getDateFormatLong(mod.getLostTime(), "yyyy-MM-dd HH:mm"));
        tvMark.setText(mod.getRemark());
        String imgurl = mod.getImages();
        // The stored images string has its final character dropped before display, and the click
        // handler in setEvent trims it the same way.
        if (!VerifyClass.isEmpty(imgurl)) {
            BitmapHelp.getBitmapUtils(mContext).display(angelPhoto,
                    imgurl.substring(0, imgurl.length() - 1));
        }
        // The same label is hidden when the record's clothing-line flag is true and shown
        // otherwise.
        if (mod.isIsClothingLine()) same.setVisibility(View.GONE);
        else same.setVisibility(View.VISIBLE);

        initMap();
    }

    @Override
    protected void setEvent() {
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoxiangce();
            }
        });
        // The right-hand title button is the only place that starts a submit.
        titleBar.setRightMenu(R.drawable.orange_button_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImg();
            }
        }, "反  馈");
        angelPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the record's photo full screen, using the same trimmed URL that init
                // displays.
                String imgurl = mod.getImages();
                if (!VerifyClass.isEmpty(imgurl)) {
                    Intent intent = new Intent(mContext, PhotoALbumOneAT.class);
                    intent.putExtra("url", imgurl.substring(0, imgurl.length() - 1));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void setData() {


    }

    /**
     * Decodes the image from mCropParams.uri rather than from the uri argument, then arms the
     * upload gate.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        imgPhoto.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
        isUploadHeadimg = true;
    }

    @Override
    public void onCropCancel() {
        Toast.makeText(this, "Crop canceled!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCropFailed(String message) {
        Toast.makeText(this, "Crop failed:" + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Releases the icon, stops location updates and tears down the map before mMapView is
        // nulled, so a late location callback finds it null and returns early.
        bd.recycle();
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        // Removes the cached crop file so it does not outlive the screen.
        if (getCropParams() != null) {
            CropHelper.clearCachedCropFile(getCropParams().uri);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch is skipped unless the result is RESULT_OK.
        if (resultCode == RESULT_OK) {
            // Requests 127 and 128 are handed to CropHelper, which reports back through
            // onPhotoCropped, onCropCancel or onCropFailed.
            if (requestCode == 128) {
                CropHelper.handleResult(this, requestCode, resultCode, data);
            }
            if (requestCode == 127) {
                CropHelper.handleResult(this, requestCode, resultCode, data);
            }
            // Both the album screen and the clip screen answer on 35, so the "action" extra
            // chooses the branch.
            if (requestCode == 35) {
                if (resultCode == RESULT_OK) {
                    String action = data.getExtras().getString("action");
                    if (action.equals("album")) {
                        // Paths and ids come as numbered extras img0, id0, img1, id1 and so on, up
                        // to num; num must be at least 1 or ids.get(0) throws.
                        int num = data.getExtras().getInt("num");
                        List<String> paths = new ArrayList<String>();
                        List<Long> ids = new ArrayList<Long>();
                        for (int i = 0; i < num; i++) {
                            paths.add(data.getExtras().getString("img" + i));
                            ids.add(data.getExtras().getLong("id" + i));
                        }

                        isUploadHeadimg = true;
                        // Only the first selection is used, and the file is looked up by its id,
                        // not by its path: an id of 42 gives PHOTO_MASS_DECREMENT_PATH +
                        // "/42.png".
                        photoPath = PhotoConfig.PHOTO_MASS_DECREMENT_PATH + "/" + ids.get(0) + ".png";
                        ImageLoader.getInstance().displayImage(Uri.fromFile(new File(photoPath)).toString(),
                                imgPhoto, AppImageLoader.options_xc);

                    } else if (action.equals("camera")) {
                        String path = data.getExtras().getString("path");
                        int angle = data.getExtras().getInt("angle");
                        Log.v("chat_at_camera", "path:" + path + ",angle:" + angle);
                        // A camera shot is not used directly; it is passed with its rotation to
                        // the clip screen, whose answer comes back here on 35 with action "album".
                        gotoClipPicture(path, angle);
                    }
                }
            }
            // Reads the rotation stored in photoPath's file and sends it to the clip screen, as
            // the camera branch does.
            if (requestCode == 57) {
                String path = photoPath;
                int angle = new BitmapOperation().readPictureDegree(path);
                gotoClipPicture(path, angle);
            }
        }
    }

    @Override
    public void success(String result, int taskkey) {
        // Taskkey 1 is the record post started in uploadImg. If the response fails to parse,
        // 提交失败 is shown and the screen stays open.
        if (taskkey == 1) {
            try {
                JSONObject object = new JSONObject(result);
                // Only processstate 0 and -5.0001 close the screen; any other value leaves it open
                // with no message.
                if (object.getDouble("processstate") == 0) {
                    Toast.makeText(mContext, "反馈成功，感谢您的回复\n请等候发布人确认反馈内容是否符合", Toast.LENGTH_LONG).show();
                    finish();

                }
                if (object.getDouble("processstate") == -5.0001) {
                    showToast("寻亲消息已关闭，感谢您的热心帮助");
                    finish();
                }
            } catch (Exception e) {
                showToast("提交失败");
            }
        }
    }

    @Override
    public void fail(HttpException err, String msg, int taskkey) {
        if (taskkey == 1) {
            showToast("提交失败");
        }
    }


    public void initMap() {
        // 地图初始化
        mSearch = GeoCoder.newInstance();
        // Zooms to level 19 and turns on the location layer before the location client starts, so
        // the first fix lands on a map that is ready for it.
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(19);
        mBaiduMap.animateMapStatus(u);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Coordinates arrive as bd09ll, and those values are what end up in findlat and findlng.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A fix is requested every 1000 ms, but onReceiveLocation stops the client after the first
        // one, and onDestroy stops it if none came.
        option.setScanSpan(1000);
        option.setAddrType("all");// 返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
        mLocClient.start();
        // Only drag end redraws the overlay at the marker's new position, which also updates
        // findlat and findlng.
        mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker m) {
            }

            @Override
            public void onMarkerDragEnd(Marker m) {
                // 修改infowindow 的信息
                initOverlay(m.getPosition());
            }

            @Override
            public void onMarkerDragStart(Marker m) {
                mBaiduMap.hideInfoWindow();
            }
        });
    }

    /**
     * Receives location fixes from mLocClient, registered in initMap.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null mMapView means onDestroy has already run, so the fix is dropped.
            if (location == null || mMapView == null)
                return;
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
            // The address text is built as province + city + street + lastname + a "nearby"
            // suffix, and the user can edit it before sending.
            edAddress.setText(location.getProvince() + location.getCity() + location.getStreet()
                    + lastname + "附近");
            initOverlay(ll);
            // Stopping here keeps only the first fix, so later movement does not move the marker
            // or overwrite the address the user may have edited.
            mLocClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
            Toast.makeText(mContext, poiLocation.getAddrStr(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call clears every overlay first, so only one marker and one info window exist at a
     * time.
     */
    public void initOverlay(LatLng ll) {
        mBaiduMap.clear();
        // 定义Maker坐标点
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions ooA = new MarkerOptions().position(ll).icon(bd).zIndex(9)
                .draggable(false);
        mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
        View v = LayoutInflater.from(mContext).inflate(R.layout.inc_textview, null);
        TextView tv = (TextView) v.findViewById(R.id.register_map_txt);
        tv.setText("您当前所在位置");

        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
            }
        };
        // The info window sits 60 pixels above the point (negative y offset), which keeps the
        // label from covering the marker icon.
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(v), ll, -60,
                listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
        // These two values are what uploadImg checks and then sends as Longitude and Latitude.
        findlat = ll.latitude;
        findlng = ll.longitude;
    }

      /*****
     * 上传图片跟信息
     ****/

    public void uploadImg() {
        // Checks run in order: photo, then network, then location, and each failure stops the
        // submit.
        if (!isUploadHeadimg) {
            showToast("必须上传相片");
        } else {
            // Without a network a dialog offers network settings or closing every activity through
            // ActivityManager, and nothing is uploaded.
            if(!AppComm.isNetworkConnected(mContext)){
                new AlertDialog.Builder(mContext).setTitle(R.string.waring_tips).setMessage(R.string.no_net_tip).
                        setPositiveButton(R.string.net_setting,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }).setNegativeButton(R.string.btn_exit_app,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityManager.getInstance().finshAllActivity();
                    }
                }).show();
                return;
            }

            if (findlng == 0.0) showToast("未获取到您的所在位置，无法发布寻亲.");
            else if (findlat == 0.0) showToast("未获取到您的所在位置，无法发布寻亲.");
            else {
                Address = edAddress.getText().toString();
                remark = edRemark.getText().toString();
                // First request: the photo at photoPath goes to User/UploadFile as the "img" body
                // part, and the report itself is sent only from this request's onSuccess.
                File file = new File(photoPath);
                RequestParams params = new RequestParams();
                params.addBodyParameter("img", file);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(
                        HttpRequest.HttpMethod.POST,
                        AppConfig.getWebsURL(AngleApp._content) + "User/UploadFile",
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {
                                if (isUploading) {
                                    // Multiplying by 100 before dividing keeps the percent from
                                    // rounding to 0: 512 of 2048 bytes gives 51200 / 2048 = 25.
                                    int pc = (int) (100L * current / total);
                                    LogUtils.i(current + "/" + total + "   " + pc + "%");
                                    pd.setMessage("正在上传图片 : " + pc + "%");
                                    pd.show();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                pd.dismiss();
                                showToast("图片上传失败");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                LogUtils.i(info.result);

                                try {
                                    JSONObject object = new JSONObject(info.result);
                                    // The FileId from the upload reply becomes the single entry of
                                    // the report's Image array; a reply without it lands in the
                                    // catch below.
                                    String photoName = object.getString("FileId");
                                    RequestParams params = new RequestParams();
                                    // user input is quoted so it cannot break the JSON
                                    params.addBodyParameter(
                                            "data",
                                            "{\"DSRYId\":\"" + mod.getId() +
                                                    "\",\"Address\":" + JSONObject.quote(Address)
                                                    + " ,\"remark\": " + JSONObject.quote(remark)
                                                    + ", \"Longitude\":\"" + findlng
                                                    + "\",\"Latitude\":\"" + findlat
                                                    + "\",\"Image\":[\"" + photoName
                                                    + "\"]}");
                                    params.addBodyParameter("AK", LoginUT.getInstance()
                                            .getAK());
                                    // Second request, task key 1: posts the report to XZRY/XZD
                                    // with the user's AK, and the reply is routed to success or
                                    // fail of this activity.
                                    AngelHttpClient httpClient = new AngelHttpClient(
                                            1, "XZRY/XZD", params,
                                            FeedBackAT.this);
                                    httpClient.start(FeedBackAT.this, "图片上传完毕，正在发布信息...");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    pd.dismiss();
                                    showToast("提交失败");
                                }
                            }
                        });
            }
        }
    }

    /**
     * Asks the album screen for a single photo under request code 35.
     */
    private void gotoxiangce() {
        Intent intent = new Intent(mContext, AlbumAT.class);
        intent.putExtra("isMore", true);
        intent.putExtra("photo_size", 1);
        startActivityForResult(intent, 35);
    }

    //转入图片裁减
    private void gotoClipPicture(String path, int angle) {
        // Sends the shot to CameraFinishAT with its rotation and a size of 4194304 (4 × 1024 ×
        // 1024), tagged "ChatAT", and its result comes back on code 35.
        Intent intent = new Intent(mContext, CameraFinishAT.class);
        intent.putExtra("action", "ChatAT");
        intent.putExtra("path", path);
        intent.putExtra("angle", angle);
        intent.putExtra("size", 4194304);
        startActivityForResult(intent, 35);
    }
}
