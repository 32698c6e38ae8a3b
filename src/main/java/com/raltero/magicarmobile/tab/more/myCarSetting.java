/*
 * Shows the current car's name, photo, firmware versions and phone number, along with a list of
 * the member's cars, and lets the user rename the car, change its photo, switch cars or ask
 * whether a car has an update. Every server call runs on its own daemon thread and reports back
 * only by posting a code to mHandler, which runs on the main thread and changes the views.
 * onResume shows the photo from the cache folder or the server, then posts 4, which starts
 * getData; its reply code 1 fills the list and labels. Saving runs setData; its code 0 stores the
 * results and posts 4 again one second later. The static fields myCarPhoto, checkImg, resumeInt
 * and car_seq, the "profile" preferences and the image folder on external storage are shared
 * across these paths. Each server call first calls loadingStart, and loadingStop or a 30-second
 * timeout message closes the loading screen.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.raltero.magicarmobile.popup.changeCar;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.setPhoto;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's item click listener and the click listener for the save, edit and back
 * buttons. Clicks on myCarPhoto go to mClickListener instead, and only while edit mode has
 * attached it.
 */
public class myCarSetting extends fontActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private TextView m_titleTxt,saveBtn,m_backBtn,m_editBtn,moreNum3_a,moreNum3_b,moreNum3_c,moreNum3_aa,moreNum3_bb,moreNum3_cc,mTel_title,mTel_value,carlistTxt;
	/**
	 * Static and read as myCarSetting.myCarPhoto from the receiver and the result paths. onDestroy
	 * clears it only if its context is this instance.
	 */
	public static CircularImageView myCarPhoto;
	/**
	 * At 1 or more, setData uploads the shown photo and onResume shows the ImageUrl preference
	 * instead of the cached profile image. Message 0 resets it to 0.
	 */
	public static int checkImg = 0;
	/**
	 * Posted 30000 ms after loadingStart. It closes the loading screen when no reply code has done
	 * so first.
	 */
	private static final int FINISH_LOADING_TIMEOUT = -100;
	private 	Animation animation3;
	private 	Animation animation4;
	/**
	 * Folder under external storage that holds the profile image and the list thumbnails.
	 * deleteMycarImg empties it.
	 */
	private String m_MagicarFolder = "Magicarmobile";
	private EditText moreNum3_tv1;
	private SharedPreferences prefs;
	private BroadcastReceiver m_clIntentReceiver;
	/**
	 * Set by setData to the generated upload name when a photo is sent. Message 0 stores it as
	 * car_profile whenever it is non-null.
	 */
	private String m_filePath = null;
	/**
	 * Action that makes the receiver clear the folder and download the current car's photo again.
	 */
	private final String UPDATE_FINISHED = "com.raltero.magicarmobile.MYCARCHANGE";
	/**
	 * When 1, the next onResume only downloads the photo again and resets this to 0. loadingStop
	 * and the demos branches set it to 1.
	 */
	public static int resumeInt = 0;
	/**
	 * Id of the current car, read again from preferences on each onResume. Row clicks and row
	 * backgrounds compare against it.
	 */
	public static String car_seq;
	private ListView mLvServer;
	private String main_version;
	private String modem_version;
	private String device_version;
	private String device_tel;
	private myCarListAdapter m_carListAdapter;
	private ArrayList<MycarSettingList> mDataList;
	/**
	 * Set by a row's update button before updateThread starts. getUpdateData sends it as car_seq.
	 */
	private String m_selectedCar_seq;
	/**
	 * Becomes true when a thumbnail download fails or decodes to null. After that, getView starts
	 * no more downloads until onResume clears it.
	 */
	private Boolean isLoadImg = false;
	private ViewGroup m_background;
	/**
	 * Set by getData from the current car's entry: true only when that entry has ble_version.
	 * checkBLE reads it.
	 */
	private Boolean isBleUse = false;

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.mycarsetting);
		  
		prefs = getSharedPreferences("profile",Context.MODE_PRIVATE);
		mLvServer = (ListView)findViewById(R.id.moreNum3_Lv);
		mDataList = new ArrayList<MycarSettingList>();
		// The adapter reads mDataList directly, so the list is created first.
		m_carListAdapter = new myCarListAdapter(getApplicationContext());
		mLvServer.setAdapter(m_carListAdapter);
		mLvServer.setDivider(null);
		mLvServer.setOnItemClickListener(this);

        moreNum3_aa= (TextView)findViewById(R.id.moreNum3_aa);
        moreNum3_bb= (TextView)findViewById(R.id.moreNum3_bb);
        moreNum3_cc= (TextView)findViewById(R.id.moreNum3_cc);
        myCarPhoto = (CircularImageView)findViewById(R.id.moreNum3_Photo);
        myCarPhoto.setBorderWidth(0);
         
        moreNum3_tv1= (EditText)findViewById(R.id.moreNum3_tv1);
        
        animation3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
  	  	animation4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
  	  	
  	  	m_titleTxt= (TextView)findViewById(R.id.titleTxt);
  	  	saveBtn= (TextView)findViewById(R.id.saveBtn);
  	  	m_backBtn= (TextView)findViewById(R.id.backBtn);
  	  	m_editBtn= (TextView)findViewById(R.id.editBtn);
  	  	moreNum3_a= (TextView)findViewById(R.id.moreNum3_a);
  	  	moreNum3_b= (TextView)findViewById(R.id.moreNum3_b);
  	  	moreNum3_c= (TextView)findViewById(R.id.moreNum3_c);
  	  	carlistTxt = (TextView)findViewById(R.id.carlistTxt);
  	  	// The photo gets no listener here. The edit button attaches mClickListener.
  	  	saveBtn.setOnClickListener(this);
  	  	m_backBtn.setOnClickListener(this);
  	  	m_editBtn.setOnClickListener(this);
  	  	
  	  	mTel_title = (TextView)findViewById(R.id.tel_title);
  	  	mTel_value = (TextView)findViewById(R.id.tel_value);
  	  	// Registered here and unregistered in onDestroy by closeBroadcast.
  	  	initBroadcast();
  	  	m_background = (ViewGroup) findViewById(R.id.background);
	}
	
	/**
	 * Unregisters any earlier receiver first, so at most one is registered. On UPDATE_FINISHED it
	 * clears the image folder and downloads the car_profile image of the stored car_seq.
	 */
	private void initBroadcast() {
		if(m_clIntentReceiver != null) {
			closeBroadcast();
			m_clIntentReceiver=null;
		}
		m_clIntentReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	          if(intent.getAction().equals(UPDATE_FINISHED)) {
	        	  	deleteMycarImg();
					// Despite its name, this holds the profile file name, not a car id.
					String m_selected_car_seq = prefs.getString("car_profile", "profile.jpeg");
					// URL is imageurl/car_seq/car_profile. For car_seq "12" with the default
					// profile, that is imageurl/12/profile.jpeg.
					ImageDownloader.download(getApplicationContext(),getResources().getString(R.string.imageurl)+"/"+prefs.getString("car_seq", "")+"/"+m_selected_car_seq, myCarSetting.myCarPhoto);
	          }
	        }
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UPDATE_FINISHED);
		registerReceiver(m_clIntentReceiver, intentFilter);	
	}
	
	private void closeBroadcast() {
		if(m_clIntentReceiver != null) {
			unregisterReceiver(m_clIntentReceiver);
			m_clIntentReceiver=null;
		}
	}
	
	@Override
	protected void onDestroy() {
		closeBroadcast();
		// Leaves the static view alone if a newer instance has already replaced it.
		if(myCarPhoto != null && myCarPhoto.getContext() == this) myCarPhoto = null;
		super.onDestroy();
	}	
		
	/**
	 * Called from each onResume, so both typefaces are loaded from assets again every time.
	 */
	private void setFont(){
		Typeface rTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface bTypeface = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
        
        m_titleTxt.setTypeface(rTypeface);
        m_backBtn.setTypeface(rTypeface);
        saveBtn.setTypeface(rTypeface);
        m_editBtn.setTypeface(rTypeface);
        moreNum3_a.setTypeface(rTypeface);
        moreNum3_b.setTypeface(rTypeface);
        moreNum3_c.setTypeface(rTypeface);
        moreNum3_aa.setTypeface(rTypeface);
        moreNum3_bb.setTypeface(rTypeface);
        moreNum3_cc.setTypeface(rTypeface);
        carlistTxt.setTypeface(bTypeface);
        moreNum3_tv1.setTypeface(bTypeface);
        
        mTel_title.setTypeface(rTypeface);
        mTel_value.setTypeface(rTypeface);
	}
		
	/**
	 * Tapping the current car does nothing. Tapping another car opens changeCar for request 1550
	 * with that row's data when demos is 0. Any other demos value, including the default 1 when
	 * the key is unset, opens demosAlert instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2,
			long id) {
		MycarSettingList nsl;
		nsl = mDataList.get(arg2);
		// car_seq is filled by onResume, which runs before any item can be tapped.
		if(car_seq.compareTo(nsl.getCar_seq()) !=0){
			if(prefs.getInt("demos",1) == 0){
				Bundle extras = new Bundle();
				extras.putString("car_seq", nsl.getCar_seq());
				extras.putString("car_name", nsl.getCar_name());
				extras.putString("car_profile", nsl.getCar_profile());
				extras.putString("car_ver", nsl.getDevice_version());
				// Each BLE key is put only when the server sent it for that car, because getData
				// leaves the missing ones null.
				if(nsl.getBle_auth()!=null) extras.putString("ble_auth", nsl.getBle_auth());	
				if(nsl.getBle_mac()!=null) extras.putString("ble_mac", nsl.getBle_mac());	
				if(nsl.getBle_table()!=null) extras.putString("ble_table", nsl.getBle_table());
				if(nsl.getBle_version()!=null) extras.putString("ble_version", nsl.getBle_version());
				Intent i = new Intent(myCarSetting.this, changeCar.class);
		     	i.putExtras(extras);
				// 1550 is matched in onActivityResult.
				startActivityForResult(i,1550);  
			}else {
				Intent i = new Intent(myCarSetting.this,demosAlert.class);
				startActivity(i);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Only a RESULT_OK reply to 1550 refreshes the photo. It reads car_seq and car_profile
	        // from preferences again, then clears the folder and downloads.
	        if(requestCode == 1550) {
	            if(resultCode == RESULT_OK){
	            		
	            		deleteMycarImg();
						String m_selected_car_seq = prefs.getString("car_profile", "profile.jpeg");
						ImageDownloader.download(getApplicationContext(),getResources().getString(R.string.imageurl)+"/"+prefs.getString("car_seq", "")+"/"+m_selected_car_seq, myCarSetting.myCarPhoto);
	            }
	        }
	}   
	
	/* 모바일 서버에 차량리스트/버전정보 가져오기*/
	public void getData() {
		// The stored authcode goes through DescryptDES.decrypt, keyed by the macaddress
		// preference, before it is sent.
		DescryptDES enc2 = new DescryptDES(prefs.getString("macaddress", ""));
		InputStream is = null;
		HttpClient httpclient = null;
		String result = "";
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode", enc2.decrypt(prefs.getString("authcode", ""))));
		nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type","A"));
		
		String m_serverUrl = getResources().getString(R.string.morenum3_1url2);
		try {
			HttpParams httpParams = new BasicHttpParams();
            // httpTimeOut must parse as an int. It sets both the connect and read timeouts, in
            // milliseconds.
            HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(m_serverUrl);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			
		} catch (Exception e) {
			// After a failure, is stays null. The read below then throws, and result becomes "11".
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		// convert response to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
			
		} catch (Exception e) {
			Log.e("log_tag", "Error converting result " + e.toString());
			// "11" is a JSON number, not an object, so new JSONObject throws below and message -3
			// is posted.
			result = "11";
		} finally {
			if(is != null) {
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			// Runs whether or not the read worked, so the client's connections are always shut
			// down.
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		try {
			// The list is built apart from mDataList and handed to the main thread in message 1,
			// so the adapter's data changes only on that thread.
			ArrayList<MycarSettingList> newList = new ArrayList<MycarSettingList>();
			
			JSONObject jObject = new JSONObject(result);
			switch (jObject.getInt("result")) {
				
				case -2:	// Auth Error 
					mHandler.sendEmptyMessage(-2);
					break;
				case 1:
					// A missing required key in any entry throws JSONException and aborts with
					// message -3. mDataList keeps its previous entries.
					JSONArray jArray = new JSONArray(jObject.getString("data"));
					MycarSettingList nsl = null;
					for(int i = 0;i < jArray.length();i++){
						nsl = new MycarSettingList();
						JSONObject ojt = jArray.getJSONObject(i);
						nsl.setCar_name(ojt.getString("car_name"));  //차량명 
						nsl.setCar_profile(ojt.getString("car_profile"));  //차량이미지
						nsl.setCar_seq(ojt.getString("car_seq"));  //차량 고유번호 
						nsl.setDevice_version(ojt.getString("device_version"));  // 디바이스 버전 
						if(ojt.has("ble_version")) nsl.setBle_version(ojt.getString("ble_version"));  // 차량별 ble_service 버전 
						// getMacAddr needs at least 12 characters. A shorter value is skipped and
						// leaves ble_mac unset.
						if(ojt.has("ble_mac") && ojt.getString("ble_mac").length() >= 12)  nsl.setBle_mac(getMacAddr(ojt.getString("ble_mac")));  // 차량별 abs ble_모듈  mac address 
						if(ojt.has("ble_auth"))  nsl.setBle_auth(ojt.getString("ble_auth")); // 차량별 abs ble_모듈 인증코드 
						if(ojt.has("ble_table"))  nsl.setBle_table(ojt.getString("ble_table")); //차량별 app key table
						
						// Only the entry whose car_seq equals the stored one sets the version
						// fields. If no entry matches, they keep their earlier values, null on the
						// first load, and isBleUse is unchanged.
						if(ojt.getString("car_seq").compareTo(prefs.getString("car_seq", "")) == 0 ) {
							main_version = ojt.getString("main_version");
							modem_version = ojt.getString("modem_version");
							device_version = ojt.getString("device_version");
							if(ojt.has("ble_version")) {
								// For example, device_version "1.2" with ble_version "3" shows as
								// "1.2 / 3".
								device_version = device_version +" / "+ ojt.getString("ble_version");
								isBleUse = true;
							}
							else isBleUse = false;
						}
						// tel_num is optional. device_tel is set only from the current car's
						// entry.
						if(ojt.has("tel_num") ) {
							nsl.setTelNumber(ojt.getString("tel_num"));
							if(ojt.getString("car_seq").compareTo(prefs.getString("car_seq", "")) == 0 )  {
								device_tel = ojt.getString("tel_num");
							}
						}
						newList.add(nsl);
					}
					// The fields above are written before this message is sent, so case 1 reads
					// the new values.
					mHandler.obtainMessage(1, newList).sendToTarget();
					break;
				case -1:  //에러  
					mHandler.sendEmptyMessage(-1);
					break;
			}

		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}
	
	
	/*모바일 서버에 차량정보 수정*/
	public void setData() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response;
		InputStream is = null;
		String result = "";
		// Sends the body at once, without waiting for a 100-continue reply.
		httpclient.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
	
		HttpPost httppost = new HttpPost(getResources().getString(R.string.morenum3_1url));
		try {	
			MultipartEntity reqEntity = new org.apache.http.entity.mime.MultipartEntity();
			DescryptDES enc = new DescryptDES(prefs .getString("macaddress", ""));
			String sendAuthCode = enc.decrypt(prefs.getString("authcode", ""));
			reqEntity.addPart("authcode", new StringBody(sendAuthCode, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("mem_seq", new StringBody(prefs.getString("mem_seq", ""), Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("car_seq", new StringBody(prefs.getString("car_seq", ""), Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("car_name", new StringBody(moreNum3_tv1.getText().toString(), Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("device_type", new StringBody("A", Charset.forName(HTTP.UTF_8)));
			
			// The upload re-encodes the bitmap now on screen as JPEG at quality 100; it does not
			// read a file.
			if (myCarPhoto.getDrawable() != null) {
				if (myCarSetting.checkImg >= 1) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					if(myCarPhoto!=null) {
						BitmapDrawable drawable = (BitmapDrawable)myCarPhoto.getDrawable();
						if(drawable!=null) {
							Bitmap bitmap = drawable.getBitmap();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							byte[] data = bos.toByteArray();
							// For example, tmp_123.jpeg. Message 0 stores this name as
							// car_profile, and the server image URL uses it.
							m_filePath = "tmp_"+String.valueOf(System.currentTimeMillis())+".jpeg"; 
							reqEntity.addPart("car_photo", new ByteArrayBody(data,m_filePath));
						}
					}
				}
			}

			httppost.setEntity(reqEntity);
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			
		} catch (ClientProtocolException e) {
			// As in getData, a failed request leaves is null, which leads to "11" and message -3.
			Log.i("setImg Error: ", "Error");
		} catch (IOException e) {
			Log.i("setImg Error: ", "Error");
		}
		// convert response to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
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
			result = "11";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		try {	
			JSONObject jObject = new JSONObject(result);
			if( jObject.getInt("result") == -1 ) {
				mHandler.sendEmptyMessage(-1);
			} else if( jObject.getInt("result") == 1 ) {
				mHandler.sendEmptyMessage(0);
			}
			else {
				mHandler.sendEmptyMessage(-2);  //작업실패
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}

	/**
	 * Created with the activity on the main thread, so every case runs there and may change views.
	 * Background threads post codes here and never touch views themselves.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 0:  //저장완료 
				// Writes the edited name, then the profile name (see the next lines). The loading
				// screen from the save stays open until the reload posted at the end answers or
				// times out.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("car_name", moreNum3_tv1.getText().toString());
				if(m_filePath != null) {
					Log.d("m_filePath  car_profile",m_filePath);		
				}
				// A null m_filePath keeps the stored profile name.
				if(m_filePath != null) editor.putString("car_profile",m_filePath);
				// Otherwise reads the value already stored, not this pending edit. When the stored
				// profile is "profile.jpeg", it stays "profile.jpeg".
				else if(prefs.getString("car_profile", "profile.jpeg").compareTo("profile.jpeg") == 0) {
					editor.putString("car_profile","profile.jpeg");
				}
				// apply updates the in-memory preferences at once, so the reads below see the new
				// car_profile.
				editor.apply();
				
				// 0 means no photo was uploaded: the cached file is used if present, otherwise it
				// is downloaded. After an upload, the folder is cleared and the image is
				// downloaded again under its new name.
				if(checkImg == 0) {
					String strFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + m_MagicarFolder + File.separator + prefs.getString("car_profile", "");
					File imgFile = new File(strFile);
					if(!imgFile.exists()) {
						ImageDownloader.download(getApplicationContext(),getResources().getString(R.string.imageurl)+"/"+prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);
					}
					else {
						setMyCarImage();
					}
				}
				
				else {
					deleteMycarImg();
					ImageDownloader.download(getApplicationContext(),getResources().getString(R.string.imageurl)+"/"+prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);
				}
				// Cleared so the next save does not send the photo again unless a new one is
				// chosen.
				checkImg = 0;
				// Posts 4 one second later, which reloads the list through getData.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(4), 1000);
				break;
				
			case 1:
				// Replaces the list contents with the thread's new list, then refreshes rows and
				// labels.
				mDataList.clear();
				mDataList.addAll((ArrayList<MycarSettingList>) msg.obj);
				m_carListAdapter.notifyDataSetChanged();
				moreNum3_aa.setText(main_version);
				moreNum3_bb.setText(modem_version);
				moreNum3_cc.setText(device_version);
				mTel_value.setText(device_tel);
				// Uses the isBleUse value set by the same getData run.
				checkBLE();
				loadingStop();
				break;
			case -1:
				loadingStop();
				Toast.makeText(myCarSetting.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				break;
			case -2:
				// On an auth error, the user sees a toast, the login screen opens and this
				// activity finishes.
				loadingStop();
				Toast.makeText(myCarSetting.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(myCarSetting.this, loginDark.class);
				startActivity(intent);
				finish();
				break;
			case -3:
				// This case does not call loadingStop. A pending FINISH_LOADING_TIMEOUT closes the
				// loading screen.
				Toast.makeText(myCarSetting.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				break;
			case 3: // update 
				// Resets update_time to 0, then returns to mainMenu with prevNum 0.
				// FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing mainMenu in the
				// task.
				loadingStop();
				SharedPreferences.Editor editor2 = prefs.edit();
				editor2.putLong("update_time",0);
				editor2.apply();
				
				Bundle bunstart = new Bundle();
				bunstart.putInt("prevNum", 0);
				Context cts = getApplicationContext();
				Intent i = new Intent(cts, mainMenu.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtras(bunstart);
				startActivity(i);	
				break;
			case -4:	//update 안할때...
				loadingStop();
				Toast.makeText(myCarSetting.this, getResources().getString(R.string.non_update), Toast.LENGTH_LONG).show();
				break;	
			case FINISH_LOADING_TIMEOUT:
				// loadingStop also removes these messages, so a later timeout cannot close a new
				// loading screen.
				mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				loadingStop();
				break;
			case 4:
				
				// Posted by onResume and one second after a save. Starts getData off the main
				// thread.
				BackThread3 thread = new BackThread3();
				thread.setDaemon(true);
				thread.start();
				break;
			}
		}
	};

	/**
	 * Each call queues its own timeout. loadingStop removes all of them together.
	 */
	public void loadingStart() {
		Log.d("ljh", "mycarsetting loadingStart");
		mHandler.sendMessageDelayed( mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		Intent i = new Intent(myCarSetting.this, loadingAct_remote.class);
		startActivity(i);
	}
	
	/**
	 * Sets resumeInt to 1, so the next onResume, such as the one after the loading screen closes,
	 * only downloads the photo again instead of reloading everything.
	 */
	public void loadingStop() {
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		loadingAct_remote.finishAct();
		resumeInt = 1;
	}
	
	/**
	 * Assumes the activity is hosted in a tabMore parent. Back is handled there.
	 */
	@Override
	public void onBackPressed() {
		tabMore parent = (tabMore) getParent();
		parent.onBackPressed();
	};

	
	@Override
	public void onResume(){
		super.onResume();
		isLoadImg = false;
		setFont();
		
		car_seq = prefs.getString("car_seq", "");
		
		// 0 runs the full load; 1 takes the photo-only branch below and resets to 0.
		if(resumeInt == 0) {
			// When demos is 1, nothing loads. Setting resumeInt to 1 sends the next onResume to
			// the photo-only branch, which resets it to 0, so resumes alternate between the two.
			if(prefs.getInt("demos",1) == 1){
				resumeInt = 1;	
			} else {
				moreNum3_tv1.setText(prefs.getString("car_name","My car"));
				// 0 shows the stored profile image. Otherwise, the picked image at the ImageUrl
				// preference is shown.
				if(checkImg == 0) {
					loadingStart();
					String m_selected_car_seq =prefs.getString("car_profile", "profile.jpg").replaceAll("", "");
					// An empty stored name is replaced with a fixed placeholder file name and
					// written back.
					if(m_selected_car_seq.compareTo("") == 0) {
						m_selected_car_seq ="sldkjfsljfsdlkkj.png";
					}
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("car_profile", m_selected_car_seq);
					editor.apply();

					// The image comes from the folder copy when present. Otherwise it is
					// downloaded by its stored car_profile name.
					String strFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + m_MagicarFolder + File.separator + m_selected_car_seq;
					File imgFile = new File(strFile);
					if(!imgFile.exists()) {
						ImageDownloader.download(getApplicationContext(),getResources().getString(R.string.imageurl)+"/"+prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);
					}
					else {
						setMyCarImage();
					}
				}
				else {
					String mUri = prefs.getString("ImageUrl", "");
					// A blank ImageUrl leaves the photo unchanged.
					if( mUri != null && mUri.trim().length() > 0 ) {
					   Uri mImgUri = Uri.parse(mUri);
					   myCarPhoto.setImageURI( mImgUri );
					}
				}
				// Both photo branches go on to reload the list.
				mHandler.sendEmptyMessage(4);
			}
		}else {
			resumeInt = 0;
			ImageDownloader.download(getApplicationContext(),getResources().getString(R.string.imageurl)+"/"+prefs.getString("car_seq", "")+"/"+prefs.getString("car_profile", "profile.jpeg"), myCarPhoto);
		}
		// Runs on every resume, so a theme change elsewhere shows on return.
		setAppTheme();
	}
	

	/**
	 * Attached to the photo only while editing. demos 1 opens demosAlert; any other value opens
	 * setPhoto through a one-shot PendingIntent.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(v.equals(myCarPhoto)){
				if(prefs.getInt("demos",1) == 1){
					resumeInt = 1;	
					Intent i = new Intent(myCarSetting.this, demosAlert.class);
					startActivity(i);
				} else {
					Intent intent = new Intent(myCarSetting.this,setPhoto.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(myCarSetting.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
					try{
				     pendingIntent.send();
				    }catch( PendingIntent.CanceledException e ){
				     e.printStackTrace();
				    }
				}
			}
		}
	};

	/**
	 * Row views cached in each convertView's tag, so recycled rows skip findViewById.
	 */
	class viewHolder {
		RelativeLayout background;
		CircularImageView thumbNail;
		TextView carName; 
		Button updateBtn;
	}
	 
	/**
	 * Rows read mDataList directly. Each row's update button shares this onClick, with its row
	 * index in the button's tag.
	 */
	private class myCarListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {
		
		private LayoutInflater mInflater;
		private Typeface mTypeface, rTypeface;
		
		public myCarListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Both typefaces are loaded once per adapter, not once per row.
			rTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
			mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}
		@Override
		public Object getItem(int arg0) {
			return mDataList.get(arg0);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.mycarsettinglist_item, null);
				holder = new viewHolder();
				convertView.setTag(holder);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.moreNum3_Lv);
				holder.thumbNail = (CircularImageView) convertView.findViewById(R.id.moreNum3_CarImg);
				holder.carName = (TextView) convertView.findViewById(R.id.moreNum3_CarName);
				holder.updateBtn = (Button) convertView.findViewById(R.id.updateBtn);
				holder.carName.setTypeface(mTypeface);
				holder.updateBtn.setTypeface(rTypeface);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			try {
				// The thumbnail file is the folder plus car_seq plus the profile name with no
				// separator. For car 12 with a.jpeg, that is 12a.jpeg, the same name
				// DownLoadMinImg saves.
				Bitmap MiniCar = setMiniCarImg(mDataList.get(position).getCar_seq(),mDataList.get(position).getCar_profile());
				if(MiniCar!= null){
					holder.thumbNail.setImageBitmap(MiniCar);
				}
				else {
					// Clears the recycled image so another car's thumbnail does not show. A
					// finished download calls notifyDataSetChanged, and this method then finds the
					// file.
					holder.thumbNail.setImageDrawable(null);
					String download_url =getResources().getString(R.string.imageurl)+"/"+mDataList.get(position).getCar_seq()+"/"+mDataList.get(position).getCar_profile();
					if(!isLoadImg) {
						new DownLoadMinImg().execute( download_url, mDataList.get(position).getCar_seq() );
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				
				holder.carName.setText(mDataList.get(position).getCar_name());
				// The current car's row uses alerts_lv1 and the other rows use alerts_lv22.
				if(car_seq.compareTo(mDataList.get(position).getCar_seq()) != 0){
					holder.background.setBackgroundResource(R.drawable.alerts_lv22);
				}
				else {
					holder.background.setBackgroundResource(R.drawable.alerts_lv1);
				}
				// Set again on each bind because row views are recycled, so the tag always matches
				// this position.
				holder.updateBtn.setTag(position);
				holder.updateBtn.setOnClickListener(this);
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
		}

		@Override
		public void onClick(View v) {
			
			// The selected id must be set before the thread starts, because updateThread reads it.
			m_selectedCar_seq = mDataList.get((Integer) v.getTag()).getCar_seq();
			loadingStart();
			updateThread thread = new updateThread();
			thread.setDaemon(true);
			thread.start();
		}
	}
	
	
	/**
	 * Asks the server whether the car in m_selectedCar_seq needs an update. A result of 1 with
	 * update_yn "Y" posts 3, and any other update_yn posts -4. -1 posts -1, other codes post
	 * nothing, and an unreadable reply posts -3.
	 */
	public void getUpdateData(String url, String car_seq) {
        SharedPreferences prefs = getSharedPreferences("profile",Context.MODE_PRIVATE);
        Locale systemLocale = getResources().getConfiguration().locale;
        String mLang = Locale.getDefault().toString();
        String language = "ko";
        // Only a default locale string of exactly en_US sends "en". For example, en_GB sends "ko".
        if(mLang.compareTo("en_US") == 0 ) language = "en";
      
		InputStream is = null;
		String result = "";
		DescryptDES enc2 = new DescryptDES(prefs.getString("macaddress", ""));
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("authcode" , enc2.decrypt( prefs.getString("authcode", "") ) ));
		nameValuePairs.add(new BasicNameValuePair("mem_seq" , prefs.getString("mem_seq", "")));  //멤버 고유번호
		nameValuePairs.add(new BasicNameValuePair("car_seq" , m_selectedCar_seq));  //차량 고유번호
		nameValuePairs.add(new BasicNameValuePair("device_token",prefs.getString("regID", "")));
		nameValuePairs.add(new BasicNameValuePair("device_type" , "A"));   //디바이스 타입
		nameValuePairs.add(new BasicNameValuePair("device_id" , prefs.getString("device_id", "")));  //디바이스 코드 
		nameValuePairs.add(new BasicNameValuePair("language" , language));  //언어설정
		
		HttpClient httpclient = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
            HttpConnectionParams.setSoTimeout(httpParams, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection " + e.toString());
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"), 8);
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
			result = "11";
		} finally {
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		
		try {
			JSONObject jObject = new JSONObject(result);
			
			switch (jObject.getInt("result")) {
				case -1:
					// A -1 reply without msg throws here and is reported as -3 instead of -1.
					jObject.getString("msg");
					mHandler.sendEmptyMessage(-1);
					break;
				
				case 1:
						if(jObject.getString("update_yn").equals("Y")){ 
							mHandler.sendEmptyMessage(3);
						} else {
							mHandler.sendEmptyMessage(-4);
						}
				    break;
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads m_selectedCar_seq, which onClick sets before starting it.
	 */
	class updateThread extends Thread {
		public void run() {
			String url = getResources().getString(R.string.main_statusurl);
			getUpdateData(url, m_selectedCar_seq);
		}
	}
	
	/**
	 * Decodes the car_profile file from the folder. decodeFile returns null for a missing or
	 * unreadable file, which leaves the photo empty.
	 */
	private void setMyCarImage() {
		String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + m_MagicarFolder + File.separator + prefs.getString("car_profile", "");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bm = BitmapFactory.decodeFile( file_path, options );
		myCarPhoto.setImageBitmap(bm);
	}

	/**
	 * Returns null when the thumbnail file is missing or cannot be decoded; getView then downloads
	 * it.
	 */
	private Bitmap setMiniCarImg(String car_seq, String name){
		Bitmap bm = null;
		try{
			String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + m_MagicarFolder + File.separator + car_seq+name;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bm = BitmapFactory.decodeFile( file_path, options );
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	/**
	 * Returns the larger whole-number ratio of actual to requested size. For example, 4000x3000
	 * requested at 1000x1000 gives max(4, 3) = 4. Zero actual sizes return 1, and sizes smaller
	 * than requested give 0. requestWidth and requestHeight must not be zero.
	 */
	public static int calSampleSize(int actualWidth, int actualHeight, int requestWidth, int requestHeight) {
		int inSampleSize = 1;
		if (actualWidth != 0 && actualHeight != 0) {
			int widthRatio = actualWidth / requestWidth;
			int heightRatio = actualHeight / requestHeight;
			if (actualWidth != 0 && actualHeight != 0) {
				inSampleSize = (widthRatio > heightRatio) ? widthRatio : heightRatio;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * Clears the photo, then deletes every plain file directly in the folder, including thumbnails
	 * and .nomedia; subfolders are kept. If the folder is missing, only its last level is created.
	 */
	private void deleteMycarImg() {
		myCarPhoto.setImageDrawable(null);	
		String folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + m_MagicarFolder + File.separator;
		File fileDelte = new File(folder_path);
		
		if(fileDelte.exists()){
			if(fileDelte.isDirectory()){
				File[] fileList = fileDelte.listFiles();
				if(fileList != null){
					for(int i = 0; i < fileList.length; i++){
						if(!fileList[i].isDirectory()){
							String title = fileList[i].getName();
							File file = new File(folder_path+title);
							file.delete();
						}
					}
				}
			}
		}
		else { fileDelte.mkdir(); }
	}

	@Override
	public void onClick(View v) {
		
		// Locks the name field and hides the photo listener before the upload, so the edit cannot
		// change mid-save. setData then runs on BackThread2.
		if(v.equals(saveBtn)){
			moreNum3_tv1.setFocusable(false);
			moreNum3_tv1.setFocusableInTouchMode(false);
			moreNum3_tv1.setClickable(false);
			myCarPhoto.setOnClickListener(null);
			saveBtn.setVisibility(View.GONE);
			m_editBtn.setVisibility(View.VISIBLE);
	        moreNum3_tv1.setEnabled(false);
	        
	        loadingStart();
            BackThread2 thread = new BackThread2();
            thread.setDaemon(true);
            thread.start();
		}
		
		else if (v.equals(m_editBtn)) {
			// demos 1, the default, blocks editing with demosAlert.
			if(prefs.getInt("demos",1) == 1){
				Intent i = new Intent(this, demosAlert.class);
				startActivity(i);
			} else {
				saveBtn.setVisibility(View.VISIBLE);
				m_editBtn.setVisibility(View.GONE);
		        moreNum3_tv1.setEnabled(true);
		        myCarPhoto.setOnClickListener(mClickListener);
		        moreNum3_tv1.setFocusable(true);
		        moreNum3_tv1.setFocusableInTouchMode(true);
		        moreNum3_tv1.setClickable(true);
		        // Puts the field in its clicked state right after it becomes editable.
		        moreNum3_tv1.performClick();
			}
		}
		
		else if (v.equals(m_backBtn)) {
			onBackPressed();
		}
		
	}

	/**
	 * Daemon thread, so it does not keep the process alive. Replies arrive through mHandler.
	 */
	class BackThread2 extends Thread {
		public void run() {
			
			setData();
		}
	}  

	class BackThread3 extends Thread 		{
		public void run() {
			
			getData();
		}
	}  
	
	

	/**
	 * data[0] is the image URL and data[1] is the car_seq prefix for the saved file. The bitmap is
	 * stored as a JPEG at quality 70 in the folder, and the list is refreshed afterwards.
	 */
	class DownLoadMinImg extends AsyncTask<String, String, Bitmap>{
		   @Override
		   protected void onPreExecute() {
		    super.onPreExecute();
		   }
		 
		   @Override
		   protected Bitmap doInBackground(String... data) {
			   
			    FileOutputStream out = null;
				try {
					URL url = new URL(data[0]);
					String tmp = data[0];
					URLConnection ucon = url.openConnection();
					ucon.connect();
				
					ucon.getContentLength();
					BufferedInputStream bis = new BufferedInputStream(ucon.getInputStream() );
					BitmapFactory.Options opt=new BitmapFactory.Options();
					opt.inSampleSize = 1;
					opt.inPurgeable=true;
					opt.inDither = true;
					Bitmap bm = BitmapFactory.decodeStream(bis,null, opt);
					// A null decode sets isLoadImg so getView starts no more downloads until the
					// next onResume.
					if(bm == null) isLoadImg = true;
					
					String extStr1 = Environment.getExternalStorageDirectory().getAbsolutePath();
					String mPath = extStr1 + File.separator + m_MagicarFolder + File.separator;
					File fMkDir = new File(mPath);
					// Creates the folder and a .nomedia file, which tells the Android media
					// scanner to skip these images.
					if( !fMkDir.exists() ) fMkDir.mkdirs();
					File file = new File(mPath+".nomedia");
					if(!file.exists()) {
						 try {
							 file.createNewFile();
							} catch (IOException e) {
							
							e.printStackTrace();
							}
					}
					// Takes the text after the last "/". For imageurl/12/a.jpeg, that is a.jpeg,
					// saved as 12a.jpeg.
					int lastlength = tmp.lastIndexOf("/");	
				    int tmplast    = tmp.length();	
					File saveMinImg = new File(mPath+data[1]+tmp.substring(lastlength + 1, tmplast));
					
		            try{
		            	// The file is written only if its resolved path stays inside the folder. A
		            	// name containing ../ that resolves outside it is not written.
		            	if (isInsideFolder(fMkDir, saveMinImg)) {
		            		out = new FileOutputStream(saveMinImg);
		            		bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
		            	}
		            	
		            }catch(Exception e){
		            	
		            }finally {
		            	try{
		        			if( out != null ) out.close();
		        		}catch(Exception e){
		        			e.printStackTrace();
		        		}
		            }
		        		try{
		        			if( bis != null ) bis.close();
		        		}catch(Exception e){
		        			isLoadImg = true;
		        			e.printStackTrace();
		        		}
			      return bm;
				} catch (Exception e) {
					isLoadImg = true;
					e.printStackTrace();
				}
				return null;
		   }
		  
		   @Override
		   protected void onPostExecute(Bitmap bm) {
			   // Runs for both a bitmap and null, so rows are bound again either way.
			   m_carListAdapter.notifyDataSetChanged();
			   
		   } 
		}

	/**
	 * The trailing separator stops a sibling such as Magicarmobile2/x from matching the base
	 * Magicarmobile/. getCanonicalPath resolves ".." and may throw IOException.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	

	
	/**
	 * Draws a filled circle of radius width/2 at the bitmap's centre, then uses SRC_IN to keep
	 * source pixels only where the circle was drawn, so everything outside is transparent. A
	 * bitmap that is not square is still cut with a radius based on its width.
	 */
	public Bitmap BitmapCircularCroper(Bitmap paramBitmap) {
		Bitmap.Config localConfig = Bitmap.Config.ARGB_8888;
		Bitmap circularBitmap = null;
		circularBitmap = Bitmap.createBitmap(paramBitmap.getWidth(), paramBitmap.getHeight(), localConfig);
		Canvas canvas = new Canvas(circularBitmap);
		Paint localPaint = new Paint();
		Rect rect = new Rect(0, 0, paramBitmap.getWidth(), paramBitmap.getHeight());
		localPaint.setAntiAlias(true);
		// Starts from fully transparent pixels so areas outside the circle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		localPaint.setColor(-12434878);
		canvas.drawCircle(paramBitmap.getWidth() / 2, paramBitmap.getHeight() / 2, paramBitmap.getWidth() / 2, localPaint);
		localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(paramBitmap, rect, rect, localPaint);
		return circularBitmap;
	}
	
	private void setAppTheme(){
		// 1 selects the dark colours; any other value, or no key, selects the light ones.
		if(prefs.getInt("apptheme", 0) == 1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			carlistTxt.setTextColor(Color.WHITE);
		}
		
		else {
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			carlistTxt.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Splits a comma list into keys ble_keyTable0, ble_keyTable1 and so on. For example, "a,b"
	 * stores ble_keyTable0=a and ble_keyTable1=b. split drops trailing empty parts, and keys
	 * beyond the new length keep their old values.
	 */
	private void saveKeyTable(String s){
		String[] stringTable = s.split(",");
		SharedPreferences.Editor editor = prefs.edit();                		
		for(int i=0;i<stringTable.length;i++){
			String j = Integer.toString(i);
			editor.putString("ble_keyTable"+j,  stringTable[i]);
		}
		editor.apply();  
	}
	
	
	/**
	 * Formats the same way as getMacAddr and stores the result. Fewer than 12 characters throws
	 * StringIndexOutOfBoundsException, and characters after the twelfth are ignored.
	 */
	private void saveMAcAddress(String mac){
		SharedPreferences.Editor editor = prefs.edit();
		String search = "";
		search+=mac.substring(0, 2)+":";
		search+=mac.substring(2, 4)+":";
		search+=mac.substring(4, 6)+":";
		search+=mac.substring(6, 8)+":";
		search+=mac.substring(8, 10)+":";
		search+=mac.substring(10, 12);	

		editor.putString("shkey_setting_serachmac_data",  search);
		editor.apply();
	}
	
	/**
	 * Inserts a colon after every two characters of the first 12. For example, 001A2B3C4D5E
	 * becomes 00:1A:2B:3C:4D:5E.
	 */
	private String getMacAddr(String mac){
		String search = "";
		search+=mac.substring(0, 2)+":";
		search+=mac.substring(2, 4)+":";
		search+=mac.substring(4, 6)+":";
		search+=mac.substring(6, 8)+":";
		search+=mac.substring(8, 10)+":";
		search+=mac.substring(10, 12);
		return search;
	}
	
	/**
	 * When the current car has no ble_version, turns off connect_setting and autodoor_enable and
	 * broadcasts the stop_service action. Otherwise it only logs.
	 */
	private void checkBLE(){
		if(!isBleUse ) {
			Log.d("ljh", "isBleUse  " + isBleUse);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("connect_setting", false);
			editor.putBoolean("autodoor_enable", false);
			editor.apply();
			Intent intent = new Intent("com.raltero.magicarmobile.stop_service");
			sendBroadcast(intent);
		} else {
			Log.d("ljh", "isBleUse  " + isBleUse);
		}
	}
}
