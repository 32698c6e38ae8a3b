/*
 * Shows the animated splash screen, prepares the "profile" preferences and sends the user on to
 * login, passcode entry or the main menu. onCreate sets several counters to zero and takes a push
 * registration id from the GCM registrar, using a Firebase token if one is available. It stores
 * that id as regID, then starts the frame animation and shows the version name. When the "intro"
 * preference is false, onResume records the Wi-Fi MAC address and routes after 1.5 seconds;
 * otherwise it routes at once. Routing reads web_id_true and config4, and when config4 is set it
 * opens inputPassDark with the intro and firstlaunch extras, so that screen checks the passcode
 * before opening mainMenu.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.raltero.magicarmobile.util.RecycleUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class intro extends Activity
{
	private ImageView mIntro;
	private TextView m_versionTxt;

	private String m_senderIntro = "intro";
	private String m_FirstLaunch = "firstlaunch";

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private SharedPreferences prefs;
	private Handler mIntroHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// These counters are set to zero on every creation; all puts in this method are written
		// together by the single apply call further down.
		prefsEditor.putInt("re_alert", 0);
		prefsEditor.putInt("re_nalert", 0);
		prefsEditor.putInt("re_engine", 0);
		prefsEditor.putInt("re_trunk", 0);
		prefsEditor.putInt("re_aux1", 0);
		prefsEditor.putInt("re_aux2", 0);
		prefsEditor.putInt("remoreNum", 0);

		String registrationId = GCMRegistrar.getRegistrationId(this);

		// When the registrar has no id, registration is requested, and a non-empty Firebase token
		// is used as the id instead.
		if (registrationId.equals("") || registrationId == null)
		{
			GCMRegistrar.register(this, SENDER_ID);
			FirebaseInstanceId.getInstance().getInstanceId();
			String token = FirebaseInstanceId.getInstance().getToken();
			if (token != null && !token.isEmpty())
			{
				registrationId = token;
			}
			// Logs only whether a token was received, never the token itself.
			Log.w("intro", "token : " + (token != null ? "received" : "null"));
		}
		// regID is written only for a non-empty id, so a value stored earlier remains when no id
		// is found.
		if (registrationId != null && !registrationId.equals(""))
		{
			prefsEditor.putString("regID", registrationId);
		}
		prefsEditor.apply();

		prefs.getInt("lockService", 0);
		mIntro = (ImageView) findViewById(R.id.intro);
		mIntro.setBackgroundResource(R.drawable.intro_animation);
		AnimationDrawable frameAnimation1 = (AnimationDrawable) mIntro.getBackground();
		frameAnimation1.start();
		setVersion();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (is3GAndWifi(this))
		{
			// Sets mainMenu's static nowInt to 0 before any routing happens.
			mainMenu.nowInt = 0;
			// A missing or false "intro" preference takes the delayed path with the MAC address
			// check.
			if (prefs.getBoolean("intro", false) == false)
			{
				initialize();
			}
			else
			{
				initialize2();
			}

		}
		else
		{
			Toast.makeText(intro.this, getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	private void initialize()
	{
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String macaddress = wifiManager.getConnectionInfo().getMacAddress();
		String momo = prefs.getString("des_KEY", "");
		// A new or changed MAC address replaces des_KEY; an equal one leaves the preferences
		// untouched.
		boolean temp = momo.equals(macaddress);
		if (!temp)
		{
			prefs.edit().putString("des_KEY", macaddress).apply();
		}
		// Show the intro animation briefly before moving on
		if (mIntroHandler != null)
		{
			// Removes a routing message still pending from an earlier onResume, so only one
			// navigation happens.
			mIntroHandler.removeMessages(0);
		}
		mIntroHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// A web_id_true of 0 or missing opens login; otherwise config4 chooses between
				// passcode entry and the main menu.
				if (prefs.getInt("web_id_true", 0) == 0)
				{
					Intent myIntent = new Intent(intro.this, loginDark.class);
					startActivity(myIntent);
					overridePendingTransition(R.anim.fadein, R.anim.hold);
				}
				else
				{
					if (prefs.getBoolean("config4", false) == true)
					{
						Intent myIntent = new Intent(intro.this, inputPassDark.class);
						// "intro" makes inputPassDark check the stored passcode, and "firstlaunch"
						// makes it open mainMenu once the code is correct.
						myIntent.putExtra(m_senderIntro, true);
						myIntent.putExtra(m_FirstLaunch, true);
						startActivity(myIntent);
						overridePendingTransition(R.anim.fadein, R.anim.hold);
					}
					else
					{
						Intent myIntent = new Intent(intro.this, mainMenu.class);
						startActivity(myIntent);
						overridePendingTransition(R.anim.fadein, R.anim.hold);
					}
				}
				// Finishing takes the splash screen off the back stack, whichever screen was
				// started.
				finish();
			}
		};
		mIntroHandler.sendEmptyMessageDelayed(0, 1500);
	}

	/**
	 * Performs the same routing as the delayed handler in initialize, but immediately and without
	 * the MAC address check.
	 */
	private void initialize2()
	{
		if (prefs.getInt("web_id_true", 0) == 0)
		{
			Intent myIntent = new Intent(intro.this, loginDark.class);
			startActivity(myIntent);
			overridePendingTransition(R.anim.fadein, R.anim.hold);
		}
		else
		{
			if (prefs.getBoolean("config4", false) == true)
			{
				Intent myIntent = new Intent(intro.this, inputPassDark.class);
				myIntent.putExtra(m_senderIntro, true);
				myIntent.putExtra(m_FirstLaunch, true);
				startActivity(myIntent);
				overridePendingTransition(R.anim.fadein, R.anim.hold);
			}
			else
			{
				Intent myIntent = new Intent(intro.this, mainMenu.class);
				startActivity(myIntent);
				overridePendingTransition(R.anim.fadein, R.anim.hold);
			}
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back ends the whole process rather than just this activity; because the method returns
		// false, it never reports a key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return false;
	}

	public static boolean is3GAndWifi(Context context)
	{
		return true;
	}

	@Override
	public void onDestroy()
	{
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}

	private void setVersion()
	{
		PackageManager pm = null;
		PackageInfo info = null;
		m_versionTxt = (TextView) findViewById(R.id.versionTxt);
		try
		{
			pm = getPackageManager();
			// If the package name is not found, the exception is only logged and the version text
			// stays unset.
			info = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			String version = info.versionName;
			m_versionTxt.setText(version);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	private String getAppKeyHash()
	{
		PackageManager pm = getPackageManager();
		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (packageInfo == null)
			{
				return null;
			}

			for (Signature signature : packageInfo.signatures)
			{
				try
				{
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
				}
				catch (NoSuchAlgorithmException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
