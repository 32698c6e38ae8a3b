/*
 * Decodes a six-byte remote-start status record into boolean flags and a run-time count, and picks
 * a popup message index from those flags. Bytes come in either raw through setArrayData or as a
 * twelve-character hex string through setStringData, which converts the string with commUtil and
 * then calls setArrayData; each successful call overwrites every flag from the new bytes. The
 * getters, getPopupMsgIdx and printMembers only read the decoded fields. Before any data is set,
 * they see the all-false values that defaultValue assigns in the constructor. getStringData
 * renders the stored bytes back to hex.
 */
package com.raltero.magicarmobile.Ble;

import android.util.Log;

public class StartStatusInfo implements DefCode
{

    /**
     * Record length in bytes: status bits at index 0, mode bits at 1, run time as high byte at 2
     * and low byte at 3, zone 1 bits at 4 and zone 2 bits at 5. It also fixes the hex string
     * length that setStringData accepts, at twice this value.
     */
    private static final int    MAX_STARTTATUS_SIZE = 6;

    /**
     * Holds the index computed by the latest getPopupMsgIdx call; it is reassigned on every call,
     * so it carries nothing between calls.
     */
    private int                 mnModeId = 0;

    public StartStatusInfo()
    {

        // Gives every flag false and the run time zero, so the getters and getPopupMsgIdx return
        // defined values before any record arrives.
        defaultValue();

    }

    /**
     * Clears only the decoded flags and the run time; mabyData keeps its bytes, so getStringData
     * and getArrayData still return the last record after a reset.
     */
    public void defaultValue()
    {

        mbStatusRemoteStartSuccess  = false;
        mbStatusRemoteStartFailure  = false;
        mbStatusEngineShutdown      = false;
        mbStatusTurboSuccess        = false;
        mbModeNormalStart           = false;
        mbModeTimerStart            = false;
        mbModeTemperatureStart      = false;
        mbModeTurboStart            = false;
        mbModeStopAndGo             = false;
        mbModeLowBatteryStart       = false;
        mbModeRemoteStartExtension  = false;
        mbModeSmartSchedule         = false;
        mnRuntime                   = 0x00;
        mbZone1Transmitter          = false;
        mbZone1Timeout              = false;
        mbZone1HoodOpen             = false;
        mbZone1FootBrakeOn          = false;
        mbZone1DoorOpen             = false;
        mbZone1TrunkOpen            = false;
        mbZone1ReservationOff       = false;
        mbZone1RequiresTachLearning = false;
        mbZone2EngineSignalOn       = false;
        mbZone2EngineSensingFailure = false;
        mbZone2AlarmTrigger         = false;
        mbZone2MotionDetected       = false;
        mbZone2IgnitionOn           = false;
        mbZone2ValetModeOn          = false;

    }

    //Remote Start Status
    private boolean            mbStatusRemoteStartSuccess;
    /**
     * Status flags come from bits 0x01 success, 0x02 failure, 0x04 engine shutdown and 0x08 turbo
     * success of byte 0; success and failure can both be set, and getPopupMsgIdx then takes the
     * success branch.
     */
    private boolean            mbStatusRemoteStartFailure;
    private boolean            mbStatusEngineShutdown;
    private boolean            mbStatusTurboSuccess;

    public boolean getStatus_RemoteStartSuccess()
    {

        return  mbStatusRemoteStartSuccess;

    }

    public boolean getStatus_RemoteStartFailure()
    {

        return  mbStatusRemoteStartFailure;

    }

    public boolean getStatus_EngineShutdown()
    {

        return  mbStatusEngineShutdown;

    }

    public boolean getStatus_TurboSuccess()
    {

        return mbStatusTurboSuccess;

    }

    //Remote Start Mode
    private boolean            mbModeNormalStart;
    /**
     * Mode flags take byte 1 bits 0x01 (normal) through 0x80 (smart schedule) in declaration
     * order, one bit each, and several can be set at once.
     */
    private boolean            mbModeTimerStart;
    private boolean            mbModeTemperatureStart;
    private boolean            mbModeTurboStart;
    private boolean            mbModeStopAndGo;
    private boolean            mbModeLowBatteryStart;
    private boolean            mbModeRemoteStartExtension;
    private boolean            mbModeSmartSchedule;

