/*
 * Dark-layout copy of the notice popup: it shows the "msg" extra and finishes with RESULT_OK from
 * confirm or RESULT_CANCELED from cancel. Mode 0 or 2 hides the later checkbox; unlike the light
 * version, mode 2 leaves cancel visible. For any non-zero mode, confirm stores the checkbox state
 * in "profile" and, when it is checked, a deadline seven days ahead.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltero.magicarmobile.R;

public class noticePopupDark extends Activity implements View.OnClickListener {
    private Button m_notificationAlert_cancel, m_notificationAlert_confirm;
    private CheckBox m_laterCheck;
    private TextView notificationAlertTv;

    private SharedPreferences prefs;

    private ViewGroup m_background;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable( new ColorDrawable(0));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.notice_popup_dark);

        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        setLayout();
        setListener();

        if(getIntent().getStringExtra("msg") != null) {
            notificationAlertTv.setText(getIntent().getStringExtra("msg"));
        }

        // A missing "mode" extra counts as 0, which also skips checkLater on confirm.
        if(getIntent().getIntExtra("mode",0) == 0){
            m_laterCheck.setVisibility(View.GONE);
        }else if(getIntent().getIntExtra("mode",0) == 2){
            m_laterCheck.setVisibility(View.GONE);
        }

        m_background = (ViewGroup)findViewById(R.id.background);
    }

    private void setLayout() {
        m_notificationAlert_cancel = (Button) findViewById(R.id.notificationAlert_cancel);
        m_notificationAlert_confirm = (Button) findViewById(R.id.notificationAlert_confirm);
        m_laterCheck = (CheckBox)findViewById(R.id.laterCheck);
        notificationAlertTv = (TextView) findViewById(R.id.notificationAlertTv);
    }

    private void setListener() {
        m_notificationAlert_cancel.setOnClickListener((View.OnClickListener) this);
        m_notificationAlert_confirm.setOnClickListener((View.OnClickListener) this);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(m_notificationAlert_confirm)){
            setResult(RESULT_OK);

            // Modes 1 and 2 both save, and in mode 2 the hidden checkbox is still read.
            if(getIntent().getIntExtra("mode",0) != 0){
                checkLater();
            }

            finish();
        }else if(v.equals(m_notificationAlert_cancel)){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The flag is written every time; notice_day is replaced only when the box is checked.
     */
    private void checkLater(){
        SharedPreferences.Editor mPref = prefs.edit();

        if(m_laterCheck.isChecked()){
            // The deadline is the current time plus 604,800,000 ms, stored as a decimal string.
            mPref.putString("notice_day", Long.toString(System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000)));//7일 더해준값
            mPref.putBoolean("notice_later", m_laterCheck.isChecked());//7일 간 보지 않기 체크됐는지
            mPref.apply();
        }else{
            mPref.putBoolean("notice_later", m_laterCheck.isChecked());//7일 간 보지 않기 체크됐는지
            mPref.apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setAppTheme();
    }

    private void setAppTheme() {

    }
}
