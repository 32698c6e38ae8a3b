/*
 * Shows a car's status screen inside a tab group: battery voltage, temperature, distance, last
 * trip time span and fuel level, fetched by posting the stored account and car identifiers to a
 * server. onResume decides whether to fetch; resetData starts a background thread whose getData
 * parses the JSON reply into fields and reports back through mHandler message codes. mHandler,
 * running on the main thread, closes the loading screen and either fills the views in setUI or
 * shows an error or login screen. A second path, from the MIL button, fetches a comma-separated
 * list through getDataMil and shows it through setResultData. The static flags resumeInt and
 * loading_Check are shared across instances to stop fetches from repeating or overlapping.
 */
package com.raltero.magicarmobile.status;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.Ble.DefCode;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.tab.more.carFuncSettingDark;
import com.raltero.magicarmobile.tab.more.moneyBookDark;
import com.raltero.magicarmobile.tab.tabGpsDark;
import com.raltero.magicarmobile.tab.tabPremiumAlerts;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.tab.tabStatusDark;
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

public class CarStatusDark extends fontActivity implements DefCode,
		View.OnClickListener {
	private SharedPreferences prefs;
	/**
	 * Resume state: 0 means fetch on the next resume, 100 marks a fetch just started, and 1 is set
	 * by every handled message so the resume that follows a completed request skips refetching.
	 */
	public static int resumeInt = 0;
	/**
	 * True while a status request and its loading screen are active; resetData refuses to start
	 * another until initFinish clears it.
	 */
	public static boolean loading_Check = false;
	private String mFuel;
	private String mTrackingDate;
	private TextView mTrackingValue, mMilResult;
	private String battery, temperature, mMil, mReportDate, mRpm, mAccelerate,
			mDeceletation, mMaxSpeed, mDistance;

	private ViewGroup mStatusGroup, mBatteryGroup, mTemperGroup,
			mTackingGroup;
	private TextView mBatteryValue, mTemperValue, mDistanceValue, mFuelValue;
	private String url;
	private Button mMilBtn;
	private Handler mhandler;
	private String m_resultData;
	/**
	 * Holds the reply's recent_data value, or -1 when the reply lacks that key.
	 */
	private int mRecentData = -1;
	/**
	 * Message code for the 30-second loading timeout; it must match the -100 case in mHandler.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabstatus_dark);
		initLayout();
	}

	/**
	 * Must run after setContentView, since every lookup here reads the inflated tabstatus_dark
	 * layout, and prefs must be set before onResume reads it.
	 */
	private void initLayout() {
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		mMilBtn = (Button) findViewById(R.id.milBtn);
		mBatteryValue = (TextView) findViewById(R.id.batteryValue);
		mTemperValue = (TextView) findViewById(R.id.temperValue);
		mDistanceValue = (TextView) findViewById(R.id.distanceValue);
		mTrackingValue = (TextView) findViewById(R.id.trackingValue);
		mFuelValue = (TextView) findViewById(R.id.fuelValue);

		mStatusGroup = (ViewGroup) findViewById(R.id.statusGroup);
		mBatteryGroup = (ViewGroup) findViewById(R.id.batteryGroup);
		mTemperGroup = (ViewGroup) findViewById(R.id.temperGroup);
		mTackingGroup = (ViewGroup) findViewById(R.id.trackingGroup);
		mMilResult = (TextView) findViewById(R.id.milResult);

		mStatusGroup.setOnClickListener(this);
		mBatteryGroup.setOnClickListener(this);
		mTemperGroup.setOnClickListener(this);
		mTackingGroup.setOnClickListener(this);
		mMilBtn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the resume counters of the other tab screens.
		moneyBookDark.i = 0;
		carFuncSettingDark.resumeInt = 0;
		tabRemote.i = 0;
		tabPremiumAlerts.resumeInt = 0;
		tabGpsDark.resumeInt = 0;
		// Fetching happens only when the demos preference is not 1; the default 1 means a profile
		// without that key never fetches.
		if (prefs.getInt("demos", 1) != 1){
			Log.d("ljh", "status onresum  + " + resumeInt);
			// Example: a first resume with 0 sets 100 and fetches; the loading screen's return
			// triggers another resume, and by then mHandler has set 1, which is cleared to 0
			// without a second fetch.
			if (resumeInt == 0) {
				resumeInt = 100;
				resetData();
			} else if (resumeInt == 1) {
				Log.i("bbbb", "touch");
				resumeInt = 0;
			} else if (resumeInt == 100) {
				Log.i("status: ", "reset");
				resumeInt = 0;
			}
		}
		// Runs on every resume, so the gomap flag set by tapping the tracking group lasts only
		// until this screen resumes again.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("gomap", false);
		editor.apply();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancels any pending timeout and closes the loading screen so it does not outlive this
		// activity.
		loadingStop();
		super.onDestroy();
	}

	public void resetData() {

		// The target URL is stored in a field because BackThread reads it rather than receiving it
		// as an argument.
		url = getResources().getString(R.string.premium_Status);
		if (!loading_Check) {
			loading_Check = true;
			loadingStart();
			BackThread backThread = new BackThread();
			// Daemon so the network thread cannot keep the process alive; its result is delivered
			// only through mHandler.
			backThread.setDaemon(true);
			backThread.start();
		}
	}

	public void loadingStart() {
		// Arms a 30-second fallback so the loading screen closes even if no result message ever
		// arrives.
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		Intent intent = new Intent(this, loadingAct_remote.class);
		startActivity(intent);
	}

	public void loadingStop() {
		// The timeout is removed first so a late -100 message cannot call loadingStop again after
		// a normal finish.
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}

	class BackThread extends Thread {
		@Override
		public void run() {
			getData(url, prefs.getString("car_seq", ""));
		}
	}

	/**
	 * Receives result codes from the worker threads; whatever the code, it sets resumeInt to 1
	 * afterwards.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("ljh", "config1  " + prefs.getBoolean("config1", false));
			switch (msg.what) {
			case -100: // loading timeout
				Log.d("ljh", "loadingStop()  666");
				mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				loadingStop();
				break;
			// -1 is sent both for a status reply of -1 and for any failed MIL request.
			case -1:
				Log.d("ljh", "loadingStop()  333");
				loadingStop();
				break;
			// -2 means the server rejected the credentials: the user is sent to the login screen
			// and this activity finishes.
			case -2:
				Log.d("ljh", "loadingStop()  444");
				loadingStop();
				Toast.makeText(CarStatusDark.this,
						getResources().getString(R.string.pass1),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(CarStatusDark.this, loginDark.class);
				startActivity(intent);
				finish();
				break;
			// -3 comes from getData when the reply is not valid JSON, including the "11" fallback
			// used when the response could not be read.
			case -3:
				Log.d("ljh", "loadingStop()  555");
				Toast.makeText(CarStatusDark.this,
						getResources().getString(R.string.server1),
						Toast.LENGTH_SHORT).show();
				loadingStop();
				break;
			case 1:
				Log.d("ljh", "loadingStop()  111");
				loadingStop();
				// Views are filled only after loadingStop, and only on code 1, which getData sends
				// after every field setUI needs has been assigned.
				setUI();

				break;

			case 2:// 데이타 없음
				Log.d("ljh", "loadingStop()  222");
				Toast.makeText(CarStatusDark.this,
						getResources().getString(R.string.response_nodata),
						Toast.LENGTH_SHORT).show();
				loadingStop();
				break;

			// setResultData calls loadingStop itself, so this case does not.
			case 3:
				setResultData();
				break;
			}
			resumeInt = 1;
		}
	};

	private void initFinish() {
		// The 500 ms delay lets the loading activity finish before loading_Check is cleared, so a
		// resume caused by its closing cannot start a new fetch first.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
				loading_Check = false;
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Runs on BackThread, so it must not touch views; its outcome reaches the UI only as a message
	 * code.
	 */
	public void getData(String URL, String car_seq) {
		InputStream is = null;
		HttpClient httpclient = null;
		String result = "";
		// The stored authcode is decrypted with a key built from the saved macaddress preference
		// before being sent.
		DescryptDES descrypt = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", descrypt
				.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq",car_seq));
		
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

		// http post
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Both connect and read timeouts come from the httpTimeOut string resource, parsed as
			// an integer.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Integer.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters,
					Integer.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));

			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(URL);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		// convert response to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			// "11" is not a JSON object, so the parse below throws JSONException and sends -3.
			result = "11";
		} finally {
			closeQuietly(is);
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		// parse json data
		try {
			Log.d("ljh", "getdata  " + result);

			JSONObject jObject = new JSONObject(result);
			SharedPreferences.Editor editor = prefs.edit();
			String resultnum = String.valueOf(jObject.getInt("result"));

			// Only results 1, -1 and -2 send a message; any other result sends none, and the
			// loading screen then closes only through the 30-second timeout.
			if (resultnum.equals("1")) {

				if (jObject.has("temperature")) {
					temperature = jObject.getString("temperature");
				}

				// When present, curr_temp replaces temperature; a value of -40 is shown as "--",
				// and a non-numeric value throws NumberFormatException, which the JSONException
				// catch does not handle.
				if (jObject.has("curr_temp")) {
					if (Integer.parseInt(jObject.getString("curr_temp")) != -40)
						temperature = jObject.getString("curr_temp");
					else
						temperature = "--";
				}

				battery = jObject.getString("battery");

				// A reported battery value of "25.5" is displayed as "12.7".
				if (battery.equals("25.5")) {
					battery = "12.7";
				}

				if (jObject.has("recent_data")) {
					mRecentData = jObject.getInt("recent_data");
					if (jObject.getInt("recent_data") == 1) {
						mMil = jObject.getString("mil");
						mFuel = jObject.getString("fuel");
						mRpm = jObject.getString("rpm");
						mAccelerate = jObject.getString("accelerate");
						mDeceletation = jObject.getString("deceletation");
						mMaxSpeed = jObject.getString("max_speed");
						mTrackingDate = jObject.getString("startTime");
						// Drops the first five characters of the start and end times and joins
						// them across three lines with "~" in the middle; a 19-character time
						// keeps its last 14.
						mTrackingDate = mTrackingDate.substring(5,
								mTrackingDate.length());
						mTrackingDate = mTrackingDate + "\n~\n";
						String endTime = jObject.getString("endTime");
						mTrackingDate = mTrackingDate
								+ endTime.substring(5, endTime.length());
						mReportDate = jObject.getString("regidate");
					} else {
						mFuel = "--";
					}
				} else {
					mRecentData = -1;
					mFuel = "--";
				}

				// Adds any saved_distance value stored for this car to the server's km; for
				// example km 120 and a saved 30 give "150", while a saved 0 leaves "120".
				mDistance = Integer.toString(prefs.getInt("saved_distance-"
						+ prefs.getString("car_seq", ""), 0) != 0 ? jObject
						.getInt("km")
						+ prefs.getInt(
								"saved_distance-" + prefs.getString("car_seq",
										""), 0) : jObject.getInt("km"));

				mHandler.sendEmptyMessage(1);

			} else if (resultnum.equals("-1")) {
				mHandler.sendEmptyMessage(-1);
			} else if (resultnum.equals("-2")) {
				mHandler.sendEmptyMessage(-2);
			}

		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}

	/**
	 * Called only on the main thread from case 1 after getData has stored the parsed values.
	 */
	private void setUI() {
		mBatteryValue.setText(battery + " V");
		if(temperature.equals("--"))
			mTemperValue.setText(temperature);
		else
			mTemperValue.setText(temperature +" \u2103");
		mDistanceValue.setText(mDistance + " Km");
		mTrackingValue.setText(mTrackingDate);
		// Fuel arrives as hexadecimal: "64" shows as "100 %", "00" as "--", and the "--"
		// placeholder set for missing recent data is shown unchanged.
		if (!mFuel.equals("--")) {
			if (mFuel != null) {
				if (mFuel.equals("00")) {
					mFuelValue.setText("--");
				} else {
					mFuelValue
							.setText(Integer.toString(Integer.parseInt(mFuel,
									16)) + " %");
				}
			}

		} else {
			if (mFuel.equals("00"))
				mFuelValue.setText("--");
			else
				mFuelValue.setText(mFuel);
		}
	}

	@Override
	public void onClick(View v) {
		// The status, battery and temperature groups swap the tab group's current view for a child
		// activity started through the tab's LocalActivityManager, with CLEAR_TOP so an existing
		// instance is reused.
		if (v.equals(mStatusGroup)) {
			Intent intent = new Intent(this, CarStatusActivity.class);
			View view = tabStatusDark.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity(
							"CarStatusActivity",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabStatusDark.FirstTabHGroup.replaceView(view, "CarStatusActivity");

		} else if (v.equals(mBatteryGroup)) {
			Intent intent = new Intent(this, BatteryGraphActivityDark.class);
			View view = tabStatusDark.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity(
							"BatteryGraphActivityDark",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabStatusDark.FirstTabHGroup.replaceView(view,
					"BatteryGraphActivityDark");

		} else if (v.equals(mTemperGroup)) {
			// 온도센서 구현 유무 판단
			String temp = prefs.getString("device_version", "");
			// The temperature graph opens only when device_version starts with "CM4S" and its
			// ninth character is "A"; a version shorter than nine characters that starts with
			// "CM4S" throws here.
			if (temp.startsWith("CM4S") && temp.substring(8, 9).equals("A")) {
				Intent intent = new Intent(this, TemperGraphActivityDark.class);
				View view = tabStatusDark.FirstTabHGroup
						.getLocalActivityManager()
						.startActivity(
								"TemperGraphActivityDark",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				tabStatusDark.FirstTabHGroup.replaceView(view,
						"TemperGraphActivityDark");
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.not_suooirt_txt),
						Toast.LENGTH_SHORT).show();
			}

		} else if (v.equals(mTackingGroup)) {
			// Only records gomap as true; onResume resets it to false.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("gomap", true);
			editor.apply();

		} else if (v.equals(mMilBtn)) {
			getMilData();
		}
	}

	@Override
	public void onBackPressed() {
		((tabStatusDark) getParent()).onBackPressed();

	}

	private void getMilData() {
		String temp = prefs.getString("device_version", "");
		// Same device_version check as the temperature group; unsupported devices get a toast
		// instead of a request.
		if (temp.startsWith("CM4S") && temp.substring(8, 9).equals("A")) {
			loadingStart();
			GetThread thread = new GetThread();
			thread.setDaemon(true);
			thread.start();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.not_suooirt_txt),
					Toast.LENGTH_SHORT).show();
		}
	}

	class GetThread extends Thread {
		@Override
		public void run() {
			// Uses the OBD function URL rather than the status URL, with the same stored car_seq.
			getDataMil(getString(R.string.obd_function_url),
					prefs.getString("car_seq", ""));
		}
	}

	/**
	 * Sends the same fields as getData plus command_option 0; every failure path, including a null
	 * reply, ends in message -1 so the loading screen closes.
	 */
	public void getDataMil(String URL, String car_seq) {
		InputStream is = null;
		HttpClient httpclient = null;
		String result = null;
		DescryptDES descrypt = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", descrypt
				.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString(
				"mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));

		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString(
				"regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		nameValuePairs.add(new BasicNameValuePair("command_option", "0"));

		// http post
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Integer.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters,
					Integer.parseInt(getApplicationContext().getString(
							R.string.httpTimeOut)));

			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(URL);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		// convert response to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			closeQuietly(is);
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		// parse json data
		try {
			if (result != null) {
				JSONObject jObject = new JSONObject(result);
				Log.d("ljh", "obd result  " + result);
				String resultnum = String.valueOf(jObject.getInt("result"));
				if (resultnum.equals("1")) {
					// The raw result_data string is kept for setResultData, which runs on the main
					// thread after message 3.
					m_resultData = jObject.getString("result_data");
					mHandler.sendEmptyMessage(3);
				} else if (resultnum.equals("2")) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(-1);
				}
			} else {
				mHandler.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	/**
	 * Swallows close errors so cleanup in the finally blocks cannot replace the outcome already
	 * computed.
	 */
	private void closeQuietly(InputStream in) {
		if (in == null)
			return;
		try {
			in.close();
		} catch (Exception e) {
			Log.e("log_tag", "Error closing stream " + e.toString());
		}
	}

	/**
	 * A result of "-1" shows a failure toast; otherwise the first two comma-separated fields are
	 * dropped and the rest joined with ", ", so "a,b,P0300,P0420" shows "P0300, P0420".
	 */
	private void setResultData() {
		if (m_resultData.equals("-1")) {
			Toast.makeText(
					CarStatusDark.this,
					getResources().getString(R.string.obd_dtc_req_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			String[] array = m_resultData.split(",");
			// The field is overwritten with the display text, so the raw reply is not kept after
			// this call.
			m_resultData = "";
			for (int i = 2; i < array.length; i++) {
				if (i == array.length - 1)
					m_resultData += array[i];
				else
					m_resultData += array[i] + ", ";
			}
			mMilResult.setText(m_resultData);
		}
		loadingStop();
	}
}
