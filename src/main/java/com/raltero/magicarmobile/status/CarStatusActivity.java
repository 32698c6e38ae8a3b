/*
 * Shows a car's remote status screen: on first resume or a refresh tap it opens a loading screen,
 * then a background thread posts the stored member and car identifiers and a decrypted auth code
 * to a status URL and parses the JSON reply into static fields and preferences. The worker reports
 * the outcome to mHandler by message code, and the handler closes the loading screen and then
 * redraws the indicators, shows a toast, or goes to login. Opening the loading screen pauses this
 * activity, so the static resumeInt tells the following onResume whether to fetch, redraw or do
 * nothing. The static loading_Check blocks a second request while one is in flight.
 */
package com.raltero.magicarmobile.status;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.tab.tabStatusDark;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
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

public class CarStatusActivity extends fontActivity implements View.OnClickListener{
	private ImageButton mBackBtn, mRefreshBtn;
	private ImageView mMain_carImg, mCarImg_trunk, mValetIco;
	private ImageView mReservBar, mArmBar, mStartBar, mSirenBar;
	private ImageView ivshock_sensor,ivdrive_lock,ivpassive_arming,ivauto_door,ivlow_battery,ivturbo,ivsiren;
	private TextView mBatteryTxt, mReservTxt, mArmTxt, mStartTxt, mSirenTxt, mTemperTxt;
	private ViewGroup mDoorOpenGroup, mTrunkOpenGroup;
	
