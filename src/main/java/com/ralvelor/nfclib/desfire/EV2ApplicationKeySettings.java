package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;

import exceptions.UsageException;

import nfc.card.CardSession;
import nfc.card.ServiceLocator;

/**
 * <p>
 * DESFire Ev2 application key settings class.
 */
public class EV2ApplicationKeySettings extends EV1ApplicationKeySettings {

	public int numberOfKeySets;
	public int maxKeySize;
	public byte rollKeysetAccessRight;
	public int activeKeySetVersion;
        public boolean applicationCapabilityData;
        public boolean applicationVCKeys;
        public boolean applicationKeySets;
        public static final byte KEYSETTING3_PRESENT = 0x10;

        public EV2ApplicationKeySettings()
        {
            applicationCapabilityData = false;
            applicationVCKeys = false;
        }
        
       /**
     * This method is used to create settings for EV2 application key.
     * @param data - parameter for settings of application key.
     *
     * @return - returns an object for EV2ApplicationKeySettings class
     */
	public static EV2ApplicationKeySettings createEV2ApplicationKeySettings(byte[] data){
		EV2ApplicationKeySettings  settings = new EV2ApplicationKeySettings();
		byte keyMask = 0x0F;
		byte ev2keysettings = (byte)((data[0] & keyMask) & 0xFF);

		if ((ev2keysettings & 0x08) == 0x08) {
			settings.setAppKeySettingsChangeable(true);
		}
		else{
			settings.setAppKeySettingsChangeable(false);
		}

		if ((ev2keysettings & 0x01) == 0x01) {
			settings.setAppMasterKeyChangeable(true);
		}
		else{
			settings.setAppMasterKeyChangeable(false);
		}

		if ((ev2keysettings & 0x02) == 0x02) {
			settings.setAuthenticationRequiredForFileManagement(false);
		}
		else{
			settings.setAuthenticationRequiredForFileManagement(true);
		}

		if ((ev2keysettings & 0x04) == 0x04) {
			settings.setAuthenticationRequiredForFileConfigurationData(false);
		}
		else{
			settings.setAuthenticationRequiredForFileConfigurationData(true);
		}

		settings.appKeyChangeAccessRight = (byte)(((data[0] & 0xF0) >> 4) & 0x0F);
		settings.setMaxNumberOfApplicationKeys((byte)(data[1] & 0x0F));
		settings.setKeyTypeOfApplicationKeys(getKeyTypeBaseOnKeySettingBytes(data[1]));
		settings.setIsoFileIdentifierPresent(false);
                if(data.length >= 3)
                    settings.setActiveKeySetVersion(data[2]);
                if(data.length >= 4)
                {
                    settings.setApplicationKeySets(true);
                    settings.setNumberOfKeySets(data[3]);
                }
                if(data.length >= 5)
                    settings.setMaxKeySize(data[4]);
                if(data.length >= 6)
                    settings.setRollKeysetAccessRight((byte) (data[5] & 07));
                
		return settings;

	}

