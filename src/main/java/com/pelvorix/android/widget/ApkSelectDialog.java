/*
 * Lets the user choose a subset of apps in a two-group expandable list with a select-all checkbox,
 * and reports the choice to a Listener. Items either arrive preloaded in two lists, or are fetched
 * on a background thread by LogApkLoader. In the second case a Handler brings the result back and
 * places every loaded app in the chosen group. Both paths build the groups, set the select-all
 * state, then call bindCheckbox, which creates the ApkAdapter and hides the progress bar. Confirm
 * passes the checked items to finishSelection, which builds the title and include list and calls
 * onSelected.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvorix.android.pop.app.log.LogApkLoader;
import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastHelper;

import app.filetask.ApkAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApkSelectDialog extends Dialog{

	
	private Context context;
	private String title;
	private Listener listener;
	private Button confirmButton;
	private Button cancelButton;
	private CheckBox selectAllBox;
	private ExpandableListView listView;
	private ApkAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * True when both item lists are supplied up front. When false, init loads apps asynchronously
	 * and never reads the two lists.
	 */
	private boolean preloaded;
	/**
	 * Only created when not preloaded.
	 */
	private Handler handler;
	
	private ArrayList<LogChooseFileTypeItem> firstGroupItems;
	private ArrayList<LogChooseFileTypeItem> secondGroupItems;
	
	/**
	 * Every app the dialog shows, in either mode. Its size is the all-selected count for both the
	 * checkbox and finishSelection.
	 */
	private ArrayList<LogChooseFileTypeItem> loadedItems;
	/**
	 * Filled once by buildGroups or buildLoadedGroups and handed to the adapter as is.
	 */
	private List<LogChooseApkGroupInfo> groups;
	
	/**
	 * groups and loadedItems are created before init because both build paths add to them. loader
	 * is a field initializer, so it already exists when init starts the thread.
	 */
	public ApkSelectDialog(Context context, 
			Listener listener, 
			boolean preloaded, 
			ArrayList<LogChooseFileTypeItem> firstGroupItems, 
			ArrayList<LogChooseFileTypeItem> secondGroupItems) {
		super(context, R.style.LogChooseDialog);
		this.context = context;
		this.listener = listener;
		this.preloaded = preloaded;
		this.firstGroupItems = firstGroupItems;
		this.secondGroupItems = secondGroupItems;
		this.groups = new ArrayList<LogChooseApkGroupInfo>();
		this.loadedItems = new ArrayList<LogChooseFileTypeItem>();
		init();
	}
	
	/**
	 * Maps a selected count onto the select-all box. Zero shows the none image and unchecks the
	 * box. A count equal to loadedItems shows the all image and checks it. Any count in between
	 * only swaps in the partial image and leaves the checked state as it was, so the next tap on
	 * the box toggles from that state.
	 */
	private void updateSelectAll(int selectedCount) {
    if (selectedCount == 0) {
      this.selectAllBox.setBackgroundResource(R.drawable.log_check_none);
      this.selectAllBox.setChecked(false);
    } else if (selectedCount == this.loadedItems.size()) {
      this.selectAllBox.setBackgroundResource(R.drawable.log_check_all);
      this.selectAllBox.setChecked(true);
    } else {
      this.selectAllBox.setBackgroundResource(R.drawable.log_check_partial);
    }
  }
	
	  /**
	   * Dismisses, then picks the some or all title by comparing the count with loadedItems.
	   * include holds each selected package name but is emptied when it is as long as loadedItems.
	   * For example, with 10 apps loaded, 4 selected gives 4 names and the some title, while 10
	   * selected gives an empty list and the all title.
	   */
	  private void finishSelection(int selectedCount, List<LogChooseFileTypeItem> selectedSystemList) {
	    dismiss();
	    if (selectedCount < this.loadedItems.size()) {
	      this.title = this.context.getString(R.string.log_apps_some);
	    } else {
	      this.title = this.context.getString(R.string.log_apps_all);
	    }
	    ArrayList<String> include = new ArrayList<String>();
	    for (LogChooseFileTypeItem item : selectedSystemList) {
	      include.add(item.packageName);
	    }
	    if (include.size() == this.loadedItems.size()) {
	      include.clear();
	    }
	    this.listener.onSelected(this.title, include, selectedSystemList, this.adapter.getUncheckedItems());
	  }
	
    /**
     * Views are created first, since both paths touch selectAllBox and listView. Preloaded lists
     * are merged into loadedItems and bound at once. Otherwise binding waits until the handler
     * receives message 1 carrying the list under AppListData.
     */
    private void init()
    {
      setCanceledOnTouchOutside(false);
      setCancelable(true);
      createView();
      if(preloaded){
    	    loadedItems.addAll(firstGroupItems);
    	    loadedItems.addAll(secondGroupItems);  
    	    buildGroups();
        	bindCheckbox();
      }
      else{
  	        // Created on the thread running the constructor, so handleMessage, which touches the
  	        // views, runs on that thread's looper rather than on the loader thread.
  	        handler = new Handler() {
  	        	@Override
  	        	public void handleMessage(Message msg)
  	        	{
  	        		if(msg.what == 1)
  	        		{
  	        			Bundle b = msg.getData();
  	        			loadedItems.addAll((ArrayList<LogChooseFileTypeItem>) b.getSerializable("AppListData"));
  	        			buildLoadedGroups();
  	        			bindCheckbox();
  	        		}
  	        		super.handleMessage(msg);
  	        	}
  	        };
    	    new Thread(loader).start();
      }
    }
    
    /**
     * Sets the select-all state from the first list's size, then builds chosen and other groups
     * whose children are the caller's lists themselves.
     */
    private void buildGroups()
    {
    	updateCheckState();
    	LogChooseApkGroupInfo chosenGroup = new LogChooseApkGroupInfo();
    	chosenGroup.name = context.getString(R.string.log_apps_chosen);
    	chosenGroup.children = firstGroupItems;
    	chosenGroup.count = firstGroupItems.size();
    	
    	LogChooseApkGroupInfo otherGroup = new LogChooseApkGroupInfo();
    	otherGroup.name = context.getString(R.string.log_apps_other);
    	otherGroup.children = secondGroupItems;
    	otherGroup.count = secondGroupItems.size();
    	
    	groups.add(chosenGroup);
    	groups.add(otherGroup);
    	 	
    }
    
    /**
     * Preloaded mode counts the first group as selected, while loaded mode counts every loaded
     * app. For example, 3 chosen of 8 preloaded shows the partial image, while a loaded list shows
     * all, or none when it is empty.
     */
    private void updateCheckState()
    {
    	int selected = preloaded ? firstGroupItems.size() : loadedItems.size();
    	updateSelectAll(selected);
    }
    
    /**
     * Puts a copy of every loaded app into the chosen group and leaves the other group empty with
     * count 0.
     */
    private List<LogChooseApkGroupInfo> buildLoadedGroups()
    {
    	updateCheckState();
    	LogChooseApkGroupInfo chosenGroup = new LogChooseApkGroupInfo();
    	chosenGroup.name = context.getString(R.string.log_apps_chosen);
    	chosenGroup.children = new ArrayList<LogChooseFileTypeItem>();
    	chosenGroup.children.addAll(loadedItems);
    	chosenGroup.count = chosenGroup.children.size();
    	
    	LogChooseApkGroupInfo otherGroup = new LogChooseApkGroupInfo();
    	otherGroup.name = context.getString(R.string.log_apps_other);
    	otherGroup.children = new ArrayList<LogChooseFileTypeItem>();
    	otherGroup.count = 0;
    	
    	groups.add(chosenGroup);
    	groups.add(otherGroup);   	
    	
    	return groups;
    }
    
    private void createView()
    {
    	View view = InflaterProvider.getInflater(context).inflate(R.layout.log_apk_select_dialog, null);
        super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        confirmButton = (Button)view.findViewById(R.id.apk_select_ok);
        cancelButton = (Button)view.findViewById(R.id.apk_select_cancel);
        selectAllBox = (CheckBox)view.findViewById(R.id.apk_select_all);
        listView = (ExpandableListView)view.findViewById(R.id.apk_select_list);
        progressBar = (ProgressBar)view.findViewById(R.id.apk_select_progress);
        // Releases the adapter and dismisses without calling the listener.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
                if(adapter != null)
				    adapter.release();
				StatisticsManager.getInstance().logEvent("apk_select_cancel", "cancel");
				dismiss();
			}
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				StatisticsManager.getInstance().logEvent("apk_select_click","click");
				confirmSelection();
			}
        });
    }
    
    /**
     * Must run after the groups are built, because setupAdapter hands groups to the adapter. The
     * listener is attached after updateCheckState has already set the box, so that initial
     * setChecked never reaches the adapter. A user toggle sets the matching image and checks or
     * unchecks every item through the adapter.
     */
    private void bindCheckbox()
    {
        setupAdapter();
        selectAllBox.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
        	@Override
           public void onCheckedChanged(CompoundButton compoundbuttons, boolean checked)
           {      	    
                if(checked)
                {
              	    selectAllBox.setBackgroundResource(R.drawable.log_check_all);
              	    
                }
                else
                {
              	  selectAllBox.setBackgroundResource(R.drawable.log_check_none);
                }

                if(adapter != null)
                {
                  adapter.selectAll(checked);
                  adapter.notifyDataSetChanged();
          	}
            }
        }); 
    }
    
    /**
     * The adapter reports each selection change to onSelectionChanged, which keeps the select-all
     * box in step through updateSelectAll.
     */
    private void setupAdapter()
    {
       adapter = new ApkAdapter(context,groups,new ApkAdapter.ApkAdapterListener(){

		@Override
		public void onSelectionChanged(int count) {
			 updateSelectAll(count);
		}
       });
       listView.setAdapter(adapter);
       for(int i = 0; i < adapter.getGroupCount();i++)
       {
    	  listView.expandGroup(i); 
       }
    }
    
    /**
     * With a null adapter, as before loading finishes, the button does nothing. With no checked
     * items it shows a toast and keeps the dialog open.
     */
    private void confirmSelection()
    {
       ArrayList<LogChooseFileTypeItem> selectedList = new ArrayList<LogChooseFileTypeItem>();
       if(adapter != null)
       {
           for(Object item : adapter.getCheckedItems())
           {
        	   selectedList.add((LogChooseFileTypeItem) item);
           }
           int count = selectedList.size();
           if(count == 0)
           {
        	   ToastHelper.showToast(context, context.getString(R.string.log_apps_none_chosen), Toast.LENGTH_LONG);
        	   return;
           }
           else
           {
        	  finishSelection(count,selectedList); 
           }

       }	
    }
    
    // Loads the installed apps off the UI thread and hands them to the handler
    Runnable loader = new Runnable()
    {

		@Override
		public void run() {
			List<LogChooseFileTypeItem> appList = LogApkLoader.loadApps(context);
			// Runs on the worker thread. The list travels in a Bundle as a Serializable, and what
			// is set to 1 to match the handler's check.
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putSerializable("AppListData", (Serializable) appList);
			msg.what = 1;
			msg.setData(data);
			handler.sendMessage(msg);
		}
    	
    };
	
    /**
     * Height is 80% of the default display height on tablets and 90% elsewhere. Nothing happens
     * unless the dialog is showing, so show calls this after super.show.
     */
    public void resizeWindow()
    {
      if(this.isShowing())
      {	           
          Window w = this.getWindow();
          WindowManager.LayoutParams lp = w.getAttributes();      
          
          WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
          Display display = wm.getDefaultDisplay();      
          lp = w.getAttributes();
          
          if(DeviceUtils.isTablet(context))
          {
      	         lp.height = (int)(display.getHeight() * 0.8);
          } 
          else
          {
      	   lp.height = (int)(display.getHeight() * 0.9);
          }
          w.setAttributes(lp);       
      }
    }
      
    @Override
    public void show() {
    	super.show();
    	resizeWindow();
    }
    
    public OnKeyListener keyListener = new OnKeyListener()
	{
		public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
			// Releases the adapter on the first back event only. Returning false lets the dialog
			// still handle back and cancel.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
                if(adapter != null)
				    adapter.release();
			}
			return false;	
		}
		 
	 };
    
	/**
	 * included_app_list is empty when every loaded app was selected. The last two arguments are
	 * the selected items and the adapter's unchecked items.
	 */
	public interface Listener {
		void onSelected(String log_file_name
				, ArrayList<String> included_app_list
				, List<LogChooseFileTypeItem> app_list
				, List<LogChooseFileTypeItem> excluded_app_list);
	}
}
