/*
 * Lets the user turn the intro on or off with one slide switch, backed by the boolean "intro" in
 * the "profile" shared preferences. onResume reads the boolean into both the switch and the intro
 * string, and the check listener updates that string as the user slides. A save click writes it
 * back through setIntro, unless the "demos" preference is 1, in which case demosAlert opens
 * instead. After a save or a back press, onBackPressed returns either to the hosting tabMore or,
 * when a non-zero prevNum was passed in, to mainMenu. setAppTheme picks light or black colours
 * from the "apptheme" preference.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.SlideButton.OnCheckChangedListner;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.tabRemote;

public class introSetting extends fontActivity implements OnClickListener {
	private TextView m_titleTxt, m_backBtn, m_saveBtn, m_explainTxt, m_item1;
	private ViewGroup m_background;
	private SlideButton sb2_2;
	private SharedPreferences prefs;
	/**
	 * Display state: "Y" means the switch shows on and "N" means off. The stored boolean has the
	 * opposite sense.
	 */
	private String intro;
	/**
	 * Zero when the launching intent carries no "prevNum" extra; onBackPressed uses it to pick the
	 * route back.
	 */
	private int prevNum;

	OnCheckChangedListner mCheckChangedListener = new OnCheckChangedListner() {
		public void onCheckChanged(View v, boolean checked) {
			// the switch is inverted: checked means the intro is off
			if (v.equals(sb2_2)) {
				if (checked) {
					intro = "N";
					sb2_2.setBackgroundResource(R.drawable.switch_off);
				} else {
					intro = "Y";
					// Logs "falseY", because the literal false is joined to the string intro.
					Log.i("moreNum2_2sb1: " , false+intro);
					sb2_2.setBackgroundResource(R.drawable.switch_on);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introsetting);
		prevNum = getIntent().getIntExtra("prevNum", 0);
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);


		sb2_2 = (SlideButton) findViewById(R.id.moreNum2_2sb1);
		sb2_2.setOnCheckChangedListner(mCheckChangedListener);

		m_saveBtn = (TextView) findViewById(R.id.saveBtn);
		m_backBtn = (TextView) findViewById(R.id.backBtn);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_explainTxt = (TextView) findViewById(R.id.explainTxt);
		m_item1 = (TextView) findViewById(R.id.item1);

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
		Typeface tfm = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Medium.otf");
		m_titleTxt.setTypeface(tf);
		m_backBtn.setTypeface(tf);
		m_explainTxt.setTypeface(tfl);
		m_saveBtn.setTypeface(tf);
		m_item1.setTypeface(tfm);
	}

	private void setIntro(){

		SharedPreferences.Editor editor = prefs.edit();
		// Inverts the display value: "Y" stores intro=false and "N" stores true, which matches how
		// onResume reads it back.
		if(intro.compareTo("Y")==0){
			editor.putBoolean("intro", false);
		}else{
			editor.putBoolean("intro", true);
		}
		editor.apply();

		// Leaves only after apply(), so the next screen already sees the new value in memory.
		onBackPressed();
	}

	public void onResume() {
		super.onResume();
		tabRemote.i = 0;
		Animation animFadein = AnimationUtils.loadAnimation(this,	R.anim.fadein2);
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);
		// A missing key reads as false, so the switch shows on with intro "Y". A stored true
		// instead gives a checked switch, intro "N" and the off drawable.
		if(prefs.getBoolean("intro", false)){
			sb2_2.setChecked(true);
			intro = "N";
			sb2_2.setBackgroundResource(R.drawable.switch_off);
		}else{
			sb2_2.setChecked(false);
			intro = "Y";
			sb2_2.setBackgroundResource(R.drawable.switch_on);
		}

		sb2_2.startAnimation(animFadein);

		setAppTheme();
	}

	public void onBackPressed() {
		if(prevNum==0){
			// On this route the cast requires a tabMore parent.
			tabMore parentActivity = (tabMore) getParent();
			parentActivity.onBackPressed();
		}else{
			// Reached for any non-zero prevNum. mainMenu receives prevNum 2, and
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing mainMenu in the task forward and finishes
			// the activities above it, this one included.
			Bundle b = new Bundle();
			b.putInt("prevNum", 2);

			Intent intent = new Intent(this, mainMenu.class).putExtras(b);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	public void onClick(View v) {
		if (v.equals(m_saveBtn)) {
			// A missing "demos" key reads as 1, so only the alert is shown and nothing is saved.
			int demoNum = prefs.getInt("demos", 1);
			if (demoNum == 1) {
				Intent intent = new Intent(this, demosAlert.class);
				startActivity(intent);
			} else {
				setIntro();
			}
		}else if(v.equals(m_backBtn)){
			onBackPressed();
		}
	}

	private void setAppTheme(){
		// Only the value 1 selects a black background with white text. Zero, a missing key or any
		// other number gives the light colours.
		int appTheme = prefs.getInt("apptheme" , 0);

		if(appTheme==1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_item1.setTextColor(Color.WHITE);
		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_item1.setTextColor(Color.BLACK);
		}
	}
}
