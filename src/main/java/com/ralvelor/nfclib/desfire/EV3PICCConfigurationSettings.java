package com.ralvelor.nfclib.desfire;

import exceptions.ProtocolException;

public class EV3PICCConfigurationSettings extends EV2PICCConfigurationSettings {
   private static int callCount;
   public byte pdCap2_2;
   private static int stateIndex = 1;
   public boolean useLegacyRandomID;
   public byte vcTypeIdentifier;
   public byte[] atqa;
   private static char[] encodedChars = {};
   private static long xorKey = 4774329048236844432L;

   // Decodes an obfuscated string stored in encodedChars.
   private static String decodeString(int length, char key, int offset) {
      int i = callCount + 61;
      stateIndex = i % 128;
      int i2 = i % 2;
      char[] chars = new char[length];
      int fixedRotationChar_step = 0;
      boolean loop = fixedRotationChar_step < length;
      while (loop) {
         i = stateIndex + 45;
         callCount = i % 128;
         i2 = i % 2;
         chars[fixedRotationChar_step] = (char) (encodedChars[offset + fixedRotationChar_step] ^ (fixedRotationChar_step * xorKey) ^ key);
         fixedRotationChar_step++;
         loop = fixedRotationChar_step < length;
      }
      String s = new String(chars);
      int i3 = stateIndex + 9;
      callCount = i3 % 128;
      if (i3 % 2 != 0) {
         throw null;
      }
      return s;
   }

   public void setATQA(byte[] atqa) {
      int i = callCount + 35;
      stateIndex = i % 128;
      boolean even = i % 2 == 0;
      if (!even) {
         this.atqa = atqa;
         this.option = 12;
      } else {
         this.atqa = atqa;
         this.option = 55;
      }
      i = stateIndex + 1;
      callCount = i % 128;
      int i2 = i % 2;
   }

   public void setPCDCap(byte pdCap1_2, byte pdCap2_5, byte pdCap2_6, byte pdCap2_2) {
      int i = stateIndex + 95;
      callCount = i % 128;
      int i2 = i % 2;
      super.setPCDCap(pdCap1_2, pdCap2_5, pdCap2_6);
      this.pdCap2_2 = pdCap2_2;
      i = stateIndex + 85;
      callCount = i % 128;
      int i3 = i % 2;
   }

   public void setUseLegacyRandomID(boolean useLegacyRandomID) {
      int i = callCount + 93;
      stateIndex = i % 128;
      int i2 = i % 2;
      boolean randomID = this.useRandomID;
      if (!randomID) {
         throw new ProtocolException(decodeString(34, '\ue0fb', 0).intern());
      }
      this.useLegacyRandomID = useLegacyRandomID;
      this.option = 0;
      i = stateIndex + 93;
      callCount = i % 128;
      boolean odd = i % 2 != 0;
      if (odd) {
         try {
            int i3 = 76 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   public void setVcTypeIdentifier(EV3VCTypeIdentifier identifier) {
      int i = callCount + 13;
      stateIndex = i % 128;
      int i2 = i % 2;
      this.vcTypeIdentifier = identifier.getValue();
      this.option = 5;
      i = stateIndex + 115;
      callCount = i % 128;
      boolean odd = i % 2 != 0;
      if (odd) {
         try {
            int i3 = 86 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
   }

   @Override
   public byte[] toByteArray() {
      int i = callCount + 3;
      stateIndex = i % 128;
      boolean even = i % 2 == 0;
      byte option = this.option;
      if (even) {
         try {
            int i2 = 88 / 0;
         } catch (Throwable e) {
            throw e;
         }
      }
      byte[] array;
      switch (option) {
         case 0: {
            byte flags;
            if (this.authVCMandatory) {
               flags = 8;
            } else {
               flags = 0;
            }

            if (this.pcMandatory) {
               flags = (byte)(flags | 0x4);
            }

            if (this.useRandomID) {
               int bv = stateIndex + 109;
               callCount = bv % 128;
               if (bv % 2 != 0) {
                  throw null;
               }
               if (this.useLegacyRandomID) {
                  bv = callCount + 121;
                  stateIndex = bv % 128;
                  if (bv % 2 != 0) {
                     flags = (byte)(flags | 0x22);
                  } else {
                     flags = (byte)(flags | 0x60);
                  }
               } else {
                  flags = (byte)(flags | 0x2);
               }
            }

            if (this.disableFormatCommand) {
               int bv = callCount + 85;
               stateIndex = bv % 128;
               int i2 = bv % 2;
               flags = (byte)(flags | 0x1);
            }

            return new byte[]{this.option, flags};
         }
         case 1: {
            array = new byte[26];
            array[0] = this.option;
            byte[] appDefaultKey = this.appDefaultKey;

            for (int bv = 1; bv <= appDefaultKey.length; ++bv) {
               array[bv] = appDefaultKey[bv - 1];
            }

            array[25] = this.appDefaultKeyVersion;
            return array;
         }
         case 2: {
            byte[] userDefinedATS = this.userDefinedATS;
            array = new byte[userDefinedATS.length + 1];
            array[0] = this.option;

            for (int bv = 1; bv <= userDefinedATS.length; ++bv) {
               array[bv] = userDefinedATS[bv - 1];
            }

            return array;
         }
         case 3:
            return new byte[]{this.option, this.SAK1, this.SAK2};
         case 4:
            return new byte[]{this.option, 0, 0};
         case 5:
            array = new byte[11];
            array[0] = this.option;
            array[2] = this.vcTypeIdentifier;
            array[4] = this.pdCap1_2;
            array[6] = this.pdCap2_2;
            array[9] = this.pdCap2_5;
            array[10] = this.pdCap2_6;
            return array;
         case 6: {
            byte[] vcIID = this.vcIID;
            if (vcIID != null) {
               array = new byte[18];
               array[0] = this.option;
               array[1] = (byte)vcIID.length;
               System.arraycopy(vcIID, 0, array, 2, vcIID.length);
               return array;
            }

            byte[] isoDFName = this.isoDFName;
            if (isoDFName != null) {
               array = new byte[18];
               array[0] = this.option;
               array[1] = (byte)isoDFName.length;
               System.arraycopy(isoDFName, 0, array, 2, isoDFName.length);
               return array;
            }

            if (this.oldIsoDFNameForDamApplication != null) {
               int i3 = callCount + 19;
               stateIndex = i3 % 128;
               if (i3 % 2 == 0) {
                  throw null;
               }

               byte[] newIsoDFNameForDamApplication = this.newIsoDFNameForDamApplication;
               if (newIsoDFNameForDamApplication != null) {
                  array = new byte[26];
                  array[0] = this.option;
                  array[1] = (byte)newIsoDFNameForDamApplication.length;
                  System.arraycopy(newIsoDFNameForDamApplication, 0, array, 2, newIsoDFNameForDamApplication.length);
                  return array;
               }
            }

            return null;
         }
         case 12: {
            if (this.atqa.length != 2) {
               throw new ProtocolException(decodeString(23, '\u0000', 34).intern());
            }

            array = new byte[3];
            array[0] = 12;

            for (int bv = 1; bv <= this.atqa.length; ++bv) {
               array[bv] = this.atqa[bv - 1];
            }

            return array;
         }
         default:
            return null;
      }
   }
}
