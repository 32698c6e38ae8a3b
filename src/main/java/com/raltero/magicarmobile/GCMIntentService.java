/*
 * Handles incoming GCM push messages, but only when the "web_id_true" flag in the profile
 * preferences is non-zero. For such a message it broadcasts a popup-finished action, posts a
 * big-text notification, records engine, update and badge state into the "profile" and "status"
 * preferences, starts notificationAlert and sends a RESPONSE broadcast with the stored state.
 * onMessage drives the flow and must set m_pref before calling showMessage, which writes through
 * it. m_notiMessage is shared by the notification and wearBroadCast, and the static
 * NOTIFICATION_NUMBER counts notifications across instances. Last, a launcher badge-update
 * broadcast carries the stored badge count.
 */
package com.raltero.magicarmobile;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.raltero.magicarmobile.popup.notificationAlert;

import java.util.List;
import java.util.Set;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Fixed id, so each new notification replaces the one still shown rather than stacking.
     */
    private static int NOTIFICATION_ID = 100;
	
	private static final String TAG = "GCM";
    /**
     * Passed to the base constructor as the sender this service receives messages for.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Action broadcast by recieveNoti at the start of each handled message; it carries no extras.
     */
    private String POPUP_FINISHED = "com.raltero.magicarmobile.POPUP";

    /**
     * Static, so the count lives across service instances in the process; notificationWithBigText
     * shows it as the notification number and then increments it.
     */
    public static int NOTIFICATION_NUMBER = 0;

    private SharedPreferences prefs;
    /**
     * The "status" preferences; onMessage assigns this before showMessage, which writes engine
     * flags through it, so showMessage relies on that order.
     */
    SharedPreferences m_pref;
    
    /**
     * m_notiMessage starts null and is only overwritten by a non-null "msg" extra, so a message
     * without one keeps any earlier text on this instance; m_notiTitle is the fixed notification
     * title.
     */
    private String m_notiMessage, m_notiTitle = "매직카모바일";

    public GCMIntentService(){
    	super(SENDER_ID);
    }
    
    protected void onRegistered(Context context, String registrationId) {
    	registrationId.equals("");
    }
    protected void onUnregistered(Context context, String registrationId) {}
    protected void onError(Context context, String errorId) {
        // Errors are only logged; no retry or state change happens here.
        Log.w(TAG, "onError!! " + errorId);
    }
    
    public void showToast(){
    	Toast.makeText(this, "RegID", Toast.LENGTH_LONG).show();
    }
    
    protected void onMessage(Context context, Intent intent) {
        // Only the GCM receive action is handled; any other action does nothing.
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")){
            SharedPreferences auto= getSharedPreferences("profile", MODE_PRIVATE);
            // A missing or zero "web_id_true" flag drops the message before any broadcast,
            // notification or preference write.
            if(auto.getInt("web_id_true", 0) == 0)
                return;

            // Must be set before showMessage, which edits engine flags through m_pref.
            this.m_pref = getSharedPreferences("status", MODE_PRIVATE);
            // Sent first, before the notification and the alert activity for this message.
            recieveNoti();

            //intent로부터 msg 즉, notification message 읽어서 notification을 보내자.
            Bundle b = intent.getExtras();
            // Every pass reads the same "msg" key, so any number of keys gives the same result as
            // one read; an empty bundle leaves m_notiMessage as it was.
            Set<String> keys =  b.keySet();
            Log.d("dbg", "bundle  "+ b.toString());
            for(String key : keys){
                try {
                    String msg = b.getString("msg");
                    if(msg!=null){
                        m_notiMessage = msg;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // No notification is posted while no message text has been seen; tapping it opens
            // intro.
            if(m_notiMessage != null)
                notificationWithBigText(context, m_notiTitle, m_notiMessage, R.drawable.icon_magicar, intro.class);
            // Runs even without message text, so state updates and the alert still happen.
            showMessage(context, intent);

            // Read after showMessage stored this message's "badge" through apply, which updates
            // the in-memory preferences at once, so the count reflects it (for alert_div "5" it is
            // the earlier stored count); zero or negative sends no badge broadcast.
            int alarmNum = auto.getInt("alarmNum" , 0);
            if(alarmNum > 0){
                String className = getLauncherClassName(context);
                // Without a launcher activity for this package there is nothing to badge.
                if(className == null) return;

                // Broadcast for launchers that listen for this action; it names the package, the
                // launcher class and the count.
                Intent intent_badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent_badge.putExtra("badge_count_package_name",getPackageName());
                intent_badge.putExtra("badge_count_class_name", className);
                intent_badge.putExtra("badge_count", alarmNum);
                sendBroadcast(intent_badge);
            }
        }
    }

    /**
     * Queries every activity answering MAIN with the LAUNCHER category and returns the name of the
     * first whose package matches this app's, ignoring case, or null when none does.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        //create the intent with LAUNCHER category
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        //get all apps with the LAUNCHER intent
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        String className = null;
        for(ResolveInfo app : list) {
            if(app.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())){
                className = app.activityInfo.name;
                break;
            }
        }

        return className;
    }

    private void recieveNoti(){
        Intent intent = new Intent();
        intent.setAction(POPUP_FINISHED);
        sendBroadcast(intent);
    }

	
	/**
	 * Applies a message's extras to stored state, then starts notificationAlert, and always ends
	 * with wearBroadCast. alert_div defaults to "1" and acs_type to "0" when absent; alert_div "5"
	 * skips everything but the final broadcast.
	 */
	private void showMessage(Context context, Intent intent){
        ActivityManager mngr = (ActivityManager)context.
                getSystemService( Context.ACTIVITY_SERVICE);
        String currentActivity="";
        try{
            // Reads the top activity of the most recent task; any failure, such as an empty task
            // list, leaves currentActivity empty, so the notificationAlert2 check below is false.
            ComponentName foregroundActivity = mngr.getRunningTasks(1).get(0).topActivity;
            currentActivity = foregroundActivity.getClassName();
        }catch (Exception e){}
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		String alert_div = intent.getStringExtra("alert_div");

        if(alert_div == null)
            alert_div = "1";

        if(alert_div.compareTo("5") == 0){

        }else{
        	String acs_type = intent.getStringExtra("acs_type");

            if(acs_type == null)
                acs_type = "0";

            // Edits made through ae stay pending until an apply: types 90 and 91 apply at once,
            // all others after the badge is stored.
            prefs = getSharedPreferences("profile", MODE_PRIVATE);
            SharedPreferences.Editor ae = prefs.edit();

            String time_engine = "";
            int start_time = 0, engine_time = 0;
            // Types 14 and 17 mark the engine as started and store the timer values. A start_date2
            // or time_engine that is missing or not numeric is stored as 0.
            if(acs_type.compareTo("14") == 0 || acs_type.compareTo("17") == 0){
                time_engine = intent.getStringExtra("time_engine");
                ae.putInt("re_engine2", 1);
                ae.putInt("re_trunk", 0);

                try {
                    Log.i("startDate: ", intent.getStringExtra("start_date2"));
                    start_time = Integer.parseInt(intent.getStringExtra("start_date2"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    engine_time = Integer.parseInt(intent.getStringExtra("time_engine"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ae.putInt("startTime", start_time);
                ae.putInt("option66", engine_time);

                // The status preferences get the started flag too, committed on their own.
                SharedPreferences.Editor mpef =   m_pref.edit();
                mpef.putInt("re_engine2", 1);
                mpef.apply();
            }else if(acs_type.compareTo("90") == 0 || acs_type.compareTo("91") == 0){
                // Types 90 and 91 keep the message text as "update_msg".
                ae.putString("update_msg", intent.getStringExtra("msg"));
                ae.apply();
            }else if(acs_type.compareTo("16") == 0){
                // Type 16 sets both engine flags in both preference files to 1 when the message
                // text contains "엔진 on", otherwise to 0.
                if(intent.getStringExtra("msg").matches(".*엔진 on.*")){
                    ae.putInt("re_engine2", 1);
                    ae.putInt("re_engine", 1);

                    SharedPreferences.Editor mpef =   m_pref.edit();
                    mpef.putInt("re_engine", 1);
                    mpef.putInt("re_engine2", 1);
                    mpef.apply();
                }else{
                    ae.putInt("re_engine2", 0);
                    ae.putInt("re_engine", 0);

                    SharedPreferences.Editor mpef =   m_pref.edit();
                    mpef.putInt("re_engine", 0);
                    mpef.putInt("re_engine2", 0);
                    mpef.apply();
                }
            }else if(acs_type.compareTo("18") == 0) {
                // Type 18 clears both engine flags in both files.
                ae.putInt("re_engine", 0);
                ae.putInt("re_engine2", 0);

                SharedPreferences.Editor mpef = m_pref.edit();
                mpef.putInt("re_engine", 0);
                mpef.putInt("re_engine2", 0);
                mpef.apply();
            }

            // Passed on unchanged as the alert's "msg" extra.
            String message_type = intent.getStringExtra("msg");
            String badge = intent.getStringExtra("badge");
            // A missing badge counts as 0.
            if(badge == null){
                badge = "0";
            }
            ae.putInt("alarmNum", Integer.parseInt(badge));
            ae.apply();
            Log.i("badge: ", badge);

        	// 키잠금이 켜져있으면 notificationAlert를 보여준다.
        	if(km.inKeyguardRestrictedInputMode()){
        		Intent it = new Intent(context, notificationAlert.class);
        		Bundle b = new Bundle();
        		b.putInt("alert_div", Integer.parseInt(alert_div));

                if(acs_type.compareTo("14") == 0 || acs_type.compareTo("17") == 0){
                    // For types 14 and 17, startTime and re_engine2 are written again to profile
                    // before the alert opens; this branch does not write status again.
                    b.putString("time_engine", time_engine);

                    SharedPreferences auto= getSharedPreferences("profile", MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = auto.edit();
                    prefsEditor.putInt("re_engine2", 1);

                    prefsEditor.putInt("startTime", start_time);

                    prefsEditor.apply();
                }
        		b.putString("acs_type", acs_type);
        		
        		b.putString("msg", message_type);
        		it.putExtras(b);
        	    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	    
        	    // Request code 0 with FLAG_ONE_SHOT; send() launches the activity right away, and
        	    // a cancelled intent is only logged.
        	    PendingIntent pi = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_ONE_SHOT);
                
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
        		
        	}
        	// 키잠금이 꺼져있으면
        	else{

        	    // 현재 화면이 notificationAlert2인지를 판별한다.
                if(currentActivity.matches(".*notificationAlert2.*")){
                    Intent it = new Intent(context, notificationAlert.class);
                    Bundle b = new Bundle();
                    b.putInt("alert_div", Integer.parseInt(alert_div));

                    if(acs_type.compareTo("14") == 0 || acs_type.compareTo("17") == 0){
                        b.putString("time_engine", time_engine);

                        SharedPreferences auto= getSharedPreferences("profile", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = auto.edit();
                        prefsEditor.putInt("re_engine2", 1);

                        prefsEditor.putInt("startTime", start_time);

                        prefsEditor.apply();

                        // Unlike the locked-screen branch, status also gets re_engine2 here.
                        SharedPreferences.Editor mpef =   m_pref.edit();
                        mpef.putInt("re_engine2", 1);
                        mpef.apply();

                    }
                    b.putString("acs_type", acs_type);

                    b.putString("msg", message_type);
                    it.putExtras(b);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent pi = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_ONE_SHOT);

                    try {
                        pi.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }

                } else {
				// 그 외의 경우에도 notificationAlert를 보여 준다.
                    Intent it = new Intent(context, notificationAlert.class);
                    Bundle b = new Bundle();
                    b.putInt("alert_div", Integer.parseInt(alert_div));

                    if (acs_type.compareTo("14") == 0 || acs_type.compareTo("17") == 0) {
                        b.putString("time_engine", time_engine);

                        SharedPreferences auto = getSharedPreferences("profile", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = auto.edit();
                        prefsEditor.putInt("re_engine2", 1);

                        prefsEditor.putInt("startTime", start_time);

                        prefsEditor.apply();

                        SharedPreferences.Editor mpef = m_pref.edit();
                        mpef.putInt("re_engine2", 1);
                        mpef.apply();
                    }
                    b.putString("acs_type", acs_type);

                    b.putString("msg", message_type);
                    it.putExtras(b);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent pi = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_ONE_SHOT);

                    try {
                        pi.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
        	}

        }
        // Runs for every alert_div, including "5".
        wearBroadCast();
    }
	


	
	/**
	 * 큰 텍스트 내용 표시 스타일
	 * @param context
	 * @param title
	 * @param text
	 * @param icon
     */
	void notificationWithBigText(Context context, String title, String text, int icon, Class<?> cls) {
		
		// The large icon is always icon_magicar, whatever icon is passed; only the small icon uses
		// the parameter.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_magicar); 
		Bundle b = new Bundle();
		// Tapping the notification opens cls with "prevNum" set to 4.
		b.putInt("prevNum", 4);
		
		Intent it = new Intent(context, cls);
		it.putExtras(b);
        // Request code 0 with FLAG_ONE_SHOT, so the content intent can be used once.
        PendingIntent pi = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = new Notification.Builder(context)
    			.setSmallIcon(icon)
    			.setLargeIcon(bm)
                .setTicker(title)
    			.setContentTitle(title)
    			.setContentText(text)
                .setNumber(NOTIFICATION_NUMBER)
    			.setAutoCancel(true) ;	  		
		
		Notification.BigTextStyle style = new Notification.BigTextStyle();
		style.setSummaryText("");
		style.setBigContentTitle(title);
		style.bigText(text);

		builder.setStyle(style);	
		builder.setContentIntent(pi);
		builder.setDefaults(Notification.DEFAULT_VIBRATE );
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				
		manager.notify(NOTIFICATION_ID, builder.build());

        prefs = getSharedPreferences("profile", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Clears the profile "rock" flag each time a notification is posted.
        prefsEditor.putBoolean("rock", false);
        prefsEditor.apply();
        // Incremented after use: the first notification shows number 0, the second 1, and so on
        // for the life of the process.
        NOTIFICATION_NUMBER = NOTIFICATION_NUMBER + 1;
	}

    /**
     * Sends the last message text with door, engine, trunk and panic flags read from profile, each
     * 0 when absent; re_alert goes out as "door" and re_trunk as "trunk".
     */
    private void wearBroadCast(){
        prefs = getSharedPreferences("profile", MODE_PRIVATE);
        Intent intent = new Intent("com.raltero.magicarmobile.RESPONSE");
        intent.putExtra("message_type", m_notiMessage);
        intent.putExtra("door",prefs.getInt("re_alert", 0));
        intent.putExtra("re_engine2", prefs.getInt("re_engine2", 0));
        intent.putExtra("trunk", prefs.getInt("re_trunk", 0));
        intent.putExtra("panic", prefs.getInt("re_panic",0));

        sendBroadcast(intent);
    }



}
