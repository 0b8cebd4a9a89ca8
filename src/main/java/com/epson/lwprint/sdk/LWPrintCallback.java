package com.epson.lwprint.sdk;

/**
 * This interface is to be implemented by classes that respond to device events.
 * 
 * To handle device events, follow these steps:
 * <ol>
 * <li>Create a class which implements this interface, or create a class which extends one of its subclasses.</li>
 * <li>Set an instance of this class to the LWPrint object, using the {@link LWPrint#setDelegate(LWPrintCallback)} method.</li>
 * </ol>
 * 
 * You can use an anonymous declaration of a class which implements this interface in order to handle device events.
 * 
 * 
 */
public interface LWPrintCallback {

	/**
	 * Called after print operation has changed phase.
	 * Print operation has multiple phases.
	 * @param lwPrint An instance of the LWPrint object calling this function.
	 * @param phase Print operation phase number after it has changed. 
	 * The phase number may be smaller or greater than the phase number before the change.
	 * Phase number is not defined in this version, and is predetermined by the printer model.
     * <table>
     * <caption>Phase</caption>
     * <tr><th colspan="1">Phase Number</th><th colspan="1">Description</th></tr>
     * <tr><td colspan="1">6</td><td colspan="1">All of the print preparation is completed, and a print execution command is sent to the printer.</td></tr>
	 * </table>
	 */
    void onChangePrintOperationPhase(LWPrint lwPrint, int phase);

    /**
     * Called after print operation has suspended.
     * @param lwPrint An instance of the LWPrint object calling this function.
     * @param phase Print operation phase number after it has suspended.  The phase number here will be equal to the value previously reported by LWPrintCallback.onChangePrintOperationPhase() . 
     * @param suspendInfo Gives suspend information.
     */
    void onSuspendPrintOperation(final LWPrint lwPrint, int phase, int suspendInfo);

    /**
     * Called after print operation has stopped.
     * @param lwPrint An instance of the LWPrint object calling this function.
     * @param phase Print operation phase number after it has stopped.  The phase number here will be equal to the value previously reported by LWPrintCallback.onChangePrintOperationPhase() . 
     * @param abortInfo Gives stop information.
     */
    void onAbortPrintOperation(final LWPrint lwPrint, int phase, int abortInfo);

    /**
     * Called after tape feed operation has changed phase.
     * Tape feed operation has multiple phases.
     * @param lwPrint An instance of the LWPrint object calling this function.
     * @param phase Tape feed operation phase number after it has changed.  The phase number may be smaller or greater than the phase number before the change.  Phase number is not defined in this version, and is predetermined by the printer model.
     * <table>
     * <caption>Phase</caption>
     * <tr><th colspan="1">Phase Number</th><th colspan="1">Description</th></tr>
     * <tr><td colspan="1">2</td><td colspan="1">Cutting</td></tr>
     * <tr><td colspan="1">3</td><td colspan="1">Cutting is completed</td></tr>
	 * </table>
     */
    void onChangeTapeFeedOperationPhase(final LWPrint lwPrint, int phase);
    
    /**
     * Called after tape feed operation has stopped.
     * @param lwPrint An instance of the LWPrint object calling this function.
     * @param phase Tape feed operation number after it has stopped.
     * @param abortInfo Gives stop information.
     */
    void onAbortTapeFeedOperation(final LWPrint lwPrint, int phase, int abortInfo);
}
