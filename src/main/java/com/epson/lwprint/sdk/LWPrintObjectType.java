package com.epson.lwprint.sdk;

/**
 * Kinds of object on a label, given to the printer with {@link LWPrint#setObjectType(java.util.Set)}.
 */
public enum LWPrintObjectType {
    /** A one-dimensional barcode */
    Barcode1D,
    /** A two-dimensional code (QR code, DataMatrix) */
    Barcode2D
}
