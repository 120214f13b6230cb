package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.PathConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.pop.utils.PathRules;
import com.pelvorix.android.pop.view.utils.ViewTypeResolver;
import com.pelvorix.android.ui.dialog.MenuGridDialog;
import com.pelvorix.android.ui.drag.DragController;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.NamedFileEntry;

import app.filetask.ActivityContext;
import app.filetask.ListState;
import app.filetask.FileThumbnailLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One page of the main window: the entries of a path in a grid or list, with going into folders
 * and up. Subclasses show other things (an archive, the new-file log, devices...) through the
 * hooks below. The views are made when the page is first opened: initViews, then setupView (the
 * header), then onSetup; each navigateTo resets the page state, then loadFromParams loads the
 * entry, and a load ends in onListLoaded, onDataLoaded and onListUpdated.
 */
public class BaseDevicePage extends FeaturedGridViewWrapper<FsEntry> implements MenuGridDialog.OnListClickListener, MenuGridDialog.OnIconClickListener {

   public interface Callback {
      void onLoadFinished(BaseDevicePage page, boolean success);
   }

   public interface PathChangeListener {
      void onPathChanged(String path, boolean loaded);

      void onPathChanged(String path, boolean loaded, boolean addToHistory);
   }

   protected final Activity activity;
   protected final ActivityContext activityContext;
   protected Callback callback;
   protected PathChangeListener pathListener;
   // Whether the page lists its path through the file systems (an archive lists its own entries).
   protected final boolean listFiles;
   protected final Handler handler = new Handler(Looper.getMainLooper());
   protected String currentPath;
   protected FsEntry currentEntry;
   protected FsEntry rootEntry;
   // The entries shown, sorted.
   protected List<FsEntry> entries = new ArrayList<FsEntry>();
   // Entries collected by addItems for the next setData.
   protected List<FsEntry> dataList = new ArrayList<FsEntry>();
   // Entries added to every listing, when a page has any.
   protected List<FsEntry> extraFiles;
   protected View headerView;
   protected ImageView actionButton;
   protected TextView titleText;
   private boolean setUp;
   private boolean refreshing;
   private boolean needRefresh;
   private boolean loadEnabled = true;
   private int orientation;
   // Counts the loads, so that only the latest one shows its entries.
   private int loadCount;

   public BaseDevicePage(Context context, ActivityContext activityContext, Callback callback) {
      this(context, activityContext, callback, true);
   }

   public BaseDevicePage(Context context, ActivityContext activityContext, Callback callback, boolean listFiles) {
      super(context);
      this.activity = context instanceof Activity ? (Activity) context : null;
      this.activityContext = activityContext;
      this.callback = callback;
      this.listFiles = listFiles;
      this.orientation = context.getResources().getConfiguration().orientation;
   }

   // The grid is set up by initViews, when the page is first opened: a page with its own views
   // leaves it out.
   @Override
   protected void init() {
   }

   private void ensureSetUp() {
      if (!setUp) {
         setUp = true;
         initViews();
         setupView();
         onSetup();
         rootView.post(new Runnable() {
            @Override
            public void run() {
               onViewReady();
            }
         });
      }
   }

   protected void initViews() {
      super.init();
      headerView = findView(R.id.page_header);
      actionButton = findView(R.id.page_action_button);
      titleText = findView(R.id.page_title);
      initEmptyView();
      initAdapter();
   }

   // Sets up the header above the entries.
   protected void setupView() {
      updateButtons();
   }

   protected void onSetup() {
   }

   // The page's views are laid out.
   public void onViewReady() {
   }

   protected void initEmptyView() {
      if (emptyText != null) {
         emptyText.setText(R.string.folder_empty);
      }
   }

