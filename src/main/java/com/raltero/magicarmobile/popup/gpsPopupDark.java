/*
 * Shows a popup over the lock screen that takes coordinates and saved-entry counts from the
 * launching intent, reverse-geocodes the point into an address, and lets the user name it, choose
 * a point or an area entry with a kilometre radius, and pick entry and exit alerts. On confirm,
 * onClick validates the input, starts a loading activity and runs a daemon thread that POSTs a
 * form built from the "profile" preferences and the current view state. The thread reports back
 * through mHandler with what 0 or 1. mHandler closes the loading screen and, on success, shows a
 * toast 1.5 s later, sets RESULT_OK and finishes. setLayout must bind the views before setFont or
 * any click handler uses them.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.util.DescryptDES;
import com.raltero.magicarmobile.util.RecycleUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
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

public class gpsPopupDark extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ViewGroup m_background;
    private TextView m_gpsTitle, m_addressTitle, m_boundaryTitle, m_noticeTitle, m_incheckTxt, m_outcheckTxt;
    private EditText m_nameEdit;
    private TextView m_gpsTxt, m_addressTxt, m_boundary;
    private SeekBar m_boundarySeekbar;
    private Button m_confirmBtn, m_cancelBtn, m_incheck, m_outcheck;
    private RadioButton m_poiRadio, m_geoRadio;
    /**
     * Read from the "lati" and "longi" extras, defaulting to 0 when absent; they are geocoded,
     * shown, and sent as lat and lng.
     */
    private double m_latitude, m_longitude;

    /**
     * The upload methods open their own copy of the "profile" preferences instead of reading this
     * field.
     */
    private SharedPreferences prefs;

    /**
     * Counts passed in as "poi_cnt" and "geo_cnt"; confirm refuses a new point at 10 or more and a
     * new area at 5 or more.
     */
    private int m_poiCnt = 0;
    private int m_geoCnt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour of 0 is fully transparent, so only the layout's own views are drawn.
        getWindow().setBackgroundDrawable( new ColorDrawable(0));

        // These flags let the popup turn the screen on and appear above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.gpsaddon_dark);

        m_latitude = getIntent().getDoubleExtra("lati", 0);
        m_longitude = getIntent().getDoubleExtra("longi", 0);

        m_poiCnt = getIntent().getIntExtra("poi_cnt", 0);
        m_geoCnt = getIntent().getIntExtra("geo_cnt", 0);

        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        m_background = (ViewGroup)findViewById(R.id.background);

        // setFont dereferences views that setLayout binds, so this order is required.
        setLayout();

        setFont();
    }

    private void setFont() {

        // Faces are loaded from the app assets; the name field gets the Regular face held in
        // ffBold.
        Typeface ffBold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface ffLight = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface ffMedium = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");

        m_poiRadio.setTypeface(ffMedium);
        m_geoRadio.setTypeface(ffMedium);

        m_nameEdit.setTypeface(ffBold);

        m_addressTitle.setTypeface(ffLight);
        m_addressTxt.setTypeface(ffMedium);

        m_gpsTitle.setTypeface(ffLight);
        m_gpsTxt.setTypeface(ffMedium);

        m_boundaryTitle.setTypeface(ffLight);
        m_boundary.setTypeface(ffMedium);

        m_noticeTitle.setTypeface(ffLight);
        m_incheckTxt.setTypeface(ffMedium);
        m_outcheckTxt.setTypeface(ffMedium);

        m_confirmBtn.setTypeface(ffLight);
        m_cancelBtn.setTypeface(ffLight);


    }

    /**
     * Binds every view, registers this activity as click and seek listener, starts in point mode
     * with the radius disabled, and fills in the address and coordinate labels.
     */
    private void setLayout() {

        m_nameEdit = (EditText) findViewById(R.id.nameEdit);
        m_addressTxt = (TextView) findViewById(R.id.addressTxt);
        m_gpsTxt = (TextView) findViewById(R.id.gpsTxt);
        m_boundary = (TextView) findViewById(R.id.boundary);
        m_boundarySeekbar = (SeekBar) findViewById(R.id.boundarySeekbar);
        m_incheck = (Button) findViewById(R.id.incheck);
        m_outcheck = (Button) findViewById(R.id.outcheck);
        m_confirmBtn = (Button) findViewById(R.id.confirmBtn);
        m_cancelBtn = (Button) findViewById(R.id.cancelBtn);

        m_addressTitle = (TextView) findViewById(R.id.addressTitle);
        m_gpsTitle = (TextView) findViewById(R.id.gpsTitle);
        m_boundaryTitle = (TextView) findViewById(R.id.boundaryTitle);
        m_noticeTitle = (TextView) findViewById(R.id.noticeTitle);
        m_incheckTxt = (TextView) findViewById(R.id.incheckTxt);
        m_outcheckTxt = (TextView) findViewById(R.id.outcheckTxt);

        m_boundarySeekbar.setOnSeekBarChangeListener(this);
        m_confirmBtn.setOnClickListener(this);
        m_cancelBtn.setOnClickListener(this);

        m_poiRadio = (RadioButton) findViewById(R.id.poiradio);
        m_geoRadio = (RadioButton) findViewById(R.id.georadio);
        m_poiRadio.setOnClickListener(this);
        m_geoRadio.setOnClickListener(this);

        m_incheck.setOnClickListener(this);
        m_outcheck.setOnClickListener(this);

        // Point mode is the default, and a point entry carries no radius.
        m_boundary.setEnabled(false);
        m_boundarySeekbar.setEnabled(false);

        // This sets only the selected drawable state; confirm branches on isChecked, so if neither
        // radio is checked confirm does nothing after validation.
        m_poiRadio.setSelected(true);
        // getAddress runs here on the UI thread, so onCreate waits for the geocoder lookup.
        m_addressTxt.setText(getAddress(m_latitude,m_longitude));
        // Shown as lat/long, e.g. 37.5 and 127.0 give "37.5/127.0".
        m_gpsTxt.setText(m_latitude + "/" + m_longitude);
    }

    @Override
    public void onDestroy() {
        // The whole view tree is handed to RecycleUtil before the superclass tears the activity
        // down.
        RecycleUtil.recursiveRecycle(getWindow().getDecorView());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Confirm checks in order: name not blank, encoded name length, at least one alert chosen,
        // then capacity for the chosen mode; the first failing check shows its toast and stops.
        if(v.equals(m_confirmBtn)){
            //완료버튼
            if(!(m_nameEdit.getText().toString().trim().length() > 0)){//이름이 공백아닌지 확인
                Log.d("ljh", "name  empty");
                Toast.makeText(this, getResources().getString(R.string.emptyName), Toast.LENGTH_SHORT).show();
            }else {
                // The Base64 text includes a trailing newline, so a 15-byte name gives 20
                // characters plus 1, which is 21 and passes, while 16 bytes give 24 plus 1, which
                // is 25 and is refused; in UTF-8 that limit is five 3-byte Korean characters.
                String base64String = getBase64encode(m_nameEdit.getText().toString());

                if (base64String.length() > 21) {
                    Toast.makeText(this, getResources().getString(R.string.longName), Toast.LENGTH_SHORT).show();

                } else {
                    //입차, 출차 둘 다 체크안됐는지 확인
                    if (!m_incheck.isSelected() && !m_outcheck.isSelected()) {
                        Toast.makeText(this, getResources().getString(R.string.selectnoti), Toast.LENGTH_SHORT).show();
                    } else {
                        // If neither radio is checked, confirm falls through without a toast or an
                        // upload.
                        if (m_poiRadio.isChecked()) {
                            if (m_poiCnt >= 10) {
                                Toast.makeText(this, getResources().getString(R.string.fullpoi), Toast.LENGTH_SHORT).show();
                            } else {
                                addPOI();
                            }
                        } else if (m_geoRadio.isChecked()) {
                            if (m_geoCnt >= 5) {
                                Toast.makeText(this, getResources().getString(R.string.fullgeo), Toast.LENGTH_SHORT).show();
                            } else {
                                addGeo();
                            }
                        }
                    }
                }
            }
        }else if(v.equals(m_cancelBtn)){
            //취소버튼
           finish();
        }
        else if(v.equals(m_poiRadio)) {
            // Going back to point mode disables the radius and resets it to 0; the point upload
            // never sends over_km.
            m_boundary.setEnabled(false);
            m_boundarySeekbar.setEnabled(false);
            m_boundarySeekbar.setProgress(0);
            m_poiRadio.setSelected(true);
            m_geoRadio.setSelected(false);

        }else if(v.equals(m_geoRadio)) {
            // Area mode starts at 1 km, the same minimum that onStopTrackingTouch enforces.
            m_boundary.setEnabled(true);
            m_boundarySeekbar.setEnabled(true);
            m_boundarySeekbar.setProgress(1);
            m_poiRadio.setSelected(false);
            m_geoRadio.setSelected(true);
        }
        else if(v.equals(m_incheck)){
            Log.d("ljh","inin  " + m_incheck.isSelected());
            // The alert buttons act as toggles on their selected state, which the upload later
            // turns into Y or N.
            if(m_incheck.isSelected())
            {
                m_incheck.setSelected(false);
            }
            else
            {
                m_incheck.setSelected(true);
            }
        }else if(v.equals(m_outcheck)) {
            if(m_outcheck.isSelected())
            {
                m_outcheck.setSelected(false);
            }
            else
            {
                m_outcheck.setSelected(true);
            }
        }
    }

    /**
     * The loading activity stays on top until loadingStop closes it.
     */
    public void loadingStart(){
        Log.d("ljh", "gpspopup loadingStart");
        Intent intent = new Intent(this, loadingAct_remote.class);
        startActivity(intent);
    }

    public void loadingStop(){
        initFinish();
    }
    /**
     * Waits 1000 ms on the calling thread's looper, the UI thread when reached from mHandler, then
     * calls the static finishAct.
     */
    private void initFinish(){
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                loadingAct_remote.finishAct();
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Returns the first geocoder match's address lines joined with no separator, or an empty
     * string when there is no match or any step throws.
     */
    private String getAddress(double _lat, double _long)
    {
        String nowAddress = "";
        Geocoder geocoder = new Geocoder(this, Locale.KOREAN);
        try {
            int i = 0;
            // Asks for at most one result, in Korean.
            List<Address> address = geocoder.getFromLocation(_lat, _long, 1);
            if (address.size() > 0)
            {
                Address b = address.get(0);
                StringBuffer fullAddress = new StringBuffer();
                // getAddressLine returns null past the last line, which ends the loop.
                while(true) {
                    String currentAddress = b.getAddressLine(i);
                    if (currentAddress == null) {
                        break;
                    }
                    currentAddress.replace("대한민국 ", "");
                    // the first five characters hold the country prefix
                    fullAddress.append(currentAddress.substring(5, currentAddress.length()));
                    i++;
                }
                nowAddress = fullAddress.toString();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return nowAddress;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //km로 표시
        m_boundary.setText(progress + "Km");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A drag that ends at 0 snaps back to 1, so an area radius stays at least 1 km.
        if(seekBar.getProgress() < 1) {
            m_boundarySeekbar.setProgress(1);
        }
    }

    /**
     * Each worker thread only runs the matching blocking upload off the UI thread.
     */
    class AddPoiThread extends Thread {
        @Override
        public void run() {

            startAddPOI();
        }
    }

    class AddGeoThread extends Thread {
        @Override
        public void run() {

            startAddGeo();
        }
    }

    /**
     * The loading screen is started before the thread so it covers the whole request.
     */
    private void addPOI() {
        Log.d("ljh", "addPOI");
        loadingStart();
        AddPoiThread mAddPoiThread = new AddPoiThread();
        mAddPoiThread.setDaemon(true);
        mAddPoiThread.start();
    }

    private void addGeo() {
        Log.d("ljh", "addGeo");
        loadingStart();
        AddGeoThread mAddGeoThread = new AddGeoThread();
        mAddGeoThread.setDaemon(true);
        mAddGeoThread.start();
    }

    /**
     * Runs on the worker thread. It builds the form from preferences and the views, posts it to
     * the poiaddurl resource, reads the whole body, and sends mHandler 1 only when the JSON field
     * "result" equals 1; otherwise it sends 0.
     */
    public void startAddPOI(){

        String result = null;
        InputStream is = null;
        DefaultHttpClient httpClient = null;
        SharedPreferences prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        // The stored authcode is decrypted with a DescryptDES built from the stored macaddress
        // value.
        DescryptDES mDES = new DescryptDES(prefs.getString("macaddress", ""));

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("authcode", mDES.decrypt(prefs.getString("authcode",""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq", prefs.getString("car_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
        nameValuePairs.add(new BasicNameValuePair("language", "ko"));

        // The alert flags come from the toggle buttons' selected state, not from a checked state.
        if(m_incheck.isSelected()){
            nameValuePairs.add(new BasicNameValuePair("alert_type1", "Y"));
        }else{
            nameValuePairs.add(new BasicNameValuePair("alert_type1", "N"));
        }

        if(m_outcheck.isSelected()){
            nameValuePairs.add(new BasicNameValuePair("alert_type2", "Y"));
        }else{
            nameValuePairs.add(new BasicNameValuePair("alert_type2", "N"));
        }

        nameValuePairs.add(new BasicNameValuePair("lat",  Double.toString(m_latitude)));
        nameValuePairs.add(new BasicNameValuePair("lng", Double.toString(m_longitude)));
        nameValuePairs.add(new BasicNameValuePair("name", m_nameEdit.getText().toString()));
        // addr is the displayed geocoded text, which may be empty.
        nameValuePairs.add(new BasicNameValuePair("addr",  m_addressTxt.getText().toString()));

        try{
            HttpParams param = new BasicHttpParams();
            // The timeout resource is parsed as milliseconds for both connect and read; a
            // non-numeric value throws and is logged like a connection error.
            HttpConnectionParams.setConnectionTimeout(param, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(param, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient = new DefaultHttpClient(param);
            HttpPost httppost = new HttpPost(getResources().getString(R.string.poiaddurl));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        }catch(Exception e){
            // On any failure here the stream stays null, so the read below throws and falls into
            // its catch.
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        //convert response to string
        try{
            // readLine drops line breaks, so a multi-line body is joined into one string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result=sb.toString();
            Log.i("alertsDel ", result);

        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
            // "11" parses as a JSON number, not an object, so JSONObject throws and a failed
            // request ends as message 0.
            result = "11";
        }finally{
            // Closes the stream again in case the read threw, and shuts down the client to release
            // its connection.
            try{
                if(is != null){
                    is.close();
                }
            }catch(Exception e){
                Log.e("log_tag", "Error closing stream "+e.toString());
            }
            if(httpClient != null){
                httpClient.getConnectionManager().shutdown();
            }
        }
        try{
            JSONObject json = new JSONObject(result);
            if(json.getInt("result") != 1){
                mHandler.sendEmptyMessage(0);
            }else{
                mHandler.sendEmptyMessage(1);
            }
        }catch(JSONException e){
            mHandler.sendEmptyMessage(0);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as startAddPOI, but posts to the geoaddurl resource and adds the radius as
     * over_km.
     */
    public void startAddGeo(){
        String result = null;
        InputStream is = null;
        DefaultHttpClient httpClient = null;
        SharedPreferences prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        DescryptDES mDES = new DescryptDES(prefs.getString("macaddress", ""));

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("authcode", mDES.decrypt(prefs.getString("authcode",""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq", prefs.getString("car_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
        nameValuePairs.add(new BasicNameValuePair("language", "ko"));

        if(m_incheck.isSelected()){
            nameValuePairs.add(new BasicNameValuePair("alert_type1", "Y"));
        }else{
            nameValuePairs.add(new BasicNameValuePair("alert_type1", "N"));
        }

        if(m_outcheck.isSelected()){
            nameValuePairs.add(new BasicNameValuePair("alert_type2", "Y"));
        }else{
            nameValuePairs.add(new BasicNameValuePair("alert_type2", "N"));
        }

        nameValuePairs.add(new BasicNameValuePair("lat",  Double.toString(m_latitude)));
        nameValuePairs.add(new BasicNameValuePair("lng", Double.toString(m_longitude)));
        nameValuePairs.add(new BasicNameValuePair("name", m_nameEdit.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("addr",  m_addressTxt.getText().toString()));
        // The radius in whole kilometres, at least 1 after area mode is chosen or a drag ends.
        nameValuePairs.add(new BasicNameValuePair("over_km",  Integer.toString(m_boundarySeekbar.getProgress())));

        try{
            HttpParams param = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(param, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(param, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpClient = new DefaultHttpClient(param);
            HttpPost httppost = new HttpPost(getResources().getString(R.string.geoaddurl));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        }catch(Exception e){
            Log.e("log_tag", "Error in http connection "+e.toString());
        }
        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result=sb.toString();
            Log.i("alertsDel ", result);

        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
            result = "11";
        }finally{
            try{
                if(is != null){
                    is.close();
                }
            }catch(Exception e){
                Log.e("log_tag", "Error closing stream "+e.toString());
            }
            if(httpClient != null){
                httpClient.getConnectionManager().shutdown();
            }
        }
        try{
            JSONObject json = new JSONObject(result);
            if(json.getInt("result") != 1){
                mHandler.sendEmptyMessage(0);
            }else{
                mHandler.sendEmptyMessage(1);
            }
        }catch(JSONException e){
            mHandler.sendEmptyMessage(0);
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity on the UI thread, so handleMessage runs there even though the
     * worker threads send the messages.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){

            switch (msg.what){
                // Loading closes at 1000 ms and message 100 arrives at 1500 ms, so the toast
                // appears about 0.5 s after the loading screen goes away.
                case 1:
                    loadingStop();
                    mHandler.sendEmptyMessageDelayed(100, 1500);
                    break;
                case 100:
                    Toast.makeText(gpsPopupDark.this, getResources().getString(R.string.savecomplete), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                // Any failure only closes the loading screen, leaving the popup open so the user
                // can retry.
                default:
                    loadingStop();
                    break;
            }
        }
    };

    public static String getBase64encode(String str) {
        // The string is encoded with the default charset, UTF-8 on Android, and DEFAULT flags,
        // which append a newline that counts toward the caller's length limit.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    @Override
    public void onResume() {
        super.onResume();
        setAppTheme();
    }

    private void setAppTheme() {
    }
}
