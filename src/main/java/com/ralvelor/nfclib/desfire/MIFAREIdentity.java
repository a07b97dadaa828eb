/*
 * Drives a MIFARE Identity card by delegating every card command to a DESFire EV2 helper that uses
 * the ISO command set. Card flows first select the application by RID, then authenticate with a
 * key number, then read file 0 or the UID. Transaction data is validated, concatenated and either
 * committed through commitReaderId or written as a record to file 1, which readOfflineTransaction
 * splits back into 32-byte records. The validation-attributes flow chains select, two
 * authentications, a token read, an issued transaction and a final commit, so those calls must run
 * in that order. Exception and log texts come from decodeString, which reads a static table set up
 * at class load.
 */
package com.ralvelor.nfclib.desfire;

import exceptions.InvalidInputException;

import exceptions.UnsupportedCipherException;

import crypto.BlockHelper;

import crypto.AuthKey;

import nfc.connection.IsoDepConnection;

import nfc.card.CardType;

import nfc.card.ServiceLocator;

import logging.Logger;

import crypto.cmac.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class MIFAREIdentity is the android representation of a MIFARE Identity card, built on top of a DESFire EV2 object.
 *
 */
class MIFAREIdentity implements IMIFAREIdentity
{

    private static final String CATEGORY_TAG_OPERATION = "Tag Operation";
    private static final String ACTION_READ_MIFARE_SECURE_TOKEN = "Read MIFARE Secure Token";
    private static final String ACTION_ISSUE_TRANSACTION = "Issue Transaction";
    private static final String EVENT_STR_TOKEN = "";
    private static final String MIFAREIDENTITY = "MIFARE IDENTITY";
    /**
     * Mixed into each decoded character as index times this value, so the same table slice decodes
     * differently at each position.
     */
    private static long decodeKey;
    /**
     * Holds the encoded texts back to back; each caller picks its text by offset and length.
     */
    private static char[] encodedChars;
    private final CardType type = CardType.MIFAREIdentity;

    /**
     * Receives every card operation of this class; it also holds the selection and authentication
     * state that later calls rely on.
     */
    private final IDESFireEV2 desfireObj;
    /**
     * Passed as the name to isoSelectFile; getRID hands out copies so callers cannot change this
     * shared array.
     */
    private static final byte[] RID;
    private IdentityFCIInfoForC1Type fciInfo = null;
    /**
     * Runs when the class loads, so the table and key exist before any constructor or method can
     * call decodeString.
     */
    static
    {
        initDecodeTable();
        RID = new byte[]{};
    }

    /** Decodes a string stored in the encoded character table. */
    private static String decodeString(int length, char mask, int offset)
    {
        // The XOR is computed as a long and the cast keeps only its low 16 bits; at index 0 the
        // key term is 0, so that character is XORed with the mask alone, and a mask of '\0' leaves
        // only the key term. offset + length must not exceed the table length, or an
        // ArrayIndexOutOfBoundsException is thrown.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++)
        {
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
        }
        return new String(chars);
    }

    /** Creates the identity on top of a DESFire EV2 helper that uses the ISO command set.
     * 
     */
    public MIFAREIdentity(ServiceLocator serviceLocator)
    {
        this.desfireObj = new MIFAREIdentityHelper(serviceLocator);
        // Set once at construction so that every later command from this object goes out in the
        // ISO command set.
        this.desfireObj.setCommandSet(IDESFireEV1.CommandSet.ISO);
    }

    /**
     * @return a copy of the RID used to select the MIFARE Identity application.
     */
    public static byte[] getRID()
    {
        // copyOfRange over the full length returns a new array with the same bytes.
        return Arrays.copyOfRange(RID, 0, RID.length);
    }

    @Override
    public void authenticate(int authType, AuthKey key)
    {
        // The first argument selects the card key; the methods here pass 4 before reading the UID
        // and 1 before reading file 0. The third argument is a single zero byte.
        this.desfireObj.authenticateEV2First(authType, key, new byte[1]);
    }

    @Override
    public byte[] commitTransaction()
    {
        return desfireObj.commitAndGetTransactionMac();
    }

    /* (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#commitTranscation()
     */
    @Override
    public byte[] commitTranscation()
    {
        // Same result as commitTransaction: both return the helper's commit result unchanged.
        return this.desfireObj
                .commitAndGetTransactionMac();
    }

    /*
     * (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#getApplicationUID(crypto.AuthKey)
     */
    @Override
    public byte[] getApplicationUID(AuthKey appMasterKey)
    {
        // Rejected before any card I/O, so a null key never triggers a select.
        if (appMasterKey == null)
        {
            throw new InvalidInputException(decodeString(38, '\0', 0).intern());
        }
        // Selection must come first because authentication applies to the currently selected
        // application, and the UID read needs that authentication.
        selectMIFAREIdentityAppAndReturnFCI();
        authenticate(4, appMasterKey);
        return this.desfireObj.getManufacturerUID();
    }

