/*
 * Lets the user switch the quick-control lock service on or off and choose whether volume control
 * is on, then saves both to the "profile" preferences. onResume loads the stored values into the
 * slide switch, the checkbox and the "Y"/"N" flags quickControl and volumeControl. The listeners
 * update those flags as the controls change, and nothing is written until Save. Save either opens
 * demosAlert when "demos" is 1, or stores the flags, starts or stops lockService and navigates
 * back. Back returns to the parent tabMore or relaunches mainMenu, depending on the caller's
 * "prevNum" extra.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.service.lockService;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.tabRemote;

public class quickControlSetting extends fontActivity implements
		OnCheckedChangeListener, OnClickListener {

	private SlideButton m_quickSlide;
	private CheckBox m_volumeCheck;
	/**
	 * Each holds "Y" or "N". They are null until onResume fills them, and onResume always runs
	 * before the user can click, so setSetting and onClick can read them.
	 */
	private String volumeControl, quickControl;
	private TextView m_explainTxt, m_explainTxt2, m_titleTxt, m_item1, m_item2;
	private TextView m_saveBtn, m_backBtn;
	private SharedPreferences prefs;
	private int prevNum;
	private ViewGroup m_background;

	/**
	 * The slide's checked state is the inverse of the feature: checked means quick control off
	 * ("N") with the off drawable, unchecked means on ("Y"). The volume checkbox is enabled only
	 * while the feature is on.
	 */
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {

		public void onCheckChanged(View view, boolean checked) {
			if (view.equals(m_quickSlide)) {
				if (checked == true) {
					m_volumeCheck.setEnabled(false);
					quickControl = "N";
					m_quickSlide.setBackgroundResource(R.drawable.switch_off);
				} else {
					quickControl = "Y";
					m_quickSlide.setBackgroundResource(R.drawable.switch_on);
					m_volumeCheck.setEnabled(true);
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quickcontrolsetting);

		Intent i = getIntent();
		/* 0: tabmore, otherwise: mainmenu */
		prevNum = i.getIntExtra("prevNum", 0);

		prefs = getSharedPreferences("profile", MODE_PRIVATE);

		m_quickSlide = (SlideButton) findViewById(R.id.quickSlide);
		m_volumeCheck = (CheckBox) findViewById(R.id.volumecheck);

		m_quickSlide.setOnCheckChangedListner(mCheckChangedListener);
		m_volumeCheck.setOnCheckedChangeListener(this);
		m_volumeCheck.setOnClickListener(this);

		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_saveBtn = (TextView) findViewById(R.id.saveBtn);
		m_backBtn = (TextView) findViewById(R.id.backBtn);

		m_explainTxt = (TextView) findViewById(R.id.explainTxt);
		m_explainTxt2 = (TextView) findViewById(R.id.explainTxt2);

		m_item1 = (TextView) findViewById(R.id.item1);
		m_item2 = (TextView) findViewById(R.id.item2);

		m_saveBtn.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);

		m_background = (ViewGroup) findViewById(R.id.background);

		setFont();
	}

	private void setFont() {
		Typeface tf3 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Regular.otf");
		Typeface tf4 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Light.otf");
		Typeface font3 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Medium.otf");

		m_titleTxt.setTypeface(tf3);
		m_backBtn.setTypeface(tf3);
		m_saveBtn.setTypeface(tf3);

		m_explainTxt.setTypeface(tf4);
		m_explainTxt2.setTypeface(tf4);

		m_item1.setTypeface(font3);
		m_item2.setTypeface(tf4);

	}

	/**
	 * Applies the pending choices in order: start or stop the service, store volume as 1 or 0,
	 * then leave through onBackPressed so the screen closes after saving.
	 */
	private void setSetting() {
		SharedPreferences.Editor editor;

		Log.d("ljh", "quickControl  " + quickControl);

		// compareTo returning 0 means the strings are equal, so only the exact value "Y" starts
		// the service.
		if (quickControl.compareTo("Y") == 0) {
			setLock();
		} else {
			stopLock();
		}

		if (volumeControl.compareTo("Y") == 0) {
			editor = prefs.edit();
			editor.putInt("volumeControl", 1);
			editor.apply();
		} else {
			editor = prefs.edit();
			editor.putInt("volumeControl", 0);
			editor.apply();
		}

		onBackPressed();
	}

	private void setLock() {
		SharedPreferences.Editor editor;

		// apply() writes to disk in the background but updates the in-memory preferences at once,
		// so a later onResume already reads the new lockService value.
		editor = prefs.edit();
		editor.putInt("lockService", 1);
		editor.apply();

		// From API 26, apps face limits on starting background services, so startForegroundService
		// is used; the service must then call startForeground soon after, or the system stops it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			startForegroundService(new Intent(quickControlSetting.this,
					lockService.class));
		} else {
			startService(new Intent(quickControlSetting.this, lockService.class));
		}
	}

	private void stopLock() {
		SharedPreferences.Editor editor;

		editor = prefs.edit();
		editor.putInt("lockService", 0);
		editor.apply();

		// stopService on a service that is not running returns false, so switching off twice is
		// harmless.
		stopService(new Intent(quickControlSetting.this, lockService.class));
	}

	public void onResume() {
		super.onResume();
		tabRemote.i = 0;
		Animation animFadein = AnimationUtils.loadAnimation(
				quickControlSetting.this, R.anim.fadein2);
		prefs = getSharedPreferences("profile", MODE_PRIVATE);

		// A stored 1 gives "Y", an unchecked slide with the on drawable and an enabled checkbox;
		// 0, the default, or any other value gives the off state.
		if (prefs.getInt("lockService", 0) == 1) {
			quickControl = "Y";
			m_volumeCheck.setEnabled(true);
			m_quickSlide.setChecked(false);
			m_quickSlide.setBackgroundResource(R.drawable.switch_on);
		} else {
			quickControl = "N";
			m_volumeCheck.setEnabled(false);
			m_quickSlide.setChecked(true);
			m_quickSlide.setBackgroundResource(R.drawable.switch_off);
		}

		// setChecked calls onCheckedChanged only when the state changes, so volumeControl is also
		// set directly to stay correct when the state does not change.
		if (prefs.getInt("volumeControl", 0) == 1) {
			m_volumeCheck.setChecked(true);
			volumeControl = "Y";
		} else {
			m_volumeCheck.setChecked(false);
			volumeControl = "N";
		}

		setAppTheme();
	}

	public void onBackPressed() {
		// prevNum 0, also the default when the extra is missing, hands Back to tabMore; any other
		// value starts mainMenu with prevNum 2, and CLEAR_TOP closes the activities above an
		// existing mainMenu in the task.
		if (prevNum == 0) {
			((tabMore) getParent()).onBackPressed();
		} else {
			Bundle bun = new Bundle();
			bun.putInt("prevNum", 2);
			Intent i1 = new Intent(this, mainMenu.class);
			i1.putExtras(bun);
			i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i1);
		}
	}

	/**
	 * Keeps volumeControl in step with the checkbox, including changes made by setChecked in
	 * onResume.
	 */
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if (v.equals(m_volumeCheck)) {
			if (isChecked == true)
				volumeControl = "Y";
			else
				volumeControl = "N";
		}
	}

	public void onClick(View v) {
		if (v.equals(m_volumeCheck)) {

			// Only warns the user; the check state itself is tracked by onCheckedChanged.
			if (!quickControl.equals("Y"))
				Toast.makeText(getApplicationContext(),"퀵리모트 기능을 활성화 하여야 합니다.",Toast.LENGTH_SHORT).show();

		} else if (v.equals(m_saveBtn)) {
			int demos = prefs.getInt("demos", 1);
			// With "demos" at 1, which is also its default, Save only opens demosAlert and writes
			// nothing; any other value lets setSetting save and start or stop the service.
			if (demos == 1) {
				Intent i = new Intent(quickControlSetting.this,
						demosAlert.class);
				startActivity(i);
			} else
				setSetting();
		} else if (v.equals(m_backBtn)) {
			onBackPressed();
		}
	}

	private void setAppTheme() {
		int theme = prefs.getInt("apptheme", 0);

		// Only 1 selects white text on black; any other value, including the default 0, gives
		// black text on white.
		if (theme == 1) {
			m_background.setBackgroundColor(Color.BLACK);

			m_titleTxt.setTextColor(Color.WHITE);
			m_item1.setTextColor(Color.WHITE);
			m_item2.setTextColor(Color.WHITE);

		} else {
			m_background.setBackgroundColor(Color.WHITE);

			m_titleTxt.setTextColor(Color.BLACK);
			m_item1.setTextColor(Color.BLACK);
			m_item2.setTextColor(Color.BLACK);
		}
	}
}
