/*
 * Lets the user either ask for a car share by ID or start a share check that posts this device's
 * token, type and Android ID to a server and stores the returned car data in the "profile"
 * preferences. A share check shows a loading activity, runs the request on a daemon BackThread,
 * and reports back through mHandler with a message code, so every screen change happens on the UI
 * thread. With one car the data is saved at once. With several, the parsed response is kept in
 * ShareList and a picker dialog saves the chosen car. Both paths end in successShare.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.util.DescryptDES;
import com.raltero.magicarmobile.util.RecycleUtil;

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
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 차량 공유 화면
 */

public class sharePopup extends Activity implements OnClickListener {
	private TextView mReqShareTxt;
	private TextView mStartShareTxt;
	/**
	 * Set by the background thread just before it sends message 3, and read by the handler on the
	 * UI thread when that message arrives.
	 */
	private JSONObject ShareList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A zero ColorDrawable is fully transparent, so only the layout's own views are drawn over
		// the screen behind.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.share_popup);
		// FLAG_NOT_TOUCH_MODAL passes touches outside this window to the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		mReqShareTxt = (TextView) this.findViewById(R.id.reqShareTxt);
		mStartShareTxt = (TextView) this.findViewById(R.id.startShareTxt);
		mReqShareTxt.setOnClickListener(this);
		mStartShareTxt.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDestroy() {
		// Runs before super.onDestroy so the view tree is still attached while its resources are
		// recycled.
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		if (v.equals(mReqShareTxt)) {
			goInputId();
			// This popup closes as soon as the ID screen opens. A share check instead keeps the
			// popup open until the result arrives.
			finish();
		} else if (v.equals(mStartShareTxt)) {
			startShare();
		}
	}

	private void goInputId() {
		this.startActivity(new Intent(this, shareIDPopup.class));
	}

	private void startShare() {
		checkShare();
	}

	private void checkShare() {
		loadingStart();
		BackThread bt_share = new BackThread();
		// As a daemon thread it does not keep the process alive if the app exits while the request
		// is pending.
		bt_share.setDaemon(true);
		bt_share.start();
	}

	public void loadingStart() {
		this.startActivity(new Intent(this, loadingAct_remote.class));
	}

	public void loadingStop() {
		// Closes the loading screen opened by loadingStart. Every handler branch calls this before
		// it shows a result.
		loadingAct_remote.finishAct();
	}

