/*
 * Takes a device code, typed or scanned as a 15-character barcode, and checks it with a server
 * before moving on to JoinActivity with the code attached. Register starts a daemon thread. That
 * thread opens a loading screen, arms a 30-second timeout and posts the code. It turns the JSON
 * "result" value into a message for mHandler, which runs on the main thread, closes the loading
 * screen and then shows a toast or continues. A server answer removes the pending timer. If the
 * timer fires first, the loading screen closes, but the request thread keeps running and its later
 * answer is still handled. Theme colours are reapplied on every onResume.
 */
package com.raltero.magicarmobile;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltero.magicarmobile.dialog.loadingAct_remote;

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

public class TermsActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private Button m_regiBtn;
    private TextView m_cancelBtn;
    private EditText m_deviceEdit;

    private TextView m_titleTxt;
    private TextView m_scanTxt;

    private SharedPreferences prefs;
    private ViewGroup m_background;

    /**
     * Message code shared by the 30-second timer and the fallback paths in getDeviceRegist; the
     * handler's case -100 has to equal this value.
     */
    private int FINISH_LOADING_TIMEOUT = -100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.terms);
        prefs = getSharedPreferences("profile", MODE_PRIVATE);
        initLayout();
        setFont();
    }


    private void initLayout(){
        m_regiBtn = (Button)findViewById(R.id.regiBtn);
        m_cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        m_deviceEdit = (EditText)findViewById(R.id.deviceEdit);

        m_titleTxt = (TextView)findViewById(R.id.titleTxt);
        m_scanTxt = (TextView)findViewById(R.id.scanTxt);

        m_regiBtn.setOnClickListener(this);
        m_cancelBtn.setOnClickListener(this);
        m_scanTxt.setOnClickListener(this);

        m_background = (ViewGroup) findViewById(R.id.background);
    }

    private void setFont()
    {
        Typeface commonType = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface btnType = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");

        m_titleTxt.setTypeface(commonType);
        m_cancelBtn.setTypeface(commonType);
        m_deviceEdit.setTypeface(commonType);
        m_regiBtn.setTypeface(btnType);
        m_scanTxt.setTypeface(commonType);
    }


    public void onClick(View v) {
        if(v.equals(m_cancelBtn)){
            finish();
        }else if(v.equals(m_regiBtn)){
            startRegist();
        }else if(v.equals(m_scanTxt)){
            startScan();
        }
    }

    /**
     * Empty or whitespace-only input shows the device-code error toast and starts no request or
     * loading screen.
     */
    private void startRegist(){
        if(m_deviceEdit.getText().toString().trim().length()>0)
        {
            startRegi();
        }
        else
        {
            Toast.makeText(this,getResources().getString(R.string.devicecodeerror),Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Keeps the network request off the main thread. loadingStart runs first, from this worker
     * thread, so the timer is armed and the loading screen launched before the request begins.
     */
    class Regist extends Thread {
        public void run() {
            loadingStart();
            getDeviceRegist(m_deviceEdit.getText().toString().trim());
        }
    }

    private void startRegi(){
        Regist regi = new Regist();
        regi.setDaemon(true);
        regi.start();
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so its looper is the
     * main one. Every case below therefore runs on the main thread, even though the messages are
     * posted from the Regist thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Arrives either from the 30-second timer set in loadingStart or from an
                // unrecognised or unreadable server result.
                case -100:
                    mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
                    loadingStop();
                    break;
                case 1:
                    //정보불일치(잘못된 디바이스 코드 또는 확인되지 않은 디바이스코드)
                    loadingStop();
                    Toast.makeText(TermsActivity.this,getString(R.string.notregist).toString(),Toast.LENGTH_SHORT).show();
                    break;
                // Results 2 and 4 are both treated as an accepted code and lead to JoinActivity.
                case 2:
                    loadingStop();
                    deviceCodeOK();
                    break;
                case 3:
                    //이미 가입된 디바이스
                    loadingStop();
                    Toast.makeText(TermsActivity.this,getString(R.string.alreadydevice).toString(),Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    loadingStop();
                    deviceCodeOK();
                    break;

            }
        }
    };


    /**
     * Posts the trimmed field text as the form field device_code, URL-encoded as UTF-8, to the
     * address held in the deviceregist resource. Connect and read timeouts both come from the
     * httpTimeOut resource, in milliseconds. Runs on the Regist thread and reports only through
     * mHandler messages.
     */
    public void getDeviceRegist(String deviceCode){
        InputStream is;
        HttpClient httpclient = null;

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_code",m_deviceEdit.getText().toString().trim()));

        // This default is not a JSON object. If the request or the read fails, parsing throws
        // and the loading screen is closed at once.
        String result = "11";

        try{
            HttpParams httpParams = new BasicHttpParams();
            // A non-numeric httpTimeOut resource makes parseInt throw; that lands in the catch
            // below and leaves the stream null, like a failed connection.
            HttpConnectionParams.setConnectionTimeout(
                    httpParams,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut))
            );
            HttpConnectionParams.setSoTimeout(
                    httpParams,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut))
            );
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(getString(R.string.deviceregist).toString());
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(Exception e){
            Log.e("log_tag", "Error in http connection "+e.toString());
            is = null;
        }
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            // Line breaks are dropped as lines are joined, so a multi-line JSON body still parses
            // as a single object.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result=sb.toString();
        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }finally{
            // Runs on every path, including failed requests, closing the stream and shutting down
            // the client's connection manager.
            try{ if(is != null) is.close(); }catch(Exception e){}
            if(httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        try{
            JSONObject json_data = new JSONObject(result);
            int isRegist = json_data.getInt("result");

            // For example, {"result":3} posts message 3 and shows the already-registered toast,
            // and {"result":2} or {"result":4} go to deviceCodeOK. {"result":7} only closes the
            // loading screen, with no toast. A body without a "result" key makes getInt throw,
            // which also ends in the timeout message. A zero delay just queues the message on the
            // main thread.
            switch(isRegist){
                case 1:
                    //정보불일치(잘못된 디바이스 코드 또는 확인되지 않은 디바이스코드)
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 0);
                    break;
                case 2:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 0);
                    break;
                case 3:
                    //이미 가입된 디바이스
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(3), 0);
                    break;
                case 4:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(4), 0);
                    break;
                default:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 0);
                    break;
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 0);
        }
    }

    /**
     * Arms the 30000 ms fallback before launching loadingAct_remote, so the loading screen is
     * closed even if no answer ever arrives.
     */
    public void loadingStart() {
        Log.d("dev", "terms loadingStart");
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
        startActivity(new Intent(this, loadingAct_remote.class));
    }

    /**
     * Removing the pending timeout first stops it from firing later and running this method a
     * second time.
     */
    public void loadingStop() {
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();
    }

    /**
     * A new Handler is made on each call. loadingStop runs from mHandler on the main thread, so
     * this handler also uses the main looper, and it calls loadingAct_remote.finishAct 500 ms
     * later.
     */
    private void initFinish() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadingAct_remote.finishAct();
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Passes the trimmed code as the device_code extra and finishes this screen, so going back
     * from JoinActivity skips it.
     */
    private void deviceCodeOK(){
        Toast.makeText(this, "정상적인 디바이스",Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this,JoinActivity.class);
        intent.putExtra("device_code", m_deviceEdit.getText().toString().trim());
        startActivity(intent);
        finish();
    }


    private void startScan(){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null parse result means the activity result did not come from the scanner, so it is
        // left to the superclass.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();
            // A cancelled scan clears the field. A scan whose trimmed content is not exactly 15
            // characters leaves the field unchanged, and an accepted one is stored untrimmed.
            if(scanContent == null) {
                m_deviceEdit.setText("");
            } else {
                String deviceCode = scanningResult.getContents();
                if(deviceCode.trim().length()==15)
                    m_deviceEdit.setText(scanningResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        setAppTheme();
    }

    private void setAppTheme(){
        // Theme 1 gives a black background with white title and input text; 0 (the default when
        // unset) and any other value give the light scheme.
        int theme = prefs.getInt("apptheme",0);

        if(theme==1){

            m_background.setBackgroundColor(Color.BLACK);

            m_titleTxt.setTextColor(Color.WHITE);
            m_deviceEdit.setTextColor(Color.WHITE);
        }else{
            m_background.setBackgroundColor(Color.WHITE);

            m_titleTxt.setTextColor(Color.BLACK);
            m_deviceEdit.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }
}
