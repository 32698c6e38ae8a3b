/*
 * Shows and edits two shock thresholds and the tilt and towing switches for the car whose sequence
 * is stored in the "profile" preferences. On resume it can start GetThread, which posts the stored
 * credentials to a server, parses the JSON reply into four int fields and messages mHandler.
 * mHandler then fills the widgets on the UI thread through setValues. The save button checks the
 * two seek bars with checkShock, then BackThread posts the on-screen values back. Each request
 * opens the loading activity through loadingStart, and it is closed through loadingStop by either
 * a response message or the 30-second timeout message.
 */
package com.raltero.magicarmobile.tab.more;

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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a child of a tabMore activity group, because back presses are forwarded to getParent()
 * cast to tabMore.
 */
public class gsensorSettingDark extends fontActivity implements View.OnClickListener {

    // Widget GUI
    private TextView m_titleTxt, m_saveBtn, m_explainTxt, m_item1, m_item2, m_item3, m_shockVal, m_shockVal2;
    private ImageButton m_backBtn;
    private SeekBar m_shockSeek, m_shockSeek2;
    private SlideButton m_tiltBtn, m_towingBtn;

    private ViewGroup m_background;

    // Var
    private SharedPreferences prefs;
    /**
     * Public and static, so every instance shares it and code outside this class can also set it;
     * onResume toggles it between 0 and 1.
     */
    public static int resumeInt = 0;

