/*
 * Binds each moreNum4Data schedule entry to a dark-themed list row showing its time, seven weekday
 * markers and an on/off slide switch, and routes the row's interactions. Toggling the switch
 * stores the new status and the entry's smart_seq in instance fields. A BackThread copies those
 * fields and calls setData, which POSTs them with credentials read from
 * smartScheduleListDark.prefs. setData passes the JSON result code to mHandler, which shows a
 * toast or clears smartScheduleListDark.resumeInt and then fires an intent for remoteSync. A tap
 * opens the edit screen inside the tabMore tab group and a long press opens the delete popup, both
 * after writing the chosen entry into static fields of smartScheduleListDark. Every interaction
 * first checks the "demos" preference and starts demosAlert instead when it equals 1 or is absent.
 */
package com.raltero.magicarmobile.adapter;

import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.SlideButton.OnCheckChangedListner;
import com.raltero.magicarmobile.data.moreNum4Data;
import com.raltero.magicarmobile.popup.demosAlert;
import com.raltero.magicarmobile.popup.scheduleDelDark;
import com.raltero.magicarmobile.tab.more.smartScheduleDark;
import com.raltero.magicarmobile.tab.more.smartScheduleListDark;
import com.raltero.magicarmobile.tab.remoteSync;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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
 * Serves as its own click and long-click listener for every row view; each row's tag holds its
 * list position, so one listener can find the right entry.
 */
public class smartScheduleDarkAdapter extends ArrayAdapter<moreNum4Data> implements OnClickListener, OnLongClickListener {

	private Context mContext;
	private int mResource;
	private int layout;
	private LayoutInflater mInflater;
	private SharedPreferences prefs;
	private ArrayList<moreNum4Data> mList;
	private Typeface rTypeface;
	private Typeface bTypeface;
	private Typeface mbTypeface;
	/**
	 * Active flag for the row being bound; it is recomputed at the start of each getView call, so
	 * it carries nothing between rows.
	 */
	private Boolean m_bactive = false;
	
	/**
	 * Status and sequence of the latest switch toggle; both are written on the UI thread just
	 * before a BackThread is created, and that thread copies them.
	 */
	private String status;
	private String smart_seq;
	
