/*
 * Builds the dark settings menu as a list of eight rows, each with an icon, a label and a status
 * text read from the "profile" preferences, and opens a matching sub-screen when a row is tapped.
 * onCreate wires the views and listeners once. onResume rebuilds the rows and a fresh adapter each
 * time the screen returns, so the status texts follow changes made in the sub-screens. A row's
 * position in m_listItem is the index that goToPage switches on, so the add order in onResume and
 * the case numbers must stay aligned. Back navigation is handed to the parent tabMore activity.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.adapter.moreListDarkExtendsAdapter;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.data.moreItemExtendsData;
import com.raltero.magicarmobile.inputPassDark;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

import java.util.ArrayList;
import java.util.Locale;

public class appSettingDark extends fontActivity implements View.OnClickListener , AdapterView.OnItemClickListener{

	private ViewGroup m_background;

	private ImageButton m_backTxt;
	private TextView m_titleTxt;

	private ListView m_moreList;

	/**
	 * Extra key passed to inputPassDark; it is set to true only when the password setting
	 * (config4) is already on.
	 */
	private String m_passWordOff = "passwordoff";

	private moreListDarkExtendsAdapter m_listAdater;
	/**
	 * Rows in display order; the row at position N is handled by case N in goToPage.
	 */
	ArrayList<moreItemExtendsData> m_listItem;
	private SharedPreferences prefs;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appsetting_dark);

		// Same "profile" preferences file the other settings screens use; onResume fetches it
		// again before reading.
		prefs = this.getSharedPreferences("profile", Context.MODE_PRIVATE);

		m_moreList = (ListView)this.findViewById(R.id.moreListView);
		m_moreList.setOnItemClickListener(this);
		m_listItem = new ArrayList<moreItemExtendsData>();

		m_titleTxt = (TextView)this.findViewById(R.id.titleTxt);

		m_backTxt = (ImageButton)this.findViewById(R.id.cancelBtn);
		m_backTxt.setOnClickListener(this);

		m_background = (ViewGroup)this.findViewById(R.id.background);
		setFont();
	}

	private void setFont(){
		Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		m_titleTxt.setTypeface(customFont);
	}

	@Override
	public void onResume(){
		super.onResume();

		// Clearing before rebuilding keeps the list at exactly eight rows across repeated resumes,
		// instead of appending a duplicate set each time.
		if(m_listItem != null && m_listItem.size() > 0){
			m_listItem.clear();
		}

		prefs = this.getSharedPreferences("profile", Context.MODE_PRIVATE);

		moreItemExtendsData item1 = new  moreItemExtendsData();
		item1.setIcon(this.getResources().getDrawable(R.drawable.setting_aux_dark));
		item1.setName(this.getResources().getString(R.string.appSettingItem1));
		if(prefs.getBoolean("config2", false))
			item1.setOnOff("ON");
		else
			item1.setOnOff("OFF");

		m_listItem.add(item1);


		moreItemExtendsData item2 = new  moreItemExtendsData();
		item2.setIcon(this.getResources().getDrawable(R.drawable.setting_intro_dark));
		item2.setName(this.getResources().getString(R.string.appSettingItem2));

		// Inverted: the intro row shows ON while the "intro" flag is false or absent, and OFF once
		// it is true.
		if(!prefs.getBoolean("intro", false))
			item2.setOnOff("ON");
		else
			item2.setOnOff("OFF");

		m_listItem.add(item2);

		moreItemExtendsData item3 = new  moreItemExtendsData();
		item3.setIcon(this.getResources().getDrawable(R.drawable.setting_pass_dark));
		item3.setName(this.getResources().getString(R.string.appSettingItem3));

		if(prefs.getBoolean("config4", false))
			item3.setOnOff("ON");
		else
			item3.setOnOff("OFF");

		m_listItem.add(item3);

		moreItemExtendsData item4 = new  moreItemExtendsData();
		item4.setIcon(this.getResources().getDrawable(R.drawable.setting_sound_dark));
		item4.setName(this.getResources().getString(R.string.appSettingItem4));

		// Unlike the other flags this one defaults to true, so a profile without the key shows the
		// sound/vibration label rather than OFF.
		if(prefs.getBoolean("option2_5", true))
		{
			Resources resources = this.getResources();
			Configuration configuration = resources.getConfiguration();
			Locale locale = configuration.locale;
			// locale.getDefault() is the static Locale.getDefault(), so this compares the process
			// default locale: ko_KR selects the localized sound10 string, and any other value
			// selects the English two-line label.
			String localeStr = locale.getDefault().toString();
			if(localeStr.equals("ko_KR") )
				item4.setOnOff(this.getResources().getString(R.string.sound10));
			else
			{
				item4.setOnOff("Sound\nVibration");
			}
		}
		else
		{
			item4.setOnOff("OFF");
		}

		m_listItem.add(item4);

		moreItemExtendsData item5 = new  moreItemExtendsData();
		item5.setIcon(this.getResources().getDrawable(R.drawable.setting_quick_dark));
		item5.setName(this.getResources().getString(R.string.appSettingItem5));
		// Quick control is stored as an int, not a boolean: only 1 shows ON, and 0 or any other
		// value shows OFF.
		if(prefs.getInt("lockService", 0) == 1)
			item5.setOnOff("ON");
		else
			item5.setOnOff("OFF");

		m_listItem.add(item5);

		moreItemExtendsData item6 = new  moreItemExtendsData();
		item6.setIcon(this.getResources().getDrawable(R.drawable.gps_ico_dark));
		item6.setName(this.getResources().getString(R.string.gps_use_title));
		// The GPS, curfew and speed rows carry an empty status text.
		item6.setOnOff("");

		m_listItem.add(item6);

		moreItemExtendsData item7 = new  moreItemExtendsData();
		item7.setIcon(this.getResources().getDrawable(R.drawable.curfew_ico_dark));
		item7.setName(this.getResources().getString(R.string.curfew_title));
		item7.setOnOff("");

		m_listItem.add(item7);

		moreItemExtendsData item8 = new  moreItemExtendsData();
		item8.setIcon(this.getResources().getDrawable(R.drawable.speed_ico_dark));
		item8.setName(this.getResources().getString(R.string.speed_limit_title));
		item8.setOnOff("");

		m_listItem.add(item8);

		// A new adapter over the rebuilt list replaces the previous one on every resume.
		m_listAdater = new moreListDarkExtendsAdapter(getApplicationContext(), m_listItem);
		m_moreList.setAdapter(m_listAdater);

		setAppTheme();
	}

	@Override
	public void onBackPressed() {
		// The cast requires this activity to be hosted with a tabMore as its parent; back is
		// forwarded to it.
		tabMore parentActivity;
		parentActivity = (tabMore)this.getParent();
		parentActivity.onBackPressed();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(m_backTxt)){
			tabMore parentActivity;
			parentActivity = (tabMore)this.getParent();
			parentActivity.onBackPressed();
		}
	}

	private void setAppTheme(){
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		goToPage(index);
	}

	private void goToPage(int index){
		Intent intent;
		View view;
		// Most rows open their screen inside the tab group. The group's LocalActivityManager
		// starts the activity under a fixed id, and that activity's decor view replaces the
		// current content. Each screen uses its own id.
		switch(index){
		case 0:
			intent = new Intent(this, auxUseDark.class);
			view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum2_2",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			tabMore.FirstTabHGroup.replaceView(view,"moreNum2_2");
			break;

		case 1:
			intent = new Intent(this, introSettingDark.class);
			view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum2_intro",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			tabMore.FirstTabHGroup.replaceView(view,"moreNum2_intro");
			break;

		case 2:

			// "demos" defaults to 1, so a profile without the key also counts as demo mode: the
			// alert opens and the password screen is skipped.
			if(prefs.getInt("demos", 1) == 1){
				Intent intent2 = new Intent(this, demosAlert.class);
				startActivity(intent2);
				return;
			}

			// Both branches open inputPassDark with the same fade animation. Only when config4 is
			// on does the intent also carry passwordoff=true.
			if(prefs.getBoolean("config4", false)){
				Bundle bun = new Bundle();
				intent = new Intent(this, inputPassDark.class);
				intent.putExtras(bun);
				intent.putExtra(m_passWordOff, true);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.hold);
			}else{
				Bundle bun = new Bundle();
				intent = new Intent(this, inputPassDark.class);
				intent.putExtras(bun);
				startActivity(intent);
				overridePendingTransition(R.anim.fadein, R.anim.hold);
			}
			break;

		case 3:
			intent = new Intent(this, soundVibeSettingDark.class);
			view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum2_5",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			tabMore.FirstTabHGroup.replaceView(view,"moreNum2_5");
			break;

		case 4:
			intent = new Intent(this, quickControlSettingDark.class);
			view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum2_7",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			tabMore.FirstTabHGroup.replaceView(view,"moreNum2_7");
			break;

		case 5:
			intent = new Intent(this, GpsUseSettingDark.class);
			view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum2_9",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			tabMore.FirstTabHGroup.replaceView(view,"moreNum2_9");
			break;
		case 6:
			intent = new Intent(this, CurfewSettingDark.class);
			view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum2_10",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			tabMore.FirstTabHGroup.replaceView(view,"moreNum2_10");
			break;
		case 7:
			intent = new Intent(this, SpeedLimitSettingDark.class);
			view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum2_11",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			tabMore.FirstTabHGroup.replaceView(view,"moreNum2_11");
			break;

		default:
			break;
		}
	}

}
