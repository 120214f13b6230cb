/*
 * Collects the drag window views from the drag layer into a grid and shows as many of them as
 * there are tab pages. The grid is 4 rows of 3 in portrait and 2 rows of 6 otherwise, and each
 * window gets the position row times columns plus column. The constructor reads the orientation
 * once and then builds the list. updateWindows later shows, refreshes and registers the first
 * windows as drop targets, and hides the rest.
 */
package com.pelvorix.android.ui.drag;

import android.content.res.Configuration;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.filetask.TabPageList;

import java.util.ArrayList;
import java.util.List;

public class DragWindowManager {

    private DragLayer dragLayer;
    private FileExplorerActivity activity;
    private List<DragWindowView> windows;
    private boolean portrait;
    private DragController callback;

    /**
     * Null views are skipped, so a row missing an id leaves the list index out of step with the
     * position given to later windows.
     */
    private void addWindow(DragWindowView view, int pos) {
        if (view != null) {
            windows.add(view);
            view.setPosition(pos);
        }
    }

    private void setupWindows() {
        if (portrait) {
            LinearLayout[] rows = new LinearLayout[4];
            rows[0] = (LinearLayout) dragLayer.findViewById(R.id.drag_controller_row0);
            rows[1] = (LinearLayout) dragLayer.findViewById(R.id.drag_controller_row1);
            rows[2] = (LinearLayout) dragLayer.findViewById(R.id.drag_controller_row2);
            rows[3] = (LinearLayout) dragLayer.findViewById(R.id.drag_controller_row3);
            for (int i = 0; i < rows.length; i++) {
                // Portrait positions run row by row, three per row. For example, row 2's
                // drag_window1 gets 2*3+1 = 7.
                addWindow((DragWindowView)rows[i].findViewById(R.id.drag_window0), i * 3 + 0);
                addWindow((DragWindowView)rows[i].findViewById(R.id.drag_window1), i * 3 + 1);
                addWindow((DragWindowView)rows[i].findViewById(R.id.drag_window2), i * 3 + 2);
            }
        } else {
            LinearLayout[] rows = new LinearLayout[2];
            rows[0] = (LinearLayout) dragLayer.findViewById(R.id.drag_controller_row0);
            rows[1] = (LinearLayout) dragLayer.findViewById(R.id.drag_controller_row1);
            for (int i = 0; i < rows.length; i++) {
                // Landscape positions use six per row. For example, row 1's drag_window4 gets
                // 1*6+4 = 10.
                addWindow((DragWindowView)rows[i].findViewById(R.id.drag_window0), i * 6 + 0);
                addWindow((DragWindowView)rows[i].findViewById(R.id.drag_window1), i * 6 + 1);
                addWindow((DragWindowView)rows[i].findViewById(R.id.drag_window2), i * 6 + 2);
                addWindow((DragWindowView)rows[i].findViewById(R.id.drag_window3), i * 6 + 3);
                addWindow((DragWindowView)rows[i].findViewById(R.id.drag_window4), i * 6 + 4);
                addWindow((DragWindowView)rows[i].findViewById(R.id.drag_window5), i * 6 + 5);
            }
        }
        // The activity is set only after every row has been scanned, so each collected window
        // receives it.
        for (DragWindowView wnd : windows) {
            wnd.setActivity(activity);
        }
    }

    /**
     * pager count changed, need update dragwindow layout
     */
    public void updateWindows() {
        // The page count must not exceed the number of collected windows (12 when all are found),
        // or windows.get(i) throws.
        int pagerCount = getPageCounter().getCount();
        int i = 0;
        for (; i < pagerCount; i++) {
            DragWindowView wnd = windows.get(i);
            wnd.setVisibility(View.VISIBLE);
            wnd.refreshPreview();
            // Every visible window is passed to the controller again on each call. Windows hidden
            // below are not removed from it here.
            callback.addDropTarget(wnd);
        }
        for (; i < windows.size(); i++) {
            DragWindowView wnd = windows.get(i);
            // INVISIBLE keeps each hidden window's space in its row, so the visible ones do not
            // shift.
            wnd.setVisibility(View.INVISIBLE);
        }
    }

    public DragWindowManager(FileExplorerActivity act, DragLayer dragLayer,
        DragController callback) {
        this.dragLayer = dragLayer;
        this.callback = callback;
        this.windows = new ArrayList<DragWindowView>();
        this.activity = act;
        Configuration config = activity.getResources().getConfiguration();

        // The orientation is fixed at construction and picks which grid setupWindows builds.
        portrait = (config.orientation == Configuration.ORIENTATION_PORTRAIT);

        // A failure while building is only printed, so the window list may be empty or partly
        // filled.
        try {
            setupWindows();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TabPageList getPageCounter() {
        return activity.getTabPageList();
    }

}
