/*
 * Picks a BaseAdCard subclass for a delivered e from the requested card type and the int returned
 * by m(), wrapping the f returned by n(). It returns null for a null context or loader, a null f,
 * or a SCREENLOCKBIGCARD request when m() is 6.
 */
package com.lemon.sweetcandy.ad.extra;

import android.content.Context;

import com.dcmobile.e;
import com.dcmobile.f;

import app.filetask.SilentLog;

/**
 * AD卡片工厂类
 */
public class AdCardFactory {

    public static BaseAdCard createCard(Context context, ADCardController.ADCardType adCardType, e nativeAdLoader) {
        SilentLog.logInfo("BaseCardView", "createAdCard -> " + adCardType);
        if (context != null && nativeAdLoader != null) {
            if (adCardType == ADCardController.ADCardType.SCREENLOCKBIGCARD) {
                // For big lock-screen cards, 4 and 13 both give GoogleAdCard, 9 gives MopubAdCard
                // and 7 gives TaboolaAdCard. Any other value except 6 gives DuMediaAdCard, so m()
                // = 2 yields DuMediaAdCard.
                if (nativeAdLoader.m() != 6) {
                    f nativeAd = nativeAdLoader.n();
                    if (nativeAd != null) {
                        if (nativeAdLoader.m() == 4 || nativeAdLoader.m() == 13) {
                            return new GoogleAdCard(context, nativeAd);
                        } else if (nativeAdLoader.m() == 9) {
                            return new MopubAdCard(context, nativeAd);
                        } else if (nativeAdLoader.m() == 7) {
                            return new TaboolaAdCard(context, nativeAd);
                        } else {
                            return new DuMediaAdCard(context, nativeAd);
                        }
                    }
                }
            } else if (adCardType == ADCardController.ADCardType.TRIGGERCARD) {
                // Trigger cards have no exclusion: 4 gives AdMobAdCard, and every other value,
                // including 6, gives LockScreenAdCard.
                f nativeAd = nativeAdLoader.n();
                if (nativeAd != null) {
                    if (nativeAdLoader.m() == 4) {
                        return new AdMobAdCard(context, nativeAd);
                    } else {
                        return new LockScreenAdCard(context, nativeAd);
                    }
                }
            }
        }
        return null;
    }
}
