/*
 * Lists eight app-level settings, reading each one's current state from the "profile" preferences,
 * and opens the matching screen when a row is tapped. onResume rebuilds the whole list on every
 * resume, so changes made on a sub-screen appear on return. It then creates a fresh adapter and
 * applies light or dark colors. goToPage maps list positions to screens, so its cases must follow
 * the order in which onResume adds items. Most screens open inside the tabMore.FirstTabHGroup host
 * by starting a child activity and swapping in its decor view, while password entry uses a plain
 * startActivity.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.adapter.moreListExtendsAdapter;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.data.moreItemExtendsData;
import com.raltero.magicarmobile.inputPass;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

import java.util.ArrayList;
import java.util.Locale;

public class appSetting extends fontActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ViewGroup m_background;

    private TextView m_titleTxt;
    private TextView m_backTxt;

    private ListView m_moreList;

    private moreListExtendsAdapter m_listAdater;
    ArrayList<moreItemExtendsData> m_listItem;

    private SharedPreferences prefs;
    /**
     * Extra key passed to inputPass when password lock is already on.
     */
    private String m_passWordOff = "passwordoff";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appsetting);

        prefs = appSetting.this.getSharedPreferences("profile",
                Context.MODE_PRIVATE);

        m_moreList = (ListView) findViewById(R.id.moreListView);

        m_moreList.setOnItemClickListener(appSetting.this);

        m_listItem = new ArrayList<moreItemExtendsData>();

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_backTxt = (TextView) findViewById(R.id.cancelBtn);
        m_backTxt.setOnClickListener(this);

        m_background = (ViewGroup) findViewById(R.id.background);

        setFont();

    }

    /**
     * Must run after onResume creates m_listAdater, because both branches call
     * notifyDataSetChanged on it. That is why onCreate does not call it.
     */
    private void setAppTheme() {

        // apptheme 1: 다크 모드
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

    private void setFont() {
        Typeface tfRegular = Typeface.createFromAsset(this.getAssets(),
                "fonts/NotoSansCJKkr-Regular.otf");

        m_titleTxt.setTypeface(tfRegular);

        m_backTxt.setTypeface(tfRegular);

    }

    public void onResume() {
        super.onResume();

        // Clearing first stops each resume from appending a duplicate set of rows.
        if (m_listItem != null) {
            if (m_listItem.size() > 0) {
                m_listItem.clear();
            }
        }

        // Re-reads the preferences so the states shown reflect changes made on the screens this
        // one opens.
        prefs = appSetting.this.getSharedPreferences("profile",
                Context.MODE_PRIVATE);
        moreItemExtendsData iconItem1 = new moreItemExtendsData();
        iconItem1.setIcon(getResources().getDrawable(R.drawable.setting_aux));
        iconItem1.setName(getResources().getString(R.string.appSettingItem1));
        if (prefs.getBoolean("config2", false)) {
            iconItem1.setOnOff("ON");
        } else {
            iconItem1.setOnOff("OFF");
        }
        m_listItem.add(iconItem1);

        moreItemExtendsData iconItem2 = new moreItemExtendsData();
        iconItem2.setIcon(getResources().getDrawable(R.drawable.setting_intro));
        iconItem2.setName(getResources().getString(R.string.appSettingItem2));
        // This one is inverted: the row shows ON when the stored "intro" flag is false or absent.
        if (!prefs.getBoolean("intro", false)) {
            iconItem2.setOnOff("ON");
        } else {
            iconItem2.setOnOff("OFF");
        }
        m_listItem.add(iconItem2);

        moreItemExtendsData iconItem3 = new moreItemExtendsData();
        iconItem3.setIcon(getResources().getDrawable(R.drawable.setting_pass));
        iconItem3.setName(getResources().getString(R.string.appSettingItem3));
        if (prefs.getBoolean("config4", false)) {
            iconItem3.setOnOff("ON");
        } else {
            iconItem3.setOnOff("OFF");
        }
        m_listItem.add(iconItem3);

        moreItemExtendsData iconItem4 = new moreItemExtendsData();
        iconItem4.setIcon(getResources().getDrawable(R.drawable.setting_sound));
        iconItem4.setName(getResources().getString(R.string.appSettingItem4));
        // Defaults to true, so with no stored value this row shows the sound label rather than
        // OFF.
        if (prefs.getBoolean("option2_5", true)) {
            Locale locale = getResources().getConfiguration().locale;
            String lang = Locale.getDefault().toString();

            // Only the default locale string "ko_KR" uses the localized sound10 text, and every
            // other locale gets the fixed two-line label.
            if (lang.equals("ko_KR")) {
                iconItem4.setOnOff(getResources().getString(R.string.sound10));
            } else {
                iconItem4.setOnOff("Sound\nVibration");
            }

        } else {
            iconItem4.setOnOff("OFF");
        }
        m_listItem.add(iconItem4);

        moreItemExtendsData iconItem5 = new moreItemExtendsData();
        iconItem5
                .setIcon(getResources().getDrawable(R.drawable.setting_quick));
        iconItem5.setName(getResources().getString(R.string.appSettingItem5));
        // Stored as an int, unlike the boolean flags above. Only 1 shows ON.
        if (prefs.getInt("lockService", 0) == 1) {
            iconItem5.setOnOff("ON");
        } else {
            iconItem5.setOnOff("OFF");
        }
        m_listItem.add(iconItem5);

        moreItemExtendsData iconItem6 = new moreItemExtendsData();
        iconItem6
                .setIcon(getResources().getDrawable(R.drawable.setting_quick));
        iconItem6.setName(getResources().getString(R.string.gps_use_title));
        // The last three rows show no on/off state and only navigate.
        iconItem6.setOnOff("");
        m_listItem.add(iconItem6);

        moreItemExtendsData iconItem7 = new moreItemExtendsData();
        iconItem7
                .setIcon(getResources().getDrawable(R.drawable.setting_quick));
        iconItem7.setName(getResources().getString(R.string.curfew_title));
        iconItem7.setOnOff("");
        m_listItem.add(iconItem7);

        moreItemExtendsData iconItem8 = new moreItemExtendsData();
        iconItem8
                .setIcon(getResources().getDrawable(R.drawable.setting_quick));
        iconItem8.setName(getResources().getString(R.string.speed_limit_title));
        iconItem8.setOnOff("");
        m_listItem.add(iconItem8);

        // A new adapter is built on every resume around the refilled list.
        m_listAdater = new moreListExtendsAdapter(getApplicationContext(),
                m_listItem);
        m_moreList.setAdapter(m_listAdater);


        setAppTheme();
    }

    public void onBackPressed() {
        ((tabMore) getParent()).onBackPressed();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (v.equals(m_backTxt)) {
            ((tabMore) getParent()).onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long id) {
        // The row position is passed straight through, so position 0 is the first item added in
        // onResume.
        goToPage(position);
    }

    private void goToPage(int page) {
        // Each case starts a child activity in the tab host's LocalActivityManager under a fixed
        // id and replaces the visible view with it. FLAG_ACTIVITY_CLEAR_TOP asks the manager to
        // reuse the existing activity for that id where possible.
        switch (page) {
            case 0:// 보조기능설정
                Intent intent1 = new Intent(this, auxUse.class);
                View view2_1 = tabMore.FirstTabHGroup
                        .getLocalActivityManager()
                        .startActivity("moreNum2_2",
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                tabMore.FirstTabHGroup.replaceView(view2_1, "moreNum2_2");
                break;
            case 1:// 운전자 점검
                Intent intent1_1 = new Intent(this, introSetting.class);
                View view2_2 = tabMore.FirstTabHGroup
                        .getLocalActivityManager()
                        .startActivity(
                                "moreNum2_intro",
                                intent1_1
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                tabMore.FirstTabHGroup.replaceView(view2_2,
                        "moreNum2_intro");
                break;
            case 2:// 비밀번호 잠금 설정
            {
                // With "demos" absent it defaults to 1, so the demo alert opens and the password
                // screen is never reached until "demos" is set to another value.
                if (prefs.getInt("demos", 1) == 1) {
                    Intent intent = new Intent(this, demosAlert.class);
                    startActivity(intent);
                    return;
                }

                // When the lock is already on, inputPass is told through the "passwordoff" extra
                // that this entry is for turning it off.
                if (prefs.getBoolean("config4", false)) {

                    // The empty bundle adds no extras, so the password screen is started without
                    // options in this case.
                    Bundle passBundle = new Bundle();

                    Intent passIntent = new Intent(this, inputPass.class);
                    passIntent.putExtras(passBundle);
                    passIntent.putExtra(m_passWordOff, true);
                    startActivity(passIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.hold);
                } else {

                    Bundle passBundle = new Bundle();

                    Intent passIntent = new Intent(this, inputPass.class);
                    passIntent.putExtras(passBundle);
                    startActivity(passIntent);
                    overridePendingTransition(R.anim.fadein, R.anim.hold);
                }
            }
            break;
            case 3:// 사운드진동 설정
                Intent intent1_2 = new Intent(this, soundVibeSetting.class);
                View view2_5 = tabMore.FirstTabHGroup
                        .getLocalActivityManager()
                        .startActivity("moreNum2_5",
                                intent1_2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                tabMore.FirstTabHGroup.replaceView(view2_5, "moreNum2_5");
                break;
            case 4:// 퀵컨트롤 설정
                Intent intent1_3 = new Intent(this, quickControlSetting.class);
                View view2_7 = tabMore.FirstTabHGroup
                        .getLocalActivityManager()
                        .startActivity("moreNum2_7",
                                intent1_3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                tabMore.FirstTabHGroup.replaceView(view2_7, "moreNum2_7");
                break;
            case 5://GPS 사용
                Intent intentGpsUse = new Intent(this, GpsUseSetting.class);
                View viewGpsUse = tabMore.FirstTabHGroup
                        .getLocalActivityManager()
                        .startActivity("moreNum2_9",
                                intentGpsUse.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                tabMore.FirstTabHGroup.replaceView(viewGpsUse, "moreNum2_9");
                break;

            // Position 6 matches the curfew row, the seventh item added in onResume.
            case 6:

                Intent intentCurfew = new Intent(this, CurfewSetting.class);
                View viewCurfew = tabMore.FirstTabHGroup
                        .getLocalActivityManager()
                        .startActivity("moreNum2_10",
                                intentCurfew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                tabMore.FirstTabHGroup.replaceView(viewCurfew, "moreNum2_10");

                break;
            case 7://속도 제한
                // Opens SpeedLimitSetting in the tab host under the id "moreNum2_11".
                Intent intentOverSpeed = new Intent(this, SpeedLimitSetting.class);
                View viewOverSpeed = tabMore.FirstTabHGroup
                        .getLocalActivityManager()
                        .startActivity("moreNum2_11",
                                intentOverSpeed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                tabMore.FirstTabHGroup.replaceView(viewOverSpeed, "moreNum2_11");
                break;
        }
    }
}
