/*
 * Holds the shared constants of the BLE layer: one-byte command codes for requests to and
 * responses from the device, result codes, boolean aliases, broadcast action and extra strings,
 * GATT UUIDs and names, HND_ message ids and start-mode status codes. Every field of an interface
 * is implicitly public, static and final, so these are compile-time constants that cannot change
 * at run time and that implementing classes read unqualified. Many byte codes repeat across
 * groups, so code that maps a received byte back to a name has to know which group the byte
 * belongs to.
 */
package com.raltero.magicarmobile.Ble;

/**
 * Classes implement this interface to use the constants without a prefix, as MagicarGattAttributes
 * does.
 */
public interface DefCode {

    /**
     * The two limits differ by 9 bytes. A buffer that must hold a whole packet needs 41 bytes,
     * while 32 bounds only the data part.
     */
    int     MAX_PACKET_SIZE     = 41;
    int     MAX_PACKET_DATA_SIZE = 32;

    // Remote control
    int     REQ_CMD_REMOTE_UNLOCK   = 0x31;
    /**
     * These codes are not in name order: LOCK is 0x30 and UNLOCK is 0x31.
     */
    int     REQ_CMD_REMOTE_LOCK     = 0x30;
    int     REQ_CMD_REMOTE_START    = 0x32;
    int     REQ_CMD_REMOTE_STOP     = 0x33;
    int     REQ_CMD_REMOTE_TRUNK    = 0x34;
    /**
     * 0x3F is shared with REQ_CMD_ALERT_ACK and RSP_CMD_REMOTE_EXTENDED_COMMAND. Java rejects two
     * case labels of equal value in one switch, so these cannot be separate cases there.
     */
    int     REQ_CMD_REMOTE_EXTENDED = 0x3F;
    int     REQ_CMD_REMOTE_AUX1     = 0x39;
    int     REQ_CMD_REMOTE_AUX2     = 0x3A;
    /**
     * PROFILE and STATUS (0x40, 0x41) equal REQ_CMD_FEATURE_CTRL_RESERVATION and
     * REQ_CMD_FEATURE_CTRL_SIREN.
     */
    int     REQ_CMD_REMOTE_PROFILE  = 0x40;
    int     REQ_CMD_REMOTE_STATUS   = 0x41;
    int     REQ_CMD_REMOTE_ACK      = 0x3B;
    /**
     * The POI, GEO and TRACKING codes 0x46 to 0x4B equal, in order, REQ_CMD_FEATURE_AUTO_DOOR
     * through REQ_CMD_FEATURE_BLE_AUTO_DOOR_OFF and then RSP_CMD_FEATURE_CONTROL_EXTENSION.
     */
    int     REQ_CMD_POI_ENABLE      = 0x46;
    int     REQ_CMD_POI_DISABLE     = 0x47;
    int     REQ_CMD_GEO_ENABLE      = 0x48;
    int     REQ_CMD_GEO_DISABLE     = 0x49;
    int     REQ_CMD_TRACKING_MODE1  = 0x4A;
    int     REQ_CMD_TRACKING_MODE2  = 0x4B;
    int     REQ_CMD_REMOTE_PANIC_ON = 0x35;
    int     REQ_CMD_REMOTE_PANIC_OFF = 0x36;

