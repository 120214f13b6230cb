package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.AnalysisView;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.event.SMBEventBus;
import com.hierynomus.smbj.transport.tcp.DirectTcpTransport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/** The main window's tab strip and path bar. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerPathBarTest {
   private final File root = Environment.getExternalStorageDirectory();
   private FileExplorerActivity activity;

   @Before
   public void setUp() {
      // the storages of this test's machine
      FileUtils.setMountChanged(true);
      this.activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
   }

   @After
   public void tearDown() throws Exception {
      AnalysisCtrl.getInstance().reset();
      AnalysisCtrl.getInstance().setView(null);
      SceneSchedulerTest.forgetStatsSingletons();
      ConnectionCache.clear();
   }

   private View pathBar(String path) {
      this.activity.openPath(path);
      ShadowLooper.idleMainLooper();
      return this.activity.getCurrentPage().getAddressBarContainer();
   }

   // The path bar of the page shown, as a server list would show it.
   private View serverListBar(String path) {
      BaseDevicePage page = this.activity.getCurrentPage();
      new ExplorerPathBar(this.activity).updateAddressBar(page, path);
      return page.getAddressBarContainer();
   }

   private static ListView findList(View view) {
      if(view instanceof ListView) {
         return (ListView) view;
      }
      for(int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
         ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
         if(list != null) {
            return list;
         }
      }
      return null;
   }

   // A window has its tab: a tap on a tab shows its window, the tab's close button closes it.
   @Test
   public void tabsSwitchAndCloseWindows() {
      this.activity.openNewWindow(new File(this.root, "Download").getPath());
      TabLayout tabs = (TabLayout) this.activity.findViewById(R.id.tab_layout);
      assertEquals(2, tabs.getTabCount());

      tabs.getTabAt(0).getCustomView().performClick();
      assertEquals(0, this.activity.getTabPageList().getCurrentIndex());
      tabs.getTabAt(1).getCustomView().performClick();
      tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_page_close).performClick();
      assertEquals(1, tabs.getTabCount());
      assertEquals(1, this.activity.getTabPageList().getCount());
      assertEquals(this.root, new File(this.activity.getCurrentPath()));
   }

   // The path bar shows a segment a folder; a tap on one goes there, though the bar is wider than its segments.
   @Test
   public void tapOnASegmentGoesThere() {
      new File(this.root, "Music/albums").mkdirs();
      View container = pathBar(new File(this.root, "Music/albums").getPath());
      AdvancedAddressBar bar = (AdvancedAddressBar) container.findViewById(R.id.path_bar_address);
      bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
      bar.layout(0, 0, 400, 40);
      long now = SystemClock.uptimeMillis();
      bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
      bar.performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(new File(this.root, "Music"), new File(this.activity.getCurrentPath()));
   }

   // The segments: the storage's name and each folder, or the server and its folders.
   @Test
   public void segmentsStartAtTheStorageOrServer() {
      List<String> paths = new ArrayList<>();
      List<String> names = new ArrayList<>();
      AddressBarHelper.buildPaths(this.activity, null, this.root.getPath() + "/Music/", paths, names);
      assertEquals(Arrays.asList(this.root.getPath(), this.root.getPath() + "/Music"), paths);
      assertEquals("Music", names.get(1));
      paths.clear();
      names.clear();
      AddressBarHelper.buildPaths(this.activity, null, "smb://host/share/dir", paths, names);
      assertEquals(Arrays.asList("smb://host/", "smb://host/share", "smb://host/share/dir"), paths);
      assertEquals(Arrays.asList("host", "share", "dir"), names);
   }

   private int openFolders;

   // A logged-in SMB2 session on 127.0.0.1, cached as a login leaves it: the share "share" holds the
   // folder "dir", which holds "a.txt"; openFolders counts the folders opened and not closed.
   private void cacheSmbSession() throws Exception {
      final FileHandle share = new FileHandle(null, null) {
         @Override
         public FileInfo getFileInformation(String path) {
            return new FileInfo(path, null, 0x10, 0, 0);
         }

         @Override
         public DirectoryHandle openDirectory(String path, EnumSet<AccessMask> access, EnumSet<SMB2ShareAccess> shareAccess, SMB2CreateDisposition disposition) {
            openFolders++;
            return new DirectoryHandle(null, null) {
               @Override
               public List<FileInfo> list() {
                  return Arrays.asList(new FileInfo("a.txt", null, 0x20, 1, 1));
               }

               @Override
               public void close() {
                  openFolders--;
               }
            };
         }

         @Override
         public List<FileInfo> list(String path) {
            return Arrays.asList(new FileInfo("dir", null, 0x10, 0, 0));
         }
      };
      final Connection connection = new Connection(null, new DirectTcpTransport(), new SMBEventBus()) {
         @Override
         public boolean isConnected() {
            return true;
         }
      };
      ConnectionCache.sessions.put("smb://bob:pw@127.0.0.1/", new SmbTree(null) {
         @Override
         public Connection getConnection() {
            return connection;
         }

         @Override
         public Object connectShare(String name) {
            return share;
         }
      });
   }

   private void listed() throws InterruptedException {
      ShadowLooper.idleMainLooper();
      for(int i = 0; i < 500 && this.activity.getCurrentPage().isRefreshing(); i++) {
         Thread.sleep(10);
         ShadowLooper.idleMainLooper();
      }
   }

   // The share's segment on a folder's path bar lists the share, its folders below it, and a folder's
   // segment lists the folder's files below the folder.
   @Test
   public void shareSegmentListsTheShare() throws Exception {
      cacheSmbSession();
      AdvancedAddressBar bar = (AdvancedAddressBar) pathBar("smb://bob:pw@127.0.0.1/share/dir/").findViewById(R.id.path_bar_address);
      listed();
      assertEquals("a.txt", this.activity.getCurrentPage().getItem(0).getName());
      bar.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
      bar.layout(0, 0, 300, 40);
      long now = SystemClock.uptimeMillis();
      bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 20, 0));
      bar.performClick();
      listed();
      assertEquals("smb://bob:pw@127.0.0.1/share", this.activity.getCurrentPath());
      assertEquals("smb://bob:pw@127.0.0.1/share/dir", this.activity.getCurrentPage().getItem(0).getPath());
      pathBar("smb://bob:pw@127.0.0.1/share/dir");
      listed();
      assertEquals("smb://bob:pw@127.0.0.1/share/dir/a.txt", this.activity.getCurrentPage().getItem(0).getPath());
   }

   // A folder of a share is closed again once listed.
   @Test
   public void listedShareFolderIsClosed() throws Exception {
      cacheSmbSession();
      pathBar("smb://bob:pw@127.0.0.1/share/dir/");
      listed();
      assertEquals("a.txt", this.activity.getCurrentPage().getItem(0).getName());
      assertEquals(0, this.openFolders);
   }

   // The FTP server list's "New" offers the server types; a type opens its connection dialog.
   @Test
   public void addServerOpensTheConnectionDialog() {
      TextView action = (TextView) serverListBar("ftp://").findViewById(R.id.path_bar_action);
      assertEquals(View.VISIBLE, action.getVisibility());
      action.performClick();
      BaseDialog types = (BaseDialog) ShadowDialog.getLatestDialog();
      findList(types.getWindow().getDecorView()).performItemClick(null, 0, 0);
      assertNotSame(types, ShadowDialog.getLatestDialog());
      assertTrue(ShadowDialog.getLatestDialog().isShowing());
   }

   // The SMB server list's and the cloud list's "New" open the SMB and the cloud service dialogs.
   @Test
   public void smbAndCloudListsOfferTheirDialogs() {
      serverListBar("smb://").findViewById(R.id.path_bar_action).performClick();
      android.app.Dialog smb = ShadowDialog.getLatestDialog();
      assertTrue(smb.isShowing());
      serverListBar("netdisk://").findViewById(R.id.path_bar_action).performClick();
      assertNotSame(smb, ShadowDialog.getLatestDialog());
      assertTrue(ShadowDialog.getLatestDialog().isShowing());
   }

   // The recycle bin's "Clear all" deletes what it lists.
   @Test
   public void clearRecycleBinDeletesItsFiles() throws Exception {
      File trashed = new File(this.root, "trashed.txt");
      trashed.createNewFile();
      TextView action = (TextView) pathBar("recycle://").findViewById(R.id.path_bar_action);
      BaseDevicePage page = this.activity.getCurrentPage();
      page.setData(Collections.<FsEntry>singletonList(FileObjectFactory.getInstance(this.activity).getFileObject(trashed.getPath())));
      assertEquals(this.activity.getString(R.string.clear_all), action.getText().toString());
      action.performClick();
      assertFalse(trashed.exists());
   }

   // The premium offer shows on local paths while unpaid, not on a server's.
   @Test
   public void premiumButtonOnlyOnLocalPaths() {
      View premium = this.activity.findViewById(R.id.tab_bar_premium);
      pathBar(this.root.getPath());
      assertEquals(View.VISIBLE, premium.getVisibility());
      new ExplorerPathBar(this.activity).callbacks.updatePremiumVisibility("ftp://");
      assertEquals(View.GONE, premium.getVisibility());
   }

   // The storage's usage on the path bar opens the analysis page, which lists what it finds.
   @Test
   public void usageOpensTheAnalysis() throws Exception {
      new File(this.root, "DCIM").mkdirs();
      new File(this.root, "DCIM/a.jpg").createNewFile();
      pathBar(this.root.getPath()).findViewById(R.id.path_bar_usage).performClick();
      assertTrue(this.activity.getCurrentPage() instanceof AnalysisView);
      for(int i = 0; i < 500 && !AnalysisCtrl.getInstance().isFinished(); i++) {
         Thread.sleep(10);
         ShadowLooper.idleMainLooper();
      }
      RecyclerView results = (RecyclerView) this.activity.getCurrentPage().getRootView().findViewById(R.id.analysis_result_list);
      assertEquals(6, results.getAdapter().getItemCount());
      assertEquals(1, AnalysisCtrl.getInstance().getResultCards().get(0).count);
   }
}