	/**
	 * Runs on BackThread, so it uses no views directly and reports each outcome to mHandler as a
	 * message code: 0 for one saved car, 1 for no usable share, -2 passed through from the server,
	 * and 3 for several cars.
	 */
	private void checkDevice() {
		SharedPreferences profile = getSharedPreferences("profile", MODE_PRIVATE);
		new DescryptDES(profile.getString("macaddress", ""));
		InputStream is = null;
		HttpClient httpclient = null;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("device_token",
				profile.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
		nameValuePairs.add(new BasicNameValuePair("device_uid", Secure.getString(
				this.getContentResolver(), Secure.ANDROID_ID)));

		// http post
		try {
			HttpParams httpParameters = new BasicHttpParams();
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(getResources().getString(R.string.request_share_check_url));
			httppost
					.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			// On failure is stays null, so reading it below throws and result keeps its default.
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// convert response to string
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

			// the response carries BLE keys, so only its size is logged
			Log.i("ljh", "car share  length " + result.length());
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				Log.e("log_tag", "Error closing stream " + e.toString());
			}
			if (httpclient != null) {
				// Shutting down the connection manager releases the client's connections once the
				// body is read, whether or not the read succeeded.
				httpclient.getConnectionManager().shutdown();
			}
		}

		try {
			JSONObject json = new JSONObject(result);

			// Result codes: -2 is forwarded as message -2, which the handler treats like message
			// 1. 1 means success. Any other value shows the no-share toast.
			int result_code = json.getInt("result");
			if (result_code == -2) {
				mHandler.sendEmptyMessage(-2);
				return;
			}

			if (result_code != 1) {
				mHandler.sendEmptyMessage(1);
				return;
			}

			// 저장
			JSONArray carArray = new JSONArray(json.getString("cars"));

			int carArraySize = carArray.length();
			Log.d("ljh", "cars size  " + carArraySize);
			// The array size selects the path: 0 is treated as no share, 1 is saved here without
			// asking the user, and 2 or more go to the picker dialog.
			if (carArraySize == 0) {
				// 등록된 차량이 없을때
				mHandler.sendEmptyMessage(1);
			} else if (carArraySize == 1) {
				SharedPreferences.Editor editor = profile.edit();
				editor.putBoolean("connect_setting", true);

				JSONObject carObj = carArray.getJSONObject(0);
				editor.putString("car_seq", carObj.getString("car_seq"));
				editor.putString("car_name", carObj.getString("name"));
				editor.putString("last_lati", carObj.getString("lati"));
				editor.putString("last_longi", carObj.getString("longi"));

				// KEY SHARE
				if (carObj.has("startTime")) {
					// Drops the last three characters, so "12:00:00" is stored as "12:00". A value
					// shorter than three characters throws, and the catch sends message 1.
					editor.putString("share_startTime", carObj.getString("startTime").substring(0, carObj.getString("startTime").length()-3));
				}
				if (carObj.has("endTime")) {
					editor.putString("share_endTime", carObj.getString("endTime").substring(0, carObj.getString("endTime").length()-3));
				}
				// Only a 12-character value is reformatted, so "AABBCCDDEEFF" becomes
				// "AA:BB:CC:DD:EE:FF". Any other length leaves the stored MAC unchanged.
				if (carObj.has("ble_mac") && carObj.getString("ble_mac").length() == 12) {
					String BLEMAC = "";
					BLEMAC = carObj.getString("ble_mac").substring(0, 2) + ":";
					BLEMAC += carObj.getString("ble_mac").substring(2, 4) + ":";
					BLEMAC += carObj.getString("ble_mac").substring(4, 6) + ":";
					BLEMAC += carObj.getString("ble_mac").substring(6, 8) + ":";
					BLEMAC += carObj.getString("ble_mac").substring(8, 10) + ":";
					BLEMAC += carObj.getString("ble_mac").substring(10, 12);

					editor.putString("shkey_setting_serachmac_data", BLEMAC);
				}
				if (carObj.has("ble_auth")) {
					editor.putString("ble_Authkey", carObj.getString("ble_auth"));
				}
				if (carObj.has("ble_table")) {
					// saveKeyTable commits its entries through its own editor before this editor's
					// apply below.
					saveKeyTable(carObj.getString("ble_table"));
				}
				editor.apply();
				mHandler.sendEmptyMessage(0);
			} else {
				// ShareList must be assigned before the message is sent, because the handler reads
				// it as soon as message 3 is handled.
				this.ShareList = json;
				mHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			// Any missing field or bad value, including a failed substring, ends here as message
			// 1, and fields already put into the editor are never applied.
			mHandler.sendEmptyMessage(1);
			e.printStackTrace();
		}
	}

	/**
	 * Called only from message 0 on the UI thread, after the car data is saved. It flags the
	 * share, resets "demos" to 0, and replaces this popup with tabRemote.
	 */
	private void successShare() {
		SharedPreferences profile = getSharedPreferences("profile", MODE_PRIVATE);
		SharedPreferences.Editor editor = profile.edit();

		editor.putBoolean("isShare", true);
		editor.putInt("demos", 0);
		editor.apply();

		this.startActivity(new Intent(this, tabRemote.class));
		finish();
	}

	/**
	 * Splits the comma-separated table and stores each piece under an indexed key, so "a,b,c"
	 * becomes ble_keyTable0 to ble_keyTable2. Keys left from a longer earlier table are not
	 * removed.
	 */
	private void saveKeyTable(String ble_table) {
		SharedPreferences profile = getSharedPreferences("profile", MODE_PRIVATE);
		String[] tableArray = ble_table.split(",");
		Log.d("ljh", "tableArray  " + tableArray.length);
		SharedPreferences.Editor editor = profile.edit();
		for (int i = 0; i < tableArray.length; i++) {
			editor.putString("ble_keyTable" + Integer.toString(i), tableArray[i]);
		}
		editor.apply();

	}

	private void setCarlist(final JSONObject json) {
		JSONArray array;

		try {
			array = new JSONArray(json.getString("cars"));

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.select_share_car_title));

			// Names are kept in the same order as the "cars" array, so the index the dialog
			// returns points at the same car in saveCarList.
			String[] car_list_array = new String[array.length()];

			for (int i = 0; i < array.length(); ++i) {
				JSONObject obj = array.getJSONObject(i);
				car_list_array[i] = obj.getString("name");
			}

			builder.setItems(car_list_array, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int index) {
					try {
						Log.d("ljh", "index  " + index);
						saveCarList(json, index);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});

			builder.show();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getText(R.string.noinfo_share).toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on the UI thread from the dialog click. It parses "cars" again from the kept response
	 * and saves the chosen car with the same rules as the single-car path, then sends message 0 so
	 * successShare runs.
	 */
	private void saveCarList(JSONObject json, int index) {
		JSONArray array;
		SharedPreferences profile = getSharedPreferences("profile", MODE_PRIVATE);
		SharedPreferences.Editor editor = profile.edit();

		try {
			array = new JSONArray(json.getString("cars"));
			JSONObject obj = array.getJSONObject(index);
			editor.putBoolean("connect_setting", true);
			editor.putString("car_seq", obj.getString("car_seq"));
			editor.putString("car_name", obj.getString("name"));
			editor.putString("last_lati", obj.getString("lati"));
			editor.putString("last_longi", obj.getString("longi"));

			if (obj.has("startTime")) {
				editor.putString("share_startTime", obj.getString("startTime").substring(0, obj.getString("startTime").length()-3));
			}

			if (obj.has("endTime")) {
				editor.putString("share_endTime", obj.getString("endTime").substring(0, obj.getString("endTime").length()-3));
			}

			if (obj.has("ble_mac") && obj.getString("ble_mac").length() == 12) {
				String BLEMAC = "";
				BLEMAC = obj.getString("ble_mac").substring(0, 2) + ":";
				BLEMAC += obj.getString("ble_mac").substring(2, 4) + ":";
				BLEMAC += obj.getString("ble_mac").substring(4, 6) + ":";
				BLEMAC += obj.getString("ble_mac").substring(6, 8) + ":";
				BLEMAC += obj.getString("ble_mac").substring(8, 10) + ":";
				BLEMAC += obj.getString("ble_mac").substring(10, 12);

				editor.putString("shkey_setting_serachmac_data", BLEMAC);
			}

			if (obj.has("ble_auth")) {
				editor.putString("ble_Authkey", obj.getString("ble_auth"));
			}

			if (obj.has("ble_table")) {
				saveKeyTable(obj.getString("ble_table"));
			}

			editor.apply();
			mHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure here shows the toast directly, since this code already runs on the UI
			// thread.
			Toast.makeText(this, getResources().getText(R.string.noinfo_share).toString(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Built during construction on the main thread, so messages from BackThread are handled on the
	 * UI thread. Codes: 0 success, -2 and 1 no share, 3 several cars.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String content;
			switch (msg.what) {
				case 0: {
					Log.d("ljh", "0");
					loadingStop();
					successShare();
				}
				break;
				case -2:
				case 1: {
					Log.d("ljh", "1");
					loadingStop();
					content = getResources().getText(R.string.noinfo_share).toString();
					Toast.makeText(sharePopup.this, content, Toast.LENGTH_SHORT).show();
				}
				break;
				case 3: {
					loadingStop();
					setCarlist(ShareList);
				}
				break;
				default:
					break;
			}

		}
	};

	class BackThread extends Thread {
		@Override
		public void run() {
			checkDevice();
		}

	}

}
