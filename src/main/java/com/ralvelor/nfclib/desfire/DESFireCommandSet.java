/*
 * Byte constants for command codes, card status codes and key-setting bit flags, used when APDUs
 * are built and responses are checked. CommandAPDU.getBytes compares its INS byte with
 * CMD_ISO_UPDATE_BINARY. Several names share one value, so a byte read from the card cannot always
 * be mapped back to a single name here.
 */
package com.ralvelor.nfclib.desfire;

class DESFireCommandSet {
	/**
	 * Values above 0x7F need the (byte) cast because Java bytes are signed; 0xAA is stored as -86,
	 * and comparisons must use a byte operand or the same cast.
	 */
	public static final byte CMD_AUTHENTICATE_AES = (byte) 0xAA;
	public static final byte CMD_EV2_AUTH_FIRST = (byte) 0x71;
	public static final byte CMD_EV2_AUTH_NON_FIRST = (byte) 0x77;
	/**
	 * Same value as RESP_ADDITIONAL_FRAME: the card signals more data with 0xAF, and the reader
	 * asks for the next frame with the same code.
	 */
	public static final byte CMD_ADDITIONAL_FRAME = (byte) 0xAF;
	public static final byte CMD_ABORT_TRANSACTION = (byte) 0xA7;

	public static final byte CMD_AUTHENTICATE_ISO = (byte) 0x1A;
	public static final byte CMD_CHG_KEY_SETTINGS = (byte) 0x54;
	public static final byte CMD_CHG_FILE_SETTINGS = (byte) 0x5F;
	public static final byte CMD_CLEAR_RECORDS = (byte) 0xEB;
	public static final byte CMD_COMMIT_TRANSACTION = (byte) 0xC7;
	public static final byte CMD_CREATE_APP = (byte) 0xCA;
	public static final byte CMD_CREATE_CYCLIC_FILE = (byte) 0xC0;
	public static final byte CMD_CREATE_LINEAR_FILE = (byte) 0xC1;
	public static final byte CMD_CREDIT = (byte) 0x0C;
	public static final byte CMD_DEBIT = (byte) 0xDC;
	public static final byte CMD_DELETE_APP = (byte) 0xDA;
	public static final byte CMD_DELETE_FILE = (byte) 0xDF;
	public static final byte CMD_FORMAT_CARD = (byte) 0xFC;
	public static final byte CMD_GET_AIDS = (byte) 0x6A;
	public static final byte CMD_GET_CREDIT = (byte) 0x6C;
	public static final byte CMD_GET_DF_NAMES = (byte) 0x6D;
	public static final byte CMD_GET_FILE_COUNTERS = (byte) 0xF6;
	public static final byte CMD_GET_FILE_SETTINGS = (byte) 0xF5;
	public static final byte CMD_GET_FREE_MEMORY = (byte) 0x6E;
	public static final byte CMD_GET_ISO_FIDS = (byte) 0x61;
	public static final byte CMD_GET_CARD_UID = (byte) 0x51;
	public static final byte CMD_GET_KEY_SETTINGS = (byte) 0x45;
	public static final byte CMD_GET_KEY_VERSION = (byte) 0x64;
	/**
	 * Shares 0x6C with CMD_GET_CREDIT, so the two names send the same byte.
	 */
	public static final byte CMD_GET_VALUE = (byte) 0x6C;
	public static final byte CMD_GET_VERSION = (byte) 0x60;
	public static final byte CMD_LIMITED_CREDIT = (byte) 0x1C;
	/**
	 * Same 0x00 as RESP_OPERATION_OK.
	 */
	public static final byte CMD_OPERATION_OK = (byte) 0x00;
	public static final byte CMD_READ_DATA = (byte) 0xBD;
	public static final byte CMD_READ_RECORDS = (byte) 0xBB;
	public static final byte CMD_EV2_CHANGE_KEY = (byte) 0xC6;
	public static final byte CMD_CHG_KEY = (byte) 0xC4;
	public static final byte CMD_READ_SIG = (byte) 0x3C;
	public static final byte CMD_SET_CONFIG = (byte) 0x5C;
	public static final byte CMD_WRITE_DATA = (byte) 0x3D;
	public static final byte CMD_WRITE_RECORD = (byte) 0x3B;
	public static final byte CMD_UPDATE_RECORD = (byte) 0xDB;
	public static final byte CMD_FINALIZE_KEYSET = (byte) 0x57;
	public static final byte CMD_INITIALIZE_KEYSET = (byte) 0x56;
	public static final byte CMD_ROLL_KEYSET = (byte) 0x55;
	public static final byte CMD_COMMIT_READER_ID = (byte) 0xC8;
	public static final byte CMD_CREATE_BACKUP_FILE = (byte) 0xCB;
	public static final byte CMD_CREATE_DATA_FILE = (byte) 0xCD;
	public static final byte CMD_CREATE_DELEGATE_APP = (byte) 0xC9;
	public static final byte CMD_CREATE_TRANSCATION_FILE = (byte) 0xCE;
	/**
	 * Both this name and CMD_CREATE_TRANSCATION_FILE hold 0xCE, which is also RESP_COUNT_ERROR.
	 */
	public static final byte CMD_CREATE_TRANSACTION_FILE = (byte) 0xCE;
	public static final byte CMD_CREATE_VALUE_FILE = (byte) 0xCC;
	public static final byte CMD_GET_DELGATE_APP_INFO = (byte) 0x69;