    public boolean getMode_NormalStart()
    {

        return  mbModeNormalStart;

    }

    public boolean getMode_TimerStart()
    {

        return  mbModeTimerStart;

    }

    public boolean getMode_TemperatureStart()
    {

        return  mbModeTemperatureStart;

    }

    public boolean getMode_TurboStart()
    {

        return  mbModeTurboStart;

    }

    public boolean getMode_StopAndGo()
    {

        return  mbModeStopAndGo;

    }

    public boolean getMode_LowBatteryStart()
    {

        return  mbModeLowBatteryStart;

    }

    public boolean getMode_RemoteStartExtension()
    {

        return  mbModeRemoteStartExtension;

    }

    public boolean getMode_SmartSchedule()
    {

        return  mbModeSmartSchedule;

    }

    // Picks the popup message index for the current status
    public int getPopupMsgIdx()
    {

        // Every branch below assigns a value, so this reset never survives to the return.
        mnModeId = 0;

        // Precedence is start success, then start failure, then turbo success, then zone 1
        // transmitter, timeout and foot brake, then engine-sensing failure, else 268; only the
        // first match counts, so byte 0 = 0x03 (success and failure) goes down the success branch.
        if( mbStatusRemoteStartSuccess )
        {

            // Modes are tested in this fixed order, not by bit value; for example byte 1 = 0x06
            // (timer and temperature) gives 274 because timer is checked first. Normal start and
            // the fallback both give 257, and the extension bit alone also lands on 257.
            if( mbModeNormalStart )
            {

                mnModeId = 257;

            }
            else if( mbModeTimerStart )
            {
                mnModeId = 274;
            }
            else if( mbModeTemperatureStart )
            {
                mnModeId = 278;
            }
            else if( mbModeTurboStart )
            {
                mnModeId = 275;
            }
            else if( mbModeStopAndGo )
            {
                mnModeId = 277;
            }
            else if( mbModeLowBatteryStart )
            {
                mnModeId = 276;
            }
            else if( mbModeSmartSchedule )
            {
                // Smart schedule is tested last, so byte 1 = 0x81 (normal and smart schedule)
                // gives 257 rather than 273.
                mnModeId = 273;
            }
            else
            {
                //Remote Start Success
                mnModeId = 257;
            }

        }
        else if( mbStatusRemoteStartFailure )
        {

            // Failure reasons are checked in this order; for example byte 4 = 0x14 (hood and door
            // open) gives 259 because hood comes first. When no listed reason is set, the result
            // is 258.
            if( mbZone1HoodOpen )
            {

                mnModeId = 259;

            }
            else if( mbZone1DoorOpen )
            {

                mnModeId = 260;

            }
            else if( mbZone1TrunkOpen )
            {

                mnModeId = 261;

            }
            else if( mbZone1ReservationOff )
            {

                mnModeId = 262;

            }
            else if( mbZone1RequiresTachLearning )
            {

                mnModeId = 263;

            }
            else if( mbZone2EngineSensingFailure )
            {

                // This uses the same engine-sensing flag as the standalone case further down, but
                // it yields 264 here because the failure status bit was also set.
                mnModeId = 264;

            }
            else if( mbZone2AlarmTrigger )
            {

                mnModeId = 265;

            }
            else if( mbZone2MotionDetected )
            {

                mnModeId = 266;

            }
            else if( mbZone2IgnitionOn )
            {

                mnModeId = 267;

            }
            else
            {

                mnModeId = 258;

            }


        }
        else if ( mbStatusTurboSuccess )
        {

            // Turbo success status gives the same index, 275, as the turbo mode case under start
            // success.
            mnModeId = 275;

        }
        else if( mbZone1Transmitter )
        {

            // These zone checks run only when none of status bits 0x01, 0x02 or 0x08 is set; for
            // example byte 0 = 0x04 (engine shutdown only) with byte 4 = 0x02 gives 270.
            mnModeId = 269;

        }
        else if( mbZone1Timeout )
        {

            mnModeId = 270;

        }
        else if( mbZone1FootBrakeOn )
        {

            mnModeId = 271;

        }
        else if( mbZone2EngineSensingFailure )
        {

            mnModeId = 272;

        }
        else
        {

            // Reached when no tested status bit or zone flag is set, which includes the all-false
            // state right after construction or defaultValue.
            mnModeId = 268;

        }


        Log.i("BleDebug", "getPopupMsgIdx():" + mnModeId);

        return  mnModeId;

    }


