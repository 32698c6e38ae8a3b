/*
 * Edits four alert sound slots and one on/off switch, loading them from the "profile"
 * SharedPreferences in onResume and writing them back when saved. The slot labels hold the state:
 * setSoundTv turns a sound index from 0 to 4 into label text, and getSoundTv turns the text back
 * into an index, so saving reads the indexes from the screen. Tapping a slot opens selSound with
 * the slot number and its current index. A pending choice held in the static fields i, prevNum and
 * data is applied in onResume. Saving either opens demosAlert or stores everything and leaves
 * through the parent tabMore.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.selSound;
import com.raltero.magicarmobile.tab.tabMore;

/**
 * Must run embedded under a tabMore parent, because onBackPressed casts getParent() to tabMore and
 * calls it, and save and back both go through that call.
 */
public class soundVibeSetting  extends Activity implements View.OnClickListener {
    private ViewGroup m_thiefGroup,m_impactGroup,m_carcallGroup,m_etcGroup;
    private TextView m_titleTxt,m_explainTxt,m_saveBtn,m_item1,m_thiefTxt,m_impactTxt,m_carcallTxt,m_etcTxt,m_backBtn,moreNum2_5Tv2,moreNum2_5Tv3,moreNum2_5Tv4,moreNum2_5Tv5;
    private SharedPreferences prefs;
    private SlideButton moreNum2_5sb1;
    private ViewGroup  m_background;
    /**
     * i, prevNum and data are static so a pending choice survives a new instance; when i is
     * nonzero, onResume applies sound index data to slot prevNum (1 to 4), reloading preferences
     * first only if this instance has not loaded them yet, then sets i back to 0.
     */
    public static int i=0,prevNum,data;
    /**
     * option2_5_6 is only loaded, with default 3, and written back unchanged by this class.
     * progressNum is 0 until onResume loads "option2_5_pc".
     */
    private int option2_5_6,progressNum;
    /**
     * Set after the first preference load in this instance, so that a later resume with a pending
     * choice keeps unsaved label edits in other slots instead of reloading stored values over
     * them.
     */
    private boolean m_prefsLoaded;
    /**
     * The background is inverted against the checked state: checked shows switch_off and unchecked
     * shows switch_on. This matches setSoundVibe, which stores the negation of isChecked.
     */
    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
        @Override
        public void onCheckChanged(View v, boolean isChecked) {

            if(v.equals(moreNum2_5sb1)){
                if( isChecked ){
                    moreNum2_5sb1.setBackgroundResource(R.drawable.switch_off);
                }else{
                    moreNum2_5sb1.setBackgroundResource(R.drawable.switch_on);
                }
            }

            // Logging only; it has no effect on the stored state.
            if(moreNum2_5sb1.isChecked()){
                Log.i("aa: ","TRUE");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.soundvibesetting);

        // Opened here for the early views and opened again in onResume before each load.
        prefs = this.getSharedPreferences("profile", Activity.MODE_PRIVATE);
        moreNum2_5sb1 = (SlideButton) findViewById(R.id.moreNum2_5sb1);
        moreNum2_5sb1.setOnCheckChangedListner(mCheckChangedListener);


        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_explainTxt = (TextView) findViewById(R.id.explainTxt);
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (TextView) findViewById(R.id.backBtn);
        m_item1 = (TextView) findViewById(R.id.item1);
        m_thiefTxt = (TextView) findViewById(R.id.thiefTxt);
        m_impactTxt = (TextView) findViewById(R.id.impactTxt);
        m_carcallTxt = (TextView) findViewById(R.id.carcallTxt);
        m_etcTxt = (TextView) findViewById(R.id.etcTxt);
        m_thiefGroup = (ViewGroup) findViewById(R.id.thiefGroup);
        m_impactGroup = (ViewGroup) findViewById(R.id.impactGroup);
        m_carcallGroup = (ViewGroup) findViewById(R.id.carcallGroup);
        m_etcGroup = (ViewGroup) findViewById(R.id.etcGroup);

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

        // Views must all be bound before setFont runs, since it dereferences every text field
        // without checks.
        setFont();
    }

    /**
     * Builds four typefaces from assets on each call and assigns Noto Sans CJK weights to the
     * Korean labels and Montserrat to the four sound labels.
     */
    private void setFont(){
        Typeface nSC_R =  Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface nSC_L =  Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface nSC_M =  Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
        Typeface montserrat =  Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Medium.otf");

        m_titleTxt.setTypeface(nSC_R);
        m_backBtn.setTypeface(nSC_R);
        m_explainTxt.setTypeface(nSC_L);
        m_saveBtn.setTypeface(nSC_R);
        m_item1.setTypeface(nSC_M);
        m_thiefTxt.setTypeface(nSC_L);
        m_impactTxt.setTypeface(nSC_L);
        m_carcallTxt.setTypeface(nSC_L);
        m_etcTxt.setTypeface(nSC_L);
        moreNum2_5Tv2.setTypeface(montserrat);
        moreNum2_5Tv3.setTypeface(montserrat);
        moreNum2_5Tv4.setTypeface(montserrat);
        moreNum2_5Tv5.setTypeface(montserrat);

    }

