/*
 * Outcome codes for device access calls, each with an int code; valueOf(int) maps a code back to
 * its constant, e.g. -2 to DeviceAccessStatusPortOpenError, and returns null for any unlisted
 * code.
 */
package com.epson.lwprint.sdk.android.androidcore;

public enum DeviceAccessStatus
{
    DeviceAccessStatusConnectionSuccess(0),
    DeviceAccessStatusDisconnectionSuccess(1),
    DeviceAccessStatusPortOpenError(-2),
    DeviceAccessStatusConnectionFailure(-1);

    private int intValue;

    DeviceAccessStatus(int aIntValue) {
        intValue = aIntValue;
    }
    public int getIntValue() {
        return intValue;
    }
    public static DeviceAccessStatus valueOf(int anIntValue) {
        for (DeviceAccessStatus d : values()) {
            if (d.getIntValue() == anIntValue) return d;
        }
        return null;
    }
}
