/*
 * Shows a dark-themed screen of remote vehicle function settings inside the tabMore activity
 * group. It loads values from a server into the "profile" preferences and sends edits back. On
 * resume, outside demo mode, it raises a loading screen and runs BackThread2, whose getData stores
 * the server's options and menu flags and then posts message 3 so mHandler calls setUI. Three
 * slide switches fill the option1, option3 and option9 fields, and the save button runs
 * BackThread, whose setData posts them together with stored values. Background threads report
 * outcomes only as mHandler message codes, and the static resumeInt decides whether a resume
 * refetches or only redraws.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.SlideButton;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.popup.demosAlert;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends fontActivity and is hosted by tabMore: back navigation and sub-screen launches both go
 * through the parent group rather than this activity's own stack.
 */
public class carFuncSettingDark extends fontActivity{
	private SharedPreferences prefs;
	private String url,url2;
	/**
	 * Static, so other classes can reach the switches without an instance; each onCreate replaces
	 * them with the views of the newest instance. sb1 carries option1, sb3 option3 and sb6
	 * option9.
	 */
	public static SlideButton sb1, sb3, sb6;
	private RelativeLayout m_impactDetectBtn,m_valetModeBtn,m_driveRockBtn,m_autoGuardBtn,m_lowBatteryBtn,m_turboBtn,m_sirenBtn,m_runTimeBtn,m_glowTimeBtn,m_backDetectBtn;
	private TextView m_titleTxt,m_saveTxt,m_impactTitle,m_valetTitle,m_driveRockTitle,m_autoGuardTitle,m_lowBatteryTitle,m_turboTitle,m_sirenTitle,m_runTimeTitle,m_glowTimeTitle,m_backDetectTitle,m_autoGuardTxt,m_lowBatteryTxt,m_turboTxt,m_runTimeTxt,m_glowTimeTxt,m_sirenTxt,m_backDetectTxt;
	private ImageButton m_backTxt;
	private ViewGroup m_background;
	/**
	 * Message code for the 30-second loading timeout. handleMessage matches the literal -100, so
	 * both must change together, and the code must stay distinct from the result codes -3, -2, -1,
	 * 1 and 3.
	 */
	private int FINISH_LOADING_TIMEOUT = -100;
	/**
	 * Only the value 0 makes onResume fetch fresh settings. Every handler outcome except the
	 * timeout sets it to 1, so later resumes just redraw from preferences.
	 */
	public static int resumeInt;
	/**
	 * Current screen selections. option1, option3 and option9 are "Y"/"N" strings from setUI or
	 * the switch listener, and they are what setData sends. option4 and option5 are digit strings
	 * filled by setUI, and option10 is copied from the last server reply.
	 */
	private String option1,option3,option4,option5,option9,option10;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView; the framework rejects window features added
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carfuncsetting_dark);
		// Every stored option, menu flag and credential this screen uses comes from this one
		// private preferences file.
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		// function14url receives saved settings in setData; updateCarStatusUrl returns current
		// settings in getData.
		url =getResources().getString(R.string.function14url);
		url2 =getResources().getString(R.string.updateCarStatusUrl);
		sb1 = (SlideButton)findViewById(R.id.moreNum1_sb1);
		sb3 = (SlideButton)findViewById(R.id.moreNum1_sb3);
		// All three switches share one listener, which tells them apart by view identity.
		sb1.setOnCheckChangedListner(mCheckChangedListener);
		sb3.setOnCheckChangedListner(mCheckChangedListener);
		
		sb6 = (SlideButton)findViewById(R.id.moreNum2_sb1);
		sb6.setOnCheckChangedListner(mCheckChangedListener);
		
		m_impactDetectBtn = (RelativeLayout) findViewById(R.id.impactDetectBtn);
		m_valetModeBtn = (RelativeLayout) findViewById(R.id.valetModeBtn);
		m_driveRockBtn = (RelativeLayout) findViewById(R.id.driveRockBtn);
		m_autoGuardBtn = (RelativeLayout) findViewById(R.id.autoGuardBtn);
		m_lowBatteryBtn = (RelativeLayout) findViewById(R.id.lowBatteryBtn);
		m_turboBtn = (RelativeLayout) findViewById(R.id.turboBtn);
		m_sirenBtn = (RelativeLayout) findViewById(R.id.sirenBtn);
		m_runTimeBtn = (RelativeLayout) findViewById(R.id.runTimeBtn);
		m_glowTimeBtn = (RelativeLayout) findViewById(R.id.glowTimeBtn);
		m_backDetectBtn = (RelativeLayout)findViewById(R.id.backDetectBtn);
		m_autoGuardTxt = (TextView) findViewById(R.id.autoGuardTxt);
		m_lowBatteryTxt = (TextView) findViewById(R.id.lowBatteryTxt);
		m_turboTxt = (TextView) findViewById(R.id.turboTxt);
		m_runTimeTxt = (TextView) findViewById(R.id.runTimeTxt);
		m_glowTimeTxt = (TextView) findViewById(R.id.glowTimeTxt);
		m_sirenTxt = (TextView) findViewById(R.id.sirenTxt);
		m_backDetectTxt = (TextView)findViewById(R.id.backDetectTxt);
		m_backTxt = (ImageButton) findViewById(R.id.cancelBtn);
		m_saveTxt = (TextView) findViewById(R.id.saveBtn);
		m_titleTxt = (TextView)findViewById(R.id.titleTxt);
		m_impactTitle = (TextView)findViewById(R.id.impactTitle);
		m_valetTitle = (TextView)findViewById(R.id.valetTitle);
		m_driveRockTitle = (TextView)findViewById(R.id.driveRockTitle);
		m_autoGuardTitle = (TextView)findViewById(R.id.autoGuardTitle);
		m_lowBatteryTitle = (TextView)findViewById(R.id.lowBatteryTitle);
		m_turboTitle = (TextView)findViewById(R.id.turboTitle);
		m_sirenTitle = (TextView)findViewById(R.id.sirenTitle);
		m_runTimeTitle = (TextView)findViewById(R.id.runTimeTitle);
		m_glowTimeTitle = (TextView)findViewById(R.id.glowTimeTitle);
		m_backDetectTitle = (TextView)findViewById(R.id.backDetectTitle);
		// One click listener serves every row plus the back and save controls, dispatching on
		// which view was clicked.
		m_impactDetectBtn.setOnClickListener(mClickListener);
		m_valetModeBtn.setOnClickListener(mClickListener);
		m_lowBatteryBtn.setOnClickListener(mClickListener);
		m_autoGuardBtn.setOnClickListener(mClickListener);
		m_driveRockBtn.setOnClickListener(mClickListener);
		m_turboBtn.setOnClickListener(mClickListener);
		m_sirenBtn.setOnClickListener(mClickListener);
		m_runTimeBtn.setOnClickListener(mClickListener);
		m_glowTimeBtn.setOnClickListener(mClickListener);
		m_backDetectBtn.setOnClickListener(mClickListener);
		m_backTxt.setOnClickListener(mClickListener);
		m_saveTxt.setOnClickListener(mClickListener);
		Log.d("devlog", "code  "+prefs.getInt("device_code", 0));
		Log.d("devlog", "car_seq  "+prefs.getString("car_seq", ""));
		m_background = (ViewGroup)findViewById(R.id.background);
		// Runs after every view field is bound, since setFont dereferences them all.
		setFont();
		
		
		
	}
	
	/**
	 * Loads four typefaces from the app's assets on each call and applies them: the bold face to
	 * the title, the regular face to save, the light face to all row titles and the medium face to
	 * the value labels. The local names do not match the faces they hold (notobold holds the light
	 * face, arial the regular one), so go by the asset paths when changing them.
	 */
	private void setFont()
	{
		Typeface arial = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Regular.otf");
		Typeface notobold = Typeface.createFromAsset(getAssets(),
				"fonts/NotoSansCJKkr-Light.otf");
		Typeface liteFont = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Medium.otf");
		Typeface regularMalgunFont = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		
		m_titleTxt.setTypeface(regularMalgunFont);
		m_saveTxt.setTypeface(arial);
		m_impactTitle.setTypeface(notobold);
		m_valetTitle.setTypeface(notobold);
		m_driveRockTitle.setTypeface(notobold);
		m_autoGuardTitle.setTypeface(notobold);
		m_lowBatteryTitle.setTypeface(notobold);
		m_turboTitle.setTypeface(notobold);
		m_sirenTitle.setTypeface(notobold);
		m_runTimeTitle.setTypeface(notobold);
		m_glowTimeTitle.setTypeface(notobold);
		m_backDetectTitle.setTypeface(notobold);
		
		m_autoGuardTxt.setTypeface(liteFont);
		m_lowBatteryTxt.setTypeface(liteFont);
		m_turboTxt.setTypeface(liteFont);
		m_runTimeTxt.setTypeface(liteFont);
		m_glowTimeTxt.setTypeface(liteFont);
		m_sirenTxt.setTypeface(liteFont);
		m_backDetectTxt.setTypeface(liteFont);

	}
	
	
