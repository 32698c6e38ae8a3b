/*
 * Loads the selected car's temperature history from a server and draws it as a line chart with
 * average, minimum and maximum labels. resetData starts the chain: loadingStart queues a 30-second
 * timeout message and opens the loading screen, then a daemon BackThread runs getData, which posts
 * a result code to mHandler on the main thread. The handler stops loading and, on success, plots
 * mTempArray, which the worker thread writes and the handler reads. The static loading_Check
 * blocks overlapping requests until loading has stopped, and the static resumeInt decides whether
 * onResume reloads data.
 */
package com.raltero.magicarmobile.status;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.tab.tabStatusDark;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Dark-themed temperature graph screen: shows the temperature history
 * with average, minimum and maximum values.
 */

public class TemperGraphActivityDark extends fontActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private ImageButton mRefreshBtn;

    private String url;
    private SharedPreferences prefs;
    /**
     * Set when a request starts and cleared only inside initFinish, so a new request cannot begin
     * until 500 ms after loadingStop.
     */
    public static boolean loading_Check;

    private LineChart mTempChart;
    /**
     * The handler's switch matches the literal -100, so this value must stay in step with that
     * case label.
     */
    private int FINISH_LOADING_TIMEOUT = -100;

    private TextView mAverVal;
    private TextView mMinVal;
    private TextView mMaxVal;

    /**
     * Holds the last parsed "temperature_data" array and keeps its previous value when a response
     * lacks that key.
     */
    private JSONArray mTempArray;


    /**
     * Created with the no-argument constructor on the main thread, so messages posted from
     * BackThread run here. The codes come from getData or loadingStart.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            Log.d("ljh", "config1  " + prefs.getBoolean("config1", false));

            switch (msg.what) {
                case -1:
                    loadingStop();
                    break;
                case 1:
                    loadingStop();
                    // An empty or missing array skips plotting, so the chart and labels keep
                    // whatever they showed before.
                    if(mTempArray != null && mTempArray.length() > 0){
                        setTempdata(mTempArray);
                    }
                    setUI();
                    break;
                case 4:
                    Toast.makeText(TemperGraphActivityDark.this, getResources().getString(R.string.empty_coolant), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                case -2:
                    loadingStop();
                    Toast.makeText(TemperGraphActivityDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
                    // Session rejection sends the user to the login screen and closes this screen.
                    Intent intent = new Intent(TemperGraphActivityDark.this, loginDark.class);
                    startActivity(intent);
                    finish();
                    break;
                case -3:
                    Toast.makeText(TemperGraphActivityDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                    loadingStop();
                    break;
                // This is the 30-second timeout from loadingStart, which closes the loading screen
                // if no other result arrived first.
                case -100:

                    mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
                    loadingStop();
                    break;
                default:
                    break;
            }
            // Every handled message sets resumeInt to 1, so the onResume that follows the loading
            // screen closing does not start another load.
            resumeInt = 1;

        }
    };

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.temper_graph_activity_dark);
        initLayout();
    }

     private void initLayout(){
         prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
         mBackBtn = (ImageButton)findViewById(R.id.backBtn);
         mRefreshBtn = (ImageButton)findViewById(R.id.refreshBtn);

         mAverVal = (TextView)findViewById(R.id.averVal);
         mMinVal = (TextView)findViewById(R.id.minVal);
         mMaxVal = (TextView)findViewById(R.id.maxVal);



         mBackBtn.setOnClickListener(this);
         mRefreshBtn.setOnClickListener(this);


         mTempChart = (LineChart)findViewById(R.id.tempChart);
         mTempChart.setBackgroundColor(Color.parseColor("#1a1a1a"));
         mTempChart.getDescription().setEnabled(false); // 그래프 옆에 description 이 표시되는데 이 부분을 표시 여부에 대해서 설정하는 부분입니다.

         // enable touch gestures
         mTempChart.setTouchEnabled(true);
         mTempChart.setDrawGridBackground(false);

         // enable scaling and dragging
         mTempChart.setDragEnabled(true);
         mTempChart.setScaleEnabled(true);

         // if disabled, scaling can be done on x- and y-axis separately
         mTempChart.setPinchZoom(true);

         XAxis xAxis = mTempChart.getXAxis();
         xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

         mTempChart.setDoubleTapToZoomEnabled(true);
         mTempChart.setDrawGridBackground(false);
         mTempChart.setDrawBorders(false);
         mTempChart.getDescription().setEnabled(false);

         mTempChart.getLegend().setEnabled(false);
         mTempChart.getAxisLeft().setDrawGridLines(false);
         mTempChart.getAxisLeft().setDrawAxisLine(true);
         mTempChart.getAxisLeft().setTextColor(Color.WHITE);

         mTempChart.getXAxis().setDrawGridLines(false);
         // Entries use their array index as x, so x-axis labels would only show indices and are
         // hidden.
         mTempChart.getXAxis().setDrawLabels(false);
         mTempChart.getXAxis().setDrawAxisLine(true);


         // The right axis is fully hidden, so only the left axis shows temperature values.
         mTempChart.getAxisRight().setDrawGridLines(false);
         mTempChart.getAxisRight().setDrawLabels(false);
         mTempChart.getAxisRight().setDrawAxisLine(false);


     }

    public void onClick(View v) {
        if(v.equals(mBackBtn)){
            onBackPressed();
        }else if(v.equals(mRefreshBtn)){
            resetData();
        }
    }

    /**
     * Drives onResume. 0 reloads data and moves to 100, 1 only resets to 0 after a handled
     * message, and 100 calls setUI and resets to 0.
     */
    public static int resumeInt;
    @Override
    public void onResume() {
        super.onResume();

        // Being static, resumeInt starts at 0, so the first resume loads data. Returning later
        // with 0 loads again.
        if (resumeInt == 0) {
            resumeInt = 100;
            resetData();
        } else if (resumeInt == 1) {
            //그 외의 터치
            Log.i("bbbb", "touch");
            resumeInt = 0;
        } else if (resumeInt == 100) {
            Log.i("status: ", "reset");
            setUI();
            resumeInt = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Delegates to the parent tab activity, so this screen must be hosted inside a tabStatusDark.
     */
    @Override
    public void onBackPressed() {
        ((tabStatusDark) getParent()).onBackPressed();
    }


    /**
     * The endpoint comes from a string resource and is read by BackThread through the url field.
     */
    public void resetData() {
        url = getResources().getString(R.string.premium_car_Status_temper);
        // A refresh tap while a request is still running is ignored.
        if (loading_Check != true) {
            loading_Check = true;
            loadingStart();
            BackThread backThread = new BackThread();
            // As a daemon thread it does not keep the process alive if the app is shutting down.
            backThread.setDaemon(true);
            backThread.start();

        }

    }
    public void loadingStart() {
        Log.d("ljh", "tabstatus loadingStart");
        // If no result message clears it first, this timeout closes the loading screen after 30 s.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000); //timeout 30s
        Intent gotoComm = new Intent(this, loadingAct_remote.class);
        startActivity(gotoComm);
    }

    public void loadingStop() {

        // Removing the pending timeout keeps a late -100 from closing a loading screen opened by a
        // later request.
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);

        initFinish();
    }

    private void initFinish() {
        // This local handler shadows the field. After 500 ms it closes the loading screen and only
        // then clears loading_Check.
        Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ", "loadingStop");

                loading_Check = false;
            }
        };
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    class BackThread extends Thread {
        public void run() {
            // Reads the url field at run time and the stored car_seq, defaulting to an empty
            // string.
            getData(url, prefs.getString("car_seq", ""));
        }
    }

    //network
    public void getData(String url, String car_seq) {

        InputStream is = null;
        // If the request or the read fails, result stays "11". new JSONObject("11") then throws
        // JSONException, so the handler receives -3.
        String result = "11";
        DescryptDES descryptDES = new DescryptDES(prefs.getString("macaddress", ""));
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The stored authcode goes through DescryptDES.decrypt, keyed by the stored macaddress,
        // before being posted.
        nameValuePairs.add(new BasicNameValuePair("authcode", descryptDES.decrypt(prefs.getString("authcode", ""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

        HttpClient httpclient = null;

        try {

            HttpParams httpParams = new BasicHttpParams();
            // One string resource gives both the connect and the read timeout in milliseconds. A
            // non-numeric value throws inside this try and leaves the stream null.
            HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString()); //it could be timeout

        }
        try {
            // If the connection failed, is is null. The reader constructor throws, the catch logs
            // it, and result keeps its default.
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
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("log_tag", "Error closing stream " + e.toString());
                }
            }
            // Shutting down the connection manager frees the connection whether or not the read
            // succeeded.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        try {
            Log.d("ljh", "getdata  " + result);
            JSONObject jsonResponse = new JSONObject(result);
            SharedPreferences.Editor editor = prefs.edit();

            // A missing "result" key throws JSONException (code -3). A result code other than 1,
            // -1 or -2 posts nothing, so loading ends only through the 30-second timeout.
            switch (jsonResponse.getInt("result")) {
                case 1://정상
                    if (jsonResponse.has("temperature_data")) {
                        Log.d("ljh", "temperature_data  full");
                        mTempArray = new JSONArray(jsonResponse.getString("temperature_data"));
                        
                    } else {
                        // Without "temperature_data" both 4 and 1 are posted. The toast shows,
                        // then message 1 stops loading again and plots any earlier array.
                        mHandler.sendEmptyMessage(4);
                    }

                    mHandler.sendEmptyMessage(1);

                    break;
                case -1://색션이 빈값
                    mHandler.sendEmptyMessage(-1);
                    break;
                case -2://세션이 없는경우
                    mHandler.sendEmptyMessage(-2);
                    break;

            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }
    }

    /**
     * The average is divided by the number of records that could be read, and only when there is
     * at least one.
     */
    private void setTempdata(JSONArray jsonArray) {

        // Each Entry gets the record's regidate string as its data object alongside index and
        // temperature.
        ArrayList<Entry> getTempArray = new ArrayList<Entry>();
        ArrayList<String> xAugles = new ArrayList<String>();

        float averageTemp = 0;
        float maxTemp = 0;
        float minTemp = 0;
        int validCount = 0;

        // A record that fails to parse is skipped, leaving a gap in x because the index i is still
        // used for later entries.
        for (int i=0; i<jsonArray.length(); i++) {
            try {
                JSONObject infoObject = jsonArray.getJSONObject(i);
                float tempVal = (float)infoObject.getDouble("temperature");
                String dateVal = infoObject.getString("regidate");

                // The entry is added before the min/max update, so each record that parses is both
                // plotted and counted.
                getTempArray.add(new Entry(i, tempVal, dateVal));

                // The first valid sample seeds both min and max. This keeps an all-negative series from
                // reporting a max of 0.
                if(validCount == 0){
                    minTemp = tempVal;
                    maxTemp = minTemp;
                }else{
                    // The else-if is enough once min and max are seeded, since one value cannot be
                    // both lower than min and higher than max. Example: -3, -1, -5 give min -5,
                    // max -1 and average -9/3 = -3.0.
                    if (tempVal < minTemp) {
                        minTemp = tempVal;
                    }else if(tempVal > maxTemp){
                        maxTemp = tempVal;
                    }

                }

                averageTemp += tempVal;
                validCount++;

            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // With no valid records the division is skipped, and average, min and max all print as
        // 0.0.
        if (validCount > 0) {
            averageTemp = averageTemp / validCount;
        }

        mAverVal.setText(String.format("%.1f", averageTemp) + " \u2103");
        mMinVal.setText(String.format("%.1f", minTemp) + " \u2103");
        mMaxVal.setText(String.format("%.1f", maxTemp) + " \u2103");



        // The legend is disabled in initLayout, so this label is not drawn on screen.
        LineDataSet lineData = new LineDataSet(getTempArray, getString(R.string.batterytitle));
        // Bezier smoothing bends the line between points, but circles still mark the real sample
        // positions.
        lineData.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineData.setLineWidth(1.0f);
        lineData.setCircleRadius(2.0f);

        lineData.setCircleColor(Color.parseColor("#f7931e"));
        lineData.setCircleHoleColor(Color.parseColor("#f7931e"));
        lineData.setColor(Color.parseColor("#f7931e"));

        lineData.setDrawCircleHole(true);
        lineData.setDrawCircles(true);
        lineData.setDrawHorizontalHighlightIndicator(true);
        lineData.setDrawHighlightIndicators(true);
        lineData.setDrawValues(false);


        LineData data = new LineData(lineData);

        mTempChart.setData(data);


        // A new marker view is attached on every refresh and shows the highlighted entry when
        // tapped.
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        // Set the marker to the chart
        mv.setChartView(mTempChart);
        mTempChart.setMarker(mv);
        // Each refresh replays a 500 ms animation on both axes.
        mTempChart.animateXY(500, 500, Easing.EaseInSine);
        mTempChart.invalidate();

    }

    private void setUI(){
    }
}
