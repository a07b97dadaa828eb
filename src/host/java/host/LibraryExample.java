/*
 * Turns a simulated card file into the intent a real tag discovery delivers, initialises NfcLib
 * with a Robolectric activity, and asks the library for the card type. The switch on that type
 * takes the matching DESFireFactory object and runs a fixed sequence of reads on it. Each read
 * goes through show, which runs one Supplier, formats its value with text and turns a
 * RuntimeException into a "stopped" line, so later reads still run. The common, desfire, ntag424
 * and ndef helpers only group those show calls per card family. init and start run before
 * getCardType.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.ralvelor.nfclib.desfire.DESFireEV3File;
import com.ralvelor.nfclib.desfire.DESFireFactory;
import com.ralvelor.nfclib.desfire.IDESFireEV1;
import com.ralvelor.nfclib.desfire.IDESFireEV2;
import com.ralvelor.nfclib.desfire.IDESFireEV3;
import com.ralvelor.nfclib.desfire.IDESFireLight;
import com.ralvelor.nfclib.desfire.INTAG424DNA;
import com.ralvelor.nfclib.desfire.INTAG424DNATT;
import com.ralvelor.nfclib.desfire.MFPDESFireFile;
import com.ralvelor.nfclib.desfire.NTAG424DNAFileSettings;
import com.ralvelor.nfclib.desfire.NTAG424DNATTFileSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import nfc.card.CardType;
import nfc.card.NfcLib;
import nfc.card.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import simcard.SimulatedCard;

/**
 * A short example of the bundled NFC library, as a caller uses it: the card file named by the system
 * property {@code card} is presented as a tag, NfcLib tells its type, and the family object DESFireFactory
 * gives for that type reads the card: version, UID, a file's settings, a data file, a value, the records,
 * the SDM file counters and the NDEF message, as far as the family's interface offers them. A call that
 * an emptied hidden-string table stops prints the exception's class.
 *
 * <p>The card files of stubs/cards share their layouts: the DESFire cards an application with DF name
 * F0 "MiSaldo" (data file 01, value file 02, record file 03), the NTAG 424 DNA tags the NDEF application
 * (NDEF file 02).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * DF name passed to isoSelectFile on EV2 and EV3 cards and to isoSelectApplicationByDFName on
     * DESFire Light cards, before files 01 to 03 are read.
     */
    private static final byte[] DEMO_APPLICATION = {(byte) 0xF0, 0x4D, 0x69, 0x53, 0x61, 0x6C, 0x64, 0x6F};
    /**
     * DF name selected on both NTAG 424 DNA paths before file 02 is read.
     */
    private static final byte[] NDEF_APPLICATION = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};

    @Test
    public void run() throws Exception {
        // Without -Dcard the EV2 card file is used.
        String card = System.getProperty("card", "stubs/cards/desfire-ev2.txt");
        NfcLib lib = NfcLib.getInstance();
        // An activity built by Robolectric but not started serves as the library's context.
        lib.init(Robolectric.buildActivity(Activity.class).get(), "YOUR_APP_ID", "YOUR_APP_SECRET");
        lib.start();
        // Same action and EXTRA_TAG a real tag discovery carries, with the Tag taken from the
        // loaded card file.
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, SimulatedCard.load(new File(card)).toTag());
        System.out.println("card file: " + card);
        CardType type;
        try {
            // A failure here ends the run early, because no family object can be chosen without a
            // type.
            type = lib.getCardType(intent);
        } catch (RuntimeException e) {
            System.out.println("card type: stopped, " + e.getClass().getName());
            return;
        }
        System.out.println("card type: " + type.getTagName());
        ServiceLocator modules = lib.getModules();
        DESFireFactory factory = DESFireFactory.getInstance();
        // Each case uses the family object for the detected type; a type with no DESFire object
        // falls through to default.
        switch (type) {
            // EV1 gets only the common reads, and no application is selected.
            case DESFireEV1:
                common(factory.getDESFire(modules));
                break;
            case DESFireEV2: {
                IDESFireEV2 ev2 = factory.getDESFireEV2(modules);
                desfire(ev2);
                // Method references are passed so that ndef can decide whether readNDEF is called
                // at all.
                ndef(ev2::isT4T, ev2::readNDEF);
                break;
            }
            case DESFireEV3: {
                IDESFireEV3 ev3 = factory.getDESFireEV3(modules);
                desfire(ev3);
                // EV3 settings come wrapped, and getFileSettings unwraps them before they are
                // printed.
                show("file 01 settings", () -> ev3.getDESFireEV3FileSettings(1).getFileSettings());
                show("file 01 counters", () -> ev3.getFileCounters(1));
                ndef(ev3::isT4T, ev3::readNDEF);
                break;
            }
            case DESFireLight: {
                IDESFireLight light = factory.getDESFireLight(modules);
                show("version", light::getVersion);
                show("UID", light::getUID);
                show("select application F0 \"MiSaldo\"", () -> light.isoSelectApplicationByDFName(DEMO_APPLICATION));
                show("file 01 settings", () -> light.getFileSettings(1));
                // Offset 0 and length 0, as in desfire; file 02 is read as a value and file 03 as
                // records.
                show("file 01 data", () -> light.readData(1, 0, 0));
                show("file 02 value", () -> light.getValue(2));
                show("file 03 records", () -> light.readRecords(3, 0, 0));
                ndef(light::isT4T, light::readNDEF);
                break;
            }
            case NTAG424DNA: {
                INTAG424DNA tag = factory.getNTAG424DNA(modules);
                // Reads only the first 32 bytes of file 02 (offset 0, length 32), after the NDEF
                // application is selected.
                ntag424(tag::getVersion, tag::getUID, () -> tag.isoSelectApplicationByDFName(NDEF_APPLICATION),
                        () -> tag.getFileSettings(2), () -> tag.readData(2, 0, 32), () -> tag.getFileCounters(2),
                        tag::readNDEF);
                break;
            }
            case NTAG424DNATagTamper: {
                INTAG424DNATT tag = factory.getNTAG424DNATT(modules);
                ntag424(tag::getVersion, tag::getUID, () -> tag.isoSelectApplicationByDFName(NDEF_APPLICATION),
                        () -> tag.getFileSettings(2), () -> tag.readData(2, 0, 32), () -> tag.getFileCounters(2),
                        tag::readNDEF);
                break;
            }
            // Prints a line instead of failing, so a card type with no family object still ends
            // the run normally.
            default:
                System.out.println("no DESFire family object for this card type");
        }
    }

    /**
     * Reads every family offers through IDESFireEV1; only the EV1 case calls this.
     */
    private static void common(IDESFireEV1 card) {
        show("version", card::getVersion);
        show("UID", card::getUID);
        show("NXP", card::isNXP);
        show("total memory", card::getTotalMemory);
        ndef(card::isT4T, card::readNDEF);
    }

    private static void desfire(IDESFireEV2 card) {
        show("version", card::getVersion);
        show("UID", card::getUID);
        // Selection control 0x04 is the ISO 7816-4 SELECT "by DF name", so the application is
        // chosen by DEMO_APPLICATION.
        show("select application F0 \"MiSaldo\"", () -> card.isoSelectFile(true, (byte) 0x04, false, DEMO_APPLICATION));
        // Runs after the select, so file numbers refer to the selected application's files.
        show("file 01 data", () -> card.readData(1, 0, 0));
        show("file 03 records", () -> card.readRecords(3, 0, 0));
        show("NXP", card::isNXP);
        show("total memory", card::getTotalMemory);
    }

    /** The NTAG 424 DNA tags (with and without TagTamper): their interfaces share no type. */
    private static void ntag424(Supplier<?> version, Supplier<?> uid, Supplier<?> selectNdefApplication,
            Supplier<?> fileSettings, Supplier<?> data, Supplier<?> counters, Supplier<?> ndefMessage) {
        show("version", version);
        show("UID", uid);
        show("select NDEF application", selectNdefApplication);
        show("file 02 settings", fileSettings);
        show("file 02 data (first 32 bytes)", data);
        show("file 02 counters", counters);
        show("NDEF message", ndefMessage);
    }

    /**
     * readNDEF runs only when isT4T returns true. isT4T itself is not wrapped in show, so a
     * RuntimeException from it leaves run.
     */
    private static void ndef(Supplier<Boolean> isT4T, Supplier<NdefMessage> readNDEF) {
        if (isT4T.get()) {
            show("NDEF message", readNDEF);
        } else {
            System.out.println("NDEF message: none (no NDEF application)");
        }
    }

    /**
     * A null result prints "done", as for selects that return nothing to show. A RuntimeException
     * prints its class name, and an Error propagates.
     */
    private static void show(String label, Supplier<?> call) {
        Object value;
        try {
            value = call.get();
        } catch (RuntimeException e) {
            System.out.println(label + ": stopped, " + e.getClass().getName());
            return;
        }
        System.out.println(label + ": " + (value == null ? "done" : text(value)));
    }

    /**
     * Chooses the format by runtime type: byte arrays as hex through the library's provider, NDEF
     * messages as record texts, file settings as one line, and anything else through
     * String.valueOf.
     */
    private static String text(Object value) {
        if (value instanceof byte[]) {
            return ServiceLocator.getProvider().toHexString((byte[]) value);
        }
        if (value instanceof NdefMessage) {
            StringBuilder out = new StringBuilder();
            for (NdefRecord record : ((NdefMessage) value).getRecords()) {
                byte[] payload = record.getPayload();
                // For a text record, the status byte's low six bits give the language code length.
                // Example: payload 02 'e' 'n' 'H' 'i' has status 0x02, so the text starts at 1+2=3
                // with length 5-1-2=2, giving "Hi". Other records print toUri, or "null" when
                // there is none.
                boolean text = record.getTnf() == NdefRecord.TNF_WELL_KNOWN
                        && java.util.Arrays.equals(record.getType(), NdefRecord.RTD_TEXT);
                out.append(text ? new String(payload, 1 + (payload[0] & 0x3F), payload.length - 1 - (payload[0] & 0x3F),
                        StandardCharsets.UTF_8) : String.valueOf(record.toUri())).append(' ');
            }
            // trim removes the space after the last record; a message with no records gives "".
            return out.toString().trim();
        }
        if (value instanceof DESFireEV3File.EV3FileSettings) {
            // Unwraps EV3 settings and formats the inner settings through the branch below.
            return text(((DESFireEV3File.EV3FileSettings) value).getFileSettings());
        }
        if (value instanceof MFPDESFireFile.FileSettings) {
            MFPDESFireFile.FileSettings settings = (MFPDESFireFile.FileSettings) value;
            // Only the two NTAG 424 settings classes carry an SDM flag; all other settings print
            // without ", SDM on".
            boolean sdm = value instanceof NTAG424DNAFileSettings ? ((NTAG424DNAFileSettings) value).isSDMEnabled()
                    : value instanceof NTAG424DNATTFileSettings && ((NTAG424DNATTFileSettings) value).isSDMEnabled();
            // %X prints access values in hex; for example, an access value of 14 prints as E.
            return String.format("%s, %s, read %X write %X read&write %X change %X, size %d%s", settings.getFileType(),
                    settings.getCommunicationMode(), settings.getReadAccess(), settings.getWriteAccess(),
                    settings.getReadWriteAccess(), settings.getChangeAccess(), settings.getFileSize(),
                    sdm ? ", SDM on" : "");
        }
        return String.valueOf(value);
    }
}