    // For finish loading when timeout
    private int FINISH_LOADING_TIMEOUT = -100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gsensorsetting_dark);

        // Same store the worker threads read for credentials and car_seq, and onClick reads for
        // the demos flag.
        prefs = getSharedPreferences("profile", MODE_PRIVATE);


        m_background = (ViewGroup) findViewById(R.id.background);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton) findViewById(R.id.backBtn);

        m_explainTxt = (TextView) findViewById(R.id.explainTxt);
        m_item1 = (TextView) findViewById(R.id.item1);
        m_item2 = (TextView) findViewById(R.id.item2);
        m_item3 = (TextView) findViewById(R.id.item3);
        m_shockVal = (TextView) findViewById(R.id.gsensorVal);
        m_shockVal2 = (TextView) findViewById(R.id.gsensorVal2);
        m_shockSeek = (SeekBar) findViewById(R.id.gsensorSeek);
        m_shockSeek2 = (SeekBar) findViewById(R.id.gsensorSeek2);
        m_tiltBtn = (SlideButton) findViewById(R.id.tiltBtn);
        m_towingBtn = (SlideButton) findViewById(R.id.towingBtn);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);

        // SeekBar Change listener
        m_shockSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Fires for user drags and for setProgress in setValues, so the label follows
                // either source; setData later sends this label text rather than the bar's
                // progress.
                m_shockVal.setText(String.valueOf(progress));

            }

        });

        // SeekBar Change listener
        m_shockSeek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Same mirroring for the second threshold, whose label is sent as gsensor2.
                m_shockVal2.setText(String.valueOf(progress));

            }

        });

        // One listener serves both switches and tells them apart by the view it receives.
        m_tiltBtn.setOnCheckChangedListner(mCheckChangedListener);
        m_towingBtn.setOnCheckChangedListner(mCheckChangedListener);

        setAppTheme();
        setFont();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fetch starts only while the flag is 0, and the flag is then set to 1. When the loading
        // activity closes and this screen resumes, the flag is 1, so it is reset to 0 and no
        // second fetch starts.
        if(resumeInt == 0) {
            getData();
            resumeInt = 1;
        } else {
            resumeInt = 0;
        }
    }

    private void setFont() {
        // Each call loads the font files from assets again; the item and value labels keep the
        // layout's font.
        Typeface Gr = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface Li = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface Me = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

        m_titleTxt.setTypeface(Me);
        m_explainTxt.setTypeface(Li);
        m_saveBtn.setTypeface(Gr);
    }

    @Override
    public void onBackPressed() {
        ((tabMore) getParent()).onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets carFuncSetting's static flag, not this class's own resumeInt.
        carFuncSetting.resumeInt = 1;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(m_backBtn)) {
            onBackPressed();
        } else if (v.equals(m_saveBtn)) {
            // demos defaults to 1 when the key is missing, so such a profile gets the demo alert
            // and nothing is sent.
            if (prefs.getInt("demos", 1) == 1) {
                startActivity(new Intent(this, demosAlert.class));
            } else {
                saveSensor();
            }
        }
    }

    /**
     * The request runs off the UI thread, as Android forbids network calls on the main thread; the
     * daemon flag keeps the thread from holding the process alive. Results come back only through
     * mHandler.
     */
    private void getData(){
        loadingStart();
        Thread t = new GetThread();
        t.setDaemon(true);
        t.start();
    }

    private void saveSensor() {
        // When the pair is invalid, a toast is shown and neither the loading screen nor the
        // request starts.
        if(checkShock()) {
            loadingStart();
            Thread t = new BackThread();
            t.setDaemon(true);
            t.start();
        } else {
            Toast.makeText(gsensorSettingDark.this, getResources().getString(R.string.shock_sensor_fail), Toast.LENGTH_SHORT).show();
        }
    }

    class GetThread extends Thread {
        public void run() {
            // Resources and preferences are read on the worker thread, and car_seq falls back to
            // an empty string when it is missing.
            getSensorData(getString(R.string.gsensor_get_url),prefs.getString("car_seq",""));
        }
    }

    class BackThread extends Thread {
        public void run() {
            setData(getString(R.string.gsensor_set_url),prefs.getString("car_seq",""));
        }
    }

    /**
     * Checked means off here. A checked switch shows the off drawable and stores 0. An unchecked
     * one shows the on drawable and stores 2 for tilt but 1 for towing. setValues applies the
     * reverse mapping, so any nonzero value read back shows as on.
     */
    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
        @Override
        public void onCheckChanged(View v, boolean isChecked) {
            if (v.equals(m_tiltBtn)) {
                if (isChecked) {
                    m_tiltBtn.setBackgroundResource(R.drawable.switch_off_dark);
                    m_tiltsensorVal = 0;
                } else {
                    m_tiltBtn.setBackgroundResource(R.drawable.switch_on_dark);
                    m_tiltsensorVal = 2;
                }
            } else if (v.equals(m_towingBtn)) {
                if (isChecked) {
                    m_towingBtn.setBackgroundResource(R.drawable.switch_off_dark);
                    m_towingsensorVal = 0;
                } else {
                    m_towingBtn.setBackgroundResource(R.drawable.switch_on_dark);
                    m_towingsensorVal = 1;
                }
            }
        }
    };

    /**
     * GetThread writes these in getSensorData and setValues reads them after message 3. The switch
     * listener also changes the tilt and towing fields, and setData sends them.
     */
    private int m_gsensorVal, m_gsensorVal2, m_tiltsensorVal, m_towingsensorVal;

    /**
     * Runs on GetThread. It builds the credential form, posts it as UTF-8, joins the whole body
     * into one string and maps the outcome to a single mHandler message.
     */
    public void getSensorData(String url, String carseq){

        // The key comes from the stored macaddress preference, and the decrypted authcode is what
        // goes into the form.
        DescryptDES des = new DescryptDES(prefs.getString("macaddress",""));

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode",des.decrypt(prefs.getString("authcode",""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq",prefs.getString("mem_seq","")));
        nameValuePairs.add(new BasicNameValuePair("car_seq",carseq));
        nameValuePairs.add(new BasicNameValuePair("device_token",prefs.getString("regID","")));
        nameValuePairs.add(new BasicNameValuePair("device_type","A"));

        String result = null;
        InputStream is;
        HttpClient httpClient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();//타임아웃 세팅
            // The timeout resource is parsed as milliseconds and used for both connect and read. A
            // non-numeric value throws inside this try, which leaves the stream null.
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            is = null;
            Log.e("log_tag", "Error in http connection " + e.toString());
        }
        try {
            // When the request failed, the stream is null and building the reader throws; the
            // catch logs it, result stays null and the parse step posts -1.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line breaks, so the body is joined without separators before JSON
            // parsing.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        } finally {
            if (is != null) try { is.close(); } catch (Exception e) { }
            // A new client is built for each request, and shutting its connection manager releases
            // its connections.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
        try {
                // Json파싱
                if(result!=null) {
                    JSONObject json = new JSONObject(result);
                    // Server codes are 1 for success with sensor fields, 2 for no data, and -1 or
                    // any other value for failure. Example: {"result":1,"shock_sensor":"3",...}
                    // sets m_gsensorVal to 3, and after all four fields parse, message 3 is
                    // posted.
                    switch(json.getInt("result")){
                        case 1:
                            // 조회 성공
                            m_gsensorVal =  Integer.parseInt(json.getString("shock_sensor"));
                            m_gsensorVal2 =  Integer.parseInt(json.getString("shock_sensor2"));
                            m_tiltsensorVal =  Integer.parseInt(json.getString("tilt_sensor"));
                            m_towingsensorVal =  Integer.parseInt(json.getString("towing_sensor"));
                            mHandler.sendEmptyMessage(3);
                            break;
                        case -1:
                            // 실패
                            mHandler.sendEmptyMessage(-1);
                            break;
                        case 2:
                            // 결과 없음
                            mHandler.sendEmptyMessage(2);
                            break;
                        default:
                            mHandler.sendEmptyMessage(-1);
                    }
                }else{
                    mHandler.sendEmptyMessage(-1);
                }
        }catch(JSONException e){
            mHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }catch(NumberFormatException e){
            mHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }

    /**
     * Runs on BackThread and sends the same credential fields plus the four settings. The
     * thresholds come from the label TextViews, and tilt and towing come from the int fields.
     */
    public void setData(String url, String carseq){

        DescryptDES des = new DescryptDES(prefs.getString("macaddress",""));

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode",des.decrypt(prefs.getString("authcode",""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq",prefs.getString("mem_seq","")));
        nameValuePairs.add(new BasicNameValuePair("car_seq",carseq));
        nameValuePairs.add(new BasicNameValuePair("device_token",prefs.getString("regID","")));
        nameValuePairs.add(new BasicNameValuePair("device_type","A"));
        // These labels mirror the bar progress through onProgressChanged, so they carry the
        // numbers checkShock just accepted.
        nameValuePairs.add(new BasicNameValuePair("gsensor", m_shockVal.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("gsensor2", m_shockVal2.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("tiltsensor", Integer.toString(m_tiltsensorVal)));
        nameValuePairs.add(new BasicNameValuePair("towingsensor", Integer.toString(m_towingsensorVal)));

        String result = null;
        InputStream is;
        HttpClient httpClient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();//타임아웃 세팅
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            is = null;
            Log.e("log_tag", "Error in http connection " + e.toString());
        }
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
        } finally {
            if (is != null) try { is.close(); } catch (Exception e) { }
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
        try {
            // Json파싱
            if(result!=null) {
                JSONObject json = new JSONObject(result);
                // Same codes as the fetch, except that success posts 1, so the handler shows a
                // saved toast instead of filling the widgets.
                switch(json.getInt("result")){
                    case 1:
                        // 저장 성공
                        mHandler.sendEmptyMessage(1);
                        break;
                    case -1:
                        // 실패
                        mHandler.sendEmptyMessage(-1);
                        break;
                    case 2:
                        // 결과 없음
                        mHandler.sendEmptyMessage(2);
                        break;
                    default:
                        mHandler.sendEmptyMessage(-1);
                }
            }else{
                mHandler.sendEmptyMessage(-1);
            }
        }catch(JSONException e){
            mHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }

    /**
     * Created during field initialisation, so it handles messages on the UI thread. Codes: 1
     * saved, 3 fetched, 2 no data, -1 failure, -100 loading timeout. Each of these closes the
     * loading screen.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 성공
                    loadingStop();
                    Toast.makeText(gsensorSettingDark.this,getResources().getString(R.string.save_setting_sucess),Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // 결과 없음
                    Toast.makeText(gsensorSettingDark.this,getResources().getString(R.string.response_nodata),Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                case -1:
                    // 실패
                    Toast.makeText(gsensorSettingDark.this,getResources().getString(R.string.server1),Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                case 3:
                    // 조회 성공
                    loadingStop();
                    // Widgets are filled right away, and the loading activity finishes 500 ms
                    // later through initFinish.
                    setValues();
                    break;
                // The timeout closes the loading screen without a toast when no response message
                // arrived within 30 s.
                case -100:
                    loadingStop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * setProgress clamps to the bar's range and fires onProgressChanged. The setText that follows
     * then writes the unclamped server value, so the bar and label differ when the server sends
     * more than the bar's maximum.
     */
    private void setValues() {
        m_shockSeek.setProgress(m_gsensorVal);
        m_shockVal.setText(Integer.toString(m_gsensorVal));
        m_shockSeek2.setProgress(m_gsensorVal2);
        m_shockVal2.setText(Integer.toString(m_gsensorVal2));
        // Zero maps to checked with the off drawable, matching the listener; any other value, such
        // as 2 for tilt, shows as on.
        if(m_tiltsensorVal == 0){
            m_tiltBtn.setBackgroundResource(R.drawable.switch_off_dark);
            m_tiltBtn.setChecked(true);
        } else {
            m_tiltBtn.setBackgroundResource(R.drawable.switch_on_dark);
            m_tiltBtn.setChecked(false);
        }

        if(m_towingsensorVal == 0){
            m_towingBtn.setBackgroundResource(R.drawable.switch_off_dark);
            m_towingBtn.setChecked(true);
        } else {
            m_towingBtn.setBackgroundResource(R.drawable.switch_on_dark);
            m_towingBtn.setChecked(false);
        }
    }

    public void loadingStart(){
        Log.d("debug","gsensor setting loadingStart");
        // The timeout is queued before the loading activity opens, which gives each request 30000
        // ms before the screen is closed regardless.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
        startActivity(new Intent(this, loadingAct_remote.class));
    }

    public void loadingStop(){
        // Cancelling the pending timeout stops a stale one from closing a loading screen opened by
        // a later request.
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();
    }

    /**
     * The new Handler binds to the calling thread's looper, which is the UI thread because
     * loadingStop runs from mHandler; finishAct is then called statically 500 ms later.
     */
    private void initFinish(){
        new Handler(){
            @Override
            public void handleMessage(Message msg){
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ","loadingStop");
            }
        }.sendEmptyMessageDelayed(0,500);
    }

    // Valid when a sensor is off (0) or the first value is lower than the second
    private boolean checkShock(){
        // Passes when either bar is 0, or when both are nonzero and the first is strictly below
        // the second. Example: 3 and 5 pass, 0 and 4 pass, 5 and 5 fail, 6 and 2 fail.
        if((m_shockSeek.getProgress()==0 && m_shockSeek2.getProgress()==0)
            ||(m_shockSeek.getProgress()==0)
                || (m_shockSeek2.getProgress() == 0)
                || ((m_shockSeek.getProgress()!= m_shockSeek2.getProgress()) && (m_shockSeek.getProgress()<= m_shockSeek2.getProgress())))
            return true;
        else return false;
    }

    private void setAppTheme() {
    }
}
