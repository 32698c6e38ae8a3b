/*
 * Shows seven editable maintenance rows, an odometer figure and a highlight for each row's alert
 * flag, and keeps them in step with a remote server. Each request runs on a short-lived daemon
 * thread that posts form fields to an endpoint named by a string resource, reads the JSON "result"
 * code and posts a message code to mHandler, which updates views on the UI thread and closes the
 * loading screen. The first onResume of an instance loads the data, and each save path ends in
 * either a full reload or a single-row redraw. When the "demos" preference is 1 or absent, the
 * data comes from a bundled JSON resource, the row buttons and row taps open demosAlert, and
 * editor Done sends nothing. The static option_num and option_yn, plus option_km, carry the chosen
 * row and its values from the UI listeners to the worker threads.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.popup.demosAlert;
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
 * The row fields option1..option7 and option1_yn..option7_yn are written by getData on a worker
 * thread, or by setDemos on the UI thread, and read later by mHandler case 1 after the message is
 * delivered. They are instance fields, so a recreated activity starts with them null until a load
 * completes.
 */
public class moneyBook extends fontActivity implements OnClickListener {

    private TextView moreNum6_km;
    /**
     * One EditText per row, holding that row's value text; pressing the keyboard Done action sends
     * its text through setData as km_m.
     */
    private EditText moreNum6_1et,moreNum6_2et,moreNum6_3et,moreNum6_4et, moreNum6_5et,moreNum6_6et,moreNum6_7et;
    /**
     * Row buttons; a click sends the row number through setStatus, whose success triggers a full
     * reload.
     */
    private TextView moreNum6_1Btn,moreNum6_2Btn,moreNum6_3Btn,moreNum6_4Btn,moreNum6_5Btn,moreNum6_6Btn,moreNum6_7Btn;
    private SlideButton moreNum6sb1;
    /**
     * Row containers; the background is the alerts_lv1 drawable when the row's flag is exactly "Y"
     * and transparent otherwise, and an ACTION_UP touch on a row toggles that flag on the server.
     */
    private RelativeLayout moreNum6_1RL, moreNum6_2RL, moreNum6_3RL, moreNum6_4RL, moreNum6_5RL, moreNum6_6RL, moreNum6_7RL;

    /**
     * option1..option7 hold the per-row values from the server keys option1_d..option7_d; km holds
     * the odometer text shown as "<km> km" and is also the value BackThread3 sends.
     */
    private String option1,option2,option3,option4,option5,option6,option7, alert_yn, km;
    /**
     * Per-row alert flags; only the exact string "Y" counts as on, and null or any other text
     * counts as off.
     */
    private String option1_yn,option2_yn,option3_yn,option4_yn,option5_yn,option6_yn,option7_yn;
    /**
     * Text of the EditText for the row last submitted with Done or its button; only BackThread2
     * sends it.
     */
    private String option_km;

    /**
     * The "profile" preferences hold the demo switch, theme, stored credentials, device token and
     * car_plan_seq, shared by every request this class builds.
     */
    private SharedPreferences prefs;

    private TextView m_titleTxt, m_kmTxt, m_engineRemin, m_engineTitle,m_missionRemin,m_missionTitle,m_aircleanRemin,m_aircleanTitle,m_airfilterRemin,m_airfilterTitle,m_drivebeltRemin,m_drivebeltTitle, m_timingbeltRemin, m_timingbeltTitle, m_brakeRemin, m_brakeTitle, m_backTxt;
    private TextView m_remain1, m_remain2, m_remain3, m_remain4, m_remain5, m_remain6, m_remain7;
    private ViewGroup m_background;

    /**
     * Message code for the loading timeout; mHandler's case -100 has to keep the same number, or
     * the timeout will post a code that nothing handles.
     */
    private int FINISH_LOADING_TIMEOUT = -100;
    /**
     * Row number "1".."7" and the "Y"/"N" flag for the pending request; being static they outlive
     * this instance, so onResume can resend them when i is 4.
     */
    public static String option_num, option_yn;
    /**
     * Static load flag. It starts at 0, and every handled reply sets it to 1. onResume loads only
     * while it is 0 and replays the last toggle when it is 4. onCreate resets it to 0, so each new
     * instance of this activity loads its data on first showing.
     */
    public static int i = 0;

