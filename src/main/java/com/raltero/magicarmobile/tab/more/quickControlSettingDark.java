/*
 * Shows a quick control switch and a volume control checkbox, then on save stores them in the
 * "profile" preferences and starts or stops lockService. onResume reads the ints "lockService" and
 * "volumeControl" into the string flags quickControl and volumeControl and sets the widgets to
 * match. The slide and checkbox listeners update those flags as the user edits, and the save
 * button writes them through setSetting unless the "demos" preference is on. The volume checkbox
 * is enabled only while quickControl is "Y". Back navigation goes to the parent tabMore or to
 * mainMenu, chosen by the prevNum extra.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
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

/**
 * The activity is its own checkbox-change and click listener, so onCheckedChanged and onClick each
 * first test which view fired.
 */
public class quickControlSettingDark extends fontActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private SharedPreferences prefs;

    private ViewGroup m_background;
    private TextView m_titleTxt;
    private ImageButton m_backBtn;
    private TextView m_saveBtn;
    private TextView m_explainTxt, m_explainTxt2, m_item2;
    private SlideButton m_quickSlide;
    private CheckBox m_volumeCheck;

    /**
     * Taken from the "prevNum" extra; 0, which is also the default when the extra is absent, sends
     * back navigation through the parent tabMore.
     */
    private int prevNum;

    /**
     * Pending choices held as "Y" or "N"; they reach preferences only on save, so leaving without
     * saving discards them.
     */
    private String quickControl;
    private String volumeControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.quickcontrolsetting_dark);

        prevNum = getIntent().getIntExtra("prevNum", 0);

        // Mode 0 is Context.MODE_PRIVATE, and the same "profile" file is read again in onResume.
        prefs = getSharedPreferences("profile", 0);

        m_quickSlide = (SlideButton) findViewById(R.id.quickSlide);
        m_volumeCheck = (CheckBox) findViewById(R.id.volumecheck);

        m_quickSlide.setOnCheckChangedListner(mCheckChangedListener);

        m_volumeCheck.setOnCheckedChangeListener(this);
        // The change listener tracks the checked value, while the click listener only shows a
        // toast when quick control is not "Y".
        m_volumeCheck.setOnClickListener(this);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton) findViewById(R.id.backBtn);
        m_explainTxt = (TextView) findViewById(R.id.explainTxt);
        m_explainTxt2 = (TextView) findViewById(R.id.explainTxt2);
        m_item2 = (TextView)findViewById(R.id.item2);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);

        m_background = (ViewGroup) findViewById(R.id.background);

        setFont();
    }


    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
        @Override
        public void onCheckChanged(View view, boolean checkedonFragment) {
            if (view.equals(m_quickSlide)) {

                // The mapping is inverted: a checked SlideButton means quick control off ("N")
                // with the volume box disabled, and unchecked means "Y" with the box enabled;
                // onResume uses the same inversion.
                if (checkedonFragment) {
                    m_volumeCheck.setEnabled(false);
                    quickControl = "N";
                    m_quickSlide.setBackgroundResource(R.drawable.switch_off_dark);
                } else {
                    quickControl = "Y";
                    m_quickSlide.setBackgroundResource(R.drawable.switch_on_dark);
                    m_volumeCheck.setEnabled(true);
                }
            }
        }
    };

    private void setFont(){
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface font3 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
        m_titleTxt.setTypeface(font3);
        m_saveBtn.setTypeface(font);
        m_explainTxt.setTypeface(font2);
        m_explainTxt2.setTypeface(font2);
        m_item2.setTypeface(font2);
    }

    /**
     * Relies on onResume having set both flags before any click; a null flag would make compareTo
     * throw NullPointerException.
     */
    private void setSetting(){
        Log.d("ljh", "quickControl  "+quickControl);
        if(quickControl.compareTo("Y") == 0 )
            setLock();
        else
            stopLock();
        // Stored as int 1 for "Y" and 0 for anything else, matching the == 1 test in onResume.
        if(volumeControl.compareTo("Y") == 0 ) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("volumeControl", 1);
            editor.apply();
        }else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("volumeControl", 0);
            editor.apply();
        }
        // Saving always ends by navigating back, so the screen closes once the settings are
        // applied.
        onBackPressed();
    }



    /**
     * The flag is written before the service starts. From API 26 a start from the background needs
     * startForegroundService, which obliges the service to call startForeground soon after; older
     * versions use startService.
     */
    private void setLock(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lockService", 1);
        editor.apply();

        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(new Intent(this, lockService.class));
        }else{
            startService(new Intent(this, lockService.class));
        }
    }

    /**
     * Clears the stored flag and stops the service; stopping a service that is not running has no
     * effect.
     */
    private void stopLock(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lockService", 0);
        editor.apply();
        stopService(new Intent(this, lockService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        tabRemote.i = 0;

        AnimationUtils.loadAnimation(this, R.anim.fadein2);

        // Preferences are read again on every resume, so any unsaved edits are overwritten.
        // Example: lockService=1 and volumeControl=0 give quickControl "Y", an unchecked slide
        // with the on drawable, and an enabled but unchecked volume box with volumeControl "N".
        prefs = getSharedPreferences("profile", 0);

        if (prefs.getInt("lockService", 0) == 1) {
            quickControl = "Y";
            m_volumeCheck.setEnabled(true);
            m_quickSlide.setChecked(false);
            m_quickSlide.setBackgroundResource(R.drawable.switch_on_dark);
        } else {
            quickControl = "N";
            m_volumeCheck.setEnabled(false);
            m_quickSlide.setChecked(true);
            m_quickSlide.setBackgroundResource(R.drawable.switch_off_dark);
        }
        if(prefs.getInt("volumeControl", 0) == 1){
            // setChecked fires onCheckedChanged only when the state changes, and that sets
            // volumeControl to the same value; the explicit assignment covers the unchanged case.
            m_volumeCheck.setChecked(true);
            volumeControl = "Y";
        }else{
            m_volumeCheck.setChecked(false);
            volumeControl = "N";
        }

        setAppTheme();
    }


    @Override
    public void onBackPressed() {
        // Assumes the parent activity is a tabMore when prevNum is 0; otherwise the cast throws.
        if(prevNum == 0){
            ((tabMore) getParent()).onBackPressed();
        }else{
            Bundle extras = new Bundle();
            extras.putInt("prevNum", 2);

            Intent intent = new Intent(this, mainMenu.class);
            intent.putExtras(extras);
            // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing mainMenu instance
            // in the task instead of stacking a new copy on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.equals(m_volumeCheck)) {
            if (isChecked) volumeControl = "Y";
            else volumeControl = "N";
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(m_volumeCheck)){
            if( !quickControl.equals("Y")){
                Toast.makeText(getApplicationContext(), "퀵리모트 기능을 활성화 하여야 합니다.", Toast.LENGTH_SHORT).show();
            }
        }else if(v.equals(m_saveBtn)){
            // A missing "demos" key reads as 1, so save only opens demosAlert and stores nothing;
            // setSetting runs only when a value other than 1 is stored.
            if(prefs.getInt("demos", 1) == 1)
                startActivity(new Intent(this, demosAlert.class));
            else
                setSetting();
        }else if(v.equals(m_backBtn))
            onBackPressed();
    }

    private void setAppTheme() {}

}
