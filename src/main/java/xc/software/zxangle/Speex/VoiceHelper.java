/*
 * Records and plays Speex files in the app's external music directory through one lazily created
 * shared instance. Recording runs a SpeexRecorder on its own thread, writing to audioPath, which
 * init sets. Stopping clears the recording flag and, two seconds later, hands the path to the
 * listener on the UI thread. Playback first looks for a cached file named by AppComm.MD5Encode of
 * the URL. If there is none, a background thread downloads it and posts message 0, and the handler
 * then starts the player. The handler reads playerListener and netFileName from startPlaySound, so
 * a second call before a download finishes replaces both.
 */
package xc.software.zxangle.Speex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import xc.software.zxangle.App.AngleApp;
import xc.software.zxangle.App.AppComm;

public class VoiceHelper{
	//状态
	public static final int STOPPED = 0;
	public static final int RECORDING = 1;
	//录音名称
	private String audioPath;
	//录音状态
	private int status;
	//录音名称
	private String fileName;
	//创建录音实例
	private SpeexRecorder recorderInstance = null;
	private Context context;
	//播放录音实例
	private SpeexPlayer splayer;
	//文件名称
	private String netFileName;
	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * instance.
	 */
	private static volatile VoiceHelper instance = null;
	private VoicePlayerListener playerListener;
	
	/**
	 * The no-argument Handler uses the looper of the thread that constructs it, which is whichever
	 * thread first calls getInstance. Playback after a download therefore starts on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				Log.e("download","success!");
				splayer = new SpeexPlayer(netFileName, playerListener);
				splayer.startPlay();
				playerListener.startPlayerListener();
				break;
			}
		}	
	};
	
	protected VoiceHelper(Context appContext){
		status = STOPPED;
		splayer = null;
		fileName = null;
		netFileName = null;
		context = appContext;
		audioPath ="";
	}
	
	/**
	 * The first call fixes the recording path to openbpm.spx in the music directory; a later init
	 * call changes it.
	 */
	public static VoiceHelper getInstance(){
		if(instance== null){
			synchronized (VoiceHelper.class) {
				if(instance == null){
					instance = new VoiceHelper(AngleApp._content);
					instance.init("openbpm");
				}
			}
		}
		return instance;
	}
	public synchronized void init(String fileName){
		//录音的存放的路径
		audioPath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/" + fileName + ".spx";
	}
	public void startRecord(){
		// A new recorder replaces the previous one on every call, so stopRecord only stops the
		// latest.
		recorderInstance = new SpeexRecorder(audioPath);
		Thread th = new Thread(recorderInstance);
		th.start();
		recorderInstance.setRecording(true);
	}
	
	/**
	 * Needs an earlier startRecord; otherwise recorderInstance is null and this throws
	 * NullPointerException.
	 */
	public void stopRecord(final Activity context, final VoiceRecordListener voiceListener){
		recorderInstance.setRecording(false);
		voiceListener.animationEffect();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		    public void run() {  
		    	 // Cancelling inside the single run lets the Timer's thread end instead of waiting
		    	 // for more tasks.
		    	 timer.cancel(); // 只用一次，结束计时线程
		    	 context.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	// runOnUiThread is needed because TimerTask.run executes on the
	                    	// Timer's own thread, not the UI thread.
	                    	voiceListener.stopRecordListener(audioPath);
	                    }
	                });
		    }  
		}, 2000);
	}

	public void startPlaySound(String url, VoicePlayerListener playerListener) throws IOException{
		this.playerListener = playerListener;
		playerListener.animationEffect();
		// Each URL maps to one cache file, <music dir>/<MD5Encode(url)>.spx, so the same URL plays
		// without network access on later calls.
		netFileName = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/"+ AppComm.MD5Encode(url) + ".spx";
		File file = new File(netFileName);
		if(file.exists()){
			splayer = new SpeexPlayer(netFileName, playerListener);
			splayer.startPlay();
			playerListener.startPlayerListener();
		}else{
			Log.e("url", url+"");
			getDataFromServer(url, file);
		}
	}
	
	/**
	 * Does nothing until something has played; it stops only the most recent player.
	 */
	public void stopPlaySound(){
		if(splayer!=null){
			splayer.stopPlay();
		}
	}
	
	/**
	 * Copies a local recording to the cache path for url, so a later startPlaySound(url) plays it
	 * without downloading. A missing source file is skipped silently, and copy errors are only
	 * printed.
	 */
	public void saveSoundSDCard2Url(String fileName, String url){
		String urlFileName = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/"+AppComm.MD5Encode(url)+".spx";
		 try {
	         int bytesum = 0;
	         int byteread = 0;
	         File oldfile = new File(fileName);
	         if (oldfile.exists()) { //文件存在时
	             try (InputStream inStream = new FileInputStream(fileName); //读入原文件
	                  FileOutputStream fs = new FileOutputStream(urlFileName)) {
	             byte[] buffer = new byte[1444];
	             while ( (byteread = inStream.read(buffer)) != -1) {
	                 bytesum += byteread; //字节数 文件大小
	                 System.out.println(bytesum);
	                 fs.write(buffer, 0, byteread);
	             }
				 fs.flush();
	             }
	         }
	     }
	     catch (Exception e) {
	         System.out.println("复制单个文件操作出错");
	         e.printStackTrace();
	     }
	}

	/**
	 * Returns at once; the download runs on a new thread and reports success only through handler
	 * message 0.
	 */
	private void getDataFromServer(final String urlPath, final File netFile) throws IOException
	{
		Log.e("url", urlPath + "");
		//启动线程 下载
		final Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				try
				{
					URL url = new URL(urlPath); //创建一个url对象
					FileOutputStream outFileStream = new FileOutputStream(netFile);
					HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
					//设置请求url超过5秒、时间间隔为5秒
					urlConn.setConnectTimeout(5 * 1000);//设置请求时间
					urlConn.setRequestMethod("GET");//设置 请求的方式为get
					// For error statuses getInputStream throws an IOException, so those failures
					// also reach the catch block.
					InputStream inPutSteam = urlConn.getInputStream();//此时已经获得了服务器的输入流
					    
					// Only a 200 response writes the file and triggers playback. Any failure is
					// printed, the empty or partial file is deleted, and no message is sent.
					if( urlConn.getResponseCode() == HttpURLConnection.HTTP_OK )//链接成功
					{
						byte[] bufferinPut = new byte[1024 * 4];
						int lengthinPut = 0;
						while( ((lengthinPut = inPutSteam.read(bufferinPut)) != -1) )
						{
							outFileStream.write(bufferinPut, 0, lengthinPut);
						}
						inPutSteam.close();
						outFileStream.close();
						// Only sent after both streams are closed, so the player reads a complete
						// file.
						handler.sendEmptyMessage(0);
					}
					else
					{
						throw new RuntimeException("请求url失败");
					}
				}
				catch( Exception e )
				{
					System.out.print(e);
					netFile.delete(); // 不留下空的或不完整的缓存
				}

			}

		};

		thread.start();

	}

}
