/*
 * Lets the user pick one of four glow-time options with radio-style image buttons and stores the
 * choice as option7 in the profile preferences. On each resume it relabels the four items for the
 * device, maps the stored option7 back to a button through setChoice, and applies the black or
 * white theme. Tapping a button calls setChoice, which selects that button and sets option7. Save
 * writes option7 unless demo mode is on, then returns through the tabMore parent. When device_code
 * is 44, the first two buttons stand for stored values 1 and 0, the reverse of other devices.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class glowTime extends fontActivity implements OnClickListener {
	private TextView m_backTxt;
	private TextView m_saveTxt;
	private TextView m_3secTxt;
	private TextView m_5secTxt;
	private TextView m_8secTxt;
	private TextView m_12secTxt;
	private SharedPreferences prefs;
	private ViewGroup m_background;
	private ImageButton m_Radio1Btn;
	private ImageButton m_Radio2Btn;
	private ImageButton m_Radio3Btn;
	private ImageButton m_Radio4Btn;
	/**
	 * Value that Save writes to the option7 preference, kept in step with the selected button by
	 * setChoice.
	 */
	private int option7;

	private TextView m_titleTxt;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.glowtime);
		
		prefs = getSharedPreferences("profile", 0);
		
		m_backTxt = (TextView) findViewById(R.id.backBtn);
		m_saveTxt = (TextView) findViewById(R.id.saveBtn);
		m_3secTxt = (TextView) findViewById(R.id.item1);
		m_5secTxt = (TextView) findViewById(R.id.item2);
		m_8secTxt = (TextView) findViewById(R.id.item3);
		m_12secTxt = (TextView) findViewById(R.id.item4);
		
		m_backTxt.setOnClickListener(this);
		m_saveTxt.setOnClickListener(this);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		
		m_backTxt.setTypeface(tf2);
		m_saveTxt.setTypeface(tf2);
		
		m_3secTxt.setTypeface(tf);
		m_5secTxt.setTypeface(tf);
		m_8secTxt.setTypeface(tf);
		m_12secTxt.setTypeface(tf);
		
		m_Radio1Btn = (ImageButton) findViewById(R.id.Radio1Btn);
		m_Radio2Btn = (ImageButton) findViewById(R.id.Radio2Btn);
		m_Radio3Btn = (ImageButton) findViewById(R.id.Radio3Btn);
		m_Radio4Btn = (ImageButton) findViewById(R.id.Radio4Btn);
		
		m_Radio1Btn.setOnClickListener(this);
		m_Radio2Btn.setOnClickListener(this);
		m_Radio3Btn.setOnClickListener(this);
		m_Radio4Btn.setOnClickListener(this);
		
		m_background = (ViewGroup) findViewById(R.id.background);
		
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
	}

	public void setOptionDefault() {
		m_3secTxt.setText(getResources().getString(R.string.sec2));
		m_5secTxt.setText(getResources().getString(R.string.sec3));
		m_8secTxt.setText(getResources().getString(R.string.sec4));
		m_12secTxt.setText(getResources().getString(R.string.sec6));
	}
	
	/**
	 * Label set used when device_code is 44: the four items show sec4 to sec7 instead of sec2,
	 * sec3, sec4 and sec6.
	 */
	public void setOptionTruck() {
		m_3secTxt.setText(getResources().getString(R.string.sec4));
		m_5secTxt.setText(getResources().getString(R.string.sec5));
		m_8secTxt.setText(getResources().getString(R.string.sec6));
		m_12secTxt.setText(getResources().getString(R.string.sec7));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fetched again on every resume, before the labels and selection are rebuilt from it.
		prefs = getSharedPreferences("profile", 0);
		
		if (prefs.getInt("device_code", 0) == 44) {
			setOptionTruck();
		} else {
			setOptionDefault();
		}
		
		option7 = prefs.getInt("option7", 0);
		// Maps the stored value back to a button. With device_code 44, a stored 0 selects the
		// second button and a stored 1 selects the first, matching the swap in setChoice. A value
		// outside 0–3 selects no button and leaves option7 at the stored value.
		switch (option7) {
		case 0:
			if (prefs.getInt("device_code", 0) == 44) {
				this.setChoice(1);
			} else {
				this.setChoice(0);
			}
			break;
			
		case 1:
			if (prefs.getInt("device_code", 0) == 44) {
				this.setChoice(0);
			} else {
				this.setChoice(1);
			}
			break;
			
		case 2:
			this.setChoice(2);
			break;
			
		case 3:
			this.setChoice(3);
			break;
		}
		
		setAppTheme();
	}
	
	@Override
	public void onBackPressed(){
		tabMore tabActivity = (tabMore)this.getParent();
		tabActivity.onBackPressed();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Sets the static resumeInt on carFuncSetting to 1 each time this screen pauses.
		carFuncSetting.resumeInt = 1;
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(m_backTxt)) {
			tabMore tabActivity = (tabMore)this.getParent();
			tabActivity.onBackPressed();
		} else if (v.equals(m_saveTxt)) {
			this.startSave();
		} else if (v.equals(m_Radio1Btn)) {
			this.setChoice(0);
		} else if (v.equals(m_Radio2Btn)) {
			this.setChoice(1);
		} else if (v.equals(m_Radio3Btn)) {
			this.setChoice(2);
		} else if (v.equals(m_Radio4Btn)) {
			this.setChoice(3);
		}
	}
	
	private void startSave() {
		// demos reads as 1 when unset. In that case Save only opens demosAlert; it neither stores
		// option7 nor leaves the screen.
		if (prefs.getInt("demos", 1) == 1) {
			startActivity(new Intent(glowTime.this, demosAlert.class));
		} else {
			// Rewrites 100, 200 and 300 to 0–3 before storing. Any other value, including the 0–3
			// that setChoice sets, is written unchanged.
			switch (option7) {
			case 0:
				if (prefs.getInt("device_code", 0) == 44) {
					option7 = 0;
				} else {
					option7 = 0;
				}
				break;
						
			case 100:
				if (prefs.getInt("device_code", 0) == 44) {
					option7 = 0;
				} else {
					option7 = 1;
				}
				break;
				
			case 200:
				option7 = 2;
				break;
				
			case 300:
				option7 = 3;
				break;
			}
			
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("option7", option7);
			edit.apply();
			
			onBackPressed();
		}
	}
	
	/**
	 * index is the button position 0–3, counted from Radio1Btn, and each of these cases leaves
	 * exactly one button selected. Example with device_code 44: tapping Radio1Btn calls
	 * setChoice(0) and option7 becomes 1. The next resume reads 1 and calls setChoice(0) again,
	 * which selects the same button.
	 */
	private void setChoice(int index) {
		switch (index) {
		case 0:
			if (prefs.getInt("device_code", 0) == 44) {
				option7 = 1;
				
				m_Radio1Btn.setSelected(true);
				m_Radio2Btn.setSelected(false);
				m_Radio3Btn.setSelected(false);
				m_Radio4Btn.setSelected(false);
			} else {
				option7 = 0;
				
				m_Radio1Btn.setSelected(true);
				m_Radio2Btn.setSelected(false);
				m_Radio3Btn.setSelected(false);
				m_Radio4Btn.setSelected(false);
			}
			break;
			
		case 1:
			if (prefs.getInt("device_code", 0) == 44) {
				option7 = 0;
				
				m_Radio1Btn.setSelected(false);
				m_Radio2Btn.setSelected(true);
				m_Radio3Btn.setSelected(false);
				m_Radio4Btn.setSelected(false);
			} else {
				option7 = 1;
				
				m_Radio1Btn.setSelected(false);
				m_Radio2Btn.setSelected(true);
				m_Radio3Btn.setSelected(false);
				m_Radio4Btn.setSelected(false);
			}
			break;
			
		case 2:
			option7 = 2;
			
			m_Radio1Btn.setSelected(false);
			m_Radio2Btn.setSelected(false);
			m_Radio3Btn.setSelected(true);
			m_Radio4Btn.setSelected(false);
			break;
			
		case 3:
			option7 = 3;
			
			m_Radio1Btn.setSelected(false);
			m_Radio2Btn.setSelected(false);
			m_Radio3Btn.setSelected(false);
			m_Radio4Btn.setSelected(true);
			break;
		}
	}
	
	private void setAppTheme() {
		// apptheme 1 gives a black background with white text; any other value gives the reverse.
		if (prefs.getInt("apptheme", 0) == 1) { // black
			m_background.setBackgroundColor(Color.parseColor("#000000"));
			m_titleTxt.setTextColor(Color.parseColor("#FFFFFF"));
			m_3secTxt.setTextColor(Color.parseColor("#FFFFFF"));
			m_5secTxt.setTextColor(Color.parseColor("#FFFFFF"));
			m_8secTxt.setTextColor(Color.parseColor("#FFFFFF"));
			m_12secTxt.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			m_background.setBackgroundColor(Color.parseColor("#FFFFFF"));
			m_titleTxt.setTextColor(Color.parseColor("#000000"));
			m_3secTxt.setTextColor(Color.parseColor("#000000"));
			m_5secTxt.setTextColor(Color.parseColor("#000000"));
			m_8secTxt.setTextColor(Color.parseColor("#000000"));
			m_12secTxt.setTextColor(Color.parseColor("#000000"));
		}
	}

}
