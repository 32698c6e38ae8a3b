/*
 * Shows one dark-styled slide switch for the "option1" value kept in the "profile" shared
 * preferences and saves it when asked. onResume loads the stored "Y"/"N" string into the switch
 * and the option1 field, and the check listener keeps option1 in step as the user slides. onClick
 * writes option1 back and mirrors it onto the static carFuncSettingDark.sb1 switch, but only when
 * the "demos" preference is not 1; otherwise it opens demosAlert and saves nothing. Both the save
 * and back paths leave through onBackPressed, which hands control to the hosting tabMore activity.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.SlideButton.OnCheckChangedListner;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class impactDetectDark extends fontActivity implements OnClickListener {

	private ImageButton m_backBtn;
	private TextView m_titleTxt, m_saveBtn, m_explainTxt, m_explainTxt2;

	private ViewGroup m_background;
	private SlideButton sb1_1;
	private SharedPreferences prefs;
	/**
	 * Holds "Y" or "N"; onResume and the listener set it, and onClick reads it when saving.
	 */
	private String option1;
	OnCheckChangedListner mCheckChangedListener = new OnCheckChangedListner() {
		public void onCheckChanged(View v, boolean checked) {
			// the switch is inverted: checked means the option is off
			if (v.equals(sb1_1)) {
				if (checked) {
					option1 = "N";
					sb1_1.setBackgroundResource(R.drawable.switch_off_dark);
				} else {
					option1 = "Y";
					sb1_1.setBackgroundResource(R.drawable.switch_on_dark);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.impactdetect_dark);
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);


		sb1_1 = (SlideButton) findViewById(R.id.moreNum1_1sb1);
		sb1_1.setOnCheckChangedListner(mCheckChangedListener);

		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_saveBtn = (TextView) findViewById(R.id.saveBtn);
		m_backBtn = (ImageButton) findViewById(R.id.backBtn);
		m_explainTxt = (TextView) findViewById(R.id.explainTxt);
		m_explainTxt2 = (TextView) findViewById(R.id.explainTxt2);

		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);

		m_background = (ViewGroup) findViewById(R.id.background);
		setFont();
	}

	private void setFont() {
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Regular.otf");
		Typeface tfl = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Light.otf");
		Typeface tfb = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Bold.otf");
		m_titleTxt.setTypeface(tfb);
		m_saveBtn.setTypeface(tf);
		m_explainTxt.setTypeface(tfl);
		m_explainTxt2.setTypeface(tfl);
	}

	public void onResume() {
		super.onResume();

		Animation animFadein = AnimationUtils.loadAnimation(this,	R.anim.fadein2);

		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);
		// Any stored value other than exactly "Y" shows the option as off, including a missing key
		// read as "". For example, "N" or "" gives option1 "N", a checked switch and the off
		// drawable.
		if(prefs.getString("option1", "").compareTo("Y")==0){
			// option1 is set here as well as in the listener, so saving without touching the
			// switch writes the loaded value back unchanged.
			option1 = "Y";
			sb1_1.setChecked(false);
			sb1_1.setBackgroundResource(R.drawable.switch_on_dark);
		}else{
			option1 = "N";
			sb1_1.setChecked(true);
			sb1_1.setBackgroundResource(R.drawable.switch_off_dark);
		}

		sb1_1.startAnimation(animFadein);

		setAppTheme();
	}

	public void onBackPressed() {
		// The cast requires this activity to be hosted by a tabMore parent.
		tabMore parentActivity = (tabMore) getParent();
		parentActivity.onBackPressed();
	}

	public void onPause() {
		super.onPause();
		// Sets the static carFuncSettingDark.resumeInt to 1 on every pause, whether the user
		// saved, went back or left the app.
		carFuncSettingDark.resumeInt=1;
	}
	public void onClick(View v) {
		if (v.equals(m_saveBtn)) {
			// A missing "demos" key reads as 1, so saving stays blocked until a different value
			// has been stored.
			int demoNum = prefs.getInt("demos", 1);
			if (demoNum == 1) {
				Intent intent = new Intent(this, demosAlert.class);
				startActivity(intent);
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				if(option1.compareTo("Y")==0){
					editor.putString("option1", "Y");
					// The mirrored switch is checked for "Y", the reverse of this screen's switch,
					// where checked means off.
					carFuncSettingDark.sb1.setChecked(true);
				}else{
					editor.putString("option1", "N");
					carFuncSettingDark.sb1.setChecked(false);
				}
				// apply() updates the in-memory preferences at once and writes to disk later, so
				// the screen returned to already sees the new value.
				editor.apply();
				onBackPressed();
			}
		}else if(v.equals(m_backBtn)){
			onBackPressed();
		}
	}
	
	private void setAppTheme(){
	}
}
