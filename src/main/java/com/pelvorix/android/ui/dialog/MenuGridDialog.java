/*
 * Builds a titled menu dialog from one inflated layout with two parts. A top group of three rows
 * of three view-option items is driven by a StateGridAdapter, and an icon section of two rows of
 * four items is driven by a GridAdapter. Top-group clicks go to the list listener, after an
 * optional statistics event, and icon-section clicks go to the icon listener. initLayout runs from
 * the constructor, so a subclass override runs before the subclass's own field initializers.
 * Subclasses reuse the protected views, bindRowItems and disableItems to customize the icon
 * section.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.adapter.GridAdapter;
import com.pelvorix.android.ui.adapter.StateGridAdapter;
import com.pelvorix.android.util.FileUtils;
import com.facebook.ads.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuGridDialog extends BaseDialog {

    /**
     * Three items per top-group row, so rows 0, 1 and 2 cover positions 0 to 8.
     */
    protected final int columnCount = 3;
    /**
     * Four items per icon-section row, so its two rows cover positions 0 to 7.
     */
    protected final int itemsPerRow = 4;
    ScrollView scrollView;
    protected View firstRow;
    protected View iconRowOne;
    protected View iconRowTwo;
    protected View iconRowThree;
    protected GridAdapter gridAdapter;
    /**
     * Private, so a subclass that needs its own state adapter must declare and bind one itself.
     */
    private StateGridAdapter listAdapter;
    protected View container;
    protected View secondSection;
    protected View secondSectionRow;
    protected OnIconClickListener iconListener;
    protected OnListClickListener listListener;

    public MenuGridDialog(Context context) {
        super(context);
        setTitle(R.string.action_menu_layout);
        initLayout();
    }

    private void bindFirstRow(View row, int level) {
        int base = level * columnCount;
        bindIconRow(row.findViewById(R.id.item0), base + 0);
        bindIconRow(row.findViewById(R.id.item1), base + 1);
        bindIconRow(row.findViewById(R.id.item2), base + 2);
    }

    private void bindIconRow(View item, final int position) {
        // getView is handed the layout's existing item view, and the view it returns receives the
        // click listener.
        View v = listAdapter.getView(position, item, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof FileExplorerActivity) {
                    String currentDir = ((FileExplorerActivity) mContext).getCurrentPath();
                    // A statistics event is sent only in the explorer activity and only when
                    // FileUtils approves the current path, and it is sent before the listener is
                    // notified.
                    if (FileUtils.shouldReportViewMode(currentDir)) {
                        String iconType = "";
                        // Positions map to names in row order; for example, position 4 (row 1,
                        // column 1) becomes list2, and any position outside 0 to 8 leaves the name
                        // empty so no event is sent.
                        switch (position) {
                            case 0:
                                iconType = "icon1";
                                break;
                            case 1:
                                iconType = "icon2";
                                break;
                            case 2:
                                iconType = "icon3";
                                break;
                            case 3:
                                iconType = "list1";
                                break;
                            case 4:
                                iconType = "list2";
                                break;
                            case 5:
                                iconType = "list3";
                                break;
                            case 6:
                                iconType = "detail1";
                                break;
                            case 7:
                                iconType = "detail2";
                                break;
                            case 8:
                                iconType = "detail3";
                                break;
                            default:
                                break;
                        }
                        try {
                            JSONObject attrs = new JSONObject();
                            attrs.put("view", iconType);
                            if (!TextUtils.isEmpty(iconType))
                                StatisticsManager.getInstance().onEvent("sd", attrs);
                        } catch (JSONException e) {
                            // A JSON failure only skips the event; the listener below is still
                            // called.
                            e.printStackTrace();
                        }
                    }

                }
                if (listListener != null) {
                    listListener.onIconClick(position);
                }
            }
        });
    }

    private void bindListRow(View item, final int position) {
        View v = gridAdapter.getView(position, item, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Icon-section items report to iconListener through onAction, while top-group
                // items use listListener through onIconClick.
                if (iconListener != null) {
                    iconListener.onAction(position);
                }
            }
        });
    }

    protected void initLayout() {
        scrollView = (ScrollView) InflaterProvider.from(mContext).inflate(R.layout.fragment_menu_extra_items, null);
        firstRow = scrollView.findViewById(R.id.firstGroup);
        iconRowOne = firstRow.findViewById(R.id.firstRow);
        iconRowTwo = firstRow.findViewById(R.id.secondRow);
        iconRowThree = firstRow.findViewById(R.id.thirdRow);
        listAdapter = new StateGridAdapter(mContext);
        bindFirstRow(iconRowOne, 0);
        bindFirstRow(iconRowTwo, 1);
        bindFirstRow(iconRowThree, 2);

        container = scrollView.findViewById(R.id.section_icon);
        secondSection = container.findViewById(R.id.firstRow);
        secondSectionRow = container.findViewById(R.id.secondRow);
        gridAdapter = new GridAdapter(mContext);
        bindRowItems(secondSection, 0);
        bindRowItems(secondSectionRow, 1);
        setContentView(scrollView);
        // Keeps the scrollbar visible instead of letting it fade.
        scrollView.setScrollbarFadingEnabled(false);

        // The bitwise | evaluates both settings; the section and its divider are hidden only when
        // both are off.
        boolean menuTouchEnabled = AppSettings.getInstance().isIconSectionEnabled() | AppSettings.getInstance().isIconSectionPinned();
        if (!menuTouchEnabled) {
            container.setVisibility(View.GONE);
            scrollView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
    }

    /**
     * groupLevel picks a column from 0 to 3, and the same item id is disabled in both rows of the
     * icon section; any other value returns with no change.
     */
    protected void disableItems(int groupLevel) {
        int sectionItemId, rowItemId, containerItemId;
        switch (groupLevel) {
            case 0:
                sectionItemId = R.id.item0;
                rowItemId = R.id.item0;
                containerItemId = R.id.item0;
                break;
            case 1:
                sectionItemId = R.id.item1;
                rowItemId = R.id.item1;
                containerItemId = R.id.item1;
                break;
            case 2:
                sectionItemId = R.id.item2;
                rowItemId = R.id.item2;
                containerItemId = R.id.item2;
                break;
            case 3:
                sectionItemId = R.id.item3;
                rowItemId = R.id.item3;
                containerItemId = R.id.item3;
                break;
            default:
                return;
        }
        try {
            View sectionItem = secondSection.findViewById(sectionItemId);
            View rowItem = secondSectionRow.findViewById(rowItemId);
            sectionItem.setEnabled(false);
            rowItem.setEnabled(false);
            // container.findViewById returns the first view with that id under the section, and it
            // is grayed only if it is a TextView.
            View tv = container.findViewById(containerItemId);
            if (tv instanceof TextView) {
                ((TextView) tv).setTextColor(Color.GRAY);
            }
            ESImageView sectionIcon = (ESImageView) sectionItem.findViewById(R.id.icon);
            ESImageView rowIcon = (ESImageView) rowItem.findViewById(R.id.icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                sectionIcon.setTranslucent(true);
                rowIcon.setTranslucent(true);
            } else {
                // LightingColorFilter multiplies each channel by the matching byte of 1, so red
                // and green become 0 and blue nearly 0, then adds gray, which leaves the icon
                // near-uniform gray.
                ColorFilter cf = new LightingColorFilter(1, Color.GRAY);
                sectionIcon.setColorFilter(cf);
                rowIcon.setColorFilter(cf);
            }
        } catch (Exception e) {
            // Any failure, such as a missing item view or an icon that is not an ESImageView, is
            // printed, and the steps that already ran stay applied.
            e.printStackTrace();
        }
    }

    protected void bindRowItems(View layout, int level) {
        // Level 0 yields positions 0 to 3 and level 1 yields 4 to 7.
        int base = level * itemsPerRow;
        bindListRow(layout.findViewById(R.id.item0), base + 0);
        bindListRow(layout.findViewById(R.id.item1), base + 1);
        bindListRow(layout.findViewById(R.id.item2), base + 2);
        bindListRow(layout.findViewById(R.id.item3), base + 3);
    }

    public void setIconListener(OnIconClickListener listener) {
        iconListener = listener;
    }

    public void setListListener(OnListClickListener iconListener) {
        listListener = iconListener;
    }

    public interface OnIconClickListener {
        void onAction(int n);
    }

    public interface OnListClickListener {
        void onIconClick(int n);
    }

}
