/*
 * Shows the stored account id and password and offers password change and logout. Both values sit
 * in the "profile" preferences and are decrypted through DescryptDES, built from the stored
 * "macaddress" string. Logout opens a loading screen, then a daemon BackThread runs setData, which
 * posts a form to the logout URL and turns the JSON reply into a code sent to mHandler. mHandler,
 * on the main thread, then clears session data and returns to login, shows a server error, or
 * shows a password message and returns to login. Colours follow the "apptheme" preference on each
 * resume.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.Ble.DefCode;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONException;
import org.json.JSONObject;

public class userCert extends fontActivity implements DefCode{

	private SharedPreferences prefs;
	private TextView moreNum7_Id;
	private TextView moreNum7_Pass;
	private Button m_changePassBtn;
	private Button moreNum7_Logout;

	private TextView m_backBtn;

	private TextView m_titleTxt;
	private TextView m_emailTitle;
	private TextView m_passTitle;
	private ViewGroup m_background;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercert);
		
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

		moreNum7_Id = (TextView)findViewById(R.id.moreNum7_Id);
		moreNum7_Pass = (TextView)findViewById(R.id.moreNum7_Pass);
		m_changePassBtn = (Button)findViewById(R.id.changePassBtn);
		moreNum7_Logout = (Button)findViewById(R.id.moreNum7_Logout);
		
		m_backBtn = (TextView)findViewById(R.id.backBtn);

		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_emailTitle = (TextView) findViewById(R.id.emailTitle);
		m_passTitle = (TextView) findViewById(R.id.passTitle);
		
		
		m_changePassBtn.setOnClickListener(mClickListener);
		moreNum7_Logout.setOnClickListener(mClickListener);
		
		m_backBtn.setOnClickListener(mClickListener);

		m_background = (ViewGroup) findViewById(R.id.background);

		setFont();
	}

	private void setFont(){

		Typeface rFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface lFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.otf");

		//타이틀
		m_titleTxt.setTypeface(rFont);
		//백버튼
		m_backBtn.setTypeface(rFont);

		//이메일
		m_emailTitle.setTypeface(rFont);

		moreNum7_Id.setTypeface(mFont);

		//비밀번호
		m_passTitle.setTypeface(rFont);
		moreNum7_Pass.setTypeface(mFont);
		//비밀번호 변경
		m_changePassBtn.setTypeface(rFont);

		//로그아웃
		moreNum7_Logout.setTypeface(lFont);

	}

	/**
	 * One listener serves all three buttons, told apart by comparing the clicked view. Logout
	 * starts the loading screen, then runs setData on a daemon thread so the blocking HTTP call
	 * stays off the UI thread and does not keep the process alive.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(m_changePassBtn)) {
				Intent intent = new Intent(userCert.this,changePass.class);
				userCert.this.startActivity(intent);
			}else if(v.equals(moreNum7_Logout)){
				loadingStart();
				BackThread thread = new BackThread();
		        thread.setDaemon(true);
		        thread.start();
			}else if(v.equals(m_backBtn)){
				onBackPressed();
			}
		}
	};
	
	/**
	 * Created with no Looper argument during activity construction, so it runs on the main thread
	 * and can touch views. It receives the codes setData posts: 1 for success, -1 or -3 for a
	 * server error, -2 for a password error; any other code is ignored.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){

			case 1:
				loadingStop();
				// Session flags and BLE keys are cleared and the logout broadcast sent before the
				// login screen opens; web_id_true is reset afterwards, then this screen closes.
				logOutBroadcast();
				
				Intent intent = new Intent(userCert.this, loginDark.class);
				userCert.this.startActivity(intent);
				userCert.this.overridePendingTransition(R.anim.fadein2, R.anim.hold);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("web_id_true",0); 					//아이디 success
				editor.apply();
				finish();
				break;
			case -1:
			case -3:
				loadingStop();
				Toast.makeText(userCert.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				break;
			// The login screen opens without clearing the stored keys or web_id_true, unlike case
			// 1.
			case -2:
				loadingStop();
				Toast.makeText(userCert.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
				intent = new Intent(userCert.this, loginDark.class);
				userCert.this.startActivity(intent);

				userCert.this.finish();
				break;
			}
		}
    };
    
	/**
	 * Runs on BackThread. Builds the logout form from stored values, with authcode decrypted by
	 * the same macaddress-based DescryptDES used in onResume; missing keys are sent as empty
	 * strings.
	 */
	public void setData(){
		
		DescryptDES decrypt = new DescryptDES(prefs.getString("macaddress", ""));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode",decrypt.decrypt(prefs.getString("authcode", ""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq",prefs.getString("mem_seq","")));
        nameValuePairs.add(new BasicNameValuePair("device_token",prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
        nameValuePairs.add(new BasicNameValuePair("device_id",prefs.getString("device_id","")));
        InputStream is=null;
        HttpClient httpclient = null;
        String result = null;
        //http post
        try{
        	// Both timeouts come from one string resource parsed as milliseconds; a non-numeric
        	// value throws and is caught below like a connection error.
        	int timeoutConnection = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
			int timeoutSocket = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));

		  	// Set the default socket timeout (SO_TIMEOUT)
		  	// in milliseconds which is the timeout for waiting for data.
		  	HttpParams httpParameters = new BasicHttpParams();
		  	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		  	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

	        httpclient = new DefaultHttpClient(httpParameters);
	        HttpPost httppost = new HttpPost(getResources().getString(R.string.logout));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	        // Blocks until the server answers or a timeout expires.
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        is = entity.getContent();
        }catch(Exception e){
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        //convert response to string
        try{
            // If the connection failed, is is still null and this read throws. result then becomes
            // "11", which JSONObject rejects below, so the handler gets -3.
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
            result = "11";
        }finally{
            if(is != null){
                try{
                    is.close();
                }catch(Exception e){
                    Log.e("log_tag", "Error closing stream "+e.toString());
                }
            }
            // Shuts down the client's connections whether or not the read succeeded.
            if(httpclient != null){
                httpclient.getConnectionManager().shutdown();
            }
        }
        //parse json data
        try{
            JSONObject json_data = new JSONObject(result);

            // A reply with no int "result" field throws JSONException and is reported as -3.
            int result_num = json_data.getInt("result");
            SharedPreferences.Editor edit = prefs.edit();
            
            
            Log.i("resultValue: ", Integer.toString(result_num));
            // default sits before case -1 with no break, so any unlisted code, e.g. 0 or 2, falls
            // through and is reported as -1.
            switch(result_num){
            default:
            case -1:
            	mHandler.sendEmptyMessage(-1);
            	break;
            case -2:
            	mHandler.sendEmptyMessage(-2);
            	break;
            case 1:
            	mHandler.sendEmptyMessage(1);
            	break;
            }
            
        }catch(JSONException e){
        	mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }
	}
	
	/**
	 * A new worker is created and started on each logout tap; its only job is to call setData.
	 */
	class BackThread extends Thread{
		public BackThread(){            
        }
		@Override
        public void run() {               
			userCert.this.setData();
        }
    }
	
	public void loadingStart(){
		Log.d("dbg", "usersert loadingStart");
		Intent i = new Intent(this,loadingAct_remote.class);
		startActivity(i);
	}
	/**
	 * Closes the loading screen through loadingAct_remote's static finishAct, so no reference to
	 * that activity is needed here.
	 */
	public void loadingStop(){
		loadingAct_remote.finishAct();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Decrypted again on every resume, so stored values that changed while another screen was
		// in front show on return.
		DescryptDES decrypt = new DescryptDES(prefs.getString("macaddress", ""));
		moreNum7_Id.setText(decrypt.decrypt(prefs.getString("web_id","")));
		moreNum7_Pass.setText(decrypt.decrypt(prefs.getString("web_pass","")));

		setAppTheme();
	}


	@Override
	public void onBackPressed() {
		tabMore activityGroup = (tabMore) getParent();
		activityGroup.onBackPressed();
	}

	/**
	 * apptheme 1 gives a black background with white text; any other value, including the 0
	 * default, gives the reverse. The back, password-change and logout buttons keep their own
	 * colours.
	 */
	private void setAppTheme(){

		if (prefs.getInt("apptheme", 0) == 1) {
			m_background.setBackgroundColor(Color.BLACK);

			m_titleTxt.setTextColor(Color.WHITE);
			m_emailTitle.setTextColor(Color.WHITE);
			moreNum7_Id.setTextColor(Color.WHITE);
			m_passTitle.setTextColor(Color.WHITE);
			moreNum7_Pass.setTextColor(Color.WHITE);

		} else {
			m_background.setBackgroundColor(Color.WHITE);

			m_titleTxt.setTextColor(Color.BLACK);
			m_emailTitle.setTextColor(Color.BLACK);
			moreNum7_Id.setTextColor(Color.BLACK);
			m_passTitle.setTextColor(Color.BLACK);
			moreNum7_Pass.setTextColor(Color.BLACK);

		}

	}
	/**
	 * Turns off the connection and auto-door flags, blanks the BLE auth key and the entries
	 * ble_keyTable0 through ble_keyTable13, applies the edit, then sends a broadcast whose action
	 * ends in ".logout".
	 */
	private void logOutBroadcast(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("connect_setting",false);
		editor.putBoolean("autodoor_enable",false);
		editor.putString("ble_Authkey","");
		for(int i=0;i<14;i++){
			editor.putString("ble_keyTable"+ Integer.toString(i),"");
		}
		editor.apply();
		Intent intent = new Intent("com.raltero.magicarmobile.logout");
		sendBroadcast(intent);  
	}
}
