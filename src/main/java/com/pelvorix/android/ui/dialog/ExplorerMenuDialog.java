/*
 * Specializes the menu grid for the file explorer. The top group keeps one row with two
 * state-driven items and hides its other rows, while the lower icon section is built as in the
 * parent. The state adapter reads the explorer's current page to pick its state, and the current
 * path can gray out two of the icon section's columns. Everything is built in initLayout, which
 * the parent constructor calls, so the layout exists before this constructor's body runs.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.GridAdapter;
import com.pelvorix.android.ui.adapter.StateGridAdapter;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.BaseDevicePage;
import com.facebook.ads.R;

public class ExplorerMenuDialog extends MenuGridDialog {
    /**
     * Assigned inside initLayout during the super constructor call; an initializer on this field
     * would run after super returns and reset it.
     */
    private StateGridAdapter listAdapter;

    public ExplorerMenuDialog(Context context) {
        super(context);
    }

    private void bindDefaultItems(View parent) {
        View item0 = parent.findViewById(R.id.item0);
        bindStateItem(item0, 0);

        // The icon and text are set after bindStateItem so they replace whatever the adapter's
        // getView put on the view for position 0.
        ImageView iv0 = (ImageView) item0.findViewById(R.id.icon);
        iv0.setImageResource(R.drawable.icon_recent);
        TextView tv0 = (TextView) item0.findViewById(R.id.gridItemText);
        tv0.setText(R.string.tools_recent);

        View item1 = parent.findViewById(R.id.item1);
        bindStateItem(item1, 1);
        ImageView iv1 = (ImageView) item1.findViewById(R.id.icon);
        iv1.setImageResource(R.drawable.other_fav);
        TextView tv1 = (TextView) item1.findViewById(R.id.gridItemText);
        tv1.setText(R.string.dialog_directory);

        View item2 = parent.findViewById(R.id.item2);
        // Only two items are used in this row, so the third slot is hidden.
        item2.setVisibility(View.GONE);
    }

    private void bindStateItem(View item, final int position) {
        View v = listAdapter.getView(position, item, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks report position 0 or 1 to the list listener inherited from the parent;
                // with none set, a click does nothing.
                if (listListener != null) {
                    listListener.onIconClick(position);
                }
            }
        });
    }

    @Override
    protected void initLayout() {
        ScrollView scrollView = (ScrollView) InflaterProvider.from(mContext).inflate(R.layout.fragment_menu_extra_items, null);
        firstRow = scrollView.findViewById(R.id.firstGroup);
        iconRowOne = firstRow.findViewById(R.id.firstRow);
        iconRowTwo = firstRow.findViewById(R.id.secondRow);
        iconRowTwo.setVisibility(View.GONE);
        iconRowThree = firstRow.findViewById(R.id.thirdRow);
        iconRowThree.setVisibility(View.GONE);

        listAdapter = new StateGridAdapter(mContext) {
            @Override
            public void updateState() {
                BaseDevicePage devicePage = null;
                if (FileExplorerActivity.getInstance() != null) {
                    devicePage = FileExplorerActivity.getInstance().getCurrentPage();
                }
                if (devicePage != null) {
                    // Outside the explorer activity the state stays as it is
                    if (ExplorerMenuDialog.this.mContext instanceof FileExplorerActivity) {
                        if (FileUtils.useAlternateState(devicePage.getPath())) {
                            state = 1;
                        } else {
                            state = 0;
                        }
                    }
                } else {
                    state = 0;
                }
            }
        };
        // The state is computed once, before the items are bound and their views produced.
        listAdapter.updateState();

        bindDefaultItems(iconRowOne);

        container = scrollView.findViewById(R.id.section_icon);
        secondSection = container.findViewById(R.id.firstRow);
        secondSectionRow = container.findViewById(R.id.secondRow);
        gridAdapter = new GridAdapter(mContext);
        bindRowItems(secondSection, 0);
        bindRowItems(secondSectionRow, 1);
        setContentView(scrollView);
        scrollView.setScrollbarFadingEnabled(false);

        // The non-short-circuit | evaluates both settings, and the icon section and its divider
        // stay only if either one is on.
        boolean menuTouchEnabled = AppSettings.getInstance().isIconSectionEnabled() | AppSettings.getInstance().isIconSectionPinned();
        if (!menuTouchEnabled) {
            container.setVisibility(View.GONE);
            scrollView.findViewById(R.id.divider).setVisibility(View.GONE);
        }

        String currentDir = null;
        if (FileExplorerActivity.getInstance() != null) {
            currentDir = FileExplorerActivity.getInstance().getCurrentPath();
        }
        // For a restricted path, columns item1 and item2 are disabled in both icon rows; with no
        // explorer instance currentDir stays null and nothing is disabled.
        if (currentDir != null && FileUtils.isLayoutRestricted(currentDir)) {
            disableItems(1);
            disableItems(2);
        }
    }
}
