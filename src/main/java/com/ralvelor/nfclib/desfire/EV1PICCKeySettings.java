/*
 * Converts between the DESFire PICC master key settings byte and four booleans, in both
 * directions. Bits 0 and 3 are stored as they are, while bits 1 and 2 are inverted: a set bit
 * means authentication is not required. Bits 4 to 7 are dropped when parsing and are always zero
 * in toByteArray.
 */
package com.ralvelor.nfclib.desfire;

/** DESFire PICC master key settings (one byte, bits 0..3). */
public class EV1PICCKeySettings extends EV1KeySettings {
    private boolean piccMasterKeyChangeable;
    private boolean authenticationRequiredForDirectoryConfigurationData;
    private boolean authenticationRequiredForApplicationManagement;
    private boolean piccKeySettingsChangeable;

    /**
     * All flags start false, so toByteArray on a fresh instance gives 0x06, with both
     * authentication bits set because authentication is not required.
     */
    public EV1PICCKeySettings() {
    }

    public EV1PICCKeySettings(byte piccKeySettings) {
        setPiccMasterKeyChangeable((piccKeySettings & 0x01) == 0x01);
        // A clear bit means required: 0x09 has bits 1 and 2 clear, so both authentication flags
        // come out true.
        setAuthenticationRequiredForDirectoryConfigurationData((piccKeySettings & 0x02) != 0x02);
        setAuthenticationRequiredForApplicationManagement((piccKeySettings & 0x04) != 0x04);
        setPiccKeySettingsChangeable((piccKeySettings & 0x08) == 0x08);
    }

    public boolean isPiccMasterKeyChangeable() {
        return piccMasterKeyChangeable;
    }

    public void setPiccMasterKeyChangeable(boolean piccMasterKeyChangeable) {
        this.piccMasterKeyChangeable = piccMasterKeyChangeable;
    }

    public boolean isAuthenticationRequiredForDirectoryConfigurationData() {
        return authenticationRequiredForDirectoryConfigurationData;
    }

    public void setAuthenticationRequiredForDirectoryConfigurationData(boolean required) {
        this.authenticationRequiredForDirectoryConfigurationData = required;
    }

    public boolean isAuthenticationRequiredForApplicationManagement() {
        return authenticationRequiredForApplicationManagement;
    }

    public void setAuthenticationRequiredForApplicationManagement(boolean required) {
        this.authenticationRequiredForApplicationManagement = required;
    }

    public boolean isPiccKeySettingsChangeable() {
        return piccKeySettingsChangeable;
    }

    public void setPiccKeySettingsChangeable(boolean piccKeySettingsChangeable) {
        this.piccKeySettingsChangeable = piccKeySettingsChangeable;
    }

    @Override
    public byte[] toByteArray() {
        // Mirrors the constructor, so any byte from 0x00 to 0x0F round-trips. For example, 0x0F
        // parses to both keys changeable and neither authentication required, and rebuilds 0x0F.
        byte settings = 0;
        if (isPiccKeySettingsChangeable())
            settings |= 0x08;
        if (isPiccMasterKeyChangeable())
            settings |= 0x01;
        if (!isAuthenticationRequiredForApplicationManagement())
            settings |= 0x04;
        if (!isAuthenticationRequiredForDirectoryConfigurationData())
            settings |= 0x02;
        return new byte[]{settings};
    }

    public static class Builder {
        /**
         * The defaults build 0x0F: master key and key settings changeable, and no authentication
         * for directory data or application management.
         */
        boolean authenticationRequiredForApplicationManagement = false;
        boolean authenticationRequiredForDirectoryConfigurationData = false;
        boolean piccKeySettingsChangeable = true;
        boolean piccMasterKeyChangeable = true;

        public EV1PICCKeySettings build() {
            EV1PICCKeySettings settings = new EV1PICCKeySettings();
            settings.setAuthenticationRequiredForApplicationManagement(authenticationRequiredForApplicationManagement);
            settings.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            settings.setPiccKeySettingsChangeable(piccKeySettingsChangeable);
            settings.setPiccMasterKeyChangeable(piccMasterKeyChangeable);
            return settings;
        }
    }
}
