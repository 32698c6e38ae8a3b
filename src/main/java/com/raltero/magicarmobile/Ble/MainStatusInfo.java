/*
 * Decodes an 8-byte status record, passed in as a byte array or a 16-character hex string, into
 * boolean flags and small integer settings, and keeps the raw bytes so they can be read back.
 * setStringData checks the string, converts it through commUtil and passes the bytes to
 * setArrayData. setArrayData copies the first eight bytes into mabyData and decodes them in turn:
 * bytes 0 to 4 as single-bit flags, byte 5 as four 2-bit fields, and bytes 6 and 7 as unsigned
 * values. The getters read only the decoded fields, while getArrayData, getFeatureZone and
 * getStringData read mabyData. Getters return the defaultValue settings until the first successful
 * setArrayData.
 */
package com.raltero.magicarmobile.Ble;

import android.util.Log;

public class MainStatusInfo implements DefCode {

	/**
	 * Record length in bytes, and so also half the hex string length that setStringData requires
	 * (8 * 2 = 16 characters).
	 */
	private static final int MAX_MAINSTATUS_SIZE = 8;
	/**
	 * Number of bytes that getFeatureZone copies out of mabyData, starting at index 3.
	 */
	private static final int MAX_FEATUREZONE_SIZE = 3;
	
	/**
	 * The last raw record that setArrayData accepted. It stays all zero until the first successful
	 * call, and defaultValue does not clear it.
	 */
	private byte[] mabyData;
	/**
	 * Holds the most recent result of getStringData; it stays null until that method is first
	 * called.
	 */
	private String msMainStatus;
		
	/**
	 * A single reused buffer. Each getFeatureZone call refills this array and returns it, so a
	 * caller that keeps an earlier result sees it change.
	 */
	private byte[] mabyFeatureZone;		// 3 byte

	
	// >>>>>> 1st Data
	private boolean mbStatus1_ArmDisarm;
	/**
	 * Each flag in this group comes from one bit of byte 0: door 0x02, trunk 0x04, hood 0x08,
	 * engine 0x10, ignition 0x20, reservation 0x40, Ig2Acc 0x80.
	 */
	private boolean mbStatus1_Door;
	private boolean mbStatus1_Trunk;
	private boolean mbStatus1_Hood;
	private boolean mbStatus1_Engine;
	private boolean mbStatus1_Ignition;
	private boolean mbStatus1_Reservation;
	private boolean mbStatus1_Ig2Acc;
	
	// >>>>>> 2nd Data
	private boolean mbStatus2_FootBreak;
	/**
	 * Byte 1 supplies these flags from bits 0x01, 0x02 and 0x04. The three door flags below use
	 * bits 0x10, 0x20 and 0x40, and bits 0x08 and 0x80 are not read.
	 */
	private boolean mbStatus2_HandBreak;
	private boolean mbStatus2_TailLamp;
	
	private boolean mbStatus2_DoorStatus2;
	private boolean mbStatus2_DoorStatus3;
	private boolean mbStatus2_DoorStatus4;
	
	// >>>>>> 3rd Data
	private boolean mbStatus3_LockUnlock;
	/**
	 * Byte 2 supplies this group from bits 0x01 through 0x20, in declaration order; bits 0x40 and
	 * 0x80 are not read.
	 */
	private boolean mbStatus3_Parking;
	private boolean mbStatus3_AutoManual;
	private boolean mbStatus3_Key;
	private boolean mbStatus3_RemoteStart;
	private boolean mbStatus3_Siren;

	// >>>>>> 4th Data
	private boolean mbFeature1_TimerStart;
	/**
	 * Byte 3 supplies this group from bits 0x01 through 0x80, in declaration order. The same byte
	 * is also the first byte that getFeatureZone returns.
	 */
	private boolean mbFeature1_Siren1;
	private boolean mbFeature1_ShockSensor;
	private boolean mbFeature1_Turbo;
	private boolean mbFeature1_PassiveArmnig;
	private boolean mbFeature1_Valet;
	private boolean mbFeature1_AutoDoor;
	private boolean mbFeature1_DriveLock;
	