	private SharedPreferences prefs;
	private String battery, temperature;
	private String url;
	/**
	 * Resume state: 0 means fetch on the next resume, 100 is set just before a fetch, and 1 is set
	 * by mHandler after any result; onResume turns 1 and 100 back into 0.
	 */
	public static int resumeInt;
	/**
	 * Set true when a fetch starts and cleared only by the delayed handler in initFinish, so
	 * refreshes are ignored until 500 ms after loading stops.
	 */
	public static boolean loading_Check = false;
	/**
	 * Message code for the 30 second loading timeout; it matches case -100 in mHandler.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	
	/**
	 * Last parsed status values, written by the worker thread and read by setUI; setUI treats 1 as
	 * on and any other value as off.
	 */
	public static int alert;
	public static int door;
	public static int trunk;
	public static int engine;
	public static int smart_yn;
	public static int light;
	public static int auto_manual;
	public static int shock_sensor;
	public static int drive_lock;
	public static int passive_arming;
	public static int auto_door;
	public static int low_battery;
	public static int turbo;
	public static int siren;
	public static int hood;
	public static int timer_start;
	public static int panic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//툴바 없애기
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carstatus_activity_dark);
		
		initLayout();
	}
	
	private void initLayout() {
		prefs = getSharedPreferences("profile", 0);

		mBackBtn 		= (ImageButton)findViewById(R.id.backBtn);
		mBatteryTxt		= (TextView)findViewById(R.id.batteryTxt);
		mTemperTxt		= (TextView)findViewById(R.id.temperTxt);
		mRefreshBtn		= (ImageButton)findViewById(R.id.refreshBtn);
		
		mMain_carImg 	= (ImageView)findViewById(R.id.main_carImg);
		mCarImg_trunk 	= (ImageView)findViewById(R.id.carImg_trunk);
		mValetIco		= (ImageView)findViewById(R.id.valetIco);
		
		mReservBar 		= (ImageView)findViewById(R.id.reservBar);
		mReservTxt 		= (TextView)findViewById(R.id.reservTxt);
		mArmBar 		= (ImageView)findViewById(R.id.armBar);
		mArmTxt 		= (TextView)findViewById(R.id.armTxt);
		mStartBar 		= (ImageView)findViewById(R.id.startBar);
		mStartTxt 		= (TextView)findViewById(R.id.startTxt);
		mSirenBar 		= (ImageView)findViewById(R.id.sirenBar);
		mSirenTxt 		= (TextView)findViewById(R.id.sirenTxt);
		
	    ivshock_sensor = (ImageView)findViewById(R.id.ivshock_sensor);
	    ivdrive_lock = (ImageView)findViewById(R.id.ivdrive_lock);
	    ivpassive_arming = (ImageView)findViewById(R.id.ivpassive_arming);
	    ivauto_door = (ImageView)findViewById(R.id.ivauto_door);
	    ivlow_battery = (ImageView)findViewById(R.id.ivlow_battery);
	    ivturbo = (ImageView) findViewById(R.id.ivturbo);
	    ivsiren = (ImageView) findViewById(R.id.ivsiren);
	    
	    mDoorOpenGroup 	= (ViewGroup)findViewById(R.id.doorOpenGroup);
	    mTrunkOpenGroup = (ViewGroup)findViewById(R.id.trunkOpenGroup);

		mBackBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
	}
  
  	@Override
	public void onResume() {
		super.onResume();
		Log.d("ljh", "carstatusactivity  " +resumeInt);

		
		// The first resume fetches. The resume after the loading screen closes either sees 1
		// (mHandler already ran, and drew the UI on success) and skips, or still sees 100 and
		// redraws from the stored values.
		if(resumeInt == 0){
			resumeInt = 100;
			resetData();
		}else if(resumeInt==1){
			Log.i("bbbb", "touch");
			resumeInt =0;
		}else if(resumeInt==100){
			Log.i("status: ", "reset");
			setUI();
				resumeInt = 0;			
		}
	}
  	
  	/**
  	 * Clears the pending timeout and schedules the loading screen to close. Not on pause, as
  	 * opening the loading screen pauses this screen.
  	 */
  	@Override
  	public void onDestroy() {
  		loadingStop();
  		super.onDestroy();
  	}
	
	public void resetData() {
		// The URL is re-read from resources on each call and stored in a field for BackThread to
		// use.
		url = getResources().getString(R.string.premium_car_Status);
		// A refresh tap during a running request does nothing here.
		if (loading_Check == false) {
			loading_Check = true;
			loadingStart();
			BackThread LoadThread = new BackThread();
			LoadThread.setDaemon(true);
			LoadThread.start();
		}
	}
			
	// loading Dialog
	public void loadingStart() {
		Log.d("ljh", "tabstatus loadingStart");
		Message message = mHandler.obtainMessage(FINISH_LOADING_TIMEOUT);
		// If no handler message cancels it within 30 s, case -100 closes the loading screen, so a
		// reply that never comes cannot leave it open.
		mHandler.sendMessageDelayed(message, 30000);

		// 로딩 다이얼로그 시작
		startActivity(new Intent(this, loadingAct_remote.class));
	}
	
	public void loadingStop() {
		// The pending timeout is removed first so it cannot fire a second loadingStop after this
		// one.
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}
	
	/**
	 * 로딩창 제거:
	 */
	private void initFinish() {
		// Created on the calling thread, which is always the UI thread here (onDestroy or mHandler).
		final Handler finish = new Handler() {
			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
				loading_Check = false;
			}
		};
		// The loading screen is closed and loading_Check cleared only after this 500 ms delay.
		finish.sendEmptyMessageDelayed(0, 500);
	}
	
	class BackThread extends Thread {
		public void run() {
			// An unset car_seq is sent as an empty string.
			getData(url, prefs.getString("car_seq", ""));
		}
	}
	
	public void getData(String urls, String seq) {
		String result = "";
		// The stored authcode is kept encrypted and decrypted with a key built from the stored
		// "macaddress" value just before it is sent.
		DescryptDES decrypt = new DescryptDES(prefs.getString("macaddress", ""));
		
		ArrayList<BasicNameValuePair> postValues = new ArrayList<BasicNameValuePair>();
		
		postValues.add(new BasicNameValuePair("authcode", decrypt.decrypt(prefs.getString("authcode", ""))));
		postValues.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		postValues.add(new BasicNameValuePair("car_seq", seq));
		postValues.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		postValues.add(new BasicNameValuePair("device_type", "A"));
		
		InputStream in = null;
		HttpClient httpclient = null;
		
		try {
			HttpParams httpParam = new BasicHttpParams(); 
			// The same resource value sets both the connect and the read timeout; a non-numeric
			// value throws, the catch logs it, and in stays null.
			HttpConnectionParams.setConnectionTimeout(httpParam, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut))); //contimeout 查询超时时间
			HttpConnectionParams.setSoTimeout(httpParam, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut))); //sotimeout 
			httpParam.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParam);
			HttpPost httppost = new HttpPost(urls); //새 HttpPost 생성
			
			
			httppost.setEntity(new UrlEncodedFormEntity(postValues, HTTP.UTF_8));
			
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity();
			in = httpEntity.getContent();
			
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		
		// Convert response to string
		try {
			// After a failed connection in is null, so this throws, the catch sets result to "11",
			// and parsing "11" as a JSONObject fails, which sends -3.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, HTTP.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			
			in.close();
			
			result = sb.toString();
		} catch(Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			// Closes the stream when the read fails partway, before the fallback result is set.
			try { if (in != null) in.close(); } catch (Exception ignored) { }
			result = "11";
		} finally {
			// The client's connections are shut down whether reading succeeded or failed.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		// parse json data
		try {
			Log.d("ljh", "getdata");
			JSONObject root = new JSONObject(result);
			Editor edit = prefs.edit();
			
			// A missing or non-integer "result" throws and sends -3. Any code other than 1, -1 or
			// -2 sends no message, so the loading screen stays until the 30 s timeout.
			switch (root.getInt("result")) {
			case 1:
				// Each getInt or getString throws if its key is missing. That jumps to -3 with the
				// fields read so far already updated and without saving the valet flag.
				alert = root.getInt("alert"); // alermode 설정값
				door = root.getInt("door"); // 운전석 차량문 열림 확인
				trunk = root.getInt("trunk"); // 트렁크 차량문 열림 확인
				
				temperature = root.getString("temperature"); // 차량 실내 온도
				// "temperature" is still required; "curr_temp" only overrides it when present.
				if(root.has("curr_temp")){
					temperature = root.getString("curr_temp"); // 차량 실내 온도
				}
				
				

				engine = root.getInt("engine"); // 시동 설정값

				battery = root.getString("battery"); // 배터리 정보
				// Only the exact string "25.5" is replaced by "12.7"; a value such as "24.0" is
				// shown unchanged.
				if (battery.equals("25.5")) {
					battery = "12.7";
				}
				
				
				
				smart_yn = root.getInt("smart_yn"); // 예약 설정값
				light = root.getInt("light"); // 조명

				auto_manual = root.getInt("auto_manual"); // 예약주차, 출발시 예열

				shock_sensor = root.getInt("shock_sensor"); // 충격감지

				drive_lock = root.getInt("drive_lock"); // 주행시 잠금

				passive_arming = root.getInt("passive_arming");
				auto_door = root.getInt("auto_door");
				low_battery = root.getInt("low_battery");
				turbo = root.getInt("turbo");
				siren = root.getInt("siren");
				
				hood = root.getInt("hood");
				timer_start = root.getInt("timer_start");
				panic = root.getInt("panic");
				
				// The valet flag is stored in preferences rather than a field, and setUI reads it
				// back from there.
				if (root.getInt("valet") == 1) { //발렛파킹 모드
					edit.putBoolean("config1", true);
				} else {
					edit.putBoolean("config1", false);
				}
				edit.apply();
				
				
				// Sent after the fields are written, so setUI runs on the main thread with this
				// reply's values.
				mHandler.sendEmptyMessage(1);	//해당 정보 출력 handler
				break;
			case -1:
				mHandler.sendEmptyMessage(-1);
				break;
			case -2:
				mHandler.sendEmptyMessage(-2);
				break;
			}
			
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);	
			e.printStackTrace();
		}
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for both the worker's result codes and the loading timeout.
			Log.d("ljh", "config1  "+prefs.getBoolean("config1", false));
			switch(msg.what) {
			case -100:
				mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				loadingStop();
				break;
			case -3:
				Toast.makeText(CarStatusActivity.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				loadingStop();
				break;
			case -2:
				loadingStop();
				Toast.makeText(CarStatusActivity.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
				
				// Code -2 opens the login screen and closes this one after the toast.
				Intent intent = new Intent(CarStatusActivity.this, loginDark.class);
				startActivity(intent);
				finish();
				break;
			case -1:
				// Code -1 only closes the loading screen and leaves the display unchanged.
				loadingStop();
				break;
			case 1:
				loadingStop();
				setUI();
				break;
			}
			// Set after every message, so the resume that follows the loading screen's close does
			// not start another fetch.
			resumeInt = 1;
		}
	};
	
	/**
	 * "#f1bca1" marks an active feature and "#4d4d4d" an inactive one.
	 */
	private void setUI() {
		mBatteryTxt.setText(battery + " V");
		mTemperTxt.setText(temperature + " ℃");
		
		//예약주차, 시동 Lamp 설정 (Check)
		if (auto_manual == 1) { // 예약주차
			mReservBar.setBackgroundColor(Color.parseColor("#4d4d4d"));
			mReservTxt.setTextColor(Color.parseColor("#4d4d4d"));
		} else if (smart_yn == 1) {
			mReservBar.setBackgroundColor(Color.parseColor("#f1bca1"));
			mReservTxt.setTextColor(Color.parseColor("#f1bca1"));
		} else {
			mReservBar.setBackgroundColor(Color.parseColor("#4d4d4d"));
			mReservTxt.setTextColor(Color.parseColor("#4d4d4d"));
		}
	    
		
		if(alert == 1) {
			mArmBar.setBackgroundColor(Color.parseColor("#f1bca1"));
			mArmTxt.setTextColor(Color.parseColor("#f1bca1"));
		} else {
			mArmBar.setBackgroundColor(Color.parseColor("#4d4d4d"));
			mArmTxt.setTextColor(Color.parseColor("#4d4d4d"));
		}
		
		if(engine == 1) {
			mStartBar.setBackgroundColor(Color.parseColor("#f1bca1"));
			mStartTxt.setTextColor(Color.parseColor("#f1bca1"));
		} else {
			mStartBar.setBackgroundColor(Color.parseColor("#4d4d4d"));
			mStartTxt.setTextColor(Color.parseColor("#4d4d4d"));
		}
		
		// The siren bar follows panic, while the siren value controls only the ivsiren icon
		// further down.
		if(panic == 1) {
			mSirenBar.setBackgroundColor(Color.parseColor("#f1bca1"));
			mSirenTxt.setTextColor(Color.parseColor("#f1bca1"));
		} else {
			mSirenBar.setBackgroundColor(Color.parseColor("#4d4d4d"));
			mSirenTxt.setTextColor(Color.parseColor("#4d4d4d"));
		}
	    
	    if(shock_sensor ==1){
	    	ivshock_sensor.setVisibility(View.VISIBLE);
	    }else{
	    	ivshock_sensor.setVisibility(View.GONE);
	    }
	    
	    if(drive_lock ==1){
	    	ivdrive_lock.setVisibility(View.VISIBLE);
	    }else{
	    	ivdrive_lock.setVisibility(View.GONE);
	    }
	    
	    if(passive_arming ==1){
	    	ivpassive_arming.setVisibility(View.VISIBLE);
	    }else{
	    	ivpassive_arming.setVisibility(View.GONE);
	    }
	    
	    
	    if(auto_door ==1){
	    	ivauto_door.setVisibility(View.VISIBLE);
	    }else{
	    	ivauto_door.setVisibility(View.GONE);
	    }
	    
	    // This icon shows when either low_battery or timer_start is 1, and hides only when both
	    // are not 1.
	    if(low_battery ==1){
	    	ivlow_battery.setVisibility(View.VISIBLE);
	    }else if(timer_start ==1){
	    	ivlow_battery.setVisibility(View.VISIBLE);
	    }else{
	    	ivlow_battery.setVisibility(View.GONE);
	    }
	    
	    if(turbo ==1){
	    	ivturbo.setVisibility(View.VISIBLE);
	    }else{
	    	ivturbo.setVisibility(View.GONE);
	    }
	    
	    if(siren ==1){
	    	ivsiren.setVisibility(View.VISIBLE);
	    }else{
	    	ivsiren.setVisibility(View.GONE);
	    }

		if(door == 1) {
			mDoorOpenGroup.setVisibility(View.VISIBLE);
		} else {
			mDoorOpenGroup.setVisibility(View.GONE);
		}
		
		if(trunk == 1) {
			mTrunkOpenGroup.setVisibility(View.VISIBLE);
		} else {
			mTrunkOpenGroup.setVisibility(View.GONE);
		}
		
		// Because it reads preferences, the valet icon reflects the last successful reply saved,
		// even one from an earlier launch.
		if(prefs.getBoolean("config1", false)) {
			mValetIco.setVisibility(View.VISIBLE);
		} else {
			mValetIco.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		((tabStatusDark)getParent()).onBackPressed();
	}
	
    @Override  
    public void onClick(View v) {
        if (v.equals(mBackBtn)) {	
        	onBackPressed();
        } else if(v.equals(mRefreshBtn)) {
        	// Refresh goes through the same loading_Check guard as the first resume.
        	resetData();
    	}
    }
}
