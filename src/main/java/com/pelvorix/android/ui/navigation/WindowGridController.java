/*
 * Runs the multi-window drawer. It fills the activity's header with a control bar for adding
 * windows, opening settings and closing all windows, and moves OperationBarManager's root view
 * into the grid container. updateGridLayout shows one PopMultiWindowGrid cell per window in the
 * activity's TabPageList and pads the last row with invisible cells. Rows hold two cells in
 * portrait and four in landscape. gridViews must already hold a cell for each window; when it does
 * not, the IndexOutOfBoundsException is caught and printed.
 */
package com.pelvorix.android.ui.navigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.DefaultWindowSetting;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.NetworkAddressDialog;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.PopMultiWindowGrid;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.view.OperationBarManager;

import app.filetask.TabPageList;

import java.util.ArrayList;
import java.util.List;

public class WindowGridController {

    private FileExplorerActivity activity;
    private View headerView;
    private FrameLayout gridContainer;
    private View bottomView;
    private View popupView;
    private FrameLayout popupContainer;

    /**
     * Read once in the constructor; it picks a row width of 2 or 4 in updateGridLayout.
     */
    private boolean isPortrait = true;
    private List<PopMultiWindowGrid> gridViews;
    private ThemeManager themeManager;

    private Handler handler;
    /**
     * Dispatches the control bar's buttons by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mulwin_button_add:
                    // At most 12 windows; at the limit a toast is shown instead of the address
                    // dialog.
                    if (getWindowData().getCount() < 12) {
                        new NetworkAddressDialog(activity).setListener(new NetworkAddressDialog.OnAddressSubmitListener() {
                            @Override
                            public void onAddressSubmitted(int i, String address) {
                                activity.openNewWindow(address);
                            }
                        }).show();
                    } else {
                        ToastHelper.showMessageIdIn(activity, R.string.mulwin_max_number_msg, Toast.LENGTH_SHORT);
                    }
                    break;
                case R.id.mulwin_button_set:
                    Intent intent = new Intent(activity, DefaultWindowSetting.class);
                    activity.startActivity(intent);
                    break;
                case R.id.mulwin_button_close:
                    new BaseDialog.Builder(activity).setTitle(R.string.dialog_title_warm).setMessage(R.string.mulwin_close_all_msg).setNegativeButton(R.string.dialog_cancel, null)
                            .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Closing index 1 repeatedly keeps only the first
                                            // window, e.g. 5 windows take four closeWindow(1)
                                            // calls; the loop runs in a handler post after dismiss
                                            // returns.
                                            while (getWindowData().getCount() > 1) {
                                                activity.closeWindow(1);
                                            }
                                            updateGridLayout();
                                        }
                                    });
                                }
                            }).show();
                    break;
                default:
                    break;
            }
        }

    };

    public WindowGridController(FileExplorerActivity oActivity, Handler mHandler) {
        activity = oActivity;
        themeManager = ThemeManager.getInstance();
        headerView = oActivity.getMultiWindowView();
        // The grid container inside the header that receives the operation bar's root view.
        gridContainer = (FrameLayout) headerView.findViewById(R.id.multi_window_scroll_grid);
        bottomView = InflaterProvider.from(oActivity).inflate(R.layout.multi_window_control_bar, null);
        // The bar's add, settings and close-all buttons, below the drawer's content.
        for (int id : new int[] {R.id.mulwin_button_add, R.id.mulwin_button_set, R.id.mulwin_button_close}) {
            bottomView.findViewById(id).setOnClickListener(clickListener);
        }
        ((ViewGroup) headerView).addView(bottomView);
        // Inflated but not attached here; updateGridLayout gives it focus.
        popupView = InflaterProvider.from(oActivity).inflate(R.layout.multi_window_control_bar_last, null);
        popupContainer = (FrameLayout) popupView.findViewById(R.id.datas_convert_for_windows);

        TextView menuBtn = (TextView) headerView.findViewById(R.id.paste_button);
        TextView listBtn = (TextView) headerView.findViewById(R.id.clear_all_button);
        menuBtn.setOnClickListener(OperationBarManager.getInstance(oActivity).getClickListener());
        listBtn.setOnClickListener(OperationBarManager.getInstance(oActivity).getClickListener());
        View containerView = OperationBarManager.getInstance(oActivity).getRootView();
        // A View can have only one parent, so it is detached first; addView would otherwise throw
        // IllegalStateException.
        ViewGroup vg = (ViewGroup) containerView.getParent();
        if (vg != null) {
            vg.removeView(containerView);
        }
        gridContainer.addView(containerView);
        handler = mHandler;

        isPortrait = (oActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        gridViews = new ArrayList<PopMultiWindowGrid>();
    }

    public View getHeaderView() {
        return headerView;
    }



    /**
     * Relies on the window count and current index read fresh from TabPageList.
     */
    public void updateGridLayout() {
        try {
            int windowCount = getWindowData().getCount();
            int currentTab = getWindowData().getCurrentIndex();

            for (int i = 0; i < windowCount; i++) {
                PopMultiWindowGrid tempgrid = gridViews.get(i);
                tempgrid.setVisibility(View.VISIBLE);
                tempgrid.updateItem(currentTab);
            }

            // Cells up to this index fill the last row invisibly; the rest are removed from layout.
            int startRemoveItem = 0;
            if (isPortrait) {
                if (windowCount % 2 > 0) {
                    // Portrait with 3 windows gives 3-1+2-1=3, so cell 3 is invisible. Landscape
                    // with 5 windows gives 5-1+4-1=7, so cells 5 to 7 are invisible and the rest
                    // GONE.
                    startRemoveItem = windowCount - 1 + 2 - windowCount % 2;
                }
            } else {
                if (windowCount % 4 > 0) {
                    startRemoveItem = windowCount - 1 + 4 - windowCount % 4;
                }
            }

            for (int i = windowCount; i < gridViews.size(); i++) {
                if (i <= startRemoveItem) {
                    gridViews.get(i).setVisibility(View.INVISIBLE);
                } else {
                    gridViews.get(i).setVisibility(View.GONE);
                }
            }

            popupView.setFocusable(true);
            popupView.requestFocus();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }


    /**
     * Also removes the operation bar root view added in the constructor.
     */
    public void clearGrid() {
        gridContainer.removeAllViews();
    }


    /**
     * Not cached; every call asks the activity.
     */
    public TabPageList getWindowData() {
        return activity.getTabPageList();
    }
}
