/*
 * Runs as a background service that turns command broadcasts into HTTP POST requests and relays
 * the server's reply as another broadcast. The receiver registered in onCreate maps each action to
 * a command code. whatToUrl stores the matching URL in the shared url field, and a daemon
 * BackThread captures that URL and calls setData while holding a lock on the service. setData
 * posts credentials read from the "profile" preferences, copies status fields from the JSON reply
 * back into those preferences, and then calls wearBroadCast to send them out. On destroy, a
 * nonzero "lockService" preference schedules a repeating alarm aimed at RestartService.
 */
package com.raltero.magicarmobile.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class wearService extends Service {
	/**
	 * Holds the URL last chosen by whatToUrl. Each BackThread copies it when the thread object is
	 * constructed, so whatToUrl must run before the thread is created.
	 */
	private String						url;
	/**
	 * These are the action strings the receiver listens for. onReceive maps them to command codes:
	 * lock 2, unlock 3, start 1, panic 7, trunk 6, stop 11, status -100.
	 */
	private String 						MAGICAR_WEAR_LOCK = "com.raltero.magicarmobile.WEAR_LOCK";
	private String 						MAGICAR_WEAR_UNLOCK = "com.raltero.magicarmobile.WEAR_UNLOCK";
	private String 						MAGICAR_WEAR_START = "com.raltero.magicarmobile.WEAR_START";
	private String 						MAGICAR_WEAR_PANIC = "com.raltero.magicarmobile.WEAR_PANIC";
	private String 						MAGICAR_WEAR_TRUNK = "com.raltero.magicarmobile.WEAR_TRUNK";
	private String						MAGICAR_WEAR_STOP = "com.raltero.magicarmobile.WEAR_STOP";
	private String						MAGICAR_WEAR_STATUS = "com.raltero.magicarmobile.WEAR_STATUS";
	/**
	 * Assigned inside BackThread.run just before setData. setData and wearBroadCast both read it,
	 * so they rely on a thread having run first.
	 */
	private SharedPreferences			prefs;
	/**
	 * Sent as "message_type" in the RESPONSE broadcast. It is set to the server's "msg" on result
	 * 1 or -1, or to the connection-failure string when the request throws. Otherwise it keeps
	 * whatever value it had before.
	 */
	private String 						Message;
	/**
	 * Registered in initBroadcast and removed in closeBroadcast; null means no receiver is
	 * registered.
	 */
	private BroadcastReceiver   		m_clIntentReceiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; commands arrive only through the broadcasts
		// registered in onCreate.
		return null;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	public void onCreate(){
		initBroadcast();
	}
	
	public void onDestroy(){
		// Unregistering before the service ends keeps the receiver from outliving it.
		closeBroadcast();
		SharedPreferences 	appPrefs =this.getApplicationContext().getSharedPreferences("profile", MODE_PRIVATE);
		// Any nonzero "lockService" value enables the restart alarm; 0 or a missing key disables
		// it.
		boolean autoStart = (appPrefs.getInt("lockService", 0) == 0)? false :  true;
		if(autoStart){
			registerRestartAlarm();
		}
		super.onDestroy();
	}
	
	private void initBroadcast(){
		// Removes an existing receiver first, so a second call never leaves two receivers handling
		// the same action.
		if (m_clIntentReceiver != null){
			closeBroadcast();
			m_clIntentReceiver = null;
		}
		
		m_clIntentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				
				String action = intent.getAction();
				// Every branch follows the same steps: set url, then start a daemon thread so the
				// network call runs off the main thread that delivers onReceive. An action not
				// listed here does nothing.
				if(action.equals(MAGICAR_WEAR_LOCK)){
					whatToUrl(2);
					BackThread thread = new BackThread();
					thread.setDaemon(true);
					thread.start();
				}
				else if(action.equals(MAGICAR_WEAR_UNLOCK)){
					whatToUrl(3);
					BackThread thread = new BackThread();
					thread.setDaemon(true);
					thread.start();
				}
				else if(action.equals(MAGICAR_WEAR_START)){
					whatToUrl(1);
					BackThread thread = new BackThread();
					thread.setDaemon(true);
					thread.start();
				}
				else if(action.equals(MAGICAR_WEAR_PANIC)){
					whatToUrl(7);
					BackThread thread = new BackThread();
					thread.setDaemon(true);
					thread.start();
				}
				else if(action.equals(MAGICAR_WEAR_TRUNK)){
					whatToUrl(6);
					BackThread thread = new BackThread();
					thread.setDaemon(true);
					thread.start();
				}
				else if(action.equals(MAGICAR_WEAR_STOP)){
					whatToUrl(11);
					BackThread thread = new BackThread();
					thread.setDaemon(true);
					thread.start();
				}
				else if(action.equals(MAGICAR_WEAR_STATUS)){
					// The status query uses code -100, which whatToUrl maps to the status URL.
					whatToUrl(-100);
					BackThread thread = new BackThread();
					thread.setDaemon(true);
					thread.start();
				}
			}
		};
		
		// Must list the same seven actions that onReceive compares against. An action missing here
		// is never delivered; one missing there is delivered but ignored.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MAGICAR_WEAR_LOCK);
		intentFilter.addAction(MAGICAR_WEAR_UNLOCK);
		intentFilter.addAction(MAGICAR_WEAR_START);
		intentFilter.addAction(MAGICAR_WEAR_PANIC);
		intentFilter.addAction(MAGICAR_WEAR_TRUNK);
		intentFilter.addAction(MAGICAR_WEAR_STOP);
		intentFilter.addAction(MAGICAR_WEAR_STATUS);
		// RECEIVER_NOT_EXPORTED: only this app's wearReceiver may send these commands.
		ContextCompat.registerReceiver(this, m_clIntentReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}
	
	private void closeBroadcast(){
		if (m_clIntentReceiver != null) {
			unregisterReceiver(m_clIntentReceiver);
			m_clIntentReceiver = null;
		}
	}
	
	class BackThread extends Thread {
		/**
		 * Captured at construction on the receiver's thread, so a later whatToUrl call for another
		 * command does not change where this thread posts.
		 */
		private final String threadUrl = url;
		public void run(){
			// Locking on the service runs requests one at a time, since setData writes the shared
			// prefs and Message fields.
			synchronized (wearService.this) {
				prefs	= getSharedPreferences("profile", MODE_PRIVATE);
				setData(threadUrl, prefs.getString("car_seq", ""));
			}
		}
	}

	// Picks the request URL for the given command type
	public void whatToUrl(int checktype){
		switch (checktype){
		case 2: // lock
			url = getResources().getString(R.string.lockurl);
			break;
		case 3: // unlock
			url = getResources().getString(R.string.unlockurl);
			break;
		case 1: // engine start
			url = getResources().getString(R.string.startonurl);
			break;
		case 11: // engine stop
			url = getResources().getString(R.string.startoffurl);
			break;
		case 7: // panic
			url = getResources().getString(R.string.panicurl);
			break;
		case 6: // trunk
			url = getResources().getString(R.string.trunkurl);
			break;
		case -100: // car status
			url = getResources().getString(R.string.main_statusurl);
			break;
		}
	}
	/**
	 * Works in three stages: post the form, read the body into a string, then parse the JSON and
	 * store status. A failure in one stage falls through to the next. A failed request leaves no
	 * stream, the read fails, and result stays "11". That fails JSON parsing, so no preference is
	 * changed.
	 */
	public void setData(String url, String CarSeq) {
		InputStream DataStream = null;
		HttpClient Client = null;
		// The stored authcode is decrypted with a key built from the stored "macaddress" before
		// being sent.
		DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
        ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
       
        data.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
        data.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        data.add(new BasicNameValuePair("car_seq", CarSeq));
        data.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        data.add(new BasicNameValuePair("device_type", "A"));
        data.add(new BasicNameValuePair("language", "ko"));
        
        
        try{
        	// CallUrl
        	HttpParams HttpParameters = new BasicHttpParams();
        	// The httpTimeOut resource is parsed as an int and used as both the connect and the
        	// socket timeout, in milliseconds. A non-numeric value throws inside this try and is
        	// handled like a network error.
        	HttpConnectionParams.setConnectionTimeout(HttpParameters, Integer.parseInt(getApplicationContext()
					.getString(R.string.httpTimeOut)));
        	// Set the socket timeout in milliseconds
        	HttpConnectionParams.setSoTimeout(HttpParameters, Integer.parseInt(getApplicationContext()
					.getString(R.string.httpTimeOut)));
        	HttpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        	Client = new DefaultHttpClient(HttpParameters);
        	
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(data,HTTP.UTF_8));        	
            
            HttpResponse response = Client.execute(httppost);
            HttpEntity entity = response.getEntity();
            DataStream = entity.getContent();
        } catch(Exception e){
            Log.e("log_tag", "Error in http connection "+e.toString());
            // The catch after JSON parsing compares against this exact string.
            Message = getResources().getString(R.string.strCarConnectFail);
        }
        
        //convert response to string
        String result = "11";
        try{
            // When the request failed, DataStream is null and building the reader throws. The
            // exception is caught below and result stays "11".
            BufferedReader reader = new BufferedReader(new InputStreamReader(DataStream,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
        } finally {
            if (DataStream != null) {
                try {
                    DataStream.close();
                } catch (Exception e) {
                    Log.e("log_tag", "Error closing stream "+e.toString());
                }
            }
            if (Client != null) {
                // Shutting down the connection manager releases the client's connections once the
                // body has been read or the read has failed.
                Client.getConnectionManager().shutdown();
            }
        }
        
        try{
			JSONObject json_data = new JSONObject(result);			
			// A missing or non-integer "result" throws JSONException, which skips every preference
			// write.
			int re = json_data.getInt("result");
			

			SharedPreferences.Editor editor = prefs.edit();
	        switch(re){						

				// Result -100 writes nothing, so the broadcast carries the previously stored
				// values.
				case -100: 					
					break;
					
				// Results -1 and 1 are handled identically: store msg and all status fields.
				case -1:
					Message		= json_data.getString("msg");

					editor.putInt("re_alert", json_data.getInt("alert"));				
					// re_nalert is the inverse of alert: alert 0 stores 1, and any other value
					// stores 0.
					if(json_data.getInt("alert") == 0){
						editor.putInt("re_nalert", 1);
					}else{
						editor.putInt("re_nalert", 0);
					}
					editor.putInt("re_engine", json_data.getInt("engine"));
					editor.putInt("re_trunk", json_data.getInt("trunk"));
					editor.putInt("re_engine2", json_data.getInt("engine2"));
					editor.putInt("re_door", json_data.getInt("door"));
					editor.putInt("re_panic", json_data.getInt("panic"));	
					
					// A valet value of 1 sets config1 true; any other value sets it false.
					if(json_data.getInt("valet")==1)
						editor.putBoolean("config1", true);
					else
						editor.putBoolean("config1", false);
					
					// apply updates the in-memory preferences at once, so the getInt calls in
					// wearBroadCast already see these values.
					editor.apply();
					break;
					
				case 1: 
					Message		= json_data.getString("msg");

					editor.putInt("re_alert", json_data.getInt("alert"));				
					if(json_data.getInt("alert") == 0){
						editor.putInt("re_nalert", 1);
					}else{
						editor.putInt("re_nalert", 0);
					}
					editor.putInt("re_engine", json_data.getInt("engine"));
					editor.putInt("re_trunk", json_data.getInt("trunk"));
					editor.putInt("re_engine2", json_data.getInt("engine2"));
					editor.putInt("re_door", json_data.getInt("door"));
					editor.putInt("re_panic", json_data.getInt("panic"));	
					
					if(json_data.getInt("valet")==1)
						editor.putBoolean("config1", true);
					else
						editor.putBoolean("config1", false);
					
					editor.apply();
					break;
					
			}
		}catch(JSONException e){
			// Only the connection-failure case prints a stack trace; other parse errors pass
			// silently.
			if(Message != null){
				if(Message.equals(getResources().getString(R.string.strCarConnectFail))){
					e.printStackTrace();
				}
			}
		}
        
        Log.d("ljh", "service wearBroadCast");
        // Reached on every path, so listeners get a RESPONSE even after a failed request, filled
        // with the last stored values.
        wearBroadCast();
        Log.d("ljh", "service wearBroadCast end");
	}
	
	private void wearBroadCast(){
		Intent intent = new Intent("com.raltero.magicarmobile.RESPONSE");
	    intent.putExtra("message_type", Message);
	    Log.d("ljh", "door" + prefs.getInt("re_alert", 0) +
	    		" re_engine2 " + prefs.getInt("re_engine2", 0) + 
	    		" trunk " + prefs.getInt("re_trunk", 0) + 
	    		" panic " + prefs.getInt("re_panic", 0));
	    // The "door" extra carries the stored re_alert value. Each extra falls back to 0 if the
	    // key was never written.
	    intent.putExtra("door", prefs.getInt("re_alert", 0));
	    intent.putExtra("re_engine2", prefs.getInt("re_engine2", 0));
	    intent.putExtra("trunk", prefs.getInt("re_trunk", 0));
	    intent.putExtra("panic", prefs.getInt("re_panic", 0));
	    sendBroadcast(intent);
	}
	
	/**
	 * Fires first one second from now, then every five seconds, and wakes the device on
	 * elapsed-realtime time. Request code 0 and this exact intent let unregisterRestartAlarm build
	 * a matching PendingIntent.
	 */
	private void registerRestartAlarm(){
		Intent intent = new Intent(this, RestartService.class);
		intent.setAction("ACTION.Restart.PersistentService");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 1*1000;
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 5*1000, sender);
	}
	
	/**
	 * Cancelling works because the PendingIntent matches registerRestartAlarm's: same component,
	 * action and request code.
	 */
	void unregisterRestartAlarm(){
		Intent intent = new Intent(this, RestartService.class);
		intent.setAction("ACTION.Restart.PersistentService");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
}
