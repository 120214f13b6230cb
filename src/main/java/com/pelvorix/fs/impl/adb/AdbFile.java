/*
 * Presents an info record as a file entry. The path is resolved from the record at construction,
 * and the name, size, modification time, display name, password and port are read straight from
 * it. Only the directory check leaves the object: it asks the shared client instance on every
 * call. The entry reports itself as a readable, executable, non-writable file, and its modified
 * and cached-modified times are zero.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileType;

import app.filetask.FtpClients;

public class AdbFile extends BaseFileEntry {
   private AdbPathUtils.Info info;

   public AdbFile(AdbPathUtils.Info info) {
      super(AdbPathUtils.resolvePath(info));
      this.info = info;
      this.setName(this.info.name);
   }

   @Override
   public boolean isDirectory() {
      // Each call goes to the remote client; any failure is rethrown as FileSystemException so
      // callers catch a single type.
      try {
         return FtpClients.getInstance().isDirectory(this.getPath());
      } catch (Exception e) {
         throw new FileSystemException(e);
      }
   }

   @Override
   public long getLastModified() {
      return this.info.lastModified;
   }

   public String getDisplayName() {
      return this.info.displayName;
   }

   @Override
   public long getSize() {
      return this.info.size;
   }

   @Override
   protected boolean isExecutable() {
      return true;
   }

   @Override
   protected boolean isWritable() {
      return false;
   }

   public String getPassword() {
      return this.info.password;
   }

   public int getPort() {
      return this.info.port;
   }

   /**
    * Reports FILE even when isDirectory would answer true.
    */
   @Override
   public FileType getType() {
      return FileType.FILE;
   }

   @Override
   public long getModified() {
      return 0L;
   }

   @Override
   public long getCachedModified() {
      return 0L;
   }

   @Override
   protected boolean isReadable() {
      return true;
   }

   @Override
   protected FileType resolveType() {
      return FileType.FILE;
   }
}
