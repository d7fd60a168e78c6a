/*
 * Keeps user switches in a private SharedPreferences file named "set" behind a lazily created
 * singleton, and turns push JSON into a status-bar notification. showNotify reads "processstate"
 * (1 to 4) to pick the sound, text and extras of a click intent that opens MainAT. It also posts
 * Message objects to whichever screen's static handler is non-null, so open screens can refresh.
 * The NotificationManager is kept in a static field, so clearNotify does nothing until showNotify
 * has run once.
 */
package xc.software.zxangle.Main.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.os.Vibrator;

import com.google.gson.Gson;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import xc.software.zxangle.Feedback.FeedBackDetailsAT;
import xc.software.zxangle.Feedback.FeedBackMsgAT;
import xc.software.zxangle.Feedback.Model.FeedBackListMod;
import xc.software.zxangle.Main.MainAT;
import xc.software.zxangle.R;
import xc.software.zxangle.Release.ReleaseListAT;

/**
 * 设置信息工具类
 *
 */
public class SetUT {
	private Context mContext;
	private final String xmlFile = "set";
	private SharedPreferences preference;
	private final String KEY_NOTIFICATION = "notification";
	private final String KEY_SOUND = "sound";
	private final String KEY_SHAKE = "shake";
	private final String KEY_YEJIAN = "yejian";
	private final String KEY_URL = "url";
	public static SetUT instance;

	public static  boolean ifScreen = true;
	private static boolean ifDelay = false;
	private static Timer timer = new Timer();

	private SetUT(Context context) {
		mContext = context;
		preference = mContext.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
	}

	/**
	 * The check is not synchronized. The Context from the first call is kept for the life of the
	 * process, and later contexts are ignored.
	 */
	public static SetUT getInstance(Context context) {
		if (instance == null) {
			instance = new SetUT(context);
		}
		return instance;
	}
	/**
	 * 获取是否开启通知
	 * @return
	 */
	public boolean getNotification() {
		// Every switch defaults to true when unset except yejian, which defaults to false.
		return preference.getBoolean(KEY_NOTIFICATION, true);
	}

	/**
	 * 设置是否开启通知
	 * @param open
	 */
	public void setNotification(boolean open) {
		// commit() writes synchronously on the calling thread, and its success result is dropped;
		// the other setters behave the same way.
		preference.edit().putBoolean(KEY_NOTIFICATION, open).commit();
	}

	/**
	 * 获取是否开启铃声提示
	 * @return
	 */
	public boolean getSound() {
		return preference.getBoolean(KEY_SOUND, true);
	}

	/**
	 * 设置是否开启铃声提示
	 * @param open
	 */
	public void setSound(boolean open) {
		preference.edit().putBoolean(KEY_SOUND, open).commit();
	}

	/**
	 * 获取是否开启震动提示
	 * @return
	 */
	public boolean getShake() {
		return preference.getBoolean(KEY_SHAKE, true);
	}

	/**
	 * 设置是否开启震动提示
	 * @param open
	 */
	public void setShake(boolean open) {
		preference.edit().putBoolean(KEY_SHAKE, open).commit();
	}
	/**
	 * 获取是否选择夜间提示
	 * @return
	 */
	public boolean getYejian() {
		return preference.getBoolean(KEY_YEJIAN, false);
	}

	/**
	 * 设置是否开启夜间提示
	 * @param open
	 */
	public void setYejian(boolean open) {
		preference.edit().putBoolean(KEY_YEJIAN, open).commit();
	}
	/**
	 * 获取是否开启测试服务器
	 * @return
	 */
	public boolean getTestURL() {
		return preference.getBoolean(KEY_URL, true);
	}

	/**
	 * 设置是否测试服务器
	 * @param open
	 */
	public void setTestURL(boolean open) {
		preference.edit().putBoolean(KEY_URL, open).commit();
	}
	/**
	 * 播放提示声音
	 */
	public  void PlaySound() {
		if (getSound()) {
			// Plays the system default notification ringtone, and only when the sound switch is
			// on.
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(mContext.getApplicationContext(), notification);
			r.play();
		}
	}
	/**
	 * 启动震动
	 */
	public  void PlayShake() {
		if (getShake()) {
			Vibrator myVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 500 ms, and only when the shake switch is on.
			myVibrator.vibrate(500);
		}
	}


    public static NotificationManager myN_Manager;//通知管理器
    /**
     * Everything after the manager lookup sits inside the getNotification() check. With
     * notifications off, no notification is posted and no handler message is sent.
     */
    public  void  showNotify(JSONObject pushJson) throws JSONException {
		//1有亲信信息发布,2信息有反馈,3亲信通讯有更新,4寻亲信息找到

		int notifyType=pushJson.getInt("processstate");
		myN_Manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);//获得管理器
        int icon = R.drawable.icon_108px;//通知图标
        String tickerText = "众寻天使信息";//状态栏显示内容
        long when = System.currentTimeMillis();//获取当前时间
        Notification notification = new Notification(icon, tickerText, when);
	 // Plain assignment resets the flags, and FLAG_SHOW_LIGHTS is OR-ed in later, so both flags
	 // survive.
	 notification.flags=Notification.FLAG_AUTO_CANCEL;//点击后自动清除