//////////////////////////////////////////////////////////////////로딩 시작	 	//////////////////////////////////////////////////////////////////
 	//////////////////////////////////////////////////////////////////
	 public void finishLoadAct2() {
	  
	  ((loadingAct_remote)loadingAct_remote.AActivity).finish();
	 }
	
	/**
	 * Arms the 30-second timeout before the loading activity starts, so the spinner still gets
	 * closed through loadingStop when no server result ever arrives.
	 */
	public void  loadingStart(){
		  Log.d("devlog", "carfunctionsetting loadingStart");
		   mHandler.sendMessageDelayed(mHandler.obtainMessage(FINISH_LOADING_TIMEOUT), 30000);
		   Intent loadingAct_remoteIntent = new Intent(this, loadingAct_remote.class);
		   startActivity(loadingAct_remoteIntent);
 
	}

	/**
	 * Cancels the pending timeout first so it cannot fire a second loadingStop after a real
	 * result, then closes the loading screen through initFinish.
	 */
	public void loadingStop(){
		mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
		initFinish();
	}

	private void initFinish() {
   	
   	// The no-argument Handler binds to the calling thread's looper; loadingStop is only reached
   	// from mHandler, so this runs on the main thread.
   	Handler delayHandler = new Handler() {
   		@Override
   		public void handleMessage(Message msg) {
   			
   			loadingAct_remote.finishAct();
				
				Log.i("loadingStop: ","loadingStop");
   		}
   	};
   	// finishAct runs half a second later rather than at once.
   	delayHandler.sendEmptyMessageDelayed(0, 500);
   	
   }
     
 	
 	/**
 	 * Each row opens its sub-screen inside tabMore.FirstTabHGroup: the LocalActivityManager starts
 	 * the activity under a fixed id string, and replaceView swaps its decor view in. When the
 	 * stored device_code is 20, rows other than valet mode, low battery and turbo show the
 	 * not-supported toast instead.
 	 */
 	View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.equals(m_valetModeBtn)){
				
				Intent mIntent = new Intent(carFuncSettingDark.this, valetModeDark.class);							
	      		// The id string keys the embedded activity in the group, so each sub-screen keeps
	      		// its own distinct id.
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum2_1",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum2_1");
				
			}
			else if(v.equals(m_sirenBtn)){
				// device_code defaults to 0 when absent, so this guard blocks only once a code of
				// 20 has been stored.
				if(prefs.getInt("device_code", 0) == 20)
	     			Toast.makeText(carFuncSettingDark.this, getResources().getString(R.string.not_suooirt_txt), Toast.LENGTH_SHORT).show();
		   		else{
				Intent mIntent = new Intent(carFuncSettingDark.this, sirenDark.class);							
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum2_3",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum2_3");
		   		}
				
			}
			else if(v.equals(m_impactDetectBtn)){
				if(prefs.getInt("device_code", 0) == 20)
	     			Toast.makeText(carFuncSettingDark.this, getResources().getString(R.string.not_suooirt_txt), Toast.LENGTH_SHORT).show();
		   		 else{
				Intent mIntent = new Intent(carFuncSettingDark.this, impactDetectDark.class);							
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum1_1",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum1_1");
		   		 }
			}
			else if(v.equals(m_autoGuardBtn)){
				if(prefs.getInt("device_code", 0) == 20)
	     			Toast.makeText(carFuncSettingDark.this, getResources().getString(R.string.not_suooirt_txt), Toast.LENGTH_SHORT).show();
		   		 else{
				Intent mIntent = new Intent(carFuncSettingDark.this, autoGuardDark.class);							
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum1_2",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum1_2");
		   		 }
			}
			else if(v.equals(m_driveRockBtn)){
				if(prefs.getInt("device_code", 0) == 20)
	     			Toast.makeText(carFuncSettingDark.this, getResources().getString(R.string.not_suooirt_txt), Toast.LENGTH_SHORT).show();
		   		 else{
				Intent mIntent = new Intent(carFuncSettingDark.this, driveRockDark.class);							
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum1_3",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum1_3");
		   		 }
			}
			else if(v.equals(m_lowBatteryBtn)){
				Intent mIntent = new Intent(carFuncSettingDark.this, lowBatteryDark.class);							
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum1_4",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum1_4");
			}
			else if(v.equals(m_turboBtn)){
				
				Intent mIntent = new Intent(carFuncSettingDark.this, turboDark.class);							
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum1_5",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		// The transition is applied between starting the embedded activity and swapping
	      		// its view in; the rows checked before turbo open without it.
	      		overridePendingTransition(R.anim.fadein, R.anim.hold);
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum1_5");
	      		
		   		 
			}
			else if(v.equals(m_runTimeBtn)){
				if(prefs.getInt("device_code", 0) == 20)
	     			Toast.makeText(carFuncSettingDark.this, getResources().getString(R.string.not_suooirt_txt), Toast.LENGTH_SHORT).show();
		   		 else{
				Intent mIntent = new Intent(carFuncSettingDark.this, runTimeDark.class);							
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum1_6",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		overridePendingTransition(R.anim.fadein, R.anim.hold);
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum1_6");
		   		 }
				
			}
			else if(v.equals(m_glowTimeBtn)){
				if(prefs.getInt("device_code", 0) == 20)
	     			Toast.makeText(carFuncSettingDark.this, getResources().getString(R.string.not_suooirt_txt), Toast.LENGTH_SHORT).show();
		   		 else{
				Intent mIntent = new Intent(carFuncSettingDark.this, glowTimeDark.class);							
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum1_7",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		overridePendingTransition(R.anim.fadein, R.anim.hold);
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum1_7");
		   		 }
				
			}
			else if(v.equals(m_backDetectBtn)){
				if(prefs.getInt("device_code", 0) == 20)
	     			Toast.makeText(carFuncSettingDark.this, getResources().getString(R.string.not_suooirt_txt), Toast.LENGTH_SHORT).show();
		   		 else{
				Intent mIntent = new Intent(carFuncSettingDark.this, reverseDetectDark.class);							
	      		View view = tabMore.FirstTabHGroup.getLocalActivityManager().startActivity("moreNum1_8",mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	      		overridePendingTransition(R.anim.fadein, R.anim.hold);
	      		tabMore.FirstTabHGroup.replaceView(view,"moreNum1_8");
		   		 }			 
				
			}else if(v.equals(m_saveTxt)){
				// demos defaults to 1, so with no stored value the save button only shows
				// demosAlert and sends nothing.
				if(prefs.getInt("demos", 1) == 1){
					Intent mIntent = new Intent(carFuncSettingDark.this, demosAlert.class);		
		      		startActivity(mIntent);	 
				}else{
					// Only option1 and option3 are stored before sending. option9 reaches
					// preferences, as config1, only after the server accepts the save in
					// handleMessage case 1.
					SharedPreferences.Editor prefEditor = prefs.edit();				
					prefEditor.putString("option1", option1);
					prefEditor.putString("option3", option3);
					
					Log.i("option9: ",option9);
					prefEditor.apply();
					
					// loadingStart comes before the thread starts, so the timeout is already armed
					// when the reply is handled.
					loadingStart();
					BackThread  thread  =  new  BackThread();
					// A daemon thread does not keep the process alive if the app exits
					// mid-request.
					thread.setDaemon(true);  
					thread.start();
				}
			}else if(v.equals(m_backTxt)){
				((tabMore) getParent()).onBackPressed();				
			}
		}
	};
 
	
	 
 	//////////////////////////////////////////////////////////////////핸들러 시작 	//////////////////////////////////////////////////////////////////
 	//////////////////////////////////////////////////////////////////
  Handler mHandler = new Handler() {

		// Runs on the main thread and turns each background outcome into UI work. -3 means
		// setData's reply was not usable JSON. -2 is a result code of -2: it shows pass1, opens
		// loginDark and finishes this screen. -1 is a result code of -1 or an unusable getData
		// reply. 1 is a successful save, and 3 a successful fetch.
		@Override
		public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case -3 :
				 resumeInt = 1;
				 loadingStop();
				 Toast.makeText(carFuncSettingDark.this, getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
	        
				 break;
				 
			 case -2 :
				 resumeInt = 1;
				 loadingStop();
				 Toast.makeText(carFuncSettingDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
				 Intent certIntent = new Intent(carFuncSettingDark.this, loginDark.class);
				 startActivity(certIntent);
				 finish();
				 break;
			
			 case -1 :
				 resumeInt = 1;
				 Toast.makeText(carFuncSettingDark.this,getResources().getString(R.string.server1), Toast.LENGTH_SHORT).show();
				 loadingStop();		    	    
				 break;
				 
			 // loading timeout (FINISH_LOADING_TIMEOUT)
			 case -100:
				 mHandler.removeMessages(FINISH_LOADING_TIMEOUT);
				 loadingStop();
				
				 break;
					    
			 case 1 :
				 SharedPreferences.Editor prefEditor2 = prefs.edit();
				 // option9 holds the valet switch as last set by setUI or the switch listener.
				 // config1 is the boolean copy that setUI reads, so the redraw below already shows
				 // the saved state.
				 if(option9.compareTo("Y")== 0) {
					 Log.i("BTN: ","TRUE");
					 prefEditor2.putBoolean("config1", true);
					 
				 }else {
					 Log.i("BTN: ","FALSE");
					 prefEditor2.putBoolean("config1", false);
				 }
					
					prefEditor2.apply();
				 setUI();
		  		 
		  		resumeInt = 1;
				loadingStop();
				 // After a successful save the screen leaves through onBackPressed, which hands
				 // the back action to tabMore.
				 onBackPressed();
				 break;
					    
			 case 3 :
				 // A fetch only redraws, because getData has already written every value that
				 // setUI reads.
				 setUI();
				 resumeInt = 1;
				 
				 loadingStop();			
				
				 break;
			 }
			}     
		};
		
		/**
		 * Runs setData off the main thread, since Android forbids network calls there.
		 * car_function_seq comes from the last getData reply.
		 */
		class BackThread extends Thread {
			public void run() {
				setData(url,prefs.getString("car_function_seq", ""));
			}
		}
		
		/**
		 * Fetches the current settings for the stored car_seq; onResume starts it.
		 */
		class BackThread2 extends Thread {
			public void run() {
				Log.d("devlog", "url2  "+url2);
				Log.d("devlog", "car_seq  "+prefs.getString("car_seq", ""));
				getData(url2,prefs.getString("car_seq", ""));
			}
		}

		
		/**
		 * Builds the save form from the switch fields and the stored option values, posts it to
		 * url, and maps the JSON result code to an mHandler message. The authcode is kept
		 * encrypted in preferences and is decrypted here with a DescryptDES keyed by the stored
		 * macaddress.
		 */
		public void setData(String url, String car_function_seq){
			Log.i("devlog" , "option139"+option1+option3+option9);
			Log.i("devlog" , "25678"+Integer.toString(prefs.getInt("option2", 0))+"//"+Integer.toString(prefs.getInt("option4", 0))+"//"+Integer.toString(prefs.getInt("option5", 0))+"//"+Integer.toString(prefs.getInt("option6", 0))+"//"+Integer.toString(prefs.getInt("option7", 0))+"//"+Integer.toString(prefs.getInt("option8", 0)));
		    DescryptDES descrpytDes = new DescryptDES(prefs.getString("macaddress", ""));
		    
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("authcode", descrpytDes.decrypt(prefs.getString("authcode", ""))));
			nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
			nameValuePairs.add(new BasicNameValuePair("car_function_seq", car_function_seq));
			nameValuePairs.add(new BasicNameValuePair("option1", option1));
			nameValuePairs.add(new BasicNameValuePair("option9", option9));
			nameValuePairs.add(new BasicNameValuePair("option3", option3));
			nameValuePairs.add(new BasicNameValuePair("option2", Integer.toString(prefs.getInt("option2", 0))));
			
			// getSmartBatteryStatus returns true for firmware without smart battery support, and
			// option4 then goes out unchanged. For supporting firmware the value depends on
			// smartonff: device 44 always sends its stored option4, and other devices send 1 when
			// the switch is Y and 0 otherwise. Example: modem_ver WT2S1.05, smartonff Y and
			// device_code 30 give isSend false and option4=1.
			boolean isSend = getSmartBatteryStatus();
			Log.d("devlog", "device_code  "+prefs.getInt("device_code", 0));
			Log.d("devlog", "option4  "+prefs.getInt("option4", 0));
			Log.d("devlog", "smartonff  "+prefs.getString("smartonff", "Y"));
			Log.d("devlog", "isSend  "+isSend);
			if(isSend == false)
			{
				if(prefs.getString("smartonff", "Y").compareTo("Y") == 0 )
				{
					if(prefs.getInt("device_code", 0) == 44)
					{
						nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(prefs.getInt("option4", 0))));
					}else//이외차종이면
					{
						nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(1)));
					}
				}else//스위치가 off인상태
				{
					if(prefs.getInt("device_code", 0) == 44)
					{
						nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(prefs.getInt("option4", 0))));
					}else//이외차종이면
					{
						nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(0)));
					}
				}
			}else//모뎀버전과 상관없이 true일때
			{
				//원래 option4값
				nameValuePairs.add(new BasicNameValuePair("option4", Integer.toString(prefs.getInt("option4", 0))));
			}
			
			// A device_code of 60 with option5 still 0 sends 3 instead. This matches setUI, which
			// labels that case with the 30-second text and sets option5 to 3.
			if((prefs.getInt("device_code", 0) == 60) && (prefs.getInt("option5", 0) == 0))
			{
				nameValuePairs.add(new BasicNameValuePair("option5", "3"));
			}else//이외의 차종이면 저장되어있던 값으로 저장
			{
				nameValuePairs.add(new BasicNameValuePair("option5", Integer.toString(prefs.getInt("option5", 0))));
			}
			
			nameValuePairs.add(new BasicNameValuePair("option6", Integer.toString(prefs.getInt("option6", 0))));
			nameValuePairs.add(new BasicNameValuePair("option7", Integer.toString(prefs.getInt("option7", 0))));
			nameValuePairs.add(new BasicNameValuePair("option8", Integer.toString(prefs.getInt("option8", 0))));
			
			// option10 is sent as Y or N from config10, which getData sets and which defaults to
			// false, so a missing key sends N.
			if(prefs.getBoolean("config10", false))
			{
				nameValuePairs.add(new BasicNameValuePair("option10", "Y"));
				
			}else{
				nameValuePairs.add(new BasicNameValuePair("option10", "N"));
			}
			
			nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID","")));
			nameValuePairs.add(new BasicNameValuePair("device_type", "A"));
			
			InputStream   is = null;
			HttpClient httpclient = null;
			try {	
				HttpParams httpParameters = new BasicHttpParams();		
				// Both timeouts come from the httpTimeOut string resource. A non-numeric value
				// throws inside this try and is logged like any connection error.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));
				HttpConnectionParams.setSoTimeout(httpParameters, Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut)));	
				httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION  , HttpVersion.HTTP_1_1);	
				httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(url);
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				
				HttpResponse    response   = httpclient.execute(httppost);
	        	HttpEntity      resultMain = response.getEntity();
	        		        	
				is= resultMain.getContent(); 	        	
	        	
			}  catch(Exception e) {
		        Log.e("log_tag", "Error in http connection "+e.toString());
		    }
			
			String result = "11";
			
			try
			{
	        	// Reads the whole body line by line into one string; the dropped line breaks do
	        	// not affect JSON parsing. The 8 is the reader's buffer size in chars.
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),8);
	        	StringBuilder sb = new StringBuilder();
	        	String  line = null;
	            
	        	while((line = reader.readLine())!= null) 
	        	{
	        		sb.append(line);
	        	}
		        
		        is.close();
		        result = sb.toString();
				Log.i("moreNum1: setData()",result);
		    }catch(Exception e)
		    {
		        Log.e("log_tag", "Error converting result "+e.toString());
		    }finally
		    {
		        // Runs on both paths: it closes the stream if one was opened and shuts down the
		        // connection manager, since each call builds its own DefaultHttpClient.
		        try { if(is != null) is.close(); } catch(Exception e) { }
		        if(httpclient != null) httpclient.getConnectionManager().shutdown();
		    }
			
			try
			{
			    JSONObject jArray = new JSONObject(result);
			    // A missing result key throws JSONException and posts -3. Any code other than 1,
			    // -1 or -2 posts nothing, leaving the 30-second timeout to close the loading
			    // screen.
			    int jsonValue = jArray.getInt("result");
			  
			    switch(jsonValue) {
				  
			    case 1 :
					String subStr1, subStr2;
					int option6Value;
					// Derives option66 from the run-time label rather than from preferences: the
					// last character is dropped and the rest is read as minutes, then converted to
					// seconds. With a one-character unit suffix, a label of 10 plus that suffix
					// gives 10 × 60 = 600.
					subStr1 = m_runTimeTxt.getText().toString();
					subStr2 = subStr1.substring(0,( subStr1.length()-1));
					
					SharedPreferences.Editor prefEditor = prefs.edit();
					
					option6Value = Integer.parseInt(subStr2) * 60;
					prefEditor.putInt("option66", option6Value);
					prefEditor.apply();
							
					// apply updates the in-memory preferences at once, so option66 is visible
					// before message 1 is handled.
					mHandler.sendEmptyMessage(1);				
					break;
					
		    	case -1:
		    		mHandler.sendEmptyMessage(-1);		
		    		break;
				    
		    	case -2:
		    		mHandler.sendEmptyMessage(-2);		
		    		break;
		
		    	}  	      
			}catch(JSONException e) 
			{
				mHandler.sendEmptyMessage(-3);		
				e.printStackTrace();
		    }    
		};
		
		/**
		 * Posts car_seq with the credentials to the updateCarStatusUrl resource. On result 1 it
		 * copies the reply into preferences: car_function_seq, option1 to option8, config1 and
		 * config10 from option9 and option10, modem_ver, the menu flags, device_code and the smart
		 * battery voltage. Results -1 and -2 are forwarded as they are, an unreadable reply posts
		 * -1, and success posts 3.
		 */
		public void getData(String url, String car_seq){
			DescryptDES descrpytDes = new DescryptDES(prefs.getString("macaddress", ""));
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("authcode", descrpytDes.decrypt(prefs.getString("authcode", ""))));
			nameValuePairs.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
			nameValuePairs.add(new BasicNameValuePair("car_seq", car_seq));
			nameValuePairs.add(new BasicNameValuePair("device_token", prefs.getString("regID","")));
			nameValuePairs.add(new BasicNameValuePair("device_type", "A"));

			InputStream is = null;
			HttpClient httpclient = null;
			try
		    {
				HttpParams httpParameters = new BasicHttpParams();
				httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION  , HttpVersion.HTTP_1_1);	
		        httpclient = new DefaultHttpClient(httpParameters);
		        HttpPost httppost = new HttpPost(getResources().getString(R.string.updateCarStatusUrl));
		     
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		     
		        HttpResponse    response   = httpclient.execute(httppost);
		        HttpEntity      resultMain = response.getEntity();
		        	        	
		        is= resultMain.getContent();
		    }
		    catch(Exception e)
		    {
		        Log.e("log_tag", "Error in http connection "+e.toString());
		    }
			// Same fallback as setData: "11" is not a JSON object, so a failed request ends in the
			// JSONException branch and posts -1.
			String result = "11";
			try
		    {
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),8);
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        
		        while((line = reader.readLine())!= null) {
		        sb.append(line);
		        }
		    //Close the connection
		        is.close();
		        result = sb.toString();
		        Log.i("devlog", "carfunc  "+result);
		    }catch(Exception e)
		    {
		        Log.e("log_tag", "Error converting result "+e.toString());
		    }finally
		    {
		        try { if(is != null) is.close(); } catch(Exception e) { }
		        if(httpclient != null) httpclient.getConnectionManager().shutdown();
		    }
			try
			{
			    JSONObject jArray = new JSONObject(result);
			    int jsonValue = jArray.getInt("result");
			  
				
				switch(jsonValue) {
				  
				    case 1 :
						
						SharedPreferences.Editor prefEditor = prefs.edit();
						
						// setData sends the car_function_seq stored here, so a save refers to the
						// function record from the last fetch.
						prefEditor.putString("car_function_seq", jArray.getString("car_function_seq"));
						prefEditor.putString("option1", jArray.getString("option1"));
						prefEditor.putString("option3", jArray.getString("option3"));
						prefEditor.putInt("option4", jArray.getInt("option4"));
						prefEditor.putInt("option2", jArray.getInt("option2"));
						prefEditor.putInt("option5", jArray.getInt("option5"));
						prefEditor.putInt("option6", jArray.getInt("option6"));
						prefEditor.putInt("option7", jArray.getInt("option7"));
						prefEditor.putInt("option8", jArray.getInt("option8"));
						
						// option9 is kept in the field as well as stored, so a save right after a
						// fetch sends the server's valet value.
						option9 = jArray.getString("option9");
						
						if(option9.compareTo("Y")== 0) {
							prefEditor.putBoolean("config1", true);
							
						}else{
							prefEditor.putBoolean("config1", false);
						}
						
						// option10 is optional in the reply; when it is absent, config10 is reset
						// to false rather than kept.
						if(jArray.has("option10")){
							option10 = jArray.getString("option10");

							if(option10.compareTo("Y")== 0) {
								prefEditor.putBoolean("config10", true);
							
							}else{
								prefEditor.putBoolean("config10", false);
							}
						}else{
							prefEditor.putBoolean("config10", false);
						}
						
						
						prefEditor.putString("modem_ver", jArray.getString("modem_ver"));
						
						// menu is read as a string and parsed again, which works whether the reply
						// nests it as an object or as quoted JSON text.
						JSONObject menu = new JSONObject(jArray.getString("menu"));
						prefEditor.putString("menu1", menu.getString("menu1"));
						prefEditor.putString("menu2", menu.getString("menu2"));
						prefEditor.putString("menu3", menu.getString("menu3"));
						prefEditor.putString("menu5", menu.getString("menu5"));
						prefEditor.putString("menu6", menu.getString("menu6"));
						prefEditor.putString("menu7", menu.getString("menu7"));
						prefEditor.putString("menu8", menu.getString("menu8"));
						prefEditor.putString("menu9", menu.getString("menu9"));
						prefEditor.putString("menu10", menu.getString("menu10"));
						
						// device_code drives many branches in setUI, setUI2 and the click guards,
						// and it is written together with the other values so they stay
						// consistent.
						prefEditor.putInt("device_code", jArray.getInt("device_code"));
						Log.d("devlog", "geteget  "+jArray.getInt("device_code"));
						
						// smartbattery is stored as display text. The literal null becomes 0, and
						// a number of three or more digits gets a point after its first two
						// digits, keeping only the third. Example: 123 becomes 12.3, 1234 also
						// becomes 12.3, and 95 stays 95. setOption4 treats text starting with 0 as
						// unused.
						if(jArray.has("smartbattery"))
						{
							String tempValue2 = "";
							if(jArray.getString("smartbattery").equals("null"))
							{
								tempValue2 = "0";		
							}else
							{
								tempValue2 = Integer.toString(jArray.getInt("smartbattery"));
							}
							
							if(tempValue2.length() > 2)
							{
								tempValue2 = String.format("%s.%s", tempValue2.substring(0, 2), tempValue2.substring(2, 3));
							}else
							{
								tempValue2 = String.format("%s", tempValue2);
							}
	
							prefEditor.putString("smartbattery", tempValue2);
						}
						// apply comes after every key has been read, so a reply missing any
						// required key throws before anything is written and is reported as -1.
						prefEditor.apply();
						
						
						mHandler.sendEmptyMessage(3);					
						break;
				    	
				    // return here has the same effect as break, because nothing follows the
				    // switch.
				    case -1:
				    	mHandler.sendEmptyMessage(-1);
				    	return;
				    	
				    case -2:
				    	mHandler.sendEmptyMessage(-2);
				    	return;
					    
				}
			}catch(JSONException e) 
			{
				mHandler.sendEmptyMessage(-1);
				e.printStackTrace();
		    } 
		};
		
    /**
     * Switch state is inverted: checked means off. A checked switch stores N and shows the off
     * drawable, and an unchecked one stores Y and shows the on drawable, matching setUI, which
     * unchecks a switch for Y. Changes only update the fields; nothing is saved until the save
     * button is pressed.
     */
    SlideButton.OnCheckChangedListner mCheckChangedListener = new SlideButton.OnCheckChangedListner() {
       	public void onCheckChanged(View v, boolean isChecked) {
       		
       		SharedPreferences.Editor prefEditor = prefs.edit();
       		if(v.equals(sb1)){
       			if(isChecked){
       				option1 = "N";
       				sb1.setBackgroundResource(R.drawable.switch_off_dark);
       					
       			}
       			else
       			{
       				option1 = "Y";
       				sb1.setBackgroundResource(R.drawable.switch_on_dark);
       				
       			}
       		}else if(v.equals(sb3)){
       			if(isChecked){
       				option3 = "N";
       				sb3.setBackgroundResource(R.drawable.switch_off_dark);
       				
       			}
       			else{
       				option3 = "Y";
       				sb3.setBackgroundResource(R.drawable.switch_on_dark);
       				
       			}
       		}else if(v.equals(sb6)){
       			
       			if(isChecked){
       			
       				Log.i("true: ","true"); 	       		
       				option9 = "N";
       				sb6.setBackgroundResource(R.drawable.switch_off_dark);
       				
       				
       			}else{
       				Log.i("false: ","false");
       				option9 = "Y";
       				sb6.setBackgroundResource(R.drawable.switch_on_dark);
       				
       				
       			}
       			
       		}
       		
       	}
       };
		
   /**
    * setAppTheme gates rows from the stored menu flags at once, before any fetch finishes. With
    * resumeInt 0 the screen fetches from the server unless demos is 1 (the default); in demo mode
    * it draws stored values and marks itself resumed. Any other resumeInt just redraws.
    */
   @Override
	public void onResume()
	{
	   super.onResume();
	   Log.d("devlog", "carFuncSettingDark.resumeInt  "+resumeInt);
	   setAppTheme();
	   
	   Log.i("moreNum1: ",Integer.toString(resumeInt));
	   		if(resumeInt == 0)
	   		{

	   			if(prefs.getInt("demos", 1) == 1){
	   				resumeInt = 1;
 		  			setUI();
	   			}else{
	   				loadingStart();
	   				BackThread2 thread2 = new BackThread2();
	   				thread2.setDaemon(true);  
	   				thread2.start();
	   			}
	     
		  	}
		  	else
		  	{
		  		resumeInt  = 1;
		  		setUI();
		  	}
	   
		
	
	}
	   
	 
	 /**
	  * Pushes stored preferences into the switches, labels and option fields, then calls setUI2.
	  * Several labels depend on device_code, with code 44 showing its own values.
	  */
	 public void setUI(){
		 Log.i("setUI: ","setUI");
		 Log.i("o11/o33 : ",prefs.getString("option1", "")+prefs.getString("option3", ""));
			sb1.setVisibility(View.VISIBLE);
			sb3.setVisibility(View.VISIBLE);
			sb6.setVisibility(View.VISIBLE);
			
			// option1 Y shows sb1 unchecked with the on drawable; any other value, including an
			// empty one, counts as N.
			if (prefs.getString("option1", "").compareTo("Y") ==0)
			{
				Log.i("sb1 is checked: ","true");
				option1 = "Y";
				sb1.setChecked(false);
				sb1.setBackgroundResource(R.drawable.switch_on_dark);
				
			}
        	else
        	{
        		Log.i("sb1 is checked: ","false");
        		option1 = "N";
        		sb1.setChecked(true);
        		sb1.setBackgroundResource(R.drawable.switch_off_dark);
        		
        	}

			if (prefs.getString("option3", "").compareTo("Y") ==0)
			{
				option3 = "Y";
				sb3.setChecked(false);
				sb3.setBackgroundResource(R.drawable.switch_on_dark);
				
			}
        	else
        	{
        		option3 = "N";
        		sb3.setChecked(true);
        		sb3.setBackgroundResource(R.drawable.switch_off_dark);
        		
        	}
			
			
			// The valet switch is driven by the config1 boolean, not by a stored option9 string.
			if(prefs.getBoolean("config1", false)) 
			 {
				Log.i("config1: ","true");
				option9 = "Y";
				sb6.setChecked(false);
				sb6.setBackgroundResource(R.drawable.switch_on_dark);
				
			 }else{ 
				 Log.i("config1: ","false");		 
				 option9 = "N";
				 sb6.setChecked(true);	
				 sb6.setBackgroundResource(R.drawable.switch_off_dark);
				 
			 }
			
			
			// Values outside 0 to 3 leave the low battery label and option4 as they were. Example:
			// option4 2 shows 12V, or 25V for device_code 44.
			switch(prefs.getInt("option4", 0)){
				case 0: 
					m_lowBatteryTxt.setText(getResources().getString(R.string.use1));
					option4 = "0";
					break; 	
				case 1: 
					if(prefs.getInt("device_code", 0) == 44){
						m_lowBatteryTxt.setText("24V");
					}else{
						m_lowBatteryTxt.setText("11.7V");
					}
					option4 = "1";
					break; 
				case 2: 
					if(prefs.getInt("device_code", 0) == 44){
						m_lowBatteryTxt.setText("25V");
					}else{
						m_lowBatteryTxt.setText("12V");
					}
					option4 = "2";
					break; 
				case 3: 
					if(prefs.getInt("device_code", 0) == 44){
						m_lowBatteryTxt.setText("25.5V");
					}else{
						m_lowBatteryTxt.setText("12.3V");
					}
					option4 = "3";
					break; 
			}
			
			// Device code 20 treats turbo as on/off: 0 gives use1 with option5 0, and any other
			// value gives use2 with option5 1.
			if(prefs.getInt("device_code", 0) == 20){
				switch(prefs.getInt("option5", 0)){
					case 0: 
						m_turboTxt.setText(getResources().getString(R.string.use1));
						option5 = "0";
						break; 	
					default: 
						m_turboTxt.setText(getResources().getString(R.string.use2));
						option5 = "1";
						break; 
					
				}
			}else{
				// For other devices, 0 shows use1, or the 30-second text with option5 3 on device
				// 60. 3 shows the 30-second text on device 60, and any other value shows itself
				// with the minutes suffix, so 5 becomes 5 plus min1.
				switch(prefs.getInt("option5", 0)){
					case 0: 
						if(prefs.getInt("device_code", 0) == 60){
							m_turboTxt.setText(getResources().getString(R.string.sec30));
							option5 = "3";
						}else{
							m_turboTxt.setText(getResources().getString(R.string.use1));
							option5 = "0";
						}
						
						break; 	
					case 3: 
						if(prefs.getInt("device_code", 0) == 60){
							m_turboTxt.setText(getResources().getString(R.string.sec30));
							option5 = Integer.toString(prefs.getInt("option5", 0));
						}else{
							m_turboTxt.setText(Integer.toString(prefs.getInt("option5", 0)) +getResources().getString(R.string.min1));
							option5 = Integer.toString(prefs.getInt("option5", 0));
						}
						
						break; 
					default: 
						m_turboTxt.setText(Integer.toString(prefs.getInt("option5", 0)) +getResources().getString(R.string.min1));
						option5 = Integer.toString(prefs.getInt("option5", 0));
						break; 
				
				}
			}
			
			// 0 shows a default of 10 minutes for device 44 and 3 minutes otherwise. A nonzero
			// value on device 44 is a code mapped to minutes: 3→10, 5→40, 10→20 and 25→30, and
			// other codes leave the label as it was. Other devices show the stored number itself.
			if(prefs.getInt("option6", 0) == 0){
				if(prefs.getInt("device_code", 0) == 44)
					m_runTimeTxt.setText("10"+getResources().getString(R.string.min1)); 
				else
					m_runTimeTxt.setText("3"+getResources().getString(R.string.min1));
			}else{
				if(prefs.getInt("device_code", 0) == 44){
					switch(prefs.getInt("option6", 0)){
									
						case 3: m_runTimeTxt.setText("10"+getResources().getString(R.string.min1));break;
						case 5: m_runTimeTxt.setText("40"+getResources().getString(R.string.min1));break;
						case 10:
							if(prefs.getInt("device_code", 0) == 44)
								m_runTimeTxt.setText("20"+getResources().getString(R.string.min1));
							else
								m_runTimeTxt.setText("10"+getResources().getString(R.string.min1));
							break;
						case 25:
							if(prefs.getInt("device_code", 0) == 44)
								m_runTimeTxt.setText("30"+getResources().getString(R.string.min1));
							else
								m_runTimeTxt.setText("25"+getResources().getString(R.string.min1));
							break;
						               
					}
				}else{
					m_runTimeTxt.setText(Integer.toString(prefs.getInt("option6", 10)) +getResources().getString(R.string.min1));
				}
				
				
			}
			
			
			

			// option7 codes 0 to 3 map to 10, 8, 12 and 15 seconds on device 44 and to 3, 5, 8 and
			// 12 seconds elsewhere; other codes leave the label unchanged.
			switch(prefs.getInt("option7", 0)){
				case 0: 
					if(prefs.getInt("device_code", 0) == 44)
						m_glowTimeTxt.setText("10"+getResources().getString(R.string.sec1));
					else
						m_glowTimeTxt.setText("3"+getResources().getString(R.string.sec1)); 
					break; 	
				case 1: 
					if(prefs.getInt("device_code", 0) == 44)
						m_glowTimeTxt.setText("8"+getResources().getString(R.string.sec1));
					else
						m_glowTimeTxt.setText("5"+getResources().getString(R.string.sec1)); 
					break; 
				case 2:
					if(prefs.getInt("device_code", 0) == 44)
						m_glowTimeTxt.setText("12"+getResources().getString(R.string.sec1));
					else
						m_glowTimeTxt.setText("8"+getResources().getString(R.string.sec1)); 
					break; 
				case 3: 
					if(prefs.getInt("device_code", 0) == 44)
						m_glowTimeTxt.setText("15"+getResources().getString(R.string.sec1));
					else
						m_glowTimeTxt.setText("12"+getResources().getString(R.string.sec1)); 
					break; 
				
			}

			
			// option8 codes 0 to 3 select use2, sound1, sound2 and sound0 in that order; other
			// values leave the label unchanged.
			switch(prefs.getInt("option8", 0)){
				case 0: m_sirenTxt.setText(getResources().getString(R.string.use2));break;
				case 1: m_sirenTxt.setText(getResources().getString(R.string.sound1));break;   
				case 2: m_sirenTxt.setText(getResources().getString(R.string.sound2));break; 
				case 3: m_sirenTxt.setText(getResources().getString(R.string.sound0));break; 	
			}

			
			// option2 codes 0 to 2 select off, passive and autodoor; other values leave the label
			// unchanged.
			switch(prefs.getInt("option2", 0)){
					case 0: m_autoGuardTxt.setText(getResources().getString(R.string.off));break; 	
					case 1: m_autoGuardTxt.setText(getResources().getString(R.string.passive));break;   
					case 2: m_autoGuardTxt.setText(getResources().getString(R.string.autodoor));break; 
			}
			
			

			// Called last, so the menu gating and its low battery label take precedence over the
			// values set above.
			setUI2();
	    }   
	   
		 /**
		  * Applies the server's menu flags. Y enables a row with a white title; N disables it,
		  * dims its title and hides its control; any other value leaves the row as it is. menu6,
		  * menu7, menu9 and menu10 also accept E, and the back-detect row depends only on
		  * device_code.
		  */
		 public void setUI2(){
		
			 if (prefs.getString("menu1", "Y").compareTo("Y") ==0){
					m_impactDetectBtn.setEnabled(true);
					m_impactTitle.setTextColor(Color.parseColor("#ffffff"));	
					sb1.setVisibility(View.VISIBLE);
			}else if  (prefs.getString("menu1", "Y").compareTo("N") ==0){
					m_impactDetectBtn.setEnabled(false);
					// #4dd3d3d3 is light grey at alpha 0x4d, about 30% opacity, which gives
					// unavailable rows their dimmed look.
					m_impactTitle.setTextColor(Color.parseColor("#4dd3d3d3"));	
					sb1.setVisibility(View.INVISIBLE);
			}	
			 
			 if (prefs.getString("menu2", "Y").compareTo("Y") ==0){
					m_valetModeBtn.setEnabled(true);
					m_valetTitle.setTextColor(Color.parseColor("#ffffff"));	
					sb6.setVisibility(View.VISIBLE);
			}else if  (prefs.getString("menu2", "Y").compareTo("N") ==0){
					m_valetModeBtn.setEnabled(false);
					m_valetTitle.setTextColor(Color.parseColor("#4dd3d3d3"));	
					sb6.setVisibility(View.INVISIBLE);
			}
			 
			 if (prefs.getString("menu3", "Y").compareTo("Y") ==0){
					m_driveRockBtn.setEnabled(true);
					m_driveRockTitle.setTextColor(Color.parseColor("#ffffff"));	
					sb3.setVisibility(View.VISIBLE);
			}else if  (prefs.getString("menu3", "Y").compareTo("N") ==0){
					m_driveRockBtn.setEnabled(false);
					m_driveRockTitle.setTextColor(Color.parseColor("#4dd3d3d3"));	
					sb3.setVisibility(View.INVISIBLE);
			}	
			 
			 if (prefs.getString("menu5", "Y").compareTo("Y") ==0){
					m_autoGuardBtn.setEnabled(true);
					m_autoGuardTitle.setTextColor(Color.parseColor("#ffffff"));	
					m_autoGuardTxt.setVisibility(View.VISIBLE);
					
			}else if  (prefs.getString("menu5", "Y").compareTo("N") ==0){
					m_autoGuardBtn.setEnabled(false);
					m_autoGuardTitle.setTextColor(Color.parseColor("#4dd3d3d3"));	
					m_autoGuardTxt.setVisibility(View.INVISIBLE);
			}
			 
			 
			 // For menu6, E selects the set2Option4 labels and N disables the row. Every other
			 // value, including the default Y, uses setOption4 with its smart battery handling.
			 if (prefs.getString("menu6", "Y").compareTo("E") ==0){
				 	m_lowBatteryBtn.setEnabled(true);
				 	m_lowBatteryTxt.setVisibility(View.VISIBLE);
				 	set2Option4();
					
			}else if  (prefs.getString("menu6", "Y").compareTo("N") ==0){
					m_lowBatteryBtn.setEnabled(false);
					m_lowBatteryTxt.setVisibility(View.INVISIBLE);
			}else{
					m_lowBatteryBtn.setEnabled(true);
					m_lowBatteryTxt.setVisibility(View.VISIBLE);
					setOption4();
			}
				
			 
			 if ((prefs.getString("menu7", "Y").compareTo("Y") ==0) || (prefs.getString("menu7", "Y").compareTo("E") ==0)) {
					m_turboBtn.setEnabled(true);
					m_turboTitle.setTextColor(Color.parseColor("#ffffff"));	
					m_turboTxt.setVisibility(View.VISIBLE);
					
			}else if  (prefs.getString("menu7", "Y").compareTo("N") ==0){
					m_turboBtn.setEnabled(false);
					m_turboTitle.setTextColor(Color.parseColor("#4dd3d3d3"));	
					m_turboTxt.setVisibility(View.INVISIBLE);		
			}
			 
			 if (prefs.getString("menu8", "Y").compareTo("Y") ==0){
					m_sirenBtn.setEnabled(true);
					m_sirenTitle.setTextColor(Color.parseColor("#ffffff"));	
					m_sirenTxt.setVisibility(View.VISIBLE);
					
			}else if  (prefs.getString("menu8", "Y").compareTo("N") ==0){
					m_sirenBtn.setEnabled(false);
					m_sirenTitle.setTextColor(Color.parseColor("#4dd3d3d3"));	
					m_sirenTxt.setVisibility(View.INVISIBLE);
			}
			 
			 if ((prefs.getString("menu9", "Y").compareTo("Y") ==0) || (prefs.getString("menu9", "Y").compareTo("E") ==0)) {
					m_runTimeBtn.setEnabled(true);
					m_runTimeTitle.setTextColor(Color.parseColor("#ffffff"));	
					m_runTimeTxt.setVisibility(View.VISIBLE);
					
			}else if  (prefs.getString("menu9", "Y").compareTo("N") ==0){
					m_runTimeBtn.setEnabled(false);
					m_runTimeTitle.setTextColor(Color.parseColor("#4dd3d3d3"));	
					m_runTimeTxt.setVisibility(View.INVISIBLE);		
			}
			 
			 if ((prefs.getString("menu10", "Y").compareTo("Y") ==0) || (prefs.getString("menu10", "Y").compareTo("E") ==0) ){
					m_glowTimeBtn.setEnabled(true);
					m_glowTimeTitle.setTextColor(Color.parseColor("#ffffff"));	
					m_glowTimeTxt.setVisibility(View.VISIBLE);
					
			}else if  (prefs.getString("menu10", "Y").compareTo("N") ==0){
					m_glowTimeBtn.setEnabled(false);
					m_glowTimeTitle.setTextColor(Color.parseColor("#4dd3d3d3"));	
					m_glowTimeTxt.setVisibility(View.INVISIBLE);
			}
			 
			 // The back-detect row is enabled only for device_code 60; its label shows use2 when
			 // config10 is set and off otherwise.
			 if(prefs.getInt("device_code", 0) == 60){
				 m_backDetectBtn.setEnabled(true);
				 m_backDetectTitle.setTextColor(Color.parseColor("#ffffff"));
				 if(prefs.getBoolean("config10", false)){
					 m_backDetectTxt.setText(getResources().getString(R.string.use2)); 
				 }
				 else{
					 m_backDetectTxt.setText(getResources().getString(R.string.off)); 
				 }
	    		  m_backDetectTxt.setVisibility(View.VISIBLE);
				 
			 }
			 else{
				 m_backDetectBtn.setEnabled(false);
				 m_backDetectTitle.setTextColor(Color.parseColor("#4dd3d3d3"));
				 m_backDetectTxt.setVisibility(View.INVISIBLE);
			 }
		 }


	   
	   /**
	    * Sets the low battery label from option4, then may overwrite the label and title from the
	    * smart battery state. With smartonff Y, firmware support is judged from modem_ver by the
	    * same rules as getSmartBatteryStatus, and the stored smartbattery text is shown with a V
	    * suffix, or use1 when it starts with 0. With the switch off, the label is always use1, and
	    * the title depends on support and on device_code 44.
	    */
	   public void setOption4(){
		   
		   	switch(prefs.getInt("option4", 0)){
				case 0: 
					m_lowBatteryTxt.setText(getResources().getString(R.string.use1));
					option4 = "0";
					break; 	
				case 1: 
					m_lowBatteryTxt.setText("11.7V");
					option4 = "1";
					break; 
				case 2: 
					m_lowBatteryTxt.setText("12V");
					option4 = "2";
					break; 
				case 3: 
					m_lowBatteryTxt.setText("12.3V");
					option4 = "3";
					break; 
			}
			
	   		if(prefs.getString("smartonff", "Y").compareTo("Y") == 0) {
	  		 	 // Characters 4 to 7 of the version string are read as a number: WT2S1.05 gives
	  		 	 // 1.05, which is above 1.02, so the smart battery title is used.
	  		 	 if(prefs.getString("modem_ver", "").startsWith("WT2S")){
	   				 if(Double.parseDouble(prefs.getString("modem_ver","").substring(4, 8)) > 1.02){
	       				 m_lowBatteryTitle.setText(getString(R.string.smartbatterytitle));
	       				 if(prefs.getString("smartbattery", "").startsWith("0"))
	       				 {
	       					 m_lowBatteryTxt.setText(getString(R.string.use1));
	       				 }else
	       				 {
	       					m_lowBatteryTxt.setText(prefs.getString("smartbattery", "12.0")+"V");
	       				 }
	       			 }else{
	       				m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
	       			 }
	       		 }else if(prefs.getString("modem_ver", "").length() > 7 ){
	  		 			Log.d("devlog", "ver  "+prefs.getString("modem_ver", ""));
	       			 	String tempVer = prefs.getString("modem_ver","").substring(4, 8);
	       			 	if( prefs.getString("modem_ver", "").startsWith("CM4S") || prefs.getString("modem_ver", "").startsWith("CT4S") ){
	       			 		m_lowBatteryTitle.setText(getString(R.string.smartbatterytitle));
	       			 		if(prefs.getString("smartbattery", "").startsWith("0"))
		       				 {
		       					 m_lowBatteryTxt.setText(getString(R.string.use1));
		       				 }else
		       				 {
		       					m_lowBatteryTxt.setText(prefs.getString("smartbattery", "12.0")+"V");
		       				 }
	       			 	}
	       			 	else if(Double.parseDouble(tempVer) > 1.12){
	       				 	m_lowBatteryTitle.setText(getString(R.string.smartbatterytitle));
	       				 	if(prefs.getString("smartbattery", "").startsWith("0"))
		       				 {
		       					 m_lowBatteryTxt.setText(getString(R.string.use1));
		       				 }else
		       				 {
		       					m_lowBatteryTxt.setText(prefs.getString("smartbattery", "12.0")+"V");
		       				 }
	       			 	}
	       			 	else{
	       				 	m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
	       			 	}
	       		 }else{
	       			// A short or empty modem_ver gets the plain title and use1, replacing the
	       			// label set by the switch above.
	       			m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
	       			m_lowBatteryTxt.setText(getString(R.string.use1));
	       		 }
	  		 }else{
	  			// With smartonff off, the smart battery title still appears on supporting firmware
	  			// unless device_code is 44.
	  			if(getSmartBatteryStatus() == false)
              	{
	  				if(prefs.getInt("device_code", 0) == 44)
	  				{
	  					m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
	  				}else
	  				{
	  					m_lowBatteryTitle.setText(getString(R.string.smartbatterytitle));
	  				}
              	}else
              	{
              		m_lowBatteryTitle.setText(getString(R.string.morenum1_4));
              	}
	  			m_lowBatteryTxt.setText(getString(R.string.use1));
	  		 }
	   }
	   
	   /**
	    * Label variant for menu6 E, using the lowvoltage4 to lowvoltage6 strings for codes 1 to 3;
	    * no smart battery override follows.
	    */
	   public void set2Option4(){
		   
		   	switch(prefs.getInt("option4", 0)){
				case 0: 
					m_lowBatteryTxt.setText(getResources().getString(R.string.use1));
					option4 = "0";
					break; 	
				case 1: 
					m_lowBatteryTxt.setText(getString(R.string.lowvoltage4));
					option4 = "1";
					break; 
				case 2: 
					m_lowBatteryTxt.setText(getString(R.string.lowvoltage5));
					option4 = "2";
					break; 
				case 3: 
					m_lowBatteryTxt.setText(getString(R.string.lowvoltage6));
					option4 = "3";
					break; 
			}
   	
	   }
	   /**
	    * A saturation of 0 removes all colour, so the filter draws the image in grey.
	    */
	   public void setGrayScale(ImageView iv)
	    {
	        ColorMatrix cm = new ColorMatrix();
	        cm.setSaturation(0f); 

	        
	        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

	        iv.setColorFilter(filter);
	    }
   /**
    * Back is handed to the hosting tabMore so navigation stays within its activity group.
    */
   @Override
	public void onBackPressed()
	{
		((tabMore) getParent()).onBackPressed();				
	}
	
	/**
	 * Same menu gating as setUI2 from the stored flags, run on every resume so rows reflect the
	 * last known menu before any fetch returns. Unlike setUI2, it leaves the siren and back-detect
	 * rows alone and does not recolour the turbo, run-time and glow titles.
	 */
	private void setAppTheme(){

		if (prefs.getString("menu1", "Y").compareTo("Y") ==0){
			m_impactDetectBtn.setEnabled(true);
			m_impactTitle.setTextColor(Color.WHITE);
			sb1.setVisibility(View.VISIBLE);
		}else if  (prefs.getString("menu1", "Y").compareTo("N") ==0){
			m_impactDetectBtn.setEnabled(false);
			m_impactTitle.setTextColor(Color.parseColor("#4dd3d3d3"));
			sb1.setVisibility(View.INVISIBLE);
		}

		if (prefs.getString("menu2", "Y").compareTo("Y") ==0){
			m_valetModeBtn.setEnabled(true);
			m_valetTitle.setTextColor(Color.WHITE);
			sb6.setVisibility(View.VISIBLE);
		}else if  (prefs.getString("menu2", "Y").compareTo("N") ==0){
			m_valetModeBtn.setEnabled(false);
			m_valetTitle.setTextColor(Color.parseColor("#4dd3d3d3"));
			sb6.setVisibility(View.INVISIBLE);
		}

		if (prefs.getString("menu3", "Y").compareTo("Y") ==0){
			m_driveRockBtn.setEnabled(true);
			m_driveRockTitle.setTextColor(Color.WHITE);
			sb3.setVisibility(View.VISIBLE);
		}else if  (prefs.getString("menu3", "Y").compareTo("N") ==0){
			m_driveRockBtn.setEnabled(false);
			m_driveRockTitle.setTextColor(Color.parseColor("#4dd3d3d3"));
			sb3.setVisibility(View.INVISIBLE);
		}
		if (prefs.getString("menu5", "Y").compareTo("Y") ==0){
			m_autoGuardBtn.setEnabled(true);
			m_autoGuardTitle.setTextColor(Color.WHITE);
			m_autoGuardTxt.setVisibility(View.VISIBLE);
		}else if  (prefs.getString("menu5", "Y").compareTo("N") ==0){
			m_autoGuardBtn.setEnabled(false);
			m_autoGuardTitle.setTextColor(Color.parseColor("#4dd3d3d3"));
			m_autoGuardTxt.setVisibility(View.INVISIBLE);
		}


		if (prefs.getString("menu6", "Y").compareTo("E") ==0){
			m_lowBatteryBtn.setEnabled(true);
			m_lowBatteryTxt.setVisibility(View.VISIBLE);
			set2Option4();

		}else if  (prefs.getString("menu6", "Y").compareTo("N") ==0){
			m_lowBatteryBtn.setEnabled(false);
			m_lowBatteryTxt.setVisibility(View.INVISIBLE);
		}else{
			m_lowBatteryBtn.setEnabled(true);
			m_lowBatteryTxt.setVisibility(View.VISIBLE);
			setOption4();
		}


		if ((prefs.getString("menu7", "Y").compareTo("Y") ==0) || (prefs.getString("menu7", "Y").compareTo("E") ==0)) {
			m_turboBtn.setEnabled(true);
			m_turboTxt.setVisibility(View.VISIBLE);

		}else if  (prefs.getString("menu7", "Y").compareTo("N") ==0){
			m_turboBtn.setEnabled(false);
			m_turboTxt.setVisibility(View.INVISIBLE);
		}

		if ((prefs.getString("menu9", "Y").compareTo("Y") ==0) || (prefs.getString("menu9", "Y").compareTo("E") ==0)) {
			m_runTimeBtn.setEnabled(true);
			m_runTimeTxt.setVisibility(View.VISIBLE);

		}else if  (prefs.getString("menu9", "Y").compareTo("N") ==0){
			m_runTimeBtn.setEnabled(false);
			m_runTimeTxt.setVisibility(View.INVISIBLE);
		}

		if ((prefs.getString("menu10", "Y").compareTo("Y") ==0) || (prefs.getString("menu10", "Y").compareTo("E") ==0) ){
			m_glowTimeBtn.setEnabled(true);
			m_glowTimeTxt.setVisibility(View.VISIBLE);

		}else if  (prefs.getString("menu10", "Y").compareTo("N") ==0){
			m_glowTimeBtn.setEnabled(false);
			m_glowTimeTxt.setVisibility(View.INVISIBLE);
		}
	}
	
	// true when the modem firmware does not support the smart battery feature
	private boolean getSmartBatteryStatus(){
		boolean retValue;
		// Examples: WT2S1.02 is not above 1.02, so the result is true, while WT2S1.03 gives false.
		// CT4S0.90 is false by its prefix, CM2S1.13 is false by its number, and any other value of
		// seven characters or fewer is true.
		if(prefs.getString("modem_ver", "").startsWith("WT2S"))
		{
			if(Double.parseDouble(prefs.getString("modem_ver","").substring(4, 8)) > 1.02){
				retValue = false;
			}
			else
			{
				retValue = true;
			}
		}else if(prefs.getString("modem_ver", "").length() > 7)
		{
			if(prefs.getString("modem_ver", "").startsWith("CM4S") || prefs.getString("modem_ver", "").startsWith("CT4S") )
					{
						retValue = false;
					}
			else if(Double.parseDouble(prefs.getString("modem_ver","").substring(4, 8)) > 1.12){
				retValue = false;
			}else{
				retValue = true;
			}
		}else{

			retValue = true;
		}
		return retValue;
	}
}
