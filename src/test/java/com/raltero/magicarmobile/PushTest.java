/*
 * Robolectric tests that feed push intents into the services that the manifest registers, then
 * check what the app does with them. The checks cover the posted notification (id 1548 for FCM,
 * 100 for GCM), counts and flags in the "profile" preferences, the badge and response broadcasts,
 * the wake lock tag and any popup activity started. deliver builds the service, creates it and
 * hands it the intent as the system would. Logged-in tests sign in first, because pushes that
 * arrive when logged out are mostly dropped.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.popup.notificationAlert;
import com.raltero.magicarmobile.popup.notificationAlertDark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import carservice.CarServer;

/** A push message, from FCM or GCM, becomes a notification, the alarm badge and the alert popup. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private CarServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private SharedPreferences profile()
	{
		// The same preferences file the app writes, so values stored by the services can be read
		// here.
		return app.getSharedPreferences("profile", Context.MODE_PRIVATE);
	}

	/** The message's data pairs as the push arrives with them. */
	private static Intent message(String action, String... pairs)
	{
		// The pairs must be even in number; an odd count throws ArrayIndexOutOfBoundsException.
		// setPackage limits manifest resolution to this app.
		Intent intent = new Intent(action).setPackage("com.raltero.magicarmobile");
		for (int i = 0; i < pairs.length; i += 2)
			intent.putExtra(pairs[i], pairs[i + 1]);
		return intent;
	}

	/** Starts the service that the manifest registers for the intent, as the system does. */
	@SuppressWarnings("unchecked")
	private static void deliver(Intent intent) throws ClassNotFoundException
	{
		// An explicit class is used as given. Otherwise the manifest entry is resolved, and when
		// nothing matches, resolveService returns null and this line throws.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
		// startCommand(0, 1) passes flags 0 and start id 1.
		Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
	}

	private Notification shown(int id)
	{
		// A null result means no notification with that id was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void firebaseMessageShowsNotificationBadgeAndPopup() throws Exception
	{
		mainMenu menu = Host.logInFromStart("demo", "demo1234");
		// alert_div 1 leads to the popup checked below.
		deliver(message("com.google.firebase.MESSAGING_EVENT", "msg", "Door opened.", "badge", "3", "alert_div", "1"));

		assertEquals("Door opened.", shown(1548).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(3, profile().getInt("alarmNum", 0));
		assertEquals("3", ((TextView) menu.findViewById(R.id.alarmNum)).getText().toString());
		// The badge count from the push also goes out in a launcher broadcast.
		assertEquals(3, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", 0));
		assertEquals("magicar:notiwakelock", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());

		// The started intent is set up as a full activity, so the popup's life cycle and timer
		// run.
		ActivityController<notificationAlertDark> shown = Robolectric.buildActivity(notificationAlertDark.class,
				shadowOf(app).getNextStartedActivity()).setup();
		notificationAlertDark popup = shown.get();
		assertEquals("Door opened.", ((TextView) popup.findViewById(R.id.notificationAlertTv)).getText().toString());

		// The next push closes the popup before its 5 s timer; once gone, it opens nothing.
		deliver(message("com.google.android.c2dm.intent.RECEIVE", "msg", "Door closed.").setClass(app, GCMIntentService.class));
		// 100 ms lets the second push's close take effect.
		Host.run(100);
		assertTrue(popup.isFinishing());
		shown.pause().stop().destroy();
		shadowOf(app).clearNextStartedActivities();
		// 6000 ms is past the 5 s timer. The destroyed popup started nothing.
		Host.run(6000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void gcmMessageShowsNotificationBadgeAndPopup() throws Exception
	{
		Host.logInFromStart("demo", "demo1234");
		// acs_type 14 with start_date2 1200 marks the engine as on and records the start time.
		deliver(message("com.google.android.c2dm.intent.RECEIVE", "msg", "Engine started.", "badge", "2", "acs_type", "14",
				"start_date2", "1200", "time_engine", "10").setClass(app, GCMIntentService.class));

		assertEquals("Engine started.", shown(100).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, profile().getInt("alarmNum", 0));
		assertEquals(1, profile().getInt("re_engine2", 0));
		assertEquals(1200, profile().getInt("startTime", 0));
		// The engine flag is written to the "status" file as well as to "profile".
		assertEquals(1, app.getSharedPreferences("status", 0).getInt("re_engine2", 0));

		notificationAlert popup = Host.launch(shadowOf(app).getNextStartedActivity());
		assertEquals("Engine started.", ((TextView) popup.findViewById(R.id.notificationAlertTv)).getText().toString());
	}

	@Test
	public void newTokenLandsInRegID() throws Exception
	{
		// The explicit service stores the new token as regID.
		deliver(message("com.google.firebase.messaging.NEW_TOKEN", "token", "fcm-1").setClass(app, FireBaseMessagingService.class));
		assertEquals("fcm-1", profile().getString("regID", ""));
		// The instance ID event resolves through the manifest and overwrites regID.
		deliver(message("com.google.firebase.INSTANCE_ID_EVENT", "token", "iid-2"));
		assertEquals("iid-2", profile().getString("regID", ""));
	}

	/** Logged out, FCM lets only the activation and share-granted texts through and GCM none. */
	@Test
	public void loggedOutPushesAreDroppedButActivationNotice() throws Exception
	{
		deliver(message("com.google.firebase.MESSAGING_EVENT", "msg", "Door opened.", "badge", "4"));
		deliver(message("com.google.android.c2dm.intent.RECEIVE", "msg", "Door opened.", "badge", "4").setClass(app, GCMIntentService.class));
		// Even a push that carries only a badge is dropped while logged out.
		deliver(message("com.google.firebase.MESSAGING_EVENT", "badge", "4"));
		assertNull(shown(1548));
		assertNull(shown(100));
		assertEquals(0, profile().getInt("alarmNum", 0));

		// The activation text is shown even though nobody is logged in.
		deliver(message("com.google.firebase.MESSAGING_EVENT", "msg", "개통이 완료되었습니다."));
		assertEquals("개통이 완료되었습니다.", shown(1548).extras.getString(Notification.EXTRA_TEXT));
	}

	/** An engine push (type 16) sets or clears the engine flags; alert_div 5 opens no popup but still tells the watch. */
	@Test
	public void engineStateAndQuietPushes() throws Exception
	{
		Host.logInFromStart("demo", "demo1234");
		// Cleared so that only an activity started by these pushes would be seen.
		shadowOf(app).clearNextStartedActivities();
		deliver(message("com.google.firebase.MESSAGING_EVENT", "msg", "원격 엔진 on", "acs_type", "16", "alert_div", "5"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, profile().getInt("re_engine2", 0));
		// The quiet push still broadcasts its text as message_type.
		assertEquals("원격 엔진 on", lastBroadcast("com.raltero.magicarmobile.RESPONSE").getStringExtra("message_type"));

		deliver(message("com.google.firebase.MESSAGING_EVENT", "msg", "원격 엔진 on", "acs_type", "16"));
		assertEquals(1, profile().getInt("re_engine2", 0));
		// The on text sets both engine flags to 1.
		assertEquals(1, profile().getInt("re_engine", 0));
		deliver(message("com.google.firebase.MESSAGING_EVENT", "msg", "원격 엔진 off", "acs_type", "16"));
		// The off text clears re_engine2.
		assertEquals(0, profile().getInt("re_engine2", 0));
	}

	private Intent lastBroadcast(String action)
	{
		// The last matching broadcast is kept, or null if there is none.
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				last = i;
		return last;
	}
}