    // Dongle option
    int     REQ_CMD_OPTION_SETTING_OPTION1_RW_MESSAGE       = 0xC1;
    /**
     * OPTION1 to OPTION4, POC_PIC and AUX_EXTRA have RSP_CMD_ constants with the same byte (0xC1
     * to 0xC6). PINCODE, RPS_SECRET_CODE, SHOCK_SENEOR and TILT have RSP_ constants one higher
     * (0xC9 to 0xCA, 0xC7 to 0xC8, 0xCB to 0xCC, 0xCD to 0xCE), so look up the RSP constant rather
     * than assuming either rule.
     */
    int     REQ_CMD_OPTION_SETTING_OPTION2_RW_MESSAGE       = 0xC2;
    int     REQ_CMD_OPTION_SETTING_OPTION3_RW_MESSAGE       = 0xC3;
    int     REQ_CMD_OPTION_SETTING_OPTION4_RW_MESSAGE       = 0xC4;
    int     REQ_CMD_OPTION_SETTING_PINCODE_RW_MESSAGE       = 0xC9;
    int     REQ_CMD_OPTION_SETTING_POC_PIC_RW_MESSAGE       = 0xC5;
    int     REQ_CMD_OPTION_SETTING_RPS_SECRET_CODE_RW_MESSAGE = 0xC7;
    int     REQ_CMD_OPTION_SETTING_AUX_EXTRA_RW_MESSAGE     = 0xC6;
    int     REQ_CMD_OPTION_SETTING_SHOCK_SENEOR_RW_MESSAGE  = 0xCB;
    int     REQ_CMD_OPTION_SETTING_TILT_RW_MESSAGE          = 0xCD;

    // Extended command
    int     REQ_CMD_EVENT_ACK               = 0x3E;
    int     REQ_CMD_FEATURE_ACK             = 0x3D;
    int     REQ_CMD_ALERT_ACK               = 0x3F;
    int     REQ_CMD_FEATURE_SETTING         = 0x3C;

        /**
         * Siren modes 0 to 3 are setting values, not command bytes. The extra indentation does not
         * nest them; every field here is a direct member of the interface.
         */
        int SIREN_ON            = 0;
        int SIREN_SILENT_MODE1  = 1;
        int SIREN_SILENT_MODE2  = 2;
        int SIREN_SILENT_MODE3  = 3;

        /**
         * Turbo values are not in minute order: one minute is 2 and two minutes is 1. A minute
         * count therefore cannot be turned into a code by arithmetic; use the names.
         */
        int TURBO_OFF           = 0;
        int TURBO_1MIN          = 2;
        int TURBO_2MIN          = 1;
        int TURBO_3MIN          = 3;

    int     REQ_CMD_FEATURE_AUTO_DOOR   = 0x46;

    int     REQ_CMD_FEATURE_DRIVE_LOCK          = 0x47;
    int     REQ_CMD_FEATURE_LONG_TERM_PARKING   = 0x48;
    int     REQ_CMD_FEATURE_BLE_AUTO_DOOR_ON    = 0x49;
    int     REQ_CMD_FEATURE_BLE_AUTO_DOOR_OFF   = 0x4A;

    // auto range value
    int     REQ_CMD_AUTO_RANGE_NV_VALUE    = 0x55;
    /**
     * Read together with REQ_CMD_FEATURE_AUTO_DOOR and the codes after it, the feature codes run
     * from 0x40 to 0x4A without a gap.
     */
    int     REQ_CMD_FEATURE_CTRL_RESERVATION    = 0x40;
    int     REQ_CMD_FEATURE_CTRL_SIREN          = 0x41;
    int     REQ_CMD_FEATURE_CTRL_SHOCK_SENSOR   = 0x42;
    int     REQ_CMD_FEATURE_CTRL_TURBO          = 0x43;
    int     REQ_CMD_FEATURE_PASSIVE_ARMING      = 0x44;
    int     REQ_CMD_FEATURE_VALET               = 0x45;
    /**
     * RSSI start and stop (0x53, 0x54) sit just above RSP_CMD_DONGLE_RSSI (0x52).
     */
    int     REQ_CMD_DONGLE_RSSI_START           = 0x53;
    int     REQ_CMD_DONGLE_RSSI_STOP            = 0x54;

    int     REQ_CMD_FOTA_SAVE   = 0x5A;
    int     REQ_CMD_FOTA_UPDATE = 0x5B;

    // auto range setting
    int     REQ_CMD_AUTO_RANGE_SETTING              = 0x50;

