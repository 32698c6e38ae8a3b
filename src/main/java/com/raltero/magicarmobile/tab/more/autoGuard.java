/*
 * Lets the user choose one of three options with three radio-style image buttons, and stores the
 * choice as the int "option2" (0 to 2) in the "profile" preferences. The choice is held in the
 * option2 field and written only when save is pressed outside demo mode. onResume selects the
 * stored option and then applies the light or dark colours. After that, checkUI disables the
 * second option when the stored device version string starts with CM4S and has an S at index 8.
 * Back and save both return through the parent tabMore.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class autoGuard extends fontActivity implements View.OnClickListener {

	/**
	 * Pending selection 0, 1 or 2; it is set through setCheck and saved under "option2".
	 */
	private int option2;
	private int progressNum;

	private SharedPreferences prefs;

	private TextView m_saveBtn;
	private TextView m_backBtn;

	private TextView m_titleTxt;
	private TextView m_explainTxt;
	private TextView m_explain2Txt;

	private TextView m_item1;
	private TextView m_item2;
	private TextView m_item3;

	private ImageButton m_radio1Btn;
	private ImageButton m_radio2Btn;
	private ImageButton m_radio3Btn;

	private ViewGroup m_background;

	private Toast m_toast = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.autoguard);

		prefs = this.getSharedPreferences("profile",Context.MODE_PRIVATE);

		m_saveBtn = (TextView)this.findViewById(R.id.saveBtn);
		m_backBtn = (TextView)this.findViewById(R.id.backBtn);
		m_titleTxt = (TextView)this.findViewById(R.id.titleTxt);
		m_explainTxt = (TextView)this.findViewById(R.id.explainTxt);
		m_explain2Txt = (TextView)this.findViewById(R.id.explainTxt2);

		m_item1 = (TextView)this.findViewById(R.id.item1);
		m_item2 = (TextView)this.findViewById(R.id.item2);
		m_item3 = (TextView)this.findViewById(R.id.item3);

		m_radio1Btn = (ImageButton)this.findViewById(R.id.Radio1Btn);
		m_radio2Btn = (ImageButton)this.findViewById(R.id.Radio2Btn);
		m_radio3Btn = (ImageButton)this.findViewById(R.id.Radio3Btn);

		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);

		m_radio1Btn.setOnClickListener(this);
		m_radio2Btn.setOnClickListener(this);
		m_radio3Btn.setOnClickListener(this);

		String guideStr3 = this.getString(R.string.autoguard3);
		int device_code = prefs.getInt("device_code", 0);

		// Only for this device code is the second explanation replaced with the autoguard3 text;
		// otherwise the layout's own text stays.
		if(device_code == 52)
		{

			m_explain2Txt.setText(guideStr3);
		}

		m_background = (ViewGroup)this.findViewById(R.id.background);
		setFont();
		// checkUI runs here before any theme colours are applied, and again from setAppTheme on
		// every resume.
		checkUI();
	}

	private void setFont(){
		Typeface customFont1 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface customFont2 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface customFont3 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");

		m_titleTxt.setTypeface(customFont1);
		m_backBtn.setTypeface(customFont1);

		m_explainTxt.setTypeface(customFont2);

		m_saveBtn.setTypeface(customFont1);
		m_explain2Txt.setTypeface(customFont2);

		m_item1.setTypeface(customFont3);
		m_item2.setTypeface(customFont3);
		m_item3.setTypeface(customFont3);
	}

	@Override
	public void onResume(){
		super.onResume();

		prefs = this.getSharedPreferences("profile",Context.MODE_PRIVATE);

		int option = prefs.getInt("option2", 0);

		// Values outside 0 to 2 match no case and leave the previous selection in place.
		switch(option){

		case 0:
			setCheck(0);
			break;
		case 1:
			setCheck(1);
			break;
		case 2:
			setCheck(2);
			break;
		}

		// The theme is applied on every resume after the radios are set, so a theme saved on
		// another screen shows when returning here.
		setAppTheme();
	}

	@Override
	public void onBackPressed() {
		tabMore parentActivity;
		parentActivity = (tabMore)this.getParent();
		parentActivity.onBackPressed();
	}

	@Override
	public void onPause(){
		super.onPause();
		carFuncSetting.resumeInt=1;

	}

	@Override
	public void onClick(View v) {

		if(v.equals(m_saveBtn)){
			// A missing "demos" key counts as demo mode: the alert opens and nothing is saved.
			if(prefs.getInt("demos", 1) == 1){
				Intent intent2 = new Intent(this, demosAlert.class);
				startActivity(intent2);
			}else{
				SharedPreferences.Editor editor = prefs.edit();

				editor.putInt("option2", option2);

				editor.apply();
				onBackPressed();

			}

		}else if(v.equals(m_backBtn)){
			onBackPressed();
		}else if(v.equals(m_radio1Btn)){
			setCheck(0);
		}else if(v.equals(m_radio2Btn)){
			setCheck(1);
		}else if(v.equals(m_radio3Btn)){
			setCheck(2);
		}
	}

	private void setCheck(int num){
		Log.d("devlog","num  "+ num);
		switch(num){
		case 0:
			option2 = 0;
			m_radio1Btn.setSelected(true);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(false);
			break;
		case 1:
			option2 = 1;
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(true);
			m_radio3Btn.setSelected(false);
			break;

		case 2:
			option2 = 2;
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(false);
			m_radio3Btn.setSelected(true);
			break;
			
		// Unknown numbers fall back to option 0 by recursing once.
		default:
			setCheck(0);
			break;
		}


	}

	private void setAppTheme(){
		int option = prefs.getInt("apptheme", 0);

		if(option == 1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_item1.setTextColor(Color.WHITE);
			m_item2.setTextColor(Color.WHITE);
			m_item3.setTextColor(Color.WHITE);

		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_item1.setTextColor(Color.BLACK);
			m_item2.setTextColor(Color.BLACK);
			m_item3.setTextColor(Color.BLACK);
		}

		// Must run after the colours above. setAppTheme paints item2 in the theme colour, and
		// checkUI then greys it out when the device check disables that option.
		checkUI();
	}


	private void checkUI()
	{

		if(checkDevice())
		{
			m_item2.setEnabled(false);
			m_item2.setTextColor(Color.parseColor("#d3d3d3"));
			m_radio2Btn.setEnabled(false);
		}
		else
		{
			m_item2.setEnabled(true);
			// Restores the theme text colour, following setAppTheme's rule that only apptheme 1 is
			// dark.
			m_item2.setTextColor(prefs.getInt("apptheme", 0) == 1 ? Color.WHITE : Color.BLACK);
			m_radio2Btn.setEnabled(true);
		}
	}

	// A "CM4S" device version with 'S' at index 8 disables the second option
	private boolean checkDevice()
	{
		boolean isSTV = false;
		// A missing device_version reads as empty and fails the prefix test, which leaves the
		// option enabled.
		String strNum = prefs.getString("device_version", "");
		if(strNum.startsWith("CM4S"))
		{
			// Compares the single character at index 8: for example, "CM4S1234S" returns true and
			// "CM4S1234T" returns false.
			if(strNum.substring(8, 9).equals("S"))
				isSTV = true;
		}

		return isSTV;
	}
	
}
