package com.epson.lwprint.sdk;

/**
 * Specify types of connection to search for printers to connect.
 * 
 *
 */
public enum LWPrintDiscoverConnectionType {
	/** All - Both Bluetooth and network are searched for printers. */
	ConnectionTypeAll(0),
	/** Network - Only the network is searched for printers. */
	ConnectionTypeNetwork(1),
	/** Bluetooth - Only Bluetooth is searched for printers. */
	ConnectionTypeBluetooth(2);
	
	/**
	 * This is the integer code of the connection type, separate from the enum ordinal.
	 */
	private int intValue;
    private LWPrintDiscoverConnectionType(int anIntValue) {
       intValue = anIntValue;
    }
    
    public int getIntValue() {
       return intValue;
    }
    
    /**
     * Looks up by integer code and returns null for an unknown code. This overload is separate
     * from the built-in valueOf(String).
     */
    public static LWPrintDiscoverConnectionType valueOf(int anIntValue) {
       for (LWPrintDiscoverConnectionType t : values()) {
          if (t.getIntValue() == anIntValue)
             return t;
       }
       return null;
    }
}
