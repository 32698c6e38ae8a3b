/*
 * Shows and edits one car's curfew: a slide switch for on or off plus 24-hour start and end
 * TimePickers. On the first resume it loads the setting by a blocking HTTP POST on GetThread, and
 * the save button posts the edited values on SetThread. Both threads report only through mHandler
 * codes, so views change on the main thread. mCurfew_yn and the four hour and minute strings are
 * shared state: the load, the switch and the picker listeners fill them, and the save reads them.
 * Each request is bracketed by loadingStart, which opens a loading screen and arms a 30-second
 * timeout, and loadingStop.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

public class CurfewSettingDark extends Activity implements View.OnClickListener {

    private ViewGroup m_background;
    private ImageButton m_backBtn;
    private TextView m_titleTxt, m_explainTxt;
    private TextView m_saveBtn;
    /**
     * Static, so its value outlives the activity instance. onResume loads only when it is 0 and
     * flips it on each resume, so resumes alternate between loading and skipping.
     */
    public static int resumeInt = 0;
    private SharedPreferences prefs;

    private SlideButton sb2_2;
    /**
     * Curfew state in the server's terms: mCurfew_yn is "Y" or "N" and stays null until a load or
     * a toggle sets it. Hours and minutes are kept as strings because they are forwarded unchanged
     * as POST values.
     */
    private String mCurfew_yn, mStartHour, mStartMinute, mEndHour, mEndMinute;
    private TimePicker mStartPicker, mEndPicker;
    /**
     * Message code for the loading timeout. It must match case -100 in mHandler, and loadingStop
     * removes pending messages by this code.
     */
    private int FINISH_LOADING_TIMEOUT = -100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.curfewsetting_dark);

        // Private preferences file holding the stored authcode, macaddress, mem_seq, regID and the
        // selected car_seq, which both requests read.
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

        // initLayout must run first because setFont uses the views it finds.
        initLayout();
        setAppTheme();
        setFont();
    }

    private void initLayout() {
        m_background = (ViewGroup) findViewById(R.id.background);
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton) findViewById(R.id.backBtn);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        sb2_2 = (SlideButton) findViewById(R.id.moreNum2_2sb1);
        mStartPicker = (TimePicker) findViewById(R.id.startPicker);
        mEndPicker = (TimePicker) findViewById(R.id.endPicker);
        m_explainTxt = (TextView) findViewById(R.id.explainTxt);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        // mCheckChangedListener is set by a field initializer, so it already exists when onCreate
        // runs.
        sb2_2.setOnCheckChangedListner(mCheckChangedListener);

        // 24-hour mode keeps the picker hour in the same 0 to 23 range that setUI and the save
        // use.
        mStartPicker.setIs24HourView(true);
        mEndPicker.setIs24HourView(true);
    }

    private static void setDividerColor(TimePicker timePicker) {
        int childCount = timePicker.getChildCount();
        for( int i = 0; i < childCount; i++ ){
            try{
                Field dividerField = timePicker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                dividerField.set(timePicker, new ColorDrawable(timePicker.getResources().getColor(R.color.colorWhite)));
                timePicker.invalidate();
            }catch(NoSuchFieldException e){
                Log.w("setNumberPickerTxtClr", e);
            }catch(IllegalAccessException e){
                Log.w("setNumberPickerTxtClr", e);
            }catch(IllegalArgumentException e){
                Log.w("setNumberPickerTxtClr", e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched against the two fields set in initLayout; any other click is ignored.
        if (v.equals(m_saveBtn)) setData();
        else if (v.equals(m_backBtn)) onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the parent activity that hosts this one. The cast requires that parent
        // to be a tabMore.
        tabMore parentAct = (tabMore) getParent();
        parentAct.onBackPressed();
    }

    private void setAppTheme(){
    }

    private void setFont(){
        // The Medium variable is loaded from the Bold font file, so the title is drawn bold.
        Typeface NotoSans_CJKkr_Regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface NotoSans_CJKkr_Medium = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
        Typeface NotoSans_CJKkr_Light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");

        m_titleTxt.setTypeface(NotoSans_CJKkr_Medium);
        m_saveBtn.setTypeface(NotoSans_CJKkr_Regular);
        m_explainTxt.setTypeface(NotoSans_CJKkr_Light);
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadingStart opens another activity, so this one pauses and resumes again when the
        // loading screen closes. The flip back to 0 here keeps that resume from starting a second
        // load.
        if (resumeInt == 0) {
            getData();
            resumeInt = 1;
        } else {
            resumeInt = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the same-named static flag on carFuncSetting, not the one on this class.
        carFuncSetting.resumeInt = 1;
    }

    private void getData() {
        // The loading screen and its timeout are set up before the thread starts. The daemon flag
        // means the thread does not keep the process alive.
        loadingStart();

        GetThread getThread = new GetThread();
        getThread.setDaemon(true);
        getThread.start();
    }

    public void loadingStart() {
        Log.d("ljh", "gsensor setting loadingStart");
        // If no result code reaches mHandler within 30000 ms, the -100 message closes the loading
        // screen anyway.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000L);
        Intent intent = new Intent(this, loadingAct_remote.class);
        startActivity(intent);
    }

    public void loadingStop() {
        // Cancels the pending timeout so it cannot fire after a result has been handled.
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();
    }

    private void initFinish(){
        // Closing is deferred by 500 ms through a new Handler on the calling thread, which is the
        // main thread since mHandler is the only caller of loadingStop. finishAct is called
        // statically, so no reference to the loading activity is held.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message arg0) {
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ", "loadingStop");
                return true;
            }
        }).sendEmptyMessageDelayed(0, 500);
    }

    class GetThread extends Thread {
        @Override
        public void run() {
            // Reads the load URL from a string resource and the car from prefs, then runs the
            // blocking request off the main thread.
            final String external_Setting = getString(R.string.external_Setting);
            getData(external_Setting,prefs.getString("car_seq", ""));
        }
    }

    public void getData(String getURL,String car_seq) {
        // The stored authcode is passed through DescryptDES, keyed by the stored macaddress,
        // before it is sent. Any missing pref becomes an empty string.
        DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
        List<NameValuePair> params_get = new ArrayList<NameValuePair>();
        params_get.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
        params_get.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        params_get.add(new BasicNameValuePair("car_seq", car_seq));
        params_get.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        params_get.add(new BasicNameValuePair("device_type", "A"));

        InputStream is = null;
        HttpClient httpClient = null;
        String result = null;

        // http post
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Connection and read timeouts both come from the httpTimeOut string resource, parsed
            // as milliseconds. A non-numeric value throws here and is caught below, so no request
            // is sent.
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(getURL);
            httpPost.setEntity(new UrlEncodedFormEntity(params_get, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            // On any failure above, is stays null.
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // convert response to string
        try {
            // If the request failed, is is null and building the reader throws. The catch then
            // leaves result null, which is reported as code -1. readLine drops line breaks, so the
            // body is joined without them.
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
            try { if (is != null) is.close(); } catch (Exception ignored) { }
        } finally {
            if (httpClient != null) {
                // Shutting down the connection manager releases the client whether or not reading
                // succeeded.
                httpClient.getConnectionManager().shutdown();
            }
        }

        // parse json data
        try {
            if (result != null) {
                JSONObject jObject = new JSONObject(result);
                // A missing or non-integer result field throws JSONException, which is also
                // reported as -1.
                int result_msg = jObject.getInt("result");
                switch (result_msg) {
                    // Result 1 carries data. Times are parsed only when time_use_yn is Y, so for N
                    // the old hour and minute fields remain until setUI replaces them with 12:00.
                    case 1: mCurfew_yn = jObject.getString("time_use_yn");
                            if (mCurfew_yn.equals("Y")){
                                String tempStartTime = jObject.getString("stime");
                                // Splitting with limit -1 keeps empty parts. For example "22:30"
                                // gives {"22","30"}; in "22:30:00" the seconds part is ignored
                                // because only [0] and [1] are read.
                                String [] separatedStartTime = tempStartTime.split(":", -1);
                                String tempEndTime = jObject.getString("etime");
                                String [] separatedEndTime = tempEndTime.split(":", -1);

                                mStartHour = separatedStartTime[0];
                                mStartMinute = separatedStartTime[1];
                                mEndHour = separatedEndTime[0];
                                mEndMinute = separatedEndTime[1];
                            }
                            // Code 3 is sent only after the fields are set, so setUI on the main
                            // thread sees them.
                            mHandler.sendEmptyMessage(3);
                        break;
                    // Result 2 is shown as no data; every other value is treated as a server
                    // error.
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
            mHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread when the activity is built, so messages sent from GetThread and
     * SetThread are handled there and may touch views. Codes: -1 server error, 1 save succeeded, 2
     * no data, 3 settings loaded, -100 loading timeout.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    Toast.makeText(CurfewSettingDark.this, CurfewSettingDark.this.getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                case 2:
                    Toast.makeText(CurfewSettingDark.this, CurfewSettingDark.this.getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                case 3:
                    loadingStop();
                    setUI();
                    break;
                case 1:
                    loadingStop();
                    Toast.makeText(CurfewSettingDark.this, CurfewSettingDark.this.getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
                    break;
                case -100:
                    loadingStop();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    class SetThread extends Thread {
        @Override
        public void run() {
            final String set_curfew = getString(R.string.set_curfew);
            // Same pattern as GetThread, but with the save URL resource.
            setData(set_curfew,prefs.getString("car_seq", ""));
        }
    }

    private void setUI(){

        Log.d("ljh", "setUI  " + mCurfew_yn);

        // The switch is inverted: checked means off. A Y setting therefore clears the check and
        // shows the on artwork, matching mCheckChangedListener.
        if (mCurfew_yn.equals("Y")) {

            sb2_2.setBackgroundResource(R.drawable.switch_on_dark);
            sb2_2.setChecked(false);

            mStartPicker.setHour(Integer.parseInt(mStartHour));
            int tempStartMinute = Integer.parseInt(mStartMinute);
            Log.d("ljh", "min  11  " + tempStartMinute);
            mStartPicker.setMinute(tempStartMinute);

            mEndPicker.setHour(Integer.parseInt(mEndHour));
            int tempEndMinute = Integer.parseInt(mEndMinute);
            Log.d("ljh", "min  22  " + tempEndMinute);
            mEndPicker.setMinute(tempEndMinute);

        } else {

            sb2_2.setBackgroundResource(R.drawable.switch_off_dark);
            sb2_2.setChecked(true);

            // With the curfew off, the fields and pickers are reset to 12:00. A later switch-on
            // then saves defined values, stime01 "12" and stime02 "0", unless the pickers are
            // changed.
            mStartHour = "12";
            mStartMinute = "0";
            mEndHour = "12";
            mEndMinute = "0";

            mStartPicker.setHour(12);
            mStartPicker.setMinute(0);

            mEndPicker.setHour(12);
            mEndPicker.setMinute(0);

        }

        // The listeners are installed after the pickers are set, and each setUI call replaces the
        // previous listeners.
        mStartPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String strTime = hourOfDay + " : " + minute;
                Log.d("ljh", "start strTime  " + strTime);
                // Values are stored without zero padding: 7:05 becomes "7" and "5", and that is
                // what the save sends.
                mStartHour = Integer.toString(hourOfDay);
                mStartMinute = Integer.toString(minute);
            }
        });

        mEndPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String strTime = hourOfDay + " : " + minute;
                Log.d("ljh", "end strTime  " + strTime);
                mEndHour = Integer.toString(hourOfDay);
                mEndMinute = Integer.toString(minute);
            }
        });

    }

    private void setData() {
        // Same loading bracket as the load path; the outcome arrives as code 1 or -1.
        loadingStart();

        SetThread setThread = new SetThread();
        setThread.setDaemon(true);
        setThread.start();
    }

    public void setData(String setURL,String car_seq) {
        DescryptDES des = new DescryptDES(prefs.getString("macaddress", ""));
        List<NameValuePair> params_set = new ArrayList<NameValuePair>();
        params_set.add(new BasicNameValuePair("authcode", des.decrypt(prefs.getString("authcode", ""))));
        params_set.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        params_set.add(new BasicNameValuePair("car_seq", car_seq));

        // mCurfew_yn is set only by a finished load or by the switch, and stays null when loading
        // failed. Unless the curfew is on, only onoff=N is sent and no times go with it.
        if("Y".equals(mCurfew_yn)){
            params_set.add(new BasicNameValuePair("onoff", mCurfew_yn));
            // Hour and minute go in separate fields as the strings held. A loaded "07" is sent as
            // is, while a picker change sends "7".
            params_set.add(new BasicNameValuePair("stime01", mStartHour));
            params_set.add(new BasicNameValuePair("stime02", mStartMinute));
            params_set.add(new BasicNameValuePair("etime01", mEndHour));
            params_set.add(new BasicNameValuePair("etime02", mEndMinute));
        } else {
            params_set.add(new BasicNameValuePair("onoff", "N"));
        }
        params_set.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        params_set.add(new BasicNameValuePair("device_type", "A"));

        InputStream is = null;
        HttpClient httpClient = null;
        String result = null;
        // http post
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(setURL);
            httpPost.setEntity(new UrlEncodedFormEntity(params_set, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // convert response to string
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
            try { if (is != null) is.close(); } catch (Exception ignored) { }
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        // parse json data
        try {
            if (result != null) {
                JSONObject jObject = new JSONObject(result);
                // Only result 1 counts as saved. Any other value, a missing body or bad JSON shows
                // the server error toast.
                int result_msg = jObject.getInt("result");
                switch (result_msg) {
                    case 1:
                        mHandler.sendEmptyMessage(1);
                        break;
                    default:
                        mHandler.sendEmptyMessage(-1);
                        break;
                }
            } else {
                mHandler.sendEmptyMessage(-1);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }

    }

    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
        // Called by SlideButton with the view that changed. Only the switch updates mCurfew_yn and
        // its artwork, and nothing is sent until the save button is pressed.
        @Override
        public void onCheckChanged(View v, boolean isChecked) {
            // checked means the curfew is switched off
            if(v.equals(sb2_2)){
                if (isChecked) {
                    mCurfew_yn = "N";
                    sb2_2.setBackgroundResource(R.drawable.switch_off_dark);
                } else {
                    mCurfew_yn = "Y";
                    sb2_2.setBackgroundResource(R.drawable.switch_on_dark);
                }
            }
        }
    };

}
