/*
 * Passes commands and responses through unchanged, for exchanges that use no secure messaging.
 */
package com.ralvelor.nfclib.desfire;

class NoSecureMessaging implements IMFPSecureMessagingType {
    public NoSecureMessaging() {}

    @Override
    public MIFAREPrimeAPDU encipherCommunicationData(MIFAREPrimeAPDU apdu) {
        return apdu;
    }

    @Override
    public ResponseAPDU decipherCommunicationData(MIFAREPrimeAPDU apdu, ResponseAPDU response) {
        return response;
    }
}
