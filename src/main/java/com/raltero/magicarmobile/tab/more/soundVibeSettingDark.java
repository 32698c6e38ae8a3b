/*
 * Shows and saves the sound and vibration settings of a dark-themed screen that runs inside a
 * parent tabMore activity. It keeps one on/off switch and four sound rows in the "profile" shared
 * preferences. onResume fills the screen from those preferences, and tapping a row opens
 * selSoundDark with the row number and its current sound code. Pending single-row picks arrive
 * through the static i, prevNum and data fields, which onResume applies and then clears. Saving
 * turns the labels on screen back into codes, writes them, and hands the back action to the
 * parent.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.selSoundDark;
import com.raltero.magicarmobile.tab.tabMore;

/**
 * Sound codes follow one table: 0 is the localized R.string.sound9 label, and 1 to 4 are the fixed
 * tone names that setSoundTv writes and getSoundTv reads back.
 */
public class soundVibeSettingDark extends Activity implements View.OnClickListener {
    private TextView m_titleTxt = null;
    private TextView m_explainTxt = null;
    private TextView m_saveBtn = null;
    private TextView m_thiefTxt = null;
    private TextView m_impactTxt = null;
    private TextView m_carcallTxt = null;
    private TextView m_etcTxt = null;
    private ViewGroup m_background = null;
    private ImageButton m_backBtn = null;
    private ViewGroup m_thiefGroup = null;
    private ViewGroup m_impactGroup = null;
    private ViewGroup m_carcallGroup = null;
    private ViewGroup m_etcGroup = null;
    /**
     * Saved as option2_5_pc; onResume reloads it using its own current value as the default.
     */
    private int progressNum;
    /**
     * Starts false on each new instance, so that instance's first onResume always does the full
     * reload, even when a single-row update is pending.
     */
    private boolean m_prefsLoaded;
    /**
     * When i is nonzero, onResume applies the pending prevNum/data pair to one row and then
     * clears i, reloading every row from preferences first only if this instance has not loaded
     * them yet.
     */
    public static int i = 0;
    /**
     * Row index for the pending update: 1 to 4 select a row in setTextView, and any other value
     * changes nothing.
     */
    public static int prevNum;
    /**
     * Sound code for the pending update, using the same 0 to 4 table as setSoundTv.
     */
    public static int data;
    private SlideButton moreNum2_5sb1;
    private SlideButton moreNum2_5sb2;
    private TextView moreNum2_5Tv2;
    private TextView moreNum2_5Tv3;
    private TextView moreNum2_5Tv4;
    private TextView moreNum2_5Tv5;
    private SharedPreferences prefs;
    /**
     * Read in onResume with a default of 3 and written back unchanged by setSoundVibe.
     */
    private int option2_5_6;

    /**
     * Only binds views and listeners here; the stored values are put on screen later by onResume.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.soundvibesetting_dark);

        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

        moreNum2_5sb1 = (SlideButton) findViewById(R.id.moreNum2_5sb1);
        moreNum2_5sb1.setOnCheckChangedListner(mCheckChangedListener);
        moreNum2_5sb2 = (SlideButton) findViewById(R.id.moreNum2_5sb2);
        moreNum2_5sb2.setOnCheckChangedListner(mCheckChangedListener);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_explainTxt = (TextView) findViewById(R.id.explainTxt);
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton) findViewById(R.id.backBtn);
        m_thiefTxt = (TextView) findViewById(R.id.thiefTxt);
        m_impactTxt = (TextView) findViewById(R.id.impactTxt);
        m_carcallTxt = (TextView) findViewById(R.id.carcallTxt);
        m_etcTxt = (TextView) findViewById(R.id.etcTxt);
        m_thiefGroup = (ViewGroup) findViewById(R.id.thiefGroup);
        m_impactGroup = (ViewGroup) findViewById(R.id.impactGroup);
        m_carcallGroup = (ViewGroup) findViewById(R.id.carcallGroup);
        m_etcGroup = (ViewGroup) findViewById(R.id.etcGroup);

        // One listener serves the save button, the back button and the four row groups; onClick
        // tells them apart by identity.
        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        m_thiefGroup.setOnClickListener(this);
        m_impactGroup.setOnClickListener(this);
        m_carcallGroup.setOnClickListener(this);
        m_etcGroup.setOnClickListener(this);

        moreNum2_5Tv2 = (TextView) findViewById(R.id.moreNum2_5Tv2);
        moreNum2_5Tv3 = (TextView) findViewById(R.id.moreNum2_5Tv3);
        moreNum2_5Tv4 = (TextView) findViewById(R.id.moreNum2_5Tv4);
        moreNum2_5Tv5 = (TextView) findViewById(R.id.moreNum2_5Tv5);

        m_background = (ViewGroup) findViewById(R.id.background);

        // Must run after the lookups above, because setFont dereferences those fields.
        setFont();

    }

    /**
     * Only swaps the switch artwork. A slid (checked) switch shows the off drawable, which matches
     * the stored meaning that checked means off.
     */
    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {

        @Override
        public void onCheckChanged(View v, boolean onSlide) {
            if (v.equals(moreNum2_5sb1)) {
                if (onSlide) {
                    moreNum2_5sb1.setBackgroundResource(R.drawable.switch_off_dark);
                } else {
                    moreNum2_5sb1.setBackgroundResource(R.drawable.switch_on_dark);
                }
            } else if (v.equals(moreNum2_5sb2)) {
                if (onSlide) {
                    moreNum2_5sb2.setBackgroundResource(R.drawable.switch_off_dark);
                } else {
                    moreNum2_5sb2.setBackgroundResource(R.drawable.switch_on_dark);
                }
            }
        }
    };


