/*
 * Shows the remote-start vehicle's status tab and fills it from two sources. The first is an HTTP
 * POST that BackThread runs through getData: the JSON reply is parsed into the public static flag
 * fields, and a result code is posted to mHandler, which redraws the views on the main thread with
 * setUI or setAllOff and closes the loading screen. The second is the bound BLEService, whose
 * broadcasts reach mGattUpdateReceiver and are drawn by setBleUI. onResume registers the receiver
 * and uses resumeInt to choose between demo data, a fresh fetch, or a redraw, and onPause undoes
 * the registration and the binding.
 */
package com.raltero.magicarmobile.tab;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.Ble.DefCode;
import com.raltero.magicarmobile.Ble.MainStatusInfo;
import com.raltero.magicarmobile.Ble.PacketInfo;
import com.raltero.magicarmobile.Ble.StartStatusInfo;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.returnAlert;
import com.raltero.magicarmobile.service.BLEService;
import com.raltero.magicarmobile.tab.more.carFuncSetting;
import com.raltero.magicarmobile.tab.more.moneyBook;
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
import org.json.JSONException;
import org.json.JSONObject;

public class tabStatus extends fontActivity implements DefCode {
    /**
     * Selects the onResume branch: 0 starts a fetch, 1 re-applies the start push and attaches the
     * tab touch listener, and 100 redraws from the stored values. mHandler sets it to 1 after
     * every message. Because it is static, it keeps its value across instances of this activity.
     */
    public static int resumeInt;
    private String url;
    /**
     * Battery and temperature are kept as the strings the server sent. They stay null until the
     * first successful fetch, so a redraw before that shows "null" in front of the unit.
     */
    private String battery;
    /**
     * Holds the server's "msg" text for result -1. It is written on the background thread and read
     * when mHandler handles message -1.
     */
    private String Message;
    private String temperature;
    private TextView statusTrunkTv;
    private TextView statusDoorTv;
    private TextView statusBattTv;

    private ImageView statusTrunk;
    private TextView statusLight1;
    private TextView statusLight2;
    private TextView statusDoor;
    private TextView statusTempTv;
    private TextView statusLight3;
    private ImageView statusHead;
    private SharedPreferences prefs;

    private TextView m_titleTxt;
    private ImageView m_statusCarImg_Top;

    private ImageView m_hoodOpenImg;
    private TextView m_sirenTv;

    private TextView m_startTxt;
    private TextView m_tempTxt;
    private TextView m_sirenTxt;
    private TextView m_armTxt;
    private TextView m_doorTxt;
    private TextView m_trunkTxt;
    private TextView m_voltTxt;
    private TextView statusImg4;
    private ViewGroup m_background;

    private ImageView m_shockImg1;
    private ImageView m_shockImg2;

    private Handler mhandler;

    Animation animation3;
    Animation animation4;
    private ImageView ivshock_sensor;
    private ImageView ivdrive_lock;
    private ImageView ivpassive_arming;
    private ImageView ivauto_door;
    private ImageView ivlow_battery;
    private ImageView ivturbo;
    private ImageView ivsiren;
    private ImageView ivconfig1;
    Animation animation;


    /**
     * Vehicle flags copied from the server reply. Each check in this class treats 1 as on, open or
     * enabled, and any other value as the opposite. Being static, they survive re-creation of the
     * activity and are read again by setUI and setBleUI.
     */
    public static int alert;
    public static int door;
    public static int trunk;
    public static int engine;
    public static int smart_yn;
    public static int light;
    public static int turbo;
    public static int siren;
    public static int hood;
    public static int timer_start;
    public static int panic;
    /**
     * Keeps resetData from starting a second fetch while one is loading. It is cleared only by
     * initFinish's delayed handler, 500 ms after loadingStop.
     */
    public static boolean loading_Check = false;
    public static int shock_sensor;
    public static int drive_lock;
    public static int passive_arming;
    public static int auto_door;
    public static int low_battery;
    public static int auto_manual;

    /**
     * Keeps the arm blink loop alive while it is 1. Setting it to 0 lets the loop end at its next
     * tick.
     */
    private int alertAniNum = 0;

    /**
     * Used as the message code for the 30 s loading timeout. mHandler matches it with the literal
     * case -100, so both must change together.
     */
    private int FINISH_LOADING_TIMEOUT = -100;

    private BLEService mBleService = null;
    private ComponentName serviceName;
    /**
     * mBound becomes true only in onServiceConnected. mBindRequested becomes true as soon as
     * bindService succeeds, which is why onPause checks mBindRequested.
     */
    private Boolean mBound = false;
    private boolean mBindRequested = false;

    private PacketInfo mIPacketInfo = null;
    private MainStatusInfo mIMainStatusInfo = null;
    private StartStatusInfo mIStartStatusInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Despite its name, densityDpi holds the screen height in pixels. A height above 2791, or
        // equal to one of the four listed values, picks the wide layout: for example, 2220 gives
        // tabstatus_wide and 1920 gives tabstatus.
        int densityDpi = dm.heightPixels;
        if (densityDpi > 2791 || densityDpi == 2220 || densityDpi == 2094 || densityDpi == 1480 || densityDpi == 1396) {
            setContentView(R.layout.tabstatus_wide);
        } else {
            setContentView(R.layout.tabstatus);
        }

