/*
 * Converts a string that contains an enum's simple name into that enum's constant.
 */
package com.epson.lwprint.sdk.formdata;

import com.epson.lwprint.sdk.LWPrintLogger;

public class Utils {


    /**
     * Takes everything after the first occurrence of the enum's simple name as the constant name;
     * for enum Color, "kColorRed" gives Color.Red. Null value, absent type name or unknown
     * constant give null; only the last case logs a warning.
     */
    public static <T extends Enum<T>> T getEnumValue(Class<T> enumType, String value) {

        String  enumTypeName        = enumType.getSimpleName();
        int     enumTypeNameLength  = enumTypeName.length();
        T       enumValue           = null;

        if (value != null) {
            int index = value.indexOf(enumTypeName);

            if (index != -1) {
                String valueName = value.substring(index + enumTypeNameLength);

                try {
                    enumValue = Enum.valueOf(enumType, valueName);
                } catch (Exception ex) {
                    String error = "value \"" + value + "\" does not exist.";
                    LWPrintLogger.w("Print SDK Error!", error);
                }
            }
        }

        return enumValue;
    }

    private Utils() {
    }
}
