package com.ralvelor.nfclib.desfire;

import exceptions.CardException;

import crypto.cmac.ByteUtils;

import nfc.card.ServiceLocator;

import java.util.Objects;

public final class MFPSetConfigDataHelper {
   private static int cursor = 0;
   private static final byte OPTION_0 = 0;
   public static final byte OPTION_1 = 1;
   private static final byte OPTION_10 = 10;
   private static final byte OPTION_11 = 11;
   public static final byte OPTION_2 = 2;
   public static final byte OPTION_3 = 3;
   private static final byte OPTION_4 = 4;
   private static final byte OPTION_5 = 5;
   public static final byte OPTION_6 = 6;
   private static final byte OPTION_7 = 7;
   private static final byte OPTION_8 = 8;
   private static final byte OPTION_9 = 9;
   private static int savedCursor = 1;
   private static char[] keyChars = new char[]{};
   private static long keyMask = -833506519015999702L;

   // Decodes a string stored in keyChars by XOR-ing it with the key and keyMask.
   private static String decryptString(int len, char key, int offset) {
      int cur = savedCursor + 119;
      cursor = cur % 128;
      int mod = cur % 2;
      char[] buffer;
      int i;
      if(mod != 1) {
         i = 0;
         buffer = new char[len];
      } else {
         buffer = new char[len];
         i = 1;
      }

      cur += 43;
      savedCursor = cur % 128;
      for(; (i < len?26:30) != 30; ++i) {
         int next = cursor + 125;
         savedCursor = next % 128;
         int parity = next % 2;
         buffer[i] = (char)((int)(keyChars[offset + i] ^ key ^ (long)i * keyMask));
      }

      return new String(buffer);
   }

   public static byte[] generateCapabilityDataConfig(boolean clearFileListBtNotClearFileContents, byte[] newFileCapabilityData) {
      int cur = cursor + 125;
      savedCursor = cur % 128;
      byte[] data;
      if(cur % 2 == 0) {
         data = new byte[63];
         data[1] = 3;
         if((clearFileListBtNotClearFileContents?2:1) == 1) {
            data[9] = newFileCapabilityData[0];
            data[10] = newFileCapabilityData[1];
            return data;
         }
      } else {
         data = new byte[11];
         data[0] = 5;
         if(!clearFileListBtNotClearFileContents) {
            data[9] = newFileCapabilityData[0];
            data[10] = newFileCapabilityData[1];
            return data;
         }
      }

      cur += 123;
      cursor = cur % 128;
      if(cur % 2 != 0) {
         data[4] = 3;
      } else {
         data[5] = 2;
      }

      data[9] = newFileCapabilityData[0];
      data[10] = newFileCapabilityData[1];
      return data;
   }

   public static byte[] generateFailedAuthenticationCounterConfig(boolean isAppSettings, int maxAuthenticationCounterLimit, int keyCachingPeriod) {
      ParameterValidator.validateSetFailedAuthenticationParams(isAppSettings, maxAuthenticationCounterLimit, keyCachingPeriod);
      byte[] limit_ = ((ByteUtils)ServiceLocator.getProvider()).intToLeBytes(maxAuthenticationCounterLimit, 2);
      byte[] caching_ = ((ByteUtils)ServiceLocator.getProvider()).intToLeBytes(keyCachingPeriod, 2);
      byte setting = 0;
      int step;
      if((isAppSettings?98:80) == 98) {
         setting = 1;
         step = cursor + 123;
         savedCursor = step % 128;
         int parity = step % 2;
      }

      byte[] data = new byte[6];
      data[0] = 10;
      data[1] = setting;
      System.arraycopy(limit_, 0, data, 2, 2);
      System.arraycopy(caching_, 0, data, 4, 2);
      step = cursor + 69;
      savedCursor = step % 128;
      if(step % 2 == 0) {
         throw null;
      }

      return data;
   }

   public static byte[] generateHardwareConfigData(MFPCard.HardwareOption option) {
      int curx = savedCursor + 45;
      cursor = curx % 128;
      Object opt;
      if(curx % 2 == 0) {
         switch(option) {
         case StrongBackModulation:
            opt = Byte.valueOf((byte)1);
            break;
         default:
            opt = Byte.valueOf((byte)0);
         }
      } else {
         switch(option) {
         case StrongBackModulation:
            opt = Byte.valueOf((byte)1);
            break;
         default:
            opt = Byte.valueOf((byte)0);
         }
      }

      byte[] data = new byte[]{(byte)11, ((Byte)opt).byteValue()};
      curx = savedCursor + 39;
      cursor = curx % 128;
      int parity = curx % 2;
      return data;
   }

   public static byte[] generatePICCConfiguration(boolean fullIDLength, MFPCard.RandomIDType rIDType) {
      if((fullIDLength?96:53) != 53 && rIDType == null) {
         throw new CardException(decryptString(34, '\u0000', 13).intern());
      } else {
         byte value = 0;
         if((fullIDLength?58:59) != 59) {
            int cur = savedCursor + 105;
            cursor = cur % 128;
            int mode = cur % 2;
            switch(rIDType) {
            case ISOCompliantRandomID:
               value = 2;
               break;
            case LegacyRandomID:
               value = 34;
               break;
            default:
               value = 0;
            }
         }

         byte[] data = new byte[]{(byte)0, value};
         int step = cursor + 109;
         savedCursor = step % 128;
         if(step % 2 == 0) {
            Objects.requireNonNull(null);
            throw null;
         }

         return data;
      }
   }

