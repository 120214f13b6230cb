package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.adb.AdbPathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Browses, downloads and uploads on a loopback FTP server, also as an ADB peer's file service.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpClientsTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   FakeFtpServer server;
   String base;

   @Before
   public void startServer() {
      server = new FakeFtpServer();
      server.setServerControlPort(0);
      server.addUserAccount(new UserAccount("ann", "pw", "/home"));
      UnixFakeFileSystem files = new UnixFakeFileSystem();
      files.add(new DirectoryEntry("/home/docs"));
      files.add(new FileEntry("/home/docs/a.txt", "hello ftp"));
      server.setFileSystem(files);
      server.start();
      base = "ftp://ann:pw@localhost:" + server.getServerControlPort() + "/home";
   }

   @After
   public void stopServer() {
      FtpClients.getInstance().closeAll();
      server.stop();
   }

   static List<String> names(List<FsEntry> entries) {
      List<String> names = new ArrayList<String>();
      for(FsEntry entry : entries) {
         names.add(entry.getName() + (entry.getType().isDirectory() ? "/" : ""));
      }
      Collections.sort(names);
      return names;
   }

   @Test
   public void browsesDownloadsAndUploads() throws Exception {
      FileObjectFactory factory = FileObjectFactory.getInstance();
      assertEquals("[docs/]", names(factory.listFiles(base)).toString());
      try(InputStream in = factory.openInputStream(base + "/docs/a.txt", 0)) {
         byte[] data = new byte[32];
         assertEquals("hello ftp", new String(data, 0, in.read(data)));
      }

      File local = tmp.newFile("up.txt");
      Files.write(local.toPath(), "uploaded".getBytes());
      FileOperation upload = new FileOperation(factory, factory.getFileObject(local.getPath()), factory.getFileObject(base + "/docs"));
      upload.start(false);
      assertEquals(4, upload.getStatus());
      assertEquals("[a.txt, up.txt]", names(factory.listFiles(base + "/docs")).toString());

      assertTrue(factory.mkdirs(base + "/docs/new/deep"));
      assertTrue(factory.rename(factory.getFileObject(base + "/docs/up.txt"), base + "/docs/new/up2.txt"));
      assertTrue(factory.delete(base + "/docs/new"));
      assertFalse(factory.exists(base + "/docs/new"));
   }

   // The server has dropped the cached client's idle connection: the next listing connects anew.
   @Test
   public void listsAgainAfterTheServerDropsTheConnection() {
      FileObjectFactory factory = FileObjectFactory.getInstance();
      assertEquals("[docs/]", names(factory.listFiles(base)).toString());
      server.setCommandHandler("NOOP", (command, session) -> session.close());
      assertEquals("[docs/]", names(factory.listFiles(base)).toString());
   }

   @Test
   public void adbPeerIsReachedThroughItsFileService() {
      AdbPathUtils.Info info = new AdbPathUtils.Info();
      info.name = "home";
      info.password = "pw";
      info.port = server.getServerControlPort();
      // The peer's user is "adb"; this server knows it as well.
      server.addUserAccount(new UserAccount("adb", "pw", "/"));
      assertEquals("ftp://adb:pw@localhost:" + info.port + "/home", AdbPathUtils.resolvePath(info));
      List<FsEntry> entries = FileObjectFactory.getInstance().listFiles("adb://localhost:" + info.port + "/home/docs");
      assertEquals("[a.txt]", names(entries).toString());
      assertEquals("adb://localhost:" + info.port + "/home/docs/a.txt", entries.get(0).getPath());
   }
}
