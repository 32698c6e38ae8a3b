/*
 * Fetches a vehicle's gps_yn flag from a server, shows it on a slide switch, and posts the edited
 * flag back when the save button is pressed. onResume starts GetThread and the save button starts
 * SetThread; each thread builds form fields from the "profile" preferences, POSTs them, reads the
 * JSON reply and reports back only by sending codes to mHandler. Both paths open a loading
 * activity in loadingStart and close it in loadingStop, with a 30-second delayed message as a
 * fallback. mGps_yn is the shared state: the fetch thread and the switch listener write it, and
 * setUI and the save request read it.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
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

public class GpsUseSettingDark extends Activity implements View.OnClickListener{
	
	private SharedPreferences prefs;
	private ViewGroup m_background;
	private TextView m_saveBtn, m_titleTxt, m_explainTxt;
	private SlideButton sb2_2;
	/**
	 * Static, so it is shared by every instance. onResume fetches only when it is 0, then flips
	 * it: 0 fetches and becomes 1, 1 skips the fetch and becomes 0, so the fetch runs on every
	 * other resume unless other code resets it.
	 */
	public static int resumeInt;
	
	private ImageButton m_backBtn;
	
	/**
	 * Null until a fetch succeeds or the switch is moved; the save request sends "N" for anything
	 * other than exactly "Y", including null.
	 */
	private String mGps_yn;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gpsusesetting_dark);
        // Must be assigned here, before onResume, because the worker threads read car_seq,
        // authcode, mem_seq and regID from it.
        prefs = getSharedPreferences("profile", MODE_PRIVATE);
        
        // Runs before setFont, which uses the TextView fields assigned here.
        initLayout();
        setAppTheme();
        setFont();
 	}
	
	private void initLayout(){
		m_background = (ViewGroup)findViewById(R.id.background);
		m_saveBtn = (TextView)findViewById(R.id.saveBtn);
		m_backBtn = (ImageButton)findViewById(R.id.backBtn);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		sb2_2 = (SlideButton)findViewById(R.id.moreNum2_2sb1);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		sb2_2.setOnCheckChangedListner(mCheckChangedListener);
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view with the stored views, so only the save and back buttons
		// react.
		if(v.equals(m_saveBtn)){
			setData();
		}else if(v.equals(m_backBtn)){
			onBackPressed();
		}
	}
	
	/**
	 * Delegates to the hosting tabMore activity, so this screen must run as a child of a tabMore
	 * parent for the cast to succeed.
	 */
	@Override
	public void onBackPressed() {
		((tabMore)this.getParent()).onBackPressed();
	}
	
	private void setFont(){
		// Each typeface is loaded from the app assets every time the activity is created.
		Typeface type_r = Typeface.createFromAsset(getAssets(), 
				"fonts/NotoSansCJKkr-Regular.otf");
		Typeface type_b = Typeface.createFromAsset(getAssets(), 
				"fonts/NotoSansCJKkr-Bold.otf");
		Typeface type_l = Typeface.createFromAsset(getAssets(), 
				"fonts/NotoSansCJKkr-Light.otf");
		m_titleTxt.setTypeface(type_b);
		m_saveBtn.setTypeface(type_r);
		m_explainTxt.setTypeface(type_l);
	}
	
	private void setAppTheme(){
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(resumeInt==0){
			getData();
			resumeInt = 1;
		}else{
			resumeInt = 0;
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Sets the static resumeInt of carFuncSetting, not this class's own counter.
		carFuncSetting.resumeInt = 1;
	}
	
	private void getData(){
		// The timeout and loading screen are set up before the thread starts, so a quick reply
		// cannot call loadingStop before the timeout message exists.
		loadingStart();
		GetThread thread = new GetThread();
		// A daemon thread does not keep the VM alive if the app is shutting down while the request
		// is still pending.
		thread.setDaemon(true);
		thread.start();
	}
	/**
	 * Created on the main thread, so results posted from the worker threads update views there.
	 * Codes: -1 for a server or parse failure, 1 for a successful save, 2 for no data, 3 to apply
	 * the fetched gps_yn, -100 for the loading timeout.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case -1:
				Toast.makeText(GpsUseSettingDark.this, getResources().getString(R.string.server1),
						Toast.LENGTH_SHORT).show();
				loadingStop();
				break;
			case 1:
				loadingStop();
				Toast.makeText(GpsUseSettingDark.this, getResources().getString(R.string.save_setting_sucess),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(GpsUseSettingDark.this, getResources().getString(R.string.response_nodata),
						Toast.LENGTH_SHORT).show();
				loadingStop();
				break;
			case 3:
				loadingStop();
				setUI();
				break;
			case -100:
				loadingStop();
				break;
			}
			return true;
		}
	});
	
	/**
	 * Matches case -100 in mHandler, which only closes the loading screen.
	 */
	private int FINISH_LOADING_TIMEOUT=-100;
	
	public void loadingStart(){
        Log.d("dev", "gsensor setting loadingStart");
        Message msg = mHandler.obtainMessage(FINISH_LOADING_TIMEOUT);
        // 30000 ms: if no reply has been handled within 30 seconds, this message closes the
        // loading screen anyway.
        mHandler.sendMessageDelayed(msg, 30000);
        Intent i= new Intent(GpsUseSettingDark.this, loadingAct_remote.class);
        startActivity(i);
	}
	
	public void loadingStop(){
		// Removes every pending timeout message in the queue, so a finished request also cancels
		// its own 30-second fallback.
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}
	
	private void initFinish(){
		// Created on the calling thread, which is the main thread when reached from mHandler; it
		// calls loadingAct_remote.finishAct 500 ms later, after any toast has already been shown.
		Handler init_finish_handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
				return true;
			}
		});
		init_finish_handler.sendEmptyMessageDelayed(0, 500);
	}

	class GetThread extends Thread {
		public void run() {
			// Runs off the main thread; an empty car_seq is sent as an empty field rather than
			// stopping the request.
			getData(getString(R.string.external_Setting),prefs.getString("car_seq", ""));
		}
	}
	
	public void getData(String url, String car){
		String result = null;
		
		// Keyed with the stored macaddress value and used only to decrypt the stored authcode
		// before it is sent.
		DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", car));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		
		InputStream is = null;
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The resource string is parsed as milliseconds and used for both the connect and the
			// read timeout; a non-numeric value throws here and is logged by the catch below.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut))); 
			HttpConnectionParams.setSoTimeout(httpParameters,Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut))); 
			
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			
			httpclient = new DefaultHttpClient(httpParameters);
			
			HttpPost httppost = new HttpPost(url);
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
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
			// Closes the stream again in case the read failed midway, and shuts down the client so
			// its connection is released.
			if (is != null) {
				try { is.close(); } catch (Exception e) {}
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		// Example: {"result":1,"gps_yn":"Y"} stores "Y" and sends 3; {"result":2} sends 2; any
		// other result, a missing key, or invalid JSON sends -1.
		try {
			if (result != null) {
				JSONObject jsonObj = new JSONObject(result);
				int check = jsonObj.getInt("result");
				switch (check) {
				case 1:
					// Stored before code 3 is sent, so setUI on the main thread reads the new
					// value.
					mGps_yn = jsonObj.getString("gps_yn");
					mHandler.sendEmptyMessage(3);
					break;
				case 2:
					mHandler.sendEmptyMessage(2);
					break;
				default:
					mHandler.sendEmptyMessage(-1);
					break;
				}
			}else{
				mHandler.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	// the switch is checked when GPS use is off
	private void setUI(){
		// "Y" shows the on drawable with the switch unchecked; any other value shows the off
		// drawable with the switch checked.
		if(mGps_yn.equals("Y")){
			sb2_2.setBackgroundResource(R.drawable.switch_on_dark);
			sb2_2.setChecked(false);
		}else{
			sb2_2.setBackgroundResource(R.drawable.switch_off_dark);
			sb2_2.setChecked(true);
		}
	}
	
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
		
		@Override
		public void onCheckChanged(View v, boolean ischeck) {
			// Mirrors setUI's mapping so mGps_yn follows the user's change: checking gives "N" and
			// the off image, unchecking gives "Y" and the on image.
			if(v.equals(sb2_2)){
				if(ischeck){
					mGps_yn = "N";
					sb2_2.setBackgroundResource(R.drawable.switch_off_dark);
				}else{
					mGps_yn = "Y";
					sb2_2.setBackgroundResource(R.drawable.switch_on_dark);
				}
			}
		}
	};
	
	private void setData(){
		// Uses the same loading-screen and daemon-thread pattern as getData, but posts the current
		// mGps_yn instead of reading it.
		loadingStart();
		SetThread thread = new SetThread();
		thread.setDaemon(true);
		thread.start();
	}
	
	class SetThread extends Thread {
		public void run() {
			// Reads car_seq on the worker thread when the save starts, so the flag is saved for
			// whichever car is stored at that moment.
			setData(getString(R.string.set_GpsUse), prefs.getString("car_seq", ""));
		}
	}
	
	public void setData(String url, String car){
		String result = null;
		
		DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", car));
		// Only an exact "Y" is sent as Y; null, "N" or any other value is sent as "N".
		if("Y".equals(mGps_yn)){
			nameValuePairs.add(new BasicNameValuePair("gps_yn", mGps_yn));
		}else{
			nameValuePairs.add(new BasicNameValuePair("gps_yn", "N"));
		}
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		
		InputStream is = null;
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Builds the same connection settings as the fetch request, with the same resource
			// timeout for connecting and reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut))); 
			HttpConnectionParams.setSoTimeout(httpParameters,Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut))); 
			
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			
			httpclient = new DefaultHttpClient(httpParameters);
			
			HttpPost httppost = new HttpPost(url);
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		// If the request failed, is is null here, so this block throws, result stays null, and
		// code -1 is sent.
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
			if (is != null) {
				try { is.close(); } catch (Exception e) {}
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		try {
			if (result != null) {
				JSONObject jsonObj = new JSONObject(result);
				int check = jsonObj.getInt("result");
				// Only result 1 counts as saved; every other value, including the 2 that the fetch
				// treats as no data, sends -1 and shows the server error toast.
				switch (check) {
				case 1:
					mHandler.sendEmptyMessage(1);
					break;
				default:
					mHandler.sendEmptyMessage(-1);
					break;
				}
			}else{
				mHandler.sendEmptyMessage(-1);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
}
