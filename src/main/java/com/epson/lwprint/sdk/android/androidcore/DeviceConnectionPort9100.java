/*
 * Base for port 9100 connections. It clears the inherited access manager for subclasses to set,
 * and reads the "host" entry from a printer info map, giving null for a null map.
 */
package com.epson.lwprint.sdk.android.androidcore;

import java.io.InputStream;
import java.util.Map;

public class DeviceConnectionPort9100 extends DeviceConnection {

    public DeviceConnectionPort9100(Map<String, String> info) {
        super(info);
        accessManager = null;
    }

    public int openStream(InputStream aStream)
    {
        return 0;
    }

    public String getIpAddress(Map<String, String> printerInfo) {
        String retVal = null;
        if (printerInfo != null) {
            retVal = printerInfo.get("host");
        }
        return retVal;
    }
}
