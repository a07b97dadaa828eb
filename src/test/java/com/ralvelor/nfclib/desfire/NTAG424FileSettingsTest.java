/*
 * Checks NTAG 424 DNA file settings in both directions. A GetFileSettings response is parsed into
 * access rights, size, SDM option flags and offsets, and settings objects are turned into
 * ChangeFileSettings command data. Parsed and hand-built settings must give the same command
 * bytes. It also checks that GetFileCounters picks its communication mode and authentication from
 * the SDM access rights, and that successful status words raise no error.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.TestCards.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** NTAG 424 DNA file settings (GetFileSettings parse, ChangeFileSettings data) and GetFileCounters. */
public class NTAG424FileSettingsTest {

    // SDM on, read key E (free), SDMOptions C1, SDMAccessRights F1 21: PICC data encrypted with key 2, MAC with key 1
    private static final byte[] GET_FILE_SETTINGS = bytes(0x00, 0x40, 0x00, 0xE0, 0x00, 0x01, 0x00,
            0xC1, 0xF1, 0x21, 0x20, 0x00, 0x00, 0x43, 0x00, 0x00, 0x43, 0x00, 0x00);
    // ChangeFileSettings data for the same settings (AN12196 example)
    private static final byte[] CHANGE_FILE_SETTINGS = bytes(0x40, 0x00, 0xE0,
            0xC1, 0xF1, 0x21, 0x20, 0x00, 0x00, 0x43, 0x00, 0x00, 0x43, 0x00, 0x00);

    @Test
    public void ttFileSettingsParseIntoAccessRightsAndSdmOptions() {
        // After the file type 0x00, option 0x40 sets SDM with plain communication and access bytes
        // 00 E0 give read key 0xE and write key 0. The size 00 01 00 is little-endian, so it is
        // 256. SDMOptions 0xC1 turns on UID mirroring (0x80) and the read counter (0x40) but
        // neither file-data encryption nor TT status. The three-byte offsets are 0x20 = 32 and
        // 0x43 = 67.
        NTAG424DNATTFileSettings settings = NTAG424DNATTFileSettingsHelper.parse(GET_FILE_SETTINGS);
        assertEquals(MFPCard.CommunicationMode.Plain, settings.getCommunicationMode());
        assertEquals(0x0E, settings.getReadAccess());
        assertEquals(0x00, settings.getWriteAccess());
        assertEquals(256, settings.getFileSize());
        assertTrue(settings.isSDMEnabled());
        assertTrue(settings.isUIDMirroringEnabled());
        assertTrue(settings.isSDMReadCounterEnabled());
        assertFalse(settings.isSDMEncryptFileDataEnabled());
        assertFalse(settings.isTTStatusEnabled());
        assertArrayEquals(bytes(0xF1, 0x21), settings.getSdmAccessRights());
        assertArrayEquals(bytes(0x20, 0x00, 0x00), settings.getPiccDataOffset());
        assertArrayEquals(bytes(0x43, 0x00, 0x00), settings.getSdmMacInputOffset());
        assertArrayEquals(bytes(0x43, 0x00, 0x00), settings.getSdmMacOffset());
        // No plain UID offset appears in these bytes, so it is null.
        assertNull(settings.getUidOffset());

        MFPChangeFileSettings change = new MFPChangeFileSettings(2, settings, settings);
        // The command data is the GetFileSettings response without its leading file-type byte and
        // the three size bytes. The two access arrays are otherwise carried over as is.
        assertArrayEquals(CHANGE_FILE_SETTINGS, change.generateAPDU(null).getCommandData());
    }

    @Test
    public void fileSettingsWriteChangeFileSettingsData() {
        // The same values set by hand must give the same command bytes as the parsed settings.
        NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(MFPCard.CommunicationMode.Plain,
                (byte) 0x0E, (byte) 0x00, (byte) 0x00, (byte) 0x00);
        settings.setSDMEnabled(true);
        settings.setUIDMirroringEnabled(true);
        settings.setSDMReadCounterEnabled(true);
        settings.setSdmAccessRights(bytes(0xF1, 0x21));
        settings.setPiccDataOffset(bytes(0x20, 0x00, 0x00));
        settings.setSdmMacInputOffset(bytes(0x43, 0x00, 0x00));
        settings.setSdmMacOffset(bytes(0x43, 0x00, 0x00));

        MFPChangeFileSettings change = new MFPChangeFileSettings(2, settings, settings);
        assertArrayEquals(CHANGE_FILE_SETTINGS, change.generateAPDU(null).getCommandData());
    }

    @Test
    public void fileCountersParseAndFollowSdmCounterAccess() {
        NTAG424DNAFileSettings settings = new NTAG424DNAFileSettings(MFPCard.CommunicationMode.Encrypted,
                (byte) 0x0E, (byte) 0x00, (byte) 0x00, (byte) 0x00);
        // 0xFE puts key 0xE, free access, in the low nibble of the first SDM access byte. With it,
        // the counters are read in plain mode without authentication.
        settings.setSdmAccessRights(bytes(0xFE, 0x21));
        NTAG424GetFileCounters counters = new NTAG424GetFileCounters(2, settings);
        MIFAREPrimeAPDU apdu = counters.generateAPDU(null);
        assertEquals((byte) 0xF6, apdu.getIns());
        // The only header byte is the file number 2 given to the constructor.
        assertArrayEquals(bytes(0x02), apdu.getCommandHeader());
        assertEquals(MFPCard.CommunicationMode.Plain, counters.getCommandCommunicationMode(true));
        assertFalse(counters.isAuthenticationRequired());

        // Status 91 00 completes the command, and the five response data bytes are returned
        // unchanged as a byte array.
        counters.handleResponse(new ResponseAPDU(bytes(0x07, 0x00, 0x00, 0x00, 0x00), bytes(0x91, 0x00)));
        assertTrue(counters.isExecutionOver());
        assertArrayEquals(bytes(0x07, 0x00, 0x00, 0x00, 0x00), (byte[]) counters.returnResponse());

        // Changing that nibble to key 1 (0xF1) makes the counter read encrypted and requires
        // authentication.
        settings.setSdmAccessRights(bytes(0xF1, 0x21));
        NTAG424GetFileCounters keyed = new NTAG424GetFileCounters(2, settings);
        assertEquals(MFPCard.CommunicationMode.Encrypted, keyed.getCommandCommunicationMode(true));
        assertTrue(keyed.isAuthenticationRequired());
    }

    @Test
    public void statusCheckAcceptsSuccessCodes() {
        // Passes as long as none of 91 00, 91 AF or 90 00 throws.
        Error.checkForISO7816Error(bytes(0x91, 0x00));
        Error.checkForISO7816Error(bytes(0x91, 0xAF));
        Error.checkForISO7816Error(bytes(0x90, 0x00));
    }
}
