/*
 * Presents one member of an archive as a file-system entry. It wraps a CompressFile and forwards
 * almost every query and setter to it, while keeping three things alongside: the archive file's
 * own path, the loaded Archive object and a display name. CompressFileUtils uses that display name
 * as the archive password when an encrypted zip has none, and passes all three on to every child
 * it lists. getPath joins the archive path and the member path with a fixed marker string, so a
 * single string locates both.
 */
package com.pelvorix.fs.impl.compress;

import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.FsEntry;

import app.filetask.Archive;

import java.io.File;

public class CompressEntryFile implements FsEntry {
   private CompressFile file;
   /**
    * Path of the archive file itself, not of the member; the one-argument constructor leaves it
    * null.
    */
   private String path;
   /**
    * Stays null unless the three-argument constructor is used, and CompressFileUtils returns no
    * stream for a null archive.
    */
   private Archive archive = null;
   private String displayName;

   public CompressEntryFile(CompressFile file) {
      this.file = file;
   }

   public CompressEntryFile(CompressFile file, String parentPath) {
      this(file);
      this.path = parentPath;
   }

   public CompressEntryFile(CompressFile file, Archive archive, String parentPath) {
      this(file, parentPath);
      this.archive = archive;
   }

   @Override
   public Object putExtra(String key, Object value) {
      return this.file.putExtra(key, value);
   }

   @Override
   public void setType(FileType type) {
      this.file.setType(type);
   }

   @Override
   public void setName(String name) {
      this.file.setName(name);
   }

   public void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   @Override
   public boolean checkPermission(int i) {
      return this.file.checkPermission(i);
   }

   @Override
   public Object getExtra(String key) {
      return this.file.getExtra(key);
   }

   @Override
   public void setSortRank(int rank) {
      this.file.setSortRank(rank);
   }

   @Override
   public void setVisible(boolean visible) {
      this.file.setVisible(visible);
   }

   @Override
   public boolean isDirectory() {
      return this.file.isDirectory();
   }

   @Override
   public String getPath() {
      // For example "/sdcard/a.zip" + marker + the member's absolute path; the marker lets the two
      // halves be split apart again.
      return this.path + "ARCHIVE_COMPRESS_Js1a7M5e_9yAcTvFX" + this.file.getPath();
   }

   @Override
   public long getLastModified() {
      return this.file.getLastModified();
   }

   /**
    * The member File whose listFiles supplies children when CompressFileUtils lists this entry.
    */
   public File getFile() {
      return this.file.getFile();
   }

   @Override
   public long getSize() {
      return this.file.getSize();
   }

   public String getArchivePath() {
      return this.path;
   }

   @Override
   public String getName() {
      // The wrapped name carries " * " for encrypted members; trimming turns "a.txt * " into
      // "a.txt *", and the star is then cut only when a display name is set, which gives "a.txt".
      String displayName = this.file.getName().trim();
      int len = displayName.length();
      char lastChar = displayName.charAt(len - 1);
      // Drop the trailing encryption star once a display name is set
      if (!StringUtils.isEmpty(this.displayName) && '*' == lastChar) {
         displayName = displayName.substring(0, len - 1).trim();
      }

      return displayName;
   }

   public Archive getArchive() {
      return this.archive;
   }

   @Override
   public String getDisplayPath() {
      // CompressFileUtils uses this raw File path as the member's path inside the archive when
      // opening it through the engine.
      return this.file.getDisplayPath();
   }

   public String getDisplayName() {
      return this.displayName;
   }

   @Override
   public FileType getType() {
      return this.file.getType();
   }

   @Override
   public long getModified() {
      return this.file.getModified();
   }

   @Override
   public long getCachedModified() {
      return this.file.getCachedModified();
   }

   @Override
   public boolean isHidden() {
      return this.file.isHidden();
   }

   @Override
   public int getSortRank() {
      return this.file.getSortRank();
   }

   @Override
   public boolean isVisible() {
      return this.file.isVisible();
   }
}
