/*
 * Lets the user view and change a vehicle's two shock-sensor levels and its tilt and towing
 * switches, which are read and written through HTTP POST requests. On the first resume, getData
 * opens a loading screen and starts a worker thread. That thread posts the credentials and car_seq
 * from the "profile" preferences, parses the JSON reply into fields and signals mHandler, which
 * fills the seek bars and switches on the main thread. Saving first checks that the two shock
 * levels are in order, then another worker posts the current values. Each loadingStart is closed
 * by loadingStop, called either from a result message or from the 30-second timeout message.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the save and back labels itself through onClick.
 */
public class gsensorSetting extends fontActivity implements View.OnClickListener {

	private ViewGroup m_background;

	private TextView m_titleTxt;
	private TextView m_saveBtn;
	private TextView m_backBtn;
	private TextView m_explainTxt;
	private TextView m_item1;
	private TextView m_item2;
	private TextView m_item3;
	private TextView m_shockVal;
	private TextView m_shockVal2;
	private SeekBar m_shockSeek;
	private SeekBar m_shockSeek2;
	private SlideButton m_tiltBtn;
	private SlideButton m_towingBtn;

	/**
	 * Last values read by getSensorData; written on the worker thread and copied into the widgets
	 * only by setValues on the main thread.
	 */
	private int m_gsensorVal;
	private int m_gsensorVal2;
	/**
	 * Codes sent as tiltsensor and towingsensor: 0 is off, while on is 2 for tilt and 1 for
	 * towing, set by mCheckChangedListener or by a fetch.
	 */
	private int m_tiltsensorVal;
	private int m_towingsensorVal;
	/**
	 * Message code for the loading timeout; loadingStart queues it and loadingStop removes it, so
	 * it reaches handleMessage only when no result arrived within 30 seconds.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	/**
	 * Public static, so the value outlives any one instance and other classes can set it; onResume
	 * toggles it to decide whether to fetch.
	 */
	public static int resumeInt=0;
	
	private SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(R.layout.gsensorsetting);
		
		// Mode 0 is private; this file supplies the theme, the demo flag, the credentials and the
		// car_seq used below.
		prefs=getSharedPreferences("profile",0);

