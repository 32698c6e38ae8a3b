/*
 * Loads a car's GPS-use flag ("Y" or "N") from a server, shows it on a slide switch, and posts the
 * switch's value back when the save button is pressed. Fetch and save each run on a daemon thread
 * that sends a form POST with credentials from the "profile" preferences, parses the JSON reply
 * and reports an outcome code to mHandler. The handler then closes the loading screen and shows a
 * toast or updates the switch. mGps_yn is shared state: the fetch thread and the switch listener
 * write it, and setUI and the save request read it.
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

public class GpsUseSetting extends Activity implements View.OnClickListener{
	SharedPreferences prefs;
	private ViewGroup m_background;
	private String mGps_yn;
	/**
	 * Static, so it is shared by every instance; onResume fetches only when it is 0, then flips
	 * it.
	 */
	public static int resumeInt = 0;
	private SlideButton sb2_2;
	private TextView m_titleTxt, m_saveBtn, m_backBtn;
	/**
	 * Message code for the loading timeout, kept apart from the result codes -1 to 3 that the
	 * worker threads send.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gpsusesetting);
		// These preferences supply apptheme, car_seq, macaddress, authcode, mem_seq and regID, all
		// read below.
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		initLayout();
		setAppTheme();
		setFont();
	}
	private void initLayout(){
		m_background = (ViewGroup) findViewById(R.id.background);
		m_saveBtn = (TextView) findViewById(R.id.saveBtn);
		m_backBtn = (TextView) findViewById(R.id.backBtn);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);

		sb2_2 = (SlideButton)findViewById(R.id.moreNum2_2sb1);

		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		// The listener keeps mGps_yn in step with the switch, so a save sends what the user last
		// chose.
		sb2_2.setOnCheckChangedListner(mCheckChangedListener);
	}
	@Override
	public void onClick(View v) {
		if(v.equals(m_saveBtn)) {
			setData();
		}else if(v.equals(m_backBtn)) {
			onBackPressed();
		}
	}
	@Override
	public void onBackPressed() {
		((tabMore)this.getParent()).onBackPressed();
	}

	private void setAppTheme(){
		// Only 1 selects the dark colours; any other value, including a missing key (default 0),
		// gives the light ones.
		if(prefs.getInt("apptheme", 0)==1) {
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
		}else {
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
		}
	}
	private void setFont(){
		Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface mFont01 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface mFont02 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		m_titleTxt.setTypeface(mFont);
		m_backBtn.setTypeface(mFont);
		m_saveBtn.setTypeface(mFont);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Trace: the first resume sees 0, fetches and sets 1; the next resume sees 1, skips the
		// fetch and sets 0 again. Resumes therefore alternate between fetching and not fetching.
		if (resumeInt == 0){
			getData();
			resumeInt = 1;
		}else{
			resumeInt = 0;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// This sets the counter on carFuncSetting, not this class's resumeInt.
		carFuncSetting.resumeInt = 1;
	}
	private void getData(){
		loadingStart();
		GetThread task = new GetThread();
		// The request blocks on the network, so it runs off the main thread; daemon status keeps
		// it from holding the process open.
		task.setDaemon(true);
		task.start();
	}
	public void loadingStart(){
		Log.d("dbg", "gsensor setting loadingStart");
		// If no result arrives within 30000 ms, the handler receives FINISH_LOADING_TIMEOUT and
		// closes the loading screen; loadingStop removes this pending message when a result comes
		// first.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		startActivity(new Intent(this, loadingAct_remote.class));
	}
	public void loadingStop(){
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}
	private void initFinish(){
		// This handler is built on the calling thread, which is the main thread because
		// loadingStop runs from mHandler. It closes the loading activity through its static
		// finishAct 500 ms later.
		Handler hd = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ","loadingStop");
				return true;
			}
		});
		hd.sendEmptyMessageDelayed(0, 500);
	}
	/**
	 * Created on the main thread, so the worker threads post their results here. Toasts and setUI
	 * then run on the main thread. Codes: -1 request or parse failure, 1 save succeeded, 2 server
	 * has no data, 3 value loaded, -100 loading timeout.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == -1) {
				Toast.makeText(GpsUseSetting.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				loadingStop();
			}else if(msg.what == 1) {
				loadingStop();
				Toast.makeText(GpsUseSetting.this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
			}else if(msg.what == 2) {
				Toast.makeText(GpsUseSetting.this, getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
				loadingStop();
			}else if(msg.what == 3) {
				loadingStop();
				setUI();
			}else if(msg.what == FINISH_LOADING_TIMEOUT) {
				loadingStop();
			}
			return true;
		}
	});
	class GetThread extends Thread{
		@Override
		public void run() {
			// car_seq falls back to an empty string when no car is stored, and the request is
			// still sent.
			getData(getString(R.string.external_Setting), prefs.getString("car_seq", ""));
		}
	}
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
		@Override
		public void onCheckChanged(View v, boolean checkState) {
			if(v.equals(sb2_2)) {
				if(checkState) { // true = N
					mGps_yn = "N";
					// The background drawable is swapped by hand here, mirroring what setUI does
					// when the value comes from the server.
					sb2_2.setBackgroundResource(R.drawable.switch_off);
				}else{ // false = Y
					mGps_yn = "Y";
					sb2_2.setBackgroundResource(R.drawable.switch_on);
				}
			}
		}
	};
	/**
	 * Runs on GetThread. Result 1 stores gps_yn into mGps_yn before sending code 3, so setUI on
	 * the main thread reads the new value. Result 2 sends code 2. Any other result, a null body or
	 * a JSON error sends -1.
	 */
	public void getData(String serverUrl, String mCarSeq){
		String result = null;
		// The stored authcode is decrypted with a DescryptDES built from the stored macaddress
		// string before it is sent.
		DescryptDES desEncryption = new DescryptDES(prefs.getString("macaddress",""));
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode", desEncryption.decrypt(prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("car_seq", mCarSeq));
		params.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		params.add(new BasicNameValuePair("device_type", "A"));
		InputStream is = null; 
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// httpTimeOut is parsed as milliseconds and used for both the connect and read
			// timeouts. A non-numeric value throws here and is caught below, leaving is null.
			int timeoutConnection = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(serverUrl);

			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection "+e.toString());
		}

		try {
			// If the connection failed, is is null and building the reader throws; the catch
			// leaves result null, which later becomes code -1. readLine drops line breaks, so a
			// multi-line JSON body is joined into one string, which still parses.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,HTTP.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();

			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result "+e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e("log_tag", "Error closing stream "+e.toString());
				}
			}
			if (httpclient != null) {
				// Each call creates its own client, so shutting down its connection manager
				// releases that request's connections.
				httpclient.getConnectionManager().shutdown();
			}
		}
		try {
			if(result != null) {
				// Example: {"result":1,"gps_yn":"Y"} sets mGps_yn to "Y" and sends 3, and setUI
				// then shows the switch on and unchecked. A missing "result" or "gps_yn" key
				// throws JSONException, which sends -1.
				JSONObject json = new JSONObject(result);
				int Result = json.getInt("result");
				switch (Result) {
					case 1:
						mGps_yn = json.getString("gps_yn");
						mHandler.sendEmptyMessage(3);
						break;
					case 2:
						mHandler.sendEmptyMessage(2);
						break;
					default:
						mHandler.sendEmptyMessage(-1);
						break;

				}
			}else mHandler.sendEmptyMessage(-1);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}

	private void setUI(){
		// mGps_yn is set whenever code 3 reaches the handler, because the fetch assigns it first.
		// Any value other than "Y" is shown as off.
		if(mGps_yn.equals("Y")) {
			sb2_2.setBackgroundResource(R.drawable.switch_on);
			sb2_2.setChecked(false);
		}else{ // N
			sb2_2.setBackgroundResource(R.drawable.switch_off);
			sb2_2.setChecked(true);
		}
	}

	private void setData(){
		loadingStart();
		SetThread task = new SetThread();
		task.setDaemon(true);
		task.start();
	}
	class SetThread extends Thread{
		@Override
		public void run() {
			// Reads the same car_seq preference as the fetch, so the save applies to the car whose
			// setting was loaded.
			setData(getString(R.string.set_GpsUse), prefs.getString("car_seq", ""));
		}
	}

	/**
	 * Runs on SetThread with the value currently held in mGps_yn. Only result 1 sends code 1,
	 * which shows the success toast; every other outcome sends -1.
	 */
	public void setData(String serverUrl, String mCarSeq){
		String result = null;
		DescryptDES desEncryption = new DescryptDES(prefs.getString("macaddress",""));
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode", desEncryption.decrypt(prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("car_seq", mCarSeq));
		// Any value other than "Y" is sent as "N", including null when the switch was never moved
		// and the fetch did not succeed.
		if("Y".equals(mGps_yn)) {
			params.add(new BasicNameValuePair("gps_yn", mGps_yn));
		}else
			params.add(new BasicNameValuePair("gps_yn", "N"));
		params.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		params.add(new BasicNameValuePair("device_type", "A"));
		InputStream is = null;
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(serverUrl);

			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection "+e.toString());
		}

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,HTTP.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();

			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result "+e.toString());
			// Closed here on a read failure because this method's finally block only shuts down
			// the client.
			try { if (is != null) is.close(); } catch (Exception ignored) { }
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		try {
			if(result != null) {
				JSONObject json = new JSONObject(result);
				int Result = json.getInt("result");
				// Unlike the fetch, result 2 is not handled separately; it falls into the -1
				// failure toast.
				if (Result == 1) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(-1);
				}
			}else mHandler.sendEmptyMessage(-1);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
}
