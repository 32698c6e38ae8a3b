/*
 * Handles incoming push data messages and refreshed push tokens, and stores the token under
 * "regID" in the "profile" preferences. For each message, onMessageReceived wakes the screen if
 * the device is not interactive, schedules NotiJobService, then calls sendNotification.
 * sendNotification may drop the message at its filter; otherwise it broadcasts the popup action,
 * posts a system notification, and calls showMessage. showMessage writes vehicle state into
 * "profile", opens the notificationAlertDark popup, and calls wearBroadCast, which reads that
 * state back through the shared m_prefs field. sendNotification then broadcasts the launcher badge
 * count.
 */
package com.raltero.magicarmobile;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raltero.magicarmobile.popup.notificationAlertDark;
import com.raltero.magicarmobile.service.NotiJobService;

import java.util.List;
import java.util.Map;

public class FireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "ljh";

    /**
     * Action broadcast by recieveNoti, with no extras, for every message that passes the
     * sendNotification filter.
     */
    private String POPUP_FINISHED = "com.raltero.magicarmobile.POPUP";

    /**
     * Kept in a field, so while this service instance lives, a message without "msg" reuses the
     * previous message's text for the notification and the wear broadcast.
     */
    private String m_notiMessage;
    private String m_notiTitle = "매직카모바일";

    /**
     * Static counter that notificationWithBigText increments once per posted notification; it is
     * shared by all instances in the process.
     */
    public static int NOTIFICATION_NUMBER;
    private static int NOTIFICATION_ID = 100;

    /**
     * Reassigned by several methods; by the time wearBroadCast reads it, showMessage has pointed
     * it at the "profile" preferences.
     */
    private SharedPreferences m_prefs;

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        this.m_prefs = this.getSharedPreferences("profile", MODE_PRIVATE);
        SharedPreferences.Editor editor = m_prefs.edit();
        editor.putString("regID", token);
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
        }

        // A message that reaches this point always runs scheduleJob, even if sendNotification
        // later drops it at its filter.
        if (remoteMessage.getData() != null) {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // Despite its name, this flag ends up true when the device is not interactive, so the
            // wake lock is taken only while the screen is off.
            boolean isScreenOn = false;

            // PowerManager.isInteractive exists from API 20; older devices fall back to
            // isScreenOn.
            if (Build.VERSION.SDK_INT >= 20) {
                isScreenOn = !pm.isInteractive();
            } else {
                isScreenOn = !pm.isScreenOn();
            }
            if (isScreenOn) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myApp:notificationLock");
                // The timeout releases the lock automatically after 10 seconds, because nothing
                // here calls release.
                wl.acquire(10000);
            }
            scheduleJob();
            sendNotification(remoteMessage.getData());
        }
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Runs the message's whole user-visible path: the filter, the popup broadcast, the
     * notification, showMessage, and finally the badge broadcast.
     */
    private void sendNotification(Map<String, String> data) {
        Log.d(TAG, "sendNotification");
        SharedPreferences preferences = this.getSharedPreferences("profile", MODE_PRIVATE);
        int web_id_true = preferences.getInt("web_id_true", 0);
        boolean bICP = false;
        // When web_id_true is 0, only messages whose msg equals one of the two fixed texts
        // continue; any other message returns with no notification, popup, wear broadcast or
        // badge. Any non-zero value lets every message through.
        if(web_id_true == 0) {
            Log.d(TAG, "msg  " + data.get("msg"));
            if ("개통이 완료되었습니다.".equals(data.get("msg")) || "차량공유가 허용되었습니다. 차량공유를 시작해 주세요.".equals(data.get("msg"))) {
                bICP = true;
            }
            if (!bICP) {
                return;
            }
        }

        m_prefs = this.getSharedPreferences("status", MODE_PRIVATE);
        recieveNoti();

        if(data.get("msg") != null) {
            m_notiMessage = data.get("msg");
        }

        // If neither this message nor an earlier one carried msg, no notification is posted, but
        // showMessage still runs.
        if(m_notiMessage != null){
            notificationWithBigText(getApplicationContext(),m_notiTitle, m_notiMessage, R.drawable.icon_magicar, intro.class);
        }

        showMessage(getApplicationContext(), data);

        // This reads the same SharedPreferences instance that showMessage just updated with apply,
        // so it sees the new badge. For example, badge "3" gives 3 and sends the broadcast; a
        // missing badge gives 0 and skips it.
        int nAlarmNum = preferences.getInt("alarmNum",0);

        if(nAlarmNum > 0) {
            String launcherClassName = getLauncherClassName(getApplicationContext());
            // Without a launcher activity for this package there is no class name to put in the
            // broadcast, so the badge update is skipped.
            if (launcherClassName == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            intent.putExtra("badge_count", nAlarmNum);
            sendBroadcast(intent);
        }
    }

    private void scheduleJob() {
        // The job only names NotiJobService and a fixed tag; no trigger or constraints are set on
        // it here.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(NotiJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void recieveNoti() {
        Intent intent = new Intent();
        intent.setAction(POPUP_FINISHED);
        sendBroadcast(intent);
    }

    /**
     * Posts a high-priority big-text notification on a channel named after the title. Tapping it
     * opens the given activity in a fresh task with prevNum set to 4.
     */
    void notificationWithBigText(Context context,
                                 String title,
                                 String message,
                                 int icon,
                                 Class<?> activity) {

        Bundle bundle = new Bundle();
        bundle.putInt("prevNum", 4);
        Intent intent = new Intent(context, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        // With FLAG_ONE_SHOT and request code 0, the tap intent can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT);

        //Notification Style -- Big Text Style
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        // Each call with the same title maps to the same channel id, for example the default title
        // plus "channel". Repeated calls therefore reuse one channel rather than creating new
        // ones.
        String channelId = title + "channel";
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        //oreo버전부터 notification channel 필수.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(message);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setShowBadge(true);
            if (notificationManager != null){
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                //set big text style
                .setStyle(bigTextStyle)
                .setSmallIcon(icon) // icon
                .setChannelId(channelId)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        if (notificationManager != null) {
            // The fixed id makes each new message replace the previous notification instead of
            // stacking.
            notificationManager.notify(1548, builder.build()); //id
        }

        m_prefs = this.getSharedPreferences("profile", MODE_PRIVATE);
        SharedPreferences.Editor editor = m_prefs.edit();
        // Clears the "rock" flag in "profile" every time a notification is posted.
        editor.putBoolean("rock", false);
        editor.apply();
        NOTIFICATION_NUMBER++;
    }

    /**
     * Scans all launcher activities and returns the class name of the first one whose package
     * matches this app's package, ignoring case. Returns null if there is none.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(resolveIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    /**
     * Updates vehicle-state keys in "profile" according to acs_type and opens the
     * notificationAlertDark popup. When alert_div is "5", the state updates and the popup are both
     * skipped, and only wearBroadCast runs.
     */
    private void showMessage(Context context, Map<String, String> data) {
        this.m_prefs = this.getSharedPreferences("profile", MODE_PRIVATE);
        SharedPreferences.Editor editor = m_prefs.edit();
        String topActivity = "";
        ActivityManager activityManager = (ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);

        try {
            // topActivity is consulted only on the unlocked path, to choose the launch flags for
            // the popup.
            topActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        } catch(Exception e) {
            //  최상위 activity를 구하지 못하면 빈 문자열로 둔다.
        }

        KeyguardManager keyguardManager=(KeyguardManager)getSystemService(KEYGUARD_SERVICE);

        String alert_div = data.get("alert_div");
        // A missing alert_div counts as "1", so the message is treated as a normal alert.
        if(alert_div == null) {
            alert_div = "1";
        }
        if(alert_div.compareTo("5") != 0) {
            String acs_type = data.get("acs_type");
            if (acs_type == null) {
                // The default "0" matches none of the acs_type branches, so only badge and popup
                // handling follow.
                acs_type = "0";
            }
            // Stays "0" for the popup extras unless acs_type is 14 or 17. In that case it becomes
            // the raw time_engine value, which may be null.
            String timer_engine = "0";

            // For acs_type 14 or 17, a start_date2 or time_engine that is missing or not a decimal
            // integer string is stored as 0. editor1 commits these values at once, while editor
            // waits for the apply further down.
            if (acs_type.compareTo("14") == 0
                    || acs_type.compareTo("17") == 0) {
                timer_engine = data.get("time_engine");
                editor.putInt("re_engine2", 1);
                // re_trunk goes only through editor, so it is saved by the apply near the end of
                // this block, not by editor1.
                editor.putInt("re_trunk", 0);
                String start_time2 = data.get("start_date2");
                int start_time = 0, engine_time = 0;
                try {
                    Log.i("startDate: ", start_time2);
                    start_time = Integer.parseInt(start_time2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    engine_time = Integer.parseInt(data.get("time_engine"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                editor.putInt("startTime", start_time);
                editor.putInt("option66", engine_time);
                SharedPreferences.Editor editor1 = m_prefs.edit();
                editor1.putInt("re_engine2", 1);
                editor1.putInt("startTime", start_time);
                editor1.putInt("option66", engine_time);
                editor1.apply();
            } else if(acs_type.compareTo("90") == 0 || acs_type.compareTo("91") == 0) {
                editor.putString("update_msg", data.get("msg"));
                // The same editor is applied again after alarmNum is set; the second apply writes
                // the alarmNum change.
                editor.apply();
            } else if (acs_type.compareTo("16") == 0) {
                // If msg contains the engine-on text, re_engine and re_engine2 are set to 1; any
                // other acs_type 16 message sets both to 0.
                if (data.get("msg").matches(".*엔진 on.*")){
                    editor.putInt("re_engine2", 1);
                    editor.putInt("re_engine", 1);
                    SharedPreferences.Editor editor2 = m_prefs.edit();
                    editor2.putInt("re_engine", 1);
                    editor2.putInt("re_engine2", 1);
                    editor2.apply();
                } else {
                    editor.putInt("re_engine2", 0);//원격 시동 끄면 현재 상태인 0으로 바꿔준다
                    editor.putInt("re_engine", 0);//원격 시동 끄면 현재 상태인 0으로 바꿔준다
                    SharedPreferences.Editor editor2 = m_prefs.edit();
                    editor2.putInt("re_engine", 0);
                    editor2.putInt("re_engine2", 0);
                    editor2.apply();
                }
            }else if (acs_type.compareTo("18") == 0) {
                // acs_type 18 always clears both engine flags.
                editor.putInt("re_engine", 0);
                editor.putInt("re_engine2", 0);
                SharedPreferences.Editor editor2 = m_prefs.edit();
                editor2.putInt("re_engine", 0);
                editor2.putInt("re_engine2", 0);
                editor2.apply();
            }

            Intent intent = null;

            String msg = data.get("msg");
            String badge = data.get("badge");
            if (badge == null) {
                badge = "0";
            }
            // The badge must be a decimal integer string. For example, "2" stores alarmNum 2,
            // which sendNotification then broadcasts; any other text throws here, before the popup
            // and wear broadcast.
            editor.putInt("alarmNum", Integer.parseInt(badge));
            editor.apply();

            Log.d(TAG, " inKeyguardRestrictedInputMode " + keyguardManager.inKeyguardRestrictedInputMode()); // 잠김 상태를 구분한다(잠금상태일 때 : true)
            // On the lock screen the popup is launched with SINGLE_TOP, so an existing instance at
            // the top can receive the new extras.
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                Log.d(TAG, "notificationAlert 111");
                intent = new Intent(context, notificationAlertDark.class);
                Bundle bundle = new Bundle();
                bundle.putInt("alert_div", Integer.parseInt(alert_div));
                bundle.putString("time_engine", timer_engine);
                bundle.putString("acs_type", acs_type);
                bundle.putString("msg", msg);

                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // All three branches send the PendingIntent immediately with request code 0 and
                // FLAG_ONE_SHOT; only the flags and context differ.
                PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

            } else {
                // When the foreground activity's class name contains notificationAlert2,
                // SINGLE_TOP is used. Otherwise CLEAR_TOP through the application context clears
                // any activities above an existing popup.
                if (topActivity.matches(".*notificationAlert2.*")) {
                    Log.d(TAG, "notificationAlert 222");
                    intent = new Intent(context, notificationAlertDark.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("alert_div", Integer.parseInt(alert_div));
                    bundle.putString("time_engine", timer_engine);
                    bundle.putString("acs_type", acs_type);
                    bundle.putString("msg", msg);

                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pi.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "notificationAlert 333");
                    intent = new Intent(getApplicationContext(), notificationAlertDark.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putInt("alert_div", Integer.parseInt(alert_div));
                    bundle.putString("time_engine", timer_engine);
                    bundle.putString("acs_type", acs_type);
                    bundle.putString("msg", msg);

                    intent.putExtras(bundle);

                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pi.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs for every alert_div, including "5", so wear listeners are notified even when no
        // popup opens.
        wearBroadCast();
    }

    /**
     * Broadcasts the current message text and the door, engine, trunk and panic values from
     * m_prefs. It must run after showMessage has pointed m_prefs at "profile" and applied its
     * edits. Missing keys are sent as 0.
     */
    private void wearBroadCast() {
        Intent intent = new Intent("com.raltero.magicarmobile.RESPONSE");
        intent.putExtra("message_type", m_notiMessage);
        intent.putExtra("door", m_prefs.getInt("re_alert", 0));
        intent.putExtra("re_engine2", m_prefs.getInt("re_engine2", 0));
        intent.putExtra("trunk", m_prefs.getInt("re_trunk", 0));
        intent.putExtra("panic", m_prefs.getInt("re_panic", 0));
        sendBroadcast(intent);
    }
}
