/*
 * Lets the user pick which installed apps to watch, loads the app list on a worker thread, and
 * saves the choice as a string set in AppState under new_file_apk_from_setting. The constructor
 * builds the views and the handler, then starts loader, which posts the list back as message 1.
 * Only when that message is handled are items and adapter set, so both stay null while the
 * progress bar shows. restoreSelection then applies the saved set to the new rows and attaches the
 * select-all listener. Confirming stores the checked package names, or null when every app is
 * checked, which restoreSelection reads back as all checked.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.widget.Toast;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.app.log.LogApkLoader;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.view.ToastHelper;

import app.filetask.ApkListAdapter;
import app.filetask.SelectableAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NewFileApkDialog
  extends Dialog
{
  private ApkListAdapter adapter;
  private Button cancelButton;
  private Button confirmButton;
  private Context context;
  /**
   * Created in init with the no-argument Handler constructor, which binds it to the constructing
   * thread's Looper. The dialog must therefore be built on a looper thread for handleMessage to
   * run there.
   */
  private Handler handler;
  // Loads the app list off the UI thread and hands it to the handler.
  Runnable loader = new Runnable()
  {
    @Override
    public void run()
    {
      // Runs on the worker thread started in the constructor, so loading apps does not block the
      // thread that owns the handler.
      List apps = LogApkLoader.loadApps(NewFileApkDialog.this.context);
      Message message = NewFileApkDialog.this.handler.obtainMessage();
      Bundle data = new Bundle();
      // The list is cast to Serializable to travel in the Bundle; handleMessage reads it back
      // under the same key.
      data.putSerializable("settingAppListData", (Serializable)apps);
      // 1 is the only what value handleMessage acts on.
      message.what = 1;
      message.setData(data);
      NewFileApkDialog.this.handler.sendMessage(message);
    }
  };
  /**
   * Null until the load message has been handled.
   */
  private ArrayList<LogChooseFileTypeItem> items;
  private ProgressBar progressBar;
  private RecyclerView recyclerView;
  private CheckBox selectAllCheckBox;
  private TextView titleView;
  
  public NewFileApkDialog(Context context)
  {
    super(context, R.style.LogChooseDialog);
    this.context = context;
    init();
    // The thread is started only after init, so the handler already exists when loader calls
    // obtainMessage on it.
    new Thread(this.loader).start();
  }
  
  private void init()
  {
    setCanceledOnTouchOutside(false);
    setCancelable(true);
    initViews();
    this.handler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        if (msg.what == 1)
        {
          Bundle data = msg.getData();
          // Items and adapter are first set here, on the handler's thread.
          NewFileApkDialog.this.items = (ArrayList)data.getSerializable("settingAppListData");
          NewFileApkDialog.this.adapter = new ApkListAdapter(NewFileApkDialog.this.context, NewFileApkDialog.this.items, new SelectableAdapter.ItemClickListener()
          {
            public void onCheckedCountChanged(int checkedCount)
            {
              NewFileApkDialog.this.updateCheckState(checkedCount);
            }
          });
          NewFileApkDialog.this.recyclerView.setAdapter(NewFileApkDialog.this.adapter);
          NewFileApkDialog.this.selectAllCheckBox.setVisibility(View.VISIBLE);
          // The spinner is hidden once rows exist.
          NewFileApkDialog.this.progressBar.setVisibility(View.GONE);
          // restoreSelection reads both items and adapter, so it must run after both are assigned
          // just above.
          NewFileApkDialog.this.restoreSelection();
        }
        super.handleMessage(msg);
      }
    };
  }
  
  private void initViews()
  {
    View view = InflaterProvider.from(this.context).inflate(R.layout.log_choose_dialog, null);
    super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.log_choose_list));
    this.recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.context));
    this.confirmButton = ((Button)view.findViewById(R.id.log_choose_ok));
    this.confirmButton.setAllCaps(false);
    this.cancelButton = ((Button)view.findViewById(R.id.log_choose_cancel));
    this.cancelButton.setAllCaps(false);
    this.selectAllCheckBox = ((CheckBox)view.findViewById(R.id.log_choose_all));
    this.progressBar = ((ProgressBar)view.findViewById(R.id.log_choose_progress));
    // Closes without saving anything.
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        NewFileApkDialog.this.dismiss();
      }
    });
    this.confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        NewFileApkDialog.this.onConfirm();
      }
    });
    this.progressBar.setVisibility(View.VISIBLE);
    this.titleView = ((TextView)view.findViewById(R.id.log_choose_title));
    this.titleView.setText(this.context.getString(R.string.log_apps_watch_title));
  }
  
  /**
   * Reads the checked state from each row's isChecked flag. Before the list has loaded, adapter is
   * null and a click does nothing at all.
   */
  private void onConfirm()
  {
    ArrayList checkedItems = new ArrayList();
    if (this.adapter != null)
    {
      Iterator iterator = this.adapter.getItems().iterator();
      while (iterator.hasNext())
      {
        LogChooseFileTypeItem item = (LogChooseFileTypeItem)iterator.next();
        if (item.isChecked) {
          checkedItems.add(item);
        }
      }
      if (checkedItems.size() != 0)
      {
        saveApkSelection(checkedItems);
        return;
      }
      // Nothing checked shows a toast and leaves the dialog open.
      ToastHelper.showToast(this.context, this.context.getString(R.string.log_none_chosen), Toast.LENGTH_LONG);
    }
  }
  
  /**
   * A null or empty saved set checks every row. A set the same size as items also checks every
   * row, since only the sizes are compared. Otherwise each saved package name is matched against
   * every row, for example 2 names found among 8 rows checks those 2 and shows the partial
   * background.
   */
  private void restoreSelection()
  {
    Set savedPackages = AppState.getInstance().getStringSet("new_file_apk_from_setting");
    if ((savedPackages != null) && (savedPackages.size() != 0))
    {
      if (savedPackages.size() == this.items.size())
      {
        this.selectAllCheckBox.setChecked(true);
        this.adapter.setAllChecked(true);
      }
      else
      {
        // Names with no matching row are skipped. Each match sets both the row's isChecked flag
        // and the adapter's checked-state array, so the two stay in agreement.
        this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_partial);
        List indices = new ArrayList();
        List rows = this.adapter.getItems();
        Iterator iterator = savedPackages.iterator();
        while (iterator.hasNext())
        {
          String packageName = (String)iterator.next();
          for (int i = 0; i < rows.size(); i++)
          {
            if (packageName.equals(((LogChooseFileTypeItem)rows.get(i)).packageName)) {
              indices.add(Integer.valueOf(i));
            }
          }
        }
        Iterator indexIterator = indices.iterator();
        while (indexIterator.hasNext())
        {
          int j = ((Integer)indexIterator.next()).intValue();
          ((LogChooseFileTypeItem)rows.get(j)).isChecked = true;
          this.adapter.getCheckedStates()[j] = true;
        }
      }
      this.adapter.notifyDataSetChanged();
    }
    else
    {
      // No saved set means all apps, matching saveApkSelection, which stores null when every app
      // was checked.
      this.selectAllCheckBox.setChecked(true);
      this.adapter.setAllChecked(true);
      this.adapter.notifyDataSetChanged();
    }
    // The listener is attached only after the setChecked calls above, so restoring the selection
    // does not trigger it and reset the rows.
    this.selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        if (isChecked) {
          NewFileApkDialog.this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_all);
        } else {
          NewFileApkDialog.this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_none);
        }
        if (NewFileApkDialog.this.adapter != null)
        {
          NewFileApkDialog.this.adapter.setAllChecked(isChecked);
          NewFileApkDialog.this.adapter.notifyDataSetChanged();
        }
      }
    });
  }
  
  /**
   * Closes first, then dedupes package names through the map's keys. For example, 12 of 12 apps
   * checked stores null, while 4 of 12 stores the set of those 4 names.
   */
  private void saveApkSelection(List<LogChooseFileTypeItem> checkedItems)
  {
    dismiss();
    HashMap packageNames = new HashMap();
    Iterator iterator = checkedItems.iterator();
    while (iterator.hasNext())
    {
      LogChooseFileTypeItem item = (LogChooseFileTypeItem)iterator.next();
      packageNames.put(item.packageName, item.packageName);
    }
    Set packages = packageNames.keySet();
    if (packages.size() == this.items.size())
    {
      AppState.getInstance().putStringSet("new_file_apk_from_setting", null);
      return;
    }
    AppState.getInstance().putStringSet("new_file_apk_from_setting", packages);
  }
  
  /**
   * Uses a single 0.8 fraction regardless of orientation or device, for example a 2000-pixel
   * display gives a 1600-pixel window.
   */
  public void adjustHeight()
  {
    if (isShowing())
    {
      Window window = getWindow();
      window.getAttributes();
      Display display = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay();
      WindowManager.LayoutParams params = window.getAttributes();
      params.height = ((int)(display.getHeight() * 0.8D));
      window.setAttributes(params);
    }
  }
  
  @Override
  public void show()
  {
    super.show();
    adjustHeight();
  }
  
  /**
   * items.size() is safe here because this is reached only through the adapter's listener, and the
   * adapter exists only after items is set. For example, 3 of 10 checked gives the partial
   * background and leaves the box's checked state as it was.
   */
  public void updateCheckState(int checkedCount)
  {
    if (checkedCount == 0)
    {
      this.selectAllCheckBox.setBackgroundResource(R.drawable.log_setting_check_none);
      this.selectAllCheckBox.setChecked(false);
      return;
    }
    if (checkedCount == this.items.size())
    {
      this.selectAllCheckBox.setBackgroundResource(R.drawable.log_setting_check_all);
      this.selectAllCheckBox.setChecked(true);
      return;
    }
    this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_partial);
  }
}
