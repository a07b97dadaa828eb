/*
 * Holds application key settings with extended options beyond the inherited EV2 encoding, adding a
 * classic-mapping flag on top of the parent's options. toByteArray starts from the parent's EV2
 * bytes, sets a marker bit in the second byte when any extended option is on, then appends an
 * option byte and, if key sets are enabled, four key-set bytes. The static factory parses raw
 * settings bytes back into an instance. The nested Builder collects options and copies them onto a
 * fresh instance in buildSettings.
 */
package com.ralvelor.nfclib.desfire;

import exceptions.ParameterException;

import crypto.BlockHelper;

import crypto.cmac.ByteUtils;

import nfc.card.CardSession;

import nfc.card.ServiceLocator;

public class EV3CApplicationKeySettings extends EV3ApplicationKeySettings {

    /**
     * Public and false by default; on its own it is enough to switch toByteArray to the extended
     * encoding, contributing bit 0x08 of the option byte.
     */
    public boolean mifareClassicMapping;

    /**
     * Used by the static factory and by Builder.buildSettings, which then fill every other field
     * through setters.
     */
    public EV3CApplicationKeySettings() {
        mifareClassicMapping = false;
    }

    /**
     * Only the inherited fields are set here; mifareClassicMapping keeps its default of false.
     */
    public EV3CApplicationKeySettings(byte bAppKeySettings,
                                      byte bMaxNumOfAppKeys, byte bActiveAppKeyVersion, byte bMaxNoOfKeySets,
                                      byte bKeyLengthOfKeySet, byte bKeySetChangeAccessRights,
                                      byte bEncryptKeysetIfo) {
        super(bAppKeySettings, bMaxNumOfAppKeys, bActiveAppKeyVersion,
                bMaxNoOfKeySets, bKeyLengthOfKeySet,
                bKeySetChangeAccessRights, bEncryptKeysetIfo);
    }

    public EV3CApplicationKeySettings(byte[] keySettings) {
        super(keySettings);
    }

    @Override
    public byte[] toByteArray() {
        // The EV2 bytes must be at least two long, because the marker bit below is written into
        // index 1.
        byte[] retVal = super.toByteArrayEV2();
        // If none of these five flags is set, the method returns the EV2 bytes unchanged and no
        // option byte is appended.
        boolean validCommDataMode = applicationCapabilityData|| applicationVCKeys||applicationKeySets||
                appDeletionWithAppMasterKey||mifareClassicMapping;
        byte extraKeySetOpions = 0;
        boolean extraKeySetsAvailable =  false;
        if (validCommDataMode) {
            // The bit is ORed in, so other bits already in that byte are kept.
            retVal[1] |= 0x10; //Flag to check if extra bytes present after ISO file ID
        }
        // Built every time but appended only when key sets are enabled; the casts keep the low 8
        // bits of each int, so the builder defaults give 0x00, 0x02, 0x18 followed by the
        // access-right byte.
        byte[] extraKeySetsInfo = new byte[]{(byte) activeKeySetVersion, (byte) numberOfKeySets, (byte) maxKeySize,
                rollKeysetAccessRight};
        // Option byte layout: 0x10 deletion with master key, 0x08 classic mapping, 0x04 capability
        // data, 0x02 VC keys, 0x01 key sets. For example, deletion plus key sets gives 0x11 and a
        // result five bytes longer than the EV2 form, while capability data alone gives 0x04 and
        // only one extra byte.
        if (appDeletionWithAppMasterKey) {
            extraKeySetOpions |= 0x10;
        }
        if (mifareClassicMapping) {
            extraKeySetOpions |= 0x08;
        }
        if (applicationCapabilityData) {
            extraKeySetOpions |= 0x04;
        }
        if (applicationVCKeys) {
            extraKeySetOpions |= 0x02;
        }
        if (applicationKeySets) {
            extraKeySetOpions |= 0x01;
            extraKeySetsAvailable = true;
        }
        if (validCommDataMode) {
            if (!extraKeySetsAvailable) {
                // The provider from ServiceLocator is cast to ByteUtils, so a provider that does
                // not implement it fails here with ClassCastException.
                BlockHelper helper = ServiceLocator.getProvider();
                retVal = ((ByteUtils) helper).concatAll(new byte[][]{retVal, {extraKeySetOpions}});
            } else {
                BlockHelper helper = ServiceLocator.getProvider();
                retVal = ((ByteUtils) helper).concatAll(new byte[][]{retVal, {extraKeySetOpions}, extraKeySetsInfo});
            }
        }
        return retVal;
    }

