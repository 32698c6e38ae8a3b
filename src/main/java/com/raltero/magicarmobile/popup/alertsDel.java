/*
 * Confirms deletion of alerts: the confirm button opens the loadingAct_remote overlay and starts a
 * daemon worker thread that posts a form request to the server, either for one alert by alert_seq
 * or, in "day" mode, by del_day. The worker reads the reply, takes the integer "result" from its
 * JSON and posts it as a message code to mHandler. mHandler runs on the main thread, closes the
 * overlay and shows a toast or, on success, resets tabAlerts.resumeInt and closes the popup.
 * Intent extras read in onCreate and the "profile" preferences are the inputs the workers use, and
 * the apptheme preference picks light or dark colors on each resume.
 */
package com.raltero.magicarmobile.popup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.raltero.magicarmobile.tab.tabAlerts;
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
* 알림 삭제를 확인하는 팝업 class이다.
*/

public class alertsDel extends fontActivity{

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
		setContentView(R.layout.alertsdel);
		prefs = getSharedPreferences("profile", 0);
		// Read from the launching intent; delete_mode picks the request in the click listener, and
		// alert_day defaults to 0 when absent.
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
	 * Shared by both buttons; it compares the clicked view against the two fields to choose the
	 * action.
	 */
	OnClickListener mClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v.equals(alertsDel_modify)){ //항목변경이 터치되면
				// The overlay starts before the worker so the network call runs behind it.
				loadingStart();
				if(delete_mode.equals("day")){
					BackThread2 backThread = new BackThread2();
					// Marked daemon so a pending request does not hold the runtime open on exit.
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
	 * Runs on the worker thread and reports only through mHandler. The stored authcode passes
	 * through decrypt on a DescryptDES built from the stored macaddress, then is sent with mem_seq
	 * and alert_seq.
	 */
	public void setData() {
		// Stays "11" when the request or read fails; new JSONObject("11") throws JSONException
		// because the text is not an object, so a failed connection ends as handler code -3.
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
			// The httpTimeOut string resource is parsed as milliseconds for both the connect and
			// the read timeout; a non-numeric value throws inside this try and is logged like a
			// failed connection.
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
			// When the request failed, is is null and building the reader throws, which the catch
			// logs while result stays unchanged. Lines are joined without separators, so a JSON
			// body split over several lines still parses.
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
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e("log_tag", "Error closing stream " + e.toString());
				}
			}
			if (httpclient != null) {
				// Each call builds its own client, so shutting down its connection manager here
				// releases that client's connections.
				httpclient.getConnectionManager().shutdown();
			}
		}
		
	
		// 받은 결과값을 json으로 읽어 핸들러에 전달한다.
		try {
			JSONObject json = new JSONObject(result);
			// A missing or non-integer "result" also lands in the JSONException branch. Codes
			// other than -2, -1 and 1 send nothing, which leaves the overlay to close on its own
			// 30-second timer.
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
	 * Opens the overlay as a separate activity; loadingStop closes it through the overlay's static
	 * reference, not through this popup.
	 */
	public void loadingStart() {  //로딩창 시작
        Log.d("ljh","alertdel loadingStart");
		startActivity(new Intent(alertsDel.this, loadingAct_remote.class));
	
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
	 * Follows the same request, read and dispatch steps as setData, but posts del_day to the
	 * alertsdayurl resource instead of alert_seq to alertsdelurl.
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
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Log.e("log_tag", "Error closing stream " + e.toString());
				}
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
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
	  * Reapplied on every resume so a theme change made elsewhere shows when the popup returns to
	  * the front.
	  */
	 public void onResume() {
	        super.onResume();
	        setAppTheme();
	    }
	 private void setAppTheme()
	 {
		 int apptheme = prefs.getInt("apptheme", 0);
		 // Only the value 1 gives the black scheme; 0, the default, and any other value fall to
		 // white.
		 if(apptheme == 1){ //black

			 m_background.setBackgroundColor(Color.BLACK);
			 m_explain.setTextColor(Color.WHITE);
		 }else{//white
			 m_background.setBackgroundColor(Color.WHITE);
			 m_explain.setTextColor(Color.BLACK);
		 }
	 }
	 /**
	  * Created on the main thread during field initialization, so its messages run there and can
	  * show toasts and finish the activity. Every branch closes the overlay first; -3 and -1 show
	  * the same server1 text, and -2 shows pass1.
	  */
	 Handler mHandler = new Handler() {
		 @Override 
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
				 case -3: //연결 실패
					loadingStop();
					Toast.makeText(alertsDel.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
					break;
				 case -2: //인증 실패시
					loadingStop();
					Toast.makeText(alertsDel.this, getResources().getString(R.string.pass1), Toast.LENGTH_SHORT).show();
					break;
				case -1://서버 접속 불안정
					loadingStop();
					Toast.makeText(alertsDel.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
					break;
				case 1: //성공
			  		loadingStop();
			  		// Set on success only, before finish; failure codes leave it unchanged.
			  		tabAlerts.resumeInt = 0;
				    finish();
					break;
				}
			}
		};
}
