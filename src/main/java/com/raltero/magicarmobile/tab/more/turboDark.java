/*
 * Lets the user pick one of up to four radio-style options and stores the choice as the int
 * "option5" in the "profile" preferences. onCreate binds views and listeners. onResume rereads
 * "device_code" and "option5" to decide which rows show and which button starts selected. Taps go
 * through setCheck, which keeps one button selected and mirrors the choice into the option5 field.
 * The save button writes that field only outside demo mode, and back navigation is handed to the
 * parent tabMore group.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class turboDark extends fontActivity implements View.OnClickListener{

	private ImageButton m_radio1Btn;
	private ImageButton m_radio2Btn;
	private ImageButton m_radio3Btn;
	private ImageButton m_radio4Btn;

	private TextView m_saveBtn;
	private ImageButton m_backBtn;

	private Toast m_toast = null;

	private SharedPreferences prefs;
	private ViewGroup m_background;

	/**
	 * Pending choice, 0 to 3, set by setCheck and onResume; it reaches preferences only when the
	 * save button runs outside demo mode.
	 */
	private int option5;

	private TextView m_titleTxt;
	private TextView m_explainTxt;
	private TextView m_item1,m_item2,m_item3,m_item4;
	private ViewGroup m_truckGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.turbo_dark);

		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

		m_saveBtn = (TextView) findViewById(R.id.saveBtn);
		m_backBtn = (ImageButton) findViewById(R.id.backBtn);

		m_radio1Btn = (ImageButton) findViewById(R.id.Radio1Btn);
		m_radio2Btn = (ImageButton) findViewById(R.id.Radio2Btn);
		m_radio3Btn = (ImageButton) findViewById(R.id.Radio3Btn);
		m_radio4Btn = (ImageButton) findViewById(R.id.Radio4Btn);
		m_saveBtn = (TextView) findViewById(R.id.saveBtn);
		m_backBtn = (ImageButton) findViewById(R.id.backBtn);

		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_explainTxt = (TextView) findViewById(R.id.explainTxt);
		m_item1 = (TextView) findViewById(R.id.item1);
		m_item2 = (TextView) findViewById(R.id.item2);
		m_item3 = (TextView) findViewById(R.id.item3);
		m_item4 = (TextView) findViewById(R.id.item4);

		m_radio1Btn.setOnClickListener(this);
		m_radio2Btn.setOnClickListener(this);
		m_radio3Btn.setOnClickListener(this);
		m_radio4Btn.setOnClickListener(this);

		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);

		// A device_code of 44 shows this group; any other value, including the 0 default for a
		// missing key, hides it. onResume repeats the same check on every return.
		m_truckGroup = (ViewGroup) findViewById(R.id.radio4Group);
		if(prefs.getInt("device_code",0)==44){
			m_truckGroup.setVisibility(View.VISIBLE);
		}else{
			m_truckGroup.setVisibility(View.GONE);
		}
		// device_code 60 swaps the first row's label; this label is set only here, not on resume.
		if(prefs.getInt("device_code",0)==60){
			m_item1.setText(getResources().getString(R.string.sec30));
		}else{
			m_item1.setText(getResources().getString(R.string.use1));
		}

		m_background	= (ViewGroup) findViewById(R.id.background);

		// Must run after the findViewById calls above, since setFont writes to those views.
		setFont();
	}

	/**
	 * Loads four typeface weights from assets on each call and assigns them to the title,
	 * explanation, save button and item rows; called once from onCreate.
	 */
	private void setFont(){

		Typeface rFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface lFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		Typeface bFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

		//타이틀
		m_titleTxt.setTypeface(bFont);

		//설명
		m_explainTxt.setTypeface(lFont);

		//저장
		m_saveBtn.setTypeface(rFont);
		//아이템
		m_item1.setTypeface(mFont);
		m_item2.setTypeface(mFont);
		m_item3.setTypeface(mFont);
		m_item4.setTypeface(mFont);

	}

	@Override
	public void onResume(){
		super.onResume();
		// Preferences are read again on every resume, so values changed while another screen was
		// in front show up here.
		prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
		// device_code 20 offers only two choices: rows and buttons 3 and 4 become INVISIBLE, which
		// keeps their space, and only stored values 0 and 1 are restored.
		if(prefs.getInt("device_code",0)==20){
			m_item2.setText(getResources().getString(R.string.use2));
			m_item3.setVisibility(View.INVISIBLE);
			m_item4.setVisibility(View.INVISIBLE);
			m_radio3Btn.setVisibility(View.INVISIBLE);
			m_radio4Btn.setVisibility(View.INVISIBLE);

			// A stored value outside 0..1 matches no case, so no button is selected and option5
			// keeps its previous value, 0 on the first resume.
			switch (prefs.getInt("option5", 0)) {
				case 0:
					option5 = 0;
					setCheck(0);
					break;
				case 1:
					option5 = 1;
					setCheck(1);
					break;
			}
		}else{
			m_item2.setText(getResources().getString(R.string.min2));
			m_item3.setVisibility(View.VISIBLE);
			m_item4.setVisibility(View.VISIBLE);
			m_radio3Btn.setVisibility(View.VISIBLE);
			m_radio4Btn.setVisibility(View.VISIBLE);
			switch (prefs.getInt("option5", 0)) {
				case 0:
					option5 = 0;
					setCheck(0);
					break;
				case 1:
					option5 = 1;
					setCheck(1);
					break;
				case 2:
					option5 = 2;
					setCheck(2);
					break;
				case 3:
					option5 = 3;
					// With device_code 60 a stored 3 first sets option5 to 3, but setCheck(0) then
					// overwrites it with 0, so a later save stores 0.
					if(prefs.getInt("device_code",0)==60){
						setCheck(0);
					}else{
						setCheck(3);
					}
					break;
			}
		}
		if(prefs.getInt("device_code",0)==44){
			m_truckGroup.setVisibility(View.VISIBLE);
		}else{
			m_truckGroup.setVisibility(View.GONE);
		}
		setAppTheme();

	}


	@Override
	public void onBackPressed() {
		// The screen runs as a child of the tabMore group, so back presses are handed to that
		// group rather than finishing this activity directly.
		tabMore activityGroup = (tabMore) getParent();
		activityGroup.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sets the static resumeInt on carFuncSettingDark to 1 whenever this screen pauses,
		// including after save or back.
		carFuncSettingDark.resumeInt = 1;
	}

	@Override
	public void onClick(View v) {

		if (v.equals(m_saveBtn)) {

			// "demos" defaults to 1 when missing, so the choice is stored only once demos holds
			// another value; in demo mode demosAlert opens and this screen stays open.
			if(prefs.getInt("demos",1)==1){
				Intent intent = new Intent(this,demosAlert.class);
				startActivity(intent);
			}else{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("option5", option5);
				editor.apply();
				onBackPressed();
			}
		} else if (v.equals(m_backBtn)) {
			onBackPressed();
		} else if (v.equals(m_radio1Btn)) {
			setCheck(0);
		} else if (v.equals(m_radio2Btn)) {
			setCheck(1);
		}else if (v.equals(m_radio3Btn)) {
			setCheck(2);
		}else if (v.equals(m_radio4Btn)) {
			setCheck(3);
		}
	}

	/**
	 * Selects exactly one of the four buttons and sets option5 to match. Any num outside 0..3
	 * falls to default and is treated as 0, e.g. setCheck(7) selects the first button and sets
	 * option5 to 0.
	 */
	private void setCheck(int num) {
		Log.d("dbg", "num  " + num);
		switch (num) {
			case 0:
				option5 = 0;
				m_radio1Btn.setSelected(true);
				m_radio2Btn.setSelected(false);
				m_radio3Btn.setSelected(false);
				m_radio4Btn.setSelected(false);
				break;
			case 1:
				option5 = 1;
				m_radio1Btn.setSelected(false);
				m_radio2Btn.setSelected(true);
				m_radio3Btn.setSelected(false);
				m_radio4Btn.setSelected(false);
				break;
			case 2:
				option5 = 2;
				m_radio1Btn.setSelected(false);
				m_radio2Btn.setSelected(false);
				m_radio3Btn.setSelected(true);
				m_radio4Btn.setSelected(false);
				break;
			case 3:
				option5 = 3;
				m_radio1Btn.setSelected(false);
				m_radio2Btn.setSelected(false);
				m_radio3Btn.setSelected(false);
				m_radio4Btn.setSelected(true);
				break;
			default:
				setCheck(0);
				break;
		}
	}

	private void setAppTheme() {
	}
}
