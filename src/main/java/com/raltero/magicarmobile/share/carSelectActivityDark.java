/*
 * Collects a requester name and phone number plus one chosen car, then posts a share request to a
 * server. The car list, the start and end times and the member identifiers all arrive as Intent
 * extras in onCreate. The adapter draws rows from mShareList and highlights them from mSelectCar,
 * which onItemClick keeps to a single true entry at the same indices. Pressing save runs the three
 * checks, opens the loading screen and starts a daemon thread that calls setData. setData builds
 * the form, reads the reply and posts a code to mHandler, which reacts on the main thread.
 */
package com.raltero.magicarmobile.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.data.shareList;
import com.raltero.magicarmobile.dialog.loadingAct_remote;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class carSelectActivityDark extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ArrayList<shareList> mShareList;
	
	private carListDarkAdapter m_carListAdapter;
	
	private TextView mSaveBtn;
	private ListView mCarList;
	private EditText mNameEdit;
	private EditText mTelEdit;
	
	private String mMemSeq;
	private String mId;
	private String mTel;
	
	/**
	 * One flag per mShareList entry, at the same index; after any row tap exactly one flag is
	 * true.
	 */
	private boolean[] mSelectCar;
	private String mStartTime;
	private String mEndTime;
	/**
	 * Seq of the last tapped car, sent as car_Seq; it is 0 until a row is tapped, but checkSelect
	 * blocks the save until then.
	 */
	private int mSelectCarSeq ;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_select_activity_dark);
		mMemSeq = getIntent().getStringExtra("mem_seq");
		mId = getIntent().getStringExtra("id");
		mTel = getIntent().getStringExtra("tel");
		mShareList = new ArrayList<shareList>();
		// The list made on the line above is replaced by the extra, and initLayout sizes
		// mSelectCar from it, so the extra must be present.
		mShareList = (ArrayList<shareList>)getIntent().getSerializableExtra("carList");
		mStartTime = getIntent().getStringExtra("startTime");
		mEndTime = getIntent().getStringExtra("endTime");
		initLayout();
		initListener();
	}
	private void initLayout(){
		mSaveBtn = (TextView)findViewById(R.id.saveBtn);
		mNameEdit = (EditText)findViewById(R.id.nameEdit);
		mTelEdit = (EditText)findViewById(R.id.telEdit);
		long time = System.currentTimeMillis(); 

		Date date = new Date(time);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String startTimeDate = sf.format(date);
		SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm");
		String startTimeTime = sf2.format(date);
		// Sized to the list so getView and onItemClick can index both arrays with the same
		// position.
		mSelectCar = new boolean[mShareList.size()];
		for(int i = 0; i<mSelectCar.length;i++){
			mSelectCar[i] = false;
		}
		mCarList = (ListView)findViewById(R.id.carList);
		m_carListAdapter = new carListDarkAdapter(getApplicationContext());
		mCarList.setAdapter(m_carListAdapter);
		mCarList.setOnItemClickListener(this);
	}
	private void initListener(){
		mSaveBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.equals(mSaveBtn)){
			// && short-circuits, so each check runs only after the previous one passed, and the
			// request starts only when all three hold.
			if(nameCheck() && telCheck() && checkSelect()){
				requstTime();
			}
		}
	}
	private boolean nameCheck(){
		String name = mNameEdit.getText().toString().trim();
		// The text is trimmed first, so a name made only of spaces fails.
		if(name.length()>0){
			return true;
		}else{
			return false;
		}
	}
	private boolean telCheck(){
		String mob = mTelEdit.getText().toString();
		// Example: "010-1234-5678" and "01012345678" both match, since the separators are
		// optional; "012-1234-5678" fails because the third digit must be 0, 1 or 6 to 9. The text
		// is not trimmed, so a leading space fails.
		String regex = "^01(?:0|1|[6-9])[.-]?(\\d{3}|\\d{4})[.-]?(\\d{4})$";
		boolean isTrue = Pattern.compile(regex).matcher(mob).matches();
		if(isTrue){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * True once at least one flag is set; an empty car list gives false, so nothing can be sent.
	 */
	private boolean checkSelect(){
		int cutClick = 0;
		boolean isClick = false;
		for(int i = 0; i<mSelectCar.length;i++){
			if(mSelectCar[i]){
				cutClick++;
			}
		}
		if(cutClick>0){
			isClick = true;
		}
		return isClick;
	}
	/**
	 * The loading screen is opened before the thread starts, so it is up before any reply can
	 * arrive.
	 */
	private void requstTime() {
		loadingStart();

		BackThread mBack = new BackThread();
		mBack.setDaemon(true);
		mBack.start();

	}
	public void loadingStart() {
		Intent mIntent;
		mIntent = new Intent(this, loadingAct_remote.class);
		startActivity(mIntent);
	}

	public void loadingStop() {
		loadingAct_remote.finishAct();
	}
	/**
	 * Main-thread receiver for setData. 0 is success and 1 is an error, and both close this
	 * screen. 2 is an error and 100 only dismisses the loading screen; both keep the form open.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingStop();
                Toast.makeText(carSelectActivityDark.this, getResources().getText(
						R.string.share_request_success), Toast.LENGTH_SHORT).show();

				finish();
				break;
			case 1:
	            Log.d("ljh", "1");
				loadingStop();
                Toast.makeText(carSelectActivityDark.this, getResources().getText(
						R.string.share_request_error), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				loadingStop();
                Toast.makeText(carSelectActivityDark.this, getResources().getText(
						R.string.share_request_error), Toast.LENGTH_SHORT).show();
				break;
			case 100:
	            Log.d("ljh", "100");
	            loadingStop(); 
                break;
			}

		}

	};

	class BackThread extends Thread{
	    	@Override 
	    	public void run(){ 
	    		setData();
	    		} 
	    	}
	/**
	 * Runs on BackThread; its outcome reaches the screen only as a message code posted to
	 * mHandler.
	 */
	public void setData(){
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("profile", MODE_PRIVATE);
		InputStream is = null;
		HttpClient httpclient = null;
		String result = null;
		String line = null;
		int code;
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
		nameValuePairs.add(new BasicNameValuePair("mem_seq", mMemSeq));
		// With a non-empty id, tel is sent empty; otherwise id is sent empty and tel keeps only
		// digits, e.g. "010-1234-5678" becomes "01012345678".
		if(mId.length()>0){
			nameValuePairs.add(new BasicNameValuePair("id", mId));
			nameValuePairs.add(new BasicNameValuePair("tel", ""));
		}else{
			nameValuePairs.add(new BasicNameValuePair("id", ""));
			// keep digits only
			mTel = mTel.replaceAll("[^0-9]", "");
			nameValuePairs.add(new BasicNameValuePair("tel", mTel));
		}
		

		nameValuePairs.add(new BasicNameValuePair("request_name", mNameEdit.getText().toString()));
		// Unlike tel, request_tel is sent exactly as typed, separators included.
		nameValuePairs.add(new BasicNameValuePair("request_tel", mTelEdit.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("car_Seq", Integer.toString(mSelectCarSeq)));
		
		nameValuePairs.add(new BasicNameValuePair("start_time", mStartTime));
		nameValuePairs.add(new BasicNameValuePair("end_time", mEndTime));
		nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

		// Sent as an empty string when no regID is stored.
		nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID","")));
		nameValuePairs.add(new BasicNameValuePair("device_id", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
		
		try {
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
			HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(getResources().getString(R.string.request_share_url));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			// If the connection fails it is only logged and is stays null; the reader built on it
			// below then throws, leaving result null.
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag",
					"Error in http connection " + e.toString());
		   

		}

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("log_tag",
					"Error converting result " + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
				}
			}
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		// A null result covers both a failed connection and an unreadable body; code 1 shows the
		// error toast and closes the screen.
		if (result == null) {
			mHandler.sendEmptyMessage(1);
			return;
		}

		try {
			JSONObject json_data = new JSONObject(result);
			
			code=(json_data.getInt("result"));
			// Server result 1 maps to message 0, -2 to 1, -3 to 2 and -100 to 100; any other value
			// posts no message.
			switch (code) {	
			case 1:
				mHandler.sendEmptyMessage(0);
			break;
			case -2:
				mHandler.sendEmptyMessage(1);
		        break;
			case -3:
				mHandler.sendEmptyMessage(2);
		        break;
			case -100:
				mHandler.sendEmptyMessage(100);
	    	   break;
			}

		} catch (JSONException e) {
			
			// Reached when the body is not JSON or has no integer "result". A present "data" value
			// counts as success and an absent one as error 1; if the body is not JSON at all, this
			// parse throws too and no message is posted.
			try {
				JSONObject json_data = new JSONObject(result);
				
				String Url=json_data.optString("data", null);
				if(Url!=null)
				{
					mHandler.sendEmptyMessage(0);
				}
				else
				{
					mHandler.sendEmptyMessage(1);
				}
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
	    	   
		}	
	}
	
	
	private class carListDarkAdapter extends BaseAdapter {
		
		/**
		 * Caches the two views of a row so a recycled row skips the findViewById lookups.
		 */
		class viewHolder{
			TextView carName;
			RelativeLayout mListBG;
		}
		private LayoutInflater mInflater;

		public carListDarkAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mShareList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShareList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.share_car_list_item, null);
				holder = new viewHolder();
				convertView.setTag(holder);
				holder.carName = (TextView)convertView.findViewById(R.id.carName);
				holder.mListBG = (RelativeLayout)convertView.findViewById(R.id.listBG);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			
			holder.carName.setText(mShareList.get(position).getCarName());
			
			// The background is set on every call because a recycled row keeps the one drawn for
			// its last position.
			if(mSelectCar[position]){
				holder.mListBG.setBackgroundResource(R.drawable.list_select_dark);
			}else{
				holder.mListBG.setBackgroundResource(R.drawable.list_noselect_dark);
			}
			
			
			return convertView;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing every other flag keeps the choice to one car; tapping position 2 of 4 leaves
		// false, false, true, false, and the adapter is then told to redraw the backgrounds.
		for(int i = 0; i<mShareList.size();i++ ){
			if(i == position){
				mSelectCar[i] = true;
				mSelectCarSeq = mShareList.get(i).getSeq();
			}else{
				mSelectCar[i] = false;
			}
		}
		m_carListAdapter.notifyDataSetChanged();
	}
}
