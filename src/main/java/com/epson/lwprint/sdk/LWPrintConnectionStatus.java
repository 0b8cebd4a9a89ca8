package com.epson.lwprint.sdk;

/**
 * This class encompasses device connection status.
 *
 */
public final class LWPrintConnectionStatus {
	
	/**
	 * Holds constants only and cannot be instantiated. 0 means success and every error is
	 * negative.
	 */
	private LWPrintConnectionStatus(){}

	/** No error */
	public static final int NoError = 0;
	/** Connection failed */
	public static final int ConnectionFailed = -1;
	/** Disconnected */
	public static final int Disconnected = -2;
	/** Printer is busy */
	public static final int DeviceBusy = -3;
	/** Out of memory */
	public static final int OutOfMemory = -4;
	/** Printer error */
	public static final int DeviceError = -5;
	/** Communication error */
	public static final int CommunicationError = -6;
	/** In use by other applications */
	public static final int OtherUsing = -1000;
}
