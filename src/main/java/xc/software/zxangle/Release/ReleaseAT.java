/*
 * Runs a screen where the user fills in a person's details, picks a head photo and fixes a map
 * location, then publishes them in two network steps. On start it injects views, builds a photo
 * grid and starts Baidu location. The first location fix centres the map, fills the address box
 * and places a marker through initOverlay, which stores the coordinates used on submit. The
 * publish menu calls uploadImg, which checks the input and uploads the head photo file. Once that
 * upload returns a file id, it posts the form as JSON with task key 1, and success reads the
 * server's status code.
 */
package xc.software.zxangle.Release;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.BitmapUtils;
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
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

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
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.Common.VerifyClass;
import xc.software.zxangle.CommonView.TagsGridView;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Photo.CropPhoto.CropHandler;
import xc.software.zxangle.Photo.CropPhoto.CropHelper;
import xc.software.zxangle.Photo.CropPhoto.CropParams;
import xc.software.zxangle.Photo.photo.AlbumAT;
import xc.software.zxangle.Photo.photo.CameraFinishAT;
import xc.software.zxangle.Photo.photo.PhotoConfig;
import xc.software.zxangle.R;

/**
 * Implements CropHandler so CropHelper can read crop settings and report results through
 * getCropParams, getContext, onPhotoCropped and the cancel and fail hooks; the map click and
 * geocoder listeners are registered on this same instance in initMap.
 */
public class ReleaseAT extends BaseActivity implements CropHandler,BaiduMap.OnMapClickListener,OnGetGeoCoderResultListener {

