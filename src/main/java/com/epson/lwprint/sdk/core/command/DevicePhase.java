/*
 * Device phase codes 0 to 3 and 10, which getOperationFromStatus passes to native code as its
 * second argument; valueOf scans the constants in order and returns null for unused codes such as
 * 4 to 9.
 */
package com.epson.lwprint.sdk.core.command;

public enum DevicePhase {
    // < 待機中
    DevicePhaseIdle(0),
    // < 印刷中
    DevicePhasePrinting(1),
    // < テープ送り中
    DevicePhaseTapeFeeding(2),
    // < 内部処理中
    DevicePhaseOccupation(3),
    // < 印刷データ受信中
    DevicePhasePrintProcessing(10);

    private int intValue;

    DevicePhase(int anIntValue) {
        intValue = anIntValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static DevicePhase valueOf(int anIntValue) {
        for (DevicePhase d : values()) {
            if (d.getIntValue() == anIntValue) {
                return d;
            }
        }
        return null;
    }
}