    /*
     * (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#getCardDetails()
     */
    @Override
    public CardDetails getCardDetails()
    {
        // Always throws, so no card details are ever returned.
        throw new UnsupportedCipherException(decodeString(19, '\u3d82', 403).intern());
    }

    /*
     * (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#getDeliveryType()
     */
    @Override
    public String getDeliveryType()
    {
        // Always throws, like getCardDetails.
        throw new UnsupportedCipherException(decodeString(19, '\u3d82', 403).intern());
    }

    /**
     * Reads the secure token, issues and commits a transaction and returns the attributes in MIFARE identity validation format.
     */
    @Override
    public MIFAREIdentityValidationAttributes getMIFAREIdentityValidationAttributes(
            IssueTransactionParams params, AuthKey highLowKey,
            AuthKey lowKey, int offset, int length)
    {
        MIFAREIdentityValidationAttributes mivAttributes = new MIFAREIdentityValidationAttributes();
        byte[] fci = selectMIFAREIdentityAppAndReturnFCI();
        // No null check is made on either key here, unlike getApplicationUID and
        // readMIFARESecureToken.
        authenticate(4, highLowKey);
        byte[] uid = this.desfireObj.getManufacturerUID();

        mivAttributes.setUid(uid);
        mivAttributes.setFci(fci);
        authenticate(1, lowKey);
        byte[] mst = this.desfireObj.readData(0, offset, length);
        mivAttributes.setMst(mst);
        // Validates params and sends the reader data; an invalid length throws here before
        // anything is committed.
        byte[] ptmri = issueTransaction(params);
        BlockHelper utility = ServiceLocator.getUtility();
        // Rebuilt from the same four fields in the same order that issueTransaction sends, so with
        // all fields present it is 5+4+6+1 = 16 bytes.
        byte[] tmri = ((ByteUtils) utility).concatAll(new byte[][]{params.getPosId(),
                params.getUnixTime(), params.getGpsCoordinates(),
                params.getTransactionSummary()});
        mivAttributes.setPtmri(ptmri);
        mivAttributes.setTmri(tmri);

        byte[] command =
        { (byte) 0xAD };
        mivAttributes.setCommand(command);
        byte[] fileNo =
        { 0x00 };
        mivAttributes.setFileNo(fileNo);
        mivAttributes.setOffset(((ByteUtils) ServiceLocator.getUtility()).intToLeBytes(offset, 4));
        mivAttributes.setLength(((ByteUtils) ServiceLocator.getUtility()).intToLeBytes(length, 4));
        mivAttributes.setData(mst);

        // The commit comes last so that it closes the transaction opened by issueTransaction.
        byte[] tmvv = commitTransaction();
        // The commit result is split into bytes 0-3 for tmc and 4-11 for tmv; a result shorter
        // than 4 bytes throws, and one shorter than 12 leaves tmv zero-padded by copyOfRange.
        byte[] tmc = Arrays.copyOfRange(tmvv, 0, 4);
        byte[] tmv = Arrays.copyOfRange(tmvv, 4, 12);
        mivAttributes.setTmc(tmc);
        mivAttributes.setTmv(tmv);
        return mivAttributes;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#getManufacturerUID()
     */
    @Override
    public byte[] getManufacturerUID()
    {

        return this.desfireObj.getManufacturerUID();
    }

    /**
     * This method returns reader that is used with this card object.
     * 
     * @return IsoDepConnection
     */
    @Override
    public IsoDepConnection getReader()
    {
        return this.desfireObj.getReader();
    }

    /**
     * This method returns total memory available in this card.
     * 
     * @return total memory(bytes).
     */
    @Override
    public int getTotalMemory()
    {
        return desfireObj.getTotalMemory();
    }

    /**
     * This method returns detected type of this card.
     * 
     * @return CardType MIFAREIdentity
     */
    @Override
    public CardType getType()
    {
        return this.type;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#getUID()
     */
    @Override
    public byte[] getUID()
    {
        return this.desfireObj.getUID();
    }

    /**
     * This method returns whether this card is NXP.
     * 
     * @return true if card detected is NXP otherwise false.
     */
    @Override
    public boolean isNXP()
    {
        return desfireObj.isNXP();
    }

    /*
     * (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#issueTransaction(com.ralvelor.nfclib.desfire.IMIFAREIdentity.IssueTransactionParams)
     */
    @Override
    public byte[] issueTransaction(IssueTransactionParams params)
    {
        // Logged before validation, so the message appears even when the input is rejected.
        Logger.getInstance().log(decodeString(77, '\0', 167).intern());

        /* Validations starts */

        if (params.getPosId() != null
                && params.getPosId().length != 5)
        {
            throw new InvalidInputException(decodeString(34, '\0', 244).intern());
        }

        if (params.getUnixTime() != null
                && params.getUnixTime().length != 4)
        {
            throw new InvalidInputException(decodeString(37, '\0', 278).intern());
        }

        if (params.getGpsCoordinates() != null
                && params.getGpsCoordinates().length != 6)
        {
            throw new InvalidInputException(decodeString(42, '\0', 315).intern());
        }

        if (params.getTransactionSummary() != null
                && params.getTransactionSummary().length != 1)
        {
            throw new InvalidInputException(decodeString(46, '\0', 357).intern());
        }
        /* Validations ends */

        BlockHelper utility = ServiceLocator.getUtility();
        // Fields are joined in posId, unixTime, GPS, summary order; the helper's response is
        // returned as the caller's ptmri.
        return this.desfireObj
                .commitReaderId(((ByteUtils) utility).concatAll(new byte[][]{params.getPosId(),
                        params.getUnixTime(), params.getGpsCoordinates(),
                        params.getTransactionSummary()}));
    }

    /*
     * (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#readMIFARESecureToken(crypto.AuthKey, int, int)
     */
    @Override
    public byte[] readMIFARESecureToken(AuthKey key, int offset, int length)
    {
        Logger.getInstance().log(decodeString(84, '\0', 38).intern());
        if (key == null )
        {
            // Unlike the other decodeString calls on this path, this one uses a non-zero mask.
            throw new InvalidInputException(decodeString(45, '\u218b', 122).intern());
        }

        // Select, then key 1, then read file 0; this is the same token read that the
        // validation-attributes flow performs.
        this.selectMIFAREIdentityAppAndReturnFCI();
        authenticate(1, key);
        byte[] result = this.desfireObj.readData(0, offset, length);

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#readOfflineTransaction()
     */
    @Override
    public List<byte[]> readOfflineTransaction()
    {
        int recordSize = 32;
        // Reads every record of file 1, the file that writeOfflineTransaction appends to.
        byte[] records = this.desfireObj.readRecords(1, 0, 0/* 0 for all */);

        // Integer division drops a partial tail: 70 bytes give 2 records and the last 6 bytes are
        // ignored, and an empty read gives an empty list.
        int numberOfRecords = records.length / recordSize;
        List<byte[]> list = new ArrayList<byte[]>();

        for (int lVar = 0; lVar < numberOfRecords; lVar++)
        {
            list.add(Arrays.copyOfRange(records, lVar * recordSize,
                                 lVar * recordSize + recordSize));
        }
        return list;
    }

    /**
     * Selects the MIFARE Identity application by its RID.
     *
     * @return the FCI returned by the select command.
     */
    @Override
    public byte[] selectMIFAREIdentityAppAndReturnFCI()
    {
        // The FCI returned here is stored unchanged by getMIFAREIdentityValidationAttributes.
        return this.desfireObj.isoSelectFile(false, (byte) 0x04, true, RID);
    }

    /**
     * Selects a virtual card by its id.
     */
    @Override
    public byte[] selectVirtualCard(byte[] capId, AuthKey highLowKey, AuthKey lowKey)
    {
        // The helper handles both keys; this class adds no selection or checks of its own.
        return this.desfireObj.selectVirtualCard(capId, highLowKey, lowKey);
    }

    /*
     * (non-Javadoc)
     * @see com.ralvelor.nfclib.desfire.IMIFAREIdentity#writeOfflineTransaction(com.ralvelor.nfclib.desfire.IMIFAREIdentity.IssueTransactionParams)
     */
    @Override
    public void writeOfflineTransaction(IssueTransactionParams params)
    {
        // Uses the same log text and the same length rules as issueTransaction.
        Logger.getInstance().log(decodeString(77, '\0', 167).intern());

        /* Validations starts */

        if (params.getPosId() != null
                && params.getPosId().length != 5)
        {
            throw new InvalidInputException(decodeString(34, '\0', 244).intern());
        }

        if (params.getUnixTime() != null
                && params.getUnixTime().length != 4)
        {
            throw new InvalidInputException(decodeString(37, '\0', 278).intern());
        }

        if (params.getGpsCoordinates() != null
                && params.getGpsCoordinates().length != 6)
        {
            throw new InvalidInputException(decodeString(42, '\0', 315).intern());
        }

        if (params.getTransactionSummary() != null
                && params.getTransactionSummary().length != 1)
        {
            throw new InvalidInputException(decodeString(46, '\0', 357).intern());
        }
        /* Validations ends */

        BlockHelper utility = ServiceLocator.getUtility();
        // Stores the concatenated fields as an enciphered record in file 1 at offset 0, instead of
        // committing them through commitReaderId.
        this.desfireObj.writeRecord(1, 0,
                ((ByteUtils) utility).concatAll(new byte[][]{params.getPosId(), params.getUnixTime(),
                        params.getGpsCoordinates(),
                        params.getTransactionSummary()}),
                        IDESFireEV1.CommunicationType.Enciphered);
    }

    /** Sets up the encoded character table and key used by decodeString. */
    public static void initDecodeTable()
    {
        // The table and key are set together because decodeString reads both on every call.
        encodedChars = new char[]{};
        decodeKey = 3765883740989540302L;
    }
}
