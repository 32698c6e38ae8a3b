/*
 * Shows a vehicle's speed-limit alert setting, fetched from a server, and lets the user switch it
 * on or off, pick a limit from 0 to 200, and post it back. On the first resume, getData() shows a
 * loading activity and starts GetThread, whose POST response is parsed into mSpeed_yn and
 * mLimit_km before message 3 makes mHandler run setUI on the main thread. The save button runs the
 * same pattern through SetThread and setData(url, car_seq). mHandler also receives a 30-second
 * timeout message that closes the loading screen if no reply arrives. mSpeed_yn and mLimit_km are
 * shared between the background threads, the toggle listener, setUI and the save request.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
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
import android.widget.NumberPicker;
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

public class SpeedLimitSetting extends Activity implements View.OnClickListener{
	private TextView m_backBtn;
	private TextView m_saveBtn;
	private ViewGroup m_background;
	private TextView m_titleTxt;
	private SharedPreferences prefs;
	private SlideButton sb2_2;
	private NumberPicker mSpeedPicker;
	private ViewGroup mPickerGroup;
	/**
	 * mSpeed_yn holds "Y" or "N" and mLimit_km holds a numeric string; both are null until a fetch
	 * succeeds or the toggle is used.
	 */
	private String mSpeed_yn, mLimit_km;
	/**
	 * Sent to mHandler as a message code, so it must differ from the codes 1, 2, 3 and -1 that the
	 * worker threads send; the handler's case -100 matches it.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	
	//재접속 관련 변수
	public static int resumeInt = 0; //재접속 0->setContentView 1-> onResume 재접속 
	/**
	 * resumeInt (0 or 1) is static, so it is shared by every instance of this screen and keeps its
	 * value between them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.speedlimitsetting);
	
		prefs = getSharedPreferences("profile", 0);
		
		initLayout();
		setAppTheme();
		setFont();
		
	}
	
	private void initLayout(){
		m_background = (ViewGroup)findViewById(R.id.background);
		m_saveBtn = (TextView)findViewById(R.id.saveBtn);
		m_backBtn = (TextView)findViewById(R.id.backBtn);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		sb2_2 = (SlideButton)findViewById(R.id.moreNum2_2sb1);
		mSpeedPicker = (NumberPicker)findViewById(R.id.speedPicker);
		mPickerGroup = (ViewGroup)findViewById(R.id.PickerGroup);
		// Hidden until the server or the toggle reports the limit as enabled.
		mPickerGroup.setVisibility(View.GONE);
		
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		sb2_2.setOnCheckChangedListner(mCheckChangedListener);
		
		mSpeedPicker.setMinValue(0);
		mSpeedPicker.setMaxValue(200);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(m_saveBtn)){
			setData();
		}else if(v.equals(m_backBtn)){
			onBackPressed();
		}
	}
	
	/**
	 * Back handling is delegated to the hosting tabMore activity, so this screen only works when
	 * its parent is a tabMore.
	 */
	@Override
	public void onBackPressed() {
		((tabMore)getParent()).onBackPressed();
	}
	
	private void setAppTheme(){
		// A stored apptheme of 1 selects the dark scheme; any other value, including a missing
		// key, selects the light one.
		if(prefs.getInt("apptheme", 0)==1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
		}
	}
	
	private void setFont() {
		Typeface nada_font = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf"); //고딕(보통)
		Typeface nada_font_light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf"); //고딕(얇은)
		Typeface nada_font_medium = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf"); //고딕(중간)
		
		m_titleTxt.setTypeface(nada_font);
		m_backBtn.setTypeface(nada_font);
		m_saveBtn.setTypeface(nada_font);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starting the loading activity pauses this screen, and closing it resumes the screen
		// again. The flag alternates so that only every other resume fetches: the first resume
		// fetches and sets 1, and the resume after the loading screen closes resets it to 0
		// without fetching again.
		if(resumeInt == 0){
			getData();
			resumeInt = 1;
		}else{
			resumeInt = 0;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Sets the flag of carFuncSetting, not this class's own resumeInt.
		carFuncSetting.resumeInt = 1;
	}
	
	private void getData(){
		loadingStart();
		GetThread g = new GetThread();
		// As a daemon thread, a slow request does not keep the process alive.
		g.setDaemon(true);
		g.start();
	}
	
	public void loadingStart() {
		Log.d("ljh", "gsensor setting loadingStart");
		// Queues the timeout 30 000 ms ahead; if neither worker reports back first, the handler's
		// case -100 closes the loading screen.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);

		Intent intent = new Intent(this, loadingAct_remote.class);
		startActivity(intent);
	}
	
	public void loadingStop() {
		// Cancels the pending timeout so it cannot fire later and close a loading screen opened by
		// a subsequent request.
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		
		initFinish();
	}
	
	private void initFinish() {
		Handler h = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
				return true;
			}
		});
		// Closes the loading activity through its static finishAct after a 500 ms delay rather
		// than immediately.
		h.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so worker
	 * threads can post to it and its callbacks run on the UI thread.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			
			// Codes: 1 means save succeeded, 2 means the server had no data, 3 means fetched
			// values are ready, -1 means a network, parse or server error, and -100 means the
			// timeout fired.
			switch (msg.what) {
			case 1:	loadingStop();
					Toast.makeText(SpeedLimitSetting.this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();break;
			case 2:	Toast.makeText(SpeedLimitSetting.this, getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
					loadingStop();break;
			case 3: loadingStop();
					setUI();break;
			case -1: 	Toast.makeText(SpeedLimitSetting.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
					loadingStop();break;
			case -100:	loadingStop();break;
			}
			
			return true;
		}
	});
	
	public void getData(String url, String car_seq){
		//개인키 초기화
		DescryptDES desEncrypter = new DescryptDES(prefs.getString("macaddress", ""));
		
		String result = null;
		InputStream is = null;
		HttpClient httpclient = null;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The stored authcode is decrypted with a key built from the macaddress preference before
		// it is sent.
		nameValuePairs.add(new BasicNameValuePair("authcode",desEncrypter.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));		
		nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		try{
			final HttpParams httpParams = new BasicHttpParams();
			
    		// The timeout comes from a string resource; if it is not an integer, the exception is
    		// caught below, is stays null, and the request reports -1.
    		HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
    		HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
    		
    		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
    		
    		httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}catch(Exception e){
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		//convert response to string
		try{
			// When the request failed, is is null and this line throws; the exception is caught,
			// result stays null, and the code -1 is sent. Lines are joined without separators,
			// which is harmless for JSON.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result=sb.toString();
		}catch(Exception e){
			Log.e("log_tag", "Error converting result "+e.toString());
		}finally{
			// Each call builds its own client, so its connection manager is shut down here
			// whatever the outcome.
			try{ if(is != null) is.close(); }catch(Exception e){}
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		
		try{
			if(result != null){
				JSONObject jo = new JSONObject(result);
				// For a result of 1, speed_use_yn is required and a missing key throws
				// JSONException, sending -1; limit_km is optional and defaults to "0". Example:
				// {"result":1,"speed_use_yn":"Y","limit_km":"80"} stores "Y" and "80" and then
				// sends 3.
				int result_code = jo.getInt("result");
				switch(result_code){
				case 1: mSpeed_yn = jo.getString("speed_use_yn");
						if(jo.has("limit_km")){
							mLimit_km = jo.getString("limit_km");
						}else{
							mLimit_km = "0";
						}
						// The fields are assigned before the message is sent, so setUI on the main
						// thread reads the new values.
						mHandler.sendEmptyMessage(3);
						break;
				case 2: mHandler.sendEmptyMessage(2);break;
				default:	mHandler.sendEmptyMessage(-1);break;
				}
			}else{
				mHandler.sendEmptyMessage(-1);
			}
		}catch(JSONException e){
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	
	private void setUI(){
		// The slide button's checked state is inverted: unchecked means the limit is on, matching
		// the listener below.
		if(mSpeed_yn.equals("Y")){
			sb2_2.setBackgroundResource(R.drawable.switch_on);
			sb2_2.setChecked(false);
			mPickerGroup.setVisibility(View.VISIBLE);
			if(mLimit_km != null) mSpeedPicker.setValue(Integer.parseInt(mLimit_km));
		}else{
			sb2_2.setBackgroundResource(R.drawable.switch_off);
			sb2_2.setChecked(true);
			mPickerGroup.setVisibility(View.GONE);
			if(mLimit_km != null) mSpeedPicker.setValue(Integer.parseInt(mLimit_km));
		}
	}
	
	class GetThread extends Thread{
		@Override
		public void run() {
			// Runs the fetch on this worker thread, using the external_Setting URL and the stored
			// car_seq.
			getData(getString(R.string.external_Setting), prefs.getString("car_seq", ""));
		}
	}
	
	private void setData(){
		loadingStart();
		SetThread g = new SetThread();
		g.setDaemon(true);
		g.start();
	}
	
	class SetThread extends Thread{
		@Override
		public void run() {
			// Posts the current toggle and picker state to the set_over_speed URL.
			setData(getString(R.string.set_over_speed),prefs.getString("car_seq", ""));
		}
	}
	
	public void setData(String url, String car_seq){
		//개인키 초기화
		DescryptDES desEncrypter = new DescryptDES(prefs.getString("macaddress", ""));
		
		String result = null;
		InputStream is = null;
		HttpClient httpclient = null;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode",desEncrypter.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));		
		nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
		// Only an explicit "Y" sends the picker value. Anything else, including null, sends
		// onoff=N with speed 0. Example: toggle on and picker at 80 sends onoff=Y, danwi=km,
		// speed=80.
		if("Y".equals(mSpeed_yn)){
			nameValuePairs.add(new BasicNameValuePair("onoff", mSpeed_yn));
			nameValuePairs.add(new BasicNameValuePair("danwi", "km"));
			nameValuePairs.add(new BasicNameValuePair("speed", Integer.toString(mSpeedPicker.getValue())));
		}else{
			nameValuePairs.add(new BasicNameValuePair("onoff", "N"));
			nameValuePairs.add(new BasicNameValuePair("danwi", "km"));
			nameValuePairs.add(new BasicNameValuePair("speed", "0"));
		}		
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		try{
			final HttpParams httpParams = new BasicHttpParams();
			
    		HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
    		HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
    		
    		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
    		
    		httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}catch(Exception e){
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		//convert response to string
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result=sb.toString();
		}catch(Exception e){
			Log.e("log_tag", "Error converting result "+e.toString());
		}finally{
			try{ if(is != null) is.close(); }catch(Exception e){}
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		
		try{
			if(result != null){
				JSONObject jo = new JSONObject(result);
				int result_code = jo.getInt("result");
				switch(result_code){
				// Unlike the fetch, only 1 counts as success here; every other code, including 2,
				// shows the server error toast.
				case 1: 	mHandler.sendEmptyMessage(1);break;
				default:	mHandler.sendEmptyMessage(-1);break;
				}
			}else{
				mHandler.sendEmptyMessage(-1);
			}
		}catch(JSONException e){
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
		@Override
		public void onCheckChanged(View v, boolean chk) {
			// A checked value of true switches the limit off. Both branches reset the picker to
			// the last fetched limit, so any unsaved change made with the picker is discarded when
			// the switch is flipped.
			if(v.equals(sb2_2)){
				if(chk){
					mSpeed_yn = "N";
					sb2_2.setBackgroundResource(R.drawable.switch_off);
					mPickerGroup.setVisibility(View.GONE);
					if(mLimit_km != null) mSpeedPicker.setValue(Integer.parseInt(mLimit_km));
				}else{
					mSpeed_yn = "Y";
					sb2_2.setBackgroundResource(R.drawable.switch_on);
					mPickerGroup.setVisibility(View.VISIBLE);
					if(mLimit_km != null) mSpeedPicker.setValue(Integer.parseInt(mLimit_km));
				}
			}
		}
	};

	
}
