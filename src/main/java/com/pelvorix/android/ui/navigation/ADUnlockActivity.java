/*
 * Shows a list of unlock cards in a RecyclerView under a title bar whose dropdown popup switches
 * the card adapter between modes. onCreate sets the layout and calls initViews, which wires the
 * title container's click to showPopup; the popup is built lazily on the first click and reused
 * afterwards. Picking a popup item dismisses it, updates the title label and passes the item's
 * type to the adapter's setMode followed by refresh. The arrow's rotation and the explorer
 * window's alpha follow the popup's shown and dismissed states. A successful result for request
 * 4128 is passed back to the caller and the activity finishes.
 */
package com.pelvorix.android.ui.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.recycler.PopupListAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.pop.R;

import app.filetask.BaseActivity;
import app.filetask.DensityUtil;

public class ADUnlockActivity extends BaseActivity {
    private PopupListAdapter popupAdapter;
    /**
     * Null until the first showPopup call; after that the same instance is shown again, and
     * onDestroy dismisses it if it is still showing.
     */
    private PopupWindow popupWindow;
    private LinearLayout titleContainer;
    private TextView labelView;
    private ImageView arrowView;
    private RecyclerView recyclerView;
    private UnlockCardAdapter tabAdapter;
    /**
     * Text last chosen in the popup; initViews falls back to the all-features string while it is
     * null.
     */
    private String selectedLabel;

    // Dims the file explorer window while the popup is shown.
    private void setWindowAlpha(float alpha) {
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        if (activity != null) {
            // The attributes object is changed and then written back with setAttributes, because
            // the change only takes effect once it is set on the window.
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.alpha = alpha;
            activity.getWindow().setAttributes(attributes);
        }
    }

    /**
     * The first call builds the popup, and createPopup shows it itself; later calls only show the
     * existing one. Rotation 0 marks the open state, set against the 180 that initViews and the
     * dismiss listener use for the closed state.
     */
    private void showPopup(View anchor) {
        if (this.popupWindow == null) {
            this.createPopup(anchor);
        } else {
            this.popupWindow.showAsDropDown(anchor);
        }

        ViewCompat.setRotation(this.arrowView, 0.0F);
        this.setWindowAlpha(0.5F);
    }

    private void createPopup(View anchor) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.analysis_menu, null);
        this.popupAdapter = new PopupListAdapter(this);
        ListView listView = (ListView) contentView.findViewById(R.id.analysis_menu_list);
        listView.setAdapter(this.popupAdapter);
        // The width is 250 dp converted to pixels, and the height wraps the list content.
        this.popupWindow = new PopupWindow(contentView, DensityUtil.dipToPx(this, 250.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.analysis_popup_background));
        // With a background drawable set, an outside-touchable popup is dismissed by a tap outside
        // it, and being focusable lets the back key dismiss it as well.
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        this.popupWindow.update();
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.showAsDropDown(anchor);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupListAdapter.Item item = (PopupListAdapter.Item) parent.getAdapter().getItem(position);
                // Dismissing first fires the dismiss listener, which restores the arrow and the
                // full window alpha before the selection is applied.
                ADUnlockActivity.this.popupWindow.dismiss();
                int type = item.type;
                // Type 1 shows the themes label, while type 0 and any other type show the
                // all-features label. The raw type, not the label, goes to setMode, so a type of 5
                // would show the all-features label yet call setMode(5).
                switch (type) {
                    case 0: {
                        ADUnlockActivity.this.selectedLabel = ADUnlockActivity.this.getString(R.string.unlock_all_features);
                        break;
                    }
                    case 1: {
                        ADUnlockActivity.this.selectedLabel = ADUnlockActivity.this.getString(R.string.unlock_themes);
                        break;
                    }
                    default: {
                        ADUnlockActivity.this.selectedLabel = ADUnlockActivity.this.getString(R.string.unlock_all_features);
                        break;
                    }
                }
                ADUnlockActivity.this.labelView.setText(ADUnlockActivity.this.selectedLabel);
                ADUnlockActivity.this.tabAdapter.setMode(type);
                ADUnlockActivity.this.tabAdapter.refresh();
            }
        });
        // Runs for both an item selection and an outside tap, so every way of closing the popup
        // undoes the dimming and the arrow rotation.
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewCompat.setRotation(ADUnlockActivity.this.arrowView, 180.0F);
                ADUnlockActivity.this.setWindowAlpha(1.0F);
            }
        });
    }

    private void initViews() {
        this.titleContainer = (LinearLayout) this.findViewById(R.id.unlock_title_container);
        ((LinearLayout) this.findViewById(R.id.unlock_title_bar_view)).setBackgroundColor(ThemeManager.getInstance().getColor(R.color.unlock_title_bar));
        this.arrowView = (ImageView) this.findViewById(R.id.unlock_title_arrow);
        // 180 degrees is the closed-popup state the arrow starts in.
        ViewCompat.setRotation(this.arrowView, 180.0F);
        this.titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ADUnlockActivity.this.showPopup(view);
            }
        });
        this.labelView = (TextView) this.findViewById(R.id.unlock_title_label);
        if (this.selectedLabel != null) {
            this.labelView.setText(this.selectedLabel);
        } else {
            this.labelView.setText(this.getString(R.string.unlock_all_features));
        }

        this.recyclerView = (RecyclerView) this.findViewById(R.id.unlock_card_list);
        this.recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        // Starts in mode 0, which matches the default all-features label set just above.
        this.tabAdapter = new UnlockCardAdapter(this, 0);
        this.recyclerView.setAdapter(this.tabAdapter);
    }

    @Override
    protected ActionBar setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.unlock_toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(this.getThemeManager().getColor(R.color.unlock_toolbar_title));
        return this.getSupportActionBar();
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 4128 is handled. A result other than RESULT_OK (-1) leaves this activity
        // open, while RESULT_OK is passed on to the caller and the activity finishes.
        if (requestCode == 4128) {
            if (resultCode != -1) {
                return;
            }

            this.setResult(-1);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ad_unlock);
        this.setTitle(R.string.unlock_center_title);
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        // A popup that is still showing is dismissed before teardown, and its dismiss listener
        // also restores full alpha on the explorer window.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        super.onDestroy();
        this.tabAdapter.unregisterUnlockListener();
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
        // The up indicator is themed again on every start, not only at creation.
        this.getSupportActionBar().setHomeAsUpIndicator(ThemeManager.getInstance().getDrawable(this.getThemeContext(), R.color.actionbar_up_indicator));
    }
}
