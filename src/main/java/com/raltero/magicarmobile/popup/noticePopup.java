/*
 * Shows a message popup over the lock screen, with its text taken from the "msg" extra; its two
 * buttons set RESULT_OK or RESULT_CANCELED and then finish. The "mode" extra controls the layout
 * and what gets saved: 0 hides the later checkbox and saves nothing, 2 hides both the checkbox and
 * the cancel button, and any other value shows both. For any non-zero mode, confirm writes the
 * later flag to the "profile" preferences, together with a deadline when the box is checked.
 * Colours follow the "apptheme" preference on every resume.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class noticePopup extends Activity implements View.OnClickListener {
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

        setContentView(R.layout.notice_popup);

        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        setLayout();
        setListener();

        // Without a "msg" extra the layout's own text stays.
        if(getIntent().getStringExtra("msg") != null) {
            notificationAlertTv.setText(getIntent().getStringExtra("msg"));
        }



        // A missing "mode" extra counts as 0.
        if(getIntent().getIntExtra("mode",0) == 0){
            m_laterCheck.setVisibility(View.GONE);
        }else if(getIntent().getIntExtra("mode",0) == 2){
            m_laterCheck.setVisibility(View.GONE);
            m_notificationAlert_cancel.setVisibility(View.GONE);
        }

        // Bound here because setAppTheme in onResume, which always runs after onCreate, paints it.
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

            // In mode 2 the checkbox is hidden but is still read here.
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
     * Always stores whether the box is checked; the deadline is written only when it is checked,
     * so an earlier deadline stays in place otherwise.
     */
    private void checkLater(){
        SharedPreferences.Editor mPref = prefs.edit();

        if(m_laterCheck.isChecked()){
            // 7*24*60*60*1000 is 604,800,000 ms, which fits in an int before it is added to the
            // long clock value.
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

    /**
     * An apptheme of 1 gives a black background with white text; any other value, including a
     * missing one, gives a white background with black text.
     */
    private void setAppTheme() {
        if(prefs.getInt("apptheme", 0) == 1){
            m_background.setBackgroundColor(Color.BLACK);
            m_laterCheck.setTextColor(Color.WHITE);
            notificationAlertTv.setTextColor(Color.WHITE);
        }else{
            m_background.setBackgroundColor(Color.WHITE);
            m_laterCheck.setTextColor(Color.BLACK);
            notificationAlertTv.setTextColor(Color.BLACK);
        }
    }
}
