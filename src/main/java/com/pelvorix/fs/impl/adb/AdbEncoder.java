/*
 * Adapts the shared byte-encoder interface to this package's Base64 routine.
 */
package com.pelvorix.fs.impl.adb;

import app.filetask.ByteEncoder;

public class AdbEncoder implements ByteEncoder {
   @Override
   public String encode(byte[] bytes) {
      return Base64Encoder.encode(bytes);
   }
}
