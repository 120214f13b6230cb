package com.lemon.sweetcandy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dcmobile.a;
import com.lemon.sweetcandy.ResourceIds.IdRes;
import com.lemon.sweetcandy.ResourceIds.LayoutRes;
import com.lemon.sweetcandy.ad.AdvertDataMgr;
import com.lemon.sweetcandy.ad.extra.ADCardController;
import com.lemon.sweetcandy.ad.extra.AdClickListener;
import com.lemon.sweetcandy.ad.extra.AdLoadListener;
import com.lemon.sweetcandy.ad.extra.BaseAdCard;

import app.filetask.ConstTable;

/**
 * The page the plane trigger opens: it loads one trigger ad and shows its card, or a retry button
 * when the load fails.
 */
public class TriggerAdPager extends AbstractPager implements AdLoadListener, AdClickListener {
    private Context context;
    private ViewGroup adContainer;
    private View loadingView;
    private View failView;
    private View retryView;
    private ADCardController adCardController;
    private BaseAdCard adCard;

    @Override
    public View createView(Activity activity) {
        context = activity.getApplicationContext();
        View rootView = LayoutInflater.from(activity).inflate(LayoutRes.lock_screen_trigger_ad_layout, null, false);
        adContainer = (ViewGroup) rootView.findViewById(IdRes.fl_ad_container);
        loadingView = rootView.findViewById(IdRes.loading_circle);
        failView = rootView.findViewById(IdRes.tv_fail);
        rootView.findViewById(IdRes.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        retryView = rootView.findViewById(IdRes.tv_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAd();
            }
        });
        loadAd();
        return rootView;
    }

    private void loadAd() {
        loadingView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        if (adCardController != null) {
            adCardController.destroy();
        }
        adCardController = new ADCardController(context, ConstTable.TRIGGER_AD_ID);
        adCardController.loadCard(ADCardController.ADCardType.TRIGGERCARD, this);
    }

    @Override
    public void onAdLoaded(BaseAdCard card) {
        loadingView.setVisibility(View.GONE);
        adCard = card;
        adContainer.addView(card);
        card.setDXClickListener(this);
        card.registerView();
        AdvertDataMgr.getInstance(context).onAdShown();
    }

    @Override
    public void onAdError(a error) {
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
    }

    /** Counts the ad clicks the lock screen reports when the page opens next. */
    @Override
    public void onAdClicked() {
        LockScreenConfig config = LockScreenConfig.getInstance(context);
        config.setTriggerClickCount(config.getTriggerClickCount() + 1);
        LockScreenActions.onCardClicked(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adCardController != null) {
            adCardController.destroy();
            adCardController = null;
        }
        if (adCard != null) {
            adCard.release();
            adCard = null;
        }
    }
}
