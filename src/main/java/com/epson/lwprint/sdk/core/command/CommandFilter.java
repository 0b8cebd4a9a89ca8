/*
 * Wraps a native library behind plain Java methods: each public method forwards its arguments,
 * with enums turned into their int codes, to a private native method, and returns the native
 * result either as is or mapped back to an enum. The library is loaded once when the class is
 * initialised, the constructor calls nativeInit, and nativeTerm runs only when the garbage
 * collector finalizes the instance. The public constants hold command ids, a header version, and
 * string names for parameter and status keys.
 */
package com.epson.lwprint.sdk.core.command;

import java.util.Map;

public class CommandFilter {
    /**
     * Integer command ids in two ranges, 0x01 to 0x05 and 0x0100 to 0x0101; createPacket takes a
     * command id as its first argument.
     */
    public static final int CMD_GET_LW_STATUS       = 0x01;
    public static final int CMD_ENGAGE_LW           = 0x02;
    public static final int CMD_DISENGAGE_LW        = 0x03;
    public static final int CMD_CHECK_ENGAGE_LW     = 0x04;
    public static final int CMD_GET_LW_INFO         = 0x05;
    public static final int CMD_GET_PORT_STATUS     = 0x0100;
    public static final int CMD_SORT_RESET          = 0x0101;

    public static final int HEADER_VERSION          = 0x01;

    /**
     * What matters is the string value, not the field name: ParameterKeyLowSpeed holds
     * "ParameterKeyPrintSpeed", and the confirmation key's value drops the CommandFilter prefix
     * that its field name carries.
     */
    public static final String ParameterKeyCopies                   = "ParameterKeyCopies";
    public static final String ParameterKeyTapeCut                  = "ParameterKeyTapeCut";
    public static final String ParameterKeyHalfCut                  = "ParameterKeyHalfCut";
    public static final String ParameterKeyLowSpeed                 = "ParameterKeyPrintSpeed";
    public static final String ParameterKeyDensity                  ="ParameterKeyDensity";
    public static final String ParameterKeyTapeWidth                = "ParameterKeyTapeWidth";
    public static final String CommandFilterParameterKeyTapeWidthConfirmRequired = "ParameterKeyTapeWidthConfirmationRequired";

    /**
     * Each status key is a distinct short code; the Remain keys further down append a 2 to the
     * base key, as with ER and ER2.
     */
    public static final String StatusKeyStatus          = "ST";
    public static final String StatusKeyError           = "ER";
    public static final String StatusKeyTapeWidth       = "TW";
    public static final String StatusKeyTapeKind        = "TR";
    public static final String StatusKeyErrorDetail     = "EI";
    public static final String StatusKeyTapeOption      = "TO";
    public static final String StatusKeyInkRibbon       = "IR";
    public static final String StatusKeyRibbonRest      = "RR";
    public static final String StatusKeyErrorDetail2    = "EJ";

    public static final String StatusKeyPrintPage       = "PP";
    public static final String StatusKeyErrorRemain     = "ER2";
    public static final String StatusKeyErrorDetailRemain = "EI2";
    public static final String StatusKeyErrorDetail2Remain = "EJ2";

    /**
     * This is the only status key written out as a full word instead of a short code.
     */
    public static final String StatusKeyOperationStatus = "Operation";

    public static final String StatusKeyTapeColor          = "TC";
    public static final String StatusKeyRibbonColor        = "RC";
    public static final String StatusKeyJobID              = "JI";
    public static final String StatusKeyTapeSw             = "TS";
    public static final String StatusKeyT8Sw               = "T8S";
    public static final String StatusKeyT8Option           = "T8O";
    public static final String StatusKeyT8IsTape           = "T8T";
    public static final String StatusKeyTape8bit           = "T8B";
    public static final String StatusKeyReceiveBuffer      = "RB";
    public static final String StatusKeyWarning            = "WA";
    public static final String StatusKeyPrintingPage       = "PPN";
    public static final String StatusKeyTapeWinder         = "TWS";
    public static final String StatusKeyBigroll            = "BR";
    public static final String StatusKeyBrTapeLength_mm    = "BTLM";
    public static final String StatusKeyBrTapeLength_inch  = "BTLI";
    public static final String StatusKeyBrTapeUsageLength_mm = "BTUL";
    public static final String StatusKeyBrLabelTotal       = "BLT";
    public static final String StatusKeyBrLabelCount       = "BLC";
    public static final String StatusKeyBrTapeRGBA         = "BTR";
    public static final String StatusKeyBrRibbonRGBA       = "BRR";
    public static final String StatusKeyBrTapeWidth        = "BTW";
    public static final String StatusKeyBrTapeKind         = "BTK";
    public static final String StatusKeyBrPrintSpeed       = "BPS";
    public static final String StatusKeyBrOption           = "BO";
    public static final String StatusKeyBrPrintDensity     = "BPD";
    public static final String StatusKeyBrHcutDepth        = "BHD";
    public static final String StatusKeyReserved3          = "RES3";
    public static final String StatusKeyBrSerialNumber     = "BSN";

