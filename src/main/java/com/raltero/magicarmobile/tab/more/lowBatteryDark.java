/*
 * Shows a low-battery setting screen in one of two modes: a basic mode with four radio choices
 * saved only in the "profile" preferences, or a smart mode with a voltage threshold and an on/off
 * switch that are posted to a server. onResume reads the stored modem version, device code and
 * "menu6" flag to decide which group is visible and what the labels say. Save either writes
 * "option4" locally and leaves, or shows a loading screen and starts BackThread, which posts the
 * form and reports through mHandler. mHandler, together with loadingStart, loadingStop and a
 * 30-second timeout message, closes the loading screen once a reply is handled or the timeout
 * fires.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * Runs inside a tabMore parent: back navigation, dialogs and the inflater all go through
 * getParent(), so starting it outside that parent would break those calls.
 */
public class lowBatteryDark extends Activity implements View.OnClickListener {

	private ImageButton m_backBtn, m_Radio1Btn, m_Radio2Btn, m_Radio3Btn, m_Radio4Btn;
	private TextView m_titleTxt, m_saveBtn, m_explainTxt, m_item1, m_item2, m_item3, m_item4, m_explainTxt2, m_smartonoffTxt, m_smartfirst;
	private ViewGroup m_basicGroup, m_smartSpinnerGroup;
	private ViewGroup m_background;  // 화면 전체 배경
	private SlideButton m_smartSwitch;

	/**
	 * Index 0–3 of the selected radio button, set by setChoice and saved under "option4" in basic
	 * mode.
	 */
	private int option4;

	// Sharedpreferance
	private SharedPreferences prefs;

	/**
	 * "Y" or "N"; sent as the "onoff" form field and, after a successful save, stored as
	 * "smartonff".
	 */
	private String m_smartBatteryFlag;

	/**
	 * Chooses the save path in onClick: true posts to the server, false saves option4 locally.
	 */
	private boolean m_bSmartBattery = false;