	public smartScheduleDarkAdapter(Context context, int resource, ArrayList<moreNum4Data> list) {
		super(context, resource, list);

		mContext = context;
		mResource = resource;
		mList = list;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The three typefaces are loaded once here and shared by every row rather than loaded per
		// getView call.
		rTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		bTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		mbTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Bold.otf");
		prefs = mContext.getSharedPreferences("profile", Context.MODE_PRIVATE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Position indexes mList directly, the same list handed to the superclass, so it must be
		// within that list's size.
		final moreNum4Data data = mList.get(position);
		View v = convertView;

		// A recycled row is reused when the list passes one and only a missing row is inflated,
		// which is why colours and switch state below are set on both branches rather than for one
		// case only.
		if (v == null) {
			v = mInflater.inflate(mResource, null);
		}
		TextView ampm   = (TextView)v.findViewById(R.id.moreNum4_AmPm);
		TextView day    = (TextView)v.findViewById(R.id.moreNum4_day);
		TextView time 	= (TextView)v.findViewById(R.id.moreNum4_time);
		TextView days1 = (TextView)v.findViewById(R.id.d1);
		TextView days2 = (TextView)v.findViewById(R.id.d2);
		TextView days3 = (TextView)v.findViewById(R.id.d3);
		TextView days4 = (TextView)v.findViewById(R.id.d4);
		TextView days5 = (TextView)v.findViewById(R.id.d5);
		TextView days6 = (TextView)v.findViewById(R.id.d6);
		TextView days7 = (TextView)v.findViewById(R.id.d7);
		final SlideButton notiSlide = (SlideButton)v.findViewById(R.id.quickSlide);
		ViewGroup background = (ViewGroup)v.findViewById(R.id.background);

		ampm.setTypeface(rTypeface);
		time.setTypeface(mbTypeface);
		day.setTypeface(rTypeface);
		days1.setTypeface(bTypeface);
		days2.setTypeface(bTypeface);
		days3.setTypeface(bTypeface);
		days4.setTypeface(bTypeface);
		days5.setTypeface(bTypeface);
		days6.setTypeface(bTypeface);
		days7.setTypeface(bTypeface);
		
		// Status "Y" marks an active schedule; any other value, including "N", counts as inactive.
		if (data.getStatus().compareTo("Y") == 0) 
		{
			m_bactive = true;
		}
		else
		{
			m_bactive = false;
		}
		
		ampm.setText(data.getSet_time_ampm());
		// Hour and minute are joined as given, e.g. "7" and "05" become "7:05"; no padding is
		// added here.
		time.setText(data.getSet_hour() + ":" + data.getSet_min());
			
		if(m_bactive)
			time.setTextColor(Color.parseColor("#ffffff"));
		else time.setTextColor(Color.parseColor("#cccccc"));
		
		// The switch's checked state is the inverse of the status: an active entry ("Y") shows
		// unchecked with the on background, an inactive one checked with the off background.
		if (data.getStatus().compareTo("Y") == 0) {
			notiSlide.setChecked(false);
			notiSlide.setBackgroundResource(R.drawable.switch_on_dark);
		}
		else {
			notiSlide.setChecked(true);
			notiSlide.setBackgroundResource(R.drawable.switch_off_dark);
		}
		
		// The position tag is rewritten on each bind, so a recycled switch points at the row it
		// currently shows.
		notiSlide.setTag(position);
		notiSlide.setOnCheckChangedListner(new OnCheckChangedListner() {
			
			@Override
			public void onCheckChanged(View slideView, boolean isChecked) {
				// Reads the position back from the tag by parsing its string form, rather than
				// using the position captured when the listener was made.
				int position = Integer.parseInt(slideView.getTag().toString());
				
				moreNum4Data data = mList.get(position);
				
				// Demo accounts ("demos" equal to 1, which is also the default when the key is
				// missing) get the demo alert and no server call.
				if(smartScheduleListDark.prefs.getInt("demos", 1) == 1){
					Intent intent = new Intent(mContext, demosAlert.class);
					mContext.startActivity(intent);
				}else{
					// Checked means the user turned the schedule off, so "N" is sent; unchecked
					// sends "Y". The background changes at once, before the server answers.
					if (isChecked) {
						notiSlide.setBackgroundResource(R.drawable.switch_off_dark);
						
						// status and smart_seq are instance fields that BackThread copies when it is
						// constructed, so both must be assigned before it is created.
						status = "N";
						smart_seq = data.getSmart_seq();
						BackThread thread = new BackThread();
						thread.setDaemon(true);
						thread.start();
					}
					else {
						notiSlide.setBackgroundResource(R.drawable.switch_on_dark);
						status = "Y";
						smart_seq = data.getSmart_seq();
						BackThread thread = new BackThread();
						thread.setDaemon(true);
						thread.start();
					}
				}
			}
		});
			
		// set_day holds one character per weekday in the order d1 to d7 and needs at least seven
		// characters; e.g. "YNNNNNY" lights d1 and d7 and dims the other five.
		String str = data.getSet_day();
		for(int i = 0; i<7; i++)
		{
			if(str.substring(i, i+1).compareTo("Y") == 0)
			{
				switch(i)
				{
				case 0: 
					if(m_bactive)
						days1.setTextColor(Color.parseColor("#ffffff"));
					else days1.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 1:
					if(m_bactive)
						days2.setTextColor(Color.parseColor("#ffffff"));
					else days2.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 2:
					if(m_bactive)
						days3.setTextColor(Color.parseColor("#ffffff"));
					else days3.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 3:
					if(m_bactive)
						days4.setTextColor(Color.parseColor("#ffffff"));
					else days4.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 4:
					if(m_bactive)
						days5.setTextColor(Color.parseColor("#ffffff"));
					else days5.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 5:
					if(m_bactive)
						days6.setTextColor(Color.parseColor("#ffffff"));
					else days6.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 6:
					if(m_bactive)
						days7.setTextColor(Color.parseColor("#ffffff"));
					else days7.setTextColor(Color.parseColor("#cccccc"));
					break;
				}
			}
			else
			{
				// Days that are not set get the translucent #4dd6d9e4 colour whether or not the
				// schedule is active.
				switch(i)
				{
				case 0: 
						days1.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 1:
						days2.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 2:
						days3.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 3:
						days4.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 4:
						days5.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 5:
						days6.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 6:
						days7.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				}
			}
		}
				
		// The row tag is the position that onClick and onLongClick read back.
		v.setTag(position);
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		
		// Colours are applied again from here and take effect over the earlier ones: the time
		// becomes white or #4dd6d9e4, and set days become white or #cccccc.
		ampm.setTextColor(Color.WHITE);
		time.setTextColor(Color.WHITE);
		day.setTextColor(Color.WHITE);
		
		if(m_bactive)
			time.setTextColor(Color.WHITE);
		else time.setTextColor(Color.parseColor("#4dd6d9e4"));
		
		for(int i = 0; i<7; i++)
		{
			if(str.substring(i, i+1).compareTo("Y") == 0)
			{
				switch(i)
				{
				case 0: 
					if(m_bactive)
						days1.setTextColor(Color.WHITE);
					else days1.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 1:
					if(m_bactive)
						days2.setTextColor(Color.WHITE);
					else days2.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 2:
					if(m_bactive)
						days3.setTextColor(Color.WHITE);
					else days3.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 3:
					if(m_bactive)
						days4.setTextColor(Color.WHITE);
					else days4.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 4:
					if(m_bactive)
						days5.setTextColor(Color.WHITE);
					else days5.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 5:
					if(m_bactive)
						days6.setTextColor(Color.WHITE);
					else days6.setTextColor(Color.parseColor("#cccccc"));
					break;
				case 6:
					if(m_bactive)
						days7.setTextColor(Color.WHITE);
					else days7.setTextColor(Color.parseColor("#cccccc"));
					break;
				}
			}
			else
			{
				switch(i)
				{
				case 0: 
					days1.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 1:
					days2.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 2:
					days3.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 3:
					days4.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 4:
					days5.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 5:
					days6.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				case 6:
					days7.setTextColor(Color.parseColor("#4dd6d9e4"));
					break;
				}
			}
		}
		
		return v;
	}

	/**
	 * Called only from BackThread.run, so the network I/O stays off the UI thread; it POSTs the
	 * toggle with the member's credentials, reads the whole reply and maps its "result" code to a
	 * message for mHandler.
	 */
	public void setData(String smart_seq, String status){	
		// The stored MAC address is the DES key used to decrypt the saved authcode before it is
		// sent.
		DescryptDES crypt = new DescryptDES(smartScheduleListDark.prefs.getString("macaddress", ""));

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("authcode", crypt.decrypt(smartScheduleListDark.prefs.getString("authcode", ""))));
		params.add(new BasicNameValuePair("mem_seq", smartScheduleListDark.prefs.getString("mem_seq", "")));
		params.add(new BasicNameValuePair("smart_seq", smart_seq));
		params.add(new BasicNameValuePair("status", status));
		
		InputStream is = null;
		HttpClient httpclient = null;
		
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used. 
			int timeoutConnection = Integer.parseInt(mContext.getString(R.string.httpTimeOut));
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = Integer.parseInt(mContext.getString(R.string.httpTimeOut));
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			httpclient = new DefaultHttpClient(httpParameters);
			
			// Both timeouts above come from the same string resource and must parse as an integer;
			// otherwise the catch below logs the NumberFormatException and no request is made.
			HttpPost httppost = new HttpPost(mContext.getResources().getString(R.string.schedulestatusurl));
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			Log.e("log_tag", "Error in http connection "+e.toString());	
		}