    /**
     * Wires views and listeners only; no data is loaded here, because onResume starts the first
     * load once i has been reset to 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.moneybook);
        i = 0;

        // Mode 0 is Context.MODE_PRIVATE; onResume fetches the same file again before loading.
        prefs = getSharedPreferences("profile", 0);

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

        moreNum6_km = (TextView)findViewById(R.id.moreNum6_km);

        m_titleTxt = (TextView)findViewById(R.id.titleTxt);
        m_kmTxt = (TextView)findViewById(R.id.kmTxt);
        m_engineRemin = (TextView)findViewById(R.id.engineRemin);
        m_engineTitle = (TextView)findViewById(R.id.engineTitle);
        m_remain1 = (TextView)findViewById(R.id.remain1);


        m_missionRemin = (TextView)findViewById(R.id.missionRemin);
        m_missionTitle = (TextView)findViewById(R.id.missionTitle);
        m_remain2 = (TextView)findViewById(R.id.remain2);

        m_aircleanRemin = (TextView)findViewById(R.id.aircleanRemin);
        m_aircleanTitle = (TextView)findViewById(R.id.aircleanTitle);
        m_remain3 = (TextView)findViewById(R.id.remain3);

        m_airfilterRemin = (TextView)findViewById(R.id.airfilterRemin);
        m_airfilterTitle = (TextView)findViewById(R.id.airfilterTitle);
        m_remain4 = (TextView)findViewById(R.id.remain4);

        m_drivebeltRemin = (TextView)findViewById(R.id.drivebeltRemin);
        m_drivebeltTitle = (TextView)findViewById(R.id.drivebeltTitle);
        m_remain5 = (TextView)findViewById(R.id.remain5);

        m_timingbeltRemin = (TextView)findViewById(R.id.timingbeltRemin);
        m_timingbeltTitle = (TextView)findViewById(R.id.timingbeltTitle);
        m_remain6 = (TextView)findViewById(R.id.remain6);

        m_brakeRemin = (TextView)findViewById(R.id.brakeRemin);
        m_brakeTitle = (TextView)findViewById(R.id.brakeTitle);
        m_remain7 = (TextView)findViewById(R.id.remain7);

        // All seven rows share one touch listener, which tells them apart by view identity.
        moreNum6_1RL.setOnTouchListener(mTouchListener);
        moreNum6_2RL.setOnTouchListener(mTouchListener);
        moreNum6_3RL.setOnTouchListener(mTouchListener);
        moreNum6_4RL.setOnTouchListener(mTouchListener);
        moreNum6_5RL.setOnTouchListener(mTouchListener);
        moreNum6_6RL.setOnTouchListener(mTouchListener);
        moreNum6_7RL.setOnTouchListener(mTouchListener);

        // All seven buttons share one click listener, which also tells them apart by view
        // identity.
        moreNum6_1Btn.setOnClickListener(mClickListener);
        moreNum6_2Btn.setOnClickListener(mClickListener);
        moreNum6_3Btn.setOnClickListener(mClickListener);
        moreNum6_4Btn.setOnClickListener(mClickListener);
        moreNum6_5Btn.setOnClickListener(mClickListener);
        moreNum6_6Btn.setOnClickListener(mClickListener);
        moreNum6_7Btn.setOnClickListener(mClickListener);

        m_backTxt = (TextView) findViewById(R.id.backBtn);
        m_backTxt.setOnClickListener(this);

        // The Done handlers are attached only outside demo mode, so in demo mode the keyboard
        // action does nothing beyond its default.
        if (prefs.getInt("demos", 1) == 0) {

        // Reacts only to IME_ACTION_DONE but returns true for every action, so the editor consumes
        // every action it receives. The row number and text are stored in fields before the thread
        // starts, because the thread reads them when it runs.
        moreNum6_1et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    option_num = "1";
                    option_km = moreNum6_1et.getText().toString();
                    // The loading screen and its 30-second timeout are queued before the request
                    // starts, so even a reply that posts no message still ends the loading screen.
                    loadingStart();
                    // setData success posts code 2, which reloads every row from the server rather
                    // than trusting the edited text.
                    BackThread2 ct = new BackThread2();
                    ct.setDaemon(true);
                    ct.start();
                }
                return true;
            }
        });
        moreNum6_2et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    option_num = "2";
                    option_km = moreNum6_2et.getText().toString();
                    loadingStart();
                    BackThread2 ct = new BackThread2();
                    ct.setDaemon(true);
                    ct.start();
                }
                return true;
            }
        });
        moreNum6_3et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    option_num = "3";
                    option_km = moreNum6_3et.getText().toString();
                    loadingStart();
                    BackThread2 ct = new BackThread2();
                    ct.setDaemon(true);
                    ct.start();
                }
                return true;
            }
        });
        moreNum6_4et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    option_num = "4";
                    option_km = moreNum6_4et.getText().toString();
                    loadingStart();
                    BackThread2 ct = new BackThread2();
                    ct.setDaemon(true);
                    ct.start();
                }
                return true;
            }
        });
        moreNum6_5et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    option_num = "5";
                    option_km = moreNum6_5et.getText().toString();
                    loadingStart();
                    BackThread2 ct = new BackThread2();
                    ct.setDaemon(true);
                    ct.start();
                }
                return true;
            }
        });
        moreNum6_6et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    option_num = "6";
                    option_km = moreNum6_6et.getText().toString();
                    loadingStart();
                    BackThread2 ct = new BackThread2();
                    ct.setDaemon(true);
                    ct.start();
                }
                return true;
            }
        });
        moreNum6_7et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    option_num = "7";
                    option_km = moreNum6_7et.getText().toString();
                    loadingStart();
                    BackThread2 ct = new BackThread2();
                    ct.setDaemon(true);
                    ct.start();
                }
                return true;
            }
        });
        }
        // m_background is looked up after the listeners, and setAppTheme in onResume needs it.
        m_background = (ViewGroup)findViewById(R.id.background);
    }

    /**
     * Creates four typefaces from asset fonts on each call: Regular for titles, values and
     * buttons, Light for the km label, Bold for the odometer value and Medium for row titles.
     * Because onResume calls it, the fonts are loaded again each time the screen returns.
     */
    private void setFont(){
        Typeface m_typeFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface m_typeFont2 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface m_typeFont3 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
        Typeface m_typeFont4 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");

        m_titleTxt.setTypeface(m_typeFont);
        m_backTxt.setTypeface(m_typeFont);
        m_kmTxt.setTypeface(m_typeFont2);
        moreNum6_km.setTypeface(m_typeFont3);
        m_engineRemin.setTypeface(m_typeFont);
        m_engineTitle.setTypeface(m_typeFont4);
        m_remain1.setTypeface(m_typeFont);
        m_missionRemin.setTypeface(m_typeFont);
        m_missionTitle.setTypeface(m_typeFont4);
        m_remain2.setTypeface(m_typeFont);
        m_aircleanRemin.setTypeface(m_typeFont);
        m_aircleanTitle.setTypeface(m_typeFont4);
        m_remain3.setTypeface(m_typeFont);
        m_airfilterRemin.setTypeface(m_typeFont);
        m_airfilterTitle.setTypeface(m_typeFont4);
        m_remain4.setTypeface(m_typeFont);
        m_drivebeltRemin.setTypeface(m_typeFont);
        m_drivebeltTitle.setTypeface(m_typeFont4);
        m_remain5.setTypeface(m_typeFont);
        m_timingbeltRemin.setTypeface(m_typeFont);
        m_timingbeltTitle.setTypeface(m_typeFont4);
        m_remain6.setTypeface(m_typeFont);
        m_brakeRemin.setTypeface(m_typeFont);
        m_brakeTitle.setTypeface(m_typeFont4);
        m_remain7.setTypeface(m_typeFont);

        moreNum6_1Btn.setTypeface(m_typeFont);
        moreNum6_2Btn.setTypeface(m_typeFont);
        moreNum6_3Btn.setTypeface(m_typeFont);
        moreNum6_4Btn.setTypeface(m_typeFont);
        moreNum6_5Btn.setTypeface(m_typeFont);
        moreNum6_6Btn.setTypeface(m_typeFont);
        moreNum6_7Btn.setTypeface(m_typeFont);



    }