	public static final byte CMD_PREPARE_PC = (byte) 0xF0;
	public static final byte CMD_PROXIMITY_CHECK = (byte) 0xF2;
	public static final byte CMD_VERIFY_PC = (byte) 0xFD;
	public static final byte CMD_SELECT_APP = (byte) 0x5A;
	public static final byte CMD_SELECT_VC = (byte) 0x40;
	public static final byte CMD_DESELECT_VC = (byte) 0x48;
	public static final byte CMD_VC_SUPPORT = (byte) 0x42;
	public static final byte CMD_VC_SUPPORT_LAST = (byte) 0x4B;
	public static final byte CMD_ISO_EXT_AUTHENTICATE = (byte) 0x82;
	public static final byte CMD_ISO_GET_CHALLENGE = (byte) 0x84;
	public static final byte CMD_ISO_INT_AUTHENTICATE = (byte) 0x88;
	public static final byte CMD_ISO_READ_BINARY = (byte) 0xB0;
	public static final byte CMD_ISO_READ_RECORD = (byte) 0xB2;
	public static final byte CMD_ISO_SELECT_FILE = (byte) 0xA4;

	/**
	 * CommandAPDU.getBytes checks this INS value and, for it alone, drops the last byte (the Le
	 * byte) of the built APDU.
	 */
	public static final byte CMD_ISO_UPDATE_BINARY = (byte) 0xD6;
	public static final byte CMD_ISO_APPEND_RECORD = (byte) 0xE2;
	public static final byte CMD_RATS = (byte) 0xE0;
	public static final byte CMD_GET_FIDS = (byte) 0x6F;
	public static final byte CMD_WRITE_DATA_L4_CHAINING = (byte) 0x8D;
	public static final byte CMD_READ_DATA_L4_CHAINING = (byte) 0xAD;
	public static final byte CMD_AUTHENTICATE = (byte) 0x0A;

	/**
	 * Status codes below are compared with the status byte of a card response, not sent as
	 * commands.
	 */
	public static final byte RESP_OPERATION_OK = (byte) 0x00;

	/**
	 * ChainingAwareMIFAREAPDUHandler keeps requesting frames while SW1 is 0x91 and SW2 equals this
	 * value.
	 */
	public static final byte RESP_ADDITIONAL_FRAME = (byte) 0xAF;
	public static final byte CMD_READ_RECORDS_L4_CHAINING = (byte) 0xAB;
	public static final byte CMD_WRITE_RECORD_L4_CHAINING = (byte) 0x8B;
	public static final byte CMD_UPDATE_RECORD_L4_CHAINING = (byte) 0xBA;

