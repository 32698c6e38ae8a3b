/*
 * Runs the vehicle diagnostic screen: three buttons (trouble-code lookup, temperature lookup,
 * reset) each send a form-encoded POST carrying stored credentials and a numeric command option,
 * and the reply is shown in the matching text view. A click sets m_clickMode, shows the loading
 * screen and starts a daemon thread. That thread does the request and JSON parsing off the UI
 * thread, stores the outcome in m_resultMode and m_resultData, and signals mHandler. The handler
 * then closes the loading screen and formats the result on the main thread. A hidden test panel
 * follows the same path with a free-text command, putting the reply's packet field into
 * mResultValue.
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
import android.widget.EditText;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted inside a tabMore parent activity, which receives back-presses; fonts come from bundled
 * assets and every server call reads its identity fields from the "profile" preferences.
 */
public class obdFunctionDark extends fontActivity implements View.OnClickListener{
	
	private SharedPreferences prefs;
	private ViewGroup m_background;
	private TextView m_titleTxt;
	private ImageButton m_backBtn;
	/**
	 * Static, so shared by all instances; onResume flips it between 0 and 1 on each resume.
	 */
	public static int resumeInt = 0;
	
	private TextView m_explainTxt;
	private TextView m_item1;
	private TextView m_item2;
	private TextView m_item3;
	private TextView m_item4;
	private TextView m_item5;
	private Button m_lookup1Btn;
	private Button m_lookup2Btn;
	private Button m_initBtn;
	private TextView m_dtcResultTxt;
	private TextView m_tempResultTxt;
	
	/**
	 * Written by the worker thread before it posts message 3, then read and overwritten on the
	 * main thread by setResultData.
	 */
	private String m_resultData;
	
	/**
	 * Message code posted 30 seconds after loadingStart; loadingStop cancels it, and handleMessage
	 * has no case for this value.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	
	private EditText mTestEdit;
	private Button mTestSendBtn;
	private TextView mResultValue;
	private ViewGroup mTestLayout;
	/**
	 * Cleared by sendTest before the request, so a reply with result code 2 leaves the display
	 * empty.
	 */
	private String mResultPacket;
	
