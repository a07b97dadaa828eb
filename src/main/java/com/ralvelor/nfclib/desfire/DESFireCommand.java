/*
 * Builds DESFire card commands, either in native framing (command byte followed by parameters and
 * data) or wrapped as ISO 7816 APDUs (CLA, INS, P1, P2, Lc, body, Le), and splits the assembled
 * bytes into frames no larger than a caller-given size. The constructors fill mHeader and usually
 * mData. Callers may then set mMAC or expectedDataLength, but only before the first call to
 * getDataToSend or a getFrame method, because those build mDataToSend once and cache it. Repeated
 * getFrame calls walk mFrameDataPointer through the cached bytes, and hasAdditionalFrame tells the
 * caller whether another call is needed. All byte joins go through the ByteUtils provider returned
 * by ServiceLocator.getProvider().
 */
package com.ralvelor.nfclib.desfire;

import crypto.BlockMode;
import nfc.card.ServiceLocator;
import app.update.ParcelUtils;
import crypto.cmac.ByteUtils;

import java.util.Arrays;

class DESFireCommand {

	/**
	 * Static state that, together with lastState, keyMask, keyShift and stateCounter, is read or
	 * updated only by decodeString; being static, it is shared by every instance.
	 */
	private static char decodeKey;

	private static int lastState;

	private static long keyMask = 5778681587709894879L;

	private static int keyShift;

	private static int stateCounter = 1;

	/**
	 * Frame prefix: for ISO it starts with the class byte and instruction, and the fifth byte is
	 * an Lc slot that the build step overwrites; for Native it starts with the command byte.
	 */
	public byte[] mHeader = null;

	/**
	 * Body appended after mHeader when the send buffer is built; null means the header alone is
	 * sent.
	 */
	public byte[] mData = null;

	/**
	 * Appended after mData; getDataToSend adds it only when mData is non-null, while both getFrame
	 * methods append it on its own.
	 */
	public byte[] mMAC = null;

	/**
	 * Cached send buffer; mDataToSendLength stays -1 until it is built, and later changes to
	 * header, data or MAC are ignored.
	 */
	private byte[] mDataToSend = null;

	private int mDataToSendLength = -1;

	/**
	 * Read only by getFrameDESFireEV2, where a value above 255 forces the three-byte extended Lc.
	 */
	private int expectedDataLength = -1;

	public static final byte NATIVE_ISO_CLA = (byte) 0x90;

	public final byte mCommand;

	/**
	 * Le byte appended as the last byte of ISO buffers when mAddLE is true.
	 */
	private byte mLE;

	private boolean mAddLE;

	public BlockMode.PaddingMethod paddingMethod = BlockMode.PaddingMethod.METHOD1;

	/**
	 * Offset in mDataToSend of the next byte to put into a frame; 0 marks that the first frame is
	 * still to be built.
	 */
	private int mFrameDataPointer = 0;

	/**
	 * Starts true so that the first Native getFrame call returns a frame instead of null.
	 */
	private boolean mHasAdditionalFrame = true;

        public static ServiceLocator serviceLocator;

	public boolean mIsMacDataIncomplete = false;

	public final IDESFireEV1.CommandSet mCmdSet;

	public final IDESFireEV1.CommunicationType mComType;

	/**
	 * Rejects null or empty data with exceptions whose messages come from decodeString.
	 */
	public DESFireCommand(byte command, byte[] data, IDESFireEV1.CommunicationType comType, IDESFireEV1.CommandSet cmdSet) {
		mCommand = command;

                if (data == null) {
                    throw new NullPointerException((decodeString("","",-746875041,(char)0, "") ).intern());
                }
                if (data.length == 0) {
                    throw new IllegalArgumentException((decodeString("","",-303100476,(char)0, "") ).intern());
                }

		switch (cmdSet) {
		case ISO:
			mHeader = new byte[] {NATIVE_ISO_CLA, command, 0, 0, 0}; // 90 INS 00 00 Lc, Lc set in getDataToSend
			// Data is placed inside mHeader and mData stays null. For example, data {01, 02} gives
			// mHeader {90, INS, 00, 00, 00, 01, 02}, which getDataToSend turns into 8 bytes with
			// Lc 2 and a trailing Le of 0.
			mHeader = ((ByteUtils) ServiceLocator.getProvider()).concatAll(mHeader, data);
			mLE = 0;
			mAddLE = true;
			break;

		case Native:
			// Native header is the command byte followed directly by the data.
			mHeader = ((ByteUtils) ServiceLocator.getProvider()).prependByte(command, data);
			mAddLE = false;
			break;

		default:
			break;
		}

		mCmdSet = cmdSet;
		mComType = comType;
	}

