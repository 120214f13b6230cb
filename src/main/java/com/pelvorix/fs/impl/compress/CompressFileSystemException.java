/*
 * Signals an archive read failure with an integer code that defaults to 1; CompressFileUtils uses
 * 1 for a wrong password and 2 for any other read failure.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.fs.FileSystemException;

public class CompressFileSystemException extends FileSystemException {
   private int mErrorCode = 1;

   public CompressFileSystemException() {
   }

   public CompressFileSystemException(String detailMessage, int errorCode) {
      super(detailMessage);
      this.mErrorCode = errorCode;
   }

   public CompressFileSystemException(String detailMessage, Throwable throwable) {
      super(detailMessage, throwable);
   }

   public CompressFileSystemException(Throwable throwable) {
      super(throwable);
   }

   public int getErrorCode() {
      return this.mErrorCode;
   }
}
