/*
 * Shows each stored schedule as a list row with its time, AM/PM text and seven weekday labels,
 * colored by whether the schedule is active and by the app theme. Turning a row's switch sends the
 * new status to a server on a daemon thread through setData. The result code comes back to
 * mHandler, which shows a toast and then opens remoteSync. Tapping a row opens the schedule editor
 * inside the tabMore activity group, and a long press opens the delete popup. While the "demos"
 * preference is 1, or missing, all three actions only open demosAlert.
 */
package com.raltero.magicarmobile.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.data.moreNum4Data;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.scheduleDel;
import com.raltero.magicarmobile.tab.more.smartSchedule;
import com.raltero.magicarmobile.tab.more.smartScheduleList;
import com.raltero.magicarmobile.tab.remoteSync;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row view and its switch carry their list position as a tag. The click, long-click and
 * switch handlers use that tag to look the item up again in mList.
 */
public class smartScheduleAdapter extends ArrayAdapter<moreNum4Data> implements View.OnClickListener, View.OnLongClickListener{
	private int mResource;
	private int layout;
	 
	/**
	 * This is the same list handed to the superclass, so items are read from the caller's list by
	 * position.
	 */
	private ArrayList<moreNum4Data> mList; 
	private Context mContext;
	private LayoutInflater mInflater; //메뉴 레이아웃을 inflate 하기 위한 것