    //Remote Start Run Time
    private int mnRuntime;

    /**
     * Unsigned 16-bit value from 0 to 65535, built in setArrayData with byte 2 as the high byte
     * and byte 3 as the low byte; for example bytes 0x01 and 0x2C give 0x012C = 300.
     */
    public int getRuntime()
    {

        return  mnRuntime;

    }

    //Remote Start Zone 1
    private boolean             mbZone1Transmitter;
    /**
     * Zone 1 flags take byte 4 bits 0x01 (transmitter) through 0x80 (tach learning) in declaration
     * order.
     */
    private boolean             mbZone1Timeout;
    private boolean             mbZone1HoodOpen;
    private boolean             mbZone1FootBrakeOn;
    private boolean             mbZone1DoorOpen;
    private boolean             mbZone1TrunkOpen;
    private boolean             mbZone1ReservationOff;
    private boolean             mbZone1RequiresTachLearning;

    public boolean getZone1_Transmitter()
    {

        return  mbZone1Transmitter;

    }

    public boolean getZone1_Timeout()
    {

        return  mbZone1Timeout;

    }

    public boolean getZone1_HoodOpen()
    {

        return  mbZone1HoodOpen;

    }

    public boolean getZone1_FootBrakeOn()
    {

        return  mbZone1FootBrakeOn;

    }

    public boolean getZone1_DoorOpen()
    {

        return  mbZone1DoorOpen;

    }

    public boolean getZone1_TrunkOpen()
    {

        return  mbZone1TrunkOpen;

    }

    public boolean getZone1_ReservationOff()
    {

        return  mbZone1ReservationOff;

    }

    public boolean getZone1_RequiresTachLearning()
    {

        return  mbZone1RequiresTachLearning;

    }


    //Remote Start Zone 2
    private boolean               mbZone2EngineSignalOn;
    /**
     * Zone 2 flags take byte 5 bits 0x01 (engine signal) through 0x20 (valet mode) in declaration
     * order; bits 0x40 and 0x80 of that byte are not read.
     */
    private boolean               mbZone2EngineSensingFailure;
    private boolean               mbZone2AlarmTrigger;
    private boolean               mbZone2MotionDetected;
    private boolean               mbZone2IgnitionOn;
    private boolean               mbZone2ValetModeOn;

    public boolean getZone2_EngineSignalOn()
    {

        return mbZone2EngineSignalOn;

    }

    public boolean getZone2_EngineSensingFailure()
    {

        return mbZone2EngineSensingFailure;

    }


    public boolean getZone2_AlarmTrigger()
    {

        return mbZone2AlarmTrigger;

    }


    public boolean getZone2_MotionDetected()
    {

        return mbZone2MotionDetected;

    }

    public boolean getZone2_IgnitionOn()
    {

        return mbZone2IgnitionOn;

    }

    public boolean getZone2_ValetModeOn()
    {

        return mbZone2ValetModeOn;

    }


    //main Status info array[]
    private byte[] mabyData                          =  new byte[ MAX_STARTTATUS_SIZE ];
    /**
     * Assigned only by getStringData, which rebuilds it from mabyData on each call.
     */
    private String msMainStatus = null;

    /**
     * Returns the internal buffer itself, not a copy; writing into it changes what getStringData
     * reports, but not the decoded flags until setArrayData runs again.
     */
    public byte[] getArrayData()
    {

        return  mabyData;

    }

