/*
 * Runnable that clears ConnectionCache, closes every FTP and SFTP client held by those singletons,
 * then releases AdbPathUtils, in that order.
 */
package com.pelvorix.fs;

import com.pelvorix.old.fs.impl.sftp.OldSFtpFileSystem;
import com.pelvorix.fs.impl.adb.AdbPathUtils;

import app.filetask.ConnectionCache;
import app.filetask.FtpClients;

final class FileObjectFactory$2 implements Runnable {
   public void run() {
      ConnectionCache.clear();
      FtpClients.getInstance().closeAll();
      OldSFtpFileSystem.getInstance().closeAll();
      AdbPathUtils.release();
   }
}
