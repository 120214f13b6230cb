/*
 * Adapts an FtpFileEntry from a remote listing to the file-entry type. Permission, directory, size
 * and time queries are forwarded to that entry. The path is resolved from it at construction, and
 * folders are relabelled ADB_FOLDER, while resolveType still returns the wrapped entry's own type.
 */
package com.pelvorix.fs.impl.adb;

import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileType;

import app.filetask.FtpFileEntry;

public class AdbRemoteFile extends BaseFileEntry {
   private FtpFileEntry delegate;

   public AdbRemoteFile(FtpFileEntry file) {
      super(AdbPathUtils.resolvePath(file));
      this.delegate = null;
      this.delegate = file;
      this.setName(file.getName());
      // Relies on the delegate having just been assigned; the relabel happens once, at
      // construction.
      if (this.delegate.getType().equals(FileType.FOLDER)) {
         this.setType(FileType.ADB_FOLDER);
      }

   }

   @Override
   public boolean checkPermission(int flag) {
      return this.delegate.checkPermission(flag);
   }

   @Override
   public boolean isDirectory() {
      return this.delegate.isDirectory();
   }

   @Override
   public long getLastModified() {
      return this.delegate.getLastModified();
   }

   @Override
   public long getSize() {
      return this.delegate.getSize();
   }

   /**
    * Unlike the other getters, this defers to the base class rather than the delegate, so the
    * ADB_FOLDER relabel is what callers see.
    */
   @Override
   public FileType getType() {
      return super.getType();
   }

   @Override
   public long getModified() {
      return this.delegate.getModified();
   }

   @Override
   public long getCachedModified() {
      return this.delegate.getCachedModified();
   }

   @Override
   protected FileType resolveType() {
      return this.delegate.getType();
   }
}