    /**
     * Commits the whole screen in one editor with apply(), which writes asynchronously. It then
     * clears i so a stale pending choice is not applied on a later resume, and exits through the
     * parent.
     */
    private void setSoundVibe(){
        SharedPreferences.Editor editor = prefs.edit();
        // the switch is checked when the option is off
        editor.putBoolean("option2_5", !moreNum2_5sb1.isChecked());
        // progressNum is the stored value loaded in onResume, or the last progress reported by
        // MyOnSeekBarChangeListener.
        editor.putInt("option2_5_pc", progressNum);
        editor.putInt("option2_5_6", option2_5_6);
        // Each stored slot comes from its label text. Any text other than the first four known
        // labels saves as 4.
        editor.putInt("sound1", getSoundTv(moreNum2_5Tv2));
        editor.putInt("sound2", getSoundTv(moreNum2_5Tv3));
        editor.putInt("sound3", getSoundTv(moreNum2_5Tv4));
        editor.putInt("sound4", getSoundTv(moreNum2_5Tv5));
        editor.apply();

        i = 0;
        onBackPressed();
    }

    /**
     * Slot index 1 to 4 selects moreNum2_5Tv2 to moreNum2_5Tv5. Any other index, such as a prevNum
     * left at its default 0, changes nothing.
     */
    public void setTextView(int index,int num){
        switch (index) {
            case 1:
                setSoundTv(moreNum2_5Tv2,num);
                break;

            case 2:
                setSoundTv(moreNum2_5Tv3,num);
                break;

            case 3:
                setSoundTv(moreNum2_5Tv4,num);
                break;

            case 4:
                setSoundTv(moreNum2_5Tv5,num);
                break;

            default:
                break;
        }
    }

    /**
     * An index outside 0 to 4 leaves the label text as it was, so getSoundTv may then return an
     * older value.
     */
    public void setSoundTv(TextView Tv,int soundIndex){
        switch (soundIndex) {
            case 0:
                Tv.setText(getResources().getString(R.string.sound9));
                break;
            case 1:
                Tv.setText("alert_tone");
                break;
            case 2:
                Tv.setText("badge_tone");
                break;
            case 3:
                Tv.setText("carchirp_one");
                break;
            case 4:
                Tv.setText("carchirp_two");
                break;
        }
    }

    /**
     * Inverse of setSoundTv; for example, setSoundTv(tv, 3) writes "carchirp_one" and this returns
     * 3. Text matching none of the first four labels, including an empty label, falls through to
     * 4.
     */
    public int getSoundTv(TextView Tv){
        int sReturn=0;
        if(Tv.getText().toString().compareTo(getResources().getString(R.string.sound9)) == 0)
            sReturn = 0;
        else if(Tv.getText().toString().compareTo("alert_tone") == 0)
            sReturn = 1;
        else if(Tv.getText().toString().compareTo("badge_tone") == 0)
            sReturn = 2;
        else if(Tv.getText().toString().compareTo("carchirp_one") == 0)
            sReturn = 3;
        else
            sReturn = 4;

        return sReturn;
    }


    @Override
    public void onResume(){
        super.onResume();
        Animation anim_top =  AnimationUtils.loadAnimation(this, R.anim.fadein2);

        prefs = this.getSharedPreferences("profile", Activity.MODE_PRIVATE);
        // Preferences load when no choice is pending, or when this instance has not loaded them
        // yet. For example, with i=2, prevNum=3 and data=4 on the first resume, stored values load
        // first and slot 3 then becomes "carchirp_two".
        if(i==0 || !m_prefsLoaded) {
            // A missing key counts as enabled, which shows the switch unchecked with the switch_on
            // background.
            if (prefs.getBoolean("option2_5", true) == true) {
                moreNum2_5sb1.setChecked(false);
                moreNum2_5sb1.setBackgroundResource(R.drawable.switch_on);
            } else {
                moreNum2_5sb1.setChecked(true);
                moreNum2_5sb1.setBackgroundResource(R.drawable.switch_off);
            }
            // The fade-in animation plays only when values are reloaded, not when just a pending
            // choice is applied.
            moreNum2_5sb1.startAnimation(anim_top);

            // These log lines use default 0, while the labels below use defaults 1, 1, 2 and 2, so
            // a fresh install logs zeros but shows alert_tone and badge_tone.
            Log.i("sound1: ", "sound1: " + prefs.getInt("sound1", 0));
            Log.i("sound2: ", "sound2: " + prefs.getInt("sound2", 0));
            Log.i("sound3: ", "sound3: " + prefs.getInt("sound3", 0));
            Log.i("sound4: ", "sound4: " + prefs.getInt("sound4", 0));

            setTextView(1,prefs.getInt("sound1",1));
            setTextView(2,prefs.getInt("sound2",1));
            setTextView(3,prefs.getInt("sound3",2));
            setTextView(4,prefs.getInt("sound4",2));

            option2_5_6 = prefs.getInt("option2_5_6", 3);
            // With no stored value, progressNum keeps its current value instead of resetting.
            progressNum = prefs.getInt("option2_5_pc", progressNum);
            m_prefsLoaded = true;
        }
        // Runs after any reload, so the pending choice overrides the stored value for its slot.
        // Clearing i prevents it from being applied twice.
        if(i!=0){
            setTextView(prevNum,data);
            i=0;
        }



        // Runs on every resume, so a theme changed elsewhere takes effect when the user returns
        // here.
        setAppTheme();
    }