	public DESFireCommand(byte cmd, byte p1, byte p2, byte length, IDESFireEV1.CommunicationType comType) {
		// CLA 0 and no Lc slot, so the built buffer is these four bytes plus the Le byte given as
		// length.
		mHeader = new byte[] {0, cmd, p1, p2};
		mCommand = cmd;
		mLE = length;
		mAddLE = true;
		mCmdSet = IDESFireEV1.CommandSet.ISO;
		mComType = comType;
	}

	/**
	 * params may be null and data may be empty, but data must not be null.
	 */
	public DESFireCommand(byte command, byte[] params, byte[] data, IDESFireEV1.CommunicationType comType, IDESFireEV1.CommandSet cmdSet) {
		if (data == null) {
                    throw new NullPointerException((decodeString("","",-243101871,(char)0, "") ).intern());
		}

		mCommand = command;

		switch (cmdSet) {
		case ISO:
			// The Lc slot is reserved only when a body will follow; with no body the build step
			// would drop it anyway.
			if (data.length > 0) {
				mHeader = new byte[]{NATIVE_ISO_CLA, command, 0, 0, 0}; // Lc slot: data follows
			} else {
				mHeader = new byte[]{NATIVE_ISO_CLA, command, 0, 0};
			}
                        // ISO params are appended after the header (after the Lc slot if one
                        // exists), so they become part of the counted body.
                        if (params != null) {
                            mHeader = ((ByteUtils) ServiceLocator.getProvider()).concatAll(mHeader, params);
                        }
			mLE = 0;
			mAddLE = true;
			break;

		case Native:
                    if (params != null) {
                        mHeader = ((ByteUtils) ServiceLocator.getProvider()).prependByte(command, params);
                    } else {
                        mHeader = ((ByteUtils) ServiceLocator.getProvider()).concatWithHead(command, new byte[0][]);
                    }

                    mAddLE = false;
			break;

		default:
			break;
		}

		// Copies data so that later changes to the caller's array do not alter the command.
		mData = Arrays.copyOf(data, data.length);

		mCmdSet = cmdSet;
		mComType = comType;
	}

	/**
	 * CLA 0 with an Lc slot and a caller-chosen Le byte, always using ISO framing.
	 */
	public DESFireCommand(byte command, byte p1, byte p2, byte[] data, byte le, IDESFireEV1.CommunicationType comType) {
		mCommand = command;
		mHeader = new byte[] {0, command, p1, p2, 0};
		mLE = le;
		mAddLE = true;

		if (data == null) {
                    throw new NullPointerException((decodeString("","",-243101871,(char)0, "") ).intern());
		} else {
			mData = Arrays.copyOf(data, data.length);
		}

		mCmdSet = IDESFireEV1.CommandSet.ISO;
		mComType = comType;
	}

	public DESFireCommand(byte command, byte p1, byte p2, byte[] data, IDESFireEV1.CommunicationType comType) {
		mCommand = command;
		mHeader = new byte[] {0, command, p1, p2, 0};
		// No Le is appended, so mLE keeps its default of 0 and is never sent.
		mAddLE = false;

		if (data == null) {
                    throw new NullPointerException((decodeString("","",-243101871,(char)0, "") ).intern());
		} else {
			mData = Arrays.copyOf(data, data.length);
		}

		mCmdSet = IDESFireEV1.CommandSet.ISO;
		mComType = comType;
	}

	/**
	 * Command without data: ISO gives 90 INS 00 00 plus Le, Native gives just the command byte.
	 */
	public DESFireCommand(byte command, IDESFireEV1.CommunicationType comType, IDESFireEV1.CommandSet cmdSet) {
		mCommand = command;

		switch (cmdSet) {
		case ISO:
			mHeader = new byte[] {NATIVE_ISO_CLA, command, 0, 0}; // no data: 90 INS 00 00, then Le
			mLE = 0;
			mAddLE = true;
			break;

		case Native:
                    mHeader = ((ByteUtils) ServiceLocator.getProvider()).concatWithHead(command, new byte[0][]);
                    mAddLE = false;
			break;

		default:
			break;
		}

		mCmdSet = cmdSet;
		mComType = comType;
	}

	/**
	 * Returns appropriate Command Code i.e byte corresponding to the Command
	 *
	 * @return (byte)
	 */

