/*
 * Runs the main lock screen page. onCreateView inflates the layout, wires the slide view, the
 * settings button and the ad trigger region, and registers a close receiver that onDestroy
 * unregisters. Each screen-on onResume refreshes the views and locks the ad time window. Once per
 * pause cycle, guarded by needsAdLoad, it either requests a big ad card, whose listener hands the
 * result to CardManager, or reports the advert status; onPause undoes this and reports how long
 * the page was shown. Tapping the trigger region or the settings menu item opens an overlay page
 * through showPage, which freezes the host's view pager; hidePage undoes that and reports any
 * switch changes.
 */
package com.lemon.sweetcandy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lemon.sweetcandy.ResourceIds.AnimRes;
import com.lemon.sweetcandy.ResourceIds.DimenRes;
import com.lemon.sweetcandy.ResourceIds.IdRes;
import com.lemon.sweetcandy.ResourceIds.LayoutRes;
import com.lemon.sweetcandy.ad.AdTimeWindow;
import com.lemon.sweetcandy.ad.AdvertDataMgr;
import com.lemon.sweetcandy.ad.extra.ADCardController;
import com.lemon.sweetcandy.ad.extra.AdLoadListener;
import com.lemon.sweetcandy.ad.extra.BaseAdCard;
import com.lemon.sweetcandy.ui.HealthMakeSlideView;
import com.lemon.sweetcandy.ui.InfoAreaView;
import com.lemon.sweetcandy.ui.NoScrollViewPager;
import com.lemon.sweetcandy.ui.SweetCandyMenuView;

import app.filetask.AdHelper;
import app.filetask.AdNotiCard;
import app.filetask.Analytics;
import app.filetask.BaseFragment;
import app.filetask.CardManager;
import app.filetask.ConstTable;
import app.filetask.LockScreenLog;
import app.filetask.LockScreenStats;

public class LockScreenFragment extends BaseFragment implements OnClickListener {
    /**
     * Gates only the Log.i calls in the ad listener; the lifecycle methods test
     * LockScreenLog.ENABLED directly.
     */
    private static final boolean DEBUG = LockScreenLog.ENABLED;
    private ViewGroup adTriggerRegion;
    private HealthMakeSlideView healthChargeSlideView;
    // for setting layout
    private ImageView settingsButton;
    private SweetCandyMenuView settingsMenuView;
    private SweetCandyMenuView slideMenuView;

    private Handler handler = new Handler();
    private CardManager cardManager;
    private int minMarginTop;
    private LockScreenConfig lockScreenConfig;

    // ad
    private boolean needsAdLoad = false;
    /**
     * Wall-clock time of the last real ad request. It stays 0 until a request is made, and
     * onAdLoaded reports a load time only when it is positive.
     */
    private long adRequestTime = 0;

    /**
     * Tri-state ad outcome: null when no request is pending, false once a real request starts, and
     * true after either listener callback. onPause treats a value that is still false as a request
     * that never answered, reports result 8 and resets it to null.
     */
    private Boolean adLoadFailed = null;

    /**
     * Platform touch slop in pixels, used as extra margin when deciding whether a finger has left
     * the trigger region.
     */
    private int touchSlop;

    // settings page
    private ViewGroup nextPageContainer;
    /**
     * The overlay page currently shown, or null; hidePage destroys and clears it.
     */
    private AbstractPager currentPage;
    /**
     * True from a successful showPage until the next hidePage. It stops a second overlay from
     * opening and lets dismissSettings report whether it closed one.
     */
    private boolean isSettingShowing = false;

    /**
     * Created for each real ad load in onResume and destroyed in onPause, so a pending load is
     * dropped when the page pauses.
     */
    private ADCardController adCardController;

    private PowerManager powerManager;

    private InfoAreaView infoAreaView;

    /**
     * Application context taken in onCreateView and used for config, analytics and animations.
     */
    private Context appContext;

    /**
     * Set from elapsedRealtime on each screen-on resume. It stays 0 until then, and returns to 0
     * after each report, so onPause skips the duration report.
     */
    private long screenOnTime;

