/*
 * Popup over a transparent, titleless window that shows the scheduledel_dark layout. Each way of
 * closing it leaves a code in the static smartScheduleListDark.resumeInt: 2 for modify, 1 for
 * cancel and 3 for the back key. No intent result is set, so the screen behind learns the outcome
 * only from that field.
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
import com.raltero.magicarmobile.tab.more.smartScheduleListDark;
import com.raltero.magicarmobile.util.RecycleUtil;

public class scheduleDelDark extends fontActivity {
    private Button scheduleDel_modify;
    private Button scheduleDel_cancel;

    private SharedPreferences prefs;

    private ViewGroup m_background;
    private TextView m_explain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.scheduledel_dark);

        scheduleDel_modify = (Button)findViewById(R.id.scheduleDel_modify);
        scheduleDel_cancel = (Button)findViewById(R.id.scheduleDel_cancel);
        scheduleDel_modify.setOnClickListener(mClickListener);
        scheduleDel_cancel.setOnClickListener(mClickListener);

        prefs = getSharedPreferences("profile", 0);

        m_background = (ViewGroup)findViewById(R.id.background);
        m_explain = (TextView)findViewById(R.id.alertsDel_Tv);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writing resumeInt after finish() still works, because finish() only queues the close
            // and the value is in place before the screen behind resumes.
            if (v.equals(scheduleDel_modify) ) {
                finish();
                smartScheduleListDark.resumeInt = 2;
            }else if(v.equals(scheduleDel_cancel)) {
                finish();
                smartScheduleListDark.resumeInt = 1;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back is told apart from cancel by its own code, 3.
        smartScheduleListDark.resumeInt = 3;
        this.finish();
    }


    @Override
    public void onDestroy() {
        // The view tree is handed to RecycleUtil before super.onDestroy, while the window and its
        // views still exist.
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