	public final byte getCommand() {
		// The instruction byte sits at index 0 in Native headers and at index 1 after the class
		// byte in ISO headers; any other command set yields 0.
		switch (mCmdSet) {
		case Native:
			return mHeader[0];

		case ISO:
			return mHeader[1];
		}

		return 0;
	}

	public byte getCommandCode() {
		return mCommand;
	}

	/**
	 * Builds the send buffer on the first call and returns the same cached array afterwards, so
	 * callers that change it also change later results.
	 */
	public final byte[] getDataToSend() {
		if (mDataToSendLength == -1) {
			if (mHeader != null) {
				mDataToSend = Arrays.copyOf(mHeader, mHeader.length);
			}

			if (mData != null) {
				mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(mDataToSend, mData, mMAC);
			}

			// Fixes the ISO Lc byte from the actual body size. Header {90, INS, 00, 00, 00} plus 3
			// data bytes gives length 8 and Lc 3; Le then makes 9 bytes. The cast keeps only the
			// low 8 bits of the length.
			if (mCmdSet == IDESFireEV1.CommandSet.ISO) {
				if (mDataToSend.length > 4) {
					if (mDataToSend.length - 5 > 0) {
						mDataToSend[4] = (byte)(mDataToSend.length - 5);
					} else {
						// Only the Lc slot is present with no body, so the buffer is cut back to
						// four bytes and no Lc is sent.
						mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(Arrays.copyOfRange(mDataToSend, 0, 4));
					}
				}

				if (mAddLE) {
					mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(mDataToSend, new byte[] {mLE});
				}
			}

			mDataToSendLength = mDataToSend.length;
		}

		return mDataToSend;
	}

