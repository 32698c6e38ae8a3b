/*
 * Lets the user view and change a curfew switch with a start and end time for the car whose id is
 * stored in preferences under "car_seq". On resume, getData() shows a loading activity and starts
 * GetThread. That thread POSTs credentials to the R.string.external_Setting URL, parses the JSON
 * reply into mCurfew_yn and the hour and minute string fields, and posts a code to mHandler. On
 * the main thread, the handler closes the loading screen and, after a successful load, calls setUI
 * to copy those fields into the switch and the pickers. The switch and picker listeners write user
 * changes back into the same fields, and the save button sends them the same way through SetThread
 * to R.string.set_curfew.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and saves the curfew window for the car stored under "car_seq". Network calls run on
 * daemon threads and report back through mHandler as codes: -1 failure, 1 saved, 2 no data, 3
 * loaded, -100 loading timeout.
 */
public class CurfewSetting extends Activity implements View.OnClickListener {
    private ViewGroup m_background;
    private TextView m_saveBtn;
    private TextView m_backBtn;
    private TextView m_titleTxt;
    /**
     * Holds the same value as the -100 case in mHandler, so the delayed timeout message and its
     * removal in loadingStop use one code.
     */
    private int FINISH_LOADING_TIMEOUT = -100;
    /**
     * The checked state is the inverse of the curfew: checked means "N" (off) and unchecked means
     * "Y", and both mCheckChangedListener and setUI keep to this.
     */
    private SlideButton sb2_2;
    /**
     * Holds "Y" or "N" as exchanged with the server, and stays null until a load succeeds or the
     * switch is moved.
     */
    private String mCurfew_yn;
    private TimePicker mStartPicker;
    private TimePicker mEndPicker;
    /**
     * The pickers store these as unpadded decimal strings (9:05 gives "9" and "5"); a load stores
     * whatever the server's "HH:MM" split yields.
     */
    private String mStartHour, mStartMinute;
    private String mEndHour, mEndMinute;

    private SharedPreferences prefs;

