/*
 * Wraps an ad view as a card of card type 4, routing ad clicks into its own click handling and
 * reporting show and click analytics. onShow makes the card the ad's click listener and reports
 * the show with a position of CardManager's state minus one. It also registers the view and
 * records the shown ad. Click and release read open method, position and source from the ad view.
 * Release then frees the view and drops it, so later calls see a null view.
 */
package app.filetask;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dcmobile.NativeAd;
import com.lemon.sweetcandy.LockScreenActions;
import com.lemon.sweetcandy.R;
import com.lemon.sweetcandy.ad.AdvertDataMgr;
import com.lemon.sweetcandy.ad.extra.AdClickListener;
import com.lemon.sweetcandy.ad.extra.BaseAdCard;

public class AdNotiCard extends AbstractCard implements AdClickListener {

    private BaseAdCard adView;
    private String openMethod;
    private int position;
    private String sourceType;

    public AdNotiCard(BaseAdCard adCard) {
        this.adView = adCard;
        // Type 1 is stored in the base class; the card type returned by getCardType is a separate
        // value.
        this.type = 1;
    }

    private void loadTrackingInfo() {
        // A missing or non-string tag falls back to the default open method.
        Object tag = adView.getTag(R.id.tag_key_open_method);
        if (tag != null && tag instanceof String) {
            openMethod = (String) tag;
        } else {
            openMethod = "opcl";
        }

        // Position is zero-based: a manager state of 3 gives position 2.
        position = CardManager.getInstance().getState() - 1;
        sourceType = getSource();
    }

    @Override
    public void onAdClicked() {
        onClick();
    }

    @Override
    public int getCardType() {
        return 4;
    }

    @Override
    public Object getExtra() {
        return null;
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getContent() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public void onClose() {
    }

    @Override
    public void release() {
        super.release();
        if (adView != null) {
            if (LockScreenLog.DEBUG) {
                LockScreenLog.info("AdNotiCard", "ad destroy when get a ad success");
            }
            // Tracking values are captured before release, so a later onClick, which can no longer
            // read them from the view, still reports them.
            loadTrackingInfo();
            adView.release();
            adView = null;
        } else {
            if (LockScreenLog.DEBUG) {
                LockScreenLog.error("AdNotiCard", " ad destroy, error occurs because adView is null");
            }
        }
    }

    @Override
    public void onClick() {
        // After release the view is null, so the values captured during release are reported
        // instead; if release never ran, the fields keep their initial nulls and zero.
        if (adView != null) {
            loadTrackingInfo();
        }
        Analytics.reportAdClick(context, openMethod, position, sourceType);
        LockScreenActions.onCardClicked(context);
    }

    @Override
    public void onShow() {
        if (adView != null) {
            adView.setDXClickListener(this);
            int state = CardManager.getInstance().getState();
            Analytics.reportAdShow(context, state - 1, getSource());

            adView.registerView();
            AdvertDataMgr.getInstance(context).onAdShown();
        } else {
            if (LockScreenLog.DEBUG) {
                LockScreenLog.error("AdNotiCard", " ad onShow, error occurs because adView is null");
            }
        }
    }

    /**
     * Reads the view directly, so it is only usable before release.
     */
    public int getChannelType() {
        return adView.getAdChannelType();
    }

    public String getSource() {
        if (adView != null) {
            NativeAd nativeAd = adView.getNativeAd();
            // channel type 7 is Taboola
            if (nativeAd != null && nativeAd.getAdChannelType() == 7) {
                return "taboola";
            }
            return adView.getSourceType();
        }

        if (LockScreenLog.DEBUG) {
            LockScreenLog.error("AdNotiCard", "ad get Source, error occurs because adView is null");
        }
        return null;
    }

}
