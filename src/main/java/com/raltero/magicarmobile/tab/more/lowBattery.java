/*
 * Lets the user set a low-battery option from inside a tab host, in one of two modes that onResume
 * picks from stored preferences. Basic mode shows four radio choices and saves the choice locally
 * as the int "option4". Smart mode shows an on/off switch and a voltage chosen in a picker dialog.
 * In smart mode, saving opens a loading activity and starts a background thread that posts the
 * values in setData; mHandler then closes the loading screen and either returns to the tab or
 * shows a server error toast. The voltage moves between methods only as the text of m_smartfirst,
 * in the form "<volts>.<digit>" plus a one-character suffix, so that format must be kept.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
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

public class lowBattery extends Activity implements View.OnClickListener{

	private SharedPreferences prefs;
	/**
	 * Basic-mode choice, 0 to 3 as set by setChoice; written to the "option4" preference when the
	 * user saves.
	 */
	private int option4;
	
	private TextView m_titleTxt;
	private TextView m_saveBtn;
	private TextView m_backBtn;
	private TextView m_explainTxt;
	private TextView m_explainTxt2;
	
	private ViewGroup m_basicGroup;
	private ViewGroup m_smartSpinnerGroup;
	private TextView m_item1;
	private TextView m_item2;
	private TextView m_item3;
	private TextView m_item4;
	private TextView m_smartonoffTxt;
	private TextView m_smartfirst;
	private ImageButton m_Radio1Btn;
	private ImageButton m_Radio2Btn;
	private ImageButton m_Radio3Btn;
	private ImageButton m_Radio4Btn;
	private SlideButton m_smartSwitch;
	private ViewGroup m_background;
	
	/**
	 * True while the smart voltage layout is shown; decides whether save stores option4 locally or
	 * sends the smart settings to the server.
	 */
	private boolean m_bSmartBattery = false;
	/**
	 * "Y" or "N", the inverse of the switch's checked state (unchecked means "Y"); sent as "onoff"
	 * and stored as "smartonff" after a successful save.
	 */
	private String m_smartBatteryFlag;
	
	/**
	 * Message code for the 30-second loading timeout; it falls into mHandler's default branch, so
	 * a request with no reply still ends with a toast and loadingStop.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lowbattery);
		
		// Every setting on this screen is read from and written to the "profile" preferences.
		prefs = getSharedPreferences("profile", 0);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_saveBtn = (TextView)findViewById(R.id.saveBtn);
		m_backBtn = (TextView)findViewById(R.id.backBtn);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		m_explainTxt2 = (TextView)findViewById(R.id.explainTxt2);
		m_item1 = (TextView)findViewById(R.id.item1);
		m_item2 = (TextView)findViewById(R.id.item2);
		m_item3 = (TextView)findViewById(R.id.item3);
		m_item4 = (TextView)findViewById(R.id.item4);
		m_Radio1Btn = (ImageButton)findViewById(R.id.Radio1Btn);
		m_Radio2Btn = (ImageButton)findViewById(R.id.Radio2Btn);
		m_Radio3Btn = (ImageButton)findViewById(R.id.Radio3Btn);
		m_Radio4Btn = (ImageButton)findViewById(R.id.Radio4Btn);
		m_Radio1Btn.setOnClickListener(this);
		m_Radio2Btn.setOnClickListener(this);
		m_Radio3Btn.setOnClickListener(this);
		m_Radio4Btn.setOnClickListener(this);
		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		
		m_basicGroup = (ViewGroup)findViewById(R.id.basicGroup);
		m_smartSpinnerGroup = (ViewGroup)findViewById(R.id.smartGroup);
		m_smartonoffTxt = (TextView)findViewById(R.id.smartonoffTxt);
		m_smartfirst = (TextView)findViewById(R.id.smartfirst);
		m_smartSwitch = (SlideButton)findViewById(R.id.smartSwitch);
		m_smartSpinnerGroup.setOnClickListener(this);
		m_smartSwitch.setOnCheckChangedListner(mCheckChangedListener);
		m_background = (ViewGroup)findViewById(R.id.background);

		setFont();
	}

	private void setFont(){
		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface type_light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface type_medium = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		Typeface type_eng_Bold = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.otf");
		
		m_titleTxt.setTypeface(type);
		m_backBtn.setTypeface(type);
		m_saveBtn.setTypeface(type);
		m_explainTxt.setTypeface(type_light);
		m_explainTxt2.setTypeface(type_light);
		m_item1.setTypeface(type_medium);
		m_item2.setTypeface(type_medium);
		m_item3.setTypeface(type_medium);
		m_item4.setTypeface(type_medium);
		m_smartonoffTxt.setTypeface(type_medium);
		m_smartfirst.setTypeface(type_eng_Bold);
	}
	
	public void onResume(){
		super.onResume();
		
		// For WT2S modems, the four characters after the prefix are parsed as a version number;
		// e.g. "WT2S1.05" gives 1.05 > 1.02 and selects smart mode. A shorter or non-numeric value
		// throws from substring or parseDouble.
		if(prefs.getString("modem_ver", "").startsWith("WT2S")) {
			if(Double.parseDouble(prefs.getString("modem_ver", "").substring(4, 8)) > 1.02){
				m_bSmartBattery = true;
				
				m_basicGroup.setVisibility(View.GONE);
				m_smartSpinnerGroup.setVisibility(View.VISIBLE);
				
				m_titleTxt.setText(getString(R.string.smartbatterytitle));
				m_saveBtn.setText(getString(R.string.saveTxt));

				// A stored value starting with 0, such as the "0000" written when the switch is
				// off, leaves the voltage text from the layout unchanged.
				if(!prefs.getString("smartbattery", "12.0").startsWith("0")) {
					m_smartfirst.setText(prefs.getString("smartbattery", "12.0")+"V");
				}
				
				// The stored flag is shown inverted on the switch: "Y" means unchecked, with the
				// on image.
				if(prefs.getString("smartonff", "Y").compareTo("Y") == 0){
					m_smartSwitch.setChecked(false);
					m_smartBatteryFlag = "Y";
					m_smartSwitch.setBackgroundResource(R.drawable.switch_on);
				}else {
					m_smartSwitch.setChecked(true);
					m_smartBatteryFlag = "N";
					m_smartSwitch.setBackgroundResource(R.drawable.switch_off);
				}
				
				// device_code 44 overrides the version check and falls back to the basic layout
				// and title.
				if(prefs.getInt("device_code", 0) == 44){
					m_bSmartBattery = false;
					
					m_basicGroup.setVisibility(View.VISIBLE);
					m_smartSpinnerGroup.setVisibility(View.GONE);
					
					m_titleTxt.setText(getString(R.string.morenum1_4));
					m_saveBtn.setText(getString(R.string.confirm));
				}
			}else {
				m_bSmartBattery = false;
				
				m_basicGroup.setVisibility(View.VISIBLE);
				m_smartSpinnerGroup.setVisibility(View.GONE);
				
				m_titleTxt.setText(getString(R.string.morenum1_4));
				m_saveBtn.setText(getString(R.string.confirm));
			}
		}else if(prefs.getString("modem_ver", "").startsWith("CM4S") 
				 || prefs.getString("modem_ver", "").startsWith("CT4S")){
			// CM4S and CT4S modems always get smart mode, with no version check.
			m_bSmartBattery = true;

			m_basicGroup.setVisibility(View.GONE);
			m_smartSpinnerGroup.setVisibility(View.VISIBLE);
			
			m_titleTxt.setText(getString(R.string.smartbatterytitle));
			m_saveBtn.setText(getString(R.string.saveTxt));

			if(!prefs.getString("smartbattery", "12.0").startsWith("0")){
				m_smartfirst.setText(prefs.getString("smartbattery", "12.0")+"V");
			}

			if(prefs.getString("smartonff", "Y").compareTo("Y") == 0){
				m_smartSwitch.setChecked(false);
				m_smartBatteryFlag = "Y";
				m_smartSwitch.setBackgroundResource(R.drawable.switch_on);
			}else{
				m_smartSwitch.setChecked(true);
				m_smartBatteryFlag = "N";
				m_smartSwitch.setBackgroundResource(R.drawable.switch_off);
			}
		}else{
			// Other modems need at least eight characters so substring(4, 8) can be parsed, and a
			// version above 1.12 selects smart mode. This branch sets no title and no voltage
			// text, and shorter values change nothing here.
			if(prefs.getString("modem_ver", "").length() > 7){
				if(Double.parseDouble(prefs.getString("modem_ver", "").substring(4, 8)) > 1.12){
					m_bSmartBattery = true;
					
					m_basicGroup.setVisibility(View.GONE);
					m_smartSpinnerGroup.setVisibility(View.VISIBLE);
					
					m_saveBtn.setText(getString(R.string.saveTxt));

					if(prefs.getString("smartonff", "Y").compareTo("Y") == 0){
						m_smartSwitch.setChecked(false);
						m_smartBatteryFlag = "Y";
						m_smartSwitch.setBackgroundResource(R.drawable.switch_on);
					}else{
						m_smartSwitch.setChecked(true);
						m_smartBatteryFlag = "N";
						m_smartSwitch.setBackgroundResource(R.drawable.switch_off);
					}
				}else{
					m_bSmartBattery = false;
					
					m_basicGroup.setVisibility(View.VISIBLE);
					m_smartSpinnerGroup.setVisibility(View.GONE);
					
					m_saveBtn.setText(getString(R.string.confirm));
				}
			}
		}
		
		// These checks run after the version branches and override them: menu6 "E" or device_code
		// 44 forces basic mode with the alternate choice labels.
		if (prefs.getString("menu6", "Y").compareTo("E") == 0) {
			m_bSmartBattery = false;
			
			m_basicGroup.setVisibility(View.VISIBLE);
			m_smartSpinnerGroup.setVisibility(View.GONE);
			
			m_saveBtn.setText(getString(R.string.confirm));
			set2Option4();
		} else{
			if(prefs.getInt("device_code", 0) == 44){
				m_bSmartBattery = false;
				
				m_basicGroup.setVisibility(View.VISIBLE);
				m_smartSpinnerGroup.setVisibility(View.GONE);
				
				m_saveBtn.setText(getString(R.string.confirm));
				set2Option4();
			} else{
				setOption4();
			}
		}
		// Restores the saved radio choice; a stored value outside 0 to 3 leaves every radio button
		// as it was.
		setChoice(prefs.getInt("option4", 0));
		setAppTheme();
	}
	
	public void setOption4(){
		m_item2.setText(getString(R.string.lowvoltage1));
		m_item3.setText(getString(R.string.lowvoltage2));
		m_item4.setText(getString(R.string.lowvoltage3));
	}
	
	public void set2Option4(){
		m_item2.setText(getString(R.string.lowvoltage4));
		m_item3.setText(getString(R.string.lowvoltage5));
		m_item4.setText(getString(R.string.lowvoltage6));
	}
	
	/**
	 * The activity runs inside the tabMore host, so the back press is handed to the parent instead
	 * of finishing this activity.
	 */
	public void onBackPressed(){
		((tabMore)lowBattery.this.getParent()).onBackPressed();
	}
	
	public void onPause(){
		super.onPause();
		// Sets a static int on carFuncSetting each time this screen pauses.
		carFuncSetting.resumeInt = 1;
	}
	
	public void onClick(View v) {
		if(v.equals(m_saveBtn)){
			// When the demos preference is 1, which is also its default, demosAlert opens and
			// nothing is saved.
			if(prefs.getInt("demos", 1) == 1){
				Intent intent = new Intent(this, demosAlert.class);
				startActivity(intent);
			}else{
				if(m_bSmartBattery == false){
					// Values 100, 200 and 300 map to 1, 2 and 3; the values 0 to 3 that setChoice
					// produces pass through unchanged.
					switch(option4){
					case 0 :
						option4 = 0;
						break;
					case 100 :
						option4 = 1;
						break;
					case 200 :
						option4 = 2;
						break;
					case 300 :
						option4 = 3;
						break;
					}
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("option4",option4);				
					editor.apply();
					
					onBackPressed();
				}else{
					// Smart save: the loading screen comes first, then the network call runs on a
					// daemon thread so the UI thread is not blocked, and the result returns
					// through mHandler.
					loadingStart();
					BackThread smartThread = new BackThread();
					smartThread.setDaemon(true);
					smartThread.start();					
				}
			}
		}

		else if(v.equals(m_backBtn)){
			onBackPressed();
		}
		
		else if(v.equals(m_Radio1Btn)){
			setChoice(0);
		}
		
		else if(v.equals(m_Radio2Btn)){
			setChoice(1);
		}
		
		else if(v.equals(m_Radio3Btn)){
			setChoice(2);
		}
		
		else if(v.equals(m_Radio4Btn)){
			setChoice(3);
		}
		
		else if(v.equals(m_smartSpinnerGroup)){
			popupVoltDlg();
		}
		
	}
	
	/**
	 * Keeps option4 and the selected state of the four buttons in step, so exactly one button is
	 * selected for the values 0 to 3.
	 */
	private void setChoice(int choiceNum){
		switch (choiceNum) {
		case 0:
			option4 = 0;
			m_Radio1Btn.setSelected(true);
			m_Radio2Btn.setSelected(false);
			m_Radio3Btn.setSelected(false);
			m_Radio4Btn.setSelected(false);
			break;
		case 1:
			option4 = 1;
			m_Radio1Btn.setSelected(false);
			m_Radio2Btn.setSelected(true);
			m_Radio3Btn.setSelected(false);
			m_Radio4Btn.setSelected(false);
			break;
		case 2:
			option4 = 2;
			m_Radio1Btn.setSelected(false);
			m_Radio2Btn.setSelected(false);
			m_Radio3Btn.setSelected(true);
			m_Radio4Btn.setSelected(false);
			break;
		case 3:
			option4 = 3;
			m_Radio1Btn.setSelected(false);
			m_Radio2Btn.setSelected(false);
			m_Radio3Btn.setSelected(false);
			m_Radio4Btn.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	private void popupVoltDlg() {
		AlertDialog.Builder builder;
		// The dialog is built on the parent tab activity, and above API 14 it uses the Holo light
		// dialog theme.
		if (Build.VERSION.SDK_INT > 14) {
		    builder = new AlertDialog.Builder(getParent(),android.R.style.Theme_Holo_Light_Dialog);
		} else {
		    builder = new AlertDialog.Builder(getParent());
		}
		LayoutInflater inflater = getParent().getLayoutInflater();
		final View layout = inflater.inflate(R.layout.batterypicker, null);
		final NumberPicker first = (NumberPicker)layout.findViewById(R.id.first_picker);
		final NumberPicker second = (NumberPicker)layout.findViewById(R.id.second_picker);

		builder.setView(layout)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Joins the two picker values as text and parses the result; e.g. 12 and 3
					// give "12.3", which is 12.3.
					double smartBattery = Double.parseDouble(Integer.toString(first.getValue()) + "."
							+ Integer.toString(second.getValue()));
					// For device_code 44 only 24.0 to 25.5 is accepted, so 25.6 to 25.9 show the
					// high toast. Otherwise the picker's 11.0 to 12.9 range is narrowed to 11.7 to
					// 12.3; e.g. 11.6 shows the low toast and 12.4 the high one.
					if(prefs.getInt("device_code", 0) == 44){
						if(smartBattery < 24) {
							Toast.makeText(lowBattery.this, getResources().getString(R.string.smartbatterylow), Toast.LENGTH_SHORT).show();							
						}else {
							if(smartBattery > 25.5) {
								Toast.makeText(lowBattery.this, getResources().getString(R.string.smartbatteryhigh), Toast.LENGTH_SHORT).show();
							}else {
								// Only an accepted value updates m_smartfirst, and nothing is sent
								// until save; the one-character suffix is what setData strips.
								m_smartfirst.setText(Integer.toString(first.getValue())+"."+Integer.toString(second.getValue())+"v");
							}
						}						
					}else {
						if(smartBattery < 11.7) {
							Toast.makeText(lowBattery.this, getResources().getString(R.string.smartbatterylow), Toast.LENGTH_SHORT).show();							
						}else {
							if(smartBattery > 12.3) {
								Toast.makeText(lowBattery.this, getResources().getString(R.string.smartbatteryhigh), Toast.LENGTH_SHORT).show();
							}else {
								m_smartfirst.setText(Integer.toString(first.getValue())+"."+Integer.toString(second.getValue())+"v");
							}
						}						
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	            }
			});
		// The limits are set before show: the first picker holds whole volts and the second the
		// tenth digit.
		if(prefs.getInt("device_code", 0) == 44){
			first.setMinValue(24);
			first.setMaxValue(25);
			second.setMinValue(0);
			second.setMaxValue(9);
		}else {
			first.setMinValue(11);
			first.setMaxValue(12);
			second.setMinValue(0);
			second.setMaxValue(9);
		}
		
		builder.show();
	}
	
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner()
	{
		
		@Override
		public void onCheckChanged(View v, boolean checked) {
			// The switch state only changes the flag and image; the server is updated only when
			// the user saves.
			if ( v.equals(m_smartSwitch) ) {
				if(checked){
					m_smartBatteryFlag = "N";
					m_smartSwitch.setBackgroundResource(R.drawable.switch_off);
				}else{
					m_smartBatteryFlag = "Y";
					m_smartSwitch.setBackgroundResource(R.drawable.switch_on);
				}
			}
		}
	};
	/**
	 * Runs setData off the UI thread, using the URL from the string resource and the stored
	 * car_seq.
	 */
	class BackThread extends Thread {
		public void run() {
			setData(getString(R.string.smartlowbatteryyrl), prefs.getString("car_seq", ""));
		}
	}
	
	/**
	 * Posts the smart battery settings as a UTF-8 form, parses the JSON reply and reports through
	 * mHandler. On success it writes "smartbattery" and "smartonff" before sending message 1.
	 */
	public void setData(String url, String car_seq) {
		// The stored authcode is decrypted with a DescryptDES built from the stored "macaddress"
		// value before it is sent.
		DescryptDES enc = new DescryptDES(prefs.getString("macaddress", ""));
		// placeholder that fails JSON parsing when no response could be read
		String dataResult = "Y";
		InputStream is = null;
			
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", enc.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
		nameValuePairs.add(new BasicNameValuePair("onoff", m_smartBatteryFlag));
		// Battery field: drops the last character of the shown text (its V or v suffix) and
		// removes the dot; e.g. "12.3v" becomes "123".
		nameValuePairs.add(new BasicNameValuePair("battery", (m_smartfirst.getText().toString().substring(0, m_smartfirst.getText().toString().length()-1)).replace(".", "")));
		
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// The same resource value sets both the connection timeout and the socket read
			// timeout.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));			
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);				
			httpclient = new DefaultHttpClient(httpParameters);	
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch(Exception e) {
			Log.e("log_tag", "Error in http connection "+e.toString());				
		}	
		// convert response to string
		try {
			// If the request failed, is is still null and the reader throws, so the catch leaves
			// dataResult at its placeholder.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			dataResult = sb.toString();
		} catch(Exception e) {
			Log.e("log_tag", "Error converting result "+e.toString());				
			try { if (is != null) is.close(); } catch (Exception ignored) { }
		} finally {
			// Shuts down the connection manager whether reading succeeded or not.
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		
		try {
			JSONObject jo = new JSONObject(dataResult);
			int result = jo.getInt("result");

			// The server's result code picks the message: -1 and -2 pass straight through, and 1
			// saves locally and then signals success.
			switch (result) {
			case -1:
				mHandler.sendEmptyMessage(-1);
				break;
			case -2:
				mHandler.sendEmptyMessage(-2);
				break;
			case 1:
				SharedPreferences.Editor editor = prefs.edit();
				if(m_smartBatteryFlag.equals("Y"))
				{
					// Stores the voltage without its suffix, e.g. "12.3", which onResume shows
					// again with a "V" appended.
					editor.putString("smartbattery", (m_smartfirst.getText().toString().substring(0, m_smartfirst.getText().toString().length()-1)));				
				}
				else
				{
					// Stored when the switch is off; its leading 0 makes onResume skip showing it.
					editor.putString("smartbattery","0000");
				}
				
				editor.putString("smartonff", m_smartBatteryFlag);
				editor.apply();

				mHandler.sendEmptyMessage(1);
				break;
			// Other result codes send no message, so the loading screen stays until the 30-second
			// timeout message arrives.
			default:
				break;
			}
		} catch (JSONException e) {
			// A missing or non-JSON reply, or one without an int "result", ends here as code -3.
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on the UI thread, so its messages run there even when setData posts them from the
	 * background thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -2, -3 and the timeout code all fall into default and show the same server toast as
			// -1.
			case -1:
			default:
				Toast.makeText(lowBattery.this, getResources().getString(R.string.server1), 0).show();
				loadingStop();
				break;
			case 1:
				// On success the loading screen is closed and control returns to the tab host.
				loadingStop();
				onBackPressed();
				break;
			}
		}
	};
	
	public void loadingStart() {
		Log.d("ljh", "lowbattery loadingStart");
		// Queues the timeout before the loading activity starts; loadingStop removes it when any
		// reply message is handled.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30 * 1000);
		startActivity(new Intent(this, loadingAct_remote.class));
	}

	/**
	 * Cancels the pending timeout first, so a later timeout cannot show a second toast.
	 */
	public void loadingStop() {
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}
	private void initFinish() {
		Handler finishLoadingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
			}
		};
		// The loading activity is finished 500 ms later through its static finishAct, on a handler
		// created on the calling thread.
		finishLoadingHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	private void setAppTheme(){
		// apptheme 1 selects white text on black; any other value selects black text on white.
		if(prefs.getInt("apptheme", 0) == 1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_item1.setTextColor(Color.WHITE);
			m_item2.setTextColor(Color.WHITE);
			m_item3.setTextColor(Color.WHITE);
			m_item4.setTextColor(Color.WHITE);
			m_smartonoffTxt.setTextColor(Color.WHITE);
			m_smartfirst.setTextColor(Color.WHITE);
		} else{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_item1.setTextColor(Color.BLACK);
			m_item2.setTextColor(Color.BLACK);
			m_item3.setTextColor(Color.BLACK);
			m_item4.setTextColor(Color.BLACK);
			m_smartonoffTxt.setTextColor(Color.BLACK);
			m_smartfirst.setTextColor(Color.BLACK);
		}
	}
}
