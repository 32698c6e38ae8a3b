/*
 * Signs a user in to a remote service and stores the session it returns. The login button checks
 * both fields, opens a loading screen and starts a daemon background thread. That thread posts the
 * id, password and language as a UTF-8 form to the login URL resource and parses the JSON reply.
 * It then signals the main-thread handler with 0 (success), 1 (rejected or unparseable) or 100
 * (server result -100), and the handler closes the loading screen and moves on or shows an error.
 * On success the thread first writes session fields into the "profile" preferences, some passed
 * through DescryptDES.Encrypt. onCreate clears the stored session and requests runtime and
 * location permissions, and onResume applies a light or dark theme from the same preferences.
 */
package com.raltero.magicarmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.util.DescryptDES;
import com.raltero.magicarmobile.util.RecycleUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class login extends Activity {

    private EditText loginId;
    private EditText loginPassword;

    private Button m_loginBtn, m_browseBtn;
    private TextView m_joinTxt;
    private TextView m_errorTxt, m_emptyIdTxt;
    private TextView m_findIDTxt, m_findPassTxt, m_skTxt, mJoinServiceTxt;

    Animation animation3, animation4;

    private SharedPreferences prefs;
    private ViewGroup m_background;
    /**
     * Sent with every login request: "en" only when the default locale's string is exactly
     * "en_US", otherwise "ko" (so "en_GB" also gives "ko").
     */
    private String language;

    /**
     * Built during construction on the main thread with no explicit Looper, so handleMessage runs
     * on the UI thread; BackThread reports here because it cannot touch views or start activities
     * itself.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	switch (msg.what)
        	{
        	    case 0:
        	    	loadingStop();
        	    	// A true "config4" routes through inputPassDark instead of straight to
        	    	// mainMenu; either way the login screen then finishes so it is not left on the
        	    	// back stack.
        	    	if(prefs.getBoolean("config4", false) == true)
        	    	{
        	    		Intent intent = new Intent(login.this,inputPassDark.class);
        	    		startActivity(intent);
        	    		overridePendingTransition(R.anim.fadein, R.anim.hold);
        	    	}
        	    	else
        	    	{
        	    		Intent intent = new Intent(login.this,mainMenu.class);
        	    		startActivity(intent);
        	    		overridePendingTransition(R.anim.fadein, R.anim.hold);
        	    	}
        	    	finish();
        	    	break;        	  	
        	    // Reached both for server result -1 and for any JSONException in setData,
        	    // including the "11" fallback, which is not a JSON object.
        	    case 1:
        	    	loadingStop();
        			m_errorTxt.setText(getResources().getString(R.string.login1));
        			m_errorTxt.setVisibility(View.VISIBLE);
        			break;
        	    case 100:
        	    	loadingStop();
        			m_errorTxt.setText(getResources().getString(R.string.dealer_account));
        			m_errorTxt.setVisibility(View.VISIBLE);
        			break;
        	}
        }
    };
    
	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Every attempt first hides the previous error; the id is checked before the password,
			// so with both empty only the id message shows.
			if(v.equals(m_loginBtn))
			{
				m_errorTxt.setVisibility(View.GONE);
				
				if(loginId.length() > 0){
					if(loginPassword.length()>0){
						
						loadingStart();
						
						// The request must run off the main thread; as a daemon the thread does
						// not keep the process alive on its own.
						BackThread thread = new BackThread();
						thread.setDaemon(true);
						thread.start();
					}else{
						m_errorTxt.setText(getResources().getString(R.string.pass3));
						m_errorTxt.setVisibility(View.VISIBLE);
					}
				}else {
					m_errorTxt.setText(getResources().getString(R.string.id1));
					m_errorTxt.setVisibility(View.VISIBLE);
				}
			}else if (v.equals(m_browseBtn)) {
     			// Browsing without an account marks demo mode with demos=1; a successful login
     			// writes demos=0.
     			SharedPreferences.Editor editor = prefs.edit();
    			editor.putInt("demos", 1);
    			editor.apply();		
    			Intent intent = new Intent(login.this, mainMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.hold);
				finish();	
			}else if (v.equals(m_joinTxt)) {
     			startJoin(); 
     		}else if (v.equals(m_findIDTxt)) {
     			findID(); 
     		}else if (v.equals(m_findPassTxt)) {
     			findPassword(); 
     		} else if (v.equals(m_skTxt)) {
     			startSK();

			} else if (v.equals(mJoinServiceTxt)) {
				startApply();
			}
		}
	};

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

		// Permission requests are asynchronous; their results arrive later in
		// onRequestPermissionsResult, not here.
		checkMagicarPermission();

		// Has to be assigned before initProfile and before any click or handler message, all of
		// which read or write it.
		prefs = getSharedPreferences("profile",0);	

		// Each time this screen is created, the previous session's authcode, mem_seq and car_seq
		// are blanked to empty strings.
		initProfile();

        loginId = (EditText)findViewById(R.id.loginId);
        loginPassword = (EditText)findViewById(R.id.loginPassword);
        m_loginBtn = (Button)findViewById(R.id.loginBtn);
        m_browseBtn = (Button)findViewById(R.id.browseBtn);
        m_joinTxt = (TextView)findViewById(R.id.joinTxt);
        m_emptyIdTxt = (TextView)findViewById(R.id.emptyIdTxt);        

		m_findIDTxt = (TextView)findViewById(R.id.findIDTxt);
		m_findPassTxt = (TextView)findViewById(R.id.findPassTxt);
		m_skTxt = (TextView)findViewById(R.id.joinSKTxt);
		mJoinServiceTxt = (TextView)findViewById(R.id.joinServiceTxt);

        m_loginBtn.setOnClickListener(mClickListener);
        m_browseBtn.setOnClickListener(mClickListener);
        m_joinTxt.setOnClickListener(mClickListener);
        m_findIDTxt.setOnClickListener(mClickListener);
        m_findPassTxt.setOnClickListener(mClickListener);
        m_skTxt.setOnClickListener(mClickListener);
		mJoinServiceTxt.setOnClickListener(mClickListener);

		animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		
		Locale loc = this.getResources().getConfiguration().locale;
		if(Locale.getDefault().toString().compareTo("en_US") == 0){
			language = "en";
		}else{
			language = "ko";
		}
		
		m_errorTxt = (TextView)findViewById(R.id.errorMsg);
		m_background = (ViewGroup)findViewById(R.id.background);
		// Runs last because it sets fonts on the views bound above.
		setFont();
    }
    
	private void initProfile() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("authcode", "");
		editor.putString("mem_seq", "");
		editor.putString("car_seq", "");
		editor.apply();
	}

	private void setFont()
    {
		Typeface tfM, tfL;
		tfM = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Regular.otf"); 
		tfL = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Light.otf");	
		
		loginId.setTypeface(tfM);
		loginPassword.setTypeface(tfM);
		m_loginBtn.setTypeface(tfM);
		m_browseBtn.setTypeface(tfM);
		m_emptyIdTxt.setTypeface(tfM);

        // The span runs from 0 to the string's full length, so the whole join label is underlined.
        String str = getResources().getString(R.string.strJoin); // UnderLIne Text
        SpannableString content = new SpannableString(str);
        content.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        
		m_joinTxt.setTypeface(tfM); // UnderLIne Text	
		m_joinTxt.setText(content);

		m_findIDTxt.setTypeface(tfM);
		m_findPassTxt.setTypeface(tfM);
		m_skTxt.setTypeface(tfM);
		mJoinServiceTxt.setTypeface(tfM);
	}
	   
    /**
     * Wraps setData so the network call and parsing run on a separate thread.
     */
    class BackThread extends Thread{
    	public BackThread(){}
    	
    	public void run() {
    		setData();
    	}
    }
    
    /**
     * Works in three stages: send the form, read the whole body into result, then parse result and
     * post exactly one handler message for result codes -100, 1 and -1.
     */
    public void setData()
    {
    	String id, password, result = "";
    	
    	id = loginId.getText().toString();
    	password = loginPassword.getText().toString();
    	
    	// Capacity 3 matches the id, pw and language fields added below.
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
  	  	nameValuePairs.add(new BasicNameValuePair("id", id));
  	  	nameValuePairs.add(new BasicNameValuePair("pw", password));

		nameValuePairs.add(new BasicNameValuePair("language", language));

  	  	///////////////////  entity  ////////////////////
  		InputStream is = null;
  		HttpClient httpclient = null;
  
  	  	try{
      		HttpParams params = new BasicHttpParams();
      		// Forces HTTP/1.1 for the request.
      		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
      		// Instantiate an HttpClient
      		httpclient = new DefaultHttpClient(params);

      		HttpPost httppost = new HttpPost(getResources().getString(R.string.loginurl));
      		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

      		// Blocks until the server answers; any failure here is only logged and leaves is null
      		// for the next stage.
      		HttpResponse response = httpclient.execute(httppost);
      		HttpEntity entity = response.getEntity();

      		is = entity.getContent();
      	}catch(Exception e){
      		Log.e("log_tag", "Error in http connection "+e.toString());
      	}

      	// a missing stream (failed connection) also ends up here and yields the fallback result
      	try{
      		// Uses an 8-character buffer; lines are joined without separators, which keeps a JSON
      		// body intact.
      		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
      		StringBuilder sb = new StringBuilder();
      		String line = null;
      		while ((line = reader.readLine()) != null) {
      			sb.append(line);
      		}

      		is.close();

      		result = sb.toString();

      		Log.i("login: ", "response length " + result.length());

      	}catch(Exception e){
      		e.printStackTrace();
      		Log.e("log_tag", "Error converting result "+e.toString());
      		try {
      			if (is != null) is.close();
      		} catch (Exception ignored) {
      		}
      		// "11" cannot parse as a JSON object, so the parse below throws JSONException and the
      		// handler gets message 1.
      		result = "11";   	
      	}finally{
      		// Runs on every path once a client exists, releasing its connections whether reading
      		// succeeded or not.
      		if (httpclient != null) httpclient.getConnectionManager().shutdown();
      	}

	  	// A missing "result" key also throws JSONException here, which ends in message 1.
	  	try{
	  		JSONObject jObject = new JSONObject(result);
	  		// 파싱 데이터 설정
	  		int rcode = jObject.getInt("result");
	  		switch (rcode) {
				// -100 maps to handler message 100, which shows the dealer-account message.
				case -100:
					mHandler.sendEmptyMessage(100);
					break;
				case 1:
					SharedPreferences.Editor editor = prefs.edit();
					TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
					// This default stays when READ_PHONE_STATE is not granted or the lookup
					// throws; if getLine1Number returns null, the concatenations below embed the
					// text "null".
					String line1Number = "01012345678";
					try{
						int permissionCheck= ContextCompat.checkSelfPermission(getApplicationContext(),
								Manifest.permission.READ_PHONE_STATE);
						if(permissionCheck== PackageManager.PERMISSION_GRANTED){
							line1Number = telManager.getLine1Number();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
		
					DescryptDES descryptDES = null;
			  		// Without a telephony service the seed is the Wi-Fi MAC, or ANDROID_ID when
			  		// that is null, followed by the number and the desKey resource; the same
			  		// string is saved as "macaddress".
			  		if(telManager == null){
	            		WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	            	    String mac = wm.getConnectionInfo().getMacAddress();
	            	    
	            	    if(mac == null){
	            	    	mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	            	    }
	
	  					descryptDES = new DescryptDES(mac + line1Number + getResources().getString(R.string.desKey)); 
						editor.putString("macaddress", mac + line1Number + getResources().getString(R.string.desKey));
			  		}else{ 
			  			// With a telephony service every branch below builds DescryptDES from
			  			// ANDROID_ID plus the number only, while "macaddress" stores that string
			  			// with desKey appended.
			  			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			  			
						try{
							int permissionCheck= ContextCompat.checkSelfPermission(getApplicationContext(),
									Manifest.permission.READ_PHONE_STATE);
							if(permissionCheck== PackageManager.PERMISSION_GRANTED){
					  			descryptDES = new DescryptDES(android_id + line1Number); 
								editor.putString("macaddress", android_id + line1Number + getResources().getString(R.string.desKey));
							}else{
					  			descryptDES = new DescryptDES(android_id + line1Number); 
								editor.putString("macaddress", android_id + line1Number + getResources().getString(R.string.desKey));
							}
						}catch (Exception e) {
							e.printStackTrace();
				  			descryptDES = new DescryptDES(android_id + line1Number); 
							editor.putString("macaddress", android_id + line1Number + getResources().getString(R.string.desKey));
						}
			  		}

			  		// Each getString or getInt throws JSONException if its key is absent; apply is
			  		// then never reached, so none of this editor's changes are saved and message 1
			  		// is sent.
			  		editor.putString("car_seq", jObject.getString("car_seq"));
			  		editor.putInt("device_code", jObject.getInt("device_code"));
			  		// Only authcode, the typed id and the typed password go through Encrypt; the
			  		// other server fields are stored as received.
			  		editor.putString("authcode", descryptDES.Encrypt(jObject.getString("authcode")));
			  		editor.putString("mem_seq", jObject.getString("mem_seq"));
	
			  		editor.putString("web_id", descryptDES.Encrypt(loginId.getText().toString()));
			  		editor.putString("web_pass", descryptDES.Encrypt(loginPassword.getText().toString()));
			  		
			  		editor.putString("car_profile", jObject.getString("car_profile"));
			  		editor.putString("car_name", jObject.getString("car_name"));
			  		editor.putString("device_version", jObject.getString("device_version"));
			  		
			  		// web_id_true=1 together with demos=0 records a real, non-demo sign-in.
			  		editor.putInt("web_id_true", 1);
			  		editor.putInt("demos", 0);
			  	
			  		if(jObject.has("ble_mac")) {
			  			// Only a 12-character value is accepted and split into six colon-separated
			  			// pairs, e.g. "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; any other length
			  			// leaves the stored value unchanged.
			  			if(jObject.getString("ble_mac").length()==12) {
			  				String macAddress = jObject.getString("ble_mac").substring(0, 2)+":";
			  				macAddress += jObject.getString("ble_mac").substring(2, 4)+":";
			  				macAddress += jObject.getString("ble_mac").substring(4, 6)+":";
			  				macAddress += jObject.getString("ble_mac").substring(6, 8)+":";
			  				macAddress += jObject.getString("ble_mac").substring(8, 10)+":";
			  				macAddress += jObject.getString("ble_mac").substring(10, 12);
				  			editor.putString("shkey_setting_serachmac_data", macAddress);
			  			}
			  		} 
			  		if(jObject.has("ble_version")) {
			  			editor.putString("ble_version", jObject.getString("ble_version"));
			  		} 
			  		if(jObject.has("ble_auth")) {
			  			// The JSON key "ble_auth" is saved under the preference key "ble_Authkey".
			  			editor.putString("ble_Authkey", jObject.getString("ble_auth"));
			  		} 
					if (jObject.has("key_table")) {
						// saveKeyTable uses its own editor and applies it before this editor's
						// apply below.
						saveKeyTable(jObject.getString("key_table"));
					}
			  		editor.apply();

					// Sent only after apply, whose in-memory update is immediate, so the next
					// screen reads the new session values.
					mHandler.sendEmptyMessage(0);
					break;
				case -1:
					mHandler.sendEmptyMessage(1);
					break;
			}
	  		   	
	  	}catch(JSONException e){

			// Malformed, empty or fallback bodies all end here with the generic login error.
			mHandler.sendEmptyMessage(1);
	  		e.printStackTrace();
	  	}  

    }
    
    /**
     * The loading indicator is a separate activity, started over this one.
     */
    public void loadingStart() {
        Log.d("ljh", "login loadingStart");

        Intent intent = new Intent(login.this,loadingAct_remote.class);
        startActivity(intent);

    }

    /**
     * Each handler case calls this before acting, through loadingAct_remote's static finishAct.
     */
    public void loadingStop() {
    	loadingAct_remote.finishAct();
    }
    
	/**
	 * Joining starts at the terms screen.
	 */
	private void startJoin(){  
        Intent intent = new Intent(this, TermsActivity.class);
		this.startActivity(intent);

    }

	private void findID(){
		Intent intent = new Intent(this, FindIDActivity.class);
		this.startActivity(intent);
	}

	private void findPassword(){
		Intent intent = new Intent(this, FindPasswordActivity.class);
		this.startActivity(intent);
    }
	
	@Override
	public void onDestroy()
    {
    	// The whole view tree is handed to RecycleUtil before the activity is torn down.
    	RecycleUtil.recursiveRecycle(getWindow().getDecorView());
    	super.onDestroy();
    }

	/**
	 * Runtime permissions apply from API 23, so below that nothing is requested. Missing ones
	 * among five permissions go out in one request with code 1, then checkGPSPermission sends a
	 * second request, also with code 1.
	 */
	private void checkMagicarPermission(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionList = new ArrayList<>();
			
			int permissionCheck= ContextCompat.checkSelfPermission(this,
					Manifest.permission.GET_ACCOUNTS);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED){
				permissionList.add(Manifest.permission.GET_ACCOUNTS);
			}
	
			permissionCheck= ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED){
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
	
			permissionCheck= ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED){
				permissionList.add(Manifest.permission.CAMERA);
			}
			
			permissionCheck= ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED){
				permissionList.add(Manifest.permission.READ_PHONE_STATE);
			}
	
			permissionCheck= ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED){
				permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			
			if (permissionList.size() > 0) {
				ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
			}
			
			checkGPSPermission();
		}
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// An empty result array, as when a request is interrupted, is ignored.
		if(grantResults.length > 0){
			int result = 0;
			
			for (int i=0;i<grantResults.length;i++) {
				// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is negative when
				// anything is denied, e.g. [0, -1, 0] gives -1 and opens the settings dialog.
				result += grantResults[i];
			}

			if (result < 0) {
				showDlgPermission();
				return;
			}
			
			//android 10
			if (Build.VERSION.SDK_INT >= 29) {
				int permissionCheck= ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_BACKGROUND_LOCATION);
				if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
						String[] permission = {	Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.ACCESS_BACKGROUND_LOCATION};
						showExplanation(getString(R.string.app_name), getString(R.string.permission_gps), permission, 1);
					} else {
						String[] permission = {	Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.ACCESS_BACKGROUND_LOCATION};
						showExplanation(getString(R.string.app_name), getString(R.string.permission_gps), permission, 1);
					}
				}
			}else{
				// Before API 29 only fine location is checked, and fine and coarse are
				// re-requested together.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					String[] permission = {	Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION};
					showExplanation(getString(R.string.app_name), getString(R.string.permission_gps), permission, 1);
				}
			}
			

		}
	}

	/**
	 * Background location exists as a separate permission only from API 29, so it is added only on
	 * that branch; nothing is requested when every listed permission is granted.
	 */
	private void checkGPSPermission(){
		List<String> permissionList = new ArrayList<>();
		
		if (Build.VERSION.SDK_INT >= 29){
			int permissionCheck= ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			
			permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			
			permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
			}
		}else{
			int permissionCheck= ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			
			permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
		}
		
		if(permissionList.size() > 0) {
			ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
		}
	}

	/**
	 * Nothing is requested until the user taps OK; the request then uses code 1, so it returns
	 * through onRequestPermissionsResult.
	 */
	private void showExplanation(String title, String message, final String[] permission, final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(login.this, permission, 1);
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
    public void onResume() {
		super.onResume();
		// Runs on every resume so a theme chosen on another screen shows when the user comes back.
		setAppTheme();
	}
	
	private void setAppTheme(){
		// Only value 1 gives the dark theme; any other value, including the default 0, gives the
		// light one.
		if(prefs.getInt("apptheme", 0) == 1){
			m_background.setBackgroundColor(Color.BLACK);
			m_emptyIdTxt.setTextColor(Color.WHITE);
			loginId.setTextColor(Color.WHITE);
			loginPassword.setTextColor(Color.WHITE);
		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_emptyIdTxt.setTextColor(Color.BLACK);
			loginId.setTextColor(Color.BLACK);
			loginPassword.setTextColor(Color.BLACK);
		}
	}

	private void startSK() {
		Intent intent = new Intent(this, TelJoinActivity.class);
		this.startActivity(intent);
	}

	private void saveKeyTable(String keyTable) {
		// Each comma-separated entry is saved by position, e.g. "a,b,c" becomes
		// ble_keyTable0..ble_keyTable2. String.split drops trailing empty entries, and entries
		// stored earlier at higher indexes are not removed.
		String[] tableArray= keyTable.split(",");
		Log.d("ljh", "tableArray  "+tableArray.length);
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i< tableArray.length; i++)
			editor.putString("ble_keyTable"+Integer.toString(i), tableArray[i]);

		editor.apply();
	}

    private void startApply() {
		Intent intent = new Intent(this, ServiceAddActivity.class);
		startActivity(intent);
	}



	/**
	 * Shown when any requested permission is denied; confirm opens this app's system details page,
	 * and cancel only dismisses.
	 */
	private void showDlgPermission() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.move_permission));
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Uri packageURI = Uri.parse("package:" + getPackageName());
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// NEW_TASK starts the settings page in its own task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}
}