	// >>>>>> 5th Data
	private boolean mbFeature2_BleAutoDoor;
	/**
	 * Byte 4 supplies this group from bits 0x01, 0x02, 0x04 and 0x10. Siren2 is read from 0x10,
	 * not 0x08, and together with Siren1 it determines getSirenMode.
	 */
	private boolean mbFeature2_LowBatteryStart;
	private boolean mbFeature2_LongTermParking;
	private boolean mbFeature2_Siren2;
	
	// >>>>>> 6th Data
	private int mnFeature3_TurboTime;
	
	/**
	 * These four settings share byte 5, two bits each from the low end, so each one is always in
	 * the range 0 to 3 after decoding.
	 */
	private int mnFeature3_LowBatteryStartVal;
	private int mnFeature3_RemoteStartTime;
	private int mnFeature3_PreheatTime;
	
	// >>>>>> 7th Data 
	private int mnTemperature;
	
	// >>>>>> 8th Data
	private int mnBattery;
	
	
	//
	// Constructor
	//
	public MainStatusInfo()
	{
		// Allocated once here and then overwritten in place, so the reference that getArrayData
		// returns stays valid across later updates.
		mabyData = new byte[MAX_MAINSTATUS_SIZE];
		msMainStatus = null;
		
		mabyFeatureZone = new byte[MAX_FEATUREZONE_SIZE];
		
		// Only the decoded fields are set here; mabyData stays all zero, so the getters and the
		// raw-byte readers disagree until setArrayData is called.
		defaultValue();
	}
	
	/**
	 * Resets every decoded field to a fixed default and leaves mabyData and msMainStatus
	 * untouched. It can be called again at any time to discard decoded values while keeping the
	 * raw bytes.
	 */
	public void defaultValue()
	{
		mbStatus1_ArmDisarm = false;
		mbStatus1_Door = true;
		mbStatus1_Trunk = true;
		mbStatus1_Hood = true;
		mbStatus1_Engine = true;
		mbStatus1_Ignition = true;
		mbStatus1_Reservation = true;
		mbStatus1_Ig2Acc = true;
		mbStatus2_FootBreak = true;
		mbStatus2_HandBreak = true;
		mbStatus2_TailLamp = true;
		mbStatus2_DoorStatus2 = true;
		mbStatus2_DoorStatus3 = true;
		mbStatus2_DoorStatus4 = true;
		mbStatus3_LockUnlock = false;
		mbStatus3_Parking = true;
		mbStatus3_AutoManual = true;
		mbStatus3_Key = true;
		mbStatus3_RemoteStart = true;
		mbStatus3_Siren = false;
		mbFeature1_TimerStart = true;
		mbFeature1_Siren1 = true;
		mbFeature1_ShockSensor = true;
		mbFeature1_Turbo = true;
		mbFeature1_PassiveArmnig = true;
		mbFeature1_Valet = false;
		mbFeature1_AutoDoor = true;
		mbFeature1_DriveLock = true;

		mbFeature2_BleAutoDoor = true;
		mbFeature2_LowBatteryStart = true;
		mbFeature2_LongTermParking = false;
		mbFeature2_Siren2 = true;
		// The 2-bit settings get the defaults 0, 1, 2 and 3, so each one falls inside the range
		// that the byte 5 decoding can produce.
		mnFeature3_TurboTime = 0;
		mnFeature3_LowBatteryStartVal = 1;
		mnFeature3_RemoteStartTime = 2;
		mnFeature3_PreheatTime = 3;
		
		mnTemperature = 0;
		// A fixed default. It is not checked against the 0 to 255 range that decoding byte 7 can
		// yield.
		mnBattery = 120;
	}


	//
	// Get methods
	//
	public boolean getStatus1_ArmDisarm() { return mbStatus1_ArmDisarm; }
	/**
	 * Plain accessors for the decoded fields. They never read mabyData, so they change only
	 * through setArrayData or defaultValue.
	 */
	public boolean getStatus1_Door() { return mbStatus1_Door; }
	public boolean getStatus1_Trunk() { return mbStatus1_Trunk; }
	public boolean getStatus1_Hood() { return mbStatus1_Hood; }
	public boolean getStatus1_Engine() { return mbStatus1_Engine; }
	public boolean getStatus1_Ignition() { return mbStatus1_Ignition; }
	public boolean getStatus1_Reservation() { return mbStatus1_Reservation; }
	public boolean getStatus1_Ig2Acc() { return mbStatus1_Ig2Acc; }

