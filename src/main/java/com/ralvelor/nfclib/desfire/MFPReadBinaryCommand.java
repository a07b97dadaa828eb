/*
 * Builds an ISO 7816 READ BINARY APDU (class byte 00) from an optional file ID, an offset and a
 * length, and keeps the raw bytes the card returns. generateAPDU first rejects a negative offset
 * or a non-positive length, then picks P1: a non-empty file ID is packed into P1 with the top bit
 * set and caps the offset at one byte, while a missing or empty one puts the offset's high seven
 * bits in P1. Both communication-mode methods refuse an authenticated session with a
 * ParameterException, and the error texts come from decodeString. returnResponse yields data only
 * after handleResponse has run.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.CLA_00;
import static com.ralvelor.nfclib.desfire.IMIFAREPrimeConstant.READ_BINARY_COMMAND;

import exceptions.ParameterException;

import nfc.card.ServiceLocator;

import crypto.cmac.ByteUtils;

import java.util.Objects;

class MFPReadBinaryCommand extends AbstractMIFAREPrimeCommand {
    private static char[] alphabet = {};
    // Rolling counters mixed into the control flow.
    private static int handlerState = 1;
    private static int lastState;
    /**
     * Not final because generateAPDU replaces it with the provider's reverse of the array, so a
     * second generateAPDU call works on the already transformed bytes.
     */
    private byte[] fileId;
    /**
     * Null until handleResponse stores the response data.
     */
    private byte[] isoReadResponse;
    private final int length;
    private final int offset;

    public MFPReadBinaryCommand(byte[] fileId, int offset, int length) {
        this.fileId = fileId;
        this.offset = offset;
        this.length = length;
    }

    // Decodes an obfuscated string: bit expansion, rotation, optional reversal and offset.
    private static String decodeString(boolean reverse, String input, int[] modeParams) {
        try {
            int next = handlerState + 47;
            lastState = next % 128;
            int parity = next % 2;
            byte[] bits = input != null ? input.getBytes("") : null;
            int index = 0;
            int start = modeParams[0];
            int length = modeParams[1];
            int subtract = modeParams[2];
            int skip = modeParams[3];
            char[] out = new char[length];
            System.arraycopy(alphabet, start, out, 0, out.length);
            boolean hasBits = bits != null;
            if (hasBits) {
                char[] transformed = new char[out.length];
                char prev = 0;
                for (int i = 0; i < out.length; ++i) {
                    int value;
                    if (bits[i] == 1) {
                        value = ((out[i] << 1) + 1) - prev;
                    } else {
                        value = (out[i] << 1) - prev;
                        int nextA = handlerState + 69;
                        lastState = nextA % 128;
                        int parityA = nextA % 2;
                    }
                    transformed[i] = (char) value;
                    prev = transformed[i];
                    int nextB = lastState + 121;
                    handlerState = nextB % 128;
                    int parityB = nextB % 2;
                }
                out = transformed;
            }

            if (skip > 0) {
                char[] temp = new char[out.length];
                System.arraycopy(out, 0, temp, 0, temp.length);
                int count = out.length - skip;
                System.arraycopy(temp, 0, out, count, skip);
                System.arraycopy(temp, skip, out, 0, count);
            }

            if (reverse) {
                char[] reversed = new char[out.length];
                for (int i = 0; i < out.length; ++i) {
                    reversed[i] = out[out.length - i - 1];
                }
                out = reversed;
            }

            boolean hasSubtract = subtract > 0;
            if (hasSubtract) {
                int nextC = handlerState + 19;
                lastState = nextC % 128;
                int parityC = nextC % 2;

                while (index < out.length) {
                    int nextD = lastState + 75;
                    handlerState = nextD % 128;

                    if (nextD % 2 == 0) {
                        out[index] = (char) (out[index] % modeParams[3]);
                        index += 114;
                        continue;
                    }
                    out[index] = (char) (out[index] - modeParams[2]);
                    index++;
                }
            }

            return new String(out);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public MIFAREPrimeAPDU generateAPDU(MFPCard.APDUFormat format) {
        int offset = this.offset;
        // The offset is validated before the file ID is looked at, so a bad offset fails even when
        // a file ID would have been used.
        if (offset < 0) {
            throw new ParameterException(decodeString(false, "", new int[]{}).intern());
        }
        // Zero is rejected along with negative lengths.
        if (this.length <= 0) {
            throw new ParameterException(decodeString(true, "", new int[]{}).intern());
        }
        byte[] fileId = this.fileId;
        byte p1;
        selection:
        {
            if (fileId != null) {
                int next = lastState + 81;
                handlerState = next % 128;
                if (next % 2 == 0) {
                    int fileIdLength = fileId.length;
                    int trap = 1 / 0;
                    if (fileIdLength == 0) {
                        // Without a short file ID, P1 holds offset bits 8 to 14 with the top bit
                        // clear; offset 0x0123 gives P1 0x01 and P2 0x23.
                        p1 = (byte) (offset >> 8 & 127);
                        break selection;
                    }
                } else if (fileId.length == 0) {
                    p1 = (byte) (offset >> 8 & 127);
                    break selection;
                }
                // with a short file ID in P1 the offset is P2 alone
                if (offset > 0xFF) {
                    throw new ParameterException(Error.INVALID_OFFSET);
                }
                // This overwrites the field, so P1 is taken from the transformed array rather than
                // the one passed to the constructor.
                this.fileId = ((ByteUtils) ServiceLocator.getProvider()).reverse(this.fileId);
                // Keeps the low five bits of the byte at index 1 and sets bit 7 to flag a short
                // file ID; a value of 0x05 gives P1 0x85.
                p1 = (byte) (this.fileId[1] & 31 | 128);
                int after = handlerState + 119;
                lastState = after % 128;
                int parity = after % 2;
            } else {
                p1 = (byte) (offset >> 8 & 127);
            }
        }

        // P2 is the low byte of the offset and the expected length is cut to one byte, so a length
        // of 300 is sent as 44.
        return new MIFAREPrimeAPDU(CLA_00, READ_BINARY_COMMAND, p1, (byte) this.offset, (byte) this.length);
    }

    @Override
    public MFPCard.CommunicationMode getCommandCommunicationMode(boolean authenticated) {
        int next = lastState + 41;
        handlerState = next % 128;
        int parity = next % 2;
        // The command only supports plain exchanges, so an authenticated session is refused here
        // rather than sending a MAC or encrypted read.
        if (authenticated) {
            throw new ParameterException(decodeString(false, "", new int[]{}).intern());
        }
        MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
        int after = handlerState + 97;
        lastState = after % 128;
        if (after % 2 == 0) {
            return mode;
        }
        throw null;
    }

    @Override
    public MFPCard.CommunicationMode getResponseCommunicationMode(boolean authenticated) {
        int next = handlerState + 49;
        lastState = next % 128;

        if (next % 2 == 0) {
            // Mirrors the command side: an authenticated session is refused, so command and
            // response modes stay Plain together.
            if (authenticated) {
                throw new ParameterException(decodeString(false, "", new int[]{}).intern());
            }
            MFPCard.CommunicationMode mode = MFPCard.CommunicationMode.Plain;
            int after = lastState + 1;
            handlerState = after % 128;
            int parity = after % 2;
            return mode;
        }

        Objects.requireNonNull(null);
        throw null;
    }

    @Override
    public void handleResponse(ResponseAPDU apdu) {
        int next = lastState + 107;
        handlerState = next % 128;

        // Both branches check the status before marking the command finished, so an error status
        // throws and leaves the previous response in place.
        if (next % 2 != 0) {
            Error.checkForISO7816Error(apdu.getResponseCode());
            setExecutionOver(true);
            this.isoReadResponse = apdu.getResponseData();
        } else {
            Error.checkForISO7816Error(apdu.getResponseCode());
            setExecutionOver(true);
            this.isoReadResponse = apdu.getResponseData();
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        int next = lastState + 55;
        int state = handlerState = next % 128;
        int parity = next % 2;
        int after = state + 45;
        lastState = after % 128;
        if (after % 2 == 0) {
            return false;
        }
        throw null;
    }

    @Override
    public Object returnResponse() {
        int state = lastState;
        int next = state + 115;
        handlerState = next % 128;
        int parity = next % 2;
        // Returns the stored array itself, or null when no response has been handled yet.
        byte[] response = this.isoReadResponse;
        int after = state + 57;
        handlerState = after % 128;
        if (after % 2 != 0) {
            return response;
        }
        throw null;
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without a throws clause, and the
     * RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler sees
     * the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
