/*
 * Screen for turning the BLE link on or off, enabling automatic door use with an RSSI threshold,
 * and renewing keys. Every setting lives in the "profile" SharedPreferences. Saving with BLE on
 * runs worker threads that POST to the server, store the returned auth key, optional MAC and
 * comma-separated key table, and report back through message codes that ResultHandler delivers on
 * the main thread. Those handlers persist the settings, start or stop the BLE service by
 * broadcast, and confirm the result with delayed re-checks; a loading activity stays up until
 * loadingStop runs or a 30-second timeout fires. A broadcast receiver shows RSSI, reset and
 * feature-setting replies, and a location-permission check can send the user to the app's system
 * settings page.
 */
package com.raltero.magicarmobile.tab.more;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.SeekBar;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted inside a tabMore parent: back navigation is forwarded to getParent(), and the permission
 * dialog is built on tabMore.context.
 */
public class bleSetting extends Activity implements View.OnClickListener,
		DefCode {
	private TextView m_backBtn,m_saveBtn,m_titleTxt,m_explainTxt;
	private TextView m_item,m_item1,m_item3;
    private SlideButton mMoreNum1_3sb1;
	/**
	 * Opened once in onCreate as the private "profile" file; every setting and server result here
	 * is read from it and written back to it.
	 */
	private SharedPreferences prefs;

    private ViewGroup mAutoGroup;
    private Button mChangKeyBtn;
    private SeekBar mAutoDoorSeek;
    private TextView mAutoDoorVal;
    private SlideButton mAutodoorUseSb;
	/**
	 * Threshold magnitude without its sign: the UI shows it as "-" followed by this value, and it
	 * always equals seek bar progress plus 50, so an unsaved value of 60 puts the bar at 10.
	 */
	private int mAutoRssi=0;
	/**
	 * Pending choices taken from the switches; they reach prefs only when a save runs, so leaving
	 * the screen without saving discards them.
	 */
	private boolean mBleEnable=false;
	private boolean mAutodoorEnable=false;

    private ViewGroup mEmptyGroup;
    private TextView mLastRssiTitle, mRssiValue;
	private static final int FINISH_LOADING_TIMEOUT = -100;
	/**
	 * Set by loadingStart and cleared 500 ms after loadingStop; while true, save and key-change
	 * clicks return at once, so only one server exchange runs at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Created as a field while the activity is constructed on the main thread, so it uses that
	 * thread's looper; worker threads post result codes here and every UI step runs in
	 * handleMessage.
	 */
	ResultHandler mHandler = new ResultHandler(this);

    private ViewGroup mTestGroup;
    private Button mResetBtn, mFeatureBtn;
    private TextView mResetValue, mFeatureValue;
    private EditText mFeatureEdit1, mFeatureEdit2, mFeatureEdit3;

	/**
	 * Marks that the current server exchange came from the key-change button, so MSG_SAVE_SUC only
	 * closes the loading screen instead of re-saving settings and touching the service; every
	 * failure path resets it.
	 */
	private boolean mIsKeyChange = false;
	/**
	 * Lets unregisterBroadcastReceiver run more than once without error.
	 */
	private boolean mReceiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ble_setting);
        prefs = getSharedPreferences("profile", MODE_PRIVATE);

		registerBroadcastReceiver();

		initLayout();
        initListener();

		setAppTheme();
		setFont();

		getBleKey();

        // The first permission check waits 100 ms on the handler; later checks come from onResume
        // once a dialog exists.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_GPS_PERMISSION_TEST, 100);
	}

    private void initLayout() {
        m_saveBtn = (TextView)findViewById(R.id.saveBtn);
        m_backBtn = (TextView)findViewById(R.id.backBtn);
        m_titleTxt = (TextView)findViewById(R.id.titleTxt);
        m_explainTxt = (TextView)findViewById(R.id.explainTxt);

        m_item = (TextView)findViewById(R.id.item);
        m_item1 = (TextView)findViewById(R.id.item1);
        m_item3 = (TextView)findViewById(R.id.item3);

        mMoreNum1_3sb1 = (SlideButton)findViewById(R.id.moreNum1_3sb1);

        mAutoGroup = (ViewGroup)findViewById(R.id.autoGroup);
        mChangKeyBtn = (Button)findViewById(R.id.changKeyBtn);
        mAutoDoorSeek = (SeekBar)findViewById(R.id.autoDoorSeek);
        mAutoDoorVal = (TextView)findViewById(R.id.autoDoorVal);
        mAutodoorUseSb = (SlideButton)findViewById(R.id.autodoorUseSb);

        mEmptyGroup = (ViewGroup)findViewById(R.id.emptyGroup);
        mLastRssiTitle = (TextView)findViewById(R.id.lastRssiTitle);
        mRssiValue = (TextView)findViewById(R.id.rssiValue);

        mTestGroup = (ViewGroup)findViewById(R.id.testGroup);
        // The test group is always hidden, but its reset and feature controls are still wired to
        // onClick.
        mTestGroup.setVisibility(View.GONE);
        mResetBtn = (Button)findViewById(R.id.resetBtn);
        mResetValue = (TextView)findViewById(R.id.resetValue);
        mFeatureEdit1 = (EditText)findViewById(R.id.featureEdit1);
        mFeatureEdit2 = (EditText)findViewById(R.id.featureEdit2);
        mFeatureEdit3 = (EditText)findViewById(R.id.featureEdit3);
        mFeatureBtn = (Button)findViewById(R.id.featureBtn);
        mFeatureValue = (TextView)findViewById(R.id.featureValue);
    }

    private void initListener() {
        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        mMoreNum1_3sb1.setOnCheckChangedListner(mCheckChangedListener);
        mAutodoorUseSb.setOnCheckChangedListner(mCheckChangedListener);
        mChangKeyBtn.setOnClickListener(this);

        // An unset threshold defaults to 60, shown as "-60".
        mAutoRssi = prefs.getInt("autodoor_rssi",60);
        mAutoDoorVal.setText("-"+String.valueOf(mAutoRssi));

        // The BLE switch's checked flag is inverted: checked means off (switch_off drawable,
        // mBleEnable false) and unchecked means on. RSSI polling is asked to stop or start one
        // second later through the handler.
        if(!prefs.getBoolean("connect_setting",false)) {
            mHandler.sendEmptyMessageDelayed(MSG_REQUEST_STOP_RSSI,1000);
            mMoreNum1_3sb1.setBackgroundResource(R.drawable.switch_off);
            mMoreNum1_3sb1.setChecked(true);
            mBleEnable=false;
            // A touch listener that returns true consumes every touch on mEmptyGroup, so its area
            // can't be used while BLE is off; returning false lets touches pass through.
            mEmptyGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        else {
            mHandler.sendEmptyMessageDelayed(MSG_REQUEST_READ_RSSI,1000);
            mMoreNum1_3sb1.setBackgroundResource(R.drawable.switch_on);
            mMoreNum1_3sb1.setChecked(false);
            mBleEnable=true;
            mEmptyGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
        }
        // setUI also enables or disables the seek bar to match the saved BLE state.
        setUI(prefs.getBoolean("connect_setting",false));


        // Same inverted convention as the BLE switch: checked means auto door is off.
        if(!prefs.getBoolean("autodoor_enable",false)) {
            mAutodoorUseSb.setBackgroundResource(R.drawable.switch_off);
            mAutodoorUseSb.setChecked(true);
            mAutodoorEnable=false;
        }
        else {
            mAutodoorUseSb.setBackgroundResource(R.drawable.switch_on);
            mAutodoorUseSb.setChecked(false);
            mAutodoorEnable=true;
        }

        // The seek bar position is offset by 50 from the RSSI value
        mAutoDoorSeek.setProgress(mAutoRssi-50);

        // Example: dragging to progress 25 shows "-75" and sets mAutoRssi to 75; the value stays
        // in memory until a save writes it.
        mAutoDoorSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d("dbg","progress  "+i);
                mAutoDoorVal.setText("-"+String.valueOf(i+50));
                mAutoRssi=i+50;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // On devices flagged by checkDevice, auto door is forced off and locked, and touches on
        // mEmptyGroup are blocked whatever BLE state was set above.
        if(checkDevice()) {
            mAutodoorUseSb.setBackgroundResource(R.drawable.switch_off);
            mAutodoorUseSb.setChecked(true);
            mAutodoorUseSb.setEnabled(false);
            mAutodoorEnable=false;
            mAutoDoorSeek.setEnabled(false);

            mEmptyGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        mResetBtn.setOnClickListener(this);
        mFeatureBtn.setOnClickListener(this);
    }

	/**
	 * Listens for the three reply actions sent back by the BLE side: RSSI updates, reset results
	 * and feature-setting results.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.raltero.magicarmobile.ACTION_GATT_RSSI_UPDATE");
        filter.addAction("com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET_RESPONSE");
        filter.addAction("com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING_RESPONSE");
        registerReceiver(mGattUpdateReceiver, filter);
        mReceiverRegistered = true;
	}

	/**
	 * It runs from both onBackPressed and onDestroy, and unregisterReceiver throws
	 * IllegalArgumentException for a receiver that isn't registered, so the flag keeps the second
	 * call from doing anything.
	 */
	private void unregisterBroadcastReceiver() {
		if (!mReceiverRegistered)
			return;
		mReceiverRegistered = false;
		unregisterReceiver(mGattUpdateReceiver);
	}

    /**
     * Runs on the main thread and only writes text into the views; the values it shows come from
     * requests made by the handler and by the test buttons.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.raltero.magicarmobile.ACTION_GATT_RSSI_UPDATE")) {
                // A missing extra reads as 0, and a minus is put in front, so a value of 72
                // appears as " -72".
                int rssi = intent.getIntExtra("rssi", 0);

                String tempRssi = Integer.toString(rssi);
                mRssiValue.setText(" -" + tempRssi);
            }
            else if (action.equals("com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET_RESPONSE")) {
                // A missing result extra is shown as 0; the feature reply shows its result code
                // followed by the returned value string.
                mResetValue.setText("" + intent.getIntExtra("reset_result", 0));
            }
            else if (action.equals("com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING_RESPONSE")) {
                mFeatureValue.setText("" + intent.getIntExtra("feature_result", 0) + " value : " + intent.getStringExtra("feature_value"));
            }
        }
    };

    /**
     * Null until showDlgPermission first runs; onResume uses it to tell whether the permission
     * dialog has been shown before.
     */
    AlertDialog aDlg;
	@Override
	public void onResume() {
		super.onResume();
        // Re-checks only after a dialog was created and then closed, for example when the user
        // comes back from the app settings page opened by its positive button; nothing new is
        // shown while it is still on screen.
        if (aDlg != null && aDlg.isShowing() == false) {
            checkGPSPermission();
        }
	}

	@Override
	public void onBackPressed() {
		// Unregistering here as well as in onDestroy stops RSSI and reply broadcasts from updating
		// this screen once the parent takes over back navigation.
		unregisterBroadcastReceiver();
		((tabMore) getParent()).onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterBroadcastReceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(mChangKeyBtn)) {
			// A "demos" value of 1, which is also the default when unset, shows demosAlert
			// instead; only other values reach the key change.
			if (prefs.getInt("demos", 1) == 1) {
				startActivity(new Intent(this, demosAlert.class));
			} else {
				// Ignores the tap while a server exchange is already running.
				if(isLoading)
					return;

				changeBLEKey();
			}
		}
		else if (v.equals(m_backBtn))
			// 백버튼
			onBackPressed();
		else if (v.equals(m_saveBtn)) {
			// Same "demos" gate and loading guard as the key-change button.
			if (prefs.getInt("demos", 1) == 1) {
				startActivity(new Intent(this, demosAlert.class));
			} else {
				if (isLoading)
					return;

				setSave();
			}
		}
        else if (v.equals(mResetBtn)) {
            // The test actions skip both the "demos" gate and the loading guard.
            setResetDevice();
        }
        else if (v.equals(mFeatureBtn)) {
            setBleFeature();
        }
	}

	private void setAppTheme() {
		prefs.getInt("apptheme", 0);
	}

	/**
	 * There are three outcomes. With Bluetooth on and BLE wanted, the server exchange runs on a
	 * daemon thread behind the loading screen. With BLE not wanted, settings are saved locally at
	 * once whether or not the adapter is enabled. With BLE wanted but the adapter off, the user is
	 * asked to enable Bluetooth and nothing is saved.
	 */
	private void setSave() {
		BluetoothAdapter mBluetoothAdatper = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

		if (mBluetoothAdatper.isEnabled()) {
			if (mBleEnable) {
				loadingStart();
				BackThread backThread = new BackThread();
				// Daemon so the thread never keeps the process alive; its results come back only
				// through mHandler.
				backThread.setDaemon(true);
				backThread.start();
			} else {
				// checkService is only called when BLE was previously saved as on; since
				// mBleEnable is false here, it broadcasts the stop request.
				if(prefs.getBoolean("connect_setting",false))
					checkService();

                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("connect_setting",mBleEnable);
                edit.putBoolean("autodoor_enable",mAutodoorEnable);
                edit.putInt("autodoor_rssi",mAutoRssi);
                edit.apply();

                Toast.makeText(this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
			}
		} else {
            if(!mBleEnable) {
                if(prefs.getBoolean("connect_setting",false))
                    checkService();

                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("connect_setting",mBleEnable);
                edit.putBoolean("autodoor_enable",mAutodoorEnable);
                edit.putInt("autodoor_rssi",mAutoRssi);
                edit.apply();

                Toast.makeText(this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this, getResources().getString(R.string.ble_on_req_txt), Toast.LENGTH_SHORT).show();
                // onActivityResult takes no action on request code 30005, so the user must tap
                // save again after Bluetooth is turned on.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 30005);
            }
        }
	}

	private void setFont() {
		Typeface tfRegular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");  //기본
		Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");  //기본
		Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");  //기본


		m_titleTxt.setTypeface(tfRegular);
		m_backBtn.setTypeface(tfRegular);
		m_explainTxt.setTypeface(tfLight);
		m_saveBtn.setTypeface(tfRegular);

		m_item.setTypeface(tfRegular);
		m_item1.setTypeface(tfRegular);
		m_item3.setTypeface(tfRegular);

        mLastRssiTitle.setTypeface(tfRegular);
        mRssiValue.setTypeface(tfRegular);
	}

	/**
	 * Requests the service by broadcast, then asks for RSSI reads after one second and checks that
	 * the service is running after two. Loading is closed later by serviceSearch or
	 * serviceSearch2, not here.
	 */
	private void startBLEService() {
		Intent sintent = new Intent("com.raltero.magicarmobile.start_service");
		sendBroadcast(sintent);

		mHandler.sendEmptyMessageDelayed(MSG_REQUEST_READ_RSSI, 1000);
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_SERAVICE_TEST, 2000);
	}

	/**
	 * Mirror of startBLEService: stop request, RSSI stop after one second, running check after
	 * two.
	 */
	private void stopBLEService() {
		Intent sintent = new Intent("com.raltero.magicarmobile.stop_service");
		sendBroadcast(sintent);

		mHandler.sendEmptyMessageDelayed(MSG_REQUEST_STOP_RSSI, 1000);
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_END_SERAVICE_TEST, 2000);
	}

    /**
     * Matches the running-service list against a fully qualified class name string, so renaming or
     * moving that service class makes this always return false.
     */
    private boolean isBLERunning() {
        ActivityManager manager = (ActivityManager)this.getSystemService(Activity.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if ("com.raltero.magicarmobile.service.BLEService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Second stage of the start check, two seconds after the request. If the service is still not
	 * listed, start is broadcast once more and a final check is scheduled two seconds later;
	 * otherwise loading ends.
	 */
	private void serviceSearch() {
        if(!isBLERunning()) {
            Intent sintent = new Intent("com.raltero.magicarmobile.start_service");
            sendBroadcast(sintent);

            mHandler.sendEmptyMessageDelayed(MSG_CHECK_SERAVICE_FAIL_TEST, 2000);
        }
        else {
            loadingStop();
        }
	}

	/**
	 * Final stage of the start check: loading always ends, with a failure toast if the service
	 * still isn't listed.
	 */
	private void serviceSearch2() {
        if(!isBLERunning()) {
            loadingStop();
            Toast.makeText(this, getResources().getString(R.string.ble_service_fail), Toast.LENGTH_SHORT).show();
        }
        else {
            loadingStop();
        }
	}

	/**
	 * Second stage of the stop check: if the service is still listed, stop is broadcast again and
	 * a final check follows two seconds later.
	 */
	private void serviceEndSearch() {
        if(!isBLERunning()) {
            loadingStop();
        }
        else {
            Intent sintent = new Intent("com.raltero.magicarmobile.stop_service");
            sendBroadcast(sintent);

            mHandler.sendEmptyMessageDelayed(MSG_CHECK_END_SERAVICE_FAIL_TEST, 2000);
        }
	}

	/**
	 * Final stage of the stop check: loading always ends, with a failure toast if the service is
	 * still listed.
	 */
	private void serviceEndSearch2() {
        if(!isBLERunning()) {
            loadingStop();
        }
        else {
            loadingStop();
            Toast.makeText(this, getResources().getString(R.string.ble_service_end_fail), Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * mIsKeyChange is set before the worker starts so that the resulting MSG_SAVE_SUC is handled
	 * as a key change.
	 */
	private void changeBLEKey() {
		mIsKeyChange = true;
		loadingStart();
		KeyChangeThread keyChangeThread = new KeyChangeThread();
		keyChangeThread.setDaemon(true);
		keyChangeThread.start();
	}

    /**
     * true lets touches reach mEmptyGroup and enables the seek bar; false blocks the touches and
     * disables the bar.
     */
    private void setUI(boolean enable) {

        if(enable) {
            mEmptyGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
        }
        else {
            mEmptyGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        mAutoDoorSeek.setEnabled(enable);
    }

	/**
	 * FINISH_LOADING_TIMEOUT is scheduled for 30 s as a backstop, so the loading screen closes
	 * even if no result message arrives; loadingStop cancels it.
	 */
	public void loadingStart() {
		Log.d("dbg","blesetting loadingStart");
		isLoading = true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);

		Intent intent = new Intent(this, loadingAct_remote.class);
		startActivity(intent);
	}

	public void loadingStop() {
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}

	/**
	 * A new Handler on the calling thread's looper waits 500 ms, then clears isLoading and closes
	 * loadingAct_remote through its static finishAct. Every call shown here comes from the main
	 * thread.
	 */
	private void initFinish() {
		new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				isLoading = false;
				loadingAct_remote.finishAct();
				Log.i("loadingStop: ", "loadingStop");
			}
		}.sendEmptyMessageDelayed(0, 500);//0.5초 딜레이
	}

	/**
	 * Runs on the main thread for every code posted to mHandler, whether it came from a worker
	 * thread or from a delayed self-post.
	 */
	private void handleMessage(Message msg) {
		switch (msg.what) {
			// The 30-second timeout and MSG_SAVE_ERROR take the same path: the key-change mark is
			// cleared and loading ends.
			case FINISH_LOADING_TIMEOUT:
			case MSG_SAVE_ERROR:
				mIsKeyChange = false;
				loadingStop();
				break;
			case MSG_SAVE_SUC:
				// Save flow: the settings are written again, since checkAuthKey case 4 and
				// saveKeyTable may already have written them, and then the service is started or
				// stopped.
				if (!mIsKeyChange) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("connect_setting", mBleEnable);
					editor.putBoolean("autodoor_enable", mAutodoorEnable);
					editor.putInt("autodoor_rssi", mAutoRssi);
					editor.apply();

					// Example: BLE on and service already listed ends loading now. BLE on and not
					// listed calls startBLEService, which closes loading at the two- or
					// four-second check. BLE off calls stopBLEService, with the same timing.
					if (mBleEnable) {
						if(!isBLERunning())
							startBLEService();
						else
							loadingStop();
					} else {
						stopBLEService();
					}
				} else {
					loadingStop();
				}
				mIsKeyChange = false;
				Toast.makeText(this, getResources().getString(R.string.save_setting_sucess), Toast.LENGTH_SHORT).show();
				break;
			case MSG_CHECK_SERAVICE_TEST:
				serviceSearch();
				break;
			case MSG_CHECK_SERAVICE_FAIL_TEST:
				serviceSearch2();
				break;
			case MSG_CHECK_END_SERAVICE_TEST:
				serviceEndSearch();
				break;
			case MSG_CHECK_END_SERAVICE_FAIL_TEST:
				serviceEndSearch2();
				break;
			// The auth step succeeded; the key-table request runs next on a new worker thread.
			case MSG_KEY_CHANGE:
				changeKeyTable();
				break;
			case MSG_KEY_CHANGE_FAIL:
				Toast.makeText(this, getResources().getString(R.string.response_nodata), Toast.LENGTH_SHORT).show();
				mIsKeyChange = false;
				loadingStop();
				break;
			// RSSI start and stop requests are broadcasts with no reply code here; readings arrive
			// through mGattUpdateReceiver.
			case MSG_REQUEST_READ_RSSI:
				sendBroadcast(new Intent("com.raltero.magicarmobile.ACTION_GATT_READ_RSSI"));
                break;
            case MSG_REQUEST_STOP_RSSI:
				sendBroadcast(new Intent("com.raltero.magicarmobile.ACTION_GATT_STOP_RSSI"));
                break;
            case MSG_CHECK_GPS_PERMISSION_TEST:
                checkGPSPermission();
                break;
			// A null response and a JSON error show the same server toast and end loading.
			case MSG_JSON_PARSE_EXCEPTION:
			case MSG_CONNECT_FAIL:
				Toast.makeText(this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				mIsKeyChange = false;
				loadingStop();
				break;
		}
	}

	/**
	 * Runs on a worker thread (BackThread or KeyChangeThread), must not touch views, and reports
	 * only through mHandler. It posts the decrypted auth code, member and car identifiers and
	 * device token as a UTF-8 form to url, then branches on the JSON "result" field.
	 */
	public void checkAuthKey(String url,String vin) {
		String responseStr = null;
		InputStream is = null;
		HttpClient httpClient = null;

		String mac=prefs.getString("macaddress","");
		// The stored authcode is decrypted with a DescryptDES instance built from the saved
		// macaddress string before it is sent.
		DescryptDES dlp=new DescryptDES(mac);
		String authcode = prefs.getString("authcode","");
		String dencode = dlp.decrypt(authcode);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("authcode", dencode));
		pairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		pairs.add(new BasicNameValuePair("car_seq", vin));
		pairs.add(new BasicNameValuePair("device_token",prefs.getString("regID","")));
		pairs.add(new BasicNameValuePair("device_type","A"));
		try {
			HttpParams params = new BasicHttpParams();
			// The same httpTimeOut string resource, parsed as milliseconds, bounds both connecting
			// and each socket read. A non-numeric value throws here and is caught below like a
			// connection failure.
			HttpConnectionParams.setConnectionTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			params.setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpClient = new DefaultHttpClient(params);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		// If the request failed, is is null, building the reader throws, and responseStr stays
		// null, which becomes MSG_CONNECT_FAIL below.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Lines are joined without separators, which does not affect the JSON parsing.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			responseStr = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (httpClient != null) {
				// Shuts down the per-call client so its connections don't outlive this request.
				httpClient.getConnectionManager().shutdown();
			}
		}

		try {
			if (responseStr != null) {
				JSONObject jsonReceive = new JSONObject(responseStr);

				int result = jsonReceive.getInt("result");
				// Result 1 stores the new key and moves on to the table request. Result 2 means
				// the key change was refused. Result 4 delivers the key and the key table together
				// and finishes the save. Any other value is also treated as success.
				switch (result) {
					case 1:
						String auth_key = jsonReceive.getString("auth_key");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("ble_Authkey",auth_key);
						// Store the 12-digit MAC in colon-separated form
						if (jsonReceive.has("ble_mac") && jsonReceive.getString("ble_mac").length() == 12) {
                            // Example: "AABBCCDDEEFF" is stored as "AA:BB:CC:DD:EE:FF"; any other
                            // length keeps the value stored before.
                            String bleMacSetting = jsonReceive.getString("ble_mac").substring(0, 2) + ":"
                                    + jsonReceive.getString("ble_mac").substring(2, 4) + ":"
                                    + jsonReceive.getString("ble_mac").substring(4, 6) + ":"
                                    + jsonReceive.getString("ble_mac").substring(6, 8) + ":"
                                    + jsonReceive.getString("ble_mac").substring(8, 10) + ":"
                                    + jsonReceive.getString("ble_mac").substring(10, 12);
                            editor.putString("shkey_setting_serachmac_data", bleMacSetting);
                        }

						editor.apply();
						mHandler.sendEmptyMessage(MSG_KEY_CHANGE);
						break;

					case 2:
						mHandler.sendEmptyMessage(MSG_KEY_CHANGE_FAIL);
						break;

					case 4:
						// Settings and the new key are written before saveKeyTable, which writes
						// the settings again along with the table entries.
						editor = prefs.edit();
						editor.putBoolean("connect_setting", mBleEnable);
						editor.putBoolean("autodoor_enable", mAutodoorEnable);
						editor.putInt("autodoor_rssi", mAutoRssi);
						String auth_key_change = jsonReceive.getString("auth_key");
						editor.putString("ble_Authkey", auth_key_change);
						editor.apply();

						saveKeyTable(jsonReceive.getString("key_table"));
						mHandler.sendEmptyMessage(MSG_SAVE_SUC);
						break;

					default:
						mHandler.sendEmptyMessage(MSG_SAVE_SUC);
						break;
				}
			} else {
				mHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(MSG_JSON_PARSE_EXCEPTION);
			e.printStackTrace();
		}
	}

	private void changeKeyTable() {
		ChangeThread changeThread = new ChangeThread();
		changeThread.setDaemon(true);
		changeThread.start();
	}

	/**
	 * Second request of the save flow, reached through MSG_KEY_CHANGE and ChangeThread. It sends
	 * the same form fields and handles errors the same way as checkAuthKey, but unknown result
	 * codes count as a connection failure rather than success.
	 */
	public void checkTable(String url,String vin) {
		String responseStr = null;
		InputStream is = null;
		HttpClient httpClient = null;

		String mac=prefs.getString("macaddress","");
		DescryptDES dlp=new DescryptDES(mac);
		String authCode = prefs.getString("authcode","");
		String groupName = dlp.decrypt(authCode);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new BasicNameValuePair("authcode", groupName));
		pairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		pairs.add(new BasicNameValuePair("car_seq", vin));
		pairs.add(new BasicNameValuePair("device_token",prefs.getString("regID","")));
		pairs.add(new BasicNameValuePair("device_type","A"));
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(params, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			params.setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpClient = new DefaultHttpClient(params);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			responseStr = sb.toString();
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		// A failed request or an unreadable body ends here as a connection failure, before any
		// JSON parsing.
		if (responseStr == null) {
			mHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
			return;
		}

		try {
			JSONObject jsonReceive = new JSONObject(responseStr);

			int result = jsonReceive.getInt("result");
			switch (result) {
				// Result 1 carries a key table to store; result 4 succeeds without one.
				case 1:
					saveKeyTable(jsonReceive.getString("key_table"));
					mHandler.sendEmptyMessage(MSG_SAVE_SUC);
					break;

				case 2:
					mHandler.sendEmptyMessage(MSG_KEY_CHANGE_FAIL);
					break;

				case 4:
					mHandler.sendEmptyMessage(MSG_SAVE_SUC);
					break;

				default:
					mHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
					break;
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(MSG_JSON_PARSE_EXCEPTION);
			e.printStackTrace();
		}
	}

	/**
	 * Example: "k0,k1,k2" is stored as ble_keyTable0 through ble_keyTable2. Keys with higher
	 * indexes from an earlier, longer table stay in prefs, and String.split drops trailing empty
	 * fields, so "a,b,," stores two entries.
	 */
	private void saveKeyTable(String recvKey) {
		String tableArray[] = recvKey.split(",");

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("connect_setting", mBleEnable);
		editor.putBoolean("autodoor_enable", mAutodoorEnable);
		editor.putInt("autodoor_rssi", mAutoRssi);
		for(int i=0;i<tableArray.length;i++) {
			editor.putString("ble_keyTable" + Integer.toString(i), tableArray[i]);
		}
		editor.apply();
		// Called from the worker thread; checkService only sends broadcasts and posts to mHandler,
		// so it changes no views directly.
		checkService();
	}

	class ChangeThread extends Thread {

		@Override
		public void run() {
			// Table request used by the save flow after the auth key succeeds; the car identifier
			// defaults to "" when unset.
			checkTable(getString(R.string.ble_changeTable_url),
					prefs.getString("car_seq",""));
		}
	}

	class KeyChangeThread extends Thread {
		@Override
		public void run() {
			// Same request as BackThread but to the key-change URL; mIsKeyChange is already set
			// when this runs.
			checkAuthKey(getString(R.string.ble_keyChange_url),
					prefs.getString("car_seq","")
			);
		}
	}

	class BackThread extends Thread {

		@Override
		public void run() {
			// First step of a save with BLE on: requests the auth key from the auth URL.
			checkAuthKey(getString(R.string.ble_authKey_url),
					prefs.getString("car_seq","")
			);
		}
	}

	/**
	 * Starts the service only when BLE is wanted and the service isn't listed; stops it whenever
	 * BLE is unwanted, without checking whether it is running.
	 */
	private void checkService() {
        if(!isBLERunning()) {
            if(mBleEnable)
                startBLEService();
        }
		if(!mBleEnable)
			stopBLEService();
	}

	/**
	 * Fires on user toggles with the same inverted flag as in initListener, so isChecked true
	 * means off.
	 */
	SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
		@Override
		public void onCheckChanged(View v, boolean isChecked) {
			if (v.equals(mMoreNum1_3sb1)) {
				if (isChecked) {
					mMoreNum1_3sb1.setBackgroundResource(R.drawable.switch_off);
					mBleEnable = false;
				} else {
					mMoreNum1_3sb1.setBackgroundResource(R.drawable.switch_on);
					mBleEnable = true;
				}

				// setUI receives the on state, which is the inverse of the checked flag.
				setUI(!isChecked);

                // The device lock is applied again after setUI, so it overrides the enable that
                // setUI just made.
                if (checkDevice()) {
                    mAutodoorUseSb.setBackgroundResource(R.drawable.switch_off);
                    mAutodoorUseSb.setChecked(true);
                    mAutodoorEnable = false;
                    mAutodoorUseSb.setEnabled(false);
                    mAutoDoorSeek.setEnabled(false);

                    mEmptyGroup.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                }
			} else if (v.equals(mAutodoorUseSb)) {
				if(isChecked) {
					mAutodoorUseSb.setBackgroundResource(R.drawable.switch_off);
					mAutodoorEnable=false;
				} else {
					mAutodoorUseSb.setBackgroundResource(R.drawable.switch_on);
					mAutodoorEnable=true;
				}
			}
		}
	};

	// Devices whose version starts with "CM4S" and has 'S' at index 8 do not support auto door
	private boolean checkDevice() {
		// An unset version reads as "" and returns false before the substring; substring(8, 9)
		// takes the ninth character.
		String version = prefs.getString("device_version", "");
		if (version.startsWith("CM4S") == false) {
			return false;
		}

		String card_version = version.substring(8, 9);

        if (card_version.equals("S"))
            return true;

		return false;
	}

	private void getBleKey() {
		for (int i = 0; i < 14; i ++) {
		}
	}

	/**
	 * Codes posted to mHandler: negatives for server or parse failures, small positives for the
	 * key and save steps, and thousands for the timed RSSI, service and permission checks.
	 */
	private static final int MSG_JSON_PARSE_EXCEPTION = -3;
	private static final int MSG_CONNECT_FAIL = -1;
	private static final int MSG_KEY_CHANGE = 1;
	private static final int MSG_KEY_CHANGE_FAIL = 2;
	private static final int MSG_SAVE_ERROR = 3;
	private static final int MSG_SAVE_SUC = 4;
	private static final int MSG_REQUEST_READ_RSSI = 1000;
	private static final int MSG_REQUEST_STOP_RSSI = 1001;
	private static final int MSG_CHECK_SERAVICE_TEST = 2000;
	private static final int MSG_CHECK_SERAVICE_FAIL_TEST = 2001;
	private static final int MSG_CHECK_END_SERAVICE_TEST = 3000;
	private static final int MSG_CHECK_END_SERAVICE_FAIL_TEST = 3001;
    private static final int MSG_CHECK_GPS_PERMISSION_TEST = 6000;


	/**
	 * Holds the activity weakly, so delayed messages (up to the 30-second timeout) don't keep a
	 * finished activity reachable; if it has been collected, the message is dropped.
	 */
	static class ResultHandler extends Handler {
		private final WeakReference<bleSetting> mActivity;

		ResultHandler(bleSetting activity) {
			mActivity = new WeakReference<bleSetting>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			bleSetting activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}

		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Test actions from the hidden group: they need the service to be listed, and their answer
     * arrives later through mGattUpdateReceiver.
     */
    private void setResetDevice() {
        if(!isBLERunning()) {
            Toast.makeText(this, "Service is not Running", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent sintent = new Intent("com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET");
            sendBroadcast(sintent);
        }
    }

    private void setBleFeature() {
        if(!isBLERunning()) {
            Toast.makeText(this, "Service is not Running", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent sintent = new Intent("com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING");
            // The field contents are sent as raw strings, so an empty field sends "".
            sintent.putExtra("feature1", mFeatureEdit1.getText().toString());
            sintent.putExtra("feature2", mFeatureEdit2.getText().toString());
            sintent.putExtra("feature3", mFeatureEdit3.getText().toString());
            sendBroadcast(sintent);
        }
    }

    /**
     * isOK starts at -1 and becomes 0 only when fine location is granted; each denied coarse
     * permission, and from Android 10 a denied background permission, lowers it. The dialog
     * therefore appears unless every checked permission is granted: fine granted with background
     * denied gives -1, and all granted gives 0.
     */
    private void checkGPSPermission() {
        int isOK = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                isOK = 0;

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                isOK--;

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
                isOK--;
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                isOK = 0;

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                isOK--;
        }

        if (isOK < 0) {
            showDlgPermission();
        }
    }

    private void showDlgPermission() {
        // Built on the parent tab's static context rather than on this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(tabMore.context);

        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.move_permission));
        builder.setPositiveButton(getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // NEW_TASK starts the system settings page as its own task, away from the
                        // tab host.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Dismissing here leaves aDlg non-null and not showing, so onResume checks
                        // permissions again when the user returns.
                        aDlg.dismiss();

                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Declining leaves the screen through onBackPressed, which unregisters the
                        // receiver and hands control back to the parent.
                        onBackPressed();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });
        // Not cancelable, so the back key and taps outside don't close it; only the two buttons
        // do.
        builder.setCancelable(false);
        aDlg = builder.create();
        aDlg.show();
    }
}
