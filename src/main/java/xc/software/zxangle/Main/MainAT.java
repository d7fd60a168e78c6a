/*
 * Hosts the main screen: two tabs in a FragmentTabHost, with a side menu on each edge and some
 * start-up network work. init builds the title bar, the menus and the tabs. setEvent wires the
 * menu items and buttons. setData follows any "type" extra in the launching intent, checks the app
 * version and sends a single location report. Replies come into success, where taskkey 1 is the
 * version check and taskkey 2 is the user's release list; the location upload has its own
 * callback. The static handler lets other code ask the angel tab to refresh; init sets it and
 * onDestroy clears it.
 */
package xc.software.zxangle.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.App.ActivityManager;
import xc.software.zxangle.App.AngelHttpClient;
import xc.software.zxangle.App.AppComm;
import xc.software.zxangle.App.AppUT;
import xc.software.zxangle.App.BaseActivity;
import xc.software.zxangle.App.IRequestCallBack;
import xc.software.zxangle.Common.BitmapHelp;
import xc.software.zxangle.Common.TitleBar;
import xc.software.zxangle.CommonView.CircularImageView;
import xc.software.zxangle.Feedback.FeedBackListAT;
import xc.software.zxangle.Feedback.FeedBackMsgAT;
import xc.software.zxangle.Feedback.Model.FeedBackListMod;
import xc.software.zxangle.Login.LoginUT;
import xc.software.zxangle.Main.Util.LevelShow;
import xc.software.zxangle.Push.AngelService3;
import xc.software.zxangle.Push.PollingUtils;
import xc.software.zxangle.R;
import xc.software.zxangle.Release.ReleaseAT;
import xc.software.zxangle.Release.ReleaseListAT;

