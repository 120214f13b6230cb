/*
 * Shows a titled dialog holding only the lower icon section of the shared menu layout, with the
 * top group and divider hidden and two rows of four items bound to a GridAdapter. The constructor
 * that takes a state passes it to the adapter's setMode before binding; the other constructor
 * leaves the adapter's mode untouched. Each item's click reports its position to the listener set
 * through setListener.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.adapter.GridAdapter;
import com.facebook.ads.R;

public class IconGridDialog extends BaseDialog {

    private final int columnCount = 4;
    private View firstGroup;
    private View secondGroup;
    private GridAdapter gridAdapter;
    private View container;
    private MenuGridDialog.OnIconClickListener listener;

    public IconGridDialog(Context context) {
        super(context);
        setTitle(R.string.dialog_menu_title);
        setup(false, 0);
    }

    public IconGridDialog(Context context, int state) {
        super(context);
        setTitle(R.string.dialog_menu_title);
        setup(true, state);
    }

    private void bindGroup(View group, int level) {
        // Row level 0 gives positions 0 to 3 and level 1 gives 4 to 7, because columnCount is 4.
        int base = level * columnCount;
        bindItem(group.findViewById(R.id.item0), base + 0);
        bindItem(group.findViewById(R.id.item1), base + 1);
        bindItem(group.findViewById(R.id.item2), base + 2);
        bindItem(group.findViewById(R.id.item3), base + 3);
    }

    private void bindItem(View item, final int position) {
        View v = gridAdapter.getView(position, item, null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it may be set after the dialog is built;
                // without one, a click does nothing.
                if (listener != null) {
                    listener.onAction(position);
                }
            }
        });
    }

    public void setListener(MenuGridDialog.OnIconClickListener listener) {
        this.listener = listener;
    }

    protected void setup(boolean m, int state) {
        View scrollView = InflaterProvider.from(mContext)
                .inflate(R.layout.fragment_menu_extra_items, null);
        scrollView.findViewById(R.id.firstGroup).setVisibility(View.GONE);
        scrollView.findViewById(R.id.divider).setVisibility(View.GONE);
        container = scrollView.findViewById(R.id.section_icon);
        firstGroup = container.findViewById(R.id.firstRow);
        secondGroup = container.findViewById(R.id.secondRow);
        gridAdapter = new GridAdapter(mContext);
        // The mode must be set before binding, since getView runs during bindGroup.
        if (m) {
            gridAdapter.setMode(state);
        }
        bindGroup(firstGroup, 0);
        bindGroup(secondGroup, 1);
        setContentView(scrollView);
    }

}
