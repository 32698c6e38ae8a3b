/*
 * Shows the More tab menu as a list of nine icon-and-label rows and opens the chosen page inside
 * the tab host's activity group. setData builds the rows and a new adapter, setAppTheme recolors
 * the screen from the "apptheme" preference, and goToPage maps a list position to an activity
 * started through tabMore.FirstTabHGroup. The "prevNum" intent extra lets a caller land directly
 * on position 1 or 3: onResume redirects once and then clears it. Each resume also rebuilds the
 * list and zeroes static fields on sibling screens.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.adapter.moreListAdapter;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.data.moreItemData;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.notificationAlert;
import com.raltero.magicarmobile.tab.tabAlerts;
import com.raltero.magicarmobile.tab.tabGpsDark;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.tab.tabStatus;

import java.util.ArrayList;

/**
 * Must be hosted by a tabMore activity, because onBackPressed casts getParent() to it and every
 * page opens through tabMore.FirstTabHGroup.
 */
public class moreMain extends fontActivity implements OnClickListener, OnItemClickListener {

	private TextView m_ascenterTxt;
	private TextView m_titleTxt;
	private ViewGroup m_background;
	private ListView m_moreList;
	/**
	 * Replaced on each setData call. The index of a row here is the position that goToPage
	 * receives.
	 */
	ArrayList<moreItemData> m_listItem;
	private moreListAdapter m_listAdater;
	/**
	 * onResume posts UpdateListRunnable through this handler, so the adapter refresh runs on a
	 * later pass of the main loop.
	 */
	private Handler mListUpdateHandler;

	private Runnable mListUpdateTask;
	private SharedPreferences prefs;