	/**
	 * Message code for the loading timeout; it has no case of its own in mHandler, so it falls to
	 * the default branch, which closes the loading screen.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;

	/**
	 * The switch's checked state is the inverse of the flag: checked means "N" (off drawable) and
	 * unchecked means "Y" (on drawable), matching how onResume restores it.
	 */
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() 
	{
		public void onCheckChanged(View view, boolean isChecked) 
		{
			if (view.equals(m_smartSwitch)) 
			{
				if (isChecked)
				{
	        		m_smartBatteryFlag = "N";
	        		m_smartSwitch.setBackgroundResource(R.drawable.switch_off_dark);
				}
				else
				{
					m_smartBatteryFlag = "Y";
					m_smartSwitch.setBackgroundResource(R.drawable.switch_on_dark);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lowbattery_dark);
		
		// Every stored value used here, including modem_ver, device_code, menu6, smartbattery,
		// smartonff, option4, demos and the request fields, is read from this "profile" file.
		prefs = getSharedPreferences("profile", 0);

		/* Text Bind */
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
        m_saveBtn = (TextView)findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton)findViewById(R.id.backBtn);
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
        
        m_basicGroup = (ViewGroup) findViewById(R.id.basicGroup);
		m_smartSpinnerGroup = (ViewGroup) findViewById(R.id.smartGroup);

		m_smartonoffTxt = (TextView) findViewById(R.id.smartonoffTxt);
		m_smartfirst = (TextView) findViewById(R.id.smartfirst);

		m_smartSwitch = (SlideButton) findViewById(R.id.smartSwitch);

		// Tapping anywhere on the smart group opens the voltage picker dialog.
		m_smartSpinnerGroup.setOnClickListener(this);

		m_smartSwitch.setOnCheckChangedListner(mCheckChangedListener);
		
        m_background = (ViewGroup) findViewById(R.id.background);

        setFont();
	}

	private void setFont() {
		// Four typefaces are loaded from assets, and each TextView gets one according to its role.
		Typeface font_medium = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface font_light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface font_special = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		Typeface font_index = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.otf");

		m_titleTxt.setTypeface(font_index);
        m_saveBtn.setTypeface(font_medium);
        m_explainTxt.setTypeface(font_light);
		m_explainTxt2.setTypeface(font_light);
		m_item1.setTypeface(font_special);
		m_item2.setTypeface(font_special);
        m_item3.setTypeface(font_special);
        m_item4.setTypeface(font_special);
		m_smartonoffTxt.setTypeface(font_special);
		m_smartfirst.setTypeface(font_index);
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// The version number is taken from characters 4 to 7 of modem_ver. For example,
		// "WT2S1.05..." gives 1.05, which is above 1.02, so the smart mode is used.
		double mode_version;	//mode version

		// get Modem Version 
		if(prefs.getString("modem_ver", "").startsWith("WT2S"))
		{
			mode_version =  Double.parseDouble((prefs.getString("modem_ver", "")).substring(4, 8));
			if(mode_version > 1.02)
			{
				m_bSmartBattery = true; // 스마트 배터리
				m_basicGroup.setVisibility(View.GONE);
				m_smartSpinnerGroup.setVisibility(View.VISIBLE);
				m_titleTxt.setText(getString(R.string.smartbatterytitle));
				m_saveBtn.setText(getString(R.string.saveTxt));
				// Stored values starting with "0" are skipped; a save with the switch off writes
				// "0000", so the label keeps its layout text in that case.
				if(!prefs.getString("smartbattery", "12.0").startsWith("0"))
				{
					m_smartfirst.setText(prefs.getString("smartbattery", "12.0") + "V");
				}

				if(prefs.getString("smartonff", "Y").compareTo("Y") == 0)
				{
					m_smartSwitch.setChecked(false);
					m_smartBatteryFlag = "Y";
					m_smartSwitch.setBackgroundResource(R.drawable.switch_on_dark);
				}
				else{
	    			m_smartSwitch.setChecked(true);
	    			m_smartBatteryFlag = "N";
					m_smartSwitch.setBackgroundResource(R.drawable.switch_off_dark);
	    		}

				// Device code 0x2C forces basic mode even when the version qualifies. The
				// menu6/device-code block below applies the same override again.
				if(prefs.getInt("device_code", 0) == 0x2C){
					m_bSmartBattery = false; // 일반배터리
					m_basicGroup.setVisibility(View.VISIBLE);
					m_smartSpinnerGroup.setVisibility(View.GONE);
					m_titleTxt.setText(getString(R.string.morenum1_4));
					m_saveBtn.setText(getString(R.string.confirm));
				}
			}
			else
			{
				m_bSmartBattery = false; // 일반배터리
				m_basicGroup.setVisibility(View.VISIBLE);
				m_smartSpinnerGroup.setVisibility(View.GONE);
				m_titleTxt.setText(getString(R.string.morenum1_4));
				m_saveBtn.setText(getString(R.string.confirm));
			}

		}
		else if(prefs.getString("modem_ver", "").startsWith("CM4S") || prefs.getString("modem_ver", "").startsWith("CT4S"))
		{
			m_bSmartBattery = true; // 스마트 배터리
			m_basicGroup.setVisibility(View.GONE);
			m_smartSpinnerGroup.setVisibility(View.VISIBLE);
			m_titleTxt.setText(getString(R.string.smartbatterytitle));
			m_saveBtn.setText(getString(R.string.saveTxt));
			if(!prefs.getString("smartbattery", "12.0").startsWith("0"))
			{
				m_smartfirst.setText(prefs.getString("smartbattery", "12.0") + "V");
			}
			if(prefs.getString("smartonff", "Y").compareTo("Y") == 0)
			{
				m_smartSwitch.setChecked(false);
				m_smartBatteryFlag = "Y";
				m_smartSwitch.setBackgroundResource(R.drawable.switch_on_dark);
			}
			else{
    			m_smartSwitch.setChecked(true);
    			m_smartBatteryFlag = "N";
				m_smartSwitch.setBackgroundResource(R.drawable.switch_off_dark);
    		}
		}
		else
		{
			// At least eight characters are needed here so that substring(4, 8) is in range.
			// Shorter or empty values leave the layout's default visibility and m_bSmartBattery
			// unchanged.
			if(prefs.getString("modem_ver", "").length() > 7) 
			{
				mode_version =  Double.parseDouble((prefs.getString("modem_ver", "")).substring(4, 8));
				// In this branch the threshold is 1.12. Unlike the other smart branches, it
				// neither sets the title nor fills m_smartfirst from preferences.
				if(mode_version > 1.12)
				{
					m_bSmartBattery = true; // 스마트 배터리
					m_basicGroup.setVisibility(View.GONE);
					m_smartSpinnerGroup.setVisibility(View.VISIBLE);
					m_saveBtn.setText(getString(R.string.saveTxt));
					if(prefs.getString("smartonff", "Y").compareTo("Y") == 0)
					{
						m_smartSwitch.setChecked(false);
						m_smartBatteryFlag = "Y";
						m_smartSwitch.setBackgroundResource(R.drawable.switch_on_dark);
					}
					else{
						m_smartSwitch.setChecked(true);
						m_smartBatteryFlag = "N";
						m_smartSwitch.setBackgroundResource(R.drawable.switch_off_dark);
					}
				}
				else
				{
					m_bSmartBattery = false; // 일반배터리
					m_basicGroup.setVisibility(View.VISIBLE);
					m_smartSpinnerGroup.setVisibility(View.GONE);
					m_saveBtn.setText(getString(R.string.confirm));
				}
			}
		}
		// Menu6
		if(prefs.getString("menu6", "Y").compareTo("E") == 0)
		{
			m_bSmartBattery = false;
			m_basicGroup.setVisibility(View.VISIBLE);
			m_smartSpinnerGroup.setVisibility(View.GONE);
			m_saveBtn.setText(getString(R.string.confirm));
			set2Option4();
		}
		else if(prefs.getInt("device_code", 0)== 0x2C)
		{
			m_bSmartBattery = false;
			m_basicGroup.setVisibility(View.VISIBLE);
			m_smartSpinnerGroup.setVisibility(View.GONE);
			m_saveBtn.setText(getString(R.string.confirm));
			set2Option4();
		}
		else
		{
			setOption4();
		}

		// Restores the saved radio choice on every resume, so unsaved radio taps are lost when the
		// screen is left.
		setChoice(prefs.getInt("option4", 0));
		setAppTheme();
	}
	 
	/**
	 * Labels items 2–4 with the standard texts. Item 1 keeps its layout text in both label sets.
	 */
	public void setOption4() 
	{
		m_item2.setText(getString(R.string.lowvoltage1));
		m_item3.setText(getString(R.string.lowvoltage2));
		m_item4.setText(getString(R.string.lowvoltage3));
	}
	public void set2Option4() 
	{
		m_item2.setText(getString(R.string.lowvoltage4));
		m_item3.setText(getString(R.string.lowvoltage5));
		m_item4.setText(getString(R.string.lowvoltage6));
	}

	@Override
	public void onBackPressed() {
		((tabMore)getParent()).onBackPressed();
	}

	@Override
	public void onPause(){
		super.onPause();
		// Sets a static flag on carFuncSettingDark on every pause of this screen.
		carFuncSettingDark.resumeInt = 1;
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(m_saveBtn)) {
			// Preference "demos" defaults to 1, so unless it has been set to something else, save
			// only opens the demo alert and stores nothing.
			if(prefs.getInt("demos", 1) == 1){
    			Intent i = new Intent(lowBatteryDark.this, demosAlert.class);
    		    startActivity(i);
    		}
			else if(!m_bSmartBattery)
			{
				// Maps 0x64, 0xC8 and 0x12C to 1, 2 and 3. Values 0–3 coming from setChoice pass
				// through unchanged: 0 through its own case, 1–3 through default.
				switch (option4) {
					case 0x0:
						option4 = 0;
						break;
					case 0x64:
						option4 = 1;
					break;
					case 0xC8:
						option4 = 2;
						break;
					case 0x12C:
						option4 = 3;
						break;
					default:
						break;
				}
				
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putInt("option4", option4);
				prefsEdit.apply();
				// Basic-mode saves leave the screen right away; no network call is made.
				onBackPressed();
			}
			else
			{
				// Starts the 30-second timeout and the loading activity before the background
				// post, so the UI stays covered until mHandler gets a reply or the timeout fires.
				loadingStart();
				BackThread thread = new BackThread();
				// A daemon thread does not keep the process alive if the app exits mid-request.
				thread.setDaemon(true);
				thread.start();
			}
		}
		else if (v.equals(m_backBtn)) {
			onBackPressed();
		}
		else if (v.equals(m_Radio1Btn)) 
		{
			setChoice(0);
		}
		else if (v.equals(m_Radio2Btn)) 
		{
			setChoice(1);
		}
		else if (v.equals(m_Radio3Btn)) 
		{
			setChoice(2);
		}
		else if (v.equals(m_Radio4Btn)) 
		{
			setChoice(3);
		}
		else if (v.equals(m_smartSpinnerGroup)) 
		{
			popupVoltDlg();
		}
	}

