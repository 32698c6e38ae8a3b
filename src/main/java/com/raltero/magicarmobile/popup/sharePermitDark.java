/*
 * Shows one share request, passed in as the "select_car" extra, and lets the user grant or refuse
 * it. isPermit tracks the choice shown by the two radio buttons, and mBeforePermit keeps the value
 * the request arrived with. OK with a changed choice opens the loading screen and starts
 * BackThread, while OK with no change, or cancel, just closes the popup. getPermit posts the
 * choice with the stored credentials, parses the JSON reply on that thread and sends a code to
 * mHandler on the main thread. The handler stops the loading screen and either toasts success and
 * closes 1.5 seconds later, or toasts a server error.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.data.shareListData;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.util.DescryptDES;
import com.raltero.magicarmobile.util.RecycleUtil;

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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class sharePermitDark extends Activity implements OnClickListener {

	private final int PERMIT_FINISH = 0;
	private final int PERMIT_ERROR = 1;
	private final int FINISH_NOTICE = 100;
	private SharedPreferences prefs;

	private shareListData mList;
	private TextView mNameTxt, mCarTxt, mTelTxt, mStartTxt, mEndTxt;
	private RadioButton mPermitRadio, mNoPermitRadio;
	private Button mCancelBtn, mOkBtn;

	private int isPermit, mBeforePermit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.sharepermit_popup);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		
		mList = new shareListData();
		// The object just created is replaced by the extra, so callers must pass "select_car";
		// initLayout reads it straight away.
		mList = (shareListData) getIntent().getSerializableExtra("select_car");

		initLayout();
		initListener();
	}

	private void initLayout() {
		mNameTxt = (TextView) findViewById(R.id.nameTxt);
		mCarTxt = (TextView) findViewById(R.id.carTxt);
		mTelTxt = (TextView) findViewById(R.id.telTxt);
		mStartTxt = (TextView) findViewById(R.id.startTxt);
		mEndTxt = (TextView) findViewById(R.id.endTxt);

		mPermitRadio = (RadioButton) findViewById(R.id.permitRadio);
		mNoPermitRadio = (RadioButton) findViewById(R.id.nopermitRadio);

		mOkBtn = (Button) findViewById(R.id.okBtn);
		mCancelBtn = (Button) findViewById(R.id.cancelBtn);

		mNameTxt.setText(" : " + mList.getSenderName());
		mCarTxt.setText(" : " + mList.getCarName());
		mTelTxt.setText(" : " + mList.getSenderTel());
		mStartTxt.setText(mList.getStartDate());
		mEndTxt.setText(mList.getEndDate());

		// Only "1" counts as granted, and any other value becomes 0. mBeforePermit keeps this
		// starting value so finishProcess can compare against it.
		String permit = mList.getPermit();
		if (permit.equals("1"))
			isPermit = 1;
		else
			isPermit = 0;
		mBeforePermit = isPermit;
		
		// The radio buttons are driven by setSelected rather than their checked state, so the
		// selected pair must be kept in step with isPermit both here and in onClick.
		if(isPermit == 1){
			mPermitRadio.setSelected(true);
			mNoPermitRadio.setSelected(false);
		}else{
			mPermitRadio.setSelected(false);
			mNoPermitRadio.setSelected(true);
		}
	}

	private void initListener() {
		mPermitRadio.setOnClickListener(this);
		mNoPermitRadio.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Updates only isPermit and the display; nothing is sent until the user presses OK.
		if(v.equals(mPermitRadio)){
			isPermit = 1;
			mPermitRadio.setSelected(true);
			mNoPermitRadio.setSelected(false);
		}else if(v.equals(mNoPermitRadio)){
			isPermit = 0;
			mPermitRadio.setSelected(false);
			mNoPermitRadio.setSelected(true);
		}else if(v.equals(mOkBtn)){
			finishProcess(true);
		}else if(v.equals(mCancelBtn)){
			finishProcess(false);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDestroy() {
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Sends only when the choice differs from the one loaded. A request arriving as "1" and
	 * switched to refuse gives 0 != 1, so it posts. Switching back to permit first gives 1 == 1,
	 * so the popup just closes.
	 */
	private void finishProcess(boolean isOk) {
		if (isOk) {
			if (mBeforePermit != isPermit)
				setData();
			else
				finish();
		} else {
			finish();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case PERMIT_FINISH:
				Log.d("ljh", "0");
				loadingStop();
				Toast.makeText(sharePermitDark.this, 
						getResources().getText(R.string.permit_success), Toast.LENGTH_SHORT).show();
				// Delays the close by 1500 ms so the success toast can be seen, after which
				// FINISH_NOTICE finishes the popup.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_NOTICE), 1500);
				break;
			case PERMIT_ERROR:
				Log.d("ljh", "1");
				// An error leaves the popup open so the user can press OK again.
				loadingStop();
				Toast.makeText(sharePermitDark.this, 
						getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				break;
			case FINISH_NOTICE:
				finish();
				break;
			}
		}
	};

	public void loadingStart() {
		startActivity(new Intent(sharePermitDark.this, loadingAct_remote.class));
	}

	public void loadingStop() {
		loadingAct_remote.finishAct();
	}

	private void setData() {
		// The loading screen is opened before the thread starts, so the handler's loadingStop has
		// a screen to close.
		loadingStart();
		BackThread thread = new BackThread();
		thread.setDaemon(true);
		thread.start();
	}

	class BackThread extends Thread {
		public void run() {
			getPermit();
		}
	}

	public void getPermit() {

		// The stored auth code is decrypted with a key built from the stored "macaddress" value
		// before it is sent.
		DescryptDES decrypt = new DescryptDES(prefs.getString("macaddress", ""));
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("authcode", decrypt.decrypt(prefs
				.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString(
				"mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", prefs.getString(
				"car_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		// seq identifies the request from the extra, and permit is sent as "1" or "0".
		nameValuePairs.add(new BasicNameValuePair("seq", Integer.toString(mList.getSeq())));
		nameValuePairs.add(new BasicNameValuePair("permit", Integer.toString(isPermit)));

		InputStream is = null;
		HttpClient httpclient = null;
		// On a connection failure this shuts down the client, reports PERMIT_ERROR and returns at
		// once, skipping the read and the parse.
		try {
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(getResources().getString(
					R.string.request_share_permit_url));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
			mHandler.sendEmptyMessage(PERMIT_ERROR);
			return;
		}

		// If the read fails, result stays "11", which is not a JSON object.
		String result = "11";

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
			// Logs the raw reply body.
			Log.i("ljh", "car permit  " + result);

		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			// Closes the stream and shuts down the client whether or not reading succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		try {
			JSONObject json = new JSONObject(result);
			// 1 reports success, 2 sends no message at all, and any other code reports an error.
			switch (json.getInt("result")) {
			case 1:
				mHandler.sendEmptyMessage(PERMIT_FINISH);
				break;
			case 2:
				break;
			default:
				mHandler.sendEmptyMessage(PERMIT_ERROR);
				break;
			}
		} catch (Exception e) {
			// When "result" is missing or not a number, a JSON object holding "data" still counts
			// as success. Text that is not a JSON object, such as the "11" default, reports an
			// error.
			try {
				JSONObject json = new JSONObject(result);
				if(json.has("data"))
					mHandler.sendEmptyMessage(PERMIT_FINISH);
				else
					mHandler.sendEmptyMessage(PERMIT_ERROR);
			} catch (Exception d) {
				d.printStackTrace();
				mHandler.sendEmptyMessage(PERMIT_ERROR);
			}
			e.printStackTrace();
		}
	}
}