   public static byte[] generateSecureMessagingConfig(boolean cmacForAllWrite) {
      byte[] data;
      if((cmacForAllWrite?64:46) != 46) {
         int step = cursor + 3;
         savedCursor = step % 128;
         if(step % 2 == 0) {
            Objects.requireNonNull(null);
            throw null;
         }

         data = new byte[]{(byte)0, (byte)4};
      } else {
         data = new byte[]{(byte)0, (byte)0};
      }

      data = ((ByteUtils)ServiceLocator.getProvider()).prependByte((byte)4, data);
      int next = cursor + 115;
      savedCursor = next % 128;
      int parity = next % 2;
      return data;
   }

   public static byte[] generateSetConfigDataForRenameFile(FileRenamingConfigurationStructure conf) {
      ParameterValidator.validateFileRenamingConfiguration(conf);
      boolean secondFileInfoExists = conf.getSecondFileNewNumber() != -1;
      if(!secondFileInfoExists) {
         int oneFile = cursor + 57;
         savedCursor = oneFile % 128;
         int fileRenamingSize = oneFile % 2;
      }

      boolean newIDExists = conf.getFirstFileNewID() != null || conf.getSecondFileNewID() != null;
      byte controlByte = 0;
      int fileRenamingSize1;
      if(newIDExists) {
         controlByte = 1;
         fileRenamingSize1 = 4;
      } else {
         fileRenamingSize1 = 2;
      }

      if(secondFileInfoExists) {
         controlByte = (byte)(controlByte | 2);
         if(!newIDExists) {
            fileRenamingSize1 += 2;
         } else {
            fileRenamingSize1 += 4;
            int index1 = savedCursor + 73;
            cursor = index1 % 128;
            int index2 = index1 % 2;
         }
      }

      System.out.println(decryptString(13, '\u3708', 0).intern() + fileRenamingSize1);
      byte[] retData = new byte[fileRenamingSize1 + 2];
      retData[0] = 8;
      retData[1] = (byte)controlByte;
      retData[2] = conf.getFirstFileOldNumber();
      retData[3] = conf.getFirstFileNewNumber();
      int offset;
      if(newIDExists) {
         byte[] first = ((ByteUtils)ServiceLocator.getProvider()).reverse(conf.getFirstFileNewID());
         System.arraycopy(first, 0, retData, 4, 2);
         offset = 6;
      } else {
         offset = 4;
      }

      if(secondFileInfoExists) {
         retData[offset] = conf.getSecondFileOldNumber();
         retData[offset + 1] = conf.getSecondFileNewNumber();
         if(newIDExists) {
            int step = cursor + 87;
            savedCursor = step % 128;
            int parity = step % 2;
            byte[] second = ((ByteUtils)ServiceLocator.getProvider()).reverse(conf.getSecondFileNewID());
            System.arraycopy(second, 0, retData, 8, 2);
         }
      }

      return retData;
   }

   public static byte[] generateSetConfigDataForValueFile(ValueFileConfigurationStructure conf) {
      ParameterValidator.validateSetValueConfigParams(conf);
      byte fileNo = (byte)conf.getFileNumber();
      byte[] lowerLimit = ((ByteUtils)ServiceLocator.getProvider()).intToLeBytes(conf.getLowerLimit(), 4);
      byte[] upperLimit = ((ByteUtils)ServiceLocator.getProvider()).intToLeBytes(conf.getUpperLimit(), 4);
      byte[] initVal = ((ByteUtils)ServiceLocator.getProvider()).intToLeBytes(conf.getValue(), 4);
      boolean freeValue = conf.isSetFreeAccessToGetValueCommand();
      boolean limitedCredit = conf.isEnableLimitedCreditCommand();
      byte operParam = 0;
      int step;
      if(!freeValue) {
         if(!limitedCredit) {
            step = savedCursor + 43;
            cursor = step % 128;
            int creditEnabled = step % 2;
            operParam = 0;
         } else {
            operParam = 1;
         }
      } else {
         if(!limitedCredit) {
            operParam = 2;
         } else {
            operParam = 3;
         }
      }

      byte[] data = new byte[15];
      data[0] = 9;
      data[1] = fileNo;
      System.arraycopy(lowerLimit, 0, data, 2, 4);
      System.arraycopy(upperLimit, 0, data, 6, 4);
      System.arraycopy(initVal, 0, data, 10, 4);
      data[14] = (byte)operParam;
      step = savedCursor + 23;
      cursor = step % 128;
      if(step % 2 != 0) {
         int quotient = 54 / 0;
      }

      return data;
   }

   public static byte[] generateTagTamperConfigData(boolean enable, byte tamperStatus) {
      int curx = cursor;
      byte[] data = (byte[])null;
      int index1 = curx + 3;
      savedCursor = index1 % 128;
      if(index1 % 2 == 0) {
         data = new byte[5];
         data[1] = 62;
         if((enable?34:95) != 95) {
            data[1] = 1;
         }
      } else {
         data = new byte[3];
         data[0] = 7;
         if(enable) {
            data[1] = 1;
         }
      }

      data[2] = tamperStatus;
      curx += 35;
      savedCursor = curx % 128;
      int index2 = curx % 2;
      return data;
   }
}
