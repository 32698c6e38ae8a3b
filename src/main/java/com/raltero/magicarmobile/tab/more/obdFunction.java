/*
 * Screen that asks a server to run vehicle OBD commands and shows what comes back. Each of the
 * three action buttons sets a command option and calls getData. getData shows a loading screen and
 * starts a daemon thread that posts a form to a configured URL. The thread stores the parsed JSON
 * reply in fields and sends a what-code to mHandler, which stops the loading screen on the main
 * thread and renders the result through setResultData. A hidden test panel follows the same path
 * through sendTest, getTest and message 5, and theme colours and fonts are applied once in
 * onCreate from the "profile" preferences.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick dispatches on whichever registered view
 * was clicked.
 */
public class obdFunction extends fontActivity implements View.OnClickListener {

    private SharedPreferences prefs;
    /**
     * What-code of the delayed message posted by loadingStart; loadingStop removes it from the
     * queue before its 30-second delay runs out.
     */
    private int FINISH_LOADING_TIMEOUT = -100;
    /**
     * Command option sent as command_option: 0 from lookup1Btn, 2 from lookup2Btn and 1 from
     * initBtn; it keeps its last value between clicks.
     */
    private int m_clickMode = 2;
    /**
     * Set from the server's result_option on the worker thread and read by setResultData on the
     * main thread to choose how m_resultData is shown.
     */
    private int m_resultMode = 0;
    /**
     * Raw result_data from the server; setResultData overwrites it with the formatted text it puts
     * on screen.
     */
    private String m_resultData;

    /**
     * Written by getTest on the worker thread and shown by handler message 5.
     */
    private String mResultPacket;

    private ViewGroup m_background;
    private TextView m_titleTxt;
    private TextView m_backBtn;
    private TextView m_explainTxt;
    private TextView m_item1;
    private TextView m_item2;
    private TextView m_item3;
    private TextView m_item4;
    private TextView m_item5;
    private Button m_lookup1Btn;
    private Button m_lookup2Btn;
    private Button m_initBtn;
    private TextView m_dtcResultTxt;
    private TextView m_tempResultTxt;

    private EditText mTestEdit;
    private Button mTestSendBtn;
    private TextView mResultValue;
    private ViewGroup mTestLayout;