    private void setFont() {
        Typeface tfReg = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf"); //타이틀폰트
        Typeface tfLi = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf"); //본문폰트
        Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
        Typeface tfMontMed = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Medium.otf");

        m_titleTxt.setTypeface(tfReg);
        m_explainTxt.setTypeface(tfLi);
        m_saveBtn.setTypeface(tfReg);
        m_thiefTxt.setTypeface(tfLi);
        m_impactTxt.setTypeface(tfLi);
        m_carcallTxt.setTypeface(tfLi);
        m_etcTxt.setTypeface(tfLi);

        moreNum2_5Tv2.setTypeface(tfMontMed);
        moreNum2_5Tv3.setTypeface(tfMontMed);
        moreNum2_5Tv4.setTypeface(tfMontMed);
        moreNum2_5Tv5.setTypeface(tfMontMed);
    }

    private void setAppTheme() {
    }

    /**
     * Reads the sound codes back from the labels through getSoundTv, so a pick applied in onResume
     * but never saved is stored now. The edit is written with apply(), which does not wait for the
     * write to finish.
     */
    private void setSoundVibe() {
        SharedPreferences.Editor editor = prefs.edit();
        // a checked switch means the option is off
        editor.putBoolean("option2_5", !moreNum2_5sb1.isChecked());
        editor.putInt("option2_5_pc", progressNum);
        editor.putInt("option2_5_6", option2_5_6);
        editor.putInt("sound1", getSoundTv(moreNum2_5Tv2));
        editor.putInt("sound2", getSoundTv(moreNum2_5Tv3));
        editor.putInt("sound3", getSoundTv(moreNum2_5Tv4));
        editor.putInt("sound4", getSoundTv(moreNum2_5Tv5));
        editor.apply();

        // Clearing i makes the next onResume do a full reload from what was just saved.
        i = 0;
        onBackPressed();
    }

    /**
     * Maps row numbers 1 to 4 to the four label views; for example setTextView(3, 2) sets
     * moreNum2_5Tv4 to "badge_tone".
     */
    public void setTextView(int prevNum, int data) {
        switch (prevNum) {
            case 1:
                setSoundTv(moreNum2_5Tv2, data);
                break;
            case 2:
                setSoundTv(moreNum2_5Tv3, data);
                break;
            case 3:
                setSoundTv(moreNum2_5Tv4, data);
                break;
            case 4:
                setSoundTv(moreNum2_5Tv5, data);
                break;
            default:
                break;
        }
    }

    /**
     * Codes outside 0 to 4 leave the label as it was, so a code of 7 keeps the previous text.
     */
    public void setSoundTv(TextView tv, int data) {
        switch (data) {
            case 0:
                tv.setText(getResources().getString(R.string.sound9));
                break;
            case 1:
                tv.setText("alert_tone");
                break;
            case 2:
                tv.setText("badge_tone");
                break;
            case 3:
                tv.setText("carchirp_one");
                break;
            case 4:
                tv.setText("carchirp_two");
                break;
            default:
                break;
        }

    }