    /**
     * Starts the fade-out on outView and the fade-in on inView together, and does nothing if
     * either is null. Visibility is not changed here; callers set it beforehand.
     */
    private void crossFade(View outView, View inView) {
        if (outView == null || inView == null) {
            return;
        }
        Animation inAnim = AnimationUtils.loadAnimation(appContext, AnimRes.fade_in);
        Animation outAnim = AnimationUtils.loadAnimation(appContext, AnimRes.fade_out);
        inView.startAnimation(inAnim);
        outView.startAnimation(outAnim);
    }

    /**
     * Passes the flag to the host's setLockScreenEnabled. The call is ignored when the host
     * activity is not a SweetCandyContainer.
     */
    private void setContainerNoScroll(boolean noScroll) {
        if (!(activity instanceof SweetCandyContainer)) {
            return;
        }
        SweetCandyContainer container = (SweetCandyContainer) activity;
        container.setLockScreenEnabled(noScroll);
    }

    /**
     * Returns false with no side effects unless the page is non-null and the host is a
     * SweetCandyContainer whose pager is a NoScrollViewPager. On success it locks pager swiping,
     * adds the page's view at full size, shows the container and routes the page's close event to
     * hidePage. Callers then run their own animations and snapshots.
     */
    private boolean showPage(AbstractPager page) {
        if (page == null) {
            return false;
        }
        if (!(getActivity() instanceof SweetCandyContainer)) {
            return false;
        }
        SweetCandyContainer sweetCandyContainer = (SweetCandyContainer) getActivity();
        if (sweetCandyContainer.getViewPager() == null || !(sweetCandyContainer.getViewPager() instanceof NoScrollViewPager)) {
            return false;
        }
        isSettingShowing = true;
        NoScrollViewPager slideViewPager = (NoScrollViewPager) sweetCandyContainer.getViewPager();
        slideViewPager.setNoScroll(true);
        nextPageContainer.addView(page.createView(getActivity()), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        nextPageContainer.setVisibility(View.VISIBLE);
        page.setOnCloseListener(new AbstractPager.PageCloseListener() {
            @Override
            public void onClose() {
                hidePage();
            }
        });
        return true;
    }

    /**
     * Runs from onCreateView after rootView and appContext are assigned, because the view lookups
     * and the label lookup depend on them.
     */
    private void initViews() {
        touchSlop = ViewConfiguration.getTouchSlop();

        settingsButton = (ImageView) findView(IdRes.lockscreen_settings);
        settingsButton.setOnClickListener(this);

        nextPageContainer = (ViewGroup) findView(IdRes.next_page_container);

        healthChargeSlideView = (HealthMakeSlideView) findView(IdRes.health_charge_slide_view);
        healthChargeSlideView.setUseTouchInside(false);
        healthChargeSlideView.setLockScreenLabel(MakingManager.getInstance(appContext).getLockScreenLabel());
        // The trigger region is wired after touchSlop is set, because its touch listener reads
        // that value.
        initTriggerRegion();
        settingsMenuView = healthChargeSlideView.getMenuView();

        slideMenuView = healthChargeSlideView.getMenuView();
        slideMenuView.setOnMenuItemClickListener(menuItemClickListener);
        slideMenuView.setMainView(rootView);

        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        infoAreaView = (InfoAreaView) findView(IdRes.lock_screen_info_area_view);
        minMarginTop = getResources().getDimensionPixelSize(
                DimenRes.lock_scrent_info_view_min_margin_top);
    }

    private void initTriggerRegion() {
        adTriggerRegion = (ViewGroup) findView(IdRes.lock_screen_trigger_ad_enter_click_region);
        adTriggerRegion.setOnClickListener(this);
        // Touch handling only drives the slide view's trigger animation: a press stops it, and
        // dragging beyond the region plus touchSlop restarts it. Returning false leaves the event
        // unconsumed, so the click listener still receives taps.
        adTriggerRegion.setOnTouchListener(new OnTouchListener() {
            private boolean touchActive = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    healthChargeSlideView.stopTriggerAnimation();
                    touchActive = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // touchActive limits the restart to at most once per gesture, because it is
                    // cleared on the first move outside the region.
                    if (touchActive) {
                        if (!AdHelper.isPointInView(adTriggerRegion, (int) event.getX(),
                                (int) event.getY(), touchSlop)) {
                            touchActive = false;
                            healthChargeSlideView.setTriggerAnimationInOneDuration(true);
                            healthChargeSlideView.startTriggerAnimation();
                        }
                    }
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Assumes the host is a SweetCandyContainer holding a NoScrollViewPager, as showPage checked.
     * It unlocks swiping, empties and hides the overlay, and restores the slide view.
     */
    private void hidePage() {
        ((NoScrollViewPager) ((SweetCandyContainer) getActivity()).getViewPager()).setNoScroll(false);
        nextPageContainer.removeAllViews();
        nextPageContainer.setVisibility(View.GONE);
        healthChargeSlideView.setVisibility(View.VISIBLE);
        // Only the trigger ad page stopped the trigger animation when it opened, so only that page
        // restarts it here.
        if (currentPage != null && currentPage instanceof TriggerAdPager) {
            healthChargeSlideView.setTriggerAnimationInOneDuration(true);
            healthChargeSlideView.startTriggerAnimation();
        }
        crossFade(nextPageContainer, healthChargeSlideView);

        // Compares each switch with the snapshot taken when the page opened and reports only a
        // change, then updates the snapshot. For example, lock on at open and off now sends "lss"
        // with false.
        boolean lockSwitchState = lockScreenConfig.isLockScreenEnabled();
        if (lastLockSwitchState != lockSwitchState) {
            Analytics.reportEvent(appContext, "lss",
                    String.valueOf(lockSwitchState));
            lastLockSwitchState = lockSwitchState;
        }

        boolean messageState = lockScreenConfig.isMessageEnabled();
        if (lastMessageSwitchState != messageState) {
            Analytics.reportEvent(appContext, "lmns",
                    String.valueOf(messageState));
            lastMessageSwitchState = messageState;
        }

        // The page is destroyed and cleared last, after the switch checks, so a new overlay can be
        // opened afterwards.
        isSettingShowing = false;
        if (currentPage != null) {
            currentPage.destroy();
            currentPage = null;
        }
    }

    /**
     * Snapshot taken when an overlay page opens and compared in hidePage.
     */
    private boolean lastLockSwitchState;
    private boolean lastMessageSwitchState;

    /**
     * An open slide menu is hidden and true is returned instead of deferring to the base class, so
     * that request only closes the menu.
     */
    @Override
    public boolean shouldReload() {
        if (slideMenuView != null && slideMenuView.isShowing()) {
            slideMenuView.hide();
            return true;
        }
        return super.shouldReload();
    }

    /**
     * Closes any open overlay page, including the trigger ad page, and returns true; false means
     * nothing was showing.
     */
    public boolean dismissSettings() {
        if (isSettingShowing) {
            hidePage();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // The settings button toggles the menu view between VISIBLE and GONE and counts the tap.
        if (view == settingsButton) {
            settingsMenuView
                    .setVisibility((settingsMenuView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            Analytics.reportEvent(appContext, "ls_beh", "ls_bcm");
        } else if (view == adTriggerRegion) {
            // Ignored while an overlay is already open.
            if (isSettingShowing) {
                return;
            }
            currentPage = new TriggerAdPager();
            if (showPage(currentPage)) {
                Animation inAnim = AnimationUtils.loadAnimation(appContext, AnimRes.fade_in);
                nextPageContainer.startAnimation(inAnim);
                healthChargeSlideView.stopTriggerAnimation();
                lastLockSwitchState = lockScreenConfig.isLockScreenEnabled();
                lastMessageSwitchState = lockScreenConfig.isMessageEnabled();
                // Reports the trigger click count gathered so far, then resets it to 0 so the next
                // report counts only new clicks.
                Analytics.reportEvent(appContext, "ls_teck",
                        String.valueOf(LockScreenConfig.getInstance(appContext).getTriggerClickCount()));
                LockScreenConfig.getInstance(appContext).setTriggerClickCount(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflation errors are unwrapped to the innermost cause and rethrown with that cause's
        // stack trace as the message.
        try {
            rootView = inflater.inflate(LayoutRes.lock_screen_slide_layout, container, false);
        } catch (Throwable t) {
            Throwable root = t;
            while (root.getCause() != null) {
                root = root.getCause();
            }
            throw new RuntimeException(Log.getStackTraceString(root));
        }

        appContext = activity.getApplicationContext();

        lockScreenConfig = LockScreenConfig.getInstance(appContext);

        initViews();

        // Lets the activity window show over the keyguard.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // The close receiver registered here is unregistered in onDestroy, so the two calls must
        // stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CLOSE_LOCKSCREEN");
        activity.registerReceiver(closeReceiver, intentFilter);
        // Makes the first screen-on onResume after creation load an ad.
        needsAdLoad = true;
        cardManager = CardManager.getInstance();
        cardManager.attachActivity(getActivity());
        return rootView;
    }

    /**
     * Item 1 shares and counts the tap. Item 2 opens the settings page, hides the slide view and
     * snapshots both switches for hidePage. Other item values are ignored.
     */
    private SweetCandyMenuView.MenuItemClickListener menuItemClickListener = new SweetCandyMenuView.MenuItemClickListener() {
        @Override
        public void onItemClick(int whichItem) {
            switch (whichItem) {
            case 1:
                MakingManager.getInstance(activity.getApplication()).share(activity);
                Analytics.reportEvent(appContext, "ls_beh", "ls_bcf");
                return;
            case 2:
                if (isSettingShowing) {
                    return;
                }
                currentPage = new LockScreenSettingView(appContext);
                if (showPage(currentPage)) {
                    healthChargeSlideView.setVisibility(View.GONE);
                    crossFade(healthChargeSlideView, nextPageContainer);

                    lastLockSwitchState = lockScreenConfig.isLockScreenEnabled();
                    lastMessageSwitchState = lockScreenConfig.isMessageEnabled();

                    // count the settings show
                    Analytics.reportEvent(appContext, "ls_beh", "ls_bcs");
                }
                break;
            }
        }
    };

    /**
     * Releases what onCreateView and initViews set up, and expects those views to exist.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        healthChargeSlideView.release();
        infoAreaView.unbindListeners();
        activity.unregisterReceiver(closeReceiver);
        handler.removeCallbacksAndMessages(null);
        cardManager.detach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (LockScreenLog.ENABLED) {
            LockScreenLog.log("LockScreen_", "DXSweetCandyFragment.onPause");
        }

        // Unlocking the ad time window and setting needsAdLoad makes the next screen-on resume
        // load an ad again.
        AdTimeWindow.setLocked(false);
        needsAdLoad = true;

        if (adLoadFailed != null && adLoadFailed == false) {
            Analytics.reportAdResult(appContext, 8, 0);
            adLoadFailed = null;
        }
        // For example, resuming at 10000 ms elapsed and pausing at 25000 ms reports a duration of
        // 15000 ms.
        if (screenOnTime > 0) {
            long now = SystemClock.elapsedRealtime();
            Analytics.reportShowDuration(appContext, now - screenOnTime);
            screenOnTime = 0;
        }

        cardManager.pause();
        healthChargeSlideView.stopShowing();
        if (adCardController != null) {
            adCardController.destroy();
            adCardController = null;
        }

        // A trigger ad page is closed when the pause happens with the screen off, so the next
        // screen-on starts on the main view.
        if (!powerManager.isScreenOn() && currentPage != null
                && currentPage instanceof TriggerAdPager) {
            hidePage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LockScreenLog.ENABLED) {
            LockScreenLog.log("LockScreen_", "DXSweetCandyFragment.onResume");
        }
        // Passes false to the host's setLockScreenEnabled on every resume.
        setContainerNoScroll(false);

        boolean lockSwitchOn = lockScreenConfig.isLockScreenEnabled();
        // If the lock screen setting is off, the activity finishes and nothing else runs.
        if (!lockSwitchOn) {
            activity.finish();
            return;
        }
        if (LockScreenLog.ENABLED) {
            LockScreenLog.log("LockScreen_", "screen on " + powerManager.isScreenOn());
        }
        // Display refresh, ad loading and the show timer run only while the screen is on. Resuming
        // with the screen off leaves screenOnTime at 0, so onPause reports no duration.
        if (powerManager.isScreenOn()) {
            if (LockScreenLog.ENABLED) {
                LockScreenLog.log("LockScreen_", "fill ad " + needsAdLoad);
            }

            AdTimeWindow.setLocked(true);
            // The first show time is recorded only while it is still 0.
            if (lockScreenConfig.getFirstShowTime() == 0) {
                lockScreenConfig.initFirstShowTime();
            }

            healthChargeSlideView.startShowing();
            infoAreaView.refresh();

            cardManager.resume();
            // An open BasePage overlay, such as the settings page, is refreshed so its switches
            // match the current config.
            if (currentPage != null && currentPage instanceof BasePage) {
                BasePage basePage = (BasePage) currentPage;
                basePage.refresh();
            }

            if (needsAdLoad) {
                // cleared before loading so a repeated onResume does not load again
                needsAdLoad = false;

                int loadStatus = AdvertDataMgr.getInstance(appContext).getAdStatus();
                // Only status -1 starts a real request, which records its start time and marks it
                // pending for onPause. Any other status is reported directly as the ad result,
                // with code 0.
                if (loadStatus == -1) {
                    adRequestTime = System.currentTimeMillis();
                    adLoadFailed = false;
                    if (LockScreenLog.ENABLED) {
                        LockScreenLog.print("LockScreen_", "do real ad load");
                    }
                    adCardController = new ADCardController(appContext, ConstTable.SCREEN_LOCK_AD_ID);
                    adCardController.loadCard(ADCardController.ADCardType.SCREENLOCKBIGCARD, floatAdListener);
                } else {
                    Analytics.reportAdResult(appContext, loadStatus, 0);
                }

                Analytics.reportEvent(appContext, "lsc",
                        String.valueOf(LockScreenStats
                                .getCount(appContext)));

                MakingManager.getInstance(appContext).setNeedShare(Boolean.valueOf(true));

            }

            screenOnTime = SystemClock.elapsedRealtime();
        }

    }

    /**
     * Finishes the activity only when the broadcast's package extra equals this app's package
     * name, so a missing extra never matches.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra("extra_package_name");
            if (TextUtils.equals(packageName, context.getPackageName())) {
                activity.finish();
            }
        }

    };

    /**
     * Receives the outcome of the request made in onResume. Both callbacks set adLoadFailed to
     * true, which tells onPause that the request was answered.
     */
    private AdLoadListener floatAdListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(BaseAdCard ac) {
            if (DEBUG) {
                Log.i("LockScreen_", "FloatAd Success!");
            }
            // Passes the loaded card to the shared CardManager, wrapped as an AdNotiCard.
            CardManager.getInstance().showCard(new AdNotiCard(ac));
            adLoadFailed = true;
            if (activity != null
                    && adRequestTime > 0) {
                Analytics.reportAdLoadTime(appContext, System.currentTimeMillis() - adRequestTime);
            }

        }

        @Override
        public void onAdError(com.dcmobile.a error) {
            adLoadFailed = true;
            // A null error is reported with code -1, and result 7 marks the failure.
            int errorCode = (error != null) ? error.a() : -1;
            if (DEBUG) {
                Log.i("LockScreen_",
                        "FloatAd Fail! ErrorCode = " + errorCode);
            }
            Analytics.reportAdResult(appContext, 7, errorCode);
        }
    };
}
