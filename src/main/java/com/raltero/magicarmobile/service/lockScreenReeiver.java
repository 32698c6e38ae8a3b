package com.raltero.magicarmobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.raltero.magicarmobile.lock.basicLock;

public class lockScreenReeiver extends BroadcastReceiver
{
	public static boolean wasScreenOn  = true;

	public void onReceive(Context context, Intent intent) {
		Log.d("ljh","lockScreenReeiver  " + intent.getAction() + " m_bRinging " + lockService.m_bRinging);
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			wasScreenOn = false;
			if(!lockService.m_bRinging) {
				Log.d("ljh","start quickremote");
				Intent i = new Intent(context, basicLock.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			wasScreenOn = true;
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			SharedPreferences pref = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
			Log.d("ljh","lockScreenReeiver " + pref.getInt("lockService", 0));
			if(pref.getInt("lockService", 0) != 0) {
				Intent i = new Intent(context, basicLock.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			lockService.m_bRinging = true;
		}
		if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			String extraState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
			Log.d("ljh", "extraState  " + extraState);
			if (extraState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				// 통화가 끊김
				lockService.m_bRinging = false;
			} else if (extraState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				// 통화 중
				lockService.m_bRinging = false;
			} else if (extraState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				// 전화 수신 중
				lockService.m_bRinging = true;
			}
		}
	}

}
