/*
 * Dark-layout screen for recovering an account ID from a name and a 15-character device code,
 * using the same request and message flow as the light screen. A valid click starts a daemon
 * SearchThread, which opens the loading screen, arms a 30-second timeout and posts the form to the
 * server. The worker saves a found ID in m_findName and reports through message codes to mHandler,
 * which closes the loading screen on the main thread before showing the ID or a toast. This screen
 * uses findid_activity_dark, an image cancel button and a bold title font.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.dialog.loadingAct_remote;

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

public class FindIDActivityDark extends Activity implements OnClickListener{
	
	private TextView m_titleTxt;
	private ImageButton m_cancelBtn;
	private EditText m_nameEdit;
	private EditText m_codeEdit;
	private Button m_searchBtn;
	private TextView m_findTxt;
	private ViewGroup m_background;
	private SharedPreferences prefs;
	/**
	 * Set on the search thread before message 1 is posted and read by the main-thread handler for
	 * that message.
	 */
	private String m_findName;
	/**
	 * Must equal the literal in the handler's case -100. It marks both the timeout and any
	 * unrecognised server result.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findid_activity_dark);
		prefs = getSharedPreferences("profile", 0);
		initLayout();
		setFont();
	}
	
	private void initLayout()
	{
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);
		m_nameEdit = (EditText) findViewById(R.id.nameEdit);
		m_codeEdit = (EditText) findViewById(R.id.deviceEdit);
		m_searchBtn = (Button) findViewById(R.id.sendBtn);
		m_findTxt = (TextView) findViewById(R.id.findTxt);
		m_searchBtn.setOnClickListener(this);
		m_cancelBtn.setOnClickListener(this);
		m_background = (ViewGroup) findViewById(R.id.background);
	}
	
	private void setFont()
	{
		Typeface mNotoRegular = Typeface.createFromAsset(getAssets(),  "fonts/NotoSansCJKkr-Regular.otf");
		Typeface mNotoLight = Typeface.createFromAsset(getAssets(),  "fonts/NotoSansCJKkr-Light.otf");
		// The cancel button is an ImageButton here, so no typeface is applied to it.
		Typeface mNotoBold = Typeface.createFromAsset(getAssets(),  "fonts/NotoSansCJKkr-Bold.otf");
		
		m_titleTxt.setTypeface(mNotoBold);
		m_nameEdit.setTypeface(mNotoRegular);
		m_codeEdit.setTypeface(mNotoRegular);
		m_searchBtn.setTypeface(mNotoLight);
		m_findTxt.setTypeface(mNotoLight);
	}

	@Override
	public void onClick(View v)
	{
		if(v.equals(m_searchBtn))
		{
			// Clears any previous result first, so that a failed validation shows an empty result
			// area.
			m_findTxt.setVisibility(View.INVISIBLE);
			m_findTxt.setText("");
			startSearch();
		}
		else if(v.equals(m_cancelBtn))
		{
			finish();
		}
	}
	
	// A name is required and the device code must be exactly 15 characters
	private void startSearch()
	{
		if(m_nameEdit.getText().toString().trim().length()>0 &&
				m_codeEdit.getText().toString().trim().length()==15)
		{
			searchStart();
		}else{
			Toast.makeText(FindIDActivityDark.this,
					getResources().getString(R.string.searcherror),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void searchStart()
	{
		SearchThread thread= new SearchThread();
		thread.setDaemon(true);
		// A fresh thread per valid click keeps the HTTP call off the UI thread.
		thread.start();
	}
	
	class SearchThread extends Thread
	{
		@Override
		public void run() {
			// The timeout is armed before the request begins, so a hung connection still closes
			// the loading screen after 30 seconds.
			loadingStart();
			seachID(m_nameEdit.getText().toString().trim(), m_codeEdit.getText().toString().trim());
		}
	}
	
	public void loadingStart() {
		Log.d("ljh", "findid loadingStart");
		// If no result message arrives within 30000 ms, the -100 case closes the loading screen. A
		// failed request yields "11", which JSONObject rejects, and the parse error sends message 3
		// to report it.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);

		Intent intent = new Intent(this, loadingAct_remote.class);
		startActivity(intent);
	}
	
	public void loadingStop() {
		// Removing the timeout here stops a late -100 from closing the loading screen again after
		// a result was handled.
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}
	
	// Closes the loading screen after a short delay
	private void initFinish() {
		
		// Bound to the looper of the thread that calls initFinish. In this class that is the main
		// thread, through mHandler.
		Handler hand = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();
			}
		};
		hand.sendEmptyMessageDelayed(0, 500);
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
			// Covers both the expired timeout and unexpected result codes, closing the loading
			// screen without any toast.
			case -100:
				mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				loadingStop();
				break;
				
			case 1:
				loadingStop();
				m_nameEdit.setText("");
				m_codeEdit.setText("");
				m_findTxt.setVisibility(View.VISIBLE);
				m_findTxt.setText(m_findName);
				break;
				
			// Server result -1 gives the notregist message.
			case 2:
				loadingStop();
				Toast.makeText(FindIDActivityDark.this, getString(R.string.notregist).toString(), Toast.LENGTH_SHORT).show();
				break;
				
			// Shared by server result -2, JSON errors and failed requests, which all show
			// searcherror.
			case 3:
				loadingStop();
				Toast.makeText(FindIDActivityDark.this, getString(R.string.searcherror).toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Sends the two trimmed values as a UTF-8 form POST to findidUrl, collects the body as one
	 * string and turns its "result" integer into one message for mHandler.
	 */
	public void seachID(String id, String phone) {
		 
		String result = "";
		InputStream is = null;
		HttpClient httpclient = null;
		ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
 
		nameValuePairs.add(new BasicNameValuePair("user_name", id));
		nameValuePairs.add(new BasicNameValuePair("device_code", phone));
 
		try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, Integer.parseInt(getApplicationContext()
                    .getString(R.string.httpTimeOut)));
            // httpTimeOut is read as milliseconds for both the connect and read timeouts. If it is
            // not a number, the exception is caught below like a network error.
            HttpConnectionParams.setSoTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
 
            httpclient = new DefaultHttpClient(params);
            HttpPost httppost = new HttpPost(getString(R.string.findidUrl).toString());
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(Exception e) {
        	Log.e("log_tag", "Error in http connection "+e.toString());
        }
 
		try {
			BufferedReader reader = new BufferedReader( new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null){
				sb.append(line);
			}
			is.close();
			result = sb.toString();
			Log.d("ljh", "find result  " + result);
		}catch(Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			// "11" is not a JSON object, so parsing it throws and the user is shown searcherror.
			result = "11";
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				Log.e("log_tag", "Error closing stream " + e.toString());
			}
			// The connection manager is shut down on every path, after reading succeeds or fails.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		
		try {
			// For example, {"result":-2} posts 3, {"result":1,"id":"x"} stores "x" and posts 1,
			// and {"result":5} posts -100. A missing field throws JSONException, which posts 3.
			JSONObject json_obj = new JSONObject(result);
			switch (json_obj.getInt("result")) {
			case -2:
				mHandler.sendMessageDelayed(mHandler.obtainMessage(3), 0);
				break;
				
			case -1:
				mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 0);
				break;
	
			case 1:
				m_findName = json_obj.getString("id");
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 0);
				break;
	
			default:
				mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 0);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendMessageDelayed(mHandler.obtainMessage(3), 0);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setAppTheme();
	}
	
	private void setAppTheme()
	{
	}


}
