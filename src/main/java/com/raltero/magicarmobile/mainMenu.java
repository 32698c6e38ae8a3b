/*
 * Hosts the app's main five-tab screen and asks for a password when the app returns to the
 * foreground. onCreate clears notifications, stores a push registration token in the "profile"
 * preferences, builds the remote, alerts, status, map and more tabs, and picks the starting tab
 * and tab-bar background from the "prevNum" intent extra. The "rock" flag in those preferences is
 * set by onStop and by the screen-off receiver. It is cleared in onCreate, in onResume and after a
 * successful password result, and onResume reads it together with "config4" to decide whether to
 * start inputPassDark. Preference changes update the alerts badge or jump to the map tab, and
 * onDestroy unregisters the listeners and resets static counters on the tab activities.
 */
package com.raltero.magicarmobile;

import java.util.List;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.status.CarStatusDark;
import com.raltero.magicarmobile.tab.more.auxUse;
import com.raltero.magicarmobile.tab.more.auxUseDark;
import com.raltero.magicarmobile.tab.tabGpsDark;
import com.raltero.magicarmobile.tab.tabMore;
import com.raltero.magicarmobile.tab.tabPremiumAlerts;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.tab.tabStatusDark;
import com.raltero.magicarmobile.util.RecycleUtil;

@SuppressWarnings("deprecation")
public class mainMenu extends TabActivity implements OnTabChangeListener,
                                                     OnSharedPreferenceChangeListener {
    
    /**
     * Static so other classes can read it; onTabChanged sets it to 1..5 from the tab tag, and the
     * "gomap" handler sets it to 3.
     */
    static public int nowInt = 0;
    
    /**
     * Starts at 1 and is copied from nowInt at the end of each onTabChanged that is not in share
     * mode; here it is only logged.
     */
    public static int m_prevTab = 1;
    
    /**
     * Static badge view inside the alerts tab indicator, filled in onCreate and updated by
     * onSharedPreferenceChanged when "alarmNum" changes.
     */
    static public TextView m_alarmTv;
    
    private SharedPreferences prefs;
    
    Resources res;
    
    TabHost tabHost;
    
    TabSpec spec;
    
    Intent intent;
    
    /**
     * Registered in onCreate for screen off and on, and unregistered in onDestroy. Screen off sets
     * "rock" to true, so the next onResume with "config4" asks for the password; both actions
     * close the remote loading dialog.
     */
    BroadcastReceiver screenoff = new BroadcastReceiver() {
        
        public static final String Screenoff = "android.intent.action.SCREEN_OFF";
        
        public void onReceive(Context context, Intent intent) {
            
            if (intent.getAction().equals(Screenoff)) {
                Log.d("ljh", "Screenoff");
                SharedPreferences.Editor edt = prefs.edit();
                edt.putBoolean("rock", true);
                edt.apply();
                loadingAct_remote.finishAct();
                
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("ljh", "ACTION_SCREEN_ON");
                
                loadingAct_remote.finishAct();
                
            }
        }
        
    };
    
    private int prevNum;
    
    /**
     * Passed to GCMRegistrar.register when neither the preferences nor GCMRegistrar hold a
     * registration id.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    /**
     * Shown only in share mode, when the "isShare" preference is true.
     */
    private ViewGroup mShareGroup;
    
    /** Called when the activity is first created. */
    @SuppressLint("InlinedApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainmenu);
        
        try {
            // statusbar -> notification icon clear
            NotificationManager cancelManager =
                (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The counter is reset along with cancelAll so that later notifications count up from
            // zero again.
            GCMIntentService.NOTIFICATION_NUMBER = 0;
            cancelManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        prefs = getSharedPreferences("profile", 0);
        {
            SharedPreferences.Editor edt = prefs.edit();
            // Writing false here means a later write of true is a real change, so the preference
            // listener fires and jumps to the map tab.
            edt.putBoolean("gomap", false);
            edt.apply();
        }
        
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Runs only when no "regID" is stored. If GCMRegistrar has no id, it registers and stores
        // the Firebase token when that is non-empty; if it has one, that id is stored. Example:
        // stored "" and GCM returns "abc" gives regID "abc", and Firebase is not queried.
        if (prefs.getString("regID", "").compareTo("") == 0) {
            String regId = GCMRegistrar.getRegistrationId(this);
            if (regId.equals("") || regId == null) {
                GCMRegistrar.register(this, SENDER_ID);// register
                FirebaseInstanceId.getInstance().getInstanceId();
                String token = FirebaseInstanceId.getInstance().getToken();

                if (token != null && !token.isEmpty()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("regID", token);
                    editor.apply();
                }

            }
            
            if (regId != null && !regId.equals("")) {
                SharedPreferences.Editor edt = prefs.edit();
                edt.putString("regID", regId);
                edt.apply();
            }
        }
        
        res = getResources();
        tabHost = getTabHost();
        
        // Tells which screen launched this activity; the default 0 opens the home tab, and b1
        // passes the value on to the fifth tab's activity.
        prevNum = getIntent().getIntExtra("prevNum", 0);
        Bundle b1 = new Bundle();
        b1.putInt("prevNum", prevNum);
        
        mShareGroup = (ViewGroup) findViewById(R.id.shareGroup);
        
        LayoutInflater inflater = getLayoutInflater();
        View tab2_v = null;
        try {
            // The alerts tab uses an inflated tab2_layout as its indicator so it can carry the
            // alarmNum badge: a count of 0 hides it with GONE, any other count is shown as text.
            ViewGroup vg = (ViewGroup)findViewById(R.layout.tab2_layout);
            tab2_v = getLayoutInflater().inflate(R.layout.tab2_layout, vg);
            m_alarmTv = (TextView)tab2_v.findViewById(R.id.alarmNum);
            int alarmInt = prefs.getInt("alarmNum", 0);
            Log.i("alarmNum: ", Integer.toString(alarmInt));
            if (alarmInt == 0) {
                m_alarmTv.setVisibility(View.GONE);
            } else {
                m_alarmTv.setText(Integer.toString(alarmInt));
                m_alarmTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // demo version - 1
        int i = prefs.getInt("demos", 1);
        // "demos" defaults to 1, and when it is 1 the badge is hidden whatever the count;
        // INVISIBLE keeps its space in the layout.
        if (i == 1) {
            m_alarmTv.setVisibility(View.INVISIBLE);
        }
        
        intent = new Intent().setClass(this, tabRemote.class);
        // Tabs are added in order as indices 0..4 with tags tab_1..tab_5, and the setCurrentTab
        // indices and tag checks below depend on that order. MyTabView is an empty indicator, so
        // the bar's look comes from the background drawables.
        spec = tabHost.newTabSpec("tab_1").setIndicator(new MyTabView(this)).setContent(intent);
        tabHost.addTab(spec);
        
        // anim
        this.overridePendingTransition(R.anim.fadein, R.anim.hold);
        
        // ver
        String ver = prefs.getString("device_version", "");
        
        // alerts
        intent = new Intent().setClass(this, tabPremiumAlerts.class);
        spec = tabHost.newTabSpec("tab_2").setIndicator(tab2_v).setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, tabStatusDark.class);
        spec = tabHost.newTabSpec("tab_3").setIndicator(new MyTabView(this)).setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, tabGpsDark.class);
        spec = tabHost.newTabSpec("tab_4").setIndicator(new MyTabView(this)).setContent(intent);
        tabHost.addTab(spec);
        
        // The fifth tab's activity depends on prevNum: 1 gives auxUse, 100 gives tabPremiumAlerts,
        // 101 gives auxUseDark, and any other value gives tabMore.
        if (prevNum == 1) {
            intent = new Intent().setClass(this, auxUse.class);
        } else if (prevNum == 100) {
            intent = new Intent().setClass(this, tabPremiumAlerts.class);
        } else if (prevNum == 101) {
            intent = new Intent().setClass(this, auxUseDark.class);
        } else
            intent = new Intent().setClass(this, tabMore.class);
        
        spec = tabHost.newTabSpec("tab_5").setIndicator(new MyTabView(this)).setContent(intent.putExtras(b1));
        tabHost.addTab(spec);
        
        this.overridePendingTransition(R.anim.fadein2, R.anim.hold);
        
        // Chooses the opening tab and the bar background. Example: prevNum 2 opens index 4 with
        // the status background, and 100 opens the alerts tab at index 1. Values not listed keep
        // the first tab and set no background here.
        switch (prevNum) {
        case 0:
            tabHost.setCurrentTab(0);
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_home_btn_dark);
            break;
        case 1:
            tabHost.setCurrentTab(4);
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_alert_btn_dark);
            break;
        case 2:
            tabHost.setCurrentTab(4);
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_status_btn_dark);
            break;
        case 3:
            tabHost.setCurrentTab(4);
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_more_btn_dark);
            break;
        case 4:
            tabHost.setCurrentTab(1);
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_alert_btn_dark);
            break;
        case 100:
            tabHost.setCurrentTab(1);
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_alert_btn_dark);
            break;
        case 101:
            tabHost.setCurrentTab(4);
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_more_btn_dark);
            break;
        default:
            break;
        }
        
        // The listener is attached after the initial setCurrentTab, so choosing the opening tab
        // does not run onTabChanged.
        tabHost.setOnTabChangedListener(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenoff, filter);
        
        {
            SharedPreferences.Editor edt = prefs.edit();
            // Cleared at creation so the first onResume does not treat a freshly opened screen as
            // a return from the background.
            edt.putBoolean("rock", false);
            edt.apply();
        }
        
        // share mode
        boolean isShare = prefs.getBoolean("isShare", false);
        // In share mode this group is made visible, and onTabChanged keeps the first tab selected.
        if (isShare) {
            mShareGroup.setVisibility(View.VISIBLE);
            mShareGroup.setOnTouchListener(null);
        } else {
            mShareGroup.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onTabChanged(String id) {
        boolean isShare = prefs.getBoolean("isShare", false);
        
        // In share mode any switch is undone by selecting index 0, and nothing else runs. That
        // call re-enters onTabChanged with index 0, which stops the loop.
        if (isShare) {
            int i = getTabHost().getCurrentTab();
            Log.d("ljh", "onTabChanged  i  " + i);
            if (i != 0) {
                tabHost.setCurrentTab(0);
            }
            
            return;
        }
        
        RecycleUtil.recursiveRecycle(tabHost.getCurrentTabView());
        
        Log.d("ljh", "m_prevTab  " + m_prevTab + "  tabId  " + id);
        
        // Maps the tab tag to nowInt 1..5 and to the matching bar background; a tag that matches
        // none leaves nowInt unchanged.
        if (id == "tab_1") {
            nowInt = 1;
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_home_btn_dark);
        } else if (id == "tab_2") {// alarm
            nowInt = 2;
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_alert_btn_dark);
        } else if (id == "tab_3") {// status
            nowInt = 3;
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_status_btn_dark);
        } else if (id == "tab_4") {// map
            nowInt = 4;
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_map_btn_dark);
        } else if (id == "tab_5") {// more
            nowInt = 5;
            tabHost.getTabWidget().setBackgroundResource(R.drawable.main_more_btn_dark);
        }
        
        m_prevTab = nowInt;
    }
    
    /**
     * Vertical layout holding one empty, transparent TextView, used as the indicator for every tab
     * except alerts.
     */
    private class MyTabView extends LinearLayout {
        public MyTabView(Context context) {
            super(context);
            TextView tv = new TextView(context);
            tv.setBackgroundColor(Color.TRANSPARENT);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            setOrientation(LinearLayout.VERTICAL);
            addView(tv);
            
        }
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // A count of 0 hides the badge with INVISIBLE, any other count is shown, and then demos ==
        // 1 hides it again. Example: alarmNum 3 and demos 0 show "3".
        if (key.equals("alarmNum")) {
            
            int alarmInt = prefs.getInt("alarmNum", 0);
            String alarmStr = Integer.toString(alarmInt);
            
            if (alarmStr.equals("0")) {
                m_alarmTv.setVisibility(View.INVISIBLE);
            } else {
                m_alarmTv.setVisibility(View.VISIBLE);
                m_alarmTv.setText(alarmStr);
            }
            
            int i = prefs.getInt("demos", 1);
            if (i == 1) {
                m_alarmTv.setVisibility(View.INVISIBLE);
            }
        } else if (key.equals("gomap")) {
            // True switches to index 3, the map tab tagged tab_4; an exception from the switch is
            // caught and printed.
            boolean p = sp.getBoolean("gomap", false);
            if (p) {
                nowInt = 3;
                
                Log.d("ljh", "tabHost  " + tabHost);
                try {
                    tabHost.setCurrentTab(3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Closes the remote loading dialog whenever this screen leaves the foreground.
        loadingAct_remote.finishAct();
    }
    
    @Override
    public void onDestroy() {
        // Recycles the window's views, removes both listeners and resets the tab activities'
        // static counters to 0 before the activity is torn down.
        RecycleUtil.recursiveRecycle(getWindow().getDecorView());
        unregisterBroadcast();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        
        tabRemote.i = 0;
        tabPremiumAlerts.resumeInt = 0;
        tabGpsDark.resumeInt = 0;
        CarStatusDark.resumeInt = 0;
        
        super.onDestroy();
    }
    
    public void onStop() {
        // Marks the screen as left, so the next onResume with "config4" on asks for the password.
        SharedPreferences.Editor edt = prefs.edit();
        edt.putBoolean("rock", true);
        edt.apply();
        
        super.onStop();
    }
    
    public void onRestart() {
        super.onRestart();
    }
    
    /**
     * When an activity of this package is on top, the password screen opens only if "config4" and
     * "rock" are both true; otherwise "config4" alone is enough. A true saveSuccessFlag skips one
     * prompt and is then reset, and "rock" is cleared in both branches. Request code 100 is
     * handled in onActivityResult.
     */
    public void onResume() {
        
        // check whether an activity of this app is on top
        if (isLaunched()) {
            // check password
            if (prefs.getBoolean("config4", false) && prefs.getBoolean("rock", false)) {
                if (!inputPassDark.saveSuccessFlag) {
                    Intent i = new Intent(this, inputPassDark.class);
                    i.putExtra("intro", true);
                    startActivityForResult(i, 100);
                    this.overridePendingTransition(R.anim.fadein, R.anim.hold);
                } else {
                    inputPassDark.saveSuccessFlag = false;
                }
            }
            
            {
                SharedPreferences.Editor edt = prefs.edit();
                edt.putBoolean("rock", false);
                edt.apply();
            }
        } else {
            if (prefs.getBoolean("config4", false)) {
                if (!inputPassDark.saveSuccessFlag) {
                    startActivityForResult(new Intent(this, inputPassDark.class), 100);
                    this.overridePendingTransition(R.anim.fadein, R.anim.hold);
                } else {
                    inputPassDark.saveSuccessFlag = false;
                }
            }
            
            {
                SharedPreferences.Editor edt = prefs.edit();
                edt.putBoolean("rock", false);
                edt.apply();
            }
        }
        
        clearBadge();
        
        super.onResume();
    }
    
    /**
     * Checks whether the top activity of the most recent task has a class name starting with this
     * app's package. Any exception returns true, so onResume then also needs "rock" before it
     * prompts.
     */
    private boolean isLaunched() {
        try {
            ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            
            ComponentName cn = list.get(0).topActivity;
            
            if (cn.getClassName().startsWith("com.raltero.magicarmobile")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        case 100:
            // RESULT_OK clears "rock", and RESULT_CANCELED finishes this activity so the tabs stay
            // closed without the password; other result codes change nothing.
            if (resultCode == RESULT_OK) {
                SharedPreferences.Editor edt = prefs.edit();
                edt.putBoolean("rock", false);
                edt.apply();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
            break;
        
        default:
            break;
        }
    }
    
    private void unregisterBroadcast() {
        unregisterReceiver(screenoff);
    }
    
    /**
     * Broadcasts a badge count of 0 for this app's launcher activity, and does nothing when no
     * launcher activity is found.
     */
    private void clearBadge() {
        String launcherClassName = getLauncherClassName(getApplicationContext());
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        intent.putExtra("badge_count", 0);
        sendBroadcast(intent);
    }
    
    /**
     * Queries every MAIN/LAUNCHER activity and returns the name of the first one whose package
     * matches this app's, ignoring case, or null when none matches.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }
}