    /**
     * Returns -3 and leaves all state untouched when fewer than six bytes are given; longer arrays
     * are accepted, and bytes past index 5 are ignored. A null array throws NullPointerException
     * at the length check. Returns 1 after copying and decoding.
     */
    public int setArrayData( byte[] abyData )
    {

        if( abyData.length < MAX_STARTTATUS_SIZE )
        {
            return -3;
        }

        // Copying into mabyData means later changes to the caller's array do not alter the stored
        // record.
        for( int nIdx = 0; nIdx < MAX_STARTTATUS_SIZE; nIdx ++ )
        {

            mabyData[ nIdx ]         =  abyData[ nIdx ];

        }


        //Status info Data Setting
        int nStatus = ((mabyData[ 0x0 ] & 0xFF) );
        // Each flag is written on both branches, so a bit that is clear in the new record also
        // clears the flag left over from an earlier record.
        if( (nStatus & 0x01) == 0x01 )
        {

            mbStatusRemoteStartSuccess = true;

        }
        else
        {

            mbStatusRemoteStartSuccess = false;

        }

        if( (nStatus & 0x02) == 0x02 )
        {

            mbStatusRemoteStartFailure = true;

        }
        else
        {

            mbStatusRemoteStartFailure = false;

        }

        if( (nStatus & 0x04) == 0x04 )
        {

            mbStatusEngineShutdown = true;

        }
        else
        {

            mbStatusEngineShutdown = false;

        }

        if( (nStatus & 0x08) == 0x08 )
        {

            mbStatusTurboSuccess = true;

        }
        else
        {

            mbStatusTurboSuccess = false;

        }


        //Remote Start Mode
        int nModeStatus = ((mabyData[ 0x01 ] & 0xFF)  );
        if( (nModeStatus & 0x01) == 0x01 )
        {

            mbModeNormalStart = true;

        }
        else
        {

            mbModeNormalStart = false;

        }

        if( (nModeStatus & 0x02) == 0x02 )
        {

            mbModeTimerStart = true;

        }
        else
        {

            mbModeTimerStart = false;

        }

        if( (nModeStatus & 0x04) == 0x04 )
        {

            mbModeTemperatureStart = true;

        }
        else
        {

            mbModeTemperatureStart = false;

        }

        if( (nModeStatus & 0x08) == 0x08 )
        {

            mbModeTurboStart = true;

        }
        else
        {

            mbModeTurboStart = false;

        }

        if( (nModeStatus & 0x10) == 0x10 )
        {

            mbModeStopAndGo = true;

        }
        else
        {

            mbModeStopAndGo = false;

        }

        if( (nModeStatus & 0x20) == 0x20 )
        {

            mbModeLowBatteryStart = true;

        }
        else
        {

            mbModeLowBatteryStart = false;

        }

        if( (nModeStatus & 0x40) == 0x40 )
        {

            mbModeRemoteStartExtension = true;

        }
        else
        {

            mbModeRemoteStartExtension = false;

        }

        if( (nModeStatus & 0x80) == 0x80 )
        {

            mbModeSmartSchedule = true;

        }
        else
        {

            mbModeSmartSchedule = false;

        }

        //Remote Start run Time
        mnRuntime = ((mabyData[ 0x03 ] & 0xFF) | ((mabyData[ 0x02 ] & 0xFF) << 8) & 0xFFFF);

        //Remote Start Zone 1
        int nZone1Status = ((mabyData[ 0x04 ] & 0xFF) );
        if( (nZone1Status & 0x01) == 0x01 )
        {

            mbZone1Transmitter = true;

        }
        else
        {

            mbZone1Transmitter = false;

        }

        if( (nZone1Status & 0x02) == 0x02 )
        {

            mbZone1Timeout = true;

        }
        else
        {

            mbZone1Timeout = false;

        }

        if( (nZone1Status & 0x04) == 0x04 )
        {

            mbZone1HoodOpen = true;

        }
        else
        {

            mbZone1HoodOpen = false;

        }

        if( (nZone1Status & 0x08) == 0x08 )
        {

            mbZone1FootBrakeOn = true;

        }
        else
        {

            mbZone1FootBrakeOn = false;

        }

        if( (nZone1Status & 0x10) == 0x10 )
        {

            mbZone1DoorOpen = true;

        }
        else
        {

            mbZone1DoorOpen = false;

        }

        if( (nZone1Status & 0x20) == 0x20 )
        {

            mbZone1TrunkOpen = true;

        }
        else
        {

            mbZone1TrunkOpen = false;

        }

        if( (nZone1Status & 0x40) == 0x40 )
        {

            mbZone1ReservationOff = true;

        }
        else
        {

            mbZone1ReservationOff = false;

        }

        if( (nZone1Status & 0x80) == 0x80 )
        {

            mbZone1RequiresTachLearning = true;

        }
        else
        {

            mbZone1RequiresTachLearning = false;

        }

        //Remote Start Zone 2
        int  nZone2Status = ((mabyData[ 0x05 ]  & 0xFF) );
        if( (nZone2Status & 0x01) == 0x01  )
        {

            mbZone2EngineSignalOn = true;

        }
        else
        {

            mbZone2EngineSignalOn = false;

        }

        if( (nZone2Status & 0x02) == 0x02 )
        {

            mbZone2EngineSensingFailure = true;

        }
        else
        {

            mbZone2EngineSensingFailure = false;

        }

        if( (nZone2Status & 0x04) == 0x04 )
        {

            mbZone2AlarmTrigger = true;

        }
        else
        {

            mbZone2AlarmTrigger = false;

        }

        if( (nZone2Status & 0x08) == 0x08 )
        {

            mbZone2MotionDetected = true;

        }
        else
        {

            mbZone2MotionDetected = false;

        }

        if( (nZone2Status & 0x10) == 0x10 )
        {

            mbZone2IgnitionOn = true;

        }
        else
        {

            mbZone2IgnitionOn = false;

        }

        if( (nZone2Status & 0x20) == 0x20 )
        {

            mbZone2ValetModeOn = true;

        }
        else
        {

            mbZone2ValetModeOn = false;

        }


        return 1;

    }

