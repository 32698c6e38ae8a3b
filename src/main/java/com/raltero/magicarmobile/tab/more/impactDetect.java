/*
 * Edits one on/off option, stored as "Y" or "N" under "option1" in the "profile" preferences.
 * onResume loads the stored value into the switch and the option1 field, and the switch listener
 * keeps the field current. Save writes the field back, mirrors it onto carFuncSetting's static sb1
 * switch and leaves through the tabMore parent. When the demos preference is 1, which is also its
 * default, save shows demosAlert instead and writes nothing.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class impactDetect extends fontActivity implements View.OnClickListener {

    private TextView m_titleTxt, m_saveBtn, m_explainTxt, m_explainTxt2, m_item1, m_backBtn;
    private ViewGroup m_background;
    /**
     * Holds "Y" or "N". Both branches in onResume assign it before any click can arrive, so
     * onClick compares it without a null check.
     */
    private String option1;

    //On,Off스위치 선언
    private SlideButton sb1_1;

    //Sharedpreference
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.impactdetect);
        prefs = getSharedPreferences("profile",MODE_PRIVATE);

        //기본 세팅하기
        sb1_1 = (SlideButton)findViewById(R.id.moreNum1_1sb1);
        sb1_1.setOnCheckChangedListner(mCheckChangedListener);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (TextView) findViewById(R.id.backBtn);

        m_explainTxt = (TextView) findViewById(R.id.explainTxt);
        m_explainTxt2 = (TextView) findViewById(R.id.explainTxt2);
        m_item1 = (TextView) findViewById(R.id.item1);
        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        m_background = (ViewGroup) findViewById(R.id.background);

        setFont();

    }

    private void setFont() {
        Typeface Gr = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface Li = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface Me = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");

        m_titleTxt.setTypeface(Gr);
        m_backBtn.setTypeface(Gr);
        m_saveBtn.setTypeface(Gr);
        m_explainTxt.setTypeface(Li);
        m_explainTxt2.setTypeface(Li);
        m_item1.setTypeface(Me);
    }

    @Override
    public void onResume() {
        super.onResume();

        Animation aniFade = AnimationUtils.loadAnimation(this, R.anim.fadein2);   // 애니메이션 설정

        prefs = getSharedPreferences("profile",MODE_PRIVATE);
        // Anything other than exactly "Y", including a missing key, counts as off.
        if(prefs.getString("option1","").compareTo("Y")==0){
            //스위치 켜져있음
            option1="Y";
            // Same inverted convention as the listener: unchecked shows on, checked shows off.
            sb1_1.setChecked(false);
            sb1_1.setBackgroundResource(R.drawable.switch_on);
        } else if(prefs.getString("option1","").compareTo("Y")!=0) {
            //스위치 꺼져있음
            option1="N";
            sb1_1.setChecked(true);
            sb1_1.setBackgroundResource(R.drawable.switch_off);
        }
        sb1_1.startAnimation(aniFade);

        setAppTheme();
    }

    @Override
    public void onBackPressed() {
        ((tabMore) getParent()).onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets carFuncSetting's static flag, the same as the other settings screens do on pause.
        carFuncSetting.resumeInt = 1;
    }

    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
        @Override
        public void onCheckChanged(View v, boolean isChecked) {
            if (v.equals(sb1_1)) {
                // Checked means off, so a checked switch stores "N".
                if (isChecked) {
                    option1="N";
                    //스위치 끌때
                    sb1_1.setBackgroundResource(R.drawable.switch_off);
                } else {
                    option1="Y";
                    //스위치 켜질때
                    sb1_1.setBackgroundResource(R.drawable.switch_on);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.equals(m_saveBtn)) {
            if (prefs.getInt("demos", 1) == 1) {
                startActivity(new Intent(this, demosAlert.class));
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                //option1스위치 Y이면 Y로 아닌경우 N으로 저장한다. 그리고 carfunc쪽으로 옵션값 돌려주기
                if(option1.compareTo("Y")==0){
                    editor.putString("option1","Y");
                    carFuncSetting.sb1.setChecked(true);
                } else{
                    editor.putString("option1","N");
                    carFuncSetting.sb1.setChecked(false);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this process see the new value.
                editor.apply();
                //임팩트 디텍션 페이지 나가기
                onBackPressed();
            }
        } else if (v.equals(m_backBtn)) {
            onBackPressed();
        }
    }

    // app theme -> dark or white
    private void setAppTheme() {
        // apptheme 1 selects the dark colours; any other value, including a missing key, gives the
        // light ones.
        if(prefs.getInt("apptheme", 0) == 1) {
            m_background.setBackgroundColor(Color.BLACK);
            m_titleTxt.setTextColor(Color.WHITE);
            m_item1.setTextColor(Color.WHITE);
            } else {
            m_background.setBackgroundColor(Color.WHITE);
            m_titleTxt.setTextColor(Color.BLACK);
            m_item1.setTextColor(Color.BLACK);
            }
    }
}
