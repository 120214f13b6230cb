package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.widget.Toast;

import com.pelvorix.android.ui.view.ToastHelper;

import app.filetask.FileHistoryManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives what another device offered through the LAN share server, once the user accepted the
 * offer. A single file (type 1) arrives as its bytes; a folder (2) or several files (3) arrive as
 * items, each a UTF name relative to the destination and a length (-1 for a folder) before its
 * bytes.
 */
public class ScanTask {

   /** One offer: who sent it, what and how much, and where it goes. */
   public static class Target {
      public String title;
      public String fileName;
      public String destDir;
      public Socket socket;
      public long size;
      public int type;
      public String address;
      public int filesCount;
      public int itemsCount;
      public String url;
      public byte[] thumbnail;
      public int thumbnailWidth;
      public int thumbnailHeight;
      public boolean optionChecked;
      /** Bytes written so far. */
      public volatile long received;

      public Target(String title, String fileName, String destDir, Socket socket, long size) {
         this.title = title;
         this.fileName = fileName;
         this.destDir = destDir;
         this.socket = socket;
         this.size = size;
      }
   }

   /** Receives on a thread of its own; with notify, a toast tells where the files went. */
   public static void startReceive(final Activity activity, final Target target, final boolean notify) {
      new Thread("receive " + target.fileName) {
         @Override
         public void run() {
            final boolean done = receive(target);
            if (notify && activity != null) {
               activity.runOnUiThread(new Runnable() {
                  public void run() {
                     ToastHelper.showToast(activity, (done ? "" : "! ") + target.destDir, Toast.LENGTH_LONG);
                  }
               });
            }
         }
      }.start();
   }

   /** True when everything offered was written; the socket is closed either way. */
   static boolean receive(Target target) {
      try {
         DataInputStream in = new DataInputStream(target.socket.getInputStream());
         List<String> paths = new ArrayList<String>();
         if (target.type == 2 || target.type == 3) {
            for (int i = 0; i < target.itemsCount; i++) {
               File item = inside(target.destDir, in.readUTF());
               if (target.type == 3) {
                  paths.add(item.getPath());
               }
               long length = in.readLong();
               if (length < 0) {
                  item.mkdirs();
               } else {
                  copy(in, item, length, target);
               }
            }
         } else {
            copy(in, inside(target.destDir, target.fileName), target.size, target);
         }
         boolean done = target.received == target.size;
         if (done) {
            // what came goes into the transfer history, under the sender's name: each of several files
            String sender = target instanceof TransferManager.ReceiveRequest ? ((TransferManager.ReceiveRequest) target).senderName : target.address;
            if (paths.isEmpty()) {
               paths.add(new File(target.destDir, target.fileName).getPath());
            }
            for (String path : paths) {
               FileHistoryManager.getInstance().addRecord(path, sender, FileHistoryManager.RECEIVED);
            }
         }
         return done;
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      } finally {
         try {
            target.socket.close();
         } catch (IOException e) {
            // closed already
         }
      }
   }

   /** The file of a name that the sender gave; it must stay in the destination folder. */
   private static File inside(String destDir, String name) throws IOException {
      File item = new File(destDir, name);
      String base = new File(destDir).getCanonicalPath();
      String itemPath = item.getCanonicalPath();
      if (!itemPath.equals(base) && !itemPath.startsWith(base + File.separator)) {
         throw new IOException("Item outside " + destDir);
      }
      return item;
   }

   private static void copy(InputStream in, File file, long length, Target target) throws IOException {
      file.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(file);
      try {
         byte[] buffer = new byte[8192];
         while (length > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
            if (n < 0) {
               throw new IOException("The sender stopped after " + target.received + " bytes");
            }
            out.write(buffer, 0, n);
            length -= n;
            target.received += n;
         }
      } finally {
         out.close();
      }
   }
}