public class MainAT extends BaseActivity implements Handler.Callback {
	private List<Fragment> list; // 用来装载Fragment的List集合
	private ResideMenu resideMenu;
	private CircularImageView cHeadPhoto;
	private ResideMenuItem itemSetting, itemPerson, itemExit, itemAddress,
			itemHelp, itemRelease, itemCreate, itemFeedBack, itemGuanYu;
	private View viewMe;
	private AngelMainFg angelMainFg;
	LocationClient mLocClient;
	public MyLocationListenner myListener;
	/**
	 * Static so code outside this activity can reach it. It is null before init runs and after
	 * onDestroy. Messages sent to it are handled by handleMessage on this activity.
	 */
	public static Handler handler;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_main_at);
	}

	@Override
	protected void init() {
		// 初始化推送服务
		handler = new Handler(this);
		// Starts the push polling service with AngelService3 as the service class, the given
		// action string and interval argument 30.
		PollingUtils.startPollingService(mContext, 30, AngelService3.class,
				"xc.software.zxangle.Push.PollingService");
		AppUT.getInstance().setWindowMetrics(this);
		titleBar = new TitleBar(mContext, TitleBar.TITLE_MAIN);
		titleBar.setTitleName(R.string.app_name);
		initResideMenu();
		// setup must run before any addTab. The tab tags "AngelMainFg" and "HeroMainFg" also
		// become the fragment tags that onResume and handleMessage look up.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// 这个方法有三个参数，这个方法的作用就是加载fragment的。
		// Context 上下文，FragmentManager管理器，container,id也是android所带有的id
		mTabHost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);

		// 动态绑定我们写好的布局
		mTabHost.addTab(
				mTabHost.newTabSpec("AngelMainFg").setIndicator(
						getIndicatorView("天使",
								R.layout.alwayscontact_indicator)),
				AngelMainFg.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("HeroMainFg").setIndicator(
						getIndicatorView("英雄榜",
								R.layout.alwayscontact_indicator2)),
				HeroMainFg.class, null);
		cHeadPhoto = (CircularImageView) findViewById(R.id.title_bar_left_menu_main);
		// The avatar is loaded only when a photo path is stored; otherwise the view keeps its
		// layout default.
		if (LoginUT.getInstance().getPhotoPath() != null) {
			BitmapHelp.getBitmapUtils(mContext).display(cHeadPhoto,
					LoginUT.getInstance().getPhotoPath());
		}
	}

	@Override
	protected void setEvent() {
		// Tapping the round avatar in the title bar slides the left menu open.
		cHeadPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			}
		});
		// The title-bar button runs webXZRYLB2. In success, its reply decides between creating a
		// first release and listing the ones that already exist.
		titleBar.setRightMenu(R.drawable.red_button_selector,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						webXZRYLB2();

					}
				}, "发布寻亲");
		itemPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showToast("点击了个人资料");
			}
		});
		itemExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle("系统提示")
						.setMessage("退出登录之后将无法接收寻亲发布信息,您确定退出吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming clears auto-login before calling
										// finshAllActivity, so the next launch does not log in by
										// itself.
										LoginUT.getInstance().setAutoLogin(
												false);
										ActivityManager.getInstance()
												.finshAllActivity();
									}
								}).setNegativeButton("取消", null).create()
						.show();
			}
		});
		itemRelease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReleaseListAT.class);
				startActivity(intent);
				closeMenu();
			}
		});
		itemCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReleaseAT.class);
				// Request code 108 pairs with onActivityResult, which opens the release list when
				// ReleaseAT returns result 108.
				startActivityForResult(intent, 108);
				closeMenu();
			}
		});
		itemFeedBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FeedBackListAT.class);
				startActivity(intent);
				closeMenu();
			}
		});
		itemSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainSetAT.class);
				startActivity(intent);
				closeMenu();
			}
		});
		// This replaces the toast listener set earlier on itemPerson; a view holds one click
		// listener, so this one is the one that runs.
		itemPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MainPersonSetAT.class);
				startActivity(intent);
				closeMenu();
			}
		});
		itemHelp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AnQuanTiShiAT.class);
				startActivity(intent);
				closeMenu();
			}
		});
		itemGuanYu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GuanYuAT.class);
				startActivity(intent);
				closeMenu();
			}
		});
	}

	@Override
	protected void setData() {
		// gototype runs here for the launch intent; onNewIntent runs it again for later intents.
		gototype();
		webGetVersion();
		openLocClient();
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	private View getIndicatorView(String name, int layoutid) // 这个方法就是动态绑定我们绑定了xml
																// 的一个
																// 方法，给第二个参数一个布局。
	{
		// Inflated with no parent, so the layout must contain a TextView with id tabText, or
		// setText throws a NullPointerException.
		View v = getLayoutInflater().inflate(layoutid, null);
		TextView tv = (TextView) v.findViewById(R.id.tabText);
		tv.setText(name);

		return v;
	}

	private FragmentTabHost mTabHost = null; // 声明一个我们在xml文件里面定义的id

	public void initResideMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.menu_background);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(new ResideMenu.OnMenuListener() {

			@Override
			public void openMenu() {
			}

			@Override
			public void closeMenu() {
			}
		});
		// The scale applied to the content while a menu is open.
		resideMenu.setScaleValue(0.65f);
		// Header of the left menu: the user name, a level row that LevelShow builds from
		// getJiFen(), and the photo when one is stored.
		viewMe = LayoutInflater.from(mContext).inflate(
				R.layout.inc_photo_and_address, null);
		((TextView) viewMe.findViewById(R.id.paa_name)).setText(LoginUT
				.getInstance().getName());
		LevelShow.create(LoginUT.getInstance().getJiFen(),
				((LinearLayout) viewMe.findViewById(R.id.main_levellay)),
				mContext);
		if (LoginUT.getInstance().getPhotoPath() != null) {
			BitmapHelp.getBitmapUtils(mContext).display(
					viewMe.findViewById(R.id.paa_img),
					LoginUT.getInstance().getPhotoPath());
		}
		// The header is added before the items, so it sits above them in the left menu.
		resideMenu.addMenuItem(viewMe, ResideMenu.DIRECTION_LEFT);
		// create menu items;
		itemPerson = new ResideMenuItem(mContext, R.drawable.more_person, "个人资料");
		itemAddress = new ResideMenuItem(mContext, R.drawable.more_address,
				"我的位置");
		itemHelp = new ResideMenuItem(mContext, R.drawable.more_help, "安全提示");
		itemSetting = new ResideMenuItem(mContext, R.drawable.more_setting,
				"系统设置");
		itemGuanYu = new ResideMenuItem(mContext, R.drawable.more_setting,
				"关于众寻");
		itemExit = new ResideMenuItem(mContext, R.drawable.more_exit, "退出登录");
		// left menu
		resideMenu.addMenuItem(itemPerson, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemAddress, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemHelp, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemSetting, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemGuanYu, ResideMenu.DIRECTION_LEFT);
		resideMenu.addMenuItem(itemExit, ResideMenu.DIRECTION_LEFT);

		// The right menu's three items all use the more_person icon.
		itemCreate = new ResideMenuItem(mContext, R.drawable.more_person,
				"发布寻亲");
		itemRelease = new ResideMenuItem(mContext, R.drawable.more_person,
				"我的发布");
		itemFeedBack = new ResideMenuItem(mContext, R.drawable.more_person,
				"我的反馈");
		// right menu
		resideMenu.addMenuItem(itemCreate, ResideMenu.DIRECTION_RIGHT);
		resideMenu.addMenuItem(itemRelease, ResideMenu.DIRECTION_RIGHT);
		resideMenu.addMenuItem(itemFeedBack, ResideMenu.DIRECTION_RIGHT);
	}

	public void closeMenu() {
		// Defers resideMenu.closeMenu by 500 ms through mHandler. Callers start their activity
		// first and then call this.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				resideMenu.closeMenu();
			}
		}, 500);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to ResideMenu first, and its return value becomes this activity's
		// result.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void success(String result, final int taskkey) {
		// Version check reply: the dialog appears whenever the installed version name differs from
		// PKValue. For example, installed "1.2" against "1.3" prompts an update, and equal strings
		// show nothing.
		if (taskkey == 1) {
			try {
				final JSONObject data = new JSONObject(result);
				if (!AppComm.getVersionName(mContext).equals(
						data.getString("PKValue"))) {
					new AlertDialog.Builder(this)
							.setTitle("系统提示")
							.setMessage("有新版本更新,是否更新？")
							.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												// Parses the same reply again to read Path, then
												// opens it with ACTION_VIEW so the system picks an
												// app to handle that URL.
												JSONObject data = new JSONObject(
														result);
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);
												Uri content_url = Uri
														.parse(data
																.getString("Path"));
												intent.setData(content_url);
												startActivity(intent);
												dialog.dismiss();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}).setNegativeButton("取消", null).create()
							.show();
				}
			} catch (Exception e) {
				// A parse failure or a missing PKValue skips the prompt without telling the user.
				e.printStackTrace();
			}

		}
		// Reply to webXZRYLB2. An empty rows array opens the create screen for result 108; any
		// rows open the release list.
		if (taskkey == 2) {
			try {
				JSONObject data = new JSONObject(result);
				JSONArray array = data.getJSONArray("rows");
				if (array.length() == 0) {
					Intent intent = new Intent(mContext, ReleaseAT.class);
					startActivityForResult(intent, 108);
				} else {
					Intent intent = new Intent(mContext, ReleaseListAT.class);
					startActivity(intent);
				}

			} catch (Exception e) {
				// Bad JSON or a missing rows key shows a load-failure toast instead of navigating.
				showToast("加载发布信息失败");
			}
		}
	}

	@Override
	public void fail(HttpException error, String msg, int taskkey) {
	}

	/**
	 * Same launch as the right-menu create item, with request code 108, so a 108 result opens the
	 * release list.
	 */
	public void gotoFabu() {
		Intent intent = new Intent(mContext, ReleaseAT.class);
		startActivityForResult(intent, 108);
	}

	/**
	 * Set by the first back press and cleared by a background thread after 2000 ms. A second press
	 * while it is true finishes the activity.
	 */
	private boolean isExit = false;

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (resideMenu.isOpened()) { // 如果菜单处于打开状态,那么先关闭菜单
				resideMenu.closeMenu();
			} else {

				if (!isExit) {
					isExit = true;
					// 弹出一个吐司
					Toast.makeText(getApplicationContext(), "再按一次后退键退出程序",
							Toast.LENGTH_SHORT).show();

					// 两秒之后改变标记
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isExit = false;
						}
					}).start();

				} else {
					finish();

				}
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Back presses are consumed here whichever branch ran; only other keys reach super.
		return true;
	}

	@Override
	protected void onResume() {
		// FragmentTabHost tags each tab fragment with its tab tag, so this finds the angel tab. It
		// is null until that fragment exists, hence the check.
		angelMainFg = (AngelMainFg) getSupportFragmentManager().findFragmentByTag(
				"AngelMainFg");
		if (angelMainFg != null) {
			angelMainFg.update();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 108. A back-out from ReleaseAT with any other result opens nothing.
		if (requestCode == 108 && resultCode == 108) {
			Intent intent = new Intent(mContext, ReleaseListAT.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Without setIntent, getIntent in gototype would still return the first launch intent and
		// miss the new type extra.
		super.onNewIntent(intent);
		// 更新
		setIntent(intent);
		gototype();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabHost = null;
		// Clearing the static field drops the Handler, which holds this activity as its callback.
		handler = null;
		// 定位尚未返回时停掉
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	/**
	 * 根据type来判断是否跳转相应页面
	 */
	private void gototype() {
		try {
			// With no extras, getExtras() returns null and the exception lands in the empty catch,
			// so such launches go nowhere. Type 2 opens the release list, type 3 a feedback
			// message; other values do nothing.
			if (getIntent().getExtras().containsKey("type")) {
				int type = getIntent().getExtras().getInt("type");
				switch (type) {
				case 2:
					Intent intent = new Intent(mContext, ReleaseListAT.class);
					startActivity(intent);
					break;
				case 3:
					Intent intent2 = new Intent(mContext, FeedBackMsgAT.class);
					// The screen gets id from getRenId, subId from getSubmitUser, fkuserId from
					// getFindUser and fkrenId from getId.
					FeedBackListMod mod = (FeedBackListMod) getIntent()
							.getExtras().get("mod");
					intent2.putExtra("id", mod.getRenId());
					intent2.putExtra("subId", mod.getSubmitUser());
					intent2.putExtra("fkuserId", mod.getFindUser());
					intent2.putExtra("fkrenId", mod.getId());
					startActivity(intent2);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Refreshes the angel tab. Returning false lets the Handler also run its own
		// handleMessage, which does nothing for a plain Handler.
		angelMainFg = (AngelMainFg) getSupportFragmentManager().findFragmentByTag(
				"AngelMainFg");
		angelMainFg.update();
		return false;
	}

	// webservice方法调用
	public void webGetVersion() {
		// Task key 1 routes the reply to the version branch of success; no parameters are sent.
		AngelHttpClient client = new AngelHttpClient(1, "System/Version", null,
				this);
		client.start(this);
	}

	public void openLocClient() {
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A span of 1000 asks for repeated fixes, but the listener stops the client after its
		// first callback, so only one report is sent.
		option.setScanSpan(1000);
		// Asks for address detail, which the listener reads through getAddrStr.
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			// Without a network the fix is dropped, yet the client is still stopped below.
			if (AppComm.isNetworkConnected(getApplicationContext())) {
				// Longitude and latitude are sent as JSON strings, for example
				// {"Longitude":"116.4","Latitude":"39.9", "Address":"..." }.
				RequestParams param = new RequestParams();
				param.addBodyParameter("data", "{\"Longitude\":\""
						+ location.getLongitude() + "\",\"Latitude\":\""
						+ location.getLatitude() + "\", \"Address\":"
						// 转义引号；无地址时仍送 "null"，服务器不收空地址
						+ JSONObject.quote(String.valueOf(location.getAddrStr())) + " }");
				param.addBodyParameter("AK", LoginUT.getInstance().getAK());
				// This request has its own callback that only logs. The reply never reaches
				// MainAT.success, even though its task key is also 1.
				AngelHttpClient client = new AngelHttpClient(1, "User/Address",
						param, new IRequestCallBack() {

							@Override
							public void success(String result, int taskkey) {
								LogUtils.i("SerivceAngel"+result);
							}

							@Override
							public void fail(HttpException error, String msg,
									int taskkey) {
								LogUtils.i("SerivceAngel"+msg);
							}
						});
				client.start(MainAT.this);
			}
			mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public void webXZRYLB2() {
		RequestParams param = new RequestParams();
		// Asks for page 1 with 10 rows and an empty search key; success only checks whether rows
		// is empty.
		param.addBodyParameter("data", "{\"rp\":\"10\",\"page\":\"1\" ,\"seachkey\":\"\"}");
		param.addBodyParameter("AK", LoginUT.getInstance().getAK());
		// Task key 2 sends the reply to the release-list branch of success.
		AngelHttpClient client = new AngelHttpClient(2, "XZRY/UserXRFd",
				param, this);
		client.start(this, "正在加载发布信息");
	}
}