    /**
     * Static, so it is shared by every instance; each onResume flips it, giving 1, 0, 1 and so on
     * across successive resumes.
     */
    public static int resumeInt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.obdfunction);

        // Every preference read in this class, including the auth data sent to the server, comes
        // from this private "profile" file.
        prefs = this.getSharedPreferences("profile", Activity.MODE_PRIVATE);

        m_background = (ViewGroup) findViewById(R.id.background);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_backBtn = (TextView) findViewById(R.id.backBtn);
        m_explainTxt  = (TextView) findViewById(R.id.explainTxt);
        m_item1 = (TextView) findViewById(R.id.item1);
        m_item2  = (TextView) findViewById(R.id.item2);
        m_item3  = (TextView) findViewById(R.id.item3);
        m_item4  = (TextView) findViewById(R.id.item4);
        m_item5  = (TextView) findViewById(R.id.item5);
        m_lookup1Btn = (Button) findViewById(R.id.lookup1Btn);
        m_lookup2Btn  = (Button) findViewById(R.id.lookup2Btn);
        m_initBtn  = (Button) findViewById(R.id.initBtn);
        m_dtcResultTxt  = (TextView) findViewById(R.id.dtcResultTxt);
        m_tempResultTxt  = (TextView) findViewById(R.id.tempResultTxt);

        m_backBtn.setOnClickListener(this);
        m_lookup1Btn.setOnClickListener(this);
        m_lookup2Btn.setOnClickListener(this);
        m_initBtn.setOnClickListener(this);

        mTestEdit = (EditText) findViewById(R.id.testInput);
        mTestSendBtn = (Button) findViewById(R.id.testSendBtn);
        mResultValue = (TextView) findViewById(R.id.resultValue);
        mTestSendBtn.setOnClickListener(this);

        mTestLayout = (ViewGroup)findViewById(R.id.testLayout);
        // The test panel starts hidden, and nothing in this class makes it visible again.
        mTestLayout.setVisibility(View.GONE);

        // Theme and fonts touch the views looked up above, so these calls must stay after the
        // findViewById lookups or they would hit null fields.
        setAppTheme();
        setFont();
    }

    private void setAppTheme() {
        int value;
        // Theme 1 is dark (black background, white text); any other stored value, and a missing
        // key that defaults to 0, gives the light theme.
        value = prefs.getInt("apptheme", 0);
        if(value == 1) {
            m_background.setBackgroundColor(Color.BLACK);
            m_titleTxt.setTextColor(Color.WHITE);
            m_item1.setTextColor(Color.WHITE);
            m_item2.setTextColor(Color.WHITE);
            m_item3.setTextColor(Color.WHITE);
            m_item4.setTextColor(Color.WHITE);
            m_item5.setTextColor(Color.WHITE);
            m_dtcResultTxt.setTextColor(Color.WHITE);
            m_tempResultTxt.setTextColor(Color.WHITE);
        }
        else {
            m_background.setBackgroundColor(Color.WHITE);
            m_titleTxt.setTextColor(Color.BLACK);
            m_item1.setTextColor(Color.BLACK);
            m_item2.setTextColor(Color.BLACK);
            m_item3.setTextColor(Color.BLACK);
            m_item4.setTextColor(Color.BLACK);
            m_item5.setTextColor(Color.BLACK);
            m_dtcResultTxt.setTextColor(Color.BLACK);
            m_tempResultTxt.setTextColor(Color.BLACK);
        }
    }

    private void setFont() {
        // The regular weight goes to the title and back button and the light weight to everything
        // else; both are loaded from the app's assets on every onCreate.
        Typeface fontMed = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface fontLight = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Light.otf");

        m_titleTxt.setTypeface(fontMed);
        m_backBtn.setTypeface(fontMed);
        m_explainTxt.setTypeface(fontLight);
        m_item1.setTypeface(fontLight);
        m_item2.setTypeface(fontLight);
        m_item3.setTypeface(fontLight);
        m_item4.setTypeface(fontLight);
        m_item5.setTypeface(fontLight);
        m_lookup1Btn.setTypeface(fontLight);
        m_lookup2Btn.setTypeface(fontLight);
        m_initBtn.setTypeface(fontLight);
        m_dtcResultTxt.setTypeface(fontLight);
        m_tempResultTxt.setTypeface(fontLight);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (resumeInt == 0){
            resumeInt = 1;
        } else {
            resumeInt = 0;
        }
    }

    @Override
    public void onBackPressed() {
        ((tabMore)getParent()).onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the static resume flag of carFuncSetting to 1 each time this screen pauses.
        carFuncSetting.resumeInt = 1;
    }

    @Override
    public void onClick(View v) {
        // Views are compared with equals against the stored references, so each listener
        // registered in onCreate maps to one branch; a click from any other view falls through
        // unhandled.
        if (v.equals(m_backBtn)) {
            this.onBackPressed();
        } else if (v.equals(m_lookup1Btn)) {
            // The demos flag defaults to 1, so until another value is stored, each action opens
            // demosAlert instead of contacting the server.
            if (prefs.getInt("demos", 1) == 1) {
                Intent intent = new Intent(this, demosAlert.class);
                startActivity(intent);
            } else {
                // The mode must be set before getData, because the worker thread reads m_clickMode
                // while it builds the form.
                m_clickMode = 0;
                getData();
            }
        } else if (v.equals(m_lookup2Btn)) {
            if (prefs.getInt("demos", 1) == 1) {
                Intent intent = new Intent(this, demosAlert.class);
                startActivity(intent);
            } else {
                m_clickMode = 2;
                getData();
            }
        } else if (v.equals(m_initBtn)) {
            if (prefs.getInt("demos", 1) == 1) {
                Intent intent = new Intent(this, demosAlert.class);
                startActivity(intent);
            } else {
                m_clickMode = 1;
                getData();
            }
        } else if (v.equals(mTestSendBtn)) {
            sendTest();
        }
    }

    private void getData() {

        // The timeout message and loading screen go up first; the request then runs on a daemon
        // thread so it never blocks the UI thread or keeps the process alive.
        loadingStart();
        Thread t = new GetThread();
        t.setDaemon(true);
        t.start();
    }

    /**
     * An inner class, so it can read prefs and call the two-argument getData on this activity.
     */
    class GetThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread; the URL comes from a string resource and the car id from
            // preferences, empty if it was never stored.
            getData(getString(R.string.obd_function_url), prefs.getString("car_seq", ""));
        }
    }

    /**
     * Does the blocking POST, reads the body, parses the JSON and reports back only by posting a
     * what-code to mHandler; it touches no views, which is why it can run on the worker thread.
     */
    public void getData(String url, String carseq)    {
        DescryptDES ds = new DescryptDES(prefs.getString("macaddress", ""));
        InputStream is = null;
        String result = null;

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The stored authcode is decrypted with a DescryptDES built from the saved macaddress
        // preference before it is sent.
        nameValuePairs.add(new BasicNameValuePair("authcode", ds.decrypt(prefs.getString("authcode", ""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq", carseq));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
        nameValuePairs.add(new BasicNameValuePair("command_option", Integer.toString(m_clickMode)));

        HttpClient httpclient = null;
        try {
            // The same timeout resource, parsed as an integer in milliseconds, limits both the
            // connection attempt and each socket read.
            int timeout = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            // A connection failure is only logged; is stays null, and the next block turns that
            // into a null result.
            Log.e("log_tag", "Error in http connection "+e.toString());
        }

        //convert response to string
        try{
            // If the request failed, is is null, so building the reader throws and the catch
            // leaves result null. readLine drops line breaks, so a multi-line body is joined
            // without separators.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            is.close();

            result = sb.toString();
        } catch(Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
        } finally {
            // On success the stream was already closed above; closing it again here covers the
            // path where reading threw part way.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("log_tag", "Error closing stream "+e.toString());
                }
            }
            // Shutting down the connection manager releases the client's connections whether or
            // not reading succeeded.
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        try{
            if (result != null) {
                JSONObject json_data = new JSONObject(result);
                // A result of 1 carries data and 2 means no data; any other code, a null body or
                // malformed JSON leads to message -1 and the server error toast.
                int mChecker = json_data.getInt("result");

                switch(mChecker){
                    case 1:
                        // Both fields are written before the message is sent, so the handler sees
                        // them when it runs on the main thread.
                        m_resultMode = json_data.getInt("result_option");
                        m_resultData = json_data.getString("result_data");

                        mHandler.sendEmptyMessage(3);
                        break;
                    case 2:
                        // no data
                        mHandler.sendEmptyMessage(2);
                        break;
                    default:
                        mHandler.sendEmptyMessage(-1);
                        break;
                }
            } else {
                mHandler.sendEmptyMessage(-1);
            }
        } catch(JSONException e) {
            mHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread's looper; every
     * branch that handles a reply also calls loadingStop.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 1:
                    loadingStop();

                    setResult();
                    break;
                case 2:
                    Toast.makeText(obdFunction.this, getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                // The normal reply path from getData once result is 1.
                case 3:
                    loadingStop();
                    setResultData();
                    break;
                case 5:
                    mResultValue.setText(mResultPacket);
                    loadingStop();
                    break;
                case -1:
                    Toast.makeText(obdFunction.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                default:
                    break;
            }
        }
    };

    private void setResult() {

        switch (m_resultMode) {
            case 0:
                m_dtcResultTxt.setText(m_resultData);
                break;
            case 1:
                break;
            case 2:
                m_tempResultTxt.setText(m_resultData);
                break;
            default:
                break;
        }
    }

    public void loadingStart() {
        Log.d("ljh", "obdfunction loadingStart");
        // Posted 30 000 ms ahead; if a reply arrives first, loadingStop removes it.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 1000*30);
        Intent intent = new Intent(this, loadingAct_remote.class);
        startActivity(intent);

    }

    public void loadingStop() {
        // Cancelling the pending timeout first means a finished request leaves no stale message
        // for the next request to receive.
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();
    }

    private void initFinish() {
        // A new handler on the main thread calls loadingAct_remote.finishAct 500 ms after the
        // reply is handled.
        Handler disableHandler = new Handler () {
            @Override
            public void handleMessage (Message msg) {
                loadingAct_remote.finishAct();

                Log.i("loadingStop: ", "loadingStop");
            }
        };
        disableHandler.sendEmptyMessageDelayed(0, 500);
    }

    private void setResultData() {

        String[] mBuffer;
        String mStringBuffer = "";

        switch (m_resultMode) {
            case 0:

                // A result_data of "-1" marks a failed request: a toast is shown and the code list
                // is cleared.
                if (m_resultData.equals("-1")) {
                    Toast.makeText(this, getResources().getString(R.string.obd_dtc_req_fail), Toast.LENGTH_SHORT).show();
                    m_dtcResultTxt.setText("");
                } else {
                    // Example: "x,y,P0100,P0300" splits into four fields and, skipping the first
                    // two, becomes "P0100, P0300"; a reply with two or fewer fields yields an
                    // empty string.
                    mBuffer = m_resultData.split(",");

                    // codes start at the third field
                    for (int i = 2; i < mBuffer.length; i++) {

                        if(i == mBuffer.length - 1) {
                            mStringBuffer += mBuffer[i];
                        } else {
                            mStringBuffer += mBuffer[i] + ", ";
                        }
                    }

                    m_resultData = mStringBuffer;
                    m_dtcResultTxt.setText(m_resultData);
                }
                break;
            case 1:
                // Mode 1 is the clear-codes reply; on success the shown code list is emptied.
                if (m_resultData.equals("-1")) {
                    Toast.makeText(this, getResources().getString(R.string.obd_fail), Toast.LENGTH_SHORT).show();
                } else {
                    m_dtcResultTxt.setText("");
                    Toast.makeText(this, getResources().getString(R.string.obd_dtc_init_success), Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (m_resultData.equals("-1")) {
                    Toast.makeText(this, getResources().getString(R.string.obd_fail), Toast.LENGTH_SHORT).show();
                } else {
                    mBuffer = m_resultData.split(",");
                    // Only the second field is used, so for example "x,130" gives 130, which the
                    // subtraction below turns into 90.
                    m_resultData = mBuffer[1];
                    // the value is reported with an offset of 40
                    m_resultData = Integer.toString(Integer.parseInt(m_resultData) - 40);

                    m_tempResultTxt.setText(m_resultData);
                }
                break;
            default:
                break;
        }
    }

    private void sendTest() {
        // Reset here so that a reply with result 2, which sets no packet, shows an empty value.
        mResultPacket = "";

        loadingStart();
        Thread t = new TestThread();
        t.setDaemon(true);
        t.start();
    }

    class TestThread extends Thread {
        @Override
        public void run() {
            // Same worker pattern as GetThread, but it calls the test command URL.
            getTest(getString(R.string.command_test_url), prefs.getString("car_seq", ""));
        }
    }

    /**
     * Mirrors getData but sends the free-text command from mTestEdit instead of command_option,
     * and reads a packet field from the reply.
     */
    public void getTest(String url, String carseq) {

        DescryptDES ds = new DescryptDES(prefs.getString("macaddress", ""));
        InputStream is = null;
        String result = null;

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode", ds.decrypt(prefs.getString("authcode", ""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
        nameValuePairs.add(new BasicNameValuePair("car_seq", carseq));
        // The edit text is read on the worker thread at the moment the request is built.
        nameValuePairs.add(new BasicNameValuePair("command", mTestEdit.getText().toString()));

        HttpClient httpclient = null;
        try {
            int timeout = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection "+e.toString());
        }

        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            is.close();

            result = sb.toString();
        } catch(Exception e) {
            Log.e("log_tag", "Error converting result "+e.toString());
            // Here the stream is closed only on the error path, since the success path already
            // closed it above.
            try { if (is != null) is.close(); } catch (Exception ignored) { }
        } finally {
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        try{
            if (result != null) {
                JSONObject json_data = new JSONObject(result);
                int mChecker = json_data.getInt("result");

                switch(mChecker){
                    // Results 1 and 2 both post message 5; only 1 replaces the packet, so 2 shows
                    // the empty string set by sendTest.
                    case 1:
                        mResultPacket = json_data.getString("packet");

                        mHandler.sendEmptyMessage(5);
                        break;
                    case 2:
                        mHandler.sendEmptyMessage(5);
                        break;
                    default:
                        mHandler.sendEmptyMessage(-1);
                        break;
                }
            } else {
                mHandler.sendEmptyMessage(-1);
            }
        } catch(JSONException e) {
            mHandler.sendEmptyMessage(-1);
            e.printStackTrace();
        }
    }

}