    /**
     * Renders all six stored bytes as uppercase hex with no separators, which is the same
     * 12-character form that setStringData accepts.
     */
    public String getStringData()
    {

        msMainStatus = commUtil.HexToString(  mabyData, mabyData.length, false );
        return msMainStatus;


    }

    public  int setStringData( String sData )
    {

        if(  sData == null )
        {

            return - 7; // Error     Null String

        }
        // Length must be exactly 12 characters, two hex digits per byte; this guarantees a
        // six-byte array, so the setArrayData call below always passes its length check.
        if(  sData.length() != (MAX_STARTTATUS_SIZE * 2) )
        {

            return - 3; // Error     Invalid parm

        }

        byte[] abyTemp = commUtil.hexStringToByteArray( sData );
        // Logs the input next to the decoded bytes re-encoded with spaces, so the two can be
        // compared in the BleDebug log.
        Log.i("BleDebug", "setStringData() : " + sData + " : " + commUtil.HexToString( abyTemp, abyTemp.length, true ));

        // The return value is not checked; the length test above already rules out the -3 case.
        setArrayData( abyTemp );

        return 1;

    }

    /**
     * Writes every decoded flag as YES or NO, plus the run time, to the BleDebug log tag in field
     * order; it reads only the decoded fields, not mabyData.
     */
    public void printMembers()
    {

        if( mbStatusRemoteStartSuccess )

            Log.i("BleDebug", "mbStatusRemoteStartSuccess : YES" );

        else

            Log.i("BleDebug", "mbStatusRemoteStartSuccess : NO" );


        if( mbStatusRemoteStartFailure )

            Log.i("BleDebug", "mbStatusRemoteStartFailure : YES" );

        else

            Log.i("BleDebug", "mbStatusRemoteStartFailure : NO" );


        if( mbStatusEngineShutdown )

            Log.i("BleDebug", "mbStatusEngineShutdown : YES" );

        else

            Log.i("BleDebug", "mbStatusEngineShutdown : NO" );


        if( mbStatusTurboSuccess )

            Log.i("BleDebug", "mbStatusTurboSuccess : YES" );

        else

            Log.i("BleDebug", "mbStatusTurboSuccess : NO" );


        if( mbModeNormalStart )

            Log.i("BleDebug", "mbModeNormalStart : YES" );

        else

            Log.i("BleDebug", "mbModeNormalStart : NO" );


        if( mbModeTimerStart )

            Log.i("BleDebug", "mbModeTimerStart : YES" );

        else

            Log.i("BleDebug", "mbModeTimerStart : NO" );


        if( mbModeTemperatureStart )

            Log.i("BleDebug", "mbModeTemperatureStart : YES" );

        else

            Log.i("BleDebug", "mbModeTemperatureStart : NO" );


        if( mbModeTurboStart )

            Log.i("BleDebug", "mbModeTurboStart : YES" );

        else

            Log.i("BleDebug", "mbModeTurboStart : NO" );


        if( mbModeStopAndGo )

            Log.i("BleDebug", "mbModeStopAndGo : YES" );

        else

            Log.i("BleDebug", "mbModeStopAndGo : NO" );

        if( mbModeLowBatteryStart )

            Log.i("BleDebug", "mbModeLowBatteryStart : YES" );

        else

            Log.i("BleDebug", "mbModeLowBatteryStart : NO" );


        if( mbModeRemoteStartExtension )

            Log.i("BleDebug", "mbModeRemoteStartExtension : YES" );

        else

            Log.i("BleDebug", "mbModeRemoteStartExtension : NO" );


        if( mbModeSmartSchedule )

            Log.i("BleDebug", "mbModeSmartSchedule : YES" );

        else

            Log.i("BleDebug", "mbModeSmartSchedule : NO" );

        Log.i("BleDebug", "mnRuntime : " + mnRuntime );

        if( mbZone1Transmitter )

            Log.i("BleDebug", "mbZone1Transmitter : YES" );

        else

            Log.i("BleDebug", "mbZone1Transmitter : NO" );


        if( mbZone1Timeout )

            Log.i("BleDebug", "mbZone1Timeout : YES" );

        else

            Log.i("BleDebug", "mbZone1Timeout : NO" );


        if( mbZone1HoodOpen )

            Log.i("BleDebug", "mbZone1HoodOpen : YES" );

        else

            Log.i("BleDebug", "mbZone1HoodOpen : NO" );


        if( mbZone1FootBrakeOn )

            Log.i("BleDebug", "mbZone1FootBrakeOn : YES" );

        else

            Log.i("BleDebug", "mbZone1FootBrakeOn : NO" );


        if( mbZone1DoorOpen )

            Log.i("BleDebug", "mbZone1DoorOpen : YES" );

        else

            Log.i("BleDebug", "mbZone1DoorOpen : NO" );


        if( mbZone1TrunkOpen )

            Log.i("BleDebug", "mbZone1TrunkOpen : YES" );

        else

            Log.i("BleDebug", "mbZone1TrunkOpen : NO" );


        if( mbZone1ReservationOff )

            Log.i("BleDebug", "mbZone1ReservationOff : YES" );

        else

            Log.i("BleDebug", "mbZone1ReservationOff : NO" );


        if( mbZone1RequiresTachLearning )

            Log.i("BleDebug", "mbZone1RequiresTachLearning : YES" );

        else

            Log.i("BleDebug", "mbZone1RequiresTachLearning : NO" );


        if( mbZone2EngineSignalOn )

            Log.i("BleDebug", "mbZone2EngineSignalOn : YES" );

        else

            Log.i("BleDebug", "mbZone2EngineSignalOn : NO" );


        if( mbZone2EngineSensingFailure )

            Log.i("BleDebug", "mbZone2EngineSensingFailure : YES" );

        else

            Log.i("BleDebug", "mbZone2EngineSensingFailure : NO" );


        if( mbZone2AlarmTrigger )

            Log.i("BleDebug", "mbZone2AlarmTrigger : YES" );

        else

            Log.i("BleDebug", "mbZone2AlarmTrigger : NO" );


        if( mbZone2MotionDetected )

            Log.i("BleDebug", "mbZone2MotionDetected : YES" );

        else

            Log.i("BleDebug", "mbZone2MotionDetected : NO" );


        if( mbZone2IgnitionOn )

            Log.i("BleDebug", "mbZone2IgnitionOn : YES" );

        else

            Log.i("BleDebug", "mbZone2IgnitionOn : NO" );


        if( mbZone2ValetModeOn )

            Log.i("BleDebug", "mbZone2ValetModeOn : YES" );

        else

            Log.i("BleDebug", "mbZone2ValetModeOn : NO" );



    }


}
