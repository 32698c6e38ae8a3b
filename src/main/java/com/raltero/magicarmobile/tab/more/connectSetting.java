/*
 * Lets the user pick one of three connection options and save the choice through two chained
 * server requests. Radio clicks only record an index in mConnectSetting. Saving with a non-zero
 * index opens a loading screen and starts a background thread that posts stored account fields
 * from the "profile" preferences to an auth-key URL. That thread reports back through mHandler,
 * and only a result of 1 makes the handler start the second thread. The second thread posts the
 * same fields to a change-table URL, and its result of 1 shows the success toast. Each request
 * arms a 30-second timeout message that loadingStop cancels.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.popup.demosAlert;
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

public class connectSetting extends fontActivity implements OnClickListener{
	private TextView m_saveBtn,m_backBtn,m_titleTxt,m_explainTxt,m_explain2Txt,m_item1,m_item2,m_item3;
	private ImageButton m_radio1Btn,m_radio2Btn,m_radio3Btn;
	/**
	 * Selected option index, 0 to 2, kept in step with the radio buttons by setCheck. It starts at
	 * 0 on each new instance of the screen.
	 */
	private int mConnectSetting = 0;
	private SharedPreferences prefs;
	private ViewGroup m_background;
	/**
	 * Message code for the loading timeout. The handler's case -100 matches this value literally,
	 * so the two must change together.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	/**
	 * This handler is built while the activity is constructed on the main thread, so the
	 * no-argument Handler binds to the main looper. That is what lets the worker threads post
	 * results here to show toasts. Codes 1 and 4 end with the success toast, 2, -1 and -3 with an
	 * error toast, and 3 starts the second request. The timeout only closes the loading screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ) {
			case 1:
				loadingStop();
				setComplte();
				break;
			case 2:
				Toast.makeText(connectSetting.this,getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT ).show();
				loadingStop();
				break;
			case 3:
				loadingStop();
				setKeyTable();
				break;
			case 4:
				loadingStop();
				setComplte();
				break;
			case -1:
			// -1 comes from a result value the worker did not expect; -3 from a body that could
			// not be read or parsed as JSON with a usable "result".
			case -3:
				Toast.makeText(connectSetting.this,getResources().getString(R.string.server1), Toast.LENGTH_SHORT ).show();
				loadingStop();
				break;
			case -100: // FINISH_LOADING_TIMEOUT
				loadingStop();
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connectionsetting);
		// Every preference read in this class, including those on the worker threads, goes through
		// this field.
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		m_saveBtn = (TextView)findViewById(R.id.saveBtn);
		m_backBtn =(TextView)findViewById(R.id.backBtn);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		m_explain2Txt = (TextView)findViewById(R.id.explainTxt2);
		m_item1 = (TextView)findViewById(R.id.item1);
		m_item2 = (TextView)findViewById(R.id.item2);
		m_item3 = (TextView)findViewById(R.id.item3);
		m_radio1Btn = (ImageButton)findViewById(R.id.Radio1Btn);
		m_radio2Btn = (ImageButton)findViewById(R.id.Radio2Btn);
		m_radio3Btn = (ImageButton)findViewById(R.id.Radio3Btn);
	    
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_radio1Btn.setOnClickListener(this);
		m_radio2Btn.setOnClickListener(this);
		m_radio3Btn.setOnClickListener(this);
		m_background = (ViewGroup)findViewById(R.id.background);
		// Theme and fonts style the views found above, so these calls must stay after the
		// findViewById lines.
		setAppTheme();
		setFont();
    }
    
    private void setAppTheme(){
		// A stored apptheme of 1 selects the dark colours. Any other value, including the default
		// 0 when the key is unset, selects the light ones.
		if(prefs.getInt("apptheme", 0)==1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_item1.setTextColor(Color.WHITE);
			m_item2.setTextColor(Color.WHITE);
			m_item3.setTextColor(Color.WHITE);
		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_item1.setTextColor(Color.BLACK);
			m_item2.setTextColor(Color.BLACK);
			m_item3.setTextColor(Color.BLACK);
		}
	}
	private void setFont(){
		// Regular goes to the title and buttons, Light to the two explanation texts, and Medium to
		// the three option labels.
		Typeface typeFace0= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface typeFace1= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface typeFace2= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		m_titleTxt.setTypeface(typeFace0);
		m_backBtn.setTypeface(typeFace0);
		m_explainTxt.setTypeface(typeFace1);
		m_saveBtn.setTypeface(typeFace0);
		m_explain2Txt.setTypeface(typeFace1);
		m_item1.setTypeface(typeFace2);
		m_item2.setTypeface(typeFace2);
		m_item3.setTypeface(typeFace2);
	}
    @Override
	public void onResume() {
        super.onResume();
        // Re-fetches the same "profile" preferences each time the screen returns, so the click
        // handler and worker threads read from this instance.
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
    }	
    /**
     * Back navigation is handed to the hosting tabMore, so this activity must run with a tabMore
     * as its parent or the cast fails.
     */
    @Override
    public void onBackPressed () {
    	((tabMore)this.getParent()).onBackPressed ();
    }
	@Override
	public void onPause() {
		super.onPause();
		// Sets the static carFuncSetting.resumeInt to 1 whenever this screen leaves the
		// foreground.
		carFuncSetting.resumeInt =1;
	}
	@Override
	public void onClick(View v) {
		if(v.equals(m_saveBtn)){
			// A stored demos value of 1, which is also the default when the key is absent, only
			// opens demosAlert and sends nothing.
			if(prefs.getInt("demos", 1)==1){
				startActivity( new Intent( this, demosAlert.class ) );
			}else{
				// Index 0 shows the success toast without any request, while index 1 or 2 runs the
				// two-step server exchange. The index itself is not among the posted fields.
				if(mConnectSetting!=0){
					setBleProcess();
				}else{
					//초기
					setComplte();
				}
			}
		}else if(v.equals(m_backBtn)){
			onBackPressed ();
		}else if(v.equals(m_radio1Btn)){
			setCheck(0);
		}else if(v.equals(m_radio2Btn)){
			setCheck(1);
		}else if(v.equals(m_radio3Btn)){
			setCheck(2);
		}
		
	}
	/**
	 * Records the index and marks exactly one radio button as selected. Any index outside 0 to 2
	 * recurses once with 0. For example, setCheck(2) sets mConnectSetting to 2 and selects only
	 * the third button.
	 */
	private void setCheck(int i){
		switch(i){
		case 0:
			mConnectSetting = 0;
			m_radio1Btn.setSelected(true);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(false);
			break;
		case 1:
			mConnectSetting = 1;
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(true);
			m_radio3Btn.setSelected(false);
			break;
		case 2:
			mConnectSetting = 2;
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(true);
			break;
		default:
			setCheck(0);
			break;
		}
	}
	private void setBleProcess(){
		// Shows the loading screen and arms the timeout, then does the network call off the main
		// thread. The result comes back only as a message to mHandler.
		loadingStart();
		BleThread thread = new BleThread();
	    thread.setDaemon( true );
	    thread.start();
	}
	private void setKeyTable(){
		// Runs from mHandler after message 3, right after loadingStop, so a fresh loading screen
		// and timeout cover the second request.
		loadingStart();
		BleTableThread thread = new BleTableThread();
	    thread.setDaemon( true );
	    thread.start();
	}
	class BleThread extends Thread {
		public void run(){
			// car_seq is read on the worker thread, and an empty string is sent if it was never
			// stored.
			setKey(getString(R.string.ble_authKey_url),prefs.getString("car_seq", ""));
		}
	}
	class BleTableThread extends Thread {
		public void run(){
			changeTable(getString(R.string.ble_changeTable_url),prefs.getString("car_seq", ""));
		}
	}
	
	/**
	 * Posts the form fields to mURL, reads the whole body and maps its JSON "result" to a handler
	 * code. Result 1 becomes 3 (go on to changeTable), 2 stays 2, 4 stays 4 (success toast without
	 * the second request), and anything else becomes -1. Runs on BleThread, so it reaches the UI
	 * only through mHandler.
	 */
	public void setKey(String mURL, String mCarSeq) {
		String mResultStr = null;
		HttpClient httpclient = null;
		InputStream is = null;
		DescryptDES mHashDes = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The stored authcode is passed through a DescryptDES built from the stored macaddress
		// before sending. The other values go as stored, each defaulting to an empty string.
		nameValuePairs.add(new BasicNameValuePair("authcode", mHashDes.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", mCarSeq));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		//Http post 로 데이터 전송
		try	{
			//http post
			HttpParams httpParams = new BasicHttpParams();
			// The httpTimeOut string resource, parsed as an int, sets both the connect and read
			// timeouts in milliseconds. A non-numeric resource throws here and lands in the catch
			// below.
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
		    HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
		    httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParams); 
			HttpPost httppost = new HttpPost(mURL);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch(Exception e){
		    // A failed request is only logged. The stream stays null, so the read below fails too
		    // and the parse step ends with message -3.
		    Log.e("log_tag", "Error in http connection "+e.toString());
		}
		try
		{
		    // readLine drops line breaks, so a multi-line body is joined into one string before
		    // parsing.
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	sb.append(line);
		    }
		    is.close();
		    mResultStr = sb.toString();
		}
		catch(Exception e){
		    Log.e("log_tag", "Error converting result "+e.toString());
		}
		finally{
			try{
				if(is != null) is.close();
			}catch(Exception e){
			}
			// Shuts down the connection manager built for this single request, whether or not
			// reading succeeded.
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		try{
		    // A missing body (mResultStr still null), text that is not JSON, or a "result" that
		    // cannot be read as an int all throw here and become message -3.
		    JSONObject json_data = new JSONObject(mResultStr);
		    int result = json_data.getInt("result");
			switch(result){
				case 1:
					//성공 처리 3를 넘겨줌
					mHandler.sendEmptyMessage(3);
					break;
				case 2:
					mHandler.sendEmptyMessage(2);
					break;
				case 4:
					mHandler.sendEmptyMessage(4);
					break;
				default:
					mHandler.sendEmptyMessage(-1);
					break;
			}
		}
		catch(Exception e){
			mHandler.sendEmptyMessage(-3);
		    e.printStackTrace();
		}	
	}
	/**
	 * Runs only after setKey returned 1. It uses the same request and read steps against the
	 * change-table URL, but maps codes differently: result 1 becomes 1 (success toast), 2 stays 2,
	 * anything else -1, and a read or parse failure -3.
	 */
	public void changeTable(String mURL, String mCarSeq) {
		String mResultStr = null;
		HttpClient httpclient = null;
		InputStream is = null;
		DescryptDES mHashDes = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", mHashDes.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", mCarSeq));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		//Http post 로 데이터 전송
		try	{
			//http post
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
		    HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
		    httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParams); 
			HttpPost httppost = new HttpPost(mURL);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}
		catch(Exception e){
		    Log.e("log_tag", "Error in http connection "+e.toString());
		}
		try
		{
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
		    StringBuilder sb = new StringBuilder();
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		    	sb.append(line);
		    }
		    is.close();
		    mResultStr = sb.toString();
		}
		catch(Exception e){
		    Log.e("log_tag", "Error converting result "+e.toString());
		}
		finally{
			try{
				if(is != null) is.close();
			}catch(Exception e){
			}
			// As in setKey, the per-request connection manager is shut down on every path.
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		try{
		    JSONObject json_data = new JSONObject(mResultStr);
		    int result = json_data.getInt("result");
			switch(result){
				case 1:
					mHandler.sendEmptyMessage(1);
					break;
				case 2:
					mHandler.sendEmptyMessage(2);
					break;
				default:
					mHandler.sendEmptyMessage(-1);
					break;
			}
		}
		catch(Exception e){
			mHandler.sendEmptyMessage(-3);
		    e.printStackTrace();
		}	
	}
	
	public void loadingStart() {
		Log.d("ljh","connectsetting loadingStart");
		// If no result message reaches mHandler within 30000 ms, case -100 closes the loading
		// screen without showing any toast.
		mHandler.sendMessageDelayed( mHandler.obtainMessage( FINISH_LOADING_TIMEOUT ), 30000 );
		startActivity( new Intent( this, loadingAct_remote.class ) );
	}
	public void loadingStop() {
		// Cancels the pending timeout so it cannot fire during a later loading phase, then closes
		// the loading screen.
		mHandler.removeMessages( FINISH_LOADING_TIMEOUT );
		initFinish();	
	} 
	 private void initFinish(){
		 // The no-argument Handler binds to the calling thread's looper, and loadingStop runs from
		 // mHandler on the main thread. The static finishAct call closes loadingAct_remote 500 ms
		 // later.
		 Handler mainLoop = new Handler(){
		    	public void handleMessage(Message msg) {
		    		loadingAct_remote.finishAct();
		    	    Log.i("loadingStop: ","loadingStop");
		         }
		   };
	       mainLoop.sendEmptyMessageDelayed( 0, 500 );
	}
	/**
	 * Reached for handler codes 1 and 4, and directly from a save with index 0.
	 */
	private void setComplte(){
		Toast.makeText(connectSetting.this,getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT ).show();
	}
    
}