   // One row per entry: its icon (or thumbnail), its name and a check box in selection mode.
   protected void initAdapter() {
      setViewHelper(new ViewHelper() {
         @Override
         public View createView() {
            return inflater.inflate(R.layout.device_page_item, recyclerView, false);
         }

         @Override
         public GridViewHolder createViewHolder(View view) {
            GridViewHolder holder = new GridViewHolder(view);
            holder.gridItem = view;
            holder.icon = (ImageView) view.findViewById(R.id.item_icon);
            holder.title = (TextView) view.findViewById(R.id.item_name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_check);
            return holder;
         }

         @Override
         public void bindView(GridViewHolder holder, int index) {
            FsEntry entry = getItem(index);
            holder.title.setText(entry.getName());
            // A folder of an archive (CompressFile) tells it by its type.
            boolean folder = entry.isDirectory() || entry.getType() == com.pelvorix.fs.FileType.FOLDER;
            holder.icon.setImageResource(folder ? com.pelvorix.android.ui.theme.ThemeManager.getInstance().getFolderIconId() : R.drawable.device_page_file);
            if (!folder) {
               FileThumbnailLoader.load(entry.getPath(), holder.icon, entry);
            }
            holder.checkBox.setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(isSelected(index));
         }
      });
      // A page that set its own click listener (the archive's) keeps it.
      if (itemClickListener == null) setItemClickListener(new OnItemClickListener() {
         @Override
         public void onItemClick(android.support.v7.widget.RecyclerView parent, View view, int position) {
            FsEntry entry = getItem(position);
            // A saved server's row is a folder by its type.
            if (entry != null && (entry.isDirectory() || entry.getType() == com.pelvorix.fs.FileType.FOLDER)) {
               openEntry(entry);
            } else if (entry != null) {
               openFile(entry);
            }
         }
      });
      // A long press selects the entry, in selection mode: taps then select more (a selected one drags).
      if (itemLongClickListener == null) setItemLongClickListener(new OnItemLongClickListener() {
         @Override
         public boolean onItemLongClick(android.support.v7.widget.RecyclerView parent, View view, int position, boolean longClicked, boolean isLongClick) {
            if (!isSelectMode()) {
               setSelectMode(true);
            }
            if (!isSelected(position)) {
               view.performClick();
            }
            return true;
         }
      });
   }

   // A tapped file opens in what handles its kind, as the main window opens it; one off local storage
   // (usb://, ftp://, smb://) opens as its copy in the temp folder, as an archive's entry does.
   protected void openFile(final FsEntry entry) {
      if (!(activity instanceof com.pelvorix.android.pop.view.FileExplorerActivity)) {
         return;
      }
      final com.pelvorix.android.pop.view.FileExplorerActivity explorer = (com.pelvorix.android.pop.view.FileExplorerActivity) activity;
      if (FileUtils.isLocalPath(entry.getPath())) {
         explorer.openFile(entry.getName(), entry.getPath());
         return;
      }
      TaskExecutor.execute(new Runnable() {
         @Override
         public void run() {
            new java.io.File(PathConfig.tempDir).mkdirs();
            if (FileOperationUtils.copyFiles(activity, entry, entry.getName(), PathConfig.tempDir, false, true)) {
               handler.post(new Runnable() {
                  @Override
                  public void run() {
                     explorer.openFile(entry.getName(), PathConfig.tempDir + "/" + entry.getName());
                  }
               });
            }
         }
      });
   }

   // Turns the header's title and action button to the current path.
   protected void updateButtons() {
      if (actionButton != null) {
         actionButton.setVisibility(actionButton.hasOnClickListeners() ? View.VISIBLE : View.GONE);
      }
   }

   protected void setTitleText(int resId) {
      if (titleText != null) {
         titleText.setText(resId);
      }
   }

   public void setDragController(DragController controller) {
      this.dragController = controller;
      if (controller != null) {
         controller.setSource(this);
      }
   }

   public void setPathChangeListener(PathChangeListener listener) {
      this.pathListener = listener;
   }

   public void navigateTo(String path) {
      navigateTo(path, null);
   }

   public void navigateTo(String path, TypedMap params) {
      // a hidden or locked path does not open
      if (!new PathAccessFilter(path, PathRules.MODE_HIDDEN | PathRules.MODE_LOCKED).isAccessible()) {
         Toast.makeText(context, R.string.path_not_accessible, Toast.LENGTH_SHORT).show();
         return;
      }
      ensureSetUp();
      onResetState();
      FsEntry entry = entryOf(path);
      setCurrentEntry(entry);
      setViewMode(ViewTypeResolver.getViewType(context, path));
      onPathChanged(path);
      if (FileUtils.isEncryptedListPath(path)) {
         reportEncryptEntry();
      }
      loadFromParams(entry, params);
   }

   // The entry of a path. A server's folder is not asked of the server here, on the main thread:
   // its path stands for it, and the listing reads it.
   private static FsEntry entryOf(String path) {
      if (FileUtils.isSmbPath(path) || FileUtils.isFtpPath(path) || FileUtils.isAdbPath(path)) {
         return new com.pelvorix.fs.BaseFileEntry(path, com.pelvorix.fs.FileType.FOLDER);
      }
      return FileObjectFactory.getInstance().canHandle(path) ? FileObjectFactory.getInstance().getFileObject(path) : new NamedFileEntry(path);
   }