	public boolean getStatus2_FootBreak() { return mbStatus2_FootBreak; }
	public boolean getStatus2_HandBreak() { return mbStatus2_HandBreak; }
	public boolean getStatus2_TailLamp() { return mbStatus2_TailLamp; }
	public boolean getStatus2_DoorStatus2() { return mbStatus2_DoorStatus2; }
	public boolean getStatus2_DoorStatue3() { return mbStatus2_DoorStatus3; }
	public boolean getStatus2_DoorStatus4() { return mbStatus2_DoorStatus4; }
	
	public boolean getStatus3_LockUnlock() { return mbStatus3_LockUnlock; }
	public boolean getStatus3_Parking() { return mbStatus3_Parking; }
	public boolean getStatus3_AutoManual() { return mbStatus3_AutoManual; }
	public boolean getStatus3_Key() { return mbStatus3_Key; }
	public boolean getStatus3_RemoteStart() { return mbStatus3_RemoteStart; }
	public boolean getStatus3_Siren() { return mbStatus3_Siren; }
	
	public boolean getFeature1_TimerStart() { return mbFeature1_TimerStart; }
	public boolean getFeature1_Siren1() { return mbFeature1_Siren1; }
	public boolean getFeature1_ShockSensor() { return mbFeature1_ShockSensor; }
	public boolean getFeature1_Turbo() { return mbFeature1_Turbo; }
	public boolean getFeature1_PassiveArmnig() { return mbFeature1_PassiveArmnig; }
	public boolean getFeature1_Valet() { return mbFeature1_Valet; }
	public boolean getFeature1_AutoDoor() { return mbFeature1_AutoDoor; }
	public boolean getFeature1_DriveLock() { return mbFeature1_DriveLock; }

	public boolean getFeature2_BleAutoDoor() { return mbFeature2_BleAutoDoor; }
	public boolean getFeature2_LowBatteryStart() { return mbFeature2_LowBatteryStart; }
	public boolean getFeature2_LongTermParking() { return mbFeature2_LongTermParking; }
	public boolean getFeature2_Siren2() { return mbFeature2_Siren2; }
	
	public int getFeature3_TurboTime() { return mnFeature3_TurboTime; }
	public int getFeature3_LowBatteryStartVal() { return mnFeature3_LowBatteryStartVal; }
	public int getFeature3_RemoteStartTime() { return mnFeature3_RemoteStartTime; }
	public int getFeature3_PreheatTime() { return mnFeature3_PreheatTime; }
	public int getTemperature() { return mnTemperature; }
	public int getBattery() { return mnBattery; }
	// Siren mode is derived from the two siren feature bits
	public int getSirenMode() {
		// The mapping is: Siren1 and Siren2 both set gives 3, Siren1 alone gives 0, Siren2 alone
		// gives 2, and neither gives 1. With the defaults (both true) the result is 3.
		if (mbFeature1_Siren1) {
			if (mbFeature2_Siren2)
				return 3;
			else
				return 0;
		}
		else {
			if (mbFeature2_Siren2)
				return 2;
			else
				return 1;
		}
	}
	