    static {
        // Runs once at class initialisation, before any native method can be called; if the
        // library cannot be loaded, initialising this class fails with UnsatisfiedLinkError.
        System.loadLibrary("LWPrint");
    }

    public CommandFilter() {
        // Runs before any public method on the instance can be reached, so the native setup always
        // comes first.
        nativeInit();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        }
        finally {
            // nativeTerm sits in finally so that it still runs if super.finalize throws; it runs
            // only when the collector finalizes the object, not at any fixed time.
            nativeTerm();
        }
    }

    public OperationMode getOperationFromStatus(final DemandOperation      operation,
                                                final DevicePhase          phase,
                                                final PrintCoreStatus      status,
                                                final PrintCoreDeviceStatus deviceStatus,
                                                final PrintCoreModelNumber modelNumber) {
        // Each enum becomes its getIntValue code for the native call, and the int result is looked
        // up with OperationMode.valueOf, which yields null when no constant has that code; a null
        // argument throws NullPointerException before native code is reached.
        int value = nativeOperationFromStatus(operation.getIntValue(), phase.getIntValue(), status.getIntValue(), deviceStatus.getIntValue(), modelNumber.getIntValue());
        return OperationMode.valueOf(value);
    }

    public void setLwStatus(final Map<String, Integer> statusMap) {
        // The map is passed straight through, with no Java-side check of its keys or values.
        nativeSetLWStatus(statusMap);

    }

    public int createJobEnvironmentCommand(byte []rawData) {
        return nativeMakeJobEnvironmentCommand(rawData);
    }

    public int createPageEnvironmentCommand(byte []rawData,
                                            final int length,
                                            final int width,
                                            final int margin,
                                            final int commandLevel) {
        // All five values are forwarded unchanged, and the int result is whatever native code
        // returns.
        return nativeMakePageEnvironmentCommand(rawData, length, width, margin, commandLevel);
    }

    public void setPrintParameters(final Map<String, Integer> printParameterMap) {
        nativeSetPrintParameter(printParameterMap);
    }

    public int convertBitmapToRaster(final int widthPx, final int heightPx, final byte[] bitmapBytes, byte[] rasterData) {
        // Width, height and both arrays go to native code untouched; array lengths are not checked
        // in Java.
        return nativeBitmapToRaster(widthPx, heightPx, bitmapBytes, rasterData);
    }

    public PrintCoreTapeWidth getTapeWidthFromLWStatusTWCode(int twCode) {
        // The TW code is resolved natively first, and the resulting int is then turned into a
        // PrintCoreTapeWidth through its valueOf.
        return PrintCoreTapeWidth.valueOf(nativeTapeWidthFromLWStatusTWCode(twCode));
    }

    public int createPacket(int commandID, byte[] requestData,byte[] responseData,byte [] repeat,boolean restoration,byte[] ipv4_addr) {
        // All six arguments, including the restoration flag and the address bytes, are forwarded
        // unchanged.
        return nativeMakePacket(commandID, requestData, responseData,repeat,restoration,ipv4_addr);
    }

    private native void nativeInit();
    private native void nativeTerm();
    private native int  nativeOperationFromStatus(int operation, int phase, int status, int deviceStatus, int modelNumber);
    private native void nativeSetLWStatus(final Map<String, Integer> statusMap);
    private native int nativeMakeJobEnvironmentCommand(byte []rawData);
    private native int nativeMakePageEnvironmentCommand(byte []rawData, int length, int width, int margin, int commandLevel);
    private native void nativeSetPrintParameter(final Map<String, Integer> printParameterMap);
    private native int nativeBitmapToRaster(int widthPx, int heightPx, byte []bitmapBytes, byte []rasterData);
    private native int nativeTapeWidthFromLWStatusTWCode(int twCode);
    private native int nativeMakePacket(int commandID, byte[] requestData,byte[] responseData,byte [] repeat,boolean restoration,byte[] ipv4_addr);

    private long    mNativeObject;
}
