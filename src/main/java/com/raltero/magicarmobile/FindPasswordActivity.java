/*
 * Lets a user request a password reset by sending a name and a 15-character device code to a
 * server URL taken from resources. A send click checks the inputs on the main thread. A daemon
 * SearchThread then opens the loading activity and runs seachID, which posts the form, reads the
 * reply and turns its JSON "result" field into a message for mHandler. mHandler runs on the main
 * thread, where it updates the views and calls loadingStop. loadingStop cancels the 30-second
 * fallback message and closes the loading activity 500 ms later, while text colors follow the
 * "apptheme" preference each time the activity resumes.
 */
package com.raltero.magicarmobile;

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
import android.widget.Button;
import android.widget.EditText;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends Activity implements View.OnClickListener{
	private TextView m_titleTxt;
	private TextView m_cancelBtn;
	private TextView m_findTxt;
	private EditText m_nameEdit;
	private EditText m_codeEdit;

	private Button m_searchBtn;
    private ViewGroup m_background;
	/**
	 * Used as the what code of the fallback message; it must match the -100 case in mHandler,
	 * which is reached by both the 30-second timeout and any unrecognised server result.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	private String m_findName;
	/**
	 * Opened in onCreate and read by setAppTheme from onResume, so it is set before the first
	 * theme is applied.
	 */
	private SharedPreferences prefs;

	public void onCreate(Bundle savedInstanceState)
	{    
	    super.onCreate(savedInstanceState);
	    // The no-title feature has to be requested before setContentView, or the framework throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.findpass_activity);
	    prefs = getSharedPreferences("profile", 0);
	    // initLayout must run before setFont and onResume, because both use the views it looks up.
	    initLayout();
	    setFont(); 
	}  
	
	private void initLayout()
	{
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_cancelBtn = (TextView)findViewById(R.id.cancelBtn);
		m_nameEdit = (EditText)findViewById(R.id.nameEdit);
		m_codeEdit = (EditText)findViewById(R.id.deviceEdit);
		m_searchBtn = (Button)findViewById(R.id.sendBtn);
		m_findTxt = (TextView)findViewById(R.id.findTxt);
		
		m_searchBtn.setOnClickListener(this);
		m_cancelBtn.setOnClickListener(this);
		
		m_background = (ViewGroup)findViewById(R.id.background);
	}
	
	private void setFont()
	{
		Typeface font_regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface font_light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		m_titleTxt.setTypeface(font_regular);
		m_cancelBtn.setTypeface(font_regular);
		m_nameEdit.setTypeface(font_regular);
		m_codeEdit.setTypeface(font_regular);
		
		m_searchBtn.setTypeface(font_light);
		m_findTxt.setTypeface(font_light);
	}
	
	public void onClick(View v)
	{
		// The previous result text is hidden and cleared first, so an old success message is not
		// shown while a new search runs or after it fails.
		if (v.equals(m_searchBtn)){
			m_findTxt.setVisibility(View.INVISIBLE);
			m_findTxt.setText("");
			startSearch();
		}
		else if (v.equals(m_cancelBtn)){
			this.finish();
		}
		
	}
	
	private void startSearch(){
		// Both values are trimmed first, so a name of "  bob " passes, while a code of 14 or 16
		// characters after trimming fails and only the toast is shown, with no network call.
		if (m_nameEdit.getText().toString().trim().length() <= 0 ||
				m_codeEdit.getText().toString().trim().length() != 15){
			Toast.makeText(this, getResources().getString(R.string.searcherror), Toast.LENGTH_SHORT).show();
		}
		else{
			searchStart();
		}
				
	}
	
	/**
	 * The request blocks, so it runs off the main thread; as a daemon, the thread does not keep
	 * the process alive.
	 */
	private void searchStart(){
		SearchThread st = new SearchThread();
		st.setDaemon(true);
		st.start();
	}

	/**
	 * Called on SearchThread, not the main thread. The message delayed by 30000 ms makes mHandler
	 * close the loading screen even if no reply message is ever posted.
	 */
	public void loadingStart()
	{
		Log.d("ljh", "findpassword loadingStart");
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT ),
				1000 * 30);
		Intent login_Dialog = new Intent(this, loadingAct_remote.class); 
		startActivity(login_Dialog);
		
	}
	
	/**
	 * Reached only through mHandler on the main thread; removing the pending fallback keeps a
	 * later timeout from running loadingStop a second time.
	 */
	public void loadingStop()
	{
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
		
	}
	
	/**
	 * The Handler is created on the calling main thread and calls finishAct 500 ms after this
	 * call.
	 */
	private void initFinish()
    {
        Handler finishHandler = new Handler() {

        	  @Override
              public void handleMessage(Message msg) { 

        		  loadingAct_remote.finishAct();
        	  }       	  

              };
        finishHandler.sendEmptyMessageDelayed(0, 500);
    }
	
	class SearchThread extends Thread
	{

		@Override
		public void run()
		{
			loadingStart();
			// The field text is read on the worker thread after loadingStart has queued the
			// fallback message.
			seachID(m_nameEdit.getText().toString().trim(),
					m_codeEdit.getText().toString().trim());
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views, even though seachID posts from the worker thread.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case -100:
				mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				loadingStop();
				break;
			// Server result 1: both inputs are cleared and the sent-password text is shown in
			// m_findTxt.
			case 1:
				loadingStop();
				m_nameEdit.setText("");
				m_codeEdit.setText("");
				m_findTxt.setVisibility(View.VISIBLE);
				m_findTxt.setText(getString(R.string.sendpassword));
				break;
			case 2:
				loadingStop();
				Toast.makeText(FindPasswordActivity.this, getString(R.string.notregist).toString(), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				loadingStop();
				Toast.makeText(FindPasswordActivity.this, getString(R.string.searcherror).toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * The result codes map to messages this way: -1 posts 2 (not-registered toast), 1 posts 1, -2
	 * posts 3 (search-error toast), and any other integer posts -100, which only closes the
	 * loading screen.
	 */
	public void seachID(String user_name, String device_code) {
	    InputStream is = null;
	    // Stays "11" when the request or the read fails. "11" is not a JSON object, so parsing
	    // throws and message 3 (search error) is posted, which closes the loading screen.
	    String resultStr = "11";
	    JSONObject json_data = null;
	    HttpClient httpclient = null;
	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("user_name", user_name));
	    nameValuePairs.add(new BasicNameValuePair("device_code", device_code));

	    try{
	    	final HttpParams httpParams = new BasicHttpParams();
	    	// httpTimeOut is parsed as milliseconds for both the connect and socket timeouts. A
	    	// non-numeric value throws here and is caught below, and httpclient stays null.
	    	HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
	    	HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
	    	httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
	        httpclient = new DefaultHttpClient(httpParams);
	        HttpPost httppost = new HttpPost(getString(R.string.findpwUrl).toString());
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        is = entity.getContent();
	    }catch(Exception e){
	        Log.e("log_tag", "Error in http connection " + e.toString());
	    }

	    //convert response to string
	    try{
	        // readLine drops line breaks, so a reply spread over several lines is joined into one
	        // string before it is parsed.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	                sb.append(line);
	        }
	        is.close();
	        resultStr = sb.toString();
	        Log.d("ljh", "find result  " + resultStr);
	    }catch(Exception e){
	        Log.e("log_tag", "Error converting result "+e.toString());
	    }finally{
	        // A second close after the one in the try block is wrapped, so any error from it is
	        // ignored.
	        if (is != null) {
	            try { is.close(); } catch (Exception e) { }
	        }
	        if (httpclient != null) {
	            // Releases the client's connections whether or not reading succeeded.
	            httpclient.getConnectionManager().shutdown();
	        }
	    }

	    try {

	    	json_data = new JSONObject(resultStr);
	    	
	    	// getInt throws JSONException when "result" is missing or not numeric, which also
	    	// leads to message 3.
	    	switch (json_data.getInt("result"))
	    	{
	    	case -1:
	    		mHandler.sendMessageDelayed(mHandler.obtainMessage(2),
						0);
	    		break;
	    	case 1:
	    		mHandler.sendMessageDelayed(mHandler.obtainMessage(1),
						0);
	    		break;
	    	case -2:
	    		mHandler.sendMessageDelayed(mHandler.obtainMessage(3),
						0);
	    		break;
	    	default:
	    		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT),
						0);
	    		break;
	    	}	

	    } catch (JSONException e) {
	            e.printStackTrace();
	            mHandler.sendMessage(mHandler.obtainMessage(3));
	    }
	    
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setAppTheme();
	}
	
	private void setAppTheme()
	{
		// Value 1 selects white text on black; any other value, including the default 0 when the
		// key is unset, selects black on white.
		if (prefs.getInt("apptheme", 0) == 1)
		{
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_nameEdit.setTextColor(Color.WHITE);
			m_codeEdit.setTextColor(Color.WHITE);
			m_findTxt.setTextColor(Color.WHITE);
		}
		else
		{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_nameEdit.setTextColor(Color.BLACK);
			m_codeEdit.setTextColor(Color.BLACK);
			m_findTxt.setTextColor(Color.BLACK);
		}
	}

}