		String result = "";
		//convert response to string
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result=sb.toString();
		} catch(Exception e){
			Log.e("log_tag", "Error converting result "+e.toString());
			// If the request failed, is is still null and building the reader throws, so result
			// falls back to "11"; that text is a number, not a JSON object, so the JSONObject
			// constructor below throws and message -3 is sent.
			result = "11";
		} finally {
			if (is != null) {
				try { is.close(); } catch (Exception ignored) { }
			}
			// Shutting down the connection manager releases the client's connections whether or
			// not reading succeeded.
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}// end try catch
		
		try 
		{
			JSONObject jObject = new JSONObject(result);

			int val = jObject.getInt("result");

			// Only 1, -1 and -2 produce a message; any other code sends nothing, so neither a
			// toast nor the remoteSync intent follows.
			switch (val)
			{
				case 1:		
					mHandler.sendEmptyMessage(1);
					
					break;
				case -1:
					mHandler.sendEmptyMessage(-1);
					
					break;
				case -2:
					mHandler.sendEmptyMessage(-2);
					
					break;
			}	
			
		}
		catch (JSONException e) 
		{
			// A reply that is not a JSON object, or that lacks an integer "result" key, ends here
			// as -3.
			mHandler.sendEmptyMessage(-3);
			e.printStackTrace();
		}
	}
	
	/**
	 * Each toggle runs on its own daemon thread, so a pending request does not keep the process
	 * alive.
	 */
	class BackThread extends Thread{
		/**
		 * These field initialisers copy the outer smart_seq and status when the thread is
		 * constructed, so a later toggle that rewrites those fields cannot change what this thread
		 * sends.
		 */
		private final String mSmartSeq = smart_seq;
		private final String mStatus = status;
		@Override
		public void run(){
			setData(mSmartSeq, mStatus);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(smartScheduleListDark.prefs.getInt("demos", 1) == 1){
			Intent intent = new Intent(mContext, demosAlert.class);
			mContext.startActivity(intent);
		}else{
			//Converting Tag value to integer type.
			int position = (int)v.getTag();
			
			//Get selected item with its position .
			moreNum4Data data = mList.get(position);			
			// The chosen entry's sequence is published through a static field of
			// smartScheduleListDark rather than in the bundle.
			smartScheduleListDark.smart_seq = data.getSmart_seq();
			
			Bundle bundle = new Bundle();
			// prevNum 4 and the entry's time and day fields prefill the edit screen.
			bundle.putInt("prevNum", 4);
			bundle.putString("time_ampm", data.getSet_time_ampm());
			bundle.putString("hour", data.getSet_hour());
			bundle.putString("min", data.getSet_min());
			bundle.putString("set_week", data.getSet_week());
			bundle.putString("day", data.getSet_day());
			
			Intent intent = new Intent(mContext, smartScheduleDark.class);
			// The edit screen is started inside the tab group's LocalActivityManager under the id
			// "smartSchedule", and its decor view is swapped into the tab, so it stays within the
			// tabMore tab.
			final LocalActivityManager mLocalActivityManager = tabMore.FirstTabHGroup.getLocalActivityManager();
			View view = mLocalActivityManager.startActivity("smartSchedule", intent.putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "smartSchedule");
		}		
	}
	
	@Override
	public boolean onLongClick(View v) {
		if(smartScheduleListDark.prefs.getInt("demos", 1) == 1){
			Intent intent = new Intent(mContext, demosAlert.class);
			mContext.startActivity(intent);
		}else{
			
			int position = (int)v.getTag();
			
			moreNum4Data data = mList.get(position);	
			smartScheduleListDark.smart_seq = data.getSmart_seq();
			// The position is stored alongside the sequence for the delete popup.
			smartScheduleListDark.position = position;
			
			Intent intent = new Intent(mContext, scheduleDelDark.class);
			mContext.startActivity(intent);
		}
		
		// Returning true consumes the long press, so onClick is not also fired for it.
		return true;
	}
	
	//결과 값 처리  Handler
	Handler mHandler = new Handler() {
		//Handle messages from calling thread
		@Override
		public void handleMessage(Message msg) {
			// mHandler is created with the adapter and bound to that thread's looper, so these
			// toasts run there even though setData posts from a BackThread.
			switch(msg.what){
				case -3:
					Toast.makeText(mContext, mContext.getResources().getString(R.string.server1),  Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(mContext, mContext.getResources().getString(R.string.pass1),  Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(mContext, mContext.getResources().getString(R.string.fail1),  Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Success only resets smartScheduleListDark.resumeInt; no toast is shown.
					smartScheduleListDark.resumeInt = 0;
					break;
			}
			
			// After every handled code, success or failure, remoteSync is brought up as single-top
			// through a one-shot PendingIntent.
			Intent resume_intent = new Intent(mContext, remoteSync.class);
			resume_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, resume_intent, PendingIntent.FLAG_ONE_SHOT);
			try {
				pendingIntent.send();
			} catch (CanceledException e) {
				e.printStackTrace();
			}
		}
	};
}
