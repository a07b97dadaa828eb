/*
 * Packs DESFire PICC key settings into one byte and reads them back, adding a DAM-keys flag (0x10)
 * to the four flags inherited from EV1PICCKeySettings. The public byte constructor lets the
 * superclass decode the flags and then tests bit 4 itself. toByteArray rebuilds a one-byte array
 * from the getters, and the nested Builder collects flags and copies them into a fresh instance.
 */
package com.ralvelor.nfclib.desfire;

public class EV3PICCKeySettings extends EV1PICCKeySettings {
    private static final byte NXP_DAM_KEYS_ENABLED = 0x10;
    private boolean isNXPDamKeysEnabled = false;

    public boolean isNXPDamKeysEnabled() {
        return isNXPDamKeysEnabled;
    }

    public void setNXPDamKeys(boolean nxpDamEnable) {
        this.isNXPDamKeysEnabled = nxpDamEnable;
    }

    @Override
    public byte[] toByteArray() {
        // bit0 - PICC master key changeable
        // bit1 - directory configuration data accessible without authentication
        // bit2 - application creation/deletion without authentication
        // bit3 - PICC key settings changeable
        // bit4 - NXP DAM keys enabled

        byte toByteArray = 0;
        if (isPiccKeySettingsChangeable())
            toByteArray |= 0x08;

        if (isPiccMasterKeyChangeable())
            toByteArray |= 0x01;

        // The two authentication flags are inverted: their bit is set when authentication is not
        // required. For example, settings and master key changeable, both authentication flags
        // true and DAM keys on gives 0x08|0x01|0x10 = 0x19.
        if (!isAuthenticationRequiredForApplicationManagement())
            toByteArray |= 0x04;

        if (!isAuthenticationRequiredForDirectoryConfigurationData())
            toByteArray |= 0x02;

        if (isNXPDamKeysEnabled())
            toByteArray |= NXP_DAM_KEYS_ENABLED;

        return new byte[]{toByteArray};
    }

    public static class Builder extends EV1PICCKeySettings.Builder {
        private boolean isNXPDamKeysEnabled = false;

        public Builder setNXPDamKeys(boolean nxpDamEnable) {
            this.isNXPDamKeysEnabled = nxpDamEnable;
            return this;
        }

        @Override
        public EV3PICCKeySettings build() {
            // The private no-argument constructor is reachable only here, so a builder-made
            // instance gets every flag from the setters below.
            EV3PICCKeySettings objEV3PICCKeySettings = new EV3PICCKeySettings();

            objEV3PICCKeySettings.setAuthenticationRequiredForApplicationManagement(authenticationRequiredForApplicationManagement);
            objEV3PICCKeySettings.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            objEV3PICCKeySettings.setPiccKeySettingsChangeable(piccKeySettingsChangeable);
            objEV3PICCKeySettings.setPiccMasterKeyChangeable(piccMasterKeyChangeable);
            objEV3PICCKeySettings.setNXPDamKeys(isNXPDamKeysEnabled);

            return objEV3PICCKeySettings;
        }
    }

    private EV3PICCKeySettings() {
        super();
    }

    public EV3PICCKeySettings(byte piccKeySettings) {
        super(piccKeySettings);
        // Only bit 4 is tested: 0x1F yields true and 0x0F yields false.
        setNXPDamKeys(((piccKeySettings & NXP_DAM_KEYS_ENABLED) == 0x10));
    }

}
