/*
 * A drop target standing for one entry of the activity's TabPageList, picked by position, that
 * shows the page's snapshot and title and receives dragged file lists. acceptDrop and onDragEnd
 * check whether the page's path can take files, and onDragEnd highlights it. onDragStart starts a
 * transfer of the dragged List into that path and, once the transfer reports status 4, refreshes
 * matching device pages on the UI thread. onDrop removes the highlight. getWindowListManager
 * resolves the list on every call from the set activity, else the context.
 */
package com.pelvorix.android.ui.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import app.filetask.WindowInfo;
import app.filetask.TabPageList;
import app.filetask.Task;
import app.filetask.OperationListener;

import java.util.List;

public class DragWindowView extends LinearLayout implements DropTarget {
	
	public DragWindowView(Context context){
		this(context, null);
	}
	
	public DragWindowView(Context context, AttributeSet attrs){
		this(context, attrs, -1);
	}
	
	public DragWindowView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * Local paths qualify; network paths only below the network root; cloud paths only when an
	 * account resolves for them; a null path never qualifies.
	 */
	private boolean isValidSource(WindowInfo windowInfo)
	{
		boolean result;
		
		String path = windowInfo.getPath();
		
		if(path == null)
			result = false;
		else
		{
			result = FileUtils.isLocalPath(path)
					|| (FileUtils.isNetPath(path) && !FileUtils.isNetRootPath(path))
					|| (FileUtils.isCloudPath(path) && FileUtils.getCloudAccount(path) != null);
		}
		
		return result;
	}
	
	private void initViews()
	{
		LayoutInflater inflater = InflaterProvider.getInflater(context);
		// Inflated without a parent and then added, so this view always holds exactly one child
		// container.
		View view = inflater.inflate(R.layout.window_item_container, null);
		addView(view);
		nameLabel = (TextView) view.findViewById(R.id.win_label);
		nameLabel.setText(R.string.common_new_windows);
		
		iconView = (ImageView) view.findViewById(R.id.win_icon);
		sizeLabel = (TextView) view.findViewById(R.id.win_size);
		
	}
	
	public void refreshPreview()
	{
		int count = getWindowListManager().getCount();
		// An out-of-range position, e.g. position 2 with count 2, leaves the preview untouched.
		if(position >= count)
			return;
		
		WindowInfo windowInfo = getWindowListManager().getPage(position);
		
		nameLabel.setVisibility(View.INVISIBLE);
		
		if(activity != null)
		{
			Bitmap thumbnail = activity.getWindowSnapshot(position);
			if(thumbnail != null)
				iconView.setImageBitmap(thumbnail);
		}
		
		// Padding is read before the background changes because setting a background can replace
		// the view's padding with the drawable's; restoring it keeps the thumbnail inset
		// unchanged.
		int paddingTop = iconView.getPaddingTop();
		int paddingBottom = iconView.getPaddingBottom();
		int paddingLeft = iconView.getPaddingLeft();
		int paddingRight = iconView.getPaddingRight();
		iconView.setBackgroundDrawable(null);
		iconView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		sizeLabel.setText(windowInfo.getTitle(context));
	}
	
	@Override
	public boolean acceptDrop(DragObject dragObject, int x, int y, int xOffset,
			int yOffset, DragEvent dragEvent, Object dataToDrop) {
		
		return isValidSource(getWindowListManager().getPage(position));	
	}

