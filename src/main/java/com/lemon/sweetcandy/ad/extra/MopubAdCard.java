/*
 * Card that hosts a MoPubView obtained from nativeAd. The constructor inflates its own layout
 * once; bindAd then adds the MoPubView with autorefresh off and overlays a separately inflated
 * button in the bottom-right corner. release runs the base release, then empties the container so
 * the MoPubView loses its parent here.
 */
package com.lemon.sweetcandy.ad.extra;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dcmobile.f;
import com.lemon.sweetcandy.R;
import com.mopub.mobileads.MoPubView;

import app.filetask.LockScreenLog;

public class MopubAdCard extends BaseAdCard {

    /**
     * Assigned only after super() returns, so it is still null while the base constructor runs
     * initCard.
     */
    private Context hostContext;

    private FrameLayout mopubContainer;

    private View inflatedView, fakeButton;

    private MoPubView mopubView;

    public MopubAdCard(Context context, f nativeAd) {
        this(context, nativeAd, false);
    }

    public MopubAdCard(Context context, f nativeAd, boolean simpleStyle) {
        super(context, nativeAd, simpleStyle);
        this.hostContext = context;
        // bindAd must come after hostContext is set, because inflateViews and the dimension
        // lookups use it.
        bindAd();
    }

    @Override
    protected void inflateViews() {
        if (inflated) return;
        inflatedView = inflate(hostContext, R.layout.lock_screen_v2_toolbox_mpb_ad_card_new, this);
        mopubContainer = (FrameLayout) findViewById(R.id.ad_card_mpb_container);
        // Inflated with no parent so it stays detached and can be added below with its own layout
        // params.
        fakeButton = inflate(hostContext, R.layout.lock_screen_fake_button, null);
        inflated = true;
    }

    @Override
    protected void onCardClicked(View clickedView) {
        LockScreenLog.log("View", "onView Clicked , View Title :" + nativeAd.h());
    }

    @Override
    protected void bindAd() {
        inflateViews();
        // Whatever nativeAd.m() returns is cast to MoPubView; any other type throws
        // ClassCastException.
        mopubView = (MoPubView) nativeAd.m();
        // A view can have only one parent. If the MoPubView already has one, logging-enabled
        // builds throw; otherwise binding is skipped and the card shows neither the ad view nor
        // the button.
        if (mopubView.getParent() != null) {
            if (LockScreenLog.enabled) {
                throw new IllegalArgumentException("MoPubView cant`t has parent");
            }
        } else {
            FrameLayout.LayoutParams mopublp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // MoPub autorefresh would reload the banner in place, so it is switched off before the
            // view is added.
            mopubView.setAutorefreshEnabled(false);
            mopubContainer.addView(mopubView, mopublp);
//          fake button
            FrameLayout.LayoutParams buttonlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, hostContext.getResources().getDimensionPixelSize(R.dimen.screenlock_card_btn_height));
            buttonlp.gravity = Gravity.RIGHT | Gravity.BOTTOM; // 右下角
            // One dimension sets the bottom, right and left margins.
            int bottomMargin = hostContext.getResources().getDimensionPixelSize(R.dimen.lock_screen_mpb_ad_button_margin);
            buttonlp.bottomMargin = bottomMargin;
            buttonlp.rightMargin = bottomMargin;
            buttonlp.leftMargin = bottomMargin;
            mopubContainer.addView(fakeButton, buttonlp);
        }
    }
    
    @Override
    public void release() {
        super.release();
        if (mopubContainer != null) {
            // Detaching the MoPubView here lets a later bindAd add it to a new container without
            // hitting the parent check.
            mopubContainer.removeAllViews();
        }
    }
    
    public MoPubView getMopubView() {
        return mopubView;
    }

}