	/**
	 * Sent to the server as command_option; each button sets it just before getData, so the worker
	 * thread reads the latest value.
	 */
	private int m_clickMode = 2; // 0 : lookup dtc, 1: Reset Control Unit, 2, Temperature
	/**
	 * Taken from the reply's result_option, not from m_clickMode, so the display follows what the
	 * server says it answered.
	 */
	private int m_resultMode = 0; // 0 : lookup dtc, 1: Reset Control Unit, 2, Temperature
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.obdfunction_dark);        
    
        // Mode 0 means private; this file holds the demos flag, car_seq, authcode, macaddress,
        // mem_seq and regID used below.
        prefs = getSharedPreferences("profile", 0);
        m_background = (ViewGroup) findViewById(R.id.background);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_backBtn = (ImageButton) findViewById(R.id.backBtn);
        
        m_explainTxt = (TextView) findViewById(R.id.explainTxt);
        m_item1 = (TextView) findViewById(R.id.item1);
        m_item2 = (TextView) findViewById(R.id.item2);
        m_item3 = (TextView) findViewById(R.id.item3);
        m_item4 = (TextView) findViewById(R.id.item4);
        m_item5 = (TextView) findViewById(R.id.item5);
        m_lookup1Btn = (Button) findViewById(R.id.lookup1Btn);
        m_lookup2Btn = (Button) findViewById(R.id.lookup2Btn);
        m_initBtn = (Button) findViewById(R.id.initBtn);
        m_dtcResultTxt = (TextView)findViewById(R.id.dtcResultTxt);
        m_tempResultTxt = (TextView)findViewById(R.id.tempResultTxt);
        
        m_backBtn.setOnClickListener(this);
        m_lookup1Btn.setOnClickListener(this);
        m_lookup2Btn.setOnClickListener(this);
        m_initBtn.setOnClickListener(this);
        
        mTestEdit = (EditText) findViewById(R.id.testInput);
        mTestSendBtn = (Button) findViewById(R.id.testSendBtn);
        mResultValue = (TextView) findViewById(R.id.resultValue);
        mTestSendBtn.setOnClickListener(this);
        
        mTestLayout = (ViewGroup) findViewById(R.id.testLayout);
        // The test panel starts hidden, so sendTest is reachable only if the layout is made
        // visible elsewhere.
        mTestLayout.setVisibility(View.GONE);
        
        setAppTheme();
        setFont();
        
	}
	private void setFont()
	{
		final Typeface typeRegular = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		final Typeface typeLight = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		final Typeface typeBold = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		
		m_titleTxt.setTypeface(typeBold);
        
        m_explainTxt.setTypeface(typeLight);
        m_item1.setTypeface(typeLight);
        m_item2.setTypeface(typeLight);
        m_item3.setTypeface(typeLight);
        m_item4.setTypeface(typeLight);
        m_item5.setTypeface(typeLight);
        m_lookup1Btn.setTypeface(typeLight);
        m_lookup2Btn.setTypeface(typeLight);
        m_initBtn.setTypeface(typeLight);
        m_dtcResultTxt.setTypeface(typeLight);
        m_tempResultTxt.setTypeface(typeLight);
		
	}
	@Override
	public void onResume()
	{	
		super.onResume();
		// Any value other than 0 is reset to 0, so a second resume returns it to its start state.
		if(resumeInt == 0)
			resumeInt = 1;
		else
			resumeInt = 0;
	}
	/**
	 * Hands the back-press to the hosting tab activity instead of finishing this screen on its
	 * own.
	 */
	@Override
    public void onBackPressed() {
        ((tabMore) getParent()).onBackPressed();
    }
	@Override
	public void onPause()
	{
		super.onPause();
		// Sets the flag on carFuncSetting, not on this class.
		carFuncSetting.resumeInt = 1;
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(m_backBtn)) {
			onBackPressed();
		}
		else if(v.equals(m_lookup1Btn)) {
			// With "demos" equal to 1, or absent since the default is 1, a demo notice is shown
			// and no request is sent; the same check guards all three command buttons.
			if(prefs.getInt("demos", 1) == 1) {
				Intent DemosAlert = new Intent(this, demosAlert.class);
				startActivity(DemosAlert);
            }
			else {
				 m_clickMode = 0;
				 getData();
		    }
		}
		else if(v.equals(m_lookup2Btn)) {
			if(prefs.getInt("demos", 1) == 1) {
				Intent DemosAlert = new Intent(this, demosAlert.class);
				startActivity(DemosAlert);
            }
			else {
				 m_clickMode = 2;
				 getData();
		    }
		}
		else if(v.equals(m_initBtn)) {
			if(prefs.getInt("demos", 1) == 1) {
				Intent DemosAlert = new Intent(this, demosAlert.class);
				startActivity(DemosAlert);
            }
			else {
				m_clickMode = 1;
				getData();
		    }
		}
		else if(v.equals(mTestSendBtn)) {
			sendTest();
		}
	}
	
	/**
	 * Loading must start before the thread so the 30-second timeout message is queued ahead of any
	 * reply message that would remove it.
	 */
	private void getData()
    {
    	// display loading activity
		loadingStart();
		
    	GetThread getThread = new GetThread();
    	// As a daemon, the thread does not keep the process alive if the app shuts down
    	// mid-request.
    	getThread.setDaemon(true);
    	getThread.start();
    }
    
	class GetThread extends Thread{
    	public void run() {
			// Runs on the worker thread; a missing car_seq is sent as an empty string.
			getData(getString(R.string.obd_function_url), prefs.getString("car_seq", ""));
    	}
    }
    
    /**
     * Blocking network call, run only from GetThread; it never touches views and talks to the UI
     * only through mHandler codes 3, 2 or -1.
     */
    public void getData(String url, String strCarSeq){
    	DescryptDES descrypt = new DescryptDES(prefs.getString("macaddress", ""));
    	
    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	// The stored authcode is decrypted with a DescryptDES keyed by the saved macaddress before
    	// it is sent.
    	nameValuePairs.add(new BasicNameValuePair("authcode", descrypt.decrypt(prefs.getString("authcode", ""))));
    	nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
    	nameValuePairs.add(new BasicNameValuePair("car_seq", strCarSeq));
    	nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
    	nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
    	nameValuePairs.add(new BasicNameValuePair("command_option", Integer.toString(m_clickMode)));
    	HttpClient httpclient = null;
    	
        InputStream is = null;
        String result = null;
        try{ 
            HttpParams httpParameters = new BasicHttpParams();
            // The same resource value, in milliseconds, bounds both connecting and waiting for
            // data; a non-numeric value throws here and lands in the catch below.
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
            
        }catch(Exception e){
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        //convert response to string
        try{
            // If the request failed, is is still null, so this throws, result stays null and the
            // parse step posts -1.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line breaks, so a multi-line body is joined into one string; JSON
            // parsing still works because those breaks are only whitespace.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result=sb.toString();
            
    		Log.d("ljh", "result  " + result);
    		
        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }finally{
            // Closes the stream and shuts down the client's connection manager on both success and
            // failure paths.
            if(is != null) try{ is.close(); }catch(Exception e){}
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }
        
        // parsing data
        int resultCode;           
        try{
            // A null result means the request or the read failed; both are reported with the same
            // generic server message as a bad result code.
            if(result != null)
            {            	
                JSONObject json_data;
                
                json_data = new JSONObject(result);
                Log.d("ljh", "obd result  " + result);
                
                resultCode=json_data.getInt("result");
                
                // Code 1 carries result_option and result_data, code 2 means no data, and anything
                // else or a missing key is treated as an error.
                if(resultCode == 1)
                {
                	m_resultMode = json_data.getInt("result_option");
                	m_resultData = json_data.getString("result_data");
                	mHandler.sendEmptyMessage(3);                	
                }
                else if(resultCode == 2)
                {
                	mHandler.sendEmptyMessage(2);
                }
                else
                {
                	mHandler.sendEmptyMessage(-1);
                }
            }
            else
            {
            	mHandler.sendEmptyMessage(-1);
            }
        }catch(JSONException e){
        	mHandler.sendEmptyMessage(-1);
        	e.printStackTrace();
        }
    }
    
    /**
     * Created as a field during construction on the main thread, so it is bound to the main looper
     * and handleMessage can touch views.
     */
    Handler mHandler = new Handler()
    {
    	public void handleMessage (Message msg)
    	{
    		switch(msg.what)
    		{
    		// Posted for network, parse and unknown-code failures; like every case, it stops the
    		// loading screen.
    		case -1:
    			Toast.makeText(obdFunctionDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
    			loadingStop();
    			break;
    		case 1:  // result display
    			loadingStop();
    			setResult();
    			break;
    		case 2: // obd data nodata
    			Toast.makeText(obdFunctionDark.this, getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
    			loadingStop();
    			break;
    		case 3:
    			loadingStop();
    			setResultData();
    			break;
    		// Shows the test reply; an empty string clears the view when the server gave result
    		// code 2.
    		case 5: // test result
    			mResultValue.setText(mResultPacket);    			
    			loadingStop();
    			break;
    		}
    	}
    };
    
    private void setResult()
    {
    	// Reached only through message 1, which no code in this class posts; mode 1 has no text to
    	// show.
    	if(m_resultMode == 0) {
    		m_dtcResultTxt.setText(m_resultData);
    	}
    	else if(m_resultMode == 1) {
    		
    	}
    	else if(m_resultMode == 2) {
    		m_tempResultTxt.setText(m_resultData);
    	}
    }
    
    public void loadingStart()
    {
    	Log.d("ljh", "obdfunction loadingStart");
    	// The delayed message is tagged with FINISH_LOADING_TIMEOUT so loadingStop can cancel it
    	// by code.
    	mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		Intent loadingIs = new Intent(this, loadingAct_remote.class);
    	startActivity(loadingIs);
    }
    
    public void loadingStop()
    {
    	// Cancelling the timeout first means a later request's loadingStart gets a fresh 30-second
    	// window.
    	mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
    }
    
    private void initFinish() {
		// A local Handler made on the main thread, separate from mHandler, so its single delayed
		// message is never cleared by removeMessages.
		Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();

				Log.i("loadingStop: ", "loadingStop");
			}

		};
		// The loading activity is closed 500 ms after loadingStop, not at once.
		mHandler.sendEmptyMessageDelayed(0, 500);
	}
    
    private void setResultData()
    {
    	if(m_resultMode == 0) {
    		// For every mode, a result_data of "-1" is treated as a failed vehicle request.
    		if(m_resultData.equals("-1")){
    			Toast.makeText(this, getResources().getString(R.string.obd_dtc_req_fail), Toast.LENGTH_SHORT).show();
    			m_dtcResultTxt.setText("");
    		}
    		else
    		{
    			// Drops the first two comma-separated fields and joins the rest with ", ":
    			// "a,b,c,d" becomes "c, d", and "a,b" becomes "".
    			String[] temp = m_resultData.split(",");
    			m_resultData = "";
    			for(int i = 2; i < temp.length; i++){
    				// The last field gets no trailing separator.
    				if(i == temp.length - 1) {
    					m_resultData += temp[i];
    				}
    				else {
    					m_resultData += (temp[i] + ", ");
    				}
    			}
    			m_dtcResultTxt.setText(m_resultData);
    		}
    	}
    	else if(m_resultMode == 1) {
    		// On success the trouble-code view is cleared, since the reset leaves nothing to show.
    		if(m_resultData.equals("-1")){
    			Toast.makeText(this, getResources().getString(R.string.obd_fail), Toast.LENGTH_SHORT).show();
    		}
    		else
    		{
    			m_dtcResultTxt.setText("");
    			Toast.makeText(this, getResources().getString(R.string.obd_dtc_init_success), Toast.LENGTH_SHORT).show();
    		}
    	}
    	else if(m_resultMode == 2) {
    		if(m_resultData.equals("-1")){
    			Toast.makeText(this, getResources().getString(R.string.obd_fail), Toast.LENGTH_SHORT).show();
    		}
    		else
    		{
    			// Uses the second field only: "x,130" gives "130", and the next line turns it into
    			// "90"; input with no comma or a non-integer second field throws on the main
    			// thread.
    			String[] temp = m_resultData.split(",");
    			m_resultData = temp[1];    			
    			// Subtracts a fixed 40 from the raw integer before display.
    			m_resultData = Integer.toString(Integer.parseInt(m_resultData) - 40);
    			m_tempResultTxt.setText(m_resultData);
    		
    		}
    	}
    }
    
    

	//////////////////////////////////////////////////////////
    ///     Test Mode
    //////////////////////////////////////////////////////////
    
    private void sendTest()
    {
    	// Cleared first so a reply without a packet shows nothing rather than the previous result.
    	mResultPacket = "";
    	loadingStart();
    
		TestThread testThread = new TestThread();
		testThread.setDaemon(true);
		testThread.start();
    }
    
    class TestThread extends Thread{
    	public void run() {
			getTest(getString(R.string.command_test_url), prefs.getString("car_seq", ""));
    	}
    }
    
    public void getTest(String url, String strCarSeq){
    	DescryptDES descrypt = new DescryptDES(prefs.getString("macaddress", ""));
    	
    	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("authcode", descrypt.decrypt(prefs.getString("authcode", ""))));
    	nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
    	nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
    	nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
    	nameValuePairs.add(new BasicNameValuePair("car_seq", strCarSeq));
    	// Sends whatever text is in the test input as the command, unchecked.
    	nameValuePairs.add(new BasicNameValuePair("command", mTestEdit.getText().toString()));
    	
        InputStream is = null;
        String result = null;
        HttpClient httpclient = null;
        try{ 
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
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
            
    		Log.d("ljh", "result  " + result);
    		
        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
            // Unlike getData, the stream is closed here on error only; on success it was already
            // closed inside the try.
            try{ if(is != null) is.close(); }catch(Exception ignored){}
        }finally{
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }
        
        // parsing data
        int resultCode;           
        try{
            if(result != null)
            {            	
                JSONObject json_data;
                
                json_data = new JSONObject(result);
                Log.d("ljh", "obd result  " + result);
                
                resultCode=json_data.getInt("result");
                
                if(resultCode == 1)
                {
                	mResultPacket = json_data.getString("packet");                
                    mHandler.sendEmptyMessage(5);
                }
                else if(resultCode == 2)
                {
                	// Code 2 goes through the same display path as success, showing the empty
                	// packet set by sendTest.
                	mHandler.sendEmptyMessage(5);
                }
                else
                {
                	mHandler.sendEmptyMessage(-1);
                }
            }
            else
            {
            	mHandler.sendEmptyMessage(-1);
            }
        }catch(JSONException e){
        	mHandler.sendEmptyMessage(-1);
        	e.printStackTrace();
        }
    }
    private void setAppTheme() {
    	// NO OPERATION 
    }
}
