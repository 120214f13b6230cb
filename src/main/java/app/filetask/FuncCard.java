package app.filetask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;

/**
 * Function card, type 4; showing it starts PolicyImpl's function interval.
 */
public class FuncCard extends BaseCard {
    protected CardData cardData;

    protected Context context;
    protected int layoutId;

    public FuncCard(Context context, CardData data) {
        this.context = context;
        cardData = data;
        // Card type 0 uses the normal layout; every other value uses the group layout.
        switch (data.getCardType()) {
            case 0: {
                layoutId = R.layout.du_swipe_func_card_normal_layout;
                break;
            }
            default: {
                layoutId = R.layout.du_swipe_func_card_group_layout;
                break;
            }
        }
    }

    private TextView titleView;
    private TextView secondTitleView;
    private ImageView iconView;
    private TextView buttonView;

    @Override
    public int getType() {
        return 4;
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, null);

        // The views are kept in fields because bindView fills them on each getView. Both layouts
        // must contain all four ids.
        titleView = (TextView) view.findViewById(R.id.du_swipe_func_card_title);
        secondTitleView = (TextView) view.findViewById(R.id.du_swipe_func_card_second_title);
        iconView = (ImageView) view.findViewById(R.id.du_swipe_func_card_icon);
        buttonView = (TextView) view.findViewById(R.id.du_swipe_func_card_btn);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFuncClicked(v);
            }
        };

        // 设置两次，第一次设置到view，第二次设置到button
        view.setOnClickListener(listener);
        buttonView.setOnClickListener(listener);

        return view;
    }

    void onFuncClicked(View v) {
        notifyListener(4);

        AdEventRecorder.reportClickSub(cardData.getReportKey(), source);
        // The listener and the report run before launch, so both happen even if launch throws.
        cardData.launch();
    }

    @Override
    protected void bindView() {
        titleView.setText(cardData.getTitle());
        secondTitleView.setText(cardData.getSecondTitle());
        iconView.setImageDrawable(cardData.getIcon());
        buttonView.setText(cardData.getButtonText());
    }

    @Override
    public void onImpression() {
        AdEventRecorder.reportShowSub(cardData.getReportKey(), source);
    }
}
