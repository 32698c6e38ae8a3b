/*
 * Builds car-module frames byte by byte and checks that PacketInfo.parsingData returns 1 for
 * well-formed ones and exposes their command code and data, which MainStatusInfo and
 * StartStatusInfo then turn into flags and numbers. Each test parses first and hands
 * getCommandArrayData() to a status class, so the status checks rely on that parse succeeding.
 * Damaged frames, a frame with an unlisted code and short status data give negative results
 * instead.
 */
package com.raltero.magicarmobile.Ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car module's notifications as BLEService parses them: a frame into PacketInfo, its data into the status classes. */
@RunWith(RobolectricTestRunner.class)
public class StatusPacketTest
{
	/** A received frame: two key-table bytes, SOF 12, SRC, DST, code, count, data, checksum of all before it, EOF 13. */
	static byte[] frame(int code, int... data)
	{
		// Nine fixed bytes surround the data (seven header bytes, the checksum and EOF), so one
		// data byte gives a 10-byte frame with its checksum at index 8 and EOF at 9.
		byte[] f = new byte[9 + data.length];
		f[0] = 0x21;
		f[1] = 0x42;
		f[2] = 12;
		f[3] = 1;
		f[4] = 2;
		f[5] = (byte) code;
		f[6] = (byte) data.length;
		for (int i = 0; i < data.length; i++)
			f[7 + i] = (byte) data[i];
		// The sum is held in a byte, so it wraps modulo 256, and it includes the two key-table
		// bytes.
		byte sum = 0;
		for (int i = 0; i < 7 + data.length; i++)
			sum += f[i];
		f[7 + data.length] = sum;
		f[8 + data.length] = 13;
		return f;
	}

	@Test
	public void mainStatusFrameGivesTheCarsState()
	{
		PacketInfo packet = new PacketInfo();
		byte[] f = frame(0xb1, 0x13, 0x05, 0x11, 0x00, 0x10, 0x9B, 0xC8, 0x7D);
		assertEquals(1, packet.parsingData(f, f.length));
		assertEquals(0xb1, packet.getCommandCode());

		MainStatusInfo status = new MainStatusInfo();
		assertEquals(1, status.setArrayData(packet.getCommandArrayData()));
		assertTrue(status.getStatus1_ArmDisarm());
		assertTrue(status.getStatus1_Door());
		assertFalse(status.getStatus1_Trunk());
		assertTrue(status.getStatus1_Engine());
		assertTrue(status.getStatus2_FootBreak());
		assertTrue(status.getStatus2_TailLamp());
		assertTrue(status.getStatus3_LockUnlock());
		assertTrue(status.getStatus3_RemoteStart());
		assertTrue(status.getFeature2_Siren2());
		assertEquals(3, status.getFeature3_TurboTime());
		assertEquals(2, status.getFeature3_LowBatteryStartVal());
		assertEquals(1, status.getFeature3_RemoteStartTime());
		assertEquals(2, status.getFeature3_PreheatTime());
		// The last two data bytes, 0xC8 and 0x7D, read unsigned, give 200 and 125.
		assertEquals(200, status.getTemperature());
		assertEquals(125, status.getBattery());
	}

	@Test
	public void startStatusFrameGivesModeRuntimeAndPopup()
	{
		PacketInfo packet = new PacketInfo();
		byte[] f = frame(0xb3, 0x01, 0x01, 0x01, 0x2C, 0x00, 0x00);
		assertEquals(1, packet.parsingData(f, f.length));

		StartStatusInfo start = new StartStatusInfo();
		assertEquals(1, start.setArrayData(packet.getCommandArrayData()));
		assertTrue(start.getStatus_RemoteStartSuccess());
		assertTrue(start.getMode_NormalStart());
		// 300 equals 0x012C.
		assertEquals(300, start.getRuntime());
		assertEquals(257, start.getPopupMsgIdx());

		// A later failure frame with the hood open clears success and names the cause.
		byte[] fail = frame(0xb3, 0x02, 0x00, 0x00, 0x00, 0x04, 0x00);
		assertEquals(1, packet.parsingData(fail, fail.length));
		// The same StartStatusInfo is reused, so the new frame must overwrite the success state
		// left by the first.
		start.setArrayData(packet.getCommandArrayData());
		assertFalse(start.getStatus_RemoteStartSuccess());
		assertEquals(259, start.getPopupMsgIdx());
	}

	@Test
	public void damagedFramesAreRefused()
	{
		PacketInfo packet = new PacketInfo();
		byte[] f = frame(0xb1, 1, 2, 3, 4, 5, 6, 7, 8);
		// Only the checksum byte changes, so only the checksum mismatch is tested; the frame is
		// then rebuilt because f was altered.
		f[f.length - 2]++;
		assertEquals(-8, packet.parsingData(f, f.length));
		f = frame(0xb1, 1, 2, 3, 4, 5, 6, 7, 8);
		f[f.length - 1] = 0;
		assertEquals(-7, packet.parsingData(f, f.length));
		// With a length of 6, parsingData reads only part of the array and gives -3.
		assertEquals(-3, packet.parsingData(f, 6));
		f = frame(0x77, 1);
		assertEquals(-4, packet.parsingData(f, f.length));
		// Seven bytes, one fewer than the main status frame carries, go straight to MainStatusInfo
		// without parsing and are refused with -3.
		assertEquals(-3, new MainStatusInfo().setArrayData(new byte[7]));
	}
}
