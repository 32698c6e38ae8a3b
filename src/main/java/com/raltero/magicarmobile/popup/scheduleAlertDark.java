/*
 * Shows a titleless popup with the dark schedule-alert layout and two buttons, modify and cancel.
 * Each button closes the popup and leaves a code in the static smartScheduleDark.resumeInt: 2 for
 * modify and 1 for cancel. That field is the only channel back to the screen behind, since no
 * intent result is set.
 */
package com.raltero.magicarmobile.popup;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.tab.more.smartScheduleDark;
import com.raltero.magicarmobile.util.RecycleUtil;

public class scheduleAlertDark extends fontActivity {
    private Button scheduleAlert_modify;
    private Button scheduleAlert_cancel;

    private SharedPreferences prefs;

    private ViewGroup m_background;
    private TextView m_explain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be requested before setContentView, which is why it comes straight after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the layout's own drawing shows and there is
        // no default window fill around it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.schedulealert_dark);

        scheduleAlert_modify = (Button)findViewById(R.id.scheduleAlert_modify);
        scheduleAlert_cancel = (Button)findViewById(R.id.scheduleAlert_cancel);
        scheduleAlert_modify.setOnClickListener(mClickListener);
        scheduleAlert_cancel.setOnClickListener(mClickListener);

        prefs = getSharedPreferences("profile", 0);

        m_background = (ViewGroup)findViewById(R.id.background);
        m_explain = (TextView)findViewById(R.id.alertsDel_Tv);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // finish() only queues the close, so writing resumeInt after it still puts the value
            // in place before the screen behind resumes.
            if (v.equals(scheduleAlert_modify) ) {
                finish();
                smartScheduleDark.resumeInt = 2;
            }else if(v.equals(scheduleAlert_cancel)) {
                finish();
                smartScheduleDark.resumeInt = 1;
            }
        }
    };


    @Override
    public void onDestroy() {
        RecycleUtil.recursiveRecycle(getWindow().getDecorView());
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setAppTheme();
    }

    private void setAppTheme() {
    }
}
