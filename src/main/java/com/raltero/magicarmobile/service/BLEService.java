/*
 * Keeps a foreground Bluetooth LE link to one stored device address: a handler cycle scans 20 s,
 * pauses 5 s and retries, connects to the first matching advertisement, enables notifications on
 * one discovered characteristic and sends an SHA-256 authentication value. Incoming notifications
 * are parsed by PacketInfo and dispatched by command code to status objects, replies and app
 * broadcasts. Outgoing commands are built by PacketInfo, padded to 16-byte blocks and
 * AES-encrypted with a key chosen by indices taken from received packets. With autodoor_enable
 * set, RSSI drives proximity commands and a delayed auto-arm alert. A broadcast receiver handles
 * adapter state and app actions.
 */
package com.raltero.magicarmobile.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.raltero.magicarmobile.Ble.DefCode;
import com.raltero.magicarmobile.Ble.MagicarGattAttributes;
import com.raltero.magicarmobile.Ble.MainStatusInfo;
import com.raltero.magicarmobile.Ble.PacketInfo;
import com.raltero.magicarmobile.Ble.StartStatusInfo;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.util.Kalman;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Clients reach the same instance in two ways: started through onStartCommand and bound through
 * LocalBinder. Both paths share every field below, so a flag set by a bound caller (for example
 * through logout or startAutodoor) is seen by the started scan cycle and the GATT callbacks.
 */
public class BLEService extends Service implements DefCode {


    /*----------------------------------------------------------------------------------
     * -
     *  1. Constants Variable Area
     *  - 상수 선언
     *  - 모든 문자는 대문자 사용
     *----------------------------------------------------------------------------------*/


    /*----------------------------------------------------------------------------------
     * -
     *  2. Local Variable Area
     *  - 변수 선언
     *----------------------------------------------------------------------------------*/

    private final IBinder mBinder = new LocalBinder();

    /**
     * Returns the enclosing service itself, so clients in the same process call public methods
     * such as connect, setCommand, isConnected and logout directly, without any messaging layer.
     */
    public class LocalBinder extends Binder {

        public BLEService getService() {
            Log.d("BLEService", "LocalBinder");
            return BLEService.this;

        }
    }

    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mBleGatt = null;
    /**
     * The single characteristic used for every write and for notifications. It is set in
     * DiscoveredGattServices and cleared by closeBLE; while it is null the write methods build
     * nothing and send nothing, but still return a non-error value.
     */
    private BluetoothGattCharacteristic mclBleCharacteristic = null;


    private BluetoothLeScanner mLEScanner;
    private ScanSettings sSettings;
    /**
     * Built together with the scanner in initialize. An address filter is added only for a
     * 17-character address; otherwise the list keeps its earlier value, which is null on first
     * use, and startScan then reports every advertiser, leaving the address match to onScanResult.
     */
    private List<ScanFilter> filters;

    /**
     * Set once the device characteristic is found or any notification arrives, and cleared by
     * every disconnect path. isConnected reports this flag, and setWriteCmd(int) refuses to send
     * while it is false.
     */
    private boolean mbDeviceDiscoveryFlag = false;

    /**
     * Holds the return value of the local setCharacteristicNotification registration. Together
     * with mbDeviceDiscoveryFlag it gates the delayed authentication write, the one-second RSSI
     * loop and the preference listener.
     */
    private boolean setCharacteristicNotiFlag=false;

    private PacketInfo mIPacketInfo = null;
    private MainStatusInfo mIMainStatusInfo = null;
    private StartStatusInfo mIStartStatusInfo = null;

    private BroadcastReceiver mclReceiverSystemEvent = null;

    /**
     * Length of one scan window. Message 536870920 fires after it, stops the scan and re-posts the
     * scan request 5 s later, so while disconnected the radio scans 20 s, rests 5 s, and repeats.
     */
    private final int SCAN_TIME = 20 * 1000;

    private String mBleDeviceAddress;
    /**
     * Connection state as set here: 0 after any disconnect or close, 2 after the connected
     * callback. Scans are started only while it is 0 or 3.
     */
    private int mnConnectionState = 0;
    /**
     * Tracks whether startScan is active, so scanLeDevice calls startScan and stopScan at most
     * once each per cycle even when several paths ask to start or stop.
     */
    private boolean mbScanRunFlag = false;
    private SharedPreferences prefs;

    /**
     * Counts scan results for the stored address since the last start, stop or disconnect. Only
     * the first hit calls connect; later hits in the same scan are ignored until the counter is
     * reset to 0.
     */
    public int Sacn_cnt = 0;
    /**
     * Incremented after each connectGatt that returns a GATT object. disconnect_cnt counts
     * disconnected callbacks and is reset at 10000, when the GATT is recycled.
     */
    public int connect_cnt;
    public int disconnect_cnt;


    private Vibrator vibe;
    /**
     * Set only by logout, so onDestroy skips the restart alarm after a user logout.
     */
    private Boolean logOutFlag = false;
    /**
     * Lets the app-polled RSSI loop (message 536870921) keep running; message 536870928 clears it,
     * which ends the loop on its next run.
     */
    private boolean mReadRSSIFlag = false;

    private boolean mAutodoorExcuteFlag = false;
    /**
     * When false, the app-polled RSSI path still filters and tracks range but sends no command
     * 1000. Only startAutodoor and stopAutodoor change it for ble_version 104 or lower;
     * MYCARCHANGE sets it back to true.
     */
    private boolean mAutodoorSendFlag = true;
    /**
     * True once the filtered or pushed RSSI has gone below the threshold. It lets commands
     * continue in the band between the threshold and threshold + 10, and is cleared when the
     * signal stays weak or the RSSI loop stops.
     */
    private boolean mAutodoorRange = false;

    /**
     * Created from the first RSSI sample and kept for the life of the service, so filtering
     * continues across reconnects rather than starting from a new initial value.
     */
    private Kalman mKalmanRssi;

    private ArrayList<Integer> mnarRssiList = new ArrayList<>();
    /**
     * Wall-clock time of the last sample below threshold + 10; the far band keeps sending for 10 s
     * after it before range is dropped.
     */
    private long mLastSendRssi = 0;
    /**
     * Enables a separate one-second RSSI read loop (message 1073741833), started by the
     * ACTION_GATT_READ_RSSI broadcast or startReadRSSI and independent of autodoor_enable.
     */
    private boolean mbReadRssiFlag = false;

    /**
     * Set when any command other than 172 is written and cleared by every incoming notification.
     * While set, command 172 is skipped, so proximity commands do not go out while another command
     * awaits the device's reply.
     */
    private boolean mSendFlag = false;
    /**
     * False means the phone has been near the device since the last auto-arm check. Each path that
     * schedules the auto-arm alert first sets it back to true, so only one alert is scheduled per
     * approach even though several disconnect paths run the same check.
     */
    private boolean mBisVibe = true;

    /**
     * Used by the device-pushed RSSI path so command 2001 is sent once on entering range and
     * command 2002 once on leaving it, instead of on every notification.
     */
    private boolean mAutodoorStart = false;
    private boolean mAutodoorStop = false;

    /**
     * Key-table indices copied from received packets; getEncryptKey turns them into preference
     * names. They stay -1 until the first non-RSSI notification arrives.
     */
    private int mBleKeyIdx1 = -1;
    private int mBleKeyIdx2 = -1;

