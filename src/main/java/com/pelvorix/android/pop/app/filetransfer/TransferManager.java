package com.pelvorix.android.pop.app.filetransfer;

import android.content.Context;

import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The transfers a sender started from its own device (it named itself, so the user confirmed
 * where to save rather than picking a folder). They are received one after another.
 */
public class TransferManager {

   /** An offer from a named sender. */
   public static class ReceiveRequest extends ScanTask.Target {
      public String senderName;

      public ReceiveRequest(String title, String fileName, String destDir, Socket socket, long size) {
         super(title, fileName, destDir, socket, size);
      }
   }

   private static TransferManager instance;

   private final ExecutorService executor = Executors.newSingleThreadExecutor();

   public static synchronized TransferManager getInstance(Context context) {
      if (instance == null) {
         instance = new TransferManager();
      }
      return instance;
   }

   public void add(final ReceiveRequest request) {
      this.executor.execute(new Runnable() {
         public void run() {
            ScanTask.receive(request);
         }
      });
   }
}
