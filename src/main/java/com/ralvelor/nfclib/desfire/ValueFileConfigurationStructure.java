/*
 * Holds the settings of a value file: a file number, lower and upper limits, a value and two
 * command flags. Instances are built only through getInstance and read back through getters.
 */
package com.ralvelor.nfclib.desfire;

public final class ValueFileConfigurationStructure {
	
	private final int fileNumber;
	
	private final int lowerLimit;
	
	private final int upperLimit;
	
	private final int value;
	
	private final boolean setFreeAccessToGetValueCommand;
	
	private final boolean enableLimitedCreditCommand;
	
	/**
	 * Private, so getInstance is the only way in; every field is final, so an instance never
	 * changes after construction.
	 */
	private ValueFileConfigurationStructure(int fileNumber, int lowerLimit, int upperLimit, int value, boolean setFreeAccessToGetValueCommand, boolean enableLimitedCreditCommand) {
		this.fileNumber = fileNumber;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
		this.value = value;
		this.setFreeAccessToGetValueCommand = setFreeAccessToGetValueCommand;
		this.enableLimitedCreditCommand = enableLimitedCreditCommand;
	}
	
	/**
	 * Passes the arguments straight through, with no check that lowerLimit <= value <= upperLimit
	 * or that the file number lies in any range.
	 */
	public static ValueFileConfigurationStructure getInstance(int fileNumber, int lowerLimit, int upperLimit, int value, boolean setFreeAccessToGetValueCommand, boolean enableLimitedCreditCommand) {
		return new ValueFileConfigurationStructure(fileNumber, lowerLimit, upperLimit, value, setFreeAccessToGetValueCommand, enableLimitedCreditCommand);
	}

	public final int getFileNumber() {
		return this.fileNumber;
	}

	public final int getLowerLimit() {
		return this.lowerLimit;
	}

	public final int getUpperLimit() {
		return this.upperLimit;
	}

	public final int getValue() {
		return this.value;
	}

	public final boolean isEnableLimitedCreditCommand() {
		return this.enableLimitedCreditCommand;
	}

	public final boolean isSetFreeAccessToGetValueCommand() {
		return this.setFreeAccessToGetValueCommand;
	}

	// Not implemented: always returns null.
	public final byte[] generateByteArrayRepresentation() {
		return null;
	}

}
