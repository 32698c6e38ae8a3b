/*
 * Shows the More tab menu from the moremain_dark layout with _dark icons, listing ten rows that
 * include a moreItem10 entry, and opens the chosen page inside tabMore.FirstTabHGroup. The row
 * order is not the same as in the moreMain list, so goToPage picks the page by comparing the
 * tapped row's label with string resources rather than by switching on the position. setData runs
 * only in onCreate, so the rows and mIsVersion keep their first values. onResume resets static
 * fields on sibling screens and performs the one-time "prevNum" redirect to row 1 or 3.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.raltero.magicarmobile.popup.notificationAlertDark;
import com.raltero.magicarmobile.status.CarStatusDark;
import com.raltero.magicarmobile.tab.tabGpsDark;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.tabPremiumAlerts;
import com.raltero.magicarmobile.tab.tabRemote;

import java.util.ArrayList;

/**
 * Must run inside a tabMore parent, because onBackPressed casts getParent() and every page opens
 * through tabMore.FirstTabHGroup.
 */
public class moreMainDark extends fontActivity implements OnClickListener,
		OnItemClickListener {

	private TextView m_ascenterTxt;
	private TextView m_titleTxt;
	private ViewGroup m_background;
	private ListView m_moreList;
	/**
	 * Rows are ordered as premium, moreItem1 to moreItem3, moreItem10, then moreItem4 to moreItem7
	 * and moreItem9. Positions 4 and up are therefore shifted by one compared with the moreMain
	 * list.
	 */
	ArrayList<moreItemData> m_listItem;
	private moreListAdapter m_listAdater;
	private SharedPreferences prefs;

	/**
	 * Read from the "prevNum" extra, defaulting to 0. It is cleared after a redirect to row 1 or
	 * 3; otherwise it is kept and forwarded to appSettingDark.
	 */
	public int prevNum = 0;

	/**
	 * Set once in setData, true only for a "device_version" starting with "CM4S". A missing value
	 * reads as "" and yields false.
	 */
	private boolean mIsVersion = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moremain_dark);

		// 환경 설정 정보 가져오기
		prefs = this.getSharedPreferences("profile", Context.MODE_PRIVATE);

		Intent intent = getIntent();
		prevNum = intent.getIntExtra("prevNum", 0);
		m_moreList = (ListView) findViewById(R.id.moreListView);
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);

		// Fills m_listItem before the click listener is attached, because goToPage reads labels
		// from it.
		setData();

		m_ascenterTxt = (TextView) findViewById(R.id.ascenterTxt);

		m_moreList.setOnItemClickListener(this);
		m_ascenterTxt.setOnClickListener(this);

		m_background = (ViewGroup) findViewById(R.id.background);

		// setFont needs both m_titleTxt and m_ascenterTxt, and both are found above.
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

		// Calls the empty setAppTheme. This resume does not rebuild the list, so the rows and
		// mIsVersion keep their values from onCreate even if "device_version" has changed.
		setAppTheme();

		// Zeroes static fields on the dark sibling screens and on other tabs whenever this menu is
		// shown again, and sets mainMenu.nowInt to 5.
		myCarSettingDark.resumeInt = 0;
		moneyBookDark.i = 0;
		carFuncSettingDark.resumeInt = 0;
		CarStatusDark.resumeInt = 0;
		tabRemote.i = 0;
		tabPremiumAlerts.resumeInt = 0;
		tabGpsDark.resumeInt = 0;
		mainMenu.nowInt = 5;

		// goToPage looks the position up in m_listItem. Positions 1 and 3 hold moreItem1 and
		// moreItem3 in this list too, so prevNum opens the same pages as the light screen. prevNum
		// 1 or 3 is cleared after its redirect so later resumes stay on the list.
		if (prevNum == 1) {
			goToPage(1);
			prevNum = 0;
		} else if (prevNum == 3) {
			goToPage(3);
			prevNum = 0;
		}

	}

	/**
	 * Has no body, so the calls from onCreate and onResume change nothing.
	 */
	private void setAppTheme() {

	}

	/**
	 * Back is passed on to the hosting tabMore.
	 */
	@Override
	public void onBackPressed() {
		((tabMore) getParent()).onBackPressed();
	}

	/**
	 * Shows the same fixed message as the moreMain popup, but through notificationAlertDark.
	 * acs_type is sent as the string "-1" and alert_div as the int -1.
	 */
	private void popupAS() {
		Intent intent = new Intent(getApplicationContext(),
				notificationAlertDark.class);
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
	 * Adds ten rows, with moreItem10 inserted between moreItem3 and moreItem4. The
	 * notifyDataSetChanged after setAdapter is the only list refresh this screen makes.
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
		data.setIcon(getResources().getDrawable(R.drawable.ico_premium_dark));
		m_listItem.add(data);

		moreItemData data1 = new moreItemData();
		data1.setName(getResources().getString(R.string.moreItem1));
		data1.setIcon(getResources().getDrawable(R.drawable.circle_car_dark));
		m_listItem.add(data1);

		moreItemData data2 = new moreItemData();
		data2.setName(getResources().getString(R.string.moreItem2));
		data2.setIcon(getResources().getDrawable(R.drawable.circle_setting_dark));
		m_listItem.add(data2);

		moreItemData data3 = new moreItemData();
		data3.setName(getResources().getString(R.string.moreItem3));
		data3.setIcon(getResources().getDrawable(R.drawable.circle_info_dark));
		m_listItem.add(data3);
		
		moreItemData data10 = new moreItemData();
		data10.setName(getResources().getString(R.string.moreItem10));
		data10.setIcon(getResources().getDrawable(R.drawable.circle_share_dark));
		m_listItem.add(data10);

		moreItemData data4 = new moreItemData();
		data4.setName(getResources().getString(R.string.moreItem4));
		data4.setIcon(getResources().getDrawable(R.drawable.circle_schedule_dark));
		m_listItem.add(data4);

		moreItemData data5 = new moreItemData();
		data5.setName(getResources().getString(R.string.moreItem5));
		data5.setIcon(getResources().getDrawable(R.drawable.circle_timer_dark));
		m_listItem.add(data5);

		moreItemData data6 = new moreItemData();
		data6.setName(getResources().getString(R.string.moreItem6));
		data6.setIcon(getResources().getDrawable(R.drawable.circle_write_review_dark));
		m_listItem.add(data6);

		moreItemData data7 = new moreItemData();
		data7.setName(getResources().getString(R.string.moreItem7));
		data7.setIcon(getResources().getDrawable(R.drawable.circle_account_dark));
		m_listItem.add(data7);

		moreItemData data9 = new moreItemData();
		data9.setName(getResources().getString(R.string.moreItem9));
		data9.setIcon(getResources().getDrawable(R.drawable.circle_faq_dark));
		m_listItem.add(data9);

		m_listAdater = new moreListAdapter(this, m_listItem);
		m_moreList.setAdapter(m_listAdater);
		m_listAdater.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		goToPage(position);
	}

	// Pages are chosen by the item's label, since the list order differs from the light layout
	private void goToPage(int position) {
		// Reads the label at the tapped position and matches it below. For example, position 4
		// gives the moreItem10 label, which the last branch maps to carShareSettingDark under the
		// id "moreNum10".
		String selItem = m_listItem.get(position).getName();
		// Each branch loads its string resource again for the comparison, so labels must have
		// distinct text. If two resources had the same text, the earlier branch would always win.
		if (selItem.equals(getResources().getString(R.string.premium_title))) {
			// Without a "CM4S" device_version, only a toast with not_suooirt_txt appears.
			if (mIsVersion) {
				Intent intent22 = new Intent(moreMainDark.this,
						premiumSettingDark.class);
				View view22 = tabMore.FirstTabHGroup
						.getLocalActivityManager()
						.startActivity(
								"moreNum0",
								intent22.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				tabMore.FirstTabHGroup.replaceView(view22, "moreNum0");
			} else {
				Toast.makeText(
						moreMainDark.this,
						getResources().getString(R.string.not_suooirt_txt),
						Toast.LENGTH_SHORT).show();
			}
		} else if (selItem.equals(getResources().getString(R.string.moreItem1))) {
			Intent intent1 = new Intent(moreMainDark.this,
					carFuncSettingDark.class);
			View view1 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum1",
							intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view1, "moreNum1");
		} else if (selItem.equals(getResources().getString(R.string.moreItem2))) {
			Bundle extras = new Bundle();
			// Forwards the current prevNum. It is 0 if a redirect already ran, and otherwise it is
			// the original extra.
			extras.putInt("prevNum", prevNum);
			Intent intent = new Intent(moreMainDark.this, appSettingDark.class);
			View view = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity(
							"moreNum2",
							intent.putExtras(extras).addFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "moreNum2");
		} else if (selItem.equals(getResources().getString(R.string.moreItem3))) {
			Intent intent2 = new Intent(moreMainDark.this,
					myCarSettingDark.class);
			View view2 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum3",
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view2, "moreNum3");
		} else if (selItem.equals(getResources().getString(R.string.moreItem4))) {
			Intent intent3 = new Intent(moreMainDark.this,
					smartScheduleListDark.class);
			View view3 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum4",
							intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view3, "moreNum4");
		} else if (selItem.equals(getResources().getString(R.string.moreItem5))) {
			Intent intent4 = new Intent(moreMainDark.this,
					parkingTimerDark.class);
			View view4 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum5",
							intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view4, "moreNum5");
		} else if (selItem.equals(getResources().getString(R.string.moreItem6))) {
			Intent intent5 = new Intent(moreMainDark.this, moneyBookDark.class);
			View view5 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("int_moreNum6",
							intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view5, "int_moreNum6");
		} else if (selItem.equals(getResources().getString(R.string.moreItem7))) {
			// When "demos" is absent, the default of 1 applies. The demo alert then starts as a
			// normal activity and userCertDark is not opened.
			if(prefs.getInt("demos", 1) == 1) { // 데모 체험중에는 관련 메뉴 막기
				Intent demos = new Intent(moreMainDark.this, demosAlert.class);
				startActivity(demos);
			} else {
				Intent intent6 = new Intent(moreMainDark.this, userCertDark.class);
				View view6 = tabMore.FirstTabHGroup
						.getLocalActivityManager()
						.startActivity("moreNum7",
								intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				tabMore.FirstTabHGroup.replaceView(view6, "moreNum7");
			}
		} else if (selItem.equals(getResources().getString(R.string.moreItem8))) {
			Intent intent7 = new Intent(moreMainDark.this, faqDark.class);
			View view7 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum8",
							intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view7, "moreNum8");
		} else if (selItem.equals(getResources().getString(R.string.moreItem9))) {
			// moreItem9 is the last row, at position 9, and opens faqDark under the id "moreNum9".
			Intent intent8 = new Intent(moreMainDark.this, faqDark.class);
			View view8 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum9",
							intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view8, "moreNum9");
		} else if (selItem.equals(getResources().getString(R.string.moreItem10))) {
			// Reached from position 4. The id "moreNum10" is used both to start the page and to
			// replace the view.
			Intent intent8 = new Intent(moreMainDark.this, carShareSettingDark.class);
			View view8 = tabMore.FirstTabHGroup
					.getLocalActivityManager()
					.startActivity("moreNum10",
							intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view8, "moreNum10");
		}
	}

}