        //添加声音提示
		if(getInstance(mContext).getNotification()){
        notification.ledARGB =Color.GREEN;
        notification.ledOnMS = 500;
        notification.ledOffMS = 2000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	   // 声音开关只管铃声，刷新消息照发
	   boolean sound=getInstance(mContext).getSound();
		   if(notifyType==1&&sound)
			   notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notify_release);
		   if(notifyType==2){
			   if(sound)
				   notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notify_feedback);
			   // Type 2 sends what=11 only when FeedBackMsgAT has no handler, preferring
			   // FeedBackDetailsAT and then ReleaseListAT.
			   Message msg=new Message();
			   msg.what=11;
			   if(FeedBackMsgAT.handler==null){
				   if(FeedBackDetailsAT.handler!=null){
					   FeedBackDetailsAT.handler.sendMessage(msg);
				   }else if(ReleaseListAT.handler!=null){
					   ReleaseListAT.handler.sendMessage(msg);
				   }
			   }

		   }
		   if(notifyType==3&&sound)
			   notification.defaults |= Notification.DEFAULT_SOUND;
		   if(notifyType==4){
			   if(sound)
				   notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notify_found);
			   Message msg=new Message();
			   msg.what=10;
			   // Type 4 sends what=10, preferring FeedBackMsgAT and then FeedBackDetailsAT.
			   if(FeedBackMsgAT.handler!=null){
				   FeedBackMsgAT.handler.sendMessage(msg);
			   }else if(FeedBackDetailsAT.handler!=null){
				   FeedBackDetailsAT.handler.sendMessage(msg);
			   }
		   }
	   if (getInstance(mContext).getShake())
			notification.defaults |= Notification.DEFAULT_VIBRATE;

        //添加点击动作
        notification.contentView=null;
        Intent intent=null;
        PendingIntent contentIntent=null;
		 intent=new Intent(mContext, MainAT.class);
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 // The "type" extra carries processstate so MainAT can tell which event was tapped.
		 intent.putExtra("type", notifyType);//set msg type
		 if(notifyType==1){
			 if(MainAT.handler!=null)
			 MainAT.handler.dispatchMessage(new Message());
			 // Request code 0 with FLAG_UPDATE_CURRENT means every type shares one PendingIntent,
			 // so the newest notification's extras replace earlier ones.
			 contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			 notification.setLatestEventInfo(mContext, "众寻天使发布通知", "有一条寻亲信息发布", contentIntent);   // 点击状态栏的图标出现的提示信息设置
		 }
		if(notifyType==2){
			contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, "众寻天使反馈信息", "您发布的信息得到反馈", contentIntent);   // 点击状态栏的图标出现的提示信息设置
		}
		if(notifyType==3){

			Message msg=new Message();
			msg.what=18;
			// Type 3 sends what=18 to FeedBackMsgAT or FeedBackDetailsAT, and otherwise sends an
			// empty message to MainAT.
			if(FeedBackMsgAT.handler!=null){
				FeedBackMsgAT.handler.sendMessage(msg);
			}else if(FeedBackDetailsAT.handler!=null){
				FeedBackDetailsAT.handler.sendMessage(msg);
			}else{
				if(MainAT.handler!=null)
				   MainAT.handler.sendMessage(new Message());
			}
			Gson gson=new Gson();
			// Requires a "data" object, or JSONException is thrown after the handler messages
			// above have already gone out. Gson maps that object into FeedBackListMod, which is
			// passed as the "mod" extra.
			FeedBackListMod modlist = gson.fromJson(pushJson.getJSONObject("data").toString(),FeedBackListMod.class);
			intent.putExtra("mod",modlist);
			contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, "众寻天使通讯信息", "您有反馈通讯更新", contentIntent);   // 点击状态栏的图标出现的提示信息设置
		}
	   if(notifyType==4){
		   if(MainAT.handler!=null)
			   MainAT.handler.sendMessage(new Message());
		   contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		   notification.setLatestEventInfo(mContext, "众寻天使感谢您", "天使已找到,感谢您的爱心参与", contentIntent);   // 点击状态栏的图标出现的提示信息设置
	   }



       //发动通知，发动后才会出现在顶部的下拉列表里  参数id 必须唯一,用于修改
        myN_Manager.notify(1, notification);
		}


    }
	/**
	 * Only id 1 is posted in this class, so passing 1 removes its notification.
	 */
	public  void  clearNotify(int notificationNow){
        if(myN_Manager!=null)
        myN_Manager.cancel(notificationNow);//取消id为notificationNow的通知
    }


}
