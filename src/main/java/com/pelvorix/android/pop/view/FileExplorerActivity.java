package com.pelvorix.android.pop.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.DefaultWindowSetting;
import com.pelvorix.android.pop.utils.FileOperationUtils;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.NameInputDialog;
import com.pelvorix.android.ui.navigation.MultiWindowActivity;
import com.pelvorix.android.ui.navigation.NavigationDrawerController;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.view.OperationBarManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.valvatec.checker.ui.ConsentBuilder;

import com.pelvorix.android.pop.view.utils.InstallTracker;

import app.filetask.ActivityContext;
import app.filetask.ApkFileItem;
import app.filetask.BaseActivity;
import app.filetask.Consent;
import app.filetask.CopyOperation;
import app.filetask.WindowInfo;
import app.filetask.FileOperation;
import app.filetask.ListMenuItem;
import app.filetask.OperationListener;
import app.filetask.PasteActionMenu;
import app.filetask.PasteOperation;
import app.filetask.TabPageList;
import app.filetask.Task;
import app.filetask.ToolbarMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The main window: windows (tabs) each showing one page of a path, going into folders and up,
 * and the clipboard of files to paste. The first window shows the home path.
 */
public class FileExplorerActivity extends BaseActivity implements ActivityContext, BaseDevicePage.Callback {
   private static FileExplorerActivity instance;
   private static final String DLNA_DEVICES = "dlna_device://";
   private static final String ANALYSIS = "analysis://";
   private static final String FILE_SEND = "filesend://";
   private static boolean localFilesChanged;

   // One page a window, in the order of the windows.
   public final List<BaseDevicePage> devicePages = new ArrayList<BaseDevicePage>();
   public View floatingView;
   // The pages' container: a row that scrolls sideways asks it not to take the drag.
   public android.view.ViewGroup scrollContainer;
   private final TabPageList tabPageList = new TabPageList();
   private final Handler handler = new Handler(Looper.getMainLooper());
   private FrameLayout pageContainer;
   private List<FsEntry> clipboardItems;
   private boolean clipboardCut;
   private InstallTracker installTracker;
   private ToolbarMenu pasteBar;
   private app.filetask.ShortcutPanel.ChangeListener storageChangeListener;
   // The left drawer (places, settings, themes) and the right one (the clipboard's pending files).
   private NavigationDrawerController drawerController;
   private View multiWindowView;
   // The files of the clipboard, as the clipboard drawer's selections hand them back.
   public final List<FsEntry> pendingFiles = new ArrayList<FsEntry>();
   // The tab strip of the windows and the path bar of their pages.
   private app.filetask.ExplorerPathBar pathBar;
   // The files selected on the page shown.
   public final SelectionBar selectionBar = new SelectionBar();
   // The file menu under the pages, and the drag of a page's selection onto a window's tile.
   private app.filetask.ExplorerMenu explorerMenu;
   private final com.pelvorix.android.ui.drag.DragController dragController = new com.pelvorix.android.ui.drag.DragController();

   public class SelectionBar implements com.pelvorix.android.view.FeaturedGridViewWrapper.DataChangeListener<FsEntry> {
      // The title tells how many files are selected (the app's name out of selection mode); the menu acts on them.
      public void setSelectedFiles(List<FsEntry> files) {
         BaseDevicePage page = FileExplorerActivity.this.getCurrentPage();
         FileExplorerActivity.this.setTitle(page != null && !page.isSelectMode() ? FileExplorerActivity.this.getString(R.string.app_name)
               : FileExplorerActivity.this.getString(R.string.action_selected_spec_file_size, String.valueOf(files.size()), ""));
         FileExplorerActivity.this.explorerMenu.load(FileExplorerActivity.this.getCurrentPath(), files);
      }

      @Override
      public void onDataChanged(List<FsEntry> files) {
         this.setSelectedFiles(files);
      }
   }

   // Hears a place picked in a side list (SidebarAdapter): its path, and whether it was a recommendation's row.
   public interface NavigationListener {
      void onPathSelected(String path, boolean recommended);
   }

   public static FileExplorerActivity getInstance() {
      return instance;
   }

