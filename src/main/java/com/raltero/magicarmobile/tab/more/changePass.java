/*
 * Lets a signed-in user change the account password. The confirm button first checks the three
 * fields locally against the encrypted password kept in preferences. It then shows a loading
 * screen and runs setData on a daemon thread, which posts the old and new passwords with the
 * stored ids and passes the server's result code to mHandler. On the main thread the handler
 * closes the loading screen and then does one of three things: stores the new password encrypted
 * and finishes, shows an error, or sends the user to the login screen. Colours follow the stored
 * theme setting, which is applied again on every resume.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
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

/**
 * 
 * 비밀번호 변경을 하기 위한 클래스
 * 
 * - 웹 비밀번호(계정 비밀번호)
 * 
 *
 */
public class changePass extends Activity implements TextWatcher, OnClickListener{
	
	private ViewGroup 	m_background;
	private TextView   	m_backBtn;	
	private TextView   	m_titleTxt;	
	private SharedPreferences prefs;
	private EditText   	m_currentPassEdit;
	private EditText   	m_newPassEdit;
	private EditText   	m_confirmPassEdit;
	private Button     	m_confirmBtn;
	InputMethodManager 	inputManager;
	/**
	 * The digit characters that checkPass looks for in the new password.
	 */
	private String validNumber = "0123456789";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepass);
		
		//Preference Manager
		prefs    	= getSharedPreferences("profile"   , Activity.MODE_PRIVATE);	
		
		m_currentPassEdit = (EditText) findViewById(R.id.currentPassEdit);
		m_newPassEdit	  = (EditText) findViewById(R.id.newPassEdit);
		m_confirmPassEdit = (EditText) findViewById(R.id.confirmPassEdit);
		m_backBtn 		  = (TextView)  findViewById(R.id.backBtn);
		m_titleTxt		  = (TextView) findViewById(R.id.titleTxt);
		
		// One watcher serves all three fields and only warns about length; see afterTextChanged.
		m_currentPassEdit.addTextChangedListener(this);
		m_newPassEdit.addTextChangedListener(this);
		m_confirmPassEdit.addTextChangedListener(this);
		m_confirmBtn = (Button) findViewById(R.id.confirmBtn);
		
		m_confirmBtn.setOnClickListener(mClickListener);
		m_backBtn.setOnClickListener(this);
		inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 

		m_background = (ViewGroup)findViewById(R.id.background);
		
		//Font Setting
		setFont();
	}


	//Font Setting
	private void setFont(){
		Typeface fontRegular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface fontLight = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		
		m_titleTxt.setTypeface(fontRegular);
		m_backBtn.setTypeface(fontRegular);
		m_confirmBtn.setTypeface(fontLight);
		m_currentPassEdit.setTypeface(fontRegular);
		m_newPassEdit.setTypeface(fontRegular);
		m_confirmPassEdit.setTypeface(fontRegular);
	}
	
	
	OnClickListener mClickListener= new OnClickListener() {
		
		@Override
		public void onClick(View v) { 
			inputManager.hideSoftInputFromWindow(m_confirmBtn.getWindowToken(),0);
			String macAddress = prefs.getString("macaddress", "");
			DescryptDES des = new DescryptDES(macAddress);
			
			// Checks run in this order, and each failure clears all three fields. First, every
			// field must have at least 6 characters. Next, the current password must equal the
			// stored one after decryption, and the new password must equal the confirm field.
			// Last, checkPass must pass. A wrong current password is the only failure that shows
			// no toast.
			if(m_currentPassEdit.length()>=6 && m_newPassEdit.length()>=6 && m_confirmPassEdit.length()>=6){
				// web_pass is stored encrypted with the DES helper keyed by the saved MAC address;
				// compareTo returning 0 means the two strings are equal character for character.
				if(des.decrypt(prefs.getString("web_pass", "")).compareTo(m_currentPassEdit.getText().toString())==0){
					if(m_newPassEdit.getText().toString().compareTo(m_confirmPassEdit.getText().toString())==0){
						if(checkPass()){
							Log.d("ljh", "changepass loadingStart");
							Intent intent = new Intent(changePass.this, loadingAct_remote.class);
					  		startActivity(intent);
					  		
					  		// The request runs off the main thread. The loading screen started
					  		// just above is closed by mHandler through finishLoadAct2.
					  		BackThread thread = new BackThread();
							thread.setDaemon(true);
							thread.start();
						}else{
							m_currentPassEdit.setText("");
							m_newPassEdit.setText("");
							m_confirmPassEdit.setText("");
							Toast.makeText(changePass.this, getResources().getString(R.string.pass_validity), Toast.LENGTH_SHORT).show();
						}
					}else{
						m_currentPassEdit.setText("");
						m_newPassEdit.setText("");
						m_confirmPassEdit.setText("");
						Toast.makeText(changePass.this, getResources().getString(R.string.pass2), Toast.LENGTH_SHORT).show();
					}
				}else{
					m_currentPassEdit.setText("");
					m_newPassEdit.setText("");
					m_confirmPassEdit.setText("");
				}
			}else{
				m_currentPassEdit.setText("");
				m_newPassEdit.setText("");
				m_confirmPassEdit.setText("");
				Toast.makeText(changePass.this, getResources().getString(R.string.tooShortPass), Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	public void finishLoadAct2(){
		// Uses the static AActivity reference of the loading activity, so loadingAct_remote must
		// have been started and have set that reference.
		loadingAct_remote lact = (loadingAct_remote)loadingAct_remote.AActivity;
		lact.finish();
	}
	
	
	public void setData(){
			String macAddress = prefs.getString("macaddress", "");
			DescryptDES des = new DescryptDES(macAddress);
			
			InputStream is = null;
			HttpClient httpclient = null;
			// If the request or the read fails, result stays "11", which is not a JSON object, so
			// the parse throws and message -3 follows.
			String result = "11";

			// making HTTP request
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// authcode is stored encrypted and is decrypted here before it is posted.
			params.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
			params.add(new BasicNameValuePair("mem_seq" , prefs.getString("mem_seq", "")));
			params.add(new BasicNameValuePair("old_pw"  , m_currentPassEdit.getText().toString()));
			// new_pw is taken from the confirm field, which the click handler has already checked
			// equals the new-password field.
			params.add(new BasicNameValuePair("new_pw"  , m_confirmPassEdit.getText().toString()));
			params.add(new BasicNameValuePair("device_type", "A"));
			// device_token is the saved regID, or an empty string if none is stored.
			params.add(new BasicNameValuePair("device_token"  , prefs.getString("regID", "")));
				
			// http post
			try {
				HttpParams httpParams = new BasicHttpParams();
				// Both the connect and read timeouts come from the httpTimeOut string resource. A
				// non-numeric value throws NumberFormatException inside this try and is caught
				// below like any connection error.
				HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
				HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));

				httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				httpclient = new DefaultHttpClient(httpParams);
				HttpPost httppost = new HttpPost(getResources().getString(R.string.morenum7_2url));
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				
			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection "+e.toString());
			}
			
			// convert response to string
			try{
				BufferedReader reader 
							= new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
				StringBuilder sb = new StringBuilder();
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	            	sb.append(line);
	            }
	            is.close();
	            result = sb.toString();
			} catch(Exception e){
				Log.e("log_tag", "Error converting result "+e.toString());
			} finally {
				if(is != null){
					try{
						is.close();
					} catch(Exception e){
						Log.e("log_tag", "Error closing stream "+e.toString());
					}
				}
				if(httpclient != null){
					httpclient.getConnectionManager().shutdown();
				}
			}
			
			// parsing data
			int result2;
			
			try{
				JSONObject json_data = new JSONObject(result);
				result2 = json_data.getInt("result");
				
				// Only codes 1, -1 and -2 are forwarded to the handler; any other code sends no
				// message.
				switch(result2)
				{
					case 1: 
	                	mHandler.sendEmptyMessage(1);
						break;
					case -1:
						mHandler.sendEmptyMessage(-1);
						break;
					case -2:
						mHandler.sendEmptyMessage(-2);
						break;
				}
				
			}
			catch(JSONException e){
				// Only a JSONException maps to -3, which covers both a non-JSON body and a missing
				// result key.
				mHandler.sendEmptyMessage(-3);
				e.printStackTrace();
			}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Applied again on every resume, so a theme change made while this screen was in the
        // background takes effect on return.
        setAppTheme();
	}
	
	class BackThread extends Thread{
		public void run(){
			setData();
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Shows a warning once a field reaches 10 characters, and again on each later edit while
		// it stays that long; the text itself is not cut.
		if(s.length()>=10){
			Toast.makeText(this, getResources().getString(R.string.tooLongPass), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	

    Handler mHandler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what)
    		{
    			// -1 shows the pass4 message and leaves the user on this screen to try again.
    			case -1: 
                	finishLoadAct2();	
	    			Toast.makeText(changePass.this, getResources().getString(R.string.pass4), Toast.LENGTH_SHORT).show();
	    			break;
                // -2 shows a long toast, opens the login screen and finishes this one.
                case -2: 
	    			finishLoadAct2();
	    			Toast.makeText(changePass.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
	    			Intent intent = new Intent(changePass.this, loginDark.class);
			  		startActivity(intent);
			  		finish();
	    			break;
                case -3: 
	    			finishLoadAct2();
	    			Toast.makeText(changePass.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
	    			break;
	    		// On success the confirmed password is encrypted with the MAC-keyed helper and
	    		// saved as web_pass, so the next change compares against it; changedPass is set to
	    		// true.
	    		case 1: 
	    			finishLoadAct2();
	    			
	    			String macAddress = prefs.getString("macaddress", "");
		    		DescryptDES des = new DescryptDES(macAddress);
	    			SharedPreferences.Editor editor   = prefs.edit();
	    			editor.putString("web_pass", des.Encrypt(m_confirmPassEdit.getText().toString()));
	    			editor.putBoolean("changedPass", true);
	    			
	    			// apply writes to disk in the background, while the in-memory preferences
	    			// already return the new values.
	    			editor.apply();
	    			finish();
	    			break;
	    		    
    		}
    	}
    };
    
    /**
     * Returns true only if the new password holds at least one digit and at least one letter from
     * a to z. Lowercasing first lets upper-case letters count. For "Abc123" both flags become
     * true; for "abcdef" no digit is found, so it returns false. Other characters neither help nor
     * block the result.
     */
    private boolean checkPass(){
    	boolean valid1 = false, valid2 = false, valid = false;
    	
    	String str = m_newPassEdit.getText().toString().toLowerCase();
    	
    	int len = m_newPassEdit.getText().toString().length();
    	
    	//영문, 숫자 혼합
        for(int k=0; k<len; k++){
        	char ch = str.charAt(k);
        	for(int l=0; l<validNumber.length(); l++){
        		if(validNumber.charAt(l) == ch && !valid1){
        			valid1 = true;
        			break;
        		}
        	}
        	if(ch>='a' && ch<='z'){
        		if(!valid2) valid2 = true;
        	}
        }

    	
		if(valid1 && valid2) valid = true;
		else valid = false;
			
    	return valid;
    }	 


	@Override
	public void onClick(View view) {
		// The text back button behaves like the system back key.
		if(view.equals(m_backBtn)){
			onBackPressed();
		}
	}
	
	
	
	//어플리케이션 테마 변경
	private void setAppTheme(){
		// Only 1 selects the dark colours; 0, which is the default when nothing is stored, and any
		// other value select the light ones.
		int apptheme = prefs.getInt("apptheme", 0);
		
		if(apptheme == 1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_currentPassEdit.setTextColor(Color.WHITE);
			m_newPassEdit.setTextColor(Color.WHITE);
			m_confirmPassEdit.setTextColor(Color.WHITE);
		}
		else {
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_currentPassEdit.setTextColor(Color.BLACK);
			m_newPassEdit.setTextColor(Color.BLACK);
			m_confirmPassEdit.setTextColor(Color.BLACK);
		}
	}
}
