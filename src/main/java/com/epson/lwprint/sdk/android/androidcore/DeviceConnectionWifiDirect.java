/*
 * Wi-Fi Direct form of the port 9100 TCP connection. It adds lookups of the "Serial Number" and
 * "Device Status" entries of a printer info map, each giving null for a null map.
 */
package com.epson.lwprint.sdk.android.androidcore;

import java.util.Map;

public class DeviceConnectionWifiDirect extends DeviceConnectionPort9100TCP {

    public DeviceConnectionWifiDirect(Map<String, String> info) {
        super(info);
    }

    public String getDeviceAddress(Map<String, String> printerInfo) {
        String retVal = null;
        if (printerInfo != null) {
            retVal = printerInfo.get("Serial Number");
        }
        return retVal;
    }

    public String getDeviceStatus(Map<String, String> printerInfo) {
        String retVal = null;
        if (printerInfo != null) {
            retVal = printerInfo.get("Device Status");
        }
        return retVal;
    }
}