    /**
     * Created during field initialization on the main thread, so codes sent from the worker
     * threads are handled on the UI thread, where views can be touched.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Toast.makeText(CurfewSetting.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                case 1:
                    loadingStop();
                    Toast.makeText(CurfewSetting.this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(CurfewSetting.this, getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                case 3:
                    loadingStop();
                    // The load thread sends 3 only after it has written the curfew fields, so
                    // setUI sees the loaded values.
                    setUI();
                    break;
                case -100:
                    loadingStop();
                    break;
            }
            return true;
        }
    });
    /**
     * Static, so one flag is shared by every instance of this activity.
     */
    public static int resumeInt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.curfewsetting);

        // Must be assigned before setAppTheme, which reads the apptheme key from it, and before
        // any fetch reads the credentials.
        prefs = getSharedPreferences("profile", MODE_PRIVATE);
        initLayout();
        setAppTheme();
        setFont();
    }

    private void initLayout() {
        m_background = (ViewGroup) findViewById(R.id.background);
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (TextView) findViewById(R.id.backBtn);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);


        sb2_2 = (SlideButton) findViewById(R.id.moreNum2_2sb1);
        mStartPicker = (TimePicker) findViewById(R.id.startPicker);
        mEndPicker = (TimePicker) findViewById(R.id.endPicker);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        sb2_2.setOnCheckChangedListner(mCheckChangedListener);

        // In 24-hour mode the hours stay within 0–23, the same range that setUI passes to setHour.
        mStartPicker.setIs24HourView(true);
        mEndPicker.setIs24HourView(true);

        mStartPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int h, int m) {
                String msg = h + " : " + m;

                // Picker changes only update the fields; nothing is sent until the save button
                // runs setData.
                mStartHour = Integer.toString(h);
                mStartMinute = Integer.toString(m);
            }
        });

        mEndPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int h, int m) {
                String msg = h + " : " + m;

                mEndHour = Integer.toString(h);
                mEndMinute = Integer.toString(m);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(m_saveBtn)) {
            setData();
        } else if (v.equals(m_backBtn)) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Requires this activity to be hosted by a tabMore group, which receives the back press.
        tabMore parentActivity = (tabMore) getParent();
        parentActivity.onBackPressed();
    }

    private void setAppTheme() {
        // Theme 1 gives a black background with a white title; any other value, including the
        // default 0 when the key is absent, gives white with black.
        int AppTheme = prefs.getInt("apptheme", 0);

        if (AppTheme == 1) {
            m_background.setBackgroundColor(0xFF000000);
            m_titleTxt.setTextColor(Color.WHITE);
        } else {
            m_background.setBackgroundColor(0xFFFFFFFF);
            m_titleTxt.setTextColor(Color.BLACK);
        }
    }

    private void setFont() {
        Typeface regularFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface lightFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface mediumFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");

        // Only the regular face is applied, to the title and to both buttons.
        m_titleTxt.setTypeface(regularFont);
        m_backBtn.setTypeface(regularFont);
        m_saveBtn.setTypeface(regularFont);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag alternates: from 0, a resume fetches and sets 1, and the next resume only
        // resets it to 0, so starting from 0 the 1st, 3rd and 5th resumes fetch.
        if (resumeInt == 0) {
            getData();
            resumeInt = 1;
        } else resumeInt = 0;
    }

    public void onPause() {
        super.onPause();
        carFuncSetting.resumeInt = 1;
    }

    private void getData() {
        loadingStart();

        GetThread mGet = new GetThread();
        // As a daemon, the thread does not keep the process alive; its results come back only as
        // mHandler messages.
        mGet.setDaemon(true);
        mGet.start();
    }

    public void loadingStart() {
        // If no result arrives within 30000 ms, the -100 case closes the loading screen;
        // loadingStop removes this pending message so it cannot fire after a real result.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);

        Intent i = new Intent(this, loadingAct_remote.class);
        startActivity(i);
    }

    public void loadingStop() {
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();
    }

    private void initFinish() {
        // Binds to the calling thread's looper; loadingStop is reached from mHandler on the main
        // thread, so the loading activity is finished there 500 ms later.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ", "loadingStop");
                return true;
            }
        }).sendEmptyMessageDelayed(0, 500);
    }

    public void getData(String url, String carSeq) {
        InputStream is = null;
        HttpClient httpClient = null;
        String result = null;
        JSONObject json_data;

        // The stored authcode is decrypted with a DescryptDES keyed by the saved macaddress pref
        // before it is sent.
        DescryptDES mEncrypt = new DescryptDES(prefs.getString("macaddress", ""));
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode", mEncrypt.decrypt(prefs.getString("authcode", ""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq", carSeq));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

        try {
            HttpParams httpParams = new BasicHttpParams();
            // The httpTimeOut string resource is parsed as milliseconds and used for both the
            // connect timeout and the read timeout.
            int timeout = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            // When the request fails, is stays null; the read below then throws and is caught,
            // result stays null, and the method ends by sending -1.
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        //convert response to string
        try {
            // Lines are joined without separators, which leaves a JSON body parseable.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        } finally {
            // Closes the stream again in case reading threw before the close above, then shuts
            // down this call's own client.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        try {
            if (result != null) {
                json_data = new JSONObject(result);
                // Code 1 means data was found and 2 means no data; any other code is reported as
                // failure.
                int code = (json_data.getInt("result"));

                switch (code) {
                    case 1:
                        mCurfew_yn = json_data.getString("time_use_yn");

                        if (mCurfew_yn.equals("Y")) {
                            String stime = json_data.getString("stime");
                            String etime = json_data.getString("etime");
                            // For example, stime "22:30" splits into ["22","30"]; the limit -1
                            // keeps trailing empty parts. The time fields change only when the
                            // curfew is on.
                            String[] arrOfStartTime = stime.split(":", -1);
                            String[] arrOfEndTime = etime.split(":", -1);

                            mStartHour = arrOfStartTime[0];
                            mStartMinute = arrOfStartTime[1];
                            mEndHour = arrOfEndTime[0];
                            mEndMinute = arrOfEndTime[1];
                        }
                        mHandler.sendEmptyMessage(3);
                        break;
                    case 2:
                        mHandler.sendEmptyMessage(2);
                        break;
                    default:
                        mHandler.sendEmptyMessage(-1);
                        break;
                }
            } else {
                mHandler.sendEmptyMessage(-1);
            }
        } catch (JSONException e) {
            // Missing keys or malformed JSON end here and are reported as failure.
            mHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }

    private void setUI() {
        Log.d("ljh", "setUI  " + mCurfew_yn);

        // For "Y", the loaded strings are parsed, so "07" sets hour 7.
        if (mCurfew_yn.equals("Y")) {
            sb2_2.setBackgroundResource(R.drawable.switch_on);
            sb2_2.setChecked(false);

            mStartPicker.setHour(Integer.parseInt(mStartHour));
            mStartPicker.setMinute(Integer.parseInt(mStartMinute));
            mEndPicker.setHour(Integer.parseInt(mEndHour));
            mEndPicker.setMinute(Integer.parseInt(mEndMinute));
        } else {
            sb2_2.setBackgroundResource(R.drawable.switch_off);
            sb2_2.setChecked(true);

            // The off state resets both times to 12:00, in the fields and in the pickers.
            mStartHour = "12";
            mStartMinute = "0";
            mEndHour = "12";
            mEndMinute = "0";

            mStartPicker.setHour(12);
            mStartPicker.setMinute(0);
            mEndPicker.setHour(12);
            mEndPicker.setMinute(0);
        }
    }

    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
        public void onCheckChanged(View view, boolean checked) {
            if (view.equals(sb2_2)) {
                // Checked maps to curfew off, the same inversion that setUI applies.
                if (checked) {
                    mCurfew_yn = "N";
                    sb2_2.setBackgroundResource(R.drawable.switch_off);
                } else {
                    mCurfew_yn = "Y";
                    sb2_2.setBackgroundResource(R.drawable.switch_on);
                }
            }
        }
    };

    private void setData() {
        loadingStart();

        // Runs like getData(): loading screen and timeout first, then a daemon thread reporting
        // through mHandler.
        SetThread mSet = new SetThread();
        mSet.setDaemon(true);
        mSet.start();
    }

    class SetThread extends Thread {
        @Override
        public void run() {
            // car_seq is read on the worker thread when it runs, and is an empty string when
            // unset.
            setData(getString(R.string.set_curfew), prefs.getString("car_seq", ""));
        }
    }

    class GetThread extends Thread {
        @Override
        public void run() {
            getData(getString(R.string.external_Setting), prefs.getString("car_seq", ""));
        }
    }

    /**
     * Follows the same request and response path as getData(url, carSeq); only the form fields and
     * the handling of the result code differ.
     */
    public void setData(String url, String carSeq) {
        InputStream is = null;
        HttpClient httpClient = null;
        String result = null;
        JSONObject json_data;

        DescryptDES mEncrypt = new DescryptDES(prefs.getString("macaddress", ""));
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode", mEncrypt.decrypt(prefs.getString("authcode", ""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq", carSeq));

        // mCurfew_yn stays null when loading the settings failed
        if ("Y".equals(mCurfew_yn)) {
            // Only when the curfew is on are the four time parts sent, taken from the pickers or
            // from the last load.
            nameValuePairs.add(new BasicNameValuePair("onoff", mCurfew_yn));
            nameValuePairs.add(new BasicNameValuePair("stime01", mStartHour));
            nameValuePairs.add(new BasicNameValuePair("stime02", mStartMinute));
            nameValuePairs.add(new BasicNameValuePair("etime01", mEndHour));
            nameValuePairs.add(new BasicNameValuePair("etime02", mEndMinute));
        } else {
            nameValuePairs.add(new BasicNameValuePair("onoff", "N"));
        }
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

        try {
            HttpParams httpParams = new BasicHttpParams();
            int timeout = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
            HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
            HttpConnectionParams.setSoTimeout(httpParams, timeout);
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        //convert response to string
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            // Closed here because this method's finally block closes only the client, not the
            // stream.
            try { if (is != null) is.close(); } catch (Exception ignored) { }
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        try {
            if (result != null) {
                json_data = new JSONObject(result);
                int code = (json_data.getInt("result"));

                // Only code 1 counts as saved; every other code shows the server error toast.
                if (code == 1) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(-1);
                }
            } else {
                mHandler.sendEmptyMessage(-1);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }
}
