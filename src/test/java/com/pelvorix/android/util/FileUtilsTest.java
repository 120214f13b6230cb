package com.pelvorix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

   /** Server paths as SmbAddDialog writes them: "smb://domain;user:password@host/share/". */
   @Test
   public void serverPathParts() {
      String path = "smb://WORK;bob:p%40ss@nas:445/share/docs/";
      assertEquals("WORK", FileUtils.getDomain(path));
      assertEquals("bob", FileUtils.getUsername(path));
      assertEquals("p@ss", FileUtils.getPassword(path));
      assertEquals("nas", FileUtils.getHost(path));
      assertEquals("nas:445", FileUtils.getHostAndPort(path));
      assertEquals("smb://nas:445/share/docs/", FileUtils.stripCredentials(path));
      assertEquals("/share/docs/", FileUtils.getRemotePath(path, 1));
      assertEquals("smb://u:p@nas:445/share/docs/", FileUtils.replaceServer("smb://nas:445/share/docs/", "smb://u:p@nas:445/"));
      assertTrue(FileUtils.isCompleteSmbUrl(path));
      assertFalse(FileUtils.isCompleteSmbUrl("smb://nas/"));
      assertNull(FileUtils.getUsername("smb://nas/"));
   }

   /** Going up stops at the roots: a server's root, the server list, "/". */
   @Test
   public void namesAndParents() {
      assertEquals("/a", FileUtils.getParentPath("/a/b/"));
      assertEquals("/", FileUtils.getParentPath("/a"));
      assertNull(FileUtils.getParentPath("/"));
      assertEquals("smb://host/", FileUtils.getParentPath("smb://host/share"));
      assertEquals("smb://", FileUtils.getParentPath("smb://host/"));
      assertNull(FileUtils.getParentPath("smb://"));
      assertEquals("b", FileUtils.getFileName("/a/b/"));
      assertEquals("/a/b", FileUtils.normalizePath("file:///a//b/"));
      assertEquals("tar", FileUtils.getExtension("x.tar"));
      assertNull(FileUtils.getExtension("README"));
   }

   /** A path inside an archive is the archive's path, '*' and the entry's path. */
   @Test
   public void archivePaths() {
      String path = "archive:///sdcard/a.zip*/dir/f.txt";
      assertTrue(FileUtils.isInArchive(path));
      assertEquals("/sdcard/a.zip", FileUtils.getLocalPath(path));
      assertEquals("/dir/f.txt", FileUtils.getEntryPath(path));
      assertFalse(FileUtils.isArchiveRoot(path));
      assertTrue(FileUtils.isArchiveRoot("archive:///sdcard/a.zip"));
   }
}
