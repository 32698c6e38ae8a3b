/*
 * Shows a popup where the user searches for a share by email or by phone number. The email
 * button's selected state acts as the mode flag: setCheck flips it along with which field is
 * enabled, and requestID, setData and setTime each read it to decide which field counts. requestID
 * validates the chosen field, opens the loading activity and starts BackThread, which posts the
 * form and parses the JSON reply on that thread. The reply reaches mHandler as a message code,
 * with any server text left in resultMsg. The handler stops the loading screen and then opens
 * TimeActivityDark, shows the text, or does nothing more.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.share.TimeActivityDark;
import com.raltero.magicarmobile.util.RecycleUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.json.JSONException;
import org.json.JSONObject;

public class shareIDPopup extends Activity implements OnClickListener {

	private final int SEARCH_SHARE_FINISH = 0;
	private final int SEARCH_SHARE_ERROR = 1;
	private final int FINISH_NOTICE = 100;
	private SharedPreferences prefs;
	private String resultMsg;

	private EditText mLoginId, mLoginTel;
	private TextView mRequestBtn;
	private ImageButton mEmailCheck, mTelCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.shareid_popup);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

		initLayout();
		initListeners();
	}

	private void initLayout() {
		mLoginId = (EditText) findViewById(R.id.loginId);
		mRequestBtn = (TextView) findViewById(R.id.requestBtn);
		mLoginTel = (EditText) findViewById(R.id.loginTel);

		mEmailCheck = (ImageButton) findViewById(R.id.emailCheck);
		mTelCheck = (ImageButton) findViewById(R.id.telCheck);

		// Starts in email mode, the same state setCheck(true) leaves, with the phone field
		// disabled.
		mEmailCheck.setSelected(true);

		mLoginTel.setEnabled(false);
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

	private void initListeners() {
		mEmailCheck.setOnClickListener(this);
		mTelCheck.setOnClickListener(this);
		mRequestBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares against the three views registered in initListeners; a click on any other view
		// does nothing.
		if (v.equals(mRequestBtn)) {
			requestID();
		} else if (v.equals(mEmailCheck)) {
			setCheck(true);
		} else if (v.equals(mTelCheck)) {
			setCheck(false);
		}
	}

	/**
	 * Keeps one mode selected and only its field editable, so the selection read later matches the
	 * field the user typed into.
	 */
	private void setCheck(boolean isEmail) {
		if (isEmail) {
			mEmailCheck.setSelected(true);
			mTelCheck.setSelected(false);

			mLoginId.setEnabled(true);
			mLoginTel.setEnabled(false);
		} else {
			mEmailCheck.setSelected(false);
			mTelCheck.setSelected(true);

			mLoginId.setEnabled(false);
			mLoginTel.setEnabled(true);
		}
	}

	private void requestID() {

		if (mEmailCheck.isSelected()) {
			// An empty field and a field that fails the pattern show the same toast; only a valid
			// value starts a request.
			if (mLoginId.getText().toString().length() > 0) {

				if (isEmail(mLoginId.getText().toString())) {
					loadingStart();
					// The network call must not run on the main thread, and the daemon flag keeps
					// this thread from holding the VM open.
					BackThread thread = new BackThread();
					thread.setDaemon(true);
					thread.start();
				} else {
					Toast.makeText(shareIDPopup.this, getString(R.string.validmail),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(shareIDPopup.this, getString(R.string.validmail),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (mLoginTel.getText().toString().length() > 0) {

				if (isTel(mLoginTel.getText().toString())) {
					loadingStart();
					BackThread thread = new BackThread();
					thread.setDaemon(true);
					thread.start();
				} else {
					Toast.makeText(shareIDPopup.this, getString(R.string.validtel),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(shareIDPopup.this, getString(R.string.validtel),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean isEmail(String editText) {

		Pattern email = Pattern
				.compile("^[_a-zA-Z0-9-]+(.[_a-zA-Z0-9-]+)*@(?:\\w+\\.)+\\w+$");

		Matcher matcher = email.matcher(editText);

		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isTel(String editText) {

		// Accepts numbers starting 010, 011 or 016 to 019, then an optional dot or dash, three or
		// four digits, another optional separator and four digits: "010-1234-5678" and
		// "01112345678" match, while "012-1234-5678" does not.
		Pattern email = Pattern
				.compile("^01(?:0|1|[6-9])[.-]?(\\d{3}|\\d{4})[.-]?(\\d{4})$");

		Matcher matcher = email.matcher(editText);

		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages run there and may touch views;
	 * the background thread only sends codes to it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SEARCH_SHARE_FINISH:
				Log.d("ljh", "0");
				// On success, stops the loading screen and then passes the searched value on
				// through setTime.
				loadingStop();
				setTime();
				break;
			case SEARCH_SHARE_ERROR:
				Log.d("ljh", "1");
				loadingStop();
				// Shows the server's msg, which setData stored before sending this message.
				Toast.makeText(shareIDPopup.this, resultMsg,
						Toast.LENGTH_SHORT).show();
				break;
			case FINISH_NOTICE:
				Log.d("ljh", "100");
				loadingStop();
				break;
			}
			// Cleared after each message so that one reply's text is not shown for a later one.
			resultMsg = "";
		}
	};

	public void loadingStart() {
		// The loading screen is its own activity; each handler case closes it through the static
		// finishAct.
		startActivity(new Intent(shareIDPopup.this, loadingAct_remote.class));
	}

	public void loadingStop() {
		loadingAct_remote.finishAct();
	}

	class BackThread extends Thread {
		public void run() {
			setData();
		}
	}

	/**
	 * Runs on BackThread. Both keys are sent, with the unused one left empty, and a phone number
	 * is sent as digits only, so "010-1234-5678" becomes "01012345678".
	 */
	public void setData() {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		if (mEmailCheck.isSelected()) {
			nameValuePairs.add(new BasicNameValuePair("id", mLoginId.getText()
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("tel", ""));
		} else {
			nameValuePairs.add(new BasicNameValuePair("id", ""));
			nameValuePairs.add(new BasicNameValuePair("tel", mLoginTel.getText()
					.toString().replaceAll("[^0-9]", "")));
		}

		InputStream is = null;
		HttpClient httpclient = null;
		// A connection failure is only logged: is stays null, the read below then throws, and
		// result keeps its default.
		try {
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter("http.protocol.version",
					HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(getResources().getString(
					R.string.searcch_share_url));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// "11" is not a JSON object, so when reading fails the parse below throws JSONException
		// and SEARCH_SHARE_ERROR is sent.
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

		} catch (Exception e) {

			e.printStackTrace();
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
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

			// 1 means the search succeeded. -1 is an error whose msg is toasted. -100 is a notice
			// whose msg is stored, but the handler only stops the loading screen and then clears
			// it.
			switch (json.getInt("result")) {
			case 1:
				mHandler.sendEmptyMessage(SEARCH_SHARE_FINISH);
				break;
			case -1:
				resultMsg = json.getString("msg");
				mHandler.sendEmptyMessage(SEARCH_SHARE_ERROR);
				break;
			case -100:
				resultMsg = json.getString("msg");
				mHandler.sendEmptyMessage(FINISH_NOTICE);
				break;
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(SEARCH_SHARE_ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread from the handler. Blanks the field of the unused mode so only the
	 * searched value is passed on. The text goes as typed, so a phone entered as "010-1234-5678"
	 * keeps its dashes here even though setData sent digits only.
	 */
	private void setTime() {
		Intent i = new Intent(shareIDPopup.this, TimeActivityDark.class);
		if(mEmailCheck.isSelected()){
			mLoginTel.setText("");
		}
		if(mTelCheck.isSelected()){
			mLoginId.setText("");
		}
		i.putExtra("id", mLoginId.getText().toString());
		i.putExtra("tel", mLoginTel.getText().toString());
		startActivity(i);
		// Closes the popup so that going back from TimeActivityDark does not return here.
		finish();
	}
}
