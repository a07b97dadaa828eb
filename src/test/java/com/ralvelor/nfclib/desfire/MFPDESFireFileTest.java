package com.ralvelor.nfclib.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GetFileSettings answers as the card families' getFileSettings parse them, and back for ChangeFileSettings. */
public class MFPDESFireFileTest {

    @Test
    public void dataFileSettingsParseAndRebuildTheirAccessRights() {
        // standard data file, MACed, RW=3 Change=0, Read=E (free) Write=1, 32 bytes
        byte[] answer = {0x00, 0x01, 0x30, (byte) 0xE1, 0x20, 0x00, 0x00};

        MFPDESFireFile.FileSettings settings = MFPDESFireFile.FileSettings.parse(answer);

        assertTrue(settings instanceof MFPDESFireFile.DataFileSettings);
        assertEquals(MFPCard.CommunicationMode.MAC, settings.getCommunicationMode());
        assertEquals(0x0E, settings.getReadAccess());
        assertEquals(0x01, settings.getWriteAccess());
        assertEquals(0x03, settings.getReadWriteAccess());
        assertEquals(0x00, settings.getChangeAccess());
        assertEquals(32, settings.getFileSize());
        assertArrayEquals(new byte[]{0x01, 0x30, (byte) 0xE1}, MFPDESFireFile.FileSettings.toByteArray(settings));
    }

    @Test
    public void valueFileSettingsCarryLimitsAndFreeGetValue() {
        // value file, plain, limits -100..1000, limited credit 0, flags: free GetValue
        byte[] answer = {0x02, 0x00, 0x00, 0x00, (byte) 0x9C, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xE8, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02};

        MFPDESFireFile.ValueFileSettings settings =
                (MFPDESFireFile.ValueFileSettings) MFPDESFireFile.FileSettings.parse(answer);

        assertEquals(MFPDESFireFile.FileType.VALUE_FILE, settings.getFileType());
        assertEquals(-100, settings.getLowerLimit());
        assertEquals(1000, settings.getUpperLimit());
        assertTrue(settings.isGetValueEnabled());
    }
}