    /**
     * Inverse of setSoundTv, matched by exact text. Any text that matches none of the first four,
     * "carchirp_two" included, gives 4. So "badge_tone" gives 2, and an unknown label would be
     * saved as 4.
     */
    public int getSoundTv(TextView tv) {
        if (tv.getText().toString().compareTo(getResources().getString(R.string.sound9)) == 0) {
            return 0;
        } else if (tv.getText().toString().compareTo("alert_tone") == 0) {
            return 1;
        } else if (tv.getText().toString().compareTo("badge_tone") == 0) {
            return 2;
        } else if (tv.getText().toString().compareTo("carchirp_one") == 0) {
            return 3;
        } else {
            return 4;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The fade-in is started only on the switch, and only during a full reload.
        Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fadein2);
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        // A full reload happens when no single-row update is pending, or on this instance's first
        // resume.
        if (i == 0 || !m_prefsLoaded) {
            // A missing key counts as true, so a new profile shows the switch unchecked with the
            // on drawable; a stored false shows it checked with the off drawable.
            if (prefs.getBoolean("option2_5", true)) {
                moreNum2_5sb1.setChecked(false);
                moreNum2_5sb1.setBackgroundResource(R.drawable.switch_on_dark);
            } else {
                moreNum2_5sb1.setChecked(true);
                moreNum2_5sb1.setBackgroundResource(R.drawable.switch_off_dark);
            }

            moreNum2_5sb1.startAnimation(fadein);

            Log.i("sound1: ", "sound1: " + prefs.getInt("sound1", 0));
            Log.i("sound2: ", "sound2: " + prefs.getInt("sound2", 0));
            Log.i("sound3: ", "sound3: " + prefs.getInt("sound3", 0));
            Log.i("sound4: ", "sound4: " + prefs.getInt("sound4", 0));


            // With no saved values, rows 1 and 2 show "alert_tone" (code 1) and rows 3 and 4 show
            // "badge_tone" (code 2).
            setTextView(1, prefs.getInt("sound1", 1));
            setTextView(2, prefs.getInt("sound2", 1));
            setTextView(3, prefs.getInt("sound3", 2));
            setTextView(4, prefs.getInt("sound4", 2));


            option2_5_6 = prefs.getInt("option2_5_6", 3);
            // If the key is absent, progressNum keeps its current value, which is 0 on a fresh
            // instance.
            progressNum = prefs.getInt("option2_5_pc", progressNum);
            m_prefsLoaded = true;
        }
        // This runs after any reload, so the pending pick overrides the stored value for its row.
        // For example, with i=2, prevNum=3 and data=4, moreNum2_5Tv4 shows "carchirp_two" until
        // the next full reload or save.
        if (i != 0) {
            setTextView(prevNum, data);
            i = 0;
        }
        setAppTheme();

    }

    @Override
    public void onBackPressed() {
        Log.i("back: ", "back");
        ((tabMore) getParent()).onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(m_saveBtn)) {
            Log.d("ljh", "save");
            // A missing "demos" key counts as 1, so saving is blocked and demosAlert opens
            // instead; nothing is written to preferences in that case.
            if (prefs.getInt("demos", 1) == 1) {
                Intent intent = new Intent(soundVibeSettingDark.this, demosAlert.class);
                startActivity(intent);
            } else {
                setSoundVibe();
            }
        } else if (v.equals(m_backBtn)) {
            Log.d("ljh", "back");
            onBackPressed();

        } else if (v.equals(m_thiefGroup)) {
            Log.d("ljh", "111");
            // Each row sends its index as "prevNum" and its current code as "select", so the
            // picker can mark the current choice; all four rows use request code 0.
            Intent intent = new Intent(soundVibeSettingDark.this, selSoundDark.class);
            Bundle bundle = new Bundle();
            bundle.putInt("prevNum", 1);
            bundle.putInt("select", getSoundTv(moreNum2_5Tv2));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else if (v.equals(m_impactGroup)) {
            Log.d("ljh", "222");
            Intent intent = new Intent(soundVibeSettingDark.this, selSoundDark.class);
            Bundle bundle = new Bundle();
            bundle.putInt("prevNum", 2);
            bundle.putInt("select", getSoundTv(moreNum2_5Tv3));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else if (v.equals(m_carcallGroup)) {
            Log.d("ljh", "333");
            Intent intent = new Intent(soundVibeSettingDark.this, selSoundDark.class);
            Bundle bundle = new Bundle();
            bundle.putInt("prevNum", 3);
            bundle.putInt("select", getSoundTv(moreNum2_5Tv4));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else if (v.equals(m_etcGroup)) {
            Log.d("ljh", "444");
            Intent intent = new Intent(soundVibeSettingDark.this, selSoundDark.class);
            Bundle bundle = new Bundle();
            bundle.putInt("prevNum", 4);
            bundle.putInt("select", getSoundTv(moreNum2_5Tv5));
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ljh", "onActivityResult  " + requestCode);
        switch (requestCode) {
            case 0:
                Log.d("ljh", "requestCode  " + resultCode);
                break;
        }
    }

    class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            progressNum = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
