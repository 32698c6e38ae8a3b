/*
 * Lets the user pick between two app themes with a pair of radio-style image buttons, and stores
 * the choice as the int "apptheme" (0 or 1) in the "profile" preferences. The selection is held in
 * themeOption while the screen is open and is written only when save is pressed outside demo mode.
 * onCreate colours the screen from the stored value once, and onResume selects the radio for the
 * stored value. Save and back both leave through the parent tabMore.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class appThemeSetting extends fontActivity implements View.OnClickListener {

	private SharedPreferences prefs;

	private TextView m_saveBtn;
	private TextView m_backBtn;

	private TextView m_titleTxt;
	private TextView m_explainTxt;
	private TextView m_explain2Txt;

	private TextView m_item1;
	private TextView m_item2;

	private ImageButton m_radio1Btn;
	private ImageButton m_radio2Btn;

	private ViewGroup m_background;

	/**
	 * Pending choice, 0 or 1. It is set only through setCheck and persisted on save.
	 */
	private int themeOption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appthemesetting);

		prefs = this.getSharedPreferences("profile",Context.MODE_PRIVATE);

		themeOption = 0;

		String guideStr3 = this.getString(R.string.autoguard3);

		m_saveBtn = (TextView)this.findViewById(R.id.saveBtn);
		m_backBtn = (TextView)this.findViewById(R.id.backBtn);
		m_titleTxt = (TextView)this.findViewById(R.id.titleTxt);
		m_explainTxt = (TextView)this.findViewById(R.id.explainTxt);
		m_explain2Txt = (TextView)this.findViewById(R.id.explainTxt2);

		m_item1 = (TextView)this.findViewById(R.id.item1);
		m_item2 = (TextView)this.findViewById(R.id.item2);

		m_radio1Btn = (ImageButton)this.findViewById(R.id.Radio1Btn);
		m_radio2Btn = (ImageButton)this.findViewById(R.id.Radio2Btn);

		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);

		m_radio1Btn.setOnClickListener(this);
		m_radio2Btn.setOnClickListener(this);

		m_background = (ViewGroup)this.findViewById(R.id.background);
		setAppTheme();
		setFont();
	}

	private void setAppTheme(){
		// Any stored value other than 1, including a missing key, gives the light colours. This
		// runs only from onCreate, so a newly saved theme is shown here only when the activity is
		// created again.
		int option = prefs.getInt("apptheme", 0);

		if(option == 1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_item1.setTextColor(Color.WHITE);
			m_item2.setTextColor(Color.WHITE);

		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_item1.setTextColor(Color.BLACK);
			m_item2.setTextColor(Color.BLACK);
		}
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
	}

	@Override
	public void onResume(){
		super.onResume();

		prefs = this.getSharedPreferences("profile",Context.MODE_PRIVATE);

		// A stored value outside 0 and 1 matches no case, so the radios and themeOption keep their
		// current state.
		int option = prefs.getInt("apptheme", 0);

		switch(option){
		case 0:
			setCheck(0);
			break;
		case 1:
			setCheck(1);
			break;
		}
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
		// Sets a static flag on carFuncSetting each time this screen pauses.
		carFuncSetting.resumeInt=1;
	}

	@Override
	public void onClick(View v) {

		if(v.equals(m_saveBtn)){

			// In demo mode (key absent or 1), save shows the demo alert, writes nothing and stays
			// on this screen.
			if(prefs.getInt("demos", 1) == 1){
				Intent intent2 = new Intent(this, demosAlert.class);
				startActivity(intent2);
			}else{
				SharedPreferences.Editor editor = prefs.edit();

				editor.putInt("apptheme", themeOption);
				// apply() writes to disk asynchronously, but the in-memory preferences already
				// hold the new value when onBackPressed runs.
				editor.apply();

				onBackPressed();
			}

		}else if(v.equals(m_backBtn)){
			onBackPressed();
		}else if(v.equals(m_radio1Btn)){
			setCheck(0);
		}else if(v.equals(m_radio2Btn)){
			setCheck(1);
		}
	}

	/**
	 * Keeps the two buttons mutually exclusive; any other number falls back to option 0 through
	 * the recursive default.
	 */
	private void setCheck(int num){
		switch(num){
		case 0:
			themeOption = 0;
			m_radio1Btn.setSelected(true);
			m_radio2Btn.setSelected(false);
			break;
		case 1:
			themeOption = 1;
			m_radio1Btn.setSelected(false);
			m_radio2Btn.setSelected(true);
			break;
		default:
			setCheck(0);
			break;
		}
	}
}
