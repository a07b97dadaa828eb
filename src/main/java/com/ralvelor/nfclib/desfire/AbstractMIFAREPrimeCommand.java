package com.ralvelor.nfclib.desfire;

import api.ILogger;
import crypto.cmac.AppLogger;

/**
 * This class provides minimal implementation to {@link IMIFAREPrimeCommand}
 * including logging. <b>This class is for internal use of library and shall not
 * be used elsewhere.</b>
 * 
 */
abstract class AbstractMIFAREPrimeCommand implements IMIFAREPrimeCommand {

	/**
	 * Tag is the runtime subclass's simple name, so each concrete command logs under its own name
	 * rather than this base class.
	 */
	private final String TAG = this.getClass().getSimpleName();
	private boolean isExecutionOver = false;

	private void logDebug(String msg) {
		((AppLogger) DESFireLightContext.getInstance().getLogger()).log(
				ILogger.LogLevel.DEBUG, TAG, msg);
	}

	private void logError(String msg) {
		((AppLogger) DESFireLightContext.getInstance().getLogger()).log(
				ILogger.LogLevel.ERROR, TAG, msg);
	}

	private void logInfo(String msg) {
		((AppLogger) DESFireLightContext.getInstance().getLogger()).log(
				ILogger.LogLevel.INFO, TAG, msg);
	}

	private void logWarning(String msg) {
		((AppLogger) DESFireLightContext.getInstance().getLogger()).log(
				ILogger.LogLevel.WARNING, TAG, msg);
	}

	@Override
	public boolean isExecutionOver() {
		return isExecutionOver;
	}

	/**
	 * Subclasses set this once their exchange with the card has finished; it starts false and
	 * nothing here resets it.
	 */
	public void setExecutionOver(boolean isExecutionOver) {
		this.isExecutionOver = isExecutionOver;
	}
}
