/*
 * Settings screen, hosted in the tabMore container, where the user switches the Bluetooth link and
 * the automatic door feature on or off, picks the door's signal threshold and saves these to the
 * "profile" preferences. Saving with the link on starts a server round trip on a worker thread.
 * checkAuthKey fetches an auth key and sometimes a key table, checkTable can fetch the table next,
 * and each posts an outcome code to ResultHandler, whose handleMessage finishes the flow on the
 * main thread. The BLE service is started or stopped by broadcast, and follow-up messages
 * 2000/2001 and 3000/3001 check the running-service list to confirm the change. A receiver shows
 * the live signal strength and the reset and feature replies from the service, while loadingStart
 * and loadingStop wrap each server call in a loading screen with a 30-second timeout.
 */
package com.raltero.magicarmobile.tab.more;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.raltero.magicarmobile.Ble.DefCode;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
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

public class bleSettingDark extends Activity implements View.OnClickListener, DefCode{

    private ImageButton m_backBtn;
    private TextView m_saveBtn;
    private TextView m_titleTxt, m_explainTxt;
    private ViewGroup m_background;

    private SlideButton mMoreNum1_3sb1;
    private ViewGroup mAutoGroup;
    private Button mChangKeyBtn;
    private TextView m_item, m_item1, m_item3;

    private ViewGroup mEmptyGroup;

    private SeekBar mAutoDoorSeek;
    private TextView mAutoDoorVal;
    private SlideButton mAutodoorUseSb;
    /**
     * Signal threshold as a positive magnitude, shown with a leading minus and saved as
     * autodoor_rssi. Once the seek bar moves it is always progress + 50, so progress 10 means -60.
     */
    private int mAutoRssi = 0;
    /**
     * Unsaved state of the link switch. It is written to connect_setting only on save, and the
     * worker threads also read it when they store settings.
     */
    private boolean mBleEnable = false;
    private boolean mAutodoorEnable = false;

    private SharedPreferences prefs;

    /**
     * Message code for the loading timeout. handleMessage matches it as the literal case -100, so
     * the two values must change together.
     */
    private int FINISH_LOADING_TIMEOUT = -100;
    /**
     * True from loadingStart until half a second after loadingStop. While it is set, onClick
     * ignores taps on save and key change, so two server flows cannot overlap.
     */
    private boolean isLoading = false;
    /**
     * Guards unregisterBroadcastReceiver, which runs from both onBackPressed and onDestroy, so the
     * receiver is unregistered at most once for each registration.
     */
    private boolean mReceiverRegistered = false;

    /*
     * Handler 처리용
     */
    ResultHandler mHandler = new ResultHandler(this);

    // Rssi
    private ViewGroup mTestGroup;
    private TextView mLastRssiTitle;
    private TextView mRssiValue;
    private Button mResetBtn;
    private TextView mResetValue;
    private EditText mFeatureEdit1;
    private EditText mFeatureEdit2;
    private EditText mFeatureEdit3;
    private Button mFeatureBtn;
    private TextView mFeatureValue;

