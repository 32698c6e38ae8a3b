/*
 * Robolectric tests that send the app's boot, package-replaced and restart-alarm broadcasts, check
 * which services and activity they start, and then play a watch's commands through wearService to
 * the car server. Each test gets a fresh car server from Host before it runs and stops it after.
 * before() writes the profile preferences and the running-service list that the app reads when it
 * decides what to start. started() empties the queue of started services, so each check sees only
 * what was started since the last call. responses() rereads every RESPONSE broadcast so far, and
 * the watch test counts them before each send.
 */
package com.raltero.magicarmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.lock.basicLock;
import com.raltero.magicarmobile.service.BLEService;
import com.raltero.magicarmobile.service.lockService;
import com.raltero.magicarmobile.service.wearService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import carservice.CarServer;

/** Boot, an update and the restart alarm start the services again; a watch's command reaches the car. */
@RunWith(RobolectricTestRunner.class)
public class BootWatchTest
{
	/**
	 * Set before each test; the watch test reads car 101's stored state from it.
	 */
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
		// @After runs whether the test passed or failed, so each test's server is stopped before
		// the next one starts its own.
		server.stop();
	}

	/** The classes of the services started since the last call. */
	private List<String> started()
	{
		List<String> names = new ArrayList<>();
		// getNextStartedService removes each intent it returns and gives null once the queue is
		// empty, so a second call in a row returns an empty list. Explicit intents are named by
		// class, implicit ones by action.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
		return names;
	}

	/** Quick control and the BLE link as the member left them; the watch link running or not. */
	private void before(boolean on, boolean wearRunning)
	{
		// commit writes at once, so the broadcast sent next already sees these values; quick
		// control (int 1/0) and the BLE link (boolean) always move together here.
		app.getSharedPreferences("profile", 0).edit().putInt("lockService", on ? 1 : 0).putBoolean("connect_setting", on).commit();
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		if (wearRunning)
		{
			ActivityManager.RunningServiceInfo wear = new ActivityManager.RunningServiceInfo();
			wear.service = new ComponentName(app, wearService.class);
			running.add(wear);
		}
		// An empty list makes the activity manager report no running services, so the watch link
		// counts as stopped.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	@Test
	public void bootAndUpdateStartTheServicesTheSettingsAsk()
	{
		before(true, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.run(100);
		List<String> services = started();
		assertTrue(services.toString(), services.containsAll(List.of(lockService.class.getName(), wearService.class.getName(), BLEService.class.getName())));
		assertEquals(basicLock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Robolectric's broadcasts match a manifest receiver's actions but not its data: the manifest names the receiver, then it is called.
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.raltero.magicarmobile"));
		// Takes the first manifest receiver that matches the action and addresses the intent to it
		// explicitly.
		String receiver = app.getPackageManager().queryBroadcastReceivers(replaced, 0).get(0).activityInfo.name;
		app.sendBroadcast(replaced.setClassName(app, receiver));
		Host.run(100);
		assertTrue(started().containsAll(List.of(lockService.class.getName(), wearService.class.getName(), BLEService.class.getName())));
		// The update path leaves once_popup set to true.
		assertTrue(app.getSharedPreferences("profile", 0).getBoolean("once_popup", false));

		// With both settings off and no watch link running, boot starts none of the three
		// services.
		before(false, false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.run(100);
		services = started();
		assertFalse(services.toString(), services.contains(lockService.class.getName()) || services.contains(wearService.class.getName())
				|| services.contains(BLEService.class.getName()));
	}

	/** lockService stopped with quick control on sets the restart alarm, whose broadcast starts it again; a new start cancels it. */
	@Test
	public void restartAlarmBringsTheServicesBack() throws Exception
	{
		before(true, false);
		// Destroying the service while quick control is on is what schedules the restart alarm.
		Robolectric.buildService(lockService.class).create().startCommand(0, 1).destroy();
		// Drains what this start queued, so the next check sees only what the alarm's broadcast
		// started.
		started();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		Host.run(100);
		// Order matters: lockService, then BLEService, and no wearService because the watch link
		// was set as not running.
		assertEquals(List.of(lockService.class.getName(), BLEService.class.getName()), started());

		app.getSharedPreferences("profile", 0).edit().putBoolean("isShare", true).commit();
		// Peeking does not remove the alarm, so the same operation can be sent a second time.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		Host.run(100);
		assertEquals(List.of(lockService.class.getName()), started());

		Robolectric.buildService(lockService.class).create().startCommand(0, 1);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void watchCommandsReachTheCar() throws Exception
	{
		Host.logInFromStart("demo", "demo1234");
		Robolectric.buildService(lockService.class).create().startCommand(0, 1);
		// Starting lockService queues wearService as the next started service.
		Intent wear = shadowOf(app).getNextStartedService();
		assertEquals(wearService.class.getName(), wear.getComponent().getClassName());
		// Built with the queued intent, so wearService gets the same extras.
		Robolectric.buildService(wearService.class, wear).create();
		// Its commands come from this app alone (the watch's wearReceiver), not from other apps.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			if (receiver.intentFilter.hasAction("com.raltero.magicarmobile.WEAR_START"))
				assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);

		// Indexed by message_type, 0 to 5.
		String[] answers = {"Locked.", "Unlocked.", "Engine started.", "panic is on.", "trunk is on.", "Engine stopped."};
		for (int type = 0; type < answers.length; type++)
		{
			// The count before sending marks where this command's answer will appear; waitFor
			// polls until that answer exists.
			int sent = responses().size();
			app.sendBroadcast(new Intent("com.raltero.magicarmobile.WEAR_MESSAGE").putExtra("message_type", type));
			Intent answer = Host.waitFor(() -> responses().size() > sent ? responses().get(sent) : null);
			assertEquals(answers[type], answer.getStringExtra("message_type"));
		}
		Intent last = responses().get(responses().size() - 1);
		// After all six commands the engine is off, trunk and panic read 1, and the server's alert
		// is "0".
		assertEquals(0, last.getIntExtra("re_engine2", -1));
		assertEquals(1, last.getIntExtra("trunk", -1));
		assertEquals(1, last.getIntExtra("panic", -1));
		assertEquals("0", server.car("101").get("alert"));

		// The watch asks for the car's state: the answer carries the server's, not the state the phone kept.
		app.getSharedPreferences("profile", 0).edit().putInt("re_alert", 1).putInt("re_trunk", 0).commit();
		int sent = responses().size();
		app.sendBroadcast(new Intent("com.raltero.magicarmobile.WEAR_MESSAGE").putExtra("message_type", -100));
		Intent status = Host.waitFor(() -> responses().size() > sent ? responses().get(sent) : null);
		assertEquals(0, status.getIntExtra("door", -1));
		assertEquals(1, status.getIntExtra("trunk", -1));
		assertEquals(1, status.getIntExtra("panic", -1));
	}

	/** The answers the app broadcasts to the watch, oldest first. */
	private List<Intent> responses()
	{
		List<Intent> found = new ArrayList<>();
		// Unlike started(), this list is not drained; it holds every broadcast so far, in send
		// order.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("com.raltero.magicarmobile.RESPONSE".equals(i.getAction()))
				found.add(i);
		return found;
	}
}