	/**
	 * Taken from the "prevNum" extra and 0 when the extra is absent. Only 1 and 3 trigger a
	 * redirect in onResume; any other value stays set and position 2 forwards it to appSetting.
	 */
	public int prevNum = 0;
	/**
	 * True only when the stored "device_version" starts with "CM4S". A missing value reads as ""
	 * and gives false, so tapping the premium row shows a toast instead of opening the page.
	 */
	private boolean mIsVersion = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.moremain);
		Log.d("ljh", "moreMain");
		// 환경 설정 정보 가져오기
		prefs = this.getSharedPreferences("profile", Context.MODE_PRIVATE);
		
		Intent intent = getIntent();
		prevNum = intent.getIntExtra("prevNum", 0);
		Log.i("moreMain prevNum: ", Integer.toString(prevNum));
		m_moreList = (ListView) findViewById(R.id.moreListView);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);

		// setData must run before setAppTheme, because setAppTheme calls notifyDataSetChanged on
		// the adapter that setData creates.
		setData();

		m_ascenterTxt = (TextView) findViewById(R.id.ascenterTxt);

		m_moreList.setOnItemClickListener(this);
		m_ascenterTxt.setOnClickListener(this);

		// Must be found before setAppTheme runs below, since setAppTheme recolors it.
		m_background = (ViewGroup) findViewById(R.id.background);

		// Created on the UI thread, so the task posted in onResume runs there.
		mListUpdateHandler = new Handler();
		mListUpdateTask = new UpdateListRunnable();

		setFont();
		setAppTheme();
	}

	private void setFont() {
		Typeface typeface1 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Regular.otf");
		Typeface typeface2 = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Bold.otf");
		m_titleTxt.setTypeface(typeface2);
		m_ascenterTxt.setTypeface(typeface1);
	}

	public void onResume() {
		super.onResume();

		// The list is rebuilt on every resume, so mIsVersion follows the latest "device_version"
		// and a fresh adapter replaces the old one.
		setData();
		setAppTheme();
		// The 1 ms delay queues the refresh behind the rest of onResume instead of running it
		// inline.
		mListUpdateHandler.postDelayed(mListUpdateTask, 1);

		// Zeroes static fields on other screens each time this list becomes visible again.
		// mainMenu.nowInt is set to 5 here and again below.
		myCarSetting.resumeInt = 0;
		moneyBook.i = 0;
		carFuncSetting.resumeInt = 0;
		mainMenu.nowInt = 5;
		tabRemote.i = 0;
		tabStatus.resumeInt = 0;
		tabAlerts.resumeInt = 0;
		tabGpsDark.resumeInt = 0;
		mainMenu.nowInt = 5;
		Log.i("moreMain: ", "ONResume()");
		// prevNum 1 or 3 is cleared after its redirect so later resumes stay on the list.
		if (prevNum == 1) {
			goToPage(1);
			prevNum = 0;
		} else if (prevNum == 3) {
			goToPage(3);
			prevNum = 0;
		}

	}

	/**
	 * Any "apptheme" value other than 1 gives the white theme, including a missing key, which
	 * reads as 0. Both branches call notifyDataSetChanged so the rows are redrawn after the colors
	 * change.
	 */
	private void setAppTheme() {
		if (prefs.getInt("apptheme", 0) == 1) {
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_moreList.setBackgroundColor(Color.BLACK);

			m_listAdater.notifyDataSetChanged();
		} else {
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_moreList.setBackgroundColor(Color.WHITE);

			m_listAdater.notifyDataSetChanged();
		}
	}

	/**
	 * Back is handled by the hosting tabMore, which the cast requires getParent() to be.
	 */
	@Override
	public void onBackPressed() {
		((tabMore) getParent()).onBackPressed();
	}

	/**
	 * Opens the notice popup with a fixed two-line message. acs_type is passed as the string "-1"
	 * while alert_div is the int -1, so the popup must read each one with the matching getter.
	 */
	private void popupAS() {
		Intent intent = new Intent(getApplicationContext(),
				notificationAlert.class);
		intent.putExtra("msg", "전국 어디에서나\n1588-0000");
		intent.putExtra("acs_type", "-1");
		intent.putExtra("alert_div", -1);
		startActivity(intent);
	}

	public void onClick(View v) {
		if (v.equals(m_ascenterTxt)) {
			popupAS();
		}

	}

	/**
	 * Creates nine rows in a fixed order. Their indexes 0 to 8 are the positions goToPage switches
	 * on, and position 8 holds the moreItem9 label. A new adapter is attached on every call.
	 */
	private void setData() {
		if (prefs.getString("device_version", "").startsWith("CM4S")) {
			mIsVersion = true;
		} else {
			mIsVersion = false;
		}
		m_listItem = new ArrayList<moreItemData>();

		moreItemData data = new moreItemData();
		data.setName(getResources().getString(R.string.premium_title));
		data.setIcon(getResources().getDrawable(R.drawable.ico_premium));
		m_listItem.add(data);

		moreItemData data1 = new moreItemData();
		data1.setName(getResources().getString(R.string.moreItem1));
		data1.setIcon(getResources().getDrawable(R.drawable.circle_car));
		m_listItem.add(data1);

		moreItemData data2 = new moreItemData();
		data2.setName(getResources().getString(R.string.moreItem2));
		data2.setIcon(getResources().getDrawable(R.drawable.circle_setting));
		m_listItem.add(data2);

		moreItemData data3 = new moreItemData();
		data3.setName(getResources().getString(R.string.moreItem3));
		data3.setIcon(getResources().getDrawable(R.drawable.circle_info));
		m_listItem.add(data3);

		moreItemData data4 = new moreItemData();
		data4.setName(getResources().getString(R.string.moreItem4));
		data4.setIcon(getResources().getDrawable(R.drawable.circle_car));
		m_listItem.add(data4);

		moreItemData data5 = new moreItemData();
		data5.setName(getResources().getString(R.string.moreItem5));
		data5.setIcon(getResources().getDrawable(R.drawable.circle_timer));
		m_listItem.add(data5);

		moreItemData data6 = new moreItemData();
		data6.setName(getResources().getString(R.string.moreItem6));
		data6.setIcon(getResources().getDrawable(R.drawable.circle_write_review));
		m_listItem.add(data6);

		moreItemData data7 = new moreItemData();
		data7.setName(getResources().getString(R.string.moreItem7));
		data7.setIcon(getResources().getDrawable(R.drawable.circle_account));
		m_listItem.add(data7);

		moreItemData data9 = new moreItemData();
		data9.setName(getResources().getString(R.string.moreItem9));
		data9.setIcon(getResources().getDrawable(R.drawable.circle_faq));
		m_listItem.add(data9);

		m_listAdater = new moreListAdapter(this, m_listItem);
		m_moreList.setAdapter(m_listAdater);
	}

	/**
	 * Only tells the adapter to redraw; it changes no data.
	 */
	class UpdateListRunnable implements Runnable {
		public void run() {
			m_listAdater.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		goToPage(position);
	}

	/**
	 * Maps a list position, or a prevNum passed from onResume, to a page. Each page is started in
	 * the tab group's LocalActivityManager under a fixed id. Its window's decor view is then
	 * handed to replaceView with that same id, so the page shows inside the tab rather than as a
	 * separate screen.
	 */
	private void goToPage(int position) {

		switch (position) {
		// Position 0 opens premiumSetting only when mIsVersion is true. Otherwise a short toast
		// with not_suooirt_txt appears and nothing is started.
		case 0:
			if (mIsVersion) {
				Intent intent22 = new Intent(moreMain.this,
						premiumSetting.class);
				View view22 = tabMore.FirstTabHGroup
						.getLocalActivityManager()
						.startActivity(
								"moreNum0",
								intent22.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				tabMore.FirstTabHGroup.replaceView(view22, "moreNum0");
			} else {
				Toast.makeText(
						moreMain.this,
						getResources().getString(R.string.not_suooirt_txt),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			Intent intent1 = new Intent(moreMain.this, carFuncSetting.class);
			View view1 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum1",
							intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view1, "moreNum1");
			break;
		case 2:
			// Forwards prevNum to appSetting. After a redirect to 1 or 3 it is already 0. If the
			// incoming extra was 2, no redirect happens and 2 is passed on.
			Bundle extras = new Bundle();
			extras.putInt("prevNum", prevNum);
			Intent intent = new Intent(moreMain.this, appSetting.class);
			View view = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity(
							"moreNum2",
							intent.putExtras(extras).addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "moreNum2");
			break;
		case 3:
			Intent intent2 = new Intent(moreMain.this, myCarSetting.class);
			View view2 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum3",
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view2, "moreNum3");
			break;
		case 4:
			Intent intent3 = new Intent(moreMain.this,
					smartScheduleList.class);
			View view3 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum4",
							intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view3, "moreNum4");
			break;
		case 5:
			Intent intent4 = new Intent(moreMain.this, parkingTimer.class);
			View view4 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum5",
							intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view4, "moreNum5");
			break;
		case 6:
			Intent intent5 = new Intent(moreMain.this, moneyBook.class);
			// This page uses the id "int_moreNum6" instead of the "moreNumN" pattern, and
			// replaceView below must receive the same id.
			View view5 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("int_moreNum6",
							intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view5, "int_moreNum6");
			break;
		case 7:
			// The "demos" preference defaults to 1. Unless another value has been stored, the demo
			// alert opens as an ordinary activity and userCert is never started.
			if(prefs.getInt("demos", 1) == 1) { // 데모 체험중에는 관련 메뉴 막기
				Intent demos = new Intent(moreMain.this, demosAlert.class);
				startActivity(demos);
			} else {
				Intent intent6 = new Intent(moreMain.this, userCert.class);
				View view6 = tabMore.FirstTabHGroup
						.getLocalActivityManager()
						.startActivity("moreNum7",
								intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				tabMore.FirstTabHGroup.replaceView(view6, "moreNum7");
			}
			break;
		case 8:
			Intent intent7 = new Intent(moreMain.this, faq.class);
			View view7 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum8",
							intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view7, "moreNum8");
			break;
		case 9:
			Intent intent8 = new Intent(moreMain.this, faq.class);
			View view8 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum9",
							intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view8, "moreNum9");
			break;
		}

	}

}
