/*
 * Confirms alert deletion on the dark layout. The confirm button opens the loadingAct_remote
 * overlay and starts a daemon worker that posts either one alert_seq or, in "day" mode, a del_day
 * count to the server. The worker turns the JSON "result" of the reply into a message code for
 * mHandler on the main thread. That handler closes the overlay and shows a toast or, on success,
 * resets tabPremiumAlerts.resumeInt and closes the popup. Inputs come from the launching intent's
 * extras and the "profile" preferences.
 */
package com.raltero.magicarmobile.popup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.tab.tabPremiumAlerts;
import com.raltero.magicarmobile.util.DescryptDES;
import com.raltero.magicarmobile.util.RecycleUtil;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
* 알림 삭제를 확인하는 팝업 class이다. (다크 레이아웃)
*/

public class alertsDelDark extends fontActivity{

	private String alert_seq;
	private String delete_mode;
	private int delete_day;
	private Button alertsDel_modify;
	private Button alertsDel_cancel;
	
	private TextView m_explain;
	
	private Intent intent;
	private ViewGroup m_background;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.alertsdel_dark);
		prefs = getSharedPreferences("profile", 0);
		// Taken from the launching intent; alert_day falls back to 0 when the extra is missing,
		// and delete_mode is compared against "day" on confirm.
		alert_seq = getIntent().getStringExtra("alert_seq");
		delete_mode = getIntent().getStringExtra("delete_mode");
		delete_day = getIntent().getIntExtra("alert_day", 0);
		alertsDel_modify  = (Button)findViewById(R.id.alertsDel_modify);
		alertsDel_cancel  = (Button)findViewById(R.id.alertsDel_cancel);
		alertsDel_modify.setOnClickListener(mClickListener);
		alertsDel_cancel.setOnClickListener(mClickListener);
		m_background      = (ViewGroup)findViewById(R.id.background);
		m_explain         = (TextView)findViewById(R.id.alertsDel_Tv);
	}
	/**
	 * One listener serves both buttons and tells them apart by comparing the clicked view with
	 * each field.
	 */
	OnClickListener mClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.equals(alertsDel_modify)){ //항목변경이 터치되면
				// Starting the overlay first keeps a progress screen up while the worker waits on
				// the network.
				loadingStart();
				if(delete_mode.equals("day")){
					BackThread2 backThread = new BackThread2();
					// The worker is a daemon so a request still in flight does not keep the
					// runtime alive when it exits.
					backThread.setDaemon(true);
					backThread.start();					 
				}else{
					BackThread backThread = new BackThread();
					backThread.setDaemon(true);
					backThread.start();
				}
			}else if(v.equals(alertsDel_cancel)){ //취소가 터치되면
				finish();
			}
		}	
	};
	
	class BackThread extends Thread {
		public void run() {
		setData();	
		}
	}
	
	/**
	 * Worker-thread body that touches no views and reports only by posting to mHandler. It sends
	 * the stored authcode, after decrypt on a DescryptDES built from the stored macaddress value,
	 * together with mem_seq and alert_seq.
	 */
	public void setData() {
		// If the request or the read fails this stays "11", which new JSONObject rejects because
		// it is not a JSON object, so the caller sees code -3.
		String result = "11";
		DescryptDES crypto = new DescryptDES(prefs.getString("macaddress",""));
		ArrayList<NameValuePair> alertsdelitems = new ArrayList<NameValuePair>();
		alertsdelitems.add(new BasicNameValuePair("authcode", crypto.decrypt(prefs.getString("authcode", ""))));
		alertsdelitems.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		alertsdelitems.add(new BasicNameValuePair("alert_seq", alert_seq));					
		Log.i("alert_seq: " , alert_seq);		
		InputStream is = null;
		HttpClient httpclient = null;
	
		// http post
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts use the integer parsed from the httpTimeOut resource, in milliseconds;
			// a parse failure is caught below as a connection error.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(getResources().getString(R.string.alertsdelurl));
			httppost.setEntity(new UrlEncodedFormEntity(alertsdelitems, "UTF-8"));
			HttpResponse httpserver = httpclient.execute(httppost);
			HttpEntity serverEntity = httpserver.getEntity();
			is = serverEntity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
	
		// 서버에서 응답받은 데이터를 스트링으로 변환한다.
		try {
			// A null stream after a failed request makes this construction throw, and the catch
			// keeps the default result. Joining lines without separators still yields parseable
			// JSON when the body spans several lines.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
			Log.i("alertsDel ", result);	
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				Log.e("log_tag", "Error closing stream " + e.toString());
			}
			// The client is created per call, so its connection manager is shut down here to
			// release what it opened.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		
	
		// 받은 결과값을 json으로 읽어 핸들러에 전달한다.
		try {
			JSONObject json = new JSONObject(result);
			// A missing or non-numeric "result" throws JSONException and becomes -3. Any other
			// number posts nothing, so the overlay then stays until its own 30-second timer ends
			// it.
			switch (json.getInt("result")) {
				case -2:
					mHandler.sendEmptyMessage(-2);
					break;
				case -1:
					mHandler.sendEmptyMessage(-1);
					break;
				case 1:
					mHandler.sendEmptyMessage(1);
					break;
				default:
					break;
				}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
		e.printStackTrace();
		}
	}
	
	
	class BackThread2 extends Thread {
		public void run() {
		setData2();	
		}
	}
	
	/**
	 * The overlay is its own activity; loadingStop finishes it through that activity's static
	 * reference.
	 */
	public void loadingStart() {  //로딩창 시작
        Log.d("ljh","alertdel loadingStart");
		startActivity(new Intent(alertsDelDark.this, loadingAct_remote.class));
	
	}
	
	public void loadingStop() {  //로딩창 끝
		loadingAct_remote.finishAct() ;
	}
	
	@Override
	public void onDestroy() { 
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}
	
	/**
	 * Uses the same post, read and dispatch sequence as setData, but targets the alertsdayurl
	 * resource and sends del_day in place of alert_seq.
	 */
	public void setData2() {
		String result = "11";
		DescryptDES crypto = new DescryptDES(prefs.getString("macaddress",""));
		ArrayList<NameValuePair> alertsdelitems = new ArrayList<NameValuePair>();
		//핸드셋에서 가져오는부분
		alertsdelitems.add(new BasicNameValuePair("authcode", crypto.decrypt(prefs.getString("authcode",""))));
		alertsdelitems.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq","")));
		alertsdelitems.add(new BasicNameValuePair("mem_seq", prefs.getString("car_seq",prefs.getString("car_seq",""))));
		alertsdelitems.add(new BasicNameValuePair("del_day", delete_day +""));	

		InputStream is = null;
		HttpClient httpclient = null;
	
		// http post
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(getResources().getString(R.string.alertsdayurl));
			httppost.setEntity(new UrlEncodedFormEntity(alertsdelitems, "UTF-8"));
			HttpResponse httpserver = httpclient.execute(httppost);
			HttpEntity serverEntity = httpserver.getEntity();
			is = serverEntity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
	
		// 서버에서 응답받은 데이터를 스트링으로 변환한다.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
			Log.i("alertsDel ", result);	
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				Log.e("log_tag", "Error closing stream " + e.toString());
			}
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		
	
		// 받은 결과값을 json으로 읽어 핸들러에 전달한다.
		try {
			JSONObject json = new JSONObject(result);
			switch (json.getInt("result")) {
				case -2:
					mHandler.sendEmptyMessage(-2);
					break;
				case -1:
					mHandler.sendEmptyMessage(-1);
					break;
				case 1:
					mHandler.sendEmptyMessage(1);
				break;
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
		e.printStackTrace();
		}
	}
	

	
	 /**
	  * The theme hook runs on every resume.
	  */
	 public void onResume() {
	        super.onResume();
	        setAppTheme();
	    }
	 /**
	  * Has no body, so the colors set in alertsdel_dark stay as the layout defines them.
	  */
	 private void setAppTheme()
	 {
	 }
	 /**
	  * Bound to the main thread because it is built during field initialization there, so toasts
	  * and finish are called on the UI thread. Each failure branch stops the overlay before its
	  * toast; -3 and -1 share the server1 text, and -2 uses pass1.
	  */
	 Handler mHandler = new Handler() {
		 @Override 
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
				 case -3: //연결 실패
					loadingStop();
					Toast.makeText(alertsDelDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
					break;
				 case -2: //인증 실패시
					loadingStop();
					Toast.makeText(alertsDelDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_SHORT).show();
					break;
				case -1://서버 접속 불안정
					loadingStop();
					Toast.makeText(alertsDelDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
					break;
				case 1: //성공
			  		loadingStop();
			  		// Reset only on success and before finish; failure codes never change it.
			  		tabPremiumAlerts.resumeInt = 0;
				    finish();
					break;
				}
			}
		};
}
