/*
 * Checks how the application and PICC key-settings classes turn card bytes into fields and back.
 * It covers the EV1 two-byte form, the EV2 create-application and key-settings layouts, the EV3
 * and EV3C extra option bits, and a one-byte PICC setting. Each class is built either from bytes
 * or through its Builder, and toByteArray must give back the expected bytes.
 */
package com.ralvelor.nfclib.desfire;

import static com.ralvelor.nfclib.desfire.TestCards.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import nfc.card.CardSession;

import org.junit.Test;

/** Application and PICC key settings: card bytes parsed and written back. */
public class KeySettingsTest {

    @Test
    public void ev1SettingsRoundTripWithTheirMeaning() {
        // In 0xA3 the low nibble 3 is the key count, 0x80 marks AES keys and 0x20 marks ISO file
        // identifiers. In 0x2B the high nibble 2 is the key that may change application keys.
        EV1ApplicationKeySettings settings = new EV1ApplicationKeySettings(bytes(0x2B, 0xA3));
        assertEquals(CardSession.AES128, settings.getKeyTypeOfApplicationKeys());
        assertEquals(3, settings.getMaxNumberOfApplicationKeys());
        assertEquals(2, settings.getAppKeyChangeAccessRight());
        assertTrue(settings.isIsoFileIdentifierPresent());
        assertTrue(settings.isAppMasterKeyChangeable());
        assertTrue(settings.isAuthenticationRequiredForFileConfigurationData());
        assertArrayEquals(bytes(0x2B, 0xA3), settings.toByteArray());
        assertArrayEquals(bytes(0x2B, 0xA3),
                EV1ApplicationKeySettings.createEV1ApplicationKeySettings(bytes(0x2B, 0xA3)).toByteArray());
        assertArrayEquals(bytes(0x0F, 0x45), new EV1ApplicationKeySettings((byte) 0x0F, (byte) 0x45).toByteArray());
        // Only the key-type bits of the second byte matter. Without them (0x0E) the type is
        // two-key 3DES, and 0x40 (0x4E) gives three-key 3DES.
        assertEquals(CardSession.TWO_KEY_THREEDES, EV1ApplicationKeySettings.getKeyTypeBaseOnKeySettingBytes((byte) 0x0E));
        assertEquals(CardSession.THREE_KEY_THREEDES, EV1ApplicationKeySettings.getKeyTypeBaseOnKeySettingBytes((byte) 0x4E));
    }

    @Test
    public void ev1BuilderWritesTheTwoKeySettingBytes() {
        EV1ApplicationKeySettings settings = new EV1ApplicationKeySettings.Builder()
                .setKeyTypeOfApplicationKeys(CardSession.AES128)
                .setMaxNumberOfApplicationKeys(5)
                .setAppKeyChangeAccessRight((byte) 0x0E)
                .setAppMasterKeyChangeable(false)
                .build();
        // 0xEE is change right 0x0E in the high nibble and 0xE in the low one, with bit 0 clear
        // because the master key is not changeable. 0x85 is AES (0x80) with 5 keys.
        assertArrayEquals(bytes(0xEE, 0x85), settings.toByteArray());
    }

    @Test
    public void ev2SettingsRoundTripInBothLayouts() {
        // The 0x10 bit of the second byte (0x91 = 0x80 AES, 0x10, one key) is followed by extra
        // bytes. Here they are 0x01, then 0x02 key sets at index 4 and a maximum key size of 0x10
        // at index 5.
        byte[] createLayout = bytes(0x0F, 0x91, 0x01, 0x00, 0x02, 0x10, 0x00);
        EV2ApplicationKeySettings settings = new EV2ApplicationKeySettings(createLayout);
        assertEquals(2, settings.getNumberOfKeySets());
        assertEquals(0x10, settings.getMaxKeySize());
        assertArrayEquals(createLayout, settings.toByteArray());
        // The EV2 form keeps only the two leading bytes, with the 0x10 bit cleared (0x91 becomes
        // 0x81).
        assertArrayEquals(bytes(0x0F, 0x81), settings.toByteArrayEV2());

        EV2ApplicationKeySettings fromKeySettings =
                EV2ApplicationKeySettings.createEV2ApplicationKeySettings(bytes(0x0F, 0x81, 0x00, 0x02, 0x10, 0x00));
        assertArrayEquals(createLayout, fromKeySettings.toByteArray());
    }

    @Test
    public void ev3SettingsWriteAppDeletionBitAndRoundTrip() {
        EV3ApplicationKeySettings.Builder builder = new EV3ApplicationKeySettings.Builder()
                .setAppDeletionWithAppMasterKey(true)
                .setApplicationKeySets(true)
                .setNumberOfKeySets(3)
                .setMaxKeySize(16);
        // The third byte 0x11 combines 0x10 for deletion with the master key and 0x01 for key
        // sets. The count 3 and the size 16 (0x10) follow.
        assertArrayEquals(bytes(0x0F, 0x11, 0x11, 0x00, 0x03, 0x10, 0x00), builder.build().toByteArray());

        byte[] withKeySets = bytes(0x0F, 0x91, 0x01, 0x01, 0x03, 0x18, 0x01);
        // 0x18 is a maximum key size of 24, and the trailing 0x01 must be kept as read.
        assertArrayEquals(withKeySets, new EV3ApplicationKeySettings(withKeySets).toByteArray());
    }

    @Test
    public void ev3cSettingsWriteClassicMappingBitAndRoundTrip() {
        EV3CApplicationKeySettings.Builder builder = new EV3CApplicationKeySettings.Builder();
        builder.setMifareClassicMapping(true).setAppDeletionWithAppMasterKey(true);
        byte[] written = builder.build().toByteArray();
        // In EV3C the classic-mapping option is 0x08 of the third byte, next to the 0x10 deletion
        // bit, giving 0x18. Without deletion it is 0x08 alone.
        assertArrayEquals(bytes(0x0F, 0x11, 0x18), written);
        assertArrayEquals(bytes(0x0F, 0x11, 0x08),
                new EV3CApplicationKeySettings.Builder().setMifareClassicMapping(true).build().toByteArray());

        byte[] withKeySets = bytes(0x0F, 0x91, 0x01, 0x00, 0x02, 0x10, 0x00);
        assertArrayEquals(withKeySets, new EV3CApplicationKeySettings(withKeySets).toByteArray());
    }

    @Test
    public void piccKeySettingsRoundTrip() {
        // In 0x1B, bit 0x02 is set and bit 0x04 is clear. The parsed settings report the 0x02 case
        // as directory data not needing authentication and the 0x04 case as application management
        // needing it.
        EV3PICCKeySettings settings = new EV3PICCKeySettings((byte) 0x1B);
        assertTrue(settings.isNXPDamKeysEnabled());
        assertFalse(settings.isAuthenticationRequiredForDirectoryConfigurationData());
        assertTrue(settings.isAuthenticationRequiredForApplicationManagement());
        assertArrayEquals(bytes(0x1B), settings.toByteArray());

        EV3PICCKeySettings built = new EV3PICCKeySettings.Builder().setNXPDamKeys(true).build();
        // The builder's result with DAM keys on, 0x1F, differs from 0x1B only in that 0x04 bit.
        assertArrayEquals(bytes(0x1F), built.toByteArray());
    }
}
