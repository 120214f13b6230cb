package app.filetask;

import android.os.Handler;
import android.os.Looper;

import com.dianxinos.lazyswipe.ad.ADCardController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Per-placement card policy. It pulls an ad when the limits allow; otherwise it falls back to a
 * recommend card, a function card or the bear card, and keeps the reason no ad was shown.
 */
public class PolicyImpl implements Policy {
    private String placement;
    private Handler handler;
    private long nextAllowedTime = 0;
    private AdConfig config;
    private Random random = new Random();
    /**
     * Reason sent with reportNoAd when a non-ad card closes, then reset to 1. Timeout sets 1 to 3,
     * a pull error sets 4, no network sets 5, and checkAdLimit results 1/2/3 set 6/7/8.
     */
    private int lastResult = 1;

    // Shuffle order
    private ArrayList<Integer> shuffleOrder;
    /**
     * Position in shuffleOrder of the next function card. One pass shows every card once before
     * the order is reshuffled.
     */
    private int shuffleIndex = 0;

    public PolicyImpl(String placement) {
        this.placement = placement;
        config = AdConfig.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 拉取广告超时后的处理，广告回调和超时只会处理其中一个
     */
    private class AdTimeoutTask implements Runnable {
        /**
         * Whichever sets this first, the timeout or an ad callback, handles the pull; the other
         * returns early. It is volatile so a write from one thread is seen on the other.
         */
        private volatile boolean timedOut = false;
        private PolicyCallback callback;

        public AdTimeoutTask(PolicyCallback callback) {
            this.callback = callback;
        }

        public boolean isTimedOut() {
            return timedOut;
        }

        public void markTimedOut() {
            timedOut = true;
        }

        @Override
        public void run() {
            if (isTimedOut()) {
                return;
            }
            markTimedOut();

            // 走到这里，肯定是超时了
            ADCardController cc = new ADCardController(AdRegistry.getContext(), 0);

            // The code from cc.d() picks the reason: 1 records 3, 2 records 2, anything else
            // records 1.
            int code = cc.d();
            if (code == 1) {
                SwipeLog.debug("PolicyImpl", "AD PULL TIMEOUT. ERR=FAIL_CODE_NO_AD");
                lastResult = 3;
            } else if (code == 2) {
                SwipeLog.debug("PolicyImpl", "AD PULL TIMEOUT. ERR=FAIL_CODE_IMAGE_NOT_LOADED");
                lastResult = 2;
            } else {
                SwipeLog.debug("PolicyImpl", "AD PULL TIMEOUT. ERR=ERR_UNKNOWN, code=" + code);
                lastResult = 1;
            }
            showNextCard(callback);
        }
    }

    /**
     * Starts an asynchronous pull plus a timeout of timeout ms on the main handler. Only one of
     * the error, success or timeout paths goes on to deliver a card.
     */
    private void pullAd(final PolicyCallback callback, long timeout) {
        final AdTimeoutTask timeoutTask = new AdTimeoutTask(callback);

        ADCardController cc = new ADCardController(AdRegistry.getContext(), 0);
        cc.a(new com.dianxinos.lazyswipe.ad.view.e() {
            public void a(com.dcmobile.a errorCode) {
                if (timeoutTask.isTimedOut()) {
                    return;
                } else {
                    timeoutTask.markTimedOut();
                }

                if (SwipeLog.enabled) {
                    SwipeLog.debug("PolicyImpl", "AD PULL ERROR." + errorCode.b());
                }
                lastResult = 4;
                // Cancel the pending timeout, then show the fallback on the main looper.
                handler.removeCallbacks(timeoutTask);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNextCard(callback);
                    }
                });
            }

            public void a(final com.dianxinos.lazyswipe.ad.view.b adCard) {
                if (timeoutTask.isTimedOut()) {
                    // A result that arrives after the timeout is not shown; adCard.e() is called
                    // on it before returning.
                    adCard.e();
                    return;
                } else {
                    timeoutTask.markTimedOut();
                }

                handler.removeCallbacks(timeoutTask);
                SwipeLog.debug("PolicyImpl", "AD OK, Show AD");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCardReady(new AdCard(adCard));
                    }
                });
            }
        });
        cc.a(ADCardController.ADCardType.SWIPECARD);
        // The callbacks cancel this through the same handler, so both must keep using it.
        handler.postDelayed(timeoutTask, timeout);
    }

    // 下一次允许展示广告的位置 = 当前值 + 随机间隔 + 1
    private void updateNextTime(long current) {
        // Example: current 10 with a gap range of [2, 4] gives a next time of 13 to 15, so
        // checkAdLimit blocks until current reaches that value.
        nextAllowedTime = current + randomGap() + 1;
    }

    private int randomGap() {
        int min = config.getMinGap(placement);
        int max = config.getMaxGap(placement);
        // The bound is max-min+1, so the gap is uniform over [min, max] inclusive; [2, 4] gives 2,
        // 3 or 4. This requires max >= min, because nextInt throws on a bound of zero or less.
        int offset = min == max ? 0 : random.nextInt(max - min + 1);
        int over = min + offset;
        SwipeLog.debug("PolicyImpl", String.format("[AD] Random=%1$d, [%2$d, %3$d]", over, min, max));
        return over;
    }

    private SwipeCard nextFunctionCard() {
        List<CardData> mCardDatas = AdRegistry.getCardList(placement);
        int cnt = mCardDatas == null ? 0 : mCardDatas.size();
        // With no card data for this placement, the bear card stands in.
        if (cnt == 0) {
            return new BearCard();
        }
        // A new or resized card list restarts from a fresh shuffle, so an old index never
        // addresses the list.
        if (shuffleOrder == null || shuffleOrder.size() != cnt) {
            shuffleIndex = 0;
            shuffleOrder = new ArrayList<Integer>(cnt);
            for (int i = 0; i < cnt; ++i) {
                shuffleOrder.add(i);
            }
            Collections.shuffle(shuffleOrder, random);
            if (SwipeLog.enabled) {
                SwipeLog.debug("PolicyImpl", "SEQ=" + Arrays.toString(shuffleOrder.toArray()));
            }
        }
        // After a full pass, reshuffle the same indexes and start over.
        if (shuffleIndex >= cnt) {
            Collections.shuffle(shuffleOrder, random);
            if (SwipeLog.enabled) {
                SwipeLog.debug("PolicyImpl", "SEQ=" + Arrays.toString(shuffleOrder.toArray()));
            }
            shuffleIndex = 0;
        }
        if (SwipeLog.enabled) {
            SwipeLog.debug("PolicyImpl", "CARD INDEX = " + shuffleOrder.get(shuffleIndex));
        }
        // cnt is at least 1 here. The post-increment moves the pass forward.
        CardData data = mCardDatas.get(shuffleOrder.get(shuffleIndex++));
        return new FuncCard(AdRegistry.getContext(), data);
    }

    /**
     * 返回当前广告频率是否可以展示广告
     *
     * @param current
     * @return 0 表示可以展示，否则返回具体的原因
     */
    protected int checkAdLimit(long current) {
        // The checks run in order: show count, then first time, then gap; the first one that fails
        // decides the code. A limit of 0 or less always blocks.
        int limit = config.getDailyLimit(placement);
        int counter = config.getShowCount(placement);
        if (counter >= limit) {
            if (SwipeLog.enabled) {
                SwipeLog.debug("PolicyImpl", String.format("[AD] 24 hour limit. COUNT=%1$d, LIMIT=%2$d", counter, limit));
            }
            return 1;
        }
        long firstTime = config.getFirstTime(placement);
        // An unset first time, or a current value before it, blocks ads and clears the gap.
        if (firstTime <= 0 || current < firstTime) {
            if (SwipeLog.enabled) {
                SwipeLog.debug("PolicyImpl", String.format("[AD] First time limit. CURRENT=%1$d, FIRST_TIME=%2$d", current, firstTime));
            }
            nextAllowedTime = 0;
            return 2;
        }
        long updateAuto = config.getCurrent(placement);
        // A current value of exactly 1 clears any pending gap.
        if (updateAuto == 1) {
            nextAllowedTime = 0;
        }

        if (current < nextAllowedTime) {
            if (SwipeLog.enabled) {
                SwipeLog.debug("PolicyImpl", String.format("[AD] GAP limit. CURRENT=%1$d, NEXT=%2$d", current, nextAllowedTime));
            }
            return 3;
        }
        return 0;
    }


    /**
     * The callback is called exactly once, synchronously, with a recommend, a function card or the
     * bear card, in that order of preference.
     */
    public void showNextCard(PolicyCallback callback) {
        /*
         * 1. 检查是否可以显示推荐
         * 2. 显示
         * 3. 调用callback
         * 4. 显示条件都不满足则显示小熊
         */
        SwipeLog.debug("PolicyImpl", "Check RECOMMEND.");
        if (isRecommendDue()) {
            SwipeLog.debug("PolicyImpl", "RECOMMEND Policy OK.");

            RecommendProvider provider = AdRegistry.getRecommendProvider(placement);
            CardData data = provider == null ? null : provider.getRecommend();

            if (data != null) {
                SwipeLog.debug("PolicyImpl", "Show RECOMMEND");
                config.setRecommendShowTime(placement, System.currentTimeMillis());
                // Recommend
                callback.onCardReady(new MsgBoxCard(data));
                return;

            } else {
                SwipeLog.debug("PolicyImpl", "No RECOMMEND to Show");
            }

        } else {
            SwipeLog.debug("PolicyImpl", "RECOMMEND Policy Limit.");
        }

        SwipeLog.debug("PolicyImpl", "Check FUNCTION.");
        if (isFunctionDue()) {
            // Function
            SwipeCard card = nextFunctionCard();
            if (card.getType() == 4) {
                config.setFunctionShowTime(placement, System.currentTimeMillis());
            }
            SwipeLog.debug("PolicyImpl", "Show FUNCTION ");
            callback.onCardReady(card);

        } else {
            SwipeLog.debug("PolicyImpl", "Policy FUNCTION limit.");
            SwipeLog.debug("PolicyImpl", "Show DU BEAR");
            // Bear
            callback.onCardReady(new BearCard());
        }
    }

    @Override
    public void onCardClosed(SwipeCard card) {
        if (card != null) {
            // Closing a card is what counts as a show. It records the last-shown time and the
            // impression. For an ad (type 3) it also raises the daily count and sets the next gap.
            long now = config.getCurrent(placement);
            config.setLastShown(placement, now);
            card.onImpression();

            if (card.getType() == 3) {
                config.increaseShowCount(placement);
                updateNextTime(now);
            } else {
                // Non-ad cards report the reason kept since the last close.
                AdEventRecorder.reportNoAd(lastResult, card.getSource());
            }

            lastResult = 1;
        }
    }

    @Override
    public boolean canShowAd() {
        boolean ok = FeatureFlags.isNetworkAvailable(AdRegistry.getContext());
        int maxTimes;
        int showTimes;
        long firstTime;
        if (ok) {
            maxTimes = config.getDailyLimit(placement);
            showTimes = config.getShowCount(placement);
            // 不能超过最大限制
            ok = maxTimes > 0 && showTimes < maxTimes;
            if (ok) {
                firstTime = config.getFirstTime(placement);
                ok = firstTime > 0;
            }
        }
        return ok;
    }

    @Override
    public boolean tryShowAd(long timeout, PolicyCallback callback) {
        long now = config.getCurrent(placement);
        SwipeLog.debug("PolicyImpl", "CURRENT=" + now);
        // Returns true only when a pull was started, and the card then comes later through the
        // callback. Every other path delivers a fallback card at once.
        if (FeatureFlags.isNetworkAvailable(AdRegistry.getContext())) {
            SwipeLog.debug("PolicyImpl", "Network OK. Check AD Policy.");
            int result = checkAdLimit(now);
            if (result == 0) {
                SwipeLog.debug("PolicyImpl", "AD Policy OK.");
                pullAd(callback, timeout);
                // 没有超过限制，返回true
                return true;
            } else {
                SwipeLog.debug("PolicyImpl", "Ad Policy Failed.");
                // The fallback is delivered before the reason is set, so the reason is read only
                // when that card closes.
                showNextCard(callback);
                // 超过限制
                if (result == 1) {
                    lastResult = 6;
                } else if (result == 2) {
                    lastResult = 7;
                } else if (result == 3) {
                    lastResult = 8;
                } else {
                    lastResult = 1;
                }
            }
        } else {
            SwipeLog.debug("PolicyImpl", "No Network Skip AD.");
            showNextCard(callback);
            lastResult = 5;
        }
        return false;
    }

    protected boolean isFunctionDue() {
        long prev = config.getFunctionShowTime(placement);
        // This uses wall-clock time, unlike the config counter used for ad gaps. Example: prev
        // 1000, now 1500, limit 600 gives a diff of 500, so the card is not due.
        long diff = System.currentTimeMillis() - prev;
        long limit = config.getFunctionInterval(placement);
        SwipeLog.debug("PolicyImpl", String.format("FUNCTION, interval=%1$d, limit=%2$d", diff, limit));
        // diff < 0表示时间改变了
        return diff > limit || diff < 0L;
    }

    protected boolean isRecommendDue() {
        return config.canShowRecommend(placement);
    }
}
