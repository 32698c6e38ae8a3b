/*
 * Runs the car settings screen: it lists the member's cars, shows the current car's versions,
 * phone number, name and photo, and lets the user rename the car, change its photo, switch cars or
 * ask for a device update. Network work runs on worker threads. getData fetches the list, setData
 * saves name and photo, and getUpdateData checks for updates. Each reports back only by sending a
 * code to mHandler, which updates the views and preferences on the main thread and may start the
 * next step; message 4 always leads to a fresh getData. The static car_seq, checkImg, resumeInt
 * and myCarPhoto carry state across resumes. loadingStart queues a 30-second timeout message that
 * loadingStop removes.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.ImageDownloader;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.data.MycarSettingList;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.mainMenu;
import com.raltero.magicarmobile.popup.changeCarDark;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.setPhotoDark;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.util.CircularImageView;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for list-row taps and for the save, edit and back buttons. Its nested
 * adapter handles the per-row update buttons.
 */
public class myCarSettingDark extends fontActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private TextView carlistTxt;
    private SharedPreferences prefs;
    private ViewGroup m_background;
    private ListView mLvServer;
    Animation animation3;
    Animation animation4;
    private EditText moreNum3_tv1;
    /**
     * Filled from the "car_seq" preference on every onResume. getView and onItemClick compare each
     * row's seq against it to highlight the current car and to ignore taps on it.
     */
    public static String car_seq;
    private TextView moreNum3_a, moreNum3_b, moreNum3_c, moreNum3_aa, moreNum3_bb, moreNum3_cc;
    /**
     * Static, so it is reachable without an instance. The broadcast receiver, onActivityResult and
     * the save handler all load the current car's photo into this one view.
     */
    public static CircularImageView myCarPhoto;
    /**
     * Backs the adapter and is only changed on the main thread, in message 1. Worker threads build
     * their own list and never touch this one.
     */
    private ArrayList<MycarSettingList> mDataList;
    private myCarListDarkAdapter m_carListAdapter;
    /**
     * Message code for the loading timeout. It has the same value, -100, as the handler's first
     * case, so a timeout posted by loadingStart lands there.
     */
    private int FINISH_LOADING_TIMEOUT = -100;
    private TextView m_titleTxt, m_saveBtn, m_editBtn;
    private ImageButton m_backBtn;
    /**
     * Acts as a guard against reload loops. loadingStop sets it to 1, so the resume that follows
     * when the loading overlay closes takes onResume's else branch. That branch resets it to 0 and
     * only redownloads the photo, instead of starting another load.
     */
    public static int resumeInt;
    private String m_MagicarFolder="Magicarmobile";
    /**
     * Name given to the last photo uploaded by setData, such as "tmp_<millis>.jpeg". Message 0
     * stores it as "car_profile".
     */
    private String m_filePath = null;
    /**
     * Broadcast action that makes the receiver drop cached images and reload the current car
     * photo.
     */
    private String UPDATE_FINISHED = "com.raltero.magicarmobile.MYCARCHANGE";
    /**
     * These four strings are written by getData on the worker thread, only for the row whose seq
     * matches the stored current car. Message 1 copies them into the views.
     */
    private String main_version;
    private String modem_version;
    private String device_version;
    private String device_tel;
    private TextView mTel_title, mTel_value;

    /**
     * Set when a row's update button is tapped. getUpdateData sends it as "car_seq".
     */
    private String m_selectedCar_seq;
    /**
     * Set to true by any failed thumbnail download. It stops getView from starting more downloads
     * until onResume clears it.
     */
    private Boolean isLoadImg = false;

    /**
     * True when the current car's row carries "ble_version". checkBLE reads it after each list
     * load.
     */
    private Boolean isBleUse = false;

    /**
     * Set outside this class when a new photo is picked. setData attaches the photo only when it
     * is 1 or more, and message 0 resets it to 0 after a save.
     */
    public static int checkImg = 0; //0이면 이미지가 안바뀐상태 1이면 바뀐상태

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mycarsetting_dark);
        prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);

        mLvServer = (ListView)findViewById(R.id.moreNum3_Lv);
        mDataList = new ArrayList<MycarSettingList>();
        // The adapter reads mDataList, which stays empty until the first message 1 arrives.
        m_carListAdapter = new myCarListDarkAdapter(getApplicationContext());
        mLvServer.setAdapter(m_carListAdapter);
        mLvServer.setDivider(null);
        mLvServer.setOnItemClickListener(this);

        moreNum3_aa = (TextView) findViewById(R.id.moreNum3_aa);
        moreNum3_bb = (TextView) findViewById(R.id.moreNum3_bb);
        moreNum3_cc = (TextView) findViewById(R.id.moreNum3_cc);

        myCarPhoto = (CircularImageView) findViewById(R.id.moreNum3_Photo);
        myCarPhoto.setBorderWidth(0);

        moreNum3_tv1 = (EditText) findViewById(R.id.moreNum3_tv1);

        animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
        animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_saveBtn = (TextView) findViewById(R.id.saveBtn);
        m_backBtn = (ImageButton) findViewById(R.id.cancelBtn);
        m_editBtn = (TextView) findViewById(R.id.editBtn);

        moreNum3_a = (TextView) findViewById(R.id.moreNum3_a);
        moreNum3_b = (TextView) findViewById(R.id.moreNum3_b);
        moreNum3_c = (TextView) findViewById(R.id.moreNum3_c);
        carlistTxt = (TextView) findViewById(R.id.carlistTxt);

        m_saveBtn.setOnClickListener(this);
        m_backBtn.setOnClickListener(this);
        m_editBtn.setOnClickListener(this);

        mTel_title = (TextView)findViewById(R.id.tel_title);
        mTel_value = (TextView)findViewById(R.id.tel_value);

        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the activity.
        initBroadcast();

        m_background = (ViewGroup)findViewById(R.id.background);
    }

    /**
     * If a receiver already exists, it is unregistered first, so only one registration is ever
     * active.
     */
    private void initBroadcast(){

        if (m_clIntentReceiver != null) {
            closeBroadcast();
            m_clIntentReceiver = null;
        }

        m_clIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                // Clears every cached image, then downloads the current photo from
                // <imageurl>/<car_seq>/<car_profile>. For example, seq "12" with no stored profile
                // gives ".../12/profile.jpeg".
                if(_intent.getAction().equals(UPDATE_FINISHED)) {
                    deleteMycarImg();
                    ImageDownloader.download(getApplicationContext(), getResources().getString(R.string.imageurl) + "/" + prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);
                }
            }
        };

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(UPDATE_FINISHED);
        registerReceiver(m_clIntentReceiver, iFilter);
    }
    /**
     * 등록된 broadcast receiver 해제
     */
    private void closeBroadcast() {
        // The null check means a second call, such as onDestroy after initBroadcast's own cleanup,
        // does nothing instead of unregistering twice.
        if (m_clIntentReceiver != null) {
            unregisterReceiver(m_clIntentReceiver);
            m_clIntentReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        closeBroadcast();
        super.onDestroy();
    }

    private BroadcastReceiver m_clIntentReceiver;

    /**
     * Loads both typefaces from assets again on every call. It is called from onResume, not
     * onCreate.
     */
    private void setFont(){
        Typeface Ttf = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface Rtf = Typeface.createFromAsset(this.getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

        m_titleTxt.setTypeface(Rtf);
        m_saveBtn.setTypeface(Ttf);
        m_editBtn.setTypeface(Ttf);
        moreNum3_a.setTypeface(Ttf);
        moreNum3_b.setTypeface(Ttf);
        moreNum3_c.setTypeface(Ttf);
        moreNum3_aa.setTypeface(Ttf);
        moreNum3_bb.setTypeface(Ttf);
        moreNum3_cc.setTypeface(Ttf);
        carlistTxt.setTypeface(Rtf);
        moreNum3_tv1.setTypeface(Rtf);
        mTel_title.setTypeface(Ttf);
        mTel_value.setTypeface(Ttf);
    }

    /**
     * Each row shows a thumbnail, a name and an update button. The button's tag holds the row
     * position, and the adapter itself handles the button click.
     */
    private class myCarListDarkAdapter extends BaseAdapter implements android.widget.CompoundButton.OnCheckedChangeListener, View.OnClickListener{

        private LayoutInflater mInflater;
        private Typeface rTypeface;
        private Typeface mTypeface;

        public myCarListDarkAdapter(Context _context) {
            mInflater = LayoutInflater.from(_context);
            rTypeface = Typeface.createFromAsset(_context.getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
            mTypeface = Typeface.createFromAsset(_context.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        }
        @Override
        public int getCount() {
            return mDataList.size();
        }
        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mycarsettinglist_item_dark, null);
                holder = new viewHolder();
                convertView.setTag(holder);

                holder.background = (RelativeLayout)convertView.findViewById(R.id.moreNum3_Lv);
                holder.thumbNail = (CircularImageView) convertView.findViewById(R.id.moreNum3_CarImg);
                holder.carName = (TextView)convertView.findViewById(R.id.moreNum3_CarName);
                holder.updateBtn = (Button)convertView.findViewById(R.id.updateBtn);

                holder.carName.setTypeface(mTypeface);
                holder.updateBtn.setTypeface(rTypeface);
            }else {
                holder = (viewHolder) convertView.getTag();
            }
            try {
                // Looks first for a cached file named car_seq + car_profile in the image folder.
                // If it is missing, the thumbnail is cleared and a DownLoadMinImg starts. That
                // task's onPostExecute refreshes the list, so getView runs again and finds the
                // saved file.
                Bitmap resultImg = setMiniCarImg(mDataList.get(position).getCar_seq(), mDataList.get(position).getCar_profile());
                if (resultImg != null) {
                    holder.thumbNail.setImageBitmap(resultImg);
                } else {
                    holder.thumbNail.setImageDrawable(null);
                    String photoUrl = getResources().getString(R.string.imageurl) + "/" + mDataList.get(position).getCar_seq() +
                                      "/" + mDataList.get(position).getCar_profile();
                    // Once any download has failed, isLoadImg blocks new ones, so rows stay blank
                    // until the next onResume.
                    if(!isLoadImg)
                        new DownLoadMinImg().execute(photoUrl, mDataList.get(position).getCar_seq());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                holder.carName.setText(mDataList.get(position).getCar_name());
                // A row matching the static car_seq gets the selected background. All other rows
                // get the plain one.
                if (car_seq.compareTo(mDataList.get(position).getCar_seq()) != 0) {
                    holder.background.setBackgroundResource(R.drawable.list_noselect_dark);
                } else {
                    holder.background.setBackgroundResource(R.drawable.list_select_dark);
                }
                // Recycled rows get their tag reset here, so a click always reports the position
                // this row now shows.
                holder.updateBtn.setTag(position);
                holder.updateBtn.setOnClickListener(this);
            }catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }//getView

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }

        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
            m_selectedCar_seq = mDataList.get(position).getCar_seq();
            loadingStart();
            updateThread statusThread = new updateThread();
            statusThread.setDaemon(true);
            statusThread.start();
        }
    }//adapter


    class viewHolder {
        RelativeLayout background;
        CircularImageView thumbNail;
        TextView carName;
        Button updateBtn;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MycarSettingList item = mDataList.get(position);
        if(car_seq.compareTo(item.getCar_seq()) != 0){
            int  nDemosInfo = prefs.getInt("demos", 1);
            if(nDemosInfo == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("car_seq", item.getCar_seq());
                bundle.putString("car_name", item.getCar_name());
                bundle.putString("car_profile", item.getCar_profile());
                bundle.putString("car_ver", item.getDevice_version());
                if(item.getBle_auth() != null)
                    bundle.putString("ble_auth", item.getBle_auth());
                if(item.getBle_mac() != null)
                    bundle.putString("ble_mac", item.getBle_mac());
                if(item.getBle_table() != null)
                    bundle.putString("ble_table", item.getBle_table());
                if(item.getBle_version() != null)
                    bundle.putString("ble_version", item.getBle_version());

                Intent intent = new Intent(this, changeCarDark.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1550);
            }else{
                startActivity(new Intent(this, demosAlert.class));
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1550 && resultCode == RESULT_OK){
            deleteMycarImg();
            ImageDownloader.download(getApplicationContext(), getResources().getString(R.string.imageurl) + "/" + prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);
        }
    }

    /**
     * Runs getData off the main thread. It is started only by message 4.
     */
    class BackThread3 extends Thread {
        @Override
        public void run() {
            getData();
        }
    }

    /**
     * Posts the auth code, member seq, push token and device type "A" as a form. The auth code is
     * decrypted with the key in the "macaddress" preference. The reply is then parsed into a new
     * list. If the request or the read fails, result keeps "11", which is not a JSON object, so
     * parsing throws and message -3 is sent.
     */
    public void getData() {
        String m_key = prefs.getString("macaddress", "");
        DescryptDES decryptDES = new DescryptDES(m_key);

        String authcode = prefs.getString("authcode", "");
        authcode = decryptDES.decrypt(authcode);
        String mem_seq = prefs.getString("mem_seq", "");
        String regId = prefs.getString("regID", "");

        String device_type = "A";

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("authcode", authcode));
        postParameters.add(new BasicNameValuePair("mem_seq", mem_seq));
        postParameters.add(new BasicNameValuePair("device_token", regId));
        postParameters.add(new BasicNameValuePair("device_type", device_type));

        String result = "11";
        InputStream is = null;
        HttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParameters);

            HttpPost httppost = new HttpPost(getResources().getString(R.string.morenum3_1url2));

            httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            is = entity.getContent();

        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // convert response to string
        try {
            // The reply's lines are joined with no separators. A null stream from a failed request
            // throws here and is caught, leaving result at "11".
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
            try { if (is != null) is.close(); } catch (Exception ignored) { }
        } finally {
            // The connection manager is shut down only after the body has been read, because the
            // stream depends on it.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }
        // Rows are collected in a new list and handed to the main thread with message 1, so a
        // failed or rejected reply leaves the shown list as it was.
        ArrayList<MycarSettingList> newList = new ArrayList<MycarSettingList>();
        try {
            JSONObject json_data = new JSONObject(result);
            int code = json_data.getInt("result");
            // Reply code 1 sends the list as message 1. Code -1 sends message -1 (error toast),
            // and code -2 sends message -2 (back to login). Any other code sends nothing, so the
            // loading overlay waits for the 30-second timeout.
            switch (code) {
                case 1:
                    // "data" holds a JSON array as a string, so it is parsed a second time.
                    JSONArray subArray = new JSONArray(json_data.getString("data"));

                    for(int i = 0; i< subArray.length(); i++) {
                        MycarSettingList cl = new MycarSettingList();
                        JSONObject jSubobj = subArray.getJSONObject(i);

                        // These four fields are required. If any row lacks one, the JSONException
                        // aborts the whole loop, no list is sent, and message -3 follows.
                        cl.setCar_name(jSubobj.getString("car_name"));
                        cl.setCar_profile(jSubobj.getString("car_profile"));
                        cl.setCar_seq(jSubobj.getString("car_seq"));
                        cl.setDevice_version(jSubobj.getString("device_version"));

                        if(jSubobj.has("ble_version"))
                            cl.setBle_version(jSubobj.getString("ble_version"));

                        // getMacAddr needs at least 12 characters. A shorter value leaves ble_mac unset.
                        if(jSubobj.has("ble_mac") && jSubobj.getString("ble_mac").length() >= 12)
                            cl.setBle_mac(getMacAddr(jSubobj.getString("ble_mac")));

                        if(jSubobj.has("ble_auth"))
                            cl.setBle_auth(jSubobj.getString("ble_auth"));

                        if(jSubobj.has("ble_table"))
                            cl.setBle_table(jSubobj.getString("ble_table"));

                        // For the current car, the version fields are also filled in.
                        // "main_version" and "modem_version" are required only on this row.
                        if (jSubobj.getString("car_seq").compareTo(prefs.getString("car_seq", "")) == 0) {
                            main_version = jSubobj.getString("main_version");
                            modem_version = jSubobj.getString("modem_version");
                            device_version = jSubobj.getString("device_version");
                            if(jSubobj.has("ble_version")) {
                                // For example, device "1.2" with BLE "3.0" is shown as "1.2 /
                                // 3.0".
                                device_version += " / " + jSubobj.getString("ble_version");
                                isBleUse = true;
                            } else {
                                isBleUse = false;
                            }
                        }

                        if (jSubobj.has("tel_num")) {
                            cl.setTelNumber(jSubobj.getString("tel_num"));
                            // The phone number is shown only for the current car. Every row stores
                            // its own number.
                            if(jSubobj.getString("car_seq").compareTo(prefs.getString("car_seq", "")) == 0)
                                device_tel = jSubobj.getString("tel_num");
                        }

                        newList.add(cl);

                    }
                    mHandler.sendMessage(mHandler.obtainMessage(1, newList));
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;
                case -2:
                    mHandler.sendEmptyMessage(-2);
                    break;
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }
    }//getdata()
    /**
     * Runs on BackThread2 after save. It sends a multipart form with the auth code, member seq,
     * current car seq, the edited name and type "A", plus the photo as JPEG at quality 100 when
     * one was picked. The reply code becomes message 0 (success), -1, or -2 for every other code.
     * When nothing can be read or parsed, it becomes message -3.
     */
    public void setData() {
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

        // The timeouts are set by parameter name, with the same httpTimeOut value for connecting
        // and for reading.
        httpClient.getParams().setParameter("http.connection.timeout" , Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));

        httpClient.getParams().setParameter("http.socket.timeout", Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));

        HttpPost httpPost = new HttpPost(getResources().getString(R.string.morenum3_1url) );

        InputStream is = null;

        try {
            MultipartEntity ml = new MultipartEntity();

            String m_key = prefs.getString("macaddress", "");
            DescryptDES decryptDES = new DescryptDES(m_key);

            String authcode = prefs.getString("authcode", "");
            authcode = decryptDES.decrypt(authcode);

            ml.addPart("authcode", new StringBody(authcode, Charset.forName("UTF-8")));
            ml.addPart("mem_seq", new StringBody(prefs.getString("mem_seq", ""), Charset.forName("UTF-8")));
            ml.addPart("car_seq", new StringBody(prefs.getString("car_seq", ""), Charset.forName("UTF-8")));
            ml.addPart("car_name", new StringBody(moreNum3_tv1.getText().toString(), Charset.forName("UTF-8")));
            ml.addPart("device_type", new StringBody("A", Charset.forName("UTF-8")));

            Log.d("dbg", "checkImg setData  "+checkImg);
             // The photo is uploaded only when the view holds a drawable and checkImg is 1 or
             // more.
             if(myCarPhoto.getDrawable() != null){
               if(checkImg>=1){ // setData  1이상 바뀐상태
                         if(checkImg >=1){
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                           if(myCarPhoto != null) {
                                BitmapDrawable dr = (BitmapDrawable) myCarPhoto.getDrawable();
                                if(dr != null) {
                                    dr.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                    byte[] data = stream.toByteArray();

                                    // The upload name is unique per save through the current
                                    // millisecond count, and m_filePath keeps it for message 0.
                                    m_filePath = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpeg";

                                    ml.addPart("car_photo", new ByteArrayBody(data, m_filePath));
                                }
                            }//end myCarPhoto !=null
                    }
                }
            }
            httpPost.setEntity(ml);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            is = resEntity.getContent();
        } catch (ClientProtocolException e) {
            Log.i("setImg Error: ", "Error");
        } catch (IOException e) {
            Log.i("setImg Error: ", "Error");
        }
        String result = "11";
        // convert response to string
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
            try { if (is != null) is.close(); } catch (Exception ignored) { }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }


        try {
            JSONObject json_data = new JSONObject(result);
            // Code 1 means saved (message 0) and -1 gives message -1. Any other code goes to
            // message -2, which sends the user to login.
            if (json_data.getInt("result") == -1) {
                mHandler.sendEmptyMessage(-1);

            }else if (json_data.getInt("result") == 1) {
                mHandler.sendEmptyMessage(0);
            }else{
                mHandler.sendEmptyMessage(-2);
            }

        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }
        return;
    }

    /**
     * Created in a field initializer on the thread that builds the activity, so every case runs on
     * the main thread. This is the only place worker results touch views or mDataList.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fires 30 seconds after loadingStart if nothing has stopped loading first. It
                // closes the overlay.
                case -100://로딩 타이머
                    mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
                    loadingStop();
                    break;
                case -4:
                    loadingStop();
                    Toast.makeText(myCarSettingDark.this, getResources().getString(R.string.non_update), Toast.LENGTH_LONG).show();
                    break;
                // Shows only a toast and does not close the overlay, so that is left to the
                // timeout message.
                case -3:
                    Toast.makeText(myCarSettingDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                    break;
                // Closes the overlay, opens the login screen and finishes this activity.
                case -2:
                    loadingStop();
                    Toast.makeText(myCarSettingDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(myCarSettingDark.this, loginDark.class);
                    startActivity(intent);

                    finish();
                    break;
                case -1:
                    loadingStop();
                    Toast.makeText(myCarSettingDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
                    break;
                // After a successful save, the edited name is always stored. "car_profile" changes
                // only when m_filePath is set.
                case 0:
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("car_name", moreNum3_tv1.getText().toString());
                    // When no photo went up in this save, m_filePath is null or still holds an
                    // earlier upload's name. A null value leaves "car_profile" as it is.
                    if(m_filePath != null){
                        Log.d("m_filePath  car_profile", m_filePath);
                        ed.putString("car_profile", m_filePath);
                    }

                    // This reads the value stored before this edit, because the editor's changes
                    // are not visible until apply(). If no name was put above and the old profile
                    // was "profile.jpeg" (or unset, which gives the same default), it is written
                    // back.
                    else if(prefs.getString("car_profile", "profile.jpeg").compareTo("profile.jpeg") == 0)
                        ed.putString("car_profile", "profile.jpeg");
                    ed.apply();


                    Log.d("dbg", "checkImg Handler0  "+checkImg);


                    // If the photo was not changed, the cached file is shown when present and
                    // downloaded otherwise. If it was changed, the cache is cleared and the
                    // just-uploaded name is downloaded.
                    if(checkImg == 0) {
                        String filepath_mark = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + m_MagicarFolder + File.separator + prefs.getString("car_profile","");
                        File imageFile = new File(filepath_mark);
                        if (!imageFile.exists()) {
                            ImageDownloader.download(getApplicationContext(), getResources().getString(R.string.imageurl) + "/" + prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);
                        } else {
                            setMyCarImage();
                        }
                    }else{
                        deleteMycarImg();
                        ImageDownloader.download(getApplicationContext(), getResources().getString(R.string.imageurl) + "/" + prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);
                    }
                    checkImg = 0;
                    // The list is refreshed through message 4 one second later.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(4), 1000);
                    break;
                case 1:
                    // The list is replaced in place and the adapter notified, so the ListView
                    // keeps the same backing list.
                    mDataList.clear();
                    mDataList.addAll((ArrayList<MycarSettingList>) msg.obj);
                    m_carListAdapter.notifyDataSetChanged();
                    moreNum3_aa.setText(main_version);
                    moreNum3_bb.setText(modem_version);
                    moreNum3_cc.setText(device_version);
                    mTel_value.setText(device_tel);

                    // checkBLE runs after the version fields are set, and isBleUse reflects the
                    // row just parsed.
                    checkBLE();
                    loadingStop();
                    break;
                // An update is pending. "update_time" is reset to 0 and the main menu is brought
                // forward with CLEAR_TOP and prevNum 0.
                case 3:
                    loadingStop();
                    ed = prefs.edit();
                    ed.putLong("update_time", 0);
                    ed.apply();

                    Bundle bundle = new Bundle();
                    bundle.putInt("prevNum", 0);
                    Context context = getApplicationContext();
                    intent = new Intent(context, mainMenu.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Starts a fresh getData on a daemon thread, whose result comes back as message 1,
                // -1, -2 or -3.
                case 4:
                    BackThread3 cThread3 = new BackThread3();
                    cThread3.setDaemon(true);
                    cThread3.start();
            }
        }
    };

    class BackThread2 extends Thread {
        @Override
        public void run() {
            setData();
        }
    }

    @Override
    public void onResume() {
        // Clears isLoadImg so thumbnails may download again. It also refreshes car_seq before the
        // list next renders, because getView compares against it.
        super.onResume();
        isLoadImg = false;
        setFont();
        car_seq = prefs.getString("car_seq", "");


        // A resumeInt of 0 means a full reload. In demo mode it only sets resumeInt to 1.
        // Otherwise it fills the name, picks a photo source and sends message 4 to load the list.
        if(resumeInt == 0){
            int  nDemosInfo = prefs.getInt("demos", 1);

            if(nDemosInfo == 1){
                resumeInt = 1;
            }else{
                Log.d("dbg", "checkImg onResume  "+checkImg);

                moreNum3_tv1.setText(prefs.getString("car_name", "My car"));
                // With an unchanged photo, the loading overlay starts and the photo comes from the
                // cache or a download. A changed photo is shown from the URI in the "ImageUrl"
                // preference instead.
                if(checkImg == 0) {
                    loadingStart();

                    String profileName = prefs.getString("car_profile", "profile.jpg");
                    profileName = profileName.replaceAll("", "");
                    if(profileName.compareTo("") == 0)
                        profileName = "sldkjfsljfsdlkkj.png";
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("car_profile", profileName);
                    ed.apply();
                    String filepath_mark = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + m_MagicarFolder + File.separator + profileName;
                    File imageFile = new File(filepath_mark);
                    if (!imageFile.exists()) {
                        ImageDownloader.download(getApplicationContext(), getResources().getString(R.string.imageurl) + "/" + prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);
                    } else {
                        setMyCarImage();
                    }
                }else{
                    String ImageUrl = prefs.getString("ImageUrl","");
                    if(ImageUrl != null && ImageUrl.trim().length() > 0 ){
                        Uri uri = Uri.parse(ImageUrl);
                        myCarPhoto.setImageURI(uri);

                    }
                }
                mHandler.sendEmptyMessage(4);
            }
        }else{
            // Reached when returning from the loading overlay or an alert. It resets the flag and
            // reloads the photo only. A newly picked photo is shown again from "ImageUrl" when
            // checkImg is set.
            resumeInt = 0;

            ImageDownloader.download(getApplicationContext(), getResources().getString(R.string.imageurl) + "/" + prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);

            Log.d("dbg", "checkImg onResume 22 "+checkImg);

                if(checkImg != 0) {
                    String ImageUrl = prefs.getString("ImageUrl", "");
                    if (ImageUrl != null && ImageUrl.trim().length() > 0) {
                        Uri uri = Uri.parse(ImageUrl);
                        myCarPhoto.setImageURI(uri);
                    }
                }


        }
        setAppTheme();
    }

    @Override
    public void onBackPressed() {
        ((tabMore)getParent()).onBackPressed();
    }

    /**
     * Every call queues one more timeout message. loadingStop removes all of them at once by code.
     */
    public void loadingStart(){
        Log.d("dbg", "mycarsetting loadingStart");
        mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);

        Intent intent = new Intent(this, loadingAct_remote.class);
        startActivity(intent);
    }
    /**
     * Setting resumeInt to 1 makes the resume that follows the overlay's close skip a second full
     * reload.
     */
    public void loadingStop(){
        mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
        loadingAct_remote.finishAct();
        resumeInt = 1;
    }


    /**
     * Takes the image URL and the car seq. The file is saved as seq + last URL segment, so
     * ".../12/a.jpeg" with seq "12" becomes "12a.jpeg", the same name setMiniCarImg looks for.
     */
    class DownLoadMinImg extends AsyncTask<String, String, Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... param) {
            Bitmap bm = null;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                URL url = new URL(param[0]);

                String fileUrl = param[0];

                URLConnection conn = url.openConnection();
                conn.connect();
                conn.getContentLength();

                bis = new BufferedInputStream(conn.getInputStream());
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes at full size.
                options.inSampleSize = 1;

                options.inPurgeable = true;
                options.inDither = true;

                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Magicarmobile"
                        + File.separator;
                File file = new File(path);
                // The folder is created on first use. The ".nomedia" file keeps the media scanner
                // from listing these images.
                if (!file.exists()) {
                    file.mkdirs();
                }

                File nomediaFile = new File(path+".nomedia");
                if(!nomediaFile.exists())
                {
                    try {
                        nomediaFile.createNewFile();
                    }catch(IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                File imageFile = new File(path+param[1]+fileUrl.substring(fileUrl.lastIndexOf("/")+1,fileUrl.length()));

                bm = BitmapFactory.decodeStream(bis, null, options);

                try {
                    fos = new FileOutputStream(imageFile);
                    // If decoding failed, bm is null and the exception is caught here. The file
                    // opened above may then stay empty, so isLoadImg is set to stop further
                    // downloads until the next onResume.
                    bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                }catch(Exception e)
                {
                    isLoadImg = true;
                }finally{
                    if(fos != null)
                    {
                        try {
                            fos.close();
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                isLoadImg = true;
                e.printStackTrace();
            }finally{
                try {
                    if(bis != null)
                    {
                        bis.close();
                    }
                }catch(Exception e)
                {
                    isLoadImg = true;
                    e.printStackTrace();
                }
            }

            return bm;
        }
        @Override
        protected void onPostExecute(Bitmap bm) {
            m_carListAdapter.notifyDataSetChanged();
        }

    }//down load img

    /**
     * Decodes <folder>/<car_profile>. If the file is missing or unreadable, decodeFile gives null
     * and the view is cleared.
     */
    private void setMyCarImage() {
        String filepath_mark = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + m_MagicarFolder + File.separator + prefs.getString("car_profile","");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bm = BitmapFactory.decodeFile(filepath_mark, options);

        myCarPhoto.setImageBitmap(bm);
    }

    /**
     * Joins car seq and profile name with no separator, matching DownLoadMinImg's file names. It
     * returns null when no such file decodes.
     */
    private Bitmap setMiniCarImg(String str1, String str2) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bm = null;
        String filepath_mark = "";
        try {
            filepath_mark = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + m_MagicarFolder + File.separator + str1 + str2;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFile(filepath_mark, options);

        }catch(Exception e){
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Picks the larger of the two integer size ratios. For example, 800x600 to 200x200 gives 4
     * against 3, so 4. Both requested sizes divide, so they must not be 0. A zero original size
     * returns 1.
     */
    public static int calSampleSize(int origin_width, int origin_height, int req_width, int req_height)
    {
        int inSampleSize = 1;
        if( origin_width == 0 || origin_height == 0 )
            return inSampleSize;

        int bigside = (origin_width  / req_width ) > (origin_height  / req_height ) ? (origin_width  / req_width )  : (origin_height  / req_height );

        if (origin_width  == 0 || origin_height == 0) {
            return inSampleSize;
        } else {
            inSampleSize = bigside;
        }
        return inSampleSize;
    }

    /**
     * Clears the photo view, then deletes every plain file in the image folder, including all
     * thumbnails and ".nomedia"; subfolders stay. If the folder is missing, it is created one
     * level deep.
     */
    private void deleteMycarImg(){

        myCarPhoto.setImageDrawable(null);

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Magicarmobile"
                + File.separator;
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] imgFile = file.listFiles();
                if (imgFile != null) {
                    for (int i = 0; i < imgFile.length; i++) {
                        if (!imgFile[i].isDirectory()) {
                            String fileName = imgFile[i].getName();

                            File fileRenameFrom = new File(path + fileName);
                            fileRenameFrom.delete();

                        }
                    }
                }
            }
        } else {
            file.mkdir();
        }

    }


    @Override
    public void onClick(View v) {
        if(v.equals(m_saveBtn)){
            moreNum3_tv1.setFocusable(false);
            moreNum3_tv1.setFocusableInTouchMode(false);
            moreNum3_tv1.setClickable(false);

            myCarPhoto.setOnClickListener(null);


            m_saveBtn.setVisibility(View.GONE);
            m_editBtn.setVisibility(View.VISIBLE);

            moreNum3_tv1.setEnabled(false);

            loadingStart();

            BackThread2 saveThread = new BackThread2();
            saveThread.setDaemon(true);
            saveThread.start();
        }else if(v.equals(m_editBtn)){
            int  nDemosInfo = prefs.getInt("demos", 1);

            if(nDemosInfo == 1){
                startActivity(new Intent(this, demosAlert.class));
            }else{
                m_saveBtn.setVisibility(View.VISIBLE);
                m_editBtn.setVisibility(View.GONE);

                moreNum3_tv1.setEnabled(true);

                // The photo listener is attached only in edit mode. Save removes it again.
                myCarPhoto.setOnClickListener(mClickListener);

                moreNum3_tv1.setFocusable(true);
                moreNum3_tv1.setFocusableInTouchMode(true);
                moreNum3_tv1.setClickable(true);
                moreNum3_tv1.performClick();
            }
        }else if(v.equals(m_backBtn)){
            onBackPressed();
        }
    }

    /**
     * Handles photo taps in edit mode. Demo mode shows an alert, and otherwise setPhotoDark starts
     * through a one-shot PendingIntent.
     */
    View.OnClickListener mClickListener = new View.OnClickListener(){
        public void onClick(View view){
            if(view.equals(myCarPhoto)){
                int  nDemosInfo = prefs.getInt("demos", 1);

                if(nDemosInfo == 1){
                    // Setting resumeInt to 1 makes the resume after the alert only reload the
                    // photo, not the whole list.
                    myCarSettingDark.resumeInt = 1;

                    Intent intent = new Intent(myCarSettingDark.this, demosAlert.class);
                    myCarSettingDark.this.startActivity(intent);
                }else{
                    Intent intent = new Intent(myCarSettingDark.this ,  setPhotoDark.class);

                    PendingIntent pie = PendingIntent.getActivity(myCarSettingDark.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pie.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }//photo

        }
    };

    /**
     * Draws an opaque circle centred in the bitmap with radius width/2, then uses SRC_IN to keep
     * the source pixels only inside it. For 100x80, the radius of 50 exceeds the half-height of
     * 40, so the circle is cut at the top and bottom.
     */
    public  Bitmap BitmapCircularCroper (Bitmap bitmap)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return  output;
    }

    /**
     * Stores each comma-separated item under "ble_keyTable0", "ble_keyTable1" and so on. For
     * example, "a,b" writes two keys. Keys from a longer earlier table are left in place.
     */
    private void saveKeyTable(String str) {
        String arr[] = str.split(",");

        SharedPreferences.Editor ed = prefs.edit();
        for (int i = 0; i < arr.length; i++)
        {
            ed.putString("ble_keyTable"+Integer.toString(i), arr[i]);
        }
        ed.apply();
    }

    /**
     * Turns 12 characters into colon pairs, so "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6".
     * Characters past 12 are dropped, and a shorter string throws.
     */
    private void saveMAcAddress(String str)
    {
        SharedPreferences.Editor ed = prefs.edit();
        str = str.substring(0, 2) + ":" + str.substring(2, 4) + ":" + str.substring(4, 6) + ":" + str.substring(6, 8) + ":" + str.substring(8, 10) + ":" + str.substring(10, 12);
        ed.putString("shkey_setting_serachmac_data", str);
        ed.apply();
    }

    /**
     * Uses the same pairing as saveMAcAddress without storing it. getData calls it only for values
     * of at least 12 characters.
     */
    private String getMacAddr(String str)
    {
        String macStr = str.substring(0, 2) + ":" + str.substring(2, 4) + ":" + str.substring(4, 6) + ":" + str.substring(6, 8) + ":" + str.substring(8, 10) + ":" + str.substring(10, 12);
        return macStr;
    }

    /**
     * When the current car has no BLE, it turns off the connect and auto-door settings and
     * broadcasts the stop_service action.
     */
    private void checkBLE(){
        if(!isBleUse){
            Log.d("dbg", "isBleUse  "+isBleUse);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("connect_setting",false);
            ed.putBoolean("autodoor_enable",false);
            ed.apply();
            sendBroadcast(new Intent("com.raltero.magicarmobile.stop_service"));
        }else{
            Log.d("dbg", "isBleUse  "+isBleUse);
        }
    }

    /**
     * Posts the auth data, the selected car seq, the device id and a language code. The result is
     * message 3 when "update_yn" is "Y" and -4 when it is not. Code -1 gives message -1, other
     * codes send nothing, and parse failures give -3.
     */
    public void getUpdateData(String url, String carserq)
    {
        SharedPreferences prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);
        String language = getResources().getConfiguration().locale.getLanguage();
        String temLan = Locale.getDefault().toString();
        // The language from the configuration is always overwritten. Only a default locale of
        // exactly "en_US" gives "en"; every other locale, such as "en_GB", gives "ko".
        if(temLan.compareTo("en_US") == 0)
            language = "en";
        else
            language = "ko";

        String device_type = "A";

        String devieId = prefs.getString("device_id","");

        String m_key = prefs.getString("macaddress", "");
        DescryptDES decryptDES = new DescryptDES(m_key);

        String authcode = prefs.getString("authcode", "");
        authcode = decryptDES.decrypt(authcode);
        String mem_seq = prefs.getString("mem_seq", "");

        String regId = prefs.getString("regID", "");

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        postParameters.add(new BasicNameValuePair("authcode", authcode));
        postParameters.add(new BasicNameValuePair("mem_seq", mem_seq));
        postParameters.add(new BasicNameValuePair("car_seq", m_selectedCar_seq));
        postParameters.add(new BasicNameValuePair("device_token", regId));
        postParameters.add(new BasicNameValuePair("device_type", device_type));
        postParameters.add(new BasicNameValuePair("device_id", devieId));
        postParameters.add(new BasicNameValuePair("language", language));

        String result = "";
        InputStream is = null;
        HttpClient httpclient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);

            httppost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            is = entity.getContent();

        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // convert response to string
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
            try { if (is != null) is.close(); } catch (Exception ignored) { }
            // A failed request leaves a null stream, which ends up here. "11" then makes parsing
            // throw, so message -3 is sent.
            result = "11";
        } finally {
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }
        try {
            JSONObject json_data = new JSONObject(result);
            int code = json_data.getInt("result");
            switch(code) {
                case 1:
                    if (json_data.getString("update_yn").equals("Y")) {
                        mHandler.sendEmptyMessage(3);
                    }else{
                        mHandler.sendEmptyMessage(-4);
                    }
                    break;
                case -1:
                    String strError = json_data.getString("msg");
                    mHandler.sendEmptyMessage(-1);
                    break;
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(-3);
            e.printStackTrace();
        }
    }

    /**
     * Runs getUpdateData on the status URL. It is started as a daemon thread from the row's update
     * button.
     */
    class updateThread extends Thread {

        @Override
        public void run() {
            getUpdateData(getResources().getString(R.string.main_statusurl), m_selectedCar_seq);
        }
    }

    private void setAppTheme(){
    }

}//class
