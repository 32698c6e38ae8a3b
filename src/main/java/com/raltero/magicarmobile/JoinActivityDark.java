/*
 * Collects five sign-up fields, checks them on the main thread, then posts them with the device
 * code to the join URL on a worker thread. The worker turns the server's JSON answer into message
 * 1 or 2 for mHandler, with the text to show left in m_msg. The handler closes the loading screen
 * that loadingStart opened and, on 1, closes the form. A delayed message closes the loading screen
 * after 30 seconds if no answer has come.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

/**
 * Sign-up form for the device code that TermsActivityDark accepted ("device_code" extra). A
 * member who joins goes back to the login screen beneath.
 */
public class JoinActivityDark extends Activity implements View.OnClickListener {

	private TextView m_titleTxt;
	private ImageButton m_cancelBtn;
	private EditText m_idEdit, m_passEdit, m_pass2Edit, m_nameEdit, m_telEdit;
	private Button m_joinBtn;
	private String m_deviceCode;
	/**
	 * Set by the worker just before it sends message 1 or 2, so the handler finds either the
	 * server's text or the server1 fallback.
	 */
	private String m_msg;
	/**
	 * Must stay equal to the literal -100 case in mHandler.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, since Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		// Read once here; sendJoin posts it unchanged as device_code.
		m_deviceCode = getIntent().getStringExtra("device_code");
		initLayout();
		setFont();
	}

	/** JoinActivity shows the same form on the light layout. */
	protected int getLayout() {
		return R.layout.join_dark;
	}

	private void initLayout() {
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);
		m_idEdit = (EditText) findViewById(R.id.idEdit);
		m_passEdit = (EditText) findViewById(R.id.passEdit);
		m_pass2Edit = (EditText) findViewById(R.id.pass2Edit);
		m_nameEdit = (EditText) findViewById(R.id.nameEdit);
		m_telEdit = (EditText) findViewById(R.id.telEdit);
		m_joinBtn = (Button) findViewById(R.id.joinBtn);
		m_joinBtn.setOnClickListener(this);
		m_cancelBtn.setOnClickListener(this);
	}

	private void setFont() {
		Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		m_titleTxt.setTypeface(bold);
		m_idEdit.setTypeface(regular);
		m_passEdit.setTypeface(regular);
		m_pass2Edit.setTypeface(regular);
		m_nameEdit.setTypeface(regular);
		m_telEdit.setTypeface(regular);
		m_joinBtn.setTypeface(light);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(m_joinBtn)) {
			startJoin();
		} else if (v.equals(m_cancelBtn)) {
			finish();
		}
	}

	/** Every field is required and both passwords must match before anything is sent. */
	private void startJoin() {
		// The fields are trimmed first, so a field holding only spaces counts as empty.
		if (text(m_idEdit).length() == 0 || text(m_passEdit).length() == 0 || text(m_pass2Edit).length() == 0
				|| text(m_nameEdit).length() == 0 || text(m_telEdit).length() == 0) {
			Toast.makeText(this, getString(R.string.join_empty), Toast.LENGTH_SHORT).show();
		} else if (!text(m_passEdit).equals(text(m_pass2Edit))) {
			Toast.makeText(this, getString(R.string.join_pass_mismatch), Toast.LENGTH_SHORT).show();
		} else {
			// The timeout is scheduled before the thread starts, so it is already pending whenever
			// the answer arrives.
			loadingStart();
			JoinThread thread = new JoinThread();
			thread.setDaemon(true);
			thread.start();
		}
	}

	private String text(EditText edit) {
		// Both validation and the posted form values go through this, so they always agree on the
		// trimmed text.
		return edit.getText().toString().trim();
	}

	class JoinThread extends Thread {
		@Override
		public void run() {
			sendJoin();
		}
	}

	public void sendJoin() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("web_id", text(m_idEdit)));
		nameValuePairs.add(new BasicNameValuePair("web_pass", text(m_passEdit)));
		nameValuePairs.add(new BasicNameValuePair("name", text(m_nameEdit)));
		nameValuePairs.add(new BasicNameValuePair("hp", text(m_telEdit)));
		nameValuePairs.add(new BasicNameValuePair("device_code", m_deviceCode));

		// Stays "11" when the request or the read fails; that is not a JSON object, so the parse
		// below falls to the server1 message.
		String result = "11";
		HttpClient httpclient = null;
		try {
			HttpParams params = new BasicHttpParams();
			// The httpTimeOut string is parsed as milliseconds; a non-numeric value throws
			// NumberFormatException, which the catch below takes, leaving result at "11".
			HttpConnectionParams.setConnectionTimeout(params, Integer.parseInt(getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(params, Integer.parseInt(getString(R.string.httpTimeOut)));
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(getString(R.string.joinurl));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			try {
				// Lines are joined with no separator, which is harmless for JSON.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				result = sb.toString();
			} finally {
				// Closes the stream even when reading throws.
				is.close();
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		} finally {
			// Releases the client's connections on success and failure alike.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		try {
			JSONObject json = new JSONObject(result);
			// A reply without "msg" shows an empty toast.
			m_msg = json.optString("msg", "");
			// Any result other than 1 becomes 2; a missing "result" key throws JSONException and
			// takes the fallback below.
			mHandler.sendEmptyMessage(json.getInt("result") == 1 ? 1 : 2);
		} catch (JSONException e) {
			m_msg = getString(R.string.server1);
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so the worker's messages
	 * are handled on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -100:
				loadingStop();
				break;
			case 1:
				loadingStop();
				Toast.makeText(JoinActivityDark.this, m_msg, Toast.LENGTH_SHORT).show();
				// The login screen that opened the terms is still beneath.
				finish();
				break;
			// Failure keeps the form open with its entries, so the user can try again.
			case 2:
				loadingStop();
				Toast.makeText(JoinActivityDark.this, m_msg, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void loadingStart() {
		// Fires FINISH_LOADING_TIMEOUT after 30000 ms unless loadingStop removes it first.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		startActivity(new Intent(this, loadingAct_remote.class));
	}

	public void loadingStop() {
		// Drops the pending timeout so it cannot fire later and close a loading screen opened
		// afterwards.
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		loadingAct_remote.finishAct();
	}
}
