/*
 * Shows the share entries for the current car in a list and lets the user open a permit or delete
 * popup for one of them. On resume, when the static resumeInt flag is 0, it shows a loading screen
 * and starts a daemon thread. That thread posts the stored member and car ids to a server, parses
 * the JSON reply and hands the result to mHandler on the main thread. The handler fills mList,
 * which the inner adapter reads directly, and then closes the loading screen. A parse that does
 * not throw sets the flag to 1 so later resumes skip the fetch; back, destroy and opening either
 * popup reset it to 0 so the list reloads on return.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.data.shareListData;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.popup.shareDelDark;
import com.raltero.magicarmobile.popup.sharePermitDark;
import com.raltero.magicarmobile.tab.tabMore;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 차량 공유 목록 설정
 *
 *
 * *** : 테마가 다크 모드 입니다.
 *
 */
public class carShareSettingDark extends Activity implements OnClickListener, OnItemClickListener, OnItemLongClickListener{

	private ImageButton mBackBtn;
	private ListView mShareList;
	/**
	 * Backing store for shareListAdapter; the background thread builds a separate list, and mList
	 * itself is changed only inside mHandler on the main thread.
	 */
	private ArrayList<shareListData> mList;
	private SharedPreferences prefs;
	/**
	 * Static, so its value outlives this instance and is shared by every instance of the activity:
	 * 0 means the list must be fetched on the next resume, and 1 means the last reply was parsed
	 * without an exception.
	 */
	private static int resumeInt;
	
