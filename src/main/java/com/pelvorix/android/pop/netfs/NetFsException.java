package com.pelvorix.android.pop.netfs;

import com.pelvorix.fs.FileSystemException;

/**
 * Failure of a network file system's request (a cloud that gives no answer or refuses).
 */
public class NetFsException extends FileSystemException {

   public NetFsException(String message, Throwable cause) {
      super(message, cause);
   }
}