    // This function build the data frame to send to DESFire card.
    // Parameter maxFrameSize defines the maximum frame size.
    public final byte[] getFrameDESFireEV1(int maxFrameSize) {
        // Builds the buffer as getDataToSend does, except that the MAC is appended even without
        // data, and ISO buffers of four bytes or fewer also go through the copy to their first
        // four bytes.
        if (this.mDataToSendLength == -1) {
            if (this.mHeader != null) {
                this.mDataToSend = Arrays.copyOf(this.mHeader, this.mHeader.length);
            }
            if (this.mData != null) {
                this.mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(this.mDataToSend, this.mData);
            }
            if (this.mMAC != null) {
                this.mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(this.mDataToSend, this.mMAC);
            }
            if (this.mCmdSet == IDESFireEV1.CommandSet.ISO) {
                if (this.mDataToSend.length - 5 > 0) {
                    this.mDataToSend[4] = (byte) (this.mDataToSend.length - 5);
                } else {
                    this.mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(Arrays.copyOfRange(this.mDataToSend, 0, 4));
                }
                if (this.mAddLE) {
                    this.mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(this.mDataToSend, new byte[]{this.mLE});
                }
            }
            this.mDataToSendLength = this.mDataToSend.length;
        }
        // The ISO branch never checks mHasAdditionalFrame, so the caller must stop calling once
        // hasAdditionalFrame returns false.
        switch (this.mCmdSet) {
            case ISO:
                if (this.mDataToSendLength <= maxFrameSize) {
                    byte[] tempBuffis = Arrays.copyOf(this.mDataToSend, this.mDataToSendLength);
                    this.mFrameDataPointer = this.mDataToSendLength;
                    this.mHasAdditionalFrame = false;
                    return tempBuffis;
                } else if (!(this.mDataToSend[0] == NATIVE_ISO_CLA)) {
                    byte[] tempBuffis2 = Arrays.copyOf(this.mDataToSend, maxFrameSize);
                    this.mFrameDataPointer = this.mDataToSendLength;
                    this.mHasAdditionalFrame = false;
                    return tempBuffis2;
                } else if (this.mCommand != -115 && this.mCommand != -117) {
                    // First chained frame: header plus maxFrameSize-6 body bytes, then Lc is
                    // rewritten and Le 0 is placed last. With maxFrameSize 60 this is 5 + 54 + 1 =
                    // 60 bytes, and the pointer moves to 59.
                    if (this.mFrameDataPointer == 0) {
                        byte[] mDataToSendIsoFrame = new byte[maxFrameSize];
                        System.arraycopy(this.mDataToSend, 0, mDataToSendIsoFrame, 0, maxFrameSize - 1);
                        mDataToSendIsoFrame[4] = (byte) (maxFrameSize - 6);
                        mDataToSendIsoFrame[maxFrameSize - 1] = 0;
                        this.mFrameDataPointer = maxFrameSize - 1;
                        return mDataToSendIsoFrame;
                    } else if (this.mDataToSendLength - this.mFrameDataPointer <= maxFrameSize - 5) {
                        byte[] mDataToSendIsoFrame2 = new byte[((this.mDataToSendLength - this.mFrameDataPointer) + 5)];
                        System.arraycopy(new byte[]{NATIVE_ISO_CLA, (byte) 0xAF, 0, 0, (byte) (this.mDataToSendLength - this.mFrameDataPointer - 1)}, 0, mDataToSendIsoFrame2, 0, 5);
                        System.arraycopy(this.mDataToSend, this.mFrameDataPointer, mDataToSendIsoFrame2, 5, this.mDataToSendLength - this.mFrameDataPointer);
                        this.mFrameDataPointer = this.mDataToSendLength;
                        this.mHasAdditionalFrame = false;
                        return mDataToSendIsoFrame2;
                    } else {
                        // Middle chained frame: continuation header, maxFrameSize-6 body bytes and
                        // a closing Le 0, which fills exactly maxFrameSize bytes.
                        byte[] mDataToSendIsoFrame3 = new byte[maxFrameSize];
                        System.arraycopy(new byte[]{NATIVE_ISO_CLA, (byte) 0xAF, 0, 0, (byte) (maxFrameSize - 6)}, 0, mDataToSendIsoFrame3, 0, 5);
                        System.arraycopy(this.mDataToSend, this.mFrameDataPointer, mDataToSendIsoFrame3, 5, maxFrameSize - 6);
                        mDataToSendIsoFrame3[maxFrameSize - 1] = 0;
                        this.mFrameDataPointer += maxFrameSize - 6;
                        return mDataToSendIsoFrame3;
                    }
                } else {
                    this.mHasAdditionalFrame = false;
                    return this.mDataToSend;
                }
            case Native:
                byte[] frame;
                // Once the last Native frame is out, further calls return null.
                if (!this.mHasAdditionalFrame) {
                    return null;
                } else if (this.mFrameDataPointer == 0) {
                    // The first Native frame is raw bytes with no prefix, up to maxFrameSize
                    // bytes.
                    if (this.mDataToSendLength > maxFrameSize) {
                        frame = ((ByteUtils) ServiceLocator.getProvider()).concatAll(null, Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mFrameDataPointer + maxFrameSize));
                        this.mFrameDataPointer += maxFrameSize;
                    } else {
                        frame = ((ByteUtils) ServiceLocator.getProvider()).concatAll(null, Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mDataToSendLength));
                        this.mHasAdditionalFrame = false;
                        this.mFrameDataPointer = this.mDataToSendLength;
                    }
                } else if (this.mDataToSendLength - this.mFrameDataPointer <= maxFrameSize - 1) {
                    this.mHasAdditionalFrame = false;
                    frame = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[]{-81}, Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mDataToSendLength));
                    this.mFrameDataPointer = this.mDataToSendLength;
                } else {
                    frame = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[]{-81}, Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mFrameDataPointer + maxFrameSize - 1));
                    this.mFrameDataPointer += maxFrameSize - 1;
                }
                return frame;
            default:
                return null;
        }
    }

    // This function build the data frame to send to DESFire card.
    // Parameter maxFrameSize defines the maximum frame size.
    public final byte[] getFrameDESFireEV2(int maxFrameSize) {
        // Same build as getFrameDESFireEV1, except that ISO bodies can switch to extended length.
        if (this.mDataToSendLength == -1) {
            if (this.mHeader != null) {
                this.mDataToSend = Arrays.copyOf(this.mHeader, this.mHeader.length);
            }
            if (this.mData != null) {
                this.mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(this.mDataToSend, this.mData);
            }
            if (this.mMAC != null) {
                this.mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(this.mDataToSend, this.mMAC);
            }
            if (this.mCmdSet == IDESFireEV1.CommandSet.ISO) {
                if (this.mDataToSend.length - 5 > 0) {
                    byte[] dataLength = null;
                    // A buffer over 255 bytes, or an expected response over 255 bytes, switches to
                    // extended length: the single Lc byte becomes 00 followed by two length bytes.
                    if (this.mDataToSend.length > 255 || this.expectedDataLength > 255) { //Extended APDU

                        // The body length excludes the four header bytes and the one-byte Lc slot
                        // that is being replaced.
                        int intDataLength = this.mDataToSend.length - 5;
                        dataLength = ((ByteUtils) ServiceLocator.getProvider()).intToLeBytes(intDataLength, 2);
                        dataLength = ((ByteUtils) ServiceLocator.getProvider()).reverse(dataLength);
                        dataLength = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[]{0}, dataLength);

                        ByteUtils byteUtils = (ByteUtils) ServiceLocator.getProvider();
                        byte[] header = this.mDataToSend;
                        byte[] body = new byte[0];
                        byte[] tail = new byte[0];

                        // Rebuilds the buffer as the first four header bytes, the three-byte Lc,
                        // and everything after the old Lc slot. For a 300-byte body, 305 bytes
                        // become 4 + 3 + 300 = 307.
                        if (header != null && header.length != 0 && dataLength != null && dataLength.length != 0) {
                            body = dataLength;
                            tail = header;
                            if (5 > header.length) {
                                tail = new byte[0];
                            } else {
                                tail = Arrays.copyOfRange(header, 5, header.length);
                                header = Arrays.copyOfRange(header, 0, 4);
                                tail = byteUtils.concat(byteUtils.concat(header, body), tail);
                            }
                        }

                        this.mDataToSend = tail;
                        // The appended 0 comes before mLE, so with mAddLE set the buffer ends with
                        // the two Le bytes 00 and mLE.
                        this.mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).appendByte(this.mDataToSend, (byte) 0);
                    } else {
                        this.mDataToSend[4] = (byte) (this.mDataToSend.length - 5);
                    }
                } else {
                    this.mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(Arrays.copyOfRange(this.mDataToSend, 0, 4));
                }
                if (this.mAddLE) {
                    this.mDataToSend = ((ByteUtils) ServiceLocator.getProvider()).concatAll(this.mDataToSend, new byte[]{this.mLE});
                }
            }

            this.mDataToSendLength = this.mDataToSend.length;
        }
        // Frame splitting matches getFrameDESFireEV1. The chaining branches still write a single
        // Lc byte at index 4.
        switch (this.mCmdSet) {
            case ISO:
                if (this.mDataToSendLength <= maxFrameSize) {
                    byte[] tempBuffis = Arrays.copyOf(this.mDataToSend, this.mDataToSendLength);
                    this.mFrameDataPointer = this.mDataToSendLength;
                    this.mHasAdditionalFrame = false;
                    return tempBuffis;
                } else if (!(this.mDataToSend[0] == NATIVE_ISO_CLA)) {
                    byte[] tempBuffis2 = Arrays.copyOf(this.mDataToSend, maxFrameSize);
                    this.mFrameDataPointer = this.mDataToSendLength;
                    this.mHasAdditionalFrame = false;
                    return tempBuffis2;
                } else if (this.mCommand != -115 && this.mCommand != -117) {
                    if (this.mFrameDataPointer == 0) {
                        byte[] mDataToSendIsoFrame = new byte[maxFrameSize];
                        System.arraycopy(this.mDataToSend, 0, mDataToSendIsoFrame, 0, maxFrameSize - 1);
                        mDataToSendIsoFrame[4] = (byte) (maxFrameSize - 6);
                        mDataToSendIsoFrame[maxFrameSize - 1] = 0;
                        this.mFrameDataPointer = maxFrameSize - 1;
                        return mDataToSendIsoFrame;
                    } else if (this.mDataToSendLength - this.mFrameDataPointer <= maxFrameSize - 5) {
                        byte[] mDataToSendIsoFrame2 = new byte[((this.mDataToSendLength - this.mFrameDataPointer) + 5)];
                        System.arraycopy(new byte[]{NATIVE_ISO_CLA, (byte) 0xAF, 0, 0, (byte) (this.mDataToSendLength - this.mFrameDataPointer - 1)}, 0, mDataToSendIsoFrame2, 0, 5);
                        System.arraycopy(this.mDataToSend, this.mFrameDataPointer, mDataToSendIsoFrame2, 5, this.mDataToSendLength - this.mFrameDataPointer);
                        this.mFrameDataPointer = this.mDataToSendLength;
                        this.mHasAdditionalFrame = false;
                        return mDataToSendIsoFrame2;
                    } else {
                        byte[] mDataToSendIsoFrame3 = new byte[maxFrameSize];
                        System.arraycopy(new byte[]{NATIVE_ISO_CLA, (byte) 0xAF, 0, 0, (byte) (maxFrameSize - 6)}, 0, mDataToSendIsoFrame3, 0, 5);
                        System.arraycopy(this.mDataToSend, this.mFrameDataPointer, mDataToSendIsoFrame3, 5, maxFrameSize - 6);
                        mDataToSendIsoFrame3[maxFrameSize - 1] = 0;
                        this.mFrameDataPointer += maxFrameSize - 6;
                        return mDataToSendIsoFrame3;
                    }
                } else {
                    this.mHasAdditionalFrame = false;
                    return this.mDataToSend;
                }
            case Native:
                byte[] frame;
                if (!this.mHasAdditionalFrame) {
                    return null;
                }
                // Native frames match getFrameDESFireEV1 with the size tests inverted and their
                // branches swapped, so the results are the same.
                if (this.mFrameDataPointer == 0) {
                    if (this.mDataToSendLength <= maxFrameSize) {
                        frame = ((ByteUtils) ServiceLocator.getProvider()).concatAll(null, Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mDataToSendLength));
                        this.mHasAdditionalFrame = false;
                        this.mFrameDataPointer = this.mDataToSendLength;
                    } else {
                        frame = ((ByteUtils) ServiceLocator.getProvider()).concatAll(null, Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mFrameDataPointer + maxFrameSize));
                        this.mFrameDataPointer += maxFrameSize;
                    }
                } else if (this.mDataToSendLength - this.mFrameDataPointer > maxFrameSize - 1) {
                    frame = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[]{-81}, Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mFrameDataPointer + maxFrameSize - 1));
                    this.mFrameDataPointer += maxFrameSize - 1;
                } else {
                    this.mHasAdditionalFrame = false;
                    frame = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[]{-81}, Arrays.copyOfRange(this.mDataToSend, this.mFrameDataPointer, this.mDataToSendLength));
                    this.mFrameDataPointer = this.mDataToSendLength;
                }
                return frame;
            default:
                return null;
        }
    }

	public final byte[] getHeader() {

		// Native returns the bytes after the command byte. ISO returns the first five bytes, and
		// Arrays.copyOfRange pads a four-byte header with a zero. Any other command set returns
		// null.
		switch (mCmdSet) {
		case Native:
			return Arrays.copyOfRange(mHeader, 1, mHeader.length);

		case ISO:
			return Arrays.copyOfRange(mHeader, 0, 5);
		}
		return null;
	}

	/**
	 * Returns whether a command has additional frame or not, i.e would need to send another command
	 * after reading response from current command.
	 */

	public final boolean hasAdditionalFrame() {
		return mHasAdditionalFrame;
	}

	/**
	 * Must be called before the first getFrameDESFireEV2 call, since the length choice is cached
	 * with the buffer.
	 */
	public void setExpectedDataLength(int expectedDataLength) {
		this.expectedDataLength = expectedDataLength;
	}

    // Decodes an encoded string using the given seeds and the static key material.
    private static String decodeString(String str,String obj,int egl,char decoder, String key){
        char[] keyChars = null;
        char[] objChars = null;
        char[] strChars = null;
        // Each call also advances the shared lastState and stateCounter, both kept in 0..127 by
        // the % 128 steps.
        if (key != null){
            int next = stateCounter + 97;
            lastState = next % 128;
            keyChars = key.toCharArray();
        }
        if (obj != null){
            int next = stateCounter + 3;
            lastState = next % 128;
            objChars = obj.toCharArray();
        }
        if (str != null){
            int next = lastState + 81;
            stateCounter = next % 128;
            strChars = str.toCharArray();
        }
        // Works on copies so the caller's strings stay unchanged while the two arrays are mixed.
        char[] dad = objChars.clone();
        char[] mul = strChars.clone();
        dad[0] = (char)(decoder ^ dad[0]);
        // Adds the low 16 bits of egl to the third char of the str copy before mixing.
        mul[2] += (char)egl;
        int limit = keyChars.length;
        char[] horse = new char[limit];
        // Each round first lets ParcelUtils.mixChars update both arrays, then XORs the key char
        // with dad at index (i+3)%4 and the static key values. The cast keeps the low 16 bits of
        // the long produced by keyMask.
        for (int i = 0; i < limit; i++) {
            ParcelUtils.mixChars(dad, mul, i);
            horse[i] = (char) (int) (keyChars[i] ^ dad[(i + 3) % 4] ^ keyMask ^ keyShift ^ decodeKey);
        }
        return new String(horse);
	}
}