    /*----------------------------------------------------------------------------------
     * -
     *  3. Custom Method Area
     *  - 사용자 명령에 대한 method 정의
     *----------------------------------------------------------------------------------*/
    @Override
    public int onStartCommand(Intent intent, int i, int i1) {

        // Runs on every start request. Preferences are loaded first because most later steps,
        // including the restart-alarm cancel and the handler's scan cases, read prefs; the change
        // listener reacts to autodoor_enable toggles.
        Log.d("BLEService", "onStartCommand");
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(listener);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if(!prefs.getBoolean("connect_setting",false)){
            stopSelf();
        }
        // The stored MAC address; initialize turns it into a scan filter and onScanResult compares
        // results against it.
        mBleDeviceAddress = getShStringVal("shkey_setting_serachmac_data");
        // A restart alarm armed by an earlier onDestroy fires every 5 s; cancelling it here stops
        // repeated restarts once the service is running again. The cancel is skipped when isShare
        // is true, matching registerRestartAlarm.
        unregisterRestartAlarm(); //cancel check restart

        // From Android O a channel must exist before a foreground notification can be posted. Both
        // branches use notification id 2, so a later start replaces the same ongoing notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.ble_service_string_txt);
            CharSequence name = getString(R.string.service_title_txt);
            String description = getString(R.string.ble_service_string_txt);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(false);
            mChannel.enableLights(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(this, getString(R.string.ble_service_string_txt))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.service_title_txt))
                    .setAutoCancel(true)
                    .build();
            startForeground(2, notification);
        }else{
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.ble_service_string_txt))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .build();

            startForeground(2, notification);
        }

        // A scan cycle starts only when not connected. The wake lock is taken so the 500 ms scan
        // request and its retries keep running with the screen off; if initialize fails because
        // there is no adapter or Bluetooth is off, the lock is released and the receiver's
        // STATE_ON case restarts the cycle.
        if(mnConnectionState==0||mnConnectionState==3) {
            if(initialize()){
                sleepMode(true);
                Log.d("BLEService","onStartCommand");
                mclHandler.sendMessageDelayed(mclHandler.obtainMessage(536870918), 500);
            }else{
                sleepMode(false);
            }
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it;
        // recovery relies on the restart alarm armed in onDestroy.
        return Service.START_NOT_STICKY;

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered once per service instance and stays until closeBroadcast runs
        // from logout, stop_service, the last unbind or onDestroy.
        initBroadcate();
        Log.d("BLEService", "ble service create");
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Counts bound clients. The first bind initializes Bluetooth; the last unbind disconnects,
        // closes the GATT and unregisters the receiver, even while the service keeps running as a
        // started service.
        bindcnt++;
        Log.d("BLEService","bind  "+bindcnt);
        if(bindcnt==1) {
            initialize();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bindcnt--;
        Log.d("BLEService","onUnbind  "+bindcnt);
        if(bindcnt==0) {
            disconnectBLE();
            closeBLE();
            closeBroadcast();
        }
        return super.onUnbind(intent);
    }

    /**
     * Bind counter shared by onBind, onUnbind and onRebind; all three run on the main thread, so
     * no locking is used.
     */
    int bindcnt=0;

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
         bindcnt++;
        Log.d("BLEService","onRebind  "+bindcnt);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onDestroy() {
        Log.d("BLEService","logOutFlag = " + logOutFlag);
        // The restart alarm is armed only when the user did not log out and connect_setting is on.
        // Teardown then stops the receiver, releases the wake lock, disconnects and closes the
        // GATT, stops scanning and drops pending scan requests.
        if(!logOutFlag && prefs.getBoolean("connect_setting",false)) {//logout이었을 경우는 재실행을 시키지 않습니다.
            Log.d("BLEService","connect_setting = " + prefs.getBoolean("connect_setting",false));
            registerRestartAlarm();
        }
        mAutodoorExcuteFlag = false;
        mAutodoorStart = false;
        mAutodoorStop = false;
        closeBroadcast();
        sleepMode(false);
        disconnectBLE();
        closeBLE();
        scanLeDevice(false);
        mclHandler.removeMessages(536870918);
        super.onDestroy();
    }


    /**
     * Arms an elapsed-realtime wake-up alarm that first fires 1 s from now and then every 5 s,
     * broadcasting the restart action to RestartService. It is skipped when isShare is true.
     */
    private void registerRestartAlarm() {

        if (prefs.getBoolean("isShare",false)) return;

        Intent intent = new Intent(BLEService.this, RestartService.class);
        intent.setAction("ACTION.Restart.PersistentService");
        // Request code 0 and an intent with the same action and component let
        // unregisterRestartAlarm rebuild an equal PendingIntent, which AlarmManager.cancel
        // matches.
        PendingIntent sender = PendingIntent.getBroadcast(BLEService.this, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1*1000;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 5*1000, sender);
    }


    /**
     * Rebuilds the same PendingIntent as registerRestartAlarm so AlarmManager.cancel removes the
     * repeating restart alarm; like the register path it does nothing when isShare is true.
     */
    void unregisterRestartAlarm() {
        if (prefs.getBoolean("isShare",false)) return;
        Intent intent = new Intent(BLEService.this, RestartService.class);
        intent.setAction("ACTION.Restart.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(BLEService.this, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
    /*----------------------------------------------------------------------------------
     * -
     *  4. 서비스 life-cycle 처리
     *----------------------------------------------------------------------------------*/


    public boolean initialize() {
        /* For API level 18 and above, get a reference to BluetoothAdapter through
         * BluetoothManager.
         */
        if (mBluetoothManager == null) {
            // The manager is cached across calls, but the adapter is read again on every call. A
            // false result (no manager, no adapter, or Bluetooth disabled) tells callers not to
            // start scanning.
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.d("BLEService", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Log.d("BLEService", "Unable to obtain a BluetoothAdapter.");
            return false;
        }else if(!mBluetoothAdapter.isEnabled()){
            return false;
        }

        // Scanner, settings and filter are built only while mLEScanner is null, so a changed
        // stored address takes effect only after closeBLE has nulled the scanner; MYCARCHANGE
        // relies on this order.
        if(mLEScanner==null) {
            mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ScanSettings.Builder builder = new ScanSettings.Builder();

            // Low-power scan mode trades discovery latency for battery, which the 20 s scan window
            // accommodates.
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
            sSettings = builder.build();

            // ScanFilter.Builder.setDeviceAddress rejects malformed addresses, so only a
            // 17-character XX:XX:XX:XX:XX:XX string becomes a filter.
            if (mBleDeviceAddress != null && mBleDeviceAddress.length() == 17) {
                filters = new Vector<ScanFilter>();

                ScanFilter.Builder builder2 = new ScanFilter.Builder();
                builder2.setDeviceAddress(mBleDeviceAddress);
                ScanFilter mSF = builder2.build();
                filters.add(mSF);
            }
        }
        return true;
    }

    /**
     * Synchronized on the service, like connect, closeBLE and the write methods. It requests a
     * GATT disconnect and leaves the GATT object open; the disconnected callback and closeBLE
     * finish the teardown.
     */
    public void disconnectBLE() {
        synchronized(this){
            // Auto-arm check shared with closeBLE and connectionStateChange: when the phone had
            // been near and autodoor is on, the alert is scheduled 5 s later if door, trunk and
            // hood all report closed and the engine is either off or running under remote start.
            // Setting mBisVibe first keeps the later paths from scheduling a second alert.
            if(!mBisVibe){
                if(prefs.getBoolean("autodoor_enable",false)) {
                    mBisVibe=true;
                    if(mIMainStatusInfo != null && !mIMainStatusInfo.getStatus1_Door() && !mIMainStatusInfo.getStatus1_Trunk() && !mIMainStatusInfo.getStatus1_Hood()) {
                        if(mIMainStatusInfo.getStatus1_Engine()){
                            if(mIMainStatusInfo.getStatus3_RemoteStart()){
                                mclHandler.sendEmptyMessageDelayed(1610612736,5000);
                            }
                        }else{
                            mclHandler.sendEmptyMessageDelayed(1610612736,5000);
                        }
                    }

                }
            }
            // 536870928 ends the app-polled RSSI loop and clears range; 50331650 drops any pending
            // message 50331649.
            mclHandler.sendEmptyMessage(536870928);
            mclHandler.sendEmptyMessage(50331650);

            mAutodoorExcuteFlag = false;
            mAutodoorStart = false;
            mAutodoorStop = false;

            // State is reset before the null check, so callers see a disconnected state even when
            // there is no GATT to disconnect.
            mnConnectionState = 0;
            Log.w("BLEService", "disconnectBLE() ");
            Log.d("BLEService", "mBluetoothAdapter  "+mBluetoothAdapter+" mBleGatt "+mBleGatt);
            if (mBluetoothAdapter == null || mBleGatt == null) {
                Log.w("BLEService", "BluetoothAdapter not initialized");
                return;
            }


            mBleGatt.disconnect();
        }
    }

    /**
     * Closes the GATT if one exists and drops adapter, scanner, manager and characteristic, so the
     * next initialize rebuilds everything, including the scan filter for the current address. Both
     * branches end by broadcasting ACTION_GATT_DISCONNECTED.
     */
    public void closeBLE() {
        synchronized(this){
            if(!mBisVibe){
                if(prefs.getBoolean("autodoor_enable",false)) {
                    mBisVibe=true;
                    if(mIMainStatusInfo != null && !mIMainStatusInfo.getStatus1_Door() && !mIMainStatusInfo.getStatus1_Trunk() && !mIMainStatusInfo.getStatus1_Hood()) {
                        if(mIMainStatusInfo.getStatus1_Engine()){
                            if(mIMainStatusInfo.getStatus3_RemoteStart()){
                                mclHandler.sendEmptyMessageDelayed(1610612736,5000);
                            }
                        }else{
                            mclHandler.sendEmptyMessageDelayed(1610612736,5000);
                        }
                    }

                }
            }

            Log.d("BLEService","closeBLE() "+mBleGatt);
            // Both branches reset the same fields; the only difference is that an existing GATT is
            // closed first.
            if(mBleGatt==null){
                mBleGatt = null;
                mLEScanner=null;
                mBluetoothAdapter = null;

                mnConnectionState = 0;
                mclBleCharacteristic = null;
                mBluetoothManager = null;

                Log.d("BLEService","closeBLE() gatt null "+mbDeviceDiscoveryFlag);
                mbDeviceDiscoveryFlag = false;

            }else {
                mBleGatt.close();
                mBleGatt = null;
                mLEScanner=null;
                mBluetoothAdapter = null;

                mnConnectionState = 0;
                mclBleCharacteristic = null;
                mBluetoothManager = null;
                mbDeviceDiscoveryFlag = false;

                Log.d("BLEService","closeBLE() gatt not null"+mbDeviceDiscoveryFlag);
            }
            SendResponseMsg("com.raltero.magicarmobile.ACTION_GATT_DISCONNECTED");

        }
    }

    /**
     * Opens a GATT client to the given address, or to the stored address when none is given. It
     * returns false only when the adapter cannot be initialized, no address is known, or no device
     * object is returned; a true result only means that an attempt was made.
     */
    public boolean connect(String address) {
        synchronized(this){
            if (mBluetoothAdapter == null) {
                initialize();
            }
            if (mBluetoothAdapter == null) {
                return false;
            }

            if (address == null) {
                Log.w("BLEService", "connectBLE() : unspecified address ");
                mBleDeviceAddress = getShStringVal("shkey_setting_serachmac_data");
                address = mBleDeviceAddress;
                if (mBleDeviceAddress == null) { //" XX:XX:XX:XX:XX:XX"
                    return false;
                }
            } else {
                // With an explicit address the caller's value is used as given; the stored address
                // is reloaded only when the field is null while a GATT exists.
                if (mBleDeviceAddress == null && mBleGatt != null) {
                    mBleDeviceAddress = getShStringVal("shkey_setting_serachmac_data");
                }
            }

            // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
            // returning null, so callers must pass a valid MAC.
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("BLEService", "Device not found.  Unable to connect.");
                return false;
            }

            // Any previous client is disconnected and closed first, so at most one GATT object is
            // held for the device.
            if (mBleGatt != null) {
                mBleGatt.disconnect();
                mBleGatt.close();
                mBleGatt = null;
            }

            if(device!=null){
                // autoConnect true lets the stack connect when the device becomes reachable and
                // keeps trying after a drop, which is why ordinary disconnects below do not close
                // the GATT.
                mBleGatt = device.connectGatt(this, true, mGattCallback);
                if(mBleGatt!=null){
                    connect_cnt++;
                    SendResponseMsg("com.raltero.magicarmobile.ACTION_NEW_CREATION");
                    device.getName();
                }
            }

            // Once a connection attempt exists the scan is stopped; the connecting and connected
            // callbacks also stop it.
            scanLeDevice(false);
            return true;


        }
    }

    /**
     * GATT callbacks arrive on a Bluetooth binder thread, not the handler's thread, so the flags
     * they change are also read and written by the handler and the receiver.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            connectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success the characteristic is located and notifications are enabled; the
            // authentication write (536870925) is posted 200 ms later only when both the
            // characteristic was found and local notification registration succeeded.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DiscoveredGattServices(gatt, getSupportedGattServices());
                if(mbDeviceDiscoveryFlag&&setCharacteristicNotiFlag){
                    mclHandler.sendEmptyMessageDelayed(536870925,200);
                }
            } else {
                // Discovery failure tears the link down completely, holds the wake lock, and
                // restarts the scan cycle after 3 s instead of waiting for autoConnect.
                sleepMode(true);
                mclHandler.sendEmptyMessage(536870928);
                mclHandler.sendEmptyMessage(50331650);

                mAutodoorExcuteFlag = false;
                mAutodoorStart = false;
                mAutodoorStop = false;

                mBleGatt.disconnect();
                mBleGatt.close();
                mBleGatt = null;
                mbDeviceDiscoveryFlag = false;
                Log.d("BLEService","onServicesDiscovered()  not success"+mbDeviceDiscoveryFlag);
                setCharacteristicNotiFlag=false;
                mnConnectionState = 0;
                SendResponseMsg("com.raltero.magicarmobile.ACTION_GATT_DISCONNECTED");
                scanLeDevice(false);
                Log.d("BLEService","onServicesDiscovered");
                mclHandler.sendEmptyMessageDelayed(536870918,3000);

            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            onBLEGattReadCharacteristicCb(characteristic, status);
            Log.w("BLEService", "onCharacteristicRead status:  Addr :" + gatt.getDevice().getAddress());

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Any notification counts as the device's reply, so clearing mSendFlag here lets
            // command 172 be sent again.
            mSendFlag = false;
            onBLEGattNotiCharacteristicCb(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            onBLEGattWriteCharacteristicCb(characteristic, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Only successful reads reach the filter; this one callback serves both RSSI read
            // loops.
            if(status==BluetoothGatt.GATT_SUCCESS) {
                onBLEGattRssiCb(rssi);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.w("BLEService", "onDescriptorRead status: " + status + " Addr :" + gatt.getDevice().getAddress());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            Log.w("BLEService", "onReliableWriteCompleted status: " + status + " Addr :" + gatt.getDevice().getAddress());
        }
    };

    /**
     * Central scheduler: each delayed or repeated action is an integer message code, and most
     * cases remove their own pending copies before acting so several triggers collapse into a
     * single pending message.
     */
    private Handler mclHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {

                // Pending requests are cleared first so that starts, adapter-on events and
                // failures, which all post this message, do not run parallel scan cycles. The scan
                // starts only with a known address and a ready scanner; otherwise the cycle ends
                // until something posts this message again.
                case 536870918 : // scan request
                    if(!prefs.getBoolean("connect_setting",false)){
                        mclHandler.removeMessages(536870918);
                    }else {
                        mclHandler.removeMessages(536870918);

                        if (mBleDeviceAddress != null) {
                            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mLEScanner != null) {
                                mclHandler.sendEmptyMessage(536870919);
                            } else
                                Log.d("BLEService", "start scan but scan end 1");
                        }
                    }
                    break;
                case 536870919: // start scan
                    // Scanning starts only while disconnected. The stop message is scheduled
                    // whenever the adapter is on, even if the scanner was missing, so the 20 s on
                    // and 5 s off loop keeps going.
                    if(mnConnectionState==0||mnConnectionState==3){

                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mLEScanner != null) {
                            scanLeDevice(true);
                        } else
                            Log.d("BLEService", "start scan but scan end 2");

                        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                            mclHandler.sendEmptyMessageDelayed(536870920, SCAN_TIME);
                        } else
                            Log.d("BLEService", "start scan but scan end 3");

                    }
                    break;

                case 536870920: // stop scan, retry later
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mLEScanner != null) {
                        scanLeDevice(false);
                    }
                    // The retry is posted only while connect_setting stays on and the adapter is
                    // enabled; turning either off ends the scan loop here.
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()&&prefs.getBoolean("connect_setting",false)) {
                        mclHandler.sendMessageDelayed(mclHandler.obtainMessage(536870918), 5000);
                    }


                    break;

                case 1610612736: // auto-arm notification
                    // Pending copies are removed so that several paths scheduling the alert within
                    // 5 s produce one 200 ms vibration and one notification.
                    mclHandler.removeMessages(1610612736);
                    vibe.vibrate(200);
                    startLocalNoti();

                    break;

                // Sends the SHA-256 digest of the stored ble_Authkey string as the payload of
                // command 226 through the unencrypted write path. The device's reply with command
                // 0xe2 is handled in onBLEGattNotiCharacteristicCb and completes the connection.
                case 536870925: // SHA-256 authentication
                    byte[] code ;
                    try {
                        code = getSHA256AuthValue(prefs.getString("ble_Authkey","<BLE_AUTH_KEY>"));
                        setWriteCmd(226, code);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    break;



                // Each read is followed by startRSSI, which re-posts this message after 1 s only
                // while autodoor_enable is on; the loop ends when that preference turns off,
                // mReadRSSIFlag is cleared, or the GATT is gone.
                case 536870921: // periodic rssi read
                    if(mBleGatt!=null&&mReadRSSIFlag) {
                        mBleGatt.readRemoteRssi();
                        startRSSI();
                    }else{
                        mclHandler.removeMessages(536870921);
                    }
                    break;

                // Clearing mReadRSSIFlag also stops a loop message already in flight, because case
                // 536870921 checks the flag before reading.
                case 536870928: // stop rssi read
                    mReadRSSIFlag = false;
                    mAutodoorRange = false;
                    mclHandler.removeMessages(536870921);
                    break;

                // Reads RSSI once a second while mbReadRssiFlag is set. The read happens only when
                // connected, discovered and registered for notifications, but the message keeps
                // re-posting while disconnected, so reads resume after a reconnect.
                case 1073741833:
                    if(mbReadRssiFlag) {
                        if (mnConnectionState == 2&&mbDeviceDiscoveryFlag&&setCharacteristicNotiFlag) {
                            if(mBleGatt!=null) {
                                mBleGatt.readRemoteRssi();
                            }
                        }
                        mclHandler.sendEmptyMessageDelayed(1073741833,1000);
                    }

                    break;

                // Clears the flag and drops the pending loop message, so the one-second loop stops
                // at once rather than on its next run.
                case 1073741840:
                     mbReadRssiFlag = false;
                     mclHandler.removeMessages(1073741833);

                    break;
                // Sends command 1000, which setCommand maps to packet command 172; 50331650
                // cancels a pending copy.
                case 50331649:
                    setCommand(1000);
                    break;
                case 50331650:
                    mclHandler.removeMessages(50331649);
                    break;
                // Raised from getEncryptKeyBtye through the handler so the toast is shown on the
                // handler's looper thread even when the key is built inside a GATT callback.
                case 1342177296:
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ble_key_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Compares each result with the stored address, because the filter list may be absent and
     * every advertiser reported.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if(device.getAddress().equals(mBleDeviceAddress)) {
                Sacn_cnt++;
                // Only the first hit per scan connects; connect stops the scan, and Sacn_cnt is
                // reset when the scan stops or the link drops.
                if(Sacn_cnt==1) {
                        if (mBluetoothManager == null || mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled() || mLEScanner == null) {
                            initialize();
                        }
                        connect(result.getDevice().getAddress());
                }
            }
            super.onScanResult(callbackType, result);
        }
    };

    private void initBroadcate() {

        intentReceiverSystemEvent();
    }

    /**
     * Nulling the field makes repeated calls harmless; unregistering the same receiver twice would
     * throw IllegalArgumentException.
     */
    private void closeBroadcast() {
        if(mclReceiverSystemEvent!=null){
            unregisterReceiver(mclReceiverSystemEvent);
            mclReceiverSystemEvent = null;
        }
    }

    private void intentReceiverSystemEvent() {
        // Registered at most once per instance. RECEIVER_NOT_EXPORTED limits the custom app
        // actions to broadcasts from this app, while protected system broadcasts such as
        // ACTION_STATE_CHANGED are still delivered.
        if(mclReceiverSystemEvent == null) {
            mclReceiverSystemEvent = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Log.d("BLEService","mclReceiverSystemEvent  "+action);

                    if( action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) ){
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        Log.d("BLEService","bluetooth state  "+state);
                        switch(state) {
                            // Bluetooth is off: stop both RSSI paths, release the wake lock, clear
                            // link flags, close the GATT and tell the UI. No scan is scheduled;
                            // STATE_ON starts the next cycle.
                            case BluetoothAdapter.STATE_OFF:
                                mclHandler.sendEmptyMessage(536870928);
                                mclHandler.sendEmptyMessage(50331650);

                                mAutodoorExcuteFlag = false;
                                mAutodoorStart = false;
                                mAutodoorStop = false;
                                sleepMode(false);

                                mbDeviceDiscoveryFlag = false;
                                Log.d("BLEService","STATE_OFF  "+mbDeviceDiscoveryFlag);
                                setCharacteristicNotiFlag=false;
                                mnConnectionState = 0;

                                closeBLE();
                                SendResponseMsg("com.raltero.magicarmobile.ACTION_BLE_STATE_OFF");
                                // Reset so the first advertisement after Bluetooth returns
                                // triggers connect.
                                Sacn_cnt=0;

                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                // While the adapter is still shutting down, the link is
                                // disconnected, pending scan requests are dropped and scanning
                                // stops before closeBLE discards the objects.
                                disconnectBLE();
                                mclHandler.removeMessages(536870918);
                                scanLeDevice(false);
                                SendResponseMsg("com.raltero.magicarmobile.ACTION_BLE_STATE_TURNING_OFF");
                                disconnectBLE();
                                closeBLE();
                                break;
                            case BluetoothAdapter.STATE_ON:

                                // The wake lock is taken again and discovery flags are cleared;
                                // initialize rebuilds adapter and scanner, and only on success
                                // does the scan cycle start after 1 s.
                                sleepMode(true);
                                mbDeviceDiscoveryFlag = false;
                                Log.d("BLEService","STATE_ON  "+mbDeviceDiscoveryFlag);
                                setCharacteristicNotiFlag=false;
                                SendResponseMsg("com.raltero.magicarmobile.ACTION_BLE_STATE_ON");
                                if(initialize()){
                                    Log.d("BLEService","STATE_ON ");
                                    mclHandler.sendEmptyMessageDelayed(536870918,1000);
                                }
                                break;
                            case BluetoothAdapter.STATE_TURNING_ON:
                                SendResponseMsg("com.raltero.magicarmobile.ACTION_BLE_STATE_TURNING_ON");
                                break;
                        }
                    }
                    else if ("com.raltero.magicarmobile.stop_service".equals(action)) {
                        // Same teardown as logout, except logOutFlag stays false, so onDestroy
                        // still arms the restart alarm when connect_setting is on.
                        Log.d("BLEService","ACTION_STOPSERVICE");
                        mAutodoorExcuteFlag = false;
                        mAutodoorStart = false;
                        mAutodoorStop = false;
                        closeBroadcast();
                        sleepMode(false);
                        closeBLE();
                        scanLeDevice(false);
                        mclHandler.removeMessages(536870918);
                        stopForeground(true);
                        stopSelf();
                    }
                    else if("com.raltero.magicarmobile.MYCARCHANGE".equals(action)){
                        // The current link is dropped before switching devices; closeBLE nulls the
                        // scanner so the initialize below builds a filter for the new address.
                        mAutodoorExcuteFlag = false;
                        mAutodoorStart = false;
                        mAutodoorStop = false;
                        disconnectBLE();
                        closeBLE();
                        // A new scan cycle starts 5 s later only for a 17-character stored
                        // address; any other value leaves the service idle without a scan.
                        if(getShStringVal("shkey_setting_serachmac_data")!=null&&getShStringVal("shkey_setting_serachmac_data").length()==17) {
                            mBleDeviceAddress = getShStringVal("shkey_setting_serachmac_data");
                            initialize();
                            sleepMode(true);
                            mAutodoorSendFlag = true;
                            mclHandler.sendMessageDelayed(mclHandler.obtainMessage(536870918), 5000);
                        }
                    }
                    else if("com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET".equals(action)){
                        Log.d("BLEService","ACTION_GATT_DEVICE_RESET");
                        deviceReset();
                    }else if("com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING".equals(action)){
                        Log.d("BLEService","ACTION_GATT_FEATURE_SETTING");
                        // featureSetting parses these extras with Integer.parseInt, so each must
                        // be a numeric string; null or non-numeric extras throw
                        // NumberFormatException inside onReceive.
                        String intent_feature1 = intent.getStringExtra("feature1");
                        String intent_feature2 = intent.getStringExtra("feature2");
                        String intent_feature3 = intent.getStringExtra("feature3");

                        featureSetting(intent_feature1,intent_feature2,intent_feature3);

                    }else if("com.raltero.magicarmobile.ACTION_GATT_READ_RSSI".equals(action)){
                        startReadRSSI();
                    }else if("com.raltero.magicarmobile.ACTION_GATT_STOP_RSSI".equals(action)){
                        stopReadRSSI();
                    }else if ("com.raltero.magicarmobile.ACTION_PUSH_LOGOUT".equals(action)) {

                        // Same teardown as the stop_service action; logOutFlag is not set here.
                        mAutodoorExcuteFlag = false;
                        mAutodoorStart = false;
                        mAutodoorStop = false;
                        closeBroadcast();
                        sleepMode(false);
                        closeBLE();
                        scanLeDevice(false);
                        mclHandler.removeMessages(536870918);
                        stopForeground(true);
                        stopSelf();

                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction("com.raltero.magicarmobile.stop_service");
            filter.addAction("com.raltero.magicarmobile.MYCARCHANGE");
            filter.addAction("com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET");
            filter.addAction("com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING");
            filter.addAction("com.raltero.magicarmobile.ACTION_PUSH_LOGOUT");
            filter.addAction("com.raltero.magicarmobile.ACTION_GATT_READ_RSSI");
            filter.addAction("com.raltero.magicarmobile.ACTION_GATT_STOP_RSSI");
            // The filter lists exactly the actions onReceive tests; an action added to one must be
            // added to the other.
            ContextCompat.registerReceiver(this, mclReceiverSystemEvent, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Broadcasts a bare action with no extras; receivers only learn which event happened.
     */
    private void SendResponseMsg(String sMsg) {
        final Intent intent = new Intent(sMsg);
        sendBroadcast(intent);
    }

    /* 수신된 Notification 패킷을 해석하고 명령 코드별로 처리 */
    private int onBLEGattNotiCharacteristicCb(BluetoothGattCharacteristic characteristic) {

        // The shared PacketInfo is reused for parsing; write paths clear it, so replies sent below
        // run after the fields this method needs have been read. The parse status is returned to
        // the caller, but the switch runs whatever that status is.
        int nRtnStatus = 0;

        if (mIPacketInfo == null) {
            mIPacketInfo = new PacketInfo();
        } else {
            mIPacketInfo.clear();
        }

        nRtnStatus = mIPacketInfo.parsingData(characteristic.getValue(), characteristic.getValue().length);

        StringBuilder stringBuilder = new StringBuilder(mIPacketInfo.getPacketData().length);
        for (byte byteChar : mIPacketInfo.getPacketData()) {
            stringBuilder.append(String.format("%02X ", byteChar));
        }

        // Any received notification proves the characteristic works, so the discovery flag is set
        // even if discovery set it earlier.
        mbDeviceDiscoveryFlag = true;
        // Command 0x65 carries pushed RSSI, so it leaves the key-table indices unchanged; every
        // other packet updates the indices used for the next encrypted write.
        if(mIPacketInfo.getCommandCode()!=0x65){
            saveKeyTable(mIPacketInfo.getKeytable1(),mIPacketInfo.getKeytable2());
        }

        switch (mIPacketInfo.getCommandCode()) {
            case 0x5 :

                // While the autodoor run is active the RSSI path is stopped and its flags reset
                // before replying with command 176.
                if(mAutodoorExcuteFlag){ // 차량자동열림 중지
                    mReadRSSIFlag = false;
                    mAutodoorRange = false;
                    mAutodoorStart = false;
                    mAutodoorStop = false;
                    mclHandler.sendEmptyMessageDelayed(536870928,500);
                }
                setWriteCmd(176);
                break;
            case 0x65 : //rssi 테스트
                onBLEGattRssiNotiCb(mIPacketInfo.getPacketData());
                break;
            case 0x6b :

                // Acknowledges with command 107 and rebroadcasts arm status, temperature and
                // battery from the current main status object.
                setWriteCmd(107);
                broadcastUpdate();
                break;
            case 0xb1 : //본인 차 정보 관련

                // One status object is created lazily and overwritten with each 0xb1 packet;
                // getIMainStatusInfo returns that same instance, so bound clients read live
                // values.
                if(mIMainStatusInfo ==null){
                    mIMainStatusInfo = new MainStatusInfo();
                }
                mIMainStatusInfo.setArrayData(mIPacketInfo.getCommandArrayData());
                broadcastUpdate();

                break;
            case 0xb3 : //본인 차 정보 관련

                if(mIStartStatusInfo ==null){
                    mIStartStatusInfo = new StartStatusInfo();
                }
                mIStartStatusInfo.setArrayData(mIPacketInfo.getCommandArrayData());

                startBroadcastUpdate();

                break;
            // Authentication succeeded: the UI is told, the RSSI loop is allowed, and command 176
            // follows. For example ble_version "105" exceeds 104, so rssiNotiRequest asks the
            // device to push RSSI; "104" or lower makes the app poll it.
            case 0xe2 : //GATT Connection Complete SHA256 Value Compare Success;

                broadcastConnectUpdate();

                mReadRSSIFlag = true;
                // ble_version must be stored as a numeric string; Integer.parseInt throws
                // NumberFormatException otherwise.
                if(Integer.parseInt(prefs.getString("ble_version","104"))<=104) {
                    if (prefs.getBoolean("autodoor_enable", false)) {
                        startRSSI();
                    }
                }else{
                    if (prefs.getBoolean("autodoor_enable", false)) {
                        rssiNotiRequest();
                    }
                }
                setCommand(176);
                break;
            case 0x60 :
                setWriteCmd(10);
                break;
            // The reset result sits in byte 7 of the packet and is forwarded as an unsigned value.
            case 0x68 : //단말기 초기화 응답
                deviceResetResponse(mIPacketInfo.getPacketData());
                break;
            case 0x69 : //단말기 기능설정 응답
                BleFeatureResponse(mIPacketInfo.getPacketData());
                break;
        }
        return nRtnStatus;
    }

    /**
     * The write status is not inspected; the constant 1 is returned whatever nStatus is, and
     * writes are not sequenced on this callback.
     */
    private int onBLEGattWriteCharacteristicCb(BluetoothGattCharacteristic characteristic, int nStatus) {
        // TODO : Write 에 대한 결과를 처리함.
        int nRtnStatus = 1;
        return nRtnStatus;
    }


    /**
     * Requires mIMainStatusInfo to exist; broadcasts arm status, temperature and battery as extras
     * of the data-available action.
     */
    private void broadcastUpdate() {
        final Intent intent = new Intent("com.raltero.magicarmobile.ACTION_DATA_AVAILABLE_BYTE_ARRAY");

        intent.putExtra("com.raltero.magicarmobile.smart.EXTRA_WIDGET_ARM_STATUS", mIMainStatusInfo.getStatus1_ArmDisarm());
        intent.putExtra("com.raltero.magicarmobile.smart.EXTRA_WIDGET_TEMPERATURE", mIMainStatusInfo.getTemperature());
        intent.putExtra("com.raltero.magicarmobile.smart.EXTRA_WIDGET_BATTERY", mIMainStatusInfo.getBattery());
        sendBroadcast(intent);
    }
    /**
     * Requires mIStartStatusInfo to exist; forwards only the remote-start success value.
     */
    private void startBroadcastUpdate() {
        final Intent intent = new Intent("com.raltero.magicarmobile.ACTION_DATA_STARTSTATUS_BYTE_ARRAY");

        intent.putExtra("com.raltero.magicarmobile.smart.EXTRA_WIDGET_START_STATUS", mIStartStatusInfo.getStatus_RemoteStartSuccess());

        sendBroadcast(intent);
    }

    private void broadcastConnectUpdate() {
        final Intent intent = new Intent("com.raltero.magicarmobile.ACTION_GATT_SHA256_SUCCESS");

        sendBroadcast(intent);
    }

    public MainStatusInfo getIMainStatusInfo() {
        return mIMainStatusInfo;
    }

    public StartStatusInfo getIStartStatusInfo() {
        return mIStartStatusInfo;
    }

    public PacketInfo getIPacketInfo() {
        return mIPacketInfo;
    }

    /**
     * A partial wake lock shared by every path that scans or retries.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * The lock is not reference counted, so one release undoes any number of acquires; after
     * release the object is discarded and a fresh one is created on the next enable. acquire has
     * no timeout, so the lock is held until sleepMode(false).
     */
    private void sleepMode(boolean enable){
        if(wakeLock == null){
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"magicar:wakelock");
            wakeLock.setReferenceCounted(false);
        }
        if(enable){
            wakeLock.acquire();
        }else{
            if (wakeLock.isHeld()){
                wakeLock.release();
            }
            wakeLock = null;
        }
    }

    /**
     * Returns null when the key is missing. prefs is assigned only in onStartCommand, so this must
     * not be called before the service has been started.
     */
    public String getShStringVal(String sKey) {
        // SharedPreferences에 접근하여 정보를 읽어온다.
        String sVal = null;


        sVal = prefs.getString(sKey, null);
        return sVal;
    }

    /**
     * Start and stop are idempotent through mbScanRunFlag, and both reset Sacn_cnt so the next
     * matching result connects.
     */
    public void scanLeDevice(final boolean enable) {
        if(mBluetoothAdapter ==null){
            initialize();
        }
        if (enable) {
            Log.d("BLEService", "mbScanRunFlag  " + mbScanRunFlag);
            // The flag is set even when the adapter is off or the scanner is missing, so a later
            // stop request still clears it.
            if (!mbScanRunFlag) {

                mbScanRunFlag = true;
                Sacn_cnt = 0;
                if (mBluetoothAdapter.isEnabled()) {
                    if(mLEScanner!=null) {
                        mLEScanner.startScan(filters, sSettings, mScanCallback);
                    }

                }
            }
        } else {
            // Stopping passes the same callback object that was used to start, which is how the
            // scanner identifies the scan.
            if (mbScanRunFlag) {
                Sacn_cnt = 0;
                mbScanRunFlag = false;
                if (mBluetoothAdapter.isEnabled()) {
                    if(mLEScanner!=null) {
                        mLEScanner.stopScan(mScanCallback);
                    }
                }
            }
        }
    }

    /**
     * Writes the packet without padding or encryption; the SHA-256 authentication is its caller in
     * this class. It returns -1 only when makePacket fails, and 0 otherwise, including when no
     * characteristic exists and nothing is sent; the payload must be non-null.
     */
    public int setWriteCmd(int nCmdValue, byte[] byteaPayload) {
        synchronized(this){
            if (mIPacketInfo == null) {
                mIPacketInfo = new PacketInfo();
            } else {
                mIPacketInfo.clear();
            }

            if(mclBleCharacteristic!=null){
                // makePacket signals success with 1; any other value aborts before the
                // characteristic is touched.
                int nResult = mIPacketInfo.makePacket(nCmdValue, byteaPayload, byteaPayload.length);
                if (nResult != 1) {
                    return -1;
                }

                byte[] packet = mIPacketInfo.getPacketData();
                mclBleCharacteristic.setValue(packet);
                writeCharacteristic(mclBleCharacteristic);
            }

            return 0;
        }
    }

    /**
     * Same as setWriteCmd with payload, but the packet is padded to a 16-byte multiple with 0xFF
     * and AES-encrypted, and a failed encryption returns -1. Callers here pass payloads such as
     * {0x01} for command 100 or the three feature bytes for command 105.
     */
    public int setWriteArrayCmd(int nCmdValue, byte[] byteaPayload) {
        synchronized(this){
            if (mIPacketInfo == null) {
                mIPacketInfo = new PacketInfo();
            } else {
                mIPacketInfo.clear();
            }

            if(mclBleCharacteristic!=null){
                int nResult = mIPacketInfo.makePacket(nCmdValue, byteaPayload, byteaPayload.length);
                if (nResult != 1) {
                    return -1;
                }
                // AES in ECB mode without padding accepts only whole 16-byte blocks, so the packet
                // is padded before encryption.
                byte[] encrypted = aesEncrypt(getEmptyPaket(mIPacketInfo.getPacketData()));
                if (encrypted == null) {
                    return -1;
                }
                mclBleCharacteristic.setValue(encrypted);
                writeCharacteristic(mclBleCharacteristic);
            }


            return 0;
        }
    }



/****************************************************************************
 * BLE Service와의 Interface 처리에 대한 Method
 ****************************************************************************/


    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        // Registers locally for notifications, then writes the client configuration descriptor
        // only for the one known characteristic UUID.
        if (mBluetoothAdapter == null || mBleGatt == null) {
            return;
        }
        // The flag records only the local registration result, not whether the descriptor write
        // later succeeds.
        setCharacteristicNotiFlag = mBleGatt.setCharacteristicNotification(characteristic, enabled);

        // This is specific to Magicar Characteristic
        if (UUID.fromString("c3fa02a8-5fb6-11e8-9c2d-fa7ae01bbebc").equals(characteristic.getUuid())) {
            if(enabled) {
                // 0x2902 is the standard Bluetooth Client Characteristic Configuration descriptor;
                // writing ENABLE_NOTIFICATION_VALUE to it asks the peripheral to send
                // notifications.
                UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                        UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG.toString()));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mBleGatt.writeDescriptor(descriptor);
                }

                // The discovery flag is set on enable even when the descriptor was not found and
                // no descriptor write was issued.
                mbDeviceDiscoveryFlag = true;
                Log.d("BLEService","setCharacteristicNotification  "+ mbDeviceDiscoveryFlag);
            }else{
                UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                        UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG.toString()));
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

                mBleGatt.writeDescriptor(descriptor);
            }

        }

    }
    /**
     * The boolean returned by BluetoothGatt.writeCharacteristic is not checked, so a write
     * rejected by the stack is not reported to callers.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBleGatt == null) {
            return;
        }
        mBleGatt.writeCharacteristic(characteristic);
    }

    /**
     * Picks the first characteristic of the first service whose attribute-name lookup matches the
     * expected service name, enables notifications on it and returns; any other characteristics of
     * that service are not used. It returns true on every path.
     */
    private Boolean DiscoveredGattServices(BluetoothGatt gatt,
                                           List<BluetoothGattService> gattServices) {
        String uuid = null;
        Log.d("BLEService","DiscoveredGattServices");
        // Cleared first so the flag ends up true only when a matching characteristic is found in
        // this discovery.
        mbDeviceDiscoveryFlag = false;
        Log.d("BLEService","DiscoveredGattServices()  "+ mbDeviceDiscoveryFlag);

        // Loops through available GATT Services.
        for (BluetoothGattService gattService : gattServices) {

            uuid = gattService.getUuid().toString();
            String uuidName = MagicarGattAttributes.lookup(uuid, "Unknown service");
            // MagicarGattAttributes.lookup maps a UUID string to a name, falling back to "Unknown
            // service", so only a recognised service enters the inner loop.
            if(uuidName.equals("MAGICAR_SMART_SVC")) {
                // Loops through available GATT Characteristics.
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    uuid = gattCharacteristic.getUuid().toString();
                    uuidName = MagicarGattAttributes.lookup(uuid, "Unknown service");
                    // The characteristic is stored before notifications are enabled, because the
                    // write methods and the authentication message use this field.
                    mclBleCharacteristic = gattCharacteristic;
                    mbDeviceDiscoveryFlag = true;
                    Log.d("BLEService","DiscoveredGattServices 22 "+ mbDeviceDiscoveryFlag);
                    final int charaProp = mclBleCharacteristic.getProperties();

                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {}
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {}
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {}
                    setCharacteristicNotification(mclBleCharacteristic, true);
                    return true;
                }
                return true;
            }
        }
        return true;
    }


    private void connectionStateChange(BluetoothGatt gatt, int status, int newState) {

        // newState 2 connected, 1 connecting, 0 disconnected, as the branch comments note. When
        // connect_setting was turned off while connecting, the new link is torn down and the
        // service stops instead of proceeding.
        if (newState == 2) { // connected
            if(!prefs.getBoolean("connect_setting",false)){
                closeBroadcast();
                sleepMode(false);
                closeBLE();
                scanLeDevice(false);
                mclHandler.removeMessages(536870918);
                stopForeground(true);
                stopSelf();
            }else {
                mnConnectionState = 2;
                SendResponseMsg("com.raltero.magicarmobile.ACTION_GATT_CONNECTED");
                Log.i("BLEService", "Connected to GATT server.");
                // The callback's gatt is adopted only when the field is null, for example after a
                // close raced with the connection; otherwise the field already holds the same
                // client.
                if(mBleGatt==null){
                    mBleGatt = gatt;
                }
                mBleGatt.discoverServices();
            }

        } else if (newState == 1) { // connecting
            // The stack is already connecting, so the scan and pending scan requests are dropped
            // to avoid a second connect.
            scanLeDevice(false);
            mclHandler.removeMessages(536870918);
        } else if (newState == 0) { // disconnected
            // Runs the same auto-arm check as disconnectBLE and closeBLE, before the link state is
            // reset.
            if(!mBisVibe){
                if(prefs.getBoolean("autodoor_enable",false)) {
                    mBisVibe=true;
                    if(mIMainStatusInfo != null && !mIMainStatusInfo.getStatus1_Door() && !mIMainStatusInfo.getStatus1_Trunk() && !mIMainStatusInfo.getStatus1_Hood()) {
                        if(mIMainStatusInfo.getStatus1_Engine()){
                            if(mIMainStatusInfo.getStatus3_RemoteStart()){
                                mclHandler.sendEmptyMessageDelayed(1610612736,5000);
                            }
                        }else{
                            mclHandler.sendEmptyMessageDelayed(1610612736,5000);
                        }
                    }

                }
            }
            Log.i("BLEService", "Disconnected from GATT server.");
            mnConnectionState = 0;

            // The GATT stays open after an ordinary disconnect so autoConnect can reconnect; the
            // branches below close it only on status 133 or every 10000th disconnect.
            SendResponseMsg("com.raltero.magicarmobile.ACTION_GATT_DISCONNECTED");
            mclHandler.sendEmptyMessage(536870928);
            mclHandler.sendEmptyMessage(50331650);

            mAutodoorExcuteFlag = false;
            mAutodoorStart = false;
            mAutodoorStop = false;
            disconnect_cnt++;
            Sacn_cnt=0;
            mbDeviceDiscoveryFlag = false;
            Log.d("BLEService","STATE_DISCONNECTED  "+mbDeviceDiscoveryFlag);
            setCharacteristicNotiFlag=false;

            mnConnectionState = 0;

            // On the 10000th disconnect the counter resets, the GATT is closed and dropped, and a
            // fresh scan cycle starts 3 s later with the wake lock held.
            if(disconnect_cnt>=10000){
                disconnect_cnt =0;
                mBleGatt.disconnect();
                mBleGatt.close();
                mBleGatt = null;
                sleepMode(true);

                Log.d("BLEService","connectionStateChange");
                mclHandler.sendEmptyMessageDelayed(536870918,3000);
            }
            // Status 133 closes the GATT and restarts the scan cycle after 3 s instead of waiting
            // for autoConnect.
            if (status == 133) {

                Log.i("BLEService", "133 error");
                mclHandler.sendEmptyMessage(536870928);
                mclHandler.sendEmptyMessage(50331650);

                mAutodoorExcuteFlag = false;
                mAutodoorStart = false;
                mAutodoorStop = false;

                mBleGatt.disconnect();
                mBleGatt.close();
                mBleGatt = null;
                mbDeviceDiscoveryFlag = false;
                Log.d("BLEService","STATE_DISCONNECTED 133 "+mbDeviceDiscoveryFlag);
                setCharacteristicNotiFlag=false;
                mnConnectionState = 0;
                scanLeDevice(false);

                Log.i("BLEService", "133 scan stop");
                sleepMode(true);
                Log.i("BLEService", "3sec after start scan");
                mclHandler.sendEmptyMessageDelayed(536870918,3000);

            }
        }
    }

    private List<BluetoothGattService> getSupportedGattServices() {
        if (mBleGatt == null) return null;
        return mBleGatt.getServices();
    }


    /**
     * Returns the 32-byte SHA-256 digest of the string's UTF-8 bytes.
     */
    public byte[] getSHA256AuthValue(String sInputValue) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return MessageDigest.getInstance("SHA-256").digest(sInputValue.getBytes("UTF-8"));
    }

    /**
     * Schedules the next poll 1 s out, and only while autodoor_enable is on.
     */
    private void startRSSI(){
        if(prefs.getBoolean("autodoor_enable",false)) {
            mclHandler.sendEmptyMessageDelayed(536870921,1000);
        }
    }

    /**
     * Command 2000 becomes encrypted command 100 with payload 0x01; rssiNotiStopRequest sends the
     * same command with payload 0x00.
     */
    private void rssiNotiRequest(){
        if(prefs.getBoolean("autodoor_enable",false)) {
            setCommand(2000);
        }
    }

    private void rssiNotiStopRequest(){
        setCommand(2003);
    }


    /**
     * Android reports RSSI as negative dBm, so the value is negated before filtering and a larger
     * number means farther, for example -58 becomes 58. With threshold T from autodoor_rssi
     * (default 60): below T sends command 1000 on every sample and marks the phone near; from T to
     * T+9 it keeps sending only if already in range; at T+10 or above it keeps sending for 10 s
     * after the last closer sample, then drops range and schedules the auto-arm alert.
     */
    private boolean onBLEGattRssiCb(int rssi) {

        {
            if(mKalmanRssi ==null) {
                mKalmanRssi = new Kalman(rssi * -1.0); //초기값
            }

            // The (int) cast truncates toward zero, so a filtered 58.7 becomes 58.
            int kalmanRssi = (int) (float) mKalmanRssi.update(rssi * -1.0); //Kalman 후의 값
            sendRSSI(kalmanRssi);

            if(prefs.getBoolean("autodoor_enable",false)) {

                // Example with T = 60: 55 sends; 65 sends only if in range; 72 sends until 10 s
                // have passed since the last sample below 70.
                if (kalmanRssi < prefs.getInt("autodoor_rssi", 60)) {
                    mBisVibe=false;
                    if(mAutodoorSendFlag){
                        Log.d("BLEService", "send  "+kalmanRssi);
                        mAutodoorRange = true;
                        setCommand(1000);


                    }
                    mLastSendRssi = System.currentTimeMillis();
                }else if(kalmanRssi < prefs.getInt("autodoor_rssi", 60)+10){

                    // This band refreshes mLastSendRssi without entering range, so a phone that
                    // approaches only to this band never starts commands but does delay the
                    // far-band timeout.
                    if(mAutodoorSendFlag) {
                        if(mAutodoorRange) {
                            Log.d("BLEService", "send  out 10  "+kalmanRssi);
                            setCommand(1000);
                        }
                    }
                    mLastSendRssi = System.currentTimeMillis();
                }else if(kalmanRssi >= prefs.getInt("autodoor_rssi", 60)+10){

                    // Milliseconds since the last sample closer than T+10.
                    long currentTime=System.currentTimeMillis()-mLastSendRssi;
                    Log.d("BLEService", "currentTime  "+currentTime);
                    if(currentTime<10000){
                        if(mAutodoorSendFlag) {
                            if(mAutodoorRange) {
                                Log.d("BLEService", "send  out 10 over  "+kalmanRssi);
                                setCommand(1000);
                            }
                        }

                    }else{
                        Log.d("BLEService", "too far  "+kalmanRssi);
                        mAutodoorRange = false;
                        if(!mBisVibe){
                            if(prefs.getBoolean("autodoor_enable",false)) {
                                mBisVibe=true;
                                mclHandler.sendEmptyMessageDelayed(1610612736,5000);
                            }
                        }
                    }
                }

            }else{
                // With autodoor off the loop flag is cleared, so the next poll message ends the
                // loop.
                mReadRSSIFlag = false;
                mAutodoorRange = false;
            }

        }
        return true;
    }
    /**
     * Handles RSSI pushed by the device: byte 8 is read unsigned, giving 0 to 255, and compared
     * with the threshold directly without Kalman filtering. Entering below T sends command 2001
     * once; leaving at T+10 or more while in range sends command 2002 once and schedules the
     * auto-arm alert. Values from T to T+9 change nothing.
     */
    private void onBLEGattRssiNotiCb(byte[] packet) {

        final int nCmdId = packet[7];    //Msg ID
        // Masking with 0xff keeps values above 127 positive, for example byte 0xC8 gives 200
        // rather than -56.
        final int rssi = (int) (packet[8] & 0xff);    //Data


        {
            sendRSSI(rssi);
            // Example with T = 60: 58 sends command 102 once; 65 changes nothing; 70 while in
            // range sends command 103 once.
            if(rssi<prefs.getInt("autodoor_rssi", 60)){
                mBisVibe=false;
                mAutodoorStop=false;
                if(!mAutodoorStart){
                    Log.d("BLEService","autostart");
                    mAutodoorStart=true;
                    mAutodoorRange=true;
                    setCommand(2001);
                }
            }else if(rssi>=prefs.getInt("autodoor_rssi", 60)+10&&mAutodoorRange){
                // mAutodoorStart is cleared so the next entry below T sends command 2001 again.
                mAutodoorStart=false;
                if(!mAutodoorStop){
                    Log.d("BLEService","autostop");
                    mAutodoorStop=true;
                    setCommand(2002);
                }
                mAutodoorRange=false;
                if(!mBisVibe){
                    if(prefs.getBoolean("autodoor_enable",false)) {
                        mBisVibe=true;
                        mclHandler.sendEmptyMessageDelayed(1610612736,5000);
                    }
                }
            }

        }

    }

    /**
     * Affects only the app-polled mode (ble_version 104 or lower) by blocking command 1000; in
     * device-pushed mode it changes nothing.
     */
    public void stopAutodoor(){
        if(Integer.parseInt(prefs.getString("ble_version","104")) <=104){
            mAutodoorSendFlag=false;
        }

    }

    /**
     * Re-enables command 1000 in app-polled mode only; later ble_versions leave the flag as it is.
     */
    public void startAutodoor(){
        if(Integer.parseInt(prefs.getString("ble_version","104")) <=104) {
            mAutodoorSendFlag = true;
        }
    }

    /**
     * Broadcasts the value given; callers pass either the filtered app-polled value or the raw
     * pushed byte.
     */
    public void sendRSSI(int rssi){
        final Intent intent = new Intent("com.raltero.magicarmobile.ACTION_GATT_RSSI_UPDATE");

        intent.putExtra("rssi", rssi);
        sendBroadcast(intent);
    }

    /**
     * Variant that carries both raw and filtered values under separate extras.
     */
    public void sendRSSI(int rssi, int kalmanRssi){
        final Intent intent = new Intent("com.raltero.magicarmobile.ACTION_GATT_RSSI_UPDATE");

        intent.putExtra("rssi", rssi);
        intent.putExtra("kalmanRssi", kalmanRssi);
        sendBroadcast(intent);
    }

    /**
     * First read after 10 ms, then every second until stopReadRSSI.
     */
    public void startReadRSSI(){
        mbReadRssiFlag=true;
        mclHandler.sendEmptyMessageDelayed(1073741833,10);
    }

    /**
     * The stop goes through the handler, so a loop message already queued ahead of it can still
     * run once.
     */
    public void stopReadRSSI(){
        mbReadRssiFlag=false;
        mclHandler.sendEmptyMessageDelayed(1073741840,10);
    }

    /**
     * Reports the discovery flag rather than the GATT state, so it is true only after the
     * characteristic has been found or a notification received.
     */
    public boolean isConnected(){
        return mbDeviceDiscoveryFlag;
    }


    /**
     * Maps app-level command numbers to packet command values; 100 and unlisted values send
     * nothing. Commands 2000, 2003 and 3001 carry payloads and use setWriteArrayCmd; the rest use
     * setWriteCmd(int).
     */
    public void setCommand(int cmd){

        if(cmd==0){
            setWriteCmd(48);
        }else if(cmd==1){
            setWriteCmd(49);
        }else if(cmd==100){
            // 전송할 명령 없음
        }else if(cmd==4){
            setWriteCmd(57);
        }else if(cmd==5){
            setWriteCmd(58);
        }else if(cmd==6){
            setWriteCmd(52);
        }else if(cmd==7){
            setWriteCmd(53);
        }else if(cmd==8){
            setWriteCmd(54);
        }else if(cmd==2){ //remote 시동
            setWriteCmd(50);
        }else if(cmd==3){
            setWriteCmd(51);
        }else if(cmd==1000){
            setWriteCmd(172);
        }else if(cmd==2000){ //rssi noti 요청
            Log.d("BLEService", "setcommand 2000");
            setWriteArrayCmd(100,new byte[]{0x01});
        }else if(cmd==2001){ //자동열림 ON
            setWriteCmd(102);
        }else if(cmd==2002){
            setWriteCmd(103);
        }else if(cmd==2003){ //rssi noti 중지
            setWriteArrayCmd(100,new byte[]{0x00});
        }else if(cmd==176){
            setWriteCmd(176);
        }else if(cmd==3000){ //단말기 초기화
            setWriteCmd(104);
        }else if(cmd==3001){ //단말기 기능설정
            // Uses the feature fields set by featureSetting, so featureSetting must run first;
            // each value is cast to a byte.
            setWriteArrayCmd(105,new byte[]{(byte) feature1,(byte) feature2,(byte) feature3});
        }

    }

    /**
     * Returns -1 before discovery or when building or encryption fails, and 1 otherwise, including
     * when no characteristic exists and nothing is sent.
     */
    public int setWriteCmd(int nCmdValue) {
        synchronized(this){
            // Checked before the shared PacketInfo is cleared, so a refused command leaves the
            // last parsed packet intact.
            if (!mbDeviceDiscoveryFlag) {
                return -1;
            }
            if (mIPacketInfo == null) {
                mIPacketInfo = new PacketInfo();
            } else {
                mIPacketInfo.clear();
            }

            if(mclBleCharacteristic!=null){
                // Command 172 is built by makeAutodoorPacket; every other command uses makePacket
                // without payload.
                if(nCmdValue==172) {
                    if (mIPacketInfo.makeAutodoorPacket(nCmdValue) != 1) {
                        return -1;
                    }
                    aesEncrypt(getEmptyPaket(mIPacketInfo.getPacketData()));
                } else {
                    if (mIPacketInfo.makePacket(nCmdValue) != 1) {
                        return -1;
                    }
                    mIPacketInfo.getPacketData();
                }
                // Every packet from this method is padded to 16-byte blocks and AES-encrypted
                // before it is written.
                byte[] encrypted = aesEncrypt(getEmptyPaket(mIPacketInfo.getPacketData()));
                if (encrypted == null) {
                    return -1;
                }
                // 자동열림 명령은 응답 대기 중이면 다시 보내지 않는다.
                if (mSendFlag && nCmdValue == 172) {
                    return 1;
                }
                // Only non-172 commands wait for a reply; 172 never sets the flag, so it can
                // repeat on every RSSI sample while no other reply is pending.
                if (nCmdValue != 172) {
                    mSendFlag = true;
                }
                mclBleCharacteristic.setValue(encrypted);
                writeCharacteristic(mclBleCharacteristic);
            }
            return 1;
        }
    }


    /**
     * Sends command 3000, which setCommand maps to packet command 104; the reply arrives as 0x68.
     */
    private void deviceReset(){

        setCommand(3000);
    }

    /**
     * Forwards the unsigned result byte at index 7 under the reset_result extra.
     */
    private void deviceResetResponse(byte[] packet){

        final int reset_result = (int) (packet[7] & 0xff);
        final Intent intent = new Intent("com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET_RESPONSE");
        intent.putExtra("reset_result", reset_result);
        sendBroadcast(intent);
    }
    /**
     * Values are cast to byte when sent, so anything above 255 wraps, for example 300 becomes 44.
     */
    private int feature1 = 0, feature2 = 0, feature3 = 0;
    /**
     * Stores the three parsed values, then sends command 3001; Integer.parseInt throws
     * NumberFormatException for null or non-numeric input, and then nothing is sent.
     */
    private void featureSetting(String intent_feature1, String intent_feature2, String intent_feature3){

        feature1 = Integer.parseInt(intent_feature1);
        feature2 = Integer.parseInt(intent_feature2);
        feature3 = Integer.parseInt(intent_feature3);
        setCommand(3001);
    }

    /**
     * Byte 7 is the result; when it is 1, bytes 8 to 10 are added as text, for example "1, 0, 3".
     */
    private void BleFeatureResponse(byte[] packet){
        final int feature_result = (int) (packet[7] & 0xff);
        final Intent intent = new Intent("com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING_RESPONSE");
        intent.putExtra("feature_result", feature_result);

        if(feature_result==1) {
            final int f1 = (int) (packet[8] & 0xff);
            final int f2 = (int) (packet[9] & 0xff);
            final int f3 = (int) (packet[10] & 0xff);
            intent.putExtra("feature_value", Integer.toString(f1) + ", " + Integer.toString(f2) + ", " + Integer.toString(f3));
        }else{
            intent.putExtra("feature_value", "");
        }
        sendBroadcast(intent);
    }
    /**
     * Acts only when autodoor_enable changes while fully connected; changes made while
     * disconnected take effect at the next 0xe2 authentication reply.
     */
    SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals("autodoor_enable") && mBleGatt != null&&mbDeviceDiscoveryFlag&&setCharacteristicNotiFlag) {
                if(prefs.getBoolean("autodoor_enable",false)){
                    mAutodoorStart = false;
                    mAutodoorStop = false;
                    // As in the 0xe2 handler, ble_version 104 or lower polls RSSI in the app;
                    // later versions ask the device to push it.
                    if(Integer.parseInt(prefs.getString("ble_version","104"))<=104){
                        /**
                         * ble_version 104 이하: 앱에서 rssi 를 직접 읽는다.
                         */
                        mReadRSSIFlag=true;
                        startRSSI();
                    }else{
                        /**
                         * ble_version 104 초과: 단말기에 rssi noti 를 요청한다.
                         */
                        rssiNotiRequest();
                    }

                }else{
                    mAutodoorStart = false;
                    mAutodoorStop = false;
                    if(Integer.parseInt(prefs.getString("ble_version","104"))<=104){
                        /**
                         * ble_version 104 이하: rssi 읽기를 중지한다.
                         */
                        mReadRSSIFlag=false;
                        mAutodoorRange = false;

                        mclHandler.sendEmptyMessageDelayed(536870928,500);
                    }else{
                        /**
                         * ble_version 104 초과: 단말기에 rssi noti 중지를 요청한다.
                         */
                        rssiNotiStopRequest();

                    }
                }
            }
        }
    };

    /**
     * logOutFlag is set before stopSelf so that onDestroy skips the restart alarm. The rest
     * matches the other teardown paths, plus disconnectBLE.
     */
    public void logout(){
        logOutFlag = true;
        mAutodoorExcuteFlag = false;
        mAutodoorStart = false;
        mAutodoorStop = false;
        closeBroadcast();
        sleepMode(false);
        disconnectBLE();
        closeBLE();
        scanLeDevice(false);
        mclHandler.removeMessages(536870918);
        stopForeground(true);
        stopSelf();
    }



    /**
     * Byte to int keeps the sign, so 0x80 to 0xFF become negative, for example 0xFF gives -1 and
     * the preference name ble_keyTable-1.
     */
    private void saveKeyTable( byte key1, byte key2){
        mBleKeyIdx1 = (int)key1;
        mBleKeyIdx2 = (int)key2;
    }


    /**
     * AES in ECB mode without padding needs input in whole 16-byte blocks, which getEmptyPaket
     * provides. Any cipher exception yields null, which write callers turn into -1.
     */
    private byte[] aesEncrypt(byte[] input) {
        byte[] clearText = input;

        SecretKeySpec keySpec = new SecretKeySpec(getEncryptKeyBtye(getEncryptKey()), "AES");

        byte[] raw;
        try {
            // A Cipher is created and initialized on every call, so no cipher state is shared
            // between writes.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);


            raw = cipher.doFinal(clearText);
        } catch (Exception e) {
            raw = null;
            e.printStackTrace();
        }
        return raw;

    }

    /**
     * Returns a copy whose length is rounded up to a multiple of 16, at least 16, with new bytes
     * set to 0xFF. Examples: 10 bytes become 16 with bytes 10 to 15 set to 0xFF; 16 stay 16; 20
     * become 32; 0 becomes 16 bytes of 0xFF.
     */
    private  byte[] getEmptyPaket(byte[] sSourcePacket) {

        int len = sSourcePacket.length;
        // (len + 15) / 16 * 16 rounds up, for example (20 + 15) / 16 = 2, times 16 = 32.
        byte[] newPacr = Arrays.copyOf(sSourcePacket, ((len + 15) / 16) * 16);
        Arrays.fill(newPacr, len, newPacr.length, (byte) 255);
        // The two branches rebuild the same padded arrays for lengths below 16 and from 17 to 31,
        // and also cover length 0, which the rounding alone would leave empty.
        if(len<16 ){
            newPacr = new byte[16];

            int loop = 16 - len;
            for(int i = 0; i<len; i++){
                newPacr[i] = sSourcePacket[i];
            }

            for(int i = 0; i<loop; i++){
                newPacr[len+i] = (byte) 255;
            }

        }else if(len>16&& len<32){
            newPacr = new byte[32];

            int loop = 32 - len;
            for(int i = 0; i<len; i++){
                newPacr[i] = sSourcePacket[i];
            }

            for(int i = 0; i<loop; i++){
                newPacr[len+i] = (byte) 255;
            }

        }

        return newPacr;
    }


    /**
     * Concatenates two preference strings chosen by the key-table indices, for example indices 3
     * and 12 read ble_keyTable3 and ble_keyTable12. Each entry is expected to be 16 hex characters
     * so the result has the 32 characters getEncryptKeyBtye needs; missing entries fall back to
     * built-in defaults.
     */
    private String getEncryptKey(){

        String mPrefTable="ble_keyTable";
        String mAkey = mPrefTable+Integer.toString(mBleKeyIdx1) ;
        String mBkey = mPrefTable+Integer.toString(mBleKeyIdx2) ;

        // A stored entry of another length makes the concatenation other than 32 characters, which
        // sends getEncryptKeyBtye into its failure branch.
        String mA = prefs.getString(mAkey,"0023456789ABCDEF");
        String mB = prefs.getString(mBkey,"0123456789ABCDEF");

        return mA + mB;

    }

    /**
     * Converts 32 hex characters into 16 key bytes, two characters per byte, for example "A5"
     * gives 165, stored as byte -91. Non-hex characters make Integer.parseInt throw.
     */
    private byte[] getEncryptKeyBtye(String sKey){
        byte[] retKey = new byte[16];
        if(sKey.length()==32) {
            retKey[0] = (byte) (Integer.parseInt(sKey.substring(0, 2), 16));
            retKey[1] = (byte) (Integer.parseInt(sKey.substring(2, 4), 16));
            retKey[2] = (byte) (Integer.parseInt(sKey.substring(4, 6), 16));
            retKey[3] = (byte) (Integer.parseInt(sKey.substring(6, 8), 16));
            retKey[4] = (byte) (Integer.parseInt(sKey.substring(8, 10), 16));
            retKey[5] = (byte) (Integer.parseInt(sKey.substring(10, 12), 16));
            retKey[6] = (byte) (Integer.parseInt(sKey.substring(12, 14), 16));
            retKey[7] = (byte) (Integer.parseInt(sKey.substring(14, 16), 16));
            retKey[8] = (byte) (Integer.parseInt(sKey.substring(16, 18), 16));
            retKey[9] = (byte) (Integer.parseInt(sKey.substring(18, 20), 16));
            retKey[10] = (byte) (Integer.parseInt(sKey.substring(20, 22), 16));
            retKey[11] = (byte) (Integer.parseInt(sKey.substring(22, 24), 16));
            retKey[12] = (byte) (Integer.parseInt(sKey.substring(24, 26), 16));
            retKey[13] = (byte) (Integer.parseInt(sKey.substring(26, 28), 16));
            retKey[14] = (byte) (Integer.parseInt(sKey.substring(28, 30), 16));
            retKey[15] = (byte) (Integer.parseInt(sKey.substring(30, 32), 16));
        }else{
            // Any length other than 32 schedules the key-failure toast and leaves the 16 key bytes
            // at zero.
            mclHandler.sendEmptyMessageDelayed(1342177296,10);
            for (int i=0;i<16;i++) {
                retKey[i] = 0;
            }
        }

        return retKey;
    }

    /**
     * Only logs the length and status of a read value; the hex string is built but not logged, and
     * 1 is returned in every case.
     */
    private int onBLEGattReadCharacteristicCb(BluetoothGattCharacteristic characteristic, int nStatus) {
        int nRetval = 1;

        final byte[] data = characteristic.getValue();

        if(data!=null&& data.length>0) {
            StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02X ", byteChar));
            }
            Log.i("BLEService", "onBLEGattReadCharacteristicCb() : " + data.length +", nStatus : " + nStatus);
        }
        else
        {
            Log.i("BLEService", "onBLEGattReadCharacteristicCb() null , nStatus : " + nStatus);
        }

        return nRetval;
    }
    /**
     * Creates the channel before notifying on Android O and later; creating an existing channel
     * again is harmless. The fixed id 1234 makes repeated alerts replace one another.
     */
    private void startLocalNoti(){ //알림 처리
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelID="100001";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID)
                .setContentTitle("매직카모바일 알림")  //   noti bar에 표시
                .setContentText("차량이 자동경계되었습니다.") //      내부에 표시
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSmallIcon(R.drawable.icon_magicar);
            String channelName ="매직카모바일 알림 채널";

            String description = "매직카모바일 알림";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher); // Oreo 이하에서 mipmap 사용하지 않으면 Couldn't create icon: StatusBarIcon 에러남.
        }

        // The id differs from the foreground notification id 2, so this alert does not replace the
        // service notification.
        notificationManager.notify(1234, builder.build());
    }
}
