/*
 * Titleless two-button popup over a transparent window. Its outcome goes back only through the
 * static smartScheduleList.resumeInt: 2 for the modify button, 1 for cancel and 3 for the back
 * key. Colors follow the "apptheme" value in the private "profile" preferences and are reapplied
 * on every resume, so a theme change made while the popup was covered shows when it returns.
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
import com.raltero.magicarmobile.tab.more.smartScheduleList;
import com.raltero.magicarmobile.util.RecycleUtil;

public class scheduleDel extends fontActivity {
    private Button scheduleDel_modify;
    private Button scheduleDel_cancel;

    private SharedPreferences prefs;

    private ViewGroup m_background;
    private TextView m_explain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.scheduledel);

        scheduleDel_modify = (Button)findViewById(R.id.scheduleDel_modify);
        scheduleDel_cancel = (Button)findViewById(R.id.scheduleDel_cancel);
        scheduleDel_modify.setOnClickListener(mClickListener);
        scheduleDel_cancel.setOnClickListener(mClickListener);

        // Mode 0 keeps the file private to the app. onResume reads the theme through this field,
        // and onCreate always runs before the first onResume, so it is set in time.
        prefs = getSharedPreferences("profile", 0);

        m_background = (ViewGroup)findViewById(R.id.background);
        m_explain = (TextView)findViewById(R.id.alertsDel_Tv);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(scheduleDel_modify) ) {
                finish();
                smartScheduleList.resumeInt = 2;
            }else if(v.equals(scheduleDel_cancel)) {
                finish();
                smartScheduleList.resumeInt = 1;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back gets its own code, 3, separate from both buttons. Because finish() only queues the
        // close, the value is written before the list screen resumes.
        smartScheduleList.resumeInt = 3;
        this.finish();
    }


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
        // theme 1 is the dark mode
        if(prefs.getInt("apptheme", 0) == 1) {
            m_background.setBackgroundColor(Color.BLACK);
            m_explain.setTextColor(Color.WHITE);
        }else {
            m_background.setBackgroundColor(Color.WHITE);
            m_explain.setTextColor(Color.BLACK);
        }
    }
}
