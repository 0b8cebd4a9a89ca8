package com.epson.lwprint.sdk;

import java.util.Map;

/**
 * This interface is to be implemented by classes that receive the printers found by
 * {@link LWPrintDiscoverPrinter}. Set it with {@link LWPrintDiscoverPrinter#setCallback(LWPrintDiscoverPrinterCallback)}.
 */
public interface LWPrintDiscoverPrinterCallback {

    /**
     * Called when a printer is found.
     * @param discoverPrinter An instance of the LWPrintDiscoverPrinter object calling this function.
     * @param printerInfo Printer information (keys LWPrintDiscoverPrinter.PRINTER_INFO_*).
     */
    void onFindPrinter(LWPrintDiscoverPrinter discoverPrinter, Map<String, String> printerInfo);

    /**
     * Called when a printer is no longer available.
     * @param discoverPrinter An instance of the LWPrintDiscoverPrinter object calling this function.
     * @param printerInfo Printer information (keys LWPrintDiscoverPrinter.PRINTER_INFO_*).
     */
    void onRemovePrinter(LWPrintDiscoverPrinter discoverPrinter, Map<String, String> printerInfo);
}
