/*
 * Shows a device page whose action button, away from the encrypted-list path, opens a file
 * chooser. The chosen files go to ExtractOperation.execute, and each status change of that
 * operation schedules a reloading refresh 200 ms later. A separate listener, returned by
 * getTaskListener, reacts to tasks reaching state 4: for a DecryptTask it turns the popped result
 * paths into LocalFileItem entries kept in pendingFiles and sets hasNewFiles. The next reloading
 * refresh keeps those entries once, and onListLoaded appends them to the loaded list before any
 * extraFiles are merged; a later reload with no new results drops them.
 */
package com.pelvorix.android.view;

import android.widget.Toast;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.widget.DirChooseDialog;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.local.LocalFileItem;

import app.filetask.ActivityContext;
import app.filetask.DecryptTask;
import app.filetask.ExtractOperation;
import app.filetask.OperationListener;
import app.filetask.Task;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptListView extends BaseDevicePage
{
  /**
   * Result entries from finished DecryptTasks, appended to every loaded list while non-null. It is
   * created lazily as a CopyOnWriteArrayList and reset to null by a reload that found no new
   * results.
   */
  private List<FsEntry> pendingFiles;
  /**
   * Set by collectResults when it adds entries; refresh(true) reads it so pendingFiles survives
   * exactly one reload, then clears it.
   */
  private boolean hasNewFiles = false;
  private OperationListener taskListener = new OperationListener()
  {
    @Override
    public void onStatusChanged(Task task, int oldState, int newState)
    {
      // Only state 4 is acted on. Results are collected before the refresh is posted, so the
      // delayed reload already sees them.
      if (newState == 4)
      {
        EncryptListView.this.collectResults(task);
        EncryptListView.this.refreshLater();
      }
    }
  };

  public EncryptListView(Activity activity, ActivityContext activityContext, BaseDevicePage.Callback callback)
  {
    super(activity, activityContext, callback);
  }

  private void processSelection(FileExplorerActivity activity, List<FsEntry> files)
  {
    // Every status change of the started operation posts a delayed refresh, not only its
    // completion.
    ExtractOperation.execute(activity, files, new OperationListener()
    {
      @Override
      public void onStatusChanged(Task task, int oldState, int newState)
      {
        EncryptListView.this.refreshLater();
      }
    });
  }

  private void collectResults(Task task)
  {
    // Tasks of any other type leave hasNewFiles and pendingFiles untouched. For a DecryptTask each
    // path string from popTask becomes one LocalFileItem.
    if((task instanceof DecryptTask))
    {
      this.hasNewFiles = true;
      List<String> results = ((DecryptTask)task).popTask();
      if(this.pendingFiles == null)
        this.pendingFiles = new CopyOnWriteArrayList<>();
      Iterator<String> iterator = results.iterator();
      while (iterator.hasNext())
      {
        String file = (String)iterator.next();
        LocalFileItem item = new LocalFileItem(new File(file));
        this.pendingFiles.add(item);
      }
    }
  }

  private void refreshLater()
  {
    // Runs refresh(true) through the page handler 200 ms later instead of inside the calling
    // listener.
    this.handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        EncryptListView.this.refresh(true);
      }
    }, 200L);
  }

  @Override
  protected void setupView()
  {
    super.setupView();
    // The header sizes to its content.
    AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
    this.headerView.setLayoutParams(layoutParams);

    this.actionButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        EncryptListView.this.showFilterDialog();
      }
    });
  }

  @Override
  protected void updateButtons()
  {
    // On the encrypted-list path the button shows the encrypt icon and is not clickable; elsewhere
    // it is clickable and, through the listener from setupView, opens showFilterDialog. Title and
    // icon are set before super.updateButtons runs.
    if (FileUtils.isEncryptedListPath(this.currentPath))
    {
      setTitleText(R.string.action_encrypt);
      this.actionButton.setImageResource(R.drawable.view_encrypt);
      this.actionButton.setClickable(false);
    }
    else
    {
      setTitleText(R.string.action_open);
      this.actionButton.setImageResource(R.drawable.view_velvet);
      this.actionButton.setClickable(true);
    }
    super.updateButtons();
  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.e_page_encrypt;
  }

  @Override
  public void setViewMode(int mode)
  {
    // The requested mode is ignored; this page always passes 6.
    super.setViewMode(6);
  }

  @Override
  public void onListLoaded(List<FsEntry> files)
  {
    // Pending results are added before extraFiles are merged, and both before the base class
    // handles the list.
    if (this.pendingFiles != null)
      files.addAll(this.pendingFiles);
    if (this.extraFiles != null)
      mergeFiles(files, this.extraFiles);
    super.onListLoaded(files);
  }

  @Override
  public void refresh(boolean reload)
  {
  if (reload)
  {
  // Example: a DecryptTask finishes, collectResults sets hasNewFiles, and the delayed
  // refresh(true) keeps pendingFiles and clears the flag. The next refresh(true) without new
  // results finds the flag false and drops them. refresh(false) changes neither.
  if (!this.hasNewFiles)
  this.pendingFiles = null;
  this.hasNewFiles = false;
  }
  super.refresh(reload);
  }

  @Override
  protected void reportEncryptEntry()
  {
    super.reportEncryptEntry();
    JSONObject object = new JSONObject();
    try
    {
      // Reports encrypt_lb after the base report; if put throws, the exception is only printed and
      // no event is sent.
      object.put("from", "hp");
      StatisticsManager.getInstance().reportEvent("encrypt_lb", object);
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  public void showFilterDialog()
  {
    final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
    Filter filter = new Filter()
    {
      @Override
      public boolean accept(FsEntry entry)
      {
        boolean accepted;
        // A name starting with a dot is rejected only when hidden files are off; the setting is
        // read once, when the dialog is built.
        if ((entry.getName().startsWith(".")) && (!showHidden))
          accepted = false;
        else
          accepted = true;
        return accepted;
      }
    };
    // The chooser starts at StorageConfig's default path with the dot filter, and isDirectoryMode
    // is overridden to return false.
    final DirChooseDialog chooser = new DirChooseDialog(this.context, StorageConfig.getDefaultPath(), filter, true)
    {
      @Override
      protected boolean isDirectoryMode()
      {
        return false;
      }
    };
    chooser.setDialogTitle(this.context.getText(R.string.encrypt_only_file));
    chooser.setConfirmButton(this.context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        List selected = chooser.getSelectedFiles();
        // With nothing selected the dialog stays open and a short toast is shown. Otherwise the
        // dialog is dismissed before processing starts.
        if (selected.size() == 0)
        {
          ToastHelper.showMessageIdIn(EncryptListView.this.context, R.string.no_files_selected, Toast.LENGTH_SHORT);
          return;
        }
        chooser.dismissDialog();
        // The cast requires the page's context to be a FileExplorerActivity.
        EncryptListView.this.processSelection((FileExplorerActivity)EncryptListView.this.context, selected);
      }
    });
    chooser.setCancelButton(this.context.getString(R.string.cancel_title), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    chooser.showDialog(true);
  }

  /**
   * Callers attach this to tasks so that finished DecryptTasks feed this page; the same instance
   * is returned on every call.
   */
  public OperationListener getTaskListener()
  {
    return this.taskListener;
  }
}
