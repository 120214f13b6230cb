package app.filetask;

import android.view.View;

/**
 * Wraps an ad view. Type 3 is what PolicyImpl counts against the daily limit.
 */
public class AdCard extends BaseCard {
    private com.dianxinos.lazyswipe.ad.view.b adView;

    public AdCard(com.dianxinos.lazyswipe.ad.view.b ad) {
        adView = ad;
        adView.setDXClickListener(new com.dianxinos.lazyswipe.ad.view.d() {
            public void a() {
                onAdClicked();
            }
        });
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    protected View createView() {
        return adView;
    }

    @Override
    protected void bindView() {
        // 什么都不用绑定
    }

    @Override
    public View getView() {
        // Returns the ad view directly, skipping the base create-and-bind path.
        return adView;
    }

    @Override
    public void onImpression() {
        adView.c();
        // Called when the card closes, alongside the daily count update.
        AdEventRecorder.reportShowAd(adView.getSourceType(), source);
    }

    void onAdClicked() {
        notifyListener(3);
        AdEventRecorder.reportClickAd(adView.getSourceType(), source);
    }
}
