/*
 * Checks the rules CommandFilter applies when driving a print job. The first test fixes print
 * parameters and an LW status on one shared filter, then checks the operation code chosen for each
 * demand, device phase, ST, ER and model. The later tests check tape width codes from the status
 * TW byte, raw tape kind codes, and how grey rows pack into a raster. Parameters and status must
 * be set before getOperationFromStatus is called, and a later setLwStatus changes the outcome of
 * the calls after it.
 */
package com.epson.lwprint.sdk.core.command;

import static com.epson.lwprint.sdk.core.command.DemandOperation.DemandOperationPrint;
import static com.epson.lwprint.sdk.core.command.DemandOperation.DemandOperationTapeFeed;
import static com.epson.lwprint.sdk.core.command.DemandOperation.DemandOperationTapeWidth;
import static com.epson.lwprint.sdk.core.command.DevicePhase.DevicePhaseIdle;
import static com.epson.lwprint.sdk.core.command.DevicePhase.DevicePhaseOccupation;
import static com.epson.lwprint.sdk.core.command.DevicePhase.DevicePhasePrinting;
import static com.epson.lwprint.sdk.core.command.PrintCoreDeviceStatus.PrintCoreDeviceStatusCoverOpen;
import static com.epson.lwprint.sdk.core.command.PrintCoreDeviceStatus.PrintCoreDeviceStatusNoError;
import static com.epson.lwprint.sdk.core.command.PrintCoreDeviceStatus.PrintCoreDeviceStatusPrinterCancel;
import static com.epson.lwprint.sdk.core.command.PrintCoreModelNumber.PrintCoreModelNumberLW1000P;
import static com.epson.lwprint.sdk.core.command.PrintCoreModelNumber.PrintCoreModelNumberLW600P;
import static com.epson.lwprint.sdk.core.command.PrintCoreStatus.PrintCoreStatusFirmwareUpdating;
import static com.epson.lwprint.sdk.core.command.PrintCoreStatus.PrintCoreStatusIdle;
import static com.epson.lwprint.sdk.core.command.PrintCoreStatus.PrintCoreStatusPrinting;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.epson.lwprint.sdk.LWPrintTapeKind;
import com.epson.lwprint.sdk.LWPrintTapeWidth;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the print jobs rest on: the operation decided per phase, tape width codes, raster packing. */
@RunWith(RobolectricTestRunner.class)
public class CommandFilterTest {

    /**
     * JUnit makes a new instance per test method, so parameters and status set in one test do not
     * carry into another.
     */
    private final CommandFilter filter = new CommandFilter();

    private int operation(DemandOperation demand, DevicePhase phase, PrintCoreStatus st, PrintCoreDeviceStatus er,
                          PrintCoreModelNumber model) {
        // The enum is turned into its raw int so the asserts below can compare with plain codes
        // such as -4 or 0x21.
        return filter.getOperationFromStatus(demand, phase, st, er, model).getValue();
    }

    private static Map<String, Integer> map(Object... keysAndValues) {
        Map<String, Integer> m = new HashMap<String, Integer>();
        // Arguments alternate key then value; an odd count runs past the array end, and a
        // non-String key fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], (Integer) keysAndValues[i + 1]);
        return m;
    }