	@ViewInject(R.id.baidu_mapview)
	MapView mMapView;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	BitmapUtils bitUtil;
	@ViewInject(R.id.release_tagsgridview)
	TagsGridView gridview;
	/**
	 * Reads the outer paths list directly, so every change to paths must be followed by
	 * notifyDataSetChanged.
	 */
	myPhotosAdapter adapter;
	/**
	 * Request code for PhotoSelectorActivity; onActivityResult appends the returned photos to
	 * paths.
	 */
	public static final int SELECT_IMAGE_CODE = 66;
	/**
	 * Caps how many photos the selector may return: openPhotoSelector passes maxImage minus
	 * paths.size(), so with 3 paths already chosen the selector allows 5 more.
	 */
	private int maxImage = 8;
	private Marker mMarker;
	private InfoWindow mInfoWindow;
	/*** 最后期定位点 */
	private String lastname = "";
	public MyLocationListenner myListener = new MyLocationListenner();
	// 地址反地理编码
	GeoCoder mSearch = null;
	/**
	 * Single icon shared by every marker initOverlay adds, recycled in onDestroy.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	/**
	 * Original file paths of photos chosen through PhotoSelectorActivity; the grid adapter draws
	 * one cell per entry.
	 */
	List<String> paths = new ArrayList<String>();
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_release_at);
	}

	@Override
	protected void init() {
		// Injection must run first, because gridview and mMapView are null until it does and
		// initMap dereferences mMapView.
		ViewUtils.inject(this);
		bitUtil=new BitmapUtils(mContext);
		adapter=new myPhotosAdapter();
		gridview.setAdapter(adapter);
		titleBar=new TitleBar(mContext, TitleBar.TITLE_BACK_AND_RIGHTMENU);
		titleBar.setTitleName("发布寻亲");
		// Default matches the first radio button, so sex has a value even if the user never
		// touches the gender controls.
		sex="男";
		initMap();
	}
	@ViewInject(R.id.release_name)
	EditText edName;
	@ViewInject(R.id.release_sname)
	EditText edSName;
	@ViewInject(R.id.release_sex)
	Spinner spSex;
	@ViewInject(R.id.release_sex_rg)
	RadioGroup rgSex;
	/**是不是上传了头像*/
	boolean isUploadHeadimg = false;
	@ViewInject(R.id.release_height)
	EditText edHeight;
	@ViewInject(R.id.release_weight)
	EditText edWeight;
	@ViewInject(R.id.release_address)
	EditText edAddress;
	@ViewInject(R.id.release_remark)
	EditText edRemark;
	@ViewInject(R.id.release_headphoto)
	ImageView imgHead;
	@ViewInject(R.id.release_submit)
	Button submit;
	ArrayAdapter<String> sexAdapter;
	@Override
	protected void setEvent() {
		imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoxiangce();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The radio group and the spinner both write sex, so whichever fired last decides the
		// value sent.
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				case R.id.release_sex_rb1:
					sex="男";
					break;
					case R.id.release_sex_rb2:
						sex="女";	
					break;
				default:
					break;
				}
			}
		});
		spSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				sex = sexAdapter.getItem(position);
				LogUtils.i(sex);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			} 
		});
		// The title bar's right menu is the publish action.
		titleBar.setRightMenu(R.drawable.red_button_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uploadImg();
			}
		}, "发  布");
		// Copies the box state into IsClothingLine, which the publish JSON sends as the quoted
		// string true or false.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				IsClothingLine = isChecked;
			}
		});
	}

	@Override
	protected void setData() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * File uploaded as the head image; only the album branch of request code 35 assigns it.
	 */
	String photoPath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; the three request codes are checked independently.
		if (resultCode == RESULT_OK) {
			// Request 66: each selected photo's original path is appended, then the grid is
			// redrawn so new cells appear before the add cell.
			if (requestCode == SELECT_IMAGE_CODE && data != null && data.getExtras() != null) {
				List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
				if (photos != null && !photos.isEmpty()) {
					for (int i = 0; i < photos.size(); i++) {
						paths.add(photos.get(i).getOriginalPath());
					}
					adapter.notifyDataSetChanged();
				}
			}
			// Request 127 is handed to CropHelper, which reports back through onPhotoCropped or
			// onCropFailed.
			if (requestCode == 127) {
				isUploadHeadimg = true;
				CropHelper.handleResult(this, requestCode, resultCode, data);
			}
			// Code 35 serves both AlbumAT and CameraFinishAT; the action extra says which. Album
			// results carry num plus img<i> and id<i> extras, and only the first id names the
			// file, e.g. num 1 and id0 42 give PHOTO_MASS_DECREMENT_PATH/42.png.
			if(requestCode==35&&resultCode==Activity.RESULT_OK){
				String action=data.getExtras().getString("action");
				if(action.equals("album")){
					int num=data.getExtras().getInt("num");
					// This local list shadows the paths field, so the album choice never reaches
					// the photo grid.
					List<String> paths=new ArrayList<String>();
					List<Long> ids=new ArrayList<Long>();
					for(int i=0;i<num;i++){
						paths.add(data.getExtras().getString("img"+i));
						ids.add(data.getExtras().getLong("id"+i));
					}
					photoPath=PhotoConfig.PHOTO_MASS_DECREMENT_PATH+"/"+ids.get(0)+".png";
					isUploadHeadimg = true;
					ImageLoader.getInstance().displayImage(Uri.fromFile(new File(photoPath)).toString(), imgHead,AppImageLoader.options_xc);
				}else if(action.equals("camera")){
					String path=data.getExtras().getString("path");
					int angle=data.getExtras().getInt("angle");
					Log.v("chat_at_camera", "path:"+path+",angle:"+angle);
					gotoClipPicture(path, angle);
				}
			}
		}
	}
	/**
	 * Decodes from mCropParams.uri rather than the uri argument.
	 */
	@Override
	public void onPhotoCropped(Uri uri) {
		imgHead.setImageBitmap(CropHelper.decodeUriAsBitmap(this, mCropParams.uri));
	}
	@Override
	public void onCropCancel() {}
	@Override
	public void onCropFailed(String message) {}
	/**
	 * Shared with CropHelper through getCropParams; its cached file is cleared in onDestroy.
	 */
	CropParams mCropParams = new CropParams();
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}
	@Override
	public Activity getContext() {
		return this;
	}
	/**
	 * MapView needs the activity lifecycle forwarded to it.
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	/**
	 * Releases the marker icon, location layer, map view, location client and geocoder; nulling
	 * mMapView makes a location fix that arrives later return early in MyLocationListenner.
	 */
	@Override
	protected void onDestroy() {
		// 回收 bitmap 资源
		bd.recycle();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// 首次定位前离开时, 定位不再继续
		mLocClient.stop();
		// 释放反地理编码
		mSearch.destroy();
		mMapView = null;
		if(getCropParams()!=null){
			CropHelper.clearCachedCropFile(getCropParams().uri);
		}
		super.onDestroy();
	}
	/**
	 * Reached from the grid's add cell.
	 */
	public void openPhotoSelector() {
		Intent intent = new Intent(mContext, PhotoSelectorActivity.class);
		intent.putExtra("key_max", maxImage - paths.size());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, SELECT_IMAGE_CODE);
	}
	/**
	 * Zooms to level 19, turns on the location layer and starts a client that reports about every
	 * 1000 ms in bd09ll coordinates, the coordinate type the map's LatLng uses; the listener stops
	 * it after the first fix.
	 */
	public void initMap() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapClickListener(this);
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(19);
		mBaiduMap.animateMapStatus(u);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		mBaiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			public void onMarkerDrag(Marker marker) {
			}

			// Placing the overlay again at the drop point also updates lostlat and lostlng.
			public void onMarkerDragEnd(Marker marker) {
				initOverlay(marker.getPosition());
			}

			public void onMarkerDragStart(Marker marker) {
				mBaiduMap.hideInfoWindow();
			}
		});
	}
	@Override
	public void onMapClick(LatLng arg0) {
		
	}
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}
	/**
	 * Handles location fixes from mLocClient.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is null after onDestroy, so fixes that arrive after teardown are ignored.
			if (location == null || mMapView == null)
				return;
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			edAddress.setText(location.getProvince() + location.getCity() + location.getStreet() + lastname + "附近");
			initOverlay(ll);
			// Stopping after one fix means the position changes later only through initOverlay
			// calls from a marker drag or a reverse geocode.
			mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
			Toast.makeText(mContext, poiLocation.getAddrStr(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Task key 1 is the publish request started in uploadImg. processstate is read as a double: 0
	 * sets result code 108 and finishes, the other listed values show their own toasts, and a
	 * value not listed shows nothing. A parse error or a missing key shows the failure toast.
	 */
	@Override
	public void success(String result, int taskkey) {
		if (taskkey == 1) {
			try {
				JSONObject object = new JSONObject(result);
				if(object.getDouble("processstate")==0){
					showToast("发布成功");
					setResult(108);
					finish();
					
				}
				if (object.getDouble("processstate") == -1.0001) {
					showToast("接受对象不正确（Longitude为空，转换错误）");
				}
				if (object.getDouble("processstate") == -2.0) {
					showToast("用户不存在");
				}
				if (object.getDouble("processstate") == -2.1) {
					showToast("密码不对");
				}
				if (object.getDouble("processstate") == -99.0) {
					showToast("系统异常");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("发布失败");
			}
		}
	}
	/**
	 * Network failure from AngelHttpClient: closes the progress dialog and shows the library's
	 * message.
	 */
	@Override
	public void fail(HttpException error, String msg, int taskkey) {
		pd.dismiss();
		showToast(msg);
	}
	@ViewInject(R.id.release_checkbox)
	CheckBox checkbox;
	
	/**
	 * Checks run in order: head photo present, network up, address not empty, longitude nonzero,
	 * latitude nonzero. Only then does the two-step send begin: first the photo upload, then the
	 * form post.
	 */
	public void uploadImg() {
		if (!isUploadHeadimg) {
			showToast("必须上传相片");
		}else{
			
			// Form values are read into fields here so the async upload callback can use them
			// later.
			name=edName.getText().toString();
			sname=edSName.getText().toString();
			height=edHeight.getText().toString();
			weight=edWeight.getText().toString();
			Address=edAddress.getText().toString();
			remark=edRemark.getText().toString();
			// Without a network, a dialog offers wireless settings or closing every activity, and
			// nothing is sent.
			if (!AppComm.isNetworkConnected(mContext)) {
				new AlertDialog.Builder(mContext).setTitle(R.string.waring_tips).setMessage(R.string.no_net_tip)
						.setPositiveButton(R.string.net_setting, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
							}
						})
						.setNegativeButton(R.string.btn_exit_app, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ActivityManager.getInstance().finshAllActivity();
							}
						}).show();
				return;
			}
			
			if (VerifyClass.isEmpty(Address)) {
				sendErrMessage(edAddress, "请输入地址");
			}else{
				// A zero coordinate means initOverlay has not yet run, because it is the only
				// place these fields get set.
				if (lostlng == 0){
					showToast("未获取到您的所在位置，无法发布寻亲.");
				}else{
					
					if (lostlat == 0) {
						showToast("未获取到您的所在位置，无法发布寻亲.");
					}else{
						File file = new File(photoPath);
						RequestParams params = new RequestParams();
						params.addBodyParameter("img", file);
						HttpUtils httpUtils = new HttpUtils();
						// Step one is a multipart POST of the photo under the key img; step two
						// starts only from onSuccess.
						httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.getWebsURL(AngleApp._content) + "User/UploadFile", params,
								new RequestCallBack<String>() {
									public void onLoading(long total, long current, boolean isUploading) {
										if (isUploading) {
											// Computed in long before the int cast, e.g. current
											// 512 of total 2048 gives 25; the dialog is shown
											// again on each progress update.
											int pc = (int) (100 * current / total);
											LogUtils.i(current+"/"+total+"   "+pc+"%");
											pd.setMessage("正在上传图片 : " + pc + "%");
											pd.show();
										}
									}
		
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										LogUtils.i(responseInfo.result);
										try {
											// The FileId from the upload response becomes the only
											// entry of the Image array in the form JSON.
											String photoName = new JSONObject(responseInfo.result).getString("FileId");
											// Height and weight get units added before quoting,
											// e.g. 170 becomes 170CM; longitude, latitude and
											// IsClothingLine are sent as quoted strings.
											RequestParams params=new RequestParams();
											// values are quoted and escaped so user text cannot break the JSON
											params.addBodyParameter("data", "{\"Name\":" + JSONObject.quote(name)
													+ ",\"AsName\":" + JSONObject.quote(sname) + ",\"IsClothingLine\":\""
													+ IsClothingLine + "\", \"Address\":" + JSONObject.quote(Address)
													+ " ,\"remark\": " + JSONObject.quote(remark) + ",\"Sex\":" + JSONObject.quote(sex)
													+ ",\"Height\":" + JSONObject.quote(height + "CM") + ",\"Weight\":" + JSONObject.quote(weight + "KG")
													+ ", \"Longitude\":\"" + lostlng + "\",\"Latitude\":\""+lostlat+"\",\"Image\":["+JSONObject.quote(photoName)+"]}"); 
											// Task key 1 routes the server reply to success();
											// start shows the given progress text.
											params.addBodyParameter("AK", LoginUT.getInstance().getAK());
											AngelHttpClient httpClient = new AngelHttpClient(1,"XZRY/FB", params, ReleaseAT.this);
											httpClient.start(ReleaseAT.this, "图片上传完毕，正在发布信息...");
										} catch (JSONException e) {
											e.printStackTrace();
											pd.dismiss();
											showToast("图片上传失败");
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
		}
		
		
	}
	/**
	 * Snapshots of the inputs taken at submit time; sex comes from the gender controls instead.
	 */
	String name = "";
	String sname = "";
	String sex = "";
	boolean IsClothingLine = false;
	String height = "";
	String weight = "";
	String Address = "";
	String Image = "";
	String remark = "";
	List<String> Images = new ArrayList<String>();
	/**
	 * Set only by initOverlay; zero means no position yet and blocks publishing.
	 */
	double lostlat = 0,lostlng = 0;
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	/**
	 * On error the address and marker stay as they were; on success the address text is rewritten
	 * and the marker moves to the geocoded point.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ReleaseAT.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}else{
			edAddress.setText(result.getAddressDetail().city+result.getAddressDetail().province+result.getAddressDetail().street+lastname+"附近");
			initOverlay(result.getLocation());
		}
	}
	/**
	 * Removes all overlays but leaves lostlat and lostlng unchanged, so a cleared map still passes
	 * the position check in uploadImg.
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}
	public void resetOverlay(View view) {
		clearOverlay(null);
	}
	/**
	 * Clearing first keeps a single marker on the map. The info window sits 60 pixels above the
	 * point, and the stored coordinates are what uploadImg sends.
	 */
	public void initOverlay(LatLng ll) {
		mBaiduMap.clear();
		OverlayOptions ooA = new MarkerOptions().position(ll).icon(bd).zIndex(9).draggable(false);
		mMarker = (Marker) mBaiduMap.addOverlay(ooA);
		//创建InfoWindow展示的view
		View v=LayoutInflater.from(mContext).inflate(R.layout.inc_textview, null);
		TextView txt=(TextView)v.findViewById(R.id.register_map_txt);
		txt.setText("您当前所在位置");
		//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener(){
			@Override
			public void onInfoWindowClick(){
				
			}
		};
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(v), ll, -60, listener);
		//显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);
		
		lostlat=ll.latitude;
		lostlng=ll.longitude;
	}

	/**
	 * Opens AlbumAT for one photo under code 35; the choice comes back through the album branch of
	 * onActivityResult.
	 */
	private void gotoxiangce(){
		Intent intent=new Intent(mContext,AlbumAT.class);
		intent.putExtra("isMore", true);// 是否多选
		intent.putExtra("photo_size", 1);
		startActivityForResult(intent, 35);
	}
	/**
	 * Passes the camera image on for processing with a size of 4 × 1024 × 1024 = 4,194,304 bytes,
	 * again under code 35.
	 */
	private void gotoClipPicture(String path,int angle){
		Intent intent=new Intent(mContext,CameraFinishAT.class);
		intent.putExtra("action", "ChatAT");
		intent.putExtra("path", path);
		intent.putExtra("angle", angle);
		intent.putExtra("size", 1024*1024*4);
		startActivityForResult(intent, 35);
	}
	/**
	 * Grid of chosen photos followed by one add cell, at most 8 cells in all.
	 */
	private class myPhotosAdapter extends BaseAdapter{
		/**
		 * Square cells, each a fifth of the window width.
		 */
		int imageWidth = AngleApp.width_Window / 5;
		public int getCount() {
			// With 3 paths this gives 4 cells, the last being the add cell; with 8 paths the count
			// stays 8, so position 8 never draws and the add cell disappears.
			int count = paths.size() + 1;
			if (count > 8) {
				count = 8;
			}
			return count;

		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// Builds a new view on every call and never reuses the recycled one passed in.
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));

			imageView.setImageResource(R.drawable.photo_add_selector);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The cell right after the last photo is the add cell, which opens the multi-photo
			// selector.
			if (position == paths.size()) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPhotoSelector();
					}
				});
			} else {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bitUtil.display(imageView, paths.get(position));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a photo removes it; the redraw shifts later photos down one
						// position.
						paths.remove(position);
						notifyDataSetChanged();
					}
				});
			}
			return imageView;
		}

	}
}