		m_background = (ViewGroup) findViewById(R.id.background);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_saveBtn = (TextView) findViewById(R.id.saveBtn);
		m_backBtn=(TextView) findViewById(R.id.backBtn);
		m_explainTxt=(TextView) findViewById(R.id.explainTxt);
		m_item1=(TextView) findViewById(R.id.item1);
		m_item2=(TextView) findViewById(R.id.item2);
		m_item3=(TextView) findViewById(R.id.item3);
		m_shockVal = (TextView) findViewById(R.id.gsensorVal);
		m_shockVal2 = (TextView) findViewById(R.id.gsensorVal2);
		m_shockSeek=(SeekBar) findViewById(R.id.gsensorSeek);
		m_shockSeek2=(SeekBar) findViewById(R.id.gsensorSeek2);
		m_tiltBtn = (SlideButton) findViewById(R.id.tiltBtn);
		m_towingBtn = (SlideButton) findViewById(R.id.towingBtn);
		
		
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		
		// Each progress change, including setProgress from setValues, is mirrored into the label,
		// and setData later sends that label text rather than the progress.
		m_shockSeek
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						m_shockVal.setText(String.valueOf(progress));						
					}
				});

		m_shockSeek2
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						m_shockVal2.setText(String.valueOf(progress));						
					}
				});

		// Both switches share one listener, which tells them apart by the view passed in.
		m_tiltBtn.setOnCheckChangedListner(mCheckChangedListener);
		m_towingBtn.setOnCheckChangedListner(mCheckChangedListener);
		
		setAppTheme();
		setFont();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Example trace: the first resume sees 0, fetches and sets 1. loadingStart then opens the
		// loading screen, and when that screen closes the next resume sees 1, skips the fetch and
		// resets to 0.
		if(resumeInt==0){
			getData();
			resumeInt=1;
		}else{
			resumeInt=0;
		}
		
	}

	private void setAppTheme() {
		// apptheme 1 selects the dark scheme; any other value, including the default 0 when unset,
		// gives the light one.
		if (prefs.getInt("apptheme",0)==1) {
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
		}
	}

	private void setFont() {
		// Fonts are loaded from the app assets on every call; Regular goes to the title and both
		// buttons, Light to the explanation text.
		Typeface font1 = Typeface
				.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface font2 = Typeface
				.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface font3 = Typeface
				.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");

		m_titleTxt.setTypeface(font1);
		m_backBtn.setTypeface(font1);
		m_explainTxt.setTypeface(font2);
		m_saveBtn.setTypeface(font1);
	}
	
	@Override
	public void onBackPressed() {
		// Back is forwarded to the hosting activity, so the cast requires this screen's parent to
		// be a tabMore.
		tabMore pact = (tabMore) getParent();
		pact.onBackPressed();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		carFuncSetting.resumeInt=1;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(m_backBtn)) {
			onBackPressed();
		}else if (v.equals(m_saveBtn)) {
			// demos defaults to 1 when unset, so a save happens only once that preference holds
			// some other value; otherwise the demosAlert screen opens instead.
			if (prefs.getInt("demos", 1) == 1) {
				Intent intent = new Intent(this, demosAlert.class);
				startActivity(intent);
			}else{
				saveSensor();
			}
		}
	}
	
	private void getData() {
		// The loading screen and its timeout start before the thread, so every path in
		// getSensorData must end in a message that reaches loadingStop.
		loadingStart();
		GetThread gtrd = new GetThread();
		// Daemon threads do not keep the process alive if it shuts down while a request is
		// pending.
		gtrd.setDaemon(true);
		gtrd.start();
	}

	private void saveSensor() {
		// Invalid levels only show a toast; no loading screen or request is started.
		if (checkShock()) {
			loadingStart();
			BackThread btrd=new BackThread();
			btrd.setDaemon(true);
			btrd.start();
		} else {
			Toast.makeText(this, getResources().getString(R.string.shock_sensor_fail),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	// Valid when either sensor is 0, or the first value is below the second
	private boolean checkShock() {
		// Worked examples: 30 and 50 pass, 50 and 30 fail, 40 and 40 fail, and 0 and 70 pass
		// because a zero on either side skips the ordering check.
		if(m_shockSeek.getProgress()==0&&m_shockSeek2.getProgress()==0){
			return true;
		}else {
			if(m_shockSeek.getProgress()==0||m_shockSeek2.getProgress()==0){
				return true;
			}else {
				if(m_shockSeek.getProgress()==m_shockSeek2.getProgress()){
					return false;
				}else {
					if(m_shockSeek.getProgress()>m_shockSeek2.getProgress()){
						return false;
					}else {
						return true;
					}
				}
			}
		}
	}
	
	class BackThread extends Thread{

		@Override
		public void run() {
			// Runs the save request off the main thread; car_seq is an empty string when none is
			// stored.
			setData(getString(R.string.gsensor_set_url),prefs.getString("car_seq",""));
		}	
	}
	
	class GetThread extends Thread{

		@Override
		public void run() {
			getSensorData(getString(R.string.gsensor_get_url),prefs.getString("car_seq",""));
		}	
	}
	
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {

		@Override
		public void onCheckChanged(View v, boolean isonCheck) {
			// A checked switch means off: it shows the off drawable and stores 0, while an
			// unchecked one shows on and stores 2 for tilt or 1 for towing. setValues applies the
			// same mapping in reverse.
			if (v.equals(m_tiltBtn)) {
				if (isonCheck == true) {
					m_tiltBtn.setBackgroundResource(R.drawable.switch_off);
					m_tiltsensorVal = 0; // '0': off 
				} else {
					m_tiltBtn.setBackgroundResource(R.drawable.switch_on);
					m_tiltsensorVal = 2;
				}
			} else if (v.equals(m_towingBtn)) {
				if (isonCheck == true) {
					m_towingBtn.setBackgroundResource(R.drawable.switch_off);
					m_towingsensorVal = 0; // '0': off 
				} else {
					m_towingBtn.setBackgroundResource(R.drawable.switch_on);
					m_towingsensorVal = 1; // '1': on
				}
			}
		}
	};

	public  void getSensorData(String url,String car_seq) {

		// The stored authcode goes through DescryptDES, built from the saved macaddress
		// preference, before it is sent; the other fields are sent as stored.
		DescryptDES dpt=new DescryptDES(prefs.getString("macaddress", ""));
		InputStream is = null;
		HttpClient httpclient = null;
		String result = null;
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		
        param.add(new BasicNameValuePair("authcode", dpt.decrypt(prefs.getString("authcode", ""))));
        param.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        param.add(new BasicNameValuePair("car_seq",car_seq));
        param.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        // device_type is the fixed value "A"; setData sends these same five fields first.
        param.add(new BasicNameValuePair("device_type", "A"));
        
        try {
			HttpParams httpParams = new BasicHttpParams();
			// The httpTimeOut resource is parsed as milliseconds and used for both the connect and
			// the read timeout; a non-numeric value throws here and is caught below like a network
			// error.
			int Timeout = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			HttpConnectionParams.setConnectionTimeout(httpParams, Timeout);
			HttpConnectionParams.setSoTimeout(httpParams, Timeout);
			httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

			// http post
			httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// convert response to string
		try {
			// If the request failed, is is still null, so building the reader throws, the
			// exception is logged and result stays null, which the branch below reports as -1.
			// Lines are joined without separators, which a JSON body tolerates.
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
			// Runs on every path, so the stream is closed and the client's connection manager is
			// shut down even when reading failed.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		
		try {
			if (result != null) {
				JSONObject json_data = new JSONObject(result);
				// A missing or non-integer result key throws JSONException, which becomes -1.
				int res = json_data.getInt("result");
				switch (res) {
				case 1:
					// Values arrive as strings and are parsed:
					// {"result":1,"shock_sensor":"30","shock_sensor2":"50","tilt_sensor":"2","towing_sensor":"0"}
					// yields 30, 50, 2 and 0. A non-numeric value sends -1 instead of 3.
					m_gsensorVal=Integer.parseInt(json_data.getString("shock_sensor"));
					m_gsensorVal2=Integer.parseInt(json_data.getString("shock_sensor2"));
					m_tiltsensorVal=Integer.parseInt(json_data.getString("tilt_sensor"));
					m_towingsensorVal=Integer.parseInt(json_data.getString("towing_sensor"));
					// The widgets are touched only after this message reaches the main thread,
					// where it calls setValues.
					mHandler.sendEmptyMessage(3);
					break;
				case 2:
					mHandler.sendEmptyMessage(2);
					break;
				default:
					mHandler.sendEmptyMessage(-1);
					break;
				}
				
			} else {
				mHandler.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		} catch (NumberFormatException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
		
	}
	
	public void setData(String url, String car_seq) {
		DescryptDES dpt = new DescryptDES(prefs.getString("macaddress", ""));

		InputStream is = null;
		HttpClient httpclient = null;
		String result = null;
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("authcode", dpt.decrypt(prefs.getString("authcode", ""))));
		param.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		param.add(new BasicNameValuePair("car_seq", car_seq));
		param.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		param.add(new BasicNameValuePair("device_type", "A"));
		// Shock levels are sent as label text, which the seek bar listeners keep in step with
		// progress; the switch codes come from the fields.
		param.add(new BasicNameValuePair("gsensor", m_shockVal.getText().toString()));
		param.add(new BasicNameValuePair("gsensor2", m_shockVal2.getText().toString()));
		param.add(new BasicNameValuePair("tiltsensor", Integer.toString(m_tiltsensorVal)));
		param.add(new BasicNameValuePair("towingsensor", Integer.toString(m_towingsensorVal)));
		
		try {
			HttpParams httpParams = new BasicHttpParams();
			int Timeout = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			HttpConnectionParams.setConnectionTimeout(httpParams, Timeout);
			HttpConnectionParams.setSoTimeout(httpParams, Timeout);
			httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

			// http post
			httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// convert response to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
			Log.d("ljh", "result  " + result);
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		
		try {
			if (result != null) {
				JSONObject json_data = new JSONObject(result);
				// A save reply needs only result: 1 gives the saved toast, 2 the no-data toast and
				// anything else the server error toast.
				int res = json_data.getInt("result");
				switch (res) {
				case 1:
					mHandler.sendEmptyMessage(1);
					break;
				case 2:
					mHandler.sendEmptyMessage(2);
					break;
				default:
					mHandler.sendEmptyMessage(-1);
					break;
				}
				
			} else {
				mHandler.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	
	private void setValues() {
		// setProgress also fires the seek listeners, which write the same labels; the explicit
		// setText sets them directly either way.
		m_shockSeek.setProgress(m_gsensorVal);
		m_shockVal.setText(Integer.toString(m_gsensorVal));
		m_shockSeek2.setProgress(m_gsensorVal2);
		m_shockVal2.setText(Integer.toString(m_gsensorVal2));
		
		// Any nonzero code shows the switch as on, and the checked flag is inverted to match the
		// listener's mapping.
		if (m_tiltsensorVal == 0) {
			m_tiltBtn.setBackgroundResource(R.drawable.switch_off);
			m_tiltBtn.setChecked(true);
		} else {
			m_tiltBtn.setBackgroundResource(R.drawable.switch_on);
			m_tiltBtn.setChecked(false);
		}
		if (m_towingsensorVal == 0) {
			m_towingBtn.setBackgroundResource(R.drawable.switch_off);
			m_towingBtn.setChecked(true);
		} else {
			m_towingBtn.setBackgroundResource(R.drawable.switch_on);
			m_towingBtn.setChecked(false);
		}
	}
	
	/**
	 * This handler runs on the main thread and receives the result codes from the worker threads.
	 * -1 means a server error, 1 means saved, 2 means no data, 3 means the fetched values are
	 * ready to show, and -100 is the loading timeout.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every listed case ends the loading screen; code 3 does so before applying the
			// fetched values.
			switch (msg.what) {
			case (-1):
				Toast.makeText(gsensorSetting.this,getResources().getString(R.string.server1),
						Toast.LENGTH_SHORT).show();
				loadingStop();
				break;
			case(1):
				loadingStop();
				Toast.makeText(gsensorSetting.this,getResources().getString(R.string.save_setting_sucess),
						Toast.LENGTH_SHORT).show();
				break;
			case(2):
				Toast.makeText(gsensorSetting.this,getResources().getString(R.string.response_nodata),
						Toast.LENGTH_SHORT).show();
				loadingStop();
				break;
			case (3):
				loadingStop();
				setValues();
				break;
			case (-100):
				loadingStop();
				break;
			default:
				break;
			}
		}
	};
	public void loadingStart() {
		Log.d("ljh", "gsensor setting loadingStart");
		// If no result message calls loadingStop within 30000 ms, this message arrives as code
		// -100 and closes the loading screen anyway.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		Intent intent = new Intent(gsensorSetting.this,loadingAct_remote.class);
		startActivity(intent);
	}

	public void loadingStop() {
		// Removing the pending timeout stops a later -100 message from calling finishAct a second
		// time after this stop.
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}
	
	private void initFinish() {
		// The loading activity is closed 500 ms later through the static finishAct call, not at
		// once; this handler binds to the calling thread, which is the main thread when it is
		// reached from mHandler.
		Handler loadingStopHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
			}
		};

		loadingStopHandler.sendEmptyMessageDelayed(0, 500);
	}
	
}
