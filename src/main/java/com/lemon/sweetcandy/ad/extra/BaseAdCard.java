/*
 * Abstract FrameLayout base for ad cards. The constructor stamps the creation time and stores the
 * context, the f and the ImageLoader shared through ImageCacheManager; subclasses supply
 * inflateViews, bindAd and onCardClicked. registerView passes the card to nativeAd and installs a
 * b callback whose a() forwards to the AdClickListener set by setDXClickListener. Both sides read
 * and write that listener under clickLock.
 */
package com.lemon.sweetcandy.ad.extra;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dcmobile.a;
import com.dcmobile.b;
import com.dcmobile.f;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.filetask.SilentLog;

/**
 * 广告卡片基类
 */
public abstract class BaseAdCard extends FrameLayout implements OnClickListener {
    private static final String TAG = BaseAdCard.class.getSimpleName();
    protected Context context;
    protected f nativeAd;
    /**
     * Stays -1 unless a subclass assigns it; getCardType returns it unchanged.
     */
    protected int cardType = -1;
    /**
     * Subclasses set this after inflating so that repeated inflateViews calls return early.
     */
    protected boolean inflated = false;
    protected boolean simpleStyle = false;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions displayOptions, iconOptions;
    protected TextView titleView, descView, ctaView;
    protected ImageView iconView, imageView;

    private AdClickListener clickListener;

    private final Object clickLock = new Object();

    /**
     * Taken from elapsedRealtime, so getTimeStamp is milliseconds since boot and only comparable
     * with that clock, not wall time.
     */
    private long createTime = 0L;

    protected abstract void inflateViews();

    protected abstract void onCardClicked(View clickedView);

    protected abstract void bindAd();

    public BaseAdCard(Context context, f nativeAd, boolean simpleStyle) {
        super(context, null);
        this.simpleStyle = simpleStyle;
        createTime = SystemClock.elapsedRealtime();
        // initCard runs inside this constructor, before any subclass constructor body, so an
        // override must not rely on subclass fields being set.
        initCard(context, nativeAd);
    }

    /**
     * Only the context is checked. A null nativeAd passes here, while registerView, release and
     * the getters call into nativeAd without a check.
     */
    private void checkContext(Context context, f nativeAd) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
    }

    protected void initCard(Context context, f nativeAd) {
        checkContext(context, nativeAd);
        this.context = context;
        this.nativeAd = nativeAd;
        this.imageLoader = ImageCacheManager.getImageLoader(this.context);
    }

    /**
     * Calls nativeAd.a with this card, then installs the click callback; until this runs,
     * clickListener is never notified.
     */
    public void registerView() {
        nativeAd.a(this);
        registerClickHandler();
    }

    protected void registerClickHandler() {
        nativeAd.a(new b() {

            @Override
            public void a() {
                // titleView is only set by subclasses, so the title is logged only when one
                // exists.
                if (BaseAdCard.this.titleView != null)
                    SilentLog.logInfo("View", "onAd click , adTitle = " + BaseAdCard.this.titleView.getText());
                // Holding clickLock makes the null check and the call use the listener that
                // setDXClickListener last stored, even while it is being replaced.
                synchronized (clickLock) {
                    if (clickListener != null) {
                        clickListener.onAdClicked();
                    }
                }
            }

            @Override
            public void a(f ad) {
            }

            @Override
            public void a(a error) {
            }

        });
    }

    public void release() {
        // imageLoader is the single shared instance from ImageCacheManager, so clearing acts on it for
        // every card, not just this one.
        imageLoader.clearMemoryCache();
        nativeAd.b();
    }

    public int getAdChannelType() {
        return nativeAd.c();
    }

    public int getCardType() {
        return cardType;
    }

    public f getNativeAd() {
        return nativeAd;
    }

    public String getSourceType() {
        return nativeAd.k();
    }

    public long getTimeStamp() {
        return createTime;
    }

    /**
     * Routes view clicks delivered to this listener to the subclass hook; this path is separate
     * from the ad callback and does not notify clickListener.
     */
    @Override
    public void onClick(View view) {
        onCardClicked(view);
    }

    public void setDXClickListener(AdClickListener cl) {
        synchronized (clickLock) {
            this.clickListener = cl;
        }
    }

}
