package app.filetask;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.SearchFilterDialog;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FsEntry;

import java.util.List;

/**
 * The main window's bars: the tab strip of its windows (a tab switches to its window, its close
 * button closes it) and the path bar of each page, where a search starts. The window's title, menus
 * and selection are the activity's own, so those hooks do nothing here.
 */
public class ExplorerPathBar extends PathBarController {

   public ExplorerPathBar(final FileExplorerActivity activity) {
      super(activity);
      this.callbacks = new ExplorerTabBar(activity) {
         @Override
         public void onTabChanged(int position) {
            // Switching selects the window's tab, which reports back here.
            if(position != activity.getTabPageList().getCurrentIndex()) {
               activity.switchToWindow(position);
            }
         }

         @Override
         public void onTabClicked(int position) {
            activity.closeWindow(position);
         }
      };
   }

   // The page of the window at the index went to the path: its tab and path bar follow.
   public void onWindowPathChanged(int index, BaseDevicePage page, String path) {
      this.onPathChanged();
      this.callbacks.refreshTab(index);
      this.updateAddressBar(page, path);
   }

   public void onWindowClosed(int index) {
      ((TabLayout)this.activity.findViewById(R.id.tab_layout)).removeTabAt(index);
   }

   @Override
   public void onPageScrolled(int position, int offsetPixels, float offset) {
      this.onScrolled(position, offset);
   }

   @Override
   public boolean onCreateMenu(Menu menu) {
      return false;
   }

   @Override
   public boolean onMenuItemSelected(MenuItem item) {
      return false;
   }

   @Override
   public void onResume() {
      this.callbacks.onResume();
   }

   @Override
   public void showTitle(String title) {
   }

   @Override
   public void setEditMode(boolean enabled) {
   }

   @Override
   public boolean onPrepareMenu(Menu menu) {
      return false;
   }

   @Override
   public void onHide() {
   }

   @Override
   public void setSearchText(String text) {
   }

   @Override
   public void setChecked(boolean checked) {
   }

   @Override
   public View getMainView() {
      return null;
   }

   @Override
   public void setMultiSelect(boolean enabled) {
   }

   @Override
   public View getHeaderView() {
      return null;
   }

   @Override
   public void setRefreshing(boolean refreshing) {
   }

   @Override
   public void setViewMode(int mode) {
   }

   @Override
   public View getToolbarView() {
      return null;
   }

   @Override
   public View getBottomView() {
      return null;
   }

   @Override
   public void refreshView() {
   }

   // The search dialog for the folder shown; its files found are listed (search://) in the window that searched.
   // With files selected on the page, a search for files like them (SearchFilterDialog).
   @Override
   public void onStartSearch() {
      BaseDevicePage page = this.activity.getCurrentPage();
      if (page != null && !page.getSelectedItems().isEmpty()) {
         SearchFilterDialog.applyFilter(this.activity, page);
         return;
      }
      Intent intent = new Intent().putExtra("CURRENT_WORKING_PATH", this.activity.getCurrentPath())
            .putExtra("SEARCH_TABID", this.activity.getTabPageList().getCurrentIndex());
      new SearchDialog(this.activity, intent).setListener(new SearchDialog.SearchListener() {
         @Override
         public void onResult(Intent result) {
            ExplorerPathBar.this.activity.switchToWindow(result.getIntExtra("SEARCH_TABID", 0));
            ExplorerPathBar.this.activity.openPath("search://" + result.getStringExtra("SEARCH_PATTERN"));
         }
      }).show();
   }

   @Override
   public void onViewCreated() {
   }

   @Override
   public void onStop() {
   }

   @Override
   public void onDestroy() {
   }

   @Override
   public void clearSelection() {
   }

   @Override
   public void selectAll() {
   }

   @Override
   public String getCurrentPath() {
      return this.activity.getCurrentPath();
   }

   @Override
   public boolean isSearching() {
      return false;
   }

   @Override
   public void hideKeyboard() {
   }

   @Override
   public void showMenu() {
   }

   @Override
   public void onBackPressed() {
   }

   @Override
   public boolean canGoBack() {
      return false;
   }

   @Override
   public boolean hasSelection() {
      return false;
   }

   @Override
   public void showFileList(List<FsEntry> files, int position) {
   }

   @Override
   public void onRestore() {
   }

   @Override
   public void onSave() {
   }

   @Override
   public void setLoading(boolean loading) {
   }
}
