/*
 * Drives a home-screen widget that sends lock, unlock, start, panic and status commands to a
 * server and shows the status it returns. Button taps arrive as broadcasts in onReceive, which
 * shows a progress layout and calls startRemote. A background thread posts a form to the URL for
 * that mode and hands the JSON reply to mRemoteHandler, which redraws the widget on the thread
 * that created the handler. The static mCarStatus string carries the last status between provider
 * instances, and UpdateService rebinds the buttons and queues a refresh broadcast five minutes
 * later.
 */
package com.raltero.magicarmobile.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicarWidget extends AppWidgetProvider {

	/**
	 * UpdateService acts only on this action; every refresh path starts the service with it, plus
	 * EXTRA_APPWIDGET_ID carrying one widget id.
	 */
	public static final String ACTION_WIDGET_REFRESH = "com.raltero.widget.refresh";
	public static final String EXTRA_APPWIDGET_ID = "com.raltero.widget.APPWIDGET_ID";
	
	/**
	 * Private actions for the five widget buttons; each is put on an explicit intent back to this
	 * class and matched with equals in onReceive.
	 */
	private static final String ACTION_WIDGET_WIDGETLOCK = "com.raltero.widget.lock"; 
	private static final String ACTION_WIDGET_WIDGETUNLOCK = "com.raltero.widget.unlock"; 
	private static final String ACTION_WIDGET_WIDGETSTART_APP = "com.raltero.widget.STARTAPP";
	private static final String ACTION_WIDGET_WIDGETPANIC = "com.raltero.widget.panic";
	private static final String ACTION_WIDGET_WIDGETUPDATE = "com.raltero.widget.update";

	/**
	 * Last known status as four comma-separated fields: alert, engine, temperature and battery.
	 * Only setStatus rewrites it; the initial value renders as disarmed, with both readings shown
	 * as --.
	 */
	private static String mCarStatus = "0,0,0,0";
	/**
	 * Set to 1 after a successful lock or start command and to 2 after a successful unlock.
	 */
	private static String mRemoteResult = "0,0,0,0" ;
	/**
	 * Context from the most recent entry point; every callback overwrites it, and the worker
	 * thread and mRemoteHandler read whichever value was stored last.
	 */
	private static Context mContext;
	/**
	 * Held statically so onDisabled, which can run on a later provider instance, unregisters the
	 * same object that onEnabled registered.
	 */
	private static BroadcastReceiver sScreenReceiver;
	/**
	 * Created once by getSoundPool; the two ints are the load handles later passed to play.
	 */
	private static SoundPool sSoundPool;
	private static int sStartSound, sOfflineSound;
	
	@Override  
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,  
            int[] appWidgetIds) { 
		mContext = context;
		// Loads the button sounds while the widget is placed, before any button can be tapped.
		getSoundPool(context);
		
		// For each placed widget the service is started and the layout rebuilt; an exception for
		// one id is printed and the loop goes on to the next.
		for (int appWidgetId : appWidgetIds) {
			try{
					Intent intent = new Intent(context, UpdateService.class);
					intent.setAction(ACTION_WIDGET_REFRESH);
					intent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
					context.startService(intent);
				updateAppWidget(context, appWidgetManager, appWidgetId);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
        super.onUpdate(context, appWidgetManager, appWidgetIds);  
    }
	
	/**
	 * Rebinds all five buttons, swaps the progress layout back to the controls, renders mCarStatus
	 * and pushes the layout, so the widget shows the cached status, not a fresh server reply.
	 */
	private void updateAppWidget( final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
		mContext = context;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		final int id = appWidgetId;

		//lock
		Intent lockIntent = new Intent(context, MagicarWidget.class); 
		lockIntent.setAction(ACTION_WIDGET_WIDGETLOCK);   
		// The request code is the widget id, so each widget gets its own PendingIntent. The
		// different actions keep the five buttons of one widget apart, and FLAG_UPDATE_CURRENT
		// reuses a matching intent instead of making a duplicate.
		PendingIntent lockPendingIntent = PendingIntent.getBroadcast(context, id, lockIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
		views.setOnClickPendingIntent(R.id.lockBtn, lockPendingIntent);
		//unlock
		Intent unlockIntent = new Intent(context, MagicarWidget.class); 
		unlockIntent.setAction(ACTION_WIDGET_WIDGETUNLOCK);   
		PendingIntent unlockPendingIntent = PendingIntent.getBroadcast(context, id, unlockIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
		views.setOnClickPendingIntent(R.id.unlockBtn, unlockPendingIntent);
		//start command
		Intent startIntent = new Intent(context, MagicarWidget.class); 
		startIntent.setAction(ACTION_WIDGET_WIDGETSTART_APP);   
		PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, id, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
		views.setOnClickPendingIntent(R.id.startBtn, startPendingIntent);
		//panic
		Intent panicIntent = new Intent(context, MagicarWidget.class); 
		panicIntent.setAction(ACTION_WIDGET_WIDGETPANIC);   
		PendingIntent panicPendingIntent = PendingIntent.getBroadcast(context, id, panicIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
		views.setOnClickPendingIntent(R.id.panicBtn, panicPendingIntent);
		//refresh device status
		Intent updateIntent = new Intent(context, MagicarWidget.class); 
		updateIntent.setAction(ACTION_WIDGET_WIDGETUPDATE);   
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, id, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
		views.setOnClickPendingIntent(R.id.resetTxt, updatePendingIntent);
		
		views.setViewVisibility(R.id.progressLayout, View.INVISIBLE);
		views.setViewVisibility(R.id.control, View.VISIBLE);

        //alert,engine,temperature,battery
		String[] strStatus = mCarStatus.split(",",-1);
		if(strStatus != null && strStatus.length>0){
			
			if (strStatus[1].equals("1")) {
				views.setTextViewText(R.id.statusTxt, mContext.getString(R.string.status_start));
			} else if (strStatus[0].equals("1")){
				views.setTextViewText(R.id.statusTxt, mContext.getString(R.string.status_arm));
			} else {
				views.setTextViewText(R.id.statusTxt, mContext.getString(R.string.status_disarm));
			}
			
			if(strStatus[2].equals("0")) {
				views.setTextViewText(R.id.tempTxt, "--");
			} else {
				views.setTextViewText(R.id.tempTxt,strStatus[2]+" ℃" );
			}
			
			if(strStatus[3].equals("0")) {
				views.setTextViewText(R.id.voltTxt, "--");
			} else {
				views.setTextViewText(R.id.voltTxt, strStatus[3]+"V");
			}				
		}

		// Also starts UpdateService for this id; the service runs later on the main thread and
		// pushes its own copy of the layout.
		Intent serviceIntent = new Intent(context, UpdateService.class);
		serviceIntent.setAction(ACTION_WIDGET_REFRESH);
		serviceIntent.putExtra(EXTRA_APPWIDGET_ID, id);
		context.startService(serviceIntent);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Runs when the first instance of this widget is placed, so one screen receiver serves all
	 * widgets.
	 */
	@Override
	public void onEnabled(Context context) {		
		mContext = context; 
		registerBroadcastReceiver(context);		
	}
	
	@Override
	public void onDisabled(Context context) {		
		mContext = context; 
		// Unregisters through the application context because that is the context the receiver was
		// registered on.
		if (sScreenReceiver != null) {
			context.getApplicationContext().unregisterReceiver(sScreenReceiver);
			sScreenReceiver = null;
		}
		// 取消服务
		Intent intent = new Intent(context, UpdateService.class);
		context.stopService(intent);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		mContext = context; 
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] localAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MagicarWidget.class));
		// Stops the service only once no widget of this provider remains.
		if (localAppWidgetIds == null || localAppWidgetIds.length == 0) {
			// 取消服务
			Intent intent = new Intent(context, UpdateService.class);
			context.stopService(intent);
		}

	}
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		mContext = context; 
	}

	/**
	 * Screen-on broadcasts reach only receivers registered at run time, so the filter is
	 * registered here and not declared. Using the application context lets the registration
	 * outlive this short provider call.
	 */
	private void registerBroadcastReceiver(Context context) {
		mContext = context; 
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON); 
		sScreenReceiver = new BroadcastReceiver() {
					
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Forwards to the provider's onReceive, so screen-on goes through the same branch
				// chain as the widget actions.
				MagicarWidget.this.onReceive(context, intent);
			}
			
		};
		context.getApplicationContext().registerReceiver(sScreenReceiver, intentFilter);
	}
	
	@SuppressWarnings("static-access")  
	@Override  
    public void onReceive(Context context, Intent intent) {  
    	// super.onReceive passes the standard widget broadcasts to onUpdate, onDeleted, onEnabled,
    	// onDisabled and onAppWidgetOptionsChanged before the custom actions below are checked.
    	super.onReceive(context, intent); 
    	mContext = context; 
    	String strAction = intent.getAction();  
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        ComponentName thisWidget = new ComponentName(context, MagicarWidget.class);   
        // All ids for this provider; the button branches update every widget at once through
        // thisWidget, not only the one that was tapped.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
          

    	// Each button branch first swaps the controls for the progress layout, then starts the
    	// worker. The controls come back only when mRemoteHandler or showToast redraws the widget.
    	// Mode numbers follow the table above startRemote.
    	if(strAction.equals(ACTION_WIDGET_WIDGETLOCK)){
    		 views.setViewVisibility(R.id.progressLayout, View.VISIBLE);//回调先进度条显示
     		 views.setViewVisibility(R.id.control, View.INVISIBLE);
     		 appWidgetManager.updateAppWidget(thisWidget, views);
     		 startRemote(context, 0);     	//lock remote控制
      	}else if(strAction.equals(ACTION_WIDGET_WIDGETUNLOCK)){
      		 views.setViewVisibility(R.id.progressLayout, View.VISIBLE);//回调先进度条显示
     		 views.setViewVisibility(R.id.control, View.INVISIBLE);
     		 appWidgetManager.updateAppWidget(thisWidget, views);
      	     startRemote(context, 1);  	//unlock remote控制
      	}else if(strAction.equals(ACTION_WIDGET_WIDGETSTART_APP)){
      		 views.setViewVisibility(R.id.progressLayout, View.VISIBLE);//回调先进度条显示
     		 views.setViewVisibility(R.id.control, View.INVISIBLE);
     		 appWidgetManager.updateAppWidget(thisWidget, views);
      	     startRemote(context, 2);    //start command remote控制
      	}else if(strAction.equals(ACTION_WIDGET_WIDGETPANIC)){
      		 views.setViewVisibility(R.id.progressLayout, View.VISIBLE);//回调先进度条显示
     		 views.setViewVisibility(R.id.control, View.INVISIBLE);
     		 appWidgetManager.updateAppWidget(thisWidget, views);
      	     startRemote(context, 3);      		
      	}else if(strAction.equals(ACTION_WIDGET_WIDGETUPDATE)){
      		views.setViewVisibility(R.id.progressLayout, View.VISIBLE);//回调先进度条显示
      		views.setViewVisibility(R.id.control, View.INVISIBLE);
      		appWidgetManager.updateAppWidget(thisWidget, views);
	 	    startRemote(context, 4);        		
  		}else if (strAction.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			for (int appWidgetId : appWidgetIds) {
				Intent intent1 = new Intent(context, UpdateService.class);
				intent1.setAction(ACTION_WIDGET_REFRESH);
				intent1.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
				context.startService(intent1);
				updateAppWidget(context, appWidgetManager, appWidgetId);
			}	
		}else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        	// Pushes a bare layout first, then pushes views1 after each image is set. Each push
        	// sends every action added so far, so the last push carries all four button images.
        	RemoteViews viewss = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout);
	  		AppWidgetManager appWidgetManagerss = AppWidgetManager.getInstance(mContext);
	  		//手动触发这个Appwidget的重画
	  		appWidgetManagerss.updateAppWidget(new ComponentName(mContext, MagicarWidget.class), viewss);
	  		 
	  		ComponentName provider = new ComponentName(mContext, MagicarWidget.class);
	  		RemoteViews views1 = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout);
	  		views1.setImageViewResource(R.id.startBtn, R.drawable.widget_start);
	  		appWidgetManagerss.updateAppWidget(provider, views1);
	  		views1.setImageViewResource(R.id.lockBtn, R.drawable.wiget_colose);
	  		appWidgetManagerss.updateAppWidget(provider, views1);
	  		views1.setImageViewResource(R.id.unlockBtn, R.drawable.wiget_open);
	  		appWidgetManagerss.updateAppWidget(provider, views1);
	  		views1.setImageViewResource(R.id.panicBtn, R.drawable.wiget_sound);
	  		appWidgetManagerss.updateAppWidget(provider, views1);
	  		
			// Rebinds the buttons and redraws the cached status for every widget, because the
			// layouts pushed above carry no click handlers.
			for (int appWidgetId : appWidgetIds) {
				Intent intent1 = new Intent(context, UpdateService.class);
				intent1.setAction(ACTION_WIDGET_REFRESH);
				intent1.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
				context.startService(intent1);
				updateAppWidget(context, appWidgetManager, appWidgetId);
			}	
		}else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
        	RemoteViews viewss = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout);
	  		AppWidgetManager appWidgetManagerss = AppWidgetManager.getInstance(mContext);
	  		//手动触发这个Appwidget的重画
	  		appWidgetManagerss.updateAppWidget(new ComponentName(mContext, MagicarWidget.class), viewss);
	  		 
	  		ComponentName provider = new ComponentName(mContext, MagicarWidget.class);
	  		RemoteViews views1 = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout);
	  		views1.setImageViewResource(R.id.startBtn, R.drawable.widget_start);
	  		appWidgetManagerss.updateAppWidget(provider, views1);
	  		views1.setImageViewResource(R.id.lockBtn, R.drawable.wiget_colose);
	  		appWidgetManagerss.updateAppWidget(provider, views1);
	  		views1.setImageViewResource(R.id.unlockBtn, R.drawable.wiget_open);
	  		appWidgetManagerss.updateAppWidget(provider, views1);
	  		views1.setImageViewResource(R.id.panicBtn, R.drawable.wiget_sound);
	  		appWidgetManagerss.updateAppWidget(provider, views1);
	  		
			for (int appWidgetId : appWidgetIds) {
				Intent intent1 = new Intent(context, UpdateService.class);
				intent1.setAction(ACTION_WIDGET_REFRESH);
				intent1.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
				context.startService(intent1);
				updateAppWidget(context, appWidgetManager, appWidgetId);
			}	
		}
    } 
    
    
	// mode: 0 lock, 1 unlock, 2 start, 3 panic, 4 status
	private void startRemote( Context context , final int mode) {
		mContext = context; 
		// A new thread runs each request because the request does blocking network I/O. The thread
		// reads mContext when it runs, so a later entry point may already have replaced it.
		new Thread() {
			@Override
			public void run() {			
				// The preferences file profile, opened in private mode, holds the login data read
				// here and in remote.
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("profile", 0);
				String url; 
				if(mode == 0)
					url = mContext.getResources().getString(R.string.lockurl);
				else if(mode == 1)
					url = mContext.getResources().getString(R.string.unlockurl);
				else if(mode == 2)
					url = mContext.getResources().getString(R.string.startonurl);
				else if(mode == 3)
					url = mContext.getResources().getString(R.string.panicurl);
				else if(mode == 4)
					url = mContext.getResources().getString(R.string.statusurl);
				else 
					url = null;
				// When no car_seq is stored, an empty string is sent.
				String car_seq = sharedPreferences.getString("car_seq", "");
				//执行控车动作
				remote(url, car_seq,  mContext);
			}		
				
		}.start();
		
	}
	
	
	/**
	 * Runs on the worker thread. It checks login, posts the form, parses the JSON reply and
	 * reports back through mRemoteHandler with message 1, 2 or -1, each delayed by 100 ms.
	 */
	private void remote(String URL, String car_seq,Context context) {
		mContext = context; 
		SharedPreferences sharedPreferences= context.getSharedPreferences("profile", 0); 
		// A stored web_id_true of 0, which is also the result when the key is missing, marks the
		// user as logged out. The command then ends after the toast, and nothing is sent.
		int autologin = sharedPreferences.getInt("web_id_true", 0);
		if(autologin == 0)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("LogIn", false);
			editor.apply();		
			showToast(mContext);
			return;
		}

		//声明SoundPool对象
        SoundPool soundPool = getSoundPool(context);
        //SoundPool加载声音
        int start = sStartSound;
        int offline = sOfflineSound;
        // 设备管理类获得震动服务
        Vibrator vibrator = (Vibrator)context.getSystemService(Service.VIBRATOR_SERVICE);

		// The stored authcode is passed through DescryptDES, built from the stored macaddress
		// value, before it is sent; the other fields are sent as stored.
		DescryptDES desUtil = new DescryptDES(sharedPreferences.getString("macaddress", ""));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//authcode
		params.add(new BasicNameValuePair("authcode", desUtil.decrypt(sharedPreferences.getString("authcode", ""))));
		//mem_seq
		params.add(new BasicNameValuePair("mem_seq", sharedPreferences.getString("mem_seq", "")));
		//car_seq
		params.add(new BasicNameValuePair("car_seq", car_seq));
		//device_token
		params.add(new BasicNameValuePair("device_token", sharedPreferences.getString("regID", "")));
		//device_type
		params.add(new BasicNameValuePair("device_type", "A"));
		//language
		params.add(new BasicNameValuePair("language", "ko"));

        
        // is and httpClient are declared outside the try so the read and the finally block below
        // can use and close them.
        InputStream is = null;
        HttpClient httpClient = null;
		// Any failure in this block is swallowed and leaves is null. That includes a non-numeric
		// httpTimeOut string, an unreachable host or a timeout.
		try {
			// 创建HttpParams以用来设置HTTP参数
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时和Socket超时,从string.xml中读取
			HttpConnectionParams.setConnectionTimeout(httpParams,
					Integer.parseInt(context.getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParams,
					Integer.parseInt(context.getString(R.string.httpTimeOut)));
			httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			httpClient = new DefaultHttpClient(httpParams);
			// 发送POST请求
			HttpPost request = new HttpPost(URL);
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpResponse response = httpClient.execute(request);

			is = response.getEntity().getContent();
		} catch (Exception e) {
		}

		//result
		String strResult = "11";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;

                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which JSON parsing accepts.
                    sb.append(line + "");
                }
                is.close();
                strResult = sb.toString();
        }catch (Exception e) {
        } finally {
            // The finally block closes the stream on every path and shuts down this call's
            // connection manager, since each command builds a new client.
            if (is != null) {
                try { is.close(); } catch (Exception e) { }
            }
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        try{
	        // A missing or non-integer result key throws JSONException and takes the failure path
	        // below.
	        JSONObject jsonObject = new JSONObject(strResult);
	        int rseult = jsonObject.getInt("result");
	        SharedPreferences.Editor editor = sharedPreferences.edit(); 
	        // The status command is recognised by comparing URL with the resource string. Its
	        // reply goes to setStatus, which posts message 2 or -1 itself.
	        if (URL.equals(mContext.getResources().getString(R.string.statusurl))) {		
	        	setStatus(context, jsonObject);
	        	return;
	        }	else {
	        	// Rejected command: the start sound with loop count 2 plays three times, then
	        	// message -1 resets the widget text.
	        	if (rseult != 1){
	        		// SoundPool播放声音播放
	        		soundPool.play(start, 1, 1, 0, 2, 1);
	        		mRemoteHandler.sendEmptyMessageDelayed(-1, 100);
	        	}		        
	        	else{
	        		// Success: mRemoteResult and the sound both depend on which command URL was
	        		// used. Panic sets neither but still posts message 1 below.
	        		if(URL.equals(context.getResources().getString(R.string.lockurl)))	         		         		
	        			mRemoteResult = "1";        			         			
	        		else if(URL.equals(context.getResources().getString(R.string.unlockurl)))         			
	        			mRemoteResult = "2";	        		         			
	        		else if(URL.equals(context.getResources().getString(R.string.startonurl)))	       		
	        			mRemoteResult = "1";
	
	        		// 区分成功和失败,lock和unlock和start
	             	if(URL.equals(context.getResources().getString(R.string.lockurl)))
	             		soundPool.play(start, 1, 1, 0, 0, 1);
	   		         		        
	             	else if(URL.equals(context.getResources().getString(R.string.unlockurl)))
	              		soundPool.play(offline, 1, 1, 0, 0, 1);          		         		
	             	else if(URL.equals(context.getResources().getString(R.string.startonurl)))
	              		soundPool.play(start, 1, 1, 0, 0, 1);    	
	             	// Message 1 chains a status request at once, so the widget shows the car state
	             	// after the command.
	             	mRemoteHandler.sendEmptyMessageDelayed(1, 100);
	         	}
	       }
        } catch (JSONException e) {	
	   		strResult = "";
	   		strResult.equals(context.getResources().getString(R.string.strCarConnectFail));
	   		e.printStackTrace();
	   		// SoundPool播放声音播放
	   		soundPool.play(start, 1, 1, 0, 2, 1);
	   		mRemoteHandler.sendEmptyMessageDelayed(-1, 100);
        }
                
	}
	

	
	/**
	 * Synchronized because onUpdate calls it on the main thread and remote calls it on worker
	 * threads. On the first call it creates a pool that plays one stream at a time and loads both
	 * clips through the application context.
	 */
	private static synchronized SoundPool getSoundPool(Context context) {
		if (sSoundPool == null) {
			sSoundPool = new SoundPool(1, 3, 0);
			sStartSound = sSoundPool.load(context.getApplicationContext(), R.raw.carchirp_one, 1);
			sOfflineSound = sSoundPool.load(context.getApplicationContext(), R.raw.carchirp_two, 1);
		}
		return sSoundPool;
	}

	/**
	 * Called from worker threads, so the toast and the widget redraw are posted to the main
	 * looper. It blanks all three readings, restores the controls and starts the service for each
	 * widget so the buttons are rebound.
	 */
	private static void showToast(Context context){
		    final Context ctx = context;
	        Handler mainHandler = new Handler(Looper.getMainLooper());
	        mainHandler.post(new Runnable() {
	          @Override
	          public void run() {
	        	  Toast.makeText(ctx,ctx.getString(R.string.login_widget),  Toast.LENGTH_SHORT).show();
	      		  
	      		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
	      		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ctx, MagicarWidget.class));

	    		ComponentName provider = new ComponentName(ctx, MagicarWidget.class);
	    		RemoteViews views = new RemoteViews(ctx.getPackageName(),R.layout.widget_layout);
	    		
			    views.setTextViewText(R.id.statusTxt, "--"); //Alert
				views.setTextViewText(R.id.tempTxt, "--");
				views.setTextViewText(R.id.voltTxt, "--");	 
	    		views.setViewVisibility(R.id.progressLayout, View.INVISIBLE);
	    		views.setViewVisibility(R.id.control, View.VISIBLE);
	    		appWidgetManager.updateAppWidget(provider, views);
	    		for (int appWidgetId : appWidgetIds) {
	    			Intent intent1 = new Intent(ctx, UpdateService.class);
	    			intent1.setAction(ACTION_WIDGET_REFRESH);
	    			intent1.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
	    			ctx.startService(intent1);
	    				
	    		}
	          }
	      });
		
	}
    
    /**
     * Started service that rebuilds each widget's button bindings and keeps a five-minute refresh
     * loop going through mHandler; onBind returns null.
     */
    public static class UpdateService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			super.onCreate();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			// A null intent or any other action is ignored.
			if (intent != null && ACTION_WIDGET_REFRESH.equals(intent.getAction())) {
				handleUpdateWidgets(intent);
			}
			return super.onStartCommand(intent, flags, startId);
		}
		

		/**
		 * 更新Widget UI
		 * 
		 * @param intent
		 */
		private void handleUpdateWidgets(Intent intent) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(UpdateService.this);
			int[] appWidgetIds;
			
			// With the extra, only that one widget is rebuilt; without it, every widget of the
			// provider is rebuilt.
			if (intent.hasExtra(EXTRA_APPWIDGET_ID)) {
				appWidgetIds = new int[] { intent.getIntExtra(EXTRA_APPWIDGET_ID, -1) };
			} else {
				appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(UpdateService.this, MagicarWidget.class));
			}
			StringBuilder sb = new StringBuilder();
			for (int i : appWidgetIds) {
				sb.append(i).append(" ");
			}

			// Each pass rebinds the same five actions as updateAppWidget but sets no text, then
			// queues message 0 five minutes later (1000 × 60 × 5 = 300000 ms).
			for (int appWidgetId : appWidgetIds) {
				RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout);  
				//lock
				Intent lockIntent = new Intent(getApplicationContext(), MagicarWidget.class); 
				lockIntent.setAction(ACTION_WIDGET_WIDGETLOCK);   
				PendingIntent lockPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, lockIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
				views.setOnClickPendingIntent(R.id.lockBtn, lockPendingIntent);   
				//unlock
				Intent unlockIntent = new Intent(getApplicationContext(), MagicarWidget.class); 
				unlockIntent.setAction(ACTION_WIDGET_WIDGETUNLOCK);   
				PendingIntent unlockPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, unlockIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
				views.setOnClickPendingIntent(R.id.unlockBtn, unlockPendingIntent);  
				//start
				Intent startIntent = new Intent(getApplicationContext(), MagicarWidget.class); 
				startIntent.setAction(ACTION_WIDGET_WIDGETSTART_APP);   
				PendingIntent startPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
				views.setOnClickPendingIntent(R.id.startBtn, startPendingIntent);  
				//panic
				Intent panicIntent = new Intent(getApplicationContext(), MagicarWidget.class); 
				panicIntent.setAction(ACTION_WIDGET_WIDGETPANIC);   
				PendingIntent panicPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, panicIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
				views.setOnClickPendingIntent(R.id.panicBtn, panicPendingIntent);   
				//update
				Intent updateIntent = new Intent(getApplicationContext(), MagicarWidget.class); 
				updateIntent.setAction(ACTION_WIDGET_WIDGETUPDATE);   
				PendingIntent updatePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
				views.setOnClickPendingIntent(R.id.resetTxt, updatePendingIntent);  				
				views.setViewVisibility(R.id.progressLayout, View.INVISIBLE);
				views.setViewVisibility(R.id.control, View.VISIBLE);
				//这个方法就是更新Widget界面显示的,不一定要是TextView,可以是按钮,图片,任何能够在Widget中显示的控件.  
				appWidgetManager.updateAppWidget(appWidgetId, views);   		
				mHandler.sendEmptyMessageDelayed(0, 1000*60*5);

			}
		    
		}
		/**
		 * Bound to the service's main thread. Message 0 first removes any other pending 0
		 * messages, so copies queued one per widget collapse into a single broadcast. Example:
		 * three widgets queue three messages, and the first to fire removes the other two.
		 */
		Handler mHandler = new Handler(new Handler.Callback()
		{

			@Override
			public boolean handleMessage(Message msg)
			{
				if (msg.what == 0)
				{
					mHandler.removeMessages(0);
					Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
					int[] widgetIds = appWidgetManager
							.getAppWidgetIds(new ComponentName(getApplicationContext().getPackageName(), MagicarWidget.class.getName()));					
					// The broadcast carries all current widget ids. onReceive refreshes each
					// widget and restarts this service, which queues the next message 0.
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
					getApplicationContext().sendBroadcast(intent);
				}
				return true;

			}
		});
		
	}   

	/**
	 * Created on the thread that builds this provider instance, so messages posted from the worker
	 * thread run on that thread. Codes: 1 after a successful command, 2 after a status reply has
	 * been stored in mCarStatus, -1 after any failure.
	 */
	Handler mRemoteHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 1)
			{
				// Requests fresh status first; the redraw below runs at once, before that request
				// answers.
				startRemote( mContext , 4);
				RemoteViews view = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);	
				ComponentName provider = new ComponentName(mContext, MagicarWidget.class);
				
				view.setViewVisibility(R.id.progressLayout, View.INVISIBLE);
				view.setViewVisibility(R.id.control, View.VISIBLE);
				appWidgetManager.updateAppWidget(provider, view);
				
				
				AppWidgetManager appWidgetManagers = AppWidgetManager.getInstance(mContext);
				int[] appWidgetIds = appWidgetManagers.getAppWidgetIds(new ComponentName(mContext, MagicarWidget.class));
				for (int appWidgetId : appWidgetIds) {
					Intent intent = new Intent(mContext, UpdateService.class);
					intent.setAction(ACTION_WIDGET_REFRESH);
					intent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
					mContext.startService(intent);
					updateAppWidget(mContext, appWidgetManager, appWidgetId);
						
				}
			}
			else if (msg.what == 2) {
				// Same rendering as updateAppWidget, pushed to all widgets at once before each
				// widget is rebuilt on its own.
				String[] strStatus = mCarStatus.split(",",-1);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);	
				RemoteViews views = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout);
				
				if(strStatus != null && strStatus.length>0){
					if (strStatus[1].equals("1")) {
						views.setTextViewText(R.id.statusTxt, mContext.getString(R.string.status_start));
					} else if (strStatus[0].equals("1")){
						views.setTextViewText(R.id.statusTxt, mContext.getString(R.string.status_arm));
					} else {
						views.setTextViewText(R.id.statusTxt, mContext.getString(R.string.status_disarm));
					}
					
					if(strStatus[2].equals("0")) {
						views.setTextViewText(R.id.tempTxt, "--");
					} else {
						views.setTextViewText(R.id.tempTxt,strStatus[2]+" ℃" );
					}
					
					if(strStatus[3].equals("0")) {
						views.setTextViewText(R.id.voltTxt, "--");
					} else {
						views.setTextViewText(R.id.voltTxt, strStatus[3]+"V");
					}			
				}
				
				ComponentName provider = new ComponentName(mContext, MagicarWidget.class);
				views.setViewVisibility(R.id.progressLayout, View.INVISIBLE);
				views.setViewVisibility(R.id.control, View.VISIBLE);
				appWidgetManager.updateAppWidget(provider, views);
				
				AppWidgetManager appWidgetManagers = AppWidgetManager.getInstance(mContext);
				int[] appWidgetIds = appWidgetManagers.getAppWidgetIds(new ComponentName(mContext, MagicarWidget.class));
				for (int appWidgetId : appWidgetIds) {
					Intent intent = new Intent(mContext, UpdateService.class);
					intent.setAction(ACTION_WIDGET_REFRESH);
					intent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
					mContext.startService(intent);
					updateAppWidget(mContext, appWidgetManager, appWidgetId);
						
				}
			} else if (msg.what == -1) {	
				setDefaultStatus(mContext);
			}
			return true;
		}
	});
	
	/**
	 * Example reply result 1, alert 0, engine 1, battery "12.6" with no temperature key gives
	 * 0,1,--,12.6, which renders as started, -- ℃ and 12.6V. A result other than 1, or a missing
	 * alert, engine or battery key, posts message -1 instead.
	 */
	private void setStatus(Context context, JSONObject rootObject) {
		int result;
		String strAlert, strEngine, strBattery, strTemperature;
		SharedPreferences sharedPreferences = context.getSharedPreferences("profile", 0);	
		SharedPreferences.Editor editor = sharedPreferences.edit();        		
        try {
        	
			result = rootObject.getInt("result");              
			// fail
			if (result != 1) {
				mRemoteHandler.sendEmptyMessageDelayed(-1, 100);
				
			} else {
				strAlert = Integer.toString(rootObject.getInt("alert"));
				strEngine = Integer.toString(rootObject.getInt("engine"));
				strBattery = rootObject.getString("battery");
				strTemperature = "--";
				if (rootObject.has("temperature")) {
					strTemperature = rootObject.getString("temperature");
				}
							
				mCarStatus= strAlert+","+ strEngine+","+ strTemperature+","+strBattery;
				mRemoteHandler.sendEmptyMessageDelayed(2, 100);
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			mRemoteHandler.sendEmptyMessageDelayed(-1, 100);
		}
		return; 
	}
	
	 /**
	  * Shows disarmed with blank readings on all widgets, then runs updateAppWidget for each id,
	  * which renders the text from mCarStatus again and restarts the service.
	  */
	 private void setDefaultStatus(Context mContext) {
	  		AppWidgetManager appWidgetManagers = AppWidgetManager.getInstance(mContext);
	  		int[] appWidgetIds = appWidgetManagers.getAppWidgetIds(new ComponentName(mContext, MagicarWidget.class));
	  		
	  		ComponentName provider = new ComponentName(mContext, MagicarWidget.class);
	  		RemoteViews views = new RemoteViews(mContext.getPackageName(),R.layout.widget_layout);
	  		

		    views.setTextViewText(R.id.statusTxt,mContext.getString(R.string.status_disarm)); //Alert
			views.setTextViewText(R.id.tempTxt, "--");
			views.setTextViewText(R.id.voltTxt, "--");	 
			views.setViewVisibility(R.id.progressLayout, View.INVISIBLE);
	  		views.setViewVisibility(R.id.control, View.VISIBLE);
    		appWidgetManagers.updateAppWidget(provider, views);
    		for (int appWidgetId : appWidgetIds) {
    			Intent intent = new Intent(mContext, UpdateService.class);
				intent.setAction(ACTION_WIDGET_REFRESH);
				intent.putExtra(EXTRA_APPWIDGET_ID, appWidgetId);
				mContext.startService(intent);
				updateAppWidget(mContext, appWidgetManagers, appWidgetId);
    		}
	 }
}
