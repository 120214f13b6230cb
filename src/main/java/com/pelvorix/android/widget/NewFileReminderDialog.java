/*
 * Shows new-file types in a list with a fast scroller and a checkbox to stop future reminders, and
 * on confirm saves the checked types through LogApkLoader.saveFileTypes. init builds the views and
 * the adapter over the given items, then setupListeners wires the scroller and both buttons. When
 * the checkbox is ticked, either button stores key_log_set_new_file_reminder_alert as true. Cancel
 * also restores the adapter and closes, while confirm goes through onConfirm, which keeps the
 * dialog open with a toast when nothing is checked. show sizes the window by orientation and
 * device class.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.widget.Toast;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.app.log.LogApkLoader;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.ui.view.ToastHelper;

import app.filetask.NewFileTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NewFileReminderDialog extends Dialog
{
  private NewFileTypeAdapter adapter;
  private Button cancelButton;
  private Button confirmButton;
  private Context context;
  /**
   * Can be null if the layout lacks the view, which is why setupListeners checks it first.
   */
  protected VerticalRecyclerViewFastScroller fastScroller;
  public DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
  {
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
      // Back key, first press only. The adapter's restore runs, and returning false lets
      // the dialog still close.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (NewFileReminderDialog.this.adapter != null)) {
        NewFileReminderDialog.this.adapter.restore();
      }
      return false;
    }
  };
  private List<LogChooseFileTypeItem> items;
  private RecyclerView recyclerView;
  private CheckBox remindCheckBox;
  
  public NewFileReminderDialog(Context context, List<LogChooseFileTypeItem> items)
  {
    super(context, R.style.LogChooseDialog);
    this.context = context;
    this.items = items;
    init();
  }
  
  private void init()
  {
    setCanceledOnTouchOutside(false);
    setCancelable(true);
    initViews();
    setupListeners();
  }
  
  private void initViews()
  {
    View view = InflaterProvider.from(this.context).inflate(R.layout.log_type_reminder_dialog, null);
    super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.type_reminder_list));
    this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.context));
    // The adapter is built here, during view setup, so setupListeners and the key listener can use
    // it.
    this.adapter = new NewFileTypeAdapter(this.context, this.items);
    this.recyclerView.setAdapter(this.adapter);
    this.confirmButton = ((Button)view.findViewById(R.id.type_reminder_ok));
    this.cancelButton = ((Button)view.findViewById(R.id.type_reminder_cancel));
    this.remindCheckBox = ((CheckBox)view.findViewById(R.id.type_reminder_never));
    this.fastScroller = ((VerticalRecyclerViewFastScroller)view.findViewById(R.id.type_reminder_fast_scroller));
  }
  
  /**
   * Copies the adapter's checked items into a new list and stops with a toast, leaving the dialog
   * open, when that list is empty.
   */
  private void onConfirm()
  {
    ArrayList checkedItems = new ArrayList();
    Iterator iterator = this.adapter.getCheckedItems().iterator();
    while (iterator.hasNext())
    {
      LogChooseFileTypeItem item = (LogChooseFileTypeItem)iterator.next();
      checkedItems.add(item);
    }
    if (checkedItems.size() == 0)
    {
      ToastHelper.showToast(this.context, this.context.getString(R.string.log_none_chosen), Toast.LENGTH_LONG);
      return;
    }
    saveFileTypes(checkedItems);
  }
  
  /**
   * Closes first, then builds a map with each type as both key and value, so duplicate types
   * collapse into one entry before it is saved. A confirmation toast follows the save.
   */
  private void saveFileTypes(ArrayList<LogChooseFileTypeItem> checkedItems)
  {
    dismiss();
    HashMap types = new HashMap();
    Iterator iterator = checkedItems.iterator();
    while (iterator.hasNext())
    {
      LogChooseFileTypeItem item = (LogChooseFileTypeItem)iterator.next();
      types.put(item.getType(), item.getType());
    }
    LogApkLoader.saveFileTypes(this.context, types);
    ToastHelper.showToast(this.context, this.context.getString(R.string.log_reminder_saved), Toast.LENGTH_LONG);
  }
  
  private void setupListeners()
  {
    if (this.fastScroller != null)
    {
      this.fastScroller.setRecyclerView(this.recyclerView);
      // Below API 14 the scroller is GONE and the native scrollbar is used. Otherwise the
      // scroller follows scroll events and starts INVISIBLE, and the native bar is turned off
      // so only one shows.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      {
        this.fastScroller.setVisibility(View.GONE);
        this.recyclerView.setVerticalScrollBarEnabled(true);
      }
      else
      {
        this.recyclerView.addOnScrollListener(this.fastScroller.getOnScrollListener());
        this.fastScroller.setVisibility(View.INVISIBLE);
        this.recyclerView.setVerticalScrollBarEnabled(false);
      }
    }
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        NewFileReminderDialog.this.adapter.restore();
        StatisticsManager.getInstance().reportEvent("filetype_newfile_dialog_cancel", "cancel");
        // The flag is only ever set to true here; nothing in this dialog clears it.
        if (NewFileReminderDialog.this.remindCheckBox.isChecked())
        {
          AppState.getInstance().putBoolean("key_log_set_new_file_reminder_alert", true);
          StatisticsManager.getInstance().reportEvent("filetype_newfile_dialog_noremind", "noremind");
        }
        NewFileReminderDialog.this.dismiss();
      }
    });
    this.confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        StatisticsManager.getInstance().reportEvent("filetype_newfile_dialog_click", "click");
        // The flag is stored before onConfirm runs, so it is kept even when onConfirm finds
        // nothing checked and the dialog stays open.
        if (NewFileReminderDialog.this.remindCheckBox.isChecked())
        {
          AppState.getInstance().putBoolean("key_log_set_new_file_reminder_alert", true);
          StatisticsManager.getInstance().reportEvent("filetype_newfile_dialog_noremind", "noremind");
        }
        NewFileReminderDialog.this.onConfirm();
      }
    });
  }
  
  /**
   * Landscape wins over tablet, so any landscape device gets 0.6; a portrait phone with a
   * 1280-pixel display gives int(1280 × 0.9) = 1152.
   */
  public void adjustHeight()
  {
    if (isShowing())
    {
      Window window = getWindow();
      window.getAttributes();
      Display display = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay();
      WindowManager.LayoutParams params = window.getAttributes();
      boolean tablet = DeviceUtils.isTablet(this.context);
      if (DeviceUtils.isLandscape(this.context)) {
        params.height = ((int)(display.getHeight() * 0.6D));
      } else if (tablet) {
        params.height = ((int)(display.getHeight() * 0.8D));
      } else {
        params.height = ((int)(display.getHeight() * 0.9D));
      }
      window.setAttributes(params);
    }
  }
  
  @Override
  public void show()
  {
    // adjustHeight checks isShowing, so it only takes effect after super.show.
    super.show();
    adjustHeight();
  }
}
