/*
 * Lets the user manage the file explorer's open windows as a grid of up to twelve cells, with
 * buttons to add a window, open the default-window settings or close all windows. The grid is
 * built 200 ms after onCreate and rebuilt whenever the orientation changes, using two cells per
 * row in portrait and four in landscape. refreshGrids reads the window count and current index
 * from the explorer's TabPageList, shows one cell per window and hides the rest. Every cell shares
 * one handler: message 1 switches to window arg1 and finishes, and message 2 closes window arg1
 * and refreshes. With no explorer instance, session-dependent actions do nothing, and a handler
 * message finishes the activity.
 */
package com.pelvorix.android.ui.navigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.app.DefaultWindowSetting;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.NetworkAddressDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.PopMultiWindowGrid;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.pop.R;

import app.filetask.BaseActivity;
import app.filetask.TabPageList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultiWindowActivity extends BaseActivity {
    /**
     * Cells in window-index order, so grids.get(i) stands for window i; filled by buildGrids and
     * cleared before each rebuild.
     */
    private List<PopMultiWindowGrid> grids;
    /**
     * Created in onCreate and given to every cell by buildGrids; it also runs the delayed build
     * and the posted close-all loop.
     */
    private Handler handler;
    private boolean isPortrait;
    private FrameLayout container;
    private TextView addWindowView;
    private TextView settingsView;
    private TextView closeAllView;
    private View contentView;
    private View.OnClickListener clickListener;

    public MultiWindowActivity() {
        super();
        this.grids = new ArrayList<>();
        // One listener serves all three buttons and dispatches on the clicked view's id.
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.mulwin_button_add: {
                        // Without an explorer session the add button does nothing.
                        if (MultiWindowActivity.this.getCurrentSession() != null) {
                            // At most 12 windows can be open.
                            if (MultiWindowActivity.this.getCurrentSession().getCount() >= 12) {
                                ToastHelper.showMessageIdIn(MultiWindowActivity.this, R.string.mulwin_max_number_msg, Toast.LENGTH_SHORT);
                                break;
                            }

                            // The submitted path is opened as a new window in the explorer, then
                            // this activity finishes.
                            new NetworkAddressDialog(MultiWindowActivity.this).setListener(new NetworkAddressDialog.OnAddressSubmitListener() {
                                @Override
                                public void onAddressSubmitted(int index, String path) {
                                    FileExplorerActivity.getInstance().openNewWindow(path);
                                    MultiWindowActivity.this.finish();
                                }
                            }).show();
                        }
                        break;
                    }
                    case R.id.mulwin_button_set: {
                        MultiWindowActivity.this.startActivity(new Intent(MultiWindowActivity.this, DefaultWindowSetting.class));
                        break;
                    }
                    case R.id.mulwin_button_close: {
                        // Cancel only closes the dialog, while confirming finishes this activity
                        // and posts the close-all work.
                        new BaseDialog.Builder(MultiWindowActivity.this).setTitle(R.string.clear_all).setMessage(R.string.mulwin_close_all_msg).setCancelButton(R.string.cancel, null).setConfirmButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MultiWindowActivity.this.finish();
                                // The loop is posted to the handler, so it runs after the click
                                // callback returns. It calls closeWindow(1) while the count is
                                // above one, which keeps the window at index 0; with five windows
                                // and one removal per call, that is four calls.
                                MultiWindowActivity.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MultiWindowActivity.this.getCurrentSession() != null) {
                                            while (MultiWindowActivity.this.getCurrentSession().getCount() > 1) {
                                                FileExplorerActivity.getInstance().closeWindow(1);
                                            }
                                        }
                                    }
                                });
                            }
                        }).show();
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * A missing cell is skipped, so the list can be shorter than the layout. Each added cell gets
     * its window position and stays hidden until refreshGrids shows it.
     */
    private void addGrid(PopMultiWindowGrid grid, int position) {
        if (grid != null) {
            this.grids.add(grid);
            grid.setPosition(position);
            grid.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a fresh grid each time. Portrait maps six rows of two cells to row*2+column, so the
     * second cell of row 3 is position 7. Landscape maps three rows of four to row*4+column, so
     * the third cell of row 2 is position 10. Both layouts give positions 0 to 11, matching the
     * twelve-window cap.
     */
    private void buildGrids() {
        LinearLayout[] rows;
        int row;
        this.contentView = InflaterProvider.from(this).inflate(R.layout.multi_window_grid, null);
        if (this.isPortrait) {
            rows = new LinearLayout[6];
            rows[0] = (LinearLayout) this.contentView.findViewById(R.id.multi_window_row1);
            rows[1] = (LinearLayout) this.contentView.findViewById(R.id.multi_window_row2);
            rows[2] = (LinearLayout) this.contentView.findViewById(R.id.multi_window_row3);
            rows[3] = (LinearLayout) this.contentView.findViewById(R.id.multi_window_row4);
            rows[4] = (LinearLayout) this.contentView.findViewById(R.id.multi_window_row5);
            rows[5] = (LinearLayout) this.contentView.findViewById(R.id.multi_window_row6);
            row = 0;
            while (row < rows.length) {
                this.addGrid((PopMultiWindowGrid) rows[row].findViewById(R.id.multi_window_cell1), row * 2 + 0);
                this.addGrid((PopMultiWindowGrid) rows[row].findViewById(R.id.multi_window_cell2), row * 2 + 1);
                ++row;
            }
        } else {
            rows = new LinearLayout[3];
            rows[0] = (LinearLayout) this.contentView.findViewById(R.id.multi_window_row1);
            rows[1] = (LinearLayout) this.contentView.findViewById(R.id.multi_window_row2);
            rows[2] = (LinearLayout) this.contentView.findViewById(R.id.multi_window_row3);
            row = 0;
            while (row < rows.length) {
                this.addGrid((PopMultiWindowGrid) rows[row].findViewById(R.id.multi_window_cell1), row * 4 + 0);
                this.addGrid((PopMultiWindowGrid) rows[row].findViewById(R.id.multi_window_cell2), row * 4 + 1);
                this.addGrid((PopMultiWindowGrid) rows[row].findViewById(R.id.multi_window_cell3), row * 4 + 2);
                this.addGrid((PopMultiWindowGrid) rows[row].findViewById(R.id.multi_window_cell4), row * 4 + 3);
                ++row;
            }
        }

        Iterator<PopMultiWindowGrid> iterator = this.grids.iterator();
        while (iterator.hasNext()) {
            PopMultiWindowGrid grid = iterator.next();
            grid.setHandler(this.handler);
        }

        // onConfigurationChanged removes the old grid from the container before this adds a new
        // one, so only one grid is attached at a time.
        this.container.addView(this.contentView);
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Shows cells 0 to count-1 and gives each the current window index. If there are more windows
     * than cells, the lookup throws, and the method returns before the trailing cells are hidden.
     */
    public void refreshGrids() {
        int count;
        int lastPlaceholder;
        int index;
        try {
            if (this.getCurrentSession() == null) {
                return;
            }

            count = this.getCurrentSession().getCount();
            int current = this.getCurrentSession().getCurrentIndex();
            index = 0;
            while (index < count) {
                PopMultiWindowGrid grid = this.grids.get(index);
                grid.setVisibility(View.VISIBLE);
                grid.updateItem(current);
                ++index;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }

        // Cells filling up the last row stay invisible, the rest are gone.
        if (this.isPortrait) {
            index = count;
            lastPlaceholder = 0;
            if (count % 2 > 0) {
                // Index of the last cell in the row that holds the last window. Portrait with 3
                // windows gives 2-1+3-1 = 3, so cell 3 is invisible. Landscape with 6 gives
                // 4-2+6-1 = 7, so cells 6 and 7 are invisible and 8 to 11 are gone. When the count
                // fills its row, this stays 0 and every trailing cell is gone, except that a count
                // of 0 leaves cell 0 invisible.
                lastPlaceholder = 2 - count % 2 + count - 1;
            }
        } else {
            index = count;
            lastPlaceholder = 0;
            if (count % 4 > 0) {
                lastPlaceholder = 4 - count % 4 + count - 1;
            }
        }

        try {
            while (index < this.grids.size()) {
                if (index <= lastPlaceholder) {
                    this.grids.get(index).setVisibility(View.INVISIBLE);
                } else {
                    this.grids.get(index).setVisibility(View.GONE);
                }

                ++index;
            }

            // Focus goes back to the grid after each refresh, including one after a window is
            // closed.
            this.contentView.requestFocus();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no explorer instance exists, and the callers here check for null before
     * using it.
     */
    public TabPageList getCurrentSession() {
        TabPageList pageList;
        if (FileExplorerActivity.getInstance() != null) {
            pageList = FileExplorerActivity.getInstance().getTabPageList();
        } else {
            pageList = null;
        }

        return pageList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT; any other value uses the
        // four-column landscape layout.
        boolean portrait = this.getResources().getConfiguration().orientation == 1 ? true : false;
        this.isPortrait = portrait;
        this.grids.clear();
        this.container.removeAllViews();
        // The old cells are dropped right away, but building and refreshing are posted to run
        // after this callback returns.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MultiWindowActivity.this.buildGrids();
                MultiWindowActivity.this.refreshGrids();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.multi_window);
        this.setTitle(R.string.window_manager_title);
        this.container = (FrameLayout) this.findViewById(R.id.multi_window_container);
        boolean portrait = this.getResources().getConfiguration().orientation == 1 ? true : false;
        this.isPortrait = portrait;
        this.addWindowView = (TextView) this.findViewById(R.id.mulwin_button_add);
        this.settingsView = (TextView) this.findViewById(R.id.mulwin_button_set);
        this.closeAllView = (TextView) this.findViewById(R.id.mulwin_button_close);
        this.addWindowView.setOnClickListener(this.clickListener);
        this.settingsView.setOnClickListener(this.clickListener);
        this.closeAllView.setOnClickListener(this.clickListener);
        this.addWindowView.setFocusable(true);
        this.settingsView.setFocusable(true);
        this.closeAllView.setFocusable(true);
        // Messages sent through this handler are acted on here. With no session the activity
        // finishes. Message 1 switches to window arg1 and finishes, message 2 closes window arg1
        // and redraws the grid in place, and any other message is ignored.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                Message copy = new Message();
                copy.what = message.what;
                copy.arg1 = message.arg1;
                if (MultiWindowActivity.this.getCurrentSession() == null) {
                    MultiWindowActivity.this.finish();
                    return;
                }

                if (message.what == 1 && message.arg1 == MultiWindowActivity.this.getCurrentSession().getCurrentIndex()) {
                }

                if (message.what == 1) {
                    FileExplorerActivity.getInstance().switchToWindow(message.arg1);
                    MultiWindowActivity.this.finish();
                    return;
                }

                if (message.what != 2) {
                    return;
                }

                FileExplorerActivity.getInstance().closeWindow(message.arg1);
                MultiWindowActivity.this.refreshGrids();
            }
        };
        // The first build and refresh are delayed by 200 ms on the same handler.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MultiWindowActivity.this.buildGrids();
                MultiWindowActivity.this.refreshGrids();
            }
        }, 200L);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The up indicator is themed again on every start.
        this.getSupportActionBar().setHomeAsUpIndicator(ThemeManager.getInstance().getDrawable(this.getThemeContext(), R.color.actionbar_up_indicator));
    }
}
