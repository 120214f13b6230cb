/*
 * Sets up a DrawerLayout with an optional left drawer holding the navigation panel and a right
 * drawer holding the fast-access grid. Both panels are built lazily, on the first slide of either
 * drawer or when a drawer is opened in code. Whether a left drawer exists is fixed at
 * construction: it is absent only on a wide screen in landscape. One DrawerListener locks the
 * other side while a drawer is open, hides the floating view and the hint while a drawer is pulled
 * out, and runs the one-shot close callbacks stored by setLeftCloseCallback and
 * setRightCloseCallback. Drawer widths come from the screen width and orientation, and edge drag
 * widths are written by reflection into DrawerLayout's drag helpers.
 */
package com.pelvorix.android.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.ListAdapter_NewNavi;
import com.pelvorix.android.view.OperationBarManager;

import app.filetask.DensityUtil;

import java.lang.reflect.Field;

/**
 * 左右抽屉导航控制器.
 *
 * <p>负责管理 DrawerLayout 的设置、边缘滑动宽度、抽屉关闭回调等逻辑。</p>
 */
public class NavigationDrawerController {

    // ── 抽屉关闭回调 ──────────────────────────────────────────────
    public interface DrawerCloseCallback {
        /**
         * Receives the drawer container that closed. When setRightCloseCallback runs a callback at
         * once because the right drawer is hidden, it receives the right container.
         */
        void onClosed(View view);
    }

    // ── 常量 ───────────────────────────────────────────────────────
    private static final int NAVI_EDGE_SIZE = 20;

    // ── 成员变量 ───────────────────────────────────────────────────
    private Context context;
    /**
     * Stays null until ensureNaviPanel runs; isNaviPanelMissing reports this state.
     */
    NaviPanel naviPanel;
    WindowGridController fastAccessPanel;
    /**
     * Taken from the panel when it is first created, or set through setAdapter. Every method that
     * forwards to the adapter does nothing while this is null.
     */
    private ListAdapter_NewNavi naviAdapter;
    private DrawerLayout drawerLayout;
    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private View contentView;
    private View hintView;
    /**
     * One-shot callbacks: each is run and then cleared in onDrawerClosed for its own side.
     */
    private DrawerCloseCallback leftCloseCallback;
    private DrawerCloseCallback rightCloseCallback;
    private boolean isWideScreen;
    private boolean isPortrait;
    private boolean useWideLayout = false;
    private boolean hasLeftDrawer;
    private int screenWidth;
    private Handler handler = null;

    boolean dragEnabled = true;

    /** 左侧抽屉边缘拖拽宽度（-1 表示未设置） */
    private int leftEdgeSize = -1;
    /** 右侧抽屉边缘拖拽宽度（-1 表示未设置） */
    private int rightEdgeSize = -1;

    // ── 构造 ───────────────────────────────────────────────────────

