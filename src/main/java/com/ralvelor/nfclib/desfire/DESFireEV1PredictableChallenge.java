/*
 * Wraps DESFire EV1 card handling with a stored application ID, a VC UID and a three-byte
 * authentication counter that grows after each successful authentication. authenticateHelper
 * rejects a null key, logs the request, runs the native, ISO or AES handshake inherited from
 * DESFireEV1, then records the key number, the auth type and the authenticated flag. The getters
 * and setters store and return the caller's byte arrays as they are, without copying. decode
 * builds the log and exception texts from its arguments. The static branchState and branchSeed
 * counters are shared by all instances and are updated by every method except the constructor.
 */
package com.ralvelor.nfclib.desfire;

import crypto.AuthKey;
import api.ILogger;

import nfc.card.CardSession;
import nfc.card.ServiceLocator;

import exceptions.InvalidKeyException;
import exceptions.SecureMessagingException;

import java.util.Objects;

/**
 *
 * This class implements the concepts defined in IDESFireEV1. It is DESFire EV1
 * with Predictable Challenge. This class will not be shown to user.
 *
 */
class DESFireEV1PredictableChallenge extends DESFireEV1 implements IDESFireEV1PredictableChallenge
{
    // Counters that drive the branch selection in this class
    private static int branchState;
    private static int branchSeed = 1;
    private static final String TAG = "";
    /**
     * Subtracted from each shifted character in decode, after the shift is added.
     */
    private static int charOffset = 147;
    private byte[] mAID;
    /**
     * Little-endian counter of three bytes, read and rewritten by authenticateHelper.
     */
    private byte[] mAuthenticationCounter;
    private byte[] mVCUID;

    /**
     * Decodes an encoded string literal: shifts each character, then
     * optionally rotates and reverses the result.
     */
    private static String decode(boolean reverse, int shift, int rotation, int length, String input)
    {
        char[] source = null;
        int seed = branchSeed;
        branchState = (seed + 11) % 128;
        if (input != null) {
            seed += 81;
            branchState = seed % 128;
            if (!(seed % 2 != 0)) {
                source = input.toCharArray();
            } else {
                source = input.toCharArray();
                int n = 62 / 0;
            }
        }
        // The output has the requested length, not the length of input.
        char[] result = new char[length];
        int index = 0;
        while (index < length) {
            int step = branchState + 93;
            branchSeed = step % 128;
            if (!(step % 2 == 0))
            {
                // Each output character is the input character plus shift minus charOffset, kept
                // as a char.
                result[index] = (char) (source[index] + shift);
                result[index] -= charOffset;
                index++;
            }
            else
            {
                result[index] = (char) (shift - source[index]);
                result[index] += charOffset;
                index += 114;
            }
        }
        // Rotates left by rotation places: for "abcde" with rotation 2, the last three copied
        // characters move to the front and the first two to the end, giving "cdeab".
        if (rotation > 0) {
            source = new char[length];
            System.arraycopy(result, 0, source, 0, length);
            System.arraycopy(source, 0, result, length - rotation, rotation);
            System.arraycopy(source, rotation, result, 0, length - rotation);
        }
        // Reversal comes after rotation, so "cdeab" becomes "baedc".
        if (reverse) {
            source = new char[length];
            int position = 0;
            while (position < length) {
                source[position] = result[length - position - 1];
                position++;
            }
            result = source;
        }
        return new String(result);
    }

    /**
     * @param locator the service locator
     */
    public DESFireEV1PredictableChallenge(ServiceLocator locator)
    {
        super(locator);
    }