	/**
	 * Recomputed at the start of every getView from that row's status. It holds only for the row
	 * being bound and is not per-item state.
	 */
	private Boolean m_bactive = false;
	/**
	 * Values for the next BackThread. They are written on the UI thread just before the thread is
	 * created.
	 */
	private String smart_seq, status;
	/**
	 * The "profile" preferences, read here only for "apptheme". Demo mode and the request
	 * credentials come from smartScheduleList.prefs instead.
	 */
	private SharedPreferences prefs;
	private Typeface rTypeface;
	private Typeface bTypeface;
	private Typeface mbTypeface;
	public smartScheduleAdapter(Context context, int resource,
			ArrayList<moreNum4Data> objects) {
		super(context, resource, objects);
		this.mContext = context;
		 
		this.mResource = resource;
		this.mList = objects;
		mInflater = ( LayoutInflater )mContext.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		rTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		bTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		mbTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Bold.otf");
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = mContext.getSharedPreferences("profile", 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final moreNum4Data data = mList.get(position);
		View v = convertView;
	 
		// A recycled convertView keeps the previous row's colors, tag and listener. That is why
		// every view is re-bound below rather than only on inflation.
		if (v == null) {
		     v = mInflater.inflate(mResource, null);
		}
		TextView txt_ampm = (TextView) v.findViewById(R.id.moreNum4_AmPm);
		TextView txt_day = (TextView) v.findViewById(R.id.moreNum4_day);
		TextView txt_time = (TextView) v.findViewById(R.id.moreNum4_time);
		TextView txt_d1 = (TextView) v.findViewById(R.id.d1);
		TextView txt_d2 = (TextView) v.findViewById(R.id.d2);
		TextView txt_d3 = (TextView) v.findViewById(R.id.d3);
		TextView txt_d4 = (TextView) v.findViewById(R.id.d4);
		TextView txt_d5 = (TextView) v.findViewById(R.id.d5);
		TextView txt_d6 = (TextView) v.findViewById(R.id.d6);
		TextView txt_d7 = (TextView) v.findViewById(R.id.d7);
		
	    final SlideButton swtAlerts = (SlideButton)v.findViewById(R.id.quickSlide);
	    ViewGroup background = (ViewGroup)v.findViewById(R.id.background);
	    txt_ampm.setTypeface(rTypeface);
	    txt_time.setTypeface(mbTypeface);
	    txt_day.setTypeface(rTypeface);
	    txt_d1.setTypeface(bTypeface);
	    txt_d2.setTypeface(bTypeface);
	    txt_d3.setTypeface(bTypeface);
	    txt_d4.setTypeface(bTypeface);
	    txt_d5.setTypeface(bTypeface);
	    txt_d6.setTypeface(bTypeface);
	    txt_d7.setTypeface(bTypeface);
	    // Only the exact status "Y" counts as active. Any other value, including an empty one,
	    // renders the row as inactive.
	    if (data.getStatus().compareTo("Y") == 0) {
			m_bactive = true;
		} else {
			m_bactive = false;
		}
	    txt_ampm.setText(data.getSet_time_ampm());
	    // Hour and minute are joined as stored, for example "7" and "05" give "7:05". No zero
	    // padding is added here.
	    txt_time.setText(data.getSet_hour()+ ":" +data.getSet_min());
	    if( m_bactive ) {
	    	txt_time.setTextColor(Color.parseColor("#000000"));
		} else {
			txt_time.setTextColor(Color.parseColor("#d6d9e4"));
		}
	    // The switch's checked flag is the reverse of the active state. Status "Y" leaves it
	    // unchecked with the on drawable, so a change reporting true means the user is switching
	    // the schedule off.
	    if (data.getStatus().compareTo("Y") == 0) {
	    	swtAlerts.setChecked(false);	
			swtAlerts.setBackgroundResource(R.drawable.switch_on);
		} else {
			swtAlerts.setChecked(true);
			swtAlerts.setBackgroundResource(R.drawable.switch_off);
		}
	    
	    // The position tag lets the listener find the right item even after this view is recycled
	    // for another row, since the listener is replaced on every bind.
	    swtAlerts.setTag(position);
		swtAlerts.setOnCheckChangedListner(new SlideButton.OnCheckChangedListner() {
			@Override
			public void onCheckChanged(View v, boolean status) {
				int pos = Integer.parseInt(v.getTag().toString());
				moreNum4Data data = mList.get(pos);
				// With the default of 1, a missing "demos" key counts as demo mode. The popup
				// opens, no request is sent, and the switch drawable is left unchanged.
				if(smartScheduleList.prefs.getInt("demos", 1) == 1){
					Intent intent = new Intent(mContext, demosAlert.class);
					mContext.startActivity(intent);
				}else{
					// Set status and smart_seq before creating the thread. Each BackThread copies
					// these shared fields when it is constructed, so a later toggle cannot change them.
					if (status) {
						swtAlerts.setBackgroundResource(R.drawable.switch_off);
						smartScheduleAdapter.this.status = "N";
						smart_seq = data.getSmart_seq();
						BackThread sss = new BackThread();
						sss.setDaemon(true);
						sss.start();
					} else {
						swtAlerts.setBackgroundResource(R.drawable.switch_on);
						smartScheduleAdapter.this.status = "Y";
						smart_seq = data.getSmart_seq();
						BackThread sss = new BackThread();
						sss.setDaemon(true);
						sss.start();
					}
				}
			}
		});

	    // set_day needs at least seven characters, one per weekday. Index 0 maps to d1 and index 6
	    // to d7, and a shorter string makes substring throw. For example, "YNNYNNY" selects d1, d4
	    // and d7.
	    String set_day = data.getSet_day();
	    
	    for(int i=0; i<7; i++){
	    	String temp = set_day.substring(i,i+1);
	    	 
	    	// Selected days are #000000 when active and #888d9f when inactive. Unselected days are
	    	// always #d6d9e4.
	    	if(temp.compareTo("Y") == 0){
	    		switch (i) {
				case 0:
					if(m_bactive == true){
						txt_d1.setTextColor(Color.parseColor("#000000"));
					}else{
						txt_d1.setTextColor(Color.parseColor("#888d9f"));
					}
					break;
				case 1:
					if(m_bactive == true){
						txt_d2.setTextColor(Color.parseColor("#000000"));
					}else{
						txt_d2.setTextColor(Color.parseColor("#888d9f"));
					}
					break;
				case 2:
					if(m_bactive == true){
						txt_d3.setTextColor(Color.parseColor("#000000"));
					}else{
						txt_d3.setTextColor(Color.parseColor("#888d9f"));
					}
					break;
				case 3:
					if(m_bactive == true){
						txt_d4.setTextColor(Color.parseColor("#000000"));
					}else{
						txt_d4.setTextColor(Color.parseColor("#888d9f"));
					}
					break;
				case 4:
					if(m_bactive == true){
						txt_d5.setTextColor(Color.parseColor("#000000"));
					}else{
						txt_d5.setTextColor(Color.parseColor("#888d9f"));
					}
					break;
				case 5:
					if(m_bactive == true){
						txt_d6.setTextColor(Color.parseColor("#000000"));
					}else{
						txt_d6.setTextColor(Color.parseColor("#888d9f"));
					}
					break;
				case 6:
					if(m_bactive == true){
						txt_d7.setTextColor(Color.parseColor("#000000"));
					}else{
						txt_d7.setTextColor(Color.parseColor("#888d9f"));
					}
					break;
				}
			}else{
				switch(i){
				case 0:
					txt_d1.setTextColor(Color.parseColor("#d6d9e4"));
					break;
				case 1:
					txt_d2.setTextColor(Color.parseColor("#d6d9e4"));
					break;
				case 2:
					txt_d3.setTextColor(Color.parseColor("#d6d9e4"));
					break;
				case 3:
					txt_d4.setTextColor(Color.parseColor("#d6d9e4"));
					break;
				case 4:
					txt_d5.setTextColor(Color.parseColor("#d6d9e4"));
					break;
				case 5:
					txt_d6.setTextColor(Color.parseColor("#d6d9e4"));
					break;
				case 6:
					txt_d7.setTextColor(Color.parseColor("#d6d9e4"));
					break;
				}
			} 
	    }
		// Same position tag as the switch, read back by onClick and onLongClick.
		v.setTag(position);
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		
		// "apptheme" 1 selects the dark palette and any other value the light one. Both branches
		// set every text color again, so the colors chosen above are overwritten on each bind.
		if(prefs.getInt("apptheme", 0) == 1){
			background.setBackgroundColor(Color.BLACK);
			 
			txt_ampm.setTextColor(Color.WHITE);
			txt_time.setTextColor(Color.WHITE);
			txt_day.setTextColor(Color.WHITE);
			// The final time color: white when active, #d6d9e4 when inactive, replacing the plain
			// white set just above.
			if(m_bactive == true){
				txt_time.setTextColor(Color.WHITE);
			}else{
				txt_time.setTextColor(Color.parseColor("#d6d9e4"));
			}
			// Same day rules as before, with white instead of black for selected days of an active
			// schedule.
			for(int i=0; i<7; i++){
		    	String temp = set_day.substring(i,i+1);
		 
		    	if(temp.compareTo("Y") == 0){
		    		switch (i) {
					case 0:
						if(m_bactive == true){
							txt_d1.setTextColor(Color.WHITE);
						}else{
							txt_d1.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 1:
						if(m_bactive == true){
							txt_d2.setTextColor(Color.WHITE);
						}else{
							txt_d2.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 2:
						if(m_bactive == true){
							txt_d3.setTextColor(Color.WHITE);
						}else{
							txt_d3.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 3:
						if(m_bactive == true){
							txt_d4.setTextColor(Color.WHITE);
						}else{
							txt_d4.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 4:
						if(m_bactive == true){
							txt_d5.setTextColor(Color.WHITE);
						}else{
							txt_d5.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 5:
						if(m_bactive == true){
							txt_d6.setTextColor(Color.WHITE);
						}else{
							txt_d6.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 6:
						if(m_bactive == true){
							txt_d7.setTextColor(Color.WHITE);
						}else{
							txt_d7.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					}
				}else{
					switch(i){
					case 0:
						txt_d1.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 1:
						txt_d2.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 2:
						txt_d3.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 3:
						txt_d4.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 4:
						txt_d5.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 5:
						txt_d6.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 6:
						txt_d7.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					}
				} 
		    }
		}else{
			// The light palette uses the same rules with black for active text.
			background.setBackgroundColor(Color.WHITE);
			txt_ampm.setTextColor(Color.BLACK);
			txt_time.setTextColor(Color.BLACK);
			txt_day.setTextColor(Color.BLACK);
			if(m_bactive == true){
				txt_time.setTextColor(Color.BLACK);
			}else{
				txt_time.setTextColor(Color.parseColor("#d6d9e4"));
			}
			for(int i=0; i<7; i++){
		    	String temp = set_day.substring(i,i+1);
		 
		    	if(temp.compareTo("Y") == 0){
		    		switch (i) {
					case 0:
						if(m_bactive == true){
							txt_d1.setTextColor(Color.BLACK);
						}else{
							txt_d1.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 1:
						if(m_bactive == true){
							txt_d2.setTextColor(Color.BLACK);
						}else{
							txt_d2.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 2:
						if(m_bactive == true){
							txt_d3.setTextColor(Color.BLACK);
						}else{
							txt_d3.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 3:
						if(m_bactive == true){
							txt_d4.setTextColor(Color.BLACK);
						}else{
							txt_d4.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 4:
						if(m_bactive == true){
							txt_d5.setTextColor(Color.BLACK);
						}else{
							txt_d5.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 5:
						if(m_bactive == true){
							txt_d6.setTextColor(Color.BLACK);
						}else{
							txt_d6.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					case 6:
						if(m_bactive == true){
							txt_d7.setTextColor(Color.BLACK);
						}else{
							txt_d7.setTextColor(Color.parseColor("#888d9f"));
						}
						break;
					}
				}else{
					switch(i){
					case 0:
						txt_d1.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 1:
						txt_d2.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 2:
						txt_d3.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 3:
						txt_d4.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 4:
						txt_d5.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 5:
						txt_d6.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					case 6:
						txt_d7.setTextColor(Color.parseColor("#d6d9e4"));
						break;
					}
				} 
		    }
		}
		return v;
	}
	
	/**
	 * Created with the no-argument constructor, so the handler runs on the thread that built the
	 * adapter. It receives the result codes that setData posts from BackThread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				// Code 1 means the server accepted the change. Clearing
				// smartScheduleList.resumeInt is the only state this handler changes.
				smartScheduleList.resumeInt = 0;
				break;
			case -1:
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(mContext, mContext.getResources().getString(R.string.fail1), 0).show();
				break;
			case -2:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.pass1), 0).show();
				break;
			case -3:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.server1), 0).show();
				break;
			}
			// Reached after every message, success or failure. remoteSync is started through a
			// one-shot PendingIntent, and FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on
			// top.
			Intent intent = new Intent(mContext, remoteSync.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			try {
				mPendingIntent.send();
			} catch (PendingIntent.CanceledException ce) {
				ce.printStackTrace();
			}
		}
	};
	
	/**
	 * Runs one status request. The pair is copied at construction, so several toggles in quick
	 * succession each post their own values.
	 */
	class BackThread extends Thread {
		private final String mSmartSeq = smart_seq;
		private final String mStatus = status;
		public void run() {
			setData(mSmartSeq, mStatus);
		}
	}
	/**
	 * Runs on BackThread, never on the UI thread, because it blocks on HTTP. The authcode is
	 * decrypted with a DescryptDES built from the stored "macaddress". Empty strings are used when
	 * keys are missing.
	 */
	public void setData(String smart_seq, String status){
		DescryptDES descryptDES = new DescryptDES(smartScheduleList.prefs.getString("macaddress", ""));

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("authcode", descryptDES.decrypt(smartScheduleList.prefs.getString("authcode", ""))));
		list.add(new BasicNameValuePair("mem_seq", smartScheduleList.prefs.getString("mem_seq", "")));
		list.add(new BasicNameValuePair("smart_seq", smart_seq));
		list.add(new BasicNameValuePair("status", status));
		
		InputStream is=null;
		HttpClient httpclient = null;
		 
		try {
			HttpParams params = new BasicHttpParams();
			// The httpTimeOut string resource must parse as an int. It is used in milliseconds for
			// both the connect and the read timeout.
			HttpConnectionParams.setConnectionTimeout(params, Integer.parseInt (mContext.getString(R.string.httpTimeOut)));
			HttpConnectionParams.setSoTimeout(params, Integer.parseInt(mContext.getString(R.string.httpTimeOut)));
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			
			httpclient = new DefaultHttpClient(params);
			HttpPost httppost = new HttpPost(mContext.getResources().getString(R.string.schedulestatusurl));   
			 
			httppost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity entity = response.getEntity(); 
			is = entity.getContent(); 
		} catch (Exception e) { 
			Log.e("log_tag", "Error in http connection "+e.toString());
		}
		//convert response to string
		String result="11";
		try{
			// A null stream makes the InputStreamReader constructor throw. That is caught below
			// and leaves result at its default.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine strips line breaks, so a multi-line body is joined into one string before
			// parsing.
			while ((line = reader.readLine()) != null){
				sb.append(line);
			}
			is.close(); 
			result = sb.toString();
		}catch(Exception e){
			Log.e("log_tag", "Error converting result "+e.toString());
		}finally{
			// Runs on every path and shuts down the client's connection manager to release its
			// connections.
			try { if (is != null) is.close(); } catch (Exception e) { }
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		//parse json data 
		try{
			// The body must be a JSON object with an integer "result". A missing key also throws
			// JSONException and maps to -3.
			JSONObject jObject = new JSONObject(result);
			int repResult = jObject.getInt("result");             
			// Only 1, -1 and -2 are forwarded. Any other value sends no message, so no toast
			// appears and remoteSync is not opened.
			switch(repResult){
				case -2:
					mHandler.sendEmptyMessage(-2);
					break;
				case 1:
					mHandler.sendEmptyMessage(1);
					break;
				case -1:
					mHandler.sendEmptyMessage(-1);
					break;
			}
		}catch(JSONException e){
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}
	/**
	 * Outside demo mode, opens the editor for the tapped row. The row's fields travel in a Bundle
	 * with prevNum 4, and the schedule id goes into the static smartScheduleList.smart_seq.
	 */
	@Override
	public void onClick(View v) {
		if(smartScheduleList.prefs.getInt("demos", 1) == 1){
			Intent intent = new Intent(mContext, demosAlert.class);
			mContext.startActivity(intent);
		}else{
			// The tag is the Integer position set in getView.
			int tag = (Integer) v.getTag();
			
	        moreNum4Data data = mList.get(tag);
		    
		    smartScheduleList.smart_seq = data.getSmart_seq();
		
		    Bundle bu = new Bundle();	 
		    bu.putInt("prevNum", 4);
		    bu.putString("time_ampm", data.getSet_time_ampm());
		    bu.putString("hour", data.getSet_hour());
		    bu.putString("min", data.getSet_min());
		    bu.putString("set_week", data.getSet_week());
		    bu.putString("day", data.getSet_day()); 
		    
		    Intent i = new Intent(mContext, smartSchedule.class);
			// The editor starts inside the tabMore.FirstTabHGroup local activity manager under the
			// id "smartSchedule". Its decor view then replaces the group's current content,
			// keeping the user in the same tab. FLAG_ACTIVITY_CLEAR_TOP is added to the intent.
			View view = tabMore.FirstTabHGroup.getLocalActivityManager()
			.startActivity("smartSchedule", i.putExtras(bu).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
			.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "smartSchedule");
		}
	}
	@Override
	public boolean onLongClick(View v) {
		if(smartScheduleList.prefs.getInt("demos", 1) == 1){
			Intent intent = new Intent(mContext, demosAlert.class);
			mContext.startActivity(intent);
		}else{
			// The schedule id and list position are saved in smartScheduleList's static fields
			// before scheduleDel starts.
			int tag = (Integer) v.getTag();
			smartScheduleList.smart_seq = mList.get(tag).getSmart_seq();
			smartScheduleList.position = tag;
			Intent intent2 = new Intent(mContext, scheduleDel.class);
			mContext.startActivity(intent2);
		}
		// Returning true consumes the long press in both branches, so onClick does not also fire
		// for it.
		return true;
	}
}