    /**
     * The external-control codes skip 0xA3, which is RSP_CMD_TEMPERATURE_SENSOR_READING, so not
     * every byte from 0xA0 to 0xA6 is a request.
     */
    int     REQ_CMD_EXTERNAL_CONTROL_REMOTE_POWER_UP    = 0xA0;
    int     REQ_CMD_EXTERNAL_CONTROL_REMOTE_POWER_DOWN  = 0xA1;
    int     REQ_CMD_EXTERNAL_CONTROL_REMOTE_TEMPERATRE  = 0xA2;
    int     REQ_CMD_EXTERNAL_CONTROL_REMOTE_AUX7        = 0xA4;
    int     REQ_CMD_EXTERNAL_CONTROL_REMOTE_AUX8        = 0xA5;
    int     REQ_CMD_EXTERNAL_CONTROL_REMOTE_CAR_FIND    = 0xA6;
    int     REQ_CMD_EXTERNAL_CONTROL_AUTO_CODE    = 0xAC;

    /**
     * The low-battery, preheat and remote-start groups each use only the values 0 to 3.
     */
    int     LOW_BATT_START_OFF  = 0;
    int     LOW_BATT_START_117V = 1;
    int     LOW_BATT_START_120V = 2;
    int     LOW_BATT_START_123V = 3;

    int     PREHEAT_TIME_3SEC   = 0;
    int     PREHEAT_TIME_5SEC   = 1;
    int     PREHEAT_TIME_8SEC   = 2;
    int     PREHEAT_TIME_12SEC  = 3;

    /**
     * Remote-start values are not in duration order: 10 minutes is 0, 25 is 1, 3 is 2 and 5 is 3.
     */
    int     REMOTE_START_10MIN  = 0;
    int     REMOTE_START_25MIN  = 1;
    int     REMOTE_START_3MIN   = 2;
    int     REMOTE_START_5MIN   = 3;

    //RS Alarm Setting
    int     REQ_CMD_RS_ALARM_INFOMATION_CAR_STATUS              = 0xB0;
    /**
     * The alarm information codes are not contiguous. Several gaps between them are taken by
     * response codes: 0xB1, 0xB3, 0xB4, 0xB6, 0xBA, 0xBB and 0xBC.
     */
    int     REQ_CMD_RS_ALARM_INFOMATION_RS_STATUS               = 0xB2;
    int     REQ_CMD_RS_ALARM_INFOMATION_ANT_MAIN_STATUS         = 0xB7;
    int     REQ_CMD_RS_ALARM_INFOMATION_EXTRA_ERROR_STATUS      = 0xB9;
    int     REQ_CMD_RS_ALARM_INFOMATION_READ_WRITE_FEATURES1    = 0xB5;
    int     REQ_CMD_RS_ALARM_INFOMATION_AUTO_RELOCK             = 0xBD;
    int     REQ_CMD_RS_ALARM_INFOMATION_AUTO_UNLOCK             = 0xBE;

    // other command
    int     REQ_CMD_BLE_KEY_UPDATE  = 0x5F;
    int     REQ_CMD_CONNECTION_CHECK  = 0x60;
    int     RES_CMD_AUTH_FAIL       = 0x6A;

    int     RSP_CMD_REMOTE_EXTENDED_COMMAND = 0x3F;

    /**
     * Each extra car status request has an RSP constant one above it: 0xD0 to 0xD1, 0xD2 to 0xD3,
     * and 0xD4 to 0xD5.
     */
    int     REQ_CMD_EXTRA_CAR_INFOMATION_STATUS1   = 0xD0;
    int     REQ_CMD_EXTRA_CAR_INFOMATION_STATUS2   = 0xD2;
    int     REQ_CMD_EXTRA_CAR_INFOMATION_STATUS3   = 0xD4;

    /**
     * RES_CMD_RSSI_NOTI is one above RSSI_READ, 0x64 to 0x65.
     */
    int     REQ_CMD_RSSI_READ                       = 0x64;
    int     RES_CMD_RSSI_NOTI                       = 0x65;
    int     RES_CMD_KEY_CHANGE                      = 0x6B;


