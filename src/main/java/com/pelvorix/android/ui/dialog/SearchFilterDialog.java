/*
 * Turns a panel's current selection into a search filter type and query text, then passes both to
 * FileExplorerActivity.setSearchFilter; an empty selection does nothing. A single selected item
 * supplies its own name and file type. Several items supply all their names, and the panel's class
 * or path decides the type.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.android.pop.R;
import android.content.Context;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.AppCategoryPanel;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.android.view.FileBrowserView;
import com.pelvorix.fs.FsEntry;

import app.filetask.TaskGridView;

import java.util.List;

/*
 * Helper that sets the search result filter from the selection of a panel.
 */  
public class SearchFilterDialog extends BaseDialog {
  public SearchFilterDialog(Context context) {
    super(context);
  }

  public static void applyFilter(FileExplorerActivity server, BaseDevicePage panel) {
    List<FsEntry> selected = panel.getSelectedItems();
    int selectCount = selected.size();
    if (selectCount > 0) {
      String filterType = "all";
      String info = "";

      if (selectCount == 1) {
        FsEntry item = selected.get(0);
        // A single folder is searched by its full name across all types.
        if(item.getType().isDirectory()){//Folder use search name
          info = item.getName();
          filterType = "all";
        }else {
          info = FileUtils.getNameWithoutExtension(item.getName());
          if (StringUtils.isEmpty(info)) {
            // If the name without extension is empty and the panel is a TaskGridView, the download
            // label becomes the query instead.
            if (panel instanceof TaskGridView) {
              info = server.getString(R.string.notify_download);
            }
          }

          int type = FileTypeUtils.getTypeByPath(item.getPath());
          // The checks run in order and the first match wins. The panel class can force apk or
          // image whatever the file type, and a file that matches nothing keeps "all".
          if (FileTypeUtils.isApk(type) || panel instanceof AppCategoryPanel) {
            filterType = "apk";
          } else if (FileTypeUtils.isImage(type) || panel instanceof FileBrowserView) {
            filterType = "image";
          } else if (FileTypeUtils.isMusic(type)) {
            filterType = "music";
          } else if (FileTypeUtils.isVideo(type)) {
            filterType = "video";
          } else if (FileTypeUtils.isDocument(type) || FileTypeUtils.isDocumentFile(item.getPath())) {
            filterType = "document";
          }
        }
      } else {
        // The names without extension are joined by single spaces, and trim drops spaces left at
        // the edges by empty names.
        StringBuilder infoBuffer = new StringBuilder();
        for (int i = 0; i < selectCount - 1; i++) {
          FsEntry e = selected.get(i);
          String name = FileUtils.getNameWithoutExtension(e.getName());
          infoBuffer.append(name).append(" ");
        }
        infoBuffer.append(FileUtils.getNameWithoutExtension(selected.get(selectCount - 1).getName()));
        info = infoBuffer.toString().trim();

        // With several items, only the panel's class or path decides the type; the items' own file
        // types are not checked.
        if (panel instanceof AppCategoryPanel) {
          filterType = "apk";
        } else if (panel instanceof FileBrowserView) {
          filterType = "image";
        } else if(FileUtils.isMusicPath(panel.getPath())){
          filterType = "music";
        } else if(FileUtils.isVideoPath(panel.getPath())){
          filterType = "video";
        } else if(FileUtils.isDocumentPath(panel.getPath())){
          filterType = "document";
        } else {
          filterType = "all";
        }
      }
      // Caps the query at 38 characters, so a 50-character name keeps only its first 38.
      if (info.length() > 38){
        info = info.substring(0, 38);
      }
      server.setSearchFilter(filterType, info);
    }
  }
}
