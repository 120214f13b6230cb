/*
 * Decides on each resume whether to show the notification take-over guide card, and sends event 3
 * on every pause. The guide is offered only when take-over is supported but not yet enabled and
 * the guide is not disabled in config.
 */
package app.filetask;

import com.lemon.sweetcandy.LockScreenConfig;

public class NotiGuideTrigger extends LifecycleCard {

    private boolean shouldShowGuide() {
        if (LockScreenLog.DEBUG) {
            LockScreenLog.info("NotiGuideCard", "noti guide card isSupport :"
                    + NotificationMgr.isTakeOverSupported(context));
        }
        if (NotificationMgr.isTakeOverSupported(context)
                && !NotificationMgr.isTakeOverEnabled(context)) {
            LockScreenConfig config = LockScreenConfig.getInstance(context);
            if (config.isNotiGuideDisabled()) {
                return false;
            }
            long now = System.currentTimeMillis();

            if (LockScreenLog.DEBUG) {
                LockScreenLog.info("NotiGuideCard", "noti guide swtich is :" + config.isNotiGuideSwitchOn());
                LockScreenLog.info("NotiGuideCard",
                        "noti guide card openTime :" + (now - config.getFirstOpenTime()) + "; new protect time:"
                                + config.getNotiGuideProtectTime() / (60 * 60 * 1000));
                LockScreenLog.info("NotiGuideCard",
                        "noti guide card showed times:" + config.getNotiGuideShowCount() + "; limit:" + config.getNotiGuideShowLimit());
                LockScreenLog.info("NotiGuideCard", "noti guide card last show time span:"
                        + (now - config.getNotiGuideLastShowTime()) + "; interval time :" + config.getNotiGuideInterval());
            }

            // All four checks must pass. The switch must be on, the protect time since first open
            // must have passed, the show count must be below the limit, and the interval since the
            // last show must have passed. Each time check is strictly greater-than, so an elapsed
            // time equal to the limit still blocks the guide.
            if (config.isNotiGuideSwitchOn() && now - config.getFirstOpenTime() > config.getNotiGuideProtectTime()
                    && config.getNotiGuideShowCount() < config.getNotiGuideShowLimit()
                    && now - config.getNotiGuideLastShowTime() > config.getNotiGuideInterval()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onResume() {
        if (shouldShowGuide()) {
            if (LockScreenLog.DEBUG) {
                LockScreenLog.info("NotiGuideCard", "show noti guide card");
            }
            // A new card is created on each qualifying resume; its onShow updates the count and
            // time that later checks read.
            CardManager.getInstance().showCard(new NotiGuideCard());
        }
    }

    @Override
    public void onPause() {
        CardManager.getInstance().sendEvent(3, null);
    }

    @Override
    public void onDetach() {
    }
}
