/*
 * Shows and edits a car's maintenance schedule: seven numbered items, each with a kilometre value
 * in an EditText and an on/off flag shown as a row background, plus the car's current mileage.
 * Every server call runs on a daemon thread that posts a what-code to mHandler, and mHandler
 * updates views on the main thread and may start the next call, so a saved item value (setData) is
 * always followed by a full reload (getData). loadingStart opens a loading screen and arms a
 * 30-second timeout message, and loadingStop cancels that timeout and closes the screen after a
 * short delay. When the stored "demos" value is 1, onResume fills the screen from a bundled JSON
 * string instead of the server, and unless that value is 0, button and row taps open demosAlert
 * instead of sending anything.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.editDistancePopupDark;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one tab page; it handles clicks on the back button and the edit-distance label
 * itself, while the seven buttons and the seven rows use the separate listeners mClickListener and
 * mTouchListener.
 */
public class moneyBookDark extends fontActivity implements View.OnClickListener{
    /**
     * The "profile" preferences file, which supplies the demo flag, the encrypted authcode and its
     * macaddress key, mem_seq, car_seq, car_plan_seq, regID and the per-car saved distance used
     * when showing mileage.
     */
    private SharedPreferences prefs;
    /**
     * The seven item rows; touching one toggles that item's flag on the server, and its background
     * shows the flag (list_select_dark when "Y", transparent otherwise).
     */
    private RelativeLayout moreNum6_1RL,moreNum6_2RL,moreNum6_3RL,
            moreNum6_4RL,moreNum6_5RL,moreNum6_6RL,moreNum6_7RL;
    /**
     * The seven per-item kilometre fields; the handler fills them from option1..option7, and
     * pressing Done in one sends its text through setData.
     */
    private EditText moreNum6_1et,moreNum6_2et,moreNum6_3et,
            moreNum6_4et,moreNum6_5et,moreNum6_6et,moreNum6_7et;
    /**
     * The seven per-row buttons, which send the item number with the current mileage through
     * setStatus, and moreNum6_km, which shows the mileage with the saved distance added.
     */
    private TextView moreNum6_1Btn,moreNum6_2Btn,moreNum6_3Btn,
            moreNum6_4Btn,moreNum6_5Btn,moreNum6_6Btn,moreNum6_7Btn,moreNum6_km;
    private TextView m_titleTxt, m_kmTxt,
            m_edit_distance,
            m_engineTitle, m_missionTitle, m_timingbeltTitle, m_aircleanTitle, m_airfilterTitle, m_drivebeltTitle, m_brakeTitle,
            m_engineRemin, m_missionRemin, m_timingbeltRemin, m_aircleanRemin, m_airfilterRemin, m_drivebeltRemin, m_brakeRemin,
            m_remain1, m_remain2, m_remain3, m_remain4, m_remain5, m_remain6, m_remain7;
    private ImageButton m_backTxt;
    private SlideButton moreNum6sb1;
    /**
     * Text of the EditText belonging to the last edited or clicked row, captured on the main
     * thread before BackThread2 starts so the worker thread does not read the view.
     */
    private String option_km;
    /**
     * New flag ("Y" or "N") of the most recently toggled row; BackThread5 sends it and handler
     * case 33 paints the row from it, so both must see the same value that the touch listener
     * wrote.
     */
    public static String option_yn;
    /**
     * Reload switch read by onResume: 0 makes onResume fetch everything again, 4 makes it resend
     * the last toggle through BackThread5, and the handler sets it to 1 after most server answers
     * so a plain resume does not refetch.
     */
    public static int i;
    /**
     * Item number "1" to "7" of the last row acted on; handler case 33 parses it as an int to
     * choose which row to repaint, so it must hold digits when that message arrives.
     */
    public static String option_num;
    /**
     * option1..option7 hold the per-item kilometre values, option1_yn..option7_yn hold each item's
     * flag, and km holds the mileage string exactly as received; getData and setDemos write all of
     * these before posting message 1.
     */
    private String alert_yn,
            option1,option2,option3,option4,option5,option6,option7,
            option1_yn,option2_yn,option3_yn,option4_yn,option5_yn,option6_yn,option7_yn,
            km;
    /**
     * What-code of the loading timeout message; handler case -100 uses the same number as a
     * literal, so the two must change together.
     */
    private int FINISH_LOADING_TIMEOUT = -100;
    private ViewGroup m_background;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up views and listeners only; data loading is left to onResume, which runs right
        // after and checks i.
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moneybook_dark);
        // onResume reads the same "profile" file again before a reload, so both references point
        // at one preferences file.
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        moreNum6_1RL = (RelativeLayout)findViewById(R.id.moreNum6_1RL);
        moreNum6_2RL = (RelativeLayout)findViewById(R.id.moreNum6_2RL);
        moreNum6_3RL = (RelativeLayout)findViewById(R.id.moreNum6_3RL);
        moreNum6_4RL = (RelativeLayout)findViewById(R.id.moreNum6_4RL);
        moreNum6_5RL = (RelativeLayout)findViewById(R.id.moreNum6_5RL);
        moreNum6_6RL = (RelativeLayout)findViewById(R.id.moreNum6_6RL);
        moreNum6_7RL = (RelativeLayout)findViewById(R.id.moreNum6_7RL);

        moreNum6_1et = (EditText)findViewById(R.id.moreNum6_1et);
        moreNum6_2et = (EditText)findViewById(R.id.moreNum6_2et);
        moreNum6_3et = (EditText)findViewById(R.id.moreNum6_3et);
        moreNum6_4et = (EditText)findViewById(R.id.moreNum6_4et);
        moreNum6_5et = (EditText)findViewById(R.id.moreNum6_5et);
        moreNum6_6et = (EditText)findViewById(R.id.moreNum6_6et);
        moreNum6_7et = (EditText)findViewById(R.id.moreNum6_7et);

        moreNum6_1Btn = (TextView)findViewById(R.id.moreNum6_1Btn);
        moreNum6_2Btn = (TextView)findViewById(R.id.moreNum6_2Btn);
        moreNum6_3Btn = (TextView)findViewById(R.id.moreNum6_3Btn);
        moreNum6_4Btn = (TextView)findViewById(R.id.moreNum6_4Btn);
        moreNum6_5Btn = (TextView)findViewById(R.id.moreNum6_5Btn);
        moreNum6_6Btn = (TextView)findViewById(R.id.moreNum6_6Btn);
        moreNum6_7Btn = (TextView)findViewById(R.id.moreNum6_7Btn);

        moreNum6_km = (TextView) findViewById(R.id.moreNum6_km);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_kmTxt = (TextView) findViewById(R.id.kmTxt);

        m_engineRemin = (TextView) findViewById(R.id.engineRemin);
        m_engineTitle = (TextView) findViewById(R.id.engineTitle);
        m_remain1 = (TextView) findViewById(R.id.remain1);
        m_missionRemin = (TextView) findViewById(R.id.missionRemin);
        m_missionTitle = (TextView) findViewById(R.id.missionTitle);
        m_remain2 = (TextView) findViewById(R.id.remain2);
        m_aircleanRemin = (TextView) findViewById(R.id.aircleanRemin);
        m_aircleanTitle = (TextView) findViewById(R.id.aircleanTitle);
        m_remain3 = (TextView) findViewById(R.id.remain3);
        m_airfilterRemin = (TextView) findViewById(R.id.airfilterRemin);
        m_airfilterTitle = (TextView) findViewById(R.id.airfilterTitle);
        m_remain4 = (TextView) findViewById(R.id.remain4);
        m_drivebeltRemin = (TextView) findViewById(R.id.drivebeltRemin);
        m_drivebeltTitle = (TextView) findViewById(R.id.drivebeltTitle);
        m_remain5 = (TextView) findViewById(R.id.remain5);
        m_timingbeltRemin = (TextView) findViewById(R.id.timingbeltRemin);
        m_timingbeltTitle = (TextView) findViewById(R.id.timingbeltTitle);
        m_remain6 = (TextView) findViewById(R.id.remain6);
        m_brakeRemin = (TextView) findViewById(R.id.brakeRemin);
        m_brakeTitle = (TextView) findViewById(R.id.brakeTitle);
        m_remain7 = (TextView) findViewById(R.id.remain7);

        m_edit_distance = (TextView) findViewById(R.id.edit_distance);

        // All rows share one touch listener, which tells them apart by comparing the touched view
        // with each row field.
        moreNum6_1RL.setOnTouchListener(mTouchListener);
        moreNum6_2RL.setOnTouchListener(mTouchListener);
        moreNum6_3RL.setOnTouchListener(mTouchListener);
        moreNum6_4RL.setOnTouchListener(mTouchListener);
        moreNum6_5RL.setOnTouchListener(mTouchListener);
        moreNum6_6RL.setOnTouchListener(mTouchListener);
        moreNum6_7RL.setOnTouchListener(mTouchListener);

        // All seven buttons share mClickListener, which picks the item number by comparing the
        // clicked view with each button field.
        moreNum6_1Btn.setOnClickListener(mClickListener);
        moreNum6_2Btn.setOnClickListener(mClickListener);
        moreNum6_3Btn.setOnClickListener(mClickListener);
        moreNum6_4Btn.setOnClickListener(mClickListener);
        moreNum6_5Btn.setOnClickListener(mClickListener);
        moreNum6_6Btn.setOnClickListener(mClickListener);
        moreNum6_7Btn.setOnClickListener(mClickListener);

        // The activity itself handles the edit-distance label and the back button in onClick.
        m_edit_distance.setOnClickListener(this);

        m_backTxt = (ImageButton)findViewById(R.id.backBtn);
        m_backTxt.setOnClickListener(this);

        // Editor actions are wired only when demos is exactly 0; in any other mode pressing Done
        // in a field runs TextView's default handling and sends nothing.
        if(prefs.getInt("demos",1) == 0){
            // actionId 6 equals EditorInfo.IME_ACTION_DONE. option_num and option_km are set
            // before the thread starts because BackThread2 reads both fields when it runs;
            // loadingStart comes first so the timeout is armed before any reply can arrive.
            moreNum6_1et.setOnEditorActionListener(new TextView.OnEditorActionListener() { public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == 6){
                    option_num = "1";
                    option_km = moreNum6_1et.getText().toString();
                    loadingStart();

                    BackThread2 thread=new BackThread2();
                    thread.setDaemon(true);
                    thread.start();
                }

                // Returning true for every action marks it handled, so TextView skips its own
                // default handling for the Done key as well as for any other key.
                return true;
                }
            });

            // Same flow as item 1, for item "2" and its own field.
            moreNum6_2et.setOnEditorActionListener(new TextView.OnEditorActionListener() { public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == 6 ){
                    option_num = "2";
                    option_km = moreNum6_2et.getText().toString();
                    loadingStart();

                    BackThread2 thread=new BackThread2();
                    thread.setDaemon(true);
                    thread.start();
                }

                return true;
                }
            });

            // Same flow as item 1, for item "3".
            moreNum6_3et.setOnEditorActionListener(new TextView.OnEditorActionListener() { public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == 6){

                    option_num = "3";
                    option_km = moreNum6_3et.getText().toString();
                    loadingStart();

                    BackThread2 thread=new BackThread2();
                    thread.setDaemon(true);
                    thread.start();


                }

                return true;	 }
            });

            // Same flow as item 1, for item "4".
            moreNum6_4et.setOnEditorActionListener(new TextView.OnEditorActionListener() { public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == 6){
                    option_num = "4";
                    option_km = moreNum6_4et.getText().toString();
                    loadingStart();

                    BackThread2 thread=new BackThread2();
                    thread.setDaemon(true);
                    thread.start();
                }

                return true;	 }
            });

            // Same flow as item 1, for item "5".
            moreNum6_5et.setOnEditorActionListener(new TextView.OnEditorActionListener() { public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == 6){
                    option_num = "5";
                    option_km = moreNum6_5et.getText().toString();
                    loadingStart();

                    BackThread2 thread=new BackThread2();
                    thread.setDaemon(true);
                    thread.start();
                }

                return true;	 }
            });

            // Same flow as item 1, for item "6".
            moreNum6_6et.setOnEditorActionListener(new TextView.OnEditorActionListener() { public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == 6){
                    option_num = "6";
                    option_km = moreNum6_6et.getText().toString();
                    loadingStart();

                    BackThread2 thread=new BackThread2();
                    thread.setDaemon(true);
                    thread.start();
                }

                return true;	 }
            });

            // Same flow as item 1, for item "7".
            moreNum6_7et.setOnEditorActionListener(new TextView.OnEditorActionListener() { public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == 6){
                    option_num = "7";
                    option_km = moreNum6_7et.getText().toString();
                    loadingStart();

                    BackThread2 thread=new BackThread2();
                    thread.setDaemon(true);
                    thread.start();
                }

                return true;	 }
            });
        }

        m_background = (ViewGroup) findViewById(R.id.background);
        // Resetting the shared static to 0 makes the first onResume of this instance load data,
        // even if an earlier instance left it at 1.
        i = 0;
        Log.d("ljh", "oncreate  iii  " + moneyBookDark.i);
    }

    /**
     * Loads four weights of the same font from assets and applies them: Bold to the title and
     * mileage, Light to the km label, Medium to item titles and Regular to everything else. It
     * runs on every onResume, so each resume creates the four Typeface objects again.
     */
    private void setFont() {
        // Typeface 생성
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface typeface3 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
        Typeface typeface4 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");

        // 텍스트뷰에 적용
        m_titleTxt.setTypeface(typeface3);
        m_kmTxt.setTypeface(typeface2);
        moreNum6_km.setTypeface(typeface3);
        m_engineRemin.setTypeface(typeface1); 		m_engineTitle.setTypeface(typeface4); 		m_remain1.setTypeface(typeface1);
        m_missionRemin.setTypeface(typeface1);		m_missionTitle.setTypeface(typeface4);		m_remain2.setTypeface(typeface1);
        m_aircleanRemin.setTypeface(typeface1); 	m_aircleanTitle.setTypeface(typeface4);		m_remain3.setTypeface(typeface1);
        m_airfilterRemin.setTypeface(typeface1);	m_airfilterTitle.setTypeface(typeface4); 	m_remain4.setTypeface(typeface1);
        m_drivebeltRemin.setTypeface(typeface1); 	m_drivebeltTitle.setTypeface(typeface4);	m_remain5.setTypeface(typeface1);
        m_timingbeltRemin.setTypeface(typeface1);	m_timingbeltTitle.setTypeface(typeface4);	m_remain6.setTypeface(typeface1);
        m_brakeRemin.setTypeface(typeface1);		m_brakeTitle.setTypeface(typeface4);		m_remain7.setTypeface(typeface1);

        moreNum6_1Btn.setTypeface(typeface1);
        moreNum6_2Btn.setTypeface(typeface1);
        moreNum6_3Btn.setTypeface(typeface1);
        moreNum6_4Btn.setTypeface(typeface1);
        moreNum6_5Btn.setTypeface(typeface1);
        moreNum6_6Btn.setTypeface(typeface1);
        moreNum6_7Btn.setTypeface(typeface1);
        m_edit_distance.setTypeface(typeface1);

    }

    public void setBtnImg(){
    }

    /**
     * Per-row button handler; in live mode it sends the row's item number together with the
     * mileage. BackThread3 passes the km field, the mileage last loaded by getData, to setStatus,
     * not option_km; for example, with the server mileage at "12000", a tap on the third button
     * sends num "3" and km "12000" whatever field 3 contains.
     */
    View.OnClickListener mClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            if(prefs.getInt("demos",1) == 0){
                if(v.equals(moreNum6_1Btn)){

                    // The loading screen and timeout start before the request so the screen is up
                    // while the thread runs; success leads to handler case 3, which reloads all
                    // data.
                    loadingStart();
                    option_km = moreNum6_1et.getText().toString();
                    option_num = "1";
                    BackThread3 thread=new BackThread3();
                    thread.setDaemon(true);
                    thread.start();
                }
                else if(v.equals(moreNum6_2Btn)){

                    loadingStart();
                    option_km = moreNum6_2et.getText().toString();
                    option_num = "2";
                    BackThread3 thread=new BackThread3();
                    thread.setDaemon(true);
                    thread.start();
                }
                else if(v.equals(moreNum6_3Btn)){

                    loadingStart();
                    option_km = moreNum6_3et.getText().toString();
                    option_num = "3";
                    BackThread3 thread=new BackThread3();
                    thread.setDaemon(true);
                    thread.start();
                }
                else if(v.equals(moreNum6_4Btn)){

                    loadingStart();
                    option_km = moreNum6_4et.getText().toString();
                    option_num = "4";
                    BackThread3 thread=new BackThread3();
                    thread.setDaemon(true);
                    thread.start();
                }
                else if(v.equals(moreNum6_5Btn)){

                    loadingStart();
                    option_km = moreNum6_5et.getText().toString();
                    option_num = "5";
                    BackThread3 thread=new BackThread3();
                    thread.setDaemon(true);
                    thread.start();
                }
                else if(v.equals(moreNum6_6Btn)){

                    loadingStart();
                    option_km = moreNum6_6et.getText().toString();
                    option_num = "6";
                    BackThread3 thread=new BackThread3();
                    thread.setDaemon(true);
                    thread.start();
                }
                else if(v.equals(moreNum6_7Btn)){

                    loadingStart();
                    option_km = moreNum6_7et.getText().toString();
                    option_num = "7";
                    BackThread3 thread=new BackThread3();
                    thread.setDaemon(true);
                    thread.start();
                }
            }
            else{
                // Any demos value other than 0 leads here, so in demo mode the buttons only show
                // demosAlert.
                Intent intent = new Intent(moneyBookDark.this, demosAlert.class);
                startActivity(intent);
            }

        }
    };

    /**
     * Row tap handler; it acts only on ACTION_UP, so one tap toggles once even though the listener
     * also sees the DOWN and MOVE events.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener(){
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() == MotionEvent.ACTION_UP){
                if(prefs.getInt("demos",1) == 0){

                    // The item's own flag and the shared option_yn are both flipped before the
                    // request, so the row field already holds the new value while the server call
                    // is pending; only message 33 repaints the row.
                    if(v.equals(moreNum6_1RL)){

                        if(event.getAction() == MotionEvent.ACTION_UP){
                            option_num = "1";
                            // Using "Y".equals keeps a null flag from throwing: anything that is
                            // not exactly "Y", null included, becomes "Y", and "Y" becomes "N".
                            if("Y".equals(option1_yn)){
                                option1_yn = "N";
                                option_yn = "N";
                            }
                            else{
                                option1_yn = "Y";
                                option_yn = "Y";
                            }
                        }

                    }
                    else if(v.equals(moreNum6_2RL)){

                        if(event.getAction() == MotionEvent.ACTION_UP){
                            option_num = "2";
                            if("Y".equals(option2_yn)){
                                option2_yn = "N";
                                option_yn = "N";
                            }
                            else{
                                option2_yn = "Y";
                                option_yn = "Y";
                            }
                        }
                    }
                    else if(v.equals(moreNum6_3RL)){

                        if(event.getAction() == MotionEvent.ACTION_UP){
                            option_num = "3";
                            if("Y".equals(option3_yn)){
                                option3_yn = "N";
                                option_yn = "N";
                            }
                            else{
                                option3_yn = "Y";
                                option_yn = "Y";
                            }
                        }
                    }
                    else if(v.equals(moreNum6_4RL)){

                        if(event.getAction() == MotionEvent.ACTION_UP){
                            option_num = "4";
                            if("Y".equals(option4_yn)){
                                option4_yn = "N";
                                option_yn = "N";
                            }
                            else{
                                option4_yn = "Y";
                                option_yn = "Y";
                            }
                        }
                    }
                    else if(v.equals(moreNum6_5RL)){

                        if(event.getAction() == MotionEvent.ACTION_UP){
                            option_num = "5";
                            // Item 5 reaches the same result as the other rows through an explicit
                            // null check: null becomes "Y", "Y" becomes "N" and any other value
                            // becomes "Y".
                            if(option5_yn != null){
                                if(option5_yn.compareTo("Y") == 0){
                                    option5_yn = "N";
                                    option_yn = "N";
                                }
                                else{
                                    option5_yn = "Y";
                                    option_yn = "Y";
                                }
                            }
                            else{
                                option5_yn = "Y";
                                option_yn = "Y";
                            }
                        }
                    }
                    else if(v.equals(moreNum6_6RL)){

                        if(event.getAction() == MotionEvent.ACTION_UP){
                            option_num = "6";
                            if("Y".equals(option6_yn)){
                                option6_yn = "N";
                                option_yn = "N";
                            }
                            else{
                                option6_yn = "Y";
                                option_yn = "Y";
                            }
                        }
                    }
                    else if(v.equals(moreNum6_7RL)){

                        if(event.getAction() == MotionEvent.ACTION_UP){
                            option_num = "7";
                            if("Y".equals(option7_yn)){
                                option7_yn = "N";
                                option_yn = "N";
                            }
                            else{
                                option7_yn = "Y";
                                option_yn = "Y";
                            }
                        }
                    }
                    // One request per ACTION_UP in live mode; BackThread5 reads option_num and
                    // option_yn when it runs, so these fields carry the item just toggled.
                    loadingStart();
                    BackThread5 thread=new BackThread5();
                    thread.setDaemon(true);
                    thread.start();
                }
                else{
                    // In any mode other than 0, a row tap opens demosAlert and leaves the flags
                    // untouched.
                    Intent intent = new Intent(moneyBookDark.this, demosAlert.class);
                    startActivity(intent);
                }
            }

            // Returning false leaves the touch unconsumed, so the view's own touch handling still
            // runs after this listener.
            return false;
        }
    };


    /**
     * Created during field initialisation on the main thread, so every handleMessage call runs on
     * the UI thread; the worker threads only post what-codes here and never touch views directly.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg){

            switch(msg.what){
                // Sent by getData on result 1 or by setDemos; it paints mileage, the seven values
                // and the seven row backgrounds from the fields those methods just filled.
                case 1:

                    Log.i("msg: ","1");

                    i = 1;
                    // km must be a plain integer string, because Integer.parseInt throws
                    // NumberFormatException on anything else and nothing here catches it.
                    int distance = Integer.parseInt(km);
                    int kmTmp = 0;
                    // Adds the per-car saved distance (key "saved_distance-" plus car_seq) to the
                    // server mileage when it is non-zero; for example km "12000" with a saved 350
                    // shows " 12350 km", and with nothing saved it shows " 12000 km".
                    kmTmp = ((prefs.getInt("saved_distance-"+prefs.getString("car_seq", ""), 0) != 0)? 
                            Integer.parseInt(km)+prefs.getInt("saved_distance-"+prefs.getString("car_seq", ""), 0)
                            : Integer.parseInt(km)); 
                    moreNum6_km.setText(" "+Integer.toString(kmTmp)+" km");
                    moreNum6_1et.setText(option1);
                    moreNum6_2et.setText(option2);
                    moreNum6_3et.setText(option3);
                    moreNum6_4et.setText(option4);
                    moreNum6_5et.setText(option5);
                    moreNum6_6et.setText(option6);
                    moreNum6_7et.setText(option7);
                    // Each flag must be non-null here because compareTo is called on it; getData
                    // and setDemos set all seven before sending message 1, and a flag equal to "Y"
                    // selects the highlight drawable.
                    if(option1_yn.compareTo("Y") == 0){

                        moreNum6_1RL.setBackgroundResource(R.drawable.list_select_dark);
                    }
                    else{
                        // "#00000000" has alpha 0, so an item that is off shows no background
                        // colour at all.
                        moreNum6_1RL.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    if(option2_yn.compareTo("Y") == 0){

                        moreNum6_2RL.setBackgroundResource(R.drawable.list_select_dark);
                    }
                    else{
                        moreNum6_2RL.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    if(option3_yn.compareTo("Y") == 0){

                        moreNum6_3RL.setBackgroundResource(R.drawable.list_select_dark);
                    }
                    else{
                        moreNum6_3RL.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    if(option4_yn.compareTo("Y") == 0){

                        moreNum6_4RL.setBackgroundResource(R.drawable.list_select_dark);
                    }
                    else{
                        moreNum6_4RL.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    if(option5_yn.compareTo("Y") == 0){

                        moreNum6_5RL.setBackgroundResource(R.drawable.list_select_dark);
                    }
                    else{
                        moreNum6_5RL.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    if(option6_yn.compareTo("Y") == 0){

                        moreNum6_6RL.setBackgroundResource(R.drawable.list_select_dark);
                    }
                    else{
                        moreNum6_6RL.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    if(option7_yn.compareTo("Y") == 0){

                        moreNum6_7RL.setBackgroundResource(R.drawable.list_select_dark);
                    }
                    else{
                        moreNum6_7RL.setBackgroundColor(Color.parseColor("#00000000"));
                    }

                    // Demo loading never calls loadingStart, so there is no loading screen to
                    // close when demos is 1.
                    if(prefs.getInt("demos",1) != 1){
                        loadingStop();}
                    break;

                // Sent after setData succeeds; it reloads everything with getData. No new
                // loadingStart is called, so the screen and the 30-second timeout from the
                // original request cover both calls.
                case 2:
                    BackThread thread=new BackThread();
                    thread.setDaemon(true);
                    thread.start();
                    break;

                // The server answered -1: loading ends with no message to the user and the views
                // keep their old values.
                case -1:
                    i = 1;
                    loadingStop();
                    break;

                // The server answered -2: after the pass1 toast the user is sent to loginDark and
                // this activity finishes, so the user cannot return to it with Back.
                case -2:

                    i = 1;
                    loadingStop();
                    Toast.makeText(moneyBookDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(moneyBookDark.this, loginDark.class);
                    startActivity(intent);
                    finish();
                    break;

                // Sent when the reply is not a JSON object with an int "result", which includes
                // the case where no reply was read at all.
                case -3:
                    i = 1;
                    loadingStop();
                    Toast.makeText(moneyBookDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                    break;

                // Sent after setStatus succeeds; like case 2 it reloads all data, but it sets i to
                // 1 first.
                case 3:
                    i = 1;
                    BackThread thread2=new BackThread();
                    thread2.setDaemon(true);
                    thread2.start();
                    break;

                // Sent after setStatus2 succeeds; only the toggled row is repainted, using
                // option_num to pick the row and option_yn to pick its background.
                case 33:
                    Log.i("msg: ","33");

                    i = 1;
                    loadingStop();
                    // A value outside 1..7 matches no case, so no row changes; a non-numeric
                    // option_num throws NumberFormatException.
                    switch(Integer.parseInt(option_num)){
                        case 1:
                            if(option_yn.compareTo("Y") == 0){

                                moreNum6_1RL.setBackgroundResource(R.drawable.list_select_dark);
                            }
                            else{
                                moreNum6_1RL.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                            break;
                        case 2:
                            if(option_yn.compareTo("Y") == 0){

                                moreNum6_2RL.setBackgroundResource(R.drawable.list_select_dark);
                            }
                            else{
                                moreNum6_2RL.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                            break;
                        case 3:
                            if(option_yn.compareTo("Y") == 0){

                                moreNum6_3RL.setBackgroundResource(R.drawable.list_select_dark);
                            }
                            else{
                                moreNum6_3RL.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                            break;
                        case 4:
                            if(option_yn.compareTo("Y") == 0){

                                moreNum6_4RL.setBackgroundResource(R.drawable.list_select_dark);
                            }
                            else{
                                moreNum6_4RL.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                            break;
                        case 5:
                            if(option_yn.compareTo("Y") == 0){

                                moreNum6_5RL.setBackgroundResource(R.drawable.list_select_dark);
                            }
                            else{
                                moreNum6_5RL.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                            break;
                        case 6:
                            if(option_yn.compareTo("Y") == 0){

                                moreNum6_6RL.setBackgroundResource(R.drawable.list_select_dark);
                            }
                            else{
                                moreNum6_6RL.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                            break;
                        case 7:
                            if(option_yn.compareTo("Y") == 0){

                                moreNum6_7RL.setBackgroundResource(R.drawable.list_select_dark);
                            }
                            else{
                                moreNum6_7RL.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                            break;
                    }
                    break;

                // The 30-second timeout fired with the request still unanswered; loading is closed
                // so the screen cannot stay stuck behind the loading activity.
                case -100:
                    mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
                    loadingStop();
                    break;

                // Sent after setAllStatus succeeds; it ends loading and shows the server1 string,
                // the same text used for the -3 case.
                case 4:
                    i = 1;
                    loadingStop();
                    Toast.makeText(moneyBookDark.this, getResources().getString(R.string.server1), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Runs getData off the main thread; started from onResume and from handler cases 2 and 3.
     */
    class BackThread extends Thread{
        public void run(){
            getData();
        }
    }

    /**
     * Fetches every item value, every flag, alert_yn, car_plan_seq and the mileage for the current
     * car_seq, then posts 1, -1, -2 or -3 to mHandler. A result code other than 1, -1 or -2 posts
     * nothing, so only the 30-second timeout closes loading in that case.
     */
    public void getData(){

        // The stored authcode is decrypted with the stored macaddress as key before it is sent;
        // both default to empty strings when missing.
        DescryptDES desencrypt = new DescryptDES(prefs.getString("macaddress",""));
        String authCodeStr = desencrypt.decrypt(prefs.getString("authcode","")); //String decode

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode",authCodeStr)); // 인증 코드
        nameValuePairs.add(new BasicNameValuePair("mem_seq",prefs.getString("mem_seq", ""))); //사용자 고유 일련번호
        nameValuePairs.add(new BasicNameValuePair("car_seq",prefs.getString("car_seq", ""))); // 자동차 고유 일련번호
        nameValuePairs.add(new BasicNameValuePair("device_token",prefs.getString("regID",""))); // device token
        nameValuePairs.add(new BasicNameValuePair("device_type","A")); // A:Android(고정)

        // Stays "11" if the request or the read fails: with is still null the reader throws, that
        // exception is caught, and new JSONObject("11") then throws JSONException because a bare
        // number is not an object, which ends in message -3.
        String result = "11";
        InputStream is = null;
        HttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Connect and read timeouts both come from the httpTimeOut string resource and are
            // given in milliseconds; the resource must parse as an int or this request fails and
            // ends in message -3.
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(getResources().getString(R.string.smartalarm));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch(Exception e) {
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        // convert response to string
        try {
            // readLine drops line terminators, so a multi-line reply is joined without separators;
            // this still parses as long as the JSON does not depend on them.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
        } catch(Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
            try { if(is != null) is.close(); } catch(Exception ignored) { }
        } finally {
            // The connection manager is shut down whether the read succeeded or not, so each call
            // frees its own client.
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        try {
            // The reply must be a JSON object whose int "result" key selects the outcome; a
            // missing key throws JSONException and posts -3.
            JSONObject json_data = new JSONObject(result);
            int code=(json_data.getInt("result"));
            switch(code) {
                case 1:
                    // In the success case all seven values, all seven flags, alert_yn and km must
                    // be present, since each getString throws JSONException when its key is
                    // missing.
                    SharedPreferences.Editor editor = prefs.edit();
                    option1 = json_data.getString("option1_d");
                    option2 = json_data.getString("option2_d");
                    option3 = json_data.getString("option3_d");
                    option4 = json_data.getString("option4_d");
                    option5 = json_data.getString("option5_d");
                    option6 = json_data.getString("option6_d");
                    option7 = json_data.getString("option7_d");

                    option1_yn = json_data.getString("option1_yn");
                    option2_yn = json_data.getString("option2_yn");
                    option3_yn = json_data.getString("option3_yn");
                    option4_yn = json_data.getString("option4_yn");
                    option5_yn = json_data.getString("option5_yn");
                    option6_yn = json_data.getString("option6_yn");
                    option7_yn = json_data.getString("option7_yn");

                    alert_yn = json_data.getString("alert_yn");

                    // car_plan_seq is stored here and read back by setData, setStatus,
                    // setAllStatus and setStatus2, so those calls send an up-to-date value only
                    // after a successful getData or setDemos.
                    editor.putString("car_plan_seq", json_data.getString("car_plan_seq"));
                    editor.apply();
                    km = json_data.getString("km");

                    // Posted last so the handler reads the fields only after all of them are
                    // written.
                    mHandler.sendEmptyMessage(1);
                    break;

                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;

                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
            }

        } catch(JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Runs setData with the option_num and option_km the editor listener set just before starting
     * it.
     */
    class BackThread2 extends Thread{
        public void run(){
            setData(option_num,option_km);

        }
    }

    /**
     * Saves one item's kilometre value: num is the item number and km (this parameter, not the
     * field) is sent as "km_m". On result 1 it posts 2, which reloads all data through getData;
     * -1, -2 and parse failures map to the same handler cases as in getData.
     */
    public void setData(String num,String km){

        DescryptDES desencrypt = new DescryptDES(prefs.getString("macaddress",""));
        String authCodeStr = desencrypt.decrypt(prefs.getString("authcode","")); //String decode

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode",authCodeStr)); // 인증 코드
        nameValuePairs.add(new BasicNameValuePair("mem_seq",prefs.getString("mem_seq", ""))); //사용자 고유 일련번호
        nameValuePairs.add(new BasicNameValuePair("car_plan_seq",prefs.getString("car_plan_seq", ""))); // 자동차 스캔 일련번호
        nameValuePairs.add(new BasicNameValuePair("num",num)); // 체크 순서
        nameValuePairs.add(new BasicNameValuePair("km_m",km)); // 입력할 일정 km
        nameValuePairs.add(new BasicNameValuePair("device_token",prefs.getString("regID",""))); // device token
        nameValuePairs.add(new BasicNameValuePair("device_type","A")); // A:Android(고정)

        String result = "11";
        InputStream is = null;
        HttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);
            // Same endpoint resource as setStatus; the two requests differ only in sending "km_m"
            // here and "km" there.
            HttpPost httppost = new HttpPost(getResources().getString(R.string.smartalarm3));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch(Exception e) {
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        // convert response to string
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
        } catch(Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
            try { if(is != null) is.close(); } catch(Exception ignored) { }
        } finally {
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        try {
            JSONObject json_data = new JSONObject(result);
            int code=(json_data.getInt("result"));
            switch(code) {
                case 1:

                    mHandler.sendEmptyMessage(2);
                    break;

                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;

                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
            }

        } catch(JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Runs setStatus with the current option_num and the km field, the mileage from the last load.
     */
    class BackThread3 extends Thread{
        public void run(){
            setStatus(option_num,km);

        }
    }

    /**
     * Sends an item number with the current mileage as "km" to the smartalarm3 endpoint; on result
     * 1 it posts 3, which sets i to 1 and reloads all data.
     */
    public void setStatus(String num,String km){

        DescryptDES desencrypt = new DescryptDES(prefs.getString("macaddress",""));
        String authCodeStr = desencrypt.decrypt(prefs.getString("authcode","")); //String decode

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode",authCodeStr)); // 인증 코드
        nameValuePairs.add(new BasicNameValuePair("mem_seq",prefs.getString("mem_seq", ""))); //사용자 고유 일련번호
        nameValuePairs.add(new BasicNameValuePair("car_plan_seq",prefs.getString("car_plan_seq", ""))); // 자동차 스캔 일련번호
        nameValuePairs.add(new BasicNameValuePair("num",num)); // 항목번호(??)
        nameValuePairs.add(new BasicNameValuePair("km",km)); // 현재 주행거리
        nameValuePairs.add(new BasicNameValuePair("device_token",prefs.getString("regID",""))); // device token
        nameValuePairs.add(new BasicNameValuePair("device_type","A")); // A:Android(고정)

        String result = "11";
        InputStream is = null;
        HttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(getResources().getString(R.string.smartalarm3));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch(Exception e) {
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        // convert response to string
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
        } catch(Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
            try { if(is != null) is.close(); } catch(Exception ignored) { }
        } finally {
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        try {
            JSONObject json_data = new JSONObject(result);
            int code=(json_data.getInt("result"));
            switch(code) {
                case 1:
                    mHandler.sendEmptyMessage(3);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;

                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
            }

        } catch(JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Runs setAllStatus with option_yn as the value for every item at once.
     */
    class BackThread4 extends Thread{
        public void run(){
            setAllStatus(option_yn);

        }
    }

    /**
     * Sends yn as "alert_yn" to the smartalarm4 endpoint together with car_plan_seq; on result 1
     * it posts 4, and -1, -2 and parse failures are handled as in the other requests.
     */
    public void setAllStatus(String yn){

        DescryptDES desencrypt = new DescryptDES(prefs.getString("macaddress",""));
        String authCodeStr = desencrypt.decrypt(prefs.getString("authcode","")); //String decode

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode",authCodeStr)); // 인증 코드
        nameValuePairs.add(new BasicNameValuePair("mem_seq",prefs.getString("mem_seq", ""))); //사용자 고유 일련번호
        nameValuePairs.add(new BasicNameValuePair("car_plan_seq",prefs.getString("car_plan_seq", ""))); // 자동차 스캔 일련번호
        nameValuePairs.add(new BasicNameValuePair("alert_yn",yn)); // 전체 설정값
        nameValuePairs.add(new BasicNameValuePair("device_token",prefs.getString("regID",""))); // device token
        nameValuePairs.add(new BasicNameValuePair("device_type","A")); // A:Android(고정)
        Log.i("yn ", yn);

        String result = "11";
        InputStream is = null;
        HttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(getResources().getString(R.string.smartalarm4));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch(Exception e) {
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        // convert response to string
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
        } catch(Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
            try { if(is != null) is.close(); } catch(Exception ignored) { }
        } finally {
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        try {
            JSONObject json_data = new JSONObject(result);
            int code=(json_data.getInt("result"));
            switch(code) {
                case 1:
                    mHandler.sendEmptyMessage(4);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;

                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
            }

        } catch(JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Runs setStatus2 with the item number and flag written by the touch listener, or still held
     * from an earlier toggle when onResume starts it with i at 4.
     */
    class BackThread5 extends Thread{
        public void run(){
            setStatus2(option_num,option_yn);
        }
    }

    /**
     * Sends one item's new on/off flag as "option_yn" to the smartalarm2 endpoint; on result 1 it
     * posts 33, which repaints only that item's row from option_yn.
     */
    public void setStatus2(String num,String option_yn){

        DescryptDES desencrypt = new DescryptDES(prefs.getString("macaddress",""));
        String authCodeStr = desencrypt.decrypt(prefs.getString("authcode","")); //String decode

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode",authCodeStr)); // 인증 코드
        nameValuePairs.add(new BasicNameValuePair("mem_seq",prefs.getString("mem_seq", ""))); //사용자 고유 일련번호
        nameValuePairs.add(new BasicNameValuePair("car_plan_seq",prefs.getString("car_plan_seq", ""))); // 자동차 스캔 일련번호
        nameValuePairs.add(new BasicNameValuePair("num",num)); // 항목번호(??)
        nameValuePairs.add(new BasicNameValuePair("option_yn",option_yn)); // 사용 여부
        nameValuePairs.add(new BasicNameValuePair("device_token",prefs.getString("regID",""))); // device token
        nameValuePairs.add(new BasicNameValuePair("device_type","A")); // A:Android(고정)

        String result = "11";
        InputStream is = null;
        HttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(getResources().getString(R.string.smartalarm2));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch(Exception e) {
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        // convert response to string
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
        } catch(Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
            try { if(is != null) is.close(); } catch(Exception ignored) { }
        } finally {
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        try {
            JSONObject json_data = new JSONObject(result);
            int code=(json_data.getInt("result"));
            switch(code) {
                case 1:
                    mHandler.sendEmptyMessage(33);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;

                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
            }

        } catch(JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Decides what to load on every return to this screen, using the static i: 0 loads all data, 4
     * resends the last toggle, and any other value keeps the views as they are. Fonts are applied
     * in every case.
     */
    @Override
    public void onResume(){
        super.onResume();

        Log.d("ljh", "onResume  iii  " + moneyBookDark.i);
        if(moneyBookDark.i == 0){
            // Demo mode reads bundled data instead of calling the server and never starts the
            // loading screen.
            if(prefs.getInt("demos",1) == 1){
                Log.i("cc: ","cc");
                setDemos();
            }
            else{

                loadingStart();
                // The preferences are fetched again before the request; this returns the same
                // "profile" file that onCreate opened.
                prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
                BackThread thread=new BackThread();
                thread.setDaemon(true);
                thread.start();

                setBtnImg();
            }

        }
        else if(moneyBookDark.i == 4){

            // Resends option_num and option_yn as they stand, so whatever last set i to 4 must
            // also leave both fields holding the item and flag to send.
            loadingStart();
            BackThread5 thread=new BackThread5();
            thread.setDaemon(true);
            thread.start();
        }

        // Runs after the data request has only been started, so fonts are set while the request is
        // still in flight.
        setFont();
        setAppTheme();
    }

    /**
     * Fills the same fields as getData from the demosmorenum6 string resource, whose keys are
     * option1..option7 without the "_d" suffix, then posts message 1 so the handler paints them. A
     * missing key only prints the JSONException, and the screen stays unfilled.
     */
    public void setDemos(){
        try {
            String tt;
            tt = getResources().getString(R.string.demosmorenum6);
            JSONObject json_data = new JSONObject(tt);

            SharedPreferences.Editor editor = prefs.edit();
            option1 = json_data.getString("option1");
            option2 = json_data.getString("option2");
            option3 = json_data.getString("option3");
            option4 = json_data.getString("option4");
            option5 = json_data.getString("option5");
            option6 = json_data.getString("option6");
            option7 = json_data.getString("option7");

            option1_yn = json_data.getString("option1_yn");
            option2_yn = json_data.getString("option2_yn");
            option3_yn = json_data.getString("option3_yn");
            option4_yn = json_data.getString("option4_yn");
            option5_yn = json_data.getString("option5_yn");
            option6_yn = json_data.getString("option6_yn");
            option7_yn = json_data.getString("option7_yn");

            alert_yn = json_data.getString("alert_yn");

            // Demo data also writes car_plan_seq into preferences, replacing any value saved by an
            // earlier live getData.
            editor.putString("car_plan_seq", json_data.getString("car_plan_seq"));
            editor.apply();
            // This is string concatenation, not addition: the demo "km" value is appended to the
            // digits "4950", so a demo km of "12" gives km "495012", which handler case 1 then
            // parses as one number.
            km = "4950"+ json_data.getString("km");

            mHandler.sendEmptyMessage(1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setSlideBtn_demos(){

        Animation animFadein2 = AnimationUtils.loadAnimation(this, R.anim.fadein2);
        moreNum6sb1.setVisibility(View.VISIBLE);
        moreNum6sb1.setChecked(true);
        moreNum6sb1.startAnimation(animFadein2);
    }


    /**
     * Opens the loading activity and arms the timeout. Every call posts its own timeout message,
     * and loadingStop removes all of them at once, so a second loadingStart before a stop leaves
     * only one stop needed.
     */
    public void loadingStart(){
        Log.d("ljh", "moneybook loadingStart");
        // After 30000 ms (30 seconds) without a loadingStop, handler case -100 closes the loading
        // screen.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
        Intent intent = new Intent(this, loadingAct_remote.class);
        startActivity(intent);
    }

    /**
     * Removes every pending timeout message first so a late timeout cannot close a loading screen
     * started by a later request.
     */
    public void loadingStop(){
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();
    }

    /**
     * Closes the loading activity 500 ms after the call through loadingAct_remote.finishAct. The
     * new Handler binds to the calling thread's looper, which is the main thread, since
     * loadingStop is only called from mHandler.
     */
    private void initFinish(){
        Handler msgHandler = new Handler() { public void handleMessage(android.os.Message msg) {
            loadingAct_remote.finishAct();
            Log.i("loadingStop: ","loadingStop");
        }
        };
        // The 500 ms delay gives the loading activity time to appear before it is closed when a
        // reply comes back very fast.
        msgHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Back is passed to the parent activity, so this screen expects to be hosted inside tabMore;
     * the cast fails if getParent returns anything else.
     */
    @Override
    public void onBackPressed() {
        Log.i("back: ","back");
        tabMore parentActivity;
        parentActivity = (tabMore)this.getParent();
        parentActivity.onBackPressed();

    }

    /**
     * Shared handler for the back button and the edit-distance label; any other view that routes
     * clicks here is ignored.
     */
    public void onClick(View v) {
        if(v.equals(m_backTxt)){
            onBackPressed();
        }else if(v.equals(m_edit_distance)){
            popupEditDistance();
        }
    }

    /**
     * Opens the distance editor with the mileage string as last received from the server, without
     * the saved distance that the screen adds for display.
     */
    private void popupEditDistance() {
        // Resetting i to 0 makes onResume reload all data when this activity comes back after the
        // popup closes, so an edited distance shows up without any extra call.
        i = 0;
        Intent intent = new Intent(this, editDistancePopupDark.class);
        intent.putExtra("km", km);
        startActivity(intent);
    }

    private void setAppTheme() {
    }
}
