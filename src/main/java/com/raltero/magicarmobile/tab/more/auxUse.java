/*
 * Shows a single on/off switch for the boolean "config2" entry in the "profile" preferences and
 * saves it on request. onResume reads the stored flag and sets both the switch and the pending
 * string config2 ("Y" or "N"). The change listener keeps config2 and the switch artwork in step
 * with the user's toggles. setAuxUse turns config2 back into a boolean and leaves the screen, but
 * saving is refused with a demosAlert screen while the "demos" preference is 1. Leaving either
 * returns through the tabMore host or restarts mainMenu, depending on the "prevNum" extra the
 * screen was opened with.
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
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class auxUse extends fontActivity implements View.OnClickListener {

    private SlideButton sb2_2;
    private TextView m_titleTxt, m_explainTxt, m_item1, m_saveBtn, m_backBtn;
    private SharedPreferences prefs;
    private ViewGroup m_background;
    /**
     * Pending value, "Y" or "N"; it is null until onResume or the listener first assigns it.
     */
    private String config2;
    /**
     * 0 when the intent had no "prevNum" extra; any other value makes back navigation reopen
     * mainMenu.
     */
    private int prevNum;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auxuse);

        Intent intent=getIntent();
        prevNum=intent.getIntExtra("prevNum",0);


        this.prefs = getSharedPreferences("profile", MODE_PRIVATE);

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
    }

    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {

        @Override
        public void onCheckChanged(View view, boolean isChecked) {
            if(view.equals(sb2_2)){
                // Checked means off: a checked switch stores "N" and shows the off artwork.
                if(isChecked) {
                    config2 = "N";
                    sb2_2.setBackgroundResource(R.drawable.switch_off);
                }
                else{
                    config2 = "Y";
                    sb2_2.setBackgroundResource(R.drawable.switch_on);
                }
            }
        }
    };

    private void setFont() {
        Typeface Regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface Light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface Medium = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");


        m_titleTxt.setTypeface(Regular);
        m_backBtn.setTypeface(Regular);
        m_explainTxt.setTypeface(Light);
        m_saveBtn.setTypeface(Regular);
        m_item1.setTypeface(Medium);
    }

    private void setAuxUse(){
        SharedPreferences.Editor editor = this.prefs.edit();
        // Any value other than exactly "Y" is saved as false.
        if(config2.compareTo("Y")==0)
            editor.putBoolean("config2", true);
        else
            editor.putBoolean("config2", false);
        editor.apply();
        // Leaves through onBackPressed so the same prevNum routing applies after a save.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein2);

        this.prefs = getSharedPreferences("profile", MODE_PRIVATE);
        // An absent entry reads as false, so the switch starts checked with config2 set to "N".
        boolean cfg2 = this.prefs.getBoolean("config2", false);
        // The slide button's checked state is the inverse of the "config2" setting
        if(cfg2==true) {
            sb2_2.setChecked(false);
            config2 = "Y";
            sb2_2.setBackgroundResource(R.drawable.switch_on);
        }
        else {

            sb2_2.setChecked(true);
            config2 = "N";
            sb2_2.setBackgroundResource(R.drawable.switch_off);
        }
        sb2_2.startAnimation(fadeIn);

        // Fonts and theme are applied on every resume, so a theme change made elsewhere shows when
        // the user returns.
        setFont();
        setAppTheme();
    }

    @Override
    public void onBackPressed() {
        if(prevNum==0){
            // With prevNum 0 the back press goes to the host activity from getParent, cast to
            // tabMore.
            tabMore parentActivity = (tabMore) getParent();
            parentActivity.onBackPressed();
        }else{
            finish();

            Bundle bundle=new Bundle();
            bundle.putInt("prevNum",2);

            Intent intent = new Intent(this, mainMenu.class);
            intent.putExtras(bundle);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing mainMenu in the
            // task, and mainMenu receives prevNum 2.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v)
    {
        if(v.equals(m_saveBtn)){
            int demos = this.prefs.getInt("demos", 1);
            if(demos == 1){
                startActivity(new Intent(this, demosAlert.class));
            }else{
                setAuxUse();
            }
        }else if(v.equals(m_backBtn)){
            onBackPressed();
        }
    }

    private void setAppTheme() {

        // Only the value 1 selects the dark colours; 0, a missing entry or any other number gives
        // the light ones.
        int apptheme = this.prefs.getInt("apptheme", 0);
        if (apptheme == 1) {
            m_background.setBackgroundColor(Color.BLACK);
            m_titleTxt.setTextColor(Color.WHITE);
            m_item1.setTextColor(Color.WHITE);
        }
        else {
            m_background.setBackgroundColor(Color.WHITE);
            m_titleTxt.setTextColor(Color.BLACK);
            m_item1.setTextColor(Color.BLACK);
        }
    }
}
