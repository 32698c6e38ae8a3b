/*
 * Runs a foreground service that tracks call state in the static m_bRinging flag and registers
 * lockScreenReeiver for screen and phone-state broadcasts. Each start posts the ongoing
 * notification, registers listeners once, cancels any pending restart alarm and starts
 * wearService. When it is destroyed while the "lockService" setting is non-zero, it arms a
 * repeating alarm aimed at RestartService, which starts this service again. The next
 * onStartCommand then cancels that alarm.
 */
package com.raltero.magicarmobile.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.raltero.magicarmobile.R;

public class lockService extends Service{

	/**
	 * Stays null until the first onStartCommand; its null check also gates the call-state
	 * listener, so repeat start commands add no second listener or receiver.
	 */
	BroadcastReceiver mReceiver;
	/**
	 * Public and static, so other classes can read it without a reference to the service; true
	 * while a call rings or is off hook, false once idle.
	 */
	public static boolean m_bRinging = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("lockService  ", "oncreate");
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.d("lockService  ", "onStartCommand");
		Notification notification = new Notification(R.drawable.icon_magicar, getString(R.string.service_running_txt), System.currentTimeMillis());
		// On API 26 and up a notification needs a channel; the channel id is the
		// service_running_txt string, and the builder below must pass the same id.
		if (Build.VERSION.SDK_INT >= 26) {
			CharSequence name = getString(R.string.service_running_txt);
			String description = getString(R.string.service_string_txt);

			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(name.toString(), getString(R.string.service_title_txt), importance);
			mChannel.setDescription(description);
			mChannel.enableVibration(true);
			mChannel.setShowBadge(false);
			mChannel.enableLights(true);

			NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
			notificationManager.createNotificationChannel(mChannel);

			Notification notl =
					new Notification.Builder(this, getString(R.string.service_running_txt))
							.setContentTitle(getString(R.string.app_name))
							.setContentText(getString(R.string.service_title_txt))
							.setAutoCancel(true).build();

			// This must happen soon after a startForegroundService call, or the system treats the
			// start as failed; id 1 is non-zero, as startForeground requires.
			startForeground(1, notl);
		}else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.service_running_txt))
							.setPriority(NotificationCompat.PRIORITY_DEFAULT)
							.setAutoCancel(true);
			Notification noti = builder.build();
			startForeground(1, noti);
		}

		try{
			StateListener phoneStateListener = new StateListener();
			TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
			// The check runs before mReceiver is assigned below, so the call-state listener is
			// added only on the first start.
			if (mReceiver == null) {
				telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
		catch(Exception e){
			System.out.println(e);
		}

		// 화면 및 통화 상태 수신 등록
		IntentFilter	filter 	= new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED); //수신 , 발신 상태
		if (mReceiver == null) {
			mReceiver = new lockScreenReeiver();
			registerReceiver(mReceiver, filter);
		}

		// The service is running again, so any alarm armed by an earlier onDestroy is no longer
		// needed.
		unregisterRestartAlarm();
		startService(new Intent(this, wearService.class));

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try
		{
			unregisterReceiver(mReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		stopForeground(true);
		SharedPreferences pref = getApplicationContext().getSharedPreferences("profile", Context.MODE_PRIVATE);
		// The alarm is armed only while the lock setting stays non-zero, so turning that setting
		// off lets the service stay stopped.
		if(pref.getInt("lockService", 0) != 0) {
			registerRestartAlarm();
		}
		super.onDestroy();
	}



	class StateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch(state){
				case TelephonyManager.CALL_STATE_IDLE:

					m_bRinging = false;

					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:

					m_bRinging = true;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					m_bRinging = true;
					break;
			}
		}

	}

	private void registerRestartAlarm()
	{
		Intent intent = new Intent(this, RestartService.class);
		intent.setAction(RestartService.ACTION_RESTART_PERSISTENTSERVICE);

		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		// The first broadcast fires 1000 ms from now, then every 5000 ms; e.g. at elapsed time
		// 60000 it fires at 61000, 66000, 71000 and onward until cancelled, waking the device each
		// time.
		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 1*1000;

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000 * 5, sender);
	}

	void unregisterRestartAlarm()
	{
		Intent intent = new Intent(this, RestartService.class);
		intent.setAction(RestartService.ACTION_RESTART_PERSISTENTSERVICE);

		// The component, action and request code 0 are the same as in registerRestartAlarm, so
		// this PendingIntent matches the armed one and cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.cancel( sender );
	}
}
