/*
 * Shows the signed-in account's id and password on a dark-styled screen inside the "more" tab, and
 * lets the user open the password-change screen, log out, or go back through the parent tab.
 * Logout first opens a loading screen, then a daemon BackThread runs setData, which posts a form
 * to the logout URL resource and reads the integer "result" field of the JSON reply. setData never
 * touches views; it only sends an outcome code to mHandler, which runs on the main thread.
 * mHandler closes the loading screen and shows a toast, or on success clears stored car-link keys,
 * broadcasts a logout intent and opens the login screen. Stored secrets are decrypted with a
 * DescryptDES keyed by the stored "macaddress" preference.
 */
package com.raltero.magicarmobile.tab.more;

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
import android.widget.Button;
import android.widget.ImageButton;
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

public class userCertDark extends fontActivity implements DefCode
{
	/**
	 * The shared "profile" preferences: read for the displayed credentials and the logout form
	 * fields, and written only on a successful logout.
	 */
	private SharedPreferences prefs;
	
	private ViewGroup m_background;
	private TextView m_emailTitle;
	private TextView m_passTitle;
	private Button m_changePassBtn;
	private TextView moreNum7_Id;
	private TextView moreNum7_Pass;
	private ImageButton m_backBtn;
	private TextView m_titleTxt;
	private Button moreNum7_Logout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercert_dark);
		
		// Mode 0 is MODE_PRIVATE, the same file and mode the other screens below open.
		prefs = this.getSharedPreferences("profile", 0);
		
		moreNum7_Id = (TextView) findViewById(R.id.moreNum7_Id);
		moreNum7_Pass = (TextView) findViewById(R.id.moreNum7_Pass);
		m_changePassBtn = (Button) findViewById(R.id.changePassBtn);
		moreNum7_Logout = (Button) findViewById(R.id.moreNum7_Logout);
		m_backBtn = (ImageButton) findViewById(R.id.backBtn);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_emailTitle = (TextView) findViewById(R.id.emailTitle);
		m_passTitle = (TextView) findViewById(R.id.passTitle);
		
		// One listener serves all three buttons and tells them apart by view identity.
		m_changePassBtn.setOnClickListener(mClickListener);
		moreNum7_Logout.setOnClickListener(mClickListener);
		m_backBtn.setOnClickListener(mClickListener);
		
		m_background = (ViewGroup) findViewById(R.id.background);
		
		// Must run after the findViewById calls above, or setTypeface would be called on null
		// fields.
		setFont();
	}

	private void setFont(){
		Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface tfBodyTitle = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.otf");
		
		m_titleTxt.setTypeface(tfBodyTitle);
		m_emailTitle.setTypeface(tfBold);
		moreNum7_Id.setTypeface(tfBodyTitle);
		m_passTitle.setTypeface(tfBold);
		moreNum7_Pass.setTypeface(tfBodyTitle);
		m_changePassBtn.setTypeface(tfBold);
		moreNum7_Logout.setTypeface(tfLight);

	}
	
	/**
	 * Clicks on any view other than the three buttons fall through every branch and do nothing.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.equals(m_changePassBtn)){
				Intent i = new Intent(userCertDark.this, changePassDark.class);
				startActivity(i);
			}else if(v.equals(moreNum7_Logout)){	
				// The loading screen opens before the thread starts so it covers the whole network
				// call; every code mHandler handles closes it again.
				loadingStart();
				BackThread thread = new BackThread();
				// A daemon thread does not keep the VM alive if the process is otherwise ready to
				// exit.
				thread.setDaemon(true);
				thread.start();
		
			}else if(v.equals(m_backBtn)){
				onBackPressed();
			}
		}
	};
	
	/**
	 * Runs setData off the main thread, because it does blocking network I/O, which Android
	 * rejects on the main thread.
	 */
	class BackThread extends Thread{
		public void run(){
			setData();
		}
	};
	
	/**
	 * Result codes sent to mHandler are 1, -2, -1 for -1 or any other server value, and -3 when
	 * the reply is not a JSON object with an integer "result". For example, if the connection
	 * fails, is stays null, the read throws and is caught, result keeps its "11" seed, and new
	 * JSONObject("11") throws, so the user sees the server-error toast.
	 */
	public void setData() {
		
		
		// Same key as onResume uses, so values encrypted under it decrypt here.
		DescryptDES desEncrypter = new DescryptDES(prefs.getString("macaddress", ""));
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The authcode is stored encrypted and sent in decrypted form.
		nameValuePairs.add(new BasicNameValuePair("authcode", desEncrypter.decrypt(prefs.getString("authcode", "") ) ) );
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		nameValuePairs.add(new BasicNameValuePair("device_id", prefs.getString("device_id", "")));
		
		
        InputStream is = null;
        // Seed kept when nothing can be read; it is not a JSON object, so parsing it always lands
        // in the -3 branch.
        String result = "11";
        HttpClient httpClient = null;
        try {
        		HttpParams httpParams = new BasicHttpParams();
        		// The httpTimeOut string resource is parsed as milliseconds for both the connect
        		// and the socket timeouts; a non-numeric value throws and is caught below, leaving
        		// is null.
        		HttpConnectionParams.setConnectionTimeout(httpParams,
        				Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)) );
        		HttpConnectionParams.setSoTimeout(httpParams, 
        				Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)) );
        		httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        		httpClient = new DefaultHttpClient(httpParams);
                HttpPost httppost = new HttpPost(getResources().getString(R.string.logout) );
                // Form-encoded body in UTF-8, matching the UTF-8 decoding of the reply.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpClient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
        } catch (Exception e) {
                Log.e("log_tag", "Error in http connection "+e.toString());
        }
               
        try {
                // readLine drops line breaks, so a multi-line reply is joined into one string,
                // which JSON parsing tolerates.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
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
                try {
                        if (is != null) is.close();
                } catch (Exception e) {
                        Log.e("log_tag", "Error closing stream "+e.toString());
                }
                // Releases the client's connections whether or not reading succeeded.
                if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
        // parse json data
        try {
        	JSONObject jArray = new JSONObject(result);
            int resultValue = jArray.getInt("result");
            
            prefs.edit();
            
            Log.i("resultValue: ", Integer.toString(resultValue));
            // default shares the -1 branch, so an unexpected code such as 0 or 2 is reported as a
            // server error.
            switch(resultValue){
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
            
        } catch (JSONException e) {
        	mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views and start activities.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case -1:
			case -3:
				loadingStop();
				Toast.makeText(userCertDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				break;
			// Sends the user to login without clearing the stored keys or sending the logout
			// broadcast.
			case -2:
				loadingStop();
				Toast.makeText(userCertDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
				Intent i = new Intent(userCertDark.this, loginDark.class);
				startActivity(i);
				finish();
				break;
			
			case 1:
				loadingStop();
				// Stored keys are cleared and receivers told before the login screen opens.
				logOutBroadcast();
				Intent loginAct = new Intent(userCertDark.this, loginDark.class);
				startActivity(loginAct);
				// Must follow startActivity to apply to that transition.
				overridePendingTransition(R.anim.fadein2, R.anim.hold);
				
				SharedPreferences.Editor e1 = prefs.edit();  
	        	e1.putInt("web_id_true", 0);
	        	e1.apply();
				finish();
				break;
			
			}
		}
	};
	
	/**
	 * Opens the loading activity; loadingStop closes it through its static finishAct, so each
	 * start is paired with exactly one stop in mHandler.
	 */
	public void loadingStart(){
		Log.d("ljh", "usersert loadingStart");
		Intent LoadingAct = new Intent(this, loadingAct_remote.class);
		startActivity(LoadingAct);
	}
	
	public void loadingStop(){
		loadingAct_remote.finishAct();
	}
	
	/**
	 * Re-reads and decrypts the id and password on every resume, so values saved while another
	 * screen was in front show on return.
	 */
	@Override
	public void onResume(){
		super.onResume();
		
		DescryptDES desEncrypter = new DescryptDES(prefs.getString("macaddress", ""));
		moreNum7_Id.setText(desEncrypter.decrypt(prefs.getString("web_id", "")));
        moreNum7_Pass.setText(desEncrypter.decrypt(prefs.getString("web_pass", "")));
		setAppTheme();
	}
	
	/**
	 * Assumes this activity is hosted by a tabMore parent; any other parent fails the cast.
	 */
	public void onBackPressed(){
		tabMore _TabB_ = (tabMore) getParent();
		_TabB_.onBackPressed();
	}

	/* 로그아웃 시 브로드캐스트 */
	private void logOutBroadcast(){
		// Turns off connect_setting and autodoor_enable, blanks ble_Authkey and key-table slots 0
		// to 13, writes asynchronously, then broadcasts the logout action.
		SharedPreferences.Editor e = prefs.edit();
		
		e.putBoolean("connect_setting", false);
		e.putBoolean("autodoor_enable", false);

		e.putString("ble_Authkey", "");
	
		// Fourteen slots are blanked, named ble_keyTable0 through ble_keyTable13.
		for(int i = 0; i < 14; i++)
			e.putString("ble_keyTable"+Integer.toString(i), "");
		e.apply();
		
		Intent iloutBroadCast = new Intent("com.raltero.magicarmobile.logout");
		sendBroadcast(iloutBroadCast);
	}

	private void setAppTheme(){
	}
}
