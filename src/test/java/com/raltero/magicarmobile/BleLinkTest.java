package com.raltero.magicarmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltero.magicarmobile.Ble.DefCode;
import com.raltero.magicarmobile.host.Host;
import com.raltero.magicarmobile.service.BLEService;
import com.raltero.magicarmobile.tab.more.bleSettingDark;
import com.raltero.magicarmobile.tab.tabRemote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import carservice.CarServer;

/**
 * The BLE link to the car's module: BLEService started as the settings screen starts it, scanning,
 * connecting, discovering the Magicar service, authenticating, writing commands and broadcasting
 * the module's status. Robolectric's Bluetooth shadows stand in for the module's radio; the test
 * plays the module's side of the protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLinkTest
{
	private static final String MAC = "A4:C1:38:00:01:01";

	private CarServer server;
	private Application app;
	private mainMenu menu;
	private Map<String, String> car;
	private BluetoothLeScanner scanner;
	private BluetoothDevice device;
	private bleSettingDark settings;
	private Intent start;
	private BLEService service;
	private final ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic data;

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		shadowOf(adapter()).setEnabled(true);
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private BluetoothAdapter adapter()
	{
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/**
	 * From the start to a live link: the member logs in, switches the link on and saves, the
	 * service starts, scans, connects to the advertising module, finds the Magicar service and
	 * proves the member's key; the module accepts it.
	 */
	private void linkUp() throws Exception
	{
		menu = Host.logInFromStart("demo", "demo1234");
		car = server.car("101");
		scanner = adapter().getBluetoothLeScanner();
		device = adapter().getRemoteDevice(MAC);
		shadowOf(scanner).addScanResult(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));

		settings = Host.launch(new Intent(app, bleSettingDark.class));
		settings.findViewById(R.id.moreNum1_3sb1).performClick();
		settings.findViewById(R.id.saveBtn).performClick();
		start = Host.waitFor(() -> shadowOf(app).peekNextStartedService());
		service = Robolectric.buildService(BLEService.class, start).create().startCommand(0, 1).get();
		running.service = new ComponentName(app, BLEService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		Host.run(1000);

		assertEquals(1, shadowOf(device).getBluetoothGatts().size());
		assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		data = addModule(gatt);
		shadowOf(gatt).notifyConnection(MAC);
		Host.run(300);
		assertArrayEquals(authPacket(), shadowOf(gatt).getLatestWrittenBytes());

		// From now on each command is sealed with the key table entries that the module names.
		moduleSends(0xe2, 1);
		assertTrue(service.isConnected());
	}

	private byte[] authPacket() throws Exception
	{
		return packet(226, MessageDigest.getInstance("SHA-256").digest(car.get("ble_auth").getBytes("UTF-8")));
	}

	@Test
	public void linkedCarTakesTheRemotesCommandAndReportsItsState() throws Exception
	{
		linkUp();
		assertArrayEquals(packet(176), lastCommand());

		// The remote tab binds to the running service and sends its engine start over the link.
		shadowOf(app).setComponentNameAndServiceForBindService(running.service, service.onBind(start));
		Host.tab(menu, 2);
		tabRemote remote = Host.tab(menu, 0);
		Host.waitFor(() -> remote.findViewById(R.id.remoteProgress).getVisibility() != View.VISIBLE);
		remote.findViewById(R.id.startBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Host.run(1600);
		assertArrayEquals(packet(DefCode.REQ_CMD_REMOTE_START), lastCommand());
		assertEquals("0", server.car("101").get("engine2"));
		assertEquals("", remote.loadingStr.getText().toString());

		// The car reports its state; the tab shows the engine running.
		moduleSends(0xb1, 0x13, 0x05, 0x11, 0x00, 0x10, 0x9B, 0xC8, 0x7D);
		assertEquals(remote.getString(R.string.status_on), ((TextView) remote.findViewById(R.id.engineTv)).getText().toString());
		assertEquals(remote.getString(R.string.stopTxt), ((TextView) remote.findViewById(R.id.startBtn)).getText().toString());
		moduleSends(0xb3, 0x01, 0x01, 0x01, 0x2C, 0x00, 0x00);
		Intent started = lastBroadcast();
		assertEquals(DefCode.ACTION_DATA_STARTSTATUS_BYTE_ARRAY, started.getAction());
		assertTrue(started.getBooleanExtra("com.raltero.magicarmobile.smart.EXTRA_WIDGET_START_STATUS", false));
	}

	@Test
	public void settingsShowTheSignalAndTheLinkOutlivesDropsUntilSwitchedOff() throws Exception
	{
		linkUp();
		// The settings screen asked for the module's signal strength and shows it.
		Host.run(1000);
		assertEquals(" -60", ((TextView) settings.findViewById(R.id.rssiValue)).getText().toString());
		byte[] last = shadowOf(gatt).getLatestWrittenBytes();

		// The module goes out of range: the link is down and a command has nowhere to go.
		shadowOf(gatt).notifyDisconnection(MAC);
		assertFalse(service.isConnected());
		assertEquals(DefCode.ACTION_GATT_DISCONNECTED, lastBroadcast().getAction());
		service.setCommand(0);
		assertArrayEquals(last, shadowOf(gatt).getLatestWrittenBytes());

		// Back in range (the stack reconnects by itself): services found again, key proved again.
		shadowOf(gatt).notifyConnection(MAC);
		Host.run(300);
		assertArrayEquals(authPacket(), shadowOf(gatt).getLatestWrittenBytes());

		// A failed discovery drops that connection, and the service scans and connects anew.
		shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
		assertTrue(shadowOf(gatt).isClosed());
		Host.run(3500);
		assertEquals(2, shadowOf(device).getBluetoothGatts().size());

		// Switched off in the settings, the service lets the module go and ends.
		settings.findViewById(R.id.moreNum1_3sb1).performClick();
		settings.findViewById(R.id.saveBtn).performClick();
		Host.run(100);
		assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(1)).isClosed());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private Intent lastBroadcast()
	{
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/** A command packet as the module expects it: SOF 12, SRC 8, DST, code, count, data, checksum of SRC to the data, EOF 13. */
	private static byte[] packet(int code, byte... data)
	{
		byte[] p = new byte[7 + data.length];
		byte[] head = {12, 8, (byte) (code == 226 ? 11 : 3), (byte) code, (byte) data.length};
		System.arraycopy(head, 0, p, 0, 5);
		System.arraycopy(data, 0, p, 5, data.length);
		for (int i = 1; i < 5 + data.length; i++)
			p[5 + data.length] += p[i];
		p[6 + data.length] = 13;
		return p;
	}

	/** The module's reading of the last sealed command: AES with key table entries 3 and 7, padding of 0xFF dropped. */
	private byte[] lastCommand() throws Exception
	{
		String[] table = car.get("ble_table").split(",");
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++)
			key[i] = (byte) Integer.parseInt((table[3] + table[7]).substring(2 * i, 2 * i + 2), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] plain = cipher.doFinal(shadowOf(gatt).getLatestWrittenBytes());
		int length = plain.length;
		while (plain[length - 1] == (byte) 0xFF)
			length--;
		return Arrays.copyOf(plain, length);
	}

	/**
	 * The module notifies a frame on its data characteristic, as the Bluetooth stack hands it on:
	 * key-table indexes 3 and 7, SOF 12, SRC 11, DST 8, code, count, data, checksum of all before
	 * it, EOF 13.
	 */
	private void moduleSends(int code, int... data)
	{
		byte[] f = new byte[9 + data.length];
		byte[] head = {3, 7, 12, 11, 8, (byte) code, (byte) data.length};
		System.arraycopy(head, 0, f, 0, 7);
		for (int i = 0; i < data.length; i++)
			f[7 + i] = (byte) data[i];
		for (int i = 0; i < 7 + data.length; i++)
			f[7 + data.length] += f[i];
		f[8 + data.length] = 13;
		this.data.setValue(f);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, this.data, f);
		Host.run(100);
	}

	/** The module's GATT side: the Magicar service with its data characteristic, ready to notify. */
	private static BluetoothGattCharacteristic addModule(BluetoothGatt gatt)
	{
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(DefCode.MAGICARSMART_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString(DefCode.MAGICARSMART_DATA_UUID),
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
		data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(data);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(data);
		shadowOf(gatt).setRssi(-60);
		return data;
	}
}
