package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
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

/**
 * Lists apps loaded off the UI thread and stores the selected package names under
 * "new_file_apk_from_setting"; a null entry there means all apps.
 */
public class NewFileApkDialog
  extends Dialog
{
  private ApkListAdapter adapter;
  private Button cancelButton;
  private Button confirmButton;
  private Context context;
  private Handler handler;
  // Loads the app list off the UI thread and hands it to the handler.
  Runnable loader = new Runnable()
  {
    @Override
    public void run()
    {
      List localList = LogApkLoader.loadApps(NewFileApkDialog.this.context);
      Message localMessage = NewFileApkDialog.this.handler.obtainMessage();
      Bundle localBundle = new Bundle();
      // The list travels in a Bundle, so it must be Serializable; the handler casts it back to
      // ArrayList.
      localBundle.putSerializable("settingAppListData", (Serializable)localList);
      // 1 is the only message code the handler reacts to.
      localMessage.what = 1;
      localMessage.setData(localBundle);
      NewFileApkDialog.this.handler.sendMessage(localMessage);
    }
  };
  private ArrayList<LogChooseFileTypeItem> items;
  private ProgressBar progressBar;
  private RecyclerView recyclerView;
  private CheckBox selectAllCheckBox;
  private TextView titleView;
  
  public NewFileApkDialog(Context paramContext)
  {
    super(paramContext, R.style.LogChooseDialog);
    this.context = paramContext;
    init();
    // Started after init, so the handler exists before run() uses it.
    new Thread(this.loader).start();
  }
  
  private void init()
  {
    setCanceledOnTouchOutside(false);
    setCancelable(true);
    initViews();
    // A Handler built without a looper binds to the constructing thread. The dialog must therefore
    // be created on the UI thread for handleMessage to touch views.
    this.handler = new Handler()
    {
      @Override
      public void handleMessage(Message paramAnonymousMessage)
      {
        if (paramAnonymousMessage.what == 1)
        {
          Bundle localBundle = paramAnonymousMessage.getData();
          // Until this message arrives, adapter and items are null. Until then onConfirm does
          // nothing and the select-all listener is not attached.
          NewFileApkDialog.this.items = (ArrayList)localBundle.getSerializable("settingAppListData");
          NewFileApkDialog.this.adapter = new ApkListAdapter(NewFileApkDialog.this.context, NewFileApkDialog.this.items, new SelectableAdapter.ItemClickListener()
          {
            public void onCheckedCountChanged(int paramAnonymous2Int)
            {
              NewFileApkDialog.this.updateCheckState(paramAnonymous2Int);
            }
          });
          NewFileApkDialog.this.recyclerView.setAdapter(NewFileApkDialog.this.adapter);
          NewFileApkDialog.this.selectAllCheckBox.setVisibility(0);
          // 8 is View.GONE; the spinner is hidden once rows exist.
          NewFileApkDialog.this.progressBar.setVisibility(8);
          NewFileApkDialog.this.restoreSelection();
        }
        super.handleMessage(paramAnonymousMessage);
      }
    };
  }
  
  private void initViews()
  {
    View localView = InflaterProvider.from(this.context).inflate(R.layout.log_choose_dialog, null);
    super.setContentView(localView, new ViewGroup.LayoutParams(-2, -2));
    this.recyclerView = ((RecyclerView)localView.findViewById(R.id.log_choose_list));
    // 33554432 is View.SCROLLBARS_OUTSIDE_OVERLAY.
    this.recyclerView.setScrollBarStyle(33554432);
    this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.context));
    this.confirmButton = ((Button)localView.findViewById(R.id.log_choose_ok));
    this.confirmButton.setAllCaps(false);
    this.cancelButton = ((Button)localView.findViewById(R.id.log_choose_cancel));
    this.cancelButton.setAllCaps(false);
    this.selectAllCheckBox = ((CheckBox)localView.findViewById(R.id.log_choose_all));
    this.progressBar = ((ProgressBar)localView.findViewById(R.id.log_choose_progress));
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        NewFileApkDialog.this.dismiss();
      }
    });
    this.confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        NewFileApkDialog.this.onConfirm();
      }
    });
    this.progressBar.setVisibility(0);
    this.titleView = ((TextView)localView.findViewById(R.id.log_choose_title));
    this.titleView.setText(this.context.getString(R.string.log_apps_watch_title));
  }
  
  /**
   * Reads checked state from the items themselves. Before loading the click is ignored. With
   * nothing checked, a toast shows and the dialog stays open.
   */
  private void onConfirm()
  {
    ArrayList localArrayList = new ArrayList();
    if (this.adapter != null)
    {
      Iterator localIterator = this.adapter.getItems().iterator();
      while (localIterator.hasNext())
      {
        LogChooseFileTypeItem localLogChooseFileTypeItem = (LogChooseFileTypeItem)localIterator.next();
        if (localLogChooseFileTypeItem.isChecked) {
          localArrayList.add(localLogChooseFileTypeItem);
        }
      }
      if (localArrayList.size() != 0)
      {
        saveApkSelection(localArrayList);
        return;
      }
      ToastHelper.showToast(this.context, this.context.getString(R.string.log_none_chosen), 1);
    }
  }
  
  /**
   * An absent or empty saved set means all apps are checked, since saveApkSelection stores null
   * for a full selection. Only counts decide "all". Otherwise each saved package name is matched
   * against the rows, and names with no row are ignored.
   */
  private void restoreSelection()
  {
    Set localSet = AppState.getInstance().getStringSet("new_file_apk_from_setting");
    if ((localSet != null) && (localSet.size() != 0))
    {
      if (localSet.size() == this.items.size())
      {
        this.selectAllCheckBox.setChecked(true);
        this.adapter.setAllChecked(true);
      }
      else
      {
        this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_partial);
        List localIndexList = new ArrayList();
        List localList = this.adapter.getItems();
        Iterator localIterator = localSet.iterator();
        while (localIterator.hasNext())
        {
          String localPackageName = (String)localIterator.next();
          for (int i = 0; i < localList.size(); i++)
          {
            if (localPackageName.equals(((LogChooseFileTypeItem)localList.get(i)).packageName)) {
              localIndexList.add(Integer.valueOf(i));
            }
          }
        }
        Iterator localIndexIterator = localIndexList.iterator();
        while (localIndexIterator.hasNext())
        {
          int j = ((Integer)localIndexIterator.next()).intValue();
          ((LogChooseFileTypeItem)localList.get(j)).isChecked = true;
          // Both the item flag and the adapter's state array are set, so the adapter shows the row
          // as checked.
          this.adapter.getCheckedStates()[j] = true;
        }
      }
      this.adapter.notifyDataSetChanged();
    }
    else
    {
      this.selectAllCheckBox.setChecked(true);
      this.adapter.setAllChecked(true);
      this.adapter.notifyDataSetChanged();
    }
    // Attached last, so the setChecked calls above do not trigger it.
    this.selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean)
      {
        if (paramAnonymousBoolean) {
          NewFileApkDialog.this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_all);
        } else {
          NewFileApkDialog.this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_none);
        }
        if (NewFileApkDialog.this.adapter != null)
        {
          NewFileApkDialog.this.adapter.setAllChecked(paramAnonymousBoolean);
          NewFileApkDialog.this.adapter.notifyDataSetChanged();
        }
      }
    });
  }
  
  /**
   * Dismisses first. Package names are deduplicated through the map's keys. A full selection
   * stores null instead: 5 of 5 apps gives null, 3 of 5 gives those 3 names.
   */
  private void saveApkSelection(List<LogChooseFileTypeItem> paramList)
  {
    dismiss();
    HashMap localHashMap = new HashMap();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      LogChooseFileTypeItem localItem = (LogChooseFileTypeItem)localIterator.next();
      localHashMap.put(localItem.packageName, localItem.packageName);
    }
    Set localSet = localHashMap.keySet();
    if (localSet.size() == this.items.size())
    {
      AppState.getInstance().putStringSet("new_file_apk_from_setting", (Set)null);
      return;
    }
    AppState.getInstance().putStringSet("new_file_apk_from_setting", localSet);
  }
  
  /**
   * Always 80% of display height, e.g. (int)(1920 * 0.8) = 1536, applied only while showing.
   */
  public void adjustHeight()
  {
    if (isShowing())
    {
      Window localWindow = getWindow();
      localWindow.getAttributes();
      Display localDisplay = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay();
      WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
      localLayoutParams.height = ((int)(localDisplay.getHeight() * 0.8D));
      localWindow.setAttributes(localLayoutParams);
    }
  }
  
  @Override
  public void show()
  {
    super.show();
    adjustHeight();
  }
  
  /**
   * 0 unchecks select-all, all checks it, and anything else only changes to the partial
   * background. Before loading no listener is attached, so setChecked changes no rows.
   */
  public void updateCheckState(int paramInt)
  {
    if (paramInt == 0)
    {
      this.selectAllCheckBox.setBackgroundResource(R.drawable.log_setting_check_none);
      this.selectAllCheckBox.setChecked(false);
      return;
    }
    if (paramInt == this.items.size())
    {
      this.selectAllCheckBox.setBackgroundResource(R.drawable.log_setting_check_all);
      this.selectAllCheckBox.setChecked(true);
      return;
    }
    this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_partial);
  }
}
