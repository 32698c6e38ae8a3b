/*
 * Restarts the app's background services after this app is updated or the device boots. Both
 * branches read the "profile" preferences and apply the same rules: lockService if "lockService"
 * is non-zero, wearService only if already running, BLEService if "connect_setting" is true, then
 * the service reached by the implicit start action. An update also sets "once_popup" to true, and
 * any other action is only logged. Any exception is caught and printed, so a failed start never
 * escapes onReceive.
 */
package com.raltero.magicarmobile.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

/**
 * {@link BroadcastReceiver} subclass that restarts the app's services after a package replace or boot.
 */
public class StartupIntentReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();

            // The empty string keeps the later equals check off null when the broadcast carries no
            // data URI.
            String data = "";
            if (intent.getData() != null)
                data = intent.getData().toString();

            SharedPreferences pref =context.getSharedPreferences("profile", Context.MODE_PRIVATE);

            // PACKAGE_REPLACED is sent for any updated app, so the data URI must name this
            // package, e.g. "package:com.raltero.magicarmobile"; updates of other apps fail the
            // boot check too and end in the else branch.
            if (action != null && action.equals("android.intent.action.PACKAGE_REPLACED")  && data != null
                    && data.equals("package:com.raltero.magicarmobile")) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("once_popup", true);
                editor.apply();

                if(pref.getInt("lockService", 0) != 0)
                {
                    Intent lockIntent = new Intent(context, lockService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(lockIntent);
                    }else {
                        context.startService(lockIntent);
                    }
                }
                boolean bRun =  isMyServiceRunning(wearService.class, context);
                // Only a wearService already in the running list gets started again; one that is
                // absent is not created here.
                if(bRun) {
                    Intent Wearintent = new Intent(context, wearService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(Wearintent);
                    }else {
                        context.startService(Wearintent);
                    }
                }
                Log.d("ljh", "PACKAGE_REPLACED connect_setting " + pref.getBoolean("connect_setting", false));
                // Unlike RestartService, this does not check the "isShare" setting, so BLEService
                // starts whenever connection is enabled.
                if(pref.getBoolean("connect_setting", false)) {
                    Intent BleIntent = new Intent(context, BLEService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(BleIntent);
                    }else {
                        context.startService(BleIntent);
                    }
                }
                startService(context);
            } else if (action != null && action.equals("android.intent.action.BOOT_COMPLETED")) {
                if(pref.getInt("lockService", 0) != 0)
                {
                    Intent lockIntent = new Intent(context, lockService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(lockIntent);
                    }else {
                        context.startService(lockIntent);
                    }
                }
                boolean bRun =  isMyServiceRunning(wearService.class, context);
                if(bRun) {
                    Intent Wearintent = new Intent(context, wearService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(Wearintent);
                    }else {
                        context.startService(Wearintent);
                    }
                }
                Log.d("ljh", "BOOT_COMPLETED connect_setting " + pref.getBoolean("connect_setting", false));
                if(pref.getBoolean("connect_setting", false)) {
                    Intent BleIntent = new Intent(context, BLEService.class);
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(BleIntent);
                    }else {
                        context.startService(BleIntent);
                    }
                }
                startService(context);
            } else {
                Log.e("StartupIntentReceiver", "else");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 서비스 시작
    private void startService(Context context)
    {
        // The intent names only an action; setPackage limits resolution to this app, which API 26
        // and up requires for implicit service intents.
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("com.wissen.startatboot.MyService");
        serviceIntent.setPackage(context.getPackageName());

        // From API 26 a service started while the app is in the background must go through
        // startForegroundService and then promote itself within a short window.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(serviceIntent);
        }else {
            context.startService(serviceIntent);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On recent Android versions getRunningServices lists only the caller's own services,
        // which covers wearService because it belongs to this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