   public void openEntry(FsEntry entry) {
      navigateTo(entry.getPath());
   }

   // Loads the entry the page went to; the params are what the opener handed on.
   protected void loadFromParams(FsEntry entry, TypedMap params) {
      if (listFiles) {
         refresh(true);
      }
   }

   // A new path: selection and messages of the old one go.
   public void onResetState() {
      if (isSelectMode()) {
         setSelectMode(false);
      }
   }

   public void onPathChanged(String newPath) {
      currentPath = newPath;
      if (pathListener != null) {
         pathListener.onPathChanged(newPath, true);
      }
   }

   public void setCurrentEntry(FsEntry entry) {
      currentEntry = entry;
      currentPath = entry == null ? null : entry.getPath();
   }

   public FsEntry getCurrentEntry() {
      return currentEntry;
   }

   public String getPath() {
      return currentPath;
   }

   public String getRootPath() {
      String root = FileUtils.getStorageRoot(currentPath);
      return root != null ? root : "/";
   }

   public FsEntry getRootEntry() {
      if (rootEntry == null) {
         rootEntry = new NamedFileEntry(getRootPath());
      }
      return rootEntry;
   }

   /**
    * Reads the current path again (reload) or shows the entries already read once more. The
    * entries are read off the main thread; a load that a newer one overtook is dropped.
    */
   public void refresh(boolean reload) {
      if (!reload) {
         onDataLoaded(new ArrayList<FsEntry>(entries));
         return;
      }
      if (!loadEnabled || currentPath == null) {
         return;
      }
      final String path = currentPath;
      final int load = ++loadCount;
      final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
      refreshing = true;
      onListUpdated(new ListState(true), entries);
      TaskExecutor.execute(new Runnable() {
         @Override
         public void run() {
            List<FsEntry> files = null;
            try {
               // entries at or below a hidden path (PathRules) are left out; a search's, below the folder searched; a category's, anywhere
               String listed = FileUtils.isSearchPath(path) ? FileUtils.getParentPath(path) : FileUtils.isCategoryPath(path) ? "/" : path;
               files = FileObjectFactory.getInstance().listFiles(path, showHidden, new PathAccessFilter(listed, PathRules.MODE_HIDDEN));
            } catch (RuntimeException e) {
            }
            final List<FsEntry> loaded = files;
            handler.post(new Runnable() {
               @Override
               public void run() {
                  if (load != loadCount) {
                     return;
                  }
                  refreshing = false;
                  if (loaded == null) {
                     // The old path's entries go: the page says that the new one can't be read.
                     entries = new ArrayList<FsEntry>();
                     setData(entries);
                     showHintText(getString(R.string.folder_unreadable));
                     onListUpdated(new ListState(false), entries);
                     if (callback != null) {
                        callback.onLoadFinished(BaseDevicePage.this, false);
                     }
                     return;
                  }
                  onListLoaded(new ArrayList<FsEntry>(loaded));
               }
            });
         }
      });
   }

   public void reload() {
      refresh(true);
   }

   public boolean isRefreshing() {
      return refreshing;
   }

   // The path changed while the page was not shown: it reads it again when shown.
   public void setNeedRefresh(boolean needRefresh) {
      this.needRefresh = needRefresh;
   }

   public void setLoadEnabled(boolean enabled) {
      this.loadEnabled = enabled;
   }

   // The entries read: folders first, each part in the order chosen for the path (by name at first).
   public void onListLoaded(List<FsEntry> files) {
      Collections.sort(files, sortOrder());
      onDataLoaded(files);
   }

   // The view menu's orders (GridAdapter's positions): name, size, type, date; 4 to 7 descending.
   private Comparator<FsEntry> sortOrder() {
      final int order = ViewTypeResolver.getSortType(context, currentPath);
      return new Comparator<FsEntry>() {
         @Override
         public int compare(FsEntry a, FsEntry b) {
            if (a.isDirectory() != b.isDirectory()) {
               return a.isDirectory() ? -1 : 1;
            }
            int by = order % 4 == 1 ? Long.compare(a.getSize(), b.getSize()) : order % 4 == 3 ? Long.compare(a.getLastModified(), b.getLastModified())
                  : order % 4 == 2 ? suffixOf(a).compareTo(suffixOf(b)) : 0;
            by = by != 0 ? by : a.getName().compareToIgnoreCase(b.getName());
            return order < 4 ? by : -by;
         }
      };
   }

