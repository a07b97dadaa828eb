/*
 * Manages one DESFire EV1 or EV2 card session through a shared static instance. activateTag finds
 * the card type, builds the card object, stores its connection and details, and writes the hex UID
 * into the tag info. Every exchange goes through sendApdu, which sends raw command bytes on the
 * stored connection and returns the response with a status byte first; readFileBytes and
 * readAllFiles keep requesting frames while that byte is 0xAF. The read methods then cut fixed
 * byte offsets from the returned data into output objects, and the wallet reads first select an
 * application and decode four-byte little-endian values. Methods return int codes with 0 for
 * success, activateTag must succeed before the others, and closeReader ends the session.
 */
package app.nfc;

import kotlin.jvm.internal.Intrinsics;

import exceptions.CryptoException;

import android.content.Intent;
import android.util.Log;

import com.ralvelor.nfclib.desfire.DESFireFactory;
import com.ralvelor.nfclib.desfire.IDESFireEV1;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import nfc.connection.CardConnection;

import app.buffers.CardAttributes;
import app.buffers.ExtendedInfo;
import app.buffers.FileRecord;
import app.buffers.FileSettings;
import app.buffers.ReadBuffer;
import app.buffers.ValueBlock;

import nfc.card.CardType;
import nfc.card.NfcLib;

import app.update.PlayCoreDelegate;

/**
 * Holds the session state that every method reads; sendApdu and selectMfdApplication go through
 * getInstance(), so calling them on some other instance still uses the singleton's connection.
 */
public final class DesfireManager {
    /**
     * Created by the first getInstance call and reused after that; it is public and non-final, so
     * reassigning it changes which object sendApdu talks through.
     */
    public static DesfireManager instance;
    /**
     * Card library used to detect the type and build the DESFire object; activateTag requires it
     * to be non-null, and no method in this class assigns it.
     */
    public NfcLib m_libInstance;
    /**
     * Set by activateTag for EV1 and EV2 cards; the UID loop and closeReader dereference it.
     */
    public IDESFireEV1 nxpDesfireEV1;
    public IDESFireEV1.CardDetails cardDetails;
    /**
     * Transport used by sendApdu, taken from the library's modules in activateTag; until then
     * every send fails and returns the fallback response.
     */
    public CardConnection connection;

