/*
 * Lets the user pick one of five tracking options, loading the current choice from a server and
 * posting a new choice back. onResume starts GetThread, which runs getData, and a tap on save
 * starts BackThread, which runs setData. Both threads post result codes to mHandler, which runs on
 * the UI thread, shows a toast and closes the loading screen; code 3 also applies the fetched mode
 * through setValues and setCheck. loadingStart must come before each request, because it posts the
 * timeout message that loadingStop cancels. The field mTrackingMode is shared: setCheck and
 * getData write it, and setData reads it.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class trackingSettingDark extends fontActivity implements OnClickListener{

	private ViewGroup m_background;
	private TextView m_explainTxt,m_titleTxt,m_saveBtn;
	private ImageButton m_backBtn,m_radioBtn,m_radio1Btn,m_radio2Btn,m_radio3Btn,m_radio4Btn;
	private SharedPreferences prefs;
private String mTrackingMode;
private String mTimeInterval;
private String mTimeAngle;

/**
 * Alternates between resumes. At 0, the next onResume fetches (when demos is off) and sets it to
 * 1. At 1, the next onResume skips the fetch and resets it to 0. Being static, it is kept across
 * instances of this activity.
 */
public static int resumeInt = 0;
	
	
	@Override
	 public void onCreate(Bundle savedInstanceState){
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.trackingsetting_dark);
	  
	  // Holds the values read throughout this class: authcode, mem_seq, macaddress, regID, car_seq
	  // and the demos flag.
	  prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
	  
	  m_background = (ViewGroup)findViewById(R.id.background);
	  m_titleTxt = (TextView)findViewById(R.id.titleTxt);
	  m_saveBtn = (TextView)findViewById(R.id.saveBtn);
	  m_backBtn = (ImageButton)findViewById(R.id.backBtn);
	  m_explainTxt = (TextView)findViewById(R.id.explainTxt);
	  m_radioBtn = (ImageButton)findViewById(R.id.RadioBtn);
	  m_radio1Btn = (ImageButton)findViewById(R.id.Radio1Btn);
	  m_radio2Btn = (ImageButton)findViewById(R.id.Radio2Btn);
	  m_radio3Btn = (ImageButton)findViewById(R.id.Radio3Btn);
	  m_radio4Btn = (ImageButton)findViewById(R.id.Radio4Btn);
	  
	  // Every button is routed to onClick, which tells them apart by identity.
	  m_radioBtn.setOnClickListener(this);
	  m_radio1Btn.setOnClickListener(this);
	  m_radio2Btn.setOnClickListener(this);
	  m_radio3Btn.setOnClickListener(this);
	  m_radio4Btn.setOnClickListener(this);
	  m_saveBtn.setOnClickListener(this);
	  m_backBtn.setOnClickListener(this);
  	
	  setAppTheme();
	  setFont();
 }
 
 private void setFont(){
  Typeface face = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
  Typeface face_Light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
  Typeface face_Bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
  
  m_titleTxt.setTypeface(face_Bold);
  m_explainTxt.setTypeface(face_Light);
  m_saveBtn.setTypeface(face);
 }
 
	@Override
	public void onResume(){
		super.onResume();
		// With demos unset or 1 nothing is fetched and resumeInt stays 0, so every resume checks
		// again.
		if(resumeInt==0){
			if(prefs.getInt("demos", 1) == 1) {
				
			}else{
				getTracking();
				resumeInt=1;	
			}
		}else{
			resumeInt=0;
		}
	}
	
		/**
		 * Hands back navigation to the hosting tab activity; this assumes the parent is a tabMore,
		 * otherwise the cast throws.
		 */
		@Override
	public void onBackPressed(){
		((tabMore)getParent()).onBackPressed();
	}
	@Override
	public void onPause(){
		super.onPause();
		// Sets the static resumeInt of carFuncSetting, not this class's own counter.
		carFuncSetting.resumeInt=1;
	}

	@Override
	public void onClick(View v) {
		 if(v.equals( m_backBtn)){
		 	onBackPressed();
		 }else if(v.equals( m_saveBtn)){
			// demos defaults to 1, so while the key is unset the save is blocked and demosAlert is
			// shown instead.
			if(prefs.getInt("demos", 1) == 1) {
				startActivity(new Intent(this, demosAlert.class));
			}else{
				saveTracking();
			}
		}else if(v.equals( m_radioBtn)){
			setCheck(0);
		}else if(v.equals( m_radio1Btn)){
			setCheck(1);
		}else if(v.equals( m_radio2Btn)){
			setCheck(2);
		}else if(v.equals( m_radio3Btn)){
			setCheck(3);
		}else if(v.equals( m_radio4Btn)){
			setCheck(4);
		}
	}
		
	/**
	 * Sets mTrackingMode to the digit of num and selects only the matching button, so a later save
	 * sends the last tapped choice; a num outside 0 to 4 changes nothing.
	 */
	private void setCheck(int num){
		switch(num){
		case 0:
		mTrackingMode ="0";
		m_radioBtn.setSelected(true);
		m_radio1Btn.setSelected(false);
		m_radio2Btn.setSelected(false);
		m_radio3Btn.setSelected(false);
		m_radio4Btn.setSelected(false);
		break;
		case 1:
		mTrackingMode ="1";
		m_radioBtn.setSelected(false);
		m_radio1Btn.setSelected(true);
		m_radio2Btn.setSelected(false);
		m_radio3Btn.setSelected(false);
		m_radio4Btn.setSelected(false);
		break;
		case 2:
		mTrackingMode ="2";
		m_radioBtn.setSelected(false);
		m_radio1Btn.setSelected(false);
		m_radio2Btn.setSelected(true);
		m_radio3Btn.setSelected(false);
		m_radio4Btn.setSelected(false);
		break;
		case 3:
		mTrackingMode ="3";
		m_radioBtn.setSelected(false);
		m_radio1Btn.setSelected(false);
		m_radio2Btn.setSelected(false);
		m_radio3Btn.setSelected(true);
		m_radio4Btn.setSelected(false);
		break;
		case 4:
		mTrackingMode ="4";
		m_radioBtn.setSelected(false);
		m_radio1Btn.setSelected(false);
		m_radio2Btn.setSelected(false);
		m_radio3Btn.setSelected(false);
		m_radio4Btn.setSelected(true);
		break;
		}
	}

	
	/**
	 * loadingStart runs first so the loading screen and the 30-second timeout message exist before
	 * the thread can post a result.
	 */
	private void saveTracking(){
		loadingStart();
		BackThread myThread = new BackThread();
		// As a daemon, the thread does not keep the process alive while a request hangs.
		myThread.setDaemon(true); 
		myThread.start();
	}
	private void getTracking(){
		loadingStart();
		GetThread myThread = new GetThread();
		myThread.setDaemon(true); 
		myThread.start();
	}
	
	/**
	 * Runs the save request off the UI thread, since setData blocks on the network; GetThread does
	 * the same for the fetch.
	 */
	class BackThread extends Thread{
 	 	public void run(){
 	  	setData(getString(R.string.tracking_set_url),prefs.getString("car_seq", ""));
 	}
}	
	class GetThread extends Thread{
 	 	public void run(){
 	  	getData(getString(R.string.tracking_get_url),prefs.getString("car_seq", ""));
 	}
}	
	/**
	 * Runs on GetThread. Posts 3 after storing the server's mode, interval and angle when result
	 * is 1, and 2 when result is 2. It posts -1 for any other result, for missing or malformed
	 * JSON, or for a failed request. For 2 and -1, mTrackingMode falls back to "1".
	 */
	public void getData(final String url, final String car_seq) {
	 	// The stored authcode is decrypted with a DescryptDES keyed by the stored macaddress
	 	// before it is sent.
	 	final DescryptDES mDes = new DescryptDES(prefs.getString("macaddress", ""));
	 	InputStream is = null;
	 	String result = null;
	 	JSONObject json_data;
	 	
	 	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", mDes.decrypt(prefs.getString("authcode", ""))));
	 	nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
	 	nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
	 	nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
	 	HttpClient httpclient = null;
	 	try {
	 		HttpParams httpParameters = new BasicHttpParams();
			// httpTimeOut is a string resource parsed to milliseconds for both the connect and
			// read timeouts; a non-numeric value throws inside this try and ends as a -1 message.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
	 		HttpPost httppost = new HttpPost(url);
	 		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	 		HttpResponse response = httpclient.execute(httppost);
	 		HttpEntity entity = response.getEntity();
	 		is = entity.getContent();
	 	} catch (Exception e) {
	 	 	// After a failure is stays null, so the next block throws on the null stream, result
	 	 	// stays null and the method posts -1.
	 	 	Log.e("log_tag", "Error in http connection " + e.toString());
	 	}
 		try {
			// readLine drops line breaks, so a multi-line body is joined into one string before
			// parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
			// Shutting down the connection manager releases the client's connections whether or
			// not reading succeeded.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
 		try{
 			if(result != null){
	 			json_data = new JSONObject(result);
				// getInt throws JSONException when result is missing or not numeric, and the outer
				// catch turns that into -1.
				switch(json_data.getInt("result")) {
				case 1:
					mTrackingMode = json_data.getString("tracking_mode");
					mTimeInterval = json_data.getString("time_interval");
					mTimeAngle = json_data.getString("angle_value");
					mHandler.sendEmptyMessage(3);
					break;
				case 2:
					mTrackingMode ="1";
					mHandler.sendEmptyMessage(2);
					break;
				default:
					mTrackingMode ="1";
					mHandler.sendEmptyMessage(-1);
					break;
				}
 			}else{
				mHandler.sendEmptyMessage(-1); 
			}
	 	} catch(JSONException e){
	 		mHandler.sendEmptyMessage(-1);
	  		e.printStackTrace();
	 	}
	}

	/**
	 * Runs on BackThread and sends mTrackingMode, or "1" if it was never set. Only result 1 counts as
	 * saved; everything else posts -1.
	 */
	public void setData(final String url, final String car_seq) {
	 	final DescryptDES mDes = new DescryptDES(prefs.getString("macaddress", ""));
	 	InputStream is = null;
	 	String result = null;
	 	JSONObject json_data;
	 	
	 	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", mDes.decrypt(prefs.getString("authcode", ""))));
	 	nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
	 	nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
	 	nameValuePairs.add(new BasicNameValuePair("tracking_mode", mTrackingMode != null ? mTrackingMode : "1"));
	 	HttpClient httpclient = null;
	 	try {
	 		HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
	 		HttpPost httppost = new HttpPost(url);
	 		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	 		HttpResponse response = httpclient.execute(httppost);
	 		HttpEntity entity = response.getEntity();
	 		is = entity.getContent();
	 	} catch (Exception e) {
	 	 	Log.e("log_tag", "Error in http connection " + e.toString());
	 	}
 		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
			try { if (is != null) is.close(); } catch (Exception e) { }
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		try{
			if(result != null){
				json_data = new JSONObject(result);
				switch(json_data.getInt("result")){
				case 1:
					mHandler.sendEmptyMessage(1);
					break;
				default:		
					mHandler.sendEmptyMessage(-1);
					break;
				}
			} else{
				mHandler.sendEmptyMessage(-1); 
			}
		} catch(JSONException e){
			mHandler.sendEmptyMessage(-1);
		  	e.printStackTrace();
		}
	}

	/**
	 * Marks the timeout message that loadingStart posts 30 seconds ahead and loadingStop removes.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	/**
	 * Created with the default constructor while the activity is built on the UI thread. Messages
	 * sent from GetThread and BackThread are therefore handled on that thread, where views and
	 * toasts may be touched.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
				case -1:
					Toast.makeText(trackingSettingDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
					loadingStop();
					break;
				case 1:
					loadingStop();
					Toast.makeText(trackingSettingDark.this,  getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(trackingSettingDark.this, getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
					loadingStop();
					break;
				case 3:
					loadingStop();
					// Only code 3 changes the radio selection; the other codes only report.
					setValues();
					break;
			
			}
		}
	};

	public void loadingStart() {
		Log.d("ljh", "trackingsetting loadingStart");
		// Each loadingStart adds one timeout message, and loadingStop removes every pending one at
		// once.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		startActivity(new Intent(this, loadingAct_remote.class));
	}
	
	public void loadingStop() {
		// 쓰레드에서 딜래이 메세지 해제
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	};
	
	/**
	 * Closes the loading screen through the static loadingAct_remote.finishAct 500 ms later. The
	 * handler is bound to the calling thread, which is the UI thread when this is reached from
	 * mHandler.
	 */
	private void initFinish(){
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingAct_remote.finishAct();
			Log.i("loadingStop: ", "loadingStop");
			}
		};
		hd.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Maps the server mode onto a radio button. Mode "3" is split by angle_value: "40" selects
	 * button 2, "30" selects 3 and anything else selects 4, and setCheck then rewrites
	 * mTrackingMode. So a fetched "3" with angle "30" is later saved as "3", but with angle "40"
	 * it is saved as "2". Mode "4", or any other value, selects nothing and leaves mTrackingMode
	 * as fetched.
	 */
	private void setValues(){
		if(mTrackingMode.equals("0")){
			setCheck(0);
		}else if(mTrackingMode.equals("1")){
			setCheck(1);
		}else if(mTrackingMode.equals("2")){
			setCheck(2);
		}else if(mTrackingMode.equals("3")){
			if(mTimeAngle.equals("40")){
				setCheck(2);
			}else if(mTimeAngle.equals("30")){
				setCheck(3);
			}else{
				setCheck(4);
			}
		}
	}

 private void setAppTheme(){
 }
 

}
