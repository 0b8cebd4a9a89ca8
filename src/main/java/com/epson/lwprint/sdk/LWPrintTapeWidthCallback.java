package com.epson.lwprint.sdk;

/**
 * This interface is to be implemented by classes that confirm the tape width during printing.
 *
 * Set an instance of this class to the LWPrint object with {@link LWPrint#setTapeWidthCallback(LWPrintTapeWidthCallback)}
 * and set ParameterKeyTapeWidthConfirmationRequired in the print parameters.
 */
public interface LWPrintTapeWidthCallback {

    /**
     * Called when the tape in the printer is not the tape width of the print parameters.
     * The print waits until {@link LWPrint#resumeOfPrint()} or {@link LWPrint#cancelPrint()} is called.
     * @param lwPrint An instance of the LWPrint object calling this function.
     * @param tapeWidth The tape width in the printer (LWPrintTapeWidth).
     */
    void onConfirmTapeWidth(LWPrint lwPrint, int tapeWidth);
}
