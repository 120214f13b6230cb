package app.filetask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;

/**
 * Recommend card, type 2, built from the provider's card data.
 */
public class MsgBoxCard extends BaseCard {
    private int layoutId;
    private ImageView imageView;
    private TextView actionView;

    private CardData cardData;

    public MsgBoxCard(CardData cardData) {
        this.cardData = cardData;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    protected View createView() {
        // 根据宿主包名选择布局
        Context context = AdRegistry.getContext();
        String pkg = context.getPackageName();
        // Unknown host packages fall back to the same layout as the first package.
        if ("com.dianxinos.dxbs".equals(pkg)) {
            layoutId = R.layout.du_swipe_msgbox_card_dxbs;

        } else if ("com.dianxinos.optimizer.duplay".equals(pkg)) {
            layoutId = R.layout.du_swipe_msgbox_card_booster;

        } else {
            layoutId = R.layout.du_swipe_msgbox_card_dxbs;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, null);

        // Every chosen layout must contain the image and action ids.
        imageView = (ImageView) view.findViewById(R.id.image);
        actionView = (TextView) view.findViewById(R.id.action);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMsgClicked(v);
            }
        };

        view.setOnClickListener(listener);
        actionView.setOnClickListener(listener);

        return view;
    }

    void onMsgClicked(View v) {
        notifyListener(2);

        cardData.launch();

        // Unlike FuncCard, the click is reported only after launch returns.
        AdEventRecorder.reportClick(source);
    }

    @Override
    public void bindView() {
        imageView.setImageDrawable(cardData.getIcon());

        // Only the booster layout takes button text; the other keeps the text from its layout.
        if (layoutId == R.layout.du_swipe_msgbox_card_booster) {
            actionView.setText(cardData.getButtonText());
        }
    }

    @Override
    public void onImpression() {
        AdEventRecorder.reportShow(source);
    }

}
