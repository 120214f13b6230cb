/*
 * Abstract controller for the path bar of a FileExplorerActivity: it tracks orientation, fills
 * breadcrumb bars from paths, and forwards tab events to an ExplorerTabBar. addressBar and
 * callbacks are never assigned here. updatePathDisplay needs addressBar to be non-null, while
 * every method that uses callbacks does nothing when it is null. updatePathDisplay fills the main
 * addressBar and then calls updateAddressBar, which configures a page's own bar: a usage summary
 * or an action text, plus clickable breadcrumb segments. A Handler created in the constructor
 * posts work back to the constructing thread.
 */
package app.filetask;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.utils.NetworkPolicy;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.addressbar.PathBarRenderer;
import com.pelvorix.android.ui.dialog.CloudServicePickerDialog;
import com.pelvorix.android.ui.dialog.ExtendedServerTypeDialog;
import com.pelvorix.android.ui.dialog.SmbAddDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.UiHelper;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.android.view.ToolbarActionPage;
import com.pelvorix.fs.FsEntry;
import com.facebook.ads.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class PathBarController {
   protected AdvancedAddressBar addressBar;
   protected int bottomOffset;
   protected FileExplorerActivity activity;
   protected AppSettings settings;
   protected LayoutInflater inflater;
   protected View.OnKeyListener keyListener;
   protected Handler handler;
   protected ExplorerTabBar callbacks;
   /**
    * Orientation used for layout; pinned to true on tablets, otherwise it follows currentPortrait.
    */
   protected boolean portraitLayout;
   /**
    * The device orientation as last reported, updated on tablets too.
    */
   protected boolean currentPortrait;
   /**
    * Cleared by onClose and not set anywhere else here.
    */
   protected CategoryPopup pathSelection;
   protected boolean tabletMode;
   protected int topOffset;

   public PathBarController(FileExplorerActivity activity) {
      // portraitLayout is set to true before the try block, so if reading the configuration
      // throws, the layout stays portrait and currentPortrait keeps its default false.
      this.portraitLayout = true;
      this.tabletMode = false;
      this.pathSelection = null;
      this.activity = activity;

      try {
         boolean portrait;
         // An orientation value of 1 counts as portrait; any other value is treated as landscape.
         if(activity.getResources().getConfiguration().orientation == 1) {
            portrait = true;
         } else {
            portrait = false;
         }

         this.portraitLayout = portrait;
         this.currentPortrait = this.portraitLayout;
         this.tabletMode = DeviceUtils.isTablet(activity);
         // Tablets always lay out as portrait, while currentPortrait still records the real
         // orientation.
         if(this.tabletMode) {
            this.portraitLayout = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.settings = AppSettings.getInstance();
      this.inflater = InflaterProvider.from(activity);
      // A no-argument Handler binds to the looper of the thread that creates this controller, so
      // postOnUi runs work on that thread.
      this.handler = new Handler();
   }

   public TabPageList getNavigationState() {
      return this.activity.getTabPageList();
   }

   protected String getString(int resId) {
      return this.activity.getString(resId);
   }

   /**
    * Sends the activity's current path, not a value passed in, to the tab bar.
    */
   public void onPathChanged() {
      if(this.callbacks != null) {
         this.callbacks.updatePremiumVisibility(this.activity.getCurrentPath());
      }

   }

   public void onScrolled(int position, float offset) {
      if(this.callbacks != null) {
         this.callbacks.onPageScrolled(position, offset);
      }

   }

   /**
    * Subclass hook that also receives the pixel offset; onScrolled is the base forwarder, which
    * passes only the fractional offset to the tab bar.
    */
   public abstract void onPageScrolled(int position, int offsetPixels, float offset);

   /**
    * Follows the same rule as the constructor: on tablets only currentPortrait changes.
    */
   public void onConfigurationChanged(Configuration configuration) {
      boolean portrait;
      if(configuration.orientation == 1) {
         portrait = true;
      } else {
         portrait = false;
      }

      this.currentPortrait = portrait;
      if(!this.tabletMode) {
         this.portraitLayout = this.currentPortrait;
      }

   }

   /**
    * Configures a page's own address bar for path. If AddressBarHelper rejects the path, the
    * container is hidden and the page is notified. Otherwise the right side shows either a storage
    * usage summary or an action text, chosen by path type, and the breadcrumb gets styled segments
    * that navigate when clicked. A page without a container is left untouched.
    */
   public void updateAddressBar(final BaseDevicePage page, final String path) {
      View container = page.getAddressBarContainer();
      if(container != null) {
         if(!AddressBarHelper.shouldShowAddressBar(page, path)) {
            container.setVisibility(View.GONE);
            page.onAddressBarHidden();
         } else {
            container.setVisibility(View.VISIBLE);
            AdvancedAddressBar bar = (AdvancedAddressBar)container.findViewById(R.id.path_bar_address);
            PathBarRenderer.Style style = new PathBarRenderer.Style();
            TextView actionText = (TextView)UiHelper.findView(container, R.id.path_bar_action);
            actionText.setTextColor(ThemeManager.getInstance().getColor(R.color.path_bar_action_text));
            actionText.setFocusable(true);
            // Path classification flags; most are final because the click listeners below capture
            // them.
            final boolean isSdcard = FileUtils.isSdcardPath(path);
            boolean isExcluded = FileUtils.isSdcardExcludedPath(path);
            final boolean isPhoto;
            if(!FileUtils.isImageLibraryPath(path) && !FileUtils.isGalleryPath(path)) {
               isPhoto = false;
            } else {
               isPhoto = true;
            }

            final boolean isDoc = FileUtils.isDocumentPath(path);
            final boolean isVideo = FileUtils.isVideoPath(path);
            final boolean isMusic = FileUtils.isMusicPath(path);
            // Recycle bin paths override every other type and get the clear-all action in the
            // final else branch.
            if(!FileUtils.isRecycleBinPath(path) && !FileUtils.isRecycleBinSubPath(path)) {
               // Non-excluded sdcard paths, and photo, document, video or music paths, show usage
               // instead of an action. An excluded sdcard path that matches none of those types
               // falls through to the action checks.
               if(isSdcard && !isExcluded || isPhoto || isDoc || isVideo || isMusic) {
                  UiHelper.findView(container, R.id.path_bar_action).setVisibility(View.GONE);
                  LinearLayout usageLayout = (LinearLayout)UiHelper.findView(container, R.id.path_bar_usage);
                  usageLayout.setVisibility(View.VISIBLE);
                  ImageView usageIcon = (ImageView)UiHelper.findView(container, R.id.path_bar_usage_icon);
                  TextView usageText = (TextView)UiHelper.findView(container, R.id.path_bar_usage_text);
                  String storagePath;
                  // Sdcard paths report usage for their own storage root; every other path in this
                  // branch uses the default storage path.
                  if(isSdcard) {
                     storagePath = FileUtils.getStorageRootPath(path);
                  } else {
                     storagePath = StorageConfig.getDefaultStoragePath();
                  }

                  UiHelper.showUsage(this.activity, usageText, usageIcon, storagePath);
                  usageLayout.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        EventTracker.getInstance().logEvent("analysis_pos", "address", true);
                        AnalysisCtrl.getInstance().startAnalysis(path, null, "analyze_address_click");
                        // The category follows the flag order sdcard, photo, doc, video, music.
                        // For example, a path flagged as both sdcard (even an excluded one) and
                        // photo reports "sdcard".
                        String category = "";

                        // Only the statistics report is guarded; the analysis has already started
                        // when a JSON error occurs here.
                        try {
                           if(isSdcard) {
                              category = "sdcard";
                           } else if(isPhoto) {
                              category = "photo";
                           } else if(isDoc) {
                              category = "doc";
                           } else if(isVideo) {
                              category = "video";
                           } else if(isMusic) {
                              category = "music";
                           }

                           JSONObject data = new JSONObject();
                           data.put("category", category);
                           StatisticsManager.getInstance().reportEvent("analyze_address_click", data);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  });
               } else if(FileUtils.hasPageActionButton(path)) {
                  // Paths with a page action show the create label; a click does nothing unless
                  // the page is a ToolbarActionPage, which then performs its header action.
                  actionText.setVisibility(View.VISIBLE);
                  actionText.setText(this.getString(R.string.path_bar_create));
                  actionText.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        if(page instanceof ToolbarActionPage) {
                           ((ToolbarActionPage)page).performHeaderAction();
                        }

                     }
                  });
               } else if(!FileUtils.isServerRootPath(path) && !FileUtils.isSmbRootPath(path) && (!FileUtils.isCloudRootPath(path) || !NetworkPolicy.isAllowed())) {
                  // Reached for paths that are not a server root, not an SMB root, and not a cloud
                  // root while NetworkPolicy allows; these get no action text.
                  actionText.setVisibility(View.GONE);
               } else {
                  // Server roots, SMB roots and network-allowed cloud roots get a create action.
                  // The click checks NetworkPolicy again, so the cloud picker opens only if
                  // networking is still allowed at click time.
                  actionText.setVisibility(View.VISIBLE);
                  actionText.setText(this.getString(R.string.path_bar_create));
                  actionText.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        if(FileUtils.isCloudRootPath(path) && NetworkPolicy.isAllowed()) {
                           (new CloudServicePickerDialog(PathBarController.this.activity)).show();
                           EventTracker.getInstance().logEventOnce(path, "create", false);
                        } else {
                           if(FileUtils.isServerRootPath(path)) {
                              (new ExtendedServerTypeDialog(PathBarController.this.activity)).show();
                              // Returning here only skips the SMB check that follows.
                              return;
                           }

                           if(FileUtils.isSmbRootPath(path)) {
                              StatisticsManager.getInstance().reportEvent("ensmbnc");
                              SmbAddDialog smbDialog = new SmbAddDialog(PathBarController.this.activity);
                              // the list shows the server saved
                              smbDialog.setOnServerAddedListener(new SmbAddDialog.OnServerAddedListener() {
                                 @Override
                                 public void onServerAdded(String url) {
                                    page.refresh(true);
                                 }
                              });
                              smbDialog.show();
                           }
                        }

                     }
                  });
               }
            } else {
               // Clear-all empties the recycle bin for the current page and then refreshes that
               // page, so the emptied list is shown.
               actionText.setVisibility(View.VISIBLE);
               actionText.setText(this.getString(R.string.clear_all));
               actionText.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     RecycleBinActions.clearRecycleBin(PathBarController.this.activity, PathBarController.this.activity.getCurrentPage());
                     PathBarController.this.activity.refreshCurrentPage();
                     StatisticsManager.getInstance().reportEvent("recycle_lb", "rlcac");
                  }
               });
            }

            // Segments use the themed normal and selected backgrounds with no separators and no
            // padding, though a separator drawable is still supplied.
            style.normalBackground = this.activity.getResources().getDrawable(R.color.path_bar_background);
            style.selectedBackground = this.activity.getResources().getDrawable(R.drawable.path_bar_selected);
            style.textColorRes = R.color.path_bar_text;
            style.showSeparators = false;
            style.padding = 0;
            style.separator = this.activity.getResources().getDrawable(R.drawable.path_bar_separator);
            bar.setDrawableRes(style);
            bar.setIsBroadMode(true);
            // buildPaths fills paths and displayNames in parallel, so the segment clicked at index
            // i navigates to paths.get(i).
            final ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> displayNames = new ArrayList<>();
            AddressBarHelper.buildPaths(this.activity, page, path, paths, displayNames);
            bar.setDisplayPaths(displayNames.toArray(new String[displayNames.size()]));
            final ESHorizontalScrollView scrollView = (ESHorizontalScrollView)container.findViewById(R.id.scrollView);
            (new Handler()).post(new Runnable() {
               @Override
               public void run() {
                  // The scroll is posted, so it runs only after this method returns and the new
                  // display paths have been set.
                  scrollView.fullScroll(66);
               }
            });
            bar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
               @Override
               public void onAddressBarClick(View v, int index, int count) {
                  // The last segment is the current location, so only earlier segments navigate;
                  // with count 4, indexes 0 to 2 navigate and 3 is ignored.
                  if(index < count - 1) {
                     page.navigateTo(paths.get(index));
                  }

               }
            });
            bar.setOnAddressBarLongClickListener(new AdvancedAddressBar.OnAddressBarLongClickListener() {
               @Override
               public void onAddressBarLongClick(View v, int index, int count) {
               }
            });
         }
      }

   }

   /**
    * Builds the main addressBar's segments from titles, where titles[0] is the title and titles[1]
    * an optional prefix, so the array needs at least two slots and addressBar must be non-null.
    * The tab entry at index then adjusts the segments, and when page is non-null its own bar is
    * updated as well.
    */
   public void updatePathDisplay(BaseDevicePage page, String path, String[] titles, int index) {
      String title = titles[0];
      String prefix = titles[1];
      ArrayList<String> paths = new ArrayList<>();
      // A null title on a local path shows "/", the "#home_page#" marker shows the home string,
      // and a null title on a non-local path becomes an empty segment.
      if(title != null || !FileUtils.isLocalPath(path)) {
         if(title != null && title.equals("#home_page#")) {
            paths.add(this.activity.getString(R.string.path_bar_home));
         } else {
            if(title == null) {
               title = "";
            }

            paths.add(title);
         }
      } else {
         paths.add("/");
      }

      // The prefix goes first; prefix "Local" with title "Music" gives ["Local", "Music"].
      if(prefix != null) {
         paths.add(0, prefix);
      }

      // When no entry exists for index, the list is used unchanged.
      WindowInfo entry = this.getNavigationState().getPage(index);
      if(entry != null) {
         entry.adjustDisplayPaths(paths);
      }

      String[] displayPaths = new String[paths.size()];
      paths.toArray(displayPaths);
      this.addressBar.setIsScreenSwitching(false);
      this.addressBar.setDisplayPaths(displayPaths);
      if(page != null) {
         this.updateAddressBar(page, path);
      }

   }

   public void onCreateMenuEntry(WindowInfo entry) {
      if(this.callbacks != null) {
         this.callbacks.addTab(entry);
      }

   }

   public void onTabStateChanged(WindowInfo entry, int position) {
      if(this.callbacks != null) {
         this.callbacks.addTabAt(entry, position);
      }

   }

   /**
    * Runs the runnable on the constructing thread's looper through the handler created in the
    * constructor.
    */
   protected void postOnUi(Runnable runnable) {
      this.handler.post(runnable);
   }

   /**
    * Unlike updatePathDisplay, this does nothing when addressBar is null.
    */
   public void setCurrentPath(String path) {
      if(this.addressBar != null) {
         this.addressBar.setCurrentPath(path);
      }

   }

   public abstract boolean onCreateMenu(Menu menu);

   public abstract boolean onMenuItemSelected(MenuItem item);

   protected Drawable getIconDrawable(int resId) {
      return this.activity.getResources().getDrawable(resId);
   }

   public abstract void onResume();

   public abstract void showTitle(String title);

   public abstract void setEditMode(boolean enabled);

   public abstract boolean onPrepareMenu(Menu menu);

   public abstract void onHide();

   public void onSortChanged(int position) {
      if(this.callbacks != null) {
         this.callbacks.refreshTab(position);
      }

   }

   public abstract void setSearchText(String text);

   public abstract void setChecked(boolean checked);

   public abstract View getMainView();

   /**
    * Same forwarding as onPageChanged; both end in updateSelection.
    */
   public void onPositionChanged(int position) {
      if(this.callbacks != null) {
         this.callbacks.updateSelection(position);
      }

   }

   public abstract void setMultiSelect(boolean enabled);

   public abstract View getHeaderView();

   public void onSelectionChanged(int position) {
      if(this.callbacks != null) {
         this.callbacks.selectTab(position);
      }

   }

   public abstract void setRefreshing(boolean refreshing);

   public void onDestroyView() {
   }

   public void onPageChanged(int position) {
      if(this.callbacks != null) {
         this.callbacks.updateSelection(position);
      }

   }

   public void onRefresh() {
      if(this.callbacks != null) {
         this.callbacks.refreshSelection();
      }

   }

   public abstract void setViewMode(int mode);

   /**
    * pathSelection is dropped before the tab bar is told to resume.
    */
   public void onClose() {
      this.pathSelection = null;
      if(this.callbacks != null) {
         this.callbacks.onResume();
      }

   }

   public abstract View getToolbarView();

   public abstract View getBottomView();

   public abstract void refreshView();

   public abstract void onStartSearch();

   public abstract void onViewCreated();

   public abstract void onStop();

   public abstract void onDestroy();

   public abstract void clearSelection();

   public abstract void selectAll();

   public abstract String getCurrentPath();

   public abstract boolean isSearching();

   public abstract void hideKeyboard();

   public abstract void showMenu();

   public abstract void onBackPressed();

   public abstract boolean canGoBack();

   public abstract boolean hasSelection();

   public abstract void showFileList(List<FsEntry> files, int position);

   public abstract void onRestore();

   public abstract void onSave();

   public abstract void setLoading(boolean loading);
}