        // The "profile" preferences supply everything this screen reads: credentials, car_seq, the
        // demos, config1, apptheme and connect_setting flags, and startPush.
        prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);

        statusTrunkTv = (TextView) findViewById(R.id.statusTrunkTv);

        statusDoorTv = (TextView) findViewById(R.id.statusDoorTv);

        statusTempTv = (TextView) findViewById(R.id.statusTempTv);

        statusBattTv = (TextView) findViewById(R.id.statusBattTv);

        statusImg4 = (TextView) findViewById(R.id.statusImg4);

        statusLight1 = (TextView) findViewById(R.id.statusLight1);

        statusLight2 = (TextView) findViewById(R.id.statusLight2);

        statusLight3 = (TextView) findViewById(R.id.statusLight3);

        m_statusCarImg_Top = (ImageView) findViewById(R.id.carImgTop);

        statusHead = (ImageView) findViewById(R.id.statusHead);

        statusDoor = (TextView) findViewById(R.id.statusDoor);

        statusTrunk = (ImageView) findViewById(R.id.trunkOpenImg);

        m_hoodOpenImg = (ImageView) findViewById(R.id.hoodOpenImg);

        m_sirenTv = (TextView) findViewById(R.id.sirenTv);

        m_shockImg1 = (ImageView) findViewById(R.id.shockImg1);
        m_shockImg2 = (ImageView) findViewById(R.id.shockImg2);

        m_startTxt = (TextView) findViewById(R.id.startTxt);
        m_tempTxt = (TextView) findViewById(R.id.tempTxt);
        m_sirenTxt = (TextView) findViewById(R.id.sirenTxt);
        m_armTxt = (TextView) findViewById(R.id.armTxt);

        m_doorTxt = (TextView) findViewById(R.id.doorTxt);
        m_trunkTxt = (TextView) findViewById(R.id.trunkTxt);
        m_voltTxt = (TextView) findViewById(R.id.voltTxt);

        animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
        animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout2);

        ivshock_sensor = (ImageView) findViewById(R.id.ivshock_sensor);
        ivdrive_lock = (ImageView) findViewById(R.id.ivdrive_lock);
        ivpassive_arming = (ImageView) findViewById(R.id.ivpassive_arming);
        ivauto_door = (ImageView) findViewById(R.id.ivauto_door);
        ivlow_battery = (ImageView) findViewById(R.id.ivlow_battery);
        ivturbo = (ImageView) findViewById(R.id.ivturbo);
        ivsiren = (ImageView) findViewById(R.id.ivsiren);
        ivconfig1 = (ImageView) findViewById(R.id.ivconfig1);
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate4);

        m_background = (ViewGroup) findViewById(R.id.background);
    }

    /**
     * Resets every indicator to its blank or off state. Colors such as 0x000000 are ARGB ints with
     * zero alpha, so these texts are drawn fully transparent. mHandler calls this instead of setUI
     * when config1 is set, and setUI and setBleUI call it last in that case, overriding what they
     * just drew.
     */
    public void setAllOff() {
        statusLight2.setText(R.string.status_disarm);
        statusLight2.setTextColor(0x000000);
        statusDoor.setVisibility(View.VISIBLE);
        statusTempTv.setText("");
        statusTempTv.setTextColor(0x000000);
        statusBattTv.setText("");
        statusBattTv.setTextColor(0x000000);
        m_sirenTv.setText("");
        m_sirenTv.setTextColor(0x000000);
        m_shockImg1.setVisibility(View.INVISIBLE);
        m_shockImg2.setVisibility(View.INVISIBLE);
        statusDoorTv.setText("");
        statusDoorTv.setTextColor(0x000000);

        setCarStatusImg(false);

        statusTrunkTv.setText("");
        statusTrunkTv.setTextColor(0x000000);
        statusTrunk.setVisibility(View.INVISIBLE);
        statusLight1.setText(R.string.status_off);
        statusLight1.setTextColor(0x000000);
        statusHead.setVisibility(View.INVISIBLE);
        statusLight3.setText(R.string.status_off);
        statusLight3.setTextColor(0x000000);
        statusLight3.setVisibility(View.INVISIBLE);
        statusImg4.setVisibility(View.INVISIBLE);
        // Only these two feature icons are made visible here; the others keep their current
        // visibility and are only switched to their off drawables below.
        ivpassive_arming.setVisibility(View.VISIBLE);
        ivauto_door.setVisibility(View.VISIBLE);

        ivshock_sensor.setImageResource(R.drawable.shock_sensoroff);
        ivdrive_lock.setImageResource(R.drawable.drive_lockoff);
        ivpassive_arming.setImageResource(R.drawable.passive_armingoff);
        ivauto_door.setImageResource(R.drawable.auto_dooroff);
        ivlow_battery.setImageResource(R.drawable.low_batteryoff);
        ivturbo.setImageResource(R.drawable.turbooff);
        ivsiren.setImageResource(R.drawable.sirenoff);
        m_hoodOpenImg.setVisibility(View.GONE);
        ivconfig1.setVisibility(View.GONE);

        // Removing message 0 cancels the pending tick of the arm blink loop, which is what stops
        // that loop. Each step of the loop replaces mhandler, so the current handler holds the
        // only pending tick.
        if (mhandler != null) {
            Log.i("!=: ", "!=");
            mhandler.removeMessages(0);
        }

        statusLight1.setVisibility(View.INVISIBLE);
        statusLight2.setVisibility(View.INVISIBLE);
    }

    private void setCarStatusImg(boolean p_open) {
        if (p_open)
            m_statusCarImg_Top.setBackgroundResource(R.drawable.carimg_open);
        else
            m_statusCarImg_Top.setBackgroundResource(R.drawable.carimg);
    }

    /**
     * Draws the whole screen from the static flags that getData filled in. The config1 check near
     * the end may blank it all again, and the last step may bind to the BLE service so that live
     * packets can take over through setBleUI.
     */
    public void setUI() {
        statusLight1.setVisibility(View.VISIBLE);
        statusLight2.setVisibility(View.VISIBLE);
        statusDoor.setVisibility(View.INVISIBLE);

        // An armed state restarts the blink loop: the pending tick is removed first so that only
        // one loop runs. A disarmed state sets alertAniNum to 0, which lets a running loop stop.
        // Values other than 0 and 1 leave the arm text unchanged.
        if (alert == 1) {
            statusLight2.setText(R.string.status_arm);
            statusLight2.setTextColor(Color.parseColor("#f5a623"));
            alertAniNum = 1;
            if (mhandler != null) {
                Log.i("!=: ", "!=");
                mhandler.removeMessages(0);
            }

            startBtnAni();

        } else if (alert == 0) {
            Log.i("door?? : ", "door????");

            statusLight2.setText(R.string.status_disarm);
            statusLight2.setTextColor(Color.parseColor("#f5a623"));
            alertAniNum = 0;

        }
        // The redraw done in onResume (resumeInt 100) leaves the temperature and voltage texts as
        // they are, and every other path refreshes them from the last reply.
        if (resumeInt != 100) {
            statusTempTv.setText(temperature + " ℃");
            statusBattTv.setText(battery + " V");
            statusTempTv.setTextColor(Color.parseColor("#007ffa"));
            statusBattTv.setTextColor(Color.parseColor("#007ffa"));
        }

        if (door == 1) {
            statusDoorTv.setText(getResources().getString(R.string.open1));
            statusDoorTv.setTextColor(Color.parseColor("#007ffa"));

            setCarStatusImg(true);
        } else {
            statusDoorTv.setText(getResources().getString(R.string.close1));
            statusDoorTv.setTextColor(Color.parseColor("#B4B4B4"));

            setCarStatusImg(false);
        }
        if (trunk == 1) {
            statusTrunkTv.setText(getResources().getString(R.string.open1));
            statusTrunkTv.setTextColor(Color.parseColor("#007ffa"));
            statusTrunk.setVisibility(View.VISIBLE);
        } else {
            statusTrunkTv.setText(getResources().getString(R.string.close1));
            statusTrunkTv.setTextColor(Color.parseColor("#B4B4B4"));
            statusTrunk.setVisibility(View.INVISIBLE);
        }
        if (engine == 1) {
            statusLight1.setTextColor(Color.parseColor("#f5a623"));
            statusLight1.setText(R.string.status_on);
        } else {
            statusLight1.setTextColor(Color.parseColor("#f5a623"));
            statusLight1.setText(R.string.status_off);
        }
        if (light == 1) {
            statusHead.setVisibility(View.VISIBLE);
        } else {
            statusHead.setVisibility(View.INVISIBLE);
        }

        // When auto_manual is 1, the smart row is hidden (8 is View.GONE) whatever smart_yn says;
        // otherwise smart_yn only picks the on or off text.
        if (auto_manual == 1) {
            statusLight3.setVisibility(8);
            statusImg4.setVisibility(8);
        } else if ((smart_yn == 1)) {
            statusLight3.setText(R.string.status_on);
            statusLight3.setVisibility(View.VISIBLE);
            statusImg4.setVisibility(View.VISIBLE);
        } else {
            statusLight3.setText(R.string.status_off);
            statusLight3.setVisibility(View.VISIBLE);
            statusImg4.setVisibility(View.VISIBLE);
        }
        // A flag of 1 shows its icon, always with the "off" drawable; any other value removes the
        // icon from the layout with GONE.
        if (shock_sensor == 1) {
            ivshock_sensor.setVisibility(View.VISIBLE);
            ivshock_sensor.setImageResource(R.drawable.shock_sensoroff);
        } else {
            ivshock_sensor.setVisibility(View.GONE);
        }

        if (drive_lock == 1) {
            ivdrive_lock.setVisibility(View.VISIBLE);
            ivdrive_lock.setImageResource(R.drawable.drive_lockoff);
        } else {
            ivdrive_lock.setVisibility(View.GONE);
        }

        if (passive_arming == 1) {
            ivpassive_arming.setVisibility(View.VISIBLE);
            ivpassive_arming.setImageResource(R.drawable.passive_armingoff);
        } else {
            ivpassive_arming.setVisibility(View.GONE);
        }

        if (auto_door == 1) {
            ivauto_door.setVisibility(View.VISIBLE);
            ivauto_door.setImageResource(R.drawable.auto_dooroff);
        } else {
            ivauto_door.setVisibility(View.GONE);
        }

        // The low-battery icon is shown when either low_battery or timer_start is 1. For example,
        // low_battery 0 with timer_start 1 still shows it.
        if (low_battery == 1) {
            ivlow_battery.setVisibility(View.VISIBLE);
            ivlow_battery.setImageResource(R.drawable.low_batteryoff);
        } else {
            if (timer_start == 1) {
                ivlow_battery.setVisibility(View.VISIBLE);
                ivlow_battery.setImageResource(R.drawable.low_batteryoff);
            } else {
                ivlow_battery.setVisibility(View.GONE);
            }
        }

        if (turbo == 1) {
            ivturbo.setVisibility(View.VISIBLE);
            ivturbo.setImageResource(R.drawable.turbooff);
        } else {
            ivturbo.setVisibility(View.GONE);
        }

        if (siren == 1) {
            ivsiren.setVisibility(View.VISIBLE);
            ivsiren.setImageResource(R.drawable.sirenoff);
        } else {
            ivsiren.setVisibility(View.GONE);
        }

        if (hood == 1) {
            m_hoodOpenImg.setVisibility(View.VISIBLE);
        } else {
            m_hoodOpenImg.setVisibility(View.GONE);
        }

        if (panic == 1) {
            m_sirenTv.setText(getString(R.string.status_on));
            m_sirenTv.setTextColor(Color.parseColor("#000000"));
            m_shockImg1.setVisibility(View.VISIBLE);
            m_shockImg2.setVisibility(View.VISIBLE);
        } else {
            m_sirenTv.setText(getString(R.string.status_off));
            m_sirenTv.setTextColor(Color.parseColor("#000000"));
            m_shockImg1.setVisibility(View.INVISIBLE);
            m_shockImg2.setVisibility(View.INVISIBLE);
        }

        // config1 holds the server's valet value saved by getData. When it is true, setAllOff
        // replaces everything drawn above.
        if (prefs.getBoolean("config1", false)) {
            setAllOff();
        } else {
            ivconfig1.setVisibility(View.GONE);
        }

        // This runs after every redraw, so each fetch can also start the BLE binding if the
        // service is running and enabled.
        setBleStatus();
    }

    /**
     * Runs on BackThread and blocks on the network, so it must not be called on the main thread.
     * The stored authcode is decrypted with a DescryptDES keyed by the stored macaddress and sent
     * with mem_seq, car_seq, the regID token and device type "A". The outcome reaches the UI only
     * as a message to mHandler.
     */
    public void getData(String url, String car_seq) {
        DescryptDES tDES = new DescryptDES(prefs.getString("macaddress", ""));
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("authcode",
                tDES.decrypt(prefs.getString("authcode", ""))));
        postParameters.add(new BasicNameValuePair("mem_seq", prefs.getString(
                "mem_seq", "")));
        postParameters.add(new BasicNameValuePair("car_seq", car_seq));
        postParameters.add(new BasicNameValuePair("device_token",
                prefs.getString("regID", "")));
        postParameters.add(new BasicNameValuePair("device_type", "A"));

        InputStream is = null;
        HttpClient httpclient = null;

        try {
            HttpParams httpParams = new BasicHttpParams();
            // Both the connect timeout and the socket timeout come from the httpTimeOut string
            // resource, parsed as milliseconds. A non-numeric value throws here and ends up in the
            // catch below.
            HttpConnectionParams
                    .setConnectionTimeout(
                            httpParams,
                            Integer.parseInt(getApplicationContext().getString(
                                    R.string.httpTimeOut)));
            HttpConnectionParams
                    .setSoTimeout(
                            httpParams,
                            Integer.parseInt(getApplicationContext().getString(
                                    R.string.httpTimeOut)));

            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);

            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(postParameters,
                    HTTP.UTF_8));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // If the request failed, is is still null and building the reader throws. The result then
        // becomes "11", which new JSONObject rejects because it is not an object, so any network
        // or read failure ends in message -3.
        String result = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, HTTP.UTF_8), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are joined without their line breaks. That is harmless for JSON but changes
            // any multi-line string values.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
            Log.i("tabStatus ", result);
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            result = "11";
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                Log.e("log_tag", "Error closing stream " + e.toString());
            }
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
            // The reply is parsed in the finally block, so it runs after both the success path and
            // the fallback "11" path.
            try {
                Log.d("ljh", "getdata");
                JSONObject json_data = new JSONObject(result);
                Editor editor = prefs.edit();

                // A result other than 1, -1 or -2 posts no message. The loading screen then stays
                // until the 30 s timeout message arrives.
                switch (json_data.getInt("result")) {
                    case 1:
                        // A missing key throws JSONException and leads to message -3. Fields
                        // assigned before the missing key keep their new values, and the editor is
                        // never applied.
                        alert = json_data.getInt("alert");
                        door = json_data.getInt("door");
                        trunk = json_data.getInt("trunk");
                        temperature = json_data.getString("temperature");
                        engine = json_data.getInt("engine");
                        battery = json_data.getString("battery");

                        // Only the exact string "25.5" is shown as "12.7". Other strings, such as
                        // "25.50", pass through unchanged because the comparison is string
                        // equality.
                        if (battery.equals("25.5")) {
                            battery = "12.7";
                        }

                        smart_yn = json_data.getInt("smart_yn");
                        light = json_data.getInt("light");
                        auto_manual = json_data.getInt("auto_manual");
                        shock_sensor = json_data.getInt("shock_sensor");
                        drive_lock = json_data.getInt("drive_lock");
                        passive_arming = json_data.getInt("passive_arming");
                        auto_door = json_data.getInt("auto_door");
                        low_battery = json_data.getInt("low_battery");
                        turbo = json_data.getInt("turbo");
                        siren = json_data.getInt("siren");
                        hood = json_data.getInt("hood");
                        timer_start = json_data.getInt("timer_start");
                        panic = json_data.getInt("panic");

                        // The valet value is saved as the config1 preference. apply updates the
                        // in-memory preferences at once, so mHandler's getBoolean on the main
                        // thread already sees the new value.
                        int valet = json_data.getInt("valet");

                        if (valet == 1) {
                            editor.putBoolean("config1", true);
                        } else {
                            editor.putBoolean("config1", false);
                        }

                        editor.apply();
                        // Views may only be touched on the main thread. mHandler was created
                        // there, so the redraw happens when this message is handled.
                        mHandler.sendEmptyMessage(1);
                        break;
                    case -1:
                        Message = json_data.getString("msg");
                        mHandler.sendEmptyMessage(-1);
                        break;

                    case -2:
                        mHandler.sendEmptyMessage(-2);
                        break;

                    default:
                        break;
                }
            } catch (JSONException e1) {
                mHandler.sendEmptyMessage(-3);
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Paired with registerBroadcastReceiver in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay matched.
        unregisterBroadcastReceiver();

        // Closes the loading screen and cancels the timeout. A BackThread that is still running
        // will still post its result when it finishes.
        loadingStop();

        Log.d("ljh", "unbind  " + mBound);

        // Unbinds through the application context because checkBLE binds through it too.
        // mBindRequested is set when checkBLE's bindService succeeds, so a pending binding is
        // released as well.
        if (mBindRequested) {
            getApplicationContext().unbindService(mServiceConnection);
            mBindRequested = false;
            mBound = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending blink tick so that no loop step runs after the activity is
        // destroyed.
        if (mhandler != null) {
            mhandler.removeMessages(0);
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();

        registerBroadcastReceiver();

        // Sets static fields of other tab classes back to 0 whenever this tab is shown.
        moneyBook.i = 0;
        carFuncSetting.resumeInt = 0;
        tabRemote.i = 0;
        tabAlerts.resumeInt = 0;
        tabGpsDark.resumeInt = 0;

        // Assumes the parent activity is a TabActivity, otherwise the cast throws. Child 2 of the
        // tab widget is the tab that receives the touch listener below.
        TabHost tabHost = ((TabActivity) this.getParent()).getTabHost();
        View tabStatusWidget = tabHost
                .getTabWidget().getChildAt(2);

        // demos defaults to 1, so a profile that has never stored it shows the demo data and does
        // not fetch.
        if (prefs.getInt("demos", 1) == 1) {
            setDemos();
        } else {
            Log.d("ljh", "status onresum  + " + resumeInt);

            if (resumeInt == 0) {
                resetData();
            } else if (resumeInt == 1) {
                Log.i("bbbb", "touch");
                setStartPush();
                // The listener only starts a fetch when mainMenu.nowInt is 3, the value this
                // activity's onResume sets, and demo mode is off. It returns false so that the tab
                // still handles the touch normally.
                tabStatusWidget.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        int action = event.getAction();

                        if (action == MotionEvent.ACTION_DOWN) {
                            if (mainMenu.nowInt == 3) {
                                if (prefs.getInt("demos", 1) == 0) {
                                    resetData();
                                }

                            }
                        }
                        return false;
                    }
                });
                // Resetting to 0 makes the next resume fetch again, unless a later mHandler
                // message sets the value back to 1.
                resumeInt = 0;
            } else if (resumeInt == 100) {
                Log.i("status: ", "reset");
                setUI();
                resumeInt = 0;

            }
        }
        // The theme and fonts are applied on every resume, after the data branch has run.
        // setAppTheme therefore picks the final car image for this pass.
        mainMenu.nowInt = 3;
        setAppTheme();
        setFont();
    }

    private void setFont() {
        // Both typefaces are loaded from the app's assets on every call. Bold is used for the
        // value texts and regular for the labels.
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/NotoSansCJKkr-Regular.otf");
        Typeface tfb = Typeface.createFromAsset(getAssets(),
                "fonts/NotoSansCJKkr-Bold.otf");

        m_titleTxt.setTypeface(tfb);
        statusTempTv.setTypeface(tfb);
        statusBattTv.setTypeface(tfb);
        statusLight1.setTypeface(tfb);

        m_sirenTv.setTypeface(tfb);
        statusLight3.setTypeface(tfb);
        statusLight2.setTypeface(tfb);
        statusDoorTv.setTypeface(tfb);
        statusTrunkTv.setTypeface(tfb);
        statusDoor.setTypeface(tfb);

        m_startTxt.setTypeface(tf);
        m_tempTxt.setTypeface(tf);
        m_sirenTxt.setTypeface(tf);
        m_armTxt.setTypeface(tf);
        m_doorTxt.setTypeface(tf);
        m_trunkTxt.setTypeface(tf);
        m_voltTxt.setTypeface(tf);
    }

    public void setStartPush() {
        Log.i("setStartPush: ", "setStartPush");

        // Reacts only to the stored values 14 and 18. With 14, the engine text is set to on only
        // when engine is 1; with 18, it is set to off whatever the state. Any other value leaves
        // the text alone.
        int startPush = prefs.getInt("startPush", 0);
        switch (startPush) {
            case 14:
                if (engine == 1) {
                    statusLight1.setText(R.string.status_on);
                }
                break;
            case 18:
                statusLight1.setText(R.string.status_off);
                break;

            default:
                break;
        }
    }

    /**
     * Sets url before starting the thread, which reads it in run. When loading_Check is already
     * true, the call does nothing, so repeated taps start only one fetch.
     */
    public void resetData() {
        url = getResources().getString(R.string.statusurl);
        if (loading_Check == false) {
            loading_Check = true;
            loadingStart();
            BackThread backThread = new BackThread();
            backThread.setDaemon(true);
            backThread.start();
        }
    }

    /**
     * Same as resetData but uses the statusurl2 resource, and it neither checks nor sets
     * loading_Check.
     */
    public void resetData2() {
        url = getResources().getString(R.string.statusurl2);
        loadingStart();
        BackThread backThread = new BackThread();
        backThread.setDaemon(true);
        backThread.start();
    }

    /**
     * Created in a field initializer on the main thread, so it handles messages on the main
     * looper. The codes are 1 for success, -1 for a server message, -2 to return to the login
     * screen, -3 for a parse or network failure, and -100 for the loading timeout.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("ljh", "config1  " + prefs.getBoolean("config1", false));
            switch (msg.what) {
                case 1:
                    if (prefs.getBoolean("config1", false)) {
                        setAllOff();
                    } else {
                        setUI();
                    }

                    loadingStop();
                    break;
                // Passes the server's msg text to the returnAlert activity as the "msg" extra.
                case -1:
                    loadingStop();

                    Bundle extras = new Bundle();
                    extras.putString("msg", Message);

                    Intent extraIntent = new Intent(tabStatus.this,
                            returnAlert.class);
                    extraIntent.putExtras(extras);

                    startActivity(extraIntent);
                    break;

                // Shows the pass1 text, opens loginDark and finishes this tab, so no redraw
                // happens.
                case -2:
                    loadingStop();
                    Toast.makeText(tabStatus.this,
                            getResources().getString(R.string.pass1),
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(tabStatus.this, loginDark.class);
                    startActivity(intent);
                    finish();
                    break;

                case -3:
                    Toast.makeText(tabStatus.this,
                            getResources().getString(R.string.server1),
                            Toast.LENGTH_SHORT).show();

                    loadingStop();
                    break;

                // Reached 30 s after loadingStart if loadingStop has not removed the message. It
                // closes the loading screen and clears any other queued timeout.
                case -100:
                    mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
                    loadingStop();
                    break;

                default:
                    break;
            }
            // Runs after every message, including unknown codes, so the next onResume takes the
            // resumeInt 1 branch instead of fetching.
            resumeInt = 1;
        }

    };

    /**
     * Reads url and car_seq when run starts, so it uses whichever URL the last resetData or
     * resetData2 call set before that moment.
     */
    class BackThread extends Thread {
        @Override
        public void run() {
            getData(url, prefs.getString("car_seq", ""));
        }
    }

    /**
     * Queues the timeout before opening the loading screen. If no reply message ever arrives, case
     * -100 still closes the screen after 30000 ms.
     */
    public void loadingStart() {
        Log.d("ljh", "tabstatus loadingStart");

        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
        Intent intent = new Intent(this, loadingAct_remote.class);
        startActivity(intent);
    }

    public void loadingStop() {
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        initFinish();
    }

    /**
     * Waits 500 ms before finishing the loading activity through its static finishAct and clearing
     * loading_Check. A resetData call during that window is ignored.
     */
    private void initFinish() {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ", "loadingStop");
                loading_Check = false;
            }
        };

        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Overwrites seven static flags with fixed values, and they stay that way until the next
     * fetch. The feature flags such as shock_sensor are not touched; their icons are only switched
     * to the off drawables, with their visibility left as it was.
     */
    public void setDemos() {
        alert = 1;
        door = 1;
        trunk = 1;
        engine = 1;
        smart_yn = 1;
        light = 1;
        panic = 1;

        statusLight2.setText(R.string.status_arm);
        alertAniNum = 1;

        if (mhandler != null) {
            mhandler.removeMessages(0);
        }

        startBtnAni();

        // These texts are replaced by the fixed 22.7 ℃ and 12.2 V values a few lines below.
        statusTempTv.setText(temperature + " ℃");
        statusBattTv.setText(battery + " V");

        if (door == 1) {
            statusDoorTv.setText(getResources().getString(R.string.open1));
            statusDoorTv.setTextColor(Color.parseColor("#000000"));
            setCarStatusImg(true);
        } else {
            statusDoorTv.setText(getResources().getString(R.string.close1));
            statusDoorTv.setTextColor(Color.parseColor("#B4B4B4"));
            setCarStatusImg(false);
        }
        if (trunk == 1) {
            statusTrunkTv.setText(getResources().getString(R.string.open1));
            statusTrunkTv.setTextColor(Color.parseColor("#000000"));
            statusTrunk.setVisibility(View.VISIBLE);
        } else {
            statusTrunkTv.setText(getResources().getString(R.string.close1));
            statusTrunkTv.setTextColor(Color.parseColor("#B4B4B4"));
            statusTrunk.setVisibility(View.INVISIBLE);
        }
        if (engine == 1) {
            statusLight1.setText(R.string.status_on);
        } else {
            statusLight1.setText(R.string.status_off);
        }
        if (smart_yn == 1) {
            statusLight3.setText(R.string.status_on);
            statusLight3.setVisibility(View.VISIBLE);
            statusImg4.setVisibility(View.VISIBLE);
        } else {
            statusLight3.setVisibility(View.GONE);
            statusImg4.setVisibility(View.GONE);
        }

        statusTempTv.setText("22.7 ℃");
        statusBattTv.setText("12.2 V");

        ivshock_sensor.setImageResource(R.drawable.shock_sensoroff);
        ivdrive_lock.setImageResource(R.drawable.drive_lockoff);
        ivpassive_arming.setImageResource(R.drawable.passive_armingoff);
        ivauto_door.setImageResource(R.drawable.auto_dooroff);
        ivlow_battery.setImageResource(R.drawable.low_batteryoff);
        ivturbo.setImageResource(R.drawable.turbooff);
        ivsiren.setImageResource(R.drawable.sirenoff);

        if (panic == 1) {
            m_sirenTv.setText(getString(R.string.status_on));
            m_shockImg1.setVisibility(View.VISIBLE);
            m_shockImg2.setVisibility(View.VISIBLE);
        } else {
            m_sirenTv.setText(getString(R.string.status_off));
            m_shockImg1.setVisibility(View.INVISIBLE);
            m_shockImg2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets alertAniNum to 0 one second later. The blink loop calls this when it finds the flag
     * already 0, and then stops posting further ticks.
     */
    public void startAniIntNum() {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                alertAniNum = 0;
            }
        };

        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * startBtnAni and startBtnAni2 hand off to each other every 500 ms, and each step replaces
     * mhandler. The loop runs while alertAniNum is 1; removing message 0 from mhandler, or a 0
     * flag at the next tick, ends it.
     */
    public void startBtnAni() {
        mhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (alertAniNum == 1) {
                    startBtnAni2();
                } else {
                    startAniIntNum();
                }
            }
        };
        mhandler.sendEmptyMessageDelayed(0, 500);
    }

    public void startBtnAni2() {
        mhandler = new Handler() {
            public void handleMessage(Message msg) {
                if (alertAniNum == 1) {
                    startBtnAni();
                } else {
                    startAniIntNum();
                }
            }
        };
        mhandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * apptheme 1 selects the dark colors and the dark car images, and any other value selects the
     * light ones. setUI and setBleUI always pick the image through setCarStatusImg, so an update
     * that arrives after this call shows the light-theme car image again.
     */
    private void setAppTheme() {
        int apptheme = prefs.getInt("apptheme", 0);

        if (apptheme == 1) {
            m_background.setBackgroundColor(Color.BLACK);
            m_titleTxt.setTextColor(Color.WHITE);
            m_startTxt.setTextColor(Color.WHITE);
            m_tempTxt.setTextColor(Color.WHITE);
            m_sirenTxt.setTextColor(Color.WHITE);
            m_armTxt.setTextColor(Color.WHITE);
            m_doorTxt.setTextColor(Color.WHITE);
            m_trunkTxt.setTextColor(Color.WHITE);
            m_voltTxt.setTextColor(Color.WHITE);
            statusLight3.setTextColor(Color.WHITE);

            if (door == 1) {
                setBlackCarStatusImg(true);
            } else {
                setBlackCarStatusImg(false);
            }
        } else {
            m_background.setBackgroundColor(Color.WHITE);
            m_titleTxt.setTextColor(Color.BLACK);
            m_startTxt.setTextColor(Color.BLACK);
            m_tempTxt.setTextColor(Color.BLACK);
            m_sirenTxt.setTextColor(Color.BLACK);
            m_armTxt.setTextColor(Color.BLACK);
            m_doorTxt.setTextColor(Color.BLACK);
            m_trunkTxt.setTextColor(Color.BLACK);
            m_voltTxt.setTextColor(Color.BLACK);
            statusLight3.setTextColor(Color.BLACK);

            if (door == 1) {
                setCarStatusImg(true);
            } else {
                setCarStatusImg(false);
            }
        }
    }

    private void setBlackCarStatusImg(boolean p_open) {
        if (p_open)
            m_statusCarImg_Top.setBackgroundResource(R.drawable.main_car_img_open);
        else
            m_statusCarImg_Top.setBackgroundResource(R.drawable.main_car_img);

    }


    /**
     * On connect, the service is taken from its LocalBinder and initialized, and mBound is set. If
     * the service already reports a connection, command 0xb0 is sent to it. onServiceDisconnected
     * clears the reference, so the receiver ignores packets until the service connects again.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBleService = ((BLEService.LocalBinder) service).getService();
            serviceName = className;

            mBleService.initialize();

            Log.d("ljh", "onServiceConnected  " + mBleService.isConnected());

            mBound = true;

            if (mBleService.isConnected()) {
                mBleService.setCommand(0xb0);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d("ljh", "onServiceDisconnected");
            mBleService = null;

            mBound = false;
        }
    };

    private boolean isBLERunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Finds the BLE service by comparing each running service's class name with BLEService's
        // full name. Integer.MAX_VALUE means the list is not capped.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.raltero.magicarmobile.service.BLEService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void setBleStatus() {
        // Binds only when the service is already running and connect_setting is true.
        // BIND_AUTO_CREATE in checkBLE therefore never starts the service from this screen.
        if (isBLERunning() && prefs.getBoolean("connect_setting", false)) {
            checkBLE();
        }
    }

    private void checkBLE() {
        Log.d("ljh", "bind  ");

        // Skips binding once onServiceConnected has run. A successful bindService sets
        // mBindRequested, which onPause uses to release the binding.
        if (!mBound) {
            Intent intent = new Intent(getApplicationContext(), BLEService.class);
            if (getApplicationContext().bindService(intent, mServiceConnection, BIND_AUTO_CREATE)) {
                mBindRequested = true;
            }
        }
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Log.i("ljh", "mGattUpdateReceiver onReceive : " + action);

            // Of the seven registered actions, only data-available packets change the screen, and
            // only while a service is connected.
            if (action.equals("com.raltero.magicarmobile.ACTION_DATA_AVAILABLE_BYTE_ARRAY")) {
                if (null != mBleService) {
                    mIPacketInfo = mBleService.getIPacketInfo();
                    mIMainStatusInfo = mBleService.getIMainStatusInfo();
                    setBleUI(mIMainStatusInfo);
                }
            } else if (action.equals("com.raltero.magicarmobile.ACTION_DATA_STARTSTATUS_BYTE_ARRAY")) {
                // start status packets are not shown on this screen
            }

        }
    };

    /**
     * Registered in onResume and removed in onPause, so broadcasts only reach this screen while it
     * is in the foreground.
     */
    private void registerBroadcastReceiver() {
        IntentFilter ifilter = new IntentFilter();

        ifilter.addAction("com.raltero.magicarmobile.ACTION_BLE_STATE_ON");
        ifilter.addAction("com.raltero.magicarmobile.ACTION_BLE_STATE_TURNING_OFF");
        ifilter.addAction("com.raltero.magicarmobile.ACTION_GATT_CONNECTED");
        ifilter.addAction("com.raltero.magicarmobile.ACTION_GATT_DISCONNECTED");
        ifilter.addAction("com.raltero.magicarmobile.ACTION_GATT_SERVICES_DISCOVERED");
        ifilter.addAction("com.raltero.magicarmobile.ACTION_DATA_AVAILABLE_BYTE_ARRAY");
        ifilter.addAction("com.raltero.magicarmobile.ACTION_DATA_STARTSTATUS_BYTE_ARRAY");

        registerReceiver(mGattUpdateReceiver, ifilter);
    }

    private void unregisterBroadcastReceiver() {
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Draws live BLE data. Arm, battery, door, trunk, engine and tail lamp come from the packet,
     * while the smart row, the feature icons, hood, panic and config1 still come from the last
     * server fetch. The temperature text is not changed.
     */
    public void setBleUI(MainStatusInfo p_MainStatusInfo) {
        statusLight1.setVisibility(View.VISIBLE);
        statusLight2.setVisibility(View.VISIBLE);
        statusDoor.setVisibility(View.INVISIBLE);

        // The status texts are made visible before this check, so a null packet still reveals
        // their previous contents.
        if (p_MainStatusInfo == null) {
            return;
        }

        p_MainStatusInfo.printMembers();

        if (p_MainStatusInfo.getStatus1_ArmDisarm()) {
            statusLight2.setText(R.string.status_arm);
            statusLight2.setTextColor(Color.parseColor("#f5a623"));
            alertAniNum = 1;
            if (mhandler != null) {
                Log.i("!=: ", "!=");
                mhandler.removeMessages(0);
            }

            startBtnAni();

        } else {
            Log.i("door?? : ", "door????");

            statusLight2.setText(R.string.status_disarm);
            statusLight2.setTextColor(Color.parseColor("#f5a623"));
            alertAniNum = 0;

        }

        // The packet's battery value is in tenths of a volt. For example, 124 becomes 12.4 and is
        // shown as "12.4 V".
        statusBattTv.setText(Double.toString(p_MainStatusInfo.getBattery() / 10.0) + " V");

        statusBattTv.setTextColor(Color.parseColor("#007ffa"));

        if (p_MainStatusInfo.getStatus1_Door()) {
            statusDoorTv.setText(getResources().getString(R.string.open1));
            statusDoorTv.setTextColor(Color.parseColor("#007ffa"));

            setCarStatusImg(true);
        } else {
            statusDoorTv.setText(getResources().getString(R.string.close1));
            statusDoorTv.setTextColor(Color.parseColor("#B4B4B4"));

            setCarStatusImg(false);
        }
        if (p_MainStatusInfo.getStatus1_Trunk()) {
            statusTrunkTv.setText(getResources().getString(R.string.open1));
            statusTrunkTv.setTextColor(Color.parseColor("#007ffa"));
            statusTrunk.setVisibility(View.VISIBLE);
        } else {
            statusTrunkTv.setText(getResources().getString(R.string.close1));
            statusTrunkTv.setTextColor(Color.parseColor("#B4B4B4"));
            statusTrunk.setVisibility(View.INVISIBLE);
        }
        if (p_MainStatusInfo.getStatus1_Engine()) {
            statusLight1.setTextColor(Color.parseColor("#f5a623"));
            statusLight1.setText(R.string.status_on);
        } else {
            statusLight1.setTextColor(Color.parseColor("#f5a623"));
            statusLight1.setText(R.string.status_off);
        }
        if (p_MainStatusInfo.getStatus2_TailLamp()) {
            statusHead.setVisibility(View.VISIBLE);
        } else {
            statusHead.setVisibility(View.INVISIBLE);
        }

        if (auto_manual == 1) {
            statusLight3.setVisibility(8);
            statusImg4.setVisibility(8);
        } else if ((smart_yn == 1)) {
            statusLight3.setText(R.string.status_on);
            statusLight3.setVisibility(View.VISIBLE);
            statusImg4.setVisibility(View.VISIBLE);
        } else {
            statusLight3.setText(R.string.status_off);
            statusLight3.setVisibility(View.VISIBLE);
            statusImg4.setVisibility(View.VISIBLE);
        }
        if (shock_sensor == 1) {
            ivshock_sensor.setVisibility(View.VISIBLE);
            ivshock_sensor.setImageResource(R.drawable.shock_sensoroff);
        } else {
            ivshock_sensor.setVisibility(View.GONE);
        }

        if (drive_lock == 1) {
            ivdrive_lock.setVisibility(View.VISIBLE);
            ivdrive_lock.setImageResource(R.drawable.drive_lockoff);
        } else {
            ivdrive_lock.setVisibility(View.GONE);
        }

        if (passive_arming == 1) {
            ivpassive_arming.setVisibility(View.VISIBLE);
            ivpassive_arming.setImageResource(R.drawable.passive_armingoff);
        } else {
            ivpassive_arming.setVisibility(View.GONE);
        }

        if (auto_door == 1) {
            ivauto_door.setVisibility(View.VISIBLE);
            ivauto_door.setImageResource(R.drawable.auto_dooroff);
        } else {
            ivauto_door.setVisibility(View.GONE);
        }

        if (low_battery == 1) {
            ivlow_battery.setVisibility(View.VISIBLE);
            ivlow_battery.setImageResource(R.drawable.low_batteryoff);
        } else {
            if (timer_start == 1) {
                ivlow_battery.setVisibility(View.VISIBLE);
                ivlow_battery.setImageResource(R.drawable.low_batteryoff);
            } else {
                ivlow_battery.setVisibility(View.GONE);
            }
        }

        if (turbo == 1) {
            ivturbo.setVisibility(View.VISIBLE);
            ivturbo.setImageResource(R.drawable.turbooff);
        } else {
            ivturbo.setVisibility(View.GONE);
        }

        if (siren == 1) {
            ivsiren.setVisibility(View.VISIBLE);
            ivsiren.setImageResource(R.drawable.sirenoff);
        } else {
            ivsiren.setVisibility(View.GONE);
        }

        if (hood == 1) {
            m_hoodOpenImg.setVisibility(View.VISIBLE);
        } else {
            m_hoodOpenImg.setVisibility(View.GONE);
        }

        if (panic == 1) {
            m_sirenTv.setText(getString(R.string.status_on));
            m_sirenTv.setTextColor(Color.parseColor("#000000"));
            m_shockImg1.setVisibility(View.VISIBLE);
            m_shockImg2.setVisibility(View.VISIBLE);
        } else {
            m_sirenTv.setText(getString(R.string.status_off));
            m_sirenTv.setTextColor(Color.parseColor("#000000"));
            m_shockImg1.setVisibility(View.INVISIBLE);
            m_shockImg2.setVisibility(View.INVISIBLE);
        }

        // As in setUI, a stored valet flag blanks everything drawn above.
        if (prefs.getBoolean("config1", false)) {
            setAllOff();
        } else {
            ivconfig1.setVisibility(View.GONE);
        }
    }
}
