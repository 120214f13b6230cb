package com.pelvorix.fs;

/**
 * Runnable that stores factory.getFileObject(path) in slot 0 of the given array, where the result
 * can be read once run returns.
 */
class FileObjectFactory$1 implements Runnable {
   final FsEntry[] entries;
   final String path;
   final FileObjectFactory factory;

   FileObjectFactory$1(FileObjectFactory factory, FsEntry[] entries, String path) {
      this.factory = factory;
      this.entries = entries;
      this.path = path;
   }

   public void run() {
      this.entries[0] = this.factory.getFileObject(this.path);
   }
}
