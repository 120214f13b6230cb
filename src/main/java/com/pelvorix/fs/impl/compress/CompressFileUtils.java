/*
 * Opens and lists archive contents for CompressEntryFile entries. For AES zip archives, both
 * operations first make sure the archive is loaded, giving the engine the entry's display name as
 * password when it has none, then reading through ArchiveLoader. openInputStream then streams one
 * member through the engine, while a gzip archive is read by decompressing the whole archive file.
 * Opening failures are shown as a toast on the main thread and rethrown with code 1 for a wrong
 * password or 2 otherwise. Listing returns null when loading fails and otherwise wraps the member
 * File's children as new entries.
 */
package com.pelvorix.fs.impl.compress;

import android.content.Context;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.local.LocalPathChecker;
import com.pelvorix.io.archive.aeszip.AesZipArchive;
import com.pelvorix.io.archive.aeszip.AesZipEngine;

import app.filetask.Archive;
import app.filetask.ArchiveCallback;
import app.filetask.ArchiveLoader;
import app.filetask.GzipArchive;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class CompressFileUtils {
   /**
    * Returns null for archive types other than AES zip and gzip, including a null archive, and
    * when the zip has no engine.
    */
   public static InputStream openInputStream(final CompressEntryFile file) {
      try {
         Archive archive = file.getArchive();
         if (archive instanceof AesZipArchive) {
            AesZipArchive aaf = (AesZipArchive)archive;
            // Load the encrypted archive before reading one of its entries
            if (!aaf.isLoaded()) {
               aaf.setLoaded(false);
               aaf.reset();
               // A password already on the engine is kept; the display name fills in only an empty
               // one.
               if (StringUtils.isEmpty(aaf.getEngine().getPassword()) && !StringUtils.isEmpty(file.getDisplayName())) {
                  aaf.getEngine().setPassword(file.getDisplayName());
               }

               ArchiveLoader.load(file.getArchivePath(), aaf);
            }

            AesZipEngine engine = aaf.getEngine();
            if (engine != null) {
               // The member is located by its raw display path, and the callback supplies the
               // entry's display name when the engine asks for a name.
               return engine.openInputStream(file.getDisplayPath(), new ArchiveCallback.DefaultCallback() {
                  @Override
                  public String getName() {
                     return file.getDisplayName();
                  }
               });
            } else {
               return null;
            }
         } else if (!(archive instanceof GzipArchive)) {
            return null;
         } else {
            // Gzip holds a single stream, so the whole archive file is decompressed and no member
            // path is used.
            String path = file.getArchivePath();
            InputStream in = LocalPathChecker.openInputStream(FexApplication.getInstance(), path);
            try {
               return new GZIPInputStream(in);
            } catch (Exception ex) {
               if (in != null) {
                  in.close();
               }
               throw ex;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         // Messages can be null, so the class name stands in to keep the contains check from
         // throwing.
         String msg = e.getMessage();
         if (msg == null) {
            msg = e.getClass().getName();
         }

         // A wrong password is recognised only by this substring in the exception message.
         if (msg.contains("WRONG PASSWORD")) {
            final Context context = FexApplication.getInstance();
            String errMsg = context.getResources().getString(R.string.password_wrong);
            // Posted to the main handler so the toast appears on the UI thread, whichever thread
            // opened the stream.
            StringUtils.getMainHandler().post(new Runnable() {
               @Override
               public void run() {
                  ToastHelper.showToast(context, errMsg, Toast.LENGTH_LONG);
               }
            });
            throw new CompressFileSystemException(errMsg, 1);
         } else {
            String errMsg = FexApplication.getInstance().getResources().getString(R.string.archive_read_failed);
            StringUtils.getMainHandler().post(new Runnable() {
               @Override
               public void run() {
                  ToastHelper.showToast(FexApplication.getInstance(), errMsg, Toast.LENGTH_LONG);
               }
            });
            throw new CompressFileSystemException(errMsg, 2);
         }
      }
   }

   /**
    * Only CompressEntryFile entries can be listed; any other entry throws FileSystemException.
    */
   public static List<FsEntry> listFiles(FsEntry fse) {
      if (!(fse instanceof CompressEntryFile)) {
         throw new FileSystemException("can'not handle this file path.");
      } else {
         List<FsEntry> list = new ArrayList<>();
         CompressEntryFile file = (CompressEntryFile)fse;

         try {
            Archive archive = file.getArchive();
            if (archive instanceof AesZipArchive) {
               AesZipArchive aaf = (AesZipArchive)archive;
               if (!aaf.isLoaded()) {
                  aaf.setLoaded(false);
                  aaf.reset();
                  if (StringUtils.isEmpty(aaf.getEngine().getPassword()) && !StringUtils.isEmpty(file.getDisplayName())) {
                     aaf.getEngine().setPassword(file.getDisplayName());
                  }

                  ArchiveLoader.load(file.getArchivePath(), aaf);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
            // Returns null rather than an empty list when loading fails, so callers must handle
            // both results.
            return null;
         }

         // Children come from the member File's own listFiles; a null or empty result gives an
         // empty list.
         File root = file.getFile();
         if (root != null) {
            File[] subFiles = root.listFiles();
            if (subFiles != null && subFiles.length > 0) {
               int len = subFiles.length;

               for(int i = 0; i < len; ++i) {
                  // Each child keeps the parent's archive, archive path and display name, so
                  // opening it can load and decrypt with the same password.
                  CompressEntryFile f = new CompressEntryFile(new CompressFile(subFiles[i]), file.getArchive(), file.getArchivePath());
                  f.setDisplayName(file.getDisplayName());
                  list.add(f);
               }
            }
         }

         return list;
      }
   }
}
