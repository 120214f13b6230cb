package app.filetask;

import android.view.LayoutInflater;
import android.view.View;

import com.dianxinos.lazyswipe.R;

/**
 * Fallback card, type 1, shown when nothing else is due or a placement has no function cards.
 */
public class BearCard extends BaseCard {

    public BearCard() {
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected View createView() {
        // Inflated with the context from AdRegistry, so setContext must have run first.
        View view = LayoutInflater.from(AdRegistry.getContext()).inflate(R.layout.du_swipe_bear_card_layout, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBearClicked(v);
            }
        });
        return view;
    }

    @Override
    protected void bindView() {
        // 什么都不用绑定
    }

    @Override
    public void onImpression() {
        AdEventRecorder.reportShowEar(source);
    }

    void onBearClicked(View v) {
        notifyListener(1);
        AdEventRecorder.reportClickEar(source);
    }
}