    /**
     *
     * This method will do authentication of the card using card session and
     * Key. Will also increment the authentication counter after a successful
     * authentication.
     *
     */
    @Override
    public void authenticateHelper(int mCurrentKeyNo, IDESFireEV1.AuthType mCurrentAuth,
                                   CardSession cardSession, AuthKey sessionKey) {
        branchSeed = (branchState + 109) % 128;
        // A null key is rejected before any state changes, so the previous session key stays in
        // place.
        if (!(sessionKey != null)) {
            throw new InvalidKeyException(decode(true, 243, 17, 40, "").intern());
        }
        this.sessionKey = sessionKey;

        // Logs the auth type, the key number and the card session name at debug level before the
        // handshake starts.
        modulesObj.logger.log(
                ILogger.LogLevel.DEBUG,
                decode(false, 241, 5, 30, "").intern(),
                (new StringBuilder()).append(decode(false, 244, 13, 34, "").intern())
                        .append(mCurrentAuth.name())
                        .append(decode(false, 233, 11, 13, ""))
                        .append(mCurrentKeyNo)
                        .append(decode(true, 226, 6, 11, "").intern())
                        .append(cardSession.name()).toString()
        );

        try
        {

            // Cleared first, so if the handshake throws, the object reports not authenticated.
            mIsAuthenticated = false;
            switch(mCurrentAuth)
            {
                case Native:

                    authenticateNative(mCurrentKeyNo, cardSession, sessionKey, mCurrentAuth);
                    this.mCurrentKeyNo = mCurrentKeyNo;
                    this.mCurrentAuth = mCurrentAuth;
                    mIsAuthenticated = true;
                    // Reads the counter as a little-endian int, adds one and writes it back as
                    // three bytes; for example {0x05,0x00,0x00} becomes {0x06,0x00,0x00}.
                    mAuthenticationCounter = ServiceLocator.getProvider().intToLeBytes(1 + ServiceLocator.getProvider().bytesToIntLe(mAuthenticationCounter), 3);
                    return;
                case ISO:
                    authenticateISO(mCurrentKeyNo, cardSession, sessionKey, mCurrentAuth);
                    this.mCurrentKeyNo = mCurrentKeyNo;
                    this.mCurrentAuth = mCurrentAuth;
                    mIsAuthenticated = true;

                    mAuthenticationCounter = ServiceLocator.getProvider().intToLeBytes(1 + ServiceLocator.getProvider().bytesToIntLe(mAuthenticationCounter), 3);
                    return;
                case AES:
                    authenticateAES(mCurrentKeyNo, cardSession, sessionKey, mCurrentAuth);
                    this.mCurrentKeyNo = mCurrentKeyNo;
                    this.mCurrentAuth = mCurrentAuth;
                    mIsAuthenticated = true;
                    mAuthenticationCounter = ServiceLocator.getProvider().intToLeBytes(1 + ServiceLocator.getProvider().bytesToIntLe(mAuthenticationCounter), 3);
                    return;
                // Any other auth type is only logged, and mIsAuthenticated stays false.
                default:
                    modulesObj.logger.log(
                            ILogger.LogLevel.DEBUG,
                            decode(false, 241, 5, 30, "").intern(),
                            decode(true, 243, 13, 31, "").intern()
                    );
                    break;
            }

        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            // An index error during the handshake reaches the caller as a SecureMessagingException
            // instead.
            throw new SecureMessagingException(decode(false, 240, 17, 39, "").intern());
        }

        branchSeed = (branchState + 109) % 128;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up here.
     */
    public byte[] getAID()
    {
        int state = branchState;
        branchSeed = (state + 97) % 128;
        byte[] aid = mAID;
        branchSeed = (state + 29) % 128;
        return aid;
    }

    @Override
    public byte[] getAuthenticationCounter()
    {
        int state = branchState;
        branchSeed = (state + 101) % 128;
        byte[] counter = mAuthenticationCounter;
        int step = state + 87;
        branchSeed = step % 128;
        if (step % 2 != 0) {
            return counter;
        }
        throw new NullPointerException();
    }

    public byte[] getVCID()
    {
        int step = branchState + 49;
        branchSeed = step % 128;
        if (step % 2 != 0) {
            return mVCUID;
        }
        throw new NullPointerException();
    }

    @Override
    public void setAID(byte[] mAID)
    {
        int state = (branchSeed + 41) % 128;
        branchState = state;
        this.mAID = mAID;
        branchSeed = (state + 15) % 128;
    }

    /**
     * Stores the caller's array; authenticateHelper later replaces it with a new three-byte array.
     */
    @Override
    public void setAuthenticationCounter(byte[] mAuthenticationCounter)
    {
        int seed = branchSeed;
        int step = seed + 17;
        branchState = step % 128;
        this.mAuthenticationCounter = mAuthenticationCounter;
        if (!(step % 2 != 0)) {
            branchState = (seed + 85) % 128;
            return;
        }
        throw new NullPointerException();
    }

    @Override
    public void setVCUID(byte[] mVCUID)
    {
        int step = branchSeed + 71;
        branchState = step % 128;
        this.mVCUID = mVCUID;
        if (!(step % 2 != 0)) {
            return;
        }
        Objects.requireNonNull(null);
    }
}
