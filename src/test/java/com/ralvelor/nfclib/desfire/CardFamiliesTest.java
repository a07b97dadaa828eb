/*
 * Opens simulated cards from stubs/cards through the DESFireFactory singleton and
 * TestCards.present, then selects an application by DF name where the family needs one. The tests
 * assert values the card files hold: file settings, data, value and record counts, version data,
 * signatures, SDM counters and NDEF content. They also pin behaviour that is easy to break: length
 * 0 reading a whole file, value and record changes staying unseen until a commit, chunked reads
 * continuing from the caller's offset, and oversize NDEF writes being refused without changing the
 * stored message.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.TestCards.bytes;
import static com.ralvelor.nfclib.desfire.TestCards.present;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import exceptions.ParameterException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.NfcSupport;

/**
 * The card families DESFireFactory hands out, on the simulated cards of stubs/cards: each family object
 * registers its card's reader, and its calls run their commands on that card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardFamiliesTest {

    /** DF name of the application the DESFire card files share (F0 "MiSaldo"). */
    private static final byte[] DEMO_APPLICATION = bytes(0xF0, 0x4D, 0x69, 0x53, 0x61, 0x6C, 0x64, 0x6F);
    /**
     * The NDEF application name from MFPNdefHelper; both tags of the ntag424 family are selected
     * with it before their file commands.
     */
    private static final byte[] NDEF_APPLICATION = MFPNdefHelper.NDEF_APPLICATION_NAME;
    /**
     * Expected start of data file 1: 25 ASCII bytes in a 32-byte file, so the whole-file
     * comparison pads with 7 zero bytes through Arrays.copyOf.
     */
    private static final byte[] DATA_FILE_01 = "MiSaldo demo data file 01".getBytes(StandardCharsets.US_ASCII);

    private DESFireFactory factory;

    @Before
    public void openLibrary() {
        // This sets the flag NfcLib.init would set, without needing an activity.
        NfcSupport.setInitialized(true);
        factory = DESFireFactory.getInstance();
    }

    private IDESFireLight light() throws Exception {
        IDESFireLight light = factory.getDESFireLight(present("desfire-light.txt"));
        // File, value and record commands act on the selected application, so the helper selects
        // it before returning the card.
        light.isoSelectApplicationByDFName(DEMO_APPLICATION);
        return light;
    }

    private INTAG424DNA ntag424() throws Exception {
        INTAG424DNA tag = factory.getNTAG424DNA(present("ntag424dna.txt"));
        tag.isoSelectApplicationByDFName(NDEF_APPLICATION);
        return tag;
    }

    @Test
    public void lightReadsFilesWithTheSettingsTheCardGives() throws Exception {
        IDESFireLight light = light();

        MFPDESFireFile.FileSettings data = light.getFileSettings(1);
        assertEquals(MFPDESFireFile.FileType.DATA_FILE, data.getFileType());
        assertEquals(MFPCard.CommunicationMode.Plain, data.getCommunicationMode());
        assertEquals(0x0E, data.getReadAccess());
        assertEquals(32, data.getFileSize());
        // length 0 reads the whole file
        assertArrayEquals(Arrays.copyOf(DATA_FILE_01, 32), light.readData(1, 0, 0));
        // Offset 8, length 4 reads bytes 8 to 11 of the data string, the "demo" word after
        // "MiSaldo ".
        assertArrayEquals("demo".getBytes(StandardCharsets.US_ASCII), light.readData(1, 8, 4));

        MFPDESFireFile.ValueFileSettings value = (MFPDESFireFile.ValueFileSettings) light.getFileSettings(2);
        assertEquals(10000, value.getUpperLimit());
        assertTrue(value.isGetValueEnabled());
        // The stored value 2500 lies within the file's upper limit of 10000.
        assertEquals(2500, light.getValue(2));

        MFPDESFireFile.RecordFileSettings records = (MFPDESFireFile.RecordFileSettings) light.getFileSettings(3);
        assertEquals(16, records.getRecordSize());
        assertEquals(8, records.getMaxNumberOfRecords());
        // The record file holds 2 of at most 8 records of 16 bytes each.
        assertEquals(2, records.getCurrentNumberOfRecords());
    }

    @Test
    public void lightWritesDataAtOnceAndHoldsValueAndRecordChangesForTheCommit() throws Exception {
        IDESFireLight light = light();

        // The 3 bytes at offset 26 end at 29, inside the 32-byte file, and a data file shows them
        // on the very next read.
        light.writeData(1, 26, bytes(1, 2, 3));
        assertArrayEquals(bytes(1, 2, 3), light.readData(1, 26, 3));
        // Settings changes take effect at once: the read-back gives mode MAC and write access
        // 0x01, the second access byte passed here.
        light.changeFileSettings(1, new MFPDESFireFile.DataFileSettings(MFPCard.CommunicationMode.MAC,
                (byte) 0x0E, (byte) 0x01, (byte) 0x0E, (byte) 0x0E));
        assertEquals(MFPCard.CommunicationMode.MAC, light.getFileSettings(1).getCommunicationMode());
        assertEquals(0x01, light.getFileSettings(1).getWriteAccess());

        // Credit 300, debit 100 and limited credit 500 are held until a commit; none is sent, so
        // the value stays 2500.
        light.credit(2, 300);
        light.debit(2, 100);
        light.limitedCredit(2, 500);
        light.writeRecord(3, 0, bytes(0x33));
        light.updateRecord(3, 0, 1, bytes(0x22));
        assertEquals(2500, light.getValue(2));
        // The written record is likewise held, so the count stays 2.
        assertEquals(2, ((MFPDESFireFile.RecordFileSettings) light.getFileSettings(3)).getCurrentNumberOfRecords());
    }

    @Test
    public void lightIsoCommandsReadAndUpdateTheSelectedFile() throws Exception {
        IDESFireLight light = light();
        byte[] fileId = bytes(0x01, 0xEF);

        // This selects the file by its two-byte ISO id; isoReadBinary without an id then reads
        // from the selected file.
        light.isoSelectApplicationOrFile(fileId);
        // The first 7 bytes of the selected file match the start of data file 1.
        assertArrayEquals("MiSaldo".getBytes(StandardCharsets.US_ASCII), light.isoReadBinary(0, 7));
        light.isoUpdateBinary(fileId, 8, bytes(0x44, 0x45));
        // After writing 0x44 0x45 at offset 8, a 3-byte read from offset 8 returns them followed
        // by the untouched byte at offset 10, 0x6D from "demo".
        assertArrayEquals(bytes(0x44, 0x45, 0x6D), light.isoReadBinary(fileId, 8, 3));
    }

    @Test
    public void keyVersionAndSignatureComeFromTheCard() throws Exception {
        IDESFireLight light = light();

        // The version of key 2 is read from the card file, not computed.
        assertEquals(1, light.getKeyVersion(2));
        byte[] signature = light.readSignature();
        // Only the 56-byte length and the first 4 bytes are compared, not the whole signature.
        assertEquals(56, signature.length);
        assertArrayEquals(bytes(0x60, 0x4F, 0xBD, 0xCD), Arrays.copyOf(signature, 4));
    }

    @Test
    public void versionGivesVendorAndMemoryInNativeAndIsoFrames() throws Exception {
        IDESFireEV1 ev1 = factory.getDESFire(present("desfire-ev1.txt"));
        assertTrue(ev1.isNXP());
        // With the native command set, the EV1 card reports 8192 bytes of total memory.
        assertEquals(8192, ev1.getTotalMemory());

        IDESFireEV3 ev3 = factory.getDESFireEV3(present("desfire-ev3.txt"));
        // Later commands go out in ISO-wrapped frames, and the memory size must still come out as
        // 8192.
        ev3.setCommandSet(IDESFireEV1.CommandSet.ISO);
        assertEquals(8192, ev3.getTotalMemory());

        IDESFireLight light = factory.getDESFireLight(present("desfire-light.txt"));
        assertTrue(light.isNXP());
        // The Light card's version answer gives 512 bytes.
        assertEquals(512, light.getTotalMemory());
    }

    @Test
    public void ev2ReadsDataInTheApplicationSelectedByDfName() throws Exception {
        IDESFireEV2 ev2 = factory.getDESFireEV2(present("desfire-ev2.txt"));

        // The card is selected by DF name before readData, which acts on file 1 of that
        // application.
        ev2.isoSelectFile(true, (byte) 0x04, false, DEMO_APPLICATION);
        // The first 7 bytes of data file 1 are "MiSaldo".
        assertArrayEquals(Arrays.copyOf(DATA_FILE_01, 7), ev2.readData(1, 0, 7));
        // a record written waits for the commit
        ev2.writeRecord(3, 0, bytes(0x33), IDESFireEV1.CommunicationType.Plain);
    }

    @Test
    public void ntag424FamiliesReadSdmFileSettingsAndCounters() throws Exception {
        INTAG424DNA tag = ntag424();
        NTAG424DNAFileSettings settings = tag.getFileSettings(2);
        // File 2 of the NDEF application is 256 bytes; the chunked read and the oversize NDEF
        // tests rely on that size.
        assertEquals(256, settings.getFileSize());
        assertEquals(0x0E, settings.getReadAccess());
        assertTrue(settings.isSDMEnabled());
        assertTrue(settings.isSDMReadCounterEnabled());
        assertArrayEquals(bytes(0xFE, 0xEF), settings.getSdmAccessRights());
        assertArrayEquals(bytes(0x50, 0x00, 0x00), settings.getSdmReadCounterOffset());
        // The counter answer is 5 bytes; the card file gives 12 as its first byte.
        assertArrayEquals(bytes(12, 0, 0, 0, 0), tag.getFileCounters(2));
        assertArrayEquals(bytes(0x00, 0x16, 0xD1), tag.readData(2, 0, 3));

        INTAG424DNATT tagTamper = factory.getNTAG424DNATT(present("ntag424dna-tt.txt"));
        tagTamper.isoSelectApplicationByDFName(NDEF_APPLICATION);
        // The TagTamper variant must answer the same settings and counters as the plain tag.
        assertTrue(tagTamper.getFileSettings(2).isSDMEnabled());
        assertArrayEquals(bytes(12, 0, 0, 0, 0), tagTamper.getFileCounters(2));
    }

    @Test
    public void ntag424ChunkedReadsGoOnFromTheCallersOffset() throws Exception {
        INTAG424DNA tag = ntag424();
        INTAG424DNATT tagTamper = factory.getNTAG424DNATT(present("ntag424dna-tt.txt"));
        tagTamper.isoSelectApplicationByDFName(NDEF_APPLICATION);
        // The write covers offsets 248 to 250, inside the 256-byte file, on both tags.
        tag.writeData(2, 248, bytes(1, 2, 3));
        tagTamper.writeData(2, 248, bytes(1, 2, 3));

        // 250 bytes from offset 1: 247, then 3 from offset 248
        assertArrayEquals(bytes(1, 2, 3), Arrays.copyOfRange(tag.readData(2, 1, 250), 247, 250));
        // Index 247 of a read starting at offset 1 is file offset 248; the overload with explicit
        // mode and access bytes must chunk the same way.
        assertArrayEquals(bytes(1, 2, 3), Arrays.copyOfRange(
                tag.readData(2, 1, 250, MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0x0E), 247, 250));
        assertArrayEquals(bytes(1, 2, 3), Arrays.copyOfRange(tagTamper.readData(2, 1, 250), 247, 250));
        assertArrayEquals(bytes(1, 2, 3), Arrays.copyOfRange(
                tagTamper.readData(2, 1, 250, MFPCard.CommunicationMode.Plain, (byte) 0x0E, (byte) 0x0E), 247, 250));
    }

    @Test
    public void ev3ReadsFileSettingsAndCountersOfAnSdmFile() throws Exception {
        IDESFireEV3 ev3 = factory.getDESFireEV3(present("desfire-ev3.txt"));
        ev3.isoSelectFile(true, (byte) 0x04, false, DEMO_APPLICATION);

        // The cast throws ClassCastException unless the EV3 wrapper holds NTAG424DNAFileSettings
        // for this SDM-enabled file.
        NTAG424DNAFileSettings data = (NTAG424DNAFileSettings) ev3.getDESFireEV3FileSettings(1).getFileSettings();
        assertTrue(data.isSDMEnabled());
        assertEquals(32, data.getFileSize());
        MFPDESFireFile.FileSettings value = ev3.getDESFireEV3FileSettings(2).getFileSettings();
        assertEquals(MFPDESFireFile.FileType.VALUE_FILE, value.getFileType());
        // The EV3 counter answer is also 5 bytes, here starting with 7.
        assertArrayEquals(bytes(7, 0, 0, 0, 0), ev3.getFileCounters(1));
    }

    @Test
    public void ev3CreatesAnApplicationAndAFileThenSelectsAndReadsIt() throws Exception {
        IDESFireEV3 ev3 = factory.getDESFireEV3(present("desfire-ev3.txt"));
        byte[] dfName = bytes(0xF0, 0x01, 0x02, 0x03);
        EV3ApplicationKeySettings keySettings = new EV3ApplicationKeySettings.Builder().setApplicationKeySets(true)
                .buildSettings();

        ev3.createApplication(bytes(0x01, 0x02, 0x03), keySettings, dfName, bytes(0x20, 0xE1));
        // Selecting by the new dfName succeeds only if createApplication stored it.
        ev3.isoSelectFile(true, (byte) 0x04, false, dfName);
        MFPDESFireFile.FileSettings backup = new MFPDESFireFile.DataFileSettings(MFPCard.CommunicationMode.Plain,
                (byte) 0x0E, (byte) 0x0E, (byte) 0x0E, (byte) 0x0E);
        // Backup file settings are built by changing a data file's type and setting its size to
        // 16.
        backup.setFileType(MFPDESFireFile.FileType.BACKUP_DATA_FILE);
        backup.setFileSize(16);
        ev3.createFile(5, bytes(0x05, 0xEF), new DESFireEV3File.EV3FileSettings(backup));

        MFPDESFireFile.FileSettings created = ev3.getDESFireEV3FileSettings(5).getFileSettings();
        assertEquals(MFPDESFireFile.FileType.BACKUP_DATA_FILE, created.getFileType());
        // Length 0 reads the whole new file: 16 zero bytes.
        assertArrayEquals(new byte[16], ev3.readData(5, 0, 0));

        ev3.changeDESFireEV3FileSettings(5, new DESFireEV3File.EV3FileSettings(new MFPDESFireFile.DataFileSettings(
                MFPCard.CommunicationMode.Encrypted, (byte) 0x0E, (byte) 0x02, (byte) 0x0E, (byte) 0x0E)));
        created = ev3.getDESFireEV3FileSettings(5).getFileSettings();
        assertEquals(MFPCard.CommunicationMode.Encrypted, created.getCommunicationMode());
        // The changed mode and the write access 0x02 are read back at once, as with the Light
        // card.
        assertEquals(0x02, created.getWriteAccess());
    }

    @Test
    public void ev3FormattedAsType4TagKeepsTheNdefMessageItWrites() throws Exception {
        IDESFireEV3 ev3 = factory.getDESFireEV3(present("desfire-ev3.txt"));
        NdefMessage message = new NdefMessage(NdefRecord.createUri("https://example.org/saldo/ev3"));

        ev3.formatT4T();
        // formatT4T must leave the card answering isT4T as true before any NDEF write.
        assertTrue(ev3.isT4T());
        ev3.writeNDEF(message);
        // The message read back must equal the one written, record for record.
        assertEquals(message, ev3.readNDEF());
    }

    @Test
    public void ndefMessageLargerThanTheNdefFileIsRefused() throws Exception {
        INTAG424DNA tag = ntag424();
        // The 300-byte payload alone exceeds the 256-byte file 2 this card reports.
        NdefMessage tooLarge = new NdefMessage(NdefRecord.createMime("text/plain", new byte[300]));

        assertThrows(ParameterException.class, () -> tag.writeNDEF(tooLarge));
        // The refused write leaves the card's original URI record readable and unchanged.
        assertEquals("https://example.org/saldo", tag.readNDEF().getRecords()[0].toUri().toString());
    }
}
