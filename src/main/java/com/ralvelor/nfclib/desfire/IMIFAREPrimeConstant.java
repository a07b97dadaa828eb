/*
 * Holds the class and instruction bytes used to build command APDUs. As interface fields, each one
 * is implicitly public, static and final.
 */
package com.ralvelor.nfclib.desfire;

interface IMIFAREPrimeConstant {

		/**
		 * 0x90 is the class byte for native DESFire commands wrapped in ISO 7816-4 APDUs. 0x00 is
		 * the ISO interindustry class used with the ISO select, read and update instructions.
		 */
		public byte	CLA_90 = (byte) 0x90;
		public byte	CLA_00 = (byte) 0x00;

		/**
		 * 0xAF is the DESFire code for continuing a multi-frame exchange.
		 */
		public byte ADDITIONAL_FRAME_COMMAND = (byte) 0xAF;
		public byte GET_VERSION_COMMAND = (byte) 0x60;
		public byte SELECT_PICC = (byte) 0xA4;
		public byte GET_FILE_ID = (byte) 0x6F;
		public byte GET_ISO_FILE_ID = (byte) 0x61;
		public byte LRP_AUTH_FIRST = (byte) 0x71;
		public byte LRP_AUTH_NONFIRST = (byte) 0x77;
		public byte CMD_ABORT_TRANSACTION = (byte) 0xA7;
		public byte CHANGE_KEY_COMMAND = (byte) 0xC4;
		public byte CHANGE_FILE_SETTINGS = (byte) 0x5F;
		public byte CREATE_TMAC_FILE_COMMAND = (byte) 0xCE;

		/**
		 * Default parameter bytes for commands that need no P1 or P2 value.
		 */
		public byte P2_DEFAULT =(byte) 0x00;
		public byte P1_DEFAULT =(byte) 0x00;

		public byte COMMIT_READERID_COMMAND = (byte) 0xC8;
		public byte CMD_COMMIT_TRANSACTION = (byte) 0xC7;
		public byte DELETE_TMAC_FILE_COMMAND = (byte) 0xDF;
		public byte DEBIT = (byte) 0xDC;
		public byte CREDIT = (byte) 0x0C;
		public byte LIMITED_CREDIT = (byte) 0x1C;
		public byte GET_FILE_COUNTERS = (byte) 0xF6;
		public byte GET_CARD_UID = (byte) 0x51;
		public byte CLEAR_RECORD_FILE_COMMAND = (byte) 0xEB;
		public byte READ_DATA_COMMAND = (byte) 0xAD;
		public byte READ_RECORDS_COMMAND = (byte) 0xAB;
		public byte GET_KEY_VERSION = (byte) 0x64;
		public byte WRITE_DATA_COMMAND = (byte) 0x8D;
		public byte WRITE_RECORD_COMMAND = (byte) 0x8B;
		public byte READ_SIGNATURE_COMMAND = (byte) 0x3C;
		public byte GET_TT_STATUS = (byte) 0xF7;
		public byte SET_CONFIGURATION_COMMAND = (byte) 0x5C;
		/**
		 * Same value as SET_CONFIGURATION_COMMAND, so the instruction byte alone cannot tell these
		 * two commands apart.
		 */
		public byte SET_DFNAME_COMMAND = (byte) 0x5C;
		public byte GET_FILE_SETTINGS = (byte) 0XF5;

		/**
		 * 0xB0 and 0xD6 are the ISO 7816-4 READ BINARY and UPDATE BINARY instructions, used with
		 * CLA_00.
		 */
		public byte READ_BINARY_COMMAND = (byte) 0xB0;
		public byte UPDATE_BINARY_COMMAND = (byte) 0xD6;
		public byte UPDATE_RECORD_COMMAND = (byte)0xBA;
		public byte GET_VALUE_COMMAND = (byte) 0x6C;

}