   private static String suffixOf(FsEntry entry) {
      String suffix = FileUtils.getFileSuffix(entry.getName());
      return suffix == null ? "" : suffix;
   }

   // The view menu's view kind (MenuGridDialog's upper group), kept for the path.
   public void onIconClick(int n) {
      ViewTypeResolver.save(context, "view", currentPath, n);
      setViewMode(n);
   }

   // The view menu's sort order, kept for the path: the entries shown are sorted again.
   public void onAction(int n) {
      ViewTypeResolver.save(context, "sort", currentPath, n);
      Collections.sort(entries, sortOrder());
      refresh(false);
   }

   public void onDataLoaded(List<FsEntry> sortedList) {
      entries = sortedList;
      showContent();
      setData(entries);
      onListUpdated(new ListState(false), entries);
      onRefresh();
      onDataLoaded();
   }

   // The page's entries are loaded: the window hears of it.
   public void onDataLoaded() {
      if (callback != null) {
         callback.onLoadFinished(this, true);
      }
   }

   // The page went into the encrypted files.
   protected void reportEncryptEntry() {
   }

   protected void onListUpdated(ListState dataSet, List<FsEntry> list) {
   }

   // The list shows new entries.
   public void onRefresh() {
      updateButtons();
   }

   public void addItems(List<FsEntry> items) {
      dataList.addAll(items);
   }

   // Adds the extra entries that the files do not already hold.
   protected void mergeFiles(List<FsEntry> files, List<FsEntry> extra) {
      List<String> paths = new ArrayList<String>();
      for (FsEntry file : files) {
         paths.add(file.getPath());
      }
      for (FsEntry file : extra) {
         if (!paths.contains(file.getPath())) {
            files.add(file);
         }
      }
   }

   public List<FsEntry> getCurrentFiles() {
      return new ArrayList<FsEntry>(entries);
   }

   public void showMessage(int resId) {
      showHintText(getString(resId));
   }

   public void setViewMode(int mode) {
      setGridType(mode);
   }

   // The entry going up leads to, now the current one; null at a top path.
   public FsEntry resolveTargetFile() {
      String parent = currentEntry == null || FileUtils.isTopPath(currentPath) ? null : FileUtils.getParentPath(currentPath);
      if (parent == null) {
         return null;
      }
      FsEntry entry = entryOf(parent);
      setCurrentEntry(entry);
      return entry;
   }

   // Goes to the parent folder; null (staying) at the top.
   public FsEntry goUp() {
      FsEntry parent = resolveTargetFile();
      if (parent != null) {
         onResetState();
         setViewMode(ViewTypeResolver.getViewType(context, parent.getPath()));
         onPathChanged(parent.getPath());
         refresh(true);
      }
      return parent;
   }

   public FsEntry getParentEntry() {
      return goUp();
   }

   public View getAddressBarContainer() {
      return findView(R.id.path_bar_container);
   }

   public void onAddressBarHidden() {
   }

   // A page that scans for its cards stops the scan.
   public void stopCardScan() {
   }

   public boolean isVisible() {
      return rootView.isShown();
   }

   // The window switched to the page at the index.
   public void onPageChanged(int index) {
   }

   // A window shows its page before the page goes to its path: its views are made then.
   public void onShow() {
      ensureSetUp();
      onHiddenChanged(false);
      if (needRefresh) {
         needRefresh = false;
         refresh(true);
      }
   }

   public void onHide() {
      onHiddenChanged(true);
   }

   public void onHiddenChanged(boolean hidden) {
      rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
   }

   public void onConfigurationChanged(Configuration newConfig) {
      if (newConfig.orientation != orientation) {
         orientation = newConfig.orientation;
         onOrientationChanged(orientation);
      }
   }

   public void onOrientationChanged(int orientation) {
      setGridType(getGridType());
   }

   public void onStart() {
   }

   public void onRestart() {
   }

   public void onResume() {
   }

   public void onPause() {
   }

   public void onStop() {
   }

   // The page is closed: its loads are dropped.
   public void onDestroy() {
      loadCount++;
      handler.removeCallbacksAndMessages(null);
      if (rootView.getParent() instanceof ViewGroup) {
         ((ViewGroup) rootView.getParent()).removeView(rootView);
      }
   }
}