	private shareListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_setting_share); // 다크모드
		
		// The same "profile" preferences hold the encrypted authcode, the MAC address string used
		// as the decryption key, and the ids that getData sends.
		prefs    = getSharedPreferences("profile"   , Activity.MODE_PRIVATE);	
		
		initLayout();
		initListener();
	}
	
	private void initLayout(){
		mBackBtn = (ImageButton) findViewById(R.id.backBtn);
		mShareList = (ListView) findViewById(R.id.shareList);
		mList = new ArrayList<shareListData>();
		
		mAdapter = new shareListAdapter(this);
		mShareList.setAdapter(mAdapter);
	}
	
	private void initListener(){
		mBackBtn.setOnClickListener(this);
		mShareList.setOnItemClickListener(this);
		mShareList.setOnItemLongClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		Log.d("ljh", "onResume  "+resumeInt);
		// Only a 0 flag triggers a fetch, so coming back to the front after a successful load
		// keeps the shown list without another request.
		if(resumeInt == 0) setData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset here so the next instance loads its list; otherwise the static flag could still be
		// 1 from this one.
		resumeInt = 0;
	}
	
	@Override
	public void onBackPressed() {
		resumeInt = 0;
		// Virtual Back Key Event
	  	((tabMore)getParent()).onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if(view.equals(mBackBtn)){
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		setPermitDark(mList.get(pos)); // 다크모드
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// Returning true consumes the long press, so the normal item click and its permit popup do
		// not also fire.
		deletePopup(mList.get(pos));
		return true;
	}
	
	private void setData(){
		// The loading screen is started before the thread, and mHandler closes it for each message
		// code it receives. The thread is a daemon, so it does not keep the process alive.
		loadingStart();
		BackThread thread = new BackThread();
		thread.setDaemon(true);
		thread.start();
	}
	
	public void loadingStart(){
		Intent intent = new Intent(this, loadingAct_remote.class);
		startActivity(intent);
	}
	
	public void loadingStop(){
		loadingAct_remote.finishAct();
	}
	
	public void getData(){
		String macAddress = prefs.getString("macaddress", "");
		// The stored authcode is decrypted with the DES helper keyed by the saved MAC address
		// string before it is sent.
		DescryptDES des = new DescryptDES(macAddress);
		
		InputStream is = null;
		HttpClient httpclient = null;
		// If the request or the read fails, result stays "11", which is not a JSON object, so the
		// parse below throws and the handler receives -1.
		String result = "11";

		// making HTTP request
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode"  , des.decrypt(prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq"   , prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("car_seq"   , prefs.getString("car_seq", "")));
		params.add(new BasicNameValuePair("device_type", "A"));
			
		// http post
		try {
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(getResources().getString(R.string.request_share_list_url));
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			// Failures here are only logged; is then stays null for the read step.
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
				
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		
		// convert response to string
		try{
			// When the request failed, is is null and building the reader throws; that is caught
			// below and leaves result unchanged.
			BufferedReader reader 
						= new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
            	sb.append(line);
            }
            is.close();
            result = sb.toString();
            
            Log.i("ljh", "carfunc  "+result);
		} catch(Exception e){
			Log.e("log_tag", "Error converting result "+e.toString());
		} finally {
			// Closes the stream again for the case where the read failed midway, and shuts down
			// the connection manager on every path.
			try { if(is != null) is.close(); } catch(Exception e){}
			if(httpclient != null) httpclient.getConnectionManager().shutdown();
		}
		
		// parsing data
		int result2;
		
		try{
			JSONObject json_data = new JSONObject(result);
			result2 = json_data.getInt("result");
			
			switch(result2){
				case 1:
					
					// share_list is read as a string and parsed again as an array. Each entry maps
					// eight fields, and seq and car_seq are parsed from strings to ints, so a
					// non-numeric value throws and leads to message -1.
					JSONArray data = new JSONArray(json_data.getString("share_list"));
					// An empty array leaves newList null, and message 0 with a null payload then
					// keeps whatever mList already holds.
					ArrayList<shareListData> newList = null;
					if(data.length() > 0){
						newList = new ArrayList<shareListData>();
						for(int i=0; i<data.length(); i++){
							shareListData list = new shareListData();
							JSONObject car = data.getJSONObject(i);
							
							list.setSeq(Integer.parseInt(car.getString("seq")));
							list.setCarSeq(Integer.parseInt(car.getString("car_seq")));
							list.setCarName(car.getString("car_name"));
							list.setStartDate(car.getString("start_date"));
							list.setEndDate(car.getString("end_date"));
							list.setSenderName(car.getString("send_name"));
							list.setSenderTel(car.getString("send_tel"));
							list.setPermit(car.getString("permit"));
							
							newList.add(list);
						}
					}
					
					mHandler.obtainMessage(0, newList).sendToTarget();
					break;
				// Result 2 makes the handler clear the list and show the noinfo_share toast.
				case 2:
					mHandler.sendEmptyMessage(2);
					break;
			}
        	
        	// Reached whenever parsing did not throw, including for result codes the switch does
        	// not handle; after this, resumes skip the fetch until something resets the flag.
        	resumeInt = 1;
		}
		catch(Exception e){
			mHandler.sendEmptyMessage(-1);
			e.printStackTrace();
		}
	}
	
	class BackThread extends Thread{
		public void run(){
			getData();
		}
	}
	
	private void setPermitDark(shareListData list){ // 다크모드
		// The flag is reset before the popup opens, so the list is fetched again when this
		// activity resumes.
		resumeInt = 0;
		Intent intent = new Intent(this, sharePermitDark.class);
		// The selected entry travels as the "select_car" extra, which compiles only because
		// shareListData can be stored in an Intent.
		intent.putExtra("select_car", list);
		startActivity(intent);
	}
	
	private void deletePopup(shareListData list){
		resumeInt = 0;
		Intent intent = new Intent(this, shareDelDark.class);
		intent.putExtra("select_car", list);
		startActivity(intent);
	}
	
    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch mList and
     * the adapter. Code 0 carries a list, 2 means no shares and -1 means failure.
     */
    Handler mHandler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
			    case 0:
			    	loadingStop();
			    	// A null payload, sent when share_list was empty, leaves mList as it was
			    	// before the refresh.
			    	if(msg.obj != null){
			    		mList.clear();
			    		mList.addAll((ArrayList<shareListData>) msg.obj);
			    	}
			    	mAdapter.notifyDataSetChanged();
			    	break;
			    case 1:
			    	Log.d("ljh", "1");
			    	loadingStop();
			    	finish();
			    	break;
			    case -1:
			    	loadingStop();
			    	break;
			    case 2:
			    	loadingStop();
			    	mList.clear();
			    	mAdapter.notifyDataSetChanged();
			    	Toast.makeText(carShareSettingDark.this, getResources().getText(R.string.noinfo_share), Toast.LENGTH_SHORT).show();
			    	break;
			}
    	}
    };
	
	/**
	 * Reads mList directly, so the row count and row contents follow whatever mHandler last stored
	 * there before calling notifyDataSetChanged.
	 */
	private class shareListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public shareListAdapter(Context c){
			 mInflater = LayoutInflater.from(c);
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Row ids are simply positions.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
	        viewHolder holder;
	         
	        // Rows are inflated once and then recycled, and the holder stored as the tag avoids
	        // repeated findViewById lookups on reuse.
	        if(convertView == null)
	        {
	            convertView = mInflater.inflate(R.layout.share_car_item, null);
	            holder = new viewHolder();
	            
	            convertView.setTag(holder);
	            
	             //위젯을 연결합니다.
	             
	            holder.carNameTxt   = (TextView)      convertView.findViewById(R.id.carNameTxt);
	            holder.sendNameTxt  = (TextView)      convertView.findViewById(R.id.sendNameTxt);
	            holder.sendTelTxt   = (TextView)      convertView.findViewById(R.id.sendTelTxt);
	            holder.startDateTxt = (TextView)      convertView.findViewById(R.id.startDateTxt);
	            holder.endDateTxt   = (TextView)      convertView.findViewById(R.id.endDateTxt);
	            holder.permitTxt    = (TextView)      convertView.findViewById(R.id.permitTxt);
	        }
	        else{
	        	 holder = (viewHolder)convertView.getTag();
	        }
	        
	         //값을 설정합니다.
	         
	        holder.carNameTxt.setText(mList.get(pos).getCarName());
	        holder.sendNameTxt.setText(mList.get(pos).getSenderName());
	        holder.sendTelTxt.setText(mList.get(pos).getSenderTel());
	        holder.startDateTxt.setText(mList.get(pos).getStartDate());
	        holder.endDateTxt.setText(mList.get(pos).getEndDate());
	        
	        // Only the exact string "0" shows the not-permitted title; any other value, including
	        // an empty one, shows the permitted title.
	        if(mList.get(pos).getPermit().equals("0")){
	        	holder.permitTxt.setText(getString(R.string.nopermit_title));
	        }
	        else {
	        	holder.permitTxt.setText(getString(R.string.permit_title));
	        }
			
			return convertView;
		}
		
		class viewHolder {
			TextView carNameTxt;
			TextView sendNameTxt;
			TextView sendTelTxt;
			TextView startDateTxt;
			TextView endDateTxt;
			TextView permitTxt;
			 
		}
		
	}

}
