/*
 * Shows the sender and car of the chosen share entry and, on OK, posts its seq to the share-delete
 * URL on a background thread. The loading screen is opened before the thread starts. The handler
 * closes it on either outcome and finishes the popup only after a successful delete.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.data.shareListData;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.util.DescryptDES;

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

/**
 * Confirms the deletion of the share entry passed in the "select_car" extra. carShareSettingDark
 * reloads its list when this popup closes.
 */
public class shareDelDark extends Activity implements OnClickListener {

	private SharedPreferences prefs;
	private shareListData mList;
	private TextView mNameTxt, mCarTxt;
	private Button mOkBtn, mCancelBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.share_del_dark);

		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		// The whole row arrives as a Serializable extra; this popup reads the sender name, the car
		// name and seq from it.
		mList = (shareListData) getIntent().getSerializableExtra("select_car");

		mNameTxt = (TextView) findViewById(R.id.nameTxt);
		mCarTxt = (TextView) findViewById(R.id.carTxt);
		mOkBtn = (Button) findViewById(R.id.okBtn);
		mCancelBtn = (Button) findViewById(R.id.cancelBtn);
		// The " : " prefix sits after a label in the layout.
		mNameTxt.setText(" : " + mList.getSenderName());
		mCarTxt.setText(" : " + mList.getCarName());
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mOkBtn)) {
			// Started before the thread, so the handler's finishAct always has a loading screen to
			// close.
			startActivity(new Intent(this, loadingAct_remote.class));
			BackThread thread = new BackThread();
			thread.setDaemon(true);
			thread.start();
		} else if (v.equals(mCancelBtn)) {
			finish();
		}
	}

	/**
	 * Built with the activity on the main thread, so the toasts and finish below run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for both success and failure, so the loading screen never outlives the answer.
			loadingAct_remote.finishAct();
			if (msg.what == 1) {
				Toast.makeText(shareDelDark.this, getString(R.string.delcomplete), Toast.LENGTH_SHORT).show();
				// Only a successful delete returns RESULT_OK; cancel or back leaves the default
				// RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			} else {
				// After a failure the popup stays open, so OK can be pressed again.
				Toast.makeText(shareDelDark.this, getString(R.string.server1), Toast.LENGTH_SHORT).show();
			}
		}
	};

	class BackThread extends Thread {
		public void run() {
			delete();
		}
	}

	/**
	 * Runs on BackThread and posts the share's seq with the member's credentials, as the
	 * permit popup does.
	 */
	public void delete() {
		// The stored authcode is passed through DescryptDES, keyed with the stored macaddress,
		// before it is posted.
		DescryptDES decrypt = new DescryptDES(prefs.getString("macaddress", ""));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", decrypt.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", prefs.getString("car_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		// Identifies which share entry the server deletes.
		nameValuePairs.add(new BasicNameValuePair("seq", Integer.toString(mList.getSeq())));

		// Left at "11" if the request fails; that is not a JSON object, so the parse below fails
		// and reports -1.
		String result = "11";
		InputStream is = null;
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(getResources().getString(R.string.request_share_del_url));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			// Lines are concatenated without separators, which JSON parsing tolerates.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
			// Closes the stream when reading failed partway; an error from close is ignored.
			try { if (is != null) is.close(); } catch (Exception ignored) { }
		} finally {
			// Releases the client's connections whether or not the request succeeded.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		try {
			// Any result other than 1 counts as failure and gives -1.
			mHandler.sendEmptyMessage(new JSONObject(result).getInt("result") == 1 ? 1 : -1);
		} catch (Exception e) {
			// A missing "result" key or an unparsable body also gives -1.
			mHandler.sendEmptyMessage(-1);
		}
	}
}
