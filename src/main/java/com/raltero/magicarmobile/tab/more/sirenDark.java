/*
 * Lets the user pick one of up to four numbered choices (0 to 3) and saves it as the int "option8"
 * in the "profile" preferences. onCreate binds the views, chooses the explanatory texts by whether
 * "menu8" is "E", shows the fourth choice only for device codes 59 and 60, and applies fonts.
 * onResume reloads the saved value and marks it through setCheck, which keeps the option8 field
 * and the button selection in step. Save writes the field back unless the "demos" flag blocks it,
 * and both save and back hand control to the parent tabMore activity.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class sirenDark extends fontActivity implements View.OnClickListener{

    private TextView m_saveBtn, m_titleTxt, m_explainTxt, m_explain2Txt, m_explain3Txt, m_explain4Txt;;
    private ImageButton m_backBtn;
    private TextView m_item1, m_item2, m_item3, m_item4;
    private ImageButton m_radio1Btn, m_radio2Btn, m_radio3Btn, m_radio4Btn;

    /**
     * Pending choice, 0 to 3; it reaches preferences only through the save button, so leaving with
     * back discards it.
     */
    private int option8;
    private SharedPreferences prefs;

    private ViewGroup m_background;

    private Toast m_toast = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.siren_dark);

        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton) findViewById(R.id.backBtn);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_explainTxt = (TextView) findViewById(R.id.explainTxt);
        m_explain2Txt = (TextView) findViewById(R.id.explainTxt2);
        m_explain3Txt = (TextView) findViewById(R.id.explainTxt3);
        m_explain4Txt = (TextView) findViewById(R.id.explainTxt4);
        m_item1 = (TextView) findViewById(R.id.item1);
        m_item2 = (TextView) findViewById(R.id.item2);
        m_item3 = (TextView) findViewById(R.id.item3);
        m_item4 = (TextView) findViewById(R.id.item4);
        m_radio1Btn = (ImageButton) findViewById(R.id.Radio1Btn);
        m_radio2Btn = (ImageButton) findViewById(R.id.Radio2Btn);
        m_radio3Btn = (ImageButton) findViewById(R.id.Radio3Btn);
        m_radio4Btn = (ImageButton) findViewById(R.id.Radio4Btn);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        m_radio1Btn.setOnClickListener(this);
        m_radio2Btn.setOnClickListener(this);
        m_radio3Btn.setOnClickListener(this);
        m_radio4Btn.setOnClickListener(this);

        Log.d("ljh", "88  "+prefs.getString("menu8", ""));
        // compareTo returning 0 means an exact match; a missing key yields "", which takes the
        // else branch and hides the fourth explanation.
        if (prefs.getString("menu8", "").compareTo("E") == 0) {
            m_explainTxt.setText(getString(R.string.sirenTxt1));
            m_explain2Txt.setText(getString(R.string.sirenTxt2));
            m_explain3Txt.setText(getString(R.string.sirenTxt3));
            m_explain4Txt.setVisibility(View.VISIBLE);
        } else {
            m_explainTxt.setText(getString(R.string.sirenTxt4));
            m_explain2Txt.setText(getString(R.string.sirenTxt5));
            m_explain3Txt.setText(getString(R.string.sirenTxt6));
            m_explain4Txt.setVisibility(View.GONE);
        }

        try{
            // The catch swallows any failure here, for example a "device_code" stored as a
            // non-int, and then the fourth row keeps whatever visibility the layout gives it.
            if (prefs.getInt("device_code", 0) == 59 || prefs.getInt("device_code", 0) == 60){
                m_item4.setVisibility(View.VISIBLE);
                m_radio4Btn.setVisibility(View.VISIBLE);
            } else {
                m_item4.setVisibility(View.GONE);
                m_radio4Btn.setVisibility(View.GONE);
            }
        } catch (Exception e){
            // Do Nothing
        }

        m_background = (ViewGroup) findViewById(R.id.background);
        // setFont dereferences the view fields, so it must run after all the findViewById lookups
        // above.
        setFont();
    }

    private void setFont() {
        Typeface lightFont = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Light.otf");
        Typeface mediumFont = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Medium.otf");
        Typeface boldFont = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Bold.otf");

        Typeface lightFont2 = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Regular.otf");

        m_titleTxt.setTypeface(boldFont);
        m_explainTxt.setTypeface(lightFont);
        m_saveBtn.setTypeface(lightFont2);
        m_explain2Txt.setTypeface(lightFont);
        m_explain3Txt.setTypeface(lightFont);
        m_explain4Txt.setTypeface(lightFont);
        m_item1.setTypeface(mediumFont);
        m_item2.setTypeface(mediumFont);
        m_item3.setTypeface(mediumFont);
        m_item4.setTypeface(mediumFont);
    }

    @Override
    public void onResume() {
        super.onResume();

        // prefs is fetched again so that onClick sees the same preferences object that supplied
        // the shown value.
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

        // Stored values outside 0 to 3 fall to default and select nothing, while the option8 field
        // keeps its previous value, which is 0 on a fresh screen, so saving then stores 0.
        switch (prefs.getInt("option8", 0)) {
            case 0:
                setCheck(0);
                break;
            case 1:
                setCheck(1);
                break;
            case 2:
                setCheck(2);
                break;
            case 3:
                setCheck(3);
                break;
            default:
                break;
        }

        setAppTheme();
    }

    @Override
    public void onBackPressed() {
        // Assumes this screen is hosted inside a tabMore; without a parent the cast or call fails.
        // super.onBackPressed is not called, so the parent decides what back does.
        tabMore parentActivity = (tabMore) getParent();
        parentActivity.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Sets a static flag on carFuncSettingDark every time this screen pauses, including after
        // save or back.
        carFuncSettingDark.resumeInt = 1;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(m_saveBtn)) {
            // A missing "demos" key counts as 1, so saving is replaced by the demo alert until
            // some other value is stored.
            if (prefs.getInt("demos", 1) == 1){
                startActivity(new Intent(this, demosAlert.class));
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("option8", option8);
                // apply writes in the background, but the in-memory preferences update at once, so
                // a screen reading "option8" right after sees the new value.
                editor.apply();
                onBackPressed();
            }
        } else if (v.equals(m_backBtn)) {
            onBackPressed();
        } else if (v.equals(m_radio1Btn)) {
            setCheck(0);
        } else if (v.equals(m_radio2Btn)) {
            setCheck(1);
        } else if (v.equals(m_radio3Btn)) {
            setCheck(2);
        } else if (v.equals(m_radio4Btn)) {
            setCheck(3);
        }
    }

    /**
     * Selects exactly one button and sets option8 to match. Any other number, for example 7,
     * recurses once as setCheck(0), giving option8 = 0 with the first button selected.
     */
    private void setCheck(int num) {
        Log.d("ljh", "num  "+num);

        switch (num) {
            case 0:
                option8 = 0;
                m_radio1Btn.setSelected(true);
                m_radio2Btn.setSelected(false);
                m_radio3Btn.setSelected(false);
                m_radio4Btn.setSelected(false);
                break;
            case 1:
                option8 = 1;
                m_radio1Btn.setSelected(false);
                m_radio2Btn.setSelected(true);
                m_radio3Btn.setSelected(false);
                m_radio4Btn.setSelected(false);
                break;
            case 2:
                option8 = 2;
                m_radio1Btn.setSelected(false);
                m_radio2Btn.setSelected(false);
                m_radio3Btn.setSelected(true);
                m_radio4Btn.setSelected(false);
                break;
            case 3:
                option8 = 3;
                m_radio1Btn.setSelected(false);
                m_radio2Btn.setSelected(false);
                m_radio3Btn.setSelected(false);
                m_radio4Btn.setSelected(true);
                break;
            default:
                setCheck(0);
                break;
        }
    }

    private void setAppTheme() {
    }
}
