package com.ralvelor.nfclib.desfire;

import crypto.AuthKey;
import android.nfc.NdefMessage;
import nfc.card.CardType;

public interface IDESFireEV1PredictableChallenge extends IDESFireEV1 {

    public byte[] getAuthenticationCounter();

    public void setAuthenticationCounter(byte[] authenticationCounter);

    public void setVCUID(byte[] vcuid);

    public void setAID(byte[] aid);

    /*
     * Please see {@link IDESFireEV1#formatT4T(int)}
     */
    @Override
    public void formatT4T(int vcTypeFlag);

    /*
     * Please see {@link IDESFireEV1#formatT4T(int, AuthKey, byte[])}
     */
    @Override
    public void formatT4T(int vcTypeFlag, AuthKey key, byte[] vcUID);

    /*
     * Please see {@link IDESFireEV1#readNDEF()}
     */
    @Override
    public NdefMessage readNDEF();

    /*
     * Please see {@link IDESFireEV1#writeNDEF(NdefMessage)}
     */
    @Override
    public void writeNDEF(NdefMessage message);

    /*
     * Please see {@link IDESFireEV1#getType()}
     */
    @Override
    public CardType getType();

    /*
     * Please see {@link IDESFireEV1#getUID()}
     */
    @Override
    public byte[] getUID();

    /*
     * Please see {@link IDESFireEV1#getManufacturerUID()}
     */
    @Override
    public byte[] getManufacturerUID();

    /*
     * Please see {@link IDESFireEV1#isNXP()}
     */
    @Override
    public boolean isNXP();

    /*
     * Please see {@link IDESFireEV1#isT4T()}
     */
    @Override
    public boolean isT4T();

    /*
     * Please see {@link IDESFireEV1#getDeliveryType()}
     */
    @Override
    public String getDeliveryType();

    /*
     * Please see {@link IDESFireEV1#getTotalMemory()}
     */
    @Override
    public int getTotalMemory();

}
