/*
 * Shows a vehicle status screen inside a tab host: it asks a web service for the car's status and
 * draws the reply as battery and temperature line charts and driving-data text fields. resetData
 * starts a loading screen and a daemon thread. The thread posts the form in getData, parses the
 * JSON reply and sends a result code to mHandler. mHandler then updates the views on the main
 * thread and closes the loading screen. The static resumeInt and loading_Check flags decide when
 * onResume or a tab touch triggers a new fetch, and they stop a second fetch while one is running.
 */
package com.raltero.magicarmobile.tab;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.raltero.magicarmobile.Ble.DefCode;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.service.BLEService;
import com.raltero.magicarmobile.tab.more.carFuncSetting;
import com.raltero.magicarmobile.tab.more.moneyBook;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tabPremiumStatus extends Activity implements  DefCode {
	/**
	 * Status flags copied from the reply keys of the same names in getData's result-1 branch.
	 */
	public static int alert;
	public static int auto_door;
	public static int auto_manual;
	public static int door;
	public static int drive_lock;
	public static int engine;
	public static int hood;
	public static int light;
	public static int low_battery;
	public static int panic;
	public static int passive_arming;
	public static int shock_sensor;
	public static int siren;
	public static int smart_yn;
	public static int timer_start;
	public static int trunk;
	public static int turbo;

	/**
	 * Raw strings from the reply, shown with the charts: battery gets a "V" suffix and temperature
	 * is shown as it comes.
	 */
	private String battery;
	private String temperature;

	private LineChart mBatteryChart;
	private LineChart mTempChart;


	/**
	 * Stores the bound service and sets mBound; onPause reads mBound to decide whether to unbind.
	 * On connect, command 176 is sent only when the service reports an existing connection.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBleService = ((BLEService.LocalBinder) service).getService();
			mBleService.initialize();
			Log.d("ljh", "onServiceConnected  " + mBleService.isConnected());
			mBound = true;
			if(mBleService.isConnected()){
				mBleService.setCommand(176);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d("ljh", "onServiceDisconnected");
			mBleService = null;
			mBound = false;
		}
	};
	private BLEService mBleService = null;
	private Boolean mBound = false;
	/**
	 * Listens for the BLE actions that registerBroadcastReceiver adds; it is registered in
	 * onResume and unregistered in onPause.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i("ljh", "mGattUpdateReceiver onReceive : " + action);
			if (action.equals("com.raltero.magicarmobile.ACTION_DATA_AVAILABLE_BYTE_ARRAY")) {


			} else if (action.equals("com.raltero.magicarmobile.ACTION_DATA_STARTSTATUS_BYTE_ARRAY")) {

			}
		}
	};



	private SharedPreferences prefs;
	/**
	 * Kept between fetches: they are replaced only when a reply contains battery_data or
	 * temperature_data, so a reply without those keys redraws the previous arrays.
	 */
	private JSONArray mBatteryArray;
	private JSONArray mTempArray;

	/**
	 * Used both as the what-code of the 30 s timeout message and as case -100 in mHandler, so the
	 * two values must stay equal.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;

	private String url;
	/**
	 * Static guard shared by every instance: resetData starts a fetch only while this is false,
	 * and initFinish clears it.
	 */
	public static boolean loading_Check;

	/**
	 * Per-resume state: 0 means fetch on the next resume, 100 means a fetch has just been started,
	 * and 1 is set by mHandler after any message.
	 */
	public static int resumeInt;
	
	//recent data
	private int mRecentData = -1;
	/**
	 * Driving values filled only when the reply has recent_data equal to 1; mRecentData stays -1
	 * when the key is missing.
	 */
	private String mMil;
	private String mFuel;
	private String mRpm;
	private String mAccelerate;
	private String mDeceletation;
	private String mMaxSpeed;
	//current data
	private String mDistance;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		setContentView(R.layout.tabpremiumstatus);
		initLayout();
	}
	private void initLayout() {
		// prefs must be set here, before onResume, which reads "demos" from it straight away.
		prefs = getSharedPreferences("profile", MODE_PRIVATE);

		mDrive_milValue = (TextView) findViewById(R.id.drive_milValue);
		mDrive_fuelValue = (TextView) findViewById(R.id.drive_fuelValue);
		mDrive_rpmValue = (TextView) findViewById(R.id.drive_rpmValue);
		mDrive_accelValue = (TextView) findViewById((R.id.drive_accelValue));
		mDrive_decelValue = (TextView) findViewById((R.id.drive_decelValue));
		mDrive_speedValue = (TextView) findViewById(R.id.drive_speedValue);

		mCurr_batteryValue = (TextView) findViewById(R.id.curr_batteryValue);
		mCurr_coolantValue = ((TextView) findViewById(R.id.curr_coolantValue));
		mCurr_milValue = (TextView) findViewById(R.id.curr_milValue);
		mCurr_fuelValue = (TextView) findViewById((R.id.curr_fuelValue));
		mCurr_distanceValue = (TextView) findViewById((R.id.curr_distanceValue));

		initChart();
	}

	/**
	 * Both charts get the same settings: touch, drag and pinch zoom on, no legend or description,
	 * no grid, and no right-axis labels or line.
	 */
	private void initChart() {

		mBatteryChart = (LineChart) findViewById(R.id.batteryChart);
		mBatteryChart.setBackgroundColor(Color.WHITE);

		mBatteryChart.getDescription().setEnabled(false);

		mBatteryChart.setTouchEnabled(true);
		mBatteryChart.setDrawGridBackground(false);
		mBatteryChart.setDragEnabled(true);
		mBatteryChart.setScaleEnabled(true);
		mBatteryChart.setPinchZoom(true);
		mBatteryChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		mBatteryChart.setDoubleTapToZoomEnabled(true);
		mBatteryChart.setDrawGridBackground(false);
		mBatteryChart.setDrawBorders(false);

		mBatteryChart.getDescription().setEnabled(false);
		mBatteryChart.getLegend().setEnabled(false);

		mBatteryChart.getAxisLeft().setDrawGridLines(false);
		mBatteryChart.getAxisLeft().setDrawAxisLine(true);
		mBatteryChart.getXAxis().setDrawGridLines(false);
		mBatteryChart.getXAxis().setDrawLabels(false);
		mBatteryChart.getXAxis().setDrawAxisLine(true);
		mBatteryChart.getAxisRight().setDrawGridLines(false);

		mBatteryChart.getAxisRight().setDrawLabels(false);
		mBatteryChart.getAxisRight().setDrawAxisLine(false);


		mTempChart = (LineChart) findViewById(R.id.tempChart);
		mTempChart.setBackgroundColor(Color.WHITE);

		mTempChart.getDescription().setEnabled(false);

		mTempChart.setTouchEnabled(true);
		mTempChart.setDrawGridBackground(false);
		mTempChart.setDragEnabled(true);
		mTempChart.setScaleEnabled(true);
		mTempChart.setPinchZoom(true);
		mTempChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		mTempChart.setDoubleTapToZoomEnabled(true);
		mTempChart.setDrawGridBackground(false);
		mTempChart.setDrawBorders(false);

		mTempChart.getDescription().setEnabled(false);
		mTempChart.getLegend().setEnabled(false);

		mTempChart.getAxisLeft().setDrawGridLines(false);
		mTempChart.getAxisLeft().setDrawAxisLine(true);
		mTempChart.getXAxis().setDrawGridLines(false);
		mTempChart.getXAxis().setDrawLabels(false);
		mTempChart.getXAxis().setDrawAxisLine(true);
		mTempChart.getAxisRight().setDrawGridLines(false);

		mTempChart.getAxisRight().setDrawLabels(false);
		mTempChart.getAxisRight().setDrawAxisLine(false);

	}

	/**
	 * Each array element becomes an Entry whose x is its index. A bad element is skipped but still
	 * uses its index, so [{battery:12.4}, {}, {battery:12.6}] gives points (0, 12.4) and (2,
	 * 12.6).
	 */
	private void setBatterydata(JSONArray batteryArray) {
		List<Entry> yVals1 = new ArrayList<Entry>();
		for(int i = 0; i < batteryArray.length(); i++){
			try {
				JSONObject data = batteryArray.getJSONObject(i);
				double batteryValue = data.getDouble("battery");
				yVals1.add(new Entry(i, (float)batteryValue));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LineDataSet set1 = new LineDataSet(yVals1, getString(R.string.batterytitle));
		set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		set1.setLineWidth(1.5f);
		set1.setCircleRadius(2.0f);
		set1.setCircleColor(Color.parseColor("#FFA1B4DC"));
		set1.setCircleHoleColor(Color.GREEN);
		set1.setColor(Color.parseColor("#FFA1B4DC"));
		set1.setDrawCircleHole(true);
		set1.setDrawCircles(true);

		set1.setDrawHorizontalHighlightIndicator(true);
		set1.setDrawHighlightIndicators(true);
		set1.setDrawValues(false);

		LineData data = new LineData(set1);
		mBatteryChart.setData(data);
		mBatteryChart.animateXY(500, 500, Easing.EaseInSine);
		mBatteryChart.invalidate();
	}

	/**
	 * Works like setBatterydata, but reads "temperature" with getInt, so a value of 21.7 plots as
	 * 21.
	 */
	private void setTempdata(JSONArray tempArray) {

		List<Entry> yVals1 = new ArrayList<Entry>();
		for(int i = 0; i < tempArray.length(); i++){
			try {
				JSONObject data = tempArray.getJSONObject(i);
				int batteryValue = data.getInt("temperature");
				yVals1.add(new Entry(i, (float)batteryValue));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LineDataSet set1 = new LineDataSet(yVals1, getString(R.string.batterytitle));

		set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
		set1.setLineWidth(1.5f);
		set1.setCircleRadius(2.0f);
		set1.setCircleColor(Color.parseColor("#FFA1B4DC"));
		set1.setCircleHoleColor(Color.RED);
		set1.setColor(Color.parseColor("#FFA1B4DC"));
		set1.setDrawCircleHole(true);
		set1.setDrawCircles(true);

		set1.setDrawHorizontalHighlightIndicator(true);
		set1.setDrawHighlightIndicators(true);
		set1.setDrawValues(false);

		LineData data = new LineData(set1);
		mTempChart.setData(data);
		mTempChart.animateXY(500, 500, Easing.EaseInSine);
		mTempChart.invalidate();


	}

	/**
	 * Resets other screens' counters, then runs the resumeInt steps only when the "demos"
	 * preference is not 1, since a missing preference counts as 1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerBroadcastReceiver();
		moneyBook.i = 0;
		carFuncSetting.resumeInt = 0;
		tabRemote.i = 0;
		tabAlerts.resumeInt = 0;
		tabGpsDark.resumeInt = 0;

		// Child 2 of the parent's tab widget. getParent() must be a TabActivity, or the cast
		// throws.
		final View tabsrtatus = ((TabActivity)getParent()).getTabHost().getTabWidget().getChildAt(2);
		if(prefs.getInt("demos", 1) != 1){
			Log.d("ljh","status onresum  + " + resumeInt);
			// Example: first resume finds 0, fetches and sets 100. The reply makes mHandler set 1,
			// so the next resume installs the touch listener and sets 0, and the resume after that
			// fetches again.
			if(resumeInt == 0){// on create status
				resumeInt = 100;
				resetData();
			}else if(resumeInt == 1){// other tab push
				Log.i("bbbb","touch");
				// Refetches when the tab is pressed while mainMenu.nowInt is already 3, which this
				// method sets at its end, and "demos" is 0.
				tabsrtatus.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							if(mainMenu.nowInt == 3){
								if(prefs.getInt("demos", 1) == 0){
									resetData();
								}
							}



						}
						// Returning false leaves the touch unconsumed, so the tab host still
						// switches tabs.
						return false;
					}
				});

				resumeInt = 0;
			}else if(resumeInt == 100){ /// on create action
				Log.i("status: ", "reset");
				resumeInt = 0;
			}
		}

		mainMenu.nowInt = 3;

	}
	@Override
	public void onPause() {
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterBroadcastReceiver();
		Log.d("ljh", "unbind  " + mBound);
		if (mBound) {
			getApplicationContext().unbindService(mServiceConnection);
			mBound = false;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clears a pending timeout and closes the loading screen if the activity is destroyed
		// during a fetch.
		loadingStop();
		super.onDestroy();
	}


	private void registerBroadcastReceiver() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.raltero.magicarmobile.ACTION_BLE_STATE_ON");
		intentFilter.addAction("com.raltero.magicarmobile.ACTION_BLE_STATE_TURNING_OFF");
		intentFilter.addAction("com.raltero.magicarmobile.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.raltero.magicarmobile.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.raltero.magicarmobile.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.raltero.magicarmobile.ACTION_DATA_AVAILABLE_BYTE_ARRAY");
		intentFilter.addAction("com.raltero.magicarmobile.ACTION_DATA_STARTSTATUS_BYTE_ARRAY");
		registerReceiver(mGattUpdateReceiver, intentFilter);
	}

	private void unregisterBroadcastReceiver() {
		unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Schedules the fallback close 30 000 ms ahead before opening the loading activity, so the
	 * screen closes even if no reply message arrives.
	 */
	public void loadingStart(){
		Log.d("ljh", "tabstatus loadingStart");
		Message msg_finish = new Message();
		msg_finish.what = FINISH_LOADING_TIMEOUT;
		mHandler.sendMessageDelayed(msg_finish, 30000);

		Intent loadingIntent = new Intent(this, loadingAct_remote.class);
		startActivity(loadingIntent);
	}

	/**
	 * Removing the timeout first keeps a late -100 message from running a second close.
	 */
	public void loadingStop() {
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}

	/**
	 * Closes the loading activity and clears loading_Check 500 ms later on a new main-thread
	 * Handler. Until then resetData still refuses to start another fetch.
	 */
	private void initFinish() {
		Handler handler = new Handler(){
			public void handleMessage(Message msg){
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
				loading_Check = false;
				
			};
		};handler.sendEmptyMessageDelayed(0, 500);
		
	}

	/**
	 * The URL is reread from resources on every call. BackThread reads it from the field, so it
	 * must be set before the thread starts.
	 */
	public void resetData(){
		url =  getResources().getString(R.string.premium_Status);
		if(loading_Check == false){
			loading_Check = true;
			loadingStart();
			BackThread rt = new BackThread();
			// As a daemon, the thread does not keep the process alive.
			rt.setDaemon(true);
			rt.start();
		}
	}


	class BackThread extends Thread{
		public void run(){
			getData(url, prefs.getString("car_seq", ""));
		}
	}
	/**
	 * Runs on BackThread, off the main thread. It posts a form, reads the whole body into one
	 * string and reports to mHandler: 1 after the fields are stored, -1 or -2 for those server
	 * codes, and -3 when the body is not the expected JSON. Other result codes post nothing, so
	 * only the 30 s timeout closes the loading screen.
	 */
	public void getData(String url_link, String car_Seq) {
		//현재 자동차 시퀀스값을 받아와야둼. 
		DescryptDES dd = new DescryptDES(prefs.getString("macaddress", ""));
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// The stored authcode is decrypted with a DescryptDES built from the stored "macaddress"
		// value before it is sent.
		nameValuePairs.add(new BasicNameValuePair("authcode", dd.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", car_Seq));

		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

		InputStream is = null;
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();

			// The timeout comes from a string resource; if that string is not a number, parseInt
			// throws, the error is logged here, and is stays null.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(url_link);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		String result = null;
		try {
			// If the request failed and is is null, building the reader throws, and the catch
			// below supplies a fallback body.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();

			result = sb.toString();
		} catch(Exception e1) {
			Log.e("log_tag", "Error converting result " + e1.toString());
			try { if (is != null) is.close(); } catch (Exception ignored) { }
			// "11" is not a JSON object, so new JSONObject throws below and the user sees the
			// server error toast (-3).
			result = "11";
		} finally {
			// The connection manager is shut down on every path once the body has been read or has
			// failed.
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		try {
			Log.d("ljh", "getdata");
			JSONObject json_data = new JSONObject(result);
			SharedPreferences.Editor editor = prefs.edit();
			// getInt throws JSONException when a key is missing, so any absent required key in
			// this branch ends in message -3.
			int result_code=(json_data.getInt("result"));
			switch(result_code) {
				case 1:
					alert = json_data.getInt("alert");
					door = json_data.getInt("door");
					trunk = json_data.getInt("trunk");
					temperature = json_data.getString("temperature");
					// When both keys are present, curr_temp wins over temperature.
					if(json_data.has("curr_temp")){
						temperature = json_data.getString("curr_temp");
					}
					engine = json_data.getInt("engine");
					battery = json_data.getString("battery");
					// The battery string "25.5" is swapped for "12.7" before display.
					if (battery.equals("25.5")) {
						battery = "12.7";
					}
					smart_yn = json_data.getInt("smart_yn");
					light = json_data.getInt("light");
					auto_manual = json_data.getInt("auto_manual");
					shock_sensor = json_data.getInt("shock_sensor");
					drive_lock = json_data.getInt("drive_lock");
					passive_arming = json_data.getInt("passive_arming");
					auto_door = json_data.getInt("auto_door");
					low_battery = json_data.getInt("low_battery");
					turbo = json_data.getInt("turbo");
					siren = json_data.getInt("siren");
					hood = json_data.getInt("hood");
					timer_start = json_data.getInt("timer_start");
					panic = json_data.getInt("panic");

					// The valet flag is saved as the boolean preference "config1", using apply(),
					// which writes to disk in the background.
					int valet = json_data.getInt("valet");
					if(valet == 1){
						editor.putBoolean("config1", true);
					}
					else{
						editor.putBoolean("config1", false);
					}
					editor.apply();
					if(json_data.has("battery_data")){
						Log.d("ljh","battery_data  full");
						mBatteryArray = new JSONArray(json_data.getString("battery_data"));
					}
					if(json_data.has("temperature_data")){
						Log.d("ljh","temperature_data  full");
						mTempArray = new JSONArray(json_data.getString("temperature_data"));
					}
					// mRecentData takes the raw value; the six driving fields are read only when
					// it is 1, and mHandler shows them only then.
					if(json_data.has("recent_data")){
						mRecentData = json_data.getInt("recent_data");
						if(json_data.getInt("recent_data") == 1){
							mMil = json_data.getString("mil");
							mFuel = json_data.getString("fuel");
							mRpm = json_data.getString("rpm");
							mAccelerate = json_data.getString("accelerate");
							mDeceletation = json_data.getString("deceletation");
							mMaxSpeed = json_data.getString("max_speed");
						}
					}else{
						mRecentData = -1;
					}
					// km is read with getInt and stored as text for setRecentData.
					mDistance = Integer.toString(json_data.getInt("km"));
					mHandler.sendEmptyMessage(1);
					break;
				case -1:
					mHandler.sendEmptyMessage(-1);
					break;
				case -2:
					mHandler.sendEmptyMessage(-2);
					break;
				default:
					break;
			}
		} catch (JSONException e1) {
			// JSON errors are sent to the main thread because this method runs on the background
			// thread and must not touch views.
			mHandler.sendEmptyMessage(-3);
			e1.printStackTrace();
		}
	}


	/**
	 * Created during construction on the main thread, so it handles messages on the main thread,
	 * including those sent from BackThread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Log.d("ljh", "config1  " +  prefs.getBoolean("config1", false));
			switch (msg.what) {
			// The 30 s fallback from loadingStart.
			case -100:
				mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				loadingStop();
				break;
			case -1:
				loadingStop();
				break;
			case -2:
				loadingStop();
				// Result -2 shows a toast, opens the login screen and finishes this activity.
				Toast.makeText(tabPremiumStatus.this, getResources().getString(R.string.pass1),Toast.LENGTH_LONG).show();
				Intent toIntent1 = new Intent(tabPremiumStatus.this, loginDark.class);
				startActivity(toIntent1);
				finish();
				break;
			case -3:
				Toast.makeText(tabPremiumStatus.this,  getResources().getString(R.string.server1),Toast.LENGTH_SHORT).show();
				loadingStop();
				break; //json error
				// Charts are redrawn only for non-empty arrays. The battery and coolant text is
				// always replaced, and shows "null" if those strings were never set.
				case 1:
					boolean config1 = prefs.getBoolean("config1", false);
					if(mBatteryArray != null && mBatteryArray.length() > 0){
						setBatterydata(mBatteryArray);
					}
					if(mTempArray != null && mTempArray.length() > 0){
						setTempdata(mTempArray);
					}
					if(mRecentData == 1){
						setRecentData();
					}
					mCurr_batteryValue.setText(": "+ battery +"V");
					mCurr_coolantValue.setText(temperature);
					loadingStop();
					break;
			default:
				break;
			}
			// Set after every message, including the timeout and errors, so the next onResume
			// takes the touch-listener path and not a new fetch.
			resumeInt = 1;

		}
	};

	/**
	 * Mil and fuel go into both the driving fields and the current fields; distance comes from the
	 * km key.
	 */
	private void setRecentData(){
		mDrive_milValue.setText(mMil);
		mDrive_fuelValue.setText(mFuel);
		mDrive_rpmValue.setText(mRpm);
		mDrive_accelValue.setText(mAccelerate);
		mDrive_decelValue.setText(mDeceletation);
		mDrive_speedValue.setText(mMaxSpeed);


		mCurr_milValue.setText(mMil);
		mCurr_fuelValue.setText(mFuel);
		mCurr_distanceValue.setText(mDistance);
	}
	/**
	 * Bound once in initLayout and written only on the main thread from mHandler.
	 */
	private TextView mDrive_milValue;
	private TextView mDrive_fuelValue;
	private TextView mDrive_rpmValue;
	private TextView mDrive_accelValue;
	private TextView mDrive_decelValue;
	private TextView mDrive_speedValue;
	private TextView mCurr_batteryValue;
	private TextView mCurr_coolantValue;
	private TextView mCurr_milValue;
	private TextView mCurr_fuelValue;
	private TextView mCurr_distanceValue;

}
