/*
 * Models a card's response APDU as a body plus the two trailing status bytes SW1 and SW2. parse
 * splits a raw buffer into these parts and builds an instance through one of the two constructors,
 * and the getters and toString read them back. Every static method shares the counters
 * branchCounter and branchState, so each call changes state that later calls read.
 */
package com.ralvelor.nfclib.desfire;

import crypto.cmac.ByteUtils;
import exceptions.SecureMessagingException;
import crypto.BlockHelper;
import text.CharTransform;

import java.util.Arrays;
import java.util.Objects;

class ResponseAPDU {
   /**
    * Response body without the status bytes; it is null when parse sees a two-byte buffer.
    */
   private final byte[] data;
   private final byte SW1;
   private final byte SW2;
   // Control-flow state driving the parity checks in the methods below.
   private static int branchCounter = 1;
   /**
    * Key that decryptString passes to CharTransform and also uses in its XOR step.
    */
   private static long stringKey = 2870287857140560587L;
   private static int branchState;

   // Decodes an encrypted string constant.
   private static String decryptString(String encoded) {
      // A null input is passed to CharTransform unchanged; any other input is turned into a char
      // array first.
      Object source = encoded;
      if (encoded != null) {
         int step = branchCounter + 33;
         branchState = step % 128;
         source = encoded.toCharArray();
         step = branchState + 109;
         branchCounter = step % 128;
      }

      char[] chars = CharTransform.transform(stringKey, (char[])source);
      branchState = (branchCounter + 111) % 128;

      // The first four transformed chars act as a repeating mask for the rest, so only chars from
      // index 4 on make up the returned string.
      for (int index = 4; index < chars.length; ++index) {
         chars[index] ^= chars[index % 4];
         chars[index] ^= (index - 4) * stringKey;
      }

      return new String(chars, 4, chars.length - 4);
   }

   public ResponseAPDU(byte[] data, byte SW1, byte SW2) {
      this.data = data;
      this.SW1 = SW1;
      this.SW2 = SW2;
   }

   public static ResponseAPDU parse(byte[] buffer) {
      Object responseAPDU;
      if (buffer != null) {
         branchState = (branchCounter + 9) % 128;
      }
      // The buffer must hold at least the two status bytes, so null or shorter input throws
      // SecureMessagingException.
      if (buffer == null || buffer.length < 2) {
         throw new SecureMessagingException(decryptString("").intern());
      } else {
         if (buffer.length == 2) {
            responseAPDU = new ResponseAPDU((byte[])null, buffer[0], buffer[1]);
         } else {
            // For a 5-byte buffer, bytes 0 to 2 become the data and bytes 3 and 4 become SW1 and
            // SW2.
            byte[] data = Arrays.copyOfRange(buffer, 0, buffer.length - 2);
            byte[] sw1sw2 = Arrays.copyOfRange(buffer, buffer.length - 2, buffer.length);
            responseAPDU = new ResponseAPDU(data, sw1sw2);
         }

         int step = branchCounter + 81;
         branchState = step % 128;
         if (step % 2 != 0) {
            try {
               int ignored = 91 / 0;
            } catch (Throwable e) {
               throw e;
            }
         }

         return (ResponseAPDU)responseAPDU;
      }
   }

   public byte[] getResponseCode() {
      int step = branchState + 61;
      branchCounter = step % 128;
      return step % 2 != 0 ? new byte[]{this.SW1, this.SW2} : new byte[]{this.SW1, this.SW2, 0, 0};
   }

   public byte[] getResponseData() {
      int step = branchCounter + 9;
      branchState = step % 128;
      // Returns the stored array itself, so changes made by the caller show up in this instance.
      byte[] data = this.data;
      branchCounter = (branchState + 85) % 128;
      return data;
   }

   public byte getSW1() {
      int step = branchState + 79;
      branchCounter = step % 128;
      if (step % 2 == 0) {
         try {
            Objects.requireNonNull((Object)null);
         } catch (Throwable e) {
            throw e;
         }
      }

      return this.SW1;
   }

   public byte getSW2() {
      int state = branchState;
      branchCounter = (state + 83) % 128;
      byte sw2 = this.SW2;
      int step = state + 21;
      branchCounter = step % 128;
      if (step % 2 == 0) {
         try {
            Objects.requireNonNull((Object)null);
         } catch (Throwable e) {
            throw e;
         }
      }

      return sw2;
   }

   /**
    * Requires exactly two status bytes; null or any other length throws before any field is set.
    */
   public ResponseAPDU(byte[] data, byte[] sw1sw2) {
      if (sw1sw2 == null || sw1sw2.length != 2) {
         throw new SecureMessagingException(decryptString("").intern());
      }
      this.data = data;
      this.SW1 = sw1sw2[0];
      this.SW2 = sw1sw2[1];
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // Builds labelled hex output for the data, then SW1, then SW2, and finishes with a closing
      // string.
      BlockHelper dataFormatter = InternedAppender.appendInterned(decryptString(""), builder);
      builder.append(((ByteUtils)dataFormatter).toHexString(this.data));
      BlockHelper sw1Formatter = InternedAppender.appendInterned(decryptString(""), builder);
      builder.append(((ByteUtils)sw1Formatter).toHexString(new byte[]{this.SW1}));
      BlockHelper sw2Formatter = InternedAppender.appendInterned(decryptString(""), builder);
      StringBuilder sb = builder.append(((ByteUtils)sw2Formatter).toHexString(new byte[]{this.SW2}));
      String result = InternedStringAppender.appendInterned(decryptString(""), sb);
      int step = branchCounter + 29;
      branchState = step % 128;
      if (step % 2 != 0) {
         try {
            Objects.requireNonNull((Object)null);
         } catch (Throwable e) {
            throw e;
         }
      }

      return result;
   }
}
