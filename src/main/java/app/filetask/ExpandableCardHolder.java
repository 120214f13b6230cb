/*
 * Shows a card whose expandable area holds a list of views: the constructor inflates the card,
 * initView finds the title row, expandable area and arrow, and bindViews fills the area and lets
 * the title row toggle it.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.topclassify.ExpandableLayout;

import java.util.List;

public class ExpandableCardHolder extends BaseViewHolder {

    LinearLayout toggleRow;
    ExpandableLayout expandable;
    ImageView switcher;

    public ExpandableCardHolder(Context context, List<View> views) {
        super(context, R.layout.home_card_whole);
        bindViews(views);
    }

    private void bindViews(List<View> views) {
        expandable.setShowViews(views);
        // The toggle row only appears for more than two views; for example three views make it
        // visible, while two hide it.
        if (views.size() <= 2) {
            toggleRow.setVisibility(View.GONE);
        } else {
            toggleRow.setVisibility(View.VISIBLE);
        }
        // Each bind sets a new click listener, replacing the one from the previous bind.
        toggleRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandable.toggle();
            }
        });
    }

    @Override
    protected void initView(View itemView) {
        toggleRow = (LinearLayout) itemView.findViewById(R.id.title_row);
        toggleRow.setFocusable(true);
        toggleRow.setBackgroundResource(R.drawable.ripple);

        expandable = (ExpandableLayout) itemView.findViewById(R.id.view_expandableLayout);
        switcher = (ImageView) itemView.findViewById(R.id.arrow_down);
        expandable.setSwitcher(switcher);
    }

    public void bind(Object views) {
        bindViews((List<View>) views);
    }
}