    /**
     * Firmware version and product codes also sit in request and response pairs one apart: 0x06 to
     * 0x07, 0x08 to 0x09, and 0x0A to 0x0B.
     */
    int     RSP_CMD_PRODUCT_KIND                    = 0x09;
    int     REQ_CMD_MAIN_PRODUCT_ID                 = 0x08;
    int     RSP_CMD_PRODUCT_INFORMATION             = 0x0B;
    int     RSP_CMD_MAIN_FIRMWARE_UPDATE_STATUS     = 0x0E;

    int     REQ_CMD_PRODUCT_INFOMATION              = 0x0A;

    int     RSP_CMD_REMOTE_START_STATUS             = 0xB3;
    int     RSP_CMD_CAR_CALL                        = 0xBC;
    int     RSP_CMD_SOS                             = 0xBB;
    int     RSP_CMD_FEATURE_SETTING                 = 0xB6;
    int     RSP_CMD_FEATURE_CONTROL_EXTENSION       = 0x4B;

    int     RSP_CMD_SYSTEM_STATUS                   = 0xB1;

    int     REQ_CMD_MAIN_FOTA_READY                 = 0x0D;
    int     RSP_CMD_FIRMWARE_VERSION                = 0x07;
    int     REQ_CMD_FIRMWARE_VERSION                = 0x06;
    int     RSP_CMD_ACKNOWLEDGE_MESSAGE             = 0x05;

    int     RSP_CMD_DONGLE_PINCODE                  = 0xF5;

    int     RSP_CMD_DONGLE_RSSI                     = 0x52;

    int     RSP_CMD_OPTION1_MESSAGE                 = 0xC1;
    int     RSP_CMD_OPTION2_MESSAGE                 = 0xC2;
    int     RSP_CMD_OPTION3_MESSAGE                 = 0xC3;
    int     RSP_CMD_OPTION4_MESSAGE                 = 0xC4;
    int     RSP_CMD_POC_PIC_MESSAGE                 = 0xC5;
    int     RSP_CMD_AUX_EXTRA_MESSAGE               = 0xC6;
    int     RSP_CMD_RPS_SECRET_CODE                 = 0xC8;
    int     RSP_CMD_PINCODE                         = 0xCA;
    int     RSP_CMD_SHOCK_SENSOR_MESSAGE            = 0xCC;
    int     RSP_CMD_TILT                            = 0xCE;

    int     RSP_CMD_ALARM_TRIGGER                   = 0xB4;

    /**
     * The auto range responses are the request plus one: 0x50 to 0x51 and 0x55 to 0x56.
     */
    int     RSP_CMD_AUTO_RANGE_SETTING              = 0x51;
    int     RSP_CMD_DONGLE_MODE                     = 0xF1;
    int     RSP_CMD_AUTO_RANGE_NV_VALUE             = 0x56;
    int     RSP_CMD_EXTRA_STATUS1                    = 0xD1;
    int     RSP_CMD_EXTRA_STATUE2                    = 0xD3;
    int     RSP_CMD_EXTRA_STATUE3                    = 0xD5;

    int     RSP_CMD_TEMPERATURE_SENSOR_READING       = 0xA3  ;
    int     RSP_CMD_OBD_DATA       = 0xE0;
    int     RSP_CMD_WB_DATA       = 0xEF;

    int     RSP_CMD_EXTRA_ERROR_STATUS               = 0xBA;

    int     REQ_CMD_DEVICE_RESET                     = 0x68;
    int     REQ_CMD_BLE_FEATURE_SETTING              = 0x69;
    /**
     * The request and response constants for SHA-256 user auth are both 0xE2, so the byte value
     * alone does not tell them apart.
     */
    int     RSP_CMD_USER_AUTH_SHA256                 = 0xE2;
    int     REQ_CMD_USER_AUTH_SHA256                 = 0xE2;
    int     REQ_CMD_AUTODOOR_START                   = 0x66;
    int     REQ_CMD_AUTODOOR_STOP                    = 0x67;



    /**
     * Each error code lies from -2 down to -8, below FAILURE (-1).
     */
    int     ERR_TIMEOUT     = -2;
    int     ERR_LENGTH      = -3;
    int     ERR_COMMAND     = -4;
    int     ERR_NULL        = -5;
    int     ERR_DELETE      = -6;
    int     ERR_DATA        = -7;
    int     ERR_CHECKSUM    = -8;

