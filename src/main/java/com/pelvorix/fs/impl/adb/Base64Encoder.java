/*
 * Encodes bytes as padded Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet, turning each
 * three input bytes into four characters.
 */
package com.pelvorix.fs.impl.adb;

public class Base64Encoder {
   public static String encode(byte[] content) {
      // A null array throws NullPointerException here; an empty one returns "" without allocating
      // a buffer.
      int count = content.length;
      if (count == 0) {
         return "";
      } else {
         // Capacity is the exact output length, ceil(n/3)*4; for example 5 bytes gives 8
         // characters.
         StringBuffer buffer = new StringBuffer((int)Math.ceil((double)count / 3.0D) * 4);
         int remain = count % 3;
         // loops is the largest multiple of three not above count; for count 5, remain is 2 and
         // loops is 3.
         int loops = count - remain;
         int i = 0;

         int _24bits;
         byte b1;
         byte b2;
         // Encode each full group of three bytes as four characters
         while (i < loops) {
            b1 = content[i++];
            b2 = content[i++];
            byte b3 = content[i++];
            // Masking with 255 stops negative bytes from sign-extending into the higher bits of
            // the 24-bit group.
            _24bits = (b1 & 255) << 16 | (b2 & 255) << 8 | b3 & 255;
            buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(_24bits >>> 18));
            buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(_24bits >>> 12 & 63));
            buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(_24bits >>> 6 & 63));
            buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(_24bits & 63));
         }

         if (remain == 0) {
            return buffer.toString();
         } else {
            int _16bits;
            // A single leftover byte is shifted left 4 to fill two 6-bit digits and padded with
            // "=="; for 0x4D, 77<<4 = 1232 gives indices 19 and 16, which is "TQ==".
            if (remain == 1) {
               b1 = content[i];
               _24bits = (b1 & 255) << 4;
               buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(_24bits >>> 6));
               buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(_24bits & 63));
               buffer.append("==");
               return buffer.toString();
            } else {
               b2 = content[i];
               ++i;
               byte b3 = content[i];
               // Two leftover bytes make 16 bits, shifted left 2 into three 6-bit digits and
               // padded with one '='; 0x4D,0x61 gives indices 19, 22 and 4, which is "TWE=".
               _16bits = (b2 & 255) << 8 | b3 & 255;
               _24bits = _16bits << 2;
               buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(_24bits >>> 12));
               buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(_24bits >>> 6 & 63));
               buffer.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(_24bits & 63));
               buffer.append("=");
               return buffer.toString();
            }
         }
      }
   }
}