	/**
	 * Keeps exactly one radio button selected and option4 in step with it. Values outside 0–3
	 * change nothing.
	 */
	private void setChoice(int paramInt) {
		switch (paramInt) 
		{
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

	private void popupVoltDlg()
	{
		AlertDialog.Builder builder;
		// The Holo dialog theme is used only above API 14; older versions get the default builder
		// theme.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			builder = new AlertDialog.Builder(getParent(), android.R.style.Theme_Holo_Dialog);
		else
			builder = new AlertDialog.Builder(getParent());

		LayoutInflater inflater = getParent().getLayoutInflater();
		final View add_time_dialog = inflater.inflate(R.layout.batterypicker_dark, null);
		final NumberPicker first = (NumberPicker) add_time_dialog.findViewById(R.id.first_picker);
		final NumberPicker second = (NumberPicker) add_time_dialog.findViewById(R.id.second_picker);
		
		// Add the buttons
		builder.setView(add_time_dialog)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	// User clicked OK button
		    	double value = Double.parseDouble(Integer.toString(first.getValue()) + "." + Integer.toString(second.getValue()));
		    	if(prefs.getInt("device_code", 0) == 0x2C)
				{

					// With the 24–25 range the picker can produce 24.0 to 25.9, and only 24.0–25.5
					// is accepted. Values out of range show a toast and leave the label as it was.
					if(value < 24)
					{
						Toast.makeText(lowBatteryDark.this, getResources().getString(R.string.smartbatterylow), Toast.LENGTH_SHORT).show();
					}
					else if(value > 25.5)
					{
						Toast.makeText(lowBatteryDark.this, getResources().getString(R.string.smartbatteryhigh), Toast.LENGTH_SHORT).show();
					}
					else
						m_smartfirst.setText(Integer.toString(first.getValue()) + "." + Integer.toString(second.getValue()) + "v");

				}
		    	else {
					// The picker can produce 11.0 to 12.9 here, and only 11.7–12.3 is accepted;
					// for example, 11.6 shows the "low" toast.
					if (value < 11.7) {
						Toast.makeText(lowBatteryDark.this, getResources().getString(R.string.smartbatterylow), Toast.LENGTH_SHORT).show();
					} else if (value > 12.3) {
						Toast.makeText(lowBatteryDark.this, getResources().getString(R.string.smartbatteryhigh), Toast.LENGTH_SHORT).show();
					} else
						m_smartfirst.setText(Integer.toString(first.getValue()) + "." + Integer.toString(second.getValue()) + "v");
				}
		    }
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            // User cancelled the dialog
		        }
		    });
		
		// Picker ranges are set after the listeners are built but before show, and the click
		// handler reads them only when OK is pressed.
		if(prefs.getInt("device_code", 0) == 0x2C) {
			first.setMinValue(24);
			first.setMaxValue(25);
			second.setMinValue(0);
			second.setMaxValue(9);
		}
		else {
			first.setMinValue(11);
			first.setMaxValue(12);
			second.setMinValue(0);
			second.setMaxValue(9);
		}
		// Create the AlertDialog
		builder.show();
	}

	class BackThread extends Thread {
		public void run() {
			String strUrl = getString(R.string.smartlowbatteryyrl);

			// Runs the network call off the main thread and uses the stored car_seq, defaulting to
			// an empty string.
			setData(strUrl, prefs.getString("car_seq", ""));
		}
	}
	public void setData(String strUrl, String car_seq){
		String strEncrypt;
		String strDecript; 
		// The stored authcode is decrypted with a DescryptDES keyed by the stored "macaddress"
		// before it is sent.
		DescryptDES _descrypt = new DescryptDES(prefs.getString("macaddress", ""));
		
		strEncrypt = prefs.getString("authcode", "");
		strDecript = _descrypt.decrypt(strEncrypt);
		
		// Create request httpclient
		List<NameValuePair> params = new ArrayList <NameValuePair> ();
		
		params.add(new BasicNameValuePair("authcode", strDecript));
		params.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("car_seq", car_seq));
		params.add(new BasicNameValuePair("onoff", m_smartBatteryFlag));
		// Drops the last character, the "V" or "v" unit, then removes the dot. For example,
		// "12.0V" becomes "12.0" and then "120".
		params.add(new BasicNameValuePair("battery", m_smartfirst.getText().toString().substring(0, m_smartfirst.getText().toString().length()-1).replace(".","")));
		
		// http post
		InputStream is = null;
		String result = null;
	    HttpClient httpclient = null;
	    // If the connection fails, the error is only logged and is stays null. Reading the reply
	    // then throws, result stays null, and parsing throws, so the path ends with message -3.
	    try{
	        HttpParams httpParameters1 = new BasicHttpParams();
	        int timeoutConnection1 = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
	        HttpConnectionParams.setConnectionTimeout(httpParameters1, timeoutConnection1);
	        int timeoutSocket1 = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
	        HttpConnectionParams.setSoTimeout(httpParameters1, timeoutSocket1);
	        httpParameters1.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);   
	        
	        httpclient = new DefaultHttpClient(httpParameters1);
	        HttpPost httppost = new HttpPost(strUrl);
	        httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));	        
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        is = entity.getContent();
	    }catch(Exception e){
	        Log.e("log_tag", "Error in http connection "+e.toString());
	    }
	 
	    // Read http responses
	    try{
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line ); 
	            }
	        is.close();
	        result=sb.toString();
	    }catch(Exception e){
	        Log.e("log_tag", "Error converting result "+e.toString());
	    }finally{
	        if(is != null) {
	            try { is.close(); } catch(Exception e) { }
	        }
	        // Shuts down the client's connection manager whether or not reading succeeded, so each
	        // call uses a fresh client.
	        if(httpclient != null) httpclient.getConnectionManager().shutdown();
	    }
	    
	    // Parse Data
	    try{
	    	JSONObject jsonObj = new JSONObject(result);
	    	int res = jsonObj.getInt("result");
	    	
	    	// Result values other than 1, -1 and -2 post no message, so the loading screen stays
	    	// until the 30-second timeout message closes it.
	    	switch(res){
	    		case 1 :
	    			//Update Shared Preferences
	                SharedPreferences.Editor prefsEdit = prefs.edit();
	                // With the switch on, the label minus its unit is stored (for example "12.0").
	                // With it off, "0000" is stored, which onResume skips because it starts with
	                // "0".
	                if(m_smartBatteryFlag.equals("Y"))
	                {
	                	prefsEdit.putString("smartbattery", m_smartfirst.getText().toString().substring(0, m_smartfirst.getText().toString().length()-1));
	                }
	                else
	                	prefsEdit.putString("smartbattery", "0000");
		    		prefsEdit.putString("smartonff", m_smartBatteryFlag);
		    		prefsEdit.apply();

					// Preferences are written before the success message, so the screen the user
					// returns to can read the new values.
					mHandler.sendEmptyMessage(1);
	    			break;
	    		case -1:
					mHandler.sendEmptyMessage(-1);
	    			break;
	    		case -2:
					mHandler.sendEmptyMessage(-2);
	    			break;
	    		default:
	    			break;
	    	}

	    }catch (Exception e){
			// Any parse failure, such as a null, non-JSON or missing "result" reply, posts -3,
			// which mHandler handles with its default branch.
			mHandler.sendEmptyMessage(-3);
	        e.printStackTrace();
	    }
	}
	/**
	 * 1 (saved, leave the screen) and -1 (server error toast) are acted on here; any other
	 * message closes the loading screen.
	 */
	Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        // Codes -2, -3 and the -100 timeout all reach the default branch; this handler runs on
	        // the thread that created the activity, so UI calls here are on the main thread.
	        switch( msg.what ) {
	        	case 1:
	        		loadingStop();
	    			onBackPressed();
	        		break;
	        	case -1:
	        		Toast.makeText(lowBatteryDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
	        		loadingStop();
	        		break;
	        	default:
	        		loadingStop();
	        		break;
	        }
	    }
	};
	public void loadingStart(){
        Log.d("dbg", "lowbattery loadingStart");
        // The delayed timeout message goes through mHandler, so loadingStop must remove it;
        // otherwise a late timeout would call loadingStop a second time.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		startActivity(new Intent(this, loadingAct_remote.class));
	}
	public void loadingStop(){
		// Cancels any pending timeout before closing, so the loading screen is closed only once
		// per request.
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}
    /**
     * Delays the close of the loading activity by 500 ms using a new Handler on the calling
     * thread, which is the main thread when called from mHandler.
     */
    private void initFinish() {
        Handler Initfinish = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Closes the loading activity through its static finishAct.
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ", "loadingStop");
            }
        };
        Initfinish.sendEmptyMessageDelayed(0, 500);
    }

	private void setAppTheme() {
	}
}