    /**
     * Posts a single alert_yn flag, with the same credentials as the other requests, to the
     * smartalarm4 endpoint. A result of 1 posts code 4, which ends loading and shows the server1
     * toast, while -2 and -1 follow the shared handling.
     */
    public void setAllStatus(String option_yn) {

        // The stored authcode is decrypted with DescryptDES, using the stored macaddress as its
        // key, before it is sent.
        DescryptDES descript = new DescryptDES(prefs.getString("macaddress", ""));

        ArrayList<NameValuePair> postParameters2 = new ArrayList<NameValuePair>();
        postParameters2.add(new BasicNameValuePair("authcode", descript.decrypt(prefs.getString("authcode", ""))));
        postParameters2.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        postParameters2.add(new BasicNameValuePair("car_plan_seq", prefs.getString("car_plan_seq", "")));
        postParameters2.add(new BasicNameValuePair("alert_yn", option_yn));
        postParameters2.add(new BasicNameValuePair("device_token",  prefs.getString("regID", "")));
        postParameters2.add(new BasicNameValuePair("device_type", "A"));

        Log.i("yn ", option_yn);

        String response2 = null;
        InputStream is = null;
        HttpClient client = null;
        try {
            // connect timeout를 체크하기 위해 추가 url connect timeout 체크
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            client = new DefaultHttpClient(httpParameters);

            HttpPost post = new HttpPost(getResources().getString(R.string.smartalarm4));
            UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(postParameters2, HTTP.UTF_8);
            post.setEntity(entity2);
            // Runs synchronously on the calling worker thread, which blocks until the reply
            // arrives or a timeout fires.
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // When the request failed, is is still null, so the InputStreamReader constructor throws
        // and the catch below takes over.
        try {
            // The 8-character buffer only sets how much is read per call; readLine drops line
            // breaks, so a body spread over several lines is joined into one string before
            // parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            response2 = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                    Log.e("log_tag", "Error closing stream " + e2.toString());
                }
            }

            // "11" is valid JSON but not an object, so new JSONObject throws and the failure
            // always becomes code -3 and the server1 toast. For example, a timeout leaves is null,
            // reading throws, response2 becomes "11", and parsing posts -3.
            response2 = "11";
        } finally {
            if (client != null) {
                // The connection manager is shut down on success and failure alike, after the body
                // has been fully read into memory.
                client.getConnectionManager().shutdown();
            }
        }