    @Override
    public void onBackPressed(){
        Log.i("back: ","back");
        tabMore parentActivity;
        parentActivity = (tabMore)this.getParent();
        parentActivity.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.equals(m_saveBtn)) {
            Log.d("dbg", "save");

            // A missing key defaults to 1, so the demo alert opens and nothing is saved unless
            // "demos" has been set to 0.
            final int demos = prefs.getInt("demos", 1);//0이면 off 1이면 on

            if(demos == 1){
                startActivity(new Intent(this, demosAlert.class));
            }else{
                setSoundVibe();
            }

        }else if(v.equals(m_backBtn)) {
            Log.d("dbg", "back");
            onBackPressed();
        }else if(v.equals(m_thiefGroup)) {
            Log.d("dbg", "111");

            // Sends the slot number and its current sound index so the picker can show the
            // existing choice. All four slots use request code 0.
            Bundle bundle = new Bundle();
            bundle.putInt("prevNum", 1);
            bundle.putInt("select", getSoundTv(moreNum2_5Tv2));
            Intent intent = new Intent(this, selSound.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }else if(v.equals(m_impactGroup)) {
            Log.d("dbg", "222");
            Bundle bundle = new Bundle();
            bundle.putInt("prevNum", 2);
            bundle.putInt("select", getSoundTv(moreNum2_5Tv3));
            Intent intent = new Intent(this, selSound.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }else if(v.equals(m_carcallGroup)) {
            Log.d("dbg", "333");
            Bundle bundle = new Bundle();
            bundle.putInt("prevNum", 3);
            bundle.putInt("select", getSoundTv(moreNum2_5Tv4));
            Intent intent = new Intent(this, selSound.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }else if(v.equals(m_etcGroup)){
            Log.d("dbg", "444");
            Bundle bundle = new Bundle();
            bundle.putInt("prevNum", 4);
            bundle.putInt("select", getSoundTv(moreNum2_5Tv5));
            Intent intent = new Intent(this, selSound.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Only the background and five text views are recolored; other labels keep their layout
     * colors.
     */
    private void setAppTheme(){
        int darkTheme = prefs.getInt("apptheme",0);//0이면 light 1이면 darkTheme
        if(darkTheme == 1){
            m_background.setBackgroundColor(Color.BLACK);
            m_titleTxt.setTextColor(Color.WHITE);
            m_item1.setTextColor(Color.WHITE);
            m_thiefTxt.setTextColor(Color.WHITE);
            m_impactTxt.setTextColor(Color.WHITE);
            m_carcallTxt.setTextColor(Color.WHITE);
            m_etcTxt.setTextColor(Color.WHITE);
        }else{
            m_background.setBackgroundColor(Color.WHITE);
            m_titleTxt.setTextColor(Color.BLACK);
            m_item1.setTextColor(Color.BLACK);
            m_thiefTxt.setTextColor(Color.BLACK);
            m_impactTxt.setTextColor(Color.BLACK);
            m_carcallTxt.setTextColor(Color.BLACK);
            m_etcTxt.setTextColor(Color.BLACK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent intent) {
        Log.d("dbg", "onActivityResult  "+requestCode);
        // The result is only logged and the returned intent is not read. The chosen sound reaches
        // the screen only through i, prevNum and data in onResume.
        switch (requestCode) {
            case 0 :
                Log.d("dbg", "requestCode  "+resultCode);
                break;
            default :
                break;
        }
    }

    /**
     * Records the latest seek position in progressNum, which setSoundVibe stores as
     * "option2_5_pc".
     */
    class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Stores every change, whether or not fromUser is true, so a programmatic setProgress
            // also updates the saved value.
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
