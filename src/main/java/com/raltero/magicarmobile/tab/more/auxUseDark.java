/*
 * Dark-styled counterpart of auxUse: it shows one on/off switch for the boolean "config2" entry in
 * the "profile" preferences, using the dark switch artwork and an image back button. onResume
 * loads the flag into the switch and into the pending string config2, and the listener tracks the
 * user's toggles. The save button writes the flag back unless "demos" is 1, in which case
 * demosAlert opens instead. Back navigation goes to the tabMore host or restarts mainMenu,
 * according to the "prevNum" intent extra.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class auxUseDark extends fontActivity implements View.OnClickListener {

    private SlideButton sb2_2;
    private TextView m_titleTxt, m_explainTxt, m_saveBtn;
    private ImageButton m_backBtn;
    private SharedPreferences prefs;
    private ViewGroup m_background;
    /**
     * "Y" or "N" mirroring the switch; setAuxUse compares it, so it must be assigned by onResume
     * before save is pressed.
     */
    private String config2;
    private int prevNum;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auxuse_dark);

        Intent intent=getIntent();
        // A missing extra gives 0, which routes back presses to the tabMore host.
        prevNum=intent.getIntExtra("prevNum",0);


        this.prefs = getSharedPreferences("profile", MODE_PRIVATE);

        sb2_2 = (SlideButton) findViewById(R.id.moreNum2_2sb1);
        sb2_2.setOnCheckChangedListner(mCheckChangedListener);
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton) findViewById(R.id.backBtn);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_explainTxt = (TextView) findViewById(R.id.explainTxt);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);

        m_background = (ViewGroup) findViewById(R.id.background);
    }

    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {

        @Override
        public void onCheckChanged(View view, boolean isChecked) {
            if(view.equals(sb2_2)){
                // The switch is inverted: checked stores "N" with switch_off_dark, and unchecked
                // stores "Y" with switch_on_dark.
                if(isChecked) {
                    config2 = "N";
                    sb2_2.setBackgroundResource(R.drawable.switch_off_dark);
                }
                else{
                    config2 = "Y";
                    sb2_2.setBackgroundResource(R.drawable.switch_on_dark);
                }
            }
        }
    };

    private void setFont() {
        Typeface Regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface Light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface Bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");


        m_titleTxt.setTypeface(Bold);
        m_explainTxt.setTypeface(Light);
        m_saveBtn.setTypeface(Regular);
    }

    private void setAuxUse(){
        SharedPreferences.Editor editor = this.prefs.edit();
        // compareTo gives 0 only for exactly "Y", so "N" or any other string is saved as false.
        if(config2.compareTo("Y")==0)
            editor.putBoolean("config2", true);
        else
            editor.putBoolean("config2", false);
        editor.apply();
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein2);

        this.prefs = getSharedPreferences("profile", MODE_PRIVATE);
        // A missing entry reads as false, so a first visit shows the switch checked and config2 as
        // "N".
        boolean cfg2 = this.prefs.getBoolean("config2", false);
        // The slide button's checked state is the inverse of the "config2" setting
        if(cfg2==true) {
            sb2_2.setChecked(false);
            config2 = "Y";
            sb2_2.setBackgroundResource(R.drawable.switch_on_dark);
        }
        else {

            sb2_2.setChecked(true);
            config2 = "N";
            sb2_2.setBackgroundResource(R.drawable.switch_off_dark);
        }
        // fadein2 plays on the switch on every resume, not only the first time it is shown.
        sb2_2.startAnimation(fadeIn);

        setFont();
        setAppTheme();
    }

    @Override
    public void onBackPressed() {
        if(prevNum==0){
            tabMore parentActivity = (tabMore) getParent();
            parentActivity.onBackPressed();
        }else{
            // Finishing first and then starting mainMenu with prevNum 2 and
            // FLAG_ACTIVITY_CLEAR_TOP removes this screen and anything above an existing mainMenu
            // in the task.
            finish();

            Bundle bundle=new Bundle();
            bundle.putInt("prevNum",2);

            Intent intent = new Intent(this, mainMenu.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v)
    {
        if(v.equals(m_saveBtn)){
            // A missing "demos" entry counts as 1, so saving stays blocked until another value is
            // stored.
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
    }
}