    /**
     * Set by changeBLEKey so that message 4 only closes the loading screen instead of saving
     * settings and switching the service. Every server outcome that ends the flow clears it again.
     */
    private boolean mIsKeyChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ble_setting_dark);

        // The profile preferences must be loaded before initListener, which reads every stored
        // setting from them.
        prefs = getSharedPreferences("profile", MODE_PRIVATE);

        // Registered before the views exist. onReceive runs on the main thread, so it cannot run
        // until onCreate has returned and the label fields are set.
        registerBroadcastReceiver();

        initLayout();
        initListener();

        setAppTheme();

        setFont();

        getBleKey();

        // 위치 권한 확인
        mHandler.sendEmptyMessageDelayed(6000, 100);
    }

    private void initLayout() {
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton) findViewById(R.id.backBtn);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_explainTxt = (TextView) findViewById(R.id.explainTxt);

        m_item = (TextView) findViewById(R.id.item);
        m_item1 = (TextView) findViewById(R.id.item1);
        m_item3 = (TextView) findViewById(R.id.item3);


        mMoreNum1_3sb1 = (SlideButton) findViewById(R.id.moreNum1_3sb1);

        mAutoGroup = (ViewGroup) findViewById(R.id.autoGroup);
        mChangKeyBtn = (Button) findViewById(R.id.changKeyBtn);
        mAutoDoorSeek = (SeekBar) findViewById(R.id.autoDoorSeek);
        mAutoDoorVal = (TextView) findViewById(R.id.autoDoorVal);
        mAutodoorUseSb = (SlideButton) findViewById(R.id.autodoorUseSb);

        mEmptyGroup = (ViewGroup) findViewById(R.id.emptyGroup);

        // Rssi
        mLastRssiTitle = (TextView) findViewById(R.id.lastRssiTitle);
        mRssiValue = (TextView) findViewById(R.id.rssiValue);

        // test
        mTestGroup = (ViewGroup) findViewById(R.id.testGroup);
        // The test controls for the reset and feature commands start hidden, and nothing in this
        // class shows them again.
        mTestGroup.setVisibility(View.GONE);
        mResetBtn = (Button) findViewById(R.id.resetBtn);
        mResetValue = (TextView) findViewById(R.id.resetValue);

        mFeatureEdit1 = (EditText) findViewById(R.id.featureEdit1);
        mFeatureEdit2 = (EditText) findViewById(R.id.featureEdit2);
        mFeatureEdit3 = (EditText) findViewById(R.id.featureEdit3);
        mFeatureBtn = (Button) findViewById(R.id.featureBtn);
        mFeatureValue = (TextView) findViewById(R.id.featureValue);
    }

    private void initListener() {
        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);

        mMoreNum1_3sb1.setOnCheckChangedListner(mCheckChangedListener);
        mAutodoorUseSb.setOnCheckChangedListner(mCheckChangedListener);
        mChangKeyBtn.setOnClickListener(this);

        // Defaults to 60 when nothing is stored, which later puts the seek bar at progress 60 - 50
        // = 10.
        mAutoRssi = prefs.getInt("autodoor_rssi", 60);

        mAutoDoorVal.setText("-" + String.valueOf(mAutoRssi));

        // The SlideButton is inverted throughout: checked means off, which matches the
        // switch_off_dark background and mBleEnable false. The RSSI stop or start broadcast goes
        // out one second later through message 1001 or 1000.
        if(!prefs.getBoolean("connect_setting" , false)){
            mHandler.sendEmptyMessageDelayed(1001,1000);//RSSI 읽기 중지
            mMoreNum1_3sb1.setBackgroundResource(R.drawable.switch_off_dark);
            mMoreNum1_3sb1.setChecked(true);
            mBleEnable = false;
            // Returning true consumes every touch delivered to mEmptyGroup, and returning false
            // lets touches pass on. setUI below installs the same choice again from the same saved
            // value.
            mEmptyGroup.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v , MotionEvent event){
                    return true;
                }
            });

        } else {
            mHandler.sendEmptyMessageDelayed(1000,1000);//RSSI 읽기 시작
            mMoreNum1_3sb1.setBackgroundResource(R.drawable.switch_on_dark);
            mMoreNum1_3sb1.setChecked(false);
            mBleEnable = true;
            mEmptyGroup.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v , MotionEvent event){
                    return false;
                }
            });

        }

        // Sets the touch listener and whether the seek bar is enabled from the saved link setting.
        setUI(prefs.getBoolean("connect_setting" , false));

        // Same inverted convention as the link switch: checked shows the auto door as off.
        if(!prefs.getBoolean("autodoor_enable" , false)){
            mAutodoorUseSb.setBackgroundResource(R.drawable.switch_off_dark);
            mAutodoorUseSb.setChecked(true);
            mAutodoorEnable = false;
        } else {
            mAutodoorUseSb.setBackgroundResource(R.drawable.switch_on_dark);
            mAutodoorUseSb.setChecked(false);
            mAutodoorEnable = true;
        }

        // Seek bar position is the threshold minus 50, the inverse of onProgressChanged. For
        // example, a stored 75 becomes progress 25.
        mAutoDoorSeek.setProgress(mAutoRssi - 50);
        mAutoDoorSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                // Changes only the label and the in-memory threshold. Nothing is saved until the
                // save button succeeds.
                Log.d("ljh" , "progress  " + progress);
                mAutoDoorVal.setText("-" + String.valueOf(progress + 50));
                mAutoRssi = progress + 50;
            }
        });

        // Runs last so its locks override the saved settings. For devices that checkDevice
        // matches, the auto door switch is forced off and disabled, the seek bar is frozen and
        // touches on mEmptyGroup are consumed.
        if(checkDevice()){
            mAutodoorUseSb.setBackgroundResource(R.drawable.switch_off_dark);
            mAutodoorUseSb.setChecked(true);
            mAutodoorUseSb.setEnabled(false);
            mAutodoorEnable = false;

            mAutoDoorSeek.setEnabled(false);

            mEmptyGroup.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v , MotionEvent event){
                    return true;
                }
            });
        }

        mResetBtn.setOnClickListener(this);
        mFeatureBtn.setOnClickListener(this);
    }

    /**
     * BLE 서비스의 Rssi, 리셋, 기능 설정 응답 브로드캐스트 리시버 등록
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.raltero.magicarmobile.ACTION_GATT_RSSI_UPDATE");
        filter.addAction("com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET_RESPONSE");
        filter.addAction("com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING_RESPONSE");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions, so only senders
        // inside this app reach the receiver.
        ContextCompat.registerReceiver(this, mGattUpdateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        mReceiverRegistered = true;
    }

    private void unregisterBroadcastReceiver() {
        if(mReceiverRegistered){
            unregisterReceiver(mGattUpdateReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does not call super, since tabMore handles navigation. The receiver registered in onCreate
     * is unregistered here, or in onDestroy when this path is not taken.
     */
    @Override
    public void onBackPressed() {
        unregisterBroadcastReceiver();
        ((tabMore)getParent()).onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A demos value of 1, which is also the default when the value is unset, sends the
        // key-change and save buttons to demosAlert instead of the server. The reset and feature
        // buttons have no such check.
        if(v.equals(mChangKeyBtn)){
            if(prefs.getInt("demos", 1)==1){
                Intent intent = new Intent(bleSettingDark.this, demosAlert.class);
                startActivity(intent);
            } else {
                if(!isLoading){
                    changeBLEKey();
                }
            }
        }
        else if(v.equals(m_backBtn)){
            onBackPressed();
        } else if((v.equals(m_saveBtn))){
            if(prefs.getInt("demos", 1)==1){
                Intent intent = new Intent(bleSettingDark.this, demosAlert.class);
                startActivity(intent);
            } else {
                if(!isLoading){
                    setSave();
                }
            }
        } else if(v.equals(mResetBtn)){
            setResetDevice();
        } else if(v.equals(mFeatureBtn)){
            setBleFeature();
        }
    }

    private void setAppTheme() {
        prefs.getInt("apptheme", 0);
    }


    /**
     * Takes one of three paths based on the adapter state and the link switch. With the adapter on
     * and the link on, it shows the loading screen and runs BackThread, and the save happens only
     * through the server outcome. With the link off, whatever the adapter state, it stops the
     * service if the saved setting was on and saves the three values directly. With the adapter
     * off and the link on, it asks the system to enable Bluetooth.
     */
    private void setSave(){
        BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mAdapter = bluetoothManager.getAdapter();
        if(mAdapter.isEnabled()){

            if(mBleEnable){
                loadingStart();

                BackThread bthread = new BackThread();
                // Runs as a daemon so a pending request does not keep the process alive. Its
                // outcome arrives only through mHandler.
                bthread.setDaemon(true);
                bthread.start();
            } else {
                // In this branch checkService sees mBleEnable false, so it always sends the stop
                // broadcast and schedules the stop checks.
                if(prefs.getBoolean("connect_setting" , false)){
                    checkService();
                }

                final Editor editor = prefs.edit();
                editor.putBoolean("connect_setting", mBleEnable);
                editor.putBoolean("autodoor_enable", mAutodoorEnable);
                editor.putInt("autodoor_rssi", mAutoRssi);
                editor.apply();

                Toast.makeText(this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
            }

        } else {
            if(!mBleEnable){
                if(prefs.getBoolean("connect_setting" , false)){
                    checkService();
                }

                final Editor editor = prefs.edit();
                editor.putBoolean("connect_setting", mBleEnable);
                editor.putBoolean("autodoor_enable", mAutodoorEnable);
                editor.putInt("autodoor_rssi", mAutoRssi);
                editor.apply();

                Toast.makeText(this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
            } else{
                Toast.makeText(this, getResources().getString(R.string.ble_on_req_txt), Toast.LENGTH_SHORT).show();
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 30005);
            }
        }
    }

    private void setFont(){
        Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface mFont_light = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface mFont_bold = Typeface.createFromAsset( getAssets(), "fonts/NotoSansCJKkr-Bold.otf" );

        m_titleTxt.setTypeface(mFont_bold);
        m_explainTxt.setTypeface(mFont_light);

        m_saveBtn.setTypeface(mFont);

        m_item.setTypeface(mFont);
        m_item1.setTypeface(mFont);
        m_item3.setTypeface(mFont);

        mLastRssiTitle.setTypeface(mFont);
        mRssiValue.setTypeface(mFont);

    }

    /**
     * Schedules RSSI reads after one second and the first running check (2000) after two seconds.
     * serviceSearch then retries the start once before serviceSearch2 gives up.
     */
    private void startBLEService(){
        sendBroadcast(new Intent("com.raltero.magicarmobile.start_service"));
        mHandler.sendEmptyMessageDelayed(1000,1000);
        mHandler.sendEmptyMessageDelayed(2000,2000);
    }

    /**
     * Mirror of startBLEService: stops RSSI reads after one second and begins the 3000/3001
     * running checks after two seconds.
     */
    private void stopBLEService(){
        sendBroadcast(new Intent("com.raltero.magicarmobile.stop_service"));
        mHandler.sendEmptyMessageDelayed(1001,1000);
        mHandler.sendEmptyMessageDelayed(3000,2000);
    }

    // 서비스 가동 상태 확인
    private boolean isBLERunning(){
        // Passing Integer.MAX_VALUE scans the whole list. On newer Android versions the call
        // returns only this app's own services, which is enough for a check on this app's service
        // class.
        ActivityManager manager = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.raltero.magicarmobile.service.BLEService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void serviceSearch(){
        // First check after a start request. If the service is still absent, the start broadcast
        // goes out once more and 2001 checks again two seconds later; if it is running, the
        // loading screen closes.
        if(!isBLERunning()){
            sendBroadcast(new Intent("com.raltero.magicarmobile.start_service"));
            mHandler.sendEmptyMessageDelayed(2001,2000);
        } else {
            loadingStop();
        }
    }

    private void serviceSearch2(){
        // Final start check. The loading screen closes either way, with a failure toast when the
        // service never appeared.
        if(!isBLERunning()){
            loadingStop();
            Toast.makeText(this, getResources().getString(R.string.ble_service_fail), Toast.LENGTH_SHORT).show();
        } else {
            loadingStop();
        }
    }

    private void serviceEndSearch(){
        // Stop counterpart of serviceSearch. An already stopped service closes the loading screen,
        // while a running one gets a second stop broadcast and a final check (3001) two seconds
        // later.
        if(!isBLERunning()){
            loadingStop();
        } else {
            sendBroadcast(new Intent("com.raltero.magicarmobile.stop_service"));
            mHandler.sendEmptyMessageDelayed(3001,2000);
        }

    }

    private void serviceEndSearch2(){
        if(!isBLERunning()){
            loadingStop();
        } else {
            loadingStop();
            Toast.makeText(this, getResources().getString(R.string.ble_service_end_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mIsKeyChange is set before the thread starts, so message 4 at the end of the flow treats the
     * reply as a key change rather than a save.
     */
    private void changeBLEKey(){
        mIsKeyChange = true;
        loadingStart();
        KeyChangeThread kThread = new KeyChangeThread();
        kThread.setDaemon(true);
        kThread.start();
    }

    /**
     * With enable true, touches pass through mEmptyGroup and the seek bar is unlocked. With false,
     * touches are consumed and the seek bar is locked. Callers that use checkDevice apply its
     * locks after this call.
     */
    private void setUI(boolean enable){
        if(enable){
            mEmptyGroup.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    return false;
                }
            });
        } else {
            mEmptyGroup.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    return true;
                }
            });
        }

        mAutoDoorSeek.setEnabled(enable);
    }

    public void loadingStart(){

        Log.d("ljh" , "blesetting loadingStart");

        isLoading = true;
        	// If no outcome message arrives, the timeout message (-100) closes the loading screen
        	// after 30 seconds. loadingStop removes it.
        	mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
        Intent intent = new Intent(bleSettingDark.this, loadingAct_remote.class);
        startActivity(intent);
    }

    public void loadingStop(){

        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();
    }

    /**
     * The Handler is bound to the calling thread's looper, which is the main thread for every
     * caller here. It finishes the loading activity after 500 ms and clears isLoading only then,
     * so taps stay blocked during that gap.
     */
    private void initFinish() {
        final Handler loadingHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                isLoading=false;
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ", "loadingStop");
            }
        };

        loadingHandler.sendEmptyMessageDelayed((int)0, (int) 500);
    }

    /**
     * Runs on the main thread through ResultHandler. 1000/1001 start and stop RSSI reads.
     * 2000/2001 are the two checks after a start request, and 3000/3001 the two checks after a
     * stop request. 1 to 4, -1 and -3 carry server outcomes posted by the worker threads, -100 is
     * the loading timeout, and 6000 runs the location permission check.
     */
    private void handleMessage(Message msg) {
        switch(msg.what){
            case 1000:
                sendBroadcast(new Intent("com.raltero.magicarmobile.ACTION_GATT_READ_RSSI"));
                break;
            case 2000:
                serviceSearch();
                break;
            case 2001:
                serviceSearch2();
                break;
            case 3000:
                serviceEndSearch();
                break;

            case 3001:
                serviceEndSearch2();
                break;

            case 1001:
                sendBroadcast(new Intent("com.raltero.magicarmobile.ACTION_GATT_STOP_RSSI"));
                break;

            // The auth key is stored. The key table is fetched next on ChangeThread, and the
            // loading screen stays up until that outcome.
            case 1://success
                changeKeyTable();
                break;

            // The server flagged the customer data, so the flow ends without saving anything on
            // this side.
            case 2://fail
                Toast.makeText(this, getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
                mIsKeyChange = false;
                loadingStop();
                break;

            case 3://fail
                loadingStop();
                break;

            // Final step of both server flows. A plain save (mIsKeyChange false) writes the
            // settings again and starts or stops the service to match. After a key change, only
            // the loading screen is closed. The flag is reset here and in the failure cases.
            case 4:
                if(!mIsKeyChange){
                    final Editor editor = prefs.edit();
                    editor.putBoolean("connect_setting", mBleEnable);
                    editor.putBoolean("autodoor_enable", mAutodoorEnable);
                    editor.putInt("autodoor_rssi", mAutoRssi);
                    editor.apply();

                    if(mBleEnable){
                        if(!isBLERunning()){
                            startBLEService();
                        } else {
                            loadingStop();
                        }
                    } else {
                        stopBLEService();
                    }
                } else {
                    loadingStop();
                }

                mIsKeyChange = false;
                Toast.makeText(this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
                break;

            // -1 means there was no response or, from checkTable, an unknown result code. -3 means
            // the reply was not valid JSON or lacked a field that was read. Both end the flow with
            // no settings saved by this handler.
            case -1:
            case -3:
                Toast.makeText(this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                mIsKeyChange = false;
                loadingStop();
                break;

            case -100:
                mIsKeyChange = false;
                loadingStop();
                break;

            case 6000:
                checkGPSPermission();
                break;
        }
    }

    /**
     * Both threads call checkAuthKey with the stored car_seq and differ only in the endpoint
     * string resource. mIsKeyChange tells their outcomes apart in message 4.
     */
    class BackThread extends Thread{
        public void run(){
            checkAuthKey(getString(R.string.ble_authKey_url), prefs.getString("car_seq", ""));
        }
    }

    class KeyChangeThread extends Thread{
        public void run(){
            checkAuthKey(getString(R.string.ble_keyChange_url), prefs.getString("car_seq", ""));
        }
    }

    /* BLE Key Receive */
    public void checkAuthKey(String url , String car_seq){
        // The stored authcode is decrypted with a DescryptDES keyed by the stored macaddress
        // before it is sent. The other fields are sent as stored, and device_type is fixed to A.
        DescryptDES dec = new DescryptDES(prefs.getString("macaddress", ""));
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode", dec.decrypt(prefs.getString("authcode", ""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

        InputStream is = null;
        HttpClient httpClient = null;
        String result=null;
        try{
            HttpParams httpParameters = new BasicHttpParams();
            // The same string resource sets both the connect timeout and the read timeout in
            // milliseconds. If it does not parse as an int, the request is skipped and the flow
            // ends with -1.
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        }catch(Exception e){
            Log.e("log_tag", "Error in http connection "+e.toString());
        }

        //convert response to string
        try{
            // If the request failed, is is still null and building the reader throws. The catch
            // leaves result null, which becomes message -1 below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result=sb.toString();

        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }finally{
            // A second close after the one above does no harm. Shutting down the connection
            // manager releases the client's connections on both the success path and the failure
            // path.
            if(is != null){
                try{
                    is.close();
                }catch(Exception e){
                }
            }
            if(httpClient != null){
                httpClient.getConnectionManager().shutdown();
            }
        }

        try {
            if(result != null) {
                JSONObject json_data = new JSONObject(result);

                // Result 1 stores the new auth key and goes on to fetch the key table (message 1
                // leads to changeKeyTable). Result 4 stores settings, key and table in one pass,
                // and 2 shows a data warning. Any other result still ends in message 4, which
                // saves the settings, and no response ends in -1.
                switch(json_data.getInt("result")) {
                    case 1:	//authCode response

                        String strKeyVal = json_data.getString("auth_key");
                        final Editor editor = prefs.edit();
                        editor.putString("ble_Authkey", strKeyVal);

                        // ble_mac is optional, and only a 12-character value is stored, split into
                        // colon-separated pairs. For example, AABBCCDDEEFF becomes
                        // AA:BB:CC:DD:EE:FF. Any other length leaves the stored value unchanged.
                        if(json_data.has("ble_mac")){
                            if(json_data.getString("ble_mac").length() == 12)
                            {
                                String strTime = "";
                                strTime = json_data.getString("ble_mac").substring(0, 2) + ":";
                                strTime += json_data.getString("ble_mac").substring(2, 4) + ":";
                                strTime += json_data.getString("ble_mac").substring(4, 6) + ":";
                                strTime += json_data.getString("ble_mac").substring(6, 8) + ":";
                                strTime += json_data.getString("ble_mac").substring(8, 10) + ":";
                                strTime += json_data.getString("ble_mac").substring(10, 12);
                                editor.putString("shkey_setting_serachmac_data", strTime);
                            }
                        }

                        editor.apply();

                        // Posted after apply, so the main thread already sees the new key in
                        // preferences when it starts ChangeThread.
                        mHandler.sendEmptyMessage(1);
                        break;

                    case 2://customer data warning
                        mHandler.sendEmptyMessage(2);
                        break;

                    case 4:
                        // Runs on the worker thread, so it saves the switch values as they are at
                        // this moment. saveKeyTable then writes them again together with the
                        // table.
                        final Editor edit = prefs.edit();
                        edit.putBoolean("connect_setting", mBleEnable);
                        edit.putBoolean("autodoor_enable", mAutodoorEnable);
                        edit.putInt("autodoor_rssi", mAutoRssi);
                        edit.putString("ble_Authkey", json_data.getString("auth_key"));
                        edit.apply();

                        saveKeyTable(json_data.getString("key_table"));

                        mHandler.sendEmptyMessage(4);
                        break;

                    default://error
                        mHandler.sendEmptyMessage(4);
                        break;
                }
            } else {
                mHandler.sendEmptyMessage(-1);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);	//server error
            e.printStackTrace();
        }
    }

    private void changeKeyTable(){
        ChangeThread cThread = new ChangeThread();
        cThread.setDaemon(true);
        cThread.start();
    }

    class ChangeThread extends Thread{
        public void run(){
            checkTable(getString(R.string.ble_changeTable_url), prefs.getString("car_seq", ""));
        }
    }

    /**
     * Sends the same request fields as checkAuthKey to the key table endpoint. Unlike
     * checkAuthKey, an unknown result code here ends in -1 rather than 4.
     */
    public void checkTable(String url , String car_seq){
        DescryptDES dec = new DescryptDES(prefs.getString("macaddress", ""));
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("authcode", dec.decrypt(prefs.getString("authcode", ""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

        InputStream is = null;
        HttpClient httpClient = null;
        String result=null;
        try{
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpClient = new DefaultHttpClient(httpParameters);
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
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
        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }finally{
            if(is != null){
                try{
                    is.close();
                }catch(Exception e){
                }
            }
            if(httpClient != null){
                httpClient.getConnectionManager().shutdown();
            }
        }

        // 응답이 없으면 서버 오류로 처리
        if(result == null){
            mHandler.sendEmptyMessage(-1);
            return;
        }

        try {
            JSONObject json_data = new JSONObject(result);

            switch(json_data.getInt("result")) {
                // Storing the table also starts or stops the service through checkService, then
                // message 4 closes the flow.
                case 1:

                    String strKeyVal = json_data.getString("key_table");
                    saveKeyTable(strKeyVal);

                    mHandler.sendEmptyMessage(4);
                    break;

                case 2://customer data warning
                    mHandler.sendEmptyMessage(2);
                    break;

                // Result 4 here stores nothing and just finishes the flow.
                case 4:

                    mHandler.sendEmptyMessage(4);
                    break;

                default://error
                    mHandler.sendEmptyMessage(-1);
                    break;
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);	//server error
            e.printStackTrace();
        }
    }

    /**
     * Splits the comma-separated table into ble_keyTable0, ble_keyTable1 and so on, so a,b,c gives
     * entries 0 to 2. String.split drops trailing empty fields, so a,b,, also gives only two
     * entries. Entries above the new count from an earlier, longer table are left as they are.
     */
    private void saveKeyTable(String keyVal){
        String[] strVal = keyVal.split(",");
        final Editor editor = prefs.edit();

        editor.putBoolean("connect_setting", mBleEnable);
        editor.putBoolean("autodoor_enable", mAutodoorEnable);
        editor.putInt("autodoor_rssi", mAutoRssi);

        for(int i = 0; i < strVal.length; i++){
            editor.putString("ble_keyTable" + Integer.toString(i), strVal[i]);
        }

        editor.apply();

        // Called on the worker thread from both server methods. checkService only sends broadcasts
        // and queues messages, so the follow-up running checks still run on the main thread.
        checkService();
    }

    /**
     * Starts the service only when the link is on and the service is not already running. Stops it
     * whenever the link is off, even if it is not running, which still runs the 3000/3001 checks.
     */
    private void checkService(){
        if(!isBLERunning()){
            if(mBleEnable)
                startBLEService();
        }

        if(!mBleEnable)
            stopBLEService();
    }

    // Ver CM4S 기능 제한
    private boolean checkDevice(){
        // True only for a device_version that starts with CM4S and whose ninth character is S.
        // Such devices get the auto door controls locked off. substring(8,9) needs a value of at
        // least nine characters.
        boolean ret = false;
        String version = prefs.getString("device_version", "");

        if(version.startsWith("CM4S")){
            if(version.substring(8,9).equals("S")){
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {

        @Override
        public void onCheckChanged(View view, boolean checked) {
            // Checked means off for both switches, as in initListener. Turning the link off locks
            // the threshold through setUI. For devices that checkDevice matches, any change to the
            // link switch locks the auto door switch and the touch handling again.
            if (view.equals(mMoreNum1_3sb1)) {
                if (checked) {
                    mMoreNum1_3sb1.setBackgroundResource(R.drawable.switch_off_dark);
                    mBleEnable = false;
                } else {
                    mMoreNum1_3sb1.setBackgroundResource(R.drawable.switch_on_dark);
                    mBleEnable = true;
                }

                setUI(!checked);

                if(checkDevice()){
                    mAutodoorUseSb.setBackgroundResource(R.drawable.switch_off_dark);
                    mAutodoorUseSb.setChecked(true);
                    mAutodoorUseSb.setEnabled(false);
                    mAutodoorEnable = false;

                    mAutoDoorSeek.setEnabled(false);

                    mEmptyGroup.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v , MotionEvent event){
                            return true;
                        }
                    });
                }

            } else if (view.equals(mAutodoorUseSb)) {
                if (checked) {
                    mAutodoorUseSb.setBackgroundResource(R.drawable.switch_off_dark);
                    mAutodoorEnable = false;
                } else {
                    mAutodoorUseSb.setBackgroundResource(R.drawable.switch_on_dark);
                    mAutodoorEnable = true;
                }
            }
        }
    };

    static class ResultHandler extends Handler{
        /**
         * A weak reference lets a finished activity be collected even while messages such as the
         * 30-second timeout are still queued. Messages that arrive after collection are dropped.
         */
        private final WeakReference<bleSettingDark> mActivity;

        ResultHandler(bleSettingDark activity){
            mActivity = new WeakReference<bleSettingDark>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            bleSettingDark activity = mActivity.get();
            if(activity != null){
                activity.handleMessage(msg);
            }
        }
    }


    // Rssi 처리
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Each action fills one label. Missing extras show as 0 or null, and the RSSI gets a
            // leading minus, so a missing value shows as -0.
            if (action.equals("com.raltero.magicarmobile.ACTION_GATT_RSSI_UPDATE")) {

                int rssi = intent.getIntExtra("rssi", 0);

                String value = Integer.toString(rssi);

                mRssiValue.setText(" -" + value);
            } else if(action.equals("com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET_RESPONSE")){

                int result = intent.getIntExtra("reset_result", 0);

                mResetValue.setText(Integer.toString(result));

            } else if(action.equals("com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING_RESPONSE")){

                int result = intent.getIntExtra("feature_result", 0);
                String value = intent.getStringExtra("feature_value");

                mFeatureValue.setText(Integer.toString(result) + " value : " +value);

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs. The Bluetooth enable request from setSave (30005) does not resume the save,
        // so the user must tap save again.
        Log.d("ljh" , "requestCode " + requestCode + " resultCode " + resultCode);
    }

    private void setResetDevice(){
        // Reset and feature commands are sent only while the service appears in the running list.
        // setPackage limits the broadcast to this app, and the reply comes back through
        // mGattUpdateReceiver.
        if(!isBLERunning()){
            Toast.makeText(this, "Service is not Running", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent("com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    private void setBleFeature(){
        if(!isBLERunning()){
            Toast.makeText(this, "Service is not Running", Toast.LENGTH_SHORT).show();
        } else {
            // The three fields are passed as raw text without checks. The reply arrives as
            // ACTION_GATT_FEATURE_SETTING_RESPONSE and is shown in mFeatureValue.
            Intent intent = new Intent("com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING");
            intent.putExtra("feature1", mFeatureEdit1.getText().toString());
            intent.putExtra("feature2", mFeatureEdit2.getText().toString());
            intent.putExtra("feature3", mFeatureEdit3.getText().toString());
            intent.setPackage(getPackageName());

            sendBroadcast(intent);
        }
    }

    // 위치 권한 중 하나라도 없으면 설정 이동 안내
    private void checkGPSPermission(){

        // cnt becomes 0 only when fine location is granted, then drops by one for each other
        // permission that is missing, so any missing permission leaves it negative. Example on API
        // 29 and later: fine and coarse granted but background denied gives 0 - 1 = -1, and the
        // dialog appears.
        int cnt = -1;
        // Background location is a separate permission from API 29 onward, so it is checked only
        // there.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) cnt = 0;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) cnt--;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) cnt--;
        }else{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) cnt = 0;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) cnt--;
        }

        if(cnt < 0){
            showDlgPermission();
        }
    }

    AlertDialog aDlg;
    private void showDlgPermission() {

        // The dialog is built on the tabMore context and kept in aDlg so the positive button's
        // listener can dismiss it.
        AlertDialog.Builder alert = new AlertDialog.Builder(tabMore.context);

        alert.setTitle(getString(R.string.app_name));
        alert.setMessage(getString(R.string.move_permission));

        alert.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK opens this app's details page in the system settings as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                aDlg.dismiss();
            }
        });

        alert.setNegativeButton(getString(R.string.cancel) , new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining leaves the screen through onBackPressed, which also unregisters the
                // receiver.
                onBackPressed();
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });

        // Not cancelable, so the back key and outside taps do nothing. The cancel listener runs
        // only if the dialog is cancelled in code.
        alert.setCancelable(false);
        aDlg = alert.create();
        aDlg.show();
    }

    private void getBleKey(){
        for(int i =  0 ; i < 14 ; i++){
        }
    }
}