    /**
     * Needs at least two bytes, otherwise indexing throws ArrayIndexOutOfBoundsException. Example:
     * first byte 0x2B has low nibble 0x0B, so settings are changeable, the master key is
     * changeable, file management needs no authentication, configuration data needs
     * authentication, and the change access right is 2.
     */
    public static EV3CApplicationKeySettings createEV3CApplicationKeySettings(byte[] keySettings) {
        EV3CApplicationKeySettings appKeySettingsData = new EV3CApplicationKeySettings();

        byte bAppKeySettings = (byte) (keySettings[0] & 0x0F);

        //Config change Flag
        if ((bAppKeySettings & 0x08) == 0x08) {
            appKeySettingsData.setAppKeySettingsChangeable(true);
        } else {
            appKeySettingsData.setAppKeySettingsChangeable(false);
        }

        //application master key frozen flag
        if ((bAppKeySettings & 0x01) == 0x01) {
            appKeySettingsData.setAppMasterKeyChangeable(true);
        } else {
            appKeySettingsData.setAppMasterKeyChangeable(false);
        }

        //Free Create/Delete Flag
        if ((bAppKeySettings & 0x02) == 0x02) {
            // The sense is inverted: a set bit means free access, so authentication is not
            // required.
            appKeySettingsData.setAuthenticationRequiredForFileManagement(false);
        } else {
            appKeySettingsData.setAuthenticationRequiredForFileManagement(true);
        }

        //Free Directory list access flag
        if ((bAppKeySettings & 0x04) == 0x04) {
            // Inverted like the file-management flag: bit 0x04 set means no authentication for
            // configuration data.
            appKeySettingsData.setAuthenticationRequiredForFileConfigurationData(false);
        } else {
            appKeySettingsData.setAuthenticationRequiredForFileConfigurationData(true);
        }

        // The high nibble of byte 0, shifted down, always lands in the range 0 to 15.
        appKeySettingsData.appKeyChangeAccessRight = (byte) (((keySettings[0] & 0xF0) >> 4) & 0xF);
        // Only the low nibble gives the key count; the whole byte goes to the EV1 helper to derive
        // the key type.
        appKeySettingsData.setMaxNumberOfApplicationKeys((byte) (keySettings[1] & 0x0F));
        CardSession keyType = EV1ApplicationKeySettings.getKeyTypeBaseOnKeySettingBytes(keySettings[1]);
        appKeySettingsData.setKeyTypeOfApplicationKeys(keyType);
        // Cleared whatever the input holds, so a parsed object never reports an ISO file
        // identifier.
        appKeySettingsData.setIsoFileIdentifierPresent(false);

        // Trailing bytes are optional and read by position. The extended option byte is not
        // parsed, so VC keys, capability data, deletion and classic mapping stay at their
        // defaults.
        if(keySettings.length >= 3){
            appKeySettingsData.setActiveKeySetVersion(keySettings[2]);
        }

        // A fourth byte alone is taken to mean that key sets are in use.
        if(keySettings.length >= 4){
            appKeySettingsData.setApplicationKeySets(true);
            appKeySettingsData.setNumberOfKeySets(keySettings[3]);
        }

        if(keySettings.length >= 5){
            appKeySettingsData.setMaxKeySize(keySettings[4]);
        }

        if(keySettings.length >= 6){
            // Only the low three bits are kept, giving 0 to 7.
            appKeySettingsData.setRollKeysetAccessRight((byte) (keySettings[5] & 0x07));
        }

        return appKeySettingsData;
    }

    public boolean isMifareClassicMapping() {
        return mifareClassicMapping;
    }

    public void setMifareClassicMapping(boolean value) {
        mifareClassicMapping = value;
    }

    /**
     * Defaults are two key sets, a maximum key size of 0x18, version 0 and every flag false.
     */
    public static class Builder extends EV1ApplicationKeySettings.Builder {

        private static long stringKey = 14622132566311480L;

        private boolean applicationCapabilityData = false;
        private boolean applicationVCKeys = false;
        private boolean applicationKeySets = false;
        private int activeKeySetVersion = 0;
        private int numberOfKeySets = 2;
        private int maxKeySize = 0x18;
        private byte rollKeysetAccessRight = 0x00;
        private boolean appDeletionWithAppMasterKey = false;
        private boolean mifareClassicMapping = false;

        public Builder() {
        }

        // Decodes an obfuscated string constant: the first char seeds the XOR of the rest
        private static String decodeString(String encoded) {
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            char seed = chars[0];
            char[] decoded = new char[chars.length - 1];
            for (int index = 1; index < chars.length; index++) {
                decoded[index - 1] = (char) (chars[index] ^ index * seed ^ stringKey);
            }
            return new String(decoded);
        }

        public Builder setApplicationKeySets(boolean appKeySets) {
            this.applicationKeySets = appKeySets;
            return this;
        }

        public Builder setApplicationVCKeys(boolean vCKeys) {
            this.applicationVCKeys = vCKeys;
            return this;
        }

        public Builder setActiveKeySetVersion(int version) {
            this.activeKeySetVersion = version;
            return this;
        }

        public Builder setApplicationCapabilityData(boolean applicationCapabilityData) {
            this.applicationCapabilityData = applicationCapabilityData;
            return this;
        }

