/*
 * Wraps a java.io.File that stands for an archive member. Path, size, modification time and type
 * are answered from the File, and the name is fixed once at construction. The type, name and extra
 * setters do nothing, and extras read back as null. The sort rank and visible flag are stored in
 * the status and encrypted fields and returned unchanged.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.fs.FileType;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.File;

public class CompressFile implements FsEntry {
   /**
    * Returned by getSortRank; -2 until setSortRank is called.
    */
   protected int status = -2;
   /**
    * Returned by isVisible; true until setVisible is called.
    */
   protected boolean encrypted = true;
   private File file;
   private String displayName;

   public CompressFile(File f) {
      this.file = f;
      // Encrypted archive entries get a trailing star in their name
      if (!f.isDirectory() && f instanceof ArchiveEntryFile) {
         boolean encrypted = ((ArchiveEntryFile)f).isEncrypted();
         if (encrypted) {
            // "a.txt" becomes "a.txt * "; CompressEntryFile.getName trims this and strips the star
            // again.
            this.displayName = f.getName() + " * ";
            // The early return skips the plain-name assignment below.
            return;
         }
      }

      this.displayName = f.getName();
   }

   @Override
   public Object putExtra(String key, Object value) {
      return null;
   }

   @Override
   public void setType(FileType type) {
   }

   @Override
   public void setName(String name) {
   }

   @Override
   public boolean checkPermission(int i) {
      return false;
   }

   @Override
   public Object getExtra(String key) {
      return null;
   }

   @Override
   public void setSortRank(int status) {
      this.status = status;
   }

   @Override
   public void setVisible(boolean encrypted) {
      this.encrypted = encrypted;
   }

   @Override
   public boolean isDirectory() {
      // Answers false for every member, whereas getType below still reports FOLDER for a directory
      // File.
      return false;
   }

   @Override
   public String getPath() {
      return this.file.getAbsolutePath();
   }

   @Override
   public long getLastModified() {
      return this.file.lastModified();
   }

   public File getFile() {
      return this.file;
   }

   @Override
   public long getSize() {
      return this.file.length();
   }

   @Override
   public String getName() {
      return this.displayName;
   }

   @Override
   public String getDisplayPath() {
      return this.file.getPath();
   }

   @Override
   public FileType getType() {
      // Type is computed from the File on every call instead of being stored.
      return this.file.isDirectory() ? FileType.FOLDER : FileType.FILE;
   }

   @Override
   public long getModified() {
      // Same value as getLastModified, while the cached time is always zero.
      return this.getLastModified();
   }

   @Override
   public long getCachedModified() {
      return 0L;
   }

   @Override
   public boolean isHidden() {
      return false;
   }

   @Override
   public int getSortRank() {
      return this.status;
   }

   @Override
   public boolean isVisible() {
      return this.encrypted;
   }
}
