package com.pelvorix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvorix.stubs.LoopbackServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The resumable downloader against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private boolean download(HttpDownloader downloader) throws Exception {
      final CountDownLatch done = new CountDownLatch(1);
      final boolean[] completed = {false};
      downloader.setCallbackToken(downloader);
      downloader.setListener(new HttpDownloader.DownloadListener() {
         public void downloadStarted(Object token) { }
         public void downloadProgress(Object token, long complete, long total) { }
         public void downloadCompleted(Object token) { completed[0] = true; done.countDown(); }
         public void downloadError(Object token, Throwable error) { done.countDown(); }
      });
      downloader.start();
      assertTrue(done.await(20, TimeUnit.SECONDS));
      return completed[0];
   }

   // A partial ".tmp" file asks for the rest; a server that answers with the whole file makes
   // the download start over, so the result is the file and not the two joined. Memory mode
   // keeps the text; a missing file is an error.
   @Test
   public void downloadsIntoTheFileRestartingWhenTheServerSendsItWhole() throws Exception {
      File root = this.folder.newFolder("www");
      Files.write(new File(root, "app.apk").toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
      LoopbackServer server = new LoopbackServer(root);
      try {
         File target = new File(this.folder.getRoot(), "app.apk");
         Files.write(new File(target.getPath() + ".tmp").toPath(), "01234".getBytes(StandardCharsets.UTF_8));
         HttpDownloader downloader = new HttpDownloader(server.getBaseUrl() + "/app.apk");
         downloader.setPath(target.getPath());
         assertTrue(download(downloader));
         assertEquals("0123456789", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
         assertFalse(new File(target.getPath() + ".tmp").exists());

         HttpDownloader text = new HttpDownloader(server.getBaseUrl() + "/app.apk");
         text.mode = text.MODE_MEMORY;
         assertTrue(download(text));
         assertEquals("0123456789", text.getContent());

         assertFalse(download(new HttpDownloader(server.getBaseUrl() + "/missing.apk")));
      } finally {
         server.stop();
      }
   }

   // A query makes the downloader encode the URL itself; an emoji in the name stays one character.
   @Test
   public void downloadsAFileWithAnEmojiInItsName() throws Exception {
      File root = this.folder.newFolder("www");
      Files.write(new File(root, "\uD83D\uDE00.txt").toPath(), "smile".getBytes(StandardCharsets.UTF_8));
      LoopbackServer server = new LoopbackServer(root);
      try {
         HttpDownloader text = new HttpDownloader(server.getBaseUrl() + "/\uD83D\uDE00.txt?v=1");
         text.mode = text.MODE_MEMORY;
         assertTrue(download(text));
         assertEquals("smile", text.getContent());
      } finally {
         server.stop();
      }
   }
}