        /**
         * This method is used to return the application key settings as byte array for V2.0
         * @return EV2 application settings in byte array
         */
        @Override
	public byte[] toByteArray(){
            
            byte[] settings = super.toByteArray();
            int keySettings3Present = 0;
            byte keySettings3byte = 0;
            if(applicationCapabilityData || applicationVCKeys || applicationKeySets)
            {
                keySettings3Present = 1;
                settings[1] |= KEYSETTING3_PRESENT;
            }
            
            byte[] settings2 = {(byte)activeKeySetVersion,(byte)numberOfKeySets,(byte)maxKeySize, 
                (byte)rollKeysetAccessRight};
            if(applicationCapabilityData)
                keySettings3byte |= 0x4;
            if(applicationVCKeys)
                keySettings3byte |= 0x2;
            if(applicationKeySets)
                keySettings3byte |= 0x1;
            if(keySettings3Present != 0)
            {
                if(applicationKeySets)
                    settings = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{settings,new byte[]{keySettings3byte},settings2});
                else
                    settings = ((ByteUtils) ServiceLocator.getProvider()).concatAll(new byte[][]{settings,new byte[]{keySettings3byte}});
            }
            return settings;
	}
        
        /**
         * This method is used to return the application key settings as byte array for EV1
         * @return EV1 application settings in byte array
         */
        public byte[] toByteArrayEV2(){
            
            return super.toByteArray();
	}
	
	public EV2ApplicationKeySettings(byte appKeySettings,
			byte appKeySettings2,byte keySettings3byte,byte active,byte nrk,byte km,byte rkar) {
		super(appKeySettings, appKeySettings2);
                applicationCapabilityData = false;
                applicationVCKeys = false;
                if((appKeySettings2 & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT)
                {
                    setApplicationKeySets((keySettings3byte & 0x1) == 1);
                    setApplicationVCKeys((keySettings3byte & 0x2) == 2);
                    setApplicationCapabilityData((keySettings3byte & 0x4) == 4);
                }
                if(isApplicationKeySetsSet())
                {
                    setActiveKeySetVersion(active);
                    setNumberOfKeySets(nrk);
                    setMaxKeySize(km);
                    setRollKeysetAccessRight(rkar);
                }
	}
		
        
        /**
        * This method is used to construct the application key settings object from the byte array.
        */
	 public EV2ApplicationKeySettings(byte[] applicationKeySettings){
                super(applicationKeySettings);
                applicationCapabilityData = false;
                applicationVCKeys = false;
                if ((applicationKeySettings[1] & KEYSETTING3_PRESENT) == KEYSETTING3_PRESENT) {
                    if(applicationKeySettings.length >= 3){
                        setApplicationKeySets((applicationKeySettings[2] & 0x01) == 1);
                        setApplicationVCKeys((applicationKeySettings[2] & 0x02) == 2);
                        setApplicationCapabilityData((applicationKeySettings[2] & 0x04) == 4);
                    }
                }
                if(isApplicationKeySetsSet() &&  applicationKeySettings.length >= 4 ){
                    setActiveKeySetVersion(applicationKeySettings[3]);
                }
                if(isApplicationKeySetsSet() &&  applicationKeySettings.length >= 5 ){
                    setNumberOfKeySets(applicationKeySettings[4]);
                }
                if(isApplicationKeySetsSet() &&  applicationKeySettings.length >= 6 ){
                    setMaxKeySize(applicationKeySettings[5]);
                }
                if(isApplicationKeySetsSet() &&  applicationKeySettings.length >= 7 ){
                    setRollKeysetAccessRight((byte)(applicationKeySettings[6] & 0x07));
                }
                
	}
	 
	/**
	 * This method is used to get the version of the active key set.
         *
         * @return {@link int} active key set version 
	 */
	public int getActiveKeySetVersion(){
		return activeKeySetVersion;
	}

	/**
	 * This method is used to get the version of the application key set.
	 * @return active key set version
	 */
	public int getApplicationKeySetVersion(){
		return activeKeySetVersion;
	}

	/**
	 * This method is used to get maximum key size.
	 *
         * @return {@link int} maximum size of the key
	 */
	public int getMaxKeySize(){
		return maxKeySize;
	}

	/**
	 * This method is used to get number of key sets.
	 *
         * @return {@link int} number of key sets
	 */
	public int getNumberOfKeySets(){
		return numberOfKeySets;
	}

	/**
	 * This method is used to get roll key set access right.
	 *
         * @return {@link byte} roll key set access right.
	 */
	public byte getRollKeysetAccessRight(){
		return rollKeysetAccessRight;
	}
        
        /**
         * This method is used to check if application capability data is enabled.
         * 
         * @return {@link Boolean} true is application capability data is enabled,
         * else false.
         */
        public boolean isApplicationCapabilityDataSet()
        {
            return applicationCapabilityData;
        }
        
        /**
         * This method is used to check if EV2.0 application key settings are enabled.
         * 
         * @return {@link Boolean} true is EV2.0 application key settings set are enabled,
         * else false.
         */
        public boolean isApplicationKeySetsSet()
        {
            return applicationKeySets;
        }
        
        /**
         * This method is used to check if VC application key settings are enabled.
         * 
         * @return {@link Boolean} true is VC application key settings set are enabled,
         * else false.
         */
        public boolean isApplicationVCKeysSet()
        {
            return applicationVCKeys;
        }
        
        /**
         * This method is used to set key settings to application capability data
         * @param applicationCapabilityData {@link Boolean} true means it is enabled
         * else disabled
         */
        public void setApplicationCapabilityData(boolean applicationCapabilityData)
        {
            this.applicationCapabilityData = applicationCapabilityData;
        }
        
        /**
         * This method is used to enable EV2.0 application key settings
         * @param applicationKeySets {@link Boolean} enable application key set settings
         */
        public void setApplicationKeySets(boolean applicationKeySets)
        {
            this.applicationKeySets = applicationKeySets;
        }
        
        /**
         * This method is used to enable VC application key settings
         * @param applicationVCKeys {@link Boolean} enable VC application key settings
         */
        public void setApplicationVCKeys(boolean applicationVCKeys)
        {
            this.applicationVCKeys = applicationVCKeys;
        }
        
        /**
        * This method is used to set version of the active key set.
         *
        * @param activeKeySetVersion {@link int} active key set version
        */
	public void setActiveKeySetVersion(int activeKeySetVersion)
	{
            this.activeKeySetVersion = activeKeySetVersion;
	}

	/**
        * This method is used to set maximum key size.
         *
        * @param maxKeySize {@link int} maximum key size
        */
	public void setMaxKeySize(int maxKeySize)
	{
            this.maxKeySize = maxKeySize;
	}
	
	/**
         * This method is used to set number of key sets.
         *
         * @param numberOfKeySets {@link int} number of key sets
         */
	public void setNumberOfKeySets(int numberOfKeySets)
	{
            this.numberOfKeySets = numberOfKeySets;
	}

	/**
         * This method is used to set roll key set access right.
         *
         * @param rollKeysetAccessRight {@link byte} roll key set access right
         */
	public void setRollKeysetAccessRight(byte rollKeysetAccessRight)
	{
            this.rollKeysetAccessRight = rollKeysetAccessRight;
	}


	/**
	 * Fluent builder for EV2 application key settings.
         */
public static class Builder extends EV1ApplicationKeySettings.Builder {

		private static char[] decodeTable = {};
		private static boolean decodeFromChars = true;
		private static int decodeShift = 61;
		private static boolean decodeFromBytes = true;
		private boolean applicationCapabilityData = false;
		private boolean applicationVCKeys = false;
		private boolean applicationKeySets = false;
		private int activeKeySetVersion = 0;
		private int numberOfKeySets = 2;
		private int maxKeySize = 24;
		private byte rollKeysetAccessRight = 0;

	/**
	 * Decodes a string constant through the lookup table, reading the codes
	 * in reverse order.
	 */
	private static String decodeString(int[] codes, int offset, String text, String encoded) {
		try {
			byte[] encodedBytes = encoded != null ? encoded.getBytes("") : null;
			char[] textChars = text != null ? text.toCharArray() : null;
			char[] table = decodeTable;
			int shift = decodeShift;
			if (!decodeFromBytes) {
				if (decodeFromChars) {
					int length = textChars.length;
					char[] result = new char[length];
					for (int i = 0; i < length; i++) {
						result[i] = (char) (table[textChars[length - 1 - i] - offset] - shift);
					}
					return new String(result);
				}
				int length = codes.length;
				char[] result = new char[length];
				for (int i = 0; i < length; i++) {
					result[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
				}
				return new String(result);
			}
			int length = encodedBytes.length;
			char[] result = new char[length];
			for (int i = 0; i < length; i++) {
				result[i] = (char) (table[encodedBytes[length - 1 - i] + offset] - shift);
			}
			return new String(result);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
		
	/**
	 * This method is used to set version of the active key set.
         *
	 * @param activeKeySetVersion {@link int} active key set version
         * 
         * @return {@Builder} the fluent api builder
	 */
	public Builder setActiveKeySetVersion(int activeKeySetVersion)
	{
		this.activeKeySetVersion = activeKeySetVersion;
		return this;
	}
        
        /**
         * This method is used to set the application capability data configuration
         * @param applicationCapabilityData {@link Boolean} application capability data
         * @return {@Builder} the fluent api builder
         */
        public Builder setApplicationCapabilityData(boolean applicationCapabilityData)
        {
            this.applicationCapabilityData = applicationCapabilityData;
            return this;
        }
        
        /**
         * This method is used to enable application key sets
         * @param enableAppKeysets {@link Boolean} enables application key sets
         * @return {@Builder} the fluent api builder
         */
        public Builder setApplicationKeySets(boolean enableAppKeysets)
        {
            this.applicationKeySets = enableAppKeysets;
            return this;
        }
        
        /**
         * This method is used to enable VC key settings
         * @param enableVCkeys {@link Boolean} enables VC key settings
         * @return {@Builder} the fluent api builder
         */
        public Builder setApplicationVCKeys(boolean enableVCkeys)
        {
            this.applicationVCKeys = enableVCkeys;
            return this;
        }

	/**
         * This method is used to set version of the application key set.
	 *
         * @param activeKeySetVersion {@link int} active key set version
         *
         * @return {@Builder} the fluent api builder
	 */
	public Builder setApplicationKeySetVersion(int activeKeySetVersion)
	{
		this.activeKeySetVersion = activeKeySetVersion;
		return this;
	}

	/**
         * This method is used to set maximum key size.
	 *
	 * @param maxKeySize {@link int} maximum key size. Must not exceed 25.
	 *
         * @return {@Builder} the fluent api builder
	 */
	public Builder setMaxKeySize(int maxKeySize)
	{
		if(maxKeySize > 25) {
			throw new UsageException(decodeString(null, 127, null, "").intern());
		}
		this.maxKeySize = maxKeySize;
		return this;
	}	
	
	/**
         * This method is used to set number of key sets.
         *
         * @param numberOfKeySets {@link int} number of key sets to be set.
         * Valid range is 2-16.
         *
         * @return {@Builder} the fluent api builder
         */
	 public Builder setNumberOfKeySets(int numberOfKeySets)
	 {
		if(numberOfKeySets < 2 || numberOfKeySets > 16) {
			throw new UsageException(decodeString(null, 127, null, "").intern());
		}
		this.numberOfKeySets = numberOfKeySets;
		return this;
	}

	/**
         * This method is used to set roll key set access right.
         * @param rollKeysetAccessRight {@link byte} roll key set access right
         * @return {@Builder} the fluent api builder
         */
	public Builder setRollKeysetAccessRight(byte rollKeysetAccessRight)
	{
		this.rollKeysetAccessRight = rollKeysetAccessRight;
		return this;
	}

	
	/**
         * This method is used to set number of application keys.
	 *
         * @param maxNumberOfApplicationKeys {@link int} Maximum number of application keys to be 
         * set.
         *
	 *  @return {@Builder} the fluent api builder
	 */
        @Override
	public Builder setMaxNumberOfApplicationKeys(int maxNumberOfApplicationKeys)
	{
		super.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
		return this;
	}

       /**
        * This method is used to set the application key change access right.
	*
        * @param appKeyChangeAccessRight {@link byte} change access rights to be set.
        *
	* @return {@Builder} the fluent api builder
	*/
        @Override
        public Builder setAppKeyChangeAccessRight(byte appKeyChangeAccessRight)
	{
		super.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
		return this;
	}

        /**
         * This method is used to set authentication required settings for file configuration, creation
         * and deletion operations.
	 *
         * @param authenticationRequiredForFiles {@link Boolean} true if authentication is required
         * for file management
         *
	 * @return {@Builder} the fluent api builder
         */
        @Override
        public Builder setAuthenticationRequiredForFileManagement(boolean authenticationRequiredForFiles)
	{
		super.setAuthenticationRequiredForFileManagement(authenticationRequiredForFiles);
                return this;
        }

        /**
         * This method is used to set authentication required settings for directory configuration data
         * operations.
	 *
         * @param authenticationRequiredForDirectoryConfigurationData {@link Boolean} true if
         * authentication is required for directory configuration data
         *
	 * @return {@Builder} the fluent api builder
         */
        @Override
        public Builder setAuthenticationRequiredForDirectoryConfigurationData(boolean authenticationRequiredForDirectoryConfigurationData)
	{
		super.setAuthenticationRequiredForDirectoryConfigurationData(authenticationRequiredForDirectoryConfigurationData);
		return this;
	}

        /**
         * This method is used to set application key settings.
	 *
         * @param appKeySettingsChangeable {@link Boolean} true if application key settings are changeable
	 *
         * @return {@Builder} the fluent api builder
         */
        @Override
        public Builder setAppKeySettingsChangeable(boolean appKeySettingsChangeable)
	{
		super.setAppKeySettingsChangeable(appKeySettingsChangeable);
		return this;
	}

        /**
         * This method is used to set  application master key.
         *
         * @param appMasterKeyChangeable {@link Boolean} true, if application master key is to
         * be set
         * 
	 * @return {@Builder} the fluent api builder
         */
        @Override
        public Builder setAppMasterKeyChangeable(boolean appMasterKeyChangeable)
	{
		super.setAppMasterKeyChangeable(appMasterKeyChangeable);
		return this;
	}
        
        /**
         * This method is used to set key setting for key type of an application.
         *
         * @param keyTypeOfApplicationKeys {@link CardSession} key type of the
         * application keys
         *
         * @return {@link Builder} the fluent api builder
         */
        @Override
	public Builder setKeyTypeOfApplicationKeys(CardSession keyTypeOfApplicationKeys) 
	{
		super.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
		return this;
	}
        
        /**
         * This api is used to setting the iso file identifier present.
         *
         * @param isoFileIdentifierPresent {@link Boolean} true is the iso file identifier
         * is set
         *
         * @return {@link Builder} the fluent api builder
         */
        @Override
	public Builder setIsoFileIdentifierPresent(boolean isoFileIdentifierPresent) 
	{
		super.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
		return this;
	}
	
	/**
         * This method is used to create EV2 application key settings.
         * @return {@EV2ApplicationKeySettings}
         */
	public EV2ApplicationKeySettings buildSettings(){
	
		EV2ApplicationKeySettings fakSettings = new EV2ApplicationKeySettings();
                fakSettings.setApplicationVCKeys(applicationVCKeys);
                fakSettings.setApplicationKeySets(applicationKeySets);
                fakSettings.setApplicationCapabilityData(applicationCapabilityData);
		fakSettings.setActiveKeySetVersion(activeKeySetVersion);
		fakSettings.setNumberOfKeySets(numberOfKeySets);
		fakSettings.setMaxKeySize(maxKeySize);
		fakSettings.setRollKeysetAccessRight(rollKeysetAccessRight);
				
		/* V1 fields */
		fakSettings.setAuthenticationRequiredForFileManagement(authenticationRequiredForFileManagement);
		fakSettings.setAuthenticationRequiredForFileConfigurationData(authenticationRequiredForDirectoryConfigurationData);
		fakSettings.setAppKeySettingsChangeable(appKeySettingsChangeable);
		fakSettings.setAppMasterKeyChangeable(appMasterKeyChangeable);
		fakSettings.setAppKeyChangeAccessRight(appKeyChangeAccessRight);
		fakSettings.setMaxNumberOfApplicationKeys(maxNumberOfApplicationKeys);
                fakSettings.setIsoFileIdentifierPresent(isoFileIdentifierPresent);
                fakSettings.setKeyTypeOfApplicationKeys(keyTypeOfApplicationKeys);
				 
		return fakSettings;
	}
	
	/**
         * This method is used to create application settings.
         *
         * @return {@link EV1ApplicationKeySettings}
         *
         */
    @Override
    public EV1ApplicationKeySettings build(){
		return buildSettings();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}


}
