/*
 * Holds the secure-messaging state for a card session: the auth state, the session data and the
 * messaging strategy chosen for it. AES needs two calls in order: initiateAESSecureMessaging
 * creates the session data, then setAESSessionKeysAndCryptoGram switches to AES mode.
 * initiateLRPSecureMessaging switches to LRP in one call. resetAuthStateAndClearSecureSessionData
 * returns everything to NoAuth with no messaging.
 */
package com.ralvelor.nfclib.desfire;

import crypto.BlockMode;
import api.ILogger;

final class MFPSecureMessagingManager {

    private static final String TAG = "MFPSecureMessagingManager";

    private static final MFPSecureMessagingManager INSTANCE = new MFPSecureMessagingManager();

    private MFPCard.AuthState authState = MFPCard.AuthState.NoAuth;

    private IMFPSecureMessagingType secureMessagingType = new NoSecureMessaging();

    private MFPSecureSessionData mSecureSessionData;

    private ILogger mLogger;

    public MFPSecureMessagingManager() {

    }

    public static MFPSecureMessagingManager getIns() {
        // All callers going through getIns share this one instance and therefore one auth state.
        return INSTANCE;
    }

    public final MFPCard.AuthState getAuthState() {
        return authState;
    }

    /**
     * returns current key number as per last authenticate call.
     *
     * @return the index of the key last authenticated  - returns -1 if there is no current authentication key index.
     */
    public final int getCurrentAuthenticationKeyIndex() {
        if (mSecureSessionData != null) {
            return mSecureSessionData.getKeyNumber();
        }
        return -1;
    }

    public final IMFPSecureMessagingType getSecureMessagingType() {
        return secureMessagingType;
    }

    public final void initializeNonFirstLRPSecureMessaging(byte[] secureSessionMAC, BlockMode lrpCipherBlockWithBlockMode) {
        // Without session data from an earlier initiate call this does nothing, leaving the
        // current state untouched.
        if (mSecureSessionData == null) {
            return;
        }
        authState = MFPCard.AuthState.LRPAuthMode;
        mSecureSessionData.setSecureSessionMasterKeyLRP(secureSessionMAC);
        secureMessagingType = new MFPLRPSecureMessaging(mSecureSessionData, lrpCipherBlockWithBlockMode);

    }

    public final void initiateAESSecureMessaging(int index, byte[] cryptoGram) {
        // Only creates the session data; authState stays as it was until the session keys are set.
        mSecureSessionData = new MFPSecureSessionData(index, cryptoGram);
    }

    public final void initiateLRPSecureMessaging(int index, byte[] authLimit, byte[] diversifyData,
                                          BlockMode lrpCipherBlockWithBlockMode) {
        mSecureSessionData = new MFPSecureSessionData(index, authLimit, diversifyData);
        authState = MFPCard.AuthState.LRPAuthMode;
        // The LRP counter starts at 1 here; the non-first path keeps the existing session data
        // instead of starting a new one.
        secureMessagingType = new MFPLRPSecureMessaging(mSecureSessionData, lrpCipherBlockWithBlockMode)
                .initializeEncryptionDecryptionCounterBy(1);
    }

    public final boolean isAuthenticated() {

        // Both NoAuth and Unknown count as not authenticated; every other state counts as
        // authenticated.
        return (authState != MFPCard.AuthState.NoAuth) && (authState != MFPCard.AuthState.Unknown);
    }

    public final void onChangeKeySuccessful(int index) {
        // Clears the session only when the changed key is the one authenticated with, e.g. session
        // key 0 and change of key 0 resets, while a change of key 1 keeps the session.
        if (mSecureSessionData != null && mSecureSessionData.getKeyNumber() == index) {
            resetAuthStateAndClearSecureSessionData();
        }
    }

    public final void resetAuthStateAndClearSecureSessionData() {
        authState = MFPCard.AuthState.NoAuth;
        secureMessagingType = new NoSecureMessaging();
        mSecureSessionData = null;
    }

    public final void setAESSessionKeysAndCryptoGram(byte[] receivedCryptoGram, byte[] sessionKeyAESMAC, BlockMode cipherBlock, BlockMode cmacCipherBlock) {
        // Called before initiateAESSecureMessaging, this returns silently and authState stays
        // unchanged.
        if (mSecureSessionData == null) {
            return;
        }

        authState = MFPCard.AuthState.AESAuthMode;
        mSecureSessionData.setSecureSessionKeys(cmacCipherBlock, receivedCryptoGram, sessionKeyAESMAC);
        secureMessagingType = new MFPAESSecureMessaging(mSecureSessionData, cipherBlock, cmacCipherBlock);

    }
}
