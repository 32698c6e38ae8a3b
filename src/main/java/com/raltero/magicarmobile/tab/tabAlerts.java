/*
 * Shows the alert list for the selected car, fetched from a server, or a fixed demo list when the
 * "demos" preference is not 0. resetData uses loading_Check as a guard, opens the loading screen
 * and runs getData on a daemon BackThread. getData posts the parsed rows and a result code to
 * mHandler, which puts them into mDataList on the main thread, stops the loading screen, and then
 * shows a toast or sends the user to login. The static resumeInt, set to 1 by every handled
 * message and to 0 by tabMore, decides whether onResume loads again or waits for a touch on the
 * tab. Edit mode lets rows be checked and their alert_seq values sent together to alertsDel, and a
 * picker sets the dis_date value (1 to 7) sent with each request.
 */
package com.raltero.magicarmobile.tab;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.adapter.alertsAdt;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.data.alertsData;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.alertsDel;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.tab.more.carFuncSetting;
import com.raltero.magicarmobile.tab.more.moneyBook;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.AllClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tabAlerts extends fontActivity implements AdapterView.OnItemClickListener,
        android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private String url;
    /**
     * Running row number, reset to 0 before each parse, so rows are numbered 1, 2, 3 in server
     * order.
     */
    private int rlNum;
    private ArrayList<alertsData> mDataList;
    private ListView mLvServer;
    private alertsAdt mAdapter;
    private SharedPreferences prefs;
    private String language;

    /**
     * Static, so it is shared with tabMore, which sets it to 0. Every message handled by mHandler
     * sets it to 1.
     */
    public static int resumeInt;

    private TextView m_titleTxt;

    private TextView m_editBtn;
    private TextView m_cancelBtn;
    private TextView m_deleteBtn;
    private TextView m_allsellTxt;
    private TextView m_disellTxt;
    private TextView m_datePick;
    private ViewGroup m_editGroup;
    private ViewGroup m_allselGroup;
    private ViewGroup m_background;
    Animation animation3;
    Animation animation4;

    private Vibrator vibe;

    /**
     * Message code that mHandler handles as case -100. loadingStart posts it with a 30 s delay,
     * and loadingStop removes it.
     */
    private int FINISH_LOADING_TIMEOUT = -100;
    /**
     * True from resetData until 500 ms after loadingStop. While it is true, further resetData
     * calls start nothing.
     */
    public static boolean loading_Check;
    /**
     * 0 while the real list is used and 1 in demo mode. It is updated on each load, picker save
     * and item click.
     */
    public static int getDemosNum;

    /**
     * Both default to 7, the same default used when reading the "displayDate" preference.
     */
    private int m_displayDate = 7;
    private int m_pickerValue = 7;

    /**
     * Created with the activity, so it is bound to the main thread's looper. handleMessage can
     * therefore touch views and mDataList, which getData on the background thread must not do.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message getData posts carries a list and replaces the rows. The timeout
            // message has no obj, so the rows stay as they were.
            if (msg.obj != null) {
                mDataList.clear();
                mDataList.addAll((ArrayList<alertsData>) msg.obj);
            }
            switch (msg.what) {
            // Success re-attaches the row click listener, stops loading, redraws with the new
            // rows, and clears the stored alarm count through removeMsgNum.
            case 1:
                mAdapter.init();
                mLvServer.setOnItemClickListener(tabAlerts.this);
                loadingStop();
                mAdapter.notifyDataSetChanged();
                removeMsgNum();
                break;

            // Result 2 arrives with an empty list, so the rows are already cleared here before the
            // week1 toast is shown.
            case 2:
                mAdapter.notifyDataSetChanged();
                loadingStop();
                Toast.makeText(tabAlerts.this,
                        getResources().getString(R.string.week1),
                        Toast.LENGTH_SHORT).show();
                break;

            case -1:
                mAdapter.notifyDataSetChanged();
                loadingStop();
                Toast.makeText(tabAlerts.this,
                        getResources().getString(R.string.server1),
                        Toast.LENGTH_SHORT).show();
                break;

            // After the toast, this case opens loginDark and finishes this tab.
            case -2:
                mAdapter.notifyDataSetChanged();
                loadingStop();
                Toast.makeText(tabAlerts.this,
                        getResources().getString(R.string.pass1),
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent(tabAlerts.this, loginDark.class);
                startActivity(intent);
                finish();
                break;

            // Reached only if no result arrived within 30 s of loadingStart. The other cases also
            // call loadingStop, which removes this pending message first.
            case -100:
                mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
                loadingStop();
                break;

            default:
                break;
            }
            // This runs for every message, the timeout included. The next onResume therefore takes
            // the touch-listener branch instead of reloading at once.
            resumeInt = 1;
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabalerts);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);

        // The "profile" preferences supply the login, car, demo, theme and display settings read
        // throughout this class.
        prefs = getSharedPreferences("profile", 0);

        // The endpoint that BackThread passes to getData.
        url = getResources().getString(R.string.alertsurl);

        mDataList = new ArrayList<>();
        mAdapter = new alertsAdt(this, R.layout.alertslv1, mDataList);
        mLvServer = (ListView) findViewById(R.id.alertsLv);
        mAdapter = new alertsAdt(this, R.layout.alert_list_item, mDataList);
        mLvServer.setAdapter(mAdapter);
        mLvServer.setDivider(null);

        // The same listener is set again after each successful load in mHandler's case 1.
        mLvServer.setOnItemClickListener(this);
        animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
        animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);

        m_editBtn = (TextView) findViewById(R.id.editBtn);
        m_cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        m_deleteBtn = (TextView) findViewById(R.id.deleteBtn);
        m_allsellTxt = (TextView) findViewById(R.id.allsellTxt);
        m_disellTxt = (TextView) findViewById(R.id.disellTxt);
        m_editGroup = (ViewGroup) findViewById(R.id.editGroup);
        m_allselGroup = (ViewGroup) findViewById(R.id.allselGroup);

        m_editBtn.setOnClickListener(this);
        m_cancelBtn.setOnClickListener(this);
        m_deleteBtn.setOnClickListener(this);
        m_allsellTxt.setOnClickListener(this);
        m_disellTxt.setOnClickListener(this);

        m_datePick = (TextView) findViewById(R.id.datePick);
        m_datePick.setOnClickListener(this);

        // Used for a 10 ms tick on each step of the date picker.
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        m_background = (ViewGroup) findViewById(R.id.background);

        // 글로벌 설정에 따른 언어 선택
        Locale locale = getResources().getConfiguration().locale;

        // Only en_US maps to "en". ko_KR and every other default locale send "ko" as the language
        // parameter.
        if (Locale.getDefault().toString().compareTo("en_US") == 0) {
            language = "en";
        } else if (Locale.getDefault().toString().compareTo("ko_KR") == 0) {
            language = "ko";
        } else {
            language = "ko";
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

        // A missing "demos" value reads as 1, so demo mode applies unless 0 is stored. In edit
        // mode a tap toggles the row's check flag, and otherwise it opens alertsDel for that
        // single alert.
        if (prefs.getInt("demos", 1) == 0) {
            getDemosNum = 0;
            if (mAdapter.getEditFlag()) {
                if (mAdapter.getEditFlagPos(position)) {
                    mAdapter.setFalgNum(position, false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setFalgNum(position, true);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // position indexes mDataList, the same list the adapter draws, so it selects the
                // alert that was tapped.
                alertsData getAlp = mDataList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("delete_mode", "list");
                bundle.putString("alert_seq", getAlp.getAlert_seq());
                Intent intent = new Intent(tabAlerts.this, alertsDel.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            getDemosNum = 1;
            Intent intent = new Intent(tabAlerts.this, demosAlert.class);
            startActivity(intent);
        }
    }

    /**
     * Runs on BackThread and blocks on network I/O. It never touches views, and every outcome
     * reaches the UI only as a message to mHandler.
     */
    public void getData(String _url, String _car_seq)
    {

        // The stored authcode is decrypted with a key built from the "macaddress" preference
        // before it is sent.
        DescryptDES m_desc = new DescryptDES(prefs.getString("macaddress", ""));

        InputStream is = null;
        String result = "";

        // http post
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("authcode", m_desc.decrypt(prefs.getString("authcode", ""))));
        nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePairs.add(new BasicNameValuePair("car_seq", _car_seq));
        // Read from the "displayDate" preference with default 7. This is the same value that
        // showPicker's OK button stores.
        nameValuePairs.add(new BasicNameValuePair("dis_date", Integer.toString(prefs.getInt("displayDate", 7))));
        nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
        nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
        nameValuePairs.add(new BasicNameValuePair("language", language));

        HttpClient httpclient = null;
        try {
            // http client
            HttpParams httpParams = new BasicHttpParams();
            // The connect and read timeouts share the httpTimeOut resource, parsed as an int. If
            // that parse fails, the catch below leaves is null.
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParams,
                    Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParams.setParameter(AllClientPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(_url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            // On any failure is becomes null, so the InputStreamReader below throws and result
            // becomes "11".
            Log.e("log_tag", "Error in http connection " + e.toString());
            is = null;
        }

        // convert response to string
        try {
            // Lines are appended without separators, so the JSON text arrives as one line. The
            // buffer size of 8 only affects how the stream is chunked.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            is.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
            try { if (is != null) is.close(); } catch (Exception ignored) { }
            // "11" parses as a number, not a JSON object, so new JSONObject throws below and the
            // catch posts -1.
            result = "11";
        } finally {
            // Shutdown happens whether reading worked or not. The stream has already been fully
            // consumed or abandoned by this point.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        // Filled here and put in mDataList by mHandler, on the main thread that the list reads it
        // on. Each message below other than result 1 hands on an empty list; a result that posts
        // nothing leaves the rows as they were.
        ArrayList<alertsData> newList = new ArrayList<>();

        try {
            JSONObject jArray = new JSONObject(result);
            // The result code picks the handler case: -2 goes to login, -1 and 2 show toasts, and
            // 1 delivers rows. Any other value posts nothing, so the loading screen stays up until
            // the 30 s timeout stops it.
            int done = jArray.getInt("result");
            JSONArray jsonArray;
            switch (done) {
            case -2:
                mHandler.obtainMessage(-2, newList).sendToTarget();
                break;

            case -1:
                mHandler.obtainMessage(-1, newList).sendToTarget();
                break;

            case 1:
                // getString returns the data field as text, and that text is parsed again as an
                // array.
                jsonArray = new JSONArray(jArray.getString("data"));
                rlNum = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    alertsData set = new alertsData();
                    JSONObject json_data = jsonArray.getJSONObject(i);
                    // The pre-increment numbers rows from 1: with three entries they get 1, 2 and
                    // 3.
                    set.setRlNum(++rlNum);
                    set.setCar_name(json_data.getString("car_name"));
                    set.setAlert_type(json_data.getInt("alert_type"));
                    set.setAlert_msg(json_data.getString("alert_msg"));
                    set.setRegdate(json_data.getString("regdate"));
                    set.setAlert_seq(json_data.getString("alert_seq"));
                    newList.add(set);
                }

                mHandler.obtainMessage(1, newList).sendToTarget();
                break;

            case 2:
                mHandler.obtainMessage(2, newList).sendToTarget();
                break;

            default:
                break;
            }
        } catch (JSONException e1) {
            // Malformed JSON, a missing "result" or a missing row field all end here and are
            // reported as case -1.
            mHandler.obtainMessage(-1, newList).sendToTarget();
            e1.printStackTrace();
        }
    }

    /**
     * Sets alarmNum to 0 now and again 1500 ms later, so a count stored in between is also reset.
     * It is called from mHandler, so the inner handler runs on the main thread.
     */
    private void removeMsgNum() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                SharedPreferences.Editor spe = prefs.edit();
                spe.putInt("alarmNum", 0);
                spe.apply();
            }
        };

        SharedPreferences.Editor spe = prefs.edit();
        spe.putInt("alarmNum", 0);
        spe.apply();

        handler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Fetches alerts for the stored car_seq. resetData marks it as a daemon thread so it does not
     * keep the process alive.
     */
    class BackThread extends Thread {

        @Override
        public void run() {
            getData(url, prefs.getString("car_seq", ""));
        }
    }

    @Override
    public void onDestroy() {
        // Closes the loading screen when this tab goes; opening it pauses this tab.
        loadingStop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These static fields of other screens are zeroed here. mainMenu.nowInt is later set to 2,
        // which the touch listener checks.
        moneyBook.i = 0;
        carFuncSetting.resumeInt = 0;
        tabRemote.i = 0;
        // The parent must be a TabActivity, or this cast throws. Child 1 of the tab widget is the
        // view that gets the touch listener.
        final TabHost tabHost = ((TabActivity) getParent()).getTabHost();
        final View tabView = tabHost.getTabWidget().getChildAt(1);

        // When resumeInt is 0, the list loads now, either from the server or as the demo list.
        // When it is above 0, nothing loads; instead, pressing tab view 1 while nowInt is 2
        // reloads later, and resumeInt goes back to 0.
        if (resumeInt == 0) {
            if (prefs.getInt("demos", 1) == 0) {
                getDemosNum = 0;
                resetData();
            } else {
                getDemosNum = 1;
                setDemos();
            }
        } else if (resumeInt > 0) {
            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (mainMenu.nowInt == 2) {
                            if (prefs.getInt("demos", 1) == 0) {
                                resetData();
                            }
                        }
                        break;
                    }
                    // Returning false lets the tab widget still handle the touch and switch tabs.
                    return false;
                }
            });
            resumeInt = 0;
        }

        mainMenu.nowInt = 2;

        // 폰트 설정 적용
        setFont();

        // app theme 설정 적용
        setAppTheme();
    }

    /**
     * Both typefaces are created from assets again on every onResume.
     */
    private void setFont() {
        Typeface normal = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

        m_titleTxt.setTypeface(bold);

        m_editBtn.setTypeface(normal);
        m_cancelBtn.setTypeface(normal);
        m_deleteBtn.setTypeface(normal);
        m_allsellTxt.setTypeface(normal);
        m_disellTxt.setTypeface(normal);
        m_datePick.setTypeface(normal);
    }

    /**
     * The loading_Check guard means a second call during a load starts no second thread. It
     * becomes possible again only after initFinish clears the flag.
     */
    public void resetData() {
        if (!loading_Check) {
            loading_Check = true;
            loadingStart();
            BackThread bt = new BackThread();
            bt.setDaemon(true);
            bt.start();
        }
    }

    /**
     * Runs on the main thread without the loading screen. Rows come from the demosalert2 resource,
     * and the car name comes from the "car_name" preference with default "MY CAR". No row number
     * or alert_seq is set.
     */
    public void setDemos() {
        mDataList.clear();

        try {

            String demosInfo = getResources().getString(R.string.demosalert2);
            JSONObject jArray = new JSONObject(demosInfo);

            JSONArray jsonArray;

            jsonArray = new JSONArray(jArray.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++) {
                alertsData set = new alertsData();
                JSONObject json_data = jsonArray.getJSONObject(i);
                set.setCar_name(prefs.getString("car_name", "MY CAR"));
                set.setAlert_type(json_data.getInt("alert_type"));
                set.setAlert_msg(json_data.getString("alert_msg"));
                set.setRegdate(json_data.getString("regdate"));
                mDataList.add(set);
            }

            mAdapter.init();
            mAdapter.notifyDataSetChanged();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void loadingStart() {
        Log.d("ljh", "tabalert loadingStart");
        // 30초 후 로딩 타임아웃 메시지를 보냅니다.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
        // The 30 s timeout is queued before the loading screen opens, so the screen is closed even
        // if getData never posts.
        Intent loadingI = new Intent(this, loadingAct_remote.class);
        startActivity(loadingI);
    }

    public void loadingStop() {
        // 스피너 종료
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        // Closing is delayed by initFinish, so the loading screen stays about 500 ms after the
        // result arrives.
        initFinish();
    }

    private void initFinish() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Closes loadingAct_remote through its static finishAct. Clearing loading_Check
                // here is what lets resetData accept the next load.
                loadingAct_remote.finishAct();
                Log.i("loadingStop: ", "loadingStop");
                loading_Check = false;
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onClick(View v) {
        // Entering edit mode swaps the edit and date buttons for cancel, delete and the select-all
        // group.
        if (v.equals(m_editBtn)) {
            mAdapter.setEditFlag(true);
            mAdapter.notifyDataSetChanged();
            m_editBtn.setVisibility(View.GONE);
            m_datePick.setVisibility(View.GONE);
            m_cancelBtn.setVisibility(View.VISIBLE);
            m_deleteBtn.setVisibility(View.VISIBLE);
            m_editGroup.setVisibility(View.VISIBLE);
            m_allselGroup.setVisibility(View.VISIBLE);
        } else if (v.equals(m_cancelBtn)) {
            // Leaving edit mode clears every check and restores the normal buttons.
            // startDeleteProccess also uses this through performClick.
            mAdapter.init();
            mAdapter.setEditFlag(false);
            mAdapter.setallCheck(false);
            mAdapter.notifyDataSetChanged();
            m_editBtn.setVisibility(View.VISIBLE);
            m_datePick.setVisibility(View.VISIBLE);
            m_cancelBtn.setVisibility(View.GONE);
            m_deleteBtn.setVisibility(View.GONE);
            m_editGroup.setVisibility(View.GONE);
            m_allselGroup.setVisibility(View.GONE);
        } else if (v.equals(m_deleteBtn)) {
            startDeleteProccess();
        } else if (v.equals(m_allsellTxt)) {
            mAdapter.setallCheck(true);
            mAdapter.notifyDataSetChanged();
        } else if (v.equals(m_disellTxt)) {
            mAdapter.setallCheck(false);
            mAdapter.notifyDataSetChanged();
        } else if (v.equals(m_datePick)) {
            showPicker();
        }
    }

    private void startDeleteProccess() {
        // Index i of the returned array matches index i of mDataList. A null or empty array does
        // nothing, and the screen stays in edit mode.
        boolean[] checkList = mAdapter.getDeleteList();
        if (checkList != null && checkList.length > 0) {
            String deleteLocateNumList = "";

            // Example: if rows 0 and 2 are checked with seqs "15" and "22", this builds "15,22,",
            // and the substring below trims it to "15,22".
            for (int i = 0; i < checkList.length; i++) {
                if (checkList[i])
                    deleteLocateNumList = deleteLocateNumList + mDataList.get(i).getAlert_seq() + ",";
            }

            if (deleteLocateNumList.length() > 0) {
                deleteLocateNumList
                        = deleteLocateNumList.substring(0, deleteLocateNumList.length() - 1);

                Bundle bundle = new Bundle();
                bundle.putString("alert_seq", deleteLocateNumList);
                bundle.putString("delete_mode", "list");
                Intent intent = new Intent(tabAlerts.this, alertsDel.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Edit mode is left right after alertsDel is started. With nothing checked, it is
                // left without opening anything.
                m_cancelBtn.performClick();
            } else {
                m_cancelBtn.performClick();
            }
        }
    }

    private void setAppTheme() {
        // 앱 테마 설정값 확인
        if (prefs.getInt("apptheme", 0) == 1) {
            m_background.setBackgroundColor(Color.BLACK);
            m_titleTxt.setTextColor(Color.WHITE);
            mLvServer.setBackgroundColor(Color.BLACK);
            mAdapter.notifyDataSetChanged();
        } else {
            m_background.setBackgroundColor(Color.WHITE);
            m_titleTxt.setTextColor(Color.BLACK);
            mLvServer.setBackgroundColor(Color.WHITE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showPicker() {

        final Dialog pickerDlg = new Dialog(this);
        pickerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickerDlg.setContentView(R.layout.dialog);
        Button okBtn = (Button) pickerDlg.findViewById(R.id.okBtn);
        Button cancelBtn = (Button) pickerDlg.findViewById(R.id.cancelBtn);

        NumberPicker picker = (NumberPicker) pickerDlg.findViewById(R.id.alertPicker);
        // The range is 1 to 7 with no wrap, so the value stops at either end instead of cycling.
        picker.setMaxValue(7);
        picker.setMinValue(1);
        // Blocking descendant focus keeps the picker's text field from opening the keyboard, so
        // values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        picker.setValue(prefs.getInt("displayDate", 7));
        // OK without a turn of the wheel keeps the value shown.
        m_pickerValue = picker.getValue();

        // Each step vibrates and records the new value. Only the OK button stores it.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 진동
                vibe.vibrate(10);

                m_pickerValue = newVal;
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Saves displayDate and, outside demo mode, reloads so the server is asked with
                // the new dis_date. In demo mode only the preference changes.
                m_displayDate = m_pickerValue;

                SharedPreferences.Editor spe = prefs.edit();
                spe.putInt("displayDate", m_displayDate);
                spe.apply();

                if (prefs.getInt("demos", 1) == 0) {
                    getDemosNum = 0;
                    resetData();
                }
                pickerDlg.dismiss();
            }
        });

        // Cancel leaves the preference and m_displayDate as they were.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pickerDlg.dismiss();
            }
        });

        pickerDlg.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    }
}