	/**
	 * Returns the internal array itself. Writing into it changes what getFeatureZone and
	 * getStringData see, but not the decoded fields, until setArrayData runs again.
	 */
	public byte[] getArrayData() { return mabyData; }
	public byte[] getFeatureZone() {
		// Copies record bytes 3, 4 and 5, the three feature bytes, from mabyData at call time.
		// Changes made through getArrayData are therefore picked up here.
		for(int i=0; i < MAX_FEATUREZONE_SIZE; i++) {
			mabyFeatureZone[i] = mabyData[3+i];
		}
		return mabyFeatureZone;
	}
	

	
	//
	// Set methods
	//
	// 전달된 8 byte를 분석하여 멤버를 채운다. 
	public int setArrayData(byte[] data)
	{
		// Returns -3 and changes nothing when fewer than 8 bytes are given. A longer array is
		// accepted, but only its first 8 bytes are used. On success it returns 1, after
		// overwriting every decoded field except none: all 8 bytes are decoded on each call.
		int nIndex = 0;
		
		if (data.length < MAX_MAINSTATUS_SIZE) {
			return -3;
		}
		
		// The copy must happen before decoding because every step below reads mabyData, not the
		// caller's array. The caller can then reuse its buffer.
		for(int i=0; i < MAX_MAINSTATUS_SIZE; i++)
		{
			mabyData[i] = data[i];
		}

		//				1		2		4		8		16		32		64		128		
		//	1st Data	arm		door	trunk	hood	engine  ignition reserv	ig2 
		nIndex = 0x000000ff & mabyData[0];
		// Masking with 0xff turns the signed byte into 0 to 255. For example, byte 0x85 (-123 as a
		// Java byte) becomes 133, which sets ArmDisarm (0x01), Trunk (0x04) and Ig2Acc (0x80) and
		// clears the other five flags.
		if ((nIndex & 0x01) == 0x0)
			mbStatus1_ArmDisarm = false;
		else
			mbStatus1_ArmDisarm = true;
		if ((nIndex & 0x02) == 0x02)
			mbStatus1_Door = true;
		else
			mbStatus1_Door = false;
		if ((nIndex & 0x04) == 0x04)
			mbStatus1_Trunk = true;
		else
			mbStatus1_Trunk = false;
		if ((nIndex & 0x08) == 0x08)
			mbStatus1_Hood = true;
		else
			mbStatus1_Hood = false;
		if ((nIndex & 0x10) == 0x10)
			mbStatus1_Engine = true;
		else
			mbStatus1_Engine = false;
		if ((nIndex & 0x20) == 0x20)
			mbStatus1_Ignition = true;
		else
			mbStatus1_Ignition = false;
		if ((nIndex & 0x40) == 0x40)
			mbStatus1_Reservation = true;
		else
			mbStatus1_Reservation = false;
		if ((nIndex & 0x80) == 0x80)
			mbStatus1_Ig2Acc = true;
		else
			mbStatus1_Ig2Acc = false;

		//				1		2		4		8		16		32		64		128		
		//	2nd Data	break	break	tail			door2	door3	door4
		nIndex = 0x000000ff & mabyData[1];
		// A clear bit always resets its flag, so no flag keeps its value from a previous record.
		if ((nIndex & 0x01) == 0x01)
			mbStatus2_FootBreak = true;
		else
			mbStatus2_FootBreak = false;
		if ((nIndex & 0x02) == 0x02)
			mbStatus2_HandBreak = true;
		else
			mbStatus2_HandBreak = false;
		if ((nIndex & 0x04) == 0x04)
			mbStatus2_TailLamp = true;
		else
			mbStatus2_TailLamp = false;
		if ((nIndex & 0x10) == 0x10)
			mbStatus2_DoorStatus2 = true;
		else
			mbStatus2_DoorStatus2 = false;
		if ((nIndex & 0x20) == 0x20)
			mbStatus2_DoorStatus3 = true;
		else
			mbStatus2_DoorStatus3 = false;
		if ((nIndex & 0x40) == 0x40)
			mbStatus2_DoorStatus4 = true;
		else
			mbStatus2_DoorStatus4 = false;

		//				1		2		4		8		16		32		64		128		
		//	3rd Data	lock	pra		asm		key		rs		siren	
		nIndex = 0x000000ff & mabyData[2];
		// For example, 0x21 sets LockUnlock and Siren and clears Parking, AutoManual, Key and
		// RemoteStart.
		if ((nIndex & 0x01) == 0x01)
			mbStatus3_LockUnlock = true;
		else
			mbStatus3_LockUnlock = false;
		if ((nIndex & 0x02) == 0x02)
			mbStatus3_Parking = true;
		else
			mbStatus3_Parking = false;
		if ((nIndex & 0x04) == 0x04)
			mbStatus3_AutoManual = true;
		else
			mbStatus3_AutoManual = false;
		if ((nIndex & 0x08) == 0x08)
			mbStatus3_Key = true;
		else
			mbStatus3_Key = false;
		if ((nIndex & 0x10) == 0x10)
			mbStatus3_RemoteStart = true;
		else
			mbStatus3_RemoteStart = false;
		if ((nIndex & 0x20) == 0x20)
			mbStatus3_Siren = true;
		else
			mbStatus3_Siren = false;
		
		//				1		2		4		8		16		32		64		128		
		//	4th Data	timer	siren	shock	turbo	pra		valet	ado		adl		
		nIndex = 0x000000ff & mabyData[3];
		// All eight bits are used here. The value 0x02 alone makes Siren1 true, which together
		// with a clear Siren2 makes getSirenMode return 0.
		if ((nIndex & 0x01) == 0x01)
			mbFeature1_TimerStart = true;
		else
			mbFeature1_TimerStart = false;
		if ((nIndex & 0x02) == 0x02)
			mbFeature1_Siren1 = true;
		else
			mbFeature1_Siren1 = false;
		if ((nIndex & 0x04) == 0x04)
			mbFeature1_ShockSensor = true;
		else
			mbFeature1_ShockSensor = false;
		if ((nIndex & 0x08) == 0x08)
			mbFeature1_Turbo = true;
		else
			mbFeature1_Turbo = false;
		if ((nIndex & 0x10) == 0x10)
			mbFeature1_PassiveArmnig = true;
		else
			mbFeature1_PassiveArmnig = false;
		if ((nIndex & 0x20) == 0x20)
			mbFeature1_Valet = true;
		else
			mbFeature1_Valet = false;
		if ((nIndex & 0x40) == 0x40)
			mbFeature1_AutoDoor = true;
		else
			mbFeature1_AutoDoor = false;
		if ((nIndex & 0x80) == 0x80)
			mbFeature1_DriveLock = true;
		else
			mbFeature1_DriveLock = false;
		
		//				1		2		4		8		16		32		64		128		
		//	5th Data	bleadp	DLS		longterm		siren2	
		nIndex = 0x000000ff & mabyData[4];
		// Bits 0x08, 0x20, 0x40 and 0x80 of this byte are ignored.
		if ((nIndex & 0x01) == 0x01)
			mbFeature2_BleAutoDoor = true;
		else
			mbFeature2_BleAutoDoor = false;
		if ((nIndex & 0x02) == 0x02)
			mbFeature2_LowBatteryStart = true;
		else
			mbFeature2_LowBatteryStart = false;
		if ((nIndex & 0x04) == 0x04)
			mbFeature2_LongTermParking = true;
		else
			mbFeature2_LongTermParking = false;
		if ((nIndex & 0x10) == 0x10)
			mbFeature2_Siren2 = true;
		else
			mbFeature2_Siren2 = false;		
		
		//				1		2		4		8		16		32		64		128						
		//	6th Data	TURBO			LBSV			RERS			HEAT								
		nIndex = 0x000000ff & mabyData[5];
		// Each 2-bit field is read by masking it in place and comparing against its shifted
		// values, giving 0 to 3. For example, 0xE4 gives TurboTime 0 (bits 00), LowBatteryStartVal
		// 1 (0x04), RemoteStartTime 2 (0x20) and PreheatTime 3 (0xC0).
		if ((nIndex & 0x03) == 0x0) 
			mnFeature3_TurboTime = 0;
		else if ((nIndex & 0x03) == 0x1)
			mnFeature3_TurboTime = 1;
		else if ((nIndex & 0x03) == 0x2)
			mnFeature3_TurboTime = 2;
		else
			mnFeature3_TurboTime = 3;

		// Bits 2 and 3: 0x00 gives 0, 0x04 gives 1, 0x08 gives 2, and 0x0C gives 3.
		if ((nIndex & 0x0C) == 0x0) 
			mnFeature3_LowBatteryStartVal = 0;
		else if ((nIndex & 0x0C) == 0x04)
			mnFeature3_LowBatteryStartVal = 1;
		else if ((nIndex & 0x0C) == 0x08)
			mnFeature3_LowBatteryStartVal = 2;
		else
			mnFeature3_LowBatteryStartVal = 3;

		// Bits 4 and 5: 0x00 gives 0, 0x10 gives 1, 0x20 gives 2, and 0x30 gives 3.
		if ((nIndex & 0x30) == 0x0) 
			mnFeature3_RemoteStartTime = 0;
		else if ((nIndex & 0x30) == 0x10)
			mnFeature3_RemoteStartTime = 1;
		else if ((nIndex & 0x30) == 0x20)
			mnFeature3_RemoteStartTime = 2;
		else
			mnFeature3_RemoteStartTime = 3;

		// The top two bits: 0x40 gives 1, 0x80 gives 2, and 0xC0 gives 3.
		if ((nIndex & 0xC0) == 0x0) 
			mnFeature3_PreheatTime = 0;
		else if ((nIndex & 0xC0) == 0x40)
			mnFeature3_PreheatTime = 1;
		else if ((nIndex & 0xC0) == 0x80)
			mnFeature3_PreheatTime = 2;
		else
			mnFeature3_PreheatTime = 3;

		// Both values are taken unsigned, 0 to 255, so byte 0xFF gives 255 rather than -1.
		mnTemperature = 0x000000ff & mabyData[6];
		mnBattery = 0x000000ff & mabyData[7];
		
		return 1;
	}	
	
	
	/**
	 * Builds the string from all 8 bytes of mabyData on each call, not from the decoded fields,
	 * and stores it in msMainStatus before returning it.
	 */
	public String getStringData()
	{
		msMainStatus = commUtil.HexToString(mabyData, MAX_MAINSTATUS_SIZE, false);
		
		return msMainStatus;
	}

	
	public int setStringData(String data)
	{	
		// A null string returns -7 and a string of any length other than 16 returns -3. In both
		// cases nothing is changed.
		if (data == null) {
			return -7;
		}
		if (data.length() != (MAX_MAINSTATUS_SIZE * 2)) {
			return -3;
		}
		
		// Only the length is checked here; what the characters may contain is up to
		// commUtil.hexStringToByteArray.
		byte[] bytes = commUtil.hexStringToByteArray(data);
		Log.i("devtag", "setStringData() : " + data + " : " + commUtil.HexToString(bytes, bytes.length, true));
		// This method returns 1 once the string passes both checks. The status code that
		// setArrayData returns is not passed on.
		setArrayData(bytes);		
				
		return 1;
	}
	
	
	/**
	 * Writes every decoded field to the log under the tag devtag, one line per field. Boolean
	 * flags get paired labels such as OPENED and CLOSED, and the 2-bit settings get named labels.
	 */
	public void printMembers() 
	{
		if (mbStatus1_ArmDisarm == true)
			Log.i("devtag", "mbStatus1_ArmDisarm : ARM");
		else
			Log.i("devtag", "mbStatus1_ArmDisarm : DISARM");
		if (mbStatus1_Door == true)
			Log.i("devtag", "mbStatus1_Door : OPENED");
		else
			Log.i("devtag", "mbStatus1_Door : CLOSED");
		if (mbStatus1_Trunk == true)
			Log.i("devtag", "mbStatus1_Trunk : OPENED");
		else
			Log.i("devtag", "mbStatus1_Trunk : CLOSED");
		if (mbStatus1_Hood == true)
			Log.i("devtag", "mbStatus1_Hood : OPENED");
		else
			Log.i("devtag", "mbStatus1_Hood : CLOSED");
		if (mbStatus1_Engine == true)
			Log.i("devtag", "mbStatus1_Engine : ON");
		else
			Log.i("devtag", "mbStatus1_Engine : OFF");
		if (mbStatus1_Ignition == true)
			Log.i("devtag", "mbStatus1_Ignition : ON");
		else
			Log.i("devtag", "mbStatus1_Ignition : OFF");
		if (mbStatus1_Reservation == true)
			Log.i("devtag", "mbStatus1_Reservation : ON");
		else
			Log.i("devtag", "mbStatus1_Reservation : OFF");
		if (mbStatus1_Ig2Acc == true)
			Log.i("devtag", "mbStatus1_Ig2Acc : ON");
		else
			Log.i("devtag", "mbStatus1_Ig2Acc : OFF");
		
		if (mbStatus2_FootBreak == true)
			Log.i("devtag", "mbStatus2_FootBreak : ON");
		else
			Log.i("devtag", "mbStatus2_FootBreak : OFF");
		if (mbStatus2_HandBreak == true)
			Log.i("devtag", "mbStatus2_HandBreak : ON");
		else
			Log.i("devtag", "mbStatus2_HandBreak : OFF");
		if (mbStatus2_TailLamp == true)
			Log.i("devtag", "mbStatus2_TailLamp : ON");
		else
			Log.i("devtag", "mbStatus2_TailLamp : OFF");
		if (mbStatus2_DoorStatus2 == true)
			Log.i("devtag", "mbStatus2_DoorStatus2 : OPENED");
		else
			Log.i("devtag", "mbStatus2_DoorStatus2 : CLOSED");
		if (mbStatus2_DoorStatus3 == true)
			Log.i("devtag", "mbStatus2_DoorStatus3 : OPENED");
		else
			Log.i("devtag", "mbStatus2_DoorStatus3 : CLOSED");
		if (mbStatus2_DoorStatus4 == true)
			Log.i("devtag", "mbStatus2_DoorStatus4 : OPENED");
		else
			Log.i("devtag", "mbStatus2_DoorStatus4 : CLOSED");
	
		if (mbStatus3_LockUnlock == true)
			Log.i("devtag", "mbStatus3_LockUnlock : ON");
		else
			Log.i("devtag", "mbStatus3_LockUnlock : OFF");
		if (mbStatus3_Parking == true)
			Log.i("devtag", "mbStatus3_Parking : ON");
		else
			Log.i("devtag", "mbStatus3_Parking : OFF");
		if (mbStatus3_AutoManual == true)
			Log.i("devtag", "mbStatus3_AutoManual : AUTO");
		else
			Log.i("devtag", "mbStatus3_AutoManual : MANUAL");
		if (mbStatus3_Key == true)
			Log.i("devtag", "mbStatus3_Key : ON");
		else
			Log.i("devtag", "mbStatus3_Key : OFF");
		if (mbStatus3_RemoteStart == true)
			Log.i("devtag", "mbStatus3_RemoteStart : ON");
		else
			Log.i("devtag", "mbStatus3_RemoteStart : OFF");
		if (mbStatus3_Siren == true)
			Log.i("devtag", "mbStatus3_Siren : ON");
		else
			Log.i("devtag", "mbStatus3_Siren : OFF");
	
		if (mbFeature1_TimerStart == true)
			Log.i("devtag", "mbFeature1_TimerStart : ON");
		else
			Log.i("devtag", "mbFeature1_TimerStart : OFF");
		if (mbFeature1_Siren1 == true)
			Log.i("devtag", "mbFeature1_Siren1 : ON");
		else
			Log.i("devtag", "mbFeature1_Siren1 : OFF");
		if (mbFeature1_ShockSensor == true)
			Log.i("devtag", "mbFeature1_ShockSensor : ON");
		else
			Log.i("devtag", "mbFeature1_ShockSensor : OFF");
		if (mbFeature1_Turbo == true)
			Log.i("devtag", "mbFeature1_Turbo : ON");
		else
			Log.i("devtag", "mbFeature1_Turbo : OFF");
		if (mbFeature1_PassiveArmnig == true)
			Log.i("devtag", "mbFeature1_PassiveArmnig : ON");
		else
			Log.i("devtag", "mbFeature1_PassiveArmnig : OFF");
		if (mbFeature1_Valet == true)
			Log.i("devtag", "mbFeature1_Valet : ON");
		else
			Log.i("devtag", "mbFeature1_Valet : OFF");
		if (mbFeature1_AutoDoor == true)
			Log.i("devtag", "mbFeature1_AutoDoor : ON");
		else
			Log.i("devtag", "mbFeature1_AutoDoor : OFF");
		if (mbFeature1_DriveLock == true)
			Log.i("devtag", "mbFeature1_DriveLock : ON");
		else
			Log.i("devtag", "mbFeature1_DriveLock : OFF");
		
		if (mbFeature2_BleAutoDoor == true)
			Log.i("devtag", "mbFeature2_BleAutoDoor : ON");
		else
			Log.i("devtag", "mbFeature2_BleAutoDoor : OFF");
		if (mbFeature2_LowBatteryStart == true)
			Log.i("devtag", "mbFeature2_LowBatteryStart : ON");
		else
			Log.i("devtag", "mbFeature2_LowBatteryStart : OFF");
		if (mbFeature2_LongTermParking == true)
			Log.i("devtag", "mbFeature2_LongTermParking : ON");
		else
			Log.i("devtag", "mbFeature2_LongTermParking : OFF");
		if (mbFeature2_Siren2 == true)
			Log.i("devtag", "mbFeature2_Siren2 : ON");
		else
			Log.i("devtag", "mbFeature2_Siren2 : OFF");
		
		// >>>>>> 6th Data
		switch (mnFeature3_TurboTime)
		{
		// Each switch covers all four values 0 to 3 that the byte 5 decoding and defaultValue can
		// produce, so each one logs exactly one line. The label for each number is set by its
		// case, not by where the case appears in the list.
		case 0:
			Log.i("devtag", "mnFeature3_TurboTime : TURBO_OFF");
			break;
		case 2:
			Log.i("devtag", "mnFeature3_TurboTime : TURBO_1MIN");
			break;
		case 1:
			Log.i("devtag", "mnFeature3_TurboTime : TURBO_2MIN");
			break;
		case 3:
			Log.i("devtag", "mnFeature3_TurboTime : TURBO_3MIN");
			break;
		}

		// With the default value of 1, this logs LOW_BATT_START_117V.
		switch (mnFeature3_LowBatteryStartVal)
		{
		case 0:
			Log.i("devtag", "mnFeature3_LowBatteryStartVal : LOW_BATT_START_OFF");
			break;
		case 3:
			Log.i("devtag", "mnFeature3_LowBatteryStartVal : LOW_BATT_START_123V");
			break;
		case 2:
			Log.i("devtag", "mnFeature3_LowBatteryStartVal : LOW_BATT_START_120V");
			break;
		case 1:
			Log.i("devtag", "mnFeature3_LowBatteryStartVal : LOW_BATT_START_117V");
			break;
		}
		
		// With the default value of 2, this logs REMOTE_START_3MIN.
		switch (mnFeature3_RemoteStartTime)
		{
		case 0:
			Log.i("devtag", "mnFeature3_RemoteStartTime : REMOTE_START_10MIN");
			break;
		case 3:
			Log.i("devtag", "mnFeature3_RemoteStartTime : REMOTE_START_5MIN");
			break;
		case 2:
			Log.i("devtag", "mnFeature3_RemoteStartTime : REMOTE_START_3MIN");
			break;
		case 1:
			Log.i("devtag", "mnFeature3_RemoteStartTime : REMOTE_START_25MIN");
			break;
		}

		// With the default value of 3, this logs PREHEAT_TIME_12SEC.
		switch (mnFeature3_PreheatTime)
		{
		case 0:
			Log.i("devtag", "mnFeature3_PreheatTime : PREHEAT_TIME_3SEC");
			break;
		case 1:
			Log.i("devtag", "mnFeature3_PreheatTime : PREHEAT_TIME_5SEC");
			break;
		case 3:
			Log.i("devtag", "mnFeature3_PreheatTime : PREHEAT_TIME_12SEC");
			break;
		case 2:
			Log.i("devtag", "mnFeature3_PreheatTime : PREHEAT_TIME_8SEC");
			break;
		}
			
		// Temperature and battery are logged as their raw unsigned numbers, with no scaling or
		// units applied.
		Log.i("devtag", "mnTemperature : " + mnTemperature);
		Log.i("devtag", "mnBattery : " + mnBattery);
	}

}
