/*
 * A login screen that resets the stored session in the "profile" preferences, asks for runtime and
 * location permissions, and sends every button and link to one click listener. Pressing login with
 * both fields filled opens a loading activity and starts a daemon thread that posts the ID,
 * password and language as a form to the login URL. The thread parses the JSON reply and, on
 * success, stores server fields plus values encrypted with a key built from the device. It reports
 * back only through mHandler codes 0, 1 and 100, which close the loading screen on the UI thread
 * and then either move on or show an error.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.popup.findIdPwPopupDark;
import com.raltero.magicarmobile.popup.sharePopup;
import com.raltero.magicarmobile.util.DescryptDES;
import com.raltero.magicarmobile.util.RecycleUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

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
import org.json.JSONException;
import org.json.JSONObject;

public class loginDark extends Activity{
	/**
	 * "en" only when the default locale string is exactly en_US, otherwise "ko"; sent to the
	 * server as the language form field.
	 */
	private String language;
	private EditText  loginId, loginPassword;
	private Button m_loginBtn;
	private TextView m_joinTxt, m_findIDTxt, m_skTxt, m_errorTxt, mJoinServiceTxt, mShareTxt;
	Animation animation3, animation4;
	private ViewGroup m_background;
	/**
	 * The "profile" store, opened in mode 0 (private); initProfile, setData, saveKeyTable and
	 * mHandler all read or write it.
	 */
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_dark);

		// On API 23 and above this asks for any missing permissions and then for location
		// permissions; below 23 it does nothing.
		checkMagicarPermission();

		// Must be assigned before initProfile, which dereferences prefs.
		prefs = getSharedPreferences("profile", 0);

		// Runs on every creation, so session values from an earlier login are wiped before a new
		// login can write them.
		initProfile();

		loginId = (EditText) findViewById(R.id.loginId);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		m_loginBtn = (Button) findViewById(R.id.loginBtn);
		m_joinTxt = (TextView) findViewById(R.id.joinTxt);
		m_findIDTxt = (TextView) findViewById(R.id.findIDTxt);
		m_skTxt = (TextView) findViewById(R.id.joinSKTxt);
		mJoinServiceTxt = (TextView) findViewById(R.id.joinServiceTxt);
		mShareTxt = (TextView) findViewById(R.id.shareTxt);

		m_loginBtn.setOnClickListener(mClickListener);
		m_joinTxt.setOnClickListener(mClickListener);
		m_findIDTxt.setOnClickListener(mClickListener);
		m_skTxt.setOnClickListener(mClickListener);
		mJoinServiceTxt.setOnClickListener(mClickListener);
		mShareTxt.setOnClickListener(mClickListener);
		
		animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		final Configuration config = getResources().getConfiguration();

		// The comparison is exact, so en_GB or a bare "en" locale falls into the "ko" branch.
		if( Locale.getDefault().toString().compareTo("en_US") == 0) {
			language = "en";
		} else {
			language = "ko";
		}
		
		m_errorTxt = (TextView)findViewById(R.id.errorMsg);
		m_background = (ViewGroup) findViewById(R.id.background);
		
		// setFont dereferences the view fields, so it has to come after the findViewById calls
		// above.
		setFont();
	}

	/**
	 * Resets sharing flags, coordinates, BLE settings and credentials so no earlier session's data
	 * carries over. Only key table slots 0 to 14 are removed here.
	 */
	private void initProfile() {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isShare", false);
		editor.putBoolean("connect_setting", false);

		// Coordinates are kept as strings, so the reset value is the text "0.0".
		editor.putString("last_lati", "0.0");
		editor.putString("last_longi", "0.0");

		editor.remove("share_startTime");
		editor.remove("share_endTime");

		editor.remove("shkey_setting_serachmac_data");
		editor.remove("ble_Authkey");


		editor.remove("ble_keyTable0");
		editor.remove("ble_keyTable1");
		editor.remove("ble_keyTable2");
		editor.remove("ble_keyTable3");

		editor.remove("ble_keyTable4");
		editor.remove("ble_keyTable5");
		editor.remove("ble_keyTable6");
		editor.remove("ble_keyTable7");

		editor.remove("ble_keyTable8");
		editor.remove("ble_keyTable9");
		editor.remove("ble_keyTable10");
		editor.remove("ble_keyTable11");

		editor.remove("ble_keyTable12");
		editor.remove("ble_keyTable13");
		editor.remove("ble_keyTable14");

		// These are set to "" rather than removed, so a reader gets an empty string instead of its
		// own default value.
		editor.putString("authcode", "");
		editor.putString("mem_seq", "");
		editor.putString("car_seq", "");
		editor.putString("web_pass", "");

		// apply updates the in-memory values at once and writes to disk in the background.
		editor.apply();
	}

	/**
	 * Loads one Typeface from the assets and gives it to the input fields, the login button and
	 * the text links.
	 */
	private void setFont() {
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Regular.otf");
		loginId.setTypeface(font);
		loginPassword.setTypeface(font);
		m_loginBtn.setTypeface(font);
		m_joinTxt.setTypeface(font);
		m_findIDTxt.setTypeface(font);
		m_skTxt.setTypeface(font);
		mJoinServiceTxt.setTypeface(font);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The clicked view's identity picks the action. The error text is hidden first, so
			// only the current failure is shown.
			if (v.equals(m_loginBtn)) {
				m_errorTxt.setVisibility(View.GONE);
				// The ID is checked before the password, so when both are empty only the ID
				// message appears.
				if(loginId.length()>0){
					if(loginPassword.length()>0){
						loadingStart();
						BackThread gb = new BackThread();
						// A daemon thread does not keep the process alive on its own.
						gb.setDaemon(true);
						gb.start();
					} else {
						m_errorTxt.setText(getResources().getString(R.string.pass3));
						m_errorTxt.setVisibility(View.VISIBLE);
					}
				} else {
					m_errorTxt.setText(getResources().getString(R.string.id1));
					m_errorTxt.setVisibility(View.VISIBLE);
				}
			} else if (v.equals(m_joinTxt)) {
				startJoin();
			} else if (v.equals(m_findIDTxt)) {
				showFind();
			} else if (v.equals(m_skTxt)) {
				startSK();
			} else if (v.equals(mJoinServiceTxt)) {
				startApply();
			} else if (v.equals(mShareTxt)) {
				popupShare();
			}
		}
	};

	/**
	 * Runs setData off the UI thread because setData makes a blocking network call.
	 */
	class BackThread extends Thread {
		public void run() {
			setData();
		}
	}

	/**
	 * Three stages run in order, each in its own try: the POST, reading the body, then parsing. A
	 * failure falls through to the next stage. If the request throws, is stays null, the read
	 * throws, result becomes "11", the parse throws JSONException, and message 1 is sent. Result
	 * codes other than 1, -1 and -100 send no message.
	 */
	public void setData() {

		InputStream is = null;
		HttpClient httpclient = null;
		String result = "";

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("id",loginId.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("pw", loginPassword.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("language", language));

		try {
			HttpParams params = new BasicHttpParams();;
			// Forces HTTP/1.1 for the request.
			params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

			httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(this.getResources().getString(R.string.loginurl));

			// Form-encoded in UTF-8, for example id=abc&pw=xyz&language=ko.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));	

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}

		// convert response to string
		try {
			// Lines are appended with no separator, so any line breaks in the reply body are
			// dropped before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("log_tag", "Error converting result "+e.toString());
			// "11" is not a JSON object, so the parse below throws JSONException and the generic
			// login error is shown.
			result = "11";
		} finally {
			// Closes the stream even when reading failed, and shuts down the client's connection
			// manager to release its connections.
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
		// parsing data
		try {
			// The reply must be a JSON object with an integer "result" field.
			JSONObject json_data = new JSONObject(result);
			int code=(json_data.getInt("result"));
			switch(code){
			case 1:

				SharedPreferences.Editor editor = prefs.edit();

				TelephonyManager tel = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

				// This literal stays in use unless READ_PHONE_STATE is granted. getLine1Number can
				// also return null, which string concatenation turns into "null".
				String phonenumber = 	"01012345678"; 
				try {
					int permissionCheck = ContextCompat.checkSelfPermission( getApplicationContext(),
							android.Manifest.permission.READ_PHONE_STATE);

					if ( permissionCheck == PackageManager.PERMISSION_GRANTED ) { 
						phonenumber	 = tel.getLine1Number();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				DescryptDES des;
				// Without a telephony service, the key is the Wi-Fi MAC (or ANDROID_ID when that
				// is null), plus the phone number, plus the desKey resource. Otherwise the cipher
				// key is ANDROID_ID plus the phone number, while the stored "macaddress" value
				// still ends with desKey.
				if(tel==null){
					WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					String macaddress = wm.getConnectionInfo().getMacAddress();
					if ( macaddress == null ) {
						macaddress = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);;
					}
					des = new DescryptDES(macaddress + phonenumber + getResources().getString(R.string.desKey));
					editor.putString("macaddress", macaddress+ phonenumber + getResources().getString(R.string.desKey));
				} else{
					String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					try {
						int permissionCheck = ContextCompat.checkSelfPermission( getApplicationContext(),
								android.Manifest.permission.READ_PHONE_STATE);
						if ( permissionCheck == PackageManager.PERMISSION_GRANTED ) {
							des = new DescryptDES(android_id + phonenumber);
							editor.putString("macaddress", android_id + phonenumber + getResources().getString(R.string.desKey));
						} else {
							des = new DescryptDES(android_id + phonenumber);
							editor.putString("macaddress", android_id + phonenumber + getResources().getString(R.string.desKey));
						}
					} catch (Exception e) {
						e.printStackTrace();
						des = new DescryptDES(android_id + phonenumber);
						editor.putString("macaddress", android_id + phonenumber + getResources().getString(R.string.desKey));
					}
				}

				// Any missing field here throws JSONException. This editor is then never applied,
				// so none of the fields below are saved, and message 1 is sent.
				editor.putString("car_seq",json_data.getString("car_seq"));
				editor.putInt("device_code", json_data.getInt("device_code"));
				// authcode, the login ID and the password are stored encrypted with des. The
				// sequence numbers and car details are stored as plain strings.
				editor.putString("authcode", des.Encrypt(json_data.getString("authcode")));
				editor.putString("mem_seq",json_data.getString("mem_seq"));
				editor.putString("web_id",  des.Encrypt(loginId.getText().toString()));
				editor.putString("web_pass",  des.Encrypt(loginPassword.getText().toString()));
				editor.putString("car_profile",json_data.getString("car_profile"));
				editor.putString("car_name",json_data.getString("car_name"));
				editor.putString("device_version",json_data.getString("device_version"));
				editor.putInt("web_id_true", 1);
				editor.putInt("demos", 0);

				if(json_data.has("ble_mac")) {
					// Only a 12-character value is reformatted, for example "A1B2C3D4E5F6" becomes
					// "A1:B2:C3:D4:E5:F6". Any other length leaves the setting as initProfile
					// cleared it.
					if(json_data.getString("ble_mac").length() == 12) {
						String mac_address = json_data.getString("ble_mac").substring(0,2) + ":"
								+ json_data.getString("ble_mac").substring(2,4) + ":" + json_data.getString("ble_mac").substring(4,6) + ":"
								+ json_data.getString("ble_mac").substring(6,8) + ":" + json_data.getString("ble_mac").substring(8,10) + ":"
								+ json_data.getString("ble_mac").substring(10,12);
						editor.putString("shkey_setting_serachmac_data",mac_address);
					}
				}

				if(json_data.has("ble_version")) {
					editor.putString("ble_version",json_data.getString("ble_version"));
				}

				if(json_data.has("ble_auth")) {
					editor.putString("ble_Authkey",json_data.getString("ble_auth"));
				}

				// saveKeyTable uses its own editor and applies it before this editor is applied.
				if(json_data.has("key_table")) {
					saveKeyTable(json_data.getString("key_table"));
				}

				editor.apply();
				// Success is signalled only after apply, so the next screen sees the new values in
				// memory.
				mHandler.sendEmptyMessage(0);
				break;
			case -1:
				mHandler.sendEmptyMessage(1);
				break;
			case -100:
				mHandler.sendEmptyMessage(100);
				break;
			}

		} catch (JSONException e1) {
			mHandler.sendEmptyMessage(1);
			e1.printStackTrace();
		}
	}

	/**
	 * Created on the UI thread in field initialization, so handleMessage runs there, where the
	 * views may be touched.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch(m.what){
			// Opens inputPassDark when the config4 flag is set, otherwise mainMenu. finish removes
			// the login screen from the back stack.
			case 0:	// 로그인성공	
				loadingStop();
				if(prefs.getBoolean("config4", false)){
					Intent intent = new Intent(loginDark.this, inputPassDark.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.hold);
				} else{
					Intent intent = new Intent(loginDark.this, mainMenu.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.hold);
				}
				finish();
				break;
			// Shown both for result -1 and for any failure to read or parse the reply.
			case 1:
				loadingStop();
				m_errorTxt.setText(getResources().getString(R.string.login1));
				m_errorTxt.setVisibility(View.VISIBLE);
				break;
			case 100:
				loadingStop();
				m_errorTxt.setText(getResources().getString(R.string.dealer_account));
				m_errorTxt.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Paired with loadingStop, which closes the loading activity through its static finishAct.
	 */
	public void loadingStart() {
		Intent loadingAct = new Intent(this,loadingAct_remote.class);
		startActivity(loadingAct);
	}

	public void loadingStop(){
		loadingAct_remote.finishAct();
	}

	private void startJoin() {
		Intent dlgIntent = new Intent(this, TermsActivityDark.class);
		startActivity(dlgIntent);
	}

	private void showFind() {
		Intent dlgIntent = new Intent(this, findIdPwPopupDark.class);
		// Request code 100 is matched in onActivityResult to choose between the find-ID and
		// find-password screens.
		startActivityForResult(dlgIntent, 100);
	}

	private void findID() {
		Intent dlgIntent = new Intent(this, FindIDActivityDark.class);
		startActivity(dlgIntent);
	}

	private void findPassword() {
		Intent dlgIntent = new Intent(this, FindPasswordActivityDark.class);
		startActivity(dlgIntent);
	}

	@Override
	public void onDestroy() {
		// Recycles the view tree's resources before the activity is torn down.
		RecycleUtil.recursiveRecycle(this.getWindow().getDecorView());
		super.onDestroy();
	}

	/**
	 * Every permission request in this class uses this code, so onRequestPermissionsResult handles
	 * all results alike.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1; 

	private void checkMagicarPermission() {

		// Runtime permissions start at API 23. Only permissions not yet granted are requested.
		if (Build.VERSION.SDK_INT >= 23) {

			ArrayList<String> arrPermissionList = new ArrayList<>();

			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) !=  PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.GET_ACCOUNTS);
			}
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}

			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.CAMERA);
			}
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) !=
					PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.READ_PHONE_STATE);
			}
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
			}

			if (arrPermissionList.size() > 0) {
				ActivityCompat.requestPermissions(this, arrPermissionList.toArray(new String[arrPermissionList.size()]), PERMISSION_REQUEST_CODE);
			}

			// Makes a second requestPermissions call, for location, right after the first.
			checkGPSPermission();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty grantResults array, such as from an interrupted request, leads to no action.
		if (grantResults.length > 0) {

			int sum = 0;

			// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a negative sum means at
			// least one denial. For example, {0, -1, 0} sums to -1 and opens the settings dialog.
			for (int intLoop = 0; intLoop < grantResults.length; intLoop++) {
				sum += grantResults[intLoop];
			}

			// permission 거절 있는경우 설정에으로 이동 안내
			if(sum < 0) {

				showDlgPermission();

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Android 10 이상 , ACCESS_BACKGROUND_LOCATION 권한 체크

				if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {

					// Both branches show the same explanation, which asks again for fine, coarse
					// and background location.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

						String[] permission = new String[]{
								android.Manifest.permission.ACCESS_FINE_LOCATION,
								android.Manifest.permission.ACCESS_COARSE_LOCATION,
								android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
						};
						showExplanation(getString(R.string.app_name), getString(R.string.permission_gps), permission, 1);

					} else {

						// 다시 보지 않기 체크의 경우 , 포그라운드 / 백그라운드 권한 요청
						String[] permission = new String[]{
								android.Manifest.permission.ACCESS_FINE_LOCATION,
								android.Manifest.permission.ACCESS_COARSE_LOCATION,
								android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
						};
						showExplanation(getString(R.string.app_name), getString(R.string.permission_gps), permission, 1);
					}
				}

			} else {

				// Android 10 미만 , 포그라운드 권한 체크
				sum = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
				// sum is reused: it goes negative if fine or coarse location is not granted.
				sum += ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

				if (sum < 0) {

					String[] permission = new String[]{
							android.Manifest.permission.ACCESS_FINE_LOCATION,
							android.Manifest.permission.ACCESS_COARSE_LOCATION,
					};
					showExplanation(getString(R.string.app_name), getString(R.string.permission_gps), permission, 1);
				}
			}
		}
	}

	/**
	 * Collects only the location permissions not yet granted. Background location is included from
	 * API 29, where it first exists.
	 */
	private void checkGPSPermission() {
		Log.d("ljh", "checkGPSPermission");
		ArrayList<String> arrPermissionList = new ArrayList<>();

		if (Build.VERSION.SDK_INT >= 29) {

			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
			}
		} else {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
			}
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				arrPermissionList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			}
		}

		// Nothing is requested when every location permission is already held.
		if (arrPermissionList.size() > 0) {
			ActivityCompat.requestPermissions(this, arrPermissionList.toArray(new String[arrPermissionList.size()]), PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * A dialog with only an OK button. The request it makes uses PERMISSION_REQUEST_CODE, so the
	 * answer returns to onRequestPermissionsResult and can start the cycle again.
	 */
	private void showExplanation(String title, String message, final String[] permission, final int permissionRequestCode) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						ActivityCompat.requestPermissions(loginDark.this, permission, PERMISSION_REQUEST_CODE);
					}
				});
		builder.create().show();
	}

	/**
	 * Lets the user open this app's settings page to change denied permissions. Cancel just closes
	 * the dialog.
	 */
	private void showDlgPermission() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.move_permission));
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"+getPackageName()));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();

		setAppTheme();
	}

	private void setAppTheme() {

	}

	private void startSK() {
		Intent dlgIntent = new Intent(this, TelJoinActivityDark.class);
		startActivity(dlgIntent);
	}

	/**
	 * Splits on commas and stores the pieces in order: "a,b,c" gives ble_keyTable0=a,
	 * ble_keyTable1=b and ble_keyTable2=c. String.split drops trailing empty pieces, so "a,b,"
	 * stores two entries.
	 */
	private void saveKeyTable(String key) {

		String[] arrayKey = key.split(",");

		SharedPreferences.Editor editor = prefs.edit();

		for(int intLoop = 0; intLoop < arrayKey.length; intLoop++) {

			editor.putString("ble_keyTable" + Integer.toString(intLoop), arrayKey[intLoop]);
		}

		editor.apply();
	}

	private void startApply() {
		Intent dlgIntent = new Intent(this, ServiceAddActivityDark.class);
		startActivity(dlgIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// From the find popup, result code 1 opens find ID and 2 opens find password.
		// RESULT_CANCELED (0) and RESULT_OK (-1) do nothing.
		if(requestCode == 100) {
			if (resultCode != 0 ) {
				if (resultCode == 1) {
					findID();
				} else if(resultCode == 2) {
					findPassword();
				}
			}
		}
	}

	/**
	 * Results for request code 200 pass through onActivityResult without any action.
	 */
	private void popupShare() {
		Intent dlgIntent = new Intent(this, sharePopup.class);
		startActivityForResult(dlgIntent, 200);
	}
}
