/*
 * Shows a count-up parking timer. One start/stop button drives a 60-hour CountDownTimer, and each
 * one-second tick adds to the static countValue. loadingCount turns that count into two-digit
 * hour, minute and second fields. The running state lives in static fields shared by every
 * instance (countTimer, countValue, startNum) and in the "timer" flag of the "profile"
 * preferences, which lets onResume rebuild the button and restart counting. onResume replays a tap
 * through touchCount, which feeds the same touch listener as a real press, and while "demos" is 1
 * taps open demosAlert instead.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.tabRemote;

public class parkingTimer extends fontActivity implements View.OnClickListener{

	private Button moreNum5_Btn;
	private TextView moreNum5_Btn2;
	
	/**
	 * Static, so the running timer and its count outlive this activity instance; setCount cancels
	 * any previous timer before replacing it.
	 */
	public static CountDownTimer countTimer;
	public static int countValue;			// 타이머 값
	/**
	 * The button's role: false means the next tap starts counting, true means it stops.
	 */
	public static Boolean startNum;			// 스타트, 스탑버튼 지향문제
	
	private int hour, min, sec;

	private SharedPreferences prefs;
	
	
	private TextView m_backBtn;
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
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.parkingtimer);
		
		// This preferences file holds the "timer" running flag, the "demos" switch and the
		// "apptheme" choice read below.
		prefs = getSharedPreferences("profile", 0);
		
		moreNum5_Hour = (TextView)findViewById(R.id.moreNum5_Hour);
		moreNum5_Sec = (TextView)findViewById(R.id.moreNum5_Sec);
		moreNum5_Min = (TextView)findViewById(R.id.moreNum5_Min);
		moreNum5_tv1 = (TextView)findViewById(R.id.moreNum5_tv1);
		moreNum5_tv2 = (TextView)findViewById(R.id.moreNum5_tv2);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_explainTxt = (TextView)findViewById(R.id.explainTxt);
		moreNum5_Btn = (Button)findViewById(R.id.moreNum5_Btn);
		// Both controls use mTouchListener rather than click listeners, so touchCount can drive
		// the button with synthetic events.
		moreNum5_Btn.setOnTouchListener(mTouchListener);
		moreNum5_Btn2 = (TextView)findViewById(R.id.moreNum5_Btn2);
		moreNum5_Btn2.setOnTouchListener(mTouchListener);	
		
		m_backBtn = (TextView) findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(this);

		m_background = (ViewGroup)findViewById(R.id.background);

		setFont();
		
	} 
	
	private void setFont(){
		Typeface nanumR = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface nanumL = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		Typeface nanum = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Bold.otf");

		m_titleTxt.setTypeface(nanumR);
		m_backBtn.setTypeface(nanumR);
		moreNum5_Btn2.setTypeface(nanumR);
		moreNum5_Btn.setTypeface(nanumL);
		moreNum5_Hour.setTypeface(nanum);
		moreNum5_Sec.setTypeface(nanum);
		moreNum5_Min.setTypeface(nanum);
		m_explainTxt.setTypeface(nanumL);
		
	}
	
	// 60시간 카운트 타이머
	public void setCount(){
		// Marks the timer as running before starting it, so a later onResume restarts counting.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("timer", true);
		editor.apply();
		
		if(countTimer !=null){
			Log.i("bb: ", "bb");
			countTimer.cancel();
        }
		// 3600000*60 ms is 60 hours (216,000,000, within int range). The timer serves only as a
		// one-second tick source, and its remaining time is ignored.
		countTimer = new CountDownTimer(3600000*60, 1000) {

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
	public void loadingCount(){
		
		// 시간으로 환산
		if(countValue>=60){
			// Example: countValue 3725 gives sec 5 and min 62; min reaches 60, so hour becomes 1
			// and min 2, shown as 01:02:05. Below 60 only sec is set, and hour and min keep
			// whatever the fields last held.
			sec= countValue%60;
			min= countValue/60;
			
			if(min>=60){
				hour = min/60;
				min= min%60;
			}
		}else{
			sec = countValue;
		}
		
		String hourStr=null;
		String minStr=null;
		String secStr=null;

		// Each part is padded to two digits, e.g. 7 becomes "07".
		if(hour<10){
			hourStr="0" + hour;
		}else{
			hourStr = Integer.toString(hour);
		}
		
		if(min<10){
			minStr="0" + min;
		}else{
			minStr = Integer.toString(min);
		}
		
		if(sec<10){
			secStr="0" + sec;
		}else{
			secStr = Integer.toString(sec);
		}
		
		moreNum5_Hour.setText(hourStr);
		moreNum5_Min.setText(minStr);
		moreNum5_Sec.setText(secStr);
		
	}
	
	public void onResume() {
		super.onResume();
		
		// startNum is flipped before touchCount so the replayed tap takes the opposite branch and
		// restores the saved state. A running timer (true) becomes false, so the tap restarts it.
		// A stopped one (false) becomes true, so the tap stops it and refreshes the display and
		// label.
		if(countValue>0 && startNum){
			startNum = false;
			touchCount();
		}else if(countValue>0 && !startNum){
			startNum = true;
			touchCount();
		}else if(countValue==0){
			startNum = false;
		}
		
		// If the saved flag says running, setCount cancels whichever timer is current, including
		// one touchCount just started, and starts a fresh one from the existing countValue.
		if(prefs.getBoolean("timer", false)==true){
			setCount();
		}
		
		setAppTheme();
		
	}
	
	View.OnTouchListener mTouchListener = new View.OnTouchListener() { 
        public boolean onTouch(View v, MotionEvent event) { 
               // The listener returns false, so the button's own touch handling still runs after
               // this code.
               if(v.equals(moreNum5_Btn)) { 
                   if(event.getAction() == MotionEvent.ACTION_DOWN) {
                	   
                	   moreNum5_Btn.setPressed(true); 
                   }
                   else if(event.getAction() == MotionEvent.ACTION_UP) {
                	   
                	   // "demos" defaults to 1 when the key is absent, so taps only reach the
                	   // timer once that preference holds another value.
                	   if(prefs.getInt("demos", 1)==1){
                		   moreNum5_Btn.setPressed(false);
                		   
                		   Intent intent = new Intent(parkingTimer.this,demosAlert.class);
   						   startActivity(intent);
   						   
                	   }else{
                		   // Start path: mark the timer active for tabRemote, switch the button to
                		   // its stop label and red background, then begin ticking.
                		   if(startNum==false){
	                		   tabRemote.parkingTimer=1;
	              		
	                		   startNum = true;
	                		   
	                		   moreNum5_Btn.setText(getResources().getString(R.string.stopTxt));
	                		   moreNum5_Btn.setBackgroundResource(R.drawable.gradi_vertical_red);
	                		   
	                		   setCount();
	                			
	                	   }else{
	                		   Log.i("중지: ", "중지");
	                		   
	                		   // Stop path: the display is refreshed first so sec reflects the
	                		   // final count, then ticking is cancelled. A count on a whole minute
	                		   // (sec 0) shows the start text, and any other count shows the
	                		   // restart text. Clearing "timer" keeps onResume from restarting the
	                		   // count.
	                		   loadingCount();
	                		   countTimer.cancel();
	                		   
	                		   startNum = false;
	                		   
	                		   if(sec==0){
	                			   moreNum5_Btn.setText(getResources().getString(R.string.startTxt));
	                			   moreNum5_Btn.setBackgroundResource(R.drawable.gradi_vertical);
	                		   }else{
	                			   moreNum5_Btn.setText(getResources().getString(R.string.restartTxt));
	                			   moreNum5_Btn.setBackgroundResource(R.drawable.gradi_vertical);
	                		   }
	                		   
	                		   SharedPreferences.Editor editor = prefs.edit();
	                		   editor.putBoolean("timer", false);
	                		   editor.apply();
	                	   }
	                	   
                	   }
                   }
               } 
               else if(v.equals(moreNum5_Btn2)) { 
                   if(event.getAction() == MotionEvent.ACTION_DOWN) { 
                  
                   }
                   else if(event.getAction() == MotionEvent.ACTION_UP) {
                	   
                	   // 초기화
                	   if(prefs.getInt("demos", 1)==1){
                		   
							Intent intent = new Intent(parkingTimer.this,demosAlert.class);
							startActivity(intent);
	   						   
	                	}else{
	                		// Reset cancels any timer, zeroes the fields and displays, and returns
	                		// the button to its start label. tabRemote.parkingTimer is written 0,
	                		// then 1, and finally 0 inside stopCountTimer.
	                		tabRemote.parkingTimer=0;
                 		
                 		   startNum = false;
                 		   
                 		   if(countTimer != null){
                				countTimer.cancel();
                			}
  	                				   
                 		   hour =0;
                		   min =0;
                		   sec =0;
                		   countValue =0;
	                	   moreNum5_Hour.setText("00");
	                	   moreNum5_Min.setText("00");
	                	   moreNum5_Sec.setText("00");
	                	   
	                	   stopAction=0;
	                	   
	                	   tabRemote.parkingTimer=1;
                		   startNum = false;
                		   
                		   moreNum5_Btn.setText(getResources().getString(R.string.startTxt));
                		   moreNum5_Btn.setBackgroundResource(R.drawable.gradi_vertical);
                		   
        				   stopCountTimer();
	                	   
	                	}
               	} 
               } 
               return false;
        } 
	}; 

	
	/**
	 * Dispatches a matching ACTION_DOWN then ACTION_UP at (0,0) to moreNum5_Btn, so the ACTION_UP
	 * branch runs as for a real tap, including the "demos" check.
	 */
	public void touchCount(){
		// Obtain MotionEvent object        
        long downTime = SystemClock.uptimeMillis();        
        long eventTime = SystemClock.uptimeMillis() ;  
        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0, 0, 0);         
        MotionEvent motionEvent2 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0, 0, 0);        
        moreNum5_Btn.dispatchTouchEvent(motionEvent);        
        moreNum5_Btn.dispatchTouchEvent(motionEvent2);  
	}
	
	/**
	 * Clears the count, the tabRemote marker and the saved running flag. It does not cancel
	 * countTimer, so the caller does that first.
	 */
	public void stopCountTimer(){
		countValue=0;	
		
		tabRemote.parkingTimer=0;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("timer", false);
		editor.apply();
	}

	/**
	 * Back is handed to the enclosing activity, which getParent must return as a tabMore for the
	 * cast to succeed.
	 */
	@Override
	public void onBackPressed() {
		tabMore ac = (tabMore) getParent();
		ac.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(m_backBtn)){
			onBackPressed();
		}
	}

	/**
	 * "apptheme" 1 gives a black background with white text; any other value, including a missing
	 * key, gives white with black. It is called from onResume, so a theme change shows on return.
	 */
	private void setAppTheme(){
		if(prefs.getInt("apptheme", 0)==1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			
			moreNum5_Hour.setTextColor(Color.WHITE);
			moreNum5_Sec.setTextColor(Color.WHITE);
			moreNum5_Min.setTextColor(Color.WHITE);
			moreNum5_tv1.setTextColor(Color.WHITE);
			moreNum5_tv2.setTextColor(Color.WHITE);
			m_explainTxt.setTextColor(Color.WHITE);
		}else{
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			
			moreNum5_Hour.setTextColor(Color.BLACK);
			moreNum5_Sec.setTextColor(Color.BLACK);
			moreNum5_Min.setTextColor(Color.BLACK);
			moreNum5_tv1.setTextColor(Color.BLACK);
			moreNum5_tv2.setTextColor(Color.BLACK);
			
			m_explainTxt.setTextColor(Color.BLACK);
		}
		
	}
}
