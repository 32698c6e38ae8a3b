/*
 * Shows and edits an over-speed limit for the car stored under "car_seq". A slide switch turns the
 * limit on or off, and a number picker sets the km value. Each load or save runs an HTTP POST on a
 * daemon thread: GetThread runs getData, and SetThread runs setData. These threads report back
 * only by sending a code to mHandler. mHandler then closes the loading screen through loadingStop
 * and updates the views or shows a toast. The fields mSpeed_yn and mLimit_km are shared between
 * the network threads, the switch listener and setUI, and hold the last loaded or chosen state.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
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

public class SpeedLimitSettingDark extends Activity implements View.OnClickListener {

    private ViewGroup m_background;
    private TextView m_titleTxt;
    private ImageButton m_backBtn;
    private TextView m_saveBtn;
    private TextView  m_explainTxt;

    /**
     * Checked means the limit is off. The listener maps checked to "N", and setUI sets checked for
     * any value other than "Y".
     */
    private SlideButton sb2_2;

    private NumberPicker mSpeedPicker;

    /**
     * The "profile" preferences supply car_seq, mem_seq, the encrypted authcode, its macaddress
     * key and regID for both requests.
     */
    private SharedPreferences 		prefs;

    private ViewGroup mPickerGroup;

    /**
     * "Y" or "N". It stays null until a load succeeds or the switch moves, and setData sends "N"
     * for null.
     */
    private String mSpeed_yn;
    /**
     * The limit as a decimal string from the server, set to "0" when the response has no limit_km.
     * It is parsed with Integer.parseInt each time it is pushed into the picker.
     */
    private String mLimit_km;

    /**
     * Serves as both the message code and the 30-second loading timeout. mHandler matches the
     * literal -100, so changing this value alone leaves the timeout message unhandled.
     */
    private int FINISH_LOADING_TIMEOUT = -100;
    /**
     * Static, so the value survives across instances of this activity. onResume alternates it
     * between 0 and 1.
     */
    static public int resumeInt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.speedlimitsetting_dark);

        // Must be assigned before onResume calls getData, because the worker thread reads prefs.
        prefs = SpeedLimitSettingDark.this.getSharedPreferences("profile", Context.MODE_PRIVATE);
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

        mSpeedPicker = (NumberPicker) findViewById(R.id.speedPicker);
        mPickerGroup = (ViewGroup) findViewById(R.id.PickerGroup);

        m_explainTxt = (TextView) findViewById(R.id.explainTxt);

        // Stays hidden until setUI or the switch shows it for an enabled limit.
        mPickerGroup.setVisibility(View.GONE);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        sb2_2.setOnCheckChangedListner(mCheckChangedListener);  

        // Bounds the speed that setData can send to the range 0 to 200.
        mSpeedPicker.setMinValue(0);
        mSpeedPicker.setMaxValue(200);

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
        // The cast requires this activity to run inside a tabMore parent. Back handling is
        // delegated to that parent.
        tabMore tabActivity = (tabMore)getParent();
        tabActivity.onBackPressed();
    }

    private void setFont() {
        Typeface tfRegular = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface tfBold = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
        Typeface tfLight = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Light.otf");

        m_titleTxt.setTypeface(tfBold);
        m_saveBtn.setTypeface(tfRegular);
        m_explainTxt.setTypeface(tfLight);
    }
    /**
     * Starting from 0, resumes alternate. The first resume fetches and sets 1, the second only
     * resets to 0, and the third fetches again. This way a resume right after a fetch, such as
     * when the loading screen closes, does not fetch again.
     */
    public void onResume() {
        super.onResume();
        if(resumeInt == 0){
            getData();
            resumeInt = 1;

        }else{
            resumeInt = 0;
        }

    }

    public void onPause() {
        super.onPause();
        carFuncSetting.resumeInt = 1;

    }
    private void getData() {

        // The timeout is armed before the thread starts, so loadingStop can always cancel it when
        // a result message arrives.
        loadingStart();

        GetThread getThread = new GetThread();
        // As a daemon, the thread does not keep the process alive if the app exits during a
        // request.
        getThread.setDaemon(true);
        getThread.start();
    }

    class GetThread extends Thread {
        public void run() {
            getData(getString(R.string.external_Setting), prefs.getString("car_seq", ""));
        }
    }


    public void loadingStart() {
        Log.d("appdebug","gsensor setting loadingStart");
        // If no result message arrives within 30000 ms, the -100 message closes the loading
        // screen. A late result still posts its own message afterwards.
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
        Intent intentLoading = new Intent(SpeedLimitSettingDark.this, loadingAct_remote.class);
        startActivity(intentLoading);
    }
    public void loadingStop() {
        // Removes the pending timeout so it cannot trigger a second close after a result has been
        // handled.
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();
    }
    private void initFinish(){
        // This Handler binds to the calling thread's looper. loadingStop runs from mHandler's
        // callback, so that thread is the one mHandler uses.
        Handler handler = new Handler(new Handler.Callback() {


            @Override
            public boolean handleMessage(Message msg) {
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ","loadingStop");
                return true;
            }
        });
        // The loading activity is finished through its static finishAct 500 ms later.
        handler.sendEmptyMessageDelayed(0, 500);
    }
    /**
     * Posts the auth and car fields, reads the whole body, and parses it as JSON. A result of 1
     * stores the state and sends 3, a result of 2 sends 2, and any other result, a null body or
     * bad JSON sends -1.
     */
    public void getData(String strUrl, String car_seq) {
        InputStream is = null;
        HttpClient httpclient = null;
        // The stored authcode is encrypted. It is decrypted with a DescryptDES keyed by the stored
        // "macaddress" value before it is posted.
        DescryptDES descryptDES = new DescryptDES(prefs.getString("macaddress", ""));

        String param1 = descryptDES.decrypt(prefs.getString("authcode", "")) ;

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode", param1));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq",car_seq));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID","")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A")); // device_type(A:Android, I:iPhone)


        try {
            HttpParams httpParams = new BasicHttpParams(); // HTTP 파라메터 설정 객체
            // Connect and read timeouts share the value parsed from R.string.httpTimeOut. A
            // non-numeric value throws inside this try and is handled like a connection failure.
            HttpConnectionParams.setConnectionTimeout(httpParams, Integer
                    .parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParams,
                    Integer.parseInt(getApplicationContext().getString(
                            R.string.httpTimeOut)));
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);

            httpclient = new DefaultHttpClient(httpParams);

            HttpPost httppost = new HttpPost(strUrl);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            // On any failure here, is stays null. The reader below then throws, result stays null,
            // and the method ends by sending -1.
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // convert response to string
        String result = null;
        try {
            // Lines are appended without separators, so newlines in the body are dropped. JSON
            // parsing does not depend on them.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
            Log.d("appdebug","result  " + result);
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        } finally {
            // A second close after the one in the try is harmless, and its exception is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (httpclient != null) {
                // A new client is built per call, so its connection manager is shut down here to
                // release its connections.
                httpclient.getConnectionManager().shutdown();
            }
        }

        try {
            if (result != null) {
                JSONObject json_data = new JSONObject(result);

                // getInt throws JSONException when "result" is missing or not numeric, which leads
                // to message -1.
                int resultInt = json_data.getInt("result");
                switch(resultInt){
                    case 1:
                        //성공
                        mSpeed_yn = json_data.getString("speed_use_yn");
                        if(json_data.has("limit_km")){
                            mLimit_km = json_data.getString("limit_km");
                        }else{
                            // With no limit_km in the response, the picker is later set to 0.
                            mLimit_km = "0";
                        }
                        // Both fields are written before the message is sent, so setUI on the
                        // handler's thread sees them.
                        mHandler.sendEmptyMessage(3);
                        break;
                    case 2:
                        //실패
                        mHandler.sendEmptyMessage(2);
                        break;
                    default:
                        mHandler.sendEmptyMessage(-1);
                        break;
                }
            } else {
                mHandler.sendEmptyMessage(-1);
            }
        } catch (JSONException e1) {
            mHandler.sendEmptyMessage(-1);
            e1.printStackTrace();
        } 
    }

    /**
     * Codes: 1 means saved, 2 means no data, 3 means loaded, -1 means a server or connection
     * error, and -100 means the loading timeout. Every case calls loadingStop, so the loading
     * screen closes whatever the outcome.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 저장 성공
                    loadingStop();
                    Toast.makeText(SpeedLimitSettingDark.this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // 데이터 없음
                    Toast.makeText(SpeedLimitSettingDark.this, getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                case 3:
                    loadingStop();
                    // Runs after loadingStop so the views are filled from the fields the worker
                    // just stored.
                    setUI();
                    break;
                case -1:
                    Toast.makeText(SpeedLimitSettingDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                case -100:
                    loadingStop();
                    break;
            }
            return true;
        }
    });

    /**
     * Both branches push mLimit_km back into the picker. Moving the switch therefore discards any
     * unsaved picker change and restores the last loaded value.
     */
    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {

        @Override
        public void onCheckChanged(View v, boolean isChecked) {
            if(v.equals(sb2_2)){
                if(isChecked){
                    mSpeed_yn = "N";

                    sb2_2.setBackgroundResource(R.drawable.switch_off_dark);

                    mPickerGroup.setVisibility(View.GONE);

                    if(mLimit_km != null){
                        mSpeedPicker.setValue(Integer.parseInt(mLimit_km));
                    }

                }else{
                    mSpeed_yn = "Y";

                    sb2_2.setBackgroundResource(R.drawable.switch_on_dark);

                    mPickerGroup.setVisibility(View.VISIBLE);

                    if(mLimit_km != null){
                        mSpeedPicker.setValue(Integer.parseInt(mLimit_km));
                    }
                }
            }

        }

    };

    private void setUI(){

        // Mirrors the listener. "Y" clears the switch and shows the picker, and anything else
        // checks the switch and hides the picker.
        if(mSpeed_yn.equals("Y")){
            sb2_2.setBackgroundResource(R.drawable.switch_on_dark);
            sb2_2.setChecked(false);

            mPickerGroup.setVisibility(View.VISIBLE);

            if(mLimit_km != null){
                mSpeedPicker.setValue(Integer.parseInt(mLimit_km));
            }
        }else{
            sb2_2.setBackgroundResource(R.drawable.switch_off_dark);
            sb2_2.setChecked(true);

            mPickerGroup.setVisibility(View.GONE);

            if(mLimit_km != null){
                mSpeedPicker.setValue(Integer.parseInt(mLimit_km));
            }
        }
    }

    /**
     * Uses the same loading screen and 30-second timeout as getData, with SetThread posting to the
     * save URL.
     */
    private void setData() {
        loadingStart();
        SetThread setThread = new SetThread();
        setThread.setDaemon(true);
        setThread.start();
    }

    class SetThread extends Thread {
        public void run() {
            setData(getString(R.string.set_over_speed),prefs.getString("car_seq", ""));
        }
    }

    /**
     * Sends onoff, danwi and speed taken from the switch and picker. For example, switch on with
     * picker 80 gives onoff=Y, danwi=km, speed=80, while switch off always sends speed=0. Only
     * result 1 counts as success. Unlike getData, result 2 is reported as the same -1 error.
     */
    public void setData(String strUrl, String car_seq) {
        InputStream is = null;
        HttpClient httpclient = null;
        DescryptDES descryptDES = new DescryptDES(prefs.getString("macaddress", ""));

        String param1 = descryptDES.decrypt(prefs.getString("authcode", "")) ;

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode", param1));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq",car_seq));
        if("Y".equals(mSpeed_yn)){
            nameValuePairs.add(new BasicNameValuePair("onoff", mSpeed_yn));
            nameValuePairs.add(new BasicNameValuePair("danwi", "km"));
            // The picker value is read on the worker thread when the request is built, not when
            // save was tapped.
            nameValuePairs.add(new BasicNameValuePair("speed", Integer.toString(mSpeedPicker.getValue())));
        }else{
            nameValuePairs.add(new BasicNameValuePair("onoff", "N"));
            nameValuePairs.add(new BasicNameValuePair("danwi", "km"));
            nameValuePairs.add(new BasicNameValuePair("speed", "0"));
        }
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID","")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A")); // device_type(A:Android, I:iPhone)


        try {
            HttpParams httpParams = new BasicHttpParams(); // HTTP 파라메터 설정 객체
            HttpConnectionParams.setConnectionTimeout(httpParams, Integer
                    .parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParams,
                    Integer.parseInt(getApplicationContext().getString(
                            R.string.httpTimeOut)));
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);

            httpclient = new DefaultHttpClient(httpParams);

            HttpPost httppost = new HttpPost(strUrl);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // convert response to string
        String result = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
            Log.d("appdebug","result  " + result);
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        try {
            if (result != null) {
                JSONObject json_data = new JSONObject(result);

                int resultInt = json_data.getInt("result");
                switch(resultInt){
                    case 1:
                        //성공
                        mHandler.sendEmptyMessage(1);
                        break;
                    case 2:
                        //실패
                        mHandler.sendEmptyMessage(-1);
                        break;
                    default:
                        mHandler.sendEmptyMessage(-1);
                        break;
                }
            } else {
                mHandler.sendEmptyMessage(-1);
            }
        } catch (JSONException e1) {
            mHandler.sendEmptyMessage(-1);
            e1.printStackTrace();
        } 
    }

    private void setAppTheme() {
    }
}
