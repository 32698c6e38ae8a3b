/*
 * Registers a device code: the user types or scans a barcode, a background thread posts the code
 * to a server, and the JSON reply decides what happens next. loadingStart opens a loading screen
 * and arms a 30-second fallback message. getDeviceRegist turns the server's numeric "result" into
 * a message for mHandler, which runs on the main thread. That handler shows a toast, or opens the
 * join screen with the code, or just closes the loading screen. Every handled outcome goes through
 * loadingStop, which cancels the pending fallback and dismisses the loading screen half a second
 * later.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltero.magicarmobile.dialog.loadingAct_remote;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsActivityDark extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ViewGroup m_background;
	private Button m_regiBtn;
	private ImageButton m_cancelBtn;
	private EditText m_deviceEdit;
	private TextView m_titleTxt, m_scanTxt;
	private SharedPreferences prefs;
	/**
	 * The handler's case -100 is a literal, so this value must stay -100. It marks both the
	 * loading timeout and any unrecognized or unreadable server result.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_dark);

		prefs = getSharedPreferences("profile", MODE_PRIVATE);

		initLayout();

		setFont();
	}

	private void initLayout() {
		m_regiBtn = (Button) findViewById(R.id.regiBtn);
		m_cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);
		m_deviceEdit = (EditText) findViewById(R.id.deviceEdit);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_scanTxt = (TextView) findViewById(R.id.scanTxt);

		m_regiBtn.setOnClickListener(this);
		m_cancelBtn.setOnClickListener(this);
		m_scanTxt.setOnClickListener(this);

		m_background = (ViewGroup) findViewById(R.id.background);
	}

	private void setFont() {
		Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

		m_titleTxt.setTypeface(bold);
		m_deviceEdit.setTypeface(regular);
		m_regiBtn.setTypeface(light);
		m_scanTxt.setTypeface(regular);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(m_cancelBtn)) {
			finish();
		} else if (v.equals(m_regiBtn)) {
			startRegist();
		} else if (v.equals(m_scanTxt)) {
			startScan();
		}
	}

	/**
	 * Blank or whitespace-only input shows a toast and sends no request; the trimmed text must
	 * have at least one character.
	 */
	private void startRegist() {
		if (m_deviceEdit.getText().toString().trim().length() > 0) {
			startRegi();
		} else {
			Toast.makeText(this, getResources().getString(R.string.devicecodeerror), Toast.LENGTH_SHORT).show();
		}
	}

	private void startRegi(){
		// The network call blocks, so it runs off the main thread; as a daemon thread it will not
		// keep the process alive by itself.
		Regist r = new Regist();
		r.setDaemon(true);
		r.start();
	}

	class Regist extends Thread{

		@Override
		public void run(){
			// The loading screen and the timeout are armed before the request starts, so a request
			// that hangs is still cut off after 30 seconds.
			loadingStart();
			getDeviceRegist(m_deviceEdit.getText().toString().trim());
		}
	} 

	/**
	 * Runs on the Regist thread and ends by posting exactly one message to mHandler: 1 to 4 for a
	 * known server result, or -100 for anything else, including network and parse failures.
	 */
	@SuppressWarnings("deprecation")
	public void getDeviceRegist(String code){
		InputStream is = null;
		String result = null;
		HttpClient httpclient = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// The form field device_code is read again from the edit text, not taken from the code
		// argument.
		nameValuePairs.add(new BasicNameValuePair("device_code", m_deviceEdit.getText().toString().trim()));

		try{
			// The connection timeout and the socket read timeout both come from the httpTimeOut
			// string resource parsed as an int; a non-numeric value throws inside this try and is
			// handled like a failed connection.
			final HttpParams httpParams = new BasicHttpParams();

			//Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParams, 
					Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));				

			//Set the default socket timeout (SO_TIMEOUT) 
			//in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParams, 
					Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));

			// params is the same object as httpParams, so the HTTP/1.1 setting also reaches the
			// client built on the next lines.
			HttpParams params = httpParams;
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParams);	
			String httpUrl = getString(R.string.deviceregist).toString();
			HttpPost httppost = new HttpPost(httpUrl);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		}catch(Exception e){
			Log.e("log_tag", "Error in http connection "+e.toString());
		}

		// If the request failed, is is null, so reading throws and result becomes "11". That text
		// is not a JSON object, so parsing below throws and the loading screen is closed at once.
		try{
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
			// The stream is closed on every path, and the client's connection manager is shut
			// down, whether reading succeeded or not.
			try{
				if(is != null) is.close();
			}catch(Exception e){
				Log.e("log_tag", "Error closing stream "+e.toString());
			}
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		try{
			// Expects a JSON object with an integer "result", for example {"result":2}, which
			// becomes message 2. A missing key or a non-integer value throws JSONException and
			// becomes -100.
			JSONObject jsonObj = new JSONObject(result);
			int registNum = jsonObj.getInt("result");
			switch(registNum){
			case 1 : 
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 0);
				break;	
			case 2 : 
				mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 0);
				break;	
			case 3 : 
				mHandler.sendMessageDelayed(mHandler.obtainMessage(3), 0);
				break;	
			case 4 : 
				mHandler.sendMessageDelayed(mHandler.obtainMessage(4), 0);
				break;	
			default :
				mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 0);
				break;
			}
		}catch(JSONException e){
			e.printStackTrace();
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 0);
		}
	}

	/**
	 * Created as a field while the activity is built, so it is bound to the main looper; the
	 * network thread posts here so that toasts and navigation happen on the UI thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1 : 
				loadingStop();
				Toast.makeText(TermsActivityDark.this, getString(R.string.notregist).toString(), Toast.LENGTH_SHORT).show();
				break;
			// Results 2 and 4 are both accepted and lead to the join screen; 1 and 3 each show
			// their own error toast and leave the user on this screen.
			case 2 : 
				loadingStop();
				deviceCodeOK();
				break;
			case 3 : 
				loadingStop();
				Toast.makeText(TermsActivityDark.this, getString(R.string.alreadydevice).toString(), Toast.LENGTH_SHORT).show();
				break;
			case 4 : 
				loadingStop();
				deviceCodeOK();
				break;
			// Reached either from the 30-second fallback or from an unknown result. If the timeout
			// fires first, a result that arrives later is still handled and can still navigate.
			case -100 : 
				mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				loadingStop();
				break;
			default : break;
			}
		}
	};

	public void loadingStart(){     
		Log.d("ljh","terms loadingStart");

		// This delayed message is the fallback that closes the loading screen. loadingStop removes
		// it, so it only fires when no result arrives within 30 seconds.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);

		Intent intent = new Intent(this, loadingAct_remote.class);
		startActivity(intent);
	}

	/**
	 * Removing the fallback first keeps a stale -100 from firing after a real result has already
	 * been handled.
	 */
	public void loadingStop(){
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}

	private void initFinish(){

		// A new Handler made on the main thread waits 500 ms, then calls the static finishAct on
		// the loading activity.
		new Handler(){
			public void handleMessage(Message msg){
				loadingAct_remote.finishAct();
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * The trimmed device code is passed as the "device_code" extra to JoinActivityDark, and this
	 * activity finishes so Back does not return to it.
	 */
	private void deviceCodeOK(){
		Toast.makeText(this, "정상적인 디바이스", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(this, JoinActivityDark.class);
		i.putExtra("device_code", m_deviceEdit.getText().toString().trim());
		startActivity(i);
		finish();
	}

	private void startScan(){
		// Starts a ZXing scan limited to one-dimensional barcodes on camera 0, with no beep and no
		// orientation lock; the result comes back through onActivityResult.
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
		integrator.setCameraId(0);
		integrator.setBeepEnabled(false);
		integrator.setBarcodeImageEnabled(true);
		integrator.setOrientationLocked(false);
		integrator.initiateScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that are not scans; those go to the
		// superclass. A cancelled scan has null contents and clears the field.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			// handle scan result
			if(scanResult.getContents() == null){
				m_deviceEdit.setText(""); 
			}else{
				// Only a scan whose trimmed text is exactly 15 characters is accepted, and the
				// untrimmed text is stored. Any other length leaves the field unchanged with no
				// message.
				if(scanResult.getContents().trim().length() == 15)
					m_deviceEdit.setText(scanResult.getContents());
			}
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onResume() {
		super.onResume();

		setAppTheme();
	}

	private void setAppTheme(){
	}

}