    int     SUCCESS         = 1;
    int     FAILURE         = -1;
    /**
     * Fail is 0, which is not FAILURE (-1). A test against one of them does not catch the other.
     */
    int     Fail = 0;

    /**
     * These aliases are plain true and false. ON, LOCK, OPENED, ARM, YES, AUTO and LITTLE_ENDIAN
     * are all true, so a stored boolean keeps only its value, not which alias set it.
     */
    boolean MANUAL  = false;
    boolean AUTO    = true;
    boolean BIG_ENDIAN      = false;
    boolean LITTLE_ENDIAN   = true;
    boolean ON      = true;
    boolean OFF     = false;
    boolean LOCK    = true;
    boolean UNLOCK  = false;
    boolean OPENED  = true;
    boolean CLOSED  = false;
    boolean ARM     = true;
    boolean DISARM  = false;
    boolean YES     = true;
    boolean NO      = false;

    /**
     * Interface fields are implicitly public, static and final, so these strings without public
     * are as visible as the ones below that state it.
     */
    final static String ACTION_BLE_STATE_ON = "com.raltero.magicarmobile.ACTION_BLE_STATE_ON";
    final static String ACTION_BLE_STATE_OFF = "com.raltero.magicarmobile.ACTION_BLE_STATE_OFF";
    final static String ACTION_BLE_STATE_TURNING_ON = "com.raltero.magicarmobile.ACTION_BLE_STATE_TURNING_ON";
    final static String ACTION_BLE_STATE_TURNING_OFF = "com.raltero.magicarmobile.ACTION_BLE_STATE_TURNING_OFF";

    public final static String ACTION_GATT_CONNECTED           = "com.raltero.magicarmobile.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_CONNECTING          = "com.raltero.magicarmobile.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_DISCONNECTED        = "com.raltero.magicarmobile.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.raltero.magicarmobile.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE_BYTE_ARRAY = "com.raltero.magicarmobile.ACTION_DATA_AVAILABLE_BYTE_ARRAY";
    public final static String ACTION_DATA_STARTSTATUS_BYTE_ARRAY = "com.raltero.magicarmobile.ACTION_DATA_STARTSTATUS_BYTE_ARRAY";
    public final static String ACTION_GATT_SHA256_SUCCESS = "com.raltero.magicarmobile.ACTION_GATT_SHA256_SUCCESS";
    public final static String ACTION_GATT_RSSI_UPDATE          = "com.raltero.magicarmobile.ACTION_GATT_RSSI_UPDATE";
    public final static String ACTION_GATT_READ_RSSI            = "com.raltero.magicarmobile.ACTION_GATT_READ_RSSI";
    public final static String ACTION_GATT_STOP_RSSI            = "com.raltero.magicarmobile.ACTION_GATT_STOP_RSSI";
    public final static String ACTION_GATT_FEATURE_SETTING      = "com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING";
    public final static String ACTION_LODING_STOP              = "com.raltero.magicarmobile.ACTION_LODING_STOP";
    public final static String ACTION_GATT_FEATURE_SETTING_RESPONSE  = "com.raltero.magicarmobile.ACTION_GATT_FEATURE_SETTING_RESPONSE";
    public final static String ACTION_PUSH_LOGOUT               = "com.raltero.magicarmobile.ACTION_PUSH_LOGOUT";
    public final static String ACTION_GATT_DEVICE_RESET         = "com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET";
    public final static String ACTION_GATT_DEVICE_RESET_RESPONSE  = "com.raltero.magicarmobile.ACTION_GATT_DEVICE_RESET_RESPONSE";
    public final static String ACTION_NEW_CREATION               = "com.raltero.magicarmobile.ACTION_NEW_CREATION";

