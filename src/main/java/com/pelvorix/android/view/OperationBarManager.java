/*
 * Keeps pending copy and move selections, each shown as a FileSelectionView, and lays them out in
 * a panel for a file explorer activity. The selection list is static, so it outlives the
 * singleton. release drops the instance, and the next instance points the remaining selections at
 * itself. New selections go to the front. removeFiles prunes entries and drops selections that
 * become empty. The paste button hands every selection to executeOperations, which waits for the
 * navigation drawer to close before pasting into the current directory.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.navigation.NavigationDrawerController;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OperationBarManager {
	/**
	 * Set by addOperation, cleared by clearAll and recomputed by dismissOperation; a menu refresh
	 * is requested after it changes.
	 */
	public static boolean hasPending = false;
	public static boolean enabled = false;
	
	private static OperationBarManager instance = null;
	/**
	 * Static, so selections survive release; index 0 holds the newest selection.
	 */
	private static LinkedList<FileSelectionView> pendingOps = new LinkedList<FileSelectionView>();
	private Activity activity;
	private View rootView;
	private ViewGroup container;
	private View emptyView;
	private FileSelectionView currentOp;

	private OperationBarManager(Activity activity) {
		currentOp = null;
		this.activity = activity;
		rootView = InflaterProvider.from(this.activity).inflate(R.layout.file_selections_list, null);
		container = (ViewGroup) rootView.findViewById(R.id.file_selection_main_linear_layout);
		emptyView = rootView.findViewById(R.id.file_selection_empty);
		
		// Views built under an earlier instance still point at it, so each one is given this
		// manager before being laid out.
		if(pendingOps.size() > 0) {			
			for(int i = 0; i < pendingOps.size(); i++) {
				pendingOps.get(i).setListener(this);	
			}
			refreshViews();
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Once created, the instance keeps the first activity it got; later calls with another
	 * activity get the same instance until release.
	 */
	public static OperationBarManager getInstance(Activity activity) {
		if(instance == null)
			instance = new OperationBarManager(activity);
		
		return instance;		
	}
	
	/**
	 * Only the panel is emptied here; pending selections stay until clearAll.
	 */
	public static void release() {
		if (instance != null) {
			instance.resetView();
		}
		instance = null;
	}
	
	public static void clearAll() {
		pendingOps.clear();
		hasPending = false;
	}
	
	private void refreshViews() {
		// Posted to the UI thread because removeFiles and dismissOperation can be reached from
		// other threads. The container is rebuilt from scratch each time, in list order.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				emptyView.setVisibility(pendingOps.size() == 0 ? View.VISIBLE : View.GONE);
				container.removeAllViews();
				for(int i = 0; i < pendingOps.size(); i++) {
					View rootView = pendingOps.get(i).getRootView();
					// A selection view may still sit in a panel from an earlier instance, and
					// Android refuses to add a child that already has a parent, so it is detached
					// first.
					if(rootView.getParent() != null) {
						((ViewGroup) rootView.getParent()).removeView(rootView);	
					}
					container.addView(rootView);			
				}
			}
		});
	}
		
	public Activity getActivity() {
		return activity;
	}
	
	public FileSelectionView addOperation(List<FsEntry> files, boolean doCopy) {
		synchronized (this) {
			FileSelectionView v = new FileSelectionView(this, files, doCopy);
			// If FileSelectionView.equals matches an existing entry, that entry is dropped, so the
			// same selection appears only once and moves to the front.
			removeOperation(v);
			pendingOps.add(0, v);
			currentOp = v;
			refreshViews();
			hasPending = true;
			if (activity instanceof FileExplorerActivity) {
				FileExplorerActivity explorer = (FileExplorerActivity) activity;
				explorer.invalidateOptionsMenu();
			}
			
			return v;
		}		
	}
	
	public void runNavigation(NavigationDrawerController.DrawerCloseCallback callback) {
		((FileExplorerActivity)activity).runAfterDrawerClosed(callback);
	}
	
	public void removeOperation(FileSelectionView v) {
		FileSelectionView removed = null;
		// Only the last matching entry is kept and removed.
		for(FileSelectionView op : pendingOps) {
			if(op.equals(v)) removed = op;
		}
		if(removed != null) pendingOps.remove(removed);
	}
	
	public void removeFiles(final List<FsEntry> files) {
		synchronized (this) {
			if (pendingOps.size() == 0 || files == null) {
				return;
			}
			
			// The loop runs over a copy in case files is the same list a selection returns, which
			// rows.remove would otherwise change mid-iteration.
			List<FsEntry> copiedFiles = new ArrayList<FsEntry>(files);
			final List<FileSelectionView> changedOps = new ArrayList<FileSelectionView>();
			List<FileSelectionView> removedOps = new ArrayList<FileSelectionView>();
			for (FileSelectionView op : pendingOps) {
				boolean changed = false;
				List<FsEntry> rows = op.getSelectedFiles();
				for (FsEntry file : copiedFiles) {
					if (rows.contains(file)) {
						rows.remove(file);
						changed = true;
					}
				}
				// Example: a selection holding [a, b] loses [a, b] and is dropped without a row
				// refresh; if it loses only [a], it is refreshed.
				if (rows.size() == 0) {
					removedOps.add(op);
					changed = false;
				}
				if (changed) {
					changedOps.add(op);
				}
			}
			// Removal waits until the scan ends so pendingOps is not changed while it is being
			// iterated.
			for (FileSelectionView op : removedOps) {
				if (currentOp == op) currentOp = null;
				pendingOps.remove(op);					
			}
			if (pendingOps.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (FileSelectionView op : changedOps) {
						op.refreshRows();
					}
					refreshViews();
				}
			});
		}
	}
	
	/**
	 * Wraps one list as one-element parallel lists for executeOperations.
	 */
	public void addSingleOperation(List<FsEntry> files, Boolean doCopy) {		
		List<List<FsEntry>> fileList = new ArrayList<List<FsEntry>>();
		List<Boolean> doCopyList = new ArrayList<Boolean>();
		
		fileList.add(files);
		doCopyList.add(doCopy);
		
		executeOperations(fileList, doCopyList);
	}

	/**
	 * files and doCopies are parallel: list i is pasted with flag i. All work runs only after the
	 * drawer has closed.
	 */
	public void executeOperations(final List<List<FsEntry>> files, final List<Boolean> doCopies) {
		runNavigation(new NavigationDrawerController.DrawerCloseCallback() {
			@Override
			public void onClosed(View drawer) {
				final FileExplorerActivity explorer = (FileExplorerActivity) activity;
				String source = FileUtils.normalizePath(explorer.getCurrentPath());
				for (int i = 0; i < files.size(); i++) {
					List<FsEntry> list = files.get(i);
					boolean doCopy = doCopies.get(i);
					// The first entry of each list stands for the whole list. The first failing
					// check shows a toast and returns, skipping this list and every later one.
					if (explorer.getCurrentDirectory() == null || FileUtils.isRestrictedPath(source) || (FileUtils.isRestrictedPath(list.get(0).getPath()) && !FileUtils.isLocalPath(source))) {
						ToastHelper.showMessageIdIn(activity, R.string.path_sdcard_cannot_copy_no, Toast.LENGTH_SHORT);
						return;
					}
					FileOperationUtils.pasteFiles((Activity) explorer, list, explorer.getCurrentDirectory(), doCopy);					
				}

				if (explorer.isDrawerOpen()) {
					explorer.closeDrawer();
				}
			}
		});
	}
		
	/**
	 * pendingOps is left untouched; only the panel is emptied.
	 */
	public void resetView() {
		currentOp = null;
		if(container != null)
			container.removeAllViews();
		emptyView.setVisibility(View.VISIBLE);
	}
	
	public void dismissOperation(FileSelectionView op) {
		boolean isFirst = false;
		synchronized(this) {
			// Whether op was the newest is recorded before removal, because removal shifts the
			// list.
			if (pendingOps.size() > 0 && pendingOps.get(0) == op) {
				isFirst = true;
			}
			if(currentOp == op) currentOp =  null;
			pendingOps.remove(op);
			FileExplorerActivity explorer = (FileExplorerActivity)activity;
			if(pendingOps.size() > 0) {
				hasPending = true;
				explorer.invalidateOptionsMenu();
			} else {				
				hasPending = false;
				explorer.invalidateOptionsMenu();
			}
			refreshViews();
			if (pendingOps.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			// The drawer closes when the newest selection is dismissed or none remain.
			if (isFirst || pendingOps.isEmpty()) {
				if (activity instanceof FileExplorerActivity) {
					FileExplorerActivity fileActivity = (FileExplorerActivity) activity;
					if (fileActivity.isDrawerOpen()) {
						fileActivity.closeDrawer();
					}
				}
			}
		}		
	}
	
	public View getRootView() {
		return rootView;
	}
	
	public FileSelectionView getCurrentOperation() {
		return currentOp;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.clear_all_button) {
				OperationBarManager.clearAll();
				resetView();
								
				if (activity instanceof FileExplorerActivity) {
					FileExplorerActivity fileActivity = (FileExplorerActivity) activity;
					if(fileActivity.isDrawerOpen()) {
						fileActivity.closeDrawer();		
					}
				}
				
			} else if (v.getId() == R.id.paste_button) {				
				if (pendingOps.size() > 0) {
					final FileExplorerActivity explorer = (FileExplorerActivity) activity;
					if (!explorer.canPasteHere()) {
						explorer.showToast(R.string.path_sdcard_cannot_copy_no);
						return;
					}

					List<List<FsEntry>> files = new ArrayList<List<FsEntry>>();
					List<Boolean> doCopies = new ArrayList<Boolean>();
					// moved selections are consumed by the paste, copied ones stay pending
					Iterator<FileSelectionView> ite = pendingOps.iterator();
					while (ite.hasNext()) {
						FileSelectionView op = ite.next();
						files.add(op.getSelectedFiles());
						// The value of isCloseOnSelect is passed as the copy flag for that list.
						boolean doCopy = op.isCloseOnSelect();
						doCopies.add(doCopy);
						if (!doCopy) {
							// Removing through the iterator keeps the loop valid while pendingOps
							// shrinks.
							ite.remove();
						}
					}
					
					executeOperations(files, doCopies);
					
					explorer.refreshAfterPaste();					
					// When every selection was a move, nothing stays pending, so the state and
					// panel are fully reset instead of relaid out.
					if (pendingOps.isEmpty()) {
						OperationBarManager.clearAll();
						resetView();
						return;
					}
					refreshViews();
				}
			}
		}
	};
	
	public View.OnClickListener getClickListener() {
		return clickListener;
	}
	
	
}