	/**
	 * Each status code is a single byte; the same value can also appear among the command codes,
	 * as 0x1C does for CMD_LIMITED_CREDIT.
	 */
	public static final byte RESP_ILLEGAL_COMMAND_CODE = (byte) 0X1c;
	public static final byte RESP_INTEGRITY_ERROR = (byte) 0X1e;
	public static final byte RESP_NO_SUCH_KEY = (byte) 0X40;
	public static final byte RESP_LENGTH_ERROR = (byte) 0X7e;
	public static final byte RESP_PERMISSION_DENIED = (byte) 0X9d;
	public static final byte RESP_PARAMETER_ERROR = (byte) 0X9e;
	public static final byte RESP_APP_NOT_FOUND = (byte) 0XA0;
	public static final byte RESP_APP_INTEGRITY_ERROR = (byte) 0XA1;
	public static final byte RESP_AUTHENTICATION_ERROR = (byte) 0XAE;
	public static final byte RESP_BOUNDARY_ERROR = (byte) 0XBE;
	public static final byte RESP_COMMAND_ABORTED = (byte) 0XCA;
	public static final byte RESP_COUNT_ERROR = (byte) 0XCE;
	public static final byte RESP_CARD_DISABLED_ERROR = (byte) 0XCD;
	public static final byte RESP_CARD_INTEGRITY_ERROR = (byte) 0XC1;
	public static final byte RESP_FILE_NOT_FOUND = (byte) 0XF0;
	public static final byte RESP_FILE_INTEGRITY_ERROR = (byte) 0XF1;
	public static final byte RESP_DUPLICATE_ERROR = (byte) 0XDE;
	public static final byte RESP_EEPROM_ERROR = (byte) 0XEE;
	/**
	 * 0x0C is also CMD_CREDIT and RESP_PC_ERROR_FORMAT; which meaning applies depends on whether
	 * the byte was sent or received, and on the command.
	 */
	public static final byte RESP_NO_CHANGES = (byte) 0x0C;
	public static final byte RESP_OUT_OF_EEPROM = (byte) 0x0E;
	/**
	 * Same 0xCA as RESP_COMMAND_ABORTED and CMD_CREATE_APP.
	 */
	public static final byte RESP_PC_COMMAND_ABORTED = (byte) 0xCA;

	/**
	 * Values up to 0x7F fit a signed byte, so no cast is needed here.
	 */
	public static final byte RESP_PC_COMMAND_OVERFLOW = 0x07;
	public static final byte RESP_PC_ERROR_COMMAND_INVALID = 0x0B;
	public static final byte RESP_PC_ERROR_FORMAT = 0x0C;
	/**
	 * RESP_PC_OC_OPERATION_OK and RESP_PC_OPERATION_OK are the same 0x90 byte.
	 */
	public static final byte RESP_PC_OC_OPERATION_OK = (byte) 0x90;
	public static final byte RESP_PC_OPERATION_OK = (byte) 0x90;
	/**
	 * Shares 0x0B with RESP_PC_ERROR_COMMAND_INVALID.
	 */
	public static final byte RESP_UNKNOWN_ERROR = 0x0B;

	/* Key settings constants */

	/** Key settings two and three are present */
	public static final byte KSTWO_KSTTHREE_PRESENCE = 0x10;
	/**
	 * Create/Delete of additional application key sets is permitted by this
	 * application
	 */
	public static final byte KSTHREE_APPLICATION_KEY_SETS_ENABLED = 0x01;

	/** Application specific VC keys are enabled */
	public static final byte KSTHREE_APPLICATION_SPECIFIC_VCKEYS_ENABLED = 0x02;

	/**
	 * Like the other KSTHREE values it is one bit (0x01, 0x02, 0x04), so the flags can be joined
	 * with | into one key-setting-three byte and tested with &; for example 0x01 | 0x04 gives
	 * 0x05.
	 */
	public static final byte KSTHREE_APPLICATION_SPECIFIC_CAPABILITY_DATA_ENABLED = 0x04;

}
