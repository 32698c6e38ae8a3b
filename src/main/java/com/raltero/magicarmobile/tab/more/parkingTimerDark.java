/*
 * Runs a count-up parking timer with separate Start, Stop and Restart buttons and a reset control.
 * The elapsed count stays correct across pauses because it is compared against wall-clock
 * timestamps. countTimer adds to countValue once a second while running, and stopCountTimer adds
 * to stopCountValue while stopped. startTime marks when counting would have begun with no stops,
 * and each restart pushes it forward by the stopped seconds, so onResume can recompute the count
 * after onPause cancelled ticking. State lives in static fields and the "timer" flag in "profile"
 * preferences, which is true only while counting.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.tabRemote;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class parkingTimerDark extends fontActivity implements View.OnClickListener {

    private Button mStartBtn, mReStartBtn, mStopBtn;
	private TextView moreNum5_Btn2;
	
	/**
	 * Both are static and shared across instances: countTimer counts running seconds, and
	 * stopCountTimer counts stopped seconds.
	 */
	public static CountDownTimer countTimer, stopCountTimer;
	public static int countValue;			// 전진 타이머 값
	public static int stopCountValue;

	public static Boolean startNum; // 스타트, 스탑버튼 지향문제
	
	private int hour, min, sec;

	private SharedPreferences prefs;
	
	
	private ImageButton m_backBtn;
	private ViewGroup m_background;
	private TextView m_titleTxt;
	private TextView m_explainTxt;
	
	private TextView moreNum5_Hour;
	private TextView moreNum5_Min;
	private TextView moreNum5_Sec;
	private TextView moreNum5_tv1;
	private TextView moreNum5_tv2;
	
	
	private int startFlag=0;
	private int stopAction=0;
	/**
	 * Wall-clock milliseconds, with 0 meaning unset. startTime is set on a fresh start and moved
	 * forward after each stop; pauseTime is set at a stop and cleared when counting resumes.
	 */
	private static long pauseTime = 0, startTime =0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.parkingtimer_dark);
		
		prefs = getSharedPreferences("profile", 0);

		moreNum5_Hour = (TextView)findViewById(R.id.moreNum5_Hour);
		moreNum5_Sec = (TextView)findViewById(R.id.moreNum5_Sec);
		moreNum5_Min = (TextView)findViewById(R.id.moreNum5_Min);
		moreNum5_tv1 = (TextView)findViewById(R.id.moreNum5_tv1);
		moreNum5_tv2 = (TextView)findViewById(R.id.moreNum5_tv2);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
        mStartBtn = (Button) findViewById(R.id.startBtn);
		mReStartBtn = (Button) findViewById(R.id.restartBtn);
		mStopBtn = (Button) findViewById(R.id.stopBtn);
		moreNum5_Btn2 = (TextView)findViewById(R.id.moreNum5_Btn2);
		
		m_backBtn = (ImageButton) findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(this);

		m_background = (ViewGroup)findViewById(R.id.background);
		// Start is the only action button shown until a tap or onResume changes it.
		mReStartBtn.setVisibility(View.GONE);
		mStopBtn.setVisibility(View.GONE);
        mStartBtn.setOnClickListener(this);
		mReStartBtn.setOnClickListener(this);
		mStopBtn.setOnClickListener(this);
		moreNum5_Btn2.setOnClickListener(this);

		setFont();

        Log.d("ljh", "oncreate");
	} 
	
	private void setFont(){
		Typeface nanumR = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface nanumL = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface nanum = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.otf");
		Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

        m_titleTxt.setTypeface(bold);
		moreNum5_Btn2.setTypeface(nanumR);
		mStartBtn.setTypeface(nanumL);
		mReStartBtn.setTypeface(nanumL);
		mStopBtn.setTypeface(nanumL);
		moreNum5_Hour.setTypeface(nanum);
		moreNum5_Sec.setTypeface(nanum);
		moreNum5_Min.setTypeface(nanum);
		m_explainTxt.setTypeface(nanumL);
	}

	public void onResume() {
		super.onResume();
        Log.d("ljh", "onResume");
        // The timer was running when the screen was left. onPause cancelled ticking but kept this
        // flag, so the count is rebuilt from startTime.
        if (prefs.getBoolean("timer", false)) {
            mStartBtn.setVisibility(View.GONE);
            mStopBtn.setVisibility(View.GONE);
            mReStartBtn.setVisibility(View.VISIBLE);
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Log.d("ljh", "currentDate  " + simpl.format(new Date(currentTime)));
            Log.d("ljh", "strDate  " + simpl.format(new Date(startTime)));

            if (startTime != 0) {
                // Example: startTime 100 s ago and countValue 40 give gap 100, so countValue
                // becomes 40 + (100 - 40) = 100. The count only moves forward; if it already
                // equals or exceeds the gap it is kept.
                int tempCountVal = countValue;
                int gap = (int) ((currentTime - startTime) / 1000);
                Log.d("ljh", "countValue  " + tempCountVal + " gap " + gap);
                if (tempCountVal < gap) {
                    tempCountVal = gap - tempCountVal;
                    countValue = countValue + tempCountVal;
                }
            } else {
                // With no saved start, startTime is derived so that now minus startTime equals the
                // count; e.g. countValue 30 puts startTime 30,000 ms before now.
                startTime = currentTime - countValue * 1000L;
            }
            // These settings replace the Restart-only layout set at the top of this branch, so
            // Stop is visible while counting resumes.
            mStartBtn.setVisibility(View.GONE);
            mStopBtn.setVisibility(View.VISIBLE);
            mReStartBtn.setVisibility(View.GONE);
            setCount();
        } else if(countValue != 0){
            mStartBtn.setVisibility(View.GONE);
            mStopBtn.setVisibility(View.GONE);
            mReStartBtn.setVisibility(View.VISIBLE);
            loadingCount();
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        // Only ticking stops here; the "timer" flag stays true so onResume knows to catch up.
        if (countTimer != null) {
            countTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(m_backBtn)) {
            onBackPressed();
        } else if (view.equals(mStartBtn)) {
            tabRemote.parkingTimer = 1;
            startNum = true;
            // startTime is recorded only on a fresh start. Otherwise the existing value, already
            // shifted past earlier stops, is kept.
            if (countValue == 0) {
                startTime = System.currentTimeMillis();
                SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Log.d("ljh", "click currentDate  " + simpl.format(new Date(startTime)));
            }

            mStartBtn.setVisibility(View.GONE);
            mStopBtn.setVisibility(View.VISIBLE);
            mReStartBtn.setVisibility(View.GONE);
            setCount();

        } else if (view.equals(mReStartBtn)) {
            mStartBtn.setVisibility(View.GONE);
            mStopBtn.setVisibility(View.VISIBLE);
            mReStartBtn.setVisibility(View.GONE);
            setCount();
        } else if (view.equals(mStopBtn)) {
            mStartBtn.setVisibility(View.GONE);
            mStopBtn.setVisibility(View.GONE);
            mReStartBtn.setVisibility(View.VISIBLE);
            // pauseTime is taken only while stopCountValue is 0, that is, at the first stop after
            // counting last resumed or the timer was reset.
            if (stopCountValue == 0) {
                pauseTime = System.currentTimeMillis();
                SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Log.d("ljh", "click pauseTime  " + simpl.format(new Date(pauseTime)));
            }
            stopTimer();
        } else if (view.equals(moreNum5_Btn2)) {
            // Reset returns to a state where only Start is shown.
            mStartBtn.setVisibility(View.VISIBLE);
            mStopBtn.setVisibility(View.GONE);
            mReStartBtn.setVisibility(View.GONE);
            initTimer();
        }
    }

	@Override
	public void onBackPressed() {
		tabMore ac = (tabMore) getParent();
		ac.onBackPressed();
	}

    // 60시간 카운트 타이머
    public void setCount() {

        // Must run before "timer" is set to true, because stopStopTimer folds in the stopped time
        // only while the flag is still false.
        stopStopTimer();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("timer", true);
        editor.apply();

        if (countTimer != null) {
            Log.i("bb: ", "bb");
            countTimer.cancel();
        }
        // 60 hours in ms, used only as a one-second tick source.
        countTimer = new CountDownTimer(3600000 * 60, 1000) {

            public void onTick(long millisUntilFinished) {
                countValue++;
                loadingCount();
            }

            public void onFinish() {
                countTimer.cancel();
            }
        };
        countTimer.start();
    }

    // 카운트 진행 현황 시간 changed
    public void loadingCount() {

        // 시간으로 환산
        if (countValue >= 60) {
            // Example: countValue 3725 gives sec 5 and min 62, then hour 1 and min 2, shown as
            // 01:02:05. Under 60 only sec changes, and hour and min keep their previous values.
            sec = countValue % 60;
            min = countValue / 60;

            if (min >= 60) {
                hour = min / 60;
                min = min % 60;
            }
        } else {
            sec = countValue;
        }

        String hourStr = null;
        String minStr = null;
        String secStr = null;

        // Each part is padded to two digits, e.g. 3 becomes "03".
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = Integer.toString(hour);
        }

        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = Integer.toString(min);
        }

        if (sec < 10) {
            secStr = "0" + sec;
        } else {
            secStr = Integer.toString(sec);
        }

        moreNum5_Hour.setText(hourStr);
        moreNum5_Min.setText(minStr);
        moreNum5_Sec.setText(secStr);

    }

    /**
     * Starts counting stopped seconds before cancelling the running timer, then clears the flag so
     * onResume shows Restart. Start or onResume must have created countTimer first.
     */
    private void stopTimer() {
        setStopCount();
        countTimer.cancel();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("timer", false);
        editor.apply();
    }

    /**
     * Cancels both timers and zeroes the counters, the display, the tabRemote marker and the flag.
     * startTime and pauseTime are left as they are; the next Start with a zero count sets
     * startTime afresh.
     */
    private void initTimer() {
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (stopCountTimer != null) {
            stopCountTimer.cancel();
        }
        hour = 0;
        min = 0;
        sec = 0;
        countValue = 0;
        stopCountValue = 0;
        moreNum5_Hour.setText("00");
        moreNum5_Min.setText("00");
        moreNum5_Sec.setText("00");

        stopAction = 0;
        countValue = 0;
        tabRemote.parkingTimer = 0;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("timer", false);
        editor.apply();
    }

    private void setStopCount() {
        if (stopCountTimer != null) {
            Log.i("bb: ", "bb");
            stopCountTimer.cancel();
        }
        // Ticks only increment stopCountValue; nothing is redrawn while stopped.
        stopCountTimer = new CountDownTimer(3600000 * 60, 1000) {

            public void onTick(long millisUntilFinished) {
                stopCountValue++;
            }

            public void onFinish() {
                countTimer.cancel();
            }
        };
        stopCountTimer.start();
    }

    private void stopStopTimer() {
        // Acts only when resuming from a stop, that is, with a non-zero count and the flag still
        // false. onResume's running path calls setCount with the flag true, so it skips this.
        // stopCountTimer must already exist from a stop.
        if (countValue != 0 && prefs.getBoolean("timer", false) == false) {
            stopCountTimer.cancel();
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Log.d("ljh", "stopStopTimer currentDate  " + simpl.format(new Date(currentTime)));
            Log.d("ljh", "pauseTime  " + simpl.format(new Date(pauseTime)));

            if (pauseTime != 0) {
                int tempCountVal = stopCountValue;
                // Example: the clock shows the stop began 90 s ago, but stopCountValue reached
                // only 30. The gap of 90 lifts stopCountValue to 90, and startTime moves 90,000 ms
                // later, so the running time excludes the stop.
                int gap = (int) ((currentTime - pauseTime) / 1000);
                Log.d("ljh", "stopCountValue  " + tempCountVal + " gap " + gap);
                if (tempCountVal < gap) {
                    tempCountVal = gap - tempCountVal;
                    stopCountValue = stopCountValue + tempCountVal;
                }
            }
            startTime = startTime + (stopCountValue * 1000);
            // Clearing both lets the next Stop record a fresh pauseTime.
            stopCountValue = 0;
            pauseTime = 0;
        }
    }
}