   public static FileExplorerActivity getCurrentInstance() {
      return instance;
   }

   public static FileExplorerActivity getCurrentActivity() {
      return instance;
   }

   // Reloads the page shown, when the main window runs.
   public static void refresh(boolean reload) {
      if(instance != null) {
         instance.refreshCurrentPage();
      }
   }

   // Local files changed outside the pages (a drop, a transfer): the pages read them again when shown.
   public static void setLocalFilesChanged(boolean changed) {
      localFilesChanged = changed;
   }

   // The home page's storage shortcuts follow the storages added and removed.
   public void setStorageChangeListener(app.filetask.ShortcutPanel.ChangeListener listener) {
      this.storageChangeListener = listener;
   }

   // A USB stick plugged in is a storage of the home page's shortcuts, its usb:// page; plugged out, it goes.
   private final android.content.BroadcastReceiver usbReceiver = new android.content.BroadcastReceiver() {
      @Override
      public void onReceive(android.content.Context context, Intent intent) {
         ArrayList<String> paths = new ArrayList<String>(java.util.Collections.singletonList("usb://"));
         if(FileExplorerActivity.this.storageChangeListener == null) {
            return;
         }
         if(!android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            FileExplorerActivity.this.storageChangeListener.onRemoved(paths);
         } else if(app.filetask.UsbStorageFile.getRoot() != null) {
            FileExplorerActivity.this.storageChangeListener.onAdded(paths);
         }
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      instance = this;
      this.setContentView(R.layout.explorer_drawers);
      this.pageContainer = (FrameLayout)this.findViewById(R.id.page_container);
      this.scrollContainer = this.pageContainer;
      this.floatingView = this.findViewById(R.id.floating_button);
      this.pathBar = new app.filetask.ExplorerPathBar(this);
      android.widget.LinearLayout menuBar = (android.widget.LinearLayout)this.findViewById(R.id.explorer_menu_bar);
      this.explorerMenu = new app.filetask.ExplorerMenu(this, false, menuBar, false);
      menuBar.addView(this.explorerMenu.getView());
      this.setupDrag();
      this.openWindow((String)null, StorageConfig.getHomePath());
      for(String path : DefaultWindowSetting.getDefaultWindows()) {
         this.openNewWindow(path);
      }
      this.switchToWindow(0);
      if(this.isDrawerEnabled()) {
         this.drawerController = new NavigationDrawerController(this, this.findViewById(R.id.drawer_layout), this.handler,
               InflaterProvider.from(this).inflate(R.layout.navi_panel, null));
      }
      this.openFromNotification(this.getIntent());
      // the file index follows the storage; its monitor binds the scanner, which scans everything once
      this.startService(new android.content.Intent(this, com.pelvorix.android.scanner.service.FileMonitorService.class));
      // the new files it finds come up in the floating bubble
      com.pelvorix.android.ui.floatingwindows.NewFileBubble.register();
      android.content.IntentFilter usb = new android.content.IntentFilter(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED);
      usb.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
      this.registerReceiver(this.usbReceiver, usb);
      // on a first start, what the storage holds is not new
      if(com.pelvorix.android.pop.AppState.getInstance().getLastScanTime() == 0) {
         app.filetask.FileIndexer.getInstance().rebuild();
      }
      // the new-file log follows the media store while the bubble or the notification is on (the log's reminder is skipped then)
      if(com.pelvorix.android.pop.AppState.getInstance().isNewFileFloatEnabled() || com.pelvorix.android.pop.AppState.getInstance().isNewFileNotificationEnabled()) {
         app.filetask.FileIndexer.getInstance().setAutoUpdate(true);
      }
      // what is new after an update, and (once a day) whether a newer version is out
      com.pelvorix.android.ui.dialog.WhatsNewDialog.showAfterUpdate(this);
      com.pelvorix.android.ui.dialog.UpdateDialog.checkAtStart(this);
      new ConsentBuilder(this).setRegionCheck(true).show(new Consent.Callback() {
         @Override
         public void onResult(boolean accepted) {
            if(!accepted) {
               FileExplorerActivity.this.finish();
            }
         }
      });
   }

   @Override
   protected void onResume() {
      super.onResume();
      // the ongoing storage notification follows the storages' usage each time the window shows
      app.filetask.SdNotificationManager.getInstance().refreshIfShown();
      BaseDevicePage page = this.getCurrentPage();
      if(page != null) {
         if(localFilesChanged) {
            localFilesChanged = false;
            page.refresh(true);
         }
         page.onResume();
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      BaseDevicePage page = this.getCurrentPage();
      if(page != null) {
         page.onPause();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      this.unregisterReceiver(this.usbReceiver);
      if(this.drawerController != null) {
         this.drawerController.destroy();
         OperationBarManager.release();
      }
      for(BaseDevicePage page : this.devicePages) {
         page.onDestroy();
      }
      if(instance == this) {
         instance = null;
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      for(BaseDevicePage page : this.devicePages) {
         page.onConfigurationChanged(newConfig);
      }
   }

   // A long press on a selected file drags the selection: the windows' tiles show over the pages, and a
   // file let go over a tile is copied into that window's folder.
   private void setupDrag() {
      com.pelvorix.android.ui.drag.DragLayer dragLayer = (com.pelvorix.android.ui.drag.DragLayer)this.findViewById(R.id.drag_layer);
      dragLayer.setDragController(this.dragController);
      final com.pelvorix.android.ui.drag.DragWindowManager tiles = new com.pelvorix.android.ui.drag.DragWindowManager(this, dragLayer, this.dragController);
      final View tileGrid = this.findViewById(R.id.drag_windows);
      this.dragController.setDragListener(new com.pelvorix.android.ui.drag.DragController.DragListener() {
         @Override
         public void onDragStart(com.pelvorix.android.ui.drag.DragObject dragObject) {
            tiles.updateWindows();
            tileGrid.setVisibility(View.VISIBLE);
         }

         @Override
         public void onDragEnd() {
            tileGrid.setVisibility(View.GONE);
         }
      });
   }

   // Back closes an open drawer, leaves selection mode, else goes up a folder; the first window goes from the top of
   // another place (a storage, the recycle bin) to the home list, and from there no further up (a home folder may
   // be set below a storage's root). At the top of another window it closes the window, in the last one or the home window the app.
   @Override
   public void onBackPressed() {
      BaseDevicePage page = this.getCurrentPage();
      if(this.isDrawerOpen()) {
         this.closeDrawer();
         return;
      }
      if(page != null && page.isSelectMode()) {
         page.setSelectMode(false);
         this.loadMenu();
         return;
      }
      boolean home = page instanceof com.pelvorix.android.view.HomePage;
      if(page != null && !(home && StorageConfig.getHomePath().equals(page.getPath()))) {
         if(page.getParentEntry() != null) {
            return;
         }
         if(home) {
            this.openPath(StorageConfig.getHomePath());
            return;
         }
      }
      if(this.tabPageList.getCount() > 1 && !home) {
         this.closeWindow(this.tabPageList.getCurrentIndex());
         return;
      }
      super.onBackPressed();
   }

   // The window offers search (isSearchEnabled): the bar's Search starts the path bar's search.
   @Override
   protected void addMenuItems(List<ListMenuItem> items) {
      if(this.isSearchEnabled()) {
         items.add(new ListMenuItem(R.drawable.search_action, R.string.action_search).applyClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
               FileExplorerActivity.this.pathBar.onStartSearch();
               return true;
            }
         }));
      }
   }

   // The home button opens the left drawer.
   @Override
   public boolean onOptionsItemSelected(android.view.MenuItem item) {
      if(item.getItemId() == android.R.id.home && this.openLeftDrawer()) {
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   // The left drawer, opened by the home button and by the tab strip's home icon, with its places read anew
   // (the bookmarks added or deleted since).
   public boolean openLeftDrawer() {
      if(this.drawerController != null && this.drawerController.isLeftDrawerEnabled()) {
         this.drawerController.refreshAdapter();
         this.drawerController.openLeftPanel();
         return true;
      }
      return false;
   }

   public boolean isDrawerOpen() {
      return this.drawerController != null && (this.drawerController.isLeftPanelOpen() || this.drawerController.isRightPanelOpen());
   }

   // Closes the open drawer; what waits for its closing (a paste queued by the clipboard drawer) still runs.
   public void closeDrawer() {
      ((android.support.v4.widget.DrawerLayout)this.findViewById(R.id.drawer_layout)).closeDrawers();
   }

   // Runs the callback once the open drawer has closed, closing it; with no drawer open, now.
   public void runAfterDrawerClosed(NavigationDrawerController.DrawerCloseCallback callback) {
      if(this.drawerController != null && this.drawerController.isLeftPanelOpen()) {
         this.drawerController.setLeftCloseCallback(callback);
      } else if(this.drawerController != null && this.drawerController.isRightPanelOpen()) {
         this.drawerController.setRightCloseCallback(callback);
      } else if(callback != null) {
         callback.onClosed(null);
      }
   }

   // A page opens over the window (settings, themes): the drawers close first.
   public void beforeOpenPage() {
      this.closeDrawer();
   }

   // The right drawer's view: the clipboard's pending selections, to paste or clear.
   public View getMultiWindowView() {
      if(this.multiWindowView == null) {
         this.multiWindowView = InflaterProvider.from(this).inflate(R.layout.multi_window_drawer, null);
      }
      return this.multiWindowView;
   }

   // The clipboard drawer shows the pending selections; the paste bar gives way to it.
   public void onRightDrawerOpened() {
      this.exitPasteMode();
   }

   // Pages that are not folders of a file system (apps, the cloud disk) open in the window shown.
   public void openExternalPath(String path) {
      this.openPath(path);
   }

   // The menu of a drawer place: open it here or in a new window.
   public void showPathMenu(final String path) {
      new BaseDialog.Builder(this).setTitle(path).setItems(null, new CharSequence[] {this.getString(R.string.action_open), this.getString(R.string.navi_open_new_window)}, -1,
            new android.content.DialogInterface.OnClickListener() {
               @Override
               public void onClick(android.content.DialogInterface dialog, int which) {
                  dialog.dismiss();
                  if(which == 0) {
                     FileExplorerActivity.this.openPath(path);
                  } else {
                     FileExplorerActivity.this.openNewWindow(path);
                  }
               }
            }).show();
   }

   // The themes screen (request 4128 of NaviPanel.openThemePage and of the unlock screen) changed the theme:
   // the windows' pages are shown anew in it (its folder icon).
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(requestCode == 4128 && resultCode == RESULT_OK) {
         for(BaseDevicePage page : this.devicePages) {
            page.refresh(true);
         }
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.openFromNotification(intent);
   }

   // A tap on the storage notification: a storage's row opens it, its analysis button the storage's analysis;
   // a tap on the new-file bubble opens the file log, one on the cast notification the DLNA devices.
   private void openFromNotification(Intent intent) {
      String action = intent == null ? null : intent.getAction();
      if(action != null && action.startsWith("select_notification_") && intent.getData() != null) {
         this.openPath(intent.getData().getPath());
      } else if(app.filetask.SdNotificationManager.analysisAction.equals(action)) {
         com.pelvorix.android.pop.app.analysis.AnalysisCtrl.getInstance().startAnalysis(StorageConfig.getDefaultStoragePath(), null, "sd_notification");
      } else if(intent != null && "show_file_log".equals(intent.getStringExtra("action"))) {
         // the new-file log, from a notification or the new-file bubble, with what the page shows
         TypedMap params = new TypedMap();
         params.put("showAd", intent.getBooleanExtra("showAd", false));
         params.put("showSetting", intent.getBooleanExtra("showSetting", false));
         params.put("input", intent.getStringExtra("input"));
         this.openPath("log://", params);
      } else if("com.pelvorix.android.pop.action.OPEN_DLNA_DEVICE_PAGE".equals(action)) {
         // a tap on the ongoing cast notification: the devices found, the one cast to shown playing
         this.openPath(DLNA_DEVICES);
      }
   }

   public void showMore() {
      this.openOptionsMenu();
   }

   // Whether a selection can be pasted now: into a folder that takes files.
   public boolean isOperationReady() {
      return this.canPasteHere();
   }

   public void onSelectionConfirmed() {
      this.refreshAfterPaste();
   }

   public TabPageList getTabPageList() {
      return this.tabPageList;
   }

   public TabPageList getWindowListManager() {
      return this.tabPageList;
   }

   public BaseDevicePage getCurrentPage() {
      int index = this.tabPageList.getCurrentIndex();
      return index < this.devicePages.size() ? this.devicePages.get(index) : null;
   }

   public String getCurrentPath() {
      BaseDevicePage page = this.getCurrentPage();
      return page == null ? null : page.getPath();
   }

   public FsEntry getCurrentDirectory() {
      BaseDevicePage page = this.getCurrentPage();
      return page == null ? null : page.getCurrentEntry();
   }

   public void openPath(String path) {
      this.openPath(path, null);
   }

   // Opens the path in the window shown, with what the opener hands the page.
   public void openPath(String path, TypedMap params) {
      BaseDevicePage page = this.getCurrentPage();
      // The DLNA devices, the analysis, the new-file log, an archive and the app lists have their own page, in a window of its own.
      if(page == null || (path.startsWith(DLNA_DEVICES) && !(page instanceof com.pelvorix.android.view.DlnaDevicePage))
            || (path.startsWith(ANALYSIS) && !(page instanceof com.pelvorix.android.view.AnalysisView))
            || (path.startsWith(FILE_SEND) && !(page instanceof com.pelvorix.android.view.FileSendView))
            || (FileUtils.isLogPath(path) && !(page instanceof com.pelvorix.android.view.LogPageView))
            || (FileUtils.isArchivePath(path) && !(page instanceof com.pelvorix.android.view.ArchiveFileGridViewWrapper))
            || (FileUtils.isTaskPath(path) && !(page instanceof app.filetask.TaskGridView))
            || (FileUtils.isEncryptedListPath(path) && !(page instanceof com.pelvorix.android.view.EncryptListView))
            || (isAppListPath(path) && !(page instanceof com.pelvorix.android.view.AppCategoryPanel))
            || (!hasOwnPage(path) && page.getClass() != BaseDevicePage.class && !(page instanceof com.pelvorix.android.view.HomePage))) {
         // leaving such a page for a folder makes a new page too
         this.openWindow((String)null, path, params);
      } else {
         page.navigateTo(path, params);
      }
   }

   // Whether the path is shown by a page of its own kind (those above), not by a folder's page.
   private static boolean hasOwnPage(String path) {
      return path.startsWith(DLNA_DEVICES) || path.startsWith(ANALYSIS) || path.startsWith(FILE_SEND) || FileUtils.isLogPath(path)
            || FileUtils.isArchivePath(path) || FileUtils.isTaskPath(path) || FileUtils.isEncryptedListPath(path) || isAppListPath(path);
   }

   // The installed apps' lists (app://) and the app manager (appmgr://) are the app manager's page.
   private static boolean isAppListPath(String path) {
      return FileUtils.isAppPath(path) || FileUtils.isAppManagerPath(path);
   }

   public void browseTo(String path) {
      this.openPath(path);
   }

   // Opens the file in what handles its kind: a package in its info dialog, an archive on its page, the rest in the app that views it.
   public void openFile(String name, String path) {
      int type = com.pelvorix.android.util.FileTypeUtils.getFileType(path);
      if(com.pelvorix.android.util.FileTypeUtils.isApk(type)) {
         new com.pelvorix.android.ui.dialog.AppInfoDialog(this, FileObjectFactory.getInstance().getFileObject(path)).show();
      } else if(com.pelvorix.android.util.FileTypeUtils.isArchive(type)) {
         this.openPath(FileUtils.ARCHIVE + path);
      } else {
         // a song plays among the songs of the page it was opened from
         BaseDevicePage page = this.getCurrentPage();
         this.startExternalActivity(com.pelvorix.android.pop.app.FileOpenIntents.create(this, path, page == null ? null : page.getCurrentFiles()));
      }
   }

   // A page changed what the bar above offers.
   public void updateToolbar() {
      this.invalidateOptionsMenu();
   }

   // A page's first selected file: the page shows its selection.
   public void enterSelectionMode() {
      BaseDevicePage page = this.getCurrentPage();
      if(page != null) {
         page.setSelectMode(true);
      }
   }

   public void openNewWindow(String path) {
      this.openWindow((String)null, path);
   }

   // A new window after the last one, under the title given (or the path's own name), and shown.
   public void openWindow(String title, String path) {
      this.openWindow(title, path, null);
   }

   private void openWindow(String title, String path, TypedMap params) {
      // The first window shows the home list above its files.
      final BaseDevicePage page = path.startsWith(DLNA_DEVICES) ? new com.pelvorix.android.view.DlnaDevicePage(this, this, this)
            : path.startsWith(ANALYSIS) ? new com.pelvorix.android.view.AnalysisView(this, this, this)
            : path.startsWith(FILE_SEND) ? new com.pelvorix.android.view.FileSendView(this, this, this)
            : FileUtils.isLogPath(path) ? new com.pelvorix.android.view.LogPageView(this, this, this)
            : FileUtils.isArchivePath(path) ? new com.pelvorix.android.view.ArchiveFileGridViewWrapper(this, this, this)
            : FileUtils.isTaskPath(path) ? new app.filetask.TaskGridView(this, this, this)
            : FileUtils.isEncryptedListPath(path) ? new com.pelvorix.android.view.EncryptListView(this, this, this)
            : isAppListPath(path) ? new com.pelvorix.android.view.AppCategoryPanel(this, this, this)
            : this.devicePages.isEmpty() ? new com.pelvorix.android.view.HomePage(this, this, this) : new BaseDevicePage(this, this, this);
      // The window follows its page to each path.
      page.setPathChangeListener(new BaseDevicePage.PathChangeListener() {
         @Override
         public void onPathChanged(String path, boolean loaded) {
            this.onPathChanged(path, loaded, true);
         }

         @Override
         public void onPathChanged(String path, boolean loaded, boolean addToHistory) {
            int index = FileExplorerActivity.this.devicePages.indexOf(page);
            if(index >= 0) {
               FileExplorerActivity.this.tabPageList.getPage(index).setPath(path);
               FileExplorerActivity.this.pathBar.onWindowPathChanged(index, page, path);
            }
            FileExplorerActivity.this.loadMenu();
         }
      });
      page.setDataChangeListener(this.selectionBar);
      int index = this.tabPageList.getCount();
      this.tabPageList.add(index, new WindowInfo(title, path));
      this.pathBar.onCreateMenuEntry(this.tabPageList.getPage(index));
      this.devicePages.add(index, page);
      this.pageContainer.addView(page.getRootView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      this.switchToWindow(index);
      page.navigateTo(path, params);
   }

   public void switchToWindow(int index) {
      if(index < 0 || index >= this.devicePages.size()) {
         return;
      }
      BaseDevicePage old = this.getCurrentPage();
      this.tabPageList.setCurrentIndex(index);
      BaseDevicePage page = this.getCurrentPage();
      if(old != null && old != page) {
         old.onHide();
      }
      page.setDragController(this.dragController);
      page.onShow();
      for(BaseDevicePage each : this.devicePages) {
         each.onPageChanged(index);
      }
      this.pathBar.onPageChanged(index);
      this.loadMenu();
   }

   // The title and the file menu follow the page shown: its selection's actions, or its folder's with none selected.
   private void loadMenu() {
      BaseDevicePage page = this.getCurrentPage();
      if(page != null && page.getPath() != null) {
         this.selectionBar.setSelectedFiles(page.getSelectedItems());
      }
   }

   public void closeWindow(int index) {
      if(index < 0 || index >= this.devicePages.size()) {
         return;
      }
      BaseDevicePage page = this.devicePages.remove(index);
      boolean shown = index == this.tabPageList.getCurrentIndex();
      this.tabPageList.remove(index);
      this.pathBar.onWindowClosed(index);
      page.onDestroy();
      if(shown && !this.devicePages.isEmpty()) {
         this.switchToWindow(this.tabPageList.getCurrentIndex());
      }
   }

   // The tab bar's switch button: the windows as tiles, to switch to one, add or close them.
   public void onTabSwitchClicked() {
      this.startActivity(new Intent(this, MultiWindowActivity.class));
   }

   public void closePage(BaseDevicePage page) {
      this.closeWindow(this.devicePages.indexOf(page));
   }

   // A picture of the window's page, for the window grid.
   public Bitmap getWindowSnapshot(int index) {
      if(index < 0 || index >= this.devicePages.size()) {
         return null;
      }
      View view = this.devicePages.get(index).getRootView();
      if(view.getWidth() <= 0 || view.getHeight() <= 0) {
         return null;
      }
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(bitmap));
      return bitmap;
   }

   // The home page's header changed its storage reminder: the bar above shows it anew.
   public void refreshHomeHeader(boolean reminderChanged) {
      this.invalidateOptionsMenu();
   }

   public void refreshCurrentPage() {
      BaseDevicePage page = this.getCurrentPage();
      if(page != null) {
         page.refresh(true);
      }
   }

   public void refresh() {
      this.refreshCurrentPage();
   }

   public void reload() {
      this.refreshCurrentPage();
   }

   public void refreshAfterDelete() {
      this.refreshCurrentPage();
   }

   public void refreshAfterPaste() {
      this.refreshCurrentPage();
   }

   // The files copied (or cut) to paste into another folder: with files the window goes into paste mode.
   public void setClipboardItems(List<FsEntry> items, boolean cut) {
      this.clipboardItems = items == null ? null : new ArrayList<FsEntry>(items);
      this.clipboardCut = cut;
      if(this.hasClipboardItems()) {
         this.pendingFiles.clear();
         this.pendingFiles.addAll(items);
         if(this.drawerController != null) {
            OperationBarManager.getInstance(this).addOperation(new ArrayList<FsEntry>(items), !cut);
         }
         this.enterPasteMode();
      }
   }

   // The bar at the bottom offers to paste into the folder shown, into a new folder, or to stop.
   public void enterPasteMode() {
      ViewGroup bar = (ViewGroup)this.findViewById(R.id.paste_bar);
      if(this.pasteBar == null) {
         this.pasteBar = new ToolbarMenu(this, false);
         for(ListMenuItem item : new PasteActionMenu(this).getMenuItems()) {
            this.pasteBar.addItem(item);
         }
         bar.addView(this.pasteBar.getView());
      }
      bar.setVisibility(View.VISIBLE);
   }

   // The package files waiting for the removal of the installed app before they are installed.
   public InstallTracker getInstallTracker() {
      if(this.installTracker == null) {
         this.installTracker = new InstallTracker(this.getApplicationContext());
      }
      return this.installTracker;
   }

   public boolean isPasteMode() {
      return this.findViewById(R.id.paste_bar).getVisibility() == View.VISIBLE;
   }

   public void exitPasteMode() {
      this.findViewById(R.id.paste_bar).setVisibility(View.GONE);
   }

   // Copies the files into the folder shown as a task showing its progress; cut files leave their
   // folder once copied. The page reads its folder again when the task ends.
   // Apps copied from the app list are pasted as their package files and then installed.
   public void pasteItems(List<FsEntry> items) {
      boolean apps = !items.isEmpty() && items.get(0) instanceof ApkFileItem;
      FileOperation operation = apps ? new PasteOperation(this, FileObjectFactory.getInstance(this), (List)items, this.getCurrentDirectory().getPath())
            : this.clipboardCut ? new FileOperation(FileObjectFactory.getInstance(this), items, this.getCurrentDirectory())
            : new CopyOperation(FileObjectFactory.getInstance(this), items, this.getCurrentDirectory());
      operation.getTaskInfo().deleteSource = this.clipboardCut;
      operation.setShowDialog(true);
      operation.setReportResult(!apps);
      operation.addStatusListener(new OperationListener() {
         @Override
         public void onStatusChanged(Task task, int oldStatus, int newStatus) {
            if(newStatus == 4 || newStatus == 5) {
               FileExplorerActivity.this.postToUi(new Runnable() {
                  @Override
                  public void run() {
                     FileExplorerActivity.this.refreshCurrentPage();
                  }
               });
            }
         }
      });
      operation.setDescription(this.getString(this.clipboardCut ? R.string.operation_moving : R.string.operation_copying));
      new com.pelvorix.android.ui.dialog.OperationProgressDialog(this, operation.getDescription(), operation).show();
      operation.start(true);
   }

   // Asks the name of a new folder in path and goes into it; with paste the window stays in paste
   // mode, to paste there.
   public void createNew(final String path, final boolean paste) {
      NameInputDialog dialog = new NameInputDialog(this, this.getString(R.string.new_folder), "");
      dialog.setListener(new NameInputDialog.OnConfirmListener() {
         @Override
         public boolean onConfirm(String name) {
            String folder = path.endsWith("/") ? path + name : path + "/" + name;
            boolean made;
            try {
               made = FileObjectFactory.getInstance(FileExplorerActivity.this).mkdirs(folder);
            } catch(com.pelvorix.fs.FileSystemException e) {
               // the server has gone
               made = false;
            }
            if(!made) {
               FileExplorerActivity.this.showMessage(R.string.operation_failed);
               return false;
            }
            FileExplorerActivity.this.openPath(folder);
            if(!paste) {
               FileExplorerActivity.this.exitPasteMode();
            }
            return true;
         }
      });
      dialog.show();
   }

   public boolean hasClipboardItems() {
      return this.clipboardItems != null && !this.clipboardItems.isEmpty();
   }

   public List<FsEntry> getClipboardItems() {
      return this.clipboardItems == null ? new ArrayList<FsEntry>() : new ArrayList<FsEntry>(this.clipboardItems);
   }

   public void clearClipboard() {
      this.clipboardItems = null;
   }

   // Whether the folder shown takes pasted files: a real folder (or a USB stick's, or a server's but not a server
   // list, whose plain entry from BaseDevicePage.entryOf is no directory) that is not one being pasted.
   public boolean canPasteHere() {
      String path = this.getCurrentPath();
      boolean remote = path != null && (path.startsWith("usb://") || (FileUtils.isSmbPath(path) || FileUtils.isFtpPath(path) || FileUtils.isAdbPath(path)) && !FileUtils.isServerRoot(path));
      if(path == null || this.getCurrentDirectory() == null || !this.getCurrentDirectory().isDirectory() && !remote) {
         return false;
      }
      for(FsEntry item : this.getClipboardItems()) {
         // a folder's path may end in "/" (a listed folder's does), the folder shown's too
         if((path + "/").startsWith(item.getPath().endsWith("/") ? item.getPath() : item.getPath() + "/")) {
            return false;
         }
      }
      return true;
   }

   public StatisticsManager getStatistics() {
      return StatisticsManager.getInstance();
   }

   public void showToast(int resId) {
      Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
   }

   public void postRunnable(Runnable runnable) {
      this.handler.post(runnable);
   }

   public void postToUi(Runnable runnable) {
      this.handler.post(runnable);
   }

   // A search from the files selected (SearchFilterDialog): the files named like them (any of the names
   // in the text) of the type (all, apk, image, music, video, document), in the folder searched (or
   // shown) and below it.
   public void setSearchFilter(String type, String text) {
      String path = this.getCurrentPath();
      int kind = java.util.Arrays.asList("apk", "image", "music", "video", "document").indexOf(type);
      this.openPath("search://searchPath=" + (FileUtils.isSearchPath(path) ? FileUtils.getParentPath(path) : path) + "&&keyword=" + text
            + (kind < 0 ? "" : "&&category=" + new String[] {"apk", "image", "audio", "video", "text"}[kind]) + "&&recursion=true");
   }

   public void runOnUi(Runnable runnable) {
      this.runOnUiThread(runnable);
   }

   // Starts another app's activity; a missing one tells the user.
   public void startExternalActivity(Intent intent) {
      try {
         this.startActivity(intent);
      } catch (Exception e) {
         this.showToast(R.string.no_app_for_intent);
      }
   }

   @Override
   public void onLoadFinished(BaseDevicePage page, boolean success) {
   }
}
