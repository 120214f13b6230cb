/*
 * Shows a list of file types with a select-all checkbox. Once the user confirms, it hands a
 * summary string, a map of the chosen types and a refreshed type list to a SelectCallback. The
 * constructor inflates the views and wires the listeners, and the adapter reports checked-count
 * changes back to updateCheckState, which keeps the select-all box in step. confirmAll fills
 * checkedIndices and typeIndex before applySelection reads them, so those fields only hold
 * meaningful values after a confirm. show calls adjustHeight after super.show because adjustHeight
 * does nothing until the dialog is showing.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.log.LogApkLoader;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastHelper;

import app.filetask.FileTypeAdapter;
import app.filetask.SelectableAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileTypeDialog extends Dialog
{
  private Button cancelButton;
  private SelectCallback callback;
  private Button confirmButton;
  /**
   * Used for inflating the layout, reading string resources and arrays, showing toasts and looking
   * up the window service.
   */
  private Context context;
  /**
   * Returning false leaves the key unconsumed, so the dialog's normal back handling still closes
   * it after the adapter's restore has run.
   */
  public DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
  {
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
      // A zero repeat count reacts only to the first press, not to
      // auto-repeat while the key is held.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (FileTypeDialog.this.adapter != null)) {
        FileTypeDialog.this.adapter.restore();
      }
      return false;
    }
  };
  private List<LogChooseFileTypeItem> items;
  private TextView titleView;
  
  /**
   * The items list is kept by reference and later given to the adapter, so the adapter's checked
   * flags and this list are the same objects.
   */
  public FileTypeDialog(Context context, SelectCallback callback, List<LogChooseFileTypeItem> items)
  {
    super(context, R.style.LogChooseDialog);
    this.context = context;
    this.callback = callback;
    this.items = items;
    init();
  }
  
  /**
   * Runs only after confirmAll has filled checkedIndices and typeIndex; checkedCount is the number of
   * checked items. The dialog is dismissed before the callback runs.
   */
  private void applySelection(int checkedCount, List<LogChooseFileTypeItem> selectedItems)
  {
    dismiss();
    updateSummary(checkedCount);
    // Each type is used as both key and value, so items that share a type collapse into a single
    // entry.
    HashMap selectedTypes = new HashMap();
    Iterator iterator = selectedItems.iterator();
    while (iterator.hasNext())
    {
      LogChooseFileTypeItem item = (LogChooseFileTypeItem)iterator.next();
      selectedTypes.put(item.getType(), item.getType());
    }
    // The flags of the list returned here are cleared and then set from checkedIndices. Those
    // indices are positions in this dialog's items list, applied to this returned list.
    List typeItems = LogApkLoader.getFileTypeItems(this.context);
    Iterator typeIterator = typeItems.iterator();
    while (typeIterator.hasNext()) {
      ((LogChooseFileTypeItem)typeIterator.next()).isChecked = false;
    }
    int[] indices = this.checkedIndices;
    int j = indices.length;
    for (int i = 0; i < j; i++) {
      ((LogChooseFileTypeItem)typeItems.get(indices[i])).isChecked = true;
    }
    this.callback.onSelected(this.summary, selectedTypes, typeItems);
  }
  
  private RecyclerView recyclerView;
  /**
   * Set in confirmAll from LogApkLoader.getTypeIndex; updateSummary uses it as the index into the
   * new_file_notify_types array.
   */
  private int typeIndex;
  private FileTypeAdapter adapter;
  private CheckBox selectAllCheckBox;
  /**
   * Null until updateSummary first assigns it during a confirm.
   */
  private String summary;
  /**
   * One slot per checked adapter item, holding that item's position in items.
   */
  private int[] checkedIndices;
  
  private void init()
  {
    // Touches outside the dialog don't close it, but the back key still does.
    setCanceledOnTouchOutside(false);
    setCancelable(true);
    initViews();
    setupListeners();
  }
  
  /**
   * checkedCount is the checked count. From 1 to size-1 the summary is the name at typeIndex, plus an
   * extra suffix when more than one is checked; 3 of 5 checked gives name and suffix. All checked
   * gives the single all-types string. Zero or more than size leaves summary unchanged.
   */
  private void updateSummary(int checkedCount)
  {
    // Counts are compared against the adapter's list size, not the size of items.
    List adapterItems = this.adapter.getItems();
    if ((checkedCount >= 1) && (checkedCount < adapterItems.size()))
    {
      boolean several = (checkedCount > 1) && (checkedCount < adapterItems.size());
      String[] typeNames = this.context.getResources().getStringArray(R.array.new_file_notify_types);
      for (int k = 0; k < adapterItems.size(); k++)
      {
        if (several) {
          this.summary = (typeNames[this.typeIndex] + "," + this.context.getString(R.string.log_types_more));
        } else {
          this.summary = typeNames[this.typeIndex];
        }
      }
    }
    else if (checkedCount == adapterItems.size())
    {
      this.summary = this.context.getString(R.string.log_types_all);
    }
  }
  
  private void initViews()
  {
    View view = InflaterProvider.from(this.context).inflate(R.layout.log_choose_dialog, null);
    // The height is replaced later by adjustHeight.
    super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.log_choose_list));
    // The field named cancelButton holds the log_choose_ok view and confirmButton holds
    // log_choose_cancel; the click listeners in setupListeners are attached through these fields.
    this.cancelButton = ((Button)view.findViewById(R.id.log_choose_ok));
    this.confirmButton = ((Button)view.findViewById(R.id.log_choose_cancel));
    this.selectAllCheckBox = ((CheckBox)view.findViewById(R.id.log_choose_all));
    this.titleView = ((TextView)view.findViewById(R.id.log_choose_title));
  }
  
  /**
   * Counts the isChecked flags in items so the select-all box reflects the starting data, for
   * example 2 of 5 checked gives the partial background.
   */
  private void refreshSelectAll()
  {
    int checkedCount = 0;
    Iterator iterator = this.items.iterator();
    while (iterator.hasNext())
    {
      if (((LogChooseFileTypeItem)iterator.next()).isChecked) {
        checkedCount++;
      }
    }
    updateCheckState(checkedCount);
  }
  
  private void setupListeners()
  {
    this.selectAllCheckBox.setVisibility(View.VISIBLE);
    // Runs before the checkbox listener is attached further down, so any setChecked call here
    // cannot reach the adapter, which is still null at this point.
    refreshSelectAll();
    this.titleView.setText(this.context.getString(R.string.log_types_title));
    this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.context));
    this.adapter = new FileTypeAdapter(this.context, this.items, new SelectableAdapter.ItemClickListener()
    {
      public void onCheckedCountChanged(int checkedCount)
      {
        FileTypeDialog.this.updateCheckState(checkedCount);
      }
    });
    this.recyclerView.setAdapter(this.adapter);
    this.selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        if (isChecked) {
          FileTypeDialog.this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_all);
        } else {
          FileTypeDialog.this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_none);
        }
        FileTypeDialog.this.adapter.setAllChecked(isChecked);
        // setAllChecked changes only the data, so a full refresh is needed to redraw every row.
        FileTypeDialog.this.adapter.notifyDataSetChanged();
      }
    });
    // Restores the adapter's earlier state, reports the event and closes without running the
    // callback.
    this.confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        FileTypeDialog.this.adapter.restore();
        StatisticsManager.getInstance().reportEvent("filetype_select_click", "click");
        FileTypeDialog.this.dismiss();
      }
    });
    // Reports the event and runs confirmAll, which either warns about an empty choice or closes
    // the dialog and delivers the result.
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        StatisticsManager.getInstance().reportEvent("filetype_select_cancel", "cancel");
        FileTypeDialog.this.confirmAll();
      }
    });
  }
  
  /**
   * Sizes the window to a fraction of the display height. Landscape is tested first, so a tablet
   * in landscape also gets 0.6; for example, a 1920-pixel portrait phone display gives int(1920 ×
   * 0.8) = 1536.
   */
  public void adjustHeight()
  {
    if (isShowing())
    {
      Window window = getWindow();
      window.getAttributes();
      // "window" is the value of Context.WINDOW_SERVICE.
      Display display = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay();
      WindowManager.LayoutParams params = window.getAttributes();
      boolean tablet = DeviceUtils.isTablet(this.context);
      if (DeviceUtils.isLandscape(this.context)) {
        params.height = ((int)(display.getHeight() * 0.6D));
      } else if (tablet) {
        params.height = ((int)(display.getHeight() * 0.683D));
      } else {
        params.height = ((int)(display.getHeight() * 0.8D));
      }
      window.setAttributes(params);
    }
  }
  
  /**
   * Collects the adapter's checked items, marks each as checked, then maps each checked item back
   * to its position in items by matching textId. It stops with a toast when nothing is checked;
   * otherwise it derives typeIndex and passes the count and items to applySelection.
   */
  private void confirmAll()
  {
    ArrayList selectedItems = new ArrayList();
    List checkedItems = this.adapter.getCheckedItems();
    Iterator iterator = checkedItems.iterator();
    while (iterator.hasNext())
    {
      LogChooseFileTypeItem item = (LogChooseFileTypeItem)iterator.next();
      item.isChecked = true;
      selectedItems.add(item);
    }
    // If a checked item's textId matches nothing in items, its slot keeps the default 0.
    Object value = new int[checkedItems.size()];
    this.checkedIndices = ((int[])value);
    int i = 0;
    while (i < this.items.size())
    {
      LogChooseFileTypeItem item = (LogChooseFileTypeItem)this.items.get(i);
      value = item.textId;
      int j = 0;
      while (j < checkedItems.size())
      {
        if (((String)value).equals(((LogChooseFileTypeItem)checkedItems.get(j)).textId))
        {
          this.checkedIndices[j] = i;
          break;
        }
        j += 1;
      }
      i += 1;
    }
    i = selectedItems.size();
    // With nothing chosen the dialog stays open and the callback is not called.
    if (i == 0)
    {
      ToastHelper.showToast(this.context, this.context.getString(R.string.log_none_chosen), Toast.LENGTH_LONG);
      return;
    }
    if (this.checkedIndices.length > 0) {
      this.typeIndex = LogApkLoader.getTypeIndex(this.checkedIndices);
    }
    applySelection(i, selectedItems);
  }
  
  @Override
  public void show()
  {
    // super.show must come first, because adjustHeight returns early unless isShowing is true.
    super.show();
    adjustHeight();
  }
  
  /**
   * checkedCount is the checked count. 0 unchecks select-all and the full item count checks it, which
   * fires its listener when the state changes. Anything between only swaps to the partial
   * background and keeps the old checked state.
   */
  public void updateCheckState(int checkedCount)
  {
    if (checkedCount == 0)
    {
      this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_none);
      this.selectAllCheckBox.setChecked(false);
      return;
    }
    // Compares against this.items, while updateSummary compares against the adapter's list.
    if (checkedCount == this.items.size())
    {
      this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_all);
      this.selectAllCheckBox.setChecked(true);
      return;
    }
    this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_partial);
  }
  
  /**
   * The map passed to onSelected has each chosen type as both key and value.
   */
  public static abstract interface SelectCallback
  {
    public abstract void onSelected(String summary, HashMap<Integer, Integer> types, List<LogChooseFileTypeItem> typeItems);
  }
}
