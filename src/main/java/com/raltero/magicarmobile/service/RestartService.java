/*
 * Starts the app's services again when it receives either the restart action or the DefCode start
 * action, using the saved "profile" preferences. lockService starts when "lockService" is
 * non-zero. wearService gets a start command only when it is already running. BLEService starts
 * when "connect_setting" is true and "isShare" is false. On API 26 and up each start goes through
 * startForegroundService, so each started service must call startForeground soon after.
 */
package com.raltero.magicarmobile.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.raltero.magicarmobile.Ble.DefCode;

/*
   RestartService : BroadcastReceiver를 상속받고 Alarm매니져에서 5초마다 전송을 보냄
   어플이 강제 종료 되었을때 1초뒤에 재 시작 시켜주기 위함  액션을 받으면 서비스를 시작함
 */
public class RestartService extends BroadcastReceiver {

    /**
     * lockService builds its restart alarm intent with this same action, so both sides must keep
     * the identical string for the alarm to reach this receiver.
     */
    public static final String ACTION_RESTART_PERSISTENTSERVICE = "ACTION.Restart.PersistentService";
    @Override
    public void onReceive(Context context, Intent intent) {
        //< 인텐트 구별하기 위함 >
        //ACTION_RESTART_PERSISTENTSERVICE 설정한 액션과 같으면 서비스 실행
        if(intent.getAction().equals(ACTION_RESTART_PERSISTENTSERVICE) || intent.getAction().equals(DefCode.ACTION_STARTSERVICE))	{
            SharedPreferences pref;
            pref = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
            if(pref.getInt("lockService", 0) != 0)
            {
                Intent lockIntent = new Intent(context, lockService.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(lockIntent);
                }else {
                    context.startService(lockIntent);
                }
            }
            //와치서비스 실행여부 확인
            boolean bRun =  isMyServiceRunning(wearService.class, context);
            // A wearService that is not already running stays stopped here; a running one just
            // receives another start command.
            if(bRun) {
                Intent Wearintent = new Intent(context, wearService.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(Wearintent);
                }else {
                    context.startService(Wearintent);
                }
            }
            Log.d("ljh", "RestartService connect_setting " + pref.getBoolean("connect_setting", false));
            if(pref.getBoolean("connect_setting", false) && !pref.getBoolean("isShare", false)) {
                Intent BLEintent = new Intent(context, BLEService.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(BLEintent);
                }else {
                    context.startService(BLEintent);
                }
            }
        }
    }
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service the system reports and matches on the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
