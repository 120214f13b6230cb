/*
 * Shows a folder page that always uses one fixed view mode and can step up one directory at a
 * time. `resolveTargetFile` computes the parent from both the real path and the display path, then
 * makes that parent the current entry.
 */
package com.pelvorix.android.view;

import android.app.Activity;

import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.local.LocalFileItem;

import app.filetask.ActivityContext;

import java.io.File;

public class FolderView extends BaseDevicePage
{
  public FolderView(Activity activity, ActivityContext activityContext, BaseDevicePage.Callback callback)
  {
    super(activity, activityContext, callback);
  }

  @Override
  public void setViewMode(int mode)
  {
    // Whatever mode is requested, the base class receives mode 7.
    super.setViewMode(7);
  }

  @Override
  protected void loadFromParams(FsEntry entry, TypedMap params)
  {
    super.loadFromParams(entry, params);
  }

  // Moves to the parent of the current entry and returns it, or null at the top
  @Override
  public FsEntry resolveTargetFile()
  {
    // At a top path there is nothing above, so null is returned and the current entry is left
    // unchanged.
    if (this.currentEntry != null && FileUtils.isTopPath(this.currentEntry.getPath()))
      return null;
    String parentPath = this.currentEntry == null ? null : FileUtils.getParentPath(this.currentEntry.getPath());
    if (parentPath == null)
      return null;
    // The display path is resolved on its own so the new entry shows the parent as the user sees
    // it.
    String parentDisplayPath = this.currentEntry == null ? null : FileUtils.getParentPath(this.currentEntry.getDisplayPath());
    if (parentDisplayPath == null)
      return null;
    FsEntry parent;
    if (FileUtils.isRootPath(parentDisplayPath))
    {
      // When the display parent is the root, the page's first entry is reused instead of building
      // a new local item.
      parent = (FsEntry)this.entries.get(0);
    }
    else
    {
      parent = new LocalFileItem(new File(parentPath));
      ((LocalFileItem)parent).setDisplayPath(parentDisplayPath);
    }
    // The parent becomes the current entry before it is returned.
    setCurrentEntry(parent);
    return parent;
  }
}