    public NavigationDrawerController(final Context context, final View root,
                                      final Handler handler, final View contentView) {
        // context must be a FileExplorerActivity, because the listener and the lazy panels cast it
        // to one.
        this.context = context;
        this.handler = handler;

        isWideScreen = DeviceUtils.isWideScreen(this.context);
        useWideLayout = DeviceUtils.useWideLayout(this.context);
        isPortrait = this.context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        // Example: a wide screen in landscape gives false. A wide screen in portrait, or any
        // screen that is not wide, gives true.
        hasLeftDrawer = !isWideScreen || isPortrait;

        drawerLayout = (DrawerLayout) root.findViewById(R.id.drawer_layout);
        this.contentView = contentView;
        if (hasLeftDrawer) {
            // The left shadow and left container are set up only when a left drawer exists, and
            // contentView is placed inside that container. Otherwise leftContainer stays null.
            drawerLayout.setDrawerShadow(R.drawable.navi_scrim, 8388611);
            leftContainer = (FrameLayout) drawerLayout
                    .findViewById(R.id.drawer_container_left);
            leftContainer.addView(this.contentView);
        }
        // The right drawer always exists, so its shadow and container are set up unconditionally.
        drawerLayout.setDrawerShadow(R.drawable.navi_scrim_right, 8388613);
        rightContainer = (FrameLayout) drawerLayout
                .findViewById(R.id.drawer_container_right);
        updateDrawerWidths();
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(final int newState) {
            }

            @Override
            public void onDrawerSlide(final View drawerView, final float slideOffset) {
                // The first slide of either drawer builds both panels, so their content exists
                // before the drawer is visible.
                NavigationDrawerController.this.ensureNaviPanel();
                NavigationDrawerController.this.ensureFastAccessPanel();
                // slideOffset runs from 0 (closed) to 1 (open). Past 0.2 the floating view
                // and the hint are hidden; at or below 0.2 they are restored.
                if (slideOffset > 0.2) {
                    if (NavigationDrawerController.this.context != null) {
                        ((FileExplorerActivity) NavigationDrawerController.this.context).floatingView
                                .setVisibility(View.INVISIBLE);
                    }
                    // 抽屉拉开超过 0.2 时隐藏 hint
                    NavigationDrawerController.this.hideHint();
                } else if (slideOffset <= 0.2) {
                    if (NavigationDrawerController.this.context != null) {
                        ((FileExplorerActivity) NavigationDrawerController.this.context).floatingView
                                .setVisibility(View.VISIBLE);
                    }
                    // 抽屉接近关闭时恢复 hint 可见性
                    NavigationDrawerController.this.updateHintVisibility();
                }
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                // Opening one drawer locks the other side closed; onDrawerClosed unlocks it again.
                // Opening the left drawer also re-reads the premium flag, through a panel that may
                // not exist yet if the drawer was opened without sliding.
                if (drawerView == rightContainer) {
                    if (NavigationDrawerController.this.context != null) {
                        ((FileExplorerActivity) NavigationDrawerController.this.context)
                                .onRightDrawerOpened();
                    }
                    // A failure while fetching statistics or logging the event is printed and
                    // ignored, so the rest of the open handling still runs.
                    try {
                        ((FileExplorerActivity) NavigationDrawerController.this.context)
                                .getStatistics().logEvent(" clip", "show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (hasLeftDrawer) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, 8388611);
                    }
                } else if (drawerView == leftContainer) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, 8388613);
                    try {
                        ((FileExplorerActivity) NavigationDrawerController.this.context)
                                .getStatistics().logEvent("function", "fastaccess_show");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (NavigationDrawerController.this.naviPanel != null) {
                        naviPanel.updatePremiumVisibility();
                    }
                }
                drawerView.requestFocus();
                // 抽屉打开后隐藏 hint
                NavigationDrawerController.this.hideHint();
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                // Each callback is cleared right after it runs, so it fires for one close only.
                // The adapter is refreshed after every close of either drawer.
                if (hasLeftDrawer && drawerView == leftContainer) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, 8388613);
                    if (leftCloseCallback != null) {
                        leftCloseCallback.onClosed(drawerView);
                        leftCloseCallback = null;
                    }
                } else if (drawerView == rightContainer) {
                    if (hasLeftDrawer) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, 8388611);
                    }
                    if (rightCloseCallback != null) {
                        rightCloseCallback.onClosed(drawerView);
                        rightCloseCallback = null;
                    }
                }
                // 关闭后根据 OperationBarManager 状态恢复 hint 可见性
                NavigationDrawerController.this.updateHintVisibility();
                if (naviAdapter != null) {
                    naviAdapter.refreshData();
                }
            }
        });

        // 通过反射设置左右抽屉的边缘检测宽度
        updateEdgeSizes();
    }

    // ── 私有方法：边缘检测宽度 ─────────────────────────────────────

    /**
     * 通过反射设置左侧拖拽器的边缘宽度.
     *
     * @return true 如果设置成功
     */
    private boolean setLeftEdgeSize(DrawerLayout drawerLayout, int edgeSize) {
        // Reads DrawerLayout's private mLeftDragger and that helper's private mEdgeSize by
        // reflection. Any Throwable, such as a missing or inaccessible field, gives false instead
        // of propagating.
        try {
            Field leftDraggerField =
                    drawerLayout.getClass().getDeclaredField("mLeftDragger");
            leftDraggerField.setAccessible(true);
            ViewDragHelper leftDragger =
                    (ViewDragHelper) leftDraggerField.get(drawerLayout);

            Field edgeSizeField =
                    leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(leftDragger, edgeSize);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 通过反射设置右侧拖拽器的边缘宽度.
     *
     * @return true 如果设置成功
     */
    private boolean setRightEdgeSize(DrawerLayout drawerLayout, int edgeSize) {
        // Mirrors setLeftEdgeSize for the mRightDragger field; it returns false on any Throwable.
        try {
            Field rightDraggerField =
                    drawerLayout.getClass().getDeclaredField("mRightDragger");
            rightDraggerField.setAccessible(true);
            ViewDragHelper leftDragger =
                    (ViewDragHelper) rightDraggerField.get(drawerLayout);

            Field edgeSizeField =
                    leftDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSizeField.setAccessible(true);
            edgeSizeField.setInt(leftDragger, edgeSize);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 惰性创建 NaviPanel.
     */
    private void ensureNaviPanel() {
        // On first creation the panel's adapter replaces any adapter given earlier through
        // setAdapter.
        if (naviPanel == null) {
            naviPanel = new NaviPanel(context, contentView);
            naviAdapter = naviPanel.getAdapter();
        }
    }

    /**
     * 惰性创建 WindowGridController 并加入右侧抽屉.
     */
    private void ensureFastAccessPanel() {
        // The grid's header view goes into the right container only once, when the controller is
        // first created.
        if (fastAccessPanel == null) {
            fastAccessPanel = new WindowGridController(
                    (FileExplorerActivity) context, handler);
            rightContainer.addView(fastAccessPanel.getHeaderView());
        }
    }

    /**
     * 更新左/右抽屉的边缘滑动检测宽度.
     */
    private void updateEdgeSizes() {
        // On success, the stored size is the 12 dp value that was written to the helper. On
        // failure, the stored size is density times 20, rounded, and nothing was written: for
        // example, density 2.0 stores 40 px.
        final float density = context.getResources().getDisplayMetrics().density;
        final int edgeSize = DensityUtil.dipToPx(context, 12.0F);
        if (hasLeftDrawer) {
            if (setLeftEdgeSize(drawerLayout, edgeSize)) {
                NavigationDrawerController.this.leftEdgeSize = edgeSize;
            } else {
                NavigationDrawerController.this.leftEdgeSize =
                        (int) (density * NAVI_EDGE_SIZE + 0.5f);
            }
        }
        if (setRightEdgeSize(drawerLayout, edgeSize)) {
            NavigationDrawerController.this.rightEdgeSize = edgeSize;
        } else {
            NavigationDrawerController.this.rightEdgeSize =
                    (int) (density * NAVI_EDGE_SIZE + 0.5f);
        }
    }

    // ── 公开 API ───────────────────────────────────────────────────

    /** 根据屏幕宽度和方向更新左/右抽屉的宽度比例. */
    public void updateDrawerWidths() {
        // Uses integer maths with widthPixels. Example with 1080 px: portrait on a screen that is
        // not wide gives 864 (4/5) for both drawers. Landscape on such a screen gives 480 left
        // (4/9), or 600 with the wide layout (5/9), and 840 right (7/9). A wide screen gives 720
        // for the right drawer (6/9).
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int leftWidth;
        int rightWidth;
        if (isWideScreen || !isPortrait) {
            leftWidth = useWideLayout ? 5 * screenWidth / 9 : 4 * screenWidth / 9;
            if (isWideScreen) {
                rightWidth = 6 * screenWidth / 9;
            } else {
                rightWidth = 7 * screenWidth / 9;
            }
        } else {
            leftWidth = 4 * screenWidth / 5;
            rightWidth = leftWidth;
        }
        // Only the width field of the existing layout params is changed, so the new width takes
        // effect on the next layout pass.
        if (hasLeftDrawer) {
            DrawerLayout.LayoutParams leftParams =
                    (DrawerLayout.LayoutParams) leftContainer.getLayoutParams();
            leftParams.width = leftWidth;
        }
        DrawerLayout.LayoutParams rightParams =
                (DrawerLayout.LayoutParams) rightContainer.getLayoutParams();
        rightParams.width = rightWidth;
    }

    /** 设置右侧抽屉（以及存在时的左侧抽屉）的锁定模式. */
    public void setRightDrawerState(final int state) {
        // state is a DrawerLayout lock mode and is applied to both sides, not only the right.
        drawerLayout.setDrawerLockMode(state, 8388613);
        if (hasLeftDrawer) {
            drawerLayout.setDrawerLockMode(state, 8388611);
        }
    }

    /** 转发 onActivityResult 给 NaviPanel. */
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        if (naviPanel != null) {
            naviPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 设置 hint View 并按当前状态更新其可见性. */
    public void onClosed(final View hintView) {
        // Stores the hint view for later calls to updateHintVisibility and hideHint, which both do
        // nothing until this has been called.
        this.hintView = hintView;
        boolean show = AppSettings.getInstance().isHintEnabled()
                && OperationBarManager.hasPending;
        hintView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** 设置 Adapter 引用. */
    public void setAdapter(final ListAdapter_NewNavi adapter) {
        this.naviAdapter = adapter;
    }

    /**
     * 设置左抽屉关闭后的回调（执行完毕后自动清除）.
     *
     * <p>设置回调后关闭抽屉，依赖 {@link DrawerLayout.DrawerListener#onDrawerClosed}
     * 触发回调后清除。</p>
     *
     * @param callback 关闭回调
     */
    public void setLeftCloseCallback(final DrawerCloseCallback callback) {
        // Without a left drawer the callback is dropped and never runs. Otherwise the left drawer
        // is closed, and the callback runs in onDrawerClosed.
        if (hasLeftDrawer) {
            this.leftCloseCallback = callback;
            drawerLayout.closeDrawer(leftContainer);
        }
    }

    /**
     * 导航到指定路径.
     *
     * @param path 目标路径
     */
    public void navigateTo(final String path) {
        navigateToWithTitle(path, null);
    }

    /**
     * 导航到指定路径并指定标题.
     *
     * @param path  目标路径
     * @param title 显示标题
     */
    public void navigateToWithTitle(final String path, final String title) {
        if (naviAdapter != null) {
            naviAdapter.selectPath(path, title);
        }
    }

    /**
     * 打开右抽屉；side 参数未使用.
     */
    public void setRightEdgeSize(final int side) {
        openRightPanel();
    }

    /**
     * 设置右抽屉关闭后的回调（执行完毕后自动清除）.
     *
     * <p>关闭抽屉时，依赖 {@link DrawerLayout.DrawerListener#onDrawerClosed}
     * 触发回调后自动清除。</p>
     *
     * @param callback 关闭回调
     */
    public void setRightCloseCallback(final DrawerCloseCallback callback) {
        // If the right drawer is not visible, no close event will follow, so the callback runs at
        // once. A null callback only clears any pending one.
        if (!drawerLayout.isDrawerVisible(rightContainer)) {
            rightCloseCallback = null;
            if (callback != null) {
                callback.onClosed(rightContainer);
            }
            return;
        }
        rightCloseCallback = callback;
        drawerLayout.closeDrawer(rightContainer);
    }

    /**
     * 打开指定路径（委托给 Adapter 处理）.
     *
     * @param path 目标路径
     */
    public void openPath(final String path) {
        // Forwards only once an adapter is known; before the left panel is created or setAdapter
        // is called, this does nothing.
        if (naviAdapter != null) {
            naviAdapter.openPath(path);
        }
    }

    /** 判断 NaviPanel 是否尚未创建. */
    public boolean isNaviPanelMissing() {
        return naviPanel == null;
    }

    /** 打开左抽屉（确保 NaviPanel 已创建）. */
    public void openLeftPanel() {
        // leftContainer is set only when a left drawer exists, so callers should check
        // isLeftDrawerEnabled first.
        ensureNaviPanel();
        drawerLayout.openDrawer(leftContainer);
    }

    /** 打开右抽屉（确保 FastAccessPanel 已创建）. */
    public void openRightPanel() {
        // Creates the grid first, so the drawer never opens empty.
        ensureFastAccessPanel();
        drawerLayout.openDrawer(rightContainer);
    }

    /** 通知 adapter 刷新数据并调用 notifyDataSetChanged. */
    public void refreshAdapter() {
        if (naviAdapter != null) {
            // Reloads the adapter's data and then notifies the list that it changed.
            naviAdapter.refreshData();
            naviAdapter.notifyDataSetChanged();
        }
    }

    /** 清除所有回调. */
    public void clearCallbacks() {
        // Also closes the drawers: the left one whenever it exists, and the right one when it is
        // visible.
        setLeftCloseCallback(null);
        setRightCloseCallback(null);
    }

    /** 检查左抽屉是否已打开. */
    public boolean isLeftPanelOpen() {
        if (hasLeftDrawer) {
            return drawerLayout.isDrawerOpen(leftContainer);
        }
        return false;
    }

    /** 检查右抽屉是否已打开. */
    public boolean isRightPanelOpen() {
        return drawerLayout.isDrawerOpen(rightContainer);
    }

    /** 清理所有视图引用（从父视图中移除）. */
    public void destroy() {
        // Closes the drawers and clears their callbacks first, then removes the panel's listeners
        // and empties both containers. The naviPanel and naviAdapter fields keep their references
        // after this.
        clearCallbacks();
        if (naviPanel != null) {
            naviPanel.onDestroy();
        }
        if (hasLeftDrawer) {
            leftContainer.removeAllViews();
        }
        rightContainer.removeAllViews();
        if (fastAccessPanel != null) {
            fastAccessPanel.clearGrid();
            fastAccessPanel = null;
        }
    }

    /** 通知 adapter 释放数据. */
    public void clearHistory() {
        // Asks the adapter to release its data, when an adapter is known.
        if (naviAdapter != null) {
            naviAdapter.release();
        }
    }

    /** 左侧抽屉是否可用. */
    public boolean isLeftDrawerEnabled() {
        return hasLeftDrawer;
    }

    /** 获取当前已设置的左侧抽屉边缘宽度（-1 表示未设置）. */
    public int getLeftEdgeSize() {
        return leftEdgeSize;
    }

    /** 获取当前已设置的右侧抽屉边缘宽度（-1 表示未设置）. */
    public int getRightEdgeSize() {
        return rightEdgeSize;
    }

    /**
     * 根据当前条件更新 hint View 可见性.
     *
     * <p>根据 {@link OperationBarManager#hasPending} 和
     * {@link AppSettings#isHintEnabled()} 的当前值重新计算可见性。</p>
     */
    public void updateHintVisibility() {
        if (hintView != null) {
            // Recomputes visibility from the same two conditions used in onClosed. It is called
            // when a drawer closes or slides back to 0.2 or less.
            boolean show = AppSettings.getInstance().isHintEnabled()
                    && OperationBarManager.hasPending;
            hintView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 隐藏 hint View（用于抽屉打开时）.
     */
    public void hideHint() {
        // Called when a drawer opens or slides past 0.2. updateHintVisibility restores the hint
        // afterwards.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

}