        try {
            JSONObject json = new JSONObject(response2);
            int resultCode = json.getInt("result");

            // A result other than -2, -1 or 1 posts nothing, so the loading screen stays up until
            // the 30-second timeout message closes it.
            switch (resultCode) {
                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(4);
                    break;

            }

        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Posts a row number and its new flag to the smartalarm2 endpoint. A result of 1 posts code
     * 33, which repaints only that row from the static option_yn without reloading, so the other
     * rows keep what was last shown.
     */
    public void setStatus2(String option_num, String option_yn) {

        DescryptDES descript = new DescryptDES(prefs.getString("macaddress", ""));

        ArrayList<NameValuePair> postParameters2 = new ArrayList<NameValuePair>();
        // Shares the credential fields with the other requests; car_plan_seq is whatever the last
        // load or setDemos stored, and an empty string if neither has run.
        postParameters2.add(new BasicNameValuePair("authcode", descript.decrypt(prefs.getString("authcode", ""))));
        postParameters2.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        postParameters2.add(new BasicNameValuePair("car_plan_seq", prefs.getString("car_plan_seq", "")));
        postParameters2.add(new BasicNameValuePair("num", option_num));
        postParameters2.add(new BasicNameValuePair("option_yn", option_yn));
        postParameters2.add(new BasicNameValuePair("device_token",  prefs.getString("regID", "")));
        postParameters2.add(new BasicNameValuePair("device_type", "A"));



        String response2 = null;
        InputStream is = null;
        HttpClient client = null;
        try {
            // connect timeout를 체크하기 위해 추가 url connect timeout 체크
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            client = new DefaultHttpClient(httpParameters);

            HttpPost post = new HttpPost(getResources().getString(R.string.smartalarm2));
            UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(postParameters2, HTTP.UTF_8);
            post.setEntity(entity2);
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            response2 = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            try { if (is != null) is.close(); } catch (Exception ignored) { }

            response2 = "11";
        } finally {
            if (client != null) client.getConnectionManager().shutdown();
        }

        try {
            JSONObject json = new JSONObject(response2);
            int resultCode = json.getInt("result");

            switch (resultCode) {
                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(33);
                    break;

            }

        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Posts a row number together with the km field to the smartalarm3 endpoint. A result of 1
     * posts code 3, which marks the screen loaded and reloads every row through getData.
     */
    public void setStatus(String option_num, String km) {

        DescryptDES descript = new DescryptDES(prefs.getString("macaddress", ""));

        ArrayList<NameValuePair> postParameters2 = new ArrayList<NameValuePair>();
        postParameters2.add(new BasicNameValuePair("authcode", descript.decrypt(prefs.getString("authcode", ""))));
        postParameters2.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        postParameters2.add(new BasicNameValuePair("car_plan_seq", prefs.getString("car_plan_seq", "")));
        postParameters2.add(new BasicNameValuePair("num", option_num));
        // km here is the caller's argument; BackThread3 passes the odometer text from the last
        // load, not the row's edited text.
        postParameters2.add(new BasicNameValuePair("km", km));
        postParameters2.add(new BasicNameValuePair("device_token",  prefs.getString("regID", "")));
        postParameters2.add(new BasicNameValuePair("device_type", "A"));


        String response2 = null;
        InputStream is = null;
        HttpClient client = null;
        try {
            // connect timeout를 체크하기 위해 추가 url connect timeout 체크
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            client = new DefaultHttpClient(httpParameters);

            HttpPost post = new HttpPost(getResources().getString(R.string.smartalarm3));
            UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(postParameters2, HTTP.UTF_8);
            post.setEntity(entity2);
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            response2 = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            try { if (is != null) is.close(); } catch (Exception ignored) { }

            response2 = "11";
        } finally {
            if (client != null) client.getConnectionManager().shutdown();
        }

        try {
            JSONObject json = new JSONObject(response2);
            int resultCode = json.getInt("result");

            switch (resultCode) {
                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(3);
                    break;

            }

        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Uses the same smartalarm3 endpoint as setStatus but sends the edited row text under km_m
     * instead of km. A result of 1 posts code 2, which reloads every row through getData.
     */
    public void setData(String option_num, String km_m) {

        DescryptDES descript = new DescryptDES(prefs.getString("macaddress", ""));

        ArrayList<NameValuePair> postParameters2 = new ArrayList<NameValuePair>();
        postParameters2.add(new BasicNameValuePair("authcode", descript.decrypt(prefs.getString("authcode", ""))));
        postParameters2.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        postParameters2.add(new BasicNameValuePair("car_plan_seq", prefs.getString("car_plan_seq", "")));
        postParameters2.add(new BasicNameValuePair("num", option_num));
        postParameters2.add(new BasicNameValuePair("km_m", km_m));
        postParameters2.add(new BasicNameValuePair("device_token",  prefs.getString("regID", "")));
        postParameters2.add(new BasicNameValuePair("device_type", "A"));


        String response2 = null;
        InputStream is = null;
        HttpClient client = null;
        try {
            // connect timeout를 체크하기 위해 추가 url connect timeout 체크
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            client = new DefaultHttpClient(httpParameters);

            HttpPost post = new HttpPost(getResources().getString(R.string.smartalarm3));
            UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(postParameters2, HTTP.UTF_8);
            post.setEntity(entity2);
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            response2 = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            try { if (is != null) is.close(); } catch (Exception ignored) { }

            response2 = "11";
        } finally {
            if (client != null) client.getConnectionManager().shutdown();
        }

        try {
            JSONObject json = new JSONObject(response2);
            int resultCode = json.getInt("result");

            switch (resultCode) {
                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;
                case 1:
                    mHandler.sendEmptyMessage(2);
                    break;

            }

        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Fetches the whole screen from the smartalarm endpoint, identified by car_seq rather than
     * car_plan_seq. A result of 1 fills all row fields and stores the returned car_plan_seq, which
     * every save request then sends, so saves carry a server-issued car_plan_seq only after a load
     * has succeeded.
     */
    public void getData(){
        DescryptDES descript = new DescryptDES(prefs.getString("macaddress", ""));

        ArrayList<NameValuePair> postParameters2 = new ArrayList<NameValuePair>();
        postParameters2.add(new BasicNameValuePair("authcode", descript.decrypt(prefs.getString("authcode", ""))));
        postParameters2.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        postParameters2.add(new BasicNameValuePair("car_seq", prefs.getString("car_seq", "")));
        postParameters2.add(new BasicNameValuePair("device_token",  prefs.getString("regID", "")));
        postParameters2.add(new BasicNameValuePair("device_type", "A"));

        String response2 = null;
        InputStream is = null;
        HttpClient client = null;
        try {
            // connect timeout를 체크하기 위해 추가 url connect timeout 체크
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            client = new DefaultHttpClient(httpParameters);

            HttpPost post = new HttpPost(getResources().getString(R.string.smartalarm));
            UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(postParameters2, HTTP.UTF_8);
            post.setEntity(entity2);
            HttpResponse response = client.execute(post);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            response2 = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            try { if (is != null) is.close(); } catch (Exception ignored) { }

            response2 = "11";
        } finally {
            if (client != null) client.getConnectionManager().shutdown();
        }

        try {
            JSONObject json = new JSONObject(response2);
            int resultCode = json.getInt("result");

            switch (resultCode) {
                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;
                case 1:

                    // Each getString throws JSONException on a missing key, which leads to code
                    // -3. Fields assigned before the missing key keep their new values, but
                    // message 1 is never posted, so the views stay as they were.
                    Editor editor = prefs.edit();

                    option1 = json.getString("option1_d");
                    option2 = json.getString("option2_d");
                    option3 = json.getString("option3_d");
                    option4 = json.getString("option4_d");
                    option5 = json.getString("option5_d");
                    option6 = json.getString("option6_d");
                    option7 = json.getString("option7_d");

                    option1_yn = json.getString("option1_yn");
                    option2_yn = json.getString("option2_yn");
                    option3_yn = json.getString("option3_yn");
                    option4_yn = json.getString("option4_yn");
                    option5_yn = json.getString("option5_yn");
                    option6_yn = json.getString("option6_yn");
                    option7_yn = json.getString("option7_yn");

                    alert_yn = json.getString("alert_yn");
                    editor.putString("car_plan_seq", json.getString("car_plan_seq"));
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the next request on any thread already reads the new car_plan_seq.
                    editor.apply();


                    km = json.getString("km");

                    // Posted only after every field is assigned. Sending through the Handler makes
                    // these writes visible to the UI thread when case 1 runs.
                    mHandler.sendEmptyMessage(1);
                    break;

            }

        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }

    }

    /**
     * Built on the UI thread with the no-argument constructor, so it binds to that thread's Looper
     * and every case runs on the UI thread. Codes: 1 is a finished load, 2 a setData success, 3 a
     * setStatus success, 4 a setAllStatus success, 33 a setStatus2 success, -1 and -2 server
     * results, -3 a network or JSON failure, and -100 the loading timeout.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Sets i to 1 so later onResume calls do not reload, then copies the row fields
                // into the views. The km text gets a " km" suffix, so an odometer value of 1200
                // shows as "1200 km".
                case 1:
                    Log.i("msg: ", "1");
                    i=1;
                    moreNum6_km.setText(km+" km");
                    moreNum6_1et.setText(option1);
                    moreNum6_2et.setText(option2);
                    moreNum6_3et.setText(option3);
                    moreNum6_4et.setText(option4);
                    moreNum6_5et.setText(option5);
                    moreNum6_6et.setText(option6);
                    moreNum6_7et.setText(option7);

                    // compareTo is exact and case-sensitive, so "Y" highlights the row while "N",
                    // "y" or an empty string clears it to transparent.
                    if (option1_yn.compareTo("Y")==0) {
                        moreNum6_1RL
                                .setBackgroundResource(R.drawable.alerts_lv1);
                    } else {
                        moreNum6_1RL.setBackgroundColor(Color
                                .parseColor("#00000000"));
                    }

                    if (option2_yn.compareTo("Y")==0) {
                        moreNum6_2RL
                                .setBackgroundResource(R.drawable.alerts_lv1);
                    } else {
                        moreNum6_2RL.setBackgroundColor(Color
                                .parseColor("#00000000"));
                    }

                    if (option3_yn.compareTo("Y")==0) {
                        moreNum6_3RL
                                .setBackgroundResource(R.drawable.alerts_lv1);
                    } else {
                        moreNum6_3RL.setBackgroundColor(Color
                                .parseColor("#00000000"));
                    }

                    if (option4_yn.compareTo("Y")==0) {
                        moreNum6_4RL
                                .setBackgroundResource(R.drawable.alerts_lv1);
                    } else {
                        moreNum6_4RL.setBackgroundColor(Color
                                .parseColor("#00000000"));
                    }

                    if (option5_yn.compareTo("Y")==0) {
                        moreNum6_5RL
                                .setBackgroundResource(R.drawable.alerts_lv1);
                    } else {
                        moreNum6_5RL.setBackgroundColor(Color
                                .parseColor("#00000000"));
                    }

                    if (option6_yn.compareTo("Y")==0) {
                        moreNum6_6RL
                                .setBackgroundResource(R.drawable.alerts_lv1);
                    } else {
                        moreNum6_6RL.setBackgroundColor(Color
                                .parseColor("#00000000"));
                    }

                    if (option7_yn.compareTo("Y")==0) {
                        moreNum6_7RL
                                .setBackgroundResource(R.drawable.alerts_lv1);
                    } else {
                        moreNum6_7RL.setBackgroundColor(Color
                                .parseColor("#00000000"));
                    }

                    // Loading is stopped only outside demo mode, since a demo load is shown
                    // without ever opening the loading screen.
                    if (prefs.getInt("demos", 1) != 1) {

                    loadingStop();
                }
                    break;
                // Neither stops the loading screen nor resets the timeout; the screen opened for
                // the save stays up through the reload and is closed by the reload's case 1 or
                // error code.
                case 2:
                    // reload the list after saving
                    BackThread ct = new BackThread();
                    ct.setDaemon(true);
                    ct.start();

                    break;
                // Also sets i to 1, so this instance will not reload again on resume, and keeps
                // the loading screen open for the reload just like case 2.
                case 3:
                    i=1;
                    BackThread ct2 = new BackThread();
                    ct2.setDaemon(true);
                    ct2.start();

                    break;
                // The only reaction to setAllStatus success is closing the loading screen and
                // showing the server1 text for a long duration.
                case 4:
                    i=1;
                    loadingStop();
                    Toast.makeText(moneyBook.this, getResources().getString(R.string.server1), Toast.LENGTH_LONG).show();

                    break;

                // Repaints one row from the static option_num and option_yn that the touch
                // listener set before sending. The row's own flag field was already flipped there,
                // so both agree after success.
                case 33:
                    Log.i("msg: ", "33");
                    i=1;
                    loadingStop();

                    // option_num always holds "1".."7" when set by this class; any other number
                    // matches no case and nothing is repainted.
                    switch (Integer.parseInt(option_num)) {

                        case 1:
                            if (option_yn.compareTo("Y")==0) {
                                moreNum6_1RL
                                        .setBackgroundResource(R.drawable.alerts_lv1);
                            } else {
                                moreNum6_1RL.setBackgroundColor(Color
                                        .parseColor("#00000000"));
                            }
                            break;
                        case 2:
                            if (option_yn.compareTo("Y")==0) {
                                moreNum6_2RL
                                        .setBackgroundResource(R.drawable.alerts_lv1);
                            } else {
                                moreNum6_2RL.setBackgroundColor(Color
                                        .parseColor("#00000000"));
                            }
                            break;
                        case 3:
                            if (option_yn.compareTo("Y")==0) {
                                moreNum6_3RL
                                        .setBackgroundResource(R.drawable.alerts_lv1);
                            } else {
                                moreNum6_3RL.setBackgroundColor(Color
                                        .parseColor("#00000000"));
                            }
                            break;
                        case 4:
                            if (option_yn.compareTo("Y")==0) {
                                moreNum6_4RL
                                        .setBackgroundResource(R.drawable.alerts_lv1);
                            } else {
                                moreNum6_4RL.setBackgroundColor(Color
                                        .parseColor("#00000000"));
                            }
                            break;
                        case 5:
                            if (option_yn.compareTo("Y")==0){
                                moreNum6_5RL
                                        .setBackgroundResource(R.drawable.alerts_lv1);
                            } else {
                                moreNum6_5RL.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                            break;
                        case 6:
                            if (option_yn.compareTo("Y")==0) {
                                moreNum6_6RL
                                        .setBackgroundResource(R.drawable.alerts_lv1);
                            } else {
                                moreNum6_6RL.setBackgroundColor(Color
                                        .parseColor("#00000000"));
                            }
                            break;
                        case 7:
                            if (option_yn.compareTo("Y")==0) {
                                moreNum6_7RL
                                        .setBackgroundResource(R.drawable.alerts_lv1);
                            } else {
                                moreNum6_7RL.setBackgroundColor(Color
                                        .parseColor("#00000000"));
                            }
                            break;
                    }
                    break;

                // Result -2 shows the pass1 text, opens the loginDark screen and finishes this
                // activity, so the user leaves this screen entirely.
                case -2:
                    i=1;
                    loadingStop();
                    Toast.makeText(moneyBook.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
                    Intent backGoing = new Intent(moneyBook.this, loginDark.class);
                    startActivity(backGoing);
                    finish();
                    break;
                // Reached when the body could not be read or parsed, or lacked an int "result";
                // the server1 text is shown briefly.
                case -3:
                    i=1;
                    loadingStop();
                    Toast.makeText(moneyBook.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                    break;
                // Result -1 only closes the loading screen, with no message to the user and no
                // change to the views.
                case -1:
                    i=1;
                    loadingStop();
                    break;
                // loading timeout (FINISH_LOADING_TIMEOUT)
                case -100:
                    // loadingStop removes pending timeout messages again, which is harmless, and
                    // then closes the loading activity half a second later.
                    mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
                    loadingStop();
                    break;
            }
        }
    };

    /**
     * Each load runs on a new daemon thread, so a pending request never keeps the process alive on
     * its own.
     */
    class BackThread extends Thread {
        public void run() {
            getData();
        }
    }

    /**
     * Reads option_num and option_km when the thread runs, not when it is created.
     */
    class BackThread2 extends Thread {
        public void run() {
            setData(option_num, option_km);
        }
    }

    /**
     * Sends option_num with km, the odometer text from the last load, rather than the row's edited
     * option_km.
     */
    class BackThread3 extends Thread {
        public void run() {
            setStatus(option_num , km);
        }
    }
    /**
     * Sends only the static option_yn, with no row number.
     */
    class BackThread4 extends Thread {
        public void run() {
            setAllStatus(option_yn);
        }
    }
    /**
     * Used both by row taps and by onResume when i is 4, which resends the last static row number
     * and flag.
     */
    class BackThread5 extends Thread {
        public void run() {
            setStatus2(option_num , option_yn);
        }
    }


    /**
     * Outside demo mode each row button opens the loading screen, records the row's text and
     * number, and starts setStatus on a worker thread. In demo mode every click opens demosAlert
     * instead.
     */
    OnClickListener mClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (prefs.getInt("demos", 1) == 0) {
            if (v.equals(moreNum6_1Btn)) {
                loadingStart();
                // option_km is recorded here, but the thread started below sends option_num
                // together with km.
                option_km = moreNum6_1et.getText().toString();
                option_num = "1";
                BackThread3 ct = new BackThread3();
                ct.setDaemon(true);
                ct.start();
            } else if (v.equals(moreNum6_2Btn)) {
                loadingStart();
                option_km = moreNum6_2et.getText().toString();
                option_num = "2";
                BackThread3 ct = new BackThread3();
                ct.setDaemon(true);
                ct.start();
            } else if (v.equals(moreNum6_3Btn)) {
                loadingStart();
                option_km = moreNum6_3et.getText().toString();
                option_num = "3";
                BackThread3 ct = new BackThread3();
                ct.setDaemon(true);
                ct.start();
            } else if (v.equals(moreNum6_4Btn)) {
                loadingStart();
                option_km = moreNum6_4et.getText().toString();
                option_num = "4";
                BackThread3 ct = new BackThread3();
                ct.setDaemon(true);
                ct.start();
            } else if (v.equals(moreNum6_5Btn)) {
                loadingStart();
                option_km = moreNum6_5et.getText().toString();
                option_num = "5";
                BackThread3 ct = new BackThread3();
                ct.setDaemon(true);
                ct.start();
            } else if (v.equals(moreNum6_6Btn)) {
                loadingStart();
                option_km = moreNum6_6et.getText().toString();
                option_num = "6";
                BackThread3 ct = new BackThread3();
                ct.setDaemon(true);
                ct.start();
            } else if (v.equals(moreNum6_7Btn)) {
                loadingStart();
                option_km = moreNum6_7et.getText().toString();
                option_num = "7";
                BackThread3 ct = new BackThread3();
                ct.setDaemon(true);
                ct.start();
            }
            } else {
                // Shown for any click in demo mode, including clicks on views this listener does
                // not test for.
                Intent intent = new Intent(moneyBook.this, demosAlert.class);
                startActivity(intent);
            }
        }
    };


    /**
     * Acts only on ACTION_UP and returns false, so the touch is not consumed and the row still
     * gets its normal handling. Outside demo mode the row's local flag flips at once, and the
     * background changes only when the reply posts code 33.
     */
    OnTouchListener mTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e) {
            if ((e.getAction()) == MotionEvent.ACTION_UP) {
                if (prefs.getInt("demos", 1) == 0) {
                if (v.equals(moreNum6_1RL)) {
                    if (e.getAction() == android.view.MotionEvent.ACTION_UP) {
                        option_num = "1";
                        // "Y".equals tolerates a null flag, so null or anything but "Y" becomes
                        // "Y", while "Y" becomes "N". For example, option1_yn "Y" turns into "N"
                        // and option_yn "N" is sent.
                        if ("Y".equals(option1_yn)) {
                            option1_yn = "N";
                            option_yn = "N";
                        } else {
                            option1_yn = "Y";
                            option_yn = "Y";
                        }
                    }
                } else if (v.equals(moreNum6_2RL)) {
                    if (e.getAction() == android.view.MotionEvent.ACTION_UP) {
                        option_num = "2";
                        if ("Y".equals(option2_yn)) {
                            option2_yn = "N";
                            option_yn = "N";
                        } else {
                            option2_yn = "Y";
                            option_yn = "Y";
                        }
                    }
                } else if (v.equals(moreNum6_3RL)) {
                    if (e.getAction() == android.view.MotionEvent.ACTION_UP) {
                        option_num = "3";
                        if ("Y".equals(option3_yn)) {
                            option3_yn = "N";
                            option_yn = "N";
                        } else {
                            option3_yn = "Y";
                            option_yn = "Y";
                        }
                    }
                } else if (v.equals(moreNum6_4RL)) {
                    if (e.getAction() == android.view.MotionEvent.ACTION_UP) {
                        option_num = "4";
                        if ("Y".equals(option4_yn)) {
                            option4_yn = "N";
                            option_yn = "N";
                        } else {
                            option4_yn = "Y";
                            option_yn = "Y";
                        }
                    }
                } else if (v.equals(moreNum6_5RL)) {
                    if (e.getAction() == android.view.MotionEvent.ACTION_UP) {
                        option_num = "5";
                        // Row 5 treats a null flag as "N" and switches it to "Y", as the other
                        // rows do.
                        if (option5_yn != null) {
                            if (option5_yn.compareTo("Y") == 0) {
                                option5_yn = "N";
                                option_yn = "N";
                            } else {
                                option5_yn = "Y";
                                option_yn = "Y";
                            }
                        } else {
                            option5_yn = "Y";
                            option_yn = "Y";
                        }
                    }
                } else if (v.equals(moreNum6_6RL)) {
                    if (e.getAction() == android.view.MotionEvent.ACTION_UP) {
                        option_num = "6";
                        if ("Y".equals(option6_yn)) {
                            option6_yn = "N";
                            option_yn = "N";
                        } else {
                            option6_yn = "Y";
                            option_yn = "Y";
                        }
                    }
                } else if (v.equals(moreNum6_7RL)) {
                    if (e.getAction() == android.view.MotionEvent.ACTION_UP) {
                        option_num = "7";
                        if ("Y".equals(option7_yn)) {
                            option7_yn = "N";
                            option_yn = "N";
                        } else {
                            option7_yn = "Y";
                            option_yn = "Y";
                        }
                    }
                }
                // The request starts for every ACTION_UP outside demo mode; a touch on a view that
                // matched no row would resend the previous option_num and option_yn.
                loadingStart();
                BackThread5 ct = new BackThread5();
                ct.setDaemon(true);
                ct.start();
                } else {
                    // In demo mode a lifted touch on any row opens demosAlert and nothing is
                    // toggled.
                    Intent intent = new Intent(moneyBook.this, demosAlert.class);
                    startActivity(intent);
                }
            }

            return false;
        }
    };


    /**
     * Loads only when i is 0, which onCreate guarantees for a new instance. Once a reply sets i to
     * 1, returning to this screen reuses the shown data, and when i is 4 the last toggle is
     * resent. Fonts and theme are reapplied on every resume, so a theme change made elsewhere
     * shows on return.
     */
    @Override
    public void onResume(){
        super.onResume();

        if (i==0) {
            // A missing "demos" preference counts as demo mode because the default is 1.
            if (prefs.getInt("demos", 1) == 1) {
                Log.i("cc: ","cc");
                setDemos();
            } else {
                loadingStart();
                // Fetches the preferences again before the load thread starts, and setBtnImg runs
                // while the request is still in flight.
                prefs = getSharedPreferences("profile", 0);
                BackThread ct = new BackThread();
                ct.setDaemon(true);
                ct.start();
                setBtnImg();
            }

        } else if (i==4) {
            loadingStart();
            BackThread5 ct = new BackThread5();
            ct.setDaemon(true);
            ct.start();
        }
        setFont();
        setAppTheme();
    }

    /**
     * Fills the row fields from the demosmorenum6 JSON resource instead of the server, and stores
     * its car_plan_seq in the real preferences. Message 1 is queued rather than handled inline, so
     * the views fill in after onResume returns. A JSONException only prints a stack trace and
     * posts nothing, leaving the views as laid out.
     */
    public void setDemos() {
        try {
            String demos = getResources().getString(R.string.demosmorenum6);
            JSONObject json = new JSONObject(demos);

            Editor editor = prefs.edit();

            option1 = json.getString("option1");
            option2 = json.getString("option2");
            option3 = json.getString("option3");
            option4 = json.getString("option4");
            option5 = json.getString("option5");
            option6 = json.getString("option6");
            option7 = json.getString("option7");

            option1_yn = json.getString("option1_yn");
            option2_yn = json.getString("option2_yn");
            option3_yn = json.getString("option3_yn");
            option4_yn = json.getString("option4_yn");
            option5_yn = json.getString("option5_yn");
            option6_yn = json.getString("option6_yn");
            option7_yn = json.getString("option7_yn");

            alert_yn = json.getString("alert_yn");
            editor.putString("car_plan_seq", json.getString("car_plan_seq"));
            editor.apply();



            // The shown odometer text is a fixed digit string with the resource's km value
            // appended, and no arithmetic is done on either.
            km = "4950"+json.getString("km");

            mHandler.sendEmptyMessage(1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes the slide button visible and checked, then plays the fadein2 animation on it.
     */
    public void setSlideBtn_demos() {
        Animation anim_ftin = AnimationUtils.loadAnimation(this, R.anim.fadein2);

        moreNum6sb1.setVisibility(View.VISIBLE);
        moreNum6sb1.setChecked(true);
        moreNum6sb1.startAnimation(anim_ftin);
    }


    /**
     * Each call queues another timeout message 30 000 ms ahead and opens the loadingAct_remote
     * screen. One loadingStop removes all pending timeouts, so several quick starts are cleared by
     * a single stop.
     */
    public void loadingStart() {
        Log.d("ljh", "moneybook loadingStart");
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);

        Intent loading = new Intent(this, loadingAct_remote.class);
        startActivity(loading);
    }

    /**
     * The timeout is removed first so it cannot fire again after the screen is closed, and the
     * actual close is delayed by initFinish.
     */
    public void loadingStop() {
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();

    }

    /**
     * The Handler is created on the calling thread, which is always the UI thread here, and closes
     * the loading screen through the static loadingAct_remote.finishAct after 500 ms.
     */
    private void initFinish() {
        Handler fhandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ","loadingStop");
            }
        };
            fhandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Forwards the back press to the parent, which has to be a tabMore; getParent returning
     * another type or null makes the cast or the call throw.
     */
    @Override
    public void onBackPressed() {
        Log.i("back: ", "back");
        tabMore parentActivity = (tabMore) getParent();
        parentActivity.onBackPressed();

    }

    /**
     * Only the back text is registered with this listener, so any other view that reaches it is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(m_backTxt)) {
            onBackPressed();
        }
    }

    /**
     * An "apptheme" value of 1 selects the dark scheme and any other value, including a missing
     * one, selects the light scheme. Only the background, title, row titles and remain labels are
     * recolored; the remin values, km text, editors and buttons keep their layout colors.
     */
    private void setAppTheme() {
        if (prefs.getInt("apptheme", 0) == 1) {
            m_background.setBackgroundColor(Color.BLACK);
            m_titleTxt.setTextColor(Color.WHITE);
            m_engineTitle.setTextColor(Color.WHITE);
            m_remain1.setTextColor(Color.WHITE);
            m_missionTitle.setTextColor(Color.WHITE);
            m_remain2.setTextColor(Color.WHITE);
            m_aircleanTitle.setTextColor(Color.WHITE);
            m_remain3.setTextColor(Color.WHITE);
            m_airfilterTitle.setTextColor(Color.WHITE);
            m_remain4.setTextColor(Color.WHITE);
            m_drivebeltTitle.setTextColor(Color.WHITE);
            m_remain5.setTextColor(Color.WHITE);
            m_timingbeltTitle.setTextColor(Color.WHITE);
            m_remain6.setTextColor(Color.WHITE);
            m_brakeTitle.setTextColor(Color.WHITE);
            m_remain7.setTextColor(Color.WHITE);

        } else {
            m_background.setBackgroundColor(Color.WHITE);
            m_titleTxt.setTextColor(Color.BLACK);

            m_engineTitle.setTextColor(Color.BLACK);
            m_remain1.setTextColor(Color.BLACK);
            m_missionTitle.setTextColor(Color.BLACK);
            m_remain2.setTextColor(Color.BLACK);
            m_aircleanTitle.setTextColor(Color.BLACK);
            m_remain3.setTextColor(Color.BLACK);
            m_airfilterTitle.setTextColor(Color.BLACK);
            m_remain4.setTextColor(Color.BLACK);
            m_drivebeltTitle.setTextColor(Color.BLACK);
            m_remain5.setTextColor(Color.BLACK);
            m_timingbeltTitle.setTextColor(Color.BLACK);
            m_remain6.setTextColor(Color.BLACK);
            m_brakeTitle.setTextColor(Color.BLACK);
            m_remain7.setTextColor(Color.BLACK);
        }
    }
    public void setBtnImg() {
    }
}
