/*
 * Edits the boolean preference "config10" in "profile" through one slide switch. onResume loads
 * config10 into the string flag option10 and the switch, fades the switch in, and applies colours
 * from "apptheme". The slide listener updates option10, and save writes it back unless "demos" is
 * on, then returns through the parent tabMore. Each pause sets carFuncSetting.resumeInt to 1.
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

public class reverseDetect extends fontActivity implements View.OnClickListener{
    private SharedPreferences prefs;

    private ViewGroup m_background;
    private TextView m_titleTxt;
    private TextView m_backBtn;
    private TextView m_saveBtn;
    private TextView m_explainTxt, m_item1;
    private SlideButton sb1_1;

    /**
     * Pending value "Y" or "N", written to config10 only on save.
     */
    private String option10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reversedetect);

        prefs = getSharedPreferences("profile", 0);

        sb1_1 = (SlideButton) findViewById(R.id.moreNum1_1sb1);

        sb1_1.setOnCheckChangedListner(mCheckChangedListener);

        m_titleTxt = (TextView)findViewById(R.id.titleTxt);
        m_saveBtn = (TextView)findViewById(R.id.saveBtn);
        m_backBtn = (TextView)findViewById(R.id.backBtn);
        m_explainTxt = (TextView)findViewById(R.id.explainTxt);
        m_item1 = (TextView)findViewById(R.id.item1);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);

        m_background = (ViewGroup)findViewById(R.id.background);

        setFont();
    }


    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
        @Override
        public void onCheckChanged(View view, boolean checkedonFragment) {
            if (view.equals(sb1_1)) {

                // The mapping is inverted: a checked switch stores "N" with the off drawable, and
                // unchecked stores "Y".
                if (checkedonFragment) {
                    option10 = "N";
                    sb1_1.setBackgroundResource(R.drawable.switch_off);
                } else {
                    option10 = "Y";
                    sb1_1.setBackgroundResource(R.drawable.switch_on);
                }
            }
        }
    };

    private void setFont(){
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface font3 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
        m_titleTxt.setTypeface(font);
        m_backBtn.setTypeface(font);
        m_saveBtn.setTypeface(font);
        m_explainTxt.setTypeface(font2);
        m_item1.setTypeface(font3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation is loaded on each resume and started on the switch once its state is set.
        Animation fadeIn2 = AnimationUtils.loadAnimation(this, R.anim.fadein2);

        prefs = getSharedPreferences("profile", 0);

        // A missing key defaults to false, giving option10 "N", a checked switch and the off
        // drawable.
        if (prefs.getBoolean("config10", false)) {
            option10 = "Y";
            sb1_1.setChecked(false);
            sb1_1.setBackgroundResource(R.drawable.switch_on);
        } else {
            option10 = "N";
            sb1_1.setChecked(true);
            sb1_1.setBackgroundResource(R.drawable.switch_off);
        }
        sb1_1.startAnimation(fadeIn2);

        setAppTheme();
    }


    @Override
    public void onBackPressed() {
        ((tabMore) getParent()).onBackPressed();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Sets the static carFuncSetting.resumeInt to 1 whenever this screen pauses, including
        // when saving or going back.
        carFuncSetting.resumeInt = 1;
    }

    @Override
    public void onClick(View v) {
        if(v.equals(m_saveBtn)){
            // A missing "demos" key reads as 1, so only demosAlert opens and config10 is left
            // unchanged.
            if(prefs.getInt("demos", 1) == 1)
                startActivity(new Intent(this, demosAlert.class));
            else{
                SharedPreferences.Editor editor = prefs.edit();
                // option10 is set by onResume before any click can arrive, so compareTo has a
                // non-null value.
                if(option10.compareTo("Y") == 0 )
                    editor.putBoolean("config10", true);
                else
                    editor.putBoolean("config10", false);

                editor.apply();
                // Returns only after apply has queued the write, so the new value is visible from
                // memory at once.
                onBackPressed();
            }
        }else if(v.equals(m_backBtn)){
            onBackPressed();
        }
    }


    /**
     * An "apptheme" of 1 gives a black background with white title and item text; any other value,
     * including a missing key (0), gives the reverse. The explanation text keeps its layout
     * colour.
     */
    private void setAppTheme() {
        if (prefs.getInt("apptheme", 0) == 1) {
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