    @Test
    public void operationPerPhase() {
        filter.setPrintParameters(map("ParameterKeyTapeWidth", LWPrintTapeWidth.Normal_12mm, "ParameterKeyTapeWidthConfirmationRequired", 1));
        // TW 12 matches the 12 mm job, so the first block never reaches tape width confirmation.
        filter.setLwStatus(map("TW", 12, "TR", 0, "IR", 0, "TO", 0));
        // Before a job: continue, device error, busy, firmware updating.
        assertEquals(0, operation(DemandOperationPrint, DevicePhaseIdle, PrintCoreStatusIdle, PrintCoreDeviceStatusNoError, PrintCoreModelNumberLW1000P));
        // While idle, a device error such as cover open is returned as a nonzero code, 0x21,
        // instead of continuing.
        assertEquals(0x21, operation(DemandOperationPrint, DevicePhaseIdle, PrintCoreStatusIdle, PrintCoreDeviceStatusCoverOpen, PrintCoreModelNumberLW1000P));
        // A busy ST refuses even a tape feed.
        assertEquals(-4, operation(DemandOperationTapeFeed, DevicePhaseIdle, PrintCoreStatusPrinting, PrintCoreDeviceStatusNoError, PrintCoreModelNumberLW1000P));
        assertEquals(-5, operation(DemandOperationPrint, DevicePhaseIdle, PrintCoreStatusFirmwareUpdating, PrintCoreDeviceStatusNoError, PrintCoreModelNumberLW1000P));
        // Access refused: held by another host while idle, or busy.
        assertEquals(-6, operation(DemandOperationPrint, DevicePhaseOccupation, PrintCoreStatusIdle, PrintCoreDeviceStatusNoError, PrintCoreModelNumberLW1000P));
        // When the device is held elsewhere but also printing, the busy code -4 is expected, not
        // the occupation code -6.
        assertEquals(-4, operation(DemandOperationPrint, DevicePhaseOccupation, PrintCoreStatusPrinting, PrintCoreDeviceStatusNoError, PrintCoreModelNumberLW1000P));
        // During a job: any ST continues; an error a resume model clears by hand is a reprint.
        assertEquals(0, operation(DemandOperationPrint, DevicePhasePrinting, PrintCoreStatusPrinting, PrintCoreDeviceStatusNoError, PrintCoreModelNumberLW1000P));
        // The same cover-open error during a job gives -2, a reprint, on the LW-1000P.
        assertEquals(-2, operation(DemandOperationPrint, DevicePhasePrinting, PrintCoreStatusIdle, PrintCoreDeviceStatusCoverOpen, PrintCoreModelNumberLW1000P));
        // On the LW-600P it gives the error code 0x21 instead.
        assertEquals(0x21, operation(DemandOperationPrint, DevicePhasePrinting, PrintCoreStatusIdle, PrintCoreDeviceStatusCoverOpen, PrintCoreModelNumberLW600P));
        // A cancel from the printer ends the job with 0x20 even on the LW-1000P, with no reprint.
        assertEquals(0x20, operation(DemandOperationPrint, DevicePhasePrinting, PrintCoreStatusIdle, PrintCoreDeviceStatusPrinterCancel, PrintCoreModelNumberLW1000P));
        // Tape width confirmation: only a print whose width differs from the printer's tape.
        filter.setLwStatus(map("TW", 18, "TR", 0, "IR", 0, "TO", 0));
        // Status now says 18 mm against the 12 mm job, and confirmation is required, so a print
        // gets -3.
        assertEquals(-3, operation(DemandOperationPrint, DevicePhaseIdle, PrintCoreStatusIdle, PrintCoreDeviceStatusNoError, PrintCoreModelNumberLW1000P));
        // Only a print demand is checked against the tape width, so a tape width demand continues.
        assertEquals(0, operation(DemandOperationTapeWidth, DevicePhaseIdle, PrintCoreStatusIdle, PrintCoreDeviceStatusNoError, PrintCoreModelNumberLW1000P));
        filter.setPrintParameters(map("ParameterKeyTapeWidth", LWPrintTapeWidth.Normal_18mm, "ParameterKeyTapeWidthConfirmationRequired", 1));
        // Once the job's width matches the 18 mm tape, the print continues.
        assertEquals(0, operation(DemandOperationPrint, DevicePhaseIdle, PrintCoreStatusIdle, PrintCoreDeviceStatusNoError, PrintCoreModelNumberLW1000P));
    }

    @Test
    public void tapeWidthCodes() {
        assertEquals(PrintCoreTapeWidth.PrintCoreTapeWidthNone, filter.getTapeWidthFromLWStatusTWCode(0));
        // The high bit marks a cable tape: 0x80 | 36 is 0xA4, and it maps to 36 mm cable.
        assertEquals(PrintCoreTapeWidth.PrintCoreTapeWidth36mmCable, filter.getTapeWidthFromLWStatusTWCode(0x80 | 36));
        // A width with no matching code, such as 5, maps to Unknown rather than None.
        assertEquals(PrintCoreTapeWidth.PrintCoreTapeWidthUnknown, filter.getTapeWidthFromLWStatusTWCode(5));
    }

    @Test
    public void tapeKindCodes() {
        // valueOf takes the raw code 0x56 as well as an LWPrintTapeKind value.
        assertEquals(PrintCoreTapeKind.PrintCoreTapeKindDieCut3, PrintCoreTapeKind.valueOf(0x56));
        assertEquals(PrintCoreTapeKind.PrintCoreTapeKindDieCutCircle, PrintCoreTapeKind.valueOf(LWPrintTapeKind.DieCutCircle));
    }

    @Test
    public void rasterPacksGreyRowsMostSignificantBitFirstDarkAsOne() {
        // As unsigned values the pixels are 0,255,127,128,0,10,20,30,0,200; values below 128 pack
        // as 1 (dark), 128 and up as 0.
        byte[] grey = {0, (byte) 255, 127, (byte) 128, 0, 10, 20, 30, 0, (byte) 200};
        byte[] raster = new byte[2];
        assertEquals(0, filter.convertBitmapToRaster(10, 1, grey, raster));
        // Traced: pixels 0 to 7 give bits 1,0,1,0,1,1,1,1, which is 0xaf. Pixels 8 and 9 give 1,0,
        // and the six unused bits stay 0, which is 0x80.
        assertArrayEquals(new byte[] {(byte) 0xaf, (byte) 0x80}, raster);
        // Ten dots in a row need (10+7)/8 = 2 bytes, so a 1-byte buffer makes the call return an
        // error.
        assertNotEquals(0, filter.convertBitmapToRaster(10, 1, grey, new byte[1]));
    }
}
