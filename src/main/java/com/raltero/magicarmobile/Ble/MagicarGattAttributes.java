/*
 * Builds a fixed table from UUID to name once, when the class loads, using the DefCode strings it
 * inherits, and answers lookups against it.
 */
package com.raltero.magicarmobile.Ble;

import java.util.HashMap;

/**
 * Maps the Magicar GATT service and characteristic UUIDs to readable names.
 */
public class MagicarGattAttributes implements DefCode {

    private static HashMap<String, String> attributes = new HashMap<>();

    static {
    // Service
        attributes.put(MAGICARSMART_SERVICE_UUID, DEVICE_MAGICAR_SMART);
        attributes.put(MAGICARSMART_DATA_UUID, DEVICE_MAGICAR_SMART_DATA);

        attributes.put(MAGICARSMART_OTA_SERVICE_UUID, DEVICE_MAGICAR_OTA);
        attributes.put(MAGICARSMART_OTA_CONTROL_UUID, DEVICE_MAGICAR_OTA_CONTROL);
        attributes.put(MAGICARSMART_OTA_DATA_UUID, DEVICE_MAGICAR_OTA_DATA);
    }

    /**
     * The UUID must equal a stored lowercase key exactly. An unknown, differently cased or null
     * uuid returns defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
