package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;

import exceptions.UsageException;

import nfc.card.CardSession;

import nfc.card.ServiceLocator;

public class EV3ApplicationKeySettings
extends EV2ApplicationKeySettings {
    public boolean appDeletionWithAppMasterKey;

    public EV3ApplicationKeySettings() {
    }

    public EV3ApplicationKeySettings(byte by, byte by2, byte by3, byte by4, byte by5, byte by6, byte by7) {
        super(by, by2, by3, by4, by5, by6, by7);
    }

    public EV3ApplicationKeySettings(byte[] byArray) {
        super(byArray);
    }

    public static EV3ApplicationKeySettings createEV3ApplicationKeySettings(byte[] byArray) {
        EV3ApplicationKeySettings eV3ApplicationKeySettings = new EV3ApplicationKeySettings();
        byte by = (byte)(byArray[0] & 15);
        if ((by & 8) == 8) {
            eV3ApplicationKeySettings.setAppKeySettingsChangeable(true);
        } else {
            eV3ApplicationKeySettings.setAppKeySettingsChangeable(false);
        }
        if ((by & 1) == 1) {
            eV3ApplicationKeySettings.setAppMasterKeyChangeable(true);
        } else {
            eV3ApplicationKeySettings.setAppMasterKeyChangeable(false);
        }
        if ((by & 2) == 2) {
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileManagement(false);
        } else {
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileManagement(true);
        }
        if ((by & 4) == 4) {
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileConfigurationData(false);
        } else {
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileConfigurationData(true);
        }
        eV3ApplicationKeySettings.appKeyChangeAccessRight = (byte)((byArray[0] & 240) >> 4 & 15);
        eV3ApplicationKeySettings.setMaxNumberOfApplicationKeys((byte)(byArray[1] & 15));
        eV3ApplicationKeySettings.setKeyTypeOfApplicationKeys(EV1ApplicationKeySettings.getKeyTypeBaseOnKeySettingBytes(byArray[1]));
        eV3ApplicationKeySettings.setIsoFileIdentifierPresent(false);
        if (byArray.length >= 3) {
            eV3ApplicationKeySettings.setActiveKeySetVersion(byArray[2]);
        }
        if (byArray.length >= 4) {
            eV3ApplicationKeySettings.setApplicationKeySets(true);
            eV3ApplicationKeySettings.setNumberOfKeySets(byArray[3]);
        }
        if (byArray.length >= 5) {
            eV3ApplicationKeySettings.setMaxKeySize(byArray[4]);
        }
        if (byArray.length >= 6) {
            eV3ApplicationKeySettings.setRollKeysetAccessRight((byte)(byArray[5] & 7));
        }
        return eV3ApplicationKeySettings;
    }

    public boolean isAppDeletionWithAppMasterKey() {
        return this.appDeletionWithAppMasterKey;
    }

    public void setAppDeletionWithAppMasterKey(boolean bl) {
        this.appDeletionWithAppMasterKey = bl;
    }

    @Override
    public byte[] toByteArray() {
        byte[] byArray = super.toByteArrayEV2();
        int n = 0;
        // any EV3 option present: flag it and append the extra settings byte
        if (this.applicationCapabilityData || this.applicationVCKeys || this.applicationKeySets || this.appDeletionWithAppMasterKey) {
            byArray[1] = (byte)(byArray[1] | 16);
            n = 1;
        }
        byte[] byArray2 = new byte[]{(byte)this.activeKeySetVersion, (byte)this.numberOfKeySets, (byte)this.maxKeySize, this.rollKeysetAccessRight};
        byte by = 0;
        if (this.appDeletionWithAppMasterKey) {
            by = (byte)(0 | 16);
        }
        if (this.applicationCapabilityData) {
            by = (byte)(by | 4);
        }
        if (this.applicationVCKeys) {
            by = (byte)(by | 2);
        }
        boolean bl = false;
        if (this.applicationKeySets) {
            by = (byte)(by | 1);
            bl = true;
        }
        if (n != 0) {
            byArray = bl ? ((ByteUtils)ServiceLocator.getProvider()).concatAll(new byte[][]{byArray, new byte[]{by}, byArray2}) : ((ByteUtils)ServiceLocator.getProvider()).concatAll(new byte[][]{byArray, new byte[]{by}});
        }
        return byArray;
    }

    public static class Builder
    extends EV1ApplicationKeySettings.Builder {
        private static int charOffset = 167;
        private boolean applicationCapabilityData = false;
        private boolean applicationVCKeys = false;
        private boolean applicationKeySets = false;
        private int activeKeySetVersion = 0;
        private int numberOfKeySets = 2;
        private int maxKeySize = 24;
        private byte rollKeysetAccessRight = 0;
        private boolean appDeletionWithAppMasterKey = false;

        @Override
        public EV1ApplicationKeySettings build() {
            return this.buildSettings();
        }

        public Builder setApplicationCapabilityData(boolean bl) {
            this.applicationCapabilityData = bl;
            return this;
        }

        public Builder setApplicationVCKeys(boolean bl) {
            this.applicationVCKeys = bl;
            return this;
        }

        public Builder setApplicationKeySets(boolean bl) {
            this.applicationKeySets = bl;
            return this;
        }

        public Builder setActiveKeySetVersion(int n) {
            this.activeKeySetVersion = n;
            return this;
        }

        public Builder setApplicationKeySetVersion(int n) {
            this.activeKeySetVersion = n;
            return this;
        }

        public Builder setNumberOfKeySets(int n) {
            if (n < 2 || n > 16) {
                throw new UsageException(decodeString(false, 252, 3, 42, "").intern());
            }
            this.numberOfKeySets = n;
            return this;
        }

        public Builder setMaxKeySize(int n) {
            if (n > 24) {
                throw new UsageException(decodeString(false, 254, 31, 35, "").intern());
            }
            this.maxKeySize = n;
            return this;
        }

        public Builder setRollKeysetAccessRight(byte by) {
            this.rollKeysetAccessRight = by;
            return this;
        }

        public Builder setAppDeletionWithAppMasterKey(boolean bl) {
            this.appDeletionWithAppMasterKey = bl;
            return this;
        }

        public EV3ApplicationKeySettings buildSettings() {
            EV3ApplicationKeySettings eV3ApplicationKeySettings = new EV3ApplicationKeySettings();
            eV3ApplicationKeySettings.setApplicationVCKeys(this.applicationVCKeys);
            eV3ApplicationKeySettings.setApplicationKeySets(this.applicationKeySets);
            eV3ApplicationKeySettings.setApplicationCapabilityData(this.applicationCapabilityData);
            eV3ApplicationKeySettings.setActiveKeySetVersion(this.activeKeySetVersion);
            eV3ApplicationKeySettings.setNumberOfKeySets(this.numberOfKeySets);
            eV3ApplicationKeySettings.setMaxKeySize(this.maxKeySize);
            eV3ApplicationKeySettings.setRollKeysetAccessRight(this.rollKeysetAccessRight);
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileManagement(this.authenticationRequiredForFileManagement);
            eV3ApplicationKeySettings.setAuthenticationRequiredForFileConfigurationData(this.authenticationRequiredForDirectoryConfigurationData);
            eV3ApplicationKeySettings.setAppKeySettingsChangeable(this.appKeySettingsChangeable);
            eV3ApplicationKeySettings.setAppMasterKeyChangeable(this.appMasterKeyChangeable);
            eV3ApplicationKeySettings.setAppKeyChangeAccessRight(this.appKeyChangeAccessRight);
            eV3ApplicationKeySettings.setMaxNumberOfApplicationKeys(this.maxNumberOfApplicationKeys);
            eV3ApplicationKeySettings.setIsoFileIdentifierPresent(this.isoFileIdentifierPresent);
            eV3ApplicationKeySettings.setKeyTypeOfApplicationKeys(this.keyTypeOfApplicationKeys);
            eV3ApplicationKeySettings.setAppDeletionWithAppMasterKey(this.appDeletionWithAppMasterKey);
            return eV3ApplicationKeySettings;
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAppKeyChangeAccessRight(byte by) {
            return this.applyAppKeyChangeAccessRight(by);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAppKeySettingsChangeable(boolean bl) {
            return this.applyAppKeySettingsChangeable(bl);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAppMasterKeyChangeable(boolean bl) {
            return this.applyAppMasterKeyChangeable(bl);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean bl) {
            return this.applyAuthenticationRequiredForDirectoryConfigurationData(bl);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setAuthenticationRequiredForFileManagement(boolean bl) {
            return this.applyAuthenticationRequiredForFileManagement(bl);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setIsoFileIdentifierPresent(boolean bl) {
            return this.applyIsoFileIdentifierPresent(bl);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setKeyTypeOfApplicationKeys(CardSession cardSession) {
            return this.applyKeyTypeOfApplicationKeys(cardSession);
        }

        @Override
        public EV1ApplicationKeySettings.Builder setMaxNumberOfApplicationKeys(int n) {
            return this.applyMaxNumberOfApplicationKeys(n);
        }

        public Builder applyAppKeyChangeAccessRight(byte by) {
            super.setAppKeyChangeAccessRight(by);
            return this;
        }

        public Builder applyAppKeySettingsChangeable(boolean bl) {
            super.setAppKeySettingsChangeable(bl);
            return this;
        }

        public Builder applyAppMasterKeyChangeable(boolean bl) {
            super.setAppMasterKeyChangeable(bl);
            return this;
        }

        public Builder applyAuthenticationRequiredForDirectoryConfigurationData(boolean bl) {
            super.setAuthenticationRequiredForDirectoryConfigurationData(bl);
            return this;
        }

        public Builder applyAuthenticationRequiredForFileManagement(boolean bl) {
            super.setAuthenticationRequiredForFileManagement(bl);
            return this;
        }

        public Builder applyIsoFileIdentifierPresent(boolean bl) {
            super.setIsoFileIdentifierPresent(bl);
            return this;
        }

        public Builder applyKeyTypeOfApplicationKeys(CardSession cardSession) {
            super.setKeyTypeOfApplicationKeys(cardSession);
            return this;
        }

        public Builder applyMaxNumberOfApplicationKeys(int n) {
            super.setMaxNumberOfApplicationKeys(n);
            return this;
        }

        // shifts each char, rotates the result left by n2 and optionally reverses it
        private static String decodeString(boolean bl, int n, int n2, int n3, String string) {
            char[] cArray = null;
            if (string != null) {
                cArray = string.toCharArray();
            }
            char[] cArray2 = new char[n3];
            for (int n4 = 0; n4 < n3; ++n4) {
                cArray2[n4] = (char)(cArray[n4] + n);
                cArray2[n4] = (char)(cArray2[n4] - charOffset);
            }
            if (n2 > 0) {
                char[] cArray3 = new char[n3];
                System.arraycopy(cArray2, 0, cArray3, 0, n3);
                System.arraycopy(cArray3, 0, cArray2, n3 - n2, n2);
                System.arraycopy(cArray3, n2, cArray2, 0, n3 - n2);
            }
            if (bl) {
                char[] cArray4 = new char[n3];
                for (int i = 0; i < n3; ++i) {
                    cArray4[i] = cArray2[n3 - i - 1];
                }
                cArray2 = cArray4;
            }
            return new String(cArray2);
        }
    }

}