	@Override
	public void onDragEnd(DragObject dragObject, int x, int y, int xOffset,
			int yOffset, DragEvent dragEvent, Object dataToDrop) {
		WindowInfo windowInfo = getWindowListManager().getPage(position);
		
		int paddingTop = iconView.getPaddingTop();
		int paddingBottom = iconView.getPaddingBottom();
		int paddingLeft = iconView.getPaddingLeft();
		int paddingRight = iconView.getPaddingRight();
		if(!isValidSource(windowInfo))
		{
			// A page that cannot take files gets the plain background, one that can gets the
			// current-window one.
			iconView.setBackgroundResource(R.drawable.window_item_bg);
			iconView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		else
		{
			iconView.setBackgroundResource(R.drawable.current_window_item_bg);
			iconView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			
			String curPath = getWindowListManager().getCurrentWindow().getPath();//当前菜分窗的路径
			// The label shows only on a valid page whose path differs from the current window's.
			if(curPath != null && !curPath.equals(windowInfo.getPath()))
				nameLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDragOver(DragObject dragObject, int x, int y, int xOffset,
			int yOffset, DragEvent dragEvent, Object dataToDrop) {		
	}

	@Override
	public void onDragStart(DragObject dragObject, int x, int y, int xOffset,
			int yOffset, DragEvent dragEvent, Object dataToDrop) {		
		
		String curPath = getWindowListManager().getCurrentWindow().getPath();//当前菜分窗的路径
				
		if(curPath != null)
		{
			WindowInfo windowInfo = getWindowListManager().getPage(position);
			final String path = windowInfo.getPath();
			// Resolved the same way as getWindowListManager; it stays null when neither source is
			// an explorer activity, which disables the later refresh.
			final FileExplorerActivity explorer = activity != null ? activity
					: (context instanceof FileExplorerActivity ? (FileExplorerActivity) context : null);
			
			// Dragging onto the page already showing the current path starts no transfer.
			if(!curPath.equals(windowInfo.getPath()))
			{
				FsEntry dst = FileObjectFactory.getInstance().getFileObject(windowInfo.getPath());
				// The drag data must be a List, since it is cast unchecked and handed to the
				// transfer.
				FileOperationUtils.transferFiles((Activity) getContext(), (List) dataToDrop, dst, true, true, new OperationListener() {
					
					@Override
					public void onStatusChanged(Task task, int opType, int status) {
						// Only status 4 with a resolved explorer triggers the refresh; other
						// statuses are ignored.
						if(status==4 && explorer != null){
							explorer.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {	//更新相应新建菜分窗
									try{
										// Iterates devicePages while holding its own lock.
										synchronized (explorer.devicePages) {
											List<BaseDevicePage> l=explorer.devicePages;
											
											for(int i=0;i<l.size();++i){
												BaseDevicePage p=l.get(i);
												if(path.equals(p.getPath())){
													// The page at the current index reloads now; other
													// pages with the same path are only flagged to
													// reload later.
													if(i==getWindowListManager().getCurrentIndex()){
														p.refresh(true);
													}else{
														p.setNeedRefresh(true);	
													}
												}
											}
											
											// Local targets also set the activity-wide flag that
											// local files changed.
											if(FileUtils.isLocalPath(path)){
												FileExplorerActivity.setLocalFilesChanged(true);
											}
										}
									}catch(Exception ex){
										ex.printStackTrace();
									}
								}
							
							});
						}
					}
				}, true);
			}
		}
	}

	@Override
	public void onDrop(DragObject dragObject, int x, int y, int xOffset,
			int yOffset, DragEvent dragEvent, Object dataToDrop) {
		int paddingTop = iconView.getPaddingTop();
		int paddingBottom = iconView.getPaddingBottom();
		int paddingLeft = iconView.getPaddingLeft();
		int paddingRight = iconView.getPaddingRight();
		// Clears the highlight set by onDragEnd and hides the label again.
		iconView.setBackgroundDrawable(null);
		iconView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		nameLabel.setVisibility(View.INVISIBLE);
	}
	
	public TabPageList getWindowListManager()
	{
		TabPageList wlm;
		if(activity != null)
			wlm = activity.getTabPageList();
		else if(context instanceof FileExplorerActivity)
			wlm = ((FileExplorerActivity)context).getTabPageList();
		else
			wlm = new TabPageList();
		return wlm;
	}
	
	public void setActivity(FileExplorerActivity activity)
	{
		this.activity = activity;
	}
	
	private TextView nameLabel;
	private ImageView iconView;
	private TextView sizeLabel;
	private Context context;
	
	private FileExplorerActivity activity;
	
	/**
	 * Index into the TabPageList; defaults to 0 until setPosition is called.
	 */
	private int position;
	
	public void setPosition(int position)
	{
		this.position = position;
	}
}