    final static String UPDATE_FINISHED     = "com.raltero.magicarmobile.MYCARCHANGE";
    final static String ACTION_LOGOUT       = "com.raltero.magicarmobile.logout";
    final static String ACTION_STARTSERVICE = "com.raltero.magicarmobile.start_service";
    final static String ACTION_STOPSERVICE  = "com.raltero.magicarmobile.stop_service";

    final static String ACTION_ALARM_TRIGGER = "com.raltero.magicarmobile.ACTION_ALARM_TRIGGER";
    final static String ACTION_BLE_AUTODDOR_START = "com.raltero.magicarmobile.ACTION_BLE_AUTODDOR_START";
    final static String ACTION_BLE_AUTODDOR_STOP = "com.raltero.magicarmobile.ACTION_BLE_AUTODDOR_STOP";

    /**
     * The type letters pair with the BLE_PROPERTY_ values below: R with 1, W with 2, N with 4.
     * Combined letters go with the OR of those bits, for example R/W is 1|2 = 3.
     */
    final static String E_DEVICE_TYPE_NONE  = "X";      // 0b00
    final static String E_DEVICE_TYPE_READ  = "R";      // 0b01
    final static String E_DEVICE_TYPE_NOTI  = "N";
    final static String E_DEVICE_TYPE_READ_WRITE = "R/W"; // 0b11
    final static String E_DEVICE_TYPE_WRITE   = "W";
    final static String E_DEVICE_TYPE_WRITE_NOTI = "W/N";
    final static String E_DEVICE_TYPE_READ_WRITE_NOTI = "R/W/N";

    /**
     * Read, write and notify are the single bits 1, 2 and 4, and the combined values are their OR.
     * For example, (value & BLE_PROPERTY_WRITE) != 0 is true for 2, 3, 6 and 7.
     */
    final static int    BLE_PROPERTY_READ   = 1;
    final static int    BLE_PROPERTY_READ_WRITE = 3;
    final static int    BLE_PROPERTY_NOTIFY  = 4;
    final static int    BLE_PROPERTY_WRITE = 2;
    final static int    BLE_PROPERTY_WRITE_NOTI = 6;
    final static int    BLE_PROPERTY_READ_WRITE_NOTI = 7;

    /**
     * These names are the values in the lookup table of MagicarGattAttributes, keyed by the UUID
     * strings below.
     */
    final static String DEVICE_MAGICAR_SMART        = "MAGICAR_SMART_SVC";
    final static String DEVICE_MAGICAR_SMART_DATA   = "MAGICAR_SMART_DATA";
    final static String DEVICE_MAGICAR_OTA        = "MAGICAR_OTA_SVC";
    final static String DEVICE_MAGICAR_OTA_CONTROL = "MAGICAR_OTA_CONTROL";
    final static String DEVICE_MAGICAR_OTA_DATA = "MAGICAR_OTA_DATA";


    final static String EXTRA_WIDGET_TEMPERATURE = "com.raltero.magicarmobile.smart.EXTRA_WIDGET_TEMPERATURE";
    final static String EXTRA_WIDGET_BATTERY = "com.raltero.magicarmobile.smart.EXTRA_WIDGET_BATTERY";
    final static String EXTRA_WIDGET_START_STATUS = "com.raltero.magicarmobile.smart.EXTRA_WIDGET_START_STATUS";
    final static String EXTRA_WIDGET_ARM_STATUS = "com.raltero.magicarmobile.smart.EXTRA_WIDGET_ARM_STATUS";

    /**
     * This is a constant false. As an interface field it cannot be reassigned, so code guarded by
     * it is fixed when compiled.
     */
    boolean mTestMode = false;

    final static String MAGICARSMART_SERVICE_UUID            = "c029b678-5fb6-11e8-9c2d-fa7ae01bbebc";
    final static String MAGICARSMART_DATA_UUID               = "c3fa02a8-5fb6-11e8-9c2d-fa7ae01bbebc";
    /**
     * 00002902-0000-1000-8000-00805f9b34fb is the standard Bluetooth Client Characteristic
     * Configuration descriptor, which is written on a characteristic to turn its notifications or
     * indications on. All UUID strings here are lowercase, which matters for exact string
     * matching.
     */
    final static String MAGICARSMART_GATT_CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    final static String MAGICARSMART_OTA_SERVICE_UUID = "1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0";
    final static String MAGICARSMART_OTA_CONTROL_UUID = "f7bf3564-fb6d-4e53-88a4-5e37e0326063";
    final static String MAGICARSMART_OTA_DATA_UUID = "984227f3-34fc-4045-a5d0-2c581f81a153";


