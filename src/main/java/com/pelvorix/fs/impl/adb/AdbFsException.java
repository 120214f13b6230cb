/*
 * Carries a failure together with an error code. Only the message-and-code constructor sets the
 * code; every other constructor leaves it at ADB_ERROR_NONE.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.fs.FileSystemException;

public class AdbFsException extends FileSystemException {
   /**
    * Public and mutable, so callers can read or change the code after construction.
    */
   public ERROR_CODE errorCode = ERROR_CODE.ADB_ERROR_NONE;

   public AdbFsException() {
   }

   public AdbFsException(String message, ERROR_CODE errorCode) {
      super(message);
      this.errorCode = errorCode;
   }

   public AdbFsException(String message, Throwable throwable) {
      super(message, throwable);
   }

   public AdbFsException(Throwable throwable) {
      super(throwable);
   }

   public static enum ERROR_CODE {
      ADB_ERROR_NONE,
      ADB_ERROR_ES_NOT_INSTALLED,
      ADB_ERROR_ES_NEED_UPDATE,
      ADB_ERROR_ES_AUTH_FAILED;
   }
}
