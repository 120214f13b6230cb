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

/**
 * Dialog for picking file types from the supplied items. The choice is reported through
 * SelectCallback only once at least one type is checked.
 */
public class FileTypeDialog extends Dialog
{
  private Button cancelButton;
  private SelectCallback callback;
  private Button confirmButton;
  private Context context;
  public DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
  {
    public boolean onKey(DialogInterface paramDialogInterface, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent)
    {
      // Key code 4 is the back key. A zero repeat count reacts only to the first press, not to
      // auto-repeat while the key is held.
      if ((paramAnonymousInt == 4) && (paramAnonymousKeyEvent.getRepeatCount() == 0) && (FileTypeDialog.this.adapter != null)) {
        FileTypeDialog.this.adapter.restore();
      }
      // Returning false leaves the back key to the dialog's normal handling, so it still closes.
      return false;
    }
  };
  private List<LogChooseFileTypeItem> items;
  private TextView titleView;
  
  public FileTypeDialog(Context paramContext, SelectCallback paramSelectCallback, List<LogChooseFileTypeItem> paramList)
  {
    super(paramContext, R.style.LogChooseDialog);
    this.context = paramContext;
    this.callback = paramSelectCallback;
    this.items = paramList;
    init();
  }
  
  /**
   * Runs only after confirmAll has filled checkedIndices and typeIndex; paramInt is the number of
   * checked items. The dialog is dismissed before the callback runs.
   */
  private void applySelection(int paramInt, List<LogChooseFileTypeItem> paramList)
  {
    dismiss();
    updateSummary(paramInt);
    HashMap localHashMap = new HashMap();
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      LogChooseFileTypeItem localItem = (LogChooseFileTypeItem)localIterator.next();
      // The type is both key and value, so duplicate types in the selection collapse into one
      // entry.
      localHashMap.put(localItem.getType(), localItem.getType());
    }
    // This list has every flag cleared and is then re-marked from checkedIndices, so every index
    // there must be within this list's size.
    List localList = LogApkLoader.getFileTypeItems(this.context);
    Iterator localTypeIterator = localList.iterator();
    while (localTypeIterator.hasNext()) {
      ((LogChooseFileTypeItem)localTypeIterator.next()).isChecked = false;
    }
    int[] arrayOfInt = this.checkedIndices;
    int j = arrayOfInt.length;
    for (int i = 0; i < j; i++) {
      ((LogChooseFileTypeItem)localList.get(arrayOfInt[i])).isChecked = true;
    }
    this.callback.onSelected(this.summary, localHashMap, localList);
  }
  
  private RecyclerView recyclerView;
  private int typeIndex;
  private FileTypeAdapter adapter;
  private CheckBox selectAllCheckBox;
  private String summary;
  private int[] checkedIndices;
  
  private void init()
  {
    setCanceledOnTouchOutside(false);
    setCancelable(true);
    initViews();
    setupListeners();
  }
  
  /**
   * paramInt is the checked count. From 1 to size-1 the summary is the name at typeIndex, plus an
   * extra suffix when more than one is checked; 3 of 5 checked gives name and suffix. All checked
   * gives the single all-types string. Zero or more than size leaves summary unchanged.
   */
  private void updateSummary(int paramInt)
  {
    List localList = this.adapter.getItems();
    if ((paramInt >= 1) && (paramInt < localList.size()))
    {
      boolean bool = (paramInt > 1) && (paramInt < localList.size());
      String[] arrayOfString = this.context.getResources().getStringArray(R.array.new_file_notify_types);
      for (int k = 0; k < localList.size(); k++)
      {
        if (bool) {
          this.summary = (arrayOfString[this.typeIndex] + "," + this.context.getString(R.string.log_types_more));
        } else {
          this.summary = arrayOfString[this.typeIndex];
        }
      }
    }
    else if (paramInt == localList.size())
    {
      this.summary = this.context.getString(R.string.log_types_all);
    }
  }
  
  private void initViews()
  {
    View localView = InflaterProvider.from(this.context).inflate(R.layout.log_choose_dialog, null);
    // -2 is WRAP_CONTENT for width and height; the height is replaced later by adjustHeight.
    super.setContentView(localView, new ViewGroup.LayoutParams(-2, -2));
    this.recyclerView = ((RecyclerView)localView.findViewById(R.id.log_choose_list));
    this.cancelButton = ((Button)localView.findViewById(R.id.log_choose_ok));
    this.confirmButton = ((Button)localView.findViewById(R.id.log_choose_cancel));
    this.selectAllCheckBox = ((CheckBox)localView.findViewById(R.id.log_choose_all));
    this.titleView = ((TextView)localView.findViewById(R.id.log_choose_title));
  }
  
  /**
   * Counts checked items to set the select-all box from the items alone, before the adapter
   * exists.
   */
  private void refreshSelectAll()
  {
    int i = 0;
    Iterator localIterator = this.items.iterator();
    while (localIterator.hasNext())
    {
      if (((LogChooseFileTypeItem)localIterator.next()).isChecked) {
        i++;
      }
    }
    updateCheckState(i);
  }
  
  private void setupListeners()
  {
    this.selectAllCheckBox.setVisibility(0);
    // Runs before the adapter is created and before the select-all listener is attached. Attaching
    // the listener first would make setChecked reach a null adapter.
    refreshSelectAll();
    this.titleView.setText(this.context.getString(R.string.log_types_title));
    this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.context));
    this.adapter = new FileTypeAdapter(this.context, this.items, new SelectableAdapter.ItemClickListener()
    {
      public void onCheckedCountChanged(int paramAnonymousInt)
      {
        FileTypeDialog.this.updateCheckState(paramAnonymousInt);
      }
    });
    this.recyclerView.setAdapter(this.adapter);
    this.selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean paramAnonymousBoolean)
      {
        // Toggling select-all overrides every row, so a partial selection is lost.
        if (paramAnonymousBoolean) {
          FileTypeDialog.this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_all);
        } else {
          FileTypeDialog.this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_none);
        }
        FileTypeDialog.this.adapter.setAllChecked(paramAnonymousBoolean);
        FileTypeDialog.this.adapter.notifyDataSetChanged();
      }
    });
    this.confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        FileTypeDialog.this.adapter.restore();
        StatisticsManager.getInstance().reportEvent("filetype_select_click", "click");
        FileTypeDialog.this.dismiss();
      }
    });
    this.cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        StatisticsManager.getInstance().reportEvent("filetype_select_cancel", "cancel");
        FileTypeDialog.this.confirmAll();
      }
    });
  }
  
  /**
   * Acts only while the dialog is showing, which is why show() calls it after super.show().
   * Landscape is tested before tablet, so a landscape tablet gets 0.6. On a 1920 px tall portrait
   * tablet the height is (int)(1920 * 0.683) = 1311; a phone gets 1536.
   */
  public void adjustHeight()
  {
    if (isShowing())
    {
      Window localWindow = getWindow();
      localWindow.getAttributes();
      Display localDisplay = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay();
      WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
      boolean bool = DeviceUtils.isTablet(this.context);
      if (DeviceUtils.isLandscape(this.context)) {
        localLayoutParams.height = ((int)(localDisplay.getHeight() * 0.6D));
      } else if (bool) {
        localLayoutParams.height = ((int)(localDisplay.getHeight() * 0.683D));
      } else {
        localLayoutParams.height = ((int)(localDisplay.getHeight() * 0.8D));
      }
      localWindow.setAttributes(localLayoutParams);
    }
  }
  
  /**
   * Records, for each checked item, its position in items, matched by textId. With items A, B, C
   * and B, C checked, checkedIndices is {1, 2}. An empty selection shows a toast and keeps the
   * dialog open without calling back.
   */
  private void confirmAll()
  {
    ArrayList localArrayList = new ArrayList();
    List localList = this.adapter.getCheckedItems();
    Iterator localIterator = localList.iterator();
    while (localIterator.hasNext())
    {
      LogChooseFileTypeItem localLogChooseFileTypeItem = (LogChooseFileTypeItem)localIterator.next();
      // Copies the adapter's checked state into the item objects handed to the callback.
      localLogChooseFileTypeItem.isChecked = true;
      localArrayList.add(localLogChooseFileTypeItem);
    }
    Object localObject1 = new int[localList.size()];
    this.checkedIndices = ((int[])localObject1);
    int i = 0;
    while (i < this.items.size())
    {
      LogChooseFileTypeItem localLogChooseFileTypeItem = (LogChooseFileTypeItem)this.items.get(i);
      localObject1 = localLogChooseFileTypeItem.textId;
      int j = 0;
      while (j < localList.size())
      {
        if (((String)localObject1).equals(((LogChooseFileTypeItem)localList.get(j)).textId))
        {
          // Slot j follows the order of the checked list, not of items. A checked item whose
          // textId matches no item leaves its slot at 0.
          this.checkedIndices[j] = i;
          break;
        }
        j += 1;
      }
      i += 1;
    }
    i = localArrayList.size();
    if (i == 0)
    {
      ToastHelper.showToast(this.context, this.context.getString(R.string.log_none_chosen), 1);
      return;
    }
    if (this.checkedIndices.length > 0) {
      // Must be set before applySelection, since updateSummary reads typeIndex.
      this.typeIndex = LogApkLoader.getTypeIndex(this.checkedIndices);
    }
    applySelection(i, localArrayList);
  }
  
  @Override
  public void show()
  {
    super.show();
    adjustHeight();
  }
  
  /**
   * paramInt is the checked count. 0 unchecks select-all and the full item count checks it, which
   * fires its listener when the state changes. Anything between only swaps to the partial
   * background and keeps the old checked state.
   */
  public void updateCheckState(int paramInt)
  {
    if (paramInt == 0)
    {
      this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_none);
      this.selectAllCheckBox.setChecked(false);
      return;
    }
    if (paramInt == this.items.size())
    {
      this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_all);
      this.selectAllCheckBox.setChecked(true);
      return;
    }
    this.selectAllCheckBox.setBackgroundResource(R.drawable.log_check_partial);
  }
  
  public static abstract interface SelectCallback
  {
    /**
     * Receives the summary text, a map whose keys and values are both the selected types, and the
     * LogApkLoader list with isChecked set for the selection.
     */
    public abstract void onSelected(String paramString, HashMap<Integer, Integer> paramHashMap, List<LogChooseFileTypeItem> paramList);
  }
}