        /**
         * Writes the same field as setActiveKeySetVersion, so whichever of the two is called last
         * wins.
         */
        public Builder setApplicationKeySetVersion(int version) {
            this.activeKeySetVersion = version;
            return this;
        }

        public Builder setNumberOfKeySets(int keySets) {
            // Accepts 2 to 16 inclusive; for example, 1 or 17 throws ParameterException and leaves
            // the current value unchanged.
            if (keySets < 2 || keySets > 16) {
                throw new ParameterException(decodeString("").intern());
            }
            this.numberOfKeySets = keySets;
            return this;
        }

        public Builder setMaxKeySize(int keySize) {
            // Only the upper bound is checked, so zero and negative sizes are accepted.
            if (keySize > 0x18) {
                throw new ParameterException(decodeString("").intern());
            }
            this.maxKeySize = keySize;
            return this;
        }

        public Builder setRollKeysetAccessRight(byte rollKeysetAccessRight) {
            this.rollKeysetAccessRight = rollKeysetAccessRight;
            return this;
        }

        public Builder setAppDeletionWithAppMasterKey(boolean appDeletionWithAppMasterKey) {
            this.appDeletionWithAppMasterKey = appDeletionWithAppMasterKey;
            return this;
        }

        public Builder setMifareClassicMapping(boolean value) {
            this.mifareClassicMapping = value;
            return this;
        }

        /**
         * These overrides must keep the parent return type, so each one forwards to an apply
         * method that returns this Builder, which keeps subclass setters reachable in a chain.
         */
        @Override
        public EV1ApplicationKeySettings.Builder setAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
            return applyAppKeySettingsChangeable(appKeySettingsChangeable);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
            return applyAppMasterKeyChangeable(appMasterKeyChangeable);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileMgnt) {
            return applyAuthenticationRequiredForFileManagement(authenticationRequiredForFileMgnt);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForFileConfigData) {
            return applyAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForFileConfigData);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
            return applyAppKeyChangeAccessRight(appKeyChangeAccessRight);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
            return applyMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
            return applyIsoFileIdentifierPresent(isoFileIdentifierPresent);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setKeyTypeOfApplicationKeys(CardSession keyType) {
            return applyKeyTypeOfApplicationKeys(keyType);
        }

        public Builder applyAppKeySettingsChangeable(boolean appKeySettingsChangeable) {
            // The explicit super call runs the parent setter; calling the overridden setter
            // instead would loop back into this method without end.
            super.setAppKeySettingsChangeable(appKeySettingsChangeable);
            return this;
        }

        public Builder applyAppMasterKeyChangeable(boolean appMasterKeyChangeable) {
            super.setAppMasterKeyChangeable(appMasterKeyChangeable);
            return this;
        }

        public Builder applyAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFileMgnt) {
            super.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileMgnt);
            return this;
        }

        public Builder applyAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForFileConfigData) {
            super.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForFileConfigData);
            return this;
        }

        public Builder applyAppKeyChangeAccessRight(byte appKeyChangeAccessRight) {
            super.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
            return this;
        }

        public Builder applyMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys) {
            super.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
            return this;
        }

        public Builder applyIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) {
            super.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
            return this;
        }

        public Builder applyKeyTypeOfApplicationKeys(CardSession keyType) {
            super.setKeyTypeOfApplicationKeys(keyType);
            return this;
        }

        /**
         * Copies every builder field onto a new instance. The directory configuration value from
         * the parent builder goes to the file configuration setter, and the range checks above are
         * the only validation done.
         */
        public EV3CApplicationKeySettings buildSettings() {
            EV3CApplicationKeySettings retVal = new EV3CApplicationKeySettings();
            retVal.setApplicationVCKeys(applicationVCKeys);
            retVal.setApplicationKeySets(applicationKeySets);
            retVal.setApplicationCapabilityData(applicationCapabilityData);
            retVal.setActiveKeySetVersion(activeKeySetVersion);
            retVal.setNumberOfKeySets(numberOfKeySets);
            retVal.setMaxKeySize(maxKeySize);
            retVal.setRollKeysetAccessRight(rollKeysetAccessRight);

            retVal.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
            retVal.setAuthenticationRequiredForFileConfigurationData(authenticationRequiredForDirectoryConfigurationData);
            retVal.setAppKeySettingsChangeable(appKeySettingsChangeable);
            retVal.setAppMasterKeyChangeable(appMasterKeyChangeable);
            retVal.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
            retVal.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
            retVal.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
            retVal.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
            retVal.setAppDeletionWithAppMasterKey(appDeletionWithAppMasterKey);
            retVal.setMifareClassicMapping(mifareClassicMapping);
            return retVal;
        }

        @Override
        public EV1ApplicationKeySettings build() {
            return this.buildSettings();
        }
    }
}
