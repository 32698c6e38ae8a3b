/*
 * Lets the user pick one of three options with image buttons that act as radio buttons, and stores
 * the choice as the integer "option2" in the "profile" preferences. onResume reads the stored
 * value and marks the matching button through setCheck, which also records the pending choice in
 * the option2 field. Button clicks update that field, and the save button writes it back unless
 * the "demos" preference is 1, in which case a demosAlert screen opens instead. checkUI disables
 * the second option when the stored "device_version" matches a pattern, and back presses are
 * handed to the enclosing tabMore activity.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;

public class autoGuardDark extends fontActivity implements View.OnClickListener {

    private ViewGroup m_background;
    private TextView m_titleTxt, m_saveBtn, m_explainTxt, m_explain2Txt, m_item1, m_item2,m_item3;
    private ImageButton m_backBtn, m_radio1Btn, m_radio2Btn,m_radio3Btn;
    private SharedPreferences prefs;
    /**
     * option2 holds the choice shown on screen (0, 1 or 2) and is persisted only when a save goes
     * through.
     */
    private int progressNum,option2;
    private Toast m_toast = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.autoguard_dark);

        this.prefs = getSharedPreferences("profile", MODE_PRIVATE);

        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton) findViewById(R.id.backBtn);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_explainTxt = (TextView) findViewById(R.id.explainTxt);
        m_explain2Txt = (TextView) findViewById(R.id.explainTxt2);

        m_item1 = (TextView) findViewById(R.id.item1);
        m_item2 = (TextView) findViewById(R.id.item2);
        m_item3 = (TextView) findViewById(R.id.item3);

        m_radio1Btn = (ImageButton) findViewById(R.id.Radio1Btn);
        m_radio2Btn = (ImageButton) findViewById(R.id.Radio2Btn);
        m_radio3Btn = (ImageButton) findViewById(R.id.Radio3Btn);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        m_radio1Btn.setOnClickListener(this);
        m_radio2Btn.setOnClickListener(this);
        m_radio3Btn.setOnClickListener(this);

        String autoguard3 = getString(R.string.autoguard3);
        // A missing "device_code" reads as 0, which keeps the layout's own second explanation
        // text.
        int deviceCode = prefs.getInt("device_code", 0);
        // Only the code 0x34 swaps in the autoguard3 text, and this check runs once per creation,
        // not on resume.
        if(deviceCode == 0x34){
            m_explain2Txt.setText(autoguard3);
        }

        m_background = (ViewGroup) findViewById(R.id.background);

        setFont();
        // checkUI reads prefs and the item views, so it must run after they are assigned above.
        checkUI();
    }

    private void setFont() {
        Typeface Regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface Light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface Medium = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
        Typeface Bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

        m_titleTxt.setTypeface(Bold);
        m_explainTxt.setTypeface(Light);
        m_saveBtn.setTypeface(Regular);
        m_explain2Txt.setTypeface(Light);

        m_item1.setTypeface(Medium);
        m_item2.setTypeface(Medium);
        m_item3.setTypeface(Medium);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preferences are read again on each resume so a value saved meanwhile is what gets shown.
        prefs = getSharedPreferences("profile", MODE_PRIVATE);
        int oP2 = prefs.getInt("option2", 0);
        // A stored value outside 0–2 matches no case, so no button is marked and the option2 field
        // keeps its earlier value (0 on a fresh instance).
        switch (oP2) {
            case 0:
                setCheck(0);
                break;
            case 1:
                setCheck(1);
                break;
            case 2:
                setCheck(2);
                break;
        }
        setAppTheme();
    }

    @Override
    public void onBackPressed() {
        // The back press goes to the host activity returned by getParent, cast to tabMore, instead
        // of finishing this activity.
        tabMore parentActivity = (tabMore) getParent();
        parentActivity.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets a static flag on carFuncSettingDark each time this screen leaves the foreground.
        carFuncSettingDark.resumeInt =1;
    }

    @Override
    public void onClick(View v) {

        if (v.equals(m_saveBtn)) {
            // A missing "demos" entry reads as 1, so saving stays blocked until some other code
            // stores a different value.
            int demos = prefs.getInt("demos", 1);
            if (demos == 1) {
                startActivity(new Intent(this, demosAlert.class));
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("option2", option2);
                editor.apply();

                // Saving also leaves through onBackPressed, so the tabMore host handles the exit.
                onBackPressed();
            }
        } else if (v.equals(m_backBtn)) {
            onBackPressed();
        } else if (v.equals(m_radio1Btn)) {
            setCheck(0);
        } else if (v.equals(m_radio2Btn)) {
            setCheck(1);
        }else if (v.equals(m_radio3Btn)) {
            setCheck(2);
        }
    }

    /**
     * Keeps exactly one of the three buttons selected and records the choice; for example
     * setCheck(2) sets option2 to 2 and selects only the third button.
     */
    private void setCheck(int num) {
        Log.d("dev", "num  " + num);

        switch (num) {
            case 0:
                option2=0;
                m_radio1Btn.setSelected(true);
                m_radio2Btn.setSelected(false);
                m_radio3Btn.setSelected(false);
                break;
            case 1:
                option2=1;
                m_radio1Btn.setSelected(false);
                m_radio2Btn.setSelected(true);
                m_radio3Btn.setSelected(false);
                break;
            case 2:
                option2=2;
                m_radio1Btn.setSelected(false);
                m_radio2Btn.setSelected(false);
                m_radio3Btn.setSelected(true);
                break;
            // Any other number falls back to the first option through a recursive call, so option2
            // becomes 0.
            default:
                setCheck(0);
                break;
        }
    }

    private void setAppTheme() {
        checkUI();
    }

    /**
     * Runs from onCreate and again on every resume through setAppTheme. Disabling does not change
     * the selection, so a stored 1 stays marked even while the second button is greyed out.
     */
    private void checkUI(){
        if(checkDevice()){
            m_item2.setEnabled(false);
            m_item2.setTextColor(Color.parseColor("#d3d3d3"));
            m_radio2Btn.setEnabled(false);
        }else{
            m_item2.setEnabled(true);
            m_item2.setTextColor(Color.parseColor("#ffffff"));
            m_radio2Btn.setEnabled(true);
        }
    }

    /**
     * Returns true only when "device_version" begins with "CM4S" and its ninth character (index 8)
     * is "S"; a missing version reads as the empty string and gives false.
     */
    private boolean checkDevice(){
        boolean check = false;

        String tmpVersion = prefs.getString("device_version", "");
        if(tmpVersion.startsWith("CM4S")){
            if(tmpVersion.substring(8, 9).equals("S")){
                check = true;
            }
        }

        return check;
    }
}