    /**
     * Creates the shared instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static final DesfireManager getInstance() {
        if (instance == null) {
            instance = new DesfireManager();
        }
        return instance;
    }

    /**
     * Returns 0 once a DESFire EV1 or EV2 card is set up and 3845 for any other card type. It
     * keeps 3842 when a NullPointerException or CryptoException interrupts setup, and a null
     * m_libInstance throws UninitializedPropertyAccessException, which neither catch here handles.
     */
    public final int activateTag(Intent intent, TagInfo tagInfo) {
        // Default result; both catch paths return it unchanged.
        int rc = 3842;
        try {
            NfcLib nfcLib = this.m_libInstance;
            if (nfcLib != null) {
                CardType cardType = nfcLib.getCardType(intent);
                try {
                    System.out.println(Intrinsics.stringPlus("Card type ", cardType.getTagName()));
                    tagInfo.tagName = cardType.getTagName();
                    StringBuilder strCardUid = new StringBuilder();
                    // Only the two DESFire types take the setup path; every other type returns
                    // 3845 and leaves the card fields untouched.
                    switch (cardType) {
                        case DESFireEV1:
                        case DESFireEV2:
                            Log.d("SFX-API", "activateTag: Inside Mifare Desfire EV1 condition");
                            DESFireFactory desfireFactory = DESFireFactory.getInstance();
                            NfcLib desfireLib = this.m_libInstance;
                            if (desfireLib != null) {
                                // The DESFire object and the connection come from the same
                                // modules, so later sendApdu calls reach the card that was just
                                // built.
                                this.nxpDesfireEV1 = desfireFactory.getDESFire(desfireLib.getModules());
                                NfcLib connectionLib = this.m_libInstance;
                                if (connectionLib != null) {
                                    this.connection = connectionLib.getModules().connection;
                                    IDESFireEV1 desfire = this.nxpDesfireEV1;
                                    // Details may stay null here; the ATQA loop below then throws
                                    // a NullPointerException that is caught at the end, after
                                    // cardUid has already been written.
                                    this.cardDetails = desfire == null ? null : desfire.getCardDetails();
                                    Intrinsics.checkNotNull(this.nxpDesfireEV1);
                                    Intrinsics.checkNotNullExpressionValue(this.nxpDesfireEV1.getUID(), "nxpDesfireEV1!!.uid");
                                    // Builds the UID as lowercase hex with two digits per byte;
                                    // masking with 255 maps signed bytes to 0–255, so -1 gives ff
                                    // and 4 gives 04, and the UID {4, -95} becomes 04a1.
                                    int uidIndex = 0;
                                    while (uidIndex < this.nxpDesfireEV1.getUID().length) {
                                        int nextUid = uidIndex + 1;
                                        IDESFireEV1 card = this.nxpDesfireEV1;
                                        Intrinsics.checkNotNull(card);
                                        byte uidByte = card.getUID()[uidIndex];
                                        Object[] uidArgs = {Integer.valueOf(uidByte & 255)};
                                        String uidHex = String.format("%02x", Arrays.copyOf(uidArgs, uidArgs.length));
                                        Intrinsics.checkNotNullExpressionValue(uidHex, "java.lang.String.format(format, *args)");
                                        strCardUid.append(uidHex);
                                        uidIndex = nextUid;
                                    }
                                    tagInfo.cardUid = strCardUid.toString();
                                    // ATQA bytes are hex-encoded the same way; the loop bound is
                                    // rechecked through checkNotNull on each pass, so null details
                                    // end setup here through the caught NullPointerException.
                                    String strAtqa = "";
                                    int atqaIndex = 0;
                                    while (true) {
                                        int nextAtqa = atqaIndex + 1;
                                        IDESFireEV1.CardDetails cardDetails = this.cardDetails;
                                        Intrinsics.checkNotNull(cardDetails);
                                        if (atqaIndex >= cardDetails.atqa.length) {
                                            break;
                                        }
                                        IDESFireEV1.CardDetails atqaDetails = this.cardDetails;
                                        Intrinsics.checkNotNull(atqaDetails);
                                        byte atqaByte = atqaDetails.atqa[atqaIndex];
                                        Object[] atqaArgs = {Integer.valueOf(atqaByte & 255)};
                                        String atqaHex = String.format("%02x", Arrays.copyOf(atqaArgs, atqaArgs.length));
                                        Intrinsics.checkNotNullExpressionValue(atqaHex, "java.lang.String.format(format, *args)");
                                        strAtqa = Intrinsics.stringPlus(strAtqa, atqaHex);
                                        atqaIndex = nextAtqa;
                                    }
                                    // Historical bytes use the same pattern; a null details object
                                    // or a null historicalBytes array also ends in the caught
                                    // NullPointerException.
                                    String strHistoricalBytes = "";
                                    int historicalIndex = 0;
                                    while (true) {
                                        int nextHistorical = historicalIndex + 1;
                                        IDESFireEV1.CardDetails boundDetails = this.cardDetails;
                                        byte[] boundBytes = boundDetails == null ? null : boundDetails.historicalBytes;
                                        Intrinsics.checkNotNull(boundBytes);
                                        if (historicalIndex >= boundBytes.length) {
                                            break;
                                        }
                                        IDESFireEV1.CardDetails byteDetails = this.cardDetails;
                                        byte[] historicalBytes = byteDetails == null ? null : byteDetails.historicalBytes;
                                        Intrinsics.checkNotNull(historicalBytes);
                                        byte historicalByte = historicalBytes[historicalIndex];
                                        Object[] historicalArgs = {Integer.valueOf(historicalByte & 255)};
                                        String historicalHex = String.format("%02x", Arrays.copyOf(historicalArgs, historicalArgs.length));
                                        Intrinsics.checkNotNullExpressionValue(historicalHex, "java.lang.String.format(format, *args)");
                                        strHistoricalBytes = Intrinsics.stringPlus(strHistoricalBytes, historicalHex);
                                        historicalIndex = nextHistorical;
                                    }
                                    IDESFireEV1.CardDetails details = this.cardDetails;
                                    Intrinsics.checkNotNull(details);
                                    String.valueOf(details.sak);
                                    tagInfo.cardUid = strCardUid.toString();
                                    Intrinsics.checkNotNull(this.cardDetails);
                                    Intrinsics.checkNotNull(this.cardDetails);
                                    // This is the only place rc becomes 0, reached after the UID
                                    // and details have been read without an exception.
                                    rc = 0;
                                    break;
                                }
                                // Reached only if m_libInstance turned null between the checks
                                // above; the helper throws, so the following throw null never
                                // runs.
                                Intrinsics.throwUninitializedPropertyAccessException("m_libInstance");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("m_libInstance");
                            throw null;
                        default:
                            rc = 3845;
                            break;
                    }
                } catch (NullPointerException nex) {
                    nex.printStackTrace();
                }
                return rc;
            }
            // Null library: the exception thrown here is not a CryptoException, so it leaves the
            // method.
            Intrinsics.throwUninitializedPropertyAccessException("m_libInstance");
            throw null;
        } catch (CryptoException cex) {
            cex.printStackTrace();
            return rc;
        }
    }


    /**
     * Closes the reader of the card object created by activateTag and returns 0; if there is no
     * card object or no reader, the NullPointerException is caught and 3843 is returned.
     */
    public final int closeReader() {
        int rc;
        try {
            IDESFireEV1 iDESFireEV1 = this.nxpDesfireEV1;
            Intrinsics.checkNotNull(iDESFireEV1);
            iDESFireEV1.getReader().close();
            rc = 0;
        } catch (NullPointerException nex) {
            nex.printStackTrace();
            rc = 3843;
        }
        return rc;
    }

    /**
     * Reads file 18 with the 72-byte layout of readFileBlock and passes its result code straight
     * through.
     */
    public final int readPrimaryFile(ValueBlock outPrimFileData) {
        return readFileBlock((byte) 18, outPrimFileData);
    }

    /**
     * Reads 23 bytes of file 19, copies byte 0 into status and bytes 2–3 into date, and returns 0.
     * A nonzero code from readFileBytes is returned unchanged, and the output is left untouched.
     */
    public final int readCardInfo(FileSettings outCardInfoData) {
        int rc = 0;
        ReadBuffer ou = new ReadBuffer();
        int rc2 = readFileBytes((byte) 19, 23, ou);
        if (rc2 == 0) {
            byte[] bfrUID = new byte[1];
            // j is one running offset shared by all the slice loops, so each loop's bound is the
            // field's end offset, not its length: 1, 2, 4, 6, then 21.
            int j = 0;
            int i = 0;
            while (j < 1) {
                bfrUID[i] = ou.data[j];
                j++;
                i++;
            }
            outCardInfoData.status = bfrUID;
            byte[] bfrAvStatus = new byte[1];
            int i2 = 0;
            while (j < 2) {
                bfrAvStatus[i2] = ou.data[j];
                j++;
                i2++;
            }
            byte[] bfrCardFileNumber = new byte[2];
            int i3 = 0;
            while (j < 4) {
                bfrCardFileNumber[i3] = ou.data[j];
                j++;
                i3++;
            }
            outCardInfoData.date = bfrCardFileNumber;
            byte[] bfrCardKeyNumber = new byte[2];
            int i4 = 0;
            while (j < 6) {
                bfrCardKeyNumber[i4] = ou.data[j];
                j++;
                i4++;
            }
            byte[] bfrLastName = new byte[15];
            int i5 = 0;
            // The slices reach offset 20. If the card sends back fewer than 21 bytes, the index
            // throws ArrayIndexOutOfBoundsException, which nothing here catches.
            while (j < 21) {
                bfrLastName[i5] = ou.data[j];
                j++;
                i5++;
            }
        } else {
            rc = rc2;
        }
        return rc;
    }

    /**
     * Same 72-byte decoding as readPrimaryFile, applied to file 13.
     */
    public final int readSecondaryFile(ValueBlock outSecFileData) {
        return readFileBlock((byte) 13, outSecFileData);
    }

    /**
     * Same offsets as readCardInfo but on file 14: status from byte 0, date from bytes 2–3.
     */
    public final int readCardInfoAlt(FileSettings outAltCardInfoData) {
        int rc = 0;
        ReadBuffer ou = new ReadBuffer();
        int rc2 = readFileBytes((byte) 14, 23, ou);
        if (rc2 == 0) {
            byte[] bfrUID = new byte[1];
            int j = 0;
            int i = 0;
            while (j < 1) {
                bfrUID[i] = ou.data[j];
                j++;
                i++;
            }
            outAltCardInfoData.status = bfrUID;
            byte[] bfrAvStatus = new byte[1];
            int i2 = 0;
            while (j < 2) {
                bfrAvStatus[i2] = ou.data[j];
                j++;
                i2++;
            }
            byte[] bfrCardFileNumber = new byte[2];
            int i3 = 0;
            while (j < 4) {
                bfrCardFileNumber[i3] = ou.data[j];
                j++;
                i3++;
            }
            outAltCardInfoData.date = bfrCardFileNumber;
            byte[] bfrCardKeyNumber = new byte[2];
            int i4 = 0;
            while (j < 6) {
                bfrCardKeyNumber[i4] = ou.data[j];
                j++;
                i4++;
            }
            byte[] bfrLastName = new byte[15];
            int i5 = 0;
            while (j < 21) {
                bfrLastName[i5] = ou.data[j];
                j++;
                i5++;
            }
        } else {
            rc = rc2;
        }
        return rc;
    }

    /**
     * Selects the application, then reads value files 15 and 20 in that order; the first failing
     * step stops the chain, and its code is returned.
     */
    public final int readWalletBalance(ReadBuffer outReadBuffer) {
        int rc = selectMfdApplication();
        if (rc == 0) {
            rc = readValueFile((byte) 15, outReadBuffer);
            if (rc == 0) {
                // readValueFile stores whatever payload the card sent; fewer than four bytes makes
                // the indexing below throw ArrayIndexOutOfBoundsException.
                byte[] bpdBytes = outReadBuffer.data;
                // Little-endian decode: data {16, 39, 0, 0} gives 16 + 39·256 = 10000. Byte 3
                // lands in the sign bit, so values above 2^31−1 come out negative.
                outReadBuffer.bpdBalance = ((bpdBytes[0] & 255) | ((bpdBytes[3] & 255) << 24) | ((bpdBytes[2] & 255) << 16) | ((bpdBytes[1] & 255) << 8));
                System.out.printf("\nValue on Wallet BPD:                %d \n", Arrays.copyOf(new Object[]{Integer.valueOf(outReadBuffer.bpdBalance)}, 1));
                System.out.println();
                rc = 0;
            }
            if (rc == 0) {
                // This read overwrites outReadBuffer.data, which is why bpdBalance must be decoded
                // before it.
                rc = readValueFile((byte) 20, outReadBuffer);
                if (rc == 0) {
                    byte[] bpd2Bytes = outReadBuffer.data;
                    outReadBuffer.bpd2Balance = ((bpd2Bytes[0] & 255) | ((bpd2Bytes[3] & 255) << 24) | ((bpd2Bytes[2] & 255) << 16) | ((bpd2Bytes[1] & 255) << 8));
                    System.out.printf("\nValue on Wallet BPD_2:                %d \n", Arrays.copyOf(new Object[]{Integer.valueOf(outReadBuffer.bpd2Balance)}, 1));
                    System.out.println();
                    rc = 0;
                }
                if (rc == 0) {
                    rc = 0;
                }
            }
        }
        return rc;
    }

    /**
     * Requests 72 bytes of the given file and walks fixed-width slices up to offset 64 with one
     * running offset; outFileData.data receives bytes 43–46. Returns readFileBytes' code on
     * failure and 0 otherwise.
     */
    public final int readFileBlock(byte numFile, ValueBlock outFileData) {
        int rc;
        ReadBuffer ou = new ReadBuffer();
        int rc2 = readFileBytes(numFile, 72, ou);
        if (rc2 == 0) {
            byte[] bfrBPID = new byte[3];
            int j = 0;
            int i = 0;
            // Each bound is a cumulative end offset (3, 5, 7, 11, … 65), so widening one field
            // means shifting every later bound.
            while (j < 3) {
                bfrBPID[i] = ou.data[j];
                j++;
                i++;
            }
            byte[] bfvalASCI = new byte[2];
            int i2 = 0;
            while (j < 5) {
                bfvalASCI[i2] = ou.data[j];
                j++;
                i2++;
            }
            byte[] bfrosOsName = new byte[2];
            int i3 = 0;
            while (j < 7) {
                bfrosOsName[i3] = ou.data[j];
                j++;
                i3++;
            }
            byte[] bfrosOsVer = new byte[4];
            int i4 = 0;
            while (j < 11) {
                bfrosOsVer[i4] = ou.data[j];
                j++;
                i4++;
            }
            byte[] bfrosOsMimVer = new byte[2];
            int i5 = 0;
            while (j < 13) {
                bfrosOsMimVer[i5] = ou.data[j];
                j++;
                i5++;
            }
            byte[] bfrCardID = new byte[1];
            int i6 = 0;
            while (j < 14) {
                bfrCardID[i6] = ou.data[j];
                j++;
                i6++;
            }
            byte[] bfrVirEmission = new byte[4];
            int i7 = 0;
            while (j < 18) {
                bfrVirEmission[i7] = ou.data[j];
                j++;
                i7++;
            }
            byte[] bfrAppExp = new byte[4];
            int i8 = 0;
            while (j < 22) {
                bfrAppExp[i8] = ou.data[j];
                j++;
                i8++;
            }
            byte[] bfrServicePrId = new byte[2];
            int i9 = 0;
            while (j < 24) {
                bfrServicePrId[i9] = ou.data[j];
                j++;
                i9++;
            }
            byte[] bfrAppKeyNumber = new byte[2];
            int i10 = 0;
            while (j < 26) {
                bfrAppKeyNumber[i10] = ou.data[j];
                j++;
                i10++;
            }
            byte[] bfvenAutMod = new byte[4];
            int i11 = 0;
            while (j < 30) {
                bfvenAutMod[i11] = ou.data[j];
                j++;
                i11++;
            }
            byte[] bfrCardIssueNumber = new byte[7];
            int i12 = 0;
            while (j < 37) {
                bfrCardIssueNumber[i12] = ou.data[j];
                j++;
                i12++;
            }
            byte[] bfamPDorganism = new byte[2];
            int i13 = 0;
            while (j < 39) {
                bfamPDorganism[i13] = ou.data[j];
                j++;
                i13++;
            }
            byte[] bfexpDate = new byte[4];
            int i14 = 0;
            while (j < 43) {
                bfexpDate[i14] = ou.data[j];
                j++;
                i14++;
            }
            byte[] bfaltExpDate = new byte[4];
            int i15 = 0;
            while (j < 47) {
                bfaltExpDate[i15] = ou.data[j];
                j++;
                i15++;
            }
            // A fresh four-byte array holding data bytes 43–46 becomes the output's data.
            outFileData.data = bfaltExpDate;
            byte[] bfcontMarkNumber = new byte[2];
            int i16 = 0;
            while (j < 49) {
                bfcontMarkNumber[i16] = ou.data[j];
                j++;
                i16++;
            }
            byte[] bfproductSerie = new byte[2];
            int i17 = 0;
            while (j < 51) {
                bfproductSerie[i17] = ou.data[j];
                j++;
                i17++;
            }
            byte[] bfcommAgreement = new byte[1];
            int i18 = 0;
            while (j < 52) {
                bfcommAgreement[i18] = ou.data[j];
                j++;
                i18++;
            }
            byte[] bfpurchaseDate = new byte[4];
            int i19 = 0;
            while (j < 56) {
                bfpurchaseDate[i19] = ou.data[j];
                j++;
                i19++;
            }
            byte[] bfcityAllowed1 = new byte[2];
            int i20 = 0;
            while (j < 58) {
                bfcityAllowed1[i20] = ou.data[j];
                j++;
                i20++;
            }
            byte[] bffreqStarOfService = new byte[1];
            int i21 = 0;
            while (j < 59) {
                bffreqStarOfService[i21] = ou.data[j];
                j++;
                i21++;
            }
            byte[] bfoperatorCode = new byte[2];
            int i22 = 0;
            while (j < 61) {
                bfoperatorCode[i22] = ou.data[j];
                j++;
                i22++;
            }
            byte[] bftypeOfTransport = new byte[1];
            int i23 = 0;
            while (j < 62) {
                bftypeOfTransport[i23] = ou.data[j];
                j++;
                i23++;
            }
            byte[] bftypeOfFare = new byte[3];
            int i24 = 0;
            // The last slice ends at offset 64; a file shorter than 65 bytes throws
            // ArrayIndexOutOfBoundsException in one of these loops.
            while (j < 65) {
                bftypeOfFare[i24] = ou.data[j];
                j++;
                i24++;
            }
            rc = 0;
        } else {
            rc = rc2;
        }
        return rc;
    }

    /**
     * Selects the application, reads value file 12 as a negated credit and value file 9 as a
     * debit, each divided by 100; the first failing step stops the chain and its code is returned.
     */
    public final int readWalletCredit(ReadBuffer outReadBuffer) {
        float value;
        int rc = selectMfdApplication();
        if (rc == 0) {
            rc = readValueFile((byte) 12, outReadBuffer);
            if (rc == 0) {
                byte[] creditBytes = outReadBuffer.data;
                // All-zero bytes print 0.00 and leave outReadBuffer.credit as it was; the credit
                // field is written only for a nonzero value.
                if (creditBytes[0] == 0 && creditBytes[1] == 0 && creditBytes[2] == 0 && creditBytes[3] == 0) {
                    value = (float) (0 / 100.0d);
                } else {
                    // Little-endian integer, negated, then divided by 100: bytes {-12, 1, 0, 0}
                    // give 244 + 256 = 500, stored as -5.00.
                    value = (float) ((float) (-1 * ((creditBytes[0] & 255) | ((creditBytes[3] & 255) << 24) | ((creditBytes[2] & 255) << 16) | ((creditBytes[1] & 255) << 8))) / 100.0d);
                    outReadBuffer.credit = value;
                }
                System.out.printf("\nValue on Credit on Wallet:             %.2f \n", Arrays.copyOf(new Object[]{Float.valueOf(value)}, 1));
                System.out.println();
                rc = 0;
            }
            if (rc == 0) {
                // Replaces outReadBuffer.data, so credit had to be decoded first.
                rc = readValueFile((byte) 9, outReadBuffer);
                if (rc == 0) {
                    byte[] debitBytes = outReadBuffer.data;
                    // Same decoding without negation: {-24, 3, 0, 0} gives 232 + 768 = 1000,
                    // stored as 10.00.
                    float debit = (float) ((float) ((debitBytes[0] & 255) | ((debitBytes[3] & 255) << 24) | ((debitBytes[2] & 255) << 16) | ((debitBytes[1] & 255) << 8)) / 100.0d);
                    outReadBuffer.debit = debit;
                    System.out.printf("\nValue on e_Wallet:                    %.2f \n", Arrays.copyOf(new Object[]{Float.valueOf(debit)}, 1));
                    System.out.println();
                    rc = 0;
                }
                if (rc == 0) {
                    rc = 0;
                } else if (rc != 0) {
                    System.out.printf("Error sfxMfdJaliscoAppCreateEWallet: %d \n", Arrays.copyOf(new Object[]{Integer.valueOf(rc)}, 1));
                    System.out.println();
                }
            }
        }
        return rc;
    }

    /**
     * Reads 48 bytes of file 1, slices them with the cumulative bounds 2, 6, 8, 11, 13, 16, 18,
     * 25, 27, 28 and 48, and stores bytes 6–7 in outCardData.data.
     */
    public final int readCardData(CardAttributes outCardData) {
        int rc = 0;
        ReadBuffer ou = new ReadBuffer();
        int rc2 = readFileBytes((byte) 1, 48, ou);
        if (rc2 == 0) {
            byte[] bfrSystemCode = new byte[2];
            int j = 0;
            int i = 0;
            while (j < 2) {
                bfrSystemCode[i] = ou.data[j];
                j++;
                i++;
            }
            byte[] bfrIDm = new byte[4];
            int i2 = 0;
            while (j < 6) {
                bfrIDm[i2] = ou.data[j];
                j++;
                i2++;
            }
            byte[] bfrPMm = new byte[2];
            int i3 = 0;
            while (j < 8) {
                bfrPMm[i3] = ou.data[j];
                j++;
                i3++;
            }
            outCardData.data = bfrPMm;
            byte[] bfrIssuersBankServiceNumber = new byte[3];
            int i4 = 0;
            while (j < 11) {
                bfrIssuersBankServiceNumber[i4] = ou.data[j];
                j++;
                i4++;
            }
            byte[] bfrCodeStandard = new byte[2];
            int i5 = 0;
            while (j < 13) {
                bfrCodeStandard[i5] = ou.data[j];
                j++;
                i5++;
            }
            byte[] bfamPDNumber = new byte[3];
            int i6 = 0;
            while (j < 16) {
                bfamPDNumber[i6] = ou.data[j];
                j++;
                i6++;
            }
            byte[] bfPDLayout = new byte[2];
            int i7 = 0;
            while (j < 18) {
                bfPDLayout[i7] = ou.data[j];
                j++;
                i7++;
            }
            byte[] bfexPDData = new byte[7];
            int i8 = 0;
            while (j < 25) {
                bfexPDData[i8] = ou.data[j];
                j++;
                i8++;
            }
            byte[] bfrPDString = new byte[2];
            int i9 = 0;
            while (j < 27) {
                bfrPDString[i9] = ou.data[j];
                j++;
                i9++;
            }
            byte[] bfproductMarkNumber = new byte[1];
            int i10 = 0;
            while (j < 28) {
                bfproductMarkNumber[i10] = ou.data[j];
                j++;
                i10++;
            }
            byte[] bfavaPlaceHolder = new byte[20];
            int i11 = 0;
            // The last slice needs all 48 bytes; a shorter file from the card throws
            // ArrayIndexOutOfBoundsException here.
            while (j < 48) {
                bfavaPlaceHolder[i11] = ou.data[j];
                j++;
                i11++;
            }
        } else {
            rc = rc2;
        }
        return rc;
    }

    /**
     * Reads 24 bytes of file 2 and walks the cumulative bounds 1, 4, 6, 8 and 24; status receives
     * byte 0 and date receives bytes 4–5.
     */
    public final int readCardHeader(FileSettings outCardHeaderData) {
        int rc = 0;
        ReadBuffer ou = new ReadBuffer();
        int rc2 = readFileBytes((byte) 2, 24, ou);
        if (rc2 == 0) {
            byte[] bfrUID = new byte[1];
            int j = 0;
            int i = 0;
            while (j < 1) {
                bfrUID[i] = ou.data[j];
                j++;
                i++;
            }
            outCardHeaderData.status = bfrUID;
            byte[] bfrReservedspace = new byte[3];
            int i2 = 0;
            while (j < 4) {
                bfrReservedspace[i2] = ou.data[j];
                j++;
                i2++;
            }
            byte[] bfrCardInfoFileSize = new byte[2];
            int i3 = 0;
            while (j < 6) {
                bfrCardInfoFileSize[i3] = ou.data[j];
                j++;
                i3++;
            }
            outCardHeaderData.date = bfrCardInfoFileSize;
            byte[] bfrCardInfoFileNum = new byte[2];
            int i4 = 0;
            while (j < 8) {
                bfrCardInfoFileNum[i4] = ou.data[j];
                j++;
                i4++;
            }
            byte[] bfrCardInfoFileSettings = new byte[16];
            int i5 = 0;
            while (j < 24) {
                bfrCardInfoFileSettings[i5] = ou.data[j];
                j++;
                i5++;
            }
        } else {
            rc = rc2;
        }
        return rc;
    }

    /**
     * Collects the records of file 6 from chained frames into a scratch buffer, cuts the bytes
     * into 64-byte records and appends one FileRecord per record to outAllFiles in card order.
     * Returns 144 for fileCount above 255, 145 for a bad status or overflow, and 0 otherwise.
     */
    public final int readAllFiles(List<FileRecord> outAllFiles, int fileCount) {
        int rc;
        int totalLen;
        byte[] readData = new byte[0];
        // Caps the whole chained response; a total above 3000 bytes ends the read with 145.
        byte[] tmp = new byte[3000];
        if (fileCount <= 255) {
            // The command byte is followed by the fixed file number 6, three zero bytes, the count
            // as one byte and two more zero bytes.
            byte[] cmd = {-69, 6, 0, 0, 0, (byte) fileCount, 0, 0};
            int readPos = 0;
            while (true) {
                byte[] respData = sendApdu(cmd);
                // Byte 0 of each response is a status: 0 ends the chain, -81 asks for more, and
                // anything else, including sendApdu's fallback, fails with 145.
                if (respData[0] != 0 && respData[0] != -81) {
                    rc = 145;
                    totalLen = 0;
                    break;
                }
                // The payload excludes the status byte, so totalLen is where this frame's data
                // ends in tmp; a 60-byte first frame ends at 59.
                totalLen = respData.length + readPos - 1;
                if (totalLen > tmp.length) {
                    rc = 145;
                    totalLen = 0;
                    break;
                }
                // Copies response bytes from index 1 into tmp starting at readPos; a status-only
                // frame copies nothing.
                if (readPos < totalLen) {
                    int src = 1;
                    int dst = readPos;
                    while (true) {
                        int next = dst + 1;
                        tmp[dst] = respData[src];
                        src++;
                        if (next >= totalLen) {
                            break;
                        }
                        dst = next;
                    }
                }
                readPos += respData.length - 1;
                // 0xAF status: more frames follow, request the next one
                if (respData[0] == -81) {
                    // Later frames are requested with the continuation byte alone.
                    cmd = new byte[]{-81};
                    continue;
                }
                if (respData[0] == 0) {
                    // On the final frame totalLen equals readPos, the total payload length that
                    // the record split below depends on.
                    readData = new byte[readPos];
                    if (readPos > 0) {
                        int k = 0;
                        while (true) {
                            int next = k + 1;
                            readData[k] = tmp[k];
                            if (next >= readPos) {
                                break;
                            }
                            k = next;
                        }
                    }
                    // Prints the constant 6, which matches the file number in the command.
                    System.out.printf("Successful read on file number %02x \n", Arrays.copyOf(new Object[]{(byte) 6}, 1));
                    System.out.println();
                    rc = 0;
                    break;
                }
            }
        } else {
            rc = 144;
            totalLen = 0;
        }
        if (rc != 0) {
            return rc;
        }
        // each record occupies 64 bytes
        int numberOfRecords = totalLen / 64;
        // Integer division drops a trailing partial record: 130 bytes give two records, and the
        // last 2 bytes are ignored.
        if (numberOfRecords > 0) {
            int recIndex = 0;
            while (true) {
                int nextRec = recIndex + 1;
                // All fields below are read relative to offset, with one running j across the
                // record's 64 bytes.
                int offset = recIndex * 64;
                FileRecord backupRecord = new FileRecord();
                byte[] bfrAppIssuerId = new byte[2];
                int j = 0;
                int i4 = 0;
                while (j < 2) {
                    bfrAppIssuerId[i4] = readData[offset + j];
                    j++;
                    i4++;
                }
                byte[] bfcardServiceStatus = new byte[1];
                int i5 = 0;
                while (j < 3) {
                    bfcardServiceStatus[i5] = readData[offset + j];
                    j++;
                    i5++;
                }
                // The record keeps byte 2 as type, bytes 5–8 as dateTime, byte 9 as event, bytes
                // 10–11 as amount and bytes 32–33 as location.
                backupRecord.type = bfcardServiceStatus;
                byte[] bfutsPurseValue = new byte[2];
                int i6 = 0;
                while (j < 5) {
                    bfutsPurseValue[i6] = readData[offset + j];
                    j++;
                    i6++;
                }
                byte[] bfPursChargeCount = new byte[4];
                int i7 = 0;
                while (j < 9) {
                    bfPursChargeCount[i7] = readData[offset + j];
                    j++;
                    i7++;
                }
                backupRecord.dateTime = bfPursChargeCount;
                byte[] bfLastTxnActionCode = new byte[1];
                int i8 = 0;
                while (j < 10) {
                    bfLastTxnActionCode[i8] = readData[offset + j];
                    j++;
                    i8++;
                }
                backupRecord.event = bfLastTxnActionCode;
                byte[] bfPurcBIdNumber = new byte[2];
                int i9 = 0;
                while (j < 12) {
                    bfPurcBIdNumber[i9] = readData[offset + j];
                    j++;
                    i9++;
                }
                backupRecord.amount = bfPurcBIdNumber;
                byte[] bfLastTxnReferenceId = new byte[3];
                int i10 = 0;
                while (j < 15) {
                    bfLastTxnReferenceId[i10] = readData[offset + j];
                    j++;
                    i10++;
                }
                byte[] bfLastTxnDateTime = new byte[7];
                int i11 = 0;
                while (j < 22) {
                    bfLastTxnDateTime[i11] = readData[offset + j];
                    j++;
                    i11++;
                }
                byte[] bfTxnReferenceId = new byte[8];
                int i12 = 0;
                while (j < 30) {
                    bfTxnReferenceId[i12] = readData[offset + j];
                    j++;
                    i12++;
                }
                byte[] bfTxnDateTime = new byte[2];
                int i13 = 0;
                while (j < 32) {
                    bfTxnDateTime[i13] = readData[offset + j];
                    j++;
                    i13++;
                }
                byte[] bfTxnLocation = new byte[2];
                int i14 = 0;
                while (j < 34) {
                    bfTxnLocation[i14] = readData[offset + j];
                    j++;
                    i14++;
                }
                backupRecord.location = bfTxnLocation;
                byte[] bfTxnActionCode = new byte[1];
                int i15 = 0;
                while (j < 35) {
                    bfTxnActionCode[i15] = readData[offset + j];
                    j++;
                    i15++;
                }
                byte[] bfBlackListedTransaction = new byte[2];
                int i16 = 0;
                while (j < 37) {
                    bfBlackListedTransaction[i16] = readData[offset + j];
                    j++;
                    i16++;
                }
                byte[] bfPendingBlackListTransaction = new byte[1];
                int i17 = 0;
                while (j < 38) {
                    bfPendingBlackListTransaction[i17] = readData[offset + j];
                    j++;
                    i17++;
                }
                byte[] bfTxDateTimeOfPendingLkTransaction = new byte[4];
                int i18 = 0;
                while (j < 42) {
                    bfTxDateTimeOfPendingLkTransaction[i18] = readData[offset + j];
                    j++;
                    i18++;
                }
                byte[] bftxLocationOfPendingLkTransaction = new byte[1];
                int i19 = 0;
                while (j < 43) {
                    bftxLocationOfPendingLkTransaction[i19] = readData[offset + j];
                    j++;
                    i19++;
                }
                byte[] bfPendingBlackListedTransaction = new byte[1];
                int i20 = 0;
                while (j < 44) {
                    bfPendingBlackListedTransaction[i20] = readData[offset + j];
                    j++;
                    i20++;
                }
                byte[] bfAccountBalance = new byte[20];
                int i21 = 0;
                while (j < 64) {
                    bfAccountBalance[i21] = readData[offset + j];
                    j++;
                    i21++;
                }
                // A new FileRecord and new field arrays are built on each pass, so entries in
                // outAllFiles share no arrays.
                outAllFiles.add(backupRecord);
                // Returns once the last full record has been appended.
                if (nextRec >= numberOfRecords) {
                    return 0;
                }
                recIndex = nextRec;
            }
        }
        return 0;
    }

    /**
     * Reads 96 bytes of file 3 and walks one running index up to offset 92; profileType receives
     * byte 4 and profileValidity receives bytes 5–6.
     */
    public final int readFileAttributes(ExtendedInfo outFileAttributes) {
        int rc = 0;
        ReadBuffer ou = new ReadBuffer();
        int rc2 = readFileBytes((byte) 3, 96, ou);
        if (rc2 == 0) {
            byte[] bfrFileId = new byte[4];
            int j = 0;
            int i = 0;
            while (j < 4) {
                bfrFileId[i] = ou.data[j];
                j++;
                i++;
            }
            byte[] bfFileMode = new byte[1];
            int i2 = 0;
            while (j < 5) {
                bfFileMode[i2] = ou.data[j];
                j++;
                i2++;
            }
            outFileAttributes.profileType = bfFileMode;
            byte[] bfFileSize = new byte[2];
            int i3 = 0;
            while (j < 7) {
                bfFileSize[i3] = ou.data[j];
                j++;
                i3++;
            }
            outFileAttributes.profileValidity = bfFileSize;
            byte[] bfFileReservedSpace = new byte[39];
            int i4 = 0;
            while (j < 46) {
                bfFileReservedSpace[i4] = ou.data[j];
                j++;
                i4++;
            }
            byte[] bfFileManufData = new byte[24];
            int i5 = 0;
            while (j < 70) {
                bfFileManufData[i5] = ou.data[j];
                j++;
                i5++;
            }
            byte[] bfFileAppData = new byte[23];
            int i6 = 0;
            // The final slice needs at least 93 bytes; a shorter file throws
            // ArrayIndexOutOfBoundsException.
            while (j < 93) {
                bfFileAppData[i6] = ou.data[j];
                j++;
                i6++;
            }
        } else {
            rc = rc2;
        }
        return rc;
    }

    /**
     * Sends a four-byte frame, command byte 90 followed by the three AID bytes, and returns 0 when
     * the response status byte is 0 and 141 otherwise.
     */
    public final int selectMfdApplication() {
        byte[] bfAid = {0, 64, 72};
        // Sized exactly to the command byte plus the AID, so array() returns the whole frame with
        // no trailing bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bfAid.length + 1);
        byteBuffer.put((byte) 90);
        byteBuffer.put(bfAid);
        // Goes through the singleton, so the connection stored by activateTag is used.
        byte[] response = getInstance().sendApdu(byteBuffer.array());
        if (response[0] != 0) {
            return 141;
        }
        Object[] aidArgs = {Byte.valueOf(bfAid[0]), Byte.valueOf(bfAid[1]), Byte.valueOf(bfAid[2])};
        // Each byte is printed as two hex digits, so the AID appears as 00 40 48.
        System.out.printf("Successful selection of MFD application. AID %02x %02x %02x\n", Arrays.copyOf(aidArgs, aidArgs.length));
        System.out.println();
        return 0;
    }

    /**
     * Passes the raw command to the stored connection and returns the raw response, status byte
     * first. Any Exception, such as a null connection or one that is not a PlayCoreDelegate,
     * returns the fixed fallback {111, -1}, whose first byte is neither 0 nor -81, so every caller
     * here treats it as a failure.
     */
    public final byte[] sendApdu(byte[] cmdApdu) {
        byte[] response;
        try {
            CardConnection cardConnection = getInstance().connection;
            Intrinsics.checkNotNull(cardConnection);
            // A connection of another type raises ClassCastException, which the catch below turns
            // into the fallback.
            response = ((PlayCoreDelegate) cardConnection).transformBytes(cmdApdu);
            Intrinsics.checkNotNullExpressionValue(response, "{\n            instance.n\u2026uExchange(apdu)\n        }");
        } catch (Exception e) {
            response = new byte[]{111, -1};
        }
        return response;
    }

    /**
     * Sends the two-byte command 108 plus the file number in one frame, without 0xAF chaining, and
     * stores the payload after the status byte in outReadBuffer; a nonzero status returns 164.
     */
    public final int readValueFile(byte numFile, ReadBuffer outReadBuffer) {
        byte[] respData = sendApdu(new byte[]{108, numFile});
        if (respData[0] != 0) {
            return 164;
        }
        // The payload is the response without its status byte: {0, 16, 39, 0, 0} yields {16, 39,
        // 0, 0}.
        ByteBuffer readData = ByteBuffer.allocate(respData.length - 1);
        int i = 0;
        int j = respData.length - 1;
        // i is incremented before it is used, so copying starts at respData[1]; a status-only
        // response yields an empty array.
        if (j > 0) {
            do {
                i++;
                readData.put(respData[i]);
            } while (i < j);
        }

        byte[] value = readData.array();
        Intrinsics.checkNotNullExpressionValue(value, "readData.array()");
        outReadBuffer.setData(value);
        System.out.printf("Successful reading of value on file number %02x \n", Arrays.copyOf(new Object[]{Byte.valueOf(numFile)}, 1));
        System.out.println();
        return 0;
    }

    /**
     * Reads up to numBytesToRead bytes of a file across chained frames and, on success, stores
     * exactly the bytes received in outReadBuffer.data, with count equal to that length. Returns
     * 144 for a request above 255 bytes, 145 for a bad status or excess data, and 0 otherwise.
     */
    public final int readFileBytes(byte fileId, int numBytesToRead, ReadBuffer outReadBuffer) {
        // Sized to the request, this buffer bounds the total payload across all frames; a negative
        // numBytesToRead throws NegativeArraySizeException here, before the range check.
        byte[] outReadedBuffer = new byte[numBytesToRead];
        if (numBytesToRead > 255) {
            return 144;
        }
        // Command byte, fileId, three zero bytes, the length as one byte, then two zero bytes; the
        // cast comes after the 255 check, so a length up to 255 keeps its full value.
        byte[] cmd = new byte[]{-67, fileId, 0, 0, 0, (byte) numBytesToRead, 0, 0};
        int readPos = 0;
        while (true) {
            byte[] respData = sendApdu(cmd);
            if (respData[0] != 0 && respData[0] != -81) {
                return 145;
            }
            // endPos is where this frame's payload ends; with readPos 0 and a 24-byte response it
            // is 23.
            int endPos = respData.length + readPos - 1;
            // A card that returns more payload than was requested fails with 145 before anything
            // is copied past the buffer.
            if (endPos > outReadedBuffer.length) {
                return 145;
            }
            // Copies response bytes from index 1 into the buffer starting at readPos; the dst and
            // next pair stops once next reaches endPos.
            if (readPos < endPos) {
                int dst = readPos;
                int src = 1;
                while (true) {
                    int next = dst + 1;
                    outReadedBuffer[dst] = respData[src];
                    src++;
                    if (next >= endPos) {
                        break;
                    }
                    dst = next;
                }
            }
            // Advances by the payload size only, so frames of 60 and 14 bytes leave readPos at 59
            // + 13 = 72.
            readPos += respData.length - 1;
            // 0xAF status: more frames follow, request the next one
            if (respData[0] == -81) {
                // The next frame is requested with the continuation byte alone.
                cmd = new byte[]{-81};
                continue;
            }
            if (respData[0] == 0) {
                // Trims to the bytes actually received, which can be fewer than requested; the
                // callers index fixed offsets without checking this length.
                byte[] file = new byte[readPos];
                if (readPos > 0) {
                    int k = 0;
                    while (true) {
                        int next = k + 1;
                        file[k] = outReadedBuffer[k];
                        if (next >= readPos) {
                            break;
                        }
                        k = next;
                    }
                }

                outReadBuffer.data = file;
                // On the final frame endPos equals readPos, so count matches data.length.
                outReadBuffer.count = endPos;
                System.out.printf("Successful read on file number %02x \n", Arrays.copyOf(new Object[]{Byte.valueOf(fileId)}, 1));
                System.out.println();
                return 0;
            }
        }
    }
}