    /**
     * All HND_ values are distinct, so any of them can share one switch. The leading hex digits
     * split them into groups, and the RSSI start and stop pairs differ only in that leading digit.
     */
    final static int HND_SVC_BLE_AUTH_SHA2656           = 0x2000000D;
    final static int HND_SETTING_BLE_READ_RSSI_START    = 0x40000009;
    final static int HND_SVC_BLE_READ_RSSI_START        = 0x20000009;
    /**
     * In hex, 0x20000010 is 7 above 0x20000009, not the next value.
     */
    final static int HND_SVC_BLE_READ_RSSI_STOP         = 0x20000010;
    final static int HND_SETTING_BLE_READ_RSSI_STOP      = 0x40000010;
    final static int HND_START_VIBE                     = 0x60000000;
    final static int HND_SVC_BLE_BACKGROUND_SCAN_AUTO   = 0x20000006;
    final static int HND_SVC_BLE_BACKGROUND_SCAN_START  = 0x20000007;
    final static int HND_SVC_BLE_BACKGROUND_SCAN_STOP   = 0x20000008;
    final static int HND_SVC_BLE_READ_RSSI              = 0x20000011;
    final static int HND_SVC_BLE_AUTO_DOOR_START        = 0x03000001;
    final static int HND_SVC_BLE_AUTO_DOOR_STOP         = 0x03000002;

    final static int HND_BLE_KEY_FAIL                   = 0x50000010;


    /**
     * The start-mode codes fill 0x101 to 0x116 with no gaps. 0x101 is success, 0x102 to 0x10B are
     * start failures, 0x10C to 0x110 are stops, and 0x111 to 0x116 are start modes, so a range
     * check can sort a code into its group.
     */
    final static int START_MODE_REMOTE_START_SUCCESS                = 0x101;
    final static int START_MODE_REMOTE_START_FAIL                   = 0x102;

    final static int START_MODE_REMOTE_START_FAIL_HOOD              = 0x103;
    final static int START_MODE_REMOTE_START_FAIL_DOOR              = 0x104;
    final static int START_MODE_REMOTE_START_FAIL_TRUNK             = 0x105;
    final static int START_MODE_REMOTE_START_FAIL_RESERVATION       = 0x106;
    final static int START_MODE_REMOTE_START_FAIL_TACH              = 0x107;
    final static int START_MODE_REMOTE_START_FAIL_ENGINE_ERROR      = 0x108;
    final static int START_MODE_REMOTE_START_FAIL_ALARM             = 0x109;
    final static int START_MODE_REMOTE_START_FAIL_MOTION            = 0x10A;
    final static int START_MODE_REMOTE_START_FAIL_IG1               = 0x10B;


    final static int START_MODE_REMOTE_STOP                         = 0x10C;
    final static int START_MODE_REMOTE_STOP_TRANSMITTER             = 0x10D;
    final static int START_MODE_REMOTE_STOP_TIMEOUT                 = 0x10E;
    final static int START_MODE_REMOTE_STOP_FOOT_BRAKE_ON           = 0x10F;
    final static int START_MODE_REMOTE_STOP_ENGINE_ERROR            = 0x110;

    final static int START_MODE_SMART_START                         = 0x111;
    final static int START_MODE_TIMER_START                         = 0x112;
    final static int START_MODE_TURBO_START                         = 0x113;
    final static int START_MODE_LOWBATTERY_START                    = 0x114;
    final static int START_MODE_STOP_AND_GO_START                   = 0x115;
    final static int START_MODE_TEMPERATURE_START                    = 0x116;



}
