package com.pelvorix.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.ListAdapter_NewNavi;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.view.OperationBarManager;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerControllerTest {
   // The clipboard drawer's selections are shared by the windows of the process.
   @Before
   @After
   public void forgetSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      OperationBarManager.clearAll();
      OperationBarManager.release();
   }

   // Lets the drawers slide: their animation runs as the window draws.
   public static void settle(android.app.Activity activity) {
      android.view.View decor = activity.getWindow().getDecorView();
      android.graphics.Canvas canvas = new android.graphics.Canvas();
      for (int i = 0; i < 60; i++) {
         ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
         decor.draw(canvas);
      }
   }

   // The home button opens the left drawer with the places; a tap on a bookmark closes it and opens the folder in the window.
   @Test
   public void drawerListsPlacesAndOpensOneInTheWindow() {
      File download = new File(Environment.getExternalStorageDirectory(), "Download");
      download.mkdirs();
      AppSettings.getInstance().setBookmarks(Collections.singletonList(download.getPath()));
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().visible().get();
      ShadowLooper.idleMainLooper();
      assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
      settle(activity);
      assertTrue(activity.isDrawerOpen());

      NaviListView list = (NaviListView) activity.findViewById(R.id.navi_explistview);
      ListAdapter_NewNavi adapter = (ListAdapter_NewNavi) list.getExpandableListAdapter();
      int bookmark = adapter.getChildrenCount(0) - 1;
      assertEquals(download.getPath(), adapter.getNaviItem(0, bookmark).getPath());
      adapter.getChildView(0, bookmark, true, null, list).performClick();
      settle(activity);

      assertFalse(activity.isDrawerOpen());
      assertEquals(download, new File(activity.getCurrentPath()));

      // "Home" is the home folder of the settings
      File music = new File(download.getParentFile(), "Music");
      music.mkdirs();
      android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("home_directory", music.getPath()).commit();
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      settle(activity);
      adapter.getChildView(0, 0, false, null, list).performClick();
      settle(activity);
      assertEquals(music, new File(activity.getCurrentPath()));
   }

   // At a first start only the last group (the tools) is open; a tap on a closed group opens it and closes the
   // others; a tap on an open one closes it.
   @Test
   public void groupTapOpensItAlone() {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().visible().get();
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      settle(activity);
      NaviListView list = (NaviListView) activity.findViewById(R.id.navi_explistview);
      ListAdapter_NewNavi adapter = (ListAdapter_NewNavi) list.getExpandableListAdapter();
      assertTrue(list.isGroupExpanded(3) && !list.isGroupExpanded(0));

      adapter.getGroupView(2, false, null, list).performClick();
      ShadowLooper.idleMainLooper();
      assertTrue(list.isGroupExpanded(2));
      assertFalse(list.isGroupExpanded(3));
      adapter.getGroupView(2, true, null, list).performClick();
      ShadowLooper.idleMainLooper();
      assertFalse(list.isGroupExpanded(2));
   }

   // The network group's cloud accounts: their list's "New" offers the cloud services; one that signs in with a name and password saves the account, which the list shows at once.
   @Test
   public void cloudAccountsAreAddedFromTheDrawer() throws Exception {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().visible().get();
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      settle(activity);
      NaviListView list = (NaviListView) activity.findViewById(R.id.navi_explistview);
      ListAdapter_NewNavi adapter = (ListAdapter_NewNavi) list.getExpandableListAdapter();
      int cloud = 4;
      assertEquals("netdisk://", adapter.getNaviItem(2, cloud).getPath());
      adapter.getChildView(2, cloud, true, null, list).performClick();
      settle(activity);
      assertEquals("netdisk://", activity.getCurrentPath());

      activity.getCurrentPage().getAddressBarContainer().findViewById(R.id.path_bar_action).performClick();
      android.widget.GridView services = (android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
      services.performItemClick(null, 4, 0);
      BaseDialog account = (BaseDialog) ShadowDialog.getLatestDialog();
      ((android.widget.EditText) account.findViewById(R.id.username)).setText("ann");
      account.getConfirmButton().performClick();
      for (int i = 0; i < 500 && activity.getCurrentPage().isRefreshing(); i++) {
         Thread.sleep(10);
         ShadowLooper.idleMainLooper();
      }
      assertEquals("yandex://ann:@yandex/", activity.getCurrentPage().getCurrentFiles().get(0).getPath());

      // one that signs in on the web (Dropbox, through the token service's stand-in) is listed as its sign-in screen closes
      activity.getCurrentPage().getAddressBarContainer().findViewById(R.id.path_bar_action).performClick();
      services = (android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
      services.performItemClick(null, 1, 0);
      CreateOAuthNetDisk signIn = Robolectric.buildActivity(CreateOAuthNetDisk.class, Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
      android.webkit.WebView web = signIn.findViewById(R.id.web_view);
      for (int i = 0; i < 500 && Shadows.shadowOf(web).getLastLoadedUrl() == null; i++) {
         Thread.sleep(10);
         ShadowLooper.idleMainLooper();
      }
      Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, "http://localhost/?code=abc", null);
      for (int i = 0; i < 500 && (!signIn.isFinishing() || activity.getCurrentPage().isRefreshing() || activity.getCurrentPage().getCurrentFiles().size() < 2); i++) {
         Thread.sleep(10);
         ShadowLooper.idleMainLooper();
      }
      assertEquals("dropbox://dropbox-abc:fake@dropbox/", activity.getCurrentPage().getCurrentFiles().get(0).getPath());
   }

   // An edge swipe opens the right drawer: the clipboard's files wait there to be pasted, and its bar closes all windows but the first.
   @Test
   public void rightDrawerHoldsClipboardAndClosesAllWindows() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      File file = new File(root, "a.txt");
      file.createNewFile();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().visible().get();
      activity.openNewWindow(root.getPath());
      activity.openNewWindow(root.getPath());
      activity.setClipboardItems(Collections.<FsEntry>singletonList(FileObjectFactory.fromPath(file.getPath())), true);
      ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.END);
      settle(activity);
      assertTrue(activity.isDrawerOpen());
      assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.file_selection_main_linear_layout)).getChildCount());

      activity.findViewById(R.id.mulwin_button_close).performClick();
      ((BaseDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(1, activity.getTabPageList().getCount());
   }
   // A new message box version from the config server shows as a badge on the drawer's message button.
   @Test
   public void messageBoxVersionShowsBadge() throws Exception {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().visible().get();
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      settle(activity);
      com.pelvorix.android.ui.view.BadgeView badge = (com.pelvorix.android.ui.view.BadgeView) activity.findViewById(R.id.ad_layout_badge);
      badge.setBadgeCount(0);
      serveMessageBox(activity);
      assertEquals(android.view.View.VISIBLE, badge.getVisibility());
      assertEquals(1, badge.getBadgeCount());
   }

   // A drawer whose screen is closed hears no more of the message box's config: a new version leaves its badge as it was.
   @Test
   public void destroyedPanelIgnoresMessageBoxConfig() throws Exception {
      org.robolectric.android.controller.ActivityController<FileExplorerActivity> screen = Robolectric.buildActivity(FileExplorerActivity.class).setup().visible();
      FileExplorerActivity activity = screen.get();
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      settle(activity);
      com.pelvorix.android.ui.view.BadgeView badge = (com.pelvorix.android.ui.view.BadgeView) activity.findViewById(R.id.ad_layout_badge);
      badge.setBadgeCount(0);
      screen.pause().stop().destroy();
      serveMessageBox(activity);
      assertEquals(0, badge.getBadgeCount());
   }

   // Serves the message box a new version from the config server, and waits till its listeners have heard of it.
   private static void serveMessageBox(android.content.Context context) throws Exception {
      File folder = new File(context.getCacheDir(), "server");
      folder.mkdirs();
      java.io.FileWriter out = new java.io.FileWriter(new File(folder, "message_box.json"));
      out.write("{\"version\": \"2\"}");
      out.close();
      context.getSharedPreferences("remote_config", 0).edit().putString("server_url", folder.toURI().toString()).commit();
      final java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
      app.filetask.ConfigListener listener = new app.filetask.ConfigListener() {
         public void onConfig(app.filetask.BaseConfig config) {
            loaded.countDown();
         }
      };
      app.filetask.AdManager box = com.pelvorix.android.pop.app.messagebox.MessageBoxManager.getInstance().getAdManager("message_box");
      box.addConfigListener(listener);
      box.load();
      assertTrue(loaded.await(10, TimeUnit.SECONDS));
      ShadowLooper.idleMainLooper();
   }
}
